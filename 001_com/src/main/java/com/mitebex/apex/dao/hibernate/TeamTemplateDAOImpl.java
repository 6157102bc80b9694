/*
 * Stores and queries team templates through Hibernate. Single-record get, merge, save-or-update
 * and delete go through the HibernateTemplate, while the name check and the counts run HQL queries
 * on the current session. The query text and parameter names are static constants that the static
 * initializer fills once through decode. Null templates and empty names are rejected with
 * application exceptions whose messages are built by the LogProxy. Removing a recipient first
 * loads the templates that hold it through getTeamTemplates, then calls removeMember on the loaded
 * templates.
 */
package com.mitebex.apex.dao.hibernate;

import com.mitebex.apex.dao.LogMessages;
import com.mitebex.apex.dao.TeamTemplateDAO;
import com.mitebex.apex.exceptions.AlarmPointCouldNotSaveOrUpdateException;
import com.mitebex.apex.exceptions.AlarmPointInvalidDataException;
import com.mitebex.apex.model.GroupableRecipient;
import com.mitebex.apex.model.Person;
import com.mitebex.apex.model.TeamTemplate;
import com.mitebex.apex.model.TeamTemplateImpl;
import com.mitebex.foundation.log.LogProxy;
import com.mitebex.foundation.utility.StringUtility;

import java.util.List;

import org.hibernate.Query;
import org.springframework.orm.hibernate5.support.HibernateDaoSupport;

public class TeamTemplateDAOImpl extends HibernateDaoSupport implements TeamTemplateDAO
{
    /**
     * Used here only to build the messages of the exceptions thrown by the validation checks.
     */
    private LogProxy logProxy = new LogProxy(getClass());
    private static final String QUERY_TEAM_TEMPLATE_COUNT;
    private static final String QUERY_TEAM_TEMPLATE_COUNT_FOR_PERSON;
    private static final String QUERY_TEAM_TEMPLATE_BY_RECIPIENT;
    private static final String CHECK_TEAM_TEMPLATE_NAME_EXIST;
    /**
     * Parameter names bound in checkIfTeamTemplateNameInUse, in order: template name, team type
     * id, team key id.
     */
    private static final String[] QUERY_PARAMETER_NAMES;

    /**
     * Runs once when the class loads, so every query constant is set before any DAO method can use
     * it.
     */
    static
    {
        CHECK_TEAM_TEMPLATE_NAME_EXIST = decode("");
        QUERY_TEAM_TEMPLATE_BY_RECIPIENT = decode("");
        QUERY_TEAM_TEMPLATE_COUNT_FOR_PERSON = decode("");
        QUERY_TEAM_TEMPLATE_COUNT = decode("");
        String[] parameterNames = new String[3];
        parameterNames[0] = decode("");
        parameterNames[1] = decode("");
        parameterNames[2] = decode("");
        QUERY_PARAMETER_NAMES = parameterNames;
    }

    /**
     * Decodes a string constant that was stored XOR-ed with a repeating five-value key.
     */
    private static String decode(String encoded)
    {
        char[] chars = encoded.toCharArray();
        // The index modulo 5 picks the key; for example, index 7 gives 7 % 5 = 2, so key 50. XOR
        // is its own inverse, so decoding a value twice returns the input.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 80;
                    break;
                case 1:
                    key = 64;
                    break;
                case 2:
                    key = 50;
                    break;
                case 3:
                    key = 101;
                    break;
                default:
                    key = 29;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        // intern returns the pooled canonical instance of the decoded text.
        return new String(chars).intern();
    }

    private LogProxy getLogProxy()
    {
        return this.logProxy;
    }

    public boolean checkIfTeamTemplateNameInUse(long teamTypeId, String teamTemplateName, long teamKeyId)
    {
        Query query = currentSession().createQuery(CHECK_TEAM_TEMPLATE_NAME_EXIST);
        // An empty name fails here, before any parameter is bound or the query runs.
        if (StringUtility.isEmptyString(teamTemplateName)) {
            throw new AlarmPointInvalidDataException(getLogProxy().logString(LogMessages.INVALID_TARGET_NAME, new Object[0]));
        }
        query.setParameter(QUERY_PARAMETER_NAMES[0], teamTemplateName);
        query.setParameter(QUERY_PARAMETER_NAMES[1], Long.valueOf(teamTypeId));
        query.setParameter(QUERY_PARAMETER_NAMES[2], Long.valueOf(teamKeyId));
        // A null result counts as not in use. For example, a count of 0 returns false and a count
        // of 2 returns true.
        Long nameCount = (Long) query.uniqueResult();
        if (nameCount == null || nameCount.longValue() < 1) {
            return false;
        }
        return true;
    }

    public TeamTemplate getTeamTemplate(long teamTemplateId)
    {
        // HibernateTemplate.get returns null when no row has this id, so callers must handle null.
        return (TeamTemplate) getHibernateTemplate().get(TeamTemplateImpl.class, Long.valueOf(teamTemplateId));
    }

    public TeamTemplate mergeTeamTemplate(TeamTemplate teamTemplate)
    {
        // Merge copies the state onto a managed instance and returns that instance, which is the
        // one to keep using.
        return (TeamTemplate) getHibernateTemplate().merge(teamTemplate);
    }

    public void saveOrUpdateTeamTemplate(TeamTemplate teamTemplate)
    {
        // Null is rejected before it reaches Hibernate, with a message specific to persisting.
        if (teamTemplate == null) {
            throw new AlarmPointCouldNotSaveOrUpdateException(getLogProxy().logString(LogMessages.INVALID_TEAMT_PERSIST, new Object[0]));
        }
        getHibernateTemplate().saveOrUpdate(teamTemplate);
    }

    public void deleteTeamTemplate(TeamTemplate teamTemplate)
    {
        if (teamTemplate == null) {
            throw new AlarmPointCouldNotSaveOrUpdateException(getLogProxy().logString(LogMessages.INVALID_TEAMT_REMOVE, new Object[0]));
        }
        getHibernateTemplate().delete(teamTemplate);
    }

    public int getTeamTemplateCount()
    {
        // The HQL count comes back as a Long; intValue narrows it to int, and a null result would
        // fail when unboxed.
        return ((Long) currentSession().createQuery(QUERY_TEAM_TEMPLATE_COUNT).uniqueResult()).intValue();
    }

    public int getTeamTemplateCount(Person person)
    {
        Query query = currentSession().createQuery(QUERY_TEAM_TEMPLATE_COUNT_FOR_PERSON);
        // Binds the person to the first positional parameter of the query.
        query.setParameter(0, person);
        return ((Long) query.uniqueResult()).intValue();
    }

    public void removeRecipientFromTeamTemplates(GroupableRecipient groupableRecipient)
    {
        // a non-zero control flag stops after the first template
        int controlFlag = DBMetaDataDAOImpl.z;
        // Works on the templates returned by getTeamTemplates; this method makes no save call of
        // its own.
        for (TeamTemplate teamTemplate : getTeamTemplates(groupableRecipient)) {
            teamTemplate.removeMember(groupableRecipient);
            if (controlFlag != 0) {
                return;
            }
        }
    }

    public List<TeamTemplate> getTeamTemplates(GroupableRecipient groupableRecipient)
    {
        // Binds the recipient as the single positional value and returns the raw result as a typed
        // list.
        return (List) getHibernateTemplate().find(QUERY_TEAM_TEMPLATE_BY_RECIPIENT, groupableRecipient);
    }
}
