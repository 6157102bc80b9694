/*
 * Stores, lists, looks up and deletes response configurations through the Hibernate session of
 * GenericDAOImpl. It uses a named query to list by event domain, a Criteria query for the text
 * lookup, and native SQL for a delete that is limited to one organization.
 */
package com.mitebex.apex.dao.hibernate;

import com.mitebex.apex.dao.ResponseConfigurationDAO;
import com.mitebex.apex.database.HibernateCastUtil;
import com.mitebex.apex.exceptions.AlarmPointNonUniqueException;
import com.mitebex.apex.model.Contribution;
import com.mitebex.apex.model.EventDomain;
import com.mitebex.apex.model.ResponseConfiguration;

import java.util.List;

import org.hibernate.Criteria;
import org.hibernate.Query;
import org.hibernate.criterion.Restrictions;

public class ResponseConfigurationDAOImpl extends GenericDAOImpl implements ResponseConfigurationDAO {

    public void save(ResponseConfiguration response) throws AlarmPointNonUniqueException {

        getSession().saveOrUpdate(response);
    }

    public List<ResponseConfiguration> retrieveByEventDomain(EventDomain domain) {

        Query query = getSession().getNamedQuery("retrieveByEventDomain")
                .setParameter("domainId", domain.getId());

        return (List<ResponseConfiguration>) HibernateCastUtil.list(query);
    }

    /**
     * Searches one domain's configurations case-insensitively against the response text.
     * uniqueResult returns null when nothing matches and throws when more than one row matches.
     */
    public Contribution getContribution(EventDomain domain, String response) {

        Criteria criteria = getSession().createCriteria(ResponseConfiguration.class)
                .add(Restrictions.eq("domain", domain))
                .add(Restrictions.or(
                Restrictions.ilike("", response),
                Restrictions.or(
                Restrictions.ilike("shortText", response),
                Restrictions.ilike("fullText", response))));

        return (Contribution) criteria.uniqueResult();
    }
    
    /**
     * {@inheritDoc}
     */
    public void remove(Long id, long orgId)  {
        // The EXISTS subquery ties the delete to the organization. A row goes only when its id
        // matches and its event domain has org_id equal to orgId, so an id belonging to another
        // organization deletes nothing.
        String sql = "DELETE FROM response_config AS rc "
                + "WHERE EXISTS ( "
                + "    SELECT 1 "
                + "    FROM ev_dmn AS ed "
                + "    WHERE ed.ev_dmn_id = rc.ev_dmn_id AND rc.response_config_id = :id AND ed.org_id = :orgId)";
        
        Query q = (Query) getSession().createSQLQuery(sql);
        q.setParameter("id", id);
        q.setParameter("orgId", Long.valueOf(orgId));
        q.executeUpdate();

    }

}
