/*
 * Builds native SQL reports over notification audit events and events, kept either in runtime
 * tables or in archive tables. Every query template names its tables through the placeholder
 * tokens, and buildTokenReplacedQuery swaps in real table names from one of two static maps just
 * before the SQL is created. Paged report methods pick count and row templates and pass them to
 * getPastAlertReport, which counts matching rows, works out the page totals, fetches one page and
 * turns each row into an Alert through the injected AlertFactory. Single-notification lookups
 * query runtime and archive tables together with a union all. getEvent tries the runtime table
 * first and reads the archive only when that finds nothing.
 */
package com.mitebex.apex.dao.hibernate;

import com.mitebex.apex.audit.AlarmPointAuditEventType;
import com.mitebex.apex.audit.NotificationAuditEvent;
import com.mitebex.apex.dao.PastAlertReportingDAO;
import com.mitebex.apex.dao.hibernate.types.AlarmPointAuditEventTypeUserType;
import com.mitebex.apex.dao.hibernate.types.AuditEventTypeUserType;
import com.mitebex.apex.dao.hibernate.types.NotificationCategoryUserType;
import com.mitebex.apex.dao.hibernate.types.PersonDeliveryStatusUserType;
import com.mitebex.apex.dao.hibernate.types.TimestampUTCUserType;
import com.mitebex.apex.database.HibernateCastUtil;
import com.mitebex.apex.model.Person;
import com.mitebex.apex.model.event.Event;
import com.mitebex.apex.model.event.EventImpl;
import com.mitebex.apex.model.event.EventStatus;
import com.mitebex.apex.model.notifications.Alert;
import com.mitebex.apex.model.notifications.group.GroupAlert;
import com.mitebex.apex.model.time.DateRange;
import com.mitebex.apex.model.time.Group;
import com.mitebex.apex.web.reports.alerts.AlertFactory;
import com.mitebex.apex.web.reports.alerts.AlertPage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.hibernate.Query;
import org.hibernate.SQLQuery;
import org.hibernate.transform.Transformers;
import org.hibernate.type.CustomType;
import org.hibernate.type.StandardBasicTypes;

/**
 * This is the Past Alert Reporting DAO Implementation. <p/>
 *
 */
public class PastAlertReportingDAOImpl extends GenericDAOImpl
        implements PastAlertReportingDAO {


    /**
     * Placeholder for the audit table name, written literally into the templates below and
     * replaced before a query is created; it must not occur anywhere else in the SQL text, since
     * every occurrence gets replaced.
     */
    private static final String REPLACEABLE_AUDIT_ENTITY_NAME = "{audit_entity}";
    private static final String REPLACEABLE_EVENT_ENTITY_NAME = "{event_entity}";
    /**
     * Token-to-table map for live data. Both maps must hold a value for each token that is passed
     * to buildTokenReplacedQuery, because String.replace throws NullPointerException on a null
     * replacement.
     */
    private static final Map<String, String> RUNTIME_ENTITY_NAME_MAP = new HashMap<String, String>();

    static {
        RUNTIME_ENTITY_NAME_MAP.put(REPLACEABLE_AUDIT_ENTITY_NAME, "AUDIT_EVS_ALL");
        RUNTIME_ENTITY_NAME_MAP.put(REPLACEABLE_EVENT_ENTITY_NAME, "EVS");
    }

    /**
     * Token-to-table map for archived data, with the same keys as the runtime map, so any template
     * can be aimed at either store just by switching maps.
     */
    private static final Map<String, String> ARCHIVED_ENTITY_NAME_MAP = new HashMap<String, String>();

    static {
        ARCHIVED_ENTITY_NAME_MAP.put(REPLACEABLE_AUDIT_ENTITY_NAME, "AUDIT_EVS_ALL_ARC");
        ARCHIVED_ENTITY_NAME_MAP.put(REPLACEABLE_EVENT_ENTITY_NAME, "EVS_ARC");
    }

    /**
     * Each alias here must match a property of NotificationAuditEvent, since aliasToBean sets bean
     * properties by alias. It must also match a scalar declared in setReturnValue, so a new column
     * has to be added in both places.
     */
    private static final String AUDIT_EVENT_COLUMNS = "r_event.AUDIT_EV_ID as id, " +
            "r_event.AUDIT_EV_TYPE as type, " +
            "r_event.CREATION_DATE as timestamp, " +
            "r_event.AP_AUDIT_EV_TYPE as apAuditEventType, " +
            "r_event.AP_AUDIT_MSG as auditMessage, " +
            "r_event.PERSON_ID as personId, " +
            "r_event.EV_ID as eventId, " +
            "r_event.NTFN_ID as notificationId, " +
            "r_event.RECIPIENT_ID as recipientId, " +
            "r_event.NODE_ID as nodeId, " +
            "r_event.DVC_ID as deviceId, " +
            "r_event.PERSON_DELIVERY_STATUS as personDeliveryStatus, " +
            "r_event.RESPONSE as response, " +
            "r_event.DELIVERY_STATUS_ORDER as personDeliveryStatusOrder, " +
            "r_event.DELIVERY_STATUS_DISPLAY_ORDER as personStatusDisplayOrder, " +
            "r_event.NTFN_RECIPIENT_ID as notificationRecipientId, " +
            "r_event.NTFN_CAT as category, " +
            "r_event.NTFN_CONTENT as notificationContent, " +
            "r_event.PARENT_NTFN_ID as parentNotificationId, " +
            "r_event.NTFN_ACTIONS as notificationActions, " +
            "r_event.ROOT_NTFN_ID as sourceNotificationId, " +
            "r_event.ORG_ID as orgId";

    /**
     * Keeps group-creation audit rows whose event is neither active nor suspended and whose
     * creation date falls in the bound range. The enum constants are concatenated as quoted string
     * literals once, at class load. Callers must put g_event and ev in FROM.
     */
    private static final String PAST_GROUP_FILTER = " g_event.AP_AUDIT_EV_TYPE='" + AlarmPointAuditEventType.GROUP_NOTIFICATION_CREATED + "' " +
            "and g_event.EV_ID=ev.EV_ID " +
            " and ev.STATUS not in  ( '" + EventStatus.ACTIVE + "', '" + EventStatus.SUSPENDED + "') " +
            "and (g_event.CREATION_DATE between :startDate and :endDate) ";

    /**
     * Keeps person-creation rows for the bound recipient in the date range. The row's own event
     * must have ended, or its notification must have a delink audit row; the nested exists goes
     * through the audit-table token, so it reads the same store as the outer query.
     */
    private static final String PAST_PERSON_AUDIT_EVENTS_WITH_PERSON_EVENT_FILTER =
            " p_event.RECIPIENT_ID=:recipientId" +
                    " and p_event.AP_AUDIT_EV_TYPE='" + AlarmPointAuditEventType.PERSON_NOTIFICATION_CREATED + "'" +
                    " and p_event.EV_ID=ev.EV_ID " +
                    " and (ev.STATUS not in  ( '" + EventStatus.ACTIVE + "', '" + EventStatus.SUSPENDED + "') " +
                    " or exists (select p_event1.AUDIT_EV_ID from " + REPLACEABLE_AUDIT_ENTITY_NAME + " p_event1 " +
                    "where p_event1.NTFN_ID=p_event.NTFN_ID and p_event1.AP_AUDIT_EV_TYPE='" + AlarmPointAuditEventType.DELINK_PERSON_NOTIFICATION + "')) " +
                    "and (p_event.CREATION_DATE between :startDate and :endDate) ";

    /**
     * Same as the person-event filter, except that ev is joined through g_event rather than
     * p_event, so the surrounding query must also join a g_event alias.
     */
    private static final String PAST_PERSON_AUDIT_EVENTS_WITH_GROUP_EVENT_FILTER =
            " p_event.RECIPIENT_ID=:recipientId" +
                    " and p_event.AP_AUDIT_EV_TYPE='" + AlarmPointAuditEventType.PERSON_NOTIFICATION_CREATED + "'" +
                    " and g_event.EV_ID=ev.EV_ID " +
                    " and (ev.STATUS not in  ( '" + EventStatus.ACTIVE + "', '" + EventStatus.SUSPENDED + "') " +
                    " or exists (select p_event1.AUDIT_EV_ID from " + REPLACEABLE_AUDIT_ENTITY_NAME + " p_event1 " +
                    "where p_event1.NTFN_ID=p_event.NTFN_ID and p_event1.AP_AUDIT_EV_TYPE='" + AlarmPointAuditEventType.DELINK_PERSON_NOTIFICATION + "')) " +
                    "and (p_event.CREATION_DATE between :startDate and :endDate) ";

    /**
     * Starts with " and", so it can only be appended after another condition. The correlated
     * exists keeps a person row only when its notification sits under a team row whose parent is a
     * group row for the bound groupId.
     */
    private static final String PAST_PERSON_AUDIT_EVENTS_WITH_GROUP_FILTER =
            " and exists (select p_event1.AUDIT_EV_ID from " + REPLACEABLE_AUDIT_ENTITY_NAME + " p_event1, " + REPLACEABLE_AUDIT_ENTITY_NAME + " t_event, " + REPLACEABLE_AUDIT_ENTITY_NAME + " g_event " +
                    "where p_event1.PARENT_NTFN_ID = t_event.NTFN_ID " +
                    "and t_event.PARENT_NTFN_ID = g_event.NTFN_ID " +
                    "and g_event.RECIPIENT_ID = :groupId " +
                    "and t_event.AP_AUDIT_EV_TYPE = '" + AlarmPointAuditEventType.TEAM_NOTIFICATION_CREATED + "' " +
                    "and g_event.AP_AUDIT_EV_TYPE = '" + AlarmPointAuditEventType.GROUP_NOTIFICATION_CREATED + "' " +
                    " and p_event1.NTFN_ID = p_event.NTFN_ID)";


    /**
     * Restricts group rows to groups for which the bound recipientId appears in GRP_SUPS. This is
     * why the supervised queries also bind recipientId even though they select no person rows.
     */
    private static final String SUPERVISOR_FILTER =
            " and g_event.RECIPIENT_ID in (select GRP_ID " +
                    " from GRP_SUPS where PERSON_ID = :recipientId) ";

    /**
     * Matches any of the five notification-creation audit types. Each notification is expected to
     * have one creation row, which the lookups below take as its creation event.
     */
    private static final String CREATION_EVENT_FILTER = " and (r_event" +
            ".AP_AUDIT_EV_TYPE = '" + AlarmPointAuditEventType.DEVICE_NOTIFICATION_CREATED + "'" +
            " or r_event.AP_AUDIT_EV_TYPE = '" + AlarmPointAuditEventType.PERSON_NOTIFICATION_CREATED + "'" +
            " or r_event.AP_AUDIT_EV_TYPE = '" + AlarmPointAuditEventType.TEAM_NOTIFICATION_CREATED + "'" +
            " or r_event.AP_AUDIT_EV_TYPE = '" + AlarmPointAuditEventType.LIVE_NOTIFICATION_CREATED + "'" +
            " or r_event.AP_AUDIT_EV_TYPE = '" + AlarmPointAuditEventType.GROUP_NOTIFICATION_CREATED + "')";


    /**
     * Counts a recipient's person rows under the given group through the exists subquery, and
     * needs the recipientId, startDate, endDate and groupId parameters.
     */
    private static final String COUNT_GROUPED_PAST_PERSON_AUDIT_EVENTS = "select count(p_event.AUDIT_EV_ID) from " + REPLACEABLE_AUDIT_ENTITY_NAME + " p_event, " + REPLACEABLE_EVENT_ENTITY_NAME + " ev" +
            " where " + PAST_PERSON_AUDIT_EVENTS_WITH_PERSON_EVENT_FILTER + PAST_PERSON_AUDIT_EVENTS_WITH_GROUP_FILTER;

    /**
     * Chains person to team to group through PARENT_NTFN_ID and NTFN_ID links. It assumes the
     * three aliases from GROUP_TEAM_PERSON_TABLES are in FROM.
     */
    private static final String GROUP_TEAM_PERSON_FILTER = " and p_event.PARENT_NTFN_ID = t_event.NTFN_ID " +
            "and t_event.PARENT_NTFN_ID = g_event.NTFN_ID " +
            "and t_event.AP_AUDIT_EV_TYPE = '" + AlarmPointAuditEventType.TEAM_NOTIFICATION_CREATED + "' " +
            "and g_event.AP_AUDIT_EV_TYPE = '" + AlarmPointAuditEventType.GROUP_NOTIFICATION_CREATED + "' ";
    private static final String GROUP_TEAM_PERSON_TABLES = REPLACEABLE_AUDIT_ENTITY_NAME + " p_event, " +
            REPLACEABLE_AUDIT_ENTITY_NAME + " t_event, " + REPLACEABLE_AUDIT_ENTITY_NAME + " g_event ";
    /**
     * Counts the person rows that come through a group-team-person chain. It pairs with the direct
     * count so the two totals can be summed, matching the two branches of the union in
     * getPastPersonAuditEvents.
     */
    private static final String COUNT_ALL_PERSON_PAST_AUDIT_EVENTS_FROM_GROUP = "select count (p_event.AUDIT_EV_ID) from " + REPLACEABLE_EVENT_ENTITY_NAME + " ev" +
            ", " + GROUP_TEAM_PERSON_TABLES +
            " where " + PAST_PERSON_AUDIT_EVENTS_WITH_GROUP_EVENT_FILTER + GROUP_TEAM_PERSON_FILTER;

    /**
     * Counts person rows whose parent notification is the root notification itself. These rows
     * form the second branch, added to the group-derived count.
     */
    private static final String COUNT_ALL_DIRECT_PERSON_PAST_AUDIT_EVENTS = "select count (p_event.AUDIT_EV_ID) from " + REPLACEABLE_EVENT_ENTITY_NAME + " ev" +
            ", " + REPLACEABLE_AUDIT_ENTITY_NAME + " p_event " +
            " where " + PAST_PERSON_AUDIT_EVENTS_WITH_PERSON_EVENT_FILTER +
            " and p_event.PARENT_NTFN_ID = p_event.ROOT_NTFN_ID " +
            " ";

    /**
     * Row query for the group-derived branch. The rcdate alias exists so the outer "select * from
     * (... union all ...) t order by rcdate desc" can sort across both branches.
     */
    private static final String QUERY_ALL_PERSON_PAST_AUDIT_EVENTS_FROM_GROUP = "select p_event.*, p_event.CREATION_DATE as rcdate" +
            " from " + GROUP_TEAM_PERSON_TABLES + ", " + REPLACEABLE_EVENT_ENTITY_NAME + " ev" +
            " where " + PAST_PERSON_AUDIT_EVENTS_WITH_GROUP_EVENT_FILTER + GROUP_TEAM_PERSON_FILTER;
    /**
     * Row query for the branch where the parent equals the root. It must return the same column
     * list as the group branch, because union all pairs columns by position.
     */
    private static final String QUERY_ALL_DIRECT_PERSON_PAST_AUDIT_EVENTS = "select p_event.*, p_event.CREATION_DATE rcdate" +
            " from " + REPLACEABLE_AUDIT_ENTITY_NAME + " p_event, " + REPLACEABLE_EVENT_ENTITY_NAME + " ev" +
            " where " + PAST_PERSON_AUDIT_EVENTS_WITH_PERSON_EVENT_FILTER +
            " and p_event.PARENT_NTFN_ID = p_event.ROOT_NTFN_ID ";
    /**
     * Row query for one group, sorted newest first inside the query, so it is used as-is with no
     * outer wrapper.
     */
    private static final String QUERY_GROUPED_PERSON_PAST_AUDIT_EVENTS = "select p_event.*, p_event.CREATION_DATE rcdate" +
            " from " + REPLACEABLE_AUDIT_ENTITY_NAME + " p_event, " + REPLACEABLE_AUDIT_ENTITY_NAME + " t_event, " +
            REPLACEABLE_AUDIT_ENTITY_NAME + " g_event, " + REPLACEABLE_EVENT_ENTITY_NAME + " ev" +
            " where " + PAST_PERSON_AUDIT_EVENTS_WITH_GROUP_EVENT_FILTER +
            " and p_event.PARENT_NTFN_ID = t_event.NTFN_ID " +
            "and t_event.PARENT_NTFN_ID = g_event.NTFN_ID " +
            "and g_event.RECIPIENT_ID = :groupId " +
            "and t_event.AP_AUDIT_EV_TYPE = '" + AlarmPointAuditEventType.TEAM_NOTIFICATION_CREATED + "' " +
            "and g_event.AP_AUDIT_EV_TYPE = '" + AlarmPointAuditEventType.GROUP_NOTIFICATION_CREATED + "' " +
            "order by rcdate desc";

    /**
     * Counts finished group-creation rows in the date range for every group the recipient
     * supervises.
     */
    private static final String COUNT_ALL_SUPERVISED_PAST_PERSON_AUDIT_EVENTS = "select count(g_event.AUDIT_EV_ID) from " + REPLACEABLE_AUDIT_ENTITY_NAME + " g_event" +
            ", " + REPLACEABLE_EVENT_ENTITY_NAME + " ev" +
            " where " + PAST_GROUP_FILTER + SUPERVISOR_FILTER;
    /**
     * Same supervised count, narrowed to the bound groupId.
     */
    private static final String COUNT_GROUPED_SUPERVISED_PAST_PERSON_AUDIT_EVENTS = "select count(g_event.AUDIT_EV_ID) from " + REPLACEABLE_AUDIT_ENTITY_NAME + " g_event" +
            ", " + REPLACEABLE_EVENT_ENTITY_NAME + " ev" +
            " where " + PAST_GROUP_FILTER + SUPERVISOR_FILTER +
            " and g_event.RECIPIENT_ID = :groupId";

    /**
     * Returns the full g_event rows so that addEntity can map every column of
     * NotificationAuditEvent. Newest rows come first, and paging depends on this stable order.
     */
    private static final String QUERY_PERSON_SUPERSIED_PAST_AUDIT_EVENTS = "select g_event.* from " + REPLACEABLE_AUDIT_ENTITY_NAME + " g_event" +
            ", " + REPLACEABLE_EVENT_ENTITY_NAME + " ev" +
            " where " + PAST_GROUP_FILTER + SUPERVISOR_FILTER +
            " order by g_event.CREATION_DATE desc";
    private static final String QUERY_GROUPED_PERSON_SUPERSIED_PAST_AUDIT_EVENTS = "select g_event.* from " + REPLACEABLE_AUDIT_ENTITY_NAME + " g_event" +
            ", " + REPLACEABLE_EVENT_ENTITY_NAME + " ev" +
            " where " + PAST_GROUP_FILTER + SUPERVISOR_FILTER +
            " and g_event.RECIPIENT_ID = :groupId" +
            " order by g_event.CREATION_DATE desc";

    /**
     * Matches a notification's creation row by NTFN_ID. It is run as runtime union all archive, so
     * the row can be found in either store.
     */
    private static final String QUERY_CREATION_AUDIT_EVENT = "select " + AUDIT_EVENT_COLUMNS +
            " from " + REPLACEABLE_AUDIT_ENTITY_NAME + " r_event" +
            " where r_event.NTFN_ID = :notificationId " + CREATION_EVENT_FILTER;

    /**
     * Returns every audit row of discriminator AUDIT_NTFN_EVS for one notification. The extra
     * rcdate column is what the wrapper in the private getAllAuditEvents sorts by.
     */
    private static final String QUERY_ALL_AUDIT_EVENTS = "select " + AUDIT_EVENT_COLUMNS + ", r_event" +
            ".CREATION_DATE rcdate from " + REPLACEABLE_AUDIT_ENTITY_NAME + " r_event " +
            "where r_event.NTFN_ID = :notificationId " + "and r_event.AUDIT_EV_DISCRIMINATOR = 'AUDIT_NTFN_EVS' ";

    /**
     * Same as QUERY_ALL_AUDIT_EVENTS, but it matches the rows whose parent is the given
     * notification instead of the notification itself.
     */
    private static final String QUERY_ALL_CHILDREN_AUDIT_EVENT = "select " + AUDIT_EVENT_COLUMNS + ", r_event" +
            ".CREATION_DATE rcdate from " + REPLACEABLE_AUDIT_ENTITY_NAME + " r_event " +
            "where r_event.PARENT_NTFN_ID = :notificationId " + "and r_event.AUDIT_EV_DISCRIMINATOR = 'AUDIT_NTFN_EVS' ";

    /**
     * Creation rows of the direct children of a notification, found through PARENT_NTFN_ID.
     */
    private static final String QUERY_ALL_CHILDREN_CREATION_AUDIT_EVENT = "select " + AUDIT_EVENT_COLUMNS +
            " from " + REPLACEABLE_AUDIT_ENTITY_NAME + " r_event" +
            " where r_event.PARENT_NTFN_ID = :notificationId " + CREATION_EVENT_FILTER;

    /**
     * Reads one event row by id. The token lets getEvent run it against the runtime table and then
     * the archive table.
     */
    private static final String QUERY_EVENT = "select ev.* " +
            "from " + REPLACEABLE_EVENT_ENTITY_NAME + " ev " +
            "where ev.EV_ID = :evId ";
    /**
     * Has no table token, so it is never rewritten for the archive and always reads these tables
     * directly. Only rows with a non-null sub_id are returned.
     */
    private static final String QUERY_SUBSCRIPTION_NOTIFICATION_IDS = "select n.ntfn_id " +
            "from ntfn n left join recipient_ntfn r_n on r_n.ntfn_id = n.ntfn_id " +
            "left join recipients r on r.recipient_id = r_n.recipient_id " +
            "where r.recipient_id = :recipientId " +
            "   and n.ev_id = :eventId " +
            "   and sub_id is not null";

    /**
     * Injected through setAlertFactory. getNotification and getPastAlertReport dereference it, so
     * it must be set before either one runs.
     */
    private AlertFactory alertFactory;

    /**
     * Returns the Past Person Audit Events. <p/>
     *
     * @param person    Recipient of interest
     * @param dateRange Time range to query
     * @param group     Group of interest
     * @param pageNumber page number for pagination
     * @param pageSize page size for pagination
     * @param isRuntime is the required data available runtime or is it needed from the archive
     *
     * @return the paged list of alerts
     */
    @Override
    public AlertPage getPastPersonAuditEvents(Person person, DateRange dateRange, Group group,
            int pageNumber, int pageSize, boolean isRuntime) {
        // Both branches send the person report through getPastAlertReport. The group-less case
        // sums two counts and runs one union query, while the grouped case uses a single count and
        // a single query.
        String countQueryStr = COUNT_ALL_PERSON_PAST_AUDIT_EVENTS_FROM_GROUP;
        String secondCountQueryStr = COUNT_ALL_DIRECT_PERSON_PAST_AUDIT_EVENTS;
        Map<String, String> entityNames = RUNTIME_ENTITY_NAME_MAP;
        // Switching maps is the only difference between a runtime report and an archive report.
        // The same templates serve both.
        if (!isRuntime) {
            entityNames = ARCHIVED_ENTITY_NAME_MAP;
        }
        if (group == null) {
            countQueryStr = COUNT_ALL_PERSON_PAST_AUDIT_EVENTS_FROM_GROUP;
            secondCountQueryStr = COUNT_ALL_DIRECT_PERSON_PAST_AUDIT_EVENTS;
            // Wraps both branches in a derived table so the ordering applies to the combined rows.
            // Paging then slices one sequence sorted newest first, rather than each branch on its
            // own.
            String strQuery = "select * from (" + QUERY_ALL_PERSON_PAST_AUDIT_EVENTS_FROM_GROUP + " union all " +
                    QUERY_ALL_DIRECT_PERSON_PAST_AUDIT_EVENTS + ") t order by rcdate desc";
            return getPastAlertReport(person, null, dateRange, pageNumber, pageSize, countQueryStr,
                    secondCountQueryStr, strQuery, entityNames);
        }
        // With a group, the second count is passed as null, so getPastAlertReport runs only one
        // count and binds groupId.
        return getPastAlertReport(person, group, dateRange, pageNumber, pageSize,
                COUNT_GROUPED_PAST_PERSON_AUDIT_EVENTS,
                null, QUERY_GROUPED_PERSON_PAST_AUDIT_EVENTS, entityNames);
    }

    /**
     * Returns the Past Supervised Group Audit Events. <p/>
     *
     * @param person    Recipient of interest
     * @param dateRange Time range to query
     * @param group     Group of interest
     * @param pageNumber page number for pagination
     * @param pageSize page size for pagination
     * @param isRuntime is the required data available runtime or is it needed from the archive
     *
     * @return the paged list of alerts
     */
    @Override
    public AlertPage getPastGroupAuditEvents(Person person, DateRange dateRange, Group group, int pageNumber,
            int pageSize, boolean isRuntime) {
        // Defaults to every group the person supervises. The two assignments further down narrow
        // both the count and the rows to one group when a group is given.
        String countQueryStr = COUNT_ALL_SUPERVISED_PAST_PERSON_AUDIT_EVENTS;
        String entityQueryString = QUERY_PERSON_SUPERSIED_PAST_AUDIT_EVENTS;
        Map<String, String> entityNames = RUNTIME_ENTITY_NAME_MAP;
        if (!isRuntime) {
            entityNames = ARCHIVED_ENTITY_NAME_MAP;
        }
        // Without a group, getPastAlertReport binds no groupId, and these templates contain no
        // :groupId placeholder.
        if (group == null) {
            return getPastAlertReport(person, null, dateRange, pageNumber, pageSize, countQueryStr,
                    null, entityQueryString, entityNames);
        }

        countQueryStr = COUNT_GROUPED_SUPERVISED_PAST_PERSON_AUDIT_EVENTS;
        entityQueryString = QUERY_GROUPED_PERSON_SUPERSIED_PAST_AUDIT_EVENTS;

        return getPastAlertReport(person, group, dateRange, pageNumber, pageSize, countQueryStr,
                null, entityQueryString, entityNames);
    }

    /**
     * Returns the notification for the provided id. <p/>
     * Loads the associated creation audit event and builds the
     * {@link com.mitebex.apex.model.notifications.Alert} view
     * instance from that.
     *
     * @param notificationId System generated ID of the Notification
     *
     * @return the Associated Notification View, or null if no creation event exists
     */
    @Override
    public Alert getNotification(long notificationId) {
        // A null creation event is the only case that returns null. Otherwise the factory builds
        // the view from that single row.
        NotificationAuditEvent creationEvent = getCreationEvent(notificationId);
        if (creationEvent == null) {
            return null;
        }
        return alertFactory.createAlert(null, creationEvent);
    }

    /**
     * Returns the group notification for the provided id. <p/>
     * Loads the associated creation audit event and builds the
     * group alert view instance from that.
     *
     * @param id ID of the Notification
     *
     * @return the Associated Group Notification View
     */
    @Override
    public GroupAlert getGroupNotification(long id) {
        // Passes a null through unchanged. If the alert the factory built is not a GroupAlert, the
        // cast throws ClassCastException, so callers should only pass ids of group notifications.
        return (GroupAlert) getNotification(id);
    }

    /**
     * Returns all of the associated Audit Events for a notification. <p/>
     *
     * @param notificationId System generated ID of the Notification
     *
     * @return the associated Audit Events.
     */
    @Override
    public List<NotificationAuditEvent> getAllAuditEvents(long notificationId) {
        // Delegates with the template that matches the notification's own rows. Results are in
        // ascending rcdate order across both stores.
        return getAllAuditEvents(notificationId, QUERY_ALL_AUDIT_EVENTS);
    }

    /**
     * Returns all of the associated Audit Events for a notification's children.
     * <p/>
     *
     * @param notificationId System generated ID of the Notification
     *
     * @return the associated Audit Events.
     */
    @Override
    public List<NotificationAuditEvent> getChildAuditEvents(long notificationId) {
        // Same path as getAllAuditEvents, but it selects rows whose parent is this notification.
        return getAllAuditEvents(notificationId, QUERY_ALL_CHILDREN_AUDIT_EVENT);
    }

    /**
     * Returns the Creation Audit Event for the provided notification. <p/>
     *
     * @param notificationId System generated ID of the Notification
     *
     * @return the creation Audit Event.
     */
    @Override
    public NotificationAuditEvent getCreationEvent(long notificationId) {
        // Builds the same template once per store and joins the two with union all, so the caller
        // needs no flag saying whether the notification has been archived.
        String runTimeQueryStr = buildRuntimeQuery(QUERY_CREATION_AUDIT_EVENT, REPLACEABLE_AUDIT_ENTITY_NAME);
        String archivedQueryStr = buildArchiveQuery(QUERY_CREATION_AUDIT_EVENT, REPLACEABLE_AUDIT_ENTITY_NAME);
        String queryStr = runTimeQueryStr + " union all " + archivedQueryStr;
        SQLQuery query = getSession().createSQLQuery(queryStr);
        // Declares the typed scalar columns. Without them, aliasToBean would receive raw JDBC
        // values that might not fit the property types of NotificationAuditEvent.
        setReturnValue(query);
        query.setParameter("notificationId", notificationId);
        query.setResultTransformer(Transformers.aliasToBean(NotificationAuditEvent.class));
        // Limits the union to one row. No order by is given, so if both stores held a creation
        // row, SQL leaves open which of the two is returned.
        Query q = query.setFetchSize(1).setMaxResults(1);
        return HibernateCastUtil.listFirst(q, null);
    }

    /**
     * Returns the Creation Audit Event for the provided notification's children.
     * <p/>
     *
     * @param notificationId System generated ID of the Notification
     *
     * @return the creation Audit Event.
     */
    @Override
    public List<NotificationAuditEvent> getRootChildrenCreationEvents(long notificationId) {
        // Walks up to the root notification and then down to its direct children. Each step that
        // finds nothing returns a new empty list rather than null.
        NotificationAuditEvent cevent = getCreationEvent(notificationId);
        if (cevent == null) {
            return new ArrayList<NotificationAuditEvent>();
        }
        // Reads all audit rows of the root (sourceNotificationId), oldest first. An empty result
        // means the root has no audit history in either store.
        List<NotificationAuditEvent> sevents = getAllAuditEvents(cevent.getSourceNotificationId());
        if (sevents.isEmpty()) {
            return new ArrayList<NotificationAuditEvent>();
        }
        String runTimeQueryStr = buildRuntimeQuery(QUERY_ALL_CHILDREN_CREATION_AUDIT_EVENT, REPLACEABLE_AUDIT_ENTITY_NAME);
        String archivedQueryStr = buildArchiveQuery(QUERY_ALL_CHILDREN_CREATION_AUDIT_EVENT, REPLACEABLE_AUDIT_ENTITY_NAME);
        String queryStr = runTimeQueryStr + " union all " + archivedQueryStr;
        SQLQuery query = getSession().createSQLQuery(queryStr);
        setReturnValue(query);
        // Every row of that list matched NTFN_ID = root id, so the first row's notificationId is
        // the root id. That id becomes the parent whose children's creation rows are fetched.
        query.setParameter("notificationId", sevents.get(0).getNotificationId());
        query.setResultTransformer(Transformers.aliasToBean(NotificationAuditEvent.class));
        return HibernateCastUtil.list(query);
    }

    /**
     * Returns the Event for the provided id.
     *
     * @param eventId System Generated ID for the Event
     *
     * @return the desired Event
     */
    @Override
    public Event getEvent(long eventId) {
        // Runs against the runtime table only, with a cacheable query. The archive is read only
        // when the runtime table has no row, which saves a second query for live events.
        String queryStr = buildRuntimeQuery(QUERY_EVENT, REPLACEABLE_EVENT_ENTITY_NAME);
        SQLQuery query = getSession().createSQLQuery(queryStr).addEntity(EventImpl.class);
        query.setParameter("evId", eventId);
        query.setCacheable(true);
        Query runtimeQuery = query.setFetchSize(1).setMaxResults(1);
        // For example, if event 42 exists only in the archive, this list is empty and the archive
        // query below supplies the result.
        List<Event> events = HibernateCastUtil.list(runtimeQuery);
        if (events.isEmpty()) {
            queryStr = buildArchiveQuery(QUERY_EVENT, REPLACEABLE_EVENT_ENTITY_NAME);
            // The archive lookup is built without setCacheable, unlike the runtime query above.
            Query archivedQuery = getSession().createSQLQuery(queryStr).addEntity(EventImpl.class)
                    .setParameter("evId", eventId).setFetchSize(1).setMaxResults(1);
            return HibernateCastUtil.listFirst(archivedQuery, null);
        }
        return events.get(0);
    }

    /**
     * Returns the ids of subscription-linked notifications that one recipient received for one
     * event. addScalar turns ntfn_id into Long values.
     */
    @Override
    public List<Long> getSubscriptionNotificationIds(long recipientId, long eventId) {
        SQLQuery query = getSession().createSQLQuery(QUERY_SUBSCRIPTION_NOTIFICATION_IDS);
        query.setParameter("recipientId", recipientId);
        query.setParameter("eventId", eventId);
        query.addScalar("ntfn_id", StandardBasicTypes.LONG);
        return HibernateCastUtil.list(query);
    }

    /**
     * Shared body for the two all-events lookups. The given template must select an rcdate alias
     * and take :notificationId, because the wrapper sorts by rcdate and a single parameter is
     * bound.
     */
    private List<NotificationAuditEvent> getAllAuditEvents(long notificationId, String sql) {
        String runTimeQueryStr = buildRuntimeQuery(sql, REPLACEABLE_AUDIT_ENTITY_NAME);
        String archivedQueryStr = buildArchiveQuery(sql, REPLACEABLE_AUDIT_ENTITY_NAME);
        // The union sits inside a derived table so that the ascending order by rcdate covers
        // runtime and archived rows together.
        String queryStr = "select * from (" + runTimeQueryStr + " union all " + archivedQueryStr + ") t order by rcdate";
        SQLQuery query = getSession().createSQLQuery(queryStr);
        setReturnValue(query);
        query.setParameter("notificationId", notificationId);
        query.setResultTransformer(Transformers.aliasToBean(NotificationAuditEvent.class));
        return HibernateCastUtil.list(query);
    }

    /**
     * Returns the Past Audit Events for the Past Alert report. <p/>
     *
     * @param person    Recipient of interest
     * @param dateRange Time range to query
     * @param group     Group of interest
     * @param pageNumber page number for pagination
     * @param pageSize page size for pagination
     * @param countQueryStr query string for the count
     * @param secondCountQueryStr remaining query string for the count
     * @param entityQueryStr query string for the records
     * @param entityNames static class structure containing entity information
     *
     * @return the paged list of alerts
     */
    private AlertPage getPastAlertReport(Person person, Group group, DateRange dateRange, int pageNumber,
            int pageSize, String countQueryStr, String secondCountQueryStr, String entityQueryStr,
            Map<String, String> entityNames) {
        // Zero-based offset of the page's first row, where page numbers start at 1. For example,
        // pageNumber 3 with pageSize 10 gives offset 20.
        int firstRecord = (pageNumber - 1) * pageSize;
        Number countResult;

        // Replaces both tokens in every template, so one entityNames map decides for all three
        // strings whether runtime or archive tables are read.
        countQueryStr = buildTokenReplacedQuery(entityNames, countQueryStr, REPLACEABLE_AUDIT_ENTITY_NAME,
                REPLACEABLE_EVENT_ENTITY_NAME);
        if (secondCountQueryStr != null) {
            secondCountQueryStr = buildTokenReplacedQuery(entityNames, secondCountQueryStr,
                    REPLACEABLE_AUDIT_ENTITY_NAME, REPLACEABLE_EVENT_ENTITY_NAME);
        }
        entityQueryStr = buildTokenReplacedQuery(entityNames, entityQueryStr, REPLACEABLE_AUDIT_ENTITY_NAME,
                REPLACEABLE_EVENT_ENTITY_NAME);

        Query countQuery = getSession().createSQLQuery(countQueryStr);
        // Every template here takes recipientId, startDate and endDate, and the dates are bound
        // through TimestampUTCUserType. groupId is bound only when a group is given, since only
        // the grouped templates contain that placeholder.
        countQuery.setParameter("recipientId", person.getId());
        countQuery.setParameter("startDate", dateRange.getStartDate(), TimestampUTCUserType.INSTANCE);
        countQuery.setParameter("endDate", dateRange.getEndDate(), TimestampUTCUserType.INSTANCE);
        if (group != null) {
            countQuery.setParameter("groupId", group.getId());
        }
        // Cast to Number rather than to one concrete class, because the numeric type returned for
        // a native count depends on the JDBC driver.
        countResult = (Number) countQuery.uniqueResult();
        int size = countResult.intValue();

        // The second count exists only for the group-less person report. Adding it keeps the total
        // equal to the row count of the union query.
        if (secondCountQueryStr != null) {
            countQuery = getSession().createSQLQuery(secondCountQueryStr);
            countQuery.setParameter("recipientId", person.getId());
            countQuery.setParameter("startDate", dateRange.getStartDate(), TimestampUTCUserType.INSTANCE);
            countQuery.setParameter("endDate", dateRange.getEndDate(), TimestampUTCUserType.INSTANCE);
            if (group != null) {
                countQuery.setParameter("groupId", group.getId());
            }
            countResult = (Number) countQuery.uniqueResult();
            size = size + countResult.intValue();
        }

        AlertPage page = new AlertPage();
        // Ceiling division, so pageSize must be positive. For example, 23 items with pageSize 10
        // give 2 full pages, and the remainder of 3 adds a third page.
        int numberOfPages = size / pageSize;
        if (size % pageSize > 0) {
            numberOfPages++;
        }
        page.setTotalNumberOfPages(numberOfPages);
        page.setTotalNumberOfItems(size);
        // Skips the row query when the offset lies past the total. For example, 23 items, pageSize
        // 10 and pageNumber 4 give offset 30, so the page comes back empty but still carries the
        // totals.
        if (firstRecord > size) {
            page.setItems(new ArrayList<Alert>());
            return page;
        }
        // addEntity maps whole rows by the entity's column mapping. This is why the row templates
        // select p_event.* or g_event.* instead of the aliased column list used by the scalar
        // lookups.
        Query entityQuery = getSession().createSQLQuery(entityQueryStr).addEntity(NotificationAuditEvent.class);

        entityQuery.setParameter("recipientId", person.getId());
        entityQuery.setParameter("startDate", dateRange.getStartDate(), TimestampUTCUserType.INSTANCE);
        entityQuery.setParameter("endDate", dateRange.getEndDate(), TimestampUTCUserType.INSTANCE);
        if (group != null) {
            entityQuery.setParameter("groupId", group.getId());
        }
        // The guards leave a setting unchanged when it is not needed. An offset of 0 skips
        // setFirstResult, and a limit is set only for a positive pageSize.
        if (pageSize > 0) {
            entityQuery.setMaxResults(pageSize);
        }
        if (firstRecord > 0) {
            entityQuery.setFirstResult(firstRecord);
        }
        // Each returned audit row becomes one Alert, in the order the query's order by gives. An
        // empty or null list leaves the page with an empty item list.
        List<NotificationAuditEvent> list = HibernateCastUtil.list(entityQuery);
        List<Alert> views = new ArrayList<Alert>();
        if (list != null && !list.isEmpty()) {
            for (NotificationAuditEvent auditEvent : list) {
                Alert alert = alertFactory.createAlert(auditEvent);
                views.add(alert);
            }
        }
        page.setItems(views);
        return page;
    }

    private String buildTokenReplacedQuery(Map<String, String> availableValues, String originalQuery,
            String... replacementTokens) {
        // Replaces every occurrence of each token in turn. For example, "{audit_entity} p_event"
        // becomes "AUDIT_EVS_ALL p_event" with the runtime map and "AUDIT_EVS_ALL_ARC p_event"
        // with the archive map.
        String result = originalQuery;
        for (String token : replacementTokens) {
            result = result.replace(token, availableValues.get(token));
        }

        return result;
    }

    /**
     * Convenience wrapper around buildTokenReplacedQuery for the runtime map. Only the tokens
     * passed in are replaced, so a template must use only the token given here.
     */
    private String buildRuntimeQuery(String originalQuery, String... replacementTokens) {
        return buildTokenReplacedQuery(RUNTIME_ENTITY_NAME_MAP, originalQuery, replacementTokens);
    }

    /**
     * Archive counterpart of buildRuntimeQuery. Calling both on one template gives two queries
     * with identical columns, which lets them be joined with union all.
     */
    private String buildArchiveQuery(String originalQuery, String... replacementTokens) {
        return buildTokenReplacedQuery(ARCHIVED_ENTITY_NAME_MAP, originalQuery, replacementTokens);
    }

    // Maps each column alias of AUDIT_EVENT_COLUMNS to its Hibernate type.
    private void setReturnValue(SQLQuery query) {
        // Declaring scalars sets both the result columns and their types. The custom user types
        // convert the type, status and category columns into their domain values before
        // aliasToBean sets the properties.
        query.addScalar("id", StandardBasicTypes.LONG);
        query.addScalar("type", new CustomType(new AuditEventTypeUserType()));
        query.addScalar("timestamp", TimestampUTCUserType.INSTANCE);
        query.addScalar("apAuditEventType", new CustomType(new AlarmPointAuditEventTypeUserType()));
        query.addScalar("auditMessage", StandardBasicTypes.STRING);
        query.addScalar("personId", StandardBasicTypes.LONG);
        query.addScalar("eventId", StandardBasicTypes.LONG);
        query.addScalar("notificationId", StandardBasicTypes.LONG);
        query.addScalar("recipientId", StandardBasicTypes.LONG);
        query.addScalar("nodeId", StandardBasicTypes.LONG);
        query.addScalar("deviceId", StandardBasicTypes.LONG);
        query.addScalar("personDeliveryStatus", new CustomType(new PersonDeliveryStatusUserType()));
        query.addScalar("response", StandardBasicTypes.STRING);
        query.addScalar("personDeliveryStatusOrder", StandardBasicTypes.INTEGER);
        query.addScalar("personStatusDisplayOrder", StandardBasicTypes.INTEGER);
        query.addScalar("notificationRecipientId", StandardBasicTypes.LONG);
        query.addScalar("category", new CustomType(new NotificationCategoryUserType()));
        query.addScalar("notificationContent", StandardBasicTypes.STRING);
        query.addScalar("parentNotificationId", StandardBasicTypes.LONG);
        query.addScalar("notificationActions", StandardBasicTypes.STRING);
        query.addScalar("sourceNotificationId", StandardBasicTypes.LONG);
        query.addScalar("orgId", StandardBasicTypes.LONG);
    }

    /**
     * Exposes the injected factory. The DAO only reads it and never replaces it.
     */
    public AlertFactory getAlertFactory() {
        return alertFactory;
    }

    /**
     * Called during wiring. A later call changes the factory used by every subsequent alert build.
     */
    public void setAlertFactory(AlertFactory alertFactory) {
        this.alertFactory = alertFactory;
    }
}
