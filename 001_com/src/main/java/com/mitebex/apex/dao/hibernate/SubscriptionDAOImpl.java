/*
 * Reads and writes event domains, subscription domains, subscriptions and subscription permissions
 * through the current Hibernate session, mixing HQL, native SQL and the entity operations
 * inherited from GenericDAOImpl. Removal is soft and cascades downward: an event domain removes
 * its subscription domains, each of those removes its subscriptions, and each subscription loses
 * its timeframe and its sub_perms rows, while the native queries keep only rows whose deleted_id
 * is -1. Paged lookups run a count query and a page query over the same conditions, often with a
 * named session filter that is switched on before both and off again in a finally block. Summary
 * searches assemble native SQL per search type, append a filter and an order clause, map rows onto
 * beans by column alias and take the total from a matching count query. The DynamicTeamDAO must be
 * injected before the methods that expand dynamic team memberships are called.
 */
package com.mitebex.apex.dao.hibernate;

import com.mitebex.apex.access.AdministrativeGroup;
import com.mitebex.apex.component.broker.process.java.SubscriptionNotificationCreationData;
import com.mitebex.apex.component.broker.process.java.SubscriptionNotificationCreationResult;
import com.mitebex.apex.component.broker.process.java.SubscriptionNotificationCreationResultItem;
import com.mitebex.apex.dao.DynamicTeamDAO;
import com.mitebex.apex.dao.LogMessages;
import com.mitebex.apex.dao.SubscriptionDAO;
import com.mitebex.apex.dao.SubscriptionsPage;
import com.mitebex.apex.dao.hibernate.util.AlarmPointQueryBuilder;
import com.mitebex.apex.dao.hibernate.util.HibernateQueryUtil;
import com.mitebex.apex.database.HibernateCastUtil;
import com.mitebex.apex.exceptions.AlarmPointCouldNotSaveOrUpdateException;
import com.mitebex.apex.exceptions.AlarmPointInvalidArgumentException;
import com.mitebex.apex.exceptions.AlarmPointInvalidDataException;
import com.mitebex.apex.model.DynamicTeam;
import com.mitebex.apex.model.EventDomain;
import com.mitebex.apex.model.EventDomainImpl;
import com.mitebex.apex.model.GroupableRecipient;
import com.mitebex.apex.model.Person;
import com.mitebex.apex.model.PersonImpl;
import com.mitebex.apex.model.Predicate;
import com.mitebex.apex.model.PredicateImpl;
import com.mitebex.apex.model.Recipient;
import com.mitebex.apex.model.Subscription;
import com.mitebex.apex.model.SubscriptionDomain;
import com.mitebex.apex.model.SubscriptionDomainImpl;
import com.mitebex.apex.model.SubscriptionDomainSummary;
import com.mitebex.apex.model.SubscriptionImpl;
import com.mitebex.apex.model.SubscriptionPermission;
import com.mitebex.apex.model.SubscriptionPermissionImpl;
import com.mitebex.apex.model.SubscriptionPredicateValue;
import com.mitebex.apex.model.SubscriptionSummary;
import com.mitebex.apex.model.event.EventStatus;
import com.mitebex.apex.model.location.Organization;
import com.mitebex.apex.model.search.PaginationSettings;
import com.mitebex.apex.model.search.SearchType;
import com.mitebex.foundation.log.LogProxy;
import com.mitebex.foundation.utility.StringUtility;
import com.quabelor.reb.client.panel.MessagePanel;
import com.quabelor.reb.client.properties.Property;
import com.quabelor.reb.client.properties.PropertyWithMessagePanel;
import com.quabelor.reb.client.properties.TextProperty;
import com.quabelor.reb.client.reporting.BufferedResults;
import com.quabelor.reb.client.subscription.SubscriptionSearchFilter;
import com.quabelor.reb.client.subscription.SubscriptionSearchFilterUtil;
import com.quabelor.reb.client.subscription.SubscriptionSearchSortableField;
import com.quabelor.reb.client.subscription.SubscriptionSearchSortingUtil;
import com.quabelor.reb.client.subscription.SubscriptionSearchType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;
import org.hibernate.Query;
import org.hibernate.SQLQuery;
import org.hibernate.transform.AliasToBeanResultTransformer;
import org.hibernate.transform.Transformers;
import org.hibernate.type.StandardBasicTypes;
import org.springframework.dao.DataAccessException;

/**
 * Implementation of the SubscriptionDAO interface.
 * <p>
 * Hibernate-based {@link SubscriptionDAO} implementation. Holds, among others,
 * the SQL query string constants used to find subscription domains and
 * subscription summaries.
 * <p>
 * Subscription DAO implementation. Looks up subscription domains, their available
 * predicates and properties, and their summaries by event, organisation, role,
 * panel or application.
 * <p>
 * Hibernate DAO for subscriptions. It builds native SQL by hand and maps rows onto
 * SubscriptionSummary by column alias.
 */
public class SubscriptionDAOImpl extends GenericDAOImpl implements SubscriptionDAO {

	/**
	 * Formats the LogMessages texts used in the exceptions thrown for bad arguments, and carries
	 * the debug logger used by checkIfEventDomainNameInUse.
	 */
	private final LogProxy logProxy = new LogProxy(getClass());
	
	/**
	 * Holds 1000, the same number createNotificationForSubscription passes to the database
	 * function as p_ntfn_slot_size.
	 */
	static private final int NTFN_ID_SLOT_SIZE = 1000;
	/**
	 * Holds 1000, the same number createNotificationForSubscription passes to the database
	 * function as p_audit_evs_all_slot_size.
	 */
	static private final int AUDIT_ID_SLOT_SIZE = 1000;
	
	/**
	 * Counts subscription domains of one organization whose name equals :subName ignoring case,
	 * leaving out the domain with id :subId so a domain keeps its own name on rename; a count of
	 * one or more means the name is taken.
	 */
	static private final String QUERY_CHECK_IF_SUBSCRIPTION_DOMAIN_NAME_EXISTS = 
		" select count(sd) " +
		" from com.mitebex.apex.model.SubscriptionDomainImpl as sd " +
		" where lower(sd.name) = lower(:subName) " +
		" and sd.id != :subId " +
		" and sd.organization.id = :orgId ";
	
	/**
	 * Counts subscriptions with the same name, ignoring case, inside one subscription domain of
	 * one organization, again leaving out the subscription :subId itself.
	 */
	static private final String QUERY_CHECK_IF_SUBSCRIPTION_NAME_EXISTS = 
		" select count(sub) " +
		" from com.mitebex.apex.model.SubscriptionImpl as sub, " +
		" com.mitebex.apex.model.SubscriptionDomainImpl as sd " +
		" where lower(sub.name) = lower(:subName) " +
		" and sub.id != :subId " +
		" and sd.id = sub.subscriptionDomain.id and sd.id = :subDomainId and sd.organization.id = :orgId";

	/**
	 * Same count as the plain subscription name check with an extra owner condition, so a name
	 * only clashes with subscriptions of the same owner in that domain.
	 */
	static private final String QUERY_CHECK_IF_SUBSCRIPTION_NAME_EXISTS_WITHIN_OWNER = 
		" select count(sub) " +
		" from com.mitebex.apex.model.SubscriptionImpl as sub, " +
		" com.mitebex.apex.model.SubscriptionDomainImpl as sd " +
		" where lower(sub.name) = lower(:subName) " +
		" and sub.id != :subId " +
		" and sd.id = sub.subscriptionDomain.id and sd.id = :subDomainId and sd.organization.id = :orgId and sub.owner.id = :ownerId";
	
	/**
	 * Counts event domains of the organization whose name matches :eventDomainName ignoring case,
	 * excluding the event domain :eventDomainId.
	 */
	static private final String QUERY_CHECK_IF_EVENT_DOMAIN_NAME_EXISTS = 
		" select count(ev_dmn) " +
		" from com.mitebex.apex.model.EventDomainImpl as ev_dmn " +
		" where lower(ev_dmn.name) = lower(:eventDomainName) " +
		" and ev_dmn.id != :eventDomainId " +
		" and ev_dmn.organization.id = :orgId";
	
	/**
	 * Selects every subscription domain entity with no organization condition.
	 */
	static private final String QUERY_ALL_SUBSCRIPTION_DOMAINS = 
		"from com.mitebex.apex.model.SubscriptionDomainImpl";
	
	/**
	 * Selects the subscription domains of one organization by its id.
	 */
	static private final String QUERY_ALL_SUBSCRIPTION_DOMAINS_BY_ORGANIZATION =
		"from com.mitebex.apex.model.SubscriptionDomainImpl WHERE organization.id = :orgId ";

	/**
	 * Selects the subscription domains of one organization that belong to one application, matched
	 * through the engineId property.
	 */
	static private final String QUERY_ALL_SUBSCRIPTION_DOMAINS_BY_ORGANIZATION_AND_APPLICATION =
			"from com.mitebex.apex.model.SubscriptionDomainImpl WHERE organization.id = :orgId  AND engineId = :applicationId ";

	/**
	 * Counts distinct subscription domains of one organization entity bound as :org.
	 */
	static private final String QUERY_COUNT_ACTIVE_SYSTEM_SUBSCRIPTION_DOMAINS = 
		"select count(distinct sd) from com.mitebex.apex.model.SubscriptionDomainImpl as sd where sd.organization = :org";
	
	/**
	 * Selects every subscription domain whose managed flag is set.
	 */
	static private final String QUERY_ALL_MANAGED_SUBSCRIPTION_DOMAINS = 
		"from com.mitebex.apex.model.SubscriptionDomainImpl where managed=true";

	/**
	 * Selects every subscription domain whose selfManaged flag is set.
	 */
	static private final String QUERY_ALL_SELF_MANAGED_SUBSCRIPTION_DOMAINS = 
		"from com.mitebex.apex.model.SubscriptionDomainImpl where selfManaged=true";

	/**
	 * Selects the subscription domains whose predicates collection contains the bound :predicate
	 * entity.
	 */
	static private final String QUERY_ALL_SUBSCRIPTION_DOMAINS_WITH_PREDICATE = 
		"from com.mitebex.apex.model.SubscriptionDomainImpl where :predicate in elements(predicates)";

	/**
	 * Matches a subscription domain name with UPPER on both sides, so "Outage" and "OUTAGE" match,
	 * within one organization entity.
	 */
	static private final String QUERY_ALL_SUBSCRIPTION_DOMAINS_BY_NAME =
		"select distinct sd from com.mitebex.apex.model.SubscriptionDomainImpl as sd " + 
		"where UPPER(sd.name) = UPPER(:name) and sd.organization = :org";
	
	/**
	 * Fragment that starts right after "from": it joins subscription domains with administrative
	 * groups that are both in sd.adminGroups and in the :roles list, so the queries built from it
	 * prepend "select distinct sd from" and may append more conditions.
	 */
	static private final String CLAUSE_BY_ROLE =

		" com.mitebex.apex.model.SubscriptionDomainImpl as sd, " +
		" com.mitebex.apex.access.DefaultAdministrativeGroupImpl ag " +
		" where ag in elements(sd.adminGroups) " +
		" and ag in (:roles)" ;
	
	/**
	 * Subscription domains reachable through any of the :roles groups; DISTINCT collapses a domain
	 * linked to several matching groups into one row.
	 */
	static private final String QUERY_ALL_SUBSCRIPTION_DOMAINS_BY_ADMIN_GROUP =
		      "select distinct sd from " + CLAUSE_BY_ROLE;
	
	/**
	 * Role-reachable subscription domains narrowed to those with the managed flag.
	 */
	static private final String QUERY_MANAGED_SUBSCRIPTION_DOMAINS_BY_ADMIN_GROUP =
		      "select distinct sd from " + 
		      CLAUSE_BY_ROLE +
		      " and sd.managed=true";
	
	/**
	 * Role-reachable subscription domains narrowed to those with the selfManaged flag.
	 */
	static private final String QUERY_SELF_MANAGED_SUBSCRIPTION_DOMAINS_BY_ADMIN_GROUP =
		      "select distinct sd from " + 
		      CLAUSE_BY_ROLE +
		      " and sd.selfManaged=true";
	
	/**
	 * Selects every subscription entity, aliased subs.
	 */
	static private final String QUERY_ALL_SUBSCRIPTIONS = 
		" from com.mitebex.apex.model.SubscriptionImpl subs ";
	
	/**
	 * Subscriptions whose domain is administered by one of the :roles groups, one row per
	 * subscription thanks to DISTINCT.
	 */
	static private final String QUERY_ALL_SUBSCRIPTIONS_BY_ROLES = 
		     "select distinct subs " +
		     " from com.mitebex.apex.model.SubscriptionImpl subs , " +
		     " com.mitebex.apex.model.SubscriptionDomainImpl as sd, " +
		     " com.mitebex.apex.access.DefaultAdministrativeGroupImpl ag " +
		     " where ag in elements(sd.adminGroups) " +
		     " and ag in (:roles) and subs.subscriptionDomain = sd";
	
	/**
	 * Counts the same role-reachable subscriptions as the query above, using count(distinct subs)
	 * so several matching groups do not inflate the number.
	 */
	static private final String COUNT_QUERY_ALL_SUBSCRIPTIONS_BY_ROLES = 
		     "select count(distinct subs) " + 
		     " from com.mitebex.apex.model.SubscriptionImpl subs , " +
		     " com.mitebex.apex.model.SubscriptionDomainImpl as sd, " +
		     " com.mitebex.apex.access.DefaultAdministrativeGroupImpl ag " +
		     " where ag in elements(sd.adminGroups) " +
		     " and ag in (:roles) and subs.subscriptionDomain = sd";
	
	/**
	 * Native SQL: {subscription.*} is expanded by Hibernate into the mapped columns once the alias
	 * is registered with addEntity; rows must link to :recipientId in SUB_RECIPIENTS and carry
	 * DELETED_ID -1, the value every live-row check in this class tests for.
	 */
	static private final String QUERY_ALL_SUBSCRIPTIONS_BY_RECIPIENT = 
		"select distinct {subscription.*} from SUBS subscription, SUB_RECIPIENTS sr where subscription.SUB_ID = sr.SUB_ID " +
		"and sr.recipient_id = :recipientId and DELETED_ID = -1"; 
	
	/**
	 * Subscriptions in self-managed domains administered by one of the :roles groups, whoever owns
	 * them.
	 */
	static private final String QUERY_SELF_SUBSCRIPTIONS_FOR_USER = 
		     "select distinct subs " +
		     " from com.mitebex.apex.model.SubscriptionImpl subs , " +
		     " com.mitebex.apex.model.SubscriptionDomainImpl as sd, " +
		     " com.mitebex.apex.access.DefaultAdministrativeGroupImpl ag " +
		     " where ag in elements(sd.adminGroups) " +
		     " and ag in (:roles) and subs.subscriptionDomain = sd and sd.selfManaged=true";
	
	/**
	 * Ordering shared by the managed-subscription listings: event domain name, then subscription
	 * domain name, then subscription name, each lowercased so case does not split the sort.
	 */
	static private final String ORDER_FOR_SUBS =
		     " order by lower(subs.subscriptionDomain.eventDomain.name), " +
		     "  lower(subs.subscriptionDomain.name), " +
		     "  lower(subs.name)";
	
	/**
	 * Subscriptions in managed domains where the bound :manager person is in the subscription's
	 * managers collection.
	 */
	static private final String QUERY_ALL_MANAGED_SUBSCRIPTIONS =
		     " select subs " +
		     " from com.mitebex.apex.model.SubscriptionImpl subs , " +
		     " com.mitebex.apex.model.SubscriptionDomainImpl as sd " +
		     " where subs.subscriptionDomain = sd " +
		     " and sd.managed=true " +
		     " and :manager in elements(subs.managers)";
	
	/**
	 * Managed subscriptions of one :manager inside the one subscription domain :subDomain, sorted
	 * by the lowercased event domain, domain and subscription names.
	 */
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
	
	/**
	 * Counts the managed subscriptions of a :manager across all managed domains, with DISTINCT so
	 * each subscription counts once.
	 */
	static private final String COUNT_QUERY_ALL_MANAGED_SUBSCRIPTIONS =
		     " select count(distinct subs) " + 
		     " from com.mitebex.apex.model.SubscriptionImpl subs , " +
		     " com.mitebex.apex.model.SubscriptionDomainImpl as sd " +
		     " where subs.subscriptionDomain = sd " +
		     " and sd.managed=true and :manager in elements(subs.managers) ";
	
	/**
	 * Counts the managed subscriptions of a :manager inside the single domain :subDomain.
	 */
	static private final String COUNT_QUERY_ALL_MANAGED_SUBSCRIPTIONS_BY_SUBSCRIPTION_DOMAIN =
		    " select count(distinct subs) " +
		     " from com.mitebex.apex.model.SubscriptionImpl subs , " +
		     " com.mitebex.apex.model.SubscriptionDomainImpl as sd " +
		     " where subs.subscriptionDomain = sd " +
		     " and sd.managed=true and :manager in elements(subs.managers) " +
		     " and sd = (:subDomain)" ;
	
	/**
	 * Managed subscriptions that a manager can reach through both a role and the managers
	 * collection; the lowered names are selected because a SELECT DISTINCT must list its ORDER BY
	 * expressions, so each row is an array whose element 0 is the subscription.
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
	
	/**
	 * Managed subscriptions of a :manager in any managed domain, with no role condition.
	 */
	static private final String QUERY_SUBSCRIPTIONS_FOR_MANAGER =  
		     "select distinct subs " +
		     " from com.mitebex.apex.model.SubscriptionImpl subs , com.mitebex.apex.model.SubscriptionDomainImpl as sd " +
		     " where subs.subscriptionDomain = sd and sd.managed=true " +
		     " and :manager in elements(subs.managers)";

	/**
	 * Counts the subscriptions matched by the role-and-manager query above for one :subDomain.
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
	 * Native SQL for live subscriptions owned by :recipientId in which the same id is also a
	 * direct recipient.
	 */
	static private final String QUERY_SELF_SUBSCRIPTIONS_BY_RECIPIENT = 
		"select distinct {subscription.*} from SUBS subscription, SUB_RECIPIENTS sr where subscription.SUB_ID = sr.SUB_ID " +
		"and subscription.owner_id = :recipientId and sr.recipient_id = :recipientId and DELETED_ID = -1"; 
	
	/**
	 * Native SQL for live subscriptions owned by :recipientId whose recipients include that person
	 * directly, one of the person's devices, or no recipients at all; the outer joins keep
	 * subscriptions without any SUB_RECIPIENTS row.
	 */
	static private final String QUERY_SELF_SUBSCRIPTIONS_BY_RECIPIENT_INCLUDE_DEVICE_AND_EMPTY = 
		"select distinct {subscription.*} from SUBS subscription left outer join SUB_RECIPIENTS sr on sr.sub_id = subscription.sub_id " + 
		"left outer join DVC d on d.dvc_id = sr.recipient_id " +
		"where (subscription.SUB_ID = sr.SUB_ID or sr.sub_id is null)" +
		"and subscription.owner_id = :recipientId and (sr.recipient_id is null or sr.recipient_id = :recipientId or d.person_id = :recipientId)" +
		"and subscription.DELETED_ID = -1"; 
	
	
	/**
	 * Native SQL for live subscriptions where :recipientId is a direct recipient but not the
	 * owner.
	 */
	static private final String QUERY_ASSIGNED_SUBSCRIPTIONS_BY_RECIPIENT = 
		"select distinct {subscription.*} from SUBS subscription, SUB_RECIPIENTS sr where subscription.SUB_ID = sr.SUB_ID " +
		"and subscription.owner_id != :recipientId and sr.recipient_id = :recipientId and DELETED_ID = -1"; 
	
	/**
	 * Base HQL for event domains aliased ed; the constants below append their own where clause to
	 * it.
	 */
	static private final String QUERY_EVENT_DOMAINS = "from com.mitebex.apex.model.EventDomainImpl ed ";
	
	/**
	 * Event domains whose organization id is in :orgIds and whose name is in :eventDomainNames.
	 */
	static private final String QUERY_EVENTS_DOMAINS_IN_NAMES_AND_ORGIDS = QUERY_EVENT_DOMAINS +
		     " where ed.organization.id in (:orgIds) and ed.name in (:eventDomainNames)";
	
	/**
	 * Event domains of one organization; the appended text starts with "where" right after the
	 * base's trailing space.
	 */
	static private final String QUERY_EVENT_DOMAINS_BY_ORG = QUERY_EVENT_DOMAINS + "where ed.organization.id = :orgId ";
	
	/**
	 * Event domains of one organization in ascending id order, so the first row is the lowest id.
	 */
	static private final String QUERY_ORDERED_EVENT_DOMAIN_BY_ORG = 
		"from com.mitebex.apex.model.EventDomainImpl ed where ed.organization.id = :orgId order by ed.id asc ";
	
	/**
	 * The event domains of one organization that carry the default flag.
	 */
	static private final String QUERY_DEFAULT_EVENT_DOMAINS = "from com.mitebex.apex.model.EventDomainImpl ed where ed.organization.id = :orgId and ed.defaultDomain=true ";
	
	/**
	 * Default event domain lookup for one organization id.
	 */
	static private final String QUERY_DEFAULT_EVENT_DOMAIN = 
		     "from com.mitebex.apex.model.EventDomainImpl ed where ed.defaultDomain=true and ed.organization.id = :orgId";
	
	/**
	 * Exact name lookup of an event domain within one organization id.
	 */
	static private final String QUERY_EVENT_DOMAINS_BY_NAME =
		(QUERY_EVENT_DOMAINS + 
			" where ed.name = :name " +
			" and ed.organization.id = :orgId"
		);
	
	/**
	 * Counts every event domain entity, with no organization condition.
	 */
	static private final String QUERY_COUNT_ACTIVE_SYSTEM_EVENT_DOMAINS = "select count(ed) from com.mitebex.apex.model.EventDomainImpl ed ";
	
	/**
	 * Finds the event domain of an organization that has the given external key.
	 */
	static private final String QUERY_FIND_EVENT_DOMAIN_IN_ORG_BY_EXTERNAL_KEY = 
			"select ed " +
			" from com.mitebex.apex.model.EventDomainImpl ed " + 
			" where ed.externalKey = :externalKey" +
			" and       ed.organization.id = :orgId";
	
	/**
	 * Finds a predicate by external key among the predicates of every event domain of one
	 * organization.
	 */
	static private final String QUERY_FIND_PREDICATE_BY_EXTERNAL_KEY =
			"select pred from com.mitebex.apex.model.EventDomainImpl ed, " +	
			"     com.mitebex.apex.model.PredicateImpl pred " +
			" where ed.organization.id = :orgId" + 	
			" and       pred in elements(ed.predicates)" + 	
			" and       pred.externalKey = :externalKey";

	/**
	 * Finds the event domain whose predicates collection contains :predicate.
	 */
	static private final String QUERY_FIND_EVENT_DOMAIN_WITH_PREDICATE =
			"select ed from com.mitebex.apex.model.EventDomainImpl ed where :predicate in elements(ed.predicates) ";

	/**
	 * Ids of all predicates attached to event domains of one organization, one row per
	 * domain-predicate link.
	 */
	static private final String QUERY_ALL_PREDICATE_IDS_IN_ORG =
	    "select pred.id " +
	    " from com.mitebex.apex.model.EventDomainImpl ed, " +
	    "     com.mitebex.apex.model.PredicateImpl pred" +
	    " where ed.organization.id = :orgId" +
	    " and       pred in elements(ed.predicates)";
	
	/**
	 * Subscriptions with :recipient in their recipients collection, live only, and excluding
	 * domains under the event domain named 'applications'; each row is sub, recipient, name and
	 * domain name.
	 */
	static private final String QUERY_SUBSCRIPTIONS_FOR_RECIPIENT = "select sub, recipient.recipient, sub.name, sub.subscriptionDomain.name " +
		"from com.mitebex.apex.model.SubscriptionImpl sub left join sub.recipients as recipient " +
		"where recipient.recipient = :recipient " +
		"  and sub.deletedId = -1 and sub.subscriptionDomain.eventDomain.name != 'applications'";
	
	/**
	 * Counts the rows of the recipient query above under the same conditions.
	 */
	static private final String COUNT_QUERY_SUBSCRIPTIONS_FOR_RECIPIENT = "select count(sub) " +
		"from com.mitebex.apex.model.SubscriptionImpl sub left join sub.recipients as recipient " +
		"where recipient.recipient = :recipient " +
		"  and sub.deletedId = -1 and sub.subscriptionDomain.eventDomain.name != 'applications'";
	
	
	/**
	 * Counts predicates of one event domain named :checkingPredName, ignoring the predicate
	 * :checkingPredId, so zero means the name is free.
	 */
	static private final String QUERY_IS_UNIQUE_PREDICATE_NAME = "SELECT COUNT(pred.name) " +
	      "FROM com.mitebex.apex.model.PredicateImpl pred, " +
	      "     com.mitebex.apex.model.EventDomainImpl ed " +
	      "WHERE ed.id = :eventDomainId " +
	      "  AND pred in elements(ed.predicates) " +
	      "  AND pred.id <> :checkingPredId " +
	      "  AND pred.name = :checkingPredName";
	

	
	/**
	 * Loads a subscription only when its domain belongs to :orgId, so an id from another
	 * organization finds nothing.
	 */
	static private final String QUERY_SUBSCRIPTION_BY_ID_IN_ORG = "SELECT sub FROM com.mitebex.apex.model.SubscriptionImpl sub " +
		"WHERE sub.id = :subId " +
		"  AND sub.subscriptionDomain.organization.id = :orgId";
	
	/**
	 * Counts event domains of the organization whose name matches ignoring case, with no id
	 * excluded.
	 */
	static private final String QUERY_CHECK_EVENT_DOMAIN_NAME_EXISTS = 
		" select count(ev_dmn) " +
		" from com.mitebex.apex.model.EventDomainImpl as ev_dmn " +
		" where lower(ev_dmn.name) = lower(:eventDomainName) " +
		" and ev_dmn.organization.id = :orgId";
	
	/**
	 * Native SQL for event domains of one organization that are live, have at least one row in
	 * ev_dmn_pred, and are not named 'applications', sorted by name.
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
	 * Native SQL for live subscription domains of one organization that have no application_id and
	 * whose event domain is not 'applications', with the aliases that aliasToBean copies onto
	 * SubscriptionDomainImpl; sorted by upper-cased name.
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
	
	/**
	 * Native SQL for predicates of a domain's event domain that are not yet in sub_dmn_pred for
	 * that domain; the NOT EXISTS test drops the ones already attached.
	 */
	private static final String QUERY_FIND_SUBSCRIPTION_DOMAIN_AVAILABLE_PREDICATES = 
		"select edp.pred_id as id, edp.name as name " + 
		"from ev_dmn_pred edp " + 
		"join sub_dmn sd on edp.ev_dmn_id = sd.ev_dmn_id " + 
		"where sd.sub_dmn_id = :subscriptionDomainId " + 
		"and not exists (select 1 from sub_dmn_pred where sub_dmn_id = sd.sub_dmn_id and pred_id = edp.pred_id)";
	
	/**
	 * Native SQL for non-system, non-external properties placed on one message panel; the lateral
	 * subquery looks up the domain's own sub_dmn_prop rows and "sdp is NULL" keeps only properties
	 * the domain does not have yet.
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
	 * Native SQL for non-system, non-external properties on any panel of the domain's application
	 * that the domain does not yet list in sub_dmn_prop.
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
	 * Native SQL pairing each message panel of an application with the non-system, non-external
	 * properties on its sections; both the panel and the property must belong to :applicationId.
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
	 * Native SQL for live subscription domains of the application that raised event :eventId,
	 * joined through application and evs.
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
	 * FROM and WHERE text for active summaries: domains with neither application nor panel always
	 * qualify; otherwise the joined panel must be active, REST, email or mobile enabled (or the
	 * application SYSTEM) and the application active or SYSTEM, and the domain must be live and in
	 * :orgId.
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
	 * The active-domain FROM and WHERE text plus a subquery limiting domains to those linked in
	 * subscr_dmn_roles; the AND_IN_ROLES token sits where the role id condition is spliced in
	 * before the query runs.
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

    /**
     * Distinct active summaries restricted to roles, with the role token still in the text; the
     * panel join can match several panels of one application, which is why DISTINCT is needed, and
     * rows are sorted by lowercased name.
     */
    private static final String QUERY_FIND_SUBSCRIPTION_DOMAIN_SUMMARY_BY_ROLES =
        "SELECT DISTINCT sd.sub_dmn_id AS id, sd.name, lower(sd.name) AS lowerName, " +
        "sd.is_fyi AS oneWay, ed.name AS eventDomainName, sd.is_self_managed AS selfManaged, sd.is_managed AS managed " +
        "FROM sub_dmn sd INNER JOIN ev_dmn ed ON sd.ev_dmn_id = ed.ev_dmn_id " +
                "LEFT JOIN application ap ON sd.application_id = ap.application_id " +
                "LEFT JOIN message_panel mp ON ((sd.message_panel_id IS NULL AND ap.application_id = mp.application_id) OR (sd.message_panel_id IS NOT NULL AND sd.message_panel_id = mp.message_panel_id)) " +
        "WHERE ((sd.application_id IS NULL AND sd.message_panel_id IS NULL)  " +
            "OR ((mp.is_active = 'Y' OR mp.is_rest = 'Y' OR mp.is_email_enabled = 'Y' OR mp.is_mobile_enabled = 'Y' OR ap.type = 'SYSTEM') AND (ap.is_active = 'Y' OR ap.type = 'SYSTEM'))) " +
        "AND sd.deleted_id = -1 " +
        "AND sd.org_id = :orgId " +
        "and sd.sub_dmn_id in (select sub_dmn_id from subscr_dmn_roles sl join role rl on rl.role_id = sl.role_id where sd.sub_dmn_id = sl.sub_dmn_id$AND_IN_ROLES$ ) " +
        "order by lower(sd.name)";

    /**
     * Counts rows of the role-restricted active-domain join; the $AND_IN_ROLES$ token must be
     * replaced before use.
     */
    private static final String QUERY_FIND_SUBSCRIPTION_DOMAIN_COUNT_BY_ROLES =
        "select count(1) " +
        " FROM sub_dmn sd INNER JOIN ev_dmn ed ON sd.ev_dmn_id = ed.ev_dmn_id " +
                "LEFT JOIN application ap ON sd.application_id = ap.application_id " +
                "LEFT JOIN message_panel mp ON ((sd.message_panel_id IS NULL AND ap.application_id = mp.application_id) OR (sd.message_panel_id IS NOT NULL AND sd.message_panel_id = mp.message_panel_id)) " +
        "WHERE ((sd.application_id IS NULL AND sd.message_panel_id IS NULL)  " +
        "OR ((mp.is_active = 'Y' OR mp.is_rest = 'Y' OR mp.is_email_enabled = 'Y' OR mp.is_mobile_enabled = 'Y' OR ap.type = 'SYSTEM') AND (ap.is_active = 'Y' OR ap.type = 'SYSTEM'))) " +
        "AND sd.deleted_id = -1 " +
        "AND sd.org_id = :orgId " +
        "and sd.sub_dmn_id in (select sub_dmn_id from subscr_dmn_roles sl join role rl on rl.role_id = sl.role_id where sd.sub_dmn_id = sl.sub_dmn_id$AND_IN_ROLES$ )";

    /**
     * Distinct active summaries of one organization sorted by lowercased name, with no role
     * condition.
     */
    private static final String QUERY_FIND_ACTIVE_SUBSCRIPTION_DOMAIN_SUMMARY_IN_ORG =
        "SELECT DISTINCT sd.sub_dmn_id AS id, sd.name, lower(sd.name) AS lowerName, " +
        "sd.is_fyi AS oneWay, ed.name AS eventDomainName, sd.is_self_managed AS selfManaged, sd.is_managed AS managed " +
        "FROM sub_dmn sd INNER JOIN ev_dmn ed ON sd.ev_dmn_id = ed.ev_dmn_id " +
                "LEFT JOIN application ap ON sd.application_id = ap.application_id " +
                "LEFT JOIN message_panel mp ON ((sd.message_panel_id IS NULL AND ap.application_id = mp.application_id) OR (sd.message_panel_id IS NOT NULL AND sd.message_panel_id = mp.message_panel_id)) " +
        "WHERE ((sd.application_id IS NULL AND sd.message_panel_id IS NULL)  " +
         "OR ((mp.is_active = 'Y' OR mp.is_rest = 'Y' OR mp.is_email_enabled = 'Y' OR mp.is_mobile_enabled = 'Y' OR ap.type = 'SYSTEM') AND (ap.is_active = 'Y' OR ap.type = 'SYSTEM'))) " +
        "AND sd.deleted_id = -1 " +
        "AND sd.org_id = :orgId " +
        "order by lower(sd.name)";

    /**
     * Counts rows of the active-domain join for one organization, with no role condition.
     */
    private static final String QUERY_FIND_ACTIVE_SUBSCRIPTION_DOMAIN_COUNT_IN_ORG =
        "select count(1) " +
        " FROM sub_dmn sd INNER JOIN ev_dmn ed ON sd.ev_dmn_id = ed.ev_dmn_id " +
                "LEFT JOIN application ap ON sd.application_id = ap.application_id " +
                "LEFT JOIN message_panel mp ON ((sd.message_panel_id IS NULL AND ap.application_id = mp.application_id) OR (sd.message_panel_id IS NOT NULL AND sd.message_panel_id = mp.message_panel_id)) " +
        "WHERE ((sd.application_id IS NULL AND sd.message_panel_id IS NULL)  " +
        "OR ((mp.is_active = 'Y' OR mp.is_rest = 'Y' OR mp.is_email_enabled = 'Y' OR mp.is_mobile_enabled = 'Y' OR ap.type = 'SYSTEM') AND (ap.is_active = 'Y' OR ap.type = 'SYSTEM'))) " +
        "AND sd.deleted_id = -1 " +
        "AND sd.org_id = :orgId";

    /**
     * Live domains of one message panel with 'Y'/'N' flags saying whether each has any
     * sub_dmn_prop row and any subscr_dmn_roles row, sorted by lowercased name.
     */
    private static final String QUERY_FIND_ALL_SUBSCRIPTION_DOMAIN_SUMMARY_BY_FORM =
        "select sd.sub_dmn_id as id, sd.name as name, lower(sd.name), sd.descrion as description, " +
            "sd.is_self_managed as selfManaged, " +
            "case when exists " +
                "(select 1 from sub_dmn_prop sdp where sdp.sub_dmn_id = sd.sub_dmn_id) " +
                "then 'Y' " +
                "else 'N' " +
            "end as hasProperty, " +
            "case when exists " +
                "(select 1 from subscr_dmn_roles sdr where sdr.sub_dmn_id = sd.sub_dmn_id) " +
                "then 'Y' " +
                "else 'N' " +
            "end as hasRole " +
            "from sub_dmn sd " +
            "where sd.deleted_id = -1 " +
                "and sd.message_panel_id = :panelId " +
            "order by lower(sd.name)";

    /**
     * Same summary as the panel version but selecting the live domains of one application and also
     * returning message_panel_id and application_id.
     */
    private static final String QUERY_FIND_ALL_SUBSCRIPTION_DOMAIN_SUMMARY_BY_APPLICATION =
        "select sd.sub_dmn_id as id, sd.name as name, lower(sd.name), sd.descrion as description, " +
            "sd.is_self_managed as selfManaged, " +
            "case when exists " +
                "(select 1 from sub_dmn_prop sdp where sdp.sub_dmn_id = sd.sub_dmn_id) " +
                "then 'Y' " +
                "else 'N' " +
            "end as hasProperty, " +
            "case when exists " +
                "(select 1 from subscr_dmn_roles sdr where sdr.sub_dmn_id = sd.sub_dmn_id) " +
                "then 'Y' " +
                "else 'N' " +
            "end as hasRole, sd.message_panel_id, sd.application_id from sub_dmn sd " +
            "where sd.deleted_id = -1 " +
                "and sd.application_id = :applicationId " +
            "order by lower(sd.name)";

    /**
     * WITH block defining root_members_leading_to_person: the direct group, team or dynamic-team
     * subscribers of the organization from which :personId is reachable, plus the person and the
     * person's live devices; it needs both :org_id and :personId bound.
     */
    private static final String QUERY_FIND_SUBSCRIPTION_SUMMARY_RECIPIENT_WITH_BLOCK =
        "WITH root_members_leading_to_person AS (\n" +
            "    -- 1. Get all traversable \"root\" recipients from direct subscribers\n" +
            "    -- such that the given personId is \"reachable\" from this from recipient.\n" +
            "    -- We only care about group, team, or dynamic team subscribers since only\n" +
            "    -- those types are traversable.\n" +
            "    SELECT\n" +
            "        mems.chain[1] AS root_recipient_id -- this is the root of the chain, i.e. the direct subscriber\n" +
            "    FROM retrieve_members(array(\n" +
            "        -- Here we select all group/team/dynamic team recipients that are direct subscribers,\n"+
            "        -- and pass them in an array to retrieve members\n" +
            "        SELECT DISTINCT sr.recipient_id\n" +
            "        FROM sub_recipients sr\n" +
            "        INNER JOIN recipients r ON sr.recipient_id = r.recipient_id\n" +
            "        WHERE r.org_id = :org_id\n" +
            "          AND r.deleted_id = -1\n" +
            "          AND (r.recipient_cat = 'GROUP' OR r.recipient_cat = 'TEAM' OR r.recipient_cat = 'DYNAMIC_TEAM')\n" +
            "        )) AS mems\n" +
            "    -- Here is the \"such that\"... we only care about chains ending with our person ID.\n" +
            "    WHERE mems.recipient_cat = 'PERSON' -- this is the end of the chain\n" +
            "      AND mems.recipient_id = :personId -- and we only care about our personId\n" +
            "\n" +
            "    UNION\n" +
            "\n" +
            "    -- 2. Add the recipient himself in case he is a direct recipient\n" +
            "    SELECT :personId AS root_recipient_id\n" +
            "\n" +
            "    UNION\n" +
            "\n" +
            "    -- 3. Add his devices in case his device is a direct recipient\n" +
            "    SELECT dvc.dvc_id AS root_recipient_id\n" +
            "    FROM dvc\n" +
            "    WHERE dvc.person_id = :personId\n" +
            "      AND dvc.deleted_id = -1\n" +
        ")\n";

    /**
     * Select list for subscription summaries; every alias here must match a property of
     * SubscriptionSummary for aliasToBean to fill it.
     */
    private static final String QUERY_FIND_SUBSCRIPTION_SUMMARY_SELECT_CLAUSE =
        "select sb.sub_id as id, sb.name, " +
        "sb.description, sd.sub_dmn_id as domainId, " +
        "sd.name as domainName, " +
        "sd.is_managed as managed, " +
        "sd.is_self_managed as selfManaged, " +
        "sb.owner_id as ownerId, " +
        "ps.first_name as ownerFirstName, " +
        "ps.last_name as ownerLastName, " +
        "ed.ev_dmn_id as eventDomainId, ed.name as eventDomainName, " +
        "ap.application_id as engineId, ap.name as engineName, " +
        "mp.message_panel_id as formId, mp.name as formName, " +
        "ss.shared, " +
        "su.directSubscribed";

    /**
     * FROM text for summaries: the join to recipients on :personId gives the person's organization
     * for the WHERE text, shared is 'Y' when the subscription has any sub_perms row, and
     * directSubscribed is 'Y' when the person or one of the person's devices is in sub_recipients.
     */
    private static final String QUERY_FIND_SUBSCRIPTION_SUMMARY_FROM_CLAUSE =
        " from subs sb join sub_dmn sd on sb.sub_dmn_id = sd.sub_dmn_id " +
        "join ev_dmn ed on sd.ev_dmn_id = ed.ev_dmn_id " +
        "join recipients rp on rp.recipient_id = :personId " +
        "left outer join persons ps on ps.person_id = sb.owner_id " +
        "left outer join application ap on sd.application_id = ap.application_id " +
        "left outer join message_panel mp on sd.message_panel_id = mp.message_panel_id " +
        "join ( select sbb.sub_id, " +
                "case when exists " +
                        "(select 1 from sub_perms sm where sbb.sub_id = sm.sub_id) " +
                    "then 'Y' " +
                    "else 'N' " +
                "end as shared " +
            "from subs sbb) ss on sb.sub_id = ss.sub_id " +
        "join ( select sbb.sub_id, " +
                "case when exists " +
                        "(select 1 from sub_recipients sr where sbb.sub_id = sr.sub_id and sr.recipient_id = :personId)   " +
                        "or exists (select 1 from sub_recipients sr join dvc on dvc.dvc_id = sr.recipient_id where sbb.sub_id = sr.sub_id and dvc.person_id = :personId) " +
                    "then 'Y' " +
                    "else 'N' " +
                "end as directSubscribed " +
            "from subs sbb) su on sb.sub_id = su.sub_id";

    /**
     * Keeps live subscriptions in live domains of the person's organization, with no ownership
     * condition.
     */
    private static final String QUERY_FIND_SUBSCRIPTION_SUMMARY_WHERE_CLAUSE =
        " where sb.deleted_id =  -1 and sd.deleted_id =  -1 and rp.org_id = sd.org_id";

    /**
     * Summary WHERE text for subscriptions owned by :personId.
     */
    private static final String QUERY_FIND_SUBSCRIPTION_SUMMARY_BY_USER_OWN_WHERE_CLAUSE =
        " where sb.deleted_id =  -1 and sd.deleted_id =  -1 and rp.org_id = sd.org_id and ( sb.owner_id = :personId )";

    /**
     * Summary WHERE text for subscriptions of the person's organization that :personId does not
     * own.
     */
    private static final String QUERY_FIND_SUBSCRIPTION_SUMMARY_BY_USER_MANAGE_WHERE_CLAUSE =
        " where sb.deleted_id =  -1 and sd.deleted_id =  -1 and rp.org_id = sd.org_id and ( sb.owner_id != :personId )";

    /**
     * EXISTS test that a subscription has a direct recipient among the roots in
     * root_members_leading_to_person, so only queries prefixed by the WITH block can use it.
     */
    private static final String QUERY_FIND_SUBSCRIPTION_SUMMARY_IN_RECIPIENT_WHERE_CLAUSE_USING_WITH =
        " EXISTS (\n" +
        "        SELECT 1\n" +
        "        FROM root_members_leading_to_person rmltp\n" +
        "        INNER JOIN sub_recipients sr ON rmltp.root_recipient_id = sr.recipient_id\n" +
        "        WHERE sr.sub_id = sb.sub_id)\n";

    /**
     * Summary WHERE text for subscriptions the person receives directly, through a device, or
     * through a group, team or dynamic team.
     */
    private static final String QUERY_FIND_SUBSCRIPTION_SUMMARY_BY_RECEIVE_SUB_WHERE_CLAUSE =
        " where sb.deleted_id =  -1 and sd.deleted_id =  -1 and rp.org_id = sd.org_id and (" +
        QUERY_FIND_SUBSCRIPTION_SUMMARY_IN_RECIPIENT_WHERE_CLAUSE_USING_WITH +
        " )";

    /**
     * Summary WHERE text for subscriptions with a sub_perms row naming :personId, or naming a role
     * the person holds according to persons_func.
     */
    private static final String QUERY_FIND_SUBSCRIPTION_SUMMARY_BY_SHARED_WHERE_CLAUSE =
        " where sb.deleted_id =  -1 and sd.deleted_id =  -1 and rp.org_id = sd.org_id and " +
        "( exists (select 1 from sub_perms sp where sb.sub_id = sp.sub_id " +
        "and (sp.person_id = :personId  " +
        "or exists (select 1 from persons_func pf where pf.person_id = :personId and pf.func_id = sp.role_id)) " +
        "))";

    /**
     * Summary WHERE text combining the shared condition and the received condition with OR.
     */
    private static final String QUERY_FIND_SUBSCRIPTION_SUMMARY_BY_RECEIVE_SHARED_WHERE_CLAUSE =
        " where sb.deleted_id =  -1 and sd.deleted_id =  -1 and rp.org_id = sd.org_id and " +
        "( exists (select 1 from sub_perms sp where sb.sub_id = sp.sub_id " +
        "and (sp.person_id = :personId  " +
        "or exists (select 1 from persons_func pf where pf.person_id = :personId and pf.func_id = sp.role_id)) " +
        ")" +
        " or (" +
        QUERY_FIND_SUBSCRIPTION_SUMMARY_IN_RECIPIENT_WHERE_CLAUSE_USING_WITH +
        " ))";

    /**
     * Complete owned-subscription summary query built from the shared select and from texts.
     */
    private static final String QUERY_FIND_SUBSCRIPTION_SUMMARY_BY_USER_OWN =
        QUERY_FIND_SUBSCRIPTION_SUMMARY_SELECT_CLAUSE +
        QUERY_FIND_SUBSCRIPTION_SUMMARY_FROM_CLAUSE +
        QUERY_FIND_SUBSCRIPTION_SUMMARY_BY_USER_OWN_WHERE_CLAUSE;

    /**
     * Complete summary query for subscriptions the person does not own.
     */
    private static final String QUERY_FIND_SUBSCRIPTION_SUMMARY_BY_USER_MANAGE =
        QUERY_FIND_SUBSCRIPTION_SUMMARY_SELECT_CLAUSE +
        QUERY_FIND_SUBSCRIPTION_SUMMARY_FROM_CLAUSE +
        QUERY_FIND_SUBSCRIPTION_SUMMARY_BY_USER_MANAGE_WHERE_CLAUSE;

    /**
     * Complete received-subscription summary query; the WITH block comes first because the EXISTS
     * test refers to it.
     */
    private static final String QUERY_FIND_SUBSCRIPTION_SUMMARY_BY_RECEIVE_SUB =
        QUERY_FIND_SUBSCRIPTION_SUMMARY_RECIPIENT_WITH_BLOCK +
        QUERY_FIND_SUBSCRIPTION_SUMMARY_SELECT_CLAUSE +
        QUERY_FIND_SUBSCRIPTION_SUMMARY_FROM_CLAUSE +
        QUERY_FIND_SUBSCRIPTION_SUMMARY_BY_RECEIVE_SUB_WHERE_CLAUSE;

    /**
     * Complete shared-subscription summary query.
     */
    private static final String QUERY_FIND_SUBSCRIPTION_SUMMARY_BY_SHARED =
        QUERY_FIND_SUBSCRIPTION_SUMMARY_SELECT_CLAUSE +
        QUERY_FIND_SUBSCRIPTION_SUMMARY_FROM_CLAUSE +
        QUERY_FIND_SUBSCRIPTION_SUMMARY_BY_SHARED_WHERE_CLAUSE;

    /**
     * Complete received-or-shared summary query written out in full, WITH block included, so it
     * binds both :org_id and :personId.
     */
    private static final String QUERY_FIND_SUBSCRIPTION_SUMMARY_BY_RECEIVE_SHARED =
            "WITH root_members_leading_to_person AS (\n"
                    + "    -- 1. Get all traversable \"root\" recipients from direct subscribers\n"
                    + "    -- such that the given personId is \"reachable\" from this from recipient.\n"
                    + "    -- We only care about group, team, or dynamic team subscribers since only\n"
                    + "    -- those types are traversable.\n"
                    + "    SELECT\n"
                    + "        mems.chain[1] AS root_recipient_id -- this is the root of the chain, i.e. the direct subscriber\n"
                    + "    FROM retrieve_members(array(\n"
                    + "        -- Here we select all group/team/dynamic team recipients that are direct subscribers,\n"
                    + "        -- and pass them in an array to retrieve members\n"
                    + "        SELECT DISTINCT sr.recipient_id\n"
                    + "        FROM sub_recipients sr\n"
                    + "        INNER JOIN recipients r ON sr.recipient_id = r.recipient_id\n"
                    + "        WHERE r.org_id = :org_id\n"
                    + "          AND r.deleted_id = -1\n"
                    + "          AND (r.recipient_cat = 'GROUP' OR r.recipient_cat = 'TEAM' OR r.recipient_cat = 'DYNAMIC_TEAM')\n"
                    + "        )) AS mems\n"
                    + "    -- Here is the \"such that\"... we only care about chains ending with our person ID.\n"
                    + "    WHERE mems.recipient_cat = 'PERSON' -- this is the end of the chain\n"
                    + "      AND mems.recipient_id = :personId -- and we only care about our personId\n"
                    + "\n"
                    + "    UNION\n"
                    + "\n"
                    + "    -- 2. Add the recipient himself in case he is a direct recipient\n"
                    + "    SELECT :personId AS root_recipient_id\n"
                    + "\n"
                    + "    UNION\n"
                    + "\n"
                    + "    -- 3. Add his devices in case his device is a direct recipient\n"
                    + "    SELECT dvc.dvc_id AS root_recipient_id\n"
                    + "    FROM dvc\n"
                    + "    WHERE dvc.person_id = :personId\n"
                    + "      AND dvc.deleted_id = -1\n"
                    + ")\n"
                    + "select sb.sub_id as id, sb.name, sb.description, sd.sub_dmn_id as domainId, sd.name as domainName, sd.is_managed as managed, sd.is_self_managed as selfManaged, sb.owner_id as ownerId, ps.first_name as ownerFirstName, ps.last_name as ownerLastName, ed.ev_dmn_id as eventDomainId, ed.name as eventDomainName, ap.application_id as engineId, ap.name as engineName, mp.message_panel_id as formId, mp.name as formName, ss.shared, su.directSubscribed"
                    + " from subs sb join sub_dmn sd on sb.sub_dmn_id = sd.sub_dmn_id join ev_dmn ed on sd.ev_dmn_id = ed.ev_dmn_id join recipients rp on rp.recipient_id = :personId "
                    + "left outer join persons ps on ps.person_id = sb.owner_id "
                    + "left outer join application ap on sd.application_id = ap.application_id "
                    + "left outer join message_panel mp on sd.message_panel_id = mp.message_panel_id "
                    + "join ( select sbb.sub_id, "
                    + "case when exists (select 1 from sub_perms sm where sbb.sub_id = sm.sub_id) then 'Y' else 'N' end as shared from subs sbb) ss on sb.sub_id = ss.sub_id "
                    + "join ( select sbb.sub_id, "
                    + "case when exists (select 1 from sub_recipients sr where sbb.sub_id = sr.sub_id and sr.recipient_id = :personId)  "
                    + " or exists (select 1 from sub_recipients sr join dvc on dvc.dvc_id = sr.recipient_id where sbb.sub_id = sr.sub_id and dvc.person_id = :personId) "
                    + "then 'Y' else 'N' end as directSubscribed from subs sbb) su on sb.sub_id = su.sub_id "
                    + "where sb.deleted_id =  -1 "
                    + "and sd.deleted_id =  -1 and rp.org_id = sd.org_id and ( exists (select 1 from sub_perms sp where sb.sub_id = sp.sub_id "
                    +
                    "and (sp.person_id = :personId  or exists (select 1 from persons_func pf where pf.person_id = :personId and pf.func_id = sp.role_id)) ) "
                    + "or ( EXISTS (\n"
                    + "        SELECT 1\n"
                    + "        FROM root_members_leading_to_person rmltp\n"
                    + "        INNER JOIN sub_recipients sr ON rmltp.root_recipient_id = sr.recipient_id\n"
                    + "        WHERE sr.sub_id = sb.sub_id)\n"
                    + " ))";

    /**
     * Counts the owned-subscription rows with the same joins as the summary query.
     */
    private static final String QUERY_FIND_SUBSCRIPTION_SUMMARY_COUNT_BY_USER_OWN =
            "select count(*) "
                    + " from subs sb join sub_dmn sd on sb.sub_dmn_id = sd.sub_dmn_id join ev_dmn ed on sd.ev_dmn_id = ed.ev_dmn_id join recipients rp on rp.recipient_id = :personId "
                    + "left outer join persons ps on ps.person_id = sb.owner_id "
                    + "left outer join application ap on sd.application_id = ap.application_id "
                    + "left outer join message_panel mp on sd.message_panel_id = mp.message_panel_id "
                    + "join ( select sbb.sub_id, "
                    + "case when exists (select 1 from sub_perms sm where sbb.sub_id = sm.sub_id) then 'Y' else 'N' end as shared from subs sbb) ss on sb.sub_id = ss.sub_id "
                    + "join ( select sbb.sub_id, "
                    + "case when exists (select 1 from sub_recipients sr where sbb.sub_id = sr.sub_id and sr.recipient_id = :personId)  "
                    + " or exists (select 1 from sub_recipients sr join dvc on dvc.dvc_id = sr.recipient_id where sbb.sub_id = sr.sub_id and dvc.person_id = :personId) "
                    + "then 'Y' else 'N' end as directSubscribed from subs sbb) su on sb.sub_id = su.sub_id "
                    + "where sb.deleted_id =  -1 "
                    + "and sd.deleted_id =  -1 and rp.org_id = sd.org_id and ( sb.owner_id = :personId )";

    /**
     * Counts the not-owned subscription rows of the person's organization.
     */
    private static final String QUERY_FIND_SUBSCRIPTION_SUMMARY_COUNT_BY_USER_MANAGE =
            "select count(*) "
                    + " from subs sb join sub_dmn sd on sb.sub_dmn_id = sd.sub_dmn_id join ev_dmn ed on sd.ev_dmn_id = ed.ev_dmn_id join recipients rp on rp.recipient_id = :personId "
                    + "left outer join persons ps on ps.person_id = sb.owner_id "
                    + "left outer join application ap on sd.application_id = ap.application_id "
                    + "left outer join message_panel mp on sd.message_panel_id = mp.message_panel_id "
                    + "join ( select sbb.sub_id, "
                    + "case when exists (select 1 from sub_perms sm where sbb.sub_id = sm.sub_id) then 'Y' else 'N' end as shared from subs sbb) ss on sb.sub_id = ss.sub_id "
                    + "join ( select sbb.sub_id, "
                    + "case when exists (select 1 from sub_recipients sr where sbb.sub_id = sr.sub_id and sr.recipient_id = :personId)  "
                    + " or exists (select 1 from sub_recipients sr join dvc on dvc.dvc_id = sr.recipient_id where sbb.sub_id = sr.sub_id and dvc.person_id = :personId) "
                    + "then 'Y' else 'N' end as directSubscribed from subs sbb) su on sb.sub_id = su.sub_id "
                    + "where sb.deleted_id =  -1 "
                    + "and sd.deleted_id =  -1 and rp.org_id = sd.org_id and ( sb.owner_id != :personId )";

    /**
     * Counts received subscriptions, WITH block included.
     */
    private static final String QUERY_FIND_SUBSCRIPTION_SUMMARY_COUNT_BY_RECEIVE_SUB =
            "WITH root_members_leading_to_person AS (\n"
                    + "    -- 1. Get all traversable \"root\" recipients from direct subscribers\n"
                    + "    -- such that the given personId is \"reachable\" from this from recipient.\n"
                    + "    -- We only care about group, team, or dynamic team subscribers since only\n"
                    + "    -- those types are traversable.\n"
                    + "    SELECT\n"
                    + "        mems.chain[1] AS root_recipient_id -- this is the root of the chain, i.e. the direct subscriber\n"
                    + "    FROM retrieve_members(array(\n"
                    + "        -- Here we select all group/team/dynamic team recipients that are direct subscribers,\n"
                    + "        -- and pass them in an array to retrieve members\n"
                    + "        SELECT DISTINCT sr.recipient_id\n"
                    + "        FROM sub_recipients sr\n"
                    + "        INNER JOIN recipients r ON sr.recipient_id = r.recipient_id\n"
                    + "        WHERE r.org_id = :org_id\n"
                    + "          AND r.deleted_id = -1\n"
                    + "          AND (r.recipient_cat = 'GROUP' OR r.recipient_cat = 'TEAM' OR r.recipient_cat = 'DYNAMIC_TEAM')\n"
                    + "        )) AS mems\n"
                    + "    -- Here is the \"such that\"... we only care about chains ending with our person ID.\n"
                    + "    WHERE mems.recipient_cat = 'PERSON' -- this is the end of the chain\n"
                    + "      AND mems.recipient_id = :personId -- and we only care about our personId\n"
                    + "\n"
                    + "    UNION\n"
                    + "\n"
                    + "    -- 2. Add the recipient himself in case he is a direct recipient\n"
                    + "    SELECT :personId AS root_recipient_id\n"
                    + "\n"
                    + "    UNION\n"
                    + "\n"
                    + "    -- 3. Add his devices in case his device is a direct recipient\n"
                    + "    SELECT dvc.dvc_id AS root_recipient_id\n"
                    + "    FROM dvc\n"
                    + "    WHERE dvc.person_id = :personId\n"
                    + "      AND dvc.deleted_id = -1\n"
                    + ")\n"
                    + "select count(*) "
                    + " from subs sb join sub_dmn sd on sb.sub_dmn_id = sd.sub_dmn_id join ev_dmn ed on sd.ev_dmn_id = ed.ev_dmn_id join recipients rp on rp.recipient_id = :personId "
                    + "left outer join persons ps on ps.person_id = sb.owner_id "
                    + "left outer join application ap on sd.application_id = ap.application_id "
                    + "left outer join message_panel mp on sd.message_panel_id = mp.message_panel_id "
                    + "join ( select sbb.sub_id, "
                    + "case when exists (select 1 from sub_perms sm where sbb.sub_id = sm.sub_id) then 'Y' else 'N' end as shared from subs sbb) ss on sb.sub_id = ss.sub_id "
                    + "join ( select sbb.sub_id, "
                    + "case when exists (select 1 from sub_recipients sr where sbb.sub_id = sr.sub_id and sr.recipient_id = :personId)  "
                    + " or exists (select 1 from sub_recipients sr join dvc on dvc.dvc_id = sr.recipient_id where sbb.sub_id = sr.sub_id and dvc.person_id = :personId) "
                    + "then 'Y' else 'N' end as directSubscribed from subs sbb) su on sb.sub_id = su.sub_id "
                    + "where sb.deleted_id =  -1 "
                    + "and sd.deleted_id =  -1 and rp.org_id = sd.org_id and ( EXISTS (\n"
                    + "        SELECT 1\n"
                    + "        FROM root_members_leading_to_person rmltp\n"
                    + "        INNER JOIN sub_recipients sr ON rmltp.root_recipient_id = sr.recipient_id\n"
                    + "        WHERE sr.sub_id = sb.sub_id)\n"
                    + " )";

    /**
     * Counts shared subscriptions.
     */
    private static final String QUERY_FIND_SUBSCRIPTION_SUMMARY_COUNT_BY_SHARED =
            "select count(*) "
                    + " from subs sb join sub_dmn sd on sb.sub_dmn_id = sd.sub_dmn_id join ev_dmn ed on sd.ev_dmn_id = ed.ev_dmn_id join recipients rp on rp.recipient_id = :personId "
                    + "left outer join persons ps on ps.person_id = sb.owner_id "
                    + "left outer join application ap on sd.application_id = ap.application_id "
                    + "left outer join message_panel mp on sd.message_panel_id = mp.message_panel_id "
                    + "join ( select sbb.sub_id, "
                    + "case when exists (select 1 from sub_perms sm where sbb.sub_id = sm.sub_id) then 'Y' else 'N' end as shared from subs sbb) ss on sb.sub_id = ss.sub_id "
                    + "join ( select sbb.sub_id, "
                    + "case when exists (select 1 from sub_recipients sr where sbb.sub_id = sr.sub_id and sr.recipient_id = :personId)  "
                    + " or exists (select 1 from sub_recipients sr join dvc on dvc.dvc_id = sr.recipient_id where sbb.sub_id = sr.sub_id and dvc.person_id = :personId) "
                    + "then 'Y' else 'N' end as directSubscribed from subs sbb) su on sb.sub_id = su.sub_id "
                    + "where sb.deleted_id =  -1 "
                    + "and sd.deleted_id =  -1 and rp.org_id = sd.org_id and ( exists (select 1 from sub_perms sp where sb.sub_id = sp.sub_id "
                    +
                    "and (sp.person_id = :personId  or exists (select 1 from persons_func pf where pf.person_id = :personId and pf.func_id = sp.role_id)) ))";

    /**
     * Counts received-or-shared subscriptions, WITH block included.
     */
    private static final String QUERY_FIND_SUBSCRIPTION_SUMMARY_COUNT_BY_RECEIVE_SHARED =
            "WITH root_members_leading_to_person AS (\n"
                    + "    -- 1. Get all traversable \"root\" recipients from direct subscribers\n"
                    + "    -- such that the given personId is \"reachable\" from this from recipient.\n"
                    + "    -- We only care about group, team, or dynamic team subscribers since only\n"
                    + "    -- those types are traversable.\n"
                    + "    SELECT\n"
                    + "        mems.chain[1] AS root_recipient_id -- this is the root of the chain, i.e. the direct subscriber\n"
                    + "    FROM retrieve_members(array(\n"
                    + "        -- Here we select all group/team/dynamic team recipients that are direct subscribers,\n"
                    + "        -- and pass them in an array to retrieve members\n"
                    + "        SELECT DISTINCT sr.recipient_id\n"
                    + "        FROM sub_recipients sr\n"
                    + "        INNER JOIN recipients r ON sr.recipient_id = r.recipient_id\n"
                    + "        WHERE r.org_id = :org_id\n"
                    + "          AND r.deleted_id = -1\n"
                    + "          AND (r.recipient_cat = 'GROUP' OR r.recipient_cat = 'TEAM' OR r.recipient_cat = 'DYNAMIC_TEAM')\n"
                    + "        )) AS mems\n"
                    + "    -- Here is the \"such that\"... we only care about chains ending with our person ID.\n"
                    + "    WHERE mems.recipient_cat = 'PERSON' -- this is the end of the chain\n"
                    + "      AND mems.recipient_id = :personId -- and we only care about our personId\n"
                    + "\n"
                    + "    UNION\n"
                    + "\n"
                    + "    -- 2. Add the recipient himself in case he is a direct recipient\n"
                    + "    SELECT :personId AS root_recipient_id\n"
                    + "\n"
                    + "    UNION\n"
                    + "\n"
                    + "    -- 3. Add his devices in case his device is a direct recipient\n"
                    + "    SELECT dvc.dvc_id AS root_recipient_id\n"
                    + "    FROM dvc\n"
                    + "    WHERE dvc.person_id = :personId\n"
                    + "      AND dvc.deleted_id = -1\n"
                    + ")\n"
                    + "select count(*) "
                    + " from subs sb join sub_dmn sd on sb.sub_dmn_id = sd.sub_dmn_id join ev_dmn ed on sd.ev_dmn_id = ed.ev_dmn_id join recipients rp on rp.recipient_id = :personId "
                    + "left outer join persons ps on ps.person_id = sb.owner_id "
                    + "left outer join application ap on sd.application_id = ap.application_id "
                    + "left outer join message_panel mp on sd.message_panel_id = mp.message_panel_id "
                    + "join ( select sbb.sub_id, "
                    + "case when exists (select 1 from sub_perms sm where sbb.sub_id = sm.sub_id) then 'Y' else 'N' end as shared from subs sbb) ss on sb.sub_id = ss.sub_id "
                    + "join ( select sbb.sub_id, "
                    + "case when exists (select 1 from sub_recipients sr where sbb.sub_id = sr.sub_id and sr.recipient_id = :personId)  "
                    + " or exists (select 1 from sub_recipients sr join dvc on dvc.dvc_id = sr.recipient_id where sbb.sub_id = sr.sub_id and dvc.person_id = :personId) "
                    + "then 'Y' else 'N' end as directSubscribed from subs sbb) su on sb.sub_id = su.sub_id "
                    + "where sb.deleted_id =  -1 "
                    + "and sd.deleted_id =  -1 and rp.org_id = sd.org_id and ( exists (select 1 from sub_perms sp where sb.sub_id = sp.sub_id "
                    +
                    "and (sp.person_id = :personId  or exists (select 1 from persons_func pf where pf.person_id = :personId and pf.func_id = sp.role_id)) ) "
                    + "or ( EXISTS (\n"
                    + "        SELECT 1\n"
                    + "        FROM root_members_leading_to_person rmltp\n"
                    + "        INNER JOIN sub_recipients sr ON rmltp.root_recipient_id = sr.recipient_id\n"
                    + "        WHERE sr.sub_id = sb.sub_id)\n"
                    + " ))";

    /**
     * Counts every live subscription in live domains of the person's organization, with no
     * ownership condition.
     */
    private static final String QUERY_FIND_ALL_SUBSCRIPTION_SUMMARY_COUNT_FOR_ADMIN =
            "select count(*) "
                    + " from subs sb join sub_dmn sd on sb.sub_dmn_id = sd.sub_dmn_id join ev_dmn ed on sd.ev_dmn_id = ed.ev_dmn_id join recipients rp on rp.recipient_id = :personId "
                    + "left outer join persons ps on ps.person_id = sb.owner_id "
                    + "left outer join application ap on sd.application_id = ap.application_id "
                    + "left outer join message_panel mp on sd.message_panel_id = mp.message_panel_id "
                    + "join ( select sbb.sub_id, "
                    + "case when exists (select 1 from sub_perms sm where sbb.sub_id = sm.sub_id) then 'Y' else 'N' end as shared from subs sbb) ss on sb.sub_id = ss.sub_id "
                    + "join ( select sbb.sub_id, "
                    + "case when exists (select 1 from sub_recipients sr where sbb.sub_id = sr.sub_id and sr.recipient_id = :personId)  "
                    + " or exists (select 1 from sub_recipients sr join dvc on dvc.dvc_id = sr.recipient_id where sbb.sub_id = sr.sub_id and dvc.person_id = :personId) "
                    + "then 'Y' else 'N' end as directSubscribed from subs sbb) su on sb.sub_id = su.sub_id "
                    + "where sb.deleted_id =  -1 "
                    + "and sd.deleted_id =  -1 and rp.org_id = sd.org_id";

    /**
     * Token replaced with an IN clause built by HibernateQueryUtil before the text reaches
     * Hibernate; String.replace swaps every occurrence.
     */
    private static final String PLACE_HOLDER_IN_SUBSCRIPTIONS = "$PLACE_HOLDER_IN_SUBSCRIPTIONS$";

    /**
     * HQL for subscription property values; the token becomes the where clause on the subscription
     * ids.
     */
    private static final String QUERY_FIND_SUBSCRIPTION_PROPERTY_VALUES_BY_SUBSCRIPTION_IDS =
            "from SubscriptionPropertyValueImpl sv" + PLACE_HOLDER_IN_SUBSCRIPTIONS;
    /**
     * HQL for predicate values of a set of subscriptions; the token becomes the where clause.
     */
    private static final String QUERY_FIND_SUBSCRIPTION_PREDICATE_VALUES_BY_SUBSCRIPTION_IDS =
            "from PredicateValueImpl sv "
                    + PLACE_HOLDER_IN_SUBSCRIPTIONS;
    /**
     * Native SQL pairing subscription ids with manager person id and names through sub_managers.
     */
    private static final String QUERY_FIND_SUBSCRIPTION_MANAGERS_BY_SUBSCRIPTION_IDS =
            "select sb.sub_id, ps.person_id, ps.first_name, ps.last_name"
                    +
                    " from persons ps join sub_managers sm on ps.person_id = sm.person_id join subs sb on sm.sub_id = sb.sub_id"
                    + PLACE_HOLDER_IN_SUBSCRIPTIONS;
    /**
     * Native SQL pairing subscription ids with their owner's id and names.
     */
    private static final String QUERY_FIND_SUBSCRIPTION_OWNERS_BY_SUBSCRIPTION_IDS =
            "select sb.sub_id, ps.person_id, ps.first_name, ps.last_name"
                    + " from persons ps join subs sb on sb.owner_id = ps.person_id"
                    + PLACE_HOLDER_IN_SUBSCRIPTIONS;
    /**
     * soleRecipient is 'N' when the subscription has a recipient that is neither :personId nor one
     * of that person's devices and 'Y' otherwise, so a subscription with no recipients at all
     * reads 'Y'.
     */
    private static final String QUERY_FIND_SUBSCRIPTION_SOLE_RECIPIENT_FLAGS_BY_SUBSCRIPTION_IDS =
            "select sb.sub_id as id, so.soleRecipient"
                    + " from subs sb join ("
                    + " select sbb.sub_id, case when exists (select 1 from sub_recipients sr where sr.sub_id = sbb.sub_id and sr"
                    + ".recipient_id != :personId"
                    + " and sr.recipient_id not in (select dvc_id from dvc where person_id = :personId)) then 'N' else 'Y' end as "
                    + "soleRecipient"
                    + " from subs sbb) so on sb.sub_id = so.sub_id"
                    + PLACE_HOLDER_IN_SUBSCRIPTIONS;
    /**
     * indirectSubscribed is 'Y' when retrieve_members over the subscription's recipients yields
     * :personId on a path starting with GROUP or DYNAMIC_TEAM.
     */
    private static final String QUERY_FIND_SUBSCRIPTION_INDIRECTLY_SUBSCRIBED_FLAGS_BY_SUBSCRIPTION_IDS =
            "select sb.sub_id as id, so.indirectSubscribed" + " from subs sb   join (   "
                    + " select sbb.sub_id,      (case         when exists ("
                    + "          select 1           from (            select * "
                    + "            from retrieve_members(array(select recipient_id from sub_recipients where sub_id = sbb.sub_id)) y"
                    + "            where y.recipient_id = :personId              and (y.path like 'GROUP%' or y.path like 'DYNAMIC_TEAM%')"
                    + "          ) e         ) then 'Y'         else 'N'       end) as indirectSubscribed"
                    + "     from subs sbb" + "    where sbb.sub_id in (:subscriptionIds)  ) so on sb.sub_id = so.sub_id " +
                    "";

    /**
     * Native update setting one owner on many subscriptions; the token becomes the where clause on
     * sub_id.
     */
    private static final String QUERY_REASSIGN_SUBSCRIPTION_OWNER =
            "update subs set owner_id = :ownerId" + PLACE_HOLDER_IN_SUBSCRIPTIONS;
    /**
     * Native update of owner and name for one subscription.
     */
    private static final String QUERY_UPDATE_SUBSCRIPTION_OWNER_AND_NAME =
            "update subs set owner_id = :ownerId, name = :subscriptionName where sub_id = :subscriptionId";
    /**
     * Returns listed live subscriptions that share a lowercased name with another live
     * subscription of the same domain owned by :ownerId or also listed; the token appears twice
     * and both copies are replaced.
     */
    private static final String QUERY_FIND_SUBSCRIPTION_NAME_DUPS_BY_OWNER =
            "select sb.sub_id as id from subs sb where sb.deleted_id = -1 and" + PLACE_HOLDER_IN_SUBSCRIPTIONS
                    + " and exists "
                    +
                    "(select 1 from subs where lower(name) = lower(sb.name) and sub_id != sb.sub_id and sub_dmn_id = sb.sub_dmn_id and "
                    +
                    "(owner_id = :ownerId or" + PLACE_HOLDER_IN_SUBSCRIPTIONS + " ) and deleted_id = -1 )";

    /**
     * Returns the listed live subscriptions plus other live subscriptions of :ownerId in the same
     * domain whose name starts, ignoring case, with a listed subscription's name.
     */
    private static final String QUERY_FIND_SUBSCRIPTIONS_MATCHING_NAMES_BY_OWNER =
            "select sb.sub_id as id, sb.name, sb.sub_dmn_id as domainId, sb.owner_id as ownerId, sn.first_name as ownerFirstName, sn"
                    + ".last_name as ownerLastName from "
                    + "subs sb left outer join persons sn on sn.person_id = sb.owner_id where sb.deleted_id = -1 and (sub_id in "
                    +
                    "(:subscriptionIds) or ( owner_id  = :ownerId and sub_id not in (:subscriptionIds) and exists( select 1 from subs "
                    +
                    "where lower(sb.name) like lower(concat(name, '%')) and sub_id in (:subscriptionIds) and sub_dmn_id = sb.sub_dmn_id "
                    + "and deleted_id = -1 )))";

    /**
     * Select list of permission rows; the aliases must match SubscriptionPermissionImpl properties
     * and the scalars registered by addScalarToSubscriptionPermissionQuery.
     */
    private static final String QUERY_FIND_SUBSCRIPTION_PERMS_SELECT_CLAUSE =
            "select sp.sub_perms_id as id, sp.sub_id as subscriptionId, sp.person_id as personId, sp.role_id as roleId, sp"
                    + ".is_self_subscribe as selfSubscribe, sp.is_subscribe_others as subscribeOthers, sp.is_view_rules as viewRules, sp"
                    +
                    ".is_edit_sub as editSub, ps.first_name as personFirstName, ps.last_name as personLastName, rl.name as roleName, rp"
                    + ".target_name as targetName";

    /**
     * Permission rows of one subscription granted to :personId directly or to a role the person
     * holds.
     */
    private static final String QUERY_FIND_SUBSCRIPTION_PERMS_BY_PERSON_SUB_ID =
            QUERY_FIND_SUBSCRIPTION_PERMS_SELECT_CLAUSE
                    + " from sub_perms sp left outer join persons ps on sp.person_id = ps.person_id left outer join recipients rp on sp"
                    + ".person_id = rp.recipient_id left outer join role rl on sp.role_id = rl.role_id where sp.sub_id = :subscriptionId"
                    +
                    " and (sp.person_id = :personId or exists (select 1 from persons_func pf where pf.person_id = :personId and pf.func_id = sp"
                    + ".role_id))";


    /**
     * All permission rows of one subscription, with the person's status as an extra column.
     */
    private static final String QUERY_FIND_SUBSCRIPTION_PERMS_BY_SUB_ID = "select sp.sub_perms_id as id, sp.sub_id as subscriptionId, "
            + "sp.person_id as personId, sp.role_id as roleId, sp.is_self_subscribe as selfSubscribe, "
            + "sp.is_subscribe_others as subscribeOthers, sp.is_view_rules as viewRules, sp.is_edit_sub as editSub, "
            + "ps.first_name as personFirstName, ps.last_name as personLastName, rl.name as roleName, "
            + "rp.target_name as targetName, ps.status as personStatus "
            + " from sub_perms sp left outer join persons ps on sp.person_id = ps.person_id "
            + "left outer join recipients rp on sp.person_id = rp.recipient_id "
            + "left outer join role rl on sp.role_id = rl.role_id "
            + "where sp.sub_id = :subscriptionId";

    /**
     * Permission rows of several subscriptions for one person; the token must become a where
     * clause because the text after it continues with "and".
     */
    private static final String QUERY_FIND_SUBSCRIPTION_PERMS_BY_PERSON_SUB_IDS = "select sp.sub_perms_id as id, sp.sub_id as subscriptionId, "
            + "sp.person_id as personId, sp.role_id as roleId, sp.is_self_subscribe as selfSubscribe, "
            + "sp.is_subscribe_others as subscribeOthers, sp.is_view_rules as viewRules, sp.is_edit_sub as editSub, "
            + "ps.first_name as personFirstName, ps.last_name as personLastName, rl.name as roleName, "
            + "rp.target_name as targetName "
            + "from sub_perms sp left outer join persons ps on sp.person_id = ps.person_id "
            + "left outer join recipients rp on sp.person_id = rp.recipient_id "
            + "left outer join role rl on sp.role_id = rl.role_id"
            + "$PLACE_HOLDER_IN_SUBSCRIPTIONS$ and (sp.person_id = :personId or exists (select 1 "
            + "from persons_func pf where pf.person_id = :personId and pf.func_id = sp.role_id))";

    /**
     * Native delete of every sub_perms row naming the person.
     */
    private static final String QUERY_REMOVE_SUBSCRIPTION_PERMS_BY_PERSON_ID = "delete from sub_perms sp where sp.person_id = :personId";

    /**
     * Native delete of every sub_perms row of one subscription.
     */
    private static final String QUERY_REMOVE_SUBSCRIPTION_PERMS_BY_SUB_ID = "delete from sub_perms sp where sp.sub_id = :subscriptionId";

    /**
     * Native delete of a subscription's sub_perms rows except the listed permission ids.
     */
    private static final String QUERY_REMOVE_SUBSCRIPTION_PERMS_BY_SUB_ID_EXCLUDE = "delete from sub_perms sp where sp.sub_id in (:subscriptionId)"
            + " and sp.sub_perms_id not in (:excludePermissionIds)";

    /**
     * Managers in sub_managers of one subscription who have no sub_perms row of their own for it.
     */
    private static final String QUERY_FIND_SUBSCRIPTION_MANAGERS_WITHOUT_PERMS = "select sm.person_id from sub_managers sm "
            + "where sm.sub_id = :subscriptionId "
            + "and not exists (select 1 from sub_perms sp where sp.sub_id = :subscriptionId "
            + "and sp.person_id = sm.person_id)";

    /**
     * Counts subscr_dmn_roles links between one domain and any of the :roles ids; the list
     * parameter is expanded by Hibernate.
     */
    private static final String QUERY_CHECK_ROLES_ON_SUBSCRIPTION_DOMAIN = " select count(1) from subscr_dmn_roles sdr "
            + "where sdr.sub_dmn_id = :subDomainId "
            + "and sdr.role_id in :roles";

    /**
     * HQL lookup of a subscription domain by its uuid.
     */
    private static final String HQL_GET_SUBCRIPTION_DOMAIN_BY_UUID = "FROM com.mitebex.apex.model.SubscriptionDomainImpl domain "
            + "where domain.uuid = :uuid";

    /**
     * HQL lookup of a subscription by its uuid.
     */
    private static final String HQL_GET_SUBCRIPTION_BY_UUID = "FROM com.mitebex.apex.model.SubscriptionImpl sub"
            + " where sub.uuid = :uuid";

    /**
     * Live subscriptions in live domains that hold a value for :propertyId in sub_props, with
     * owner id and names; the inner join to persons drops subscriptions without an owner row.
     */
    private static final String QUERY_FIND_SUBSCRIPTION_NAMES_BY_PROPERTY_ID = "select sb.sub_id as id, sb.name as name, sd.sub_dmn_id"
            + " as domainId, sd.name as domainName, ps.person_id as ownerId, ps.first_name "
            + "as ownerFirstName, ps.last_name as ownerLastName from subs sb join sub_dmn"
            + " sd on sb.sub_dmn_id = sd.sub_dmn_id join sub_props sp on sb.sub_id = sp.sub_id join persons ps on"
            + " sb.owner_id = ps.person_id where sb.deleted_id = -1 and sd.deleted_id = -1 and sp.property_id = :propertyId";

    /**
     * Properties a subscription has values for in SUB_PROPS that its domain no longer lists in
     * sub_dmn_prop, sorted by upper-cased name.
     */
    private static final String SQL_QUERY_FIND_ORPHAN_SUBSCRIPTION_PROPERTIES = "select pt.property_id as id, pt.name as name, pt.base_type as baseTypeDbValue "
            + "FROM SUB_PROPS sp "
            + " JOIN PROPERTY pt on sp.property_id = pt.property_id "
            + " JOIN SUBS sub on sub.sub_id = sp.sub_id "
            + " LEFT JOIN LATERAL ( "
            + "   SELECT sdp.property_id from sub_dmn_prop sdp "
            + "   JOIN SUB_DMN sd on sd.SUB_DMN_ID = sdp.SUB_DMN_ID "
            + "   WHERE sd.SUB_DMN_ID = sub.SUB_DMN_ID AND sdp.PROPERTY_ID = sp.PROPERTY_ID"
            + " ) sdmp on TRUE "
            + "WHERE sdmp is NULL AND sub.SUB_ID = :subscriptionId "
            + " order by UPPER(pt.name) ";

    /**
     * Source of dynamic team memberships; getAssignedSubscriptions with paging and
     * getSubscriptionDomainsByPerson call it without a null check, so it must be set before they
     * run.
     */
    private DynamicTeamDAO dynamicTeamDAO;

    public DynamicTeamDAO getDynamicTeamDAO() {

        return dynamicTeamDAO;
    }

    /**
     * Injection point for the dynamic team DAO.
     */
    public void setDynamicTeamDAO(DynamicTeamDAO dynamicTeamDAO) {

        this.dynamicTeamDAO = dynamicTeamDAO;
    }

    /**
     * Saves the event domain, then evicts three second-level cache collections: the domain's
     * predicates and subscription domains, keyed by its id, and the organization's event domains,
     * keyed by the organization id, so later reads rebuild those lists from the database. A null
     * domain is ignored rather than rejected.
     */
    @Override
    public void saveOrUpdateEventDomain(EventDomain eventDomain) {

        if (eventDomain != null) {
            // save the object
            this.saveOrUpdate(eventDomain);

            // Read after the save because the third eviction is keyed by the organization id; the
            // domain must have an organization.
            Organization org = eventDomain.getOrganization();

            // evict predicates collection
            getSession().getSessionFactory().getCache().evictCollection("com.mitebex.apex.model.EventDomainImpl.predicates",
                    eventDomain.getId());
            // evict subscriptiondomains collection
            getSession().getSessionFactory().getCache().evictCollection("com.mitebex.apex.model.EventDomainImpl.subscriptionDomains",
                    eventDomain.getId());
            // evict event domains collection of the organization
            getSession().getSessionFactory().getCache().evictCollection("com.mitebex.apex.model.location.Organization.eventDomains",
                    org.getId());
        }
    }

    /**
     * Makes the given domain the only default of the organization: it flags and saves the domain
     * if needed, then unflags every other default. Example: domains 4 and 9 both flagged, calling
     * with domain 9 saves 4 with the flag cleared and leaves 9 alone.
     */
    @Override
    public void setDefaultEventDomain(final String orgId,
                                      final EventDomain defaultDomain) {

        // Saving only when the flag is off avoids a needless update for a domain that is already
        // default.
        if (!defaultDomain.isDefaultDomain()) {
            defaultDomain.setDefaultDomain(true);
            this.saveOrUpdate(defaultDomain);
        }
        // The defaults are read after the save above, so the given domain can be in the result;
        // the id comparison keeps it flagged.
        final Collection<EventDomain> domains = getDefaultEventDomains(orgId);
        for (final EventDomain domain : domains) {
            // Ids are compared with != on the value returned by getId; every other default domain
            // of the organization is unflagged and saved.
            if (domain.getId() != defaultDomain.getId()) {
                domain.setDefaultDomain(false);
                this.saveOrUpdate(domain);
            }
        }
    }

    /**
     * The id comes as text and is parsed with Long.parseLong, so a non-numeric org id throws
     * NumberFormatException before the query runs.
     */
    private Collection<EventDomain> getDefaultEventDomains(final String orgId) {

        final Query query = this.getSession().createQuery(
                "from com.mitebex.apex.model.EventDomainImpl ed "
                        + "where ed.organization.id = :orgId and ed.defaultDomain=true ")
                .setLong("orgId", Long.parseLong(orgId));
        return HibernateCastUtil.list(query);
    }

    /**
     * setMaxResults(1) lets uniqueResult return the first default domain instead of throwing when
     * the organization has several; with none it returns null.
     */
    @Override
    public EventDomain getDefaultEventDomain(long orgId) {

        final Query q = getSession().createQuery(
                "from com.mitebex.apex.model.EventDomainImpl ed " + "where ed.defaultDomain=true "
                        + "and ed.organization.id = :orgId");
        q.setLong("orgId", orgId);
        q.setMaxResults(1);
        return (EventDomain) q.uniqueResult();
    }

    /**
     * Parses the text id and delegates to the long overload; non-numeric input throws
     * NumberFormatException.
     */
    @Override
    public EventDomain getEventDomain(final String eventDomainId) {

        return getEventDomain(Long.parseLong(eventDomainId));
    }

    /**
     * Looks the ids up one at a time and drops those that load nothing, so the result keeps input
     * order and can be shorter than the input; an empty input gives an empty list.
     */
    @Override
    public Collection<EventDomain> getEventDomains(final Collection<String> eventDomainIds) {

        final Collection<EventDomain> domains = new ArrayList<>();
        for (final String id : eventDomainIds) {
            final EventDomain domain = getEventDomain(id);
            if (domain != null) {
                domains.add(domain);
            }
        }

        return domains;
    }

    @Override
    public EventDomain getEventDomain(final long eventDomainId) {

        // Primary-key load through the inherited get; getEventDomains treats a null result as a
        // missing id.
        return this.get(EventDomainImpl.class, eventDomainId);
    }

    @Override
    public Predicate getEventDomainPredicate(final long eventDomainPredicateId) {

        return this.get(PredicateImpl.class, eventDomainPredicateId);
    }

    /**
     * Switches on the ExcludeDeletedEventDomains session filter just for this lookup and switches
     * it off in finally, even when the query throws. A null name skips the query and returns null;
     * uniqueResult throws if two different domains of the organization carry the name and pass the
     * filter.
     */
    @Override
    public EventDomain getEventDomainByName(final String eventDomainName,
                                            long orgId) {

        EventDomain eventDomain = null;

        try {
            getSession().enableFilter("ExcludeDeletedEventDomains");

            if (eventDomainName != null) {
                eventDomain = (EventDomain) this.getSession().createQuery(
                        "from com.mitebex.apex.model.EventDomainImpl ed "
                                + " where ed.name = :name "
                                + " and ed.organization.id = :orgId").setString("name", eventDomainName).setLong(
                        "orgId", orgId).uniqueResult();
            }
        } finally {
            getSession().disableFilter("ExcludeDeletedEventDomains");
        }

        return eventDomain;
    }

    @Override
    public Collection<EventDomain> getEventDomainByNamesAndOrgIds(
            final List<String> eventDomainNames, final List<Long> orgIds) {

        // Stays null on the early return, so callers get null rather than an empty collection when
        // both lists are null.
        Collection<EventDomain> eventDomains = null;

        try {
            getSession().enableFilter("ExcludeDeletedEventDomains");

            // Only both lists being null short-circuits; the finally block still disables the
            // filter on this return path.
            if (eventDomainNames == null && orgIds == null) {
                return eventDomains;
            }

            // Both lists are bound as IN lists, so a domain is returned when its organization id
            // and its exact name each appear somewhere in the lists, not necessarily as a pair.
            Query q = this.getSession().createQuery(
                    "from com.mitebex.apex.model.EventDomainImpl ed "
                            + " where ed.organization.id in (:orgIds) "
                            + "and ed.name in (:eventDomainNames)")
                    .setParameterList("eventDomainNames", eventDomainNames)
                    .setParameterList("orgIds", orgIds);

            return HibernateCastUtil.list(q);

        } finally {
            getSession().disableFilter("ExcludeDeletedEventDomains");
        }
    }

    public Collection<EventDomain> getAllEventDomains(final String orgId) {

        // Parses the text id and delegates; a non-numeric id throws NumberFormatException.
        return getAllEventDomains(Long.valueOf(Long.parseLong(orgId)));
    }

    @Override
    public Collection<EventDomain> getAllEventDomains(Long orgId) {

        // Delegates to the inherited findByNamedParam with the single orgId parameter; no
        // deleted-domain filter is switched on here.
        return findByNamedParam("from com.mitebex.apex.model.EventDomainImpl ed "
                + "where ed.organization.id = :orgId ", "orgId", orgId);
    }

    /**
     * The join through elements(ed.predicates) yields one id per domain-predicate link, so a
     * predicate attached to two event domains of the organization appears twice.
     */
    @Override
    public Collection<Long> getAllEventDomainPredicateIDsInOrg(final long orgId) {

        final Query q = this.getSession().createQuery(
                "select pred.id "
                        + " from com.mitebex.apex.model.EventDomainImpl ed, "
                        + "     com.mitebex.apex.model.PredicateImpl pred"
                        + " where ed.organization.id = :orgId and "
                        + "      pred in elements(ed.predicates)");
        q.setParameter("orgId", orgId);

        return HibernateCastUtil.list(q);
    }

    /**
     * Returns null when no event domain of the organization has the key; uniqueResult throws when
     * two different domains share it.
     */
    @Override
    public EventDomain getEventDomainInOrgByExternalKey(final long orgId,
                                                        final String externalKey) {

        final Query q = this.getSession().createQuery(
                "select ed " + " from com.mitebex.apex.model.EventDomainImpl ed "
                        + " where ed.externalKey = :externalKey and "
                        + "      ed.organization.id = :orgId");
        q.setParameter("orgId", orgId);
        q.setParameter("externalKey", externalKey);

        return (EventDomain) q.uniqueResult();
    }

    /**
     * Searches only predicates attached to event domains of the organization; returns null when
     * none has the key.
     */
    @Override
    public Predicate getPredicateByExternalKey(final String externalKey,
                                               final long orgId) {

        final Query q = this.getSession().createQuery(
                "select pred"
                        + " from com.mitebex.apex.model.EventDomainImpl ed, "
                        + "     com.mitebex.apex.model.PredicateImpl pred "
                        + " where ed.organization.id = :orgId and "
                        + "      pred in elements(ed.predicates) and "
                        + "      pred.externalKey = :externalKey");
        q.setParameter("orgId", orgId);
        q.setParameter("externalKey", externalKey);

        return (Predicate) q.uniqueResult();
    }

    /**
     * Returns the owning event domain of a predicate, or null when no domain lists it.
     */
    @Override
    public EventDomain getEventDomainWithPredicate(final Predicate predicate) {

        final Query q = this.getSession().createQuery(
                "select ed from com.mitebex.apex.model.EventDomainImpl ed "
                        + "where :predicate in elements(ed.predicates) ");

        q.setParameter("predicate", predicate);

        return (EventDomain) q.uniqueResult();
    }

    /**
     * Resolves the ids through getEventDomains, which skips unknown ids, and soft-removes each
     * domain; the orgId argument plays no part in the lookup.
     */
    @Override
    public void removeEventDomains(final String orgId,
                                   final Collection<String> eventDomainIds) {

        final Collection<EventDomain> domains = getEventDomains(eventDomainIds);
        for (final EventDomain domain : domains) {
            removeEventDomain(domain);
        }
    }

    /**
     * Soft-removes an event domain: each subscription domain is removed first, then the domain is
     * flagged deleted; if it was the default, the lowest-id domain of the organization is made
     * default before this one is saved.
     */
    @Override
    public void removeEventDomain(final EventDomain domain) {

        for (final SubscriptionDomain subDomain : domain.getSubscriptionDomains()) {
            removeSubscriptionDomain(subDomain);
        }
        domain.setIsDeleted(true);
        if (domain.isDefaultDomain()) {
            // The replacement default is picked by getFirstEventDomain from all event domains of
            // the organization ordered by id.
            setDefaultEventDomain(Long.valueOf(domain.getOrganization().getId()));
        }
        this.saveOrUpdate(domain);
    }

    /**
     * Flags the lowest-id event domain of the organization as default and saves it, without
     * clearing the flag on any other domain.
     */
    private void setDefaultEventDomain(final Long orgId) {

        final EventDomain domain = getFirstEventDomain(orgId);
        domain.setDefaultDomain(true);
        this.saveOrUpdate(domain);
    }

    /**
     * Ascending id order plus setMaxResults(1) picks the oldest id; for ids 3, 7 and 12 the domain
     * with id 3 is returned.
     */
    private EventDomain getFirstEventDomain(final Long orgId) {

        return (EventDomain) this.getSession().createQuery(
                "from com.mitebex.apex.model.EventDomainImpl ed "
                        + "where ed.organization.id = :orgId order by ed.id asc ").setLong("orgId", orgId)
                .setMaxResults(1).uniqueResult();
    }

    /**
     * Resolves ids through getSubscriptionDomains, which skips unknown ones, and soft-removes each
     * domain.
     */
    @Override
    public void removeSubscriptionDomains(
            final Collection<String> subscriptionDomainIds) {

        final Collection<SubscriptionDomain> subscriptionDomains = getSubscriptionDomains(subscriptionDomainIds);
        for (final SubscriptionDomain domain : subscriptionDomains) {
            removeSubscriptionDomain(domain);
        }
    }

    /**
     * Null is rejected with an exception built from LogMessages.INVALID_SUB_REMOVE. The domain is
     * unlinked from its form and engine, flagged deleted and saved, then each of its subscriptions
     * is soft-removed, and finally the domain is taken out of its event domain's collection.
     */
    @Override
    public void removeSubscriptionDomain(final SubscriptionDomain domain) {

        if (domain == null) {
            throw new AlarmPointInvalidArgumentException(getLogProxy().format(LogMessages.INVALID_SUB_REMOVE));
        }
        // remove domain
        domain.setFormId(null);
        // Together with the cleared form id, this unlinks the deleted domain from its panel and
        // application.
        domain.setEngineId(null);
        domain.setIsDeleted(true);
        this.saveOrUpdate(domain);

        // remove all subscriptions in the domain
        for (final Subscription subscription : domain.getSubscriptions()) {
            // Each subscription goes through removeSubscription, which also deletes its timeframe
            // and its sub_perms rows.
            removeSubscription(subscription);
        }

        // Runs last, after the domain and its subscriptions have been handled; the domain must
        // have an event domain.
        domain.getEventDomain().removeSubscriptionDomain(domain);
    }

    @Override
    public SubscriptionDomain getSubscriptionDomain(
            final String subscriptionDomainId) {

        // Parses the text id and delegates; non-numeric input throws NumberFormatException.
        return getSubscriptionDomain(Long.parseLong(subscriptionDomainId));
    }

    /**
     * Same pattern as getEventDomains: per-id lookups, unknown ids skipped, input order kept.
     */
    @Override
    public Collection<SubscriptionDomain> getSubscriptionDomains(
            final Collection<String> subscriptionDomainIds) {

        final Collection<SubscriptionDomain> domains = new ArrayList<>();
        for (final String id : subscriptionDomainIds) {
            final SubscriptionDomain domain = getSubscriptionDomain(id);
            if (domain != null) {
                domains.add(domain);
            }
        }

        return domains;
    }

    /**
     * Null roles are rejected with INVALID_ROLE; DISTINCT keeps a domain linked to several of the
     * given groups to one result.
     */
    @Override
    public Collection<SubscriptionDomain> getSubscriptionDomainsForRoles(
            final Collection<AdministrativeGroup> roles) {

        if (roles == null) {
            throw new AlarmPointInvalidDataException(getLogProxy().format(LogMessages.INVALID_ROLE));
        }
        final Query query = this
                .getSession()
                .createQuery(
                        "select distinct sd "
                                + "from  com.mitebex.apex.model.SubscriptionDomainImpl as sd, "
                                + " com.mitebex.apex.access.DefaultAdministrativeGroupImpl ag "
                                + " where ag in elements(sd.adminGroups) "
                                + " and ag in (:roles)");

        query.setParameterList("roles", roles);

        return HibernateCastUtil.list(query);
    }

    /**
     * Null names are rejected with INVALID_SUB_NAME. The UPPER comparison makes the match
     * case-insensitive within the organization, and uniqueResult throws if two different domains
     * of the organization match.
     */
    @Override
    public SubscriptionDomain getSubscriptionDomainByName(
            final Organization org, final String name) {

        if (name == null) {
            throw new AlarmPointInvalidDataException(getLogProxy().format(LogMessages.INVALID_SUB_NAME));
        }
        final Query query = this
                .getSession()
                .createQuery(
                        "select distinct sd from com.mitebex.apex.model.SubscriptionDomainImpl "
                                + "as sd where UPPER(sd.name) = UPPER(:name) and sd.organization = :org");

        query.setParameter("name", name);
        query.setParameter("org", org);

        return (SubscriptionDomain) query.uniqueResult();
    }

    @Override
    public SubscriptionDomain getSubscriptionDomain(final long subscriptionDomainId) {

        // Primary-key load; getSubscriptionDomains treats null as a missing id.
        return this.get(SubscriptionDomainImpl.class, subscriptionDomainId);
    }

    /**
     * Saves the subscription domain, then evicts four cached collections: its predicates and
     * subscriptions, its event domain's subscription domains and the organization's event domains.
     * The domain needs an event domain and that domain an organization; a null argument does
     * nothing.
     */
    @Override
    public void saveOrUpdateSubscriptionDomain(
            final SubscriptionDomain subscriptionDomain) {

        if (subscriptionDomain != null) {
            // save em
            this.saveOrUpdate(subscriptionDomain);

            // The event domain is needed for the third eviction key and for reaching the
            // organization.
            EventDomain eventDomain = subscriptionDomain.getEventDomain();

            Organization org = eventDomain.getOrganization();

            // evict predicates collection
            getSession().getSessionFactory().getCache().evictCollection("com.mitebex.apex.model.SubscriptionDomainImpl.predicates",
                    subscriptionDomain.getId());
            // evict subscriptions collection
            getSession().getSessionFactory().getCache().evictCollection("com.mitebex.apex.model.SubscriptionDomainImpl.subscriptions",
                    subscriptionDomain.getId());

            // evict subcription domains of the event domain
            getSession().getSessionFactory().getCache().evictCollection("com.mitebex.apex.model.EventDomainImpl.subscriptionDomains",
                    eventDomain.getId());
            // evict event domain of the organization
            getSession().getSessionFactory().getCache().evictCollection(
                    "com.mitebex.apex.model.location.Organization.eventDomains", org.getId());
        }
    }

    /**
     * Saves the subscription, then creates a full permission row for each of its managers who has
     * none yet; a null subscription does nothing.
     */
    @Override
    public void saveOrUpdateSubscription(final Subscription subscription) {

        if (subscription != null) {
            this.saveOrUpdate(subscription);

            // Update the permissions of the subscription managers
            updateSubscriptionManagerPermissions(subscription.getId());
        }
    }

    /**
     * Tries saveOrUpdate first; when that throws a DataAccessException, such as when another
     * instance with the same id is already in the session, it merges instead and returns the
     * merged instance. Callers must keep the returned object, because after a merge the argument
     * itself stays detached.
     */
    @Override
    public Subscription attachSubscription(final Subscription subscription) {

        if (subscription == null) {
            throw new AlarmPointCouldNotSaveOrUpdateException(getLogProxy().format(LogMessages.INVALID_SUB_ATTA));
        }
        try {
            this.saveOrUpdate(subscription);
        } catch (DataAccessException dae) {
            return mergeSubscription(subscription);
        }

        return subscription;
    }

    /**
     * Same save-then-merge fallback as attachSubscription, applied to a predicate; null is
     * rejected with INVALID_PER_ATTA.
     */
    @Override
    public Predicate attachPredicate(final Predicate predicate) {

        if (predicate == null) {
            throw new AlarmPointInvalidArgumentException(getLogProxy().format(LogMessages.INVALID_PER_ATTA));
        }
        try {
            this.saveOrUpdate(predicate);
        } catch (DataAccessException dae) {
            return this.merge(predicate);
        }

        return predicate;
    }

    /**
     * Flushes and then clears; the order matters because pending changes must reach the database
     * before the cached objects are dropped, and objects loaded earlier are no longer attached
     * afterwards.
     */
    @Override
    public void persistSubscription(final Subscription subscription) {
        // pushes cached subscription operations to database
        flush();

        // clear cached session objects
        clear();
    }

    /**
     * Resolves the ids through getSubscriptions, which skips unknown ones, and soft-removes each
     * subscription.
     */
    @Override
    public void removeSubscriptions(final Collection<String> subscriptionIds) {

        final Collection<Subscription> subscriptions = getSubscriptions(subscriptionIds);
        for (final Subscription subscription : subscriptions) {
            removeSubscription(subscription);
        }
    }

    /**
     * Soft-removes a subscription: it is saved first so the session holds it, its timeframe is
     * deleted outright, the subscription is flagged deleted and its sub_perms rows are removed
     * with a native delete.
     */
    public void removeSubscription(Subscription subscription) {

        // save old instance and then delete timeframe
        this.saveOrUpdate(subscription);

        // The timeframe is deleted as its own entity rather than flagged, so it does not survive
        // even though the subscription is only marked deleted.
        if (subscription.getTimeFrame() != null) {
            this.delete(subscription.getTimeFrame());
        }

        subscription.setIsDeleted(true);

        // Do permission cleanup once the Subscription is marked as deleted
        removeSubscriptionPermissionsBySubId(Long.valueOf(subscription.getId()));
    }

    /**
     * Per-id lookups through getSubscription(String); unknown ids are skipped and input order is
     * kept, and non-numeric ids throw NumberFormatException.
     */
    @Override
    public Collection<Subscription> getSubscriptions(
            final Collection<String> subscriptionIds) {

        final Collection<Subscription> domains = new ArrayList<>();
        for (final String id : subscriptionIds) {
            final Subscription domain = getSubscription(id);
            if (domain != null) {
                domains.add(domain);
            }
        }

        return domains;
    }

    /**
     * Null roles are rejected with INVALID_ROLE; DISTINCT collapses a subscription whose domain
     * matches through several groups.
     */
    @Override
    public Collection<Subscription> getSubscriptionsForRoles(
            final Collection<AdministrativeGroup> roles) {

        if (roles == null) {
            throw new AlarmPointInvalidDataException(getLogProxy().format(LogMessages.INVALID_ROLE));
        }
        final Query query = this
                .getSession()
                .createQuery(
                        "select distinct subs "
                                + " from com.mitebex.apex.model.SubscriptionImpl subs , "
                                + " com.mitebex.apex.model.SubscriptionDomainImpl as sd, "
                                + " com.mitebex.apex.access.DefaultAdministrativeGroupImpl ag "
                                + " where ag in elements(sd.adminGroups) "
                                + " and ag in (:roles) and subs.subscriptionDomain = sd");

        query.setParameterList("roles", roles);

        return HibernateCastUtil.list(query);
    }

    /**
     * Soft-removes the live subscriptions the person owns where the person is a recipient directly
     * or through a device, or where the subscription has no recipients; owned subscriptions sent
     * only to others are kept. Null is rejected with INVALID_SUB_DEL.
     */
    @Override
    public void removeSubscriptionsForRecipient(final Person recipient) {

        if (recipient == null) {
            throw new AlarmPointInvalidArgumentException(getLogProxy().format(LogMessages.INVALID_SUB_DEL));
        }

        final SQLQuery sqlQuery = this
                .getSession()
                .createSQLQuery(
                        "select distinct {subscription.*} "
                                + "from SUBS subscription "
                                + "left outer join SUB_RECIPIENTS sr on sr.sub_id = subscription.sub_id "
                                + "left outer join DVC d on d.dvc_id = sr.recipient_id "
                                + "where (subscription.SUB_ID = sr.SUB_ID or sr.sub_id is null)"
                                + "and subscription.owner_id = :recipientId "
                                + "and (sr.recipient_id is null or sr.recipient_id = :recipientId or "
                                + "d.person_id = :recipientId)"
                                + "and subscription.DELETED_ID = -1");

        // Registering the alias makes {subscription.*} expand to the mapped columns and turns each
        // row into a SubscriptionImpl entity attached to the session.
        sqlQuery.addEntity("subscription", SubscriptionImpl.class);
        sqlQuery.setLong("recipientId", recipient.getId());
        Collection<Subscription> selfSubscriptions = HibernateCastUtil
                .list(sqlQuery);

        for (final Subscription sub : selfSubscriptions) {
            removeSubscription(sub);
        }
    }

    /**
     * Removes the recipient's id from every live subscription that lists it directly; the change
     * is made on the loaded entities and reaches the database when the session flushes. Device or
     * group memberships are not searched.
     */
    @Override
    public void removeRecipientFromSubscriptions(
            final GroupableRecipient recipient) {

        if (recipient == null) {
            throw new AlarmPointInvalidArgumentException(
                    getLogProxy().format(LogMessages.INVALID_SUB_RES_REMOVE));
        }

        final Collection<Subscription> subscriptions = getSubscriptionsForRecipient(recipient);

        for (final Subscription sub : subscriptions) {
            sub.removeRecipient(recipient.getId());
        }
    }
    /**
     * Returns a collection of subscriptions the specified recipient is subscribed to
     *
     * @param recipient the recipient to retrieve subscriptions for
     * @return a collection of subscriptions the given recipient is subscribed to
     */
    @Override
    public Collection<Subscription> getSubscriptionsForRecipient(GroupableRecipient recipient) {
        // Null is rejected with INVALID_RECIPIENT. Only direct SUB_RECIPIENTS links count, and
        // DISTINCT keeps each live subscription once.
        if (recipient == null)
            throw new AlarmPointInvalidArgumentException(getLogProxy().format(LogMessages.INVALID_RECIPIENT));

        SQLQuery sqlQuery = getSession().createSQLQuery("select distinct {subscription.*} from SUBS subscription,"
                        + " SUB_RECIPIENTS sr where subscription.SUB_ID = sr.SUB_ID and sr.recipient_id = :recipientId"
                        + " and DELETED_ID = -1");
        sqlQuery.addEntity("subscription", SubscriptionImpl.class);
        sqlQuery.setLong("recipientId", recipient.getId());
        return HibernateCastUtil.list(sqlQuery);
    }

    /**
     * Returns a collection of self subscriptions which the specified recipient owns and is subscribed to
     *
     * @param recipient the recipient to retrieve subscriptions for
     * @return a collection of subscriptions owned by the given recipient
     */
    @Override
    public Collection<Subscription> getSelfSubscriptionsByRecipient(GroupableRecipient recipient) {
        // Both the owner and a direct recipient must be the given id; a subscription reaching the
        // owner only through a device is not returned here, unlike
        // removeSubscriptionsForRecipient.
        if (recipient == null)
            throw new AlarmPointInvalidArgumentException(getLogProxy().format(LogMessages.INVALID_RECIPIENT));

        SQLQuery sqlQuery = getSession().createSQLQuery(
                "select distinct {subscription.*} from SUBS subscription, SUB_RECIPIENTS sr where subscription.SUB_ID = sr.SUB_ID"
                        + " and subscription.owner_id = :recipientId"
                        + " and sr.recipient_id = :recipientId and DELETED_ID = -1");
        sqlQuery.addEntity("subscription", SubscriptionImpl.class);
        sqlQuery.setLong("recipientId", recipient.getId());
        return HibernateCastUtil.list(sqlQuery);
    }

    /**
     * Returns subscriptions of the specified recipient which owns or is subscribed to using pagination
     *
     * @param recipient          the recipient to retrieve subscriptions for
     * @param paginationSettings the pagination information
     * @return a collection of subscriptions owned by the recipient within the range specified by the paginationSettings
     */
    @Override
    public SubscriptionsPage getSelfSubscriptionsByRecipient(GroupableRecipient recipient, SubscriptionDomain subDomain,
            PaginationSettings paginationSettings) {
        // Pages the recipient's self subscriptions within one subscription domain: the
        // FilterSelfSubscriptionByRecipient session filter, bound to the recipient id, narrows
        // both the count query and the page query, and the count drives the page count and the
        // start clamp.
        SubscriptionsPage page = new SubscriptionsPageImpl();
        try {
            // The check runs inside the try, so the finally block still disables the filter even
            // when this throws.
            if (recipient == null) {
                throw new AlarmPointInvalidArgumentException(getLogProxy().format(LogMessages.INVALID_RECIPIENT));
            }
            int pageNumber = paginationSettings.getCurrentPageNumber();
            int pageSize = paginationSettings.getDisplayListSize();

            // Zero-based first row of the requested page; page 3 with 10 rows per page starts at
            // row 20.
            int firstRecord = (pageNumber - 1) * pageSize;
            // Stays enabled until the finally block so the count query and the page query see the
            // same rows.
            getSession()
                    .enableFilter("FilterSelfSubscriptionByRecipient").setParameter("recipientId", recipient.getId());

            AlarmPointQueryBuilder qBuilder = new AlarmPointQueryBuilder();
            qBuilder.setEntityName("et");
            qBuilder.setUseAlias(false);
            qBuilder.setEntityClass(SubscriptionImpl.class);
            qBuilder.setHibernateSession(getSession());
            // Both the count query and the page query come from this builder, so they share the
            // domain condition and the bound :subDomain.
            qBuilder.and(" et.subscriptionDomain = :subDomain ");
            // getting the count
            Query countQuery = qBuilder.getCountQuery();
            countQuery.setParameter("subDomain", subDomain);
            int size = ((Long)countQuery.uniqueResult()).intValue();
            // A start past the end falls back one page: page 3 of size 10 starts at 20, and with
            // only 20 rows it moves to (3-2)*10 = 10, showing the second page.
            if (firstRecord > 0 && firstRecord >= size) {
                firstRecord = pageNumber > 1 ? (pageNumber - 2) * pageSize : size;
            }
            List<String> orderedColumn = new ArrayList<String>();
            orderedColumn.add("et.subscriptionDomain.eventDomain.name");
            orderedColumn.add("et.subscriptionDomain.name");
            orderedColumn.add("et.name");
            // Sorts by event domain name, domain name and subscription name.
            qBuilder.orderBy(orderedColumn, true, true);
            Query query = qBuilder.getQuery();
            query.setParameter("subDomain", subDomain);
            // A non-positive page size sets no row limit on the page query.
            if (pageSize > 0) {
                query.setMaxResults(pageSize);
            }
            // A start of zero needs no offset, so setFirstResult is only called for later pages.
            if (firstRecord > 0) {
                query.setFirstResult(firstRecord);
            }

            List<Subscription> results = HibernateCastUtil.list(query);

            page = new SubscriptionsPageImpl();
            page.setSubscriptions(results);
            // Ceiling division: 25 rows at 10 per page gives 25/10 = 2, and the remainder 5 adds a
            // third page.
            int numberOfPages = size / pageSize;
            if (size % pageSize > 0) {
                numberOfPages++;
            }
            page.setNumberOfPages(numberOfPages);
            page.setNumberOfSubscriptions(size);

        } finally {
            getSession().disableFilter("FilterSelfSubscriptionByRecipient");
        }

        return page;
    }

    /**
     * Returns a collection of assigned subscriptions which the specified recipient is subscribed to but does not own
     *
     * @param recipient the recipient to retrieve subscriptions for
     * @return a collection of subscriptions assigned to the given recipient
     */
    @Override
    public Collection<Subscription> getAssignedSubscriptions(GroupableRecipient recipient) {
        // Null is rejected with INVALID_RECIPIENT; only subscriptions the recipient does not own
        // but is a direct recipient of are returned.
        if (recipient == null)
            throw new AlarmPointInvalidArgumentException(getLogProxy().format(LogMessages.INVALID_RECIPIENT));

        SQLQuery sqlQuery = getSession().createSQLQuery(
                "select distinct {subscription.*} from SUBS subscription, SUB_RECIPIENTS sr "
                        + "where subscription.SUB_ID = sr.SUB_ID and subscription.owner_id != :recipientId " + "and "
                        + "sr.recipient_id = :recipientId and DELETED_ID = -1");
        sqlQuery.addEntity("subscription", SubscriptionImpl.class);
        sqlQuery.setLong("recipientId", recipient.getId());
        return HibernateCastUtil.list(sqlQuery);
    }

    /**
     * Returns assigned subscriptions of the specified recipient using pagination
     *
     * @param recipient          the recipient to retrieve subscriptions for
     * @param paginationSettings the pagination information
     * @return a collection of assigned subscription for the recipient within the range specified by the
     *         paginationSettings
     */
    @Override
    public SubscriptionsPage getAssignedSubscriptions(GroupableRecipient recipient, SubscriptionDomain subDomain,
            PaginationSettings paginationSettings) {
        // Pages subscriptions assigned to the recipient within one domain, choosing between two
        // session filters depending on dynamic team memberships; the flag records which one was
        // enabled so the finally block disables the same one.
        SubscriptionsPage page = new SubscriptionsPageImpl();
        boolean useFilterAssignedSubscriptionByRecipient = false;
        try {
            if (recipient == null) {
                throw new AlarmPointInvalidArgumentException(getLogProxy().format(LogMessages.INVALID_RECIPIENT));
            }
            int pageNumber = paginationSettings.getCurrentPageNumber();
            int pageSize = paginationSettings.getDisplayListSize();

            int firstRecord = (pageNumber - 1) * pageSize;
            // Get all the dynamic teams for recipient

            Collection<Long> dynamicTeamIds = new HashSet<Long>();
            // Only a person can have dynamic team memberships here; other recipient kinds keep an
            // empty id set and use the plain filter.
            if (recipient.isPerson()) {
                for (DynamicTeam dynamicTeam : getDynamicTeamDAO().getDynamicTeamMemberships((Person)recipient)) {
                    dynamicTeamIds.add(dynamicTeam.getId());
                }
            }
            // Update the filter to include dynamic teams
            if (dynamicTeamIds.size() == 0) {
                // With no dynamic teams the plain filter is used with just the recipient id;
                // otherwise the team-aware filter also receives the team ids.
                useFilterAssignedSubscriptionByRecipient = true;
                getSession().enableFilter("FilterAssignedSubscriptionByRecipient")
                        .setParameter("recipientId", recipient.getId());
            } else {
                useFilterAssignedSubscriptionByRecipient = false;
                getSession().enableFilter("FilterAssignedSubscriptionByRecipientWithDynamicTeam")
                        .setParameter("recipientId", recipient.getId());
                // The filter was just enabled, so getEnabledFilter returns it and the list
                // parameter can be bound after the single-value one.
                getSession().getEnabledFilter("FilterAssignedSubscriptionByRecipientWithDynamicTeam")
                        .setParameterList("dynamicTeamIds", dynamicTeamIds);
            }
            AlarmPointQueryBuilder qBuilder = new AlarmPointQueryBuilder();
            qBuilder.setEntityName("et");
            qBuilder.setUseAlias(false);
            qBuilder.setEntityClass(SubscriptionImpl.class);
            qBuilder.setHibernateSession(getSession());
            qBuilder.and(" et.subscriptionDomain = :subDomain ");
            // getting the count
            Query countQuery = qBuilder.getCountQuery();
            countQuery.setParameter("subDomain", subDomain);
            // The count is taken under the enabled filter and feeds the clamp and the page count
            // below.
            int size = ((Long)countQuery.uniqueResult()).intValue();
            // Same fallback as the self-subscription page: a start at or past the total moves back
            // one page.
            if (firstRecord > 0 && firstRecord >= size) {
                firstRecord = pageNumber > 1 ? (pageNumber - 2) * pageSize : size;
            }
            List<String> orderedColumn = new ArrayList<String>();
            orderedColumn.add("et.subscriptionDomain.eventDomain.name");
            orderedColumn.add("et.subscriptionDomain.name");
            orderedColumn.add("et.name");
            qBuilder.orderBy(orderedColumn, true, true);
            Query query = qBuilder.getQuery();
            query.setParameter("subDomain", subDomain);
            if (pageSize > 0) {
                query.setMaxResults(pageSize);
            }
            if (firstRecord > 0) {
                query.setFirstResult(firstRecord);
            }

            List<Subscription> results = HibernateCastUtil.list(query);

            page = new SubscriptionsPageImpl();
            page.setSubscriptions(results);
            // Ceiling division of the filtered total by the page size, as in the other paged
            // methods.
            int numberOfPages = size / pageSize;
            if (size % pageSize > 0) {
                numberOfPages++;
            }
            page.setNumberOfPages(numberOfPages);
            page.setNumberOfSubscriptions(size);

        } finally {
            if (useFilterAssignedSubscriptionByRecipient) {
                getSession().disableFilter("FilterAssignedSubscriptionByRecipient");
            } else {
                getSession().disableFilter("FilterAssignedSubscriptionByRecipientWithDynamicTeam");
            }
        }
        return page;
    }

    /**
     * Returns a subscription given its id
     *
     * @param subscriptionId the id of the subscription to retrieve
     * @return a subscription with the given id
     */
    @Override
    public Subscription getSubscription(String subscriptionId) {
        // Parses the text id and delegates; non-numeric input throws NumberFormatException.
        return getSubscription(Long.parseLong(subscriptionId));
    }

    /**
     * Gets a subscription given its id
     *
     * @param subscriptionId the id of the subscription to retrieve
     * @return a subscription with the given id
     */
    @Override
    public Subscription getSubscription(long subscriptionId) {
        // Primary-key load of the subscription; getSubscriptions treats null as a missing id.
        return get(SubscriptionImpl.class, subscriptionId);
    }

    /**
     * Lists properties the subscription still holds values for in SUB_PROPS but its subscription
     * domain no longer lists in sub_dmn_prop; the lateral subquery looks up the domain's matching
     * row, and "sdmp is NULL" keeps properties without one. Rows are sorted by upper-cased name
     * and returned as TextProperty beans.
     */
    @Override
    public List<Property> findOrphanSubscriptionProperties(long subscriptionId) {
        StringBuilder queryText = new StringBuilder();
        queryText.append("select pt.property_id as id, pt.name as name, pt.base_type as baseTypeDbValue");
        queryText.append(" FROM SUB_PROPS sp ");
        queryText.append(" JOIN PROPERTY pt on sp.property_id = pt.property_id ");
        queryText.append(" JOIN SUBS sub on sub.sub_id = sp.sub_id ");
        queryText.append(" LEFT JOIN LATERAL ( ");
        queryText.append("   SELECT sdp.property_id from sub_dmn_prop sdp ");
        queryText.append("   JOIN SUB_DMN sd on sd.SUB_DMN_ID = sdp.SUB_DMN_ID ");
        queryText.append("   WHERE sd.SUB_DMN_ID = sub.SUB_DMN_ID AND sdp.PROPERTY_ID = sp.PROPERTY_ID");
        queryText.append(" ) sdmp on TRUE");
        queryText.append(" WHERE sdmp is NULL");
        queryText.append(" AND sub.SUB_ID = :subscriptionId ");
        queryText.append(" order by UPPER(pt.name) ");

        // The synchronized entity classes and the SUB_DMN_PROP space make Hibernate flush pending
        // changes to those tables before running the SQL; the three scalars are copied onto
        // TextProperty by alias.
        Query query = getSession().createSQLQuery(queryText.toString())
                .addSynchronizedEntityClass(SubscriptionImpl.class).addSynchronizedEntityClass(SubscriptionDomainImpl.class)
                .addSynchronizedQuerySpace("SUB_DMN_PROP").addScalar("id", StandardBasicTypes.LONG)
                .addScalar("name", StandardBasicTypes.STRING).addScalar("baseTypeDbValue", StandardBasicTypes.INTEGER)
                .setResultTransformer(Transformers.aliasToBean(TextProperty.class));
        query.setLong("subscriptionId", subscriptionId);

        return HibernateCastUtil.list(query);
    }

    /**
     * The organization check is part of the query, so a subscription from another organization
     * yields null rather than the entity.
     */
    @Override
    public Subscription getSubscriptionInOrg(long subscriptionId, long orgId) {
        Query query = getSession().createQuery(
                "SELECT sub FROM com.mitebex.apex.model.SubscriptionImpl sub WHERE sub.id = :subId"
                        + "   AND sub.subscriptionDomain.organization.id = :orgId");
        query.setLong("subId", subscriptionId);
        query.setLong("orgId", orgId);
        return (Subscription)query.uniqueResult();
    }

    /**
     * Return collection of all subscriptions in the system.
     */
    @Override
    public Collection<Subscription> getAllSubscriptions() {
        // No organization or deleted-flag condition is written into this HQL.
        return find(" from com.mitebex.apex.model.SubscriptionImpl subs ");
    }

    /**
     * Returns the collection of all SubscriptionDomain objects in the system.
     */
    @Override
    public Collection<SubscriptionDomain> getAllSubscriptionDomains() {
        return find("from com.mitebex.apex.model.SubscriptionDomainImpl");
    }

    /**
     * Returns the collection of all self-managed SubscriptionDomain objects in the system.
     */
    @Override
    public Collection<SubscriptionDomain> getAllSelfManagedSubscriptionDomains() {
        return find("from com.mitebex.apex.model.SubscriptionDomainImpl where selfManaged=true");
    }

    /**
     * Returns the collection of all managed SubscriptionDomain objects in the system.
     */
    @Override
    public Collection<SubscriptionDomain> getAllManagedSubscriptionDomains() {
        return find("from com.mitebex.apex.model.SubscriptionDomainImpl where managed=true");
    }

    /**
     * Returns the collection of all managed SubscriptionDomain objects for a user with the specified AdministrativeGroup
     * in the system.
     *
     * @param adminGroup The AdminstrativeGroups the user is a member of.
     */
    @Override
    public Collection<SubscriptionDomain> getManagedSubscriptionDomains(AdministrativeGroup adminGroup) {
        // Wraps the single group in a set and delegates to the collection overload.
        Collection<AdministrativeGroup> roles = new HashSet<AdministrativeGroup>();
        roles.add(adminGroup);
        return getManagedSubscriptionDomains(roles);
    }

    /**
     * Returns the collection of all managed SubscriptionDomain objects for a user with the specified collection of
     * AdministrativeGroups in the system.
     *
     * @param roles The collection of AdminstrativeGroups the user is a member of.
     */
    @Override
    public Collection<SubscriptionDomain> getManagedSubscriptionDomains(Collection<AdministrativeGroup> roles) {
        // Null roles are rejected with INVALID_ROLE. The roles themselves are not matched: each is
        // replaced by the groups from getManagedSubscriptionAdminGroups, and the domains must be
        // managed and linked to one of those groups.
        if (roles == null)
            throw new AlarmPointInvalidDataException(getLogProxy().format(LogMessages.INVALID_ROLE));

        Collection<AdministrativeGroup> managedRoles = new HashSet<AdministrativeGroup>();
        for (AdministrativeGroup role : roles) {
            managedRoles.addAll(role.getManagedSubscriptionAdminGroups());
        }
        Query query = getSession().createQuery(
                "select distinct sd " + "from  com.mitebex.apex.model.SubscriptionDomainImpl as sd, "
                        + " com.mitebex.apex.access.DefaultAdministrativeGroupImpl ag " + " where ag "
                        + "in elements(sd.adminGroups) " + " and ag in (:roles) and sd.managed=true");
        // An empty expanded set returns a new empty list before the IN list is bound, so the query
        // never runs with no groups.
        if (managedRoles.isEmpty()) {
            return new ArrayList<SubscriptionDomain>();
        }
        query.setParameterList("roles", managedRoles);
        return HibernateCastUtil.list(query);
    }

    /**
     * Returns the collection of all self-managed SubscriptionDomain objects for a user with the specified
     * AdministrativeGroup in the system.
     *
     * @param role The AdminstrativeGroups the user is a member of.
     */
    @Override
    public Collection<SubscriptionDomain> getSelfManagedSubscriptionDomains(AdministrativeGroup role) {
        // Wraps the single group in a set and delegates to the collection overload.
        Collection<AdministrativeGroup> roles = new HashSet<AdministrativeGroup>();
        roles.add(role);
        return getSelfManagedSubscriptionDomains(roles);
    }

    /**
     * Returns the collection of all self-managed SubscriptionDomain objects for a user with the specified collection of
     * AdministrativeGroups in the system.
     *
     * @param roles The collection of AdminstrativeGroups the user is a member of.
     */
    @Override
    public Collection<SubscriptionDomain> getSelfManagedSubscriptionDomains(Collection<AdministrativeGroup> roles) {
        if (roles == null)
            throw new AlarmPointInvalidDataException(getLogProxy().format(LogMessages.INVALID_ROLE));

        // Unlike the managed variant, the given roles are matched directly without expansion.
        Query query = getSession().createQuery(
                "select distinct sd " + "from  com.mitebex.apex.model.SubscriptionDomainImpl as sd, "
                        + " com.mitebex.apex.access.DefaultAdministrativeGroupImpl ag " + " where ag "
                        + "in elements(sd.adminGroups) " + " and ag in (:roles) and sd.selfManaged=true");
        query.setParameterList("roles", roles);
        return HibernateCastUtil.list(query);
    }

    /**
     * Returns the collection of all Subscription objects that a Person is the Manager of for one specific
     * SubscriptionDomain.
     *
     * @param user      The Person that is the manager to find all subscription.
     * @param subDomain The SubscriptionDomain that contains the subscriptions to be found.
     */
    @Override
    public Collection<Subscription> getManagedSubscriptions(Person user, SubscriptionDomain subDomain) {
        // Null users are rejected with INVALID_RECIPIENT. A subscription qualifies when its domain
        // is managed, equals subDomain and is linked to one of the user's administrative groups,
        // and the user is among its managers.
        if (user == null)
            throw new AlarmPointInvalidDataException(getLogProxy().format(LogMessages.INVALID_RECIPIENT));

        Query query = getSession().createQuery(
                "select distinct subs, lower(subs.name), lower(subs.subscriptionDomain.name)," + " "
                        + "lower(subs.subscriptionDomain.eventDomain.name) "
                        + " from com.mitebex.apex.model.SubscriptionImpl subs , "
                        + " com.mitebex.apex.model.SubscriptionDomainImpl as sd, "
                        + " com.mitebex.apex.access.DefaultAdministrativeGroupImpl ag " + " where ag "
                        + "in elements(sd.adminGroups) " + " and ag in (:roles) and subs.subscriptionDomain = sd and sd.managed=true "
                        + " and sd = :subDomain " + " and :manager in elements(subs.managers) "
                        + "order by lower(subs.subscriptionDomain.eventDomain.name), "
                        + " lower(subs.subscriptionDomain.name), " + " lower(subs.name)");
        query.setParameterList("roles", user.getAdministrativeGroups());
        query.setParameter("manager", user);
        query.setParameter("subDomain", subDomain);
        // Each row is an array because the lowered names ride along for the DISTINCT ordering;
        // element 0 is the subscription.
        List<Object[]> Allresults = HibernateCastUtil.list(query);
        List<Subscription> results = new ArrayList<Subscription>();
        for (Object[] r : Allresults) {
            results.add((Subscription)r[0]);
        }
        return results;
    }

    /**
     * Returns the collection of all Subscription objects that a Person is the Manager of for one specific
     * SubscriptionDomain. This method accepts additional arguments for pagination.
     *
     * @param person             The Person that is the manager to find all subscription.
     * @param subDomain          The SubscriptionDomain that contains the subscriptions to be found.
     * @param paginationSettings The pagination information
     * @return the page of managed subscriptions that match the criteria
     */
    @Override
    public SubscriptionsPage getManagedSubscriptions(Person person, SubscriptionDomain subDomain,
            PaginationSettings paginationSettings) {
        // Paged version of the managed-subscription lookup: the count query uses the same role,
        // manager and domain conditions as the page query, so the total and the pages agree.
        if (person == null)
            throw new AlarmPointInvalidDataException(getLogProxy().format(LogMessages.INVALID_RECIPIENT));

        int pageNumber = paginationSettings.getCurrentPageNumber();
        int pageSize = paginationSettings.getDisplayListSize();

        // Zero-based first row; page 2 with 25 rows per page starts at row 25.
        int firstRecord = (pageNumber - 1) * pageSize;
        // getting the count
        Query countQuery = getSession().createQuery(
                "select count(distinct subs) " + " from com.mitebex.apex.model.SubscriptionImpl subs , "
                        + " com.mitebex.apex.model.SubscriptionDomainImpl as sd, "
                        + " com.mitebex.apex.access.DefaultAdministrativeGroupImpl ag " + " where ag "
                        + "in elements(sd.adminGroups) " + " and ag in (:roles) " + "and subs.subscriptionDomain = sd and sd.managed=true "
                        + "and :manager in elements(subs.managers) " + " and sd = :subDomain ");
        // Roles, manager and domain are bound on the count query and again on the page query,
        // since each query carries its own parameters.
        countQuery.setParameterList("roles", person.getAdministrativeGroups());
        countQuery.setParameter("manager", person);
        countQuery.setParameter("subDomain", subDomain);
        int size = ((Long)countQuery.uniqueResult()).intValue();
        // A start at or past the total falls back one page, as in the other paged methods.
        if (firstRecord > 0 && firstRecord >= size) {
            firstRecord = pageNumber > 1 ? (pageNumber - 2) * pageSize : size;
        }

        Query query = getSession().createQuery(
                "select distinct subs, lower(subs.name), lower(subs.subscriptionDomain.name)," + " "
                        + "lower(subs.subscriptionDomain.eventDomain.name) "
                        + " from com.mitebex.apex.model.SubscriptionImpl subs , "
                        + " com.mitebex.apex.model.SubscriptionDomainImpl as sd, "
                        + " com.mitebex.apex.access.DefaultAdministrativeGroupImpl ag " + " where ag "
                        + "in elements(sd.adminGroups) " + " and ag in (:roles) and subs.subscriptionDomain = sd and sd.managed=true "
                        + " and sd = :subDomain " + " and :manager in elements(subs.managers) "
                        + "order by lower(subs.subscriptionDomain.eventDomain.name), "
                        + " lower(subs.subscriptionDomain.name), " + " lower(subs.name)");
        query.setParameterList("roles", person.getAdministrativeGroups());
        query.setParameter("manager", person);
        query.setParameter("subDomain", subDomain);

        if (pageSize > 0) {
            query.setMaxResults(pageSize);
        }
        if (firstRecord > 0) {
            query.setFirstResult(firstRecord);
        }

        // Rows are arrays of subscription plus lowered names; only element 0 is kept for the page.
        List<Object[]> allResults = HibernateCastUtil.list(query);
        List<Subscription> results = new ArrayList<Subscription>();
        for (Object[] allResult : allResults) {
            results.add((Subscription)allResult[0]);
        }

        SubscriptionsPage page = new SubscriptionsPageImpl();
        page.setSubscriptions(results);
        // Ceiling division: 31 subscriptions at 10 per page gives 3 full pages plus one more for
        // the remaining 1.
        int numberOfPages = size / pageSize;
        if (size % pageSize > 0) {
            numberOfPages++;
        }
        page.setNumberOfPages(numberOfPages);
        page.setNumberOfSubscriptions(size);

        return page;
    }

    /**
     * Returns the collection of all Subscription objects that a Person is the Manager of. This method does not let you
     * specify the SubscriptionDomain to be searched. Accepts no pagination
     *
     * @param person The Person that is the manager to find all subscription.
     */
    @Override
    public Collection<Subscription> getSubscriptionsByManager(Person person) {
        // Null is rejected with INVALID_RECIPIENT; returns every subscription in a managed domain
        // that lists the person among its managers, with no role check.
        if (person == null)
            throw new AlarmPointInvalidDataException(getLogProxy().format(LogMessages.INVALID_RECIPIENT));

        Query query = getSession().createQuery(
                "select distinct subs " + " from com.mitebex.apex.model.SubscriptionImpl subs , "
                        + "com.mitebex.apex.model.SubscriptionDomainImpl as sd "
                        + " where subs.subscriptionDomain = sd and sd.managed=true " + " and :manager in elements(subs.managers)");
        query.setParameter("manager", person);
        return HibernateCastUtil.list(query);
    }

    @Override
    public void removeManagerFromSubscriptions(Person person) {
        // Null is rejected with INVALID_SUB_RES_REMOVE. The person is removed from each loaded
        // subscription's managers collection, which reaches the database on flush; sub_perms rows
        // are not touched.
        if (person == null)
            throw new AlarmPointInvalidArgumentException(getLogProxy().format(LogMessages.INVALID_SUB_RES_REMOVE));

        Collection<Subscription> subscriptions = getSubscriptionsByManager(person);
        for (Subscription sub : subscriptions) {
            sub.getManagers().remove(person);
        }
    }

    /**
     * Returns the collection of all Subscription objects that a Person is the Manager of for one specific
     * SubscriptionDomain. This method accepts no pagination.
     *
     * @param manager   The Person that is the manager to find all subscription.
     * @param subDomain The SubscriptionDomain that contains the subscriptions to be found.
     */
    @Override
    public Collection<Subscription> getAllManagedSubscriptions(Person manager, SubscriptionDomain subDomain) {
        // Managed subscriptions of the manager inside one domain, with no role condition and no
        // null check, sorted by lowercased event domain, domain and subscription names.
        Query query = getSession().createQuery(
                " select subs " + " from com.mitebex.apex.model.SubscriptionImpl subs , "
                        + " com.mitebex.apex.model.SubscriptionDomainImpl as sd "
                        + " where subs.subscriptionDomain = sd " + " and sd.managed=true " + " and :manager in elements(subs.managers)"
                        + " and sd = (:subDomain)" + " order by lower(subs.subscriptionDomain.eventDomain.name),   "
                        + "lower(subs.subscriptionDomain.name),   " + "lower(subs.name)");
        query.setParameter("manager", manager);
        query.setParameter("subDomain", subDomain);
        return HibernateCastUtil.list(query);
    }

    /**
     * Paged form of getAllManagedSubscriptions: one count query and one page query, both bound to
     * the same manager and domain.
     */
    @Override
    public SubscriptionsPage getAllManagedSubscriptions(Person manager,
                                                        SubscriptionDomain subDomain,
                                                        PaginationSettings paginationSettings) {
        int pageNumber = paginationSettings.getCurrentPageNumber();
        int pageSize = paginationSettings.getDisplayListSize();
        // Zero-based first row of the requested page.
        int firstRecord = ((pageNumber - 1) * pageSize);

        int size;

        String subCountString =
                " select count(distinct subs) " +
                " from com.mitebex.apex.model.SubscriptionImpl subs , " +
                " com.mitebex.apex.model.SubscriptionDomainImpl as sd " +
                " where subs.subscriptionDomain = sd " +
                " and sd.managed=true" +
                " and :manager in elements(subs.managers) " +
                " and sd = (:subDomain)";

        Query countQuery = getSession().createQuery(subCountString);
        countQuery.setParameter("manager", manager);
        countQuery.setParameter("subDomain", subDomain);

        size = ((Long) countQuery.uniqueResult()).intValue();

        // A start at or past the total moves back one page: page 4 of size 5 starts at 15, and
        // with 15 rows it becomes (4-2)*5 = 10.
        if (firstRecord > 0) {
            if (firstRecord >= size) {
                firstRecord = (pageNumber > 1) ? ((pageNumber - 2) * pageSize) : size;
            }
        }


        String queryString = " select subs " +
                " from com.mitebex.apex.model.SubscriptionImpl subs , " +
                " com.mitebex.apex.model.SubscriptionDomainImpl as sd " +
                " where subs.subscriptionDomain = sd " +
                " and sd.managed=true " +
                " and :manager in elements(subs.managers)" +
                " and sd = (:subDomain)";
        // The ordering is appended as a separate step so the base conditions match the count text
        // above.
        queryString += " order by lower(subs.subscriptionDomain.eventDomain.name), " +
                "  lower(subs.subscriptionDomain.name), " +
                "  lower(subs.name)";

        Query query = getSession().createQuery(queryString);
        query.setParameter("manager", manager);
        query.setParameter("subDomain", subDomain);

        if (pageSize > 0) {
            query.setMaxResults(pageSize);
        }
        if (firstRecord > 0) {
            query.setFirstResult(firstRecord);
        }
        List<Subscription> subsList = HibernateCastUtil.list(query);
        SubscriptionsPage page = new SubscriptionsPageImpl();

        page.setSubscriptions(subsList);
        // Ceiling division of the total by the page size, as in the other paged methods.
        int numberOfPages = (size) / pageSize;
        if ((size) % pageSize > 0) {
            numberOfPages++;
        }
        page.setNumberOfPages(numberOfPages);
        page.setNumberOfSubscriptions(size);
        return page;
    }

    /**
     * Null users are rejected with INVALID_RECIPIENT; returns every subscription of self-managed
     * domains linked to one of the user's administrative groups, whoever owns it.
     */
    @Override
    public Collection<Subscription> getSelfSubscriptions(Person user) {
        if (user == null) {
            throw new AlarmPointInvalidDataException(getLogProxy().format(LogMessages.INVALID_RECIPIENT));
        }
        String queryString = "select distinct subs " +
                " from com.mitebex.apex.model.SubscriptionImpl subs , " +
                " com.mitebex.apex.model.SubscriptionDomainImpl as sd, " +
                " com.mitebex.apex.access.DefaultAdministrativeGroupImpl ag " +
                " where ag in elements(sd.adminGroups) " +
                " and ag in (:roles)" +
                " and subs.subscriptionDomain = sd" +
                " and sd.selfManaged=true";
        Query query = getSession().createQuery(queryString);
        query.setParameterList("roles", user.getAdministrativeGroups());

        Collection<Subscription> subscriptions = HibernateCastUtil.list(query);

        return subscriptions;
    }


    @Override
    public Subscription mergeSubscription(Subscription unmergedSubscription) {
        // Delegates to the inherited merge; the returned instance is the one held by the session,
        // not necessarily the argument.
        return merge(unmergedSubscription);
    }


    @Override
    public int getSystemActiveEventDomainCount() {
        // Counts event domains of every organization; no filter is switched on here.
        String queryString = "select count(ed) from com.mitebex.apex.model.EventDomainImpl ed ";
        Query query = getSession().createQuery(queryString);

        return ((Long) query.uniqueResult()).intValue();
    }

    @Override
    public int getSystemUserEventDomainCount() {
        // Counts event domains whose standardDomain flag is false, across organizations.
        String queryString = "select count(ed) from com.mitebex.apex.model.EventDomainImpl ed where ed.standardDomain = false";
        Query query = getSession().createQuery(queryString);

        return ((Long) query.uniqueResult()).intValue();
    }

    @Override
    public int getSystemActiveSubscriptionDomainCount() {
        // Counts subscription domains of every organization.
        String queryString = "select count(distinct sd) from com.mitebex.apex.model.SubscriptionDomainImpl as sd";
        Query query = getSession().createQuery(queryString);
        return ((Long) query.uniqueResult()).intValue();
    }

    @Override
    public int getSystemActiveSubscriptionDomainCount(Organization org) {
        // Counts the subscription domains of one organization entity.
        String queryString = "select count(distinct sd) from com.mitebex.apex.model.SubscriptionDomainImpl as sd where sd.organization = :org";
        Query query = getSession().createQuery(queryString);
        query.setParameter("org", org);
        return ((Long) query.uniqueResult()).intValue();
    }


    @Override
    public boolean checkIfSubscriptionDomainNameExists(String subName, Long subId, Long companyId) {
        // Empty names, null ids and null organization ids are rejected before any query, each with
        // its own LogMessages text.
        if (StringUtility.isEmptyString(subName)) {
            throw new AlarmPointInvalidDataException(getLogProxy().format(LogMessages.INVALID_SUB_NAME));
        }
        if (subId == null) {
            throw new AlarmPointInvalidDataException(getLogProxy().format(LogMessages.INVALID_SUB_ID));
        }
        if (companyId == null) {
            throw new AlarmPointInvalidDataException(getLogProxy().format(LogMessages.INVALID_COMPANY_ID));
        }

        // True when another domain of the organization uses the name ignoring case; with "Outages"
        // stored under id 5, checking "outages" with subId 5 counts 0 and returns false, while
        // subId 0 counts 1 and returns true.
        String queryString =
                " select count(sd) " +
                        " from com.mitebex.apex.model.SubscriptionDomainImpl as sd " +
                        " where lower(sd.name) = lower(:subName) " +
                        " and sd.id != :subId " +
                        " and sd.organization.id = :orgId ";
        Query query = getSession().createQuery(queryString);
        query.setString("subName", subName);
        query.setLong("subId", subId.longValue());
        query.setLong("orgId", companyId.longValue());
        Long result = (Long) query.uniqueResult();
        return (result != null && result >= 1);
    }

    @Override
    public boolean checkIfSubscriptionNameExists(Long subDomainId, String subName, Long subId, Long orgId, Long ownerId) {
        // Name, subscription id and organization id are checked; subDomainId is unboxed below
        // without a check, so it must be non-null too.
        if (StringUtility.isEmptyString(subName)) {
            throw new AlarmPointInvalidDataException(getLogProxy().format(LogMessages.INVALID_SUB_NAME));
        }
        if (subId == null) {
            throw new AlarmPointInvalidDataException(getLogProxy().format(LogMessages.INVALID_SUB_ID));
        }
        if (orgId == null) {
            throw new AlarmPointInvalidDataException(getLogProxy().format(LogMessages.INVALID_ORG));
        }
        String queryString =
                " select count(sub) " +
                        " from com.mitebex.apex.model.SubscriptionImpl as sub, " +
                        " com.mitebex.apex.model.SubscriptionDomainImpl as sd " +
                        " where lower(sub.name) = lower(:subName) " +
                        " and sub.id != :subId " +
                        " and sd.id = sub.subscriptionDomain.id and sd.id = :subDomainId and sd.organization.id = :orgId";
        // With an owner the stricter text is used, so two different owners may each hold a
        // subscription named "Weekly" in one domain.
        if (ownerId != null) {
            queryString = " select count(sub) " +
                    " from com.mitebex.apex.model.SubscriptionImpl as sub, " +
                    " com.mitebex.apex.model.SubscriptionDomainImpl as sd " +
                    " where lower(sub.name) = lower(:subName) " +
                    " and sub.id != :subId " +
                    " and sd.id = sub.subscriptionDomain.id and sd.id = :subDomainId and sd.organization.id = :orgId and sub.owner.id = :ownerId";
        }
        Query query = getSession().createQuery(queryString);
        query.setLong("subDomainId", subDomainId.longValue());
        query.setString("subName", subName);
        query.setLong("subId", subId.longValue());
        query.setLong("orgId", orgId.longValue());
        // ownerId is bound only when the owner text was chosen, since only that text names the
        // parameter.
        if (ownerId != null) {
            query.setLong("ownerId", ownerId.longValue());
        }
        Long result = (Long) query.uniqueResult();
        // A count of one or more means the name is already taken by another subscription.
        return (result != null && result >= 1);
    }

    @Override
    public List<SubscriptionDomain> getSubscriptionDomainsWithPredicate(Predicate predicate) {
        // Returns every subscription domain whose predicates collection contains the given
        // predicate.
        Query query = getSession().createQuery("from com.mitebex.apex.model.SubscriptionDomainImpl where :predicate in elements(predicates)");
        query.setParameter("predicate", predicate);
        List<SubscriptionDomain> subscriptionDomains = HibernateCastUtil.list(query);
        return subscriptionDomains;
    }

    /**
     * Returns one page of the subscriptions the given recipient belongs to.
     */
    @Override
    public SubscriptionsPage getPageOfSubscriptionsForRecipient(GroupableRecipient targetRecipient,
                                                                PaginationSettings paginationSettings) {
        // Pages the live subscriptions that list the recipient, excluding the 'applications' event
        // domain; each row carries the subscription and the recipient link, and an ORDER BY is
        // added only when the settings supply a comparator.
        int pageNumber = paginationSettings.getCurrentPageNumber();
        int pageSize = paginationSettings.getDisplayListSize();
        int firstRecord = ((pageNumber - 1) * pageSize);
        int size;
        // also, need to exclude any subscription domains where subscription domain is of event domain 'applications'
        String queryString = "select sub, recipient.recipient, sub.name, sub.subscriptionDomain.name from com.mitebex.apex.model.SubscriptionImpl sub " +
                "left join sub.recipients as recipient where recipient.recipient = :recipient " +
                "  and sub.deletedId = -1 and sub.subscriptionDomain.eventDomain.name != 'applications'";
        // Counts with the same joins and conditions as the page query so the total matches the
        // rows paged through.
        String countString = "select count(sub) from com.mitebex.apex.model.SubscriptionImpl sub " +
                "left join sub.recipients as recipient where recipient.recipient = :recipient " +
                "  and sub.deletedId = -1 and sub.subscriptionDomain.eventDomain.name != 'applications'";

        Query countQuery = getSession().createQuery(countString);
        countQuery.setParameter("recipient", targetRecipient);
        // if the return is an array, then we need to get size differently
        if (countQuery.getReturnTypes().length == 1) {
            // A single return type means a scalar count, read with uniqueResult.
            size = ((Long) countQuery.uniqueResult()).intValue();
        } else {
            size = ((Long) countQuery.list().get(0)).intValue();
        }
        // Requests past the end give an empty page instead of moving back: page 5 of size 10
        // starts at 40, and with 25 rows the start becomes 25.
        if (firstRecord > size) {
            firstRecord = size;
        }

        Comparator<Object> comparator = paginationSettings.getComparator();
        if (comparator != null) {
            // The comparator is recognised only by its class, compared with the classes of
            // SubscriptionImpl's name and domain comparators; any other comparator also sorts by
            // name.
            if (comparator.getClass().equals(SubscriptionImpl.getSubscriptionNameComparator().getClass())) {
                queryString += " ORDER BY sub.name ";
            } else if (comparator.getClass().equals(SubscriptionImpl.getSubscriptionDomainComparator().getClass())) {
                queryString += " ORDER BY sub.subscriptionDomain.name ";
            } else {
                // default is name
                queryString += " ORDER BY sub.name ";
            }
            // Only the exact label "REVERSE" sorts descending; any other label, including null,
            // sorts ascending.
            if ("REVERSE".equals(paginationSettings.getSortDirectionLabel())) {
                queryString += "DESC";
            } else {
                queryString += "ASC";
            }
        }

        Query query = getSession().createQuery(queryString);
        query.setParameter("recipient", targetRecipient);

        if (pageSize > 0) {
            query.setMaxResults(pageSize);
        }
        if (firstRecord > 0) {
            query.setFirstResult(firstRecord);
        }
        // getSubscriptionsPage splits the result rows into subscriptions and recipients before the
        // totals are set.
        SubscriptionsPage page = getSubscriptionsPage(query, pageSize);
        // Ceiling division of the total by the page size; 25 rows at 10 per page give 3 pages.
        int numberOfPages = (size) / pageSize;
        if ((size) % pageSize > 0) {
            numberOfPages++;
        }

        page.setNumberOfPages(numberOfPages);
        page.setNumberOfSubscriptions(size);
        return page;

    }

    /**
     * Builds a page from a query whose rows are either single subscriptions or arrays; for arrays
     * element 0 must be the subscription and element 1 the recipient, as in the recipient page
     * query.
     */
    private SubscriptionsPage getSubscriptionsPage(Query query, int pageSize) {
        List<Subscription> subscriptions = new ArrayList<Subscription>(pageSize);
        List<Recipient> recipients = new ArrayList<Recipient>(pageSize);
        // One return type means plain subscription rows, so the recipients list stays empty.
        if (query.getReturnTypes().length == 1) {
            // no need to parse it
            List<Subscription> results = HibernateCastUtil.list(query);
            subscriptions.addAll(results);
        } else {
            // we have an array of objects (query involves at least two entities
            // in the select:  for here, Subscription, and Recipient
            List<Object[]> results = HibernateCastUtil.list(query);
            for (Object[] objArray : results) {
                Subscription sub = (Subscription) objArray[0];
                subscriptions.add(sub);
                recipients.add((Recipient) objArray[1]);
            }
        }
        SubscriptionsPage page = new SubscriptionsPageImpl();
        page.setSubscriptions(subscriptions);
        page.setRecipients(recipients);
        return page;
    }

    /**
     * Mutable result holder filled by the setters; as a non-static inner class each instance keeps
     * a reference to the DAO that created it.
     */
    public class SubscriptionsPageImpl implements SubscriptionsPage {

        /**
         * Subscriptions on the current page, in query order.
         */
        List<Subscription> subscriptions;
        /**
         * Recipients matching the subscriptions by position, filled only by getSubscriptionsPage
         * for array rows.
         */
        List<Recipient> subscriptionRecipients;
        /**
         * Page count derived by ceiling division of the total by the page size.
         */
        int numberOfPages;
        /**
         * Total number of matching subscriptions across all pages, not just this page.
         */
        int totalSubscriptions;

        @Override
        public List<Subscription> getSubscriptions() {
            return subscriptions;
        }

        @Override
        public void setSubscriptions(List<Subscription> subscriptions) {
            this.subscriptions = subscriptions;
        }

        @Override
        public List<Recipient> getRecipients() {
            return subscriptionRecipients;
        }

        @Override
        public void setRecipients(List<Recipient> recipients) {
            subscriptionRecipients = recipients;
        }

        @Override
        public int getNumberOfPages() {
            return numberOfPages;
        }

        @Override
        public void setNumberOfPages(int numberOfPages) {
            this.numberOfPages = numberOfPages;
        }

        @Override
        public int getNumberOfSubscriptions() {
            return totalSubscriptions;
        }

        @Override
        public void setNumberOfSubscriptions(int totalSubscriptions) {
            this.totalSubscriptions = totalSubscriptions;
        }

    }

    /**
     * Checks that no other predicate of the same event domain has the given predicate's name.
     */
    @Override
    public boolean isPredicateNameUnique(EventDomain eventDomain, Predicate predicate) {
        // Counts predicates of the event domain with exactly this name, leaving out the
        // predicate's own id so keeping its current name still passes.
        String queryString = "SELECT COUNT(pred.name) FROM com.mitebex.apex.model.PredicateImpl pred, " +
                "     com.mitebex.apex.model.EventDomainImpl ed WHERE ed.id = :eventDomainId" +
                "   AND pred in elements(ed.predicates)" +
                "   AND pred.id <> :checkingPredId" +
                "   AND pred.name = :checkingPredName";
        Query q = getSession().createQuery(queryString);

        q.setParameter("eventDomainId", Long.valueOf(eventDomain.getId()));
        q.setParameter("checkingPredId", Long.valueOf(predicate.getId()));
        q.setParameter("checkingPredName", predicate.getName());

        long repeatedName = (Long) q.uniqueResult();
        // Unique only when no other predicate of the domain has the name.
        return repeatedName < 1;
    }

    @Override
    public Collection<SubscriptionDomain> getSubscriptionDomainsByPerson(Person targetPerson) {
        // collect the person's devices, coverages and dynamic teams together with the person for the recipient filter
        Collection<Recipient> targetRecipients = new ArrayList<Recipient>(targetPerson.getOwnedDevices());
        // The recipient list gathers the person's owned devices, coverage memberships and dynamic
        // team memberships, and finally the person, and is turned into ids for the filter.
        targetRecipients.addAll(targetPerson.getCoverageMemberships());
        targetRecipients.addAll(getDynamicTeamDAO().getDynamicTeamMemberships(targetPerson));
        targetRecipients.add(targetPerson);
        List<Long> recipientIds = new ArrayList<Long>();
        for (Recipient rec : targetRecipients) {
            recipientIds.add(Long.valueOf(rec.getId()));
        }

        Collection<SubscriptionDomain> domains = new ArrayList<SubscriptionDomain>();
        try {
            // enable the recipient filter for the duration of the query
            getSession().enableFilter("FilterSubscriptionDomainByRecipient").setParameter("targetPersonId", targetPerson.getId());
            // The filter needs two parameters, the person id and the list of recipient ids, so the
            // enabled filter is fetched again to bind the list.
            getSession().getEnabledFilter("FilterSubscriptionDomainByRecipient").setParameterList("recipientIds", recipientIds);

            AlarmPointQueryBuilder hibernateQueryUtil = new AlarmPointQueryBuilder();
            hibernateQueryUtil.setEntityName("et");
            hibernateQueryUtil.setUseAlias(false);
            hibernateQueryUtil.setEntityClass(SubscriptionDomainImpl.class);
            // The organization condition is added to the builder together with a parameter object
            // carrying the person's organization id and an EQUALS operator.
            hibernateQueryUtil.and("et.organization.id = :orgId");
            HibernateQueryUtil.HibernateQueryParameter queryOrgIdParam =
                    new HibernateQueryUtil.HibernateQueryParameter("orgId");
            queryOrgIdParam.setOperator(SearchType.EQUALS);
            queryOrgIdParam.setValue(targetPerson.getOrganization().getId());
            hibernateQueryUtil.addParameter(queryOrgIdParam);
            hibernateQueryUtil.setHibernateSession(getSession());
            Query query = hibernateQueryUtil.getQuery();
            domains = HibernateCastUtil.list(query);
        } finally {
            // disable the filter
            getSession().disableFilter("FilterSubscriptionDomainByRecipient");
        }

        // Returns an empty list only if the query itself returns none; exceptions leave the method
        // after the finally block has disabled the filter.
        return domains;
    }

    private LogProxy getLogProxy() {
        return logProxy;
    }

    @Override
    public boolean checkIfEventDomainNameInUse(Long excludedEventDomainId, String eventDomainName, Long orgId) {
        // Empty names and null organization ids are rejected; excludedEventDomainId is unboxed
        // without a check, so it must be non-null.
        if (StringUtility.isEmptyString(eventDomainName)) {
            throw new AlarmPointInvalidDataException(getLogProxy().format(LogMessages.INVALID_EVENT_DOMAIN_NAME));
        }
        if (orgId == null) {
            throw new AlarmPointInvalidDataException(getLogProxy().format(LogMessages.INVALID_COMPANY_ID));
        }

        String queryString =
                " select count(ev_dmn) " +
                        " from com.mitebex.apex.model.EventDomainImpl as ev_dmn " +
                        " where lower(ev_dmn.name) = lower(:eventDomainName) " +
                        " and ev_dmn.id != :eventDomainId " +
                        " and ev_dmn.organization.id = :orgId";
        Query query = getSession().createQuery(queryString);
        query.setLong("eventDomainId", excludedEventDomainId.longValue());
        query.setString("eventDomainName", eventDomainName);
        query.setLong("orgId", orgId.longValue());
        Long result = (Long) query.uniqueResult();
        boolean eventDomainNameInUse = (result != null && result >= 1);
        // Logs the name and the outcome at debug level before returning it.
        logProxy.getLogger().debug(String.format("Event domain name [%s] in use [%s]", eventDomainName, eventDomainNameInUse));
        return eventDomainNameInUse;
    }

    @Override
    public boolean checkIfEventDomainNameExist(String eventDomainName, long orgId) {
        // An empty name returns false instead of throwing, unlike checkIfEventDomainNameInUse, and
        // no domain id is excluded from the count.
        if (StringUtility.isEmptyString(eventDomainName)) {
            return false;
        }
        String queryString =
                " select count(ev_dmn) " +
                        " from com.mitebex.apex.model.EventDomainImpl as ev_dmn " +
                        " where lower(ev_dmn.name) = lower(:eventDomainName) " +
                        " and ev_dmn.organization.id = :orgId";
        Query query = getSession().createQuery(queryString);
        query.setString("eventDomainName", eventDomainName);
        query.setLong("orgId", orgId);
        Long result = (Long) query.uniqueResult();
        return (result != null && result >= 1);
    }

    @Override
    public Collection<SubscriptionDomain> getAllSelfManagedSubscriptionDomains(Long orgId) {
        // Null organization ids are rejected with INVALID_COMPANY_ID.
        if (orgId == null) {
            throw new AlarmPointInvalidDataException(getLogProxy().format(LogMessages.INVALID_COMPANY_ID));
        }
        String queryString =
                "from com.mitebex.apex.model.SubscriptionDomainImpl where selfManaged=true " +
                        "and organization.id = :orgId";
        Query query = getSession().createQuery(queryString);
        query.setParameter("orgId", orgId);
        return HibernateCastUtil.list(query);
    }

    @Override
    public Collection<SubscriptionDomain> getAllManagedSubscriptionDomains(Long orgId) {
        // Null organization ids are rejected; the query selects managed domains of that
        // organization.
        if (orgId == null) {
            throw new AlarmPointInvalidDataException(getLogProxy().format(LogMessages.INVALID_COMPANY_ID));
        }
        String queryString = "from com.mitebex.apex.model.SubscriptionDomainImpl where managed=true " +
                "and organization.id = :orgId";
        Query query = getSession().createQuery(queryString);
        query.setParameter("orgId", orgId);
        return HibernateCastUtil.list(query);

    }

    /**
     * Gets all subscription domains of the organization.
     */
    @Override
    public Collection<SubscriptionDomain> getAllSubscriptionDomains(Long orgId) {
        // Null organization ids are rejected with INVALID_COMPANY_ID before the query is built.
        if (orgId == null) {
            throw new AlarmPointInvalidDataException(getLogProxy().format(LogMessages.INVALID_COMPANY_ID));
        }
        String queryString = "from com.mitebex.apex.model.SubscriptionDomainImpl" +
                " WHERE organization.id = :orgId ";
        Query query = getSession().createQuery(queryString);
        query.setParameter("orgId", orgId);
        return HibernateCastUtil.list(query);
    }

    /**
     * Gets the subscription domains of the organization that belong to the given application.
     */
    @Override
    public Collection<SubscriptionDomain> getAllSubscriptionDomainsByApplication(Long orgId, Long applicationId) {
        // Both ids are required; a missing application id is reported with
        // INVALID_COMMUNICATION_PLAN.
        if (orgId == null) {
            throw new AlarmPointInvalidDataException(getLogProxy().format(LogMessages.INVALID_COMPANY_ID));
        }
        if (applicationId == null) {
            throw new AlarmPointInvalidDataException(getLogProxy().format(LogMessages.INVALID_COMMUNICATION_PLAN));
        }

        String queryString = "from com.mitebex.apex.model.SubscriptionDomainImpl" +
                " WHERE organization.id = :orgId " +
                " AND engineId = :applicationId ";
        Query query = getSession().createQuery(queryString);
        query.setParameter("orgId", orgId);
        query.setParameter("applicationId", applicationId);
        return HibernateCastUtil.list(query);
    }

    @Override
    public Long countActiveMessagesInDomain(Long domainId) {
        // Counts events of the domain whose status equals EventStatus.ACTIVE.
        return (Long) getSession().createQuery("select count(*) from EventImpl where domain.id = :domainId and status = :active")
                .setParameter("domainId", domainId)
                .setParameter("active", EventStatus.ACTIVE)
                .uniqueResult();
    }

    /**
     * Returns thin subscription domain DTOs of the organization, built from a native SQL query,
     * leaving out deleted domains, domains bound to an application and domains of the
     * 'applications' event domain.
     */
    @Override
    public List<SubscriptionDomain> getNonREBSubscriptionDomainThinDTOs(Long orgId) {
        SQLQuery query = getSession().createSQLQuery("select sd.sub_dmn_id as id, sd.name as name,"
                + " sd.descrion as description, evd.ev_dmn_id as eventDomainId, evd.name as eventDomainName, sd.application_id as engineId, "
                + "sd.message_panel_id as formId from sub_dmn sd "
                + "join ev_dmn evd on sd.ev_dmn_id = evd.ev_dmn_id where sd.org_id = :orgId and sd.deleted_id = -1 and sd.application_id is null "
                + "and evd.name != 'applications' order by upper(sd.name)");
        // Registering SUB_DMN and EV_DMN makes Hibernate flush pending changes to those tables
        // before the native query runs.
        query.addSynchronizedQuerySpace("SUB_DMN");
        query.addSynchronizedQuerySpace("EV_DMN");
        query.addScalar("id", StandardBasicTypes.LONG);
        query.addScalar("name", StandardBasicTypes.STRING);
        query.addScalar("description", StandardBasicTypes.STRING);
        query.addScalar("eventDomainId", StandardBasicTypes.LONG);
        query.addScalar("engineId", StandardBasicTypes.LONG);
        query.addScalar("formId", StandardBasicTypes.LONG);
        query.addScalar("eventDomainName", StandardBasicTypes.STRING);

        query.setParameter("orgId", orgId);
        // aliasToBean creates new SubscriptionDomainImpl objects and sets only the registered
        // aliases, so the results are plain beans, not entities held by the session.
        query.setResultTransformer(Transformers.aliasToBean(SubscriptionDomainImpl.class));
        return HibernateCastUtil.list(query);

    }

	@Override
	public List<Predicate> getAvailablePredicates(Long subscriptionDomainId) {
		StringBuilder selectQuery = new StringBuilder()
		        .append("select edp.pred_id as id, edp.name as name from ev_dmn_pred edp ")
		        .append("join sub_dmn sd on edp.ev_dmn_id = sd.ev_dmn_id ")
		        .append("where sd.sub_dmn_id = :subscriptionDomainId and not exists ")
		        .append("(select 1 from sub_dmn_pred where sub_dmn_id = sd.sub_dmn_id and pred_id = edp.pred_id)");

		SQLQuery sqlQuery = getSession().createSQLQuery(selectQuery.toString());
		
        sqlQuery.addSynchronizedQuerySpace("SUB_DMN");
        sqlQuery.addSynchronizedQuerySpace("EV_DMN_PRED");

		sqlQuery.addScalar("id", StandardBasicTypes.LONG);
		sqlQuery.addScalar("name", StandardBasicTypes.STRING);
		sqlQuery.setParameter("subscriptionDomainId", subscriptionDomainId);

		sqlQuery.setResultTransformer(Transformers.aliasToBean(PredicateImpl.class));

		return HibernateCastUtil.list(sqlQuery);
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public List<Property> getAvailableProperties(Long subscriptionDomainId, Long panelId) {
        String selectQuery;
        // A null or non-positive panel id selects the application branch.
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
        query.addScalar("id", StandardBasicTypes.LONG);
        query.addScalar("name", StandardBasicTypes.STRING);
        query.addScalar("baseTypeDbValue", StandardBasicTypes.INTEGER);
        query.setParameter("subscriptionDomainId", subscriptionDomainId);
        // messagePanelId is bound only for the panel branch, because only that SQL names it.
        if (panelId != null && panelId > 0) {
            query.setParameter("messagePanelId", panelId);
        }
        // Each row becomes a TextProperty bean through its id, name and baseTypeDbValue setters.
        query.setResultTransformer(Transformers.aliasToBean(TextProperty.class));

        return HibernateCastUtil.list(query);
	}

	@SuppressWarnings("unchecked")
	@Override
	public List<PropertyWithMessagePanel> getAllApplicationProperties(Long applicationId) {
		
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
		// Synchronizing on the MessagePanel and Property entity classes makes Hibernate flush
		// pending changes to them before the query; the five scalars feed the bean by alias.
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
    	// YES_NO turns the 'Y'/'N' is_fyi column into a boolean oneWay value.
    	sq.addScalar("oneWay", StandardBasicTypes.YES_NO);
    	sq.setParameter("eventId", Long.valueOf(eventId));
    	
    	sq.setResultTransformer(Transformers.aliasToBean(SubscriptionDomainSummary.class));
    	
        return HibernateCastUtil.list(sq);

	}

	@Override
	public List<SubscriptionDomainSummary> getActiveSubscriptionDomainSummariesInOrg(Long orgId) {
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
		// Each flag column is stored as 'Y' or 'N' and mapped to a boolean with YES_NO.
		query.addScalar("oneWay", StandardBasicTypes.YES_NO);
		query.addScalar("eventDomainName", StandardBasicTypes.STRING);
		query.addScalar("selfManaged", StandardBasicTypes.YES_NO);
		query.addScalar("managed", StandardBasicTypes.YES_NO);

		query.setResultTransformer(Transformers.aliasToBean(SubscriptionDomainSummary.class));
		
		return HibernateCastUtil.list(query);
	}

	@Override
	public long getAllSubscriptionDomainCountInOrg(Long orgId) {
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

		long count = 0L;
		Object obj = query.uniqueResult();
		// The native count comes back as a driver-dependent number type, so it is read through
		// Number; any other result leaves the count at 0.
		if (obj instanceof Number) {
			count = ((Number) obj).longValue();
		}
		return count;
	}

	@Override
	public List<SubscriptionDomainSummary> getSubscriptionDomainSummariesByRoles(Long orgId, List<Long> roleIds) {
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
		// The token is replaced with the role IN clause HibernateQueryUtil builds for roleIds,
		// prefixed with "and"; setInClauseParameters below must use the same name and list so the
		// generated placeholders get values.
		queryString = queryString.replace("$AND_IN_ROLES$", hqu.buildInClause("and", "rl.role_id", "roleIds", roleIds));
		
		SQLQuery query = getSession().createSQLQuery(queryString);
		query.addSynchronizedQuerySpace("SUB_DMN");
		query.addSynchronizedQuerySpace("EV_DMN");
		query.addSynchronizedQuerySpace("SUBSCR_DMN_ROLES");
		query.addSynchronizedQuerySpace("ROLE");
		
		// Binds the values for the placeholders that buildInClause produced.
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
		
		// Same role splice as the summary query, so both see the same role condition.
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
		if (obj instanceof Number) {
			count = ((Number) obj).longValue();
		}

		return count;
	}

	@Override
	public List<SubscriptionDomainSummary> getAllSubscriptionDomainSummariesByForm(Long panelId) {
		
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

	@Override
	public List<SubscriptionDomainSummary> getAllSubscriptionDomainSummariesByApplication(Long applicationId) {
		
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

    /* (non-Javadoc)
     * @see com.mitebex.apex.dao.SubscriptionDAO#getSubscriptionSummaries(com.mitebex.apex.model.Person, com.quabelor.reb.client.subscription.SubscriptionSearchType, com.quabelor.reb.client.subscription.SubscriptionSearchFilter, com.quabelor.reb.client.subscription.SubscriptionSearchSortableField, boolean, int, int)
     */
    @Override
    public BufferedResults<SubscriptionSummary> getSubscriptionSummaries(
            Person user, SubscriptionSearchType searchType,
            SubscriptionSearchFilter searchFilter, SubscriptionSearchSortableField sortingField,
            boolean sortingAscending, int startIndex, int pageSize) {
        // Builds one native query per search type, appends the filter and optional sort, binds
        // parameters, maps rows onto SubscriptionSummary and fills selfOwned and assigned for the
        // user; the total comes from getSubscriptionSummariesCount with the same type and filter.
        BufferedResults<SubscriptionSummary> bufferedResults =
                new BufferedResults<SubscriptionSummary>();

        // A null user or search type returns the empty BufferedResults without running a query.
        if (user != null && searchType != null) {

            StringBuilder queryString = new StringBuilder();

            // Add the select clause
            switch (searchType) {
            // OWN: summaries of subscriptions the user owns.
            case OWN:
                queryString.append(
                        "select sb.sub_id as id, sb.name, sb.description,")
                        .append(" sd.sub_dmn_id as domainId, sd.name as domainName,")
                        .append(" sd.is_managed as managed, sd.is_self_managed as selfManaged,")
                        .append(" sb.owner_id as ownerId,")
                        .append(" ps.first_name as ownerFirstName, ps.last_name as ownerLastName,")
                        .append(" ed.ev_dmn_id as eventDomainId, ed.name as eventDomainName,")
                        .append(" ap.application_id as engineId, ap.name as engineName,")
                        .append(" mp.message_panel_id as formId, mp.name as formName,")
                        .append(" ss.shared, su.directSubscribed from subs sb")
                        .append(" join sub_dmn sd on sb.sub_dmn_id = sd.sub_dmn_id")
                        .append(" join ev_dmn ed on sd.ev_dmn_id = ed.ev_dmn_id")
                        .append(" join recipients rp on rp.recipient_id = :personId")
                        .append(" left outer join persons ps on ps.person_id = sb.owner_id")
                        .append(" left outer join application ap on sd.application_id = ap.application_id")
                        .append(" left outer join message_panel mp on sd.message_panel_id = mp.message_panel_id")
                        .append(" join ( select sbb.sub_id, case when exists (select 1 from sub_perms sm")
                        .append(" where sbb.sub_id = sm.sub_id) then 'Y' else 'N' end as shared from subs sbb) ss")
                        .append(" on sb.sub_id = ss.sub_id join ( select sbb.sub_id, case when exists (select 1")
                        .append(" from sub_recipients sr where sbb.sub_id = sr.sub_id and sr.recipient_id = :personId)")
                        .append("   or exists (select 1 from sub_recipients sr join dvc on dvc.dvc_id = sr.recipient_id")
                        .append(" where sbb.sub_id = sr.sub_id and dvc.person_id = :personId) then 'Y' else 'N' end as directSubscribed")
                        .append(" from subs sbb) su on sb.sub_id = su.sub_id")
                        .append(" where sb.deleted_id =  -1")
                        .append(" and sd.deleted_id =  -1")
                        .append(" and rp.org_id = sd.org_id and ( sb.owner_id = :personId )");
                break;
            // MANAGE: summaries of every subscription in the user's organization that the user
            // does not own.
            case MANAGE:
                queryString.append(
                        "select sb.sub_id as id, sb.name, sb.description,")
                        .append(" sd.sub_dmn_id as domainId, sd.name as domainName,")
                        .append(" sd.is_managed as managed, sd.is_self_managed as selfManaged,")
                        .append(" sb.owner_id as ownerId,")
                        .append(" ps.first_name as ownerFirstName, ps.last_name as ownerLastName,")
                        .append(" ed.ev_dmn_id as eventDomainId, ed.name as eventDomainName,")
                        .append(" ap.application_id as engineId, ap.name as engineName,")
                        .append(" mp.message_panel_id as formId, mp.name as formName,")
                        .append(" ss.shared, su.directSubscribed from subs sb")
                        .append(" join sub_dmn sd on sb.sub_dmn_id = sd.sub_dmn_id")
                        .append(" join ev_dmn ed on sd.ev_dmn_id = ed.ev_dmn_id")
                        .append(" join recipients rp on rp.recipient_id = :personId")
                        .append(" left outer join persons ps on ps.person_id = sb.owner_id")
                        .append(" left outer join application ap on sd.application_id = ap.application_id")
                        .append(" left outer join message_panel mp on sd.message_panel_id = mp.message_panel_id")
                        .append(" join ( select sbb.sub_id, case when exists (select 1 from sub_perms sm")
                        .append(" where sbb.sub_id = sm.sub_id) then 'Y' else 'N' end as shared from subs sbb) ss")
                        .append(" on sb.sub_id = ss.sub_id join ( select sbb.sub_id, case when exists (select 1")
                        .append(" from sub_recipients sr where sbb.sub_id = sr.sub_id and sr.recipient_id = :personId)")
                        .append("   or exists (select 1 from sub_recipients sr join dvc on dvc.dvc_id = sr.recipient_id")
                        .append(" where sbb.sub_id = sr.sub_id and dvc.person_id = :personId) then 'Y' else 'N' end as directSubscribed")
                        .append(" from subs sbb) su on sb.sub_id = su.sub_id")
                        .append(" where sb.deleted_id =  -1")
                        .append(" and sd.deleted_id =  -1")
                        .append(" and rp.org_id = sd.org_id and ( sb.owner_id != :personId )");
                break;
            // RECEIVE: subscriptions whose direct recipients include the user, one of the user's
            // devices, or a group, team or dynamic team the user belongs to; the WITH block must
            // precede the select.
            case RECEIVE:
                queryString.append(
                        "WITH root_members_leading_to_person AS (\n"
                        + "    -- 1. Get all traversable \"root\" recipients from direct subscribers\n"
                        + "    -- such that the given personId is \"reachable\" from this from recipient.\n"
                        + "    -- We only care about group, team, or dynamic team subscribers since only\n"
                        + "    -- those types are traversable.\n"
                        + "    SELECT\n"
                        + "        mems.chain[1] AS root_recipient_id -- this is the root of the chain, i.e. the direct subscriber\n"
                        + "    FROM retrieve_members(array(\n"
                        + "        -- Here we select all group/team/dynamic team recipients that are direct subscribers,\n"
                        + "        -- and pass them in an array to retrieve members\n"
                        + "        SELECT DISTINCT sr.recipient_id\n"
                        + "        FROM sub_recipients sr\n"
                        + "        INNER JOIN recipients r ON sr.recipient_id = r.recipient_id\n"
                        + "        WHERE r.org_id = :org_id\n"
                        + "          AND r.deleted_id = -1\n"
                        + "          AND (r.recipient_cat = 'GROUP' OR r.recipient_cat = 'TEAM' OR r.recipient_cat = 'DYNAMIC_TEAM')\n"
                        + "        )) AS mems\n"
                        + "    -- Here is the \"such that\"... we only care about chains ending with our person ID.\n"
                        + "    WHERE mems.recipient_cat = 'PERSON' -- this is the end of the chain\n"
                        + "      AND mems.recipient_id = :personId -- and we only care about our personId\n"
                        + "\n"
                        + "    UNION\n"
                        + "\n"
                        + "    -- 2. Add the recipient himself in case he is a direct recipient\n"
                        + "    SELECT :personId AS root_recipient_id\n"
                        + "\n"
                        + "    UNION\n"
                        + "\n"
                        + "    -- 3. Add his devices in case his device is a direct recipient\n"
                        + "    SELECT dvc.dvc_id AS root_recipient_id\n"
                        + "    FROM dvc\n"
                        + "    WHERE dvc.person_id = :personId\n"
                        + "      AND dvc.deleted_id = -1\n"
                        + ")\n"
                        + "select sb.sub_id as id, sb.name, sb.description,")
                        .append(" sd.sub_dmn_id as domainId, sd.name as domainName,")
                        .append(" sd.is_managed as managed, sd.is_self_managed as selfManaged,")
                        .append(" sb.owner_id as ownerId,")
                        .append(" ps.first_name as ownerFirstName, ps.last_name as ownerLastName,")
                        .append(" ed.ev_dmn_id as eventDomainId, ed.name as eventDomainName,")
                        .append(" ap.application_id as engineId, ap.name as engineName,")
                        .append(" mp.message_panel_id as formId, mp.name as formName,")
                        .append(" ss.shared, su.directSubscribed from subs sb")
                        .append(" join sub_dmn sd on sb.sub_dmn_id = sd.sub_dmn_id")
                        .append(" join ev_dmn ed on sd.ev_dmn_id = ed.ev_dmn_id")
                        .append(" join recipients rp on rp.recipient_id = :personId")
                        .append(" left outer join persons ps on ps.person_id = sb.owner_id")
                        .append(" left outer join application ap on sd.application_id = ap.application_id")
                        .append(" left outer join message_panel mp on sd.message_panel_id = mp.message_panel_id")
                        .append(" join ( select sbb.sub_id, case when exists (select 1 from sub_perms sm")
                        .append(" where sbb.sub_id = sm.sub_id) then 'Y' else 'N' end as shared from subs sbb) ss")
                        .append(" on sb.sub_id = ss.sub_id join ( select sbb.sub_id, case when exists (select 1")
                        .append(" from sub_recipients sr where sbb.sub_id = sr.sub_id and sr.recipient_id = :personId)")
                        .append("   or exists (select 1 from sub_recipients sr join dvc on dvc.dvc_id = sr.recipient_id")
                        .append(" where sbb.sub_id = sr.sub_id and dvc.person_id = :personId) then 'Y' else 'N' end as directSubscribed")
                        .append(" from subs sbb) su on sb.sub_id = su.sub_id")
                        .append(" where sb.deleted_id =  -1")
                        .append(" and sd.deleted_id =  -1")
                        .append(" and rp.org_id = sd.org_id and ( EXISTS (\n"
                                + "        SELECT 1\n"
                                + "        FROM root_members_leading_to_person rmltp\n"
                                + "        INNER JOIN sub_recipients sr ON rmltp.root_recipient_id = sr.recipient_id\n"
                                + "        WHERE sr.sub_id = sb.sub_id)\n"
                                + " )");
                break;
            // SHARED: subscriptions with a permission row for the user or for a role the user
            // holds.
            case SHARED:
                queryString.append(
                        "select sb.sub_id as id, sb.name, sb.description,")
                        .append(" sd.sub_dmn_id as domainId, sd.name as domainName,")
                        .append(" sd.is_managed as managed, sd.is_self_managed as selfManaged,")
                        .append(" sb.owner_id as ownerId,")
                        .append(" ps.first_name as ownerFirstName, ps.last_name as ownerLastName,")
                        .append(" ed.ev_dmn_id as eventDomainId, ed.name as eventDomainName,")
                        .append(" ap.application_id as engineId, ap.name as engineName,")
                        .append(" mp.message_panel_id as formId, mp.name as formName,")
                        .append(" ss.shared, su.directSubscribed from subs sb")
                        .append(" join sub_dmn sd on sb.sub_dmn_id = sd.sub_dmn_id")
                        .append(" join ev_dmn ed on sd.ev_dmn_id = ed.ev_dmn_id")
                        .append(" join recipients rp on rp.recipient_id = :personId")
                        .append(" left outer join persons ps on ps.person_id = sb.owner_id")
                        .append(" left outer join application ap on sd.application_id = ap.application_id")
                        .append(" left outer join message_panel mp on sd.message_panel_id = mp.message_panel_id")
                        .append(" join ( select sbb.sub_id, case when exists (select 1 from sub_perms sm")
                        .append(" where sbb.sub_id = sm.sub_id) then 'Y' else 'N' end as shared from subs sbb) ss")
                        .append(" on sb.sub_id = ss.sub_id join ( select sbb.sub_id, case when exists (select 1")
                        .append(" from sub_recipients sr where sbb.sub_id = sr.sub_id and sr.recipient_id = :personId)")
                        .append("   or exists (select 1 from sub_recipients sr join dvc on dvc.dvc_id = sr.recipient_id")
                        .append(" where sbb.sub_id = sr.sub_id and dvc.person_id = :personId) then 'Y' else 'N' end as directSubscribed")
                        .append(" from subs sbb) su on sb.sub_id = su.sub_id")
                        .append(" where sb.deleted_id =  -1")
                        .append(" and sd.deleted_id =  -1")
                        .append(" and rp.org_id = sd.org_id and ( exists (select 1 from sub_perms sp")
                        .append(" where sb.sub_id = sp.sub_id and (sp.person_id = :personId ")
                        .append(" or exists (select 1 from persons_func pf where pf.person_id = :personId")
                        .append(" and pf.func_id = sp.role_id)) ))");
                break;
            // RECEIVE_SHARED: the shared condition OR the received condition, with the WITH block
            // first.
            case RECEIVE_SHARED:
                queryString.append(
                        "WITH root_members_leading_to_person AS (\n"
                         + "    -- 1. Get all traversable \"root\" recipients from direct subscribers\n"
                         + "    -- such that the given personId is \"reachable\" from this from recipient.\n"
                         + "    -- We only care about group, team, or dynamic team subscribers since only\n"
                         + "    -- those types are traversable.\n"
                         + "    SELECT\n"
                         + "        mems.chain[1] AS root_recipient_id -- this is the root of the chain, i.e. the direct subscriber\n"
                         + "    FROM retrieve_members(array(\n"
                         + "        -- Here we select all group/team/dynamic team recipients that are direct subscribers,\n"
                         + "        -- and pass them in an array to retrieve members\n"
                         + "        SELECT DISTINCT sr.recipient_id\n"
                         + "        FROM sub_recipients sr\n"
                         + "        INNER JOIN recipients r ON sr.recipient_id = r.recipient_id\n"
                         + "        WHERE r.org_id = :org_id\n"
                         + "          AND r.deleted_id = -1\n"
                         + "          AND (r.recipient_cat = 'GROUP' OR r.recipient_cat = 'TEAM' OR r.recipient_cat = 'DYNAMIC_TEAM')\n"
                         + "        )) AS mems\n"
                         + "    -- Here is the \"such that\"... we only care about chains ending with our person ID.\n"
                         + "    WHERE mems.recipient_cat = 'PERSON' -- this is the end of the chain\n"
                         + "      AND mems.recipient_id = :personId -- and we only care about our personId\n"
                         + "\n"
                         + "    UNION\n"
                         + "\n"
                         + "    -- 2. Add the recipient himself in case he is a direct recipient\n"
                         + "    SELECT :personId AS root_recipient_id\n"
                         + "\n"
                         + "    UNION\n"
                         + "\n"
                         + "    -- 3. Add his devices in case his device is a direct recipient\n"
                         + "    SELECT dvc.dvc_id AS root_recipient_id\n"
                         + "    FROM dvc\n"
                         + "    WHERE dvc.person_id = :personId\n"
                         + "      AND dvc.deleted_id = -1\n"
                         + ")\n"
                        + "select sb.sub_id as id, sb.name, sb.description,")
                        .append(" sd.sub_dmn_id as domainId, sd.name as domainName,")
                        .append(" sd.is_managed as managed, sd.is_self_managed as selfManaged,")
                        .append(" sb.owner_id as ownerId,")
                        .append(" ps.first_name as ownerFirstName, ps.last_name as ownerLastName,")
                        .append(" ed.ev_dmn_id as eventDomainId, ed.name as eventDomainName,")
                        .append(" ap.application_id as engineId, ap.name as engineName,")
                        .append(" mp.message_panel_id as formId, mp.name as formName,")
                        .append(" ss.shared, su.directSubscribed from subs sb")
                        .append(" join sub_dmn sd on sb.sub_dmn_id = sd.sub_dmn_id")
                        .append(" join ev_dmn ed on sd.ev_dmn_id = ed.ev_dmn_id")
                        .append(" join recipients rp on rp.recipient_id = :personId")
                        .append(" left outer join persons ps on ps.person_id = sb.owner_id")
                        .append(" left outer join application ap on sd.application_id = ap.application_id")
                        .append(" left outer join message_panel mp on sd.message_panel_id = mp.message_panel_id")
                        .append(" join ( select sbb.sub_id, case when exists (select 1 from sub_perms sm")
                        .append(" where sbb.sub_id = sm.sub_id) then 'Y' else 'N' end as shared from subs sbb) ss")
                        .append(" on sb.sub_id = ss.sub_id join ( select sbb.sub_id, case when exists (select 1")
                        .append(" from sub_recipients sr where sbb.sub_id = sr.sub_id and sr.recipient_id = :personId)")
                        .append("   or exists (select 1 from sub_recipients sr join dvc on dvc.dvc_id = sr.recipient_id")
                        .append(" where sbb.sub_id = sr.sub_id and dvc.person_id = :personId) then 'Y' else 'N' end as directSubscribed")
                        .append(" from subs sbb) su on sb.sub_id = su.sub_id")
                        .append(" where sb.deleted_id =  -1")
                        .append(" and sd.deleted_id =  -1")
                        .append(" and rp.org_id = sd.org_id and ( exists (select 1 from sub_perms sp")
                        .append(" where sb.sub_id = sp.sub_id and (sp.person_id = :personId ")
                        .append(" or exists (select 1 from persons_func pf where pf.person_id = :personId")
                        .append(" and pf.func_id = sp.role_id)) ) or ( EXISTS (\n"
                        + "        SELECT 1\n"
                        + "        FROM root_members_leading_to_person rmltp\n"
                        + "        INNER JOIN sub_recipients sr ON rmltp.root_recipient_id = sr.recipient_id\n"
                        + "        WHERE sr.sub_id = sb.sub_id)\n"
                        + " ))");
                break;
            // Any other search type falls back to the OWN query.
            default:
                queryString.append(
                        "select sb.sub_id as id, sb.name, sb.description,")
                        .append(" sd.sub_dmn_id as domainId, sd.name as domainName,")
                        .append(" sd.is_managed as managed, sd.is_self_managed as selfManaged,")
                        .append(" sb.owner_id as ownerId,")
                        .append(" ps.first_name as ownerFirstName, ps.last_name as ownerLastName,")
                        .append(" ed.ev_dmn_id as eventDomainId, ed.name as eventDomainName,")
                        .append(" ap.application_id as engineId, ap.name as engineName,")
                        .append(" mp.message_panel_id as formId, mp.name as formName,")
                        .append(" ss.shared, su.directSubscribed from subs sb")
                        .append(" join sub_dmn sd on sb.sub_dmn_id = sd.sub_dmn_id")
                        .append(" join ev_dmn ed on sd.ev_dmn_id = ed.ev_dmn_id")
                        .append(" join recipients rp on rp.recipient_id = :personId")
                        .append(" left outer join persons ps on ps.person_id = sb.owner_id")
                        .append(" left outer join application ap on sd.application_id = ap.application_id")
                        .append(" left outer join message_panel mp on sd.message_panel_id = mp.message_panel_id")
                        .append(" join ( select sbb.sub_id, case when exists (select 1 from sub_perms sm")
                        .append(" where sbb.sub_id = sm.sub_id) then 'Y' else 'N' end as shared from subs sbb) ss")
                        .append(" on sb.sub_id = ss.sub_id join ( select sbb.sub_id, case when exists (select 1")
                        .append(" from sub_recipients sr where sbb.sub_id = sr.sub_id and sr.recipient_id = :personId)")
                        .append("   or exists (select 1 from sub_recipients sr join dvc on dvc.dvc_id = sr.recipient_id")
                        .append(" where sbb.sub_id = sr.sub_id and dvc.person_id = :personId) then 'Y' else 'N' end as directSubscribed")
                        .append(" from subs sbb) su on sb.sub_id = su.sub_id")
                        .append(" where sb.deleted_id =  -1")
                        .append(" and sd.deleted_id =  -1")
                        .append(" and rp.org_id = sd.org_id and ( sb.owner_id = :personId )");
                break;
            }

            // The filter text is appended straight after the type's WHERE conditions; the count
            // query appends the same filter, so the page and the total cover the same rows.
            queryString.append(
                    SubscriptionSearchFilterUtil.buildFilterClause(searchFilter));

            // Without a sorting field no ORDER BY is added and row order is left to the database.
            if (sortingField != null) {
                queryString.append(
                        SubscriptionSearchSortingUtil.buildOrderByClause(
                                sortingField, sortingAscending));
            }

            // The registered table spaces make Hibernate flush pending changes to those tables
            // before the native query runs.
            SQLQuery query = getSession().createSQLQuery(queryString.toString());
            query.addSynchronizedQuerySpace("SUBS");
            query.addSynchronizedQuerySpace("SUB_DMN");
            query.addSynchronizedQuerySpace("EV_DMN");
            query.addSynchronizedQuerySpace("SUB_RECIPIENTS");
            query.addSynchronizedQuerySpace("APPLICATION");
            query.addSynchronizedQuerySpace("MESSAGE_PANEL");

            // personId appears in every variant, so it is always bound.
            query.setParameter("personId", user.getId());
            // org_id is bound only for the two variants whose WITH block names it; the other texts
            // lack that parameter.
            if (searchType == SubscriptionSearchType.RECEIVE
                || searchType == SubscriptionSearchType.RECEIVE_SHARED) {
                query.setParameter("org_id", user.getOrgId());
            }

            // Add the restrictions
            query = (SQLQuery) SubscriptionSearchFilterUtil.setFilterParameters(searchFilter, query);

            // Add the result columns and the transformer
            query.addScalar("id", StandardBasicTypes.LONG);
            // The registered scalars must match the select aliases; aliasToBean then sets each
            // SubscriptionSummary property of the same name.
            query.addScalar("name", StandardBasicTypes.STRING);
            query.addScalar("description", StandardBasicTypes.STRING);
            query.addScalar("domainId", StandardBasicTypes.LONG);
            query.addScalar("domainName", StandardBasicTypes.STRING);
            query.addScalar("managed", StandardBasicTypes.YES_NO);
            query.addScalar("selfManaged", StandardBasicTypes.YES_NO);
            query.addScalar("eventDomainId", StandardBasicTypes.LONG);
            query.addScalar("eventDomainName", StandardBasicTypes.STRING);
            query.addScalar("engineId", StandardBasicTypes.LONG);
            query.addScalar("engineName", StandardBasicTypes.STRING);
            query.addScalar("formId", StandardBasicTypes.LONG);
            query.addScalar("formName", StandardBasicTypes.STRING);
            query.addScalar("ownerId", StandardBasicTypes.LONG);
            query.addScalar("ownerFirstName", StandardBasicTypes.STRING);
            query.addScalar("ownerLastName", StandardBasicTypes.STRING);
            query.addScalar("shared", StandardBasicTypes.YES_NO);
            query.addScalar("directSubscribed", StandardBasicTypes.YES_NO);
            query.setResultTransformer(
                    Transformers.aliasToBean(SubscriptionSummary.class));

            // A positive start index becomes the row offset and a positive page size the row
            // limit; zero leaves either unset.
            if (startIndex > 0) {
                query.setFirstResult(startIndex);
            }
            if (pageSize > 0) {
                query.setMaxResults(pageSize);
            }

            List<SubscriptionSummary> results = HibernateCastUtil.list(query);
            for (SubscriptionSummary s : results) {
                // selfOwned compares the owner id with the user's id; owner 42 and user 42 give
                // true, and a null owner gives false.
                if (s.getOwnerId() != null) {
                    s.setSelfOwned(s.getOwnerId().longValue() == user.getId());
                } else {
                    s.setSelfOwned(false);
                }
                // Subscriptions not owned by this user are marked as assigned,
                // unless the user is a company admin
                s.setAssigned(
                        !s.isSelfOwned() && !user.isCompanyAdmin());
            }

            // The total ignores startIndex and pageSize, so it counts all matching rows.
            long totalCount = getSubscriptionSummariesCount(
                    user.getId(), user.getOrgId(), searchType, searchFilter);
            bufferedResults.setStartIndex(startIndex);
            bufferedResults.setBufferSize(pageSize);
            bufferedResults.setTotalSize(totalCount);
            bufferedResults.setResults(results);
        }
        return bufferedResults;
    }

    /* (non-Javadoc)
     * @see com.mitebex.apex.dao.SubscriptionDAO#getOwnedSubscriptionsCount(com.mitebex.apex.model.Person)
     */
    @Override
    public long getOwnedSubscriptionsCount(Person user) {
        // Counts subscriptions for a user: company admins and holders of either view-all or
        // edit-all permission get every live subscription of the organization, everyone else only
        // the ones they own; a null user gives 0.
        long count = 0;

        if (user != null) {
            StringBuilder queryString = new StringBuilder();

            // Add the select clause
            if (user.isCompanyAdmin() || user.hasPermission("ability.act.ViewAllSubscriptions")
                    || user.hasPermission("ability.act.EditAllSubscriptions")) {
                // Admin-level users: no ownership condition, so every live subscription of the
                // organization counts.
                queryString.append(
                        "select count(*) ")
                        .append(" from subs sb")
                        .append(" join sub_dmn sd on sb.sub_dmn_id = sd.sub_dmn_id")
                        .append(" join ev_dmn ed on sd.ev_dmn_id = ed.ev_dmn_id")
                        .append(" join recipients rp on rp.recipient_id = :personId")
                        .append(" left outer join persons ps on ps.person_id = sb.owner_id")
                        .append(" left outer join application ap on sd.application_id = ap.application_id")
                        .append(" left outer join message_panel mp on sd.message_panel_id = mp.message_panel_id")
                        .append(" join ( select sbb.sub_id, case when exists (select 1 from sub_perms sm")
                        .append(" where sbb.sub_id = sm.sub_id) then 'Y' else 'N' end as shared from subs sbb) ss")
                        .append(" on sb.sub_id = ss.sub_id join ( select sbb.sub_id, case when exists (select 1")
                        .append(" from sub_recipients sr where sbb.sub_id = sr.sub_id and sr.recipient_id = :personId)")
                        .append("   or exists (select 1 from sub_recipients sr join dvc on dvc.dvc_id = sr.recipient_id")
                        .append(" where sbb.sub_id = sr.sub_id and dvc.person_id = :personId) then 'Y' else 'N' end as directSubscribed")
                        .append(" from subs sbb) su on sb.sub_id = su.sub_id")
                        .append(" where sb.deleted_id =  -1")
                        .append(" and sd.deleted_id =  -1")
                        .append(" and rp.org_id = sd.org_id");
            } else {
                // Other users: the count is limited to subscriptions owned by the user.
                queryString.append(
                        "select count(*) ")
                        .append(" from subs sb")
                        .append(" join sub_dmn sd on sb.sub_dmn_id = sd.sub_dmn_id")
                        .append(" join ev_dmn ed on sd.ev_dmn_id = ed.ev_dmn_id")
                        .append(" join recipients rp on rp.recipient_id = :personId")
                        .append(" left outer join persons ps on ps.person_id = sb.owner_id")
                        .append(" left outer join application ap on sd.application_id = ap.application_id")
                        .append(" left outer join message_panel mp on sd.message_panel_id = mp.message_panel_id")
                        .append(" join ( select sbb.sub_id, case when exists (select 1 from sub_perms sm")
                        .append(" where sbb.sub_id = sm.sub_id) then 'Y' else 'N' end as shared from subs sbb) ss")
                        .append(" on sb.sub_id = ss.sub_id join ( select sbb.sub_id, case when exists (select 1")
                        .append(" from sub_recipients sr where sbb.sub_id = sr.sub_id and sr.recipient_id = :personId)")
                        .append("   or exists (select 1 from sub_recipients sr join dvc on dvc.dvc_id = sr.recipient_id")
                        .append(" where sbb.sub_id = sr.sub_id and dvc.person_id = :personId) then 'Y' else 'N' end as directSubscribed")
                        .append(" from subs sbb) su on sb.sub_id = su.sub_id")
                        .append(" where sb.deleted_id =  -1")
                        .append(" and sd.deleted_id =  -1")
                        .append(" and rp.org_id = sd.org_id")
                        .append(" and ( sb.owner_id = :personId )");
            }

            SQLQuery query = getSession().createSQLQuery(queryString.toString());
            query.setParameter("personId", user.getId());

            // The native count is read through Number because its Java type depends on the driver;
            // anything else leaves 0.
            Object result = query.uniqueResult();
            if (result instanceof Number) {
                count = ((Number) result).longValue();
            }
        }

        return count;
    }	
	@Override
	@SuppressWarnings("unchecked")
	public List<SubscriptionPredicateValue> getSubscriptionValues(List<Long> subscriptionIds)
	{
		List<SubscriptionPredicateValue> values = new ArrayList<SubscriptionPredicateValue>();
		if(subscriptionIds != null && !subscriptionIds.isEmpty())
		{
			HibernateQueryUtil queryUtil = new HibernateQueryUtil();
			
			String queryPropertyString = "from SubscriptionPropertyValueImpl sv$PLACE_HOLDER_IN_SUBSCRIPTIONS$";
			// The token is replaced with a where clause on sv.subscription.id generated for the id
			// list, and setInClauseParameters binds its placeholders under the same name.
			queryPropertyString = queryPropertyString.replace("$PLACE_HOLDER_IN_SUBSCRIPTIONS$", queryUtil.buildInClause("where", "sv.subscription.id", "subscriptionIds", subscriptionIds));
			
			Query queryProperty = getSession().createQuery(queryPropertyString);
			queryUtil.setInClauseParameters(queryProperty, "subscriptionIds", subscriptionIds);
			values.addAll((List<SubscriptionPredicateValue>)HibernateCastUtil.list(queryProperty));
			
			// The space before the token keeps "sv" apart from the generated where clause; the
			// property query has none because its text ends right after "sv".
			String queryPredicateString = "from PredicateValueImpl sv $PLACE_HOLDER_IN_SUBSCRIPTIONS$";
			queryPredicateString = queryPredicateString.replace("$PLACE_HOLDER_IN_SUBSCRIPTIONS$", queryUtil.buildInClause("where", "sv.subscription.id", "subscriptionIds", subscriptionIds));
			
			Query queryPredicate = getSession().createQuery(queryPredicateString);
			queryUtil.setInClauseParameters(queryPredicate, "subscriptionIds", subscriptionIds);
			values.addAll((List<SubscriptionPredicateValue>)HibernateCastUtil.list(queryPredicate));
		}
		return values;
	}
	
	@Override
	@SuppressWarnings("unchecked")
	public Map<Long, List<Person>> getSubscriptionManagerMap(List<Long> subscriptionIds)
	{
		Map<Long, List<Person>> managerMap = new HashMap<Long, List<Person>>();
		if(subscriptionIds != null && !subscriptionIds.isEmpty())
		{
			HibernateQueryUtil queryUtil = new HibernateQueryUtil();
			
			String queryString = "select sb.sub_id, ps.person_id, ps.first_name, ps.last_name from persons ps join sub_managers sm on ps.person_id = sm.person_id join subs sb on sm.sub_id = sb.sub_id$PLACE_HOLDER_IN_SUBSCRIPTIONS$";
			queryString = queryString.replace("$PLACE_HOLDER_IN_SUBSCRIPTIONS$", queryUtil.buildInClause("where", "sb.sub_id", "subscriptionIds", subscriptionIds));

			SQLQuery query = getSession().createSQLQuery(queryString);
			queryUtil.setInClauseParameters(query, "subscriptionIds", subscriptionIds);
			
			List<Object[]> queryResults = (List<Object[]>)HibernateCastUtil.list(query);
			List<Person> managers;			
			Person person;

			Long subscriptionId;
			for (Object[] row : queryResults)
			{
				// Ids are read through Number since the native column type depends on the driver.
				subscriptionId = ((Number)row[0]).longValue();
				person = new PersonImpl();
				person.setId(((Number)row[1]).longValue());
				person.setFirstName((String)row[2]);
				person.setLastName((String)row[3]);
				// The first manager of a subscription creates its list; later managers are
				// appended in row order.
				if (managerMap.containsKey(subscriptionId))
				{
					managerMap.get(subscriptionId).add(person);
				}
				else
				{
					managers = new ArrayList<Person>();
					managers.add(person);
					managerMap.put(subscriptionId, managers);
				}
			}
		}		
		return managerMap;
	}
	
	@Override
	@SuppressWarnings("unchecked")
	public Map<Long, Person> getSubscriptionOwnerMap(List<Long> subscriptionIds)
	{
		Map<Long, Person> ownerMap = new HashMap<Long, Person>();
		if(subscriptionIds != null && !subscriptionIds.isEmpty())
		{
			HibernateQueryUtil queryUtil = new HibernateQueryUtil();
			
			String queryString = "select sb.sub_id, ps.person_id, ps.first_name, ps.last_name from persons ps join subs sb on sb.owner_id = ps.person_id$PLACE_HOLDER_IN_SUBSCRIPTIONS$";
			queryString = queryString.replace("$PLACE_HOLDER_IN_SUBSCRIPTIONS$", queryUtil.buildInClause("where", "sb.sub_id", "subscriptionIds", subscriptionIds));

			SQLQuery query = getSession().createSQLQuery(queryString);
			query.addSynchronizedQuerySpace("SUBS");
			query.addSynchronizedQuerySpace("PERSONS");
			queryUtil.setInClauseParameters(query, "subscriptionIds", subscriptionIds);
			
			List<Object[]> queryResults = (List<Object[]>)HibernateCastUtil.list(query);
			Person person;

			Long subscriptionId;
			for (Object[] row : queryResults)
			{
				subscriptionId = ((Number)row[0]).longValue();
				person = new PersonImpl();
				person.setId(((Number)row[1]).longValue());
				person.setFirstName((String)row[2]);
				person.setLastName((String)row[3]);
				// A subscription has one owner, so each id is put once.
				ownerMap.put(subscriptionId, person);
			}
		}		
		return ownerMap;
	}
	
	@Override
	@SuppressWarnings("unchecked")
	public Map<Long, Boolean> getSubscriptionSoleRecipientFlagMap(List<Long> subscriptionIds, Long personId)
	{
		Map<Long, Boolean> result = new HashMap<Long, Boolean>();
		if(subscriptionIds != null && !subscriptionIds.isEmpty() && personId != null)
		{
			HibernateQueryUtil queryUtil = new HibernateQueryUtil();
			
			String queryString =  new StringBuilder().append("select sb.sub_id as id, so.soleRecipient ")
					.append("from subs sb ")
					.append("join ")
					.append("( ")
					.append("select sbb.sub_id, case ")
					.append("when exists (select 1 from sub_recipients sr where sr.sub_id = sbb.sub_id and sr.recipient_id != :personId and sr.recipient_id not in (select dvc_id from dvc where person_id = :personId)) then 'N' ")
					.append("else 'Y' ")
					.append("end as soleRecipient ")
					.append("from subs sbb")
					.append(") so ")
					.append("on sb.sub_id = so.sub_id")
					.append("$PLACE_HOLDER_IN_SUBSCRIPTIONS$").toString();
			
			// The generated where clause restricts the outer query to the listed subscription ids.
			queryString = queryString.replace("$PLACE_HOLDER_IN_SUBSCRIPTIONS$", queryUtil.buildInClause("where", "sb.sub_id", "subscriptionIds", subscriptionIds));
			
			SQLQuery query = getSession().createSQLQuery(queryString);
			query.addSynchronizedQuerySpace("SUBS");
			query.addSynchronizedQuerySpace("SUB_RECIPIENTS");

			query.addScalar("id", StandardBasicTypes.LONG);
			query.addScalar("soleRecipient", StandardBasicTypes.YES_NO);
			queryUtil.setInClauseParameters(query, "subscriptionIds", subscriptionIds);	
			query.setParameter("personId", personId);
			// Rows are mapped onto SubscriptionSummary only to reuse its id and soleRecipient
			// properties.
			query.setResultTransformer(Transformers.aliasToBean(SubscriptionSummary.class));
			
			List<SubscriptionSummary> queryResults = (List<SubscriptionSummary>)HibernateCastUtil.list(query);			
			for (SubscriptionSummary s : queryResults)
			{
				result.put(s.getId(), s.isSoleRecipient());
			}
		}		
		return result;
	}
	
	@Override
	@SuppressWarnings("unchecked")
	public Map<Long, Boolean> getSubscriptionIndirectlySubscribedFlagMap(List<Long> subscriptionIds, Long personId)
	{
		Map<Long, Boolean> result = new HashMap<Long, Boolean>();
		if(subscriptionIds != null && !subscriptionIds.isEmpty() && personId != null)
		{
			SQLQuery query = getSession().createSQLQuery(
					"select sb.sub_id as id, so.indirectSubscribed from subs sb   join (    select sbb.sub_id,      (case         when exists (          select 1           from (            select *             from retrieve_members(array(select recipient_id from sub_recipients where sub_id = sbb.sub_id)) y            where y.recipient_id = :personId              and (y.path like 'GROUP%' or y.path like 'DYNAMIC_TEAM%')          ) e         ) then 'Y'         else 'N'       end) as indirectSubscribed     from subs sbb    where sbb.sub_id in (:subscriptionIds)  ) so on sb.sub_id = so.sub_id ");
			
			query.addSynchronizedQuerySpace("SUBS");
			query.addSynchronizedQuerySpace("SUB_RECIPIENTS");

			query.addScalar("id", StandardBasicTypes.LONG);
			query.addScalar("indirectSubscribed", StandardBasicTypes.YES_NO);
			// The ids are bound as a plain IN list here rather than through the HibernateQueryUtil
			// splice used by the neighbouring methods.
			query.setParameterList("subscriptionIds", subscriptionIds);	
			query.setParameter("personId", personId);
			query.setResultTransformer(Transformers.aliasToBean(SubscriptionSummary.class));

			
			List<SubscriptionSummary> queryResults = (List<SubscriptionSummary>)HibernateCastUtil.list(query);
			for (SubscriptionSummary s : queryResults)
			{
				result.put(s.getId(), s.isIndirectSubscribed());
			}
		}
		return result;
	}
	
	@Override
	@SuppressWarnings("unchecked")
	public Map<Long, List<SubscriptionPermission>> getSubscriptionPermissionMap(List<Long> subscriptionIds, Long personId)
	{
		Map<Long, List<SubscriptionPermission>> permissionMap = new HashMap<Long, List<SubscriptionPermission>>();
		if(subscriptionIds != null && !subscriptionIds.isEmpty() && personId != null)
		{
			HibernateQueryUtil queryUtil = new HibernateQueryUtil();
			
			String queryString = "select sp.sub_perms_id as id, sp.sub_id as subscriptionId, sp.person_id as personId, sp.role_id as roleId, sp.is_self_subscribe as selfSubscribe, sp.is_subscribe_others as subscribeOthers, sp.is_view_rules as viewRules, sp.is_edit_sub as editSub, ps.first_name as personFirstName, ps.last_name as personLastName, rl.name as roleName, rp.target_name as targetName from sub_perms sp left outer join persons ps on sp.person_id = ps.person_id left outer join recipients rp on sp.person_id = rp.recipient_id left outer join role rl on sp.role_id = rl.role_id$PLACE_HOLDER_IN_SUBSCRIPTIONS$ and (sp.person_id = :personId or exists (select 1 from persons_func pf where pf.person_id = :personId and pf.func_id = sp.role_id))";
			// The generated where clause must come first because the text continues with "and" for
			// the person condition.
			queryString = queryString.replace("$PLACE_HOLDER_IN_SUBSCRIPTIONS$", queryUtil.buildInClause("where", "sp.sub_id", "subscriptionIds", subscriptionIds));
			
			SQLQuery query = getSession().createSQLQuery(queryString);
			query.addSynchronizedQuerySpace("SUBS");
			query.addSynchronizedQuerySpace("PERSONS");
			
			// Registers the twelve permission aliases the select list produces.
			addScalarToSubscriptionPermissionQuery(query);
			queryUtil.setInClauseParameters(query, "subscriptionIds", subscriptionIds);
			query.setParameter("personId", personId);								
			query.setResultTransformer(Transformers.aliasToBean(SubscriptionPermissionImpl.class));
						
			SubscriptionPermission p;
			List<SubscriptionPermission> perms;
			List<SubscriptionPermission> queryResults = (List<SubscriptionPermission>)HibernateCastUtil.list(query);
			for (SubscriptionPermission sp : queryResults)
			{
				p = sp;
				// The first permission of a subscription creates its list; later ones are
				// appended.
				if (permissionMap.containsKey(p.getSubscriptionId()))
				{
					permissionMap.get(p.getSubscriptionId()).add(p);
				}
				else
				{
					perms = new ArrayList<SubscriptionPermission>();
					perms.add(p);
					permissionMap.put(p.getSubscriptionId(), perms);
				}
			}
		}		
		return permissionMap;
	}
	
	@Override
	public void reassignSubscriptionOwners(List<Long> subscriptionIds, Long ownerId)
	{
		if(subscriptionIds != null && !subscriptionIds.isEmpty() && ownerId != null)
		{
			HibernateQueryUtil queryUtil = new HibernateQueryUtil();
			
			String queryString = "update subs set owner_id = :ownerId$PLACE_HOLDER_IN_SUBSCRIPTIONS$";
			queryString = queryString.replace("$PLACE_HOLDER_IN_SUBSCRIPTIONS$", queryUtil.buildInClause("where", "sub_id", "subscriptionIds", subscriptionIds));
			
			SQLQuery query = getSession().createSQLQuery(queryString);
			queryUtil.setInClauseParameters(query, "subscriptionIds", subscriptionIds);
			query.setParameter("ownerId", ownerId);
			
			query.executeUpdate();
		}		
	}
		
	@Override
	public void updateSubscriptionOwnerAndName(Long subscriptionId, String subscriptionName, Long ownerId)
	{
		if(subscriptionId != null && !StringUtility.isEmptyString(subscriptionName) && ownerId != null)
		{
			SQLQuery query = getSession().createSQLQuery("update subs set owner_id = :ownerId, name = :subscriptionName where sub_id = :subscriptionId");
			query.setParameter("subscriptionId", subscriptionId);
			query.setParameter("subscriptionName", subscriptionName);
			query.setParameter("ownerId", ownerId);			
			query.executeUpdate();
		}		
	}
	
	@Override
	@SuppressWarnings("unchecked")
	public List<Long> getSubscriptionsWithDupNames(List<Long> subscriptionIds, Long ownerId)
	{
		List<Long> subsWithDupName = new ArrayList<Long>();
		if(subscriptionIds != null && !subscriptionIds.isEmpty() && ownerId != null)
		{
			HibernateQueryUtil queryUtil = new HibernateQueryUtil();
			
			String queryString = "select sb.sub_id as id from subs sb where sb.deleted_id = -1 and$PLACE_HOLDER_IN_SUBSCRIPTIONS$ and exists (select 1 from subs where lower(name) = lower(sb.name) and sub_id != sb.sub_id and sub_dmn_id = sb.sub_dmn_id and (owner_id = :ownerId or$PLACE_HOLDER_IN_SUBSCRIPTIONS$ ) and deleted_id = -1 )";

			// An empty prefix makes buildInClause produce only the condition, and replace fills
			// both token positions with it, so both use the same placeholder names bound below.
			queryString = queryString.replace("$PLACE_HOLDER_IN_SUBSCRIPTIONS$", queryUtil.buildInClause("", "sub_id", "subscriptionIds", subscriptionIds));
			
			SQLQuery query = getSession().createSQLQuery(queryString);
			query.addSynchronizedQuerySpace("SUBS");
			query.addScalar("id", StandardBasicTypes.LONG);
			queryUtil.setInClauseParameters(query, "subscriptionIds", subscriptionIds);
			query.setParameter("ownerId", ownerId);
			// Ids come back as Number and are widened to Long one by one.
			List<Number> result = (List<Number>)HibernateCastUtil.list(query); 
			for(Number n : result)
			{
				subsWithDupName.add(n.longValue());
			}
		}		
		return subsWithDupName;
	}
	
	@Override
	@SuppressWarnings("unchecked")
	public List<SubscriptionSummary> getSubscriptionsMatchingNames(List<Long> subscriptionIds, Long ownerId)
	{
		List<SubscriptionSummary> subsWithDupName = new ArrayList<SubscriptionSummary>();
		if(subscriptionIds != null && !subscriptionIds.isEmpty() && ownerId != null)
		{
			SQLQuery query = getSession().createSQLQuery("select sb.sub_id as id, sb.name, sb.sub_dmn_id as domainId, sb.owner_id as ownerId, sn.first_name as ownerFirstName, sn.last_name as ownerLastName from subs sb left outer join persons sn on sn.person_id = sb.owner_id where sb.deleted_id = -1 and (sub_id in (:subscriptionIds) or ( owner_id  = :ownerId and sub_id not in (:subscriptionIds) and exists( select 1 from subs where lower(sb.name) like lower(concat(name, '%')) and sub_id in (:subscriptionIds) and sub_dmn_id = sb.sub_dmn_id and deleted_id = -1 )))");
			query.addSynchronizedQuerySpace("SUBS");
			query.addSynchronizedQuerySpace("PERSONS");

			query.addScalar("id", StandardBasicTypes.LONG);
			query.addScalar("name", StandardBasicTypes.STRING);
			query.addScalar("domainId", StandardBasicTypes.LONG);
			query.addScalar("ownerId", StandardBasicTypes.LONG);
			query.addScalar("ownerFirstName", StandardBasicTypes.STRING);
			query.addScalar("ownerLastName", StandardBasicTypes.STRING);
			
			query.setParameterList("subscriptionIds", subscriptionIds);
			query.setParameter("ownerId", ownerId);		
			query.setResultTransformer(Transformers.aliasToBean(SubscriptionSummary.class));
			subsWithDupName = (List<SubscriptionSummary>)HibernateCastUtil.list(query);
		}		
		return subsWithDupName;
	}
	
	@Override
	public SubscriptionPermission getSubscriptionPermission(Long subscriptionPermissionId)
	{
		// Primary-key load of one permission.
		return get(SubscriptionPermissionImpl.class, subscriptionPermissionId);
	}	
	
	@Override
	@SuppressWarnings("unchecked")
	public List<SubscriptionPermission> getSubscriptionPermissionsByPersonSubId(Long personId, Long subscriptionId)
	{
		List<SubscriptionPermission> permissions = new ArrayList<SubscriptionPermission>();
		if(personId != null && subscriptionId != null)
		{
			SQLQuery query = getSession().createSQLQuery("select sp.sub_perms_id as id, sp.sub_id as subscriptionId, sp.person_id as personId, sp.role_id as roleId, sp.is_self_subscribe as selfSubscribe, sp.is_subscribe_others as subscribeOthers, sp.is_view_rules as viewRules, sp.is_edit_sub as editSub, ps.first_name as personFirstName, ps.last_name as personLastName, rl.name as roleName, rp.target_name as targetName from sub_perms sp left outer join persons ps on sp.person_id = ps.person_id left outer join recipients rp on sp.person_id = rp.recipient_id left outer join role rl on sp.role_id = rl.role_id where sp.sub_id = :subscriptionId and (sp.person_id = :personId or exists (select 1 from persons_func pf where pf.person_id = :personId and pf.func_id = sp.role_id))");
			query.addSynchronizedQuerySpace("SUB_PERMS");
			
			addScalarToSubscriptionPermissionQuery(query);
			query.setParameter("personId", personId);
			query.setParameter("subscriptionId", subscriptionId);
			query.setResultTransformer(Transformers.aliasToBean(SubscriptionPermissionImpl.class));
			permissions = (List<SubscriptionPermission>) HibernateCastUtil.list(query);
		}		
		return permissions;
	}
	
	@Override
	@SuppressWarnings("unchecked")
	public List<SubscriptionPermission> getSubscriptionPermissionsBySubId(Long subscriptionId)
	{
		List<SubscriptionPermission> permissions = new ArrayList<SubscriptionPermission>();
		if(subscriptionId != null)
		{
			SQLQuery query = getSession().createSQLQuery("select sp.sub_perms_id as id, sp.sub_id as subscriptionId, sp.person_id as personId, sp.role_id as roleId, sp.is_self_subscribe as selfSubscribe, sp.is_subscribe_others as subscribeOthers, sp.is_view_rules as viewRules, sp.is_edit_sub as editSub, ps.first_name as personFirstName, ps.last_name as personLastName, rl.name as roleName, rp.target_name as targetName, ps.status as personStatus  from sub_perms sp left outer join persons ps on sp.person_id = ps.person_id left outer join recipients rp on sp.person_id = rp.recipient_id left outer join role rl on sp.role_id = rl.role_id where sp.sub_id = :subscriptionId");
			query.addSynchronizedQuerySpace("SUB_PERMS");
			
			addScalarToSubscriptionPermissionQuery(query);
			query.setParameter("subscriptionId", subscriptionId);
			query.setResultTransformer(Transformers.aliasToBean(SubscriptionPermissionImpl.class));
			permissions = (List<SubscriptionPermission>) HibernateCastUtil.list(query);
		}		
		return permissions;
	}
	
	@Override
	public void removeSubscriptionPermissionsByPersonId(Long personId)
	{		
		if(personId != null)
		{
			SQLQuery query = getSession().createSQLQuery("delete from sub_perms sp where sp.person_id = :personId");
			query.addSynchronizedQuerySpace("SUB_PERMS");
			query.setParameter("personId", personId);
			query.executeUpdate();
		}	
	}
	
	@Override
	public void removeSubscriptionPermissionsBySubId(Long subscriptionId, List<Long> excludePermissionIds)
	{		
		if(subscriptionId != null)
		{
			SQLQuery query;
			StringBuilder queryString = new StringBuilder();
			// A null or empty exclusion list uses the plain delete, so no empty NOT IN list is
			// ever bound.
			if(excludePermissionIds != null && !excludePermissionIds.isEmpty())
			{
				queryString.append("delete from sub_perms sp where sp.sub_id in (:subscriptionId) and sp.sub_perms_id not in (:excludePermissionIds)");
			}
			else
			{
				queryString.append("delete from sub_perms sp where sp.sub_id = :subscriptionId");
			}
			query = getSession().createSQLQuery(queryString.toString());
			query.addSynchronizedQuerySpace("SUB_PERMS");
			query.setParameter("subscriptionId", subscriptionId);
			if(excludePermissionIds != null && !excludePermissionIds.isEmpty())
			{
				query.setParameterList("excludePermissionIds", excludePermissionIds);
			}
			query.executeUpdate();
		}
	}
	
	@Override
	public void removeSubscriptionPermissionsBySubId(Long subscriptionId)
	{		
		// Passing null selects the delete without exclusions.
		removeSubscriptionPermissionsBySubId(subscriptionId, null);
	}
	
	@Override
	public void saveOrUpdateSubscriptionPermission(SubscriptionPermission permission)
	{		
		// Null permissions are ignored rather than rejected.
		if(permission != null)
		{
			saveOrUpdate(permission);
		}	
	}
	
	@Override
	public void saveOrUpdateSubscriptionPermissions(List<SubscriptionPermission> permissions)
	{		
		// A null list does nothing; each element goes through the null-tolerant single save.
		if(permissions != null)
		{
			for (SubscriptionPermission p : permissions)
			{
				saveOrUpdateSubscriptionPermission(p);
			}		
		}
	}
	
	@Override
	public void removeSubscriptionPermission(SubscriptionPermission permission)
	{	
		// Null is ignored; otherwise the permission entity is deleted through the inherited
		// delete.
		if(permission != null)
		{
			delete(permission);
		}	
	}
	
	@Override
	public boolean hasRolesOnSubscriptionDomain(List<Long> roleIds, long subDomainId)
	{
		boolean hasRoles = false;
		
		SQLQuery query = getSession().createSQLQuery(" select count(1) from subscr_dmn_roles sdr where sdr.sub_dmn_id = :subDomainId and sdr.role_id in :roles");
		query.addSynchronizedQuerySpace("SUBSCR_DMN_ROLES");
		query.setParameter("subDomainId", subDomainId);
		query.setParameterList("roles", roleIds);
		
		Object result = query.uniqueResult();
		if (result instanceof Number)
		{
			hasRoles = ((Number)result).longValue() > 0;
		}
		return hasRoles;
	}

	@Override
	public SubscriptionDomain getSubscriptionDomainByUuid(String uuid){
		// Returns null when no domain has the uuid; uniqueResult throws if several do.
		Query query = getSession().createQuery("FROM com.mitebex.apex.model.SubscriptionDomainImpl domain where domain.uuid = :uuid");
		query.setString("uuid", uuid);
		
		return (SubscriptionDomain)query.uniqueResult();
	}

    @Override
    public Subscription getSubscriptionByUuid(String uuid) {
        // Returns null when no subscription has the uuid; uniqueResult throws if several do.
        Query query = getSession().createQuery("FROM com.mitebex.apex.model.SubscriptionImpl sub "
                        + "where sub.uuid = :uuid");
        query.setString("uuid", uuid);
        return (Subscription) query.uniqueResult();
    }

    private long getSubscriptionSummariesCount(long personId, long orgId, SubscriptionSearchType searchType,
            SubscriptionSearchFilter searchFilter) {
        // Runs the count that matches getSubscriptionSummaries for the same search type and
        // filter; the texts must keep the same joins and conditions as the select queries, or the
        // total will not match the rows paged through. No ORDER BY is added.
        StringBuilder queryString = new StringBuilder();
        switch(searchType) {
            case OWN:
                queryString.append("select count(*)  from subs sb join sub_dmn sd on sb.sub_dmn_id = sd.sub_dmn_id join ev_dmn ed on sd.ev_dmn_id = ed.ev_dmn_id join recipients rp on rp.recipient_id = :personId left outer join persons ps on ps.person_id = sb.owner_id left outer join application ap on sd.application_id = ap.application_id left outer join message_panel mp on sd.message_panel_id = mp.message_panel_id join ( select sbb.sub_id, case when exists (select 1 from sub_perms sm where sbb.sub_id = sm.sub_id) then 'Y' else 'N' end as shared from subs sbb) ss on sb.sub_id = ss.sub_id join ( select sbb.sub_id, case when exists (select 1 from sub_recipients sr where sbb.sub_id = sr.sub_id and sr.recipient_id = :personId)   or exists (select 1 from sub_recipients sr join dvc on dvc.dvc_id = sr.recipient_id where sbb.sub_id = sr.sub_id and dvc.person_id = :personId) then 'Y' else 'N' end as directSubscribed from subs sbb) su on sb.sub_id = su.sub_id where sb.deleted_id =  -1 and sd.deleted_id =  -1 and rp.org_id = sd.org_id and ( sb.owner_id = :personId )");
                break;
            case MANAGE:
                queryString.append("select count(*)  from subs sb join sub_dmn sd on sb.sub_dmn_id = sd.sub_dmn_id join ev_dmn ed on sd.ev_dmn_id = ed.ev_dmn_id join recipients rp on rp.recipient_id = :personId left outer join persons ps on ps.person_id = sb.owner_id left outer join application ap on sd.application_id = ap.application_id left outer join message_panel mp on sd.message_panel_id = mp.message_panel_id join ( select sbb.sub_id, case when exists (select 1 from sub_perms sm where sbb.sub_id = sm.sub_id) then 'Y' else 'N' end as shared from subs sbb) ss on sb.sub_id = ss.sub_id join ( select sbb.sub_id, case when exists (select 1 from sub_recipients sr where sbb.sub_id = sr.sub_id and sr.recipient_id = :personId)   or exists (select 1 from sub_recipients sr join dvc on dvc.dvc_id = sr.recipient_id where sbb.sub_id = sr.sub_id and dvc.person_id = :personId) then 'Y' else 'N' end as directSubscribed from subs sbb) su on sb.sub_id = su.sub_id where sb.deleted_id =  -1 and sd.deleted_id =  -1 and rp.org_id = sd.org_id and ( sb.owner_id != :personId )");
                break;
            case RECEIVE:
                queryString.append("WITH root_members_leading_to_person AS (\n    -- 1. Get all traversable \"root\" recipients from direct subscribers\n    -- such that the given personId is \"reachable\" from this from recipient.\n    -- We only care about group, team, or dynamic team subscribers since only\n    -- those types are traversable.\n    SELECT\n        mems.chain[1] AS root_recipient_id -- this is the root of the chain, i.e. the direct subscriber\n    FROM retrieve_members(array(\n        -- Here we select all group/team/dynamic team recipients that are direct subscribers,\n        -- and pass them in an array to retrieve members\n        SELECT DISTINCT sr.recipient_id\n        FROM sub_recipients sr\n        INNER JOIN recipients r ON sr.recipient_id = r.recipient_id\n        WHERE r.org_id = :org_id\n          AND r.deleted_id = -1\n          AND (r.recipient_cat = 'GROUP' OR r.recipient_cat = 'TEAM' OR r.recipient_cat = 'DYNAMIC_TEAM')\n        )) AS mems\n    -- Here is the \"such that\"... we only care about chains ending with our person ID.\n    WHERE mems.recipient_cat = 'PERSON' -- this is the end of the chain\n      AND mems.recipient_id = :personId -- and we only care about our personId\n\n    UNION\n\n    -- 2. Add the recipient himself in case he is a direct recipient\n    SELECT :personId AS root_recipient_id\n\n    UNION\n\n    -- 3. Add his devices in case his device is a direct recipient\n    SELECT dvc.dvc_id AS root_recipient_id\n    FROM dvc\n    WHERE dvc.person_id = :personId\n      AND dvc.deleted_id = -1\n)\nselect count(*)  from subs sb join sub_dmn sd on sb.sub_dmn_id = sd.sub_dmn_id join ev_dmn ed on sd.ev_dmn_id = ed.ev_dmn_id join recipients rp on rp.recipient_id = :personId left outer join persons ps on ps.person_id = sb.owner_id left outer join application ap on sd.application_id = ap.application_id left outer join message_panel mp on sd.message_panel_id = mp.message_panel_id join ( select sbb.sub_id, case when exists (select 1 from sub_perms sm where sbb.sub_id = sm.sub_id) then 'Y' else 'N' end as shared from subs sbb) ss on sb.sub_id = ss.sub_id join ( select sbb.sub_id, case when exists (select 1 from sub_recipients sr where sbb.sub_id = sr.sub_id and sr.recipient_id = :personId)   or exists (select 1 from sub_recipients sr join dvc on dvc.dvc_id = sr.recipient_id where sbb.sub_id = sr.sub_id and dvc.person_id = :personId) then 'Y' else 'N' end as directSubscribed from subs sbb) su on sb.sub_id = su.sub_id where sb.deleted_id =  -1 and sd.deleted_id =  -1 and rp.org_id = sd.org_id and ( EXISTS (\n        SELECT 1\n        FROM root_members_leading_to_person rmltp\n        INNER JOIN sub_recipients sr ON rmltp.root_recipient_id = sr.recipient_id\n        WHERE sr.sub_id = sb.sub_id)\n )");
                break;
            case SHARED:
                queryString.append("select count(*)  from subs sb join sub_dmn sd on sb.sub_dmn_id = sd.sub_dmn_id join ev_dmn ed on sd.ev_dmn_id = ed.ev_dmn_id join recipients rp on rp.recipient_id = :personId left outer join persons ps on ps.person_id = sb.owner_id left outer join application ap on sd.application_id = ap.application_id left outer join message_panel mp on sd.message_panel_id = mp.message_panel_id join ( select sbb.sub_id, case when exists (select 1 from sub_perms sm where sbb.sub_id = sm.sub_id) then 'Y' else 'N' end as shared from subs sbb) ss on sb.sub_id = ss.sub_id join ( select sbb.sub_id, case when exists (select 1 from sub_recipients sr where sbb.sub_id = sr.sub_id and sr.recipient_id = :personId)   or exists (select 1 from sub_recipients sr join dvc on dvc.dvc_id = sr.recipient_id where sbb.sub_id = sr.sub_id and dvc.person_id = :personId) then 'Y' else 'N' end as directSubscribed from subs sbb) su on sb.sub_id = su.sub_id where sb.deleted_id =  -1 and sd.deleted_id =  -1 and rp.org_id = sd.org_id and ( exists (select 1 from sub_perms sp where sb.sub_id = sp.sub_id and (sp.person_id = :personId  or exists (select 1 from persons_func pf where pf.person_id = :personId and pf.func_id = sp.role_id)) ))");
                break;
            case RECEIVE_SHARED:
                queryString.append("WITH root_members_leading_to_person AS (\n    -- 1. Get all traversable \"root\" recipients from direct subscribers\n    -- such that the given personId is \"reachable\" from this from recipient.\n    -- We only care about group, team, or dynamic team subscribers since only\n    -- those types are traversable.\n    SELECT\n        mems.chain[1] AS root_recipient_id -- this is the root of the chain, i.e. the direct subscriber\n    FROM retrieve_members(array(\n        -- Here we select all group/team/dynamic team recipients that are direct subscribers,\n        -- and pass them in an array to retrieve members\n        SELECT DISTINCT sr.recipient_id\n        FROM sub_recipients sr\n        INNER JOIN recipients r ON sr.recipient_id = r.recipient_id\n        WHERE r.org_id = :org_id\n          AND r.deleted_id = -1\n          AND (r.recipient_cat = 'GROUP' OR r.recipient_cat = 'TEAM' OR r.recipient_cat = 'DYNAMIC_TEAM')\n        )) AS mems\n    -- Here is the \"such that\"... we only care about chains ending with our person ID.\n    WHERE mems.recipient_cat = 'PERSON' -- this is the end of the chain\n      AND mems.recipient_id = :personId -- and we only care about our personId\n\n    UNION\n\n    -- 2. Add the recipient himself in case he is a direct recipient\n    SELECT :personId AS root_recipient_id\n\n    UNION\n\n    -- 3. Add his devices in case his device is a direct recipient\n    SELECT dvc.dvc_id AS root_recipient_id\n    FROM dvc\n    WHERE dvc.person_id = :personId\n      AND dvc.deleted_id = -1\n)\nselect count(*)  from subs sb join sub_dmn sd on sb.sub_dmn_id = sd.sub_dmn_id join ev_dmn ed on sd.ev_dmn_id = ed.ev_dmn_id join recipients rp on rp.recipient_id = :personId left outer join persons ps on ps.person_id = sb.owner_id left outer join application ap on sd.application_id = ap.application_id left outer join message_panel mp on sd.message_panel_id = mp.message_panel_id join ( select sbb.sub_id, case when exists (select 1 from sub_perms sm where sbb.sub_id = sm.sub_id) then 'Y' else 'N' end as shared from subs sbb) ss on sb.sub_id = ss.sub_id join ( select sbb.sub_id, case when exists (select 1 from sub_recipients sr where sbb.sub_id = sr.sub_id and sr.recipient_id = :personId)   or exists (select 1 from sub_recipients sr join dvc on dvc.dvc_id = sr.recipient_id where sbb.sub_id = sr.sub_id and dvc.person_id = :personId) then 'Y' else 'N' end as directSubscribed from subs sbb) su on sb.sub_id = su.sub_id where sb.deleted_id =  -1 and sd.deleted_id =  -1 and rp.org_id = sd.org_id and ( exists (select 1 from sub_perms sp where sb.sub_id = sp.sub_id and (sp.person_id = :personId  or exists (select 1 from persons_func pf where pf.person_id = :personId and pf.func_id = sp.role_id)) ) or ( EXISTS (\n        SELECT 1\n        FROM root_members_leading_to_person rmltp\n        INNER JOIN sub_recipients sr ON rmltp.root_recipient_id = sr.recipient_id\n        WHERE sr.sub_id = sb.sub_id)\n ))");
                break;
            default:
                queryString.append("select count(*)  from subs sb join sub_dmn sd on sb.sub_dmn_id = sd.sub_dmn_id join ev_dmn ed on sd.ev_dmn_id = ed.ev_dmn_id join recipients rp on rp.recipient_id = :personId left outer join persons ps on ps.person_id = sb.owner_id left outer join application ap on sd.application_id = ap.application_id left outer join message_panel mp on sd.message_panel_id = mp.message_panel_id join ( select sbb.sub_id, case when exists (select 1 from sub_perms sm where sbb.sub_id = sm.sub_id) then 'Y' else 'N' end as shared from subs sbb) ss on sb.sub_id = ss.sub_id join ( select sbb.sub_id, case when exists (select 1 from sub_recipients sr where sbb.sub_id = sr.sub_id and sr.recipient_id = :personId)   or exists (select 1 from sub_recipients sr join dvc on dvc.dvc_id = sr.recipient_id where sbb.sub_id = sr.sub_id and dvc.person_id = :personId) then 'Y' else 'N' end as directSubscribed from subs sbb) su on sb.sub_id = su.sub_id where sb.deleted_id =  -1 and sd.deleted_id =  -1 and rp.org_id = sd.org_id and ( sb.owner_id = :personId )");
                break;
        }
        queryString.append(SubscriptionSearchFilterUtil.buildFilterClause(searchFilter));

        SQLQuery query = getSession().createSQLQuery(queryString.toString());
        query.setParameter("personId", personId);
        // As in the summary query, org_id is bound only for the variants that contain the WITH
        // block.
        if (searchType == SubscriptionSearchType.RECEIVE || searchType == SubscriptionSearchType.RECEIVE_SHARED) {
            query.setParameter("org_id", orgId);
        }
        query = (SQLQuery) SubscriptionSearchFilterUtil.setFilterParameters(searchFilter, query);
        long count = 0;
        // The native count is read through Number; a non-numeric result leaves 0.
        Object result = query.uniqueResult();
        if (result instanceof Number) {
            count = ((Number)result).longValue();
        }
        return count;
    }

    /**
     * Gives full permissions in "sub_perms" to every manager of the subscription listed in "sub_managers"
     * who has no entry in "sub_perms" yet.
     *
     * @param subscriptionId the subscription to update; nothing is done when null
     */
    private void updateSubscriptionManagerPermissions(Long subscriptionId) {
        if (subscriptionId != null) {
            final SQLQuery query = getSession().createSQLQuery(
                    "select sm.person_id from sub_managers sm " +
                            "where sm.sub_id = :subscriptionId " +
                            "and not exists (select 1 from sub_perms sp where sp.sub_id = :subscriptionId and " +
                            "sp.person_id = sm.person_id)");
            // Registering SUB_PERMS and SUB_MANAGERS makes Hibernate flush the just-saved
            // subscription's pending manager and permission changes before the native query reads
            // those tables.
            query.addSynchronizedQuerySpace("SUB_PERMS");
            query.addSynchronizedQuerySpace("SUB_MANAGERS");
            query.setParameter("subscriptionId", subscriptionId);

            List<Number> result = HibernateCastUtil.list(query);
            for (Number row : result) {
                Long personId = row.longValue();
                // Each missing manager gets a new permission with all four flags true; the null
                // third argument is passed as is.
                saveOrUpdateSubscriptionPermission(new SubscriptionPermissionImpl(subscriptionId, personId, null, true, true, true, true));
            }
        }
    }

    /**
     * Registers the scalar columns returned by subscription permission queries.
     */
    private void addScalarToSubscriptionPermissionQuery(SQLQuery query) {
        // Shared by the three permission queries, so each must produce all twelve aliases;
        // aliasToBean then sets the SubscriptionPermissionImpl properties of the same names.
        query.addScalar("id", StandardBasicTypes.LONG);
        query.addScalar("subscriptionId", StandardBasicTypes.LONG);
        query.addScalar("personId", StandardBasicTypes.LONG);
        query.addScalar("roleId", StandardBasicTypes.LONG);
        query.addScalar("selfSubscribe", StandardBasicTypes.YES_NO);
        query.addScalar("subscribeOthers", StandardBasicTypes.YES_NO);
        query.addScalar("viewRules", StandardBasicTypes.YES_NO);
        query.addScalar("editSub", StandardBasicTypes.YES_NO);
        query.addScalar("personFirstName", StandardBasicTypes.STRING);
        query.addScalar("personLastName", StandardBasicTypes.STRING);
        query.addScalar("roleName", StandardBasicTypes.STRING);
        query.addScalar("targetName", StandardBasicTypes.STRING);
    }

    @Override
    public int getSubscriptionCount(Long subscriptionFormId) {
        // Counts live subscriptions, deletedId -1, in the subscription domain with the given id.
        return ((Long)(getSession().createQuery("select count(*) from SubscriptionImpl where subscriptionDomain.id = :domainId and deletedId = :deletedId")
                .setLong("domainId", subscriptionFormId)
                .setLong("deletedId", -1L)
                .uniqueResult())).intValue();
    }

    @Override
    public List<SubscriptionSummary> getSubscriptionSummariesByPropertyId(Long propertyId) {
        // Lists live subscriptions in live domains that hold a value for the property, with owner
        // id and names; a null or non-positive id returns an empty list.
        List<SubscriptionSummary> subscriptionSummaries = new ArrayList<>();

        if (propertyId != null && propertyId > 0) {
            SQLQuery query = getSession().createSQLQuery(
                    "select sb.sub_id as id, sb.name as name, sd.sub_dmn_id as domainId, sd.name as domainName, ps.person_id as ownerId, "
                            + "ps.first_name as ownerFirstName, ps.last_name as ownerLastName "
                            + "from subs sb "
                            + "join sub_dmn sd on sb.sub_dmn_id = sd.sub_dmn_id "
                            + "join sub_props sp on sb.sub_id = sp.sub_id "
                            + "join persons ps on sb.owner_id = ps.person_id "
                            + "where sb.deleted_id = -1 "
                            + "and sd.deleted_id = -1 "
                            + "and sp.property_id = :propertyId");

            // The lowercase table spaces make Hibernate flush pending changes to those tables
            // before the native query runs.
            query.addSynchronizedQuerySpace("subs");
            query.addSynchronizedQuerySpace("sub_dmn");
            query.addSynchronizedQuerySpace("sub_props");
            query.addSynchronizedQuerySpace("persons");

            query.setParameter("propertyId", propertyId);
            query.addScalar("id", StandardBasicTypes.LONG);
            query.addScalar("name", StandardBasicTypes.STRING);
            query.addScalar("domainId", StandardBasicTypes.LONG);
            query.addScalar("domainName", StandardBasicTypes.STRING);
            query.addScalar("ownerId", StandardBasicTypes.LONG);
            query.addScalar("ownerFirstName", StandardBasicTypes.STRING);
            query.addScalar("ownerLastName", StandardBasicTypes.STRING);

            query.setResultTransformer(Transformers.aliasToBean(SubscriptionSummary.class));
            subscriptionSummaries = HibernateCastUtil.list(query);
        }

        return subscriptionSummaries;
    }

    @Override
    public List<SubscriptionNotificationCreationResult> createNotificationForSubscription(
            long eventId, List<SubscriptionNotificationCreationData> data) {
        // Sends the subscriptions and their device filters to the database function as one JSON
        // text.
        String jsonStr = getSubscriptionJson(data);
        SQLQuery query = getSession().createSQLQuery(
                "SELECT ntfn_id as sourceNotificationId, recipient_id as recipientId, delay as delay " +
                        "FROM create_subscription_notifications (:p_ev_id, :p_ntfn_slot_size, " +
                        ":p_audit_evs_all_slot_size, :p_src_subscriptions)");

        // Event id, the two slot sizes of 1000 and the JSON text are the function's four
        // arguments.
        query.setParameter("p_ev_id", eventId)
                .setParameter("p_ntfn_slot_size", 1000)
                .setParameter("p_audit_evs_all_slot_size", 1000)
                .setParameter("p_src_subscriptions", jsonStr);

        query.addScalar("sourceNotificationId", StandardBasicTypes.LONG);
        query.addScalar("recipientId", StandardBasicTypes.LONG);
        query.addScalar("delay", StandardBasicTypes.LONG);
        query.setResultTransformer(Transformers.aliasToBean(SubscriptionNotificationCreationResultItem.class));

        List<SubscriptionNotificationCreationResultItem> items = HibernateCastUtil.list(query);
        // An empty or null row list gives a new empty list.
        if (CollectionUtils.isEmpty(items)) {
            return new ArrayList<>();
        }

        List<SubscriptionNotificationCreationResult> results = new ArrayList<>(items.size());
        // Merges adjacent rows with the same source notification id into one result holding their
        // recipient ids; a new result starts whenever the id changes, taking its delay from its
        // first row. Rows (7,a), (7,b), (8,c) give 7 with [a, b] and 8 with [c].
        for (SubscriptionNotificationCreationResultItem item : items) {
            if (results.isEmpty()) {
                SubscriptionNotificationCreationResult result = new SubscriptionNotificationCreationResult();
                result.setSourceNotificationId(item.getSourceNotificationId());
                result.setDelay(item.getDelay());
                result.getRecipientIds().add(item.getRecipientId());
                results.add(result);

            } else {
                SubscriptionNotificationCreationResult result = results.get(results.size() - 1);
                // Only the last result is compared, so rows for one notification are merged only
                // when the function returns them next to each other.
                if (result.getSourceNotificationId() == item.getSourceNotificationId()) {
                    result.getRecipientIds().add(item.getRecipientId());
                } else {
                    result = new SubscriptionNotificationCreationResult();
                    result.setSourceNotificationId(item.getSourceNotificationId());
                    result.setDelay(item.getDelay());
                    result.getRecipientIds().add(item.getRecipientId());
                    results.add(result);
                }
            }
        }
        return results;
    }

    /**
     * Builds a JSON object that maps each subscription id to the array of its device filters.
     * @param data the subscriptions and their device filters
     * @return the JSON text
     */
    private String getSubscriptionJson(List<SubscriptionNotificationCreationData> data) {
        // Builds the object by hand: each entry adds "id":[ followed by quoted filters each ending
        // in a comma, and the trailing comma is trimmed before closing. Entry 5 with EMAIL and SMS
        // plus entry 6 with none gives {"5":["EMAIL","SMS"],"6":[]}; an empty list gives {}.
        StringBuilder recipientJsonBuilder = new StringBuilder();
        recipientJsonBuilder.append("{");
        for (SubscriptionNotificationCreationData entry : data) {
            recipientJsonBuilder.append("\"");
            recipientJsonBuilder.append(entry.getId());
            recipientJsonBuilder.append("\":");
            recipientJsonBuilder.append("[");
            for (String device : entry.getDeviceFilters()) {
                recipientJsonBuilder.append("\"");
                recipientJsonBuilder.append(device);
                recipientJsonBuilder.append("\",");
            }
            // After an entry with filters the last character is a comma; after an entry without
            // filters it is the "[", which stays.
            if (recipientJsonBuilder.charAt(recipientJsonBuilder.length() - 1) == ',') {
                recipientJsonBuilder.setLength(recipientJsonBuilder.length() - 1); // remove last char: ","
            }
            recipientJsonBuilder.append("],");
        }
        // Drops the comma after the last entry; with no entries the last character is "{", so
        // nothing is removed.
        if (recipientJsonBuilder.charAt(recipientJsonBuilder.length() - 1) == ',') {
            recipientJsonBuilder.setLength(recipientJsonBuilder.length() - 1);
        }
        recipientJsonBuilder.append("}");

        return recipientJsonBuilder.toString();
    }}
