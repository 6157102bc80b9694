/*
 * Stores, loads and searches events, and finds the subscriptions an event matches, all through the
 * Hibernate session returned by the inherited getSession(). Simple lookups run HQL or SQL strings
 * held in static constants. Searches build their text at run time, either through
 * HibernateQueryUtil and AlarmPointQueryBuilder (findEvents, countEvents and isEventViewable all
 * start from buildEventsQueryUtil) or by formatting MessageFormat templates and binding the names
 * collected in a parameter map. Two static maps translate logical entity keys to archive or
 * runtime entity names, and every query built from them reads the same shared maps. Subscription
 * matching first loads the predicates or properties in use for the event's domain, then appends
 * one clause per predicate or property to a base query.
 */
package com.mitebex.apex.dao.hibernate;

import com.mitebex.apex.audit.AlarmPointAuditEventType;
import com.mitebex.apex.audit.NotificationAuditEvent;
import com.mitebex.apex.component.communication.CommodityField;
import com.mitebex.apex.component.communication.EventCommodity;
import com.mitebex.apex.component.node.manager.ActivityStatus;
import com.mitebex.apex.dao.EventDAO;
import com.mitebex.apex.dao.LogMessages;
import com.mitebex.apex.dao.SubscriptionsPage;
import com.mitebex.apex.dao.hibernate.types.TimestampUTCUserType;
import com.mitebex.apex.dao.hibernate.util.AlarmPointQueryBuilder;
import com.mitebex.apex.dao.hibernate.util.HibernateQueryUtil;
import com.mitebex.apex.dao.hibernate.util.HibernateQueryUtil.HibernateQueryParameter;
import com.mitebex.apex.database.HibernateCastUtil;
import com.mitebex.apex.exceptions.AlarmPointCouldNotSaveOrUpdateException;
import com.mitebex.apex.model.EventDomain;
import com.mitebex.apex.model.EventDomainImpl;
import com.mitebex.apex.model.Person;
import com.mitebex.apex.model.Predicate;
import com.mitebex.apex.model.Recipient;
import com.mitebex.apex.model.Subscription;
import com.mitebex.apex.model.SubscriptionDomain;
import com.mitebex.apex.model.SubscriptionImpl;
import com.mitebex.apex.model.event.Event;
import com.mitebex.apex.model.event.EventImpl;
import com.mitebex.apex.model.event.EventStatus;
import com.mitebex.apex.model.location.Node;
import com.mitebex.apex.model.location.Organization;
import com.mitebex.apex.model.messaging.ConferenceStatus;
import com.mitebex.apex.model.process.Continuation;
import com.mitebex.apex.model.search.BasicSearchCriterionImpl;
import com.mitebex.apex.model.search.HibernateSearchCriteriaImpl;
import com.mitebex.apex.model.search.PaginationSettings;
import com.mitebex.apex.model.search.SearchCriteria;
import com.mitebex.apex.model.search.SearchCriteriaLogic;
import com.mitebex.apex.model.search.SearchCriterion;
import com.mitebex.apex.model.search.SearchType;
import com.mitebex.apex.services.node.NotificationService;
import com.mitebex.foundation.interpreter.invoqscript.processor.InterpreterContext;
import com.mitebex.foundation.log.LogProxy;
import com.mitebex.foundation.utility.StringUtility;
import com.quabelor.reb.client.event.B2BEventAttribute;
import com.quabelor.reb.client.event.B2BEventsFilter;
import com.quabelor.reb.client.event.EventAttribute;
import com.quabelor.reb.client.properties.ListTextProperty;
import com.quabelor.reb.client.properties.MultiSelectListTextProperty;
import com.quabelor.reb.client.properties.Property;
import com.quabelor.reb.client.properties.PropertyBaseType;
import com.quabelor.reb.client.properties.TextProperty;
import com.quabelor.reb.client.reporting.BufferedResults;
import com.quabelor.reb.client.reporting.ReportDateRange;
import com.quabelor.reb.client.validation.ValidationHelper;
import com.quabelor.reb.util.PropertyPrefixUtil;

import java.math.BigInteger;
import java.sql.Timestamp;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.annotation.Nonnull;

import org.apache.commons.lang3.StringUtils;
import org.hibernate.LockOptions;
import org.hibernate.Query;
import org.hibernate.SQLQuery;
import org.hibernate.ScrollMode;
import org.hibernate.ScrollableResults;
import org.hibernate.criterion.Order;
import org.hibernate.type.StandardBasicTypes;
import org.springframework.dao.DataAccessException;

/**
 * Retrieves and persists event information.
 */
public class EventDAOImpl extends GenericDAOImpl implements EventDAO {

	/**
	 * Maps a logical entity key to the entity name used for archived data. Keys are either simple
	 * names such as "EventImpl" or fully qualified class names, and callers look them up with
	 * EVENT_ENTITY_NAME and NOTIFICATION_AUDIT_EVENT_NAME. The map is static and mutable, so every
	 * instance shares it, and getArchiveOnlyEntityNames hands it out as is.
	 */
	private final static Map<String, String> ARCHIVE_ONLY_ENTITY_NAMES = new HashMap<String, String>();
	/**
	 * Runtime counterpart of the archive map, filled with the same six keys.
	 * overrideRuntimeEventMapping rewrites two of its entries, and because the map is static the
	 * change reaches every instance and every later query that reads it.
	 */
	private final static Map<String, String> RUNTIME_ONLY_ENTITY_NAMES = new HashMap<String, String>();
	static {
		ARCHIVE_ONLY_ENTITY_NAMES.put("EventImpl", "ArchiveEventImpl");
		ARCHIVE_ONLY_ENTITY_NAMES.put("com.mitebex.apex.model.notifications.RecipientNotification", "ArchiveRecipientNotificationImpl");
		ARCHIVE_ONLY_ENTITY_NAMES.put("ProcessAuditEvent", "ArchiveProcessAuditEvent");
		ARCHIVE_ONLY_ENTITY_NAMES.put("NotificationBase", "ArchiveNotificationBase");
		ARCHIVE_ONLY_ENTITY_NAMES.put("com.mitebex.apex.model.notifications.live.LiveNotification", "ArchiveLiveNotificationImpl");
		// The key here is the fully qualified class name, the same string as
		// NOTIFICATION_AUDIT_EVENT_NAME, so the recipient and own-events query builders find the
		// audit entity under it.
		ARCHIVE_ONLY_ENTITY_NAMES.put(NotificationAuditEvent.class.getName(), "ArchiveNotificationAuditEvent");
		RUNTIME_ONLY_ENTITY_NAMES.put("EventImpl", "RuntimeEventImpl");
		RUNTIME_ONLY_ENTITY_NAMES.put("com.mitebex.apex.model.notifications.RecipientNotification", "RuntimeRecipientNotificationImpl");
		RUNTIME_ONLY_ENTITY_NAMES.put("ProcessAuditEvent", "RuntimeProcessAuditEvent");
		RUNTIME_ONLY_ENTITY_NAMES.put("NotificationBase", "RuntimeNotificationBase");
		RUNTIME_ONLY_ENTITY_NAMES.put("com.mitebex.apex.model.notifications.live.LiveNotification", "RuntimeLiveNotificationImpl");
		RUNTIME_ONLY_ENTITY_NAMES.put(NotificationAuditEvent.class.getName(), "RuntimeNotificationAuditEvent");
	}

	/** Log proxy instance */
	private final LogProxy logProxy = new LogProxy(this.getClass());
	/**
	 * Selects which clause shape getRelatedNonREBSubscriptionQuery builds for each domain
	 * predicate. It starts false and is read on every call, so a change through the setter affects
	 * the next query built.
	 */
	private boolean subscriptionOptimizationFlag = false;

	/** LoggedEvent table field names */
	private static final String CREATION_DATE = "creationDate";

	/** NamedQuery -QUERY_EVENTS */
	private static final String QUERY_EVENTS = "from com.mitebex.apex.model.event.EventImpl";

	/** NamedQuery -QUERY_SEND_MESSAGES_COUNT_BY_SENDER */
	private static final String QUERY_SEND_MESSAGES_COUNT_BY_SENDER = "select count(*) from " + "com.mitebex.apex.model.event.EventImpl e where "
			+ "e.companyId = :companyId and e.sender = :sender and "
			+ "e.creationDate >= :creationDate and e.creationDate <= :endDate ";

	/** NamedQuery -ADDITION_DOMAIN_CRITERIA */
	private static final String ADDITION_DOMAIN_CRITERIA = " and e.domainName = :domainName ";

	/** NamedQuery -REPOSESS_EVENTS */
	private static final String REPOSESS_EVENTS = "update com.mitebex.apex.model.event.EventImpl set node = :adopterNode "
			+ "where node = :failedNode and status in (:status)";

	/** NamedQuery -EVENTS_BY_NODE */
	private static final String EVENTS_BY_NODE = "from com.mitebex.apex.model.event.EventImpl where node = :node ";

	/** NamedQuery -INCIDENTS_BY_NODE */
	private static final String INCIDENTS_BY_NODE = "select distinct event.incidentId from com.mitebex.apex.model.event.EventImpl event "
			+ "where node = :node ";

	/** NamedQuery -QUERY_RELATED_SUBSCRIPTIONS_FOR_SUBSCRIPTION_DOMAIN_FROM */
	private static final String QUERY_RELATED_SUBSCRIPTIONS_FOR_SUBSCRIPTION_DOMAIN_FROM = "from "
			+ "com.mitebex.apex.model.SubscriptionImpl sub "
			+ "left join sub.recipients as recipient "
			+ "where sub.subscriptionDomain = :subscriptionDomain "
			+ "  and sub.deletedId = -1 ";

	/** NamedQuery -COUNT_QUERY_RELATED_SUBSCRIPTIONS_FOR_SUBSCRIPTION_DOMAIN_FROM */
	private static final String COUNT_QUERY_RELATED_SUBSCRIPTIONS_FOR_SUBSCRIPTION_DOMAIN_FROM = "from "
			+ "com.mitebex.apex.model.SubscriptionImpl sub "
			+ "left join sub.recipients as recipient "
			+ "where sub.subscriptionDomain = :subscriptionDomain "
			+ "  and sub.deletedId = -1 ";

	/** NamedQuery -QUERY_RELATED_SUBSCRIPTIONS_FOR_SUBSCRIPTION_DOMAIN_DISTINCT */
	private static final String QUERY_RELATED_SUBSCRIPTIONS_FOR_SUBSCRIPTION_DOMAIN_DISTINCT = "select distinct(sub) from "
			+ "com.mitebex.apex.model.SubscriptionImpl sub "
			+ "left join sub.recipients as recipient "
			+ "where sub.subscriptionDomain = :subscriptionDomain "
			+ "  and sub.deletedId = -1 ";

	/** NamedQuery -COUNT_QUERY_RELATED_SUBSCRIPTIONS_FOR_SUBSCRIPTION_DOMAIN_DISTINCT */
	private static final String COUNT_QUERY_RELATED_SUBSCRIPTIONS_FOR_SUBSCRIPTION_DOMAIN_DISTINCT = "select count(sub) from "
			+ "com.mitebex.apex.model.SubscriptionImpl sub "
			+ "left join sub.recipients as recipient "
			+ "where sub.subscriptionDomain = :subscriptionDomain "
			+ "  and sub.deletedId = -1 ";


	/** NamedQuery -GET_INACTIVE_CONTINUATIONS_BY_NODE */
	private static String GET_INACTIVE_CONTINUATIONS_BY_NODE = "select distinct event.incidentId, context.wakeupTime from "
			+ "com.mitebex.apex.model.event.EventImpl event, "
			+ InterpreterContext.class.getName()
			+ " context where event.node.id = :nodeId "
			+ "AND event.incidentId = context.generatorId "
			+ "AND (context.wakeupTime < :now OR context.startNow = 'Y') "
			+ " AND event.incidentId not in (select incidentId from "
			+ "com.mitebex.apex.model.process.Continuation where nodeId = :nodeId) "
			+ " ORDER BY context.wakeupTime";

	/** NamedQuery -DELETE_ACTIVE_CONTINUATIONS_BY_INCIDENT */
	private static final String DELETE_ACTIVE_CONTINUATIONS_BY_INCIDENT = "Delete "
			+ "com.mitebex.apex.model.process.Continuation c where lower(c.incidentId) = lower(:incidentId) "
			+ "and c.nodeId = :nodeId ";

	/** NamedQuery -DELETE_ACTIVE_CONTINUATIONS_BY_NODE */
	private static final String DELETE_ACTIVE_CONTINUATIONS_BY_NODE = "Delete "
			+ "com.mitebex.apex.model.process.Continuation c where c.nodeId = :nodeId ";

	/** NamedQuery -QUERY_EVENTS_BY_INCIDENT */
	private static final String QUERY_EVENTS_BY_INCIDENT = "from com.mitebex.apex.model.event.EventImpl ev "
			+ "where lower(ev.incidentId) = lower(:incidentId)";

	/** NamedQuery -QUERY_EVENTS_BY_INCIDENT_IN_ORG */
	private static final String QUERY_EVENTS_BY_INCIDENT_IN_ORG = "from com.mitebex.apex.model.event.EventImpl ev "
			+ "where lower(ev.incidentId) = lower(:incidentId) and ev.companyId = :orgId";

	/** NamedQuery -QUERY_NON_TERMINATED_EVENTS_BY_INCIDENT */
	private static String QUERY_NON_TERMINATED_EVENTS_BY_INCIDENT = "from com.mitebex.apex.model.event.EventImpl ev "
			+ "where lower(ev.incidentId) = lower(:incidentId)";

	/** NamedQuery -QUERY_NON_TERMINATED_EVENTS_BY_INCIDENT_IN_ORG */
	private static String QUERY_NON_TERMINATED_EVENTS_BY_INCIDENT_IN_ORG = "from com.mitebex.apex.model.event.EventImpl ev "
			+ "where lower(ev.incidentId) = lower(:incidentId) and ev.companyId = :orgId";

	// exclude every terminated status from the non-terminated queries
	static {
		// Runs once when the class loads and appends one "AND ev.status <> 'NAME'" clause per
		// terminated status to each non-terminated query, which is why those two strings are not
		// final. With two terminated statuses, for example, each query gains two clauses. The
		// status names are written into the text rather than bound as parameters.
		for (EventStatus status : EventStatus.terminatedValues()) {
			QUERY_NON_TERMINATED_EVENTS_BY_INCIDENT += " AND ev.status <> '" + status.toString() + "' ";
		}
		for (EventStatus status : EventStatus.terminatedValues()) {
			QUERY_NON_TERMINATED_EVENTS_BY_INCIDENT_IN_ORG += " AND ev.status <> '" + status.toString() + "' ";
		}
	}

	/** Event domains of an organization, excluding the given domain names. */
	private static final String QUERY_EVENT_DOMAINS_WITH_MESSAGING = "select dom from com.mitebex.apex.model.EventDomainImpl dom "
			+ "where dom.organization = :org and dom.name not in (:excludeNames) ";

	/** NamedQuery - QUERY_EVENT_ID_BY_PERSON_NOTIFICATION_ID */
	private static final String QUERY_EVENT_ID_BY_PERSON_NOTIFICATION_ID = "select pn.event.id from PersonNotificationImpl as pn where pn.id = :personNotificationId ";

	/** Query for counting events owned by stopped nodes. */
	private static final String COUNT_ORPHANS =
			"select count(*) from com.mitebex.apex.model.event.EventImpl where "
					+ "  ((status = '" + EventStatus.ACTIVE.toString()
					+ "'  or status = '" + EventStatus.SUSPENDED.toString() + "')"
					+ "  and (node is null"
					+ "        or node.id in"
					+ "           (select id from com.mitebex.apex.model.location.NodeImpl "
					+ "where activityStatus = '" + ActivityStatus.STOPPED.toString() + "')"
					+ "       ))"
					+ "   or (status = '" + EventStatus.CREATE.toString()
					+ "' and creationDate < :timeout)";

	/** Query for adopting ownership of events owned by stopped nodes.. */
	private static final String ADOPT_ORPHANS =
			"update com.mitebex.apex.model.event.EventImpl set node.id=:adopterNodeId "
					+ "where "
					+ "  ((status = '" + EventStatus.ACTIVE.toString()
					+ "'  or status = '" + EventStatus.SUSPENDED.toString() + "')"
					+ "  and (node is null"
					+ "        or node.id in"
					+ "           (select id from com.mitebex.apex.model.location.NodeImpl "
					+ "where activityStatus = '" + ActivityStatus.STOPPED.toString() + "')"
					+ "       ))"
					+ "   or (status = '" + EventStatus.CREATE.toString()
					+ "' and creationDate < :timeout and node.id <> :adopterNodeId)";

	/** NamedQuery -QUERY_ACTIVE_EVENT_DOMAIN_PREDICATES */
	private static final String QUERY_ACTIVE_EVENT_DOMAIN_PREDICATES = "select distinct pv.predicate from com.mitebex.apex.model."
			+ "PredicateValueImpl pv where pv.subscription.subscriptionDomain.eventDomain = :eventDomain ";

	/** SQL query -SQL_QUERY_ACTIVE_EVENT_DOMAIN_PROPERTIES */
	private static final String SQL_QUERY_ACTIVE_EVENT_DOMAIN_PROPERTIES = "select distinct p.* from sub_props sp inner join property p on (sp.property_id = p.property_id) "
			+ "inner join sub_dmn_prop sdp on (sdp.property_id = p.property_id) inner join sub_dmn sd "
			+ "on (sdp.sub_dmn_id = sd.sub_dmn_id) where "
			+ "(sd.message_panel_id = :messagePanelId and sd.message_panel_id is not null) "
			+ "or (sd.application_id = :applicationId and sd.message_panel_id is null)";

	/**
	 * Native SQL that returns the list values stored for one event's property, ordered by
	 * order_num so the list keeps its stored order. The property name is compared
	 * case-insensitively, with lower() on both sides.
	 */
	private static final String SQL_GET_EVENT_PROPERTY_LIST_BY_PROPERTY_NAME = "SELECT value "
			+ "  FROM event_property_values as ev"
			+ "      JOIN event_property_list_values as el on ev.event_property_value_id = el.event_property_value_id "
			+ "  WHERE ev_id = :ev_id "
			+ "     AND lower(name) = lower(:property_name) "
			+ " ORDER BY order_num";

	/** NamedQuery -QUERY_RELATED_SUBSCRIPTIONS */
	private static final String QUERY_RELATED_SUBSCRIPTIONS = "select distinct sub from com.mitebex.apex.model."
			+ "SubscriptionImpl sub inner join sub.recipients as recipient where sub.subscriptionDomain.eventDomain = :eventDomain "
			+ "  and sub.deletedId = -1 ";

	/** NamedQuery -QUERY_RELATED_SUBSCRIPTIONS_FOR_SUBSCRIPTION_DOMAIN */
	private static final String QUERY_RELATED_SUBSCRIPTIONS_FOR_SUBSCRIPTION_DOMAIN = "select sub, "
			+ "recipient.recipient, sub.name, sub.subscriptionDomain.name from "
			+ "com.mitebex.apex.model.SubscriptionImpl sub "
			+ "left join sub.recipients as recipient "
			+ "where sub.subscriptionDomain = :subscriptionDomain "
			+ "  and sub.deletedId = -1 ";

	/** NamedQuery -COUNT_QUERY_RELATED_SUBSCRIPTIONS_FOR_SUBSCRIPTION_DOMAIN */
	private static final String COUNT_QUERY_RELATED_SUBSCRIPTIONS_FOR_SUBSCRIPTION_DOMAIN = "select count"
			+ "(recipient.id) from "
			+ "com.mitebex.apex.model.SubscriptionImpl sub "
			+ "left join sub.recipients as recipient "
			+ "where sub.subscriptionDomain = :subscriptionDomain "
			+ "  and sub.deletedId = -1 ";

	/**
	 * Query that will check for each predicate if:
	 *   - no corresponding record exists in the subscription table
	 *   - values in event and subscription match
	 */
	private static final String QUERY_RELATED_SUBSCRIPTIONS_PREDICATE = " "
			+ " and (NOT EXISTS( select pv.id from com.mitebex.apex.model.PredicateValueImpl pv "
			+ "                   where pv.subscription = sub "
			+ "                     and pv.predicate.name = :{2} ) "
			+ " {0} "
			+ " {1} "
			+ ") ";

	/**
	 * Part of the previous query related to the ANY values
	 */
	private static final String QUERY_RELATED_SUBSCRIPTIONS_PREDICATE_ANY_VALUE = " "
			+ "       or "
			+ "          (EXISTS (select pv.id from com.mitebex.apex.model.PredicateValueImpl pv "
			+ "                   where pv.subscription = sub "
			+ "                     and pv.predicate.name = :{0} "
			+ "                     and pv.predicate.type = ''LIST'' "
			+ "                     and ''%'' in elements(pv.values)) ) ";

	/**
	 * Part of the previous query related to the value matching
	 */
	private static final String QUERY_RELATED_SUBSCRIPTIONS_PREDICATE_VALUE = " "
			+ "       or "
			+ "          (EXISTS (select pv.id from com.mitebex.apex.model.PredicateValueImpl pv "
			+ "                   where pv.subscription = sub "
			+ "                     and pv.predicate.name = :{1} "
			+ "                     and pv.predicate.type = ''STRING'' "
			+ "                     and {0} ))"
			+ "       or "
			+ "          (EXISTS (select pv.id from com.mitebex.apex.model.PredicateValueImpl pv "
			+ "                   where pv.subscription = sub "
			+ "                     and pv.predicate.name = :{1} "
			+ "                     and pv.predicate.type = ''LIST'' "
			+ "                     and UPPER(trim(:{2})) in elements(pv.upperValues))) ";

	/**
	 * Matches an uppercased value against the subscription value according to the operator type
	 */
	private static final String GENERIC_QUERY_MATCH_PREDICATE_VALUE = "UPPER(:{0}) like                          "
			+ "(case when pv.operatorType = ''CONTAINS'' then concat(concat(''%'',pv.upperValues.minElement),''%'')                                "
			+ "when pv.operatorType = ''MATCHES'' then pv.upperValues.minElement                                "
			+ "when pv.operatorType = ''ENDS_WITH'' then concat(''%'',pv.upperValues.minElement)                                "
			+ "when pv.operatorType = ''STARTS_WITH'' then concat(pv.upperValues.minElement,''%'')                          "
			+ "end)";

	/** NamedQuery -EVENT_OWNER */
	private static final String EVENT_OWNER = "select event.node.id from com.mitebex.apex.model.event.EventImpl event "
			+ " where event.id = :eventId ";

	/**
	 * Wraps the three alternatives for one predicate into an AND group, appended to
	 * QUERY_RELATED_SUBSCRIPTIONS when the optimization flag is set. {0} is the no-value test, {1}
	 * the ANY test and {2} the value tests. {1} and {2} each begin with "or", so they chain after
	 * {0}, and {2} is an empty string when the event carries no value for the predicate.
	 */
	private static final String QUERY_CONSTRUCT_PREDICATE = " and ( {0}  {1}  {2} )";

	/**
	 * True when the subscription stores no value for the predicate, so a subscription that never
	 * mentions a predicate is not excluded by it. The doubled single quotes in these templates are
	 * MessageFormat escapes that come out as one quote each.
	 */
	private static final String QUERY_NO_SUBSCRIPTION_PREDICATE = "  NOT EXISTS( select pv.id from com.mitebex.apex.model.PredicateValueImpl pv                    "
			+ "where pv.subscription = sub                      "
			+ "and pv.predicate.name = :{0} ) ";

	/**
	 * Accepts a subscription whose LIST predicate values contain the literal '%', whatever value
	 * the event carries for that predicate.
	 */
	private static final String QUERY_ANY_SUBSCRIPTION_PREDICATE = "       or           "
			+ "(EXISTS (select pv.id from com.mitebex.apex.model.PredicateValueImpl pv                    "
			+ "where pv.subscription = sub                      "
			+ "and pv.predicate.name = :{0}                      "
			+ "and pv.predicate.type = ''LIST''                      "
			+ "and ''%'' in elements(pv.values)) ) ";

	/**
	 * {0} names the parameter holding the predicate name. {1} is a match expression built from
	 * GENERIC_QUERY_MATCH_PREDICATE_VALUE with the escape clause appended.
	 */
	private static final String QUERY_RELATED_SUBSCRIPTIONS_TEXT_PREDICATE_VALUE = "       or           "
			+ "(EXISTS (select pv.id from com.mitebex.apex.model.PredicateValueImpl pv                    "
			+ "where pv.subscription = sub                      "
			+ "and pv.predicate.name = :{0}                      "
			+ "and pv.predicate.type = ''STRING''                      "
			+ "and {1} )) ";

	/**
	 * Compares the subscription's list values with every value of the event's commodity field,
	 * both upper-cased, through a subquery on the field's id. The {1,number,0} format writes the
	 * id as a plain integer with no grouping separators; the default number format would render
	 * 12345 as "12,345", which is not a valid literal in the query.
	 */
	private static final String QUERY_RELATED_SUBSCRIPTIONS_LIST_PREDICATE_VALUE = "       or           "
			+ "(EXISTS (select pv.id from com.mitebex.apex.model.PredicateValueImpl pv                                        "
			+ "left outer join pv.values puv                    "
			+ "where pv.subscription = sub                      "
			+ "and pv.predicate.name = :{0}                      "
			+ "and pv.predicate.type = ''LIST''                      "
			+ "and upper(puv) in (select upper(cv)                                           "
			+ "from com.mitebex.apex.component.communication.CommodityField cf                                                "
			+ "left outer join cf.values cv                                "
			+ "where cf.id = {1,number,0} ))) ";

	/**
	 * Base query for application-message subscriptions. It joins each live subscription to its
	 * recipients, its property values and its domain's properties. It keeps domains tied to the
	 * event's message panel when the domain has a form id, and otherwise domains tied to the
	 * event's application. Grouping by sub.id collapses the join rows to one per subscription.
	 * "having 1=1" gives the per-property clauses, which start with " AND (", a HAVING condition
	 * to extend.
	 */
	private static final String QUERY_RELATED_REB_SUBSCRIPTIONS = "select sub "
			+ " from com.mitebex.apex.model.SubscriptionImpl sub "
			+ " join sub.recipients as recipient "
			+ " join sub.propertyValues as propertyValues "
			+ " join propertyValues.property as subProperty "
			+ " join sub.subscriptionDomain as subscriptionDomain "
			+ " join subscriptionDomain.properties as subscriptionDomainProperty "
			+ " where "
			+ " subscriptionDomain.eventDomain = :eventDomain "
			+ " and sub.deletedId = -1 "
			+ " and ((subscriptionDomain.formId = :messagePanelId and subscriptionDomain.formId is not null)"
			+ "       or (subscriptionDomain.engineId = :applicationId and subscriptionDomain.formId is null)) "
			+ " and subProperty.id = subscriptionDomainProperty.id "
			+ " group by sub.id "
			+ " having 1=1 ";

	/**
	 * True when the subscription has no value for the property whose id is bound to {1}, or when
	 * any alternative in {0} matches. When the event carries no value for the property, {0} is
	 * empty, so only subscriptions that leave the property unset pass.
	 */
	private static final String QUERY_RELATED_SUBSCRIPTIONS_PROPERTY = " AND (     "
			+ ":{1} NOT IN ( select propertyValueProperty.id from com.mitebex.apex.model.SubscriptionPropertyValueImpl pv                   "
			+ "join pv.property as propertyValueProperty                   "
			+ "where pv.subscription = sub )     "
			+ "{0}    "
			+ ") ";

	/**
	 * Part of the property query matching an event value against the subscription property value
	 * for text, list, hierarchy and boolean properties.
	 */
	private static final String QUERY_RELATED_SUBSCRIPTIONS_PROPERTY_VALUE_NEW_HIERARCHY = " OR (exists (select pv.id from com.mitebex.apex.model.SubscriptionPropertyValueImpl pv"
			+ " left join pv.values v "
			+ " where pv.subscription = sub "
			+ " and pv.property.id = :{2} "
			+ " and ({0} "
			+ " or "
			+ " ((pv.property.baseTypeDbValue = "
			+ PropertyBaseType.LIST_TEXT_SINGLE_SELECT.getDbValue()
			+ " or pv.property.baseTypeDbValue = "
			+ PropertyBaseType.LIST_TEXT_MULTI_SELECT.getDbValue()
			+ ") and UPPER(trim(:{1})) in elements(pv.upperValues))"
			+ " or (  pv.property.baseTypeDbValue = "
			+ PropertyBaseType.HIERARCHY.getDbValue()
			+ " "
			+ " and pv.operatorType in (''IS_ONE_OR_MORE_OF'', ''IS_ONE_TYPE_OF'')   "
			+ "and (trim(:{1}) in elements(pv.values) OR trim(:{1}) like concat(v,'' ->%''))  "
			+ ") "
			+ "or "
			+ " ((pv.property.baseTypeDbValue = "
			+ PropertyBaseType.BOOLEAN.getDbValue()
			+ ") "
			+ "and ((pv.operatorType = ''IS_TRUE'' or pv.operatorType = ''IS_TRUE_OR_FALSE'') and lower(trim(:{1})) = ''true'') "
			+ " or ((pv.operatorType = ''IS_FALSE'' or pv.operatorType = ''IS_TRUE_OR_FALSE'') and lower(trim(:{1})) = ''false'')))"
			+ " ))";

	/**
	 * NamedQuery - QUERY_EVENT_STATUS
	 */
	private static final String QUERY_EVENT_STATUS = "select ev.status from com.mitebex.apex."
			+ "model.event.EventImpl ev where ev.id = :eventId";

	/**
	 * NamedQuery - QUERY_EVENT_WITH_ACTIVE_CONFERENCES_BY_MESSAGEPANELID
	 *
	 * Gets a list of events (maybe none) that have any active conference and in the same application
	 */
	private static final String QUERY_EVENT_WITH_ACTIVE_CONFERENCES_BY_MESSAGEPANELID = "select ev from com.mitebex.apex."
			+ "model.event.EventImpl ev where ev.conference is not null and ev.conference.status != '" + ConferenceStatus.INACTIVE + "' and "
				+ "exists (select 1 from MessagePanel mp1, MessagePanel mp2 where mp1.applicationId = mp2.applicationId and mp2.id "
					+ "= :panelId and mp1.id = ev.messagePanelId) order by ev.creationDate";

	/**
	 * NamedQuery - QUERY_EVENT_BY_CONFERENCES_BRIDGE_NUMBER
	 *
	 * Gets a list of events (maybe none) whose conference uses the given bridge number, oldest first
	 */
	private static final String QUERY_EVENT_BY_CONFERENCES_BRIDGE_NUMBER = "select ev from com.mitebex.apex."
			+ "model.event.EventImpl ev where ev.conference.bridgeNumber = :bridgeNumber order by ev.creationDate";
	private static final String QUERY_COMMODITY_FIELD_BY_NAME_CREATIONDATE_DOMAIN = "select comm_field from com.mitebex.apex."
			+ "model.event.EventImpl as e inner join e.eventCommodity as comm inner "
					+ "join comm.data as comm_field where lower(comm_field.name) = :name and e.creationDate <= :creationDate  and e.domainName = :domainName ";
	/**
	 * Selects events of one domain, created at or before :creationDate, that carry a commodity
	 * field with the given name. The field name is lower-cased in the query but :name is not, so
	 * callers pass it already lower-cased, as getExpiredEvents does.
	 */
	private static final String QUERY_EVENT_BY_NAME_CREATIONDATE_DOMAIN = "select e from com.mitebex.apex."
			+ "model.event.EventImpl as e inner join e.eventCommodity as comm inner "
					+ "join comm.data as comm_field where lower(comm_field.name) = :name and e.creationDate <= :creationDate  and e.domainName = :domainName ";

	/**
	 * Appended by getExpiredEvents when active events are to be left out. It starts with "and", so
	 * it extends the existing where clause.
	 */
	private static final String EVENT_STATUS_NOTACTIVE_CRITERIA = "and e.status <> '" + EventStatus.ACTIVE.toString() + "' ";

	/**
	 * The three keywords are compared case-insensitively with the search field names in the paged
	 * filterEvents. They also serve as parameter names in the sender count query, where
	 * CREATE_DATE_KEYWORD binds :creationDate as the start of the range.
	 */
	private static final String SENDER_KEYWORD = "sender";
	private static final String CREATE_DATE_KEYWORD = "creationDate";
	private static final String DOMAIN_NAME_KEYWORD = "domainName";
	/**
	 * Parenthesized literal list of the four notification-created audit types. It is written into
	 * "in" clauses, so an event counts as reaching a recipient when a person, group, team or
	 * device notification was created for that recipient.
	 */
	private static final String FILTER_AUDIT_TYPES = "('" + AlarmPointAuditEventType.PERSON_NOTIFICATION_CREATED + "', '"
			+ AlarmPointAuditEventType.GROUP_NOTIFICATION_CREATED + "', '"
			+ AlarmPointAuditEventType.TEAM_NOTIFICATION_CREATED + "', '"
			+ AlarmPointAuditEventType.DEVICE_NOTIFICATION_CREATED + "')";
	private static final String QUERY_EVENT_IN_ORG_BY_ID = "from com.mitebex.apex.model.event.EventImpl as e where e.id = :eventId and e.companyId = :orgId";
	private static final String QUERY_EVENT_IN_ORG_BY_UUID = "from com.mitebex.apex.model.event.EventImpl as e where e.UUID = :eventUuid and e.companyId = :orgId";
	/**
	 * Where clauses appended after an entity name chosen by the caller, aliasing it as e so the
	 * same text works for archive and runtime entities.
	 */
	private static final String QUERY_EVENT_FROM_ENTITY_BY_UUID_WHERE_CLAUSE = " as e where e.UUID = :eventUuid";
	private static final String QUERY_EVENT_FROM_ENTITY_IN_ORG_WHERE_CLAUSE = " as e where e.id = :eventId and e.companyId = :orgId";
	/**
	 * Returns the distinct root event UUIDs, among those bound to :eventUuids, that have
	 * suppression records in the organization.
	 */
	private static final String QUERY_SUPPRESSED_EVENTS_IN_ORG_BY_EVENT_UUIDS = "select distinct supp.rootEventUuid from "
			+ "com.quabelor.model.event.EventSuppression AS supp WHERE supp.orgId = :orgId AND supp.rootEventUuid IN (:eventUuids)";

	/**
	 * Key under which both entity name maps hold the notification audit entity.
	 */
	private static final String NOTIFICATION_AUDIT_EVENT_NAME = NotificationAuditEvent.class.getName();
	/**
	 * Key under which both entity name maps hold the event entity.
	 */
	private static final String EVENT_ENTITY_NAME = "EventImpl";
	/**
	 * Parameter name prefixes. The find-events builder adds a numeric suffix per recipient or
	 * property field so several can sit in one query, for example recipientId0 and recipientId1
	 * for two recipients, or commodityValue2 for the third property field.
	 */
	private static final String RECIPIENT_ID_QUERY_PARAM = "recipientId";
	private static final String SENDER_QUERY_PARAM = "sender";
	private static final String XAPPAPP_PROP_LANG_PARAM = "xAppPropLangParamName";
	private static final String XAPPAPP_PROP_PARAM = "xAppPropParamName";
	private static final String PREDICATE_PARAM = "predicateNameParam";
	private static final String EVENT_COMMODITY_VALUE_PARAM = "commodityValue";
	/**
	 * Sort expression for ordering by message panel. An event without a panel name falls back to
	 * its system message type and then to its domain name, and UPPER makes the ordering ignore
	 * case. An event with neither panel name nor system type therefore sorts by its upper-cased
	 * domain name.
	 */
	private static final String MESSAGE_PANEL_OR_DOMAIN_FORMULA = "UPPER(COALESCE(event.messagePanelName, event.systemMessageType, event.domainName))";

	/**
	 * Appended after "from <entity> e". It joins the event's domain predicates to commodity fields
	 * of the same name and keeps the organization's important predicates whose name contains
	 * :name. The Java "\\" yields one backslash, declared as the LIKE escape character, so a
	 * search text may escape % and _ to match them literally.
	 */
	public static final String QUERY_PART_MATCHING_DOMAIN_PREDICATES = " inner "
			+ "join e.domain.predicates as p  inner join e.eventCommodity as comm inner "
			+ "join comm.data as comm_field where p.important = true and e.companyId = :orgId and lower(p.name) = lower(comm_field.name) "
			+ "and lower(p.name) like lower(concat(concat('%',:name),'%'))  escape '\\'  order by p.name";
	/**
	 * Suffix for the logged-in user's own recipient and sender parameters and for the audit alias
	 * in the own-events subquery. It is set far above the suffixes 0, 1, 2 and so on given to
	 * filter recipients, so the names stay distinct.
	 */
	private static final int OWN_RECIPIENT_NUM = 100000;
	/**
	 * Alias of the event entity in the find-events queries. The builder receives it as its entity
	 * name, and every appended fragment refers to it, for example "event.companyId = :orgId".
	 */
	private static final String OWN_EVENT_FRAGMENT_TABLE_NAME = "event";

	/**
	 * Counts distinct suppressed event UUIDs per root event UUID among those bound to :eventUuids.
	 * Each row holds the count first and the root UUID second, the order
	 * getSuppressedEventsCountByRootEventUUID reads.
	 */
	private static final String QUERY_SUPPRESSED_EVENT_COUNT = "select count(distinct supp.event.UUID), supp.rootEventUuid from "
			+ "com.quabelor.model.event.EventSuppression AS supp WHERE supp.orgId = :orgId AND supp.rootEventUuid IN (:eventUuids) "
			+ " GROUP BY root_event_uuid";

	/**
	 * Matches letters, digits and underscores, not starting with a digit. generateQuery writes the
	 * sort column straight into native SQL because ORDER BY columns cannot be bound, so any other
	 * value is rejected: "creation_date" passes, while "creation_date desc" does not.
	 */
	private static final Pattern SQL_COLUMN_NAME_PATTERN = Pattern.compile("[A-Za-z_][A-Za-z0-9_]*");

	/**
	 * Native SQL that returns the ids, among :eventIds, of runtime events with at least one
	 * NOTIFICATION_SUPPRESSED audit row. DISTINCT reduces an event with several such rows to one
	 * id.
	 */
	private static final String QUERY_EVENT_ID_WITH_SUPPRESSED_NOTIFICATION = "SELECT DISTINCT e.ev_id "
			+  "FROM evs e "
			+  "INNER JOIN audit_evs_all ae ON (e.ev_id = ae.ev_id AND ae.ap_audit_ev_type = 'NOTIFICATION_SUPPRESSED') "
			+  "WHERE e.ev_id IN (:eventIds) ";

	public EventDAOImpl() {
		super();
	}

	@SuppressWarnings("unchecked")
	@Override
	public List<Event> getEventsByIncidentId(String incidentId) {
		// The incident id is compared with lower() on both sides, so "INC-1" and "inc-1" find the
		// same events.
		Query query = getSession().createQuery(QUERY_EVENTS_BY_INCIDENT);
		query.setParameter("incidentId", incidentId);
		return HibernateCastUtil.list(query);
	}

	@SuppressWarnings("unchecked")
	@Override
	public List<Event> getEventsByIncidentIdInOrg(String incidentId, long orgId) {
		Query query = getSession().createQuery(QUERY_EVENTS_BY_INCIDENT_IN_ORG);
		query.setParameter("incidentId", incidentId);
		query.setParameter("orgId", orgId);
		return HibernateCastUtil.list(query);
	}

	@SuppressWarnings("unchecked")
	@Override
	public List<Event> getNonTerminatedEventsByIncidentId(String incidentId) {
		// Uses the query that was extended at class load with one status exclusion per terminated
		// status.
		Query query = getSession().createQuery(QUERY_NON_TERMINATED_EVENTS_BY_INCIDENT);
		query.setParameter("incidentId", incidentId);
		return HibernateCastUtil.list(query);
	}

	@SuppressWarnings("unchecked")
	@Override
	public List<Event> getNonTerminatedEventsByIncidentIdInOrg(String incidentId, long orgId) {
		Query query = getSession().createQuery(QUERY_NON_TERMINATED_EVENTS_BY_INCIDENT_IN_ORG);
		query.setParameter("incidentId", incidentId);
		query.setParameter("orgId", orgId);
		return HibernateCastUtil.list(query);
	}

	@SuppressWarnings("unchecked")
	@Override
	public List<Event> getEventsByIncidentId(String entityName, String incidentId) {
		// The entity name is concatenated into HQL, so it has to be a mapped entity name such as a
		// value from the archive or runtime maps. The incident id is bound and compared
		// case-insensitively.
		Query query = getSession().createQuery("from " + entityName + " as ev where lower(ev.incidentId) = lower(:incidentId)");
		query.setString("incidentId", incidentId);
		return HibernateCastUtil.list(query);
	}

	@Override
	public Event getEvent(long id) {
		// Session.get looks the event up by primary key and returns null when no event has that
		// id.
		return (Event) getSession().get(EventImpl.class, id);
	}

	@Override
	public Event getEventByUuid(UUID eventUuid, long orgId) {
		Query query = getSession().createQuery(QUERY_EVENT_IN_ORG_BY_UUID);
		query.setParameter("eventUuid", eventUuid);
		query.setParameter("orgId", orgId);
		// uniqueResult returns null when nothing matches and throws when more than one row
		// matches. The org condition keeps a UUID from resolving to another organization's event.
		return (Event) query.uniqueResult();
	}

	@Override
	public Event getEventInOrg(long eventId, long orgId) {
		Query query = getSession().createQuery(QUERY_EVENT_IN_ORG_BY_ID);
		query.setParameter("eventId", eventId);
		query.setParameter("orgId", orgId);
		return (Event) query.uniqueResult();
	}

	@Override
	public Event getEventFromEntity(String entityName, long id) {
		// Evicts the second-level cache entry for this id first, so the read is not answered from
		// that cache. An instance already attached to the current session is still returned by
		// get.
		getSession().getSessionFactory().getCache().evictEntity(entityName, id);
		return (Event) getSession().get(entityName, id);
	}

	@Override
	public Event getEventFromEntityInOrg(String entityName, long eventId, long orgId) {
		// Applies the same cache eviction as getEventFromEntity, then queries by id with a
		// matching organization required. It returns null when either condition fails.
		getSession().getSessionFactory().getCache().evictEntity(entityName, eventId);
		Query query = getSession().createQuery("from " + entityName + QUERY_EVENT_FROM_ENTITY_IN_ORG_WHERE_CLAUSE);
		query.setParameter("eventId", eventId);
		query.setParameter("orgId", orgId);
		return (Event) query.uniqueResult();
	}

	@Override
	public Event getEventFromEntityByUuid(String entityName, UUID eventUuid) {
		Query query = getSession().createQuery("from " + entityName + QUERY_EVENT_FROM_ENTITY_BY_UUID_WHERE_CLAUSE);
		query.setParameter("eventUuid", eventUuid);
		return (Event) query.uniqueResult();
	}

	@Override
	public void evictEvent(final long id) {
		// Removes the event from the second-level cache only; a copy held by the current session
		// stays attached.
		getSession().getSessionFactory().getCache().evictEntity(EventImpl.class, id);

	}

	@Override
	public void deleteEvent(Event event) {
		getSession().delete(event);
	}

	@Override
	public void saveOrUpdateEvent(Event event) {
		// A null event is rejected before the session is touched, with the formatted INVALID_EVENT
		// message as the exception text.
		if (event == null) {
			throw new AlarmPointCouldNotSaveOrUpdateException(getLogProxy().format(LogMessages.INVALID_EVENT));
		}
		/** Saving the event object. */
		getSession().saveOrUpdate(event);
	}

	@Override
	public Event attachEvent(Event event) {
		if (event == null) {
			throw new AlarmPointCouldNotSaveOrUpdateException(getLogProxy().format(LogMessages.INVALID_EVENT));
		}
		// Tries saveOrUpdate first and falls back to merge when that raises a DataAccessException.
		// In both cases the method returns the object it was given, not the copy that merge works
		// on.
		try {
		getSession().saveOrUpdate(event);
		} catch (DataAccessException dae) {
			getSession().merge(event);
		}
		return event;
	}

	@Override
	public void persistEvent(Event event) {
		// Delegates to flushEvent, which flushes the whole session after the null check, not only
		// this event.
		flushEvent(event);
	}

	@Override
	public void flushEvent(Event event) {
		if (event == null) {
			throw new AlarmPointCouldNotSaveOrUpdateException(getLogProxy().format(LogMessages.INVALID_EVENT));
		}
		// flush() writes every pending change held by the session, so other entities changed in
		// the same unit of work are written here too.
		flush();
	}

	@Override
	public int populateRecipientResponseStatistics(long eventId) {

		try {
			// The steps run in a fixed order. The existence check returns -1 without writing when
			// statistics already exist for the event. Then the populate query inserts rows, the
			// update query fills them in, and updateEarliestFirstResponses sets the first-response
			// figures. The returned count is the populate query's row count, so -1 means either
			// "already present" or a failure. The named queries take the event id as positional
			// parameter 0.
			Query existsQuery = getSession().getNamedQuery("QUERY_STATISTICS_EXISTS");
			existsQuery.setLong(0, eventId);
				if (((Number) existsQuery.uniqueResult()).longValue() > 0L) { return -1; }
			String queryName = "POSTGRESQL_POPULATE_RESPONSE_STATISTICS";
			String updateQueryName = "POSTGRESQL_UPDATE_RESPONSE_STATISTICS";
			Query q = getSession().getNamedQuery(queryName);
			q.setLong(0, eventId);
			int rowsAffected = q.executeUpdate();

			Query updateQuery = getSession().getNamedQuery(updateQueryName);
			updateQuery.setLong(0, eventId);
			updateQuery.executeUpdate();

			updateEarliestFirstResponses(eventId);
			return rowsAffected;
		} catch (Exception ex) {
			getLogProxy().error(LogMessages.FAILED_POPULATE_STATS, ex.getMessage());
			return -1;
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public List<Long> getNotificationSuppressedEventIds(@Nonnull List<Long> eventIds) {
		// Returns an immutable empty list without querying when no ids are given, so the IN list
		// is never bound empty.
		if (eventIds.isEmpty()) {
			return Collections.emptyList();
		}

		SQLQuery query = getSession().createSQLQuery(QUERY_EVENT_ID_WITH_SUPPRESSED_NOTIFICATION);
		query.setParameterList("eventIds", eventIds);

		// The native query returns the id column as BigInteger, which is narrowed to long for each
		// row.
		return ((List<BigInteger>) query.list()).stream().map(BigInteger::longValue).collect(Collectors.toList());
	}

	/**
	 * Updates the earliest first response statistics of an event.
	 *
	 * @param eventId eventId
	 *
	 * @return number of entries updated
	 */
	int updateEarliestFirstResponses(long eventId) {
		// The named query refers to the event three times, through positional parameters 0 to 2,
		// so all three receive the same id. The result is the number of rows updated.
		String updateFirstResponseQueryName = "UPDATE_FIRST_RESPONSE_STATISTICS";
		Query updateFirstResponseQuery = getSession().getNamedQuery(updateFirstResponseQueryName);
		updateFirstResponseQuery.setLong(0, eventId);
		updateFirstResponseQuery.setLong(1, eventId);
		updateFirstResponseQuery.setLong(2, eventId);
		return updateFirstResponseQuery.executeUpdate();
	}

	// counts the events a sender created in the date range, optionally limited to one domain
	public int getSentMessageCountBySender(final long companyId, final String sender, final Date startDate, final Date endDate, final String domainName) {
		// domainName must be non-null because its length is read. An empty string leaves the
		// domain out. The same test below binds :domainName exactly when the clause is present,
		// since Hibernate raises an error when binding a name the query lacks.
		String queryString = QUERY_SEND_MESSAGES_COUNT_BY_SENDER;
		if (domainName.length() != 0) {
			queryString += ADDITION_DOMAIN_CRITERIA;
		}
		Query query = getSession().createQuery(queryString);

		query.setParameter("companyId", Long.valueOf(companyId));
		query.setString(SENDER_KEYWORD, sender);
		query.setParameter(CREATE_DATE_KEYWORD, startDate);
		query.setParameter("endDate", endDate);

		if (domainName.length() != 0) {
			query.setString(DOMAIN_NAME_KEYWORD, domainName);
		}
		// count(*) comes back as a Long and is narrowed to int; both branches give the same value
		// for zero.
		Long result = (Long) query.uniqueResult();
		if (result.longValue() == 0) {
			return 0;
		} else {
			return result.intValue();
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public List<Event> getAllEvents() {
		Query query = getSession().createQuery(QUERY_EVENTS);
		return HibernateCastUtil.list(query);
	}

	@SuppressWarnings("unchecked")
	@Override
	public List<Event> filterEvents(final Organization org, final SearchCriteria criteria) {
		// The organization criterion is always ANDed in, so only events of that company are
		// listed.
		final com.mitebex.apex.model.search.SearchCriterion orgCriterion = new BasicSearchCriterionImpl();
		orgCriterion.setSearchFieldName("companyId");
		orgCriterion.setOperator(SearchType.EQUALS);
		orgCriterion.setValue(org.getId());

		final HibernateQueryUtil hibernateQueryUtil = new HibernateQueryUtil();
		hibernateQueryUtil.setEntityClass(EventImpl.class);
		hibernateQueryUtil.setHibernateSession(getSession());
		hibernateQueryUtil.and(orgCriterion);
		// The caller's criteria and the newest-first order are added only when the criteria hold
		// something; otherwise the database chooses the order.
		if (criteria.hasCriterion()) {
			hibernateQueryUtil.and(criteria);
			hibernateQueryUtil.orderBy(Order.desc(CREATION_DATE));
		}
		return hibernateQueryUtil.list();
	}

	@SuppressWarnings("unchecked")
	@Override
	public EventsPage filterEvents(final Organization org, final SearchCriteria criteria, final int pageNumber, final int pageSize) {
		final com.mitebex.apex.model.search.SearchCriterion orgCriterion = new BasicSearchCriterionImpl();
		orgCriterion.setSearchFieldName("companyId");
		orgCriterion.setOperator(SearchType.EQUALS);
		orgCriterion.setValue(org.getId());

		final HibernateQueryUtil hibernateQueryUtil = new HibernateQueryUtil();
		hibernateQueryUtil.setEntityClass(EventImpl.class);
		hibernateQueryUtil.setHibernateSession(getSession());
		hibernateQueryUtil.and(orgCriterion);
		// Sender, domain and date values are pulled out of the criteria so the total can be
		// counted with the sender count query. Absent values stay "" or null and are passed on as
		// they are.
		String senderString = "";
		String domainNameString = "";
		Date startDate = null;
		Date endDate = null;
		if (criteria.hasCriterion()) {
			// extra logic to get date out of the criterion
			for (final com.mitebex.apex.model.search.SearchCriterion entry : criteria.getSearchCriterion()) {
				if (entry.getSearchFieldName().equalsIgnoreCase(SENDER_KEYWORD)) {
					senderString = entry.getFormattedStringValue();
				} else if (entry.getSearchFieldName().equalsIgnoreCase(DOMAIN_NAME_KEYWORD)) {
					domainNameString = entry.getFormattedStringValue();
				} else if (entry.getSearchFieldName().equalsIgnoreCase(CREATE_DATE_KEYWORD)) {
					if (startDate == null) {
						startDate = (Date) entry.getValue();
					} else { // end date
						final Date tempDate = (Date) entry.getValue();
						if (startDate.before(tempDate)) {
							endDate = tempDate;
						} else {
							endDate = startDate;
							startDate = tempDate;
						}
					}
				}
			}
			hibernateQueryUtil.and(criteria);
			hibernateQueryUtil.orderBy(Order.desc(CREATION_DATE));
		}
		// The total comes from getSentMessageCountBySender, which counts by sender, domain and
		// date range, not by the full criteria passed to the page query.
		final int numberOfResult = getSentMessageCountBySender(org.getId(), senderString, startDate, endDate, domainNameString);

		// Paging.
		hibernateQueryUtil.setMaxResults(pageSize);
		// Zero-based offset of the page: page 3 with 20 per page starts at 40. The same value is
		// computed again for setFirstResult on the next line.
		final int startPos = (pageNumber - 1) * pageSize;
		hibernateQueryUtil.setFirstResult((pageNumber - 1) * pageSize);
		final Query resultQuery = hibernateQueryUtil.getQuery();
		final List<Event> queryResult = HibernateCastUtil.list(resultQuery);
		List<Event> returnedList = new ArrayList<Event>();
		// Builds a list as long as the total, with one shared placeholder EventImpl in every slot
		// outside the requested page, so positions match absolute result positions. With a total
		// of 45 and page 2 of 20, it holds 20 placeholders, the 20 fetched events and 5 more
		// placeholders. When the total is 0, the list stays empty even if the page query returned
		// rows.
		final EventImpl defaultFill = new EventImpl();
		if (numberOfResult > 0) {
			for (int index = 0; index < startPos; index++) {
				returnedList.add(defaultFill);
			}
			returnedList.addAll(startPos, queryResult);
			for (int index = returnedList.size(); index < numberOfResult; index++) {
				returnedList.add(defaultFill);
			}
		}

		final EventsPage page = new EventsPageImpl();
		page.setEvents(returnedList);
		// Page count from the padded length: 45 entries with 20 per page give 44 / 20 + 1 = 3. An
		// empty list gives -1 / 20 + 1 = 1, because integer division truncates toward zero.
		page.setNumberOfPages((returnedList.size() - 1) / pageSize + 1);

		return page;
	}

	@Override
	public BufferedResults<Event> findEventSummariesForExport(long orgId, String sender, int startIndex, int bufferSize, String sortColumn,
			boolean isAscending, B2BEventsFilter filter) {
		// Runs two native queries built from the same filter: a count for the total, and a page
		// query limited by startIndex and bufferSize. Both are bound with the same parameters.
		String countEventsQuery;
		int totalSize;
		ReportDateRange dateRange = filter.getDateRange();

		countEventsQuery = generateCountEventsQuery(sender, filter, dateRange);
		SQLQuery countQuery = getSession().createSQLQuery(countEventsQuery);
		countQuery.setParameter("orgId", orgId);
		// Dates are bound only when both ends are set, matching generateQuery, which adds the
		// between clause under the same condition.
		if (dateRange.getStartDate() != null && dateRange.getEndDate() != null) {
			countQuery.setTimestamp("startDate", dateRange.getStartDate());
			countQuery.setTimestamp("endDate", dateRange.getEndDate());
		}
		if (sender != null) {
			countQuery.setParameter(SENDER_QUERY_PARAM, sender);
		}
		// A native count(*) comes back as BigInteger here, unlike the Long returned by HQL counts.
		totalSize = ((BigInteger) countQuery.uniqueResult()).intValue();

		String findEventsQuery;
		findEventsQuery = generateFindEventsQuery(sender, sortColumn, isAscending, filter, dateRange);
		SQLQuery query = getSession().createSQLQuery(findEventsQuery);
		query.setParameter("orgId", orgId);
		if (dateRange.getStartDate() != null && dateRange.getEndDate() != null) {
			query.setTimestamp("startDate", dateRange.getStartDate());
			query.setTimestamp("endDate", dateRange.getEndDate());
		}
		if (sender != null) {
			query.setParameter(SENDER_QUERY_PARAM, sender);
		}
		query.setMaxResults(bufferSize);
		query.setFirstResult(startIndex);

		List<Object[]> list = HibernateCastUtil.list(query);
		BufferedResults<Event> bufferedResults = new BufferedResults<Event>();
		List<Event> events = new ArrayList<Event>();
		Event event;

		// Column indexes follow the select list written in generateQuery: 0 ev_id, 1 incident_id,
		// 2 dmn_name, 3 status, 4 message_panel_name, 5 application_name, 6 creation_date, 7
		// sender. Changing that list means changing these indexes. The status text must be an
		// EventStatus constant name, or valueOf throws IllegalArgumentException.
		for (Object[] params : list) {
			event = new EventImpl();
			event.setId(((BigInteger) params[0]).longValue());
			event.setIncidentId((String) params[1]);
			event.setDomainName((String) params[2]);
			event.setStatus(EventStatus.valueOf((String) params[3]));
			event.setMessagePanelName((String) params[4]);
			event.setApplicationName((String) params[5]);
			event.setCreationDate(new Date(((Timestamp) params[6]).getTime()));
			event.setSender((String) params[7]);
			event.setCompanyId(orgId);
			events.add(event);
		}
		bufferedResults.setResults(events);
		bufferedResults.setBufferSize(bufferSize);
		bufferedResults.setStartIndex(startIndex);
		bufferedResults.setTotalSize(totalSize);
		return bufferedResults;
	}

	/**
	 * Builds either the count query or the page query for the export, reading evs_arc for archived
	 * events and evs otherwise.
	 */
	private String generateQuery(String sender, String sortColumn, boolean isAscending, B2BEventsFilter filter, ReportDateRange dateRange,
			boolean isCountQuery) {
		StringBuilder sqlBuilder = new StringBuilder();

		if (isCountQuery) {
			sqlBuilder.append("select count(*) from ");
		} else {
			sqlBuilder.append("select ev_id, incident_id, dmn_name, status, message_panel_name, application_name, creation_date, sender from ");
		}
		if (filter.isArchivedEvents()) {
			sqlBuilder.append("evs_arc ");
		} else {
			sqlBuilder.append("evs ");
		}
		sqlBuilder.append(" where company_id = :orgId ");
		if (!filter.isIncludeSystemEvents()) {
			sqlBuilder.append(" and system_message_type is null ");
		}
		// Each status name is written followed by "','", and the last two characters are cut off
		// before the list is closed. With ACTIVE and SUSPENDED, the text "('ACTIVE','SUSPENDED','"
		// becomes "('ACTIVE','SUSPENDED') ". The cut assumes at least one status is present.
		sqlBuilder.append(" and  status in ('");
		for (EventStatus status : filter.getEventStatuses()) {
			sqlBuilder.append(status.name()).append("',").append("'");
		}
		sqlBuilder = new StringBuilder(sqlBuilder.substring(0, sqlBuilder.length() - 2)).append(") ");
		if (dateRange.getStartDate() != null && dateRange.getEndDate() != null) {
			sqlBuilder.append(" and creation_date between :startDate and :endDate");
		}
		if (sender != null) {
			sqlBuilder.append(" and sender = :").append(SENDER_QUERY_PARAM).append(" ");
		}
		if (!isCountQuery) {
			sqlBuilder.append(" order by ");
			// The count variant never reaches this block, which is why generateCountEventsQuery
			// can pass a null sort column. Sorting by message_panel_name uses the same fallback
			// expression as MESSAGE_PANEL_OR_DOMAIN_FORMULA, written with column names.
			if (sortColumn.equalsIgnoreCase("message_panel_name")) {
				sqlBuilder.append(" UPPER(COALESCE(message_panel_name, system_message_type, dmn_name)) ");
			} else {
				// Any other sort column is appended verbatim, so it must pass
				// SQL_COLUMN_NAME_PATTERN, or an IllegalArgumentException is thrown before the
				// query is built.
				if (!SQL_COLUMN_NAME_PATTERN.matcher(sortColumn).matches()) {
					throw new IllegalArgumentException("Invalid sort column: " + sortColumn);
				}
				sqlBuilder.append(sortColumn);
			}
			sqlBuilder.append(isAscending ? " asc " : " desc");
		}
		return sqlBuilder.toString();
	}

	private String generateCountEventsQuery(String sender, B2BEventsFilter filter, ReportDateRange dateRange) {
		return generateQuery(sender, null, false, filter, dateRange, true);
	}

	private String generateFindEventsQuery(String sender, String sortColumn, boolean isAscending, B2BEventsFilter filter, ReportDateRange dateRange) {
		return generateQuery(sender, sortColumn, isAscending, filter, dateRange, false);
	}

	@Override
	public BufferedResults<Event> findEvents(long orgId, Person loggedInUser, B2BEventsFilter filter) {
		// Passes bufferSize 0, which buildFindEventsQuery treats as no row limit, and a null sort
		// column, which orders by creation date, newest first.
		return findEvents(orgId, loggedInUser, filter, 0, 0, null, true);
	}

	@Override
	public BufferedResults<Event> findEvents(long orgId, Person loggedInUser, B2BEventsFilter filter, int startIndex, int bufferSize,
			B2BEventAttribute sortColumn, boolean isAscending) {
		// The count runs first. A total of zero returns an empty BufferedResults without building
		// the page query, leaving its start, size and total fields at their defaults.
		int totalSize = getFindEventsTotal(orgId, loggedInUser, filter);
		if (totalSize == 0) {
				return new BufferedResults<Event>(); // no matching events found, no need to run query
		}
		Query resultQuery = buildFindEventsQuery(orgId, loggedInUser, filter, startIndex, bufferSize, sortColumn, isAscending);

		return getFindEventsResults(resultQuery, startIndex, bufferSize, totalSize, sortColumn);
	}

	private int getFindEventsTotal(long orgId, Person loggedInUser, B2BEventsFilter filter) {
		// An invalid request id in the filter raises UnsatisfiableCriterionException while the
		// criteria are built. It is turned into a total of 0 here, so findEvents returns empty
		// results instead of failing. countEvents does not catch it, so there it propagates.
		try {
			Query countQuery = buildEventsQueryUtil(orgId, loggedInUser, filter, true).getCountQuery();
			return ((Long) countQuery.uniqueResult()).intValue();
		} catch (UnsatisfiableCriterionException e) {
			return 0;
		}
	}

	private Query buildFindEventsQuery(long orgId, Person loggedInUser, B2BEventsFilter filter, int startIndex, int bufferSize,
			B2BEventAttribute sortColumn, boolean isAscending) {
		// A negative start is clamped to 0 before it is passed to setFirstResult.
		if (startIndex < 0) {
			startIndex = 0;
		}

		// The builder is rebuilt from the filter rather than reused from the count, since this one
		// fetch-joins the event's associations.
		HibernateQueryUtil hibernateQueryUtil = buildEventsQueryUtil(orgId, loggedInUser, filter, false);

		if (sortColumn == null) {
			hibernateQueryUtil.orderBy(Order.desc(CREATION_DATE));
		} else if (sortColumn == B2BEventAttribute.MESSAGE_PANEL_NAME) {
			List<String> columnsToOrder = new ArrayList<String>();
			columnsToOrder.add(MESSAGE_PANEL_OR_DOMAIN_FORMULA);
			columnsToOrder.add(B2BEventAttribute.EVENT_ID.getFieldName());
			hibernateQueryUtil.orderBy(columnsToOrder, isAscending);
		} else {
			final String fieldName = sortColumn.getFieldName();
			Order newOrder;
			if (isAscending) {
				newOrder = Order.asc(fieldName);
			} else {
				newOrder = Order.desc(fieldName);
			}
			hibernateQueryUtil.orderBy(newOrder);
		}
		if (bufferSize > 0) {
			hibernateQueryUtil.setMaxResults(bufferSize);
		}
		hibernateQueryUtil.setFirstResult(startIndex);

		return hibernateQueryUtil.getQuery();
	}

	private BufferedResults<Event> getFindEventsResults(Query resultQuery, int startIndex, int bufferSize, int totalSize,
			B2BEventAttribute sortColumn) {
		BufferedResults<Event> bufferedResults = new BufferedResults<Event>();

		bufferedResults.setStartIndex(startIndex);
		bufferedResults.setBufferSize(bufferSize);
		bufferedResults.setTotalSize(totalSize);

		// Only the message panel sort returns Object[] rows, because its ordering columns join the
		// selected values; every other sort returns events directly.
		boolean includeOrderColumns = sortColumn == B2BEventAttribute.MESSAGE_PANEL_NAME;
		if (includeOrderColumns) {
			List<Object[]> results = HibernateCastUtil.list(resultQuery);
			List<Event> events = new ArrayList<Event>();
			for (Object[] row : results) {
				events.add((Event) row[0]);
			}
			bufferedResults.setResults(events);
		} else {
			List<Event> results = HibernateCastUtil.list(resultQuery);
			bufferedResults.setResults(results);
		}
		return bufferedResults;
	}

	@Override
	public int countEvents(long orgId, Person loggedInUser, B2BEventsFilter filter) {
		Query countQuery = buildEventsQueryUtil(orgId, loggedInUser, filter, true).getCountQuery();
		return ((Long) countQuery.uniqueResult()).intValue();
	}

	private HibernateQueryUtil buildEventsQueryUtil(long orgId, Person loggedInUser, B2BEventsFilter filter, boolean count) {
		// Combines three parts: the base query from buildEventsQuery, the filter criteria, and a
		// sender restriction from buildUserPermissionsSearchCriteria. That restriction is null for
		// users who may see all events and for users limited to events they were notified of; the
		// latter case is handled inside buildEventsQuery.
		HibernateQueryUtil hibernateQueryUtil = buildEventsQuery(orgId, loggedInUser, filter, count);
		SearchCriteria searchCriteria = buildEventsSearchCriteria(filter);
		if (searchCriteria != null && searchCriteria.hasCriterion()) {
			hibernateQueryUtil.and(searchCriteria);
		}
		searchCriteria = buildUserPermissionsSearchCriteria(loggedInUser);
		if (searchCriteria != null && searchCriteria.hasCriterion()) {
			hibernateQueryUtil.and(searchCriteria);
		}
		return hibernateQueryUtil;
	}

	private HibernateQueryUtil buildEventsQuery(long orgId, Person loggedInUser, B2BEventsFilter filter, boolean count) {
		// The filter decides whether archive or runtime entity names are used, both for the event
		// and for the notification audit tables joined below.
		Map<String, String> entityNames = filter.isArchivedEvents() ? getArchiveOnlyEntityNames() : getRuntimeOnlyEntityNames();
		boolean hasRecipient = isEventsQueryRecipients(filter);
		boolean hasCommodity = !filter.getEventPropertyFields().isEmpty();

		AlarmPointQueryBuilder hibernateQueryUtil = new AlarmPointQueryBuilder();
		hibernateQueryUtil.setEntityName(OWN_EVENT_FRAGMENT_TABLE_NAME);
		hibernateQueryUtil.setUseAlias(false);
		hibernateQueryUtil.setIncludeSelect(true);
		// DISTINCT is needed when recipient audit rows are joined, since one event can have
		// several notification-created rows for the same recipient and would otherwise appear once
		// per row.
		hibernateQueryUtil.setSelectDistinct(hasRecipient);
		hibernateQueryUtil.setHibernateSession(getSession());

		StringBuilder query = new StringBuilder(200);
		query.append("from ").append(entityNames.get(EVENT_ENTITY_NAME)).append(" ").append(OWN_EVENT_FRAGMENT_TABLE_NAME);
		// The count query skips the fetch joins. When the filter has property fields, it still
		// needs a plain join so the comm alias exists for the comm_field joins added below.
		if (!count) {
			// this is for the "Find Events" scenario, need to eager fetch everything for the Event object
			query.append(" left join fetch ").append(OWN_EVENT_FRAGMENT_TABLE_NAME).append(".eventMetadata md")
				.append(" left join fetch ").append(OWN_EVENT_FRAGMENT_TABLE_NAME).append(".emailMessage em")
				.append(" left join fetch ").append(OWN_EVENT_FRAGMENT_TABLE_NAME).append(".eventCommodity comm");
		} else if (hasCommodity) {
			query.append(" join ").append(OWN_EVENT_FRAGMENT_TABLE_NAME).append(".eventCommodity comm");
		}
		if (hasCommodity) {
			// Adds one alias, comm_field_0, comm_field_1 and so on, per property field, so each
			// field condition applies to its own commodity row. The numbering relies on
			// buildEventsComodityQuery and addCommodityParamsForEventsQuery walking the same map
			// in the same order.
			for (int i = 0; i < filter.getEventPropertyFields().size(); i++) {
				query.append(" join comm.data as comm_field_").append(i);
			}
		}
		// The recipient step writes the where clause, either with recipient conditions or as
		// "where 1 = 1". The commodity conditions that follow begin with " and", so this order
		// must be kept.
		buildEventsRecipientQuery(filter, entityNames, hasRecipient, query);
		buildEventsComodityQuery(filter, query);

		hibernateQueryUtil.setQueryString(query.toString());

		// The own-events fragment is added after the query string is set, so it lands in the
		// builder's clauses rather than in the from part.
		if (isOwnEventsOnlyViewable(loggedInUser)) {
			buildOwnEventsViewableFragment(hibernateQueryUtil, entityNames, filter);
		}
		addParametersForEventsQuery(orgId, loggedInUser, filter, hasRecipient, hibernateQueryUtil);
		return hibernateQueryUtil;
	}

	private static boolean isEventsQueryRecipients(B2BEventsFilter filter) {
		return !filter.getRecipientIds().isEmpty();
	}

	private static boolean isOwnEventsOnlyViewable(Person loggedInUser) {
		// True for users who lack the all-events rights but may view events where they were
		// notified.
		return !isAllEventsViewable(loggedInUser) && loggedInUser.hasPermission("ability.act.ViewEventsWhereNotified");
	}

	private static boolean isAllEventsViewable(final Person loggedInUser) {
		// Company admins, super admins and holders of the view-all permission see every event of
		// the organization.
		return loggedInUser.isCompanyAdmin() || loggedInUser.isSuperAdmin()
				|| loggedInUser.hasPermission("ability.act.ViewAllEvents");
	}

	private void addParametersForEventsQuery(long orgId, Person loggedInUser, B2BEventsFilter filter, boolean hasRecipient,
			AlarmPointQueryBuilder hibernateQueryUtil) {
		if (hasRecipient) {
			// Recipients are numbered from 0 in the iteration order of getRecipientIds, matching
			// the aliases and placeholders written by appendRecipientParams.
			int i = 0;
			for (Long id : filter.getRecipientIds()) {
				addRecipientParamValues(hibernateQueryUtil, i, id);
				i++;
			}
		}
		if (isOwnEventsOnlyViewable(loggedInUser)) {
			// The user's own recipient id and target name are bound with the OWN_RECIPIENT_NUM
			// suffix, matching the names in the own-events subqueries.
			addRecipientAndSenderParamValues(hibernateQueryUtil, OWN_RECIPIENT_NUM, loggedInUser);
		}
		addCommodityParamsForEventsQuery(filter, hibernateQueryUtil);
		// The organization restriction is added only for a positive org id; 0 or a negative id
		// leaves the outer query without it.
		if (orgId > 0) {
			hibernateQueryUtil.and(OWN_EVENT_FRAGMENT_TABLE_NAME + ".companyId = :orgId");
			HibernateQueryParameter queryOrgIdParam = new HibernateQueryParameter("orgId");
			queryOrgIdParam.setOperator(SearchType.EQUALS);
			queryOrgIdParam.setValue(orgId);
			hibernateQueryUtil.addParameter(queryOrgIdParam);
		}
		// Events without a domain name are excluded from every find-events query.
		hibernateQueryUtil.and(OWN_EVENT_FRAGMENT_TABLE_NAME + ".domainName is not null");
	}

	private static void addRecipientParamValues(AlarmPointQueryBuilder hibernateQueryUtil, int recipientNum, long recipientId) {
		HibernateQueryParameter recipientParam = new HibernateQueryParameter(RECIPIENT_ID_QUERY_PARAM + recipientNum);
		recipientParam.setOperator(SearchType.EQUALS);
		recipientParam.setValue(recipientId);
		hibernateQueryUtil.addParameter(recipientParam);
	}

	private static void addRecipientAndSenderParamValues(AlarmPointQueryBuilder hibernateQueryUtil, int recipientNum, Person loggedInUser) {
		addRecipientParamValues(hibernateQueryUtil, recipientNum, loggedInUser.getId());
		addSenderParamValues(hibernateQueryUtil, recipientNum, loggedInUser);
	}

	private static void addSenderParamValues(AlarmPointQueryBuilder hibernateQueryUtil, int recipientNum, Person loggedInUser) {
		HibernateQueryParameter recipientParam = new HibernateQueryParameter(SENDER_QUERY_PARAM + recipientNum);
		recipientParam.setOperator(SearchType.EQUALS);
		recipientParam.setValue(loggedInUser.getTargetName());
		hibernateQueryUtil.addParameter(recipientParam);
	}

	private void addCommodityParamsForEventsQuery(B2BEventsFilter filter, AlarmPointQueryBuilder hibernateQueryUtil) {
		int i = 0;
		for (Entry<String, String> entry : filter.getEventPropertyFields().entrySet()) {
			// The field name is stripped of its prefix and matched under three stored forms, all
			// lower-cased. For "Region" the parameters are "xappprop_lang_region",
			// "xappprop_region" and "region".
			String name = PropertyPrefixUtil.removePropertyNamePrefix(entry.getKey());
			String value = entry.getValue();

			// match the field under any of the names it may be stored with
			HibernateQueryParameter xAppPropLangParam = new HibernateQueryParameter(XAPPAPP_PROP_LANG_PARAM + i);
			xAppPropLangParam.setOperator(SearchType.EQUALS);
			xAppPropLangParam.setValue(("xAppProp_Lang_" + name).toLowerCase());
			HibernateQueryParameter xAppPropParam = new HibernateQueryParameter(XAPPAPP_PROP_PARAM + i);
			xAppPropParam.setOperator(SearchType.EQUALS);
			xAppPropParam.setValue(("xAppProp_" + name).toLowerCase());
			HibernateQueryParameter predicateNameParam = new HibernateQueryParameter(PREDICATE_PARAM + i);
			predicateNameParam.setOperator(SearchType.EQUALS);

			predicateNameParam.setValue(name.toLowerCase());

			hibernateQueryUtil.addParameter(xAppPropLangParam);
			hibernateQueryUtil.addParameter(xAppPropParam);
			hibernateQueryUtil.addParameter(predicateNameParam);

			// The value parameter is bound only for non-blank values. buildEventsComodityQuery
			// applies the same test before writing :commodityValueN, so placeholders and bound
			// parameters stay in step.
			if (value.trim().length() > 0) {
				HibernateQueryParameter valueParam = new HibernateQueryParameter(EVENT_COMMODITY_VALUE_PARAM + i);
				valueParam.setOperator(SearchType.CONTAINS);
				valueParam.setValue(value.toLowerCase());
				hibernateQueryUtil.addParameter(valueParam);
			}
			i++;
		}
	}

	private void buildEventsComodityQuery(B2BEventsFilter filter, StringBuilder query) {
		int i = 0;
		for (Entry<String, String> entry : filter.getEventPropertyFields().entrySet()) {
			// Each field alias must carry one of the three candidate names bound in
			// addCommodityParamsForEventsQuery. A non-blank value adds a subquery requiring one of
			// that field's values, lower-cased, to be LIKE the value parameter.
			query.append(" and comm_field_").append(i).append(".name in (:")
				.append(XAPPAPP_PROP_LANG_PARAM).append(i).append(", :")
				.append(XAPPAPP_PROP_PARAM).append(i).append(", :")
				.append(PREDICATE_PARAM).append(i)
				.append(")");
			if (entry.getValue().trim().length() != 0) {
				query.append(" and exists (select value from comm_field_").append(i).append(".values as value where lower(value) like :")
						.append(EVENT_COMMODITY_VALUE_PARAM).append(i).append(")");
			}
			i++;
		}
	}

	private void buildEventsRecipientQuery(B2BEventsFilter filter, Map<String, String> entityNames, boolean hasRecipient,
			StringBuilder query) {
		// Without recipients, "where 1 = 1" gives the following " and" conditions a where clause
		// to extend.
		if (hasRecipient) {
			appendRecipientTables(filter, entityNames, query);
			appendRecipientParams(filter, query);
		} else {
			query.append(" where 1 = 1 ");
		}
	}

	private static void appendRecipientTables(B2BEventsFilter filter, Map<String, String> entityNames, StringBuilder query) {
		// Adds one notification audit entity per recipient to the from list, comma-joined and
		// aliased rn0, rn1 and so on.
		for (int i = 0; i < filter.getRecipientIds().size(); i++) {
			appendRecipientTable(query, entityNames, i);
		}
	}

	private static void appendRecipientTable(StringBuilder query, Map<String, String> entityNames, int recipientId) {
		appendRecipientTable(query, entityNames, recipientId, true);
	}

	private static StringBuilder appendRecipientTable(StringBuilder query, Map<String, String> entityNames, int recipientId, boolean prependComma) {
		return appendEntityTable(query, NOTIFICATION_AUDIT_EVENT_NAME, entityNames, "rn" + recipientId, prependComma);
	}

	private static StringBuilder appendEntityTable(StringBuilder query, String entityName, Map<String, String> entityNames, String tableId,
			boolean prependComma) {
		String entityTable = entityNames.get(entityName);
		query.append(prependComma ? " , " : " ").append(entityTable).append(" ").append(tableId);
		return query;
	}

	private static void appendRecipientParams(B2BEventsFilter filter, StringBuilder query) {
		for (int i = 0; i < filter.getRecipientIds().size(); i++) {
			appendRecipientParam(query, i, i == 0);
		}
	}

	private static void appendRecipientParam(StringBuilder query, int recipientNum, boolean first) {
		// The first recipient opens the where clause, and later ones continue it with "and". For
		// two recipients the text reads "where rn0.recipientId = :recipientId0 and event.id =
		// rn0.eventId and rn0.apAuditEventType in (...) and rn1.recipientId = :recipientId1 ...",
		// so an event must have notifications for every listed recipient.
		query = first ? query.append(" where") : query.append(" and");
		query.append(" rn").append(recipientNum).append(".recipientId")
				.append(" = :").append(RECIPIENT_ID_QUERY_PARAM).append(recipientNum)
				.append(" and ").append(OWN_EVENT_FRAGMENT_TABLE_NAME).append(".id = rn").append(recipientNum)
				.append(".eventId")
				.append(" and rn").append(recipientNum).append(".apAuditEventType")
				.append(" in ").append(FILTER_AUDIT_TYPES);
	}

	private static void buildOwnEventsViewableFragment(AlarmPointQueryBuilder hibernateQueryUtil, Map<String, String> entityNames,
			B2BEventsFilter filter) {
		// Produces "AND ( event.id IN (events the user sent) OR event.id IN (events the user was
		// notified of) )". The parts are added as raw clauses so the parentheses group the two
		// subqueries.
		hibernateQueryUtil.addClause(" AND (", false);
		buildEventsSubQueryForOwnEvents(hibernateQueryUtil, entityNames, filter);
		hibernateQueryUtil.addClause(" OR ", false);
		buildNotificationsSubQueryForOwnEvents(hibernateQueryUtil, entityNames);
		hibernateQueryUtil.addClause(")", false);

	}

	private static void buildEventsSubQueryForOwnEvents(AlarmPointQueryBuilder hibernateQueryUtil, Map<String, String> entityNames,
			B2BEventsFilter filter) {
		StringBuilder subQuery = new StringBuilder();
		subQuery.append(" ").append(OWN_EVENT_FRAGMENT_TABLE_NAME).append(".id IN (SELECT ").append(OWN_EVENT_FRAGMENT_TABLE_NAME)
			.append(".id FROM");
		// The sender is compared case-insensitively, and the subquery repeats the organization and
		// non-null domain conditions of the outer query.
		appendEntityTable(subQuery, EVENT_ENTITY_NAME, entityNames, OWN_EVENT_FRAGMENT_TABLE_NAME, false)
				.append(" WHERE LOWER(").append(OWN_EVENT_FRAGMENT_TABLE_NAME).append(".sender")
				.append(") = LOWER(:").append(SENDER_QUERY_PARAM).append(OWN_RECIPIENT_NUM).append(")")
				.append(" AND ").append(OWN_EVENT_FRAGMENT_TABLE_NAME).append(".companyId = :orgId")
				.append(" AND (").append(OWN_EVENT_FRAGMENT_TABLE_NAME).append(".domainName IS NOT NULL)");
		hibernateQueryUtil.addClause(subQuery.toString(), false);
		// The filter criteria are ANDed while the subquery parenthesis is still open, so they
		// restrict the sent events; the closing parenthesis follows.
		SearchCriteria searchCriteria = buildEventsSearchCriteria(filter);
		if (searchCriteria != null && searchCriteria.hasCriterion()) {
			hibernateQueryUtil.and(searchCriteria);
		}
		hibernateQueryUtil.addClause(")", false);
	}

	private static void buildNotificationsSubQueryForOwnEvents(AlarmPointQueryBuilder hibernateQueryUtil, Map<String, String> entityNames) {
		// The alias becomes aud100000, and its parameter names use the same suffix, so they cannot
		// collide with rn0, rn1 and the other recipient aliases.
		final String auditTableId = "aud" + OWN_RECIPIENT_NUM;
		StringBuilder subQuery = new StringBuilder();
		subQuery.append(" ").append(OWN_EVENT_FRAGMENT_TABLE_NAME).append(".id IN (SELECT ").append(auditTableId)
				.append(".eventId FROM");
		appendEntityTable(subQuery, NOTIFICATION_AUDIT_EVENT_NAME, entityNames, auditTableId, false).append(" WHERE ").append(auditTableId)
				.append(".recipientId").append(" = :")
				.append(RECIPIENT_ID_QUERY_PARAM).append(OWN_RECIPIENT_NUM).append(" AND ")
				.append(auditTableId).append(".apAuditEventType").append(" IN ")
				.append(FILTER_AUDIT_TYPES).append(")");
		hibernateQueryUtil.addClause(subQuery.toString(), false);
	}

	private static SearchCriteria buildEventsSearchCriteria(B2BEventsFilter filter) {
		SearchCriteria searchCriteria = new HibernateSearchCriteriaImpl();
		// ALL joins every criterion below with AND.
		searchCriteria.setSearchCriteriaLogic(SearchCriteriaLogic.ALL);
		if (!filter.getEventStatuses().isEmpty()) {
			SearchCriterion eventStatusCriterion = new BasicSearchCriterionImpl();
			eventStatusCriterion.setSearchFieldName(B2BEventAttribute.STATUS.getFieldName());
			eventStatusCriterion.setOperator(SearchType.INVERSE_IN);
			eventStatusCriterion.setValue(filter.getEventStatuses());
			searchCriteria.addSearchCriterion(eventStatusCriterion);
		}

		// Unless suppressed events are requested, the status must differ from SUPPRESSED.
		if (!filter.isIncludeSuppressedEvents()) {
			SearchCriterion eventStatusCriterion = new BasicSearchCriterionImpl();
			eventStatusCriterion.setSearchFieldName(B2BEventAttribute.STATUS.getFieldName());
			eventStatusCriterion.setOperator(SearchType.NOT_EQUALS);
			eventStatusCriterion.setValue(EventStatus.SUPPRESSED.name());
			searchCriteria.addSearchCriterion(eventStatusCriterion);
		}
		// Excluding system events requires a null system message type and a domain name different
		// from each name in SYSTEM_EVENT_DOMAINS.
		if (!filter.isIncludeSystemEvents()) {
			SearchCriterion systemMessageCriterion = new BasicSearchCriterionImpl();
			systemMessageCriterion.setSearchFieldName(B2BEventAttribute.SYSTEM_MESSAGE_TYPE.getFieldName());
			systemMessageCriterion.setOperator(SearchType.IS_NULL);
			searchCriteria.addSearchCriterion(systemMessageCriterion);
			for (String systemEventDomain : NotificationService.SYSTEM_EVENT_DOMAINS) {
				SearchCriterion eventDomainCriterion = new BasicSearchCriterionImpl();
				eventDomainCriterion.setSearchFieldName(B2BEventAttribute.DOMAIN_NAME.getFieldName());
				eventDomainCriterion.setOperator(SearchType.NOT_EQUALS);
				eventDomainCriterion.setValue(systemEventDomain);
				searchCriteria.addSearchCriterion(eventDomainCriterion);
			}
		}

		ReportDateRange dateRange = filter.getDateRange();
		// Both date bounds are strict and are compared case-sensitively, since they are dates
		// rather than text.
		if (dateRange.getStartDate() != null) {
			SearchCriterion startDateCriterion = new BasicSearchCriterionImpl();
			startDateCriterion.setSearchFieldName(B2BEventAttribute.CREATION_DATE.getFieldName());
			startDateCriterion.setOperator(SearchType.GREATER_THAN);
			startDateCriterion.setValue(dateRange.getStartDate());
			startDateCriterion.setIsCaseInsensitive(false);
			searchCriteria.addSearchCriterion(startDateCriterion);
		}
		if (dateRange.getEndDate() != null) {
			SearchCriterion endDateCriterion = new BasicSearchCriterionImpl();
			endDateCriterion.setSearchFieldName(B2BEventAttribute.CREATION_DATE.getFieldName());
			endDateCriterion.setOperator(SearchType.LESS_THAN);
			endDateCriterion.setValue(dateRange.getEndDate());
			endDateCriterion.setIsCaseInsensitive(false);
			searchCriteria.addSearchCriterion(endDateCriterion);
		}
		// A positive oldest event id keeps only events with smaller ids; 0 or less adds nothing.
		if (filter.getOldestEventId() > 0) {
			SearchCriterion oldestEventCriterion = new BasicSearchCriterionImpl();
			oldestEventCriterion.setSearchFieldName(B2BEventAttribute.EVENT_ID.getFieldName());
			oldestEventCriterion.setOperator(SearchType.LESS_THAN);
			oldestEventCriterion.setValue(filter.getOldestEventId());
			searchCriteria.addSearchCriterion(oldestEventCriterion);
		}
		// Each attribute defaults to a case-insensitive CONTAINS with wildcards escaped. In "my
		// events" mode the sender must match exactly. The request id must parse as a UUID and is
		// matched exactly and case-sensitively. The cast assumes the map holds B2BEventAttribute
		// keys.
		for (Entry<EventAttribute, String> entry : filter.getEventAttributes().entrySet()) {
			B2BEventAttribute eventAttribute = (B2BEventAttribute) entry.getKey();
			String value = entry.getValue();
			Object objValue = value;
			boolean isCaseInsensitive;
			SearchType operator = SearchType.CONTAINS;
			boolean escapeWildCards = true;
			isCaseInsensitive = true;
			if (filter.isMyEvents() && eventAttribute.equals(B2BEventAttribute.SENDER)) {
				operator = SearchType.EQUALS;
				escapeWildCards = false;
			}
			if (eventAttribute == B2BEventAttribute.REQUEST_ID) {
				operator = SearchType.EQUALS;
				escapeWildCards = false;
				isCaseInsensitive = false;
				try {
					objValue = UUID.fromString(value);
				} catch (IllegalArgumentException | NullPointerException e) {
					throw new UnsatisfiableCriterionException(String.format("Invalid UUID value %s provided for %s", value, eventAttribute.name()),
							e);
				}
			}
			SearchCriterion criterion = new BasicSearchCriterionImpl();
			criterion.setSearchFieldName(eventAttribute.getFieldName());
			criterion.setOperator(operator);
			criterion.setValue(objValue);
			criterion.setIsCaseInsensitive(isCaseInsensitive);
			criterion.setEscapeWildcards(escapeWildCards);
			searchCriteria.addSearchCriterion(criterion);
		}
		return searchCriteria;
	}

	private static SearchCriteria buildUserPermissionsSearchCriteria(Person loggedInUser) {
		SearchCriteria searchCriteria = null;
		// Users with neither all-events nor notified-events rights are limited to events whose
		// sender equals their target name, ignoring case. For everyone else this returns null and
		// adds nothing.
		if (!isAllEventsViewable(loggedInUser) && !isOwnEventsOnlyViewable(loggedInUser)) {
			searchCriteria = new HibernateSearchCriteriaImpl();
			searchCriteria.setSearchCriteriaLogic(SearchCriteriaLogic.ALL);
			SearchCriterion criterion = new BasicSearchCriterionImpl();
			criterion.setSearchFieldName(B2BEventAttribute.SENDER.getFieldName());
			criterion.setOperator(SearchType.EQUALS);
			criterion.setValue(loggedInUser.getTargetName());
			criterion.setIsCaseInsensitive(true);
			searchCriteria.addSearchCriterion(criterion);
		}
		return searchCriteria;
	}

	@Override
	@SuppressWarnings("unchecked")
	public com.mitebex.apex.dao.EventDAO.EventsPage getPageOfEventsByRecipientAndCriteria(final long recipientId, final List<SearchCriterion> criteriaList,
			final String sort, final boolean isAscending, final int pageNumber, final int pageSize, final List<Object> detailsList, final long orgId, final Map<String, String> entityNames) {
		AlarmPointQueryBuilder hibernateQueryUtil = new AlarmPointQueryBuilder();
		String joins = "inner join event.eventCommodity as comm ";
		boolean detailFiltering = false;
		// Each non-empty detail gets its own join alias, numbered by its 1-based position in
		// detailsList with skipped entries counted. Details [null, "x"] therefore give only
		// comm_field_2, which the later condition ties to the predicate with important ranking 2.
		if (detailsList != null) {
			int counter = 1;
			for (Object detail : detailsList) {
				if (detail != null && !StringUtility.isEmptyString(detail.toString())) {
					joins = joins.concat("inner join comm.data as comm_field_" + counter + " ");
					detailFiltering = true;
				}
				counter++;
			}
		}

		// Four query shapes. A negative recipient id lists all events of the organization;
		// otherwise the query lists events notified to that recipient. Each shape is joined to the
		// commodity fields when detail filtering is on.
		if (recipientId < 0 && detailFiltering) {
			hibernateQueryUtil.setEntityName("event");
			hibernateQueryUtil.setUseAlias(false);
			hibernateQueryUtil.setSelectDistinct(true);
			final String entity = entityNames.get(EVENT_ENTITY_NAME);
			hibernateQueryUtil.setQueryString("from " + entity + " event " + joins + " WHERE 1=1 ");
			hibernateQueryUtil.and("event.domain.organization.id = :orgId");
			final HibernateQueryParameter queryOrgIdParam = new HibernateQueryParameter("orgId");
			queryOrgIdParam.setOperator(SearchType.EQUALS);
			queryOrgIdParam.setValue(orgId);
			hibernateQueryUtil.addParameter(queryOrgIdParam);
			hibernateQueryUtil.setHibernateSession(getSession());
		} else if (detailFiltering) {
			final String entity = entityNames.get(EVENT_ENTITY_NAME);
			hibernateQueryUtil.setEntityName("event");
			hibernateQueryUtil.setUseAlias(false);
			hibernateQueryUtil.setSelectDistinct(true);
			hibernateQueryUtil.setHibernateSession(getSession());
			hibernateQueryUtil.setIncludeSelect(true);

			final String recipientNotfication = entityNames.get(NOTIFICATION_AUDIT_EVENT_NAME);
			hibernateQueryUtil.setQueryString("from " + entity + " event " + joins + ", " + recipientNotfication
					+ " rn where rn.recipientId = :recipientId and event.id = rn.eventId");
			hibernateQueryUtil.and("rn.apAuditEventType in " + FILTER_AUDIT_TYPES);
			hibernateQueryUtil.and("event.domain.organization.id = :orgId");
			final HibernateQueryParameter queryParam = new HibernateQueryParameter(RECIPIENT_ID_QUERY_PARAM);
			queryParam.setOperator(SearchType.EQUALS);
			queryParam.setValue(recipientId);
			final HibernateQueryParameter queryOrgIdParam = new HibernateQueryParameter("orgId");
			queryOrgIdParam.setOperator(SearchType.EQUALS);
			queryOrgIdParam.setValue(orgId);
			hibernateQueryUtil.addParameter(queryParam);
			hibernateQueryUtil.addParameter(queryOrgIdParam);
		} else if (recipientId < 0) {
			hibernateQueryUtil.setEntityName("event");
			hibernateQueryUtil.setUseAlias(false);
			final String entity = entityNames.get(EVENT_ENTITY_NAME);
			hibernateQueryUtil.setQueryString("from " + entity + " event WHERE 1=1 ");
			hibernateQueryUtil.and("event.domain.organization.id = :orgId");
			final HibernateQueryParameter queryOrgIdParam = new HibernateQueryParameter("orgId");
			queryOrgIdParam.setOperator(SearchType.EQUALS);
			queryOrgIdParam.setValue(orgId);
			hibernateQueryUtil.addParameter(queryOrgIdParam);
			hibernateQueryUtil.setHibernateSession(getSession());
		} else {
			final String entity = entityNames.get(EVENT_ENTITY_NAME);
			hibernateQueryUtil.setEntityName("event");
			hibernateQueryUtil.setUseAlias(false);
			hibernateQueryUtil.setHibernateSession(getSession());
			hibernateQueryUtil.setIncludeSelect(true);
			hibernateQueryUtil.setSelectDistinct(true);

			final String recipientNotfication = entityNames.get(NOTIFICATION_AUDIT_EVENT_NAME);
			hibernateQueryUtil.setQueryString("from " + entity + " event, " + recipientNotfication
					+ " rn where rn.recipientId = :recipientId and event.id = rn.eventId");
			hibernateQueryUtil.and("rn.apAuditEventType in " + FILTER_AUDIT_TYPES);
			hibernateQueryUtil.and("event.domain.organization.id = :orgId");
			final HibernateQueryParameter queryParam = new HibernateQueryParameter(RECIPIENT_ID_QUERY_PARAM);
			queryParam.setOperator(SearchType.EQUALS);
			queryParam.setValue(recipientId);
			hibernateQueryUtil.addParameter(queryParam);
			final HibernateQueryParameter queryOrgIdParam = new HibernateQueryParameter("orgId");
			queryOrgIdParam.setOperator(SearchType.EQUALS);
			queryOrgIdParam.setValue(orgId);
			hibernateQueryUtil.addParameter(queryOrgIdParam);
		}

		if (criteriaList != null) {
			for (final SearchCriterion sc : criteriaList) {
				hibernateQueryUtil.and(sc);
			}
		}

		// each non-empty detail must match a value of the important predicate with the same ranking
		if (detailFiltering) {
			int counter = 1;
			for (Object detail : detailsList) {
				if (detail != null && !StringUtility.isEmptyString(detail.toString())) {
					hibernateQueryUtil.and("lower(comm_field_" + counter + ".name) in (select lower(pred.name) from com.mitebex.apex.model.EventDomainImpl domain left join "
								+ "domain.predicates as pred left join domain.importantPredicates as impred where domain = event.domain and pred.rankingNumber = impred.rankingNumber "
								+ "and " + counter + " = impred.importantRankingNumber) and exists (select value from comm_field_" + counter
								+ ".values as value where lower(value) like :predString" + counter + ")");
				}
				counter++;
			}
		}

		// The count query is taken before ordering and paging are set. The :predStringN values are
		// bound on it and again on the result query, since each getQuery call returns a new Query
		// and these names are not among the builder's parameters.
		final Query countQuery = hibernateQueryUtil.getCountQuery();
		if (detailFiltering) {
			int counter = 1;
			for (Object detail : detailsList) {
				if (detail != null && !StringUtility.isEmptyString(detail.toString())) {
					// The detail is lower-cased and wrapped in %, so "db" becomes "%db%" and
					// matches any value containing it.
					countQuery.setParameter("predString" + counter, "%" + detail.toString().toLowerCase() + "%");
				}
				counter++;
			}
		}
		final int size = ((Long) countQuery.uniqueResult()).intValue();
		if (size == 0) {
			return new EventsPageImpl();
		}
		int realPageSize = pageSize;
		// A missing page size defaults to 10, and a page number below 1 becomes the first page.
		if (realPageSize <= 0) {
			realPageSize = 10;
		}
		int realPageNumber = pageNumber;
		if (realPageNumber < 1) {
			realPageNumber = 1;
		}

		// A page past the end moves back to size / pageSize + 1. With 25 events, 10 per page and
		// page 5, 25 <= 40, so the page becomes 3, starts at record 20 and returns 5 events.
		if (size <= (realPageSize * (realPageNumber - 1))) {
			realPageNumber = (size / realPageSize) + 1;
		}
		final int firstRecord = (realPageNumber - 1) * realPageSize;
		// A null or empty sort orders newest first; otherwise the sort string is used as an entity
		// property name in the Order.
		if (sort == null || "".equals(sort)) {
			hibernateQueryUtil.orderBy(Order.desc(CREATION_DATE));
		} else {
			Order newOrder;
			if (isAscending) {
				newOrder = Order.asc(sort);
			} else {
				newOrder = Order.desc(sort);
			}
			hibernateQueryUtil.orderBy(newOrder);
		}
		hibernateQueryUtil.setMaxResults(realPageSize);
		hibernateQueryUtil.setFirstResult(firstRecord);

		final Query resultQuery = hibernateQueryUtil.getQuery();
		if (detailFiltering) {
			int counter = 1;
			for (Object detail : detailsList) {
				if (detail != null && !StringUtility.isEmptyString(detail.toString())) {
					resultQuery.setParameter("predString" + counter, "%" + detail.toString().toLowerCase() + "%");
				}
				counter++;
			}
		}

		final List<Event> results = HibernateCastUtil.list(resultQuery);

		// logic to remove events that no longer have commodities
		final List<Event> displayableEvents = new ArrayList<Event>();
		// Events without a commodity are dropped from the page and evicted from the session. A
		// page can therefore hold fewer events than its size, while the count and page total still
		// include them.
		for (final Event event : results) {
			if (event.hasEventCommodity()) {
				displayableEvents.add(event);
			} else {
				getSession().evict(event);
			}
		}

		final EventsPage page = new EventsPageImpl();
		page.setEvents(displayableEvents);
		int numberOfPages = 0;
		// Ceiling division: 25 events at 10 per page give 2 full pages plus 1, so 3.
		if (size % realPageSize > 0) {
			numberOfPages = (size / realPageSize) + 1;
		} else {
			numberOfPages = (size / realPageSize);
		}
		page.setNumberOfPages(numberOfPages);

		return page;
	}

	/**
	 * Plain holder for a page of events. events stays null and the page count 0 until set, which
	 * is what the empty page returned for a zero count carries.
	 */
	public class EventsPageImpl implements EventsPage {

		List<Event> events;
		int numberOfPages;

		@Override
		public List<Event> getEvents() {
			return events;
		}

		@Override
		public void setEvents(final List<Event> events) {
			this.events = events;
		}

		@Override
		public int getNumberOfPages() {
			return numberOfPages;
		}

		@Override
		public void setNumberOfPages(final int numberOfPages) {
			this.numberOfPages = numberOfPages;
		}

	}

	@Override
	public void reposessEvents(Node failedNode, Node adopterNode) {
		// Moves events whose status is in ACQUIRABLE_STATUS from the failed node to the adopter in
		// one bulk update. A null node is bound with an explicit LONG type because Hibernate
		// cannot infer a type from null.
		Query query = getSession().createQuery(REPOSESS_EVENTS);
		if (failedNode == null) {
			query.setParameter("failedNode", (Long) null, StandardBasicTypes.LONG);
		} else {
			query.setParameter("failedNode", failedNode);
		}
		if (adopterNode == null) {
			query.setParameter("adopterNode", (Long) null, StandardBasicTypes.LONG);
		} else {
			query.setParameter("adopterNode", adopterNode);
		}
		query.setParameterList("status", EventStatus.ACQUIRABLE_STATUS);
		query.executeUpdate();

	}

	@SuppressWarnings("unchecked")
	@Override
	public List<Event> getEventsByNode(Node node) {
		Query query = getSession().createQuery(EVENTS_BY_NODE).setParameter("node", node);
		return HibernateCastUtil.list(query);
	}

	@SuppressWarnings("unchecked")
	@Override
	public List<String> getIncidentsByNode(Node node) {
		Query query = getSession().createQuery(INCIDENTS_BY_NODE).setParameter("node", node);
		return HibernateCastUtil.list(query);
	}

	@SuppressWarnings("unchecked")
	@Override
	public List<String> getInactiveContinuationsByNode(long nodeId, int maxIncidents) {
		Query query = getSession().createQuery(GET_INACTIVE_CONTINUATIONS_BY_NODE);
		// The current time is bound with TimestampUTCUserType, so it is compared with the stored
		// wakeup times in the same form.
		query.setParameter("now", new Date(), TimestampUTCUserType.INSTANCE);
		query.setParameter("nodeId", nodeId);
		// A positive maximum limits rows rather than distinct incidents; 0 or less returns all due
		// incidents.
		if (maxIncidents > 0) {
			query.setMaxResults(maxIncidents);
		}
		final List<Object[]> obj = HibernateCastUtil.list(query);

		List<String> out;
		// Rows are distinct on incident and wakeup time, so an incident with several due contexts
		// can appear more than once. The rows come ordered by wakeup time, and the first row of
		// each incident is kept.
		if (obj != null && obj.size() > 0) {
			out = new ArrayList<String>(obj.size());
			for (Object[] obs : obj) {
				if (out.contains(obs[0])) { // de-dupe
					continue;
				}
				out.add(obs[0].toString());
			}
		} else {
			out = new ArrayList<String>();
		}
		return out;
	}

	@Override
	@SuppressWarnings("unchecked")
	public List<EventDomain> getMessagingEventDomainsByOrg(Organization org) {
		// These three domain names are left out of the organization's messaging domains.
		ArrayList<String> excludeNames = new ArrayList<String>();
		excludeNames.add("ping");
		excludeNames.add("default");
		excludeNames.add("devicevalidation");

		Query query = getSession().createQuery(QUERY_EVENT_DOMAINS_WITH_MESSAGING).setEntity("org", org).setParameterList("excludeNames",
				excludeNames);
		return HibernateCastUtil.list(query);
	}

	@Override
	public EventDomain getEventDomain(long eventDomainID) {
		return (EventDomain) getSession().get(EventDomainImpl.class, eventDomainID);
	}

	@Override
	public void adoptOrphanedEvents(final long adopterNodeId, final long timeout) {
		// The cutoff is now minus the timeout in milliseconds, so a timeout of 60000 takes events
		// still in CREATE status that were created over a minute ago. Orphans are ACTIVE or
		// SUSPENDED events with no node or a stopped node, plus such stale CREATE events.
		final Date time = new Date(new Date().getTime() - timeout);

		final Query countQuery = getSession().createQuery(COUNT_ORPHANS);
		countQuery.setParameter("timeout", time, TimestampUTCUserType.INSTANCE);
		final Long orphanCount = (Long) countQuery.uniqueResult();

		// The update runs only when the count finds orphans. It reassigns them to the adopter,
		// skipping CREATE events the adopter already owns, and logs the number of rows moved.
		if (orphanCount > 0) {
			final Query query = getSession().createQuery(ADOPT_ORPHANS);
			query.setParameter("adopterNodeId", adopterNodeId, StandardBasicTypes.LONG);
			query.setParameter("timeout", time, TimestampUTCUserType.INSTANCE);
			final int rows = query.executeUpdate();
			if (rows > 0) {
				getLogProxy().debug(LogMessages.ADOPT_ORPHANED_EVENTS, rows);
			}
		}

	}

	@Override
	public List<Subscription> getRelatedSubscriptions(final Event event) {
		List<Subscription> subscriptions = new ArrayList<>();
		// Null and preview events match nothing. Non-application events go through predicate
		// matching. Application messages go through property matching only when they are not
		// validation events and have a domain and a message panel; otherwise the list stays empty.
		if (event != null && !event.getEventMetadata().isPreview()) {
			if (!event.isApplicationMessage()) {
				subscriptions = getRelatedNonREBSubscriptions(event);
			} else {
				if (!event.isRebValidationEvent() && event.getDomain() != null && event.getMessagePanelId() != null) {
					subscriptions = getRelatedREBSubscriptions(event);
				}
			}
		}
		return subscriptions;
	}

	@Override
	public ScrollableResults getBatchedSubscriptions(final Event event, int batchSize) {
		// Same routing as getRelatedSubscriptions, but returns null instead of an empty list when
		// nothing applies.
		if (event != null && !event.getEventMetadata().isPreview()) {
			if (!event.isApplicationMessage()) {
				return getBatchedNonREBSubscriptions(event, batchSize);
			} else {
				if (!event.isRebValidationEvent() && event.getDomain() != null && event.getMessagePanelId() != null) {
					return getBatchedREBSubscriptions(event, batchSize);
				}
			}
		}
		return null;
	}

	private ScrollableResults getBatchedNonREBSubscriptions(final Event event, int batchSize) {
		Query query = getRelatedNonREBSubscriptionQuery(event);
		// Streams read-only, uncached results forward only, fetching batchSize rows at a time. The
		// ScrollableResults keeps a database cursor open until the caller closes it.
		return query.setReadOnly(true).setCacheable(false).setFetchSize(batchSize).scroll(ScrollMode.FORWARD_ONLY);
	}

	@SuppressWarnings("unchecked")
	private List<Subscription> getRelatedNonREBSubscriptions(final Event event) {
		Query query = getRelatedNonREBSubscriptionQuery(event);
		return HibernateCastUtil.list(query);
	}

	/**
	 * Creates the query needed for the non REB subscription lookup by event
	 *
	 * @param event Event to search subscriptions for
	 */
	@SuppressWarnings("unchecked")
	private Query getRelatedNonREBSubscriptionQuery(final Event event) {
		// Loads only predicates that some subscription of the event's domain has a value for, so
		// predicates no subscription uses add no clause.
		Query domainPredicatesQuery = getSession().createQuery(QUERY_ACTIVE_EVENT_DOMAIN_PREDICATES);
		domainPredicatesQuery.setParameter("eventDomain", event.getDomain());
		List<Predicate> domainPredicates = HibernateCastUtil.list(domainPredicatesQuery);

		String queryString = QUERY_RELATED_SUBSCRIPTIONS;

		Map<String, Object> queryParameters = new HashMap<String, Object>();
		int parameterCounter = 0;
		queryParameters.put("eventDomain", event.getDomain());

		// With the flag set, string predicates are compared with the event's first value, and list
		// predicates with all values of the event's commodity field by id. Without the flag, every
		// event value adds its own value test.
		if (isSubscriptionOptimizationFlag()) {
			// AND together EXISTS queries for each predicate matching against that Predicate's CommodityField id
			// OR the value against an ANY matching query as well as CommodityField value matches
			for (Predicate predicate : domainPredicates) {
				String predicateName = predicate.getName();
				// One counter numbers every parameter in the query. For predicate A with a value
				// and predicate B without, the names are predicateName1, predicateValue2 and
				// predicateName3.
				String paramPredicateName = "predicateName" + (++parameterCounter);
				String predicateValueQuery = "";

				queryParameters.put(paramPredicateName, predicateName);
				EventCommodity eventCommodity = event.getEventCommodity();
				// The commodity map is read with the lower-cased predicate name.
				CommodityField eventToken = (CommodityField) eventCommodity.getData().get(predicateName.toLowerCase());
				// Without an event value, the value clause stays empty, so for this predicate only
				// subscriptions with no value or with ANY pass.
				if (eventToken != null && !eventToken.getValues().isEmpty()) {
					String paramPredicateValue = "predicateValue" + (++parameterCounter);
					// List predicates use the field's id inside the subquery, so no value
					// parameter is bound even though a name was reserved.
					if (predicate.isListPredicate()) {
						predicateValueQuery += MessageFormat.format(QUERY_RELATED_SUBSCRIPTIONS_LIST_PREDICATE_VALUE, paramPredicateName,
								eventToken.getId());
					} else {
						// The upper-cased event value is matched LIKE a pattern built from the
						// subscription's operator. With STARTS_WITH and a stored "DB", the pattern
						// is "DB%", so "db-01" matches. Appending escape '' stops backslashes in
						// the values from acting as escape characters.
						String predMatchQuery = disableEscapeInPostgresStringCompare(
								MessageFormat.format(GENERIC_QUERY_MATCH_PREDICATE_VALUE, paramPredicateValue));
						predicateValueQuery += MessageFormat.format(QUERY_RELATED_SUBSCRIPTIONS_TEXT_PREDICATE_VALUE, paramPredicateName,
								predMatchQuery);
						queryParameters.put(paramPredicateValue, eventToken.getValues().get(0));
					}
				}

				String noSubPredicate = MessageFormat.format(QUERY_NO_SUBSCRIPTION_PREDICATE, paramPredicateName);
				String anySubPredicate = MessageFormat.format(QUERY_ANY_SUBSCRIPTION_PREDICATE, paramPredicateName);

				queryString += MessageFormat.format(QUERY_CONSTRUCT_PREDICATE, noSubPredicate, anySubPredicate, predicateValueQuery);
			}
		} else {
			// AND together EXISTS queries for each predicate matching against that Predicate's values
			for (Predicate predicate : domainPredicates) {
				String predicateName = predicate.getName();
				String paramPredicateName = "predicateName" + (++parameterCounter);
				String predicateValueQuery = "";

				queryParameters.put(paramPredicateName, predicateName);

				// Without the flag, each event value adds a string test and a list test joined by
				// "or", so a subscription passes when any one of the event's values matches.
				List<String> eventValues = event.getEventCommodity().getStringListValue(predicateName);
				for (String value : eventValues) {
					String paramEventValue = "predicateValue" + (++parameterCounter);
					String predMatchQuery = disableEscapeInPostgresStringCompare(
							MessageFormat.format(GENERIC_QUERY_MATCH_PREDICATE_VALUE, paramEventValue));
					predicateValueQuery += MessageFormat.format(QUERY_RELATED_SUBSCRIPTIONS_PREDICATE_VALUE, predMatchQuery,
							paramPredicateName,
							paramEventValue);

					queryParameters.put(paramEventValue, value);
				}
				String predicateAnyValueQuery = MessageFormat.format(QUERY_RELATED_SUBSCRIPTIONS_PREDICATE_ANY_VALUE, paramPredicateName);
				// QUERY_RELATED_SUBSCRIPTIONS_PREDICATE takes the ANY test as {0}, the value tests
				// as {1} and the predicate name parameter as {2}, a different order from the
				// optimized template.
				queryString += MessageFormat.format(QUERY_RELATED_SUBSCRIPTIONS_PREDICATE, predicateAnyValueQuery, predicateValueQuery, paramPredicateName);
			}
		}

		// Every name in the map appears in the query text, since each was put in only when its
		// clause was written, so all can be bound without checking.
		Query query = getSession().createQuery(queryString);
		for (Entry<String, Object> queryParameter : queryParameters.entrySet()) {
			query.setParameter(queryParameter.getKey(), queryParameter.getValue());
		}

		return query;
	}

	private ScrollableResults getBatchedREBSubscriptions(final Event event, int batchSize) {
		final Query query = getRelatedREBSubscriptionQuery(event);
		if (query == null) {
			return null;
		}
		return query.setReadOnly(true).setCacheable(false).setFetchSize(batchSize).scroll(ScrollMode.FORWARD_ONLY);
	}

	private List<Subscription> getRelatedREBSubscriptions(final Event event) {
		final Query query = getRelatedREBSubscriptionQuery(event);
		if (query == null) {
			return new ArrayList<>();
		}
		return HibernateCastUtil.list(query);
	}

	@SuppressWarnings("unchecked")
	private Query getRelatedREBSubscriptionQuery(final Event event) {
		// Native SQL loads the properties of subscription domains tied to the event's message
		// panel, or to its application when a domain has no panel. addEntity maps the rows to
		// Property.
		final Query domainPropertiesQuery = getSession().createSQLQuery(SQL_QUERY_ACTIVE_EVENT_DOMAIN_PROPERTIES).addEntity(Property.class)
				.setParameter("messagePanelId", event.getMessagePanelId()).setParameter("applicationId", event.getApplicationId());
		final List<Property> domainProperties = HibernateCastUtil.list(domainPropertiesQuery);
		// With no properties no query is built, and callers return an empty list or a null scroll.
		if (domainProperties.isEmpty()) {
			return null;
		}
		String queryString = QUERY_RELATED_REB_SUBSCRIPTIONS;
		Map<String, Object> queryParameters = new HashMap<>();
		int parameterCounter = 0;
		queryParameters.put("eventDomain", event.getDomain());
		queryParameters.put("messagePanelId", event.getMessagePanelId());
		queryParameters.put("applicationId", event.getApplicationId());

		// AND together a clause for each property matching against the event's values for that Property
		for (Property property : domainProperties) {
			String propertyName = property.getName();
			long propertyId = property.getId();
			String propertyValueQuery = "";

			String paramPropertyId = "propertyId" + (++parameterCounter);
			final EventCommodity eventCommodity = event.getEventCommodity();
			final List<CommodityField> eventTokens = new ArrayList<>();
			// Text properties may be stored once per language, so every commodity key starting
			// with "xappprop_lang_" plus the lower-cased property name is collected. Other
			// properties are looked up under the single key "xappprop_" plus that name, which may
			// be absent.
			if (property instanceof TextProperty) {
				for (final String tokenName : eventCommodity.getData().keySet()) {
					if (tokenName.startsWith("xAppProp_Lang_".toLowerCase() + propertyName.toLowerCase())) {
						eventTokens.add((CommodityField) eventCommodity.getData().get(tokenName));
					}
				}
			} else {
				eventTokens.add((CommodityField) eventCommodity.getData().get("xAppProp_".toLowerCase() + propertyName.toLowerCase()));
			}
			for (final CommodityField eventToken : eventTokens) {
				if (eventToken != null && eventToken.getValues() != null && !eventToken.getValues().isEmpty()) {
					List<String> parameterValues = new ArrayList<>();
					// Only the first value of each field is used.
					String tokenValue = (String) eventToken.getValues().get(0);
					if (!StringUtility.isEmptyString(tokenValue)) {
						// Possible values that contain commas are taken whole first, and their
						// first occurrence is removed; the rest is then split on commas, and empty
						// pieces are dropped. If "A, B" is a possible value and the field holds
						// "A, B,C", the parameters become "A, B" and "C". Pieces are not trimmed
						// here; the query trims the value where it compares lists.
						if (property instanceof MultiSelectListTextProperty) {
							// possible values that contain commas are taken whole before the rest is split on commas
							final List<String> possibleValues = ((ListTextProperty) property).getPossibleValueStrings();
							for (String v : possibleValues) {
								if (v.contains(",") && tokenValue.contains(v)) {
									// remove the contains(,) value from the source token string so it's not used twice
									parameterValues.add(v);
									tokenValue = tokenValue.replaceFirst(Pattern.quote(v), "");
								}
							}
							String[] values = tokenValue.split(",");
							for (String v : values) {
								if (!StringUtility.isEmptyString(v)) {
									parameterValues.add(v);
								}
							}
						} else {
							parameterValues.add(tokenValue);
						}
						// Each value adds one OR alternative against the property, bound under its
						// own paramValueN.
						for (String value : parameterValues) {
							String paramValueName = "paramValue" + (++parameterCounter);
							String propertyMatchQuery = disableEscapeInPostgresStringCompare(MessageFormat.format(GENERIC_QUERY_MATCH_PREDICATE_VALUE,
									paramValueName));
							propertyValueQuery += MessageFormat.format(QUERY_RELATED_SUBSCRIPTIONS_PROPERTY_VALUE_NEW_HIERARCHY,
									propertyMatchQuery, paramValueName, paramPropertyId);

							queryParameters.put(paramValueName, value);
						}
					}
				}
			}
			// The property id is bound even when no value alternative was written, since the NOT
			// IN test uses it in every case.
			queryParameters.put(paramPropertyId, propertyId);

			// The group is appended after "having 1=1", so each property becomes a HAVING
			// condition on the grouped subscription.
			queryString += MessageFormat.format(QUERY_RELATED_SUBSCRIPTIONS_PROPERTY, propertyValueQuery, paramPropertyId);
		}

		Query query = getSession().createQuery(queryString);
		for (final Entry<String, Object> queryParameter : queryParameters.entrySet()) {
			query.setParameter(queryParameter.getKey(), queryParameter.getValue());
		}

		return query;
	}

	/**
	 * Returns the given queryString with an empty ESCAPE clause appended, so
	 * that PostgreSQL does not treat any character of the compared strings as
	 * an escape character. Empty and null strings are not modified.
	 */
	private String disableEscapeInPostgresStringCompare(String queryString) {
		String result = queryString;
		if (!ValidationHelper.isEmpty(queryString)) {
			result += " escape ''";
		}
		return result;
	}

	@Override
	public com.mitebex.apex.dao.SubscriptionsPage getPageOfRelatedSubscriptions(final SubscriptionDomain subscriptionDomain,
			final HashMap<String, List<String>> predicates, final PaginationSettings paginationSettings) {
		// Calls the full version with no recipient or supervisor restriction and without DISTINCT.
		return getPageOfRelatedSubscriptions(subscriptionDomain, predicates, paginationSettings, null, null, false);
	}

	@SuppressWarnings("unchecked")
	@Override
	public com.mitebex.apex.dao.SubscriptionsPage getPageOfRelatedSubscriptions(final SubscriptionDomain subscriptionDomain,
			final HashMap<String, List<String>> predicates, final PaginationSettings paginationSettings,
			final List<Recipient> recipients, final List<Person> supervisors,
			final boolean distinct) {
		// Page 1 starts at record 0; page 3 with 10 per page starts at 20.
		final int pageNumber = paginationSettings.getCurrentPageNumber();
		final int pageSize = paginationSettings.getDisplayListSize();
		int firstRecord = (pageNumber - 1) * pageSize;

		final Collection<Predicate> domainPredicates = subscriptionDomain.getPredicates();

		String queryString = QUERY_RELATED_SUBSCRIPTIONS_FOR_SUBSCRIPTION_DOMAIN;
		String countString = COUNT_QUERY_RELATED_SUBSCRIPTIONS_FOR_SUBSCRIPTION_DOMAIN;
		// Without distinct, rows are (subscription, recipient, name, domain name), and the count
		// counts recipient ids, which skips subscriptions with no recipient because count ignores
		// nulls. With distinct, whole subscriptions are selected and counted.
		if (distinct) {
			queryString = QUERY_RELATED_SUBSCRIPTIONS_FOR_SUBSCRIPTION_DOMAIN_DISTINCT;
			countString = COUNT_QUERY_RELATED_SUBSCRIPTIONS_FOR_SUBSCRIPTION_DOMAIN_DISTINCT;
		}

		final Map<String, Object> queryParameters = new HashMap<String, Object>();
		queryParameters.put("subscriptionDomain", subscriptionDomain);

		int parameterCounter = 0;

		// Each supervisor must be among the subscription's managers, and each recipient must equal
		// the joined recipient. The clauses go into both the page and count queries, so the total
		// matches the pages.
		if (null != supervisors) {
			for (Person supervisor : supervisors) {
				final String pname = "supervisor" + (++parameterCounter);

				queryString += " AND :" + pname + " in elements(sub.managers) ";
				countString += " AND :" + pname + " in elements(sub.managers) ";

				queryParameters.put(pname, supervisor);
			}
		}

		if (null != recipients) {
			for (Recipient recipient : recipients) {
				final String pname = "recipient" + (++parameterCounter);

				queryString += " AND recipient.recipient = :" + pname + " ";
				countString += " AND recipient.recipient = :" + pname + " ";

				queryParameters.put(pname, recipient);
			}
		}

		// When any predicate values are given, every predicate of the domain gets a clause. A
		// predicate missing from the map is compared with a single empty string, so subscriptions
		// pass through its no-value or ANY tests, or through a pattern that matches the empty
		// string.
		if (!predicates.isEmpty()) {
			for (Predicate predicate : domainPredicates) {
				String name = predicate.getName();
				final String paramPredicateName = "predicateName" + (++parameterCounter);
				queryParameters.put(paramPredicateName, name);
				List<String> predicateValues = predicates.get(name);
				if (predicateValues == null) {
					predicateValues = new ArrayList<>();
					predicateValues.add(""); // put an empty string just so it enters the following 'for' loop
				}
				String predicateValueQuery = "";
				for (String predicateValue : predicateValues) {
					final String paramPredicateValue = "predicateValue" + (++parameterCounter);
					String predMatchQuery = MessageFormat.format(GENERIC_QUERY_MATCH_PREDICATE_VALUE, paramPredicateValue);
					predicateValueQuery += MessageFormat.format(QUERY_RELATED_SUBSCRIPTIONS_PREDICATE_VALUE, predMatchQuery, paramPredicateName,
							paramPredicateValue);
					queryParameters.put(paramPredicateValue, predicateValue);
				}

				String predicateAnyValueQuery = MessageFormat.format(QUERY_RELATED_SUBSCRIPTIONS_PREDICATE_ANY_VALUE, paramPredicateName);
				queryString += MessageFormat.format(QUERY_RELATED_SUBSCRIPTIONS_PREDICATE, predicateAnyValueQuery, predicateValueQuery, paramPredicateName);
				countString += MessageFormat.format(QUERY_RELATED_SUBSCRIPTIONS_PREDICATE, predicateAnyValueQuery, predicateValueQuery, paramPredicateName);
			}
		}
		final Query countQuery = getSession().createQuery(countString);

		for (final Map.Entry<String, Object> queryParameter : queryParameters.entrySet()) {
			countQuery.setParameter(queryParameter.getKey(), queryParameter.getValue());
		}

		int size = 0;
		// A count query with one return type is read through uniqueResult; any other shape is read
		// from its first row.
		if (countQuery.getReturnTypes().length == 1) {
			size = ((Long) countQuery.uniqueResult()).intValue();
		} else {
			size = ((Long) countQuery.list().get(0)).intValue();
		}
		/*
		 * Force firstRecord to last record if it's too large. (Can happen if you're on the last page of a list and you
		 * delete more than pageSize records.)
		 */
		if (firstRecord > size) {
			firstRecord = size;
		}

		Comparator<Object> comparator = paginationSettings.getComparator();
		// Ordering applies only to non-distinct queries with a comparator. The comparator's class
		// is compared with the known name and domain comparators, and unknown ones fall back to
		// name. A direction label of "REVERSE" sorts descending.
		if (comparator != null && !distinct) {
			/*
			 * Check the comparator against the known variant list to choose the ORDER BY clause.
			 */
			if (comparator.getClass().equals(SubscriptionImpl.getSubscriptionNameComparator().getClass())) {
				queryString += " ORDER BY sub.name ";
			} else if (comparator.getClass().equals(SubscriptionImpl.getSubscriptionDomainComparator().getClass())) {
				queryString += " ORDER BY sub.subscriptionDomain.name ";
			} else {
				// Default case is to order by name instead of throwing and invalid comparator error
				queryString += " ORDER BY sub.name ";
			}
			if ("REVERSE".equals(paginationSettings.getSortDirectionLabel())) {
				queryString += "DESC";
			} else {
				queryString += "ASC";
			}
		}

		final Query query = getSession().createQuery(queryString);

		for (final Map.Entry<String, Object> queryParameter : queryParameters.entrySet()) {
			query.setParameter(queryParameter.getKey(), queryParameter.getValue());
		}

		// A page size of 0 disables the row limit, and the page count then stays 1.
		if (pageSize > 0) {
			query.setMaxResults(pageSize);
		}
		if (firstRecord > 0) {
			query.setFirstResult(firstRecord);
		}

		final com.mitebex.apex.dao.SubscriptionsPage page = getSubscriptionsPage(query, pageSize);

		// Ceiling division: 45 subscriptions at 20 per page give 2 plus 1, so 3.
		int numberOfPages = 1;
		if (pageSize > 0) {
			numberOfPages = size / pageSize;
			if (size % pageSize > 0) {
				numberOfPages++;
			}
		}
		page.setNumberOfPages(numberOfPages);
		page.setNumberOfSubscriptions(size);

		return page;
	}

	/**
	 * Executes query for predicates that have been designated "important" for an event commodity list.
	 *
	 * @return List<String> List of predicate names.
	 *
	 */
	@SuppressWarnings("unchecked")
	public List<String> getImportantPredicateList(final String entity, final long orgId, final String searchText, final int limit) {
		// The entity name is concatenated into the query, while the search text is bound into the
		// LIKE inside QUERY_PART_MATCHING_DOMAIN_PREDICATES. A positive limit caps the rows.
		final String namesQueryString = new StringBuilder().append("select distinct(p.name) from ")
				.append(entity)
				.append(" e ")
				.append(QUERY_PART_MATCHING_DOMAIN_PREDICATES)
				.toString();

		final Query namesQuery = getSession().createQuery(namesQueryString);

		namesQuery.setString("name", searchText);
		namesQuery.setParameter("orgId", orgId);
		if (limit > 0) {
			namesQuery.setMaxResults(limit);
		}

		final List<String> result = HibernateCastUtil.list(namesQuery);
		// Names are rewritten in place to their commodity key form, so "Severity" becomes
		// "xappprop_severity".
		for (int i = 0; i < result.size(); i++) {
			String pred = "xAppProp_".toLowerCase() + result.get(i).toLowerCase();
			result.set(i, pred);
		}
		return result;
	}

	private com.mitebex.apex.dao.SubscriptionsPage getSubscriptionsPage(final Query query, final int pageSize) {
		// Single-column results are subscriptions and leave the recipient list empty. Multi-column
		// rows give the subscription at 0 and its recipient at 1, which may be null through the
		// left join, so the two lists stay index-aligned.
		final List<Subscription> subscriptions = new ArrayList<Subscription>(pageSize);
		final List<Recipient> recipients = new ArrayList<Recipient>(pageSize);
		if (query.getReturnTypes().length == 1) {
			final List<Subscription> results = HibernateCastUtil.list(query);
			subscriptions.addAll(results);
		} else {
			final List<Object[]> results = HibernateCastUtil.list(query);
			for (final Object[] objArray : results) {
				final Subscription sub = (Subscription) objArray[0];
				subscriptions.add(sub);
				recipients.add((Recipient) objArray[1]);
			}
		}
		final com.mitebex.apex.dao.SubscriptionsPage page = new SubscriptionsPageImpl();
		page.setSubscriptions(subscriptions);
		page.setRecipients(recipients);
		return page;
	}

	/**
	 * Plain holder for a page of subscriptions and the recipient for each entry, plus the page and
	 * total counts.
	 */
	public class SubscriptionsPageImpl implements SubscriptionsPage {

		List<Subscription> subscriptions;
		List<Recipient> subscriptionRecipients;
		int numberOfPages;
		int totalSubscriptions;

		@Override
		public List<Subscription> getSubscriptions() {
			return subscriptions;
		}

		@Override
		public void setSubscriptions(final List<Subscription> subscriptions) {
			this.subscriptions = subscriptions;
		}

		@Override
		public List<Recipient> getRecipients() {
			return subscriptionRecipients;
		}

		@Override
		public void setRecipients(final List<Recipient> recipients) {
			subscriptionRecipients = recipients;
		}

		@Override
		public int getNumberOfPages() {
			return numberOfPages;
		}

		@Override
		public void setNumberOfPages(final int numberOfPages) {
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

	@Override
	public void addActiveContinuation(String incidentId, long nodeId) {
		// Records that the incident has an active continuation on the node, and the flush writes
		// the row at once. GET_INACTIVE_CONTINUATIONS_BY_NODE leaves out incidents that have such
		// a row.
		Continuation continuation = new Continuation();
		continuation.setIncidentId(incidentId);
		continuation.setNodeId(nodeId);
		getSession().save(continuation);
		getSession().flush();
	}

	@Override
	public void removeActiveContinuation(String incidentId, long nodeId) {
		// The incident id matches case-insensitively, but only on the given node.
		Query query = getSession().createQuery(DELETE_ACTIVE_CONTINUATIONS_BY_INCIDENT);
		query.setParameter("incidentId", incidentId);
		query.setParameter("nodeId", nodeId);
		query.executeUpdate();
	}

	@Override
	public void removeAllActiveContinuations(long nodeId) {
		Query query = getSession().createQuery(DELETE_ACTIVE_CONTINUATIONS_BY_NODE);
		query.setParameter("nodeId", nodeId);
		query.executeUpdate();
	}

	@Override
	public Long getEventOwner(long eventId) {
		// Returns the id of the owning node, or null when no row comes back. That includes an
		// event with no node, since the path event.node.id joins to the node.
		Query query = getSession().createQuery(EVENT_OWNER).setParameter("eventId", eventId).setFetchSize(1).setMaxResults(1);
		return (Long) HibernateCastUtil.listFirst(query, null);
	}

	@Override
	public long getEventIdByPersonNotificationId(long personNotificationId) {
		Query query = getSession().createQuery(QUERY_EVENT_ID_BY_PERSON_NOTIFICATION_ID);
		query.setParameter("personNotificationId", personNotificationId);
		return (Long)query.uniqueResult();
	}

	private LogProxy getLogProxy() {
		return logProxy;
	}

	public boolean isSubscriptionOptimizationFlag() {
		return subscriptionOptimizationFlag;
	}

	/**
	 * Read on each subscription lookup, so it can be changed between calls without rebuilding
	 * anything.
	 */
	public void setSubscriptionOptimizationFlag(boolean subscriptionOptimizationFlag) {
		this.subscriptionOptimizationFlag = subscriptionOptimizationFlag;
	}

	@Override
	public EventStatus getEventStatus(final long eventId) {
		Query query = getSession().createQuery(QUERY_EVENT_STATUS);
		query.setLong("eventId", eventId);
		// Returns the status of the event, or null when no event has the id.
		return (EventStatus) query.uniqueResult();
	}

	@SuppressWarnings("unchecked")
	@Override
	public List<Event> getEventWithActiveConferencesByMessagePanelId(final long panelId) {
		// Returns events with a conference that is not INACTIVE whose message panel belongs to the
		// same application as the given panel, oldest first.
		Query query = getSession().createQuery(QUERY_EVENT_WITH_ACTIVE_CONFERENCES_BY_MESSAGEPANELID);
		query.setLong("panelId", panelId);
		return HibernateCastUtil.list(query);
	}

	@SuppressWarnings("unchecked")
	@Override
	public List<Event> getExpiredEvents(final Timestamp expiryTime, final boolean includesActive) {
		// Looks at events of the "applications" domain, created at or before the expiry time, that
		// carry an attachments directory field. The name is lower-cased to match the lower() in
		// the query, and ACTIVE events are left out unless includesActive is true.
		String qstr = QUERY_EVENT_BY_NAME_CREATIONDATE_DOMAIN;
		if (!includesActive) {
			qstr += EVENT_STATUS_NOTACTIVE_CRITERIA;
		}
		final Query query = getSession().createQuery(qstr);
		query.setString("name", "xAppAttachmentsDirectory".toLowerCase());
		query.setParameter("creationDate", expiryTime);
		query.setParameter("domainName", "applications");
		final List<Event> fields = (List<Event>) HibernateCastUtil.list(query);

		return fields;

	}

	@Override
	public List<String> getAttachmentDirectories(final Timestamp expiryTime, final boolean includesActive) {
		final List<String> directories = new ArrayList<String>();
		// Collects one directory string per expired event, read from the same commodity field the
		// query matched.
		for (Event event : getExpiredEvents(expiryTime, includesActive)) {
			directories.add(event.getEventCommodity().getStringValue("xAppAttachmentsDirectory"));
		}
		return directories;
	}

	@Override
	public Map<String, String> getArchiveOnlyEntityNames() {
		// Returns the shared static map itself, not a copy.
		return ARCHIVE_ONLY_ENTITY_NAMES;
	}

	@Override
	public Map<String, String> getRuntimeOnlyEntityNames() {
		return RUNTIME_ONLY_ENTITY_NAMES;
	}

	@Override
	public List<Event> findEventsByBridgeNumber(String bridgeNumber) {

		final Query query = getSession().createQuery(QUERY_EVENT_BY_CONFERENCES_BRIDGE_NUMBER);
		query.setString("bridgeNumber", bridgeNumber);
		return HibernateCastUtil.list(query);
	}

	@Override
	public List<String> getEventPropertyValuesByPropertyName(Long eventId, String propertyName) {
		// A null or empty property name returns an empty list without a query.
		if (StringUtils.isEmpty(propertyName)) {
			return Collections.emptyList();
		}

		final Query query = getSession().createSQLQuery(SQL_GET_EVENT_PROPERTY_LIST_BY_PROPERTY_NAME);
		query.setParameter("ev_id", eventId);
		query.setParameter("property_name", propertyName);
		return HibernateCastUtil.list(query);
	}

	/**
	 * Points the runtime event and notification audit keys at the base entities, "EventImpl" and
	 * "NotificationAuditEvent", so runtime queries read those instead of the runtime-only
	 * entities. The maps are static, so this changes the names for every instance.
	 */
	protected void overrideRuntimeEventMapping() {
		RUNTIME_ONLY_ENTITY_NAMES.put(EVENT_ENTITY_NAME, EventImpl.class.getSimpleName());
		RUNTIME_ONLY_ENTITY_NAMES.put(NotificationAuditEvent.class.getName(), NotificationAuditEvent.class.getSimpleName());
	}

	/**
	 * Marks a filter value that no event can match; getFindEventsTotal turns it into a zero total.
	 */
	private static class UnsatisfiableCriterionException extends RuntimeException {
		private static final long serialVersionUID = 1L;

		UnsatisfiableCriterionException(String message, Exception cause) {
			super(message, cause);
		}
	}

	/**
	 * Returns whether a particular event exists in an organization and is viewable under the given person's permissions.
	 *
	 * @param orgId the ID of the organization that the event belongs to
	 * @param person the person the lookup is being done for
	 * @param eventUuid the UUID of the event to look up
	 * @param archived if true, search the archived event table, otherwise search the regular event table.
	 *
	 * @return whether event exists and is viewable or not.
	 */
	@Override
	public boolean isEventViewable(long orgId, @Nonnull Person person, @Nonnull UUID eventUuid, boolean archived) {
		// Applies the same permission and organization rules as findEvents, with a filter that
		// includes every status and system events. It adds a UUID condition and reports whether
		// the count is above zero.
		B2BEventsFilter filter = buildFilterForIsEventViewable(archived);
		Query countQuery = buildEventIsViewableQueryUtil(orgId, person, eventUuid, filter).getCountQuery();
		return ((Long) countQuery.uniqueResult()).intValue() > 0;
	}

	/**
	 * Returns the root event UUIDs, among the given ones, that have suppressed events in an organization,
	 * by looking for root event UUIDs in EventSuppression domain class.
	 *
	 * @param orgId the ID of the organization that the events belong to
	 * @param eventUuids the UUIDs of the events to look up
	 *
	 * @return the root event UUIDs with suppressed events.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public List<String> hasSuppressedEvents(long orgId, @Nonnull Set<UUID> eventUuids) {
		// A null or empty set returns an empty list without a query.
		if (eventUuids != null && eventUuids.size() > 0) {
			Query query = getSession().createQuery(QUERY_SUPPRESSED_EVENTS_IN_ORG_BY_EVENT_UUIDS);
			query.setParameterList("eventUuids", eventUuids);
			query.setParameter("orgId", orgId);
			return HibernateCastUtil.list(query);
		} else {
			return Collections.emptyList();
		}
	}

	/**
	 * Returns  counts of suppressed events by rootEventUUiD.
	 *
	 * @param orgId the ID of the organization that the event belongs to
	 * @param eventUuids the UUIDs of the root events to look up
	 *
	 * @return returns map of RootEventUUID to suppressed event count
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	@Override
	public Map<String, Integer> getSuppressedEventsCountByRootEventUUID(long orgId, @Nonnull Set<UUID> eventUuids) {
		// Keys are root UUIDs as strings, and values are their counts; roots with no suppressed
		// events are absent from the map.
		Map<String, Integer> toBeReplacedMap = new HashMap<String, Integer>();
		if (eventUuids != null && eventUuids.size() > 0) {
			Query query = getSession().createQuery(QUERY_SUPPRESSED_EVENT_COUNT);
			query.setParameterList("eventUuids", eventUuids);
			query.setParameter("orgId", orgId);
			for (Object element : query.list()) {
				final Object[] values = (Object[]) element;
				final Long count = (Long) values[0];
				final UUID rootEventUuid = (UUID) values[1];
				toBeReplacedMap.put(rootEventUuid.toString(), count.intValue());
			}
		}
		return toBeReplacedMap;
	}

	private B2BEventsFilter buildFilterForIsEventViewable(boolean archived) {
		// Builds a filter for a single lookup: all statuses, with system and completed events
		// included, and the archived flag choosing the entity set.
		B2BEventsFilter filter = new B2BEventsFilter();
		filter.setArchivedEvents(archived);
		filter.setIncludeSystemEvents(true);
		filter.setIncludeCompletedEvents(true);
		filter.setEventStatuses(EnumSet.allOf(EventStatus.class));
		return filter;
	}

	private HibernateQueryUtil buildEventIsViewableQueryUtil(long orgId, Person person, UUID eventUuid, B2BEventsFilter filter) {
		HibernateQueryUtil hibernateQueryUtil = buildEventsQueryUtil(orgId, person, filter, true);
		// Adds a UUID equality on the event alias, with the UUID bound as a parameter.
		hibernateQueryUtil.and(OWN_EVENT_FRAGMENT_TABLE_NAME + ".UUID = :eventUuid");
		HibernateQueryParameter queryEventUuidParam = new HibernateQueryParameter("eventUuid");
		queryEventUuidParam.setOperator(SearchType.EQUALS);
		queryEventUuidParam.setValue(eventUuid);
		hibernateQueryUtil.addParameter(queryEventUuidParam);
		return hibernateQueryUtil;
	}

	@Override
	public void suppressNotification(Event event) {
		// Takes a pessimistic UPGRADE lock on the event row before setting the flag, so concurrent
		// transactions that lock the same event wait. The lock lasts until the transaction ends.
		getSession().buildLockRequest(LockOptions.UPGRADE).lock(event);
		event.setSuppressedNotifications(true);
		saveOrUpdateEvent(event);
	}

	@Override
	public int terminateExpiredEvents() {
		// Native PostgreSQL update of runtime events only. An ACTIVE event becomes
		// TERMINATED_EXTERNAL when its creation_date plus its duration in seconds has passed and
		// its when_created is older than the retention policy's archive_runtime, which is divided
		// by 1000 to give seconds. make_interval takes seconds as its seventh argument, so a
		// duration of 3600 expires an event an hour after creation. The policy subquery is
		// expected to return one row, and the method returns the number of rows updated.
		SQLQuery query = getSession().createSQLQuery("UPDATE evs SET status='TERMINATED_EXTERNAL' WHERE ev_id IN "
				+ "(SELECT evs.ev_id FROM evs JOIN ev_metadata ON ev_metadata.ev_id = evs.ev_id "
				+ "WHERE now() > evs.creation_date + make_interval(0, 0, 0, 0, 0, 0, CAST(duration AS NUMERIC)) AND status = 'ACTIVE' "
				+ "AND evs.when_created < now() - make_interval(0, 0, 0, 0, 0, 0, "
				+ "(select (archive_runtime / 1000) from data_retention_policy)))");

		return query.executeUpdate();
	}
}
