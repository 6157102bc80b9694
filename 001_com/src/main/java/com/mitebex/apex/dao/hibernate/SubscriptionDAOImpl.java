package com.mitebex.apex.dao.hibernate;

import com.mitebex.apex.dao.SubscriptionDAO;
import com.mitebex.foundation.log.LogProxy;

public class SubscriptionDAOImpl extends GenericDAOImpl implements SubscriptionDAO {

	private final LogProxy logProxy = new LogProxy(getClass());
	
	/**
	 * Size of the block of ids taken at a time for notifications; AUDIT_ID_SLOT_SIZE below plays
	 * the same role for audit rows.
	 */
	static private final int NTFN_ID_SLOT_SIZE = 1000;
	static private final int AUDIT_ID_SLOT_SIZE = 1000;
	
	/**
	 * Case-insensitive uniqueness check within one organization; subId excludes the row being
	 * edited, so a rename to its own name does not count as a clash.
	 */
	static private final String QUERY_CHECK_IF_SUBSCRIPTION_DOMAIN_NAME_EXISTS = 
		" select count(sd) " +
		" from com.mitebex.apex.model.SubscriptionDomainImpl as sd " +
		" where lower(sd.name) = lower(:subName) " +
		" and sd.id != :subId " +
		" and sd.organization.id = :orgId ";
	
	/**
	 * Subscription names are unique only within one subscription domain of the organization,
	 * compared without regard to case.
	 */
	static private final String QUERY_CHECK_IF_SUBSCRIPTION_NAME_EXISTS = 
		" select count(sub) " +
		" from com.mitebex.apex.model.SubscriptionImpl as sub, " +
		" com.mitebex.apex.model.SubscriptionDomainImpl as sd " +
		" where lower(sub.name) = lower(:subName) " +
		" and sub.id != :subId " +
		" and sd.id = sub.subscriptionDomain.id and sd.id = :subDomainId and sd.organization.id = :orgId";

	/**
	 * Narrower than the query above: names only clash between subscriptions with the same owner.
	 */
	static private final String QUERY_CHECK_IF_SUBSCRIPTION_NAME_EXISTS_WITHIN_OWNER = 
		" select count(sub) " +
		" from com.mitebex.apex.model.SubscriptionImpl as sub, " +
		" com.mitebex.apex.model.SubscriptionDomainImpl as sd " +
		" where lower(sub.name) = lower(:subName) " +
		" and sub.id != :subId " +
		" and sd.id = sub.subscriptionDomain.id and sd.id = :subDomainId and sd.organization.id = :orgId and sub.owner.id = :ownerId";
	
	static private final String QUERY_CHECK_IF_EVENT_DOMAIN_NAME_EXISTS = 
		" select count(ev_dmn) " +
		" from com.mitebex.apex.model.EventDomainImpl as ev_dmn " +
		" where lower(ev_dmn.name) = lower(:eventDomainName) " +
		" and ev_dmn.id != :eventDomainId " +
		" and ev_dmn.organization.id = :orgId";
	
	static private final String QUERY_ALL_SUBSCRIPTION_DOMAINS = 
		"from com.mitebex.apex.model.SubscriptionDomainImpl";
	
	static private final String QUERY_ALL_SUBSCRIPTION_DOMAINS_BY_ORGANIZATION =
		"from com.mitebex.apex.model.SubscriptionDomainImpl WHERE organization.id = :orgId ";

	static private final String QUERY_ALL_SUBSCRIPTION_DOMAINS_BY_ORGANIZATION_AND_APPLICATION =
			"from com.mitebex.apex.model.SubscriptionDomainImpl WHERE organization.id = :orgId  AND engineId = :applicationId ";

	/**
	 * Counts per organization, not system wide, despite the name.
	 */
	static private final String QUERY_COUNT_ACTIVE_SYSTEM_SUBSCRIPTION_DOMAINS = 
		"select count(distinct sd) from com.mitebex.apex.model.SubscriptionDomainImpl as sd where sd.organization = :org";
	
	static private final String QUERY_ALL_MANAGED_SUBSCRIPTION_DOMAINS = 
		"from com.mitebex.apex.model.SubscriptionDomainImpl where managed=true";

	static private final String QUERY_ALL_SELF_MANAGED_SUBSCRIPTION_DOMAINS = 
		"from com.mitebex.apex.model.SubscriptionDomainImpl where selfManaged=true";

	/**
	 * Matches domains whose predicates collection contains the bound predicate entity.
	 */
	static private final String QUERY_ALL_SUBSCRIPTION_DOMAINS_WITH_PREDICATE = 
		"from com.mitebex.apex.model.SubscriptionDomainImpl where :predicate in elements(predicates)";

	static private final String QUERY_ALL_SUBSCRIPTION_DOMAINS_BY_NAME =
		"select distinct sd from com.mitebex.apex.model.SubscriptionDomainImpl as sd " + 
		"where UPPER(sd.name) = UPPER(:name) and sd.organization = :org";
	
	/**
	 * Shared tail of the role queries; "distinct" in the callers is required because a domain
	 * linked to several matching groups would otherwise come back once per group.
	 */
	static private final String CLAUSE_BY_ROLE =

		" com.mitebex.apex.model.SubscriptionDomainImpl as sd, " +
		" com.mitebex.apex.access.DefaultAdministrativeGroupImpl ag " +
		" where ag in elements(sd.adminGroups) " +
		" and ag in (:roles)" ;
	
	static private final String QUERY_ALL_SUBSCRIPTION_DOMAINS_BY_ADMIN_GROUP =
		      "select distinct sd from " + CLAUSE_BY_ROLE;
	
	static private final String QUERY_MANAGED_SUBSCRIPTION_DOMAINS_BY_ADMIN_GROUP =
		      "select distinct sd from " + 
		      CLAUSE_BY_ROLE +
		      " and sd.managed=true";
	
	static private final String QUERY_SELF_MANAGED_SUBSCRIPTION_DOMAINS_BY_ADMIN_GROUP =
		      "select distinct sd from " + 
		      CLAUSE_BY_ROLE +
		      " and sd.selfManaged=true";
	
	static private final String QUERY_ALL_SUBSCRIPTIONS = 
		" from com.mitebex.apex.model.SubscriptionImpl subs ";
	
	static private final String QUERY_ALL_SUBSCRIPTIONS_BY_ROLES = 
		     "select distinct subs " +
		     " from com.mitebex.apex.model.SubscriptionImpl subs , " +
		     " com.mitebex.apex.model.SubscriptionDomainImpl as sd, " +
		     " com.mitebex.apex.access.DefaultAdministrativeGroupImpl ag " +
		     " where ag in elements(sd.adminGroups) " +
		     " and ag in (:roles) and subs.subscriptionDomain = sd";
	
	/**
	 * Must keep the same joins and filters as the query above so that counts match the listed
	 * rows.
	 */
	static private final String COUNT_QUERY_ALL_SUBSCRIPTIONS_BY_ROLES = 
		     "select count(distinct subs) " + 
		     " from com.mitebex.apex.model.SubscriptionImpl subs , " +
		     " com.mitebex.apex.model.SubscriptionDomainImpl as sd, " +
		     " com.mitebex.apex.access.DefaultAdministrativeGroupImpl ag " +
		     " where ag in elements(sd.adminGroups) " +
		     " and ag in (:roles) and subs.subscriptionDomain = sd";
	
	/**
	 * Native SQL with the {subscription.*} alias, so the entity must be bound to the
	 * "subscription" alias when the query is built; DELETED_ID = -1 marks rows that are not
	 * deleted.
	 */
	static private final String QUERY_ALL_SUBSCRIPTIONS_BY_RECIPIENT = 
		"select distinct {subscription.*} from SUBS subscription, SUB_RECIPIENTS sr where subscription.SUB_ID = sr.SUB_ID " +
		"and sr.recipient_id = :recipientId and DELETED_ID = -1"; 
	
	static private final String QUERY_SELF_SUBSCRIPTIONS_FOR_USER = 
		     "select distinct subs " +
		     " from com.mitebex.apex.model.SubscriptionImpl subs , " +
		     " com.mitebex.apex.model.SubscriptionDomainImpl as sd, " +
		     " com.mitebex.apex.access.DefaultAdministrativeGroupImpl ag " +
		     " where ag in elements(sd.adminGroups) " +
		     " and ag in (:roles) and subs.subscriptionDomain = sd and sd.selfManaged=true";
	
	/**
	 * Ordering fragment appended to subscription listings: event domain, then subscription domain,
	 * then subscription name, all compared without regard to case.
	 */
	static private final String ORDER_FOR_SUBS =
		     " order by lower(subs.subscriptionDomain.eventDomain.name), " +
		     "  lower(subs.subscriptionDomain.name), " +
		     "  lower(subs.name)";
	
	static private final String QUERY_ALL_MANAGED_SUBSCRIPTIONS =
		     " select subs " +
		     " from com.mitebex.apex.model.SubscriptionImpl subs , " +
		     " com.mitebex.apex.model.SubscriptionDomainImpl as sd " +
		     " where subs.subscriptionDomain = sd " +
		     " and sd.managed=true " +
		     " and :manager in elements(subs.managers)";
	
	static private final String QUERY_ALL_MANAGED_SUBSCRIPTIONS_BY_SUBSCRIPTION_DOMAIN =
		    " select subs " +
		     " from com.mitebex.apex.model.SubscriptionImpl subs , " +
		     " com.mitebex.apex.model.SubscriptionDomainImpl as sd " +
		     " where subs.subscriptionDomain = sd " +
		     " and sd.managed=true " +
		     " and :manager in elements(subs.managers) and sd = (:subDomain)" +
		     " order by lower(subs.subscriptionDomain.eventDomain.name), " +
		     "  lower(subs.subscriptionDomain.name), " +
		     "  lower(subs.name)";
	
	static private final String COUNT_QUERY_ALL_MANAGED_SUBSCRIPTIONS =
		     " select count(distinct subs) " + 
		     " from com.mitebex.apex.model.SubscriptionImpl subs , " +
		     " com.mitebex.apex.model.SubscriptionDomainImpl as sd " +
		     " where subs.subscriptionDomain = sd " +
		     " and sd.managed=true and :manager in elements(subs.managers) ";
	
	static private final String COUNT_QUERY_ALL_MANAGED_SUBSCRIPTIONS_BY_SUBSCRIPTION_DOMAIN =
		    " select count(distinct subs) " +
		     " from com.mitebex.apex.model.SubscriptionImpl subs , " +
		     " com.mitebex.apex.model.SubscriptionDomainImpl as sd " +
		     " where subs.subscriptionDomain = sd " +
		     " and sd.managed=true and :manager in elements(subs.managers) " +
		     " and sd = (:subDomain)" ;
	
	/**
	 * The lower() columns are selected because they are used in order by together with distinct;
	 * each result row is an array whose first element is the subscription.
	 */
	static private final String QUERY_MANAGED_SUBSCRIPTIONS_FOR_USER =  
			 "select distinct subs, lower(subs.name), lower(subs.subscriptionDomain.name), lower(subs.subscriptionDomain.eventDomain.name) " +
		     " from com.mitebex.apex.model.SubscriptionImpl subs , " +
		     " com.mitebex.apex.model.SubscriptionDomainImpl as sd, " +
		     " com.mitebex.apex.access.DefaultAdministrativeGroupImpl ag " +
		     " where ag in elements(sd.adminGroups) " +
		     " and ag in (:roles) and subs.subscriptionDomain = sd and sd.managed=true " + 
		     " and sd = :subDomain " +  
		     " and :manager in elements(subs.managers)" +
		     " order by lower(subs.subscriptionDomain.eventDomain.name), " +
		     " lower(subs.subscriptionDomain.name), " +
		     " lower(subs.name)";
	
	static private final String QUERY_SUBSCRIPTIONS_FOR_MANAGER =  
		     "select distinct subs " +
		     " from com.mitebex.apex.model.SubscriptionImpl subs , com.mitebex.apex.model.SubscriptionDomainImpl as sd " +
		     " where subs.subscriptionDomain = sd and sd.managed=true " +
		     " and :manager in elements(subs.managers)";

	/**
	 * Count counterpart of the managed-subscriptions-for-user query; keep the conditions aligned.
	 */
	static private final String COUNT_QUERY_MANAGED_SUBSCRIPTIONS_FOR_USER =
		     "select count(distinct subs) " +
		     " from com.mitebex.apex.model.SubscriptionImpl subs , " +
		     " com.mitebex.apex.model.SubscriptionDomainImpl as sd, " +
		     " com.mitebex.apex.access.DefaultAdministrativeGroupImpl ag " +
		     " where ag in elements(sd.adminGroups) " +
		     " and ag in (:roles) and subs.subscriptionDomain = sd and sd.managed=true and :manager in elements(subs.managers) " +
		     " and sd = :subDomain ";
	
	/**
	 * Self subscriptions are those the recipient both owns and receives; the assigned query below
	 * is the complement on owner, so together they cover every live subscription the recipient
	 * receives.
	 */
	static private final String QUERY_SELF_SUBSCRIPTIONS_BY_RECIPIENT = 
		"select distinct {subscription.*} from SUBS subscription, SUB_RECIPIENTS sr where subscription.SUB_ID = sr.SUB_ID " +
		"and subscription.owner_id = :recipientId and sr.recipient_id = :recipientId and DELETED_ID = -1"; 
	
	/**
	 * Outer joins keep subscriptions that have no recipients at all, and the device join also
	 * matches recipients that are devices of the person; the recipient filter must accept null to
	 * keep those empty subscriptions.
	 */
	static private final String QUERY_SELF_SUBSCRIPTIONS_BY_RECIPIENT_INCLUDE_DEVICE_AND_EMPTY = 
		"select distinct {subscription.*} from SUBS subscription left outer join SUB_RECIPIENTS sr on sr.sub_id = subscription.sub_id " + 
		"left outer join DVC d on d.dvc_id = sr.recipient_id " +
		"where (subscription.SUB_ID = sr.SUB_ID or sr.sub_id is null)" +
		"and subscription.owner_id = :recipientId and (sr.recipient_id is null or sr.recipient_id = :recipientId or d.person_id = :recipientId)" +
		"and subscription.DELETED_ID = -1"; 
	
	
	static private final String QUERY_ASSIGNED_SUBSCRIPTIONS_BY_RECIPIENT = 
		"select distinct {subscription.*} from SUBS subscription, SUB_RECIPIENTS sr where subscription.SUB_ID = sr.SUB_ID " +
		"and subscription.owner_id != :recipientId and sr.recipient_id = :recipientId and DELETED_ID = -1"; 
	
	static private final String QUERY_EVENT_DOMAINS = "from com.mitebex.apex.model.EventDomainImpl ed ";
	
	/**
	 * Both lists are bound as collection parameters; an empty list gives an "in ()" that some
	 * databases reject.
	 */
	static private final String QUERY_EVENTS_DOMAINS_IN_NAMES_AND_ORGIDS = QUERY_EVENT_DOMAINS +
		     " where ed.organization.id in (:orgIds) and ed.name in (:eventDomainNames)";
	
	/**
	 * QUERY_EVENT_DOMAINS already ends with a space, so "where" can follow directly.
	 */
	static private final String QUERY_EVENT_DOMAINS_BY_ORG = QUERY_EVENT_DOMAINS + "where ed.organization.id = :orgId ";
	
	static private final String QUERY_ORDERED_EVENT_DOMAIN_BY_ORG = 
		"from com.mitebex.apex.model.EventDomainImpl ed where ed.organization.id = :orgId order by ed.id asc ";
	
	static private final String QUERY_DEFAULT_EVENT_DOMAINS = "from com.mitebex.apex.model.EventDomainImpl ed where ed.organization.id = :orgId and ed.defaultDomain=true ";
	
	static private final String QUERY_DEFAULT_EVENT_DOMAIN = 
		     "from com.mitebex.apex.model.EventDomainImpl ed where ed.defaultDomain=true and ed.organization.id = :orgId";
	
	/**
	 * Event domain names are matched exactly here, unlike the lower() checks used for uniqueness.
	 */
	static private final String QUERY_EVENT_DOMAINS_BY_NAME =
		(QUERY_EVENT_DOMAINS + 
			" where ed.name = :name " +
			" and ed.organization.id = :orgId"
		);
	
	static private final String QUERY_COUNT_ACTIVE_SYSTEM_EVENT_DOMAINS = "select count(ed) from com.mitebex.apex.model.EventDomainImpl ed ";
	
	static private final String QUERY_FIND_EVENT_DOMAIN_IN_ORG_BY_EXTERNAL_KEY = 
			"select ed " +
			" from com.mitebex.apex.model.EventDomainImpl ed " + 
			" where ed.externalKey = :externalKey" +
			" and       ed.organization.id = :orgId";
	
	static private final String QUERY_FIND_PREDICATE_BY_EXTERNAL_KEY =
			"select pred from com.mitebex.apex.model.EventDomainImpl ed, " +	
			"     com.mitebex.apex.model.PredicateImpl pred " +
			" where ed.organization.id = :orgId" + 	
			" and       pred in elements(ed.predicates)" + 	
			" and       pred.externalKey = :externalKey";

	static private final String QUERY_FIND_EVENT_DOMAIN_WITH_PREDICATE =
			"select ed from com.mitebex.apex.model.EventDomainImpl ed where :predicate in elements(ed.predicates) ";

	static private final String QUERY_ALL_PREDICATE_IDS_IN_ORG =
	    "select pred.id " +
	    " from com.mitebex.apex.model.EventDomainImpl ed, " +
	    "     com.mitebex.apex.model.PredicateImpl pred" +
	    " where ed.organization.id = :orgId" +
	    " and       pred in elements(ed.predicates)";
	
	/**
	 * Subscriptions in the 'applications' event domain are left out; the count query below must
	 * keep the same filter.
	 */
	static private final String QUERY_SUBSCRIPTIONS_FOR_RECIPIENT = "select sub, recipient.recipient, sub.name, sub.subscriptionDomain.name " +
		"from com.mitebex.apex.model.SubscriptionImpl sub left join sub.recipients as recipient " +
		"where recipient.recipient = :recipient " +
		"  and sub.deletedId = -1 and sub.subscriptionDomain.eventDomain.name != 'applications'";
	
	static private final String COUNT_QUERY_SUBSCRIPTIONS_FOR_RECIPIENT = "select count(sub) " +
		"from com.mitebex.apex.model.SubscriptionImpl sub left join sub.recipients as recipient " +
		"where recipient.recipient = :recipient " +
		"  and sub.deletedId = -1 and sub.subscriptionDomain.eventDomain.name != 'applications'";
	
	
	/**
	 * Predicate names are unique within one event domain, with a case-sensitive check;
	 * checkingPredId excludes the predicate being edited.
	 */
	static private final String QUERY_IS_UNIQUE_PREDICATE_NAME = "SELECT COUNT(pred.name) " +
	      "FROM com.mitebex.apex.model.PredicateImpl pred, " +
	      "     com.mitebex.apex.model.EventDomainImpl ed " +
	      "WHERE ed.id = :eventDomainId " +
	      "  AND pred in elements(ed.predicates) " +
	      "  AND pred.id <> :checkingPredId " +
	      "  AND pred.name = :checkingPredName";
	

	
	static private final String QUERY_SUBSCRIPTION_BY_ID_IN_ORG = "SELECT sub FROM com.mitebex.apex.model.SubscriptionImpl sub " +
		"WHERE sub.id = :subId " +
		"  AND sub.subscriptionDomain.organization.id = :orgId";
	
	static private final String QUERY_CHECK_EVENT_DOMAIN_NAME_EXISTS = 
		" select count(ev_dmn) " +
		" from com.mitebex.apex.model.EventDomainImpl as ev_dmn " +
		" where lower(ev_dmn.name) = lower(:eventDomainName) " +
		" and ev_dmn.organization.id = :orgId";
	
	/**
	 * Candidates are event domains in the organization that are live, have at least one predicate,
	 * and are not 'applications', sorted by name.
	 */
	private static final String QUERY_FIND_SUBSCRIPTION_DOMAIN_CANDIDATES_NON_REB = 
		"select evd.ev_dmn_id as eventDomainId, evd.name as eventDomainName " + 
		"from ev_dmn evd " + 
		"where evd.org_id = :orgId " +
		"and evd.deleted_id = -1 " + 
		"and exists (select 1 from ev_dmn_pred evp where evd.ev_dmn_id = evp.ev_dmn_id) " + 
		"and evd.name != 'applications' " +
		"order by evd.name";
	
	/**
	 * Subscription domains with no application are the ones taken here; sd.descrion is the column
	 * name as the query expects it.
	 */
	private static final String QUERY_FIND_NON_REB_SUBSCRIPTION_DOMAIN_THIN_DTOS =
		"select sd.sub_dmn_id as id, sd.name as name, sd.descrion as description, evd.ev_dmn_id as eventDomainId, evd.name as eventDomainName, " +
		"sd.application_id as engineId, sd.message_panel_id as formId " +
		"from sub_dmn sd " + 
		"join ev_dmn evd on sd.ev_dmn_id = evd.ev_dmn_id " +
		"where sd.org_id = :orgId " +
		"and sd.deleted_id = -1 " + 
		"and sd.application_id is null " + 
		"and evd.name != 'applications' " +
		"order by upper(sd.name)";
	
	private static final String QUERY_FIND_SUBSCRIPTION_DOMAIN_AVAILABLE_PREDICATES = 
		"select edp.pred_id as id, edp.name as name " + 
		"from ev_dmn_pred edp " + 
		"join sub_dmn sd on edp.ev_dmn_id = sd.ev_dmn_id " + 
		"where sd.sub_dmn_id = :subscriptionDomainId " + 
		"and not exists (select 1 from sub_dmn_pred where sub_dmn_id = sd.sub_dmn_id and pred_id = edp.pred_id)";
	
	/**
	 * Lateral join plus "sdp is NULL" keeps only form properties not already on the subscription
	 * domain; system and external properties are never offered.
	 */
	private static final String QUERY_FIND_SUBSCRIPTION_DOMAIN_AVAILABLE_PROPERTIES_BY_FORM = 
		"select pt.property_id as id, pt.name as name, pt.base_type as baseTypeDbValue " + 
		"from property pt " + 
		"join panel_section_item psi on pt.property_id = psi.property_id " + 
		"join panel_section ps on psi.panel_section_id = ps.section_id " + 
		"join message_panel mp on ps.message_panel_id = mp.message_panel_id " + 
		"left join lateral (select property_id from sub_dmn_prop where sub_dmn_prop.sub_dmn_id = :subscriptionDomainId) sdp " +
		"on sdp.property_id = pt.property_id " +
		"where pt.is_system = 'N' and pt.is_external = 'N' and mp.message_panel_id = :messagePanelId and sdp is NULL";
	
	/**
	 * Same rule as the form variant, but takes every form of the domain's application and uses not
	 * exists in place of the lateral join.
	 */
	private static final String QUERY_FIND_SUBSCRIPTION_DOMAIN_AVAILABLE_PROPERTIES_BY_APPLICATION = 
		"select pt.property_id as id, pt.name as name, pt.base_type as baseTypeDbValue " + 
		"from property pt " + 
		"join panel_section_item psi on pt.property_id = psi.property_id " + 
		"join panel_section ps on psi.panel_section_id = ps.section_id " + 
		"join message_panel mp on ps.message_panel_id = mp.message_panel_id " +
		"join sub_dmn sd on mp.application_id = sd.application_id " +
		"where pt.is_system = 'N' and pt.is_external = 'N' " + 
		"and sd.sub_dmn_id = :subscriptionDomainId " +
		"and not exists (select 1 from sub_dmn_prop where sub_dmn_id = sd.sub_dmn_id and property_id = pt.property_id)";
	
	/**
	 * Both form and property must belong to the application, so properties shared in from another
	 * application are dropped.
	 */
	private static final String QUERY_FIND_ALL_APPLICATION_PROPERTIES = 
		"select mp.message_panel_id as messagePanelId, mp.name as messagePanelName,  pt.property_id as propertyId, pt.name as propertyName, pt.base_type as propertyBaseTypeDBValue " + 
		"from message_panel mp " + 
		"join panel_section ps on ps.message_panel_id = mp.message_panel_id " + 
		"join panel_section_item psi on psi.panel_section_id = ps.section_id " + 
		"join property pt on pt.property_id = psi.property_id " + 
		"where mp.application_id = :applicationId  " + 
		"and pt.application_id = :applicationId " +    
		"and pt.is_system = 'N' and pt.is_external = 'N'";
	
	/**
	 * Finds live subscription domains whose application owns the given event; oneWay maps the
	 * is_fyi flag.
	 */
	private static final String QUERY_FIND_SUBSCRIPTION_DOMAIN_SUMMARY_BY_EVENT = 
		"select sd.sub_dmn_id as id, sd.name, sd.is_fyi as oneWay " + 
		"from sub_dmn sd " + 
		"join application ap on sd.application_id = ap.application_id " + 
		"join evs ev on ev.application_id = ap.application_id " + 
		"where ev.ev_id = :eventId " + 
		"and sd.deleted_id = -1";
	
	
	// Placeholder token in the roles query, to be substituted with the role condition.
	static private final String AND_IN_ROLES = "$AND_IN_ROLES$";
	
	/**
	 * A domain with neither application nor form always qualifies; otherwise its form must be
	 * active or reachable through REST, email or mobile (or its application is SYSTEM), and the
	 * application must be active or SYSTEM. Deleted domains are excluded.
	 */
	private static final String QUERY_FIND_ACTIVE_SUBSCRIPTION_DOMAIN_SUMMARY_IN_ORG_FROM_CLAUSE = " FROM sub_dmn sd " + 
		"INNER JOIN ev_dmn ed ON sd.ev_dmn_id = ed.ev_dmn_id " + 
		"LEFT JOIN application ap ON sd.application_id = ap.application_id " + 
		"LEFT JOIN message_panel mp ON (" + 
			"(sd.message_panel_id IS NULL AND ap.application_id = mp.application_id) " + 
			"OR (sd.message_panel_id IS NOT NULL AND sd.message_panel_id = mp.message_panel_id)" + 
		") " + 
		"WHERE (" + 
			"(sd.application_id IS NULL AND sd.message_panel_id IS NULL) " + 
			" OR " + 
			"((mp.is_active = 'Y' OR mp.is_rest = 'Y' OR mp.is_email_enabled = 'Y' OR mp.is_mobile_enabled = 'Y' OR ap.type = 'SYSTEM') AND (ap.is_active = 'Y' OR ap.type = 'SYSTEM'))" + 
		") " + 
		"AND sd.deleted_id = -1 " + 
		"AND sd.org_id = :orgId";
	
	/**
	 * Same FROM and WHERE as the active-summary clause above, plus a role subquery; a change to
	 * the filter in one clause needs the same change in the other, or the two views will disagree.
	 */
	private static final String QUERY_FIND_SUBSCRIPTION_DOMAIN_SUMMARY_BY_ROLES_FROM_CLAUSE = " FROM sub_dmn sd " + 
		"INNER JOIN ev_dmn ed ON sd.ev_dmn_id = ed.ev_dmn_id " + 
		"LEFT JOIN application ap ON sd.application_id = ap.application_id " + 
		"LEFT JOIN message_panel mp ON (" + 
			"(sd.message_panel_id IS NULL AND ap.application_id = mp.application_id) " + 
			"OR (sd.message_panel_id IS NOT NULL AND sd.message_panel_id = mp.message_panel_id)" + 
		") " + 
		"WHERE (" + 
			"(sd.application_id IS NULL AND sd.message_panel_id IS NULL) " + 
			" OR " + 
			"((mp.is_active = 'Y' OR mp.is_rest = 'Y' OR mp.is_email_enabled = 'Y' OR mp.is_mobile_enabled = 'Y' OR ap.type = 'SYSTEM') AND (ap.is_active = 'Y' OR ap.type = 'SYSTEM'))" + 
		") " + 
		"AND sd.deleted_id = -1 " + 
		"AND sd.org_id = :orgId " +
		// restricts to subscription domains linked to roles; AND_IN_ROLES holds the role condition
		"and sd.sub_dmn_id in (select sub_dmn_id from subscr_dmn_roles sl join role rl on rl.role_id = sl.role_id " +
		"where sd.sub_dmn_id = sl.sub_dmn_id"+
		AND_IN_ROLES+" )";
		
}
