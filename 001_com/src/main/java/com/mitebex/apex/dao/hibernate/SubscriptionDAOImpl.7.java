package com.mitebex.apex.dao.hibernate;

import com.mitebex.apex.dao.SubscriptionDAO;
import com.mitebex.apex.dao.hibernate.util.HibernateQueryUtil;
import com.mitebex.apex.database.HibernateCastUtil;
import com.mitebex.apex.model.Predicate;
import com.mitebex.apex.model.PredicateImpl;
import com.mitebex.apex.model.SubscriptionDomain;
import com.mitebex.apex.model.SubscriptionDomainImpl;
import com.mitebex.apex.model.SubscriptionDomainSummary;
import com.quabelor.reb.client.panel.MessagePanel;
import com.quabelor.reb.client.properties.Property;
import com.quabelor.reb.client.properties.PropertyWithMessagePanel;
import com.quabelor.reb.client.properties.TextProperty;
import java.util.List;
import org.hibernate.SQLQuery;
import org.hibernate.transform.AliasToBeanResultTransformer;
import org.hibernate.transform.Transformers;
import org.hibernate.type.StandardBasicTypes;

/**
 * Subscription DAO implementation. Looks up subscription domains, their available
 * predicates and properties, and their summaries by event, organisation, role,
 * panel or application.
 */
public class SubscriptionDAOImpl extends GenericDAOImpl implements SubscriptionDAO {

	@Override
	public List<Predicate> getAvailablePredicates(Long subscriptionDomainId) {
		// This lists the predicates of the domain's event domain that are not yet attached to the
		// subscription domain. An unknown subscription domain id gives an empty list.
		StringBuilder selectQuery = new StringBuilder()
		        .append("select edp.pred_id as id, edp.name as name from ev_dmn_pred edp ")
		        .append("join sub_dmn sd on edp.ev_dmn_id = sd.ev_dmn_id ")
		        .append("where sd.sub_dmn_id = :subscriptionDomainId and not exists ")
		        .append("(select 1 from sub_dmn_pred where sub_dmn_id = sd.sub_dmn_id and pred_id = edp.pred_id)");

		SQLQuery sqlQuery = getSession().createSQLQuery(selectQuery.toString());
		
        // The query spaces list the tables this native query reads. Hibernate uses them to flush
        // pending changes to those tables before running the query and to invalidate cached
        // results when the tables change.
        sqlQuery.addSynchronizedQuerySpace("SUB_DMN");
        sqlQuery.addSynchronizedQuerySpace("EV_DMN_PRED");

		// Once scalars are declared, Hibernate returns only the declared columns. Each alias must
		// match a property setter on PredicateImpl for aliasToBean to fill it.
		sqlQuery.addScalar("id", StandardBasicTypes.LONG);
		sqlQuery.addScalar("name", StandardBasicTypes.STRING);
		sqlQuery.setParameter("subscriptionDomainId", subscriptionDomainId);

		// Each row becomes a PredicateImpl, populated through the setters named by the column
		// aliases.
		sqlQuery.setResultTransformer(Transformers.aliasToBean(PredicateImpl.class));

		return HibernateCastUtil.list(sqlQuery);
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public List<Property> getAvailableProperties(Long subscriptionDomainId, Long panelId) {
        String selectQuery;
        // A positive panel id limits the search to that one message panel. A null, zero or
        // negative id falls back to every panel of the subscription domain's application, so both
        // query text and parameter binding must branch on this same test.
        if (panelId != null && panelId > 0) {
            StringBuilder selectQueryBuilder = new StringBuilder()
                    .append("select pt.property_id as id, pt.name as name, pt.base_type as baseTypeDbValue from property pt ")
                    .append("join panel_section_item psi on pt.property_id = psi.property_id ")
                    .append("join panel_section ps on psi.panel_section_id = ps.section_id ")
                    .append("join message_panel mp on ps.message_panel_id = mp.message_panel_id ")
                    .append("left join lateral (select property_id from sub_dmn_prop where sub_dmn_prop.sub_dmn_id = :subscriptionDomainId) sdp on sdp.property_id = pt.property_id ")
                    .append("where pt.is_system = 'N' and pt.is_external = 'N' ")
                    .append("and mp.message_panel_id = :messagePanelId and sdp is NULL");
            selectQuery = selectQueryBuilder.toString();
        } else {
            StringBuilder selectQueryBuilder = new StringBuilder()
                    .append("select pt.property_id as id, pt.name as name, pt.base_type as baseTypeDbValue from property pt ")
                    .append("join panel_section_item psi on pt.property_id = psi.property_id ")
                    .append("join panel_section ps on psi.panel_section_id = ps.section_id ")
                    .append("join message_panel mp on ps.message_panel_id = mp.message_panel_id ")
                    .append("join sub_dmn sd on mp.application_id = sd.application_id ")
                    .append("where pt.is_system = 'N' and pt.is_external = 'N' and sd.sub_dmn_id = :subscriptionDomainId and not exists ")
                    .append("(select 1 from sub_dmn_prop where sub_dmn_id = sd.sub_dmn_id and property_id = pt.property_id)");
            selectQuery = selectQueryBuilder.toString();
        }

        SQLQuery query = getSession().createSQLQuery(selectQuery);
        query.addSynchronizedQuerySpace("SUB_DMN");
        query.addSynchronizedQuerySpace("SUB_DMN_PROP");
        // baseTypeDbValue is read as an integer, and TextProperty must expose a matching setter
        // for it.
        query.addScalar("id", StandardBasicTypes.LONG);
        query.addScalar("name", StandardBasicTypes.STRING);
        query.addScalar("baseTypeDbValue", StandardBasicTypes.INTEGER);
        query.setParameter("subscriptionDomainId", subscriptionDomainId);
        // The messagePanelId parameter exists only in the panel query text, so it is bound only
        // under the same condition that chose that text.
        if (panelId != null && panelId > 0) {
            query.setParameter("messagePanelId", panelId);
        }
        query.setResultTransformer(Transformers.aliasToBean(TextProperty.class));

        return HibernateCastUtil.list(query);
	}

	@SuppressWarnings("unchecked")
	@Override
	public List<PropertyWithMessagePanel> getAllApplicationProperties(Long applicationId) {
		
		// Both the panel and the property must belong to the given application. Only non-system,
		// non-external properties are listed, one row per panel/property pairing.
		StringBuilder queryBuilder = new StringBuilder().
		append("select mp.message_panel_id as messagePanelId, mp.name as messagePanelName,  pt.property_id as propertyId, pt.name as propertyName, pt.base_type as propertyBaseTypeDBValue from message_panel mp ").
		append("join panel_section ps on ps.message_panel_id = mp.message_panel_id ").
		append("join panel_section_item psi on psi.panel_section_id = ps.section_id ").
		append("join property pt on pt.property_id = psi.property_id ").
		append("where mp.application_id = :applicationId ").
		append(" and pt.application_id = :applicationId ").
		append("and pt.is_system = 'N' and pt.is_external = 'N'");

		SQLQuery query = getSession().createSQLQuery(queryBuilder.toString());
		query.setParameter("applicationId", applicationId);
		// Synchronizing on the entity classes flushes pending MessagePanel and Property changes
		// before the query runs.
		query.addSynchronizedEntityClass(MessagePanel.class).
		addSynchronizedEntityClass(Property.class).
        addScalar("propertyId", StandardBasicTypes.LONG).
        addScalar("propertyName", StandardBasicTypes.STRING).
        addScalar("propertyBaseTypeDBValue", StandardBasicTypes.INTEGER).
		addScalar("messagePanelId", StandardBasicTypes.LONG).
		addScalar("messagePanelName", StandardBasicTypes.STRING).setResultTransformer(new AliasToBeanResultTransformer(PropertyWithMessagePanel.class));
	
		return HibernateCastUtil.list(query);

	}

	@Override
	public List<SubscriptionDomain> getSubscriptionDomainCandidates(Long orgId) {
		// This lists the organisation's undeleted event domains that have at least one predicate,
		// excluding the one named 'applications'. Results are ordered by name.
		StringBuilder selectQuery = new StringBuilder()
		        .append("select evd.ev_dmn_id as eventDomainId, evd.name as eventDomainName from ev_dmn evd ")
		        .append("where evd.org_id = :orgId and evd.deleted_id = -1 ")
		        .append("and exists (select 1 from ev_dmn_pred evp where evd.ev_dmn_id = evp.ev_dmn_id) ")
		        .append("and evd.name != 'applications' order by evd.name");
		
		SQLQuery sqlQuery = getSession().createSQLQuery(selectQuery.toString());
        sqlQuery.addSynchronizedQuerySpace("EV_DMN");
        sqlQuery.addSynchronizedQuerySpace("EV_DMN_PRED");

		sqlQuery.addScalar("eventDomainId", StandardBasicTypes.LONG);
		sqlQuery.addScalar("eventDomainName", StandardBasicTypes.STRING);
		sqlQuery.setParameter("orgId", orgId);
		
		sqlQuery.setResultTransformer(Transformers.aliasToBean(SubscriptionDomainImpl.class));
		return HibernateCastUtil.list(sqlQuery);	}

	@Override
	public List<SubscriptionDomainSummary> getSubscriptionDomainSummaryByEvent(long eventId) {
    	// This finds undeleted subscription domains of the application that owns the event. An
    	// event id that matches no event gives an empty list.
    	StringBuilder selectQuery = new StringBuilder().
    	append("select sd.sub_dmn_id as id, ").
    	append("sd.name, ").
    	append("sd.is_fyi as oneWay ").
    	append("from sub_dmn sd ").
    	append("join application ap on sd.application_id = ap.application_id ").
    	append("join evs ev on ev.application_id = ap.application_id ").
    	append("where ev.ev_id = :eventId and sd.deleted_id = -1");
    	
		SQLQuery sq = getSession().createSQLQuery(selectQuery.toString());
		sq.addSynchronizedQuerySpace("SUB_DMN");
		sq.addSynchronizedQuerySpace("EVS");
    	sq.addSynchronizedQuerySpace("MESSAGE_PANEL");
    	
    	sq.addScalar("id", StandardBasicTypes.LONG);
    	sq.addScalar("name", StandardBasicTypes.STRING);
    	// YES_NO maps the 'Y'/'N' column to a Boolean for the oneWay property.
    	sq.addScalar("oneWay", StandardBasicTypes.YES_NO);
    	// The primitive id is boxed because setParameter takes an Object.
    	sq.setParameter("eventId", Long.valueOf(eventId));
    	
    	sq.setResultTransformer(Transformers.aliasToBean(SubscriptionDomainSummary.class));
    	
        return HibernateCastUtil.list(sq);

	}

	@Override
	public List<SubscriptionDomainSummary> getActiveSubscriptionDomainSummariesInOrg(Long orgId) {
		// lowerName is selected only because the query uses DISTINCT with "order by
		// lower(sd.name)". With DISTINCT, the ordering expression has to appear in the select
		// list. It is not registered as a scalar, so it is not returned. A domain is kept if it
		// belongs to neither an application nor a panel. Otherwise it is kept if its panel, or any
		// panel of its application when it has no panel of its own, is active or enabled for REST,
		// email or mobile, and its application is active. SYSTEM applications pass both of those
		// tests.
		String allAppQueryString =
				"SELECT DISTINCT sd.sub_dmn_id AS id, sd.name, lower(sd.name) AS lowerName, sd.is_fyi AS oneWay, ed.name AS eventDomainName, "
			  + "sd.is_self_managed AS selfManaged, sd.is_managed AS managed "
			  + "FROM sub_dmn sd "
			  + "INNER JOIN ev_dmn ed ON sd.ev_dmn_id = ed.ev_dmn_id "
			  + "LEFT JOIN application ap ON sd.application_id = ap.application_id "
			  + "LEFT JOIN message_panel mp ON ((sd.message_panel_id IS NULL AND ap.application_id = mp.application_id) OR (sd.message_panel_id IS NOT NULL AND sd.message_panel_id = mp.message_panel_id)) "
			  + "WHERE ((sd.application_id IS NULL AND sd.message_panel_id IS NULL) "
			  + " OR ((mp.is_active = 'Y' OR mp.is_rest = 'Y' OR mp.is_email_enabled = 'Y' OR mp.is_mobile_enabled = 'Y' OR ap.type = 'SYSTEM') AND (ap.is_active = 'Y' OR ap.type = 'SYSTEM'))) "
			  + "AND sd.deleted_id = -1 AND sd.org_id = :orgId order by lower(sd.name)";

		SQLQuery query = getSession().createSQLQuery(allAppQueryString);
		query.addSynchronizedQuerySpace("SUB_DMN");
		query.addSynchronizedQuerySpace("EV_DMN");
		query.setParameter("orgId", orgId);
		
		query.addScalar("id", StandardBasicTypes.LONG);
		query.addScalar("name", StandardBasicTypes.STRING);
		query.addScalar("oneWay", StandardBasicTypes.YES_NO);
		query.addScalar("eventDomainName", StandardBasicTypes.STRING);
		query.addScalar("selfManaged", StandardBasicTypes.YES_NO);
		query.addScalar("managed", StandardBasicTypes.YES_NO);

		query.setResultTransformer(Transformers.aliasToBean(SubscriptionDomainSummary.class));
		
		return HibernateCastUtil.list(query);
	}

	@Override
	public long getAllSubscriptionDomainCountInOrg(Long orgId) {
		// This uses the same joins and filters as getActiveSubscriptionDomainSummariesInOrg, so
		// the count agrees with that list. The list uses DISTINCT and this count does not, so if
		// the panel join matches several panels, those rows count more than once here.
		String allAppQueryString =	"select count(1) "
		+ " FROM sub_dmn sd "
		+ "INNER JOIN ev_dmn ed ON sd.ev_dmn_id = ed.ev_dmn_id "
		+ "LEFT JOIN application ap ON sd.application_id = ap.application_id "
		+ "LEFT JOIN message_panel mp ON ((sd.message_panel_id IS NULL AND ap.application_id = mp.application_id) OR (sd.message_panel_id IS NOT NULL AND sd.message_panel_id = mp.message_panel_id)) "
		+ "WHERE ((sd.application_id IS NULL AND sd.message_panel_id IS NULL) "
		+ " OR ((mp.is_active = 'Y' OR mp.is_rest = 'Y' OR mp.is_email_enabled = 'Y' OR mp.is_mobile_enabled = 'Y' OR ap.type = 'SYSTEM') AND (ap.is_active = 'Y' OR ap.type = 'SYSTEM'))) "
		+ "AND sd.deleted_id = -1 AND sd.org_id = :orgId";

		SQLQuery query = getSession().createSQLQuery(allAppQueryString);
		query.addSynchronizedQuerySpace("SUB_DMN");
		query.addSynchronizedQuerySpace("EV_DMN");
		query.setParameter("orgId", orgId);

		// The count defaults to 0 when no numeric result comes back.
		long count = 0L;
		Object obj = query.uniqueResult();
		// The driver may return count(1) as a Long, a BigInteger or a BigDecimal, so the result is
		// read through Number. A non-numeric or null result leaves the count at 0.
		if (obj instanceof Number) {
			count = ((Number) obj).longValue();
		}
		return count;
	}

	@Override
	public List<SubscriptionDomainSummary> getSubscriptionDomainSummariesByRoles(Long orgId, List<Long> roleIds) {
		// The role filter limits the list to domains linked to at least one of the given roles.
		HibernateQueryUtil hqu = new HibernateQueryUtil();		
		String queryString =
				"SELECT DISTINCT sd.sub_dmn_id AS id, sd.name, lower(sd.name) AS lowerName, sd.is_fyi AS oneWay, ed.name AS eventDomainName, "
			  + "sd.is_self_managed AS selfManaged, sd.is_managed AS managed "
			  + "FROM sub_dmn sd "
			  + "INNER JOIN ev_dmn ed ON sd.ev_dmn_id = ed.ev_dmn_id "
			  + "LEFT JOIN application ap ON sd.application_id = ap.application_id "
			  + "LEFT JOIN message_panel mp ON ((sd.message_panel_id IS NULL AND ap.application_id = mp.application_id) OR (sd.message_panel_id IS NOT NULL AND sd.message_panel_id = mp.message_panel_id)) "
			  + "WHERE ((sd.application_id IS NULL AND sd.message_panel_id IS NULL) "
			  + " OR ((mp.is_active = 'Y' OR mp.is_rest = 'Y' OR mp.is_email_enabled = 'Y' OR mp.is_mobile_enabled = 'Y' OR ap.type = 'SYSTEM') AND (ap.is_active = 'Y' OR ap.type = 'SYSTEM'))) "
			  + "AND sd.deleted_id = -1 AND sd.org_id = :orgId and sd.sub_dmn_id in (select sub_dmn_id from subscr_dmn_roles sl join role rl on rl.role_id = sl.role_id "
			  + "where sd.sub_dmn_id = sl.sub_dmn_id$AND_IN_ROLES$ ) order by lower(sd.name)";
		// The $AND_IN_ROLES$ placeholder is replaced by the clause built from roleIds. The
		// parameter name "roleIds" passed here must match the one given to setInClauseParameters
		// below, or the placeholders in the SQL will have no values bound to them.
		queryString = queryString.replace("$AND_IN_ROLES$", hqu.buildInClause("and", "rl.role_id", "roleIds", roleIds));
		
		SQLQuery query = getSession().createSQLQuery(queryString);
		query.addSynchronizedQuerySpace("SUB_DMN");
		query.addSynchronizedQuerySpace("EV_DMN");
		query.addSynchronizedQuerySpace("SUBSCR_DMN_ROLES");
		query.addSynchronizedQuerySpace("ROLE");
		
		// Binding must use the same roleIds list and parameter name as buildInClause, so each
		// placeholder in the generated clause gets a value.
		hqu.setInClauseParameters(query, "roleIds", roleIds);
		
		query.setParameter("orgId", orgId);
		
		query.addScalar("id", StandardBasicTypes.LONG);
		query.addScalar("name", StandardBasicTypes.STRING);
		query.addScalar("oneWay", StandardBasicTypes.YES_NO);
		query.addScalar("eventDomainName", StandardBasicTypes.STRING);
		query.addScalar("selfManaged", StandardBasicTypes.YES_NO);
		query.addScalar("managed", StandardBasicTypes.YES_NO);

		query.setResultTransformer(Transformers.aliasToBean(SubscriptionDomainSummary.class));
		
		return HibernateCastUtil.list(query);
	}

	@Override
	public long getSubscriptionDomainCountByRoles(Long orgId, List<Long> roleIds) {
		// This counts the same rows that getSubscriptionDomainSummariesByRoles would list, without
		// DISTINCT.
		HibernateQueryUtil hqu = new HibernateQueryUtil();		
		String queryString =
				"select count(1) "
			  + " FROM sub_dmn sd "
			  + "INNER JOIN ev_dmn ed ON sd.ev_dmn_id = ed.ev_dmn_id "
			  + "LEFT JOIN application ap ON sd.application_id = ap.application_id "
			  + "LEFT JOIN message_panel mp ON ((sd.message_panel_id IS NULL AND ap.application_id = mp.application_id) OR (sd.message_panel_id IS NOT NULL AND sd.message_panel_id = mp.message_panel_id)) "
			  + "WHERE ((sd.application_id IS NULL AND sd.message_panel_id IS NULL) "
			  + " OR ((mp.is_active = 'Y' OR mp.is_rest = 'Y' OR mp.is_email_enabled = 'Y' OR mp.is_mobile_enabled = 'Y' OR ap.type = 'SYSTEM') AND (ap.is_active = 'Y' OR ap.type = 'SYSTEM'))) "
			  + "AND sd.deleted_id = -1 AND sd.org_id = :orgId and sd.sub_dmn_id in (select sub_dmn_id from subscr_dmn_roles sl join role rl on rl.role_id = sl.role_id "
			  + "where sd.sub_dmn_id = sl.sub_dmn_id$AND_IN_ROLES$ )";
		
		// This builds the same role clause as getSubscriptionDomainSummariesByRoles, so the count
		// matches the number of rows that method lists for the same arguments.
		queryString = queryString.replace("$AND_IN_ROLES$", hqu.buildInClause("and", "rl.role_id", "roleIds", roleIds));
		
		SQLQuery query = getSession().createSQLQuery(queryString);
		query.addSynchronizedQuerySpace("SUB_DMN");
		query.addSynchronizedQuerySpace("EV_DMN");
		query.addSynchronizedQuerySpace("SUBSCR_DMN_ROLES");
		query.addSynchronizedQuerySpace("ROLE");
		
		hqu.setInClauseParameters(query, "roleIds", roleIds);
		
		query.setParameter("orgId", orgId);
		
		long count = 0L;
		Object obj = query.uniqueResult();
		// The count is read through Number because its Java type depends on the driver. Anything
		// else yields 0.
		if (obj instanceof Number) {
			count = ((Number) obj).longValue();
		}

		return count;
	}

	@Override
	public List<SubscriptionDomainSummary> getAllSubscriptionDomainSummariesByForm(Long panelId) {
		
		// hasProperty and hasRole are computed as 'Y'/'N' so that the YES_NO scalars can turn them
		// into booleans. Only subscription domains bound directly to this panel are listed.
		// Domains bound through the application alone are not listed.
		String allFormSubscriptionDomainQueryString =
				"select sd.sub_dmn_id as id, sd.name as name, lower(sd.name), sd.descrion as description, sd.is_self_managed as selfManaged, "
			  + "case when exists (select 1 from sub_dmn_prop sdp where sdp.sub_dmn_id = sd.sub_dmn_id) then 'Y' else 'N' end as hasProperty, "
			  + "case when exists (select 1 from subscr_dmn_roles sdr where sdr.sub_dmn_id = sd.sub_dmn_id) then 'Y' else 'N' end as hasRole "
			  + "from sub_dmn sd where sd.deleted_id = -1 and sd.message_panel_id = :panelId order by lower(sd.name)"; 
		
		SQLQuery query = getSession().createSQLQuery(allFormSubscriptionDomainQueryString);
		
		query.addSynchronizedQuerySpace("SUB_DMN");
		query.addSynchronizedQuerySpace("SUB_DMN_PROP");
		query.addSynchronizedQuerySpace("SUBSCR_DMN_ROLES");
		
		query.setParameter("panelId", panelId);
		query.addScalar("id", StandardBasicTypes.LONG);
		query.addScalar("name", StandardBasicTypes.STRING);
		query.addScalar("description", StandardBasicTypes.STRING);
		query.addScalar("hasProperty", StandardBasicTypes.YES_NO);
		query.addScalar("hasRole", StandardBasicTypes.YES_NO);
		
		query.setResultTransformer(Transformers.aliasToBean(SubscriptionDomainSummary.class));
		
		return HibernateCastUtil.list(query);
	}

	/**
	 * This lists undeleted subscription domains of the application, ordered case-insensitively by
	 * name.
	 */
	@Override
	public List<SubscriptionDomainSummary> getAllSubscriptionDomainSummariesByApplication(Long applicationId) {
		
		// message_panel_id and application_id are selected but not declared as scalars, so they
		// are not returned to the caller.
		String allApplicationSubscriptionDomainQueryString =
				"select sd.sub_dmn_id as id, sd.name as name, lower(sd.name), sd.descrion as description, sd.is_self_managed as selfManaged, "
			  + "case when exists (select 1 from sub_dmn_prop sdp where sdp.sub_dmn_id = sd.sub_dmn_id) then 'Y' else 'N' end as hasProperty, "
			  + "case when exists (select 1 from subscr_dmn_roles sdr where sdr.sub_dmn_id = sd.sub_dmn_id) then 'Y' else 'N' end as hasRole, "
			  + "sd.message_panel_id, sd.application_id from sub_dmn sd where sd.deleted_id = -1 and sd.application_id = :applicationId order by lower(sd.name)"; 
		
		SQLQuery query = getSession().createSQLQuery(allApplicationSubscriptionDomainQueryString);
		
		query.addSynchronizedQuerySpace("SUB_DMN");
		query.addSynchronizedQuerySpace("SUB_DMN_PROP");
		query.addSynchronizedQuerySpace("SUBSCR_DMN_ROLES");
		
		query.setParameter("applicationId", applicationId);
		query.addScalar("id", StandardBasicTypes.LONG);
		query.addScalar("name", StandardBasicTypes.STRING);
		query.addScalar("description", StandardBasicTypes.STRING);
		query.addScalar("hasProperty", StandardBasicTypes.YES_NO);
		query.addScalar("hasRole", StandardBasicTypes.YES_NO);
		
		query.setResultTransformer(Transformers.aliasToBean(SubscriptionDomainSummary.class));
		
		return HibernateCastUtil.list(query);
	}
}
