/*
 * Reads and writes integration agents, a single shared access-control record and per-organization
 * injection counts through the session supplied by GenericDAOImpl. Every query that loads agents
 * also selects getutcdate(). Each loader passes that database time to the agent through
 * setCurrentTimestamp(..., true) before returning it, so callers get agents stamped with the
 * database clock of the same read. Updates and deletes run as bulk HQL statements. Throttling
 * works as a pair: recordInjectionCount adds rows, and getAllowedInjectionsInWindow drops rows
 * older than sixty seconds and subtracts what remains from the organization's limit.
 */
package com.mitebex.apex.dao.hibernate;

import com.mitebex.apex.dao.IntegrationAgentDAO;
import com.mitebex.apex.dao.LogMessages;
import com.mitebex.apex.database.HibernateCastUtil;
import com.mitebex.apex.exceptions.AlarmPointCouldNotSaveOrUpdateException;
import com.mitebex.apex.model.agent.integration.IntegrationAgent;
import com.mitebex.apex.model.agent.integration.IntegrationAgentAccessControl;
import com.mitebex.apex.model.agent.integration.IntegrationAgentInjection;
import com.mitebex.apex.model.agent.integration.IntegrationAgentStatus;
import com.mitebex.apex.model.agent.integration.IntegrationService;
import com.mitebex.apex.model.location.Organization;
import com.mitebex.foundation.log.LogProxy;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;

import org.hibernate.LockOptions;
import org.hibernate.Query;
import org.hibernate.type.IntegerType;

public class IntegrationAgentDAOImpl extends GenericDAOImpl implements IntegrationAgentDAO {

    /**
     * Selecting getutcdate() next to the entity makes each result row an Object[] of {agent,
     * database timestamp}; every loader below casts index 0 and index 1 on that assumption.
     */
    private static final String QUERY_IA_BY_ID = "select integrationAgent, getutcdate() from com.mitebex.apex.model.agent.integration.IntegrationAgentImpl integrationAgent "
            + "where integrationAgent.id = :integrationAgentId ";

    private static final String QUERY_IA_BY_NAME =
            "select integrationAgent, getutcdate() from com.mitebex.apex.model.agent.integration.IntegrationAgentImpl integrationAgent "
                    + "where externalIdentifier = :externalIdentifier";

    /**
     * One parameter is compared against both the organization's name and its temporary name, so
     * either value finds the company's agents; results are sorted by external identifier.
     */
    private static final String QUERY_ALL_IAS_FOR_COMPANY =
            "select integrationAgent, getutcdate()" + "from com.mitebex.apex.model.agent.integration.IntegrationAgentImpl integrationAgent where  "
                    + "integrationAgent.organization.name = :companyName or integrationAgent.organization.temporaryName = :companyName "
                    + "order by integrationAgent.externalIdentifier";

    private static final String QUERY_ALL_IAS = "select integrationAgent, getutcdate()"
            + "from com.mitebex.apex.model.agent.integration.IntegrationAgentImpl integrationAgent  "
            + "order by integrationAgent.externalIdentifier";

    /**
     * Selects only identifiers with no timestamp column, so getAllIds reads plain strings rather
     * than Object[] rows.
     */
    private static final String QUERY_ALL_IA_IDS = "select integrationAgent.externalIdentifier "
            + "from com.mitebex.apex.model.agent.integration.IntegrationAgentImpl integrationAgent ";

    private static final String QUERY_ALL_IAS_BY_COMPANY_ID_STATUS =
            "select integrationAgent, getutcdate()" + "from com.mitebex.apex.model.agent.integration.IntegrationAgentImpl integrationAgent"
                    + " where integrationAgent.organization.id = :orgId and status in (:statuslist) "
                    + "order by integrationAgent.externalIdentifier";

    /**
     * Sets lastAlive from the database's getcurrentdate() rather than the application clock, and
     * stores the url the agent reports; an unknown identifier simply updates no rows.
     */
    private static final String KEEP_ALIVE = "update com.mitebex.apex.model.agent.integration.IntegrationAgentImpl integrationAgent "
            + "set lastAlive = getcurrentdate(), url = :url "
            + "where externalIdentifier = :externalIdentifier";

    private static final String QUERY_DELETE_ALL_BY_ID =
            "delete  from com.mitebex.apex.model.agent.integration.IntegrationAgentImpl as integrationAgent  " + "where integrationAgent.id in (:ids) ";

    private static final String QUERY_INTR_AGNT_ACSS_CTRL =
            "select integrationAgentAcssCtrl from com.mitebex.apex.model.agent.integration.IntegrationAgentAccessControl integrationAgentAcssCtrl ";


    private static final String QUERY_DELETE_ALL = "delete  from com.mitebex.apex.model.agent.integration.IntegrationAgentImpl as integrationAgent ";

    private static final String COUNT_ALL_IAS = " select count(integrationAgent) as cnt " + " from com.mitebex.apex.model.agent.integration.IntegrationAgentImpl as integrationAgent ";

    private static final String UPDATE_INTEGRATION_AGENT_NAME = " update com.mitebex.apex.model.agent.integration.IntegrationAgentImpl integrationAgent "
            + " set integrationAgent.friendlyName = :friendlyName where integrationAgent.id = :id ";

    private final LogProxy logProxy = new LogProxy(getClass());

    public IntegrationAgent get(long id) {
        // The id is the key, so at most one row is fetched; null means no agent has this id.
        Query query = getSession().createQuery(QUERY_IA_BY_ID).setLong("integrationAgentId", id).setFetchSize(1).setMaxResults(1);
        List<Object[]> results = HibernateCastUtil.<IntegrationAgent, Object[]>list(query);
        if (results.isEmpty()) {
            return null;
        }
        Object[] result = results.get(0);
        IntegrationAgent integrationAgent = (IntegrationAgent) result[0];
        Timestamp currentTimestamp = (Timestamp) result[1];
        integrationAgent.setCurrentTimestamp(currentTimestamp, true);
        return integrationAgent;
    }

    @Override
    public IntegrationAgent get(String externalIdentifier) {
        // If several agents share an external identifier, only the first row returned is used;
        // null when none match.
        Query query = getSession().createQuery(QUERY_IA_BY_NAME).setString("externalIdentifier", externalIdentifier).setFetchSize(1).setMaxResults(1);
        List<Object[]> results = HibernateCastUtil.<IntegrationAgent, Object[]>list(query);
        if (results.isEmpty()) {
            return null;
        }
        Object[] result = results.get(0);
        IntegrationAgent integrationAgent = (IntegrationAgent) result[0];
        Timestamp currentTimestamp = (Timestamp) result[1];
        integrationAgent.setCurrentTimestamp(currentTimestamp, true);
        return integrationAgent;
    }

    @Override
    public List<IntegrationAgent> getAllForCompany(String companyName) {
        // Builds a new list and stamps each agent with the database time from its own row before
        // adding it; an unmatched company name yields an empty list, not null.
        List<IntegrationAgent> integrationAgents = new ArrayList<IntegrationAgent>();
        Query query = getSession().createQuery(QUERY_ALL_IAS_FOR_COMPANY);
        query.setParameter("companyName", companyName);
        List<Object[]> rows = HibernateCastUtil.<IntegrationAgent, Object[]>list(query);
        for (Object[] row : rows) {
            IntegrationAgent integrationAgent = (IntegrationAgent) row[0];
            Timestamp currentTimestamp = (Timestamp) row[1];
            integrationAgent.setCurrentTimestamp(currentTimestamp, true);
            integrationAgents.add(integrationAgent);
        }
        return integrationAgents;
    }

    @Override
    public List<IntegrationAgent> getAll() {
        List<IntegrationAgent> integrationAgents = new ArrayList<IntegrationAgent>();
        Query query = getSession().createQuery(QUERY_ALL_IAS);
        List<Object[]> rows = HibernateCastUtil.<IntegrationAgent, Object[]>list(query);
        for (Object[] row : rows) {
            IntegrationAgent integrationAgent = (IntegrationAgent) row[0];
            Timestamp currentTimestamp = (Timestamp) row[1];
            integrationAgent.setCurrentTimestamp(currentTimestamp, true);
            integrationAgents.add(integrationAgent);
        }
        return integrationAgents;
    }

    @Override
    public List<String> getAllIds() {
        // Null identifiers are skipped and the rest are lowercased and trimmed, so "Agent1 "
        // becomes "agent1"; values that differ only in case or spacing end up as repeated entries.
        List<String> integrationAgentIds = new ArrayList<String>();
        Query query = getSession().createQuery(QUERY_ALL_IA_IDS);
        List<String> ids = HibernateCastUtil.<IntegrationAgent, String>list(query);
        for (String id : ids) {
            if (id != null) {
                integrationAgentIds.add(id.toLowerCase().trim());
            }
        }
        return integrationAgentIds;
    }

    @Override
    public List<IntegrationAgent> getIntegrationAgents(long orgId, List<IntegrationAgentStatus> status) {
        List<IntegrationAgent> integrationAgents = new ArrayList<IntegrationAgent>();
        Query query = getSession().createQuery(QUERY_ALL_IAS_BY_COMPANY_ID_STATUS);
        query.setParameter("orgId", Long.valueOf(orgId));
        // The statuses are bound as an IN list, so an agent is returned when its status equals any
        // element and it belongs to orgId.
        query.setParameterList("statuslist", status);
        List<Object[]> rows = HibernateCastUtil.<IntegrationAgent, Object[]>list(query);
        for (Object[] row : rows) {
            IntegrationAgent integrationAgent = (IntegrationAgent) row[0];
            Timestamp currentTimestamp = (Timestamp) row[1];
            integrationAgent.setCurrentTimestamp(currentTimestamp, true);
            integrationAgents.add(integrationAgent);
        }
        return integrationAgents;
    }

    @Override
    public void updateIntegrationAgentFriendlyName(long agentId, String friendlyName) {
        Query query = getSession().createQuery(UPDATE_INTEGRATION_AGENT_NAME);
        query.setParameter("friendlyName", friendlyName);
        query.setParameter("id", Long.valueOf(agentId));
        // A bulk update runs directly in the database, so an agent already loaded in this session
        // keeps its old friendly name in memory.
        query.executeUpdate();
    }

    @Override
    public void updateRegistration(String externalIdentifier, String url) {
        Query query = getSession().createQuery(KEEP_ALIVE);
        query.setParameter("externalIdentifier", externalIdentifier);
        query.setParameter("url", url);
        query.executeUpdate();
    }

    @Override
    public void deleteAll(Collection<Long> ids) {
        Query query = getSession().createQuery(QUERY_DELETE_ALL_BY_ID);
        // Bulk HQL delete by primary key; it does not run Hibernate cascades and does not evict
        // matching agents already held in the session.
        query.setParameterList("ids", ids);
        query.executeUpdate();
    }

    @Override
    public void deleteAll() {
        Query query = getSession().createQuery(QUERY_DELETE_ALL);
        // Removes every agent row in one statement, with the same bulk-delete behavior as the
        // id-based variant.
        query.executeUpdate();
    }

    @Override
    public IntegrationAgentAccessControl getIntegrationAgentAcssCtrl(long id) {
        return (IntegrationAgentAccessControl) get(IntegrationAgentAccessControl.class, Long.valueOf(id));
    }

    @Override
    public IntegrationAgentAccessControl getIntegrationAgentAcssCtrl() {
        // The access-control record is treated as a single row; uniqueResult throws if more than
        // one exists.
        Query query = getSession().createQuery(QUERY_INTR_AGNT_ACSS_CTRL);
        IntegrationAgentAccessControl integrationAgentAcssCtrl = (IntegrationAgentAccessControl) query.uniqueResult();
        if (integrationAgentAcssCtrl == null) {
            // When no row exists, a new unsaved instance is returned so callers never receive
            // null; passing it to saveOrUpdateIntegrationAgentAcssCtrl inserts it.
            return new IntegrationAgentAccessControl();
        }
        return integrationAgentAcssCtrl;
    }

    @Override
    public void saveOrUpdateIntegrationAgentAcssCtrl(IntegrationAgentAccessControl integrationAgentAcssCtrl) {
        if (integrationAgentAcssCtrl == null) {
            // A null record is rejected with an exception carrying the formatted log message
            // instead of reaching the session.
            throw new AlarmPointCouldNotSaveOrUpdateException(logProxy.format(LogMessages.INVALID_INTR_AGNT_ACSS_CTRL));
        }
        getSession().saveOrUpdate(integrationAgentAcssCtrl);
    }

    @Override
    public int getNumberIntegrationAgents() {
        Query query = getSession().createQuery(COUNT_ALL_IAS);
        Long result = (Long) query.uniqueResult();
        // The guard turns a missing count result into 0 before narrowing the Long to int.
        if (result == null) {
            return 0;
        }
        return result.intValue();
    }

    @Override
    public int getAllowedInjectionsInWindow(Organization org) {
        // Throttling applies only when the organization has it enabled and a limit is set;
        // otherwise Integer.MAX_VALUE is returned as an effectively unlimited allowance.
        Long iaThrottleCount = org.getNumberOfEvents();
        if (org.getIaThrottle() == false || iaThrottleCount == null) {
            return Integer.MAX_VALUE;
        }
        int max = iaThrottleCount.intValue();

        // Pruning has no org_id filter, so rows older than sixty seconds are removed for every
        // organization, and only the last minute's rows remain for the sum below.
        getSession().createQuery("delete from IntegrationAgentInjection where secondsbetween(when_created) > 60").executeUpdate();
        Integer count =
                (Integer) getSession().createSQLQuery("select sum(count) total from intr_agnt_injection where org_id = :orgId").addScalar("total", new IntegerType())
                        .setParameter("orgId", Long.valueOf(org.getId())).uniqueResult();
        // With no remaining rows the SQL sum is null, so the full limit is available.
        if (count == null) {
            return max;
        }

        // For example, a limit of 100 with recorded counts of 20 and 10 gives 100 - 30 = 70. The
        // result goes below zero when the recorded counts exceed the limit.
        return max - count.intValue();
    }

    @Override
    public void recordInjectionCount(Organization org, int count) {
        // Counts are stored only for throttled organizations, which matches the unlimited return
        // above for the others.
        if (org.getIaThrottle()) {
            IntegrationAgentInjection inj = new IntegrationAgentInjection();
            inj.setOrgId(org.getId());
            inj.setCount(count);
            getSession().saveOrUpdate(inj);
        }
    }

    @Override
    public void updateServices(IntegrationAgent integrationAgent, Set<IntegrationService> newServices) {
        // Takes an UPGRADE pessimistic lock on the agent first, so two callers cannot interleave
        // replacing the same agent's services. The existing collection is cleared and refilled
        // instead of being replaced, which keeps the collection instance Hibernate already tracks.
        getSession().buildLockRequest(LockOptions.UPGRADE).lock(integrationAgent);
        integrationAgent.getServices().clear();
        integrationAgent.getServices().addAll(newServices);
        getSession().saveOrUpdate(integrationAgent);
    }
}
