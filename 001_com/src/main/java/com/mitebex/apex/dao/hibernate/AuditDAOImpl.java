/*
 * Stores audit events through the inherited Hibernate session and reads them back for event
 * activity reports, notification trees, data synchronization reports, phone call lookups and
 * delink checks. Queries come in four styles: HQL, Criteria, native SQL through SQLQuery, and raw
 * JDBC inside Session.doWork for the two tree builders that stream large result sets. The event
 * report methods share one pattern: an archived flag switches to the "_arc" tables, a non-MSP call
 * adds clauses that keep only recipients of the event's company or with no org, and getFilterTypes
 * supplies the audit types to leave out. The paging helpers locate rows by a boundary audit event
 * id and order by creation date then insert order, the same order getEventLogData uses, so their
 * counts and indexes line up with the pages it returns. The injected CompanyConstantService is the
 * only instance state and must be set before any method that reaches getFilterTypes.
 */
package com.mitebex.apex.dao.hibernate;

import com.mitebex.apex.audit.AlarmPointAuditEventType;
import com.mitebex.apex.audit.AlarmPointSyncAuditEventType;
import com.mitebex.apex.audit.AlarmPointSyncLevelType;
import com.mitebex.apex.audit.AlarmPointSyncStatusType;
import com.mitebex.apex.audit.AuditEvent;
import com.mitebex.apex.audit.DatasyncJobDetailsAuditEvent;
import com.mitebex.apex.audit.NotificationAuditEvent;
import com.mitebex.apex.audit.PhoneCallAuditEvent;
import com.mitebex.apex.audit.ProcessAuditEvent;
import com.mitebex.apex.audit.ProtocolServiceProviderAuditEvent;
import com.mitebex.apex.audit.SynchronizerAuditEvent;
import com.mitebex.apex.audit.UserServiceProviderAuditEvent;
import com.mitebex.apex.audit.messages.RebResponseActionMessage;
import com.mitebex.apex.dao.AuditDAO;
import com.mitebex.apex.dao.hibernate.types.RecipientCategoryUserType;
import com.mitebex.apex.dao.hibernate.types.TimestampUTCUserType;
import com.mitebex.apex.dao.hibernate.util.RecipientNameUtility;
import com.mitebex.apex.database.HibernateCastUtil;
import com.mitebex.apex.exceptions.AlarmPointCouldNotSaveOrUpdateException;
import com.mitebex.apex.exceptions.AlarmPointNotFoundException;
import com.mitebex.apex.model.GroupableRecipientImpl;
import com.mitebex.apex.model.Recipient;
import com.mitebex.apex.model.RecipientCategory;
import com.mitebex.apex.model.event.Event;
import com.mitebex.apex.model.notifications.DeliveryStatus;
import com.mitebex.apex.model.notifications.NotificationCategory;
import com.mitebex.apex.model.notifications.NotificationType;
import com.mitebex.apex.model.reports.ActivityReportRowImpl;
import com.mitebex.apex.model.reports.SynchronizerFailureAuditRow;
import com.mitebex.apex.model.reports.SynchronizerRowStatusCount;
import com.mitebex.apex.model.reports.SynchronizerTableAuditRow;
import com.mitebex.apex.model.time.DateUtil;
import com.mitebex.apex.services.view.CompanyConstantService;
import com.mitebex.apex.services.view.ConstantKey;
import com.mitebex.apex.web.reports.AuditReportRow;
import com.mitebex.apex.web.reports.NotificationReportRow;
import com.mitebex.foundation.log.FormattedLogging;
import com.mitebex.foundation.utility.StringUtility;
import com.quabelor.reb.client.validation.ValidationHelper;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.DateFormat;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.hibernate.Criteria;
import org.hibernate.Query;
import org.hibernate.SQLQuery;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Restrictions;
import org.hibernate.jdbc.Work;
import org.hibernate.transform.Transformers;
import org.hibernate.type.CustomType;
import org.hibernate.type.LongType;
import org.hibernate.type.StandardBasicTypes;
import org.joda.time.Interval;

/**
 * Extends GenericDAOImpl for getSession, saveOrUpdateAll and flush; every query runs in whatever
 * session the base class returns, and no method here begins or commits a transaction.
 */
public class AuditDAOImpl extends GenericDAOImpl implements AuditDAO
{
    private static final FormattedLogging logger = FormattedLogging.getLogger(AuditDAOImpl.class);

    @SuppressWarnings("unused")
    private static final int MAX_RESULT = 1;
    /**
     * These are property names, not column names: the Criteria restrictions and orderings on
     * ProcessAuditEvent and PhoneCallAuditEvent resolve them against the mapped properties, so
     * they must match those mappings.
     */
    private static final String EVENT_ID = "eventId";
    private static final String TIMESTAMP = "timestamp";

    // Fetch size used when reading large amounts of data
    private final static int FETCH_SIZE_LARGE_BATCH = 1000;

    /**
     * Query to find the latest UserServiceProviderAuditEvent for a particular userServiceProviderId
     */
    private static final String QUERY_LATEST_USER_SERVICE_PROVIDER_EVENT =
        "from com.mitebex.apex.audit.UserServiceProviderAuditEvent audit_event "
            + "where audit_event.userServiceProviderId = :userServiceProviderId "
            + "order by audit_event.timestamp desc ";

    /**
     * Query to find the latest ProtocolServiceProviderAuditEvent for a particular protocolProviderId
     */
    private static final String QUERY_LATEST_PROTOCOL_SERVICE_PROVIDER_EVENT =
        "from com.mitebex.apex.audit.ProtocolServiceProviderAuditEvent audit_event "
            + "where audit_event.protocolProviderId = :protocolProviderId "
            + "order by audit_event.timestamp desc ";

    /**
     * query to find organization id from organization name
     *
     */
    private static final String QUERY_ORG_ID = "SELECT o.id FROM Organization o WHERE o.name = :orgName";
    /**
     * Placeholder spliced into the boundary filters and later swapped for a real operator (">",
     * "<", ">=" or "<=") by String.replace, which replaces every occurrence; a query sent with the
     * placeholder still in it would not parse.
     */
    private static final String TIMEORID_COMPARATOR = "{timeOrIdComparator}";
    /**
     * Placeholder for the order-by clause of findTopQuery in getNextAuditEventRowIndex, filled in
     * ascending or descending to match the search direction.
     */
    private static final String ORDER_BY = "{orderby}";

    /**
     * query to find the audit events of a given type for a notification
     */
    @SuppressWarnings("deprecation")
    private static final String QUERY_NOTIFICATION_AUDIT_EVENT = "from " + NotificationAuditEvent.class.getName()
        + " audit_event where audit_event.apAuditEventType = :auditEventType " + " and audit_event.notificationId = :ntfnid ";

    /**
     * query to find the audit events of a given type for the children of a notification
     */
    @SuppressWarnings("deprecation")
    private static final String QUERY_CHILD_NOTIFICATION_AUDIT_EVENT = "from " + NotificationAuditEvent.class.getName()
        + " audit_event where audit_event.apAuditEventType = :auditEventType " + " and audit_event.parentNotificationId = :ntfnid ";

    /**
     * query to find the last REB_RESPONSE_ACTION message of a particular event id
     */
    private static final String QUERY_LAST_REB_FILLCOUNT_RESPONSE_MESSAGE =
        "select token_msg from audit_evs_all where ev_id = :eventId" + " and ap_audit_ev_type = '"
            + AlarmPointAuditEventType.REB_RESPONSE_ACTION + "' and token_msg is not null order by creation_date desc";

    /**
     * Used by hasResponseWithDelinkInjected, which only asks whether any row exists;
     * dvc.deleted_id = -1 limits the device check to the user's devices that are not deleted.
     */
    public static final String QUERY_VERIFY_DELINK_EVENT = " SELECT 1 FROM audit_evs_all "
        + " WHERE ev_id = :eventId "
        + " AND ap_audit_ev_type='DELINK_NOTIFICATION_EXCLUDE_LIST' " // this is an audit event on a user.
        + " AND recipient_id != :userId "                             // that user is implictly delinked (this should be a user on the call tree)
        + " AND recipient_id NOT IN (SELECT dvc_id FROM dvc WHERE dvc.person_id = :userId AND dvc.deleted_id = -1)"; //        that user's on device is NOT on the call tree (so the user is actually delinked)

    // Retrieve the recipient_id of the single user that didn't get de-linked
    public static final String QUERY_GET_DELINK_EVENT_RECIP_ID = " SELECT recipient_id,"
        + "         ap_audit_msg as targetname "
        + " FROM audit_evs_all "
        + " WHERE root_ntfn_id = :sourceNtfnId "
        + " AND ap_audit_ev_type='DELINK_NOTIFICATION_EXCLUDE_LIST' "
        + " ORDER BY insert_order ASC "
        + " LIMIT 2 ";

    /**
     * Injected through the setter; getFilterTypes dereferences it for every event report, count
     * and paging query, so those methods need it set first.
     */
    private CompanyConstantService companyConstantService;

    /**
     * {@inheritDoc}
     */
    @Override
    public void saveOrUpdateAuditEvent(final AuditEvent auditEvent)
    {
        // Rejecting null here gives callers the project's save exception instead of an error from
        // inside the session.
        if (auditEvent == null) {
            throw new AlarmPointCouldNotSaveOrUpdateException("Cannot persist a null AuditEvent.");
        }
        // saveOrUpdate inserts a transient event or reattaches a detached one; the SQL is issued
        // at the session's next flush, not necessarily during this call.
        getSession().saveOrUpdate(auditEvent);
    }

    @Override
    public void saveOrUpdateNow(AuditEvent auditEvent)
    {
        // Delegates without flushing, so the row reaches the database at the next flush of the
        // session, for example through waitForPersist.
        saveOrUpdateAuditEvent(auditEvent);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void saveOrUpdateAuditEvents(final Collection<AuditEvent> auditEvents)
    {
        // A null collection is an error, while an empty one is a no-op that never touches the
        // session.
        if (auditEvents == null) {
            throw new AlarmPointCouldNotSaveOrUpdateException("Cannot persist a null Collection<AuditEvent>.");
        }
        if (auditEvents.isEmpty()) {
            return;
        }

        // Inherited batch save over the whole collection in the current session.
        saveOrUpdateAll(auditEvents);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void saveOrUpdateAuditEventsImmediately(final Collection<AuditEvent> events)
    {
        // Same path as saveOrUpdateAuditEvents with no flush of its own, so the same null and
        // empty rules apply.
        saveOrUpdateAuditEvents(events);
    }

    /**
     * Get the organization id corresponding to the given organization name
     */
    private long getOrgId(String orgName)
    {
        // Resolves an organization name to its id for the synchronization queries, using HQL
        // against the Organization entity rather than the orgs table.
        Query query = getSession().createQuery(QUERY_ORG_ID);
        query.setParameter("orgName", orgName);
        // uniqueResult returns null when no organization has the name, which becomes
        // AlarmPointNotFoundException; if several share the name Hibernate throws instead of
        // picking one.
        Long result = (Long) query.uniqueResult();
        if (result == null) {
            throw new AlarmPointNotFoundException();
        } else {
            return result.longValue();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @SuppressWarnings("unchecked")
    public List<SynchronizerAuditEvent> getSynchronizerLevelEvents(final String organization)
    {
        // Picks synchronizer-level audit events whose synchronization name also appears on an
        // organization-level event for the given org, oldest first and then by name; the
        // soae.class literal filters the subquery by its discriminator value.
        StringBuilder query = new StringBuilder();
        query.append("select sae from ");
        query.append(SynchronizerAuditEvent.class.getName()).append(" as sae");
        query.append(" where sae.syncLevel = :syncLevel ");
        query.append("  and sae.synchronizationName in (");
        query.append("    select soae.synchronizationName");
        query.append("     from SynchronizerOrganizationAuditEvent as soae");
        query.append("     where soae.class = 'AUDIT_SYNC_ORG_EVS'");
        query.append("       and soae.syncLevel = :orgSyncLevel");
        query.append("       and soae.orgId = :organization");
        query.append("  )");
        query.append("  order by sae.timestamp asc, sae.synchronizationName");
        Query syncEvents = getSession().createQuery(query.toString());
        syncEvents.setParameter("syncLevel", AlarmPointSyncLevelType.SYNCHRONIZER.name());
        syncEvents.setParameter("orgSyncLevel", AlarmPointSyncLevelType.ORGANIZATION.name());
        // The name is resolved before the query runs, so an unknown organization throws
        // AlarmPointNotFoundException rather than yielding an empty list.
        syncEvents.setParameter("organization", getOrgId(organization));
        return HibernateCastUtil.list(syncEvents);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public List<AuditReportRow> getEventAuditData(Event event, TimeZone timezone, boolean forMSPSupport, boolean isArchivedEvent)
    {
        // The time zone is not used here; this reads one page from row zero, capped at
        // FETCH_SIZE_LARGE_BATCH rows in ascending order, so an event with more than 1000 audit
        // rows is cut at 1000.
        return getEventLogData(event, forMSPSupport, isArchivedEvent, 0, FETCH_SIZE_LARGE_BATCH, true);
    }

    @Override
    @SuppressWarnings("unchecked")
    public Map<Long, List<Long>> getNotificationIdTree(final Event event, boolean isArchiveReport)
    {
        // Builds a parent-to-children map of notification ids for one event by streaming rows over
        // JDBC; keys are parents, so a notification with no parent appears only as a key and only
        // when it has children.
        final String tableSuffix = isArchiveReport ? "_arc" : "";
        final String query = "select n.ntfn_id, r.parent_ntfn_id, l.dvc_ntfn_id\n" +
            "from ntfn" + tableSuffix + " n \n" +
            "  left join recipient_ntfn" + tableSuffix + " r on n.ntfn_id = r.ntfn_id \n" +
            "  left join live_ntfn" + tableSuffix + " l on n.ntfn_id = l.ntfn_id \n" +
            "where n.ev_id = ? \n" +
            "order by r.parent_ntfn_id, dvc_ntfn_id ";

        final Map<Long, List<Long>> results = new HashMap<Long, List<Long>>();

        getSession().doWork(new Work()
        {
            public void execute(Connection connection) throws SQLException
            {

                PreparedStatement st = connection.prepareStatement(query);
                st.setLong(1, event.getId());
                // The fetch size lets the driver page through a large event instead of loading
                // every row at once.
                st.setFetchSize(FETCH_SIZE_LARGE_BATCH);
                ResultSet rs = st.executeQuery();

                while (rs.next()) {
                    // getLong returns 0 for SQL NULL, so wasNull must be checked right after each
                    // read, before the next column is fetched, to tell a real 0 from a missing
                    // parent.
                    Long child = rs.getLong(1);
                    Long directParent = rs.getLong(2);
                    if (rs.wasNull()) {
                        directParent = null;
                    }
                    Long liveParent = rs.getLong(3);
                    if (rs.wasNull()) {
                        liveParent = null;
                    }

                    // A live parent wins over the recipient-notification parent. Example rows
                    // (child, direct, live): (5, 3, 9) files 5 under 9; (6, 3, null) files 6 under
                    // 3; (2, null, null) is skipped.
                    if (liveParent != null) {
                        append(child, liveParent, results);
                    } else if (directParent != null) {
                        append(child, directParent, results);
                    }
                }
            }
        });
        return results;
    }

    /**
     * Appends the company in brackets after the person name when one is given, e.g. ("X", "A",
     * "B") gives "A B [X]" and ("", "A", "B") gives "A B".
     */
    private String getRecipientOwnerDescription(String companyName, String firstName, String lastName)
    {
        StringBuilder description = new StringBuilder(getRecipientOwnerDescription(firstName, lastName));
        if (!StringUtility.isEmptyString(companyName)) {
            description.append(" [").append(companyName).append("]");
        }
        return description.toString();
    }

    /**
     * Either part may be missing: ("A", null) gives "A", (null, "B") gives " B" with a leading
     * space, and two empty names give "".
     */
    private String getRecipientOwnerDescription(String firstName, String lastName)
    {
        StringBuilder description = new StringBuilder();
        if (!StringUtility.isEmptyString(firstName)) {
            description.append(firstName);
        }
        if (!StringUtility.isEmptyString(lastName)) {
            description.append(" ").append(lastName);
        }
        return description.toString();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public List<SynchronizerTableAuditRow> getSynchronizationTableCounts(final String synchronizationName)
    {
        // Prefers the precomputed table summary events; only when the synchronization has none
        // does it rebuild rows from table-level events and then fold in row-level and field-level
        // counts.
        StringBuilder aggregatedQuery = new StringBuilder();
        aggregatedQuery.append("select new com.mitebex.apex.model.reports.SynchronizerTableAuditRow (");
        aggregatedQuery.append("  sat.synchronizationName,");
        aggregatedQuery.append("  sat.direction,");
        aggregatedQuery.append("  sat.orgName,");
        aggregatedQuery.append("  sat.timestamp,");
        aggregatedQuery.append("  sat.tableName,");
        aggregatedQuery.append("  sat.param1 , sat.param2 , sat.param3 ");
        aggregatedQuery.append("  ) from com.mitebex.apex.audit.SynchronizerTableSummaryAuditEvent sat ");
        aggregatedQuery.append("where sat.synchronizationName = :synchronizationName");
        aggregatedQuery.append(" order by sat.tableName");
        Query aggregateQuery = getSession().createQuery(aggregatedQuery.toString());
        aggregateQuery.setString("synchronizationName", synchronizationName);
        List<SynchronizerTableAuditRow> results = HibernateCastUtil.list(aggregateQuery);

        // From here counts are laid over the table rows by applyRowResults, which walks both lists
        // in step, so each count query must return rows in the same org and table order as the
        // table query.
        if (results.isEmpty()) {

            StringBuilder buffer = new StringBuilder();
            buffer.append("select new com.mitebex.apex.model.reports.SynchronizerTableAuditRow (");
            buffer.append("  sat.synchronizationName,");
            buffer.append("  sat.direction,");
            buffer.append("  o.name,");
            buffer.append("  sat.processDate,");
            buffer.append("  sat.tableName,");
            buffer.append("  sat.status");
            buffer.append("  ) from com.mitebex.apex.audit.SynchronizerTableAuditEvent sat, ");
            buffer.append("    Organization o ");
            buffer.append("where sat.synchronizationName = :synchronizationName ");
            buffer.append(" and sat.syncLevel = :syncLevel ");
            buffer.append("  and sat.status is not null ");
            buffer.append(" and sat.orgId = o.id ");
            buffer.append("order by sat.orgId, sat.tableName");
            Query organizations = getSession().createQuery(buffer.toString());
            organizations.setString("synchronizationName", synchronizationName);
            // TABLE-level events with a status, joined to Organization so each row carries the org
            // name.
            organizations.setString("syncLevel", AlarmPointSyncLevelType.TABLE.name());

            results = HibernateCastUtil.list(organizations);

            buffer = new StringBuilder();
            // Counts row-level COMPLETE audits per org, table and status, giving one
            // SynchronizerRowStatusCount per group.
            buffer.append("select new com.mitebex.apex.model.reports.SynchronizerRowStatusCount(");
            buffer.append("           o.name, ");
            buffer.append("            rae.tableName, ");
            buffer.append("            rae.status, ");
            buffer.append("            count(*))");
            buffer.append("      from com.mitebex.apex.audit.SynchronizerRowAuditEvent rae, ");
            buffer.append("           Organization o ");
            buffer.append("      where rae.synchronizationName = :synchronizationName ");
            buffer.append("        and rae.syncLevel = :syncLevel ");
            buffer.append("        and rae.status is not null ");
            buffer.append("       and rae.syncAuditEventType = :evType ");
            buffer.append("       and o.id = rae.orgId ");
            buffer.append("     group by o.name, rae.tableName, rae.status ");
            buffer.append("      order by o.name, rae.tableName, rae.status");

            Query rows = getSession().createQuery(buffer.toString());
            rows.setString("synchronizationName", synchronizationName);
            rows.setString("syncLevel", AlarmPointSyncLevelType.ROW.name());
            rows.setString("evType", AlarmPointSyncAuditEventType.COMPLETE.name());

            List<SynchronizerRowStatusCount> rowResults = HibernateCastUtil.list(rows);
            applyRowResults(results, rowResults);

            buffer = new StringBuilder();
            // Counts field-level audits that ended in PARTIAL_FAILURE, grouped the same way, and
            // applies them to the same table rows after the COMPLETE counts.
            buffer.append("select new com.mitebex.apex.model.reports.SynchronizerRowStatusCount(");
            buffer.append("               o.name, ");
            buffer.append("             fae.tableName, ");
            buffer.append("             fae.status, ");
            buffer.append("            count(*))");
            buffer.append("       from com.mitebex.apex.audit.SynchronizerFieldAuditEvent fae, ");
            buffer.append("            Organization o ");
            buffer.append("       where fae.synchronizationName = :synchronizationName ");
            buffer.append("         and fae.syncLevel = :syncLevel ");
            buffer.append("         and fae.status = :status ");
            buffer.append("         and o.id = fae.orgId ");
            buffer.append("      group by o.name, fae.tableName, fae.status ");
            buffer.append("      order by o.name, fae.tableName, fae.status");

            Query partialFailures = getSession().createQuery(buffer.toString());
            partialFailures.setString("synchronizationName", synchronizationName);
            partialFailures.setString("syncLevel", AlarmPointSyncLevelType.FIELD.name());
            partialFailures.setString("status", AlarmPointSyncStatusType.PARTIAL_FAILURE.name());

            List<SynchronizerRowStatusCount> partialResults = HibernateCastUtil.list(partialFailures);
            applyRowResults(results, partialResults);
        }
        return results;
    }

    /**
     * Iterate through the table list searching for appropriate match in row list
     *
     * @param tableList the table rows to update
     * @param rowList the row status counts to apply to the matching table rows
     */
    private void applyRowResults(List<SynchronizerTableAuditRow> tableList, List<SynchronizerRowStatusCount> rowList)
    {
        // Two-pointer merge: for each table row in turn it consumes every consecutive count row
        // that sameAs reports as matching and lets that count set values on the table row. Counts
        // only advance on a match, so a count with no matching table further on halts all later
        // matching. Example: tables [A, B, C], counts [A1, A2, C1]: A takes A1 and A2, B takes
        // none, C takes C1, and the loop ends when the counts run out. An empty count list leaves
        // every table row untouched.
        Iterator<SynchronizerTableAuditRow> tableItr = tableList.iterator();
        Iterator<SynchronizerRowStatusCount> rowItr = rowList.iterator();
        if (rowItr.hasNext()) {
            SynchronizerRowStatusCount currRow = rowItr.next();
            while (tableItr.hasNext() && currRow != null) {
                SynchronizerTableAuditRow currTable = tableItr.next();
                while (currRow != null && currRow.sameAs(currTable)) {
                    currRow.setTableValue(currTable);
                    currRow = rowItr.hasNext() ? rowItr.next() : null;
                }
            }
        }
    }

    /**
     * Shared select-list prefix for the three failure queries, built once in the static block; it
     * is left without its closing parenthesis so each caller can append extra columns before
     * closing the constructor call, and callers only read it through toString.
     */
    private static final StringBuffer FAILURE_SELECT = new StringBuffer(1024);

    static {
        FAILURE_SELECT.append("select new com.mitebex.apex.model.reports.SynchronizerFailureAuditRow (");
        FAILURE_SELECT.append("      a.synchronizationName");
        FAILURE_SELECT.append("      , a.syncAuditEventType");
        FAILURE_SELECT.append("      , a.status");
        FAILURE_SELECT.append("      , a.syncLevel");
        FAILURE_SELECT.append("      , o.name");
        FAILURE_SELECT.append("      , a.processDate");
        FAILURE_SELECT.append("      , a.tableName");
        FAILURE_SELECT.append("      , a.auditMessage");
    }

    private static final StringBuffer FAILURE_SELECT_ROW;

    static {
        FAILURE_SELECT_ROW = new StringBuffer(1024);
        // Adds the row key for the row- and field-level failure queries, whose
        // SynchronizerFailureAuditRow constructors take it right after the audit message.
        FAILURE_SELECT_ROW.append(" , a.rowKey");
    }

    private static final StringBuffer FAILURE_WHERE;

    static {
        // Shared filter: rows of one synchronization, org and table at one sync level whose status
        // is set and differs from the bound status, joined to Organization for the org name.
        FAILURE_WHERE = new StringBuffer(1024);
        FAILURE_WHERE.append(" where a.synchronizationName = :syncName");
        FAILURE_WHERE.append("   and a.orgId = :orgId");
        FAILURE_WHERE.append("   and a.tableName = :tableName");
        FAILURE_WHERE.append("   and a.status is not null");
        FAILURE_WHERE.append("   and a.status != :status");
        FAILURE_WHERE.append("   and a.syncLevel = :syncLevel");
        FAILURE_WHERE.append("   and o.id = a.orgId");
    }

    @Override
    @SuppressWarnings("unchecked")
    public List<SynchronizerFailureAuditRow> getSynchroniationTableFailures(final String synchronizationName, final String organization,
        final String tableName)
    {

        // Table-level failures come first; the three lists are each sorted on their own and
        // concatenated rather than merged, so the result is grouped by level.
        Query query = getSession().createQuery(
            FAILURE_SELECT.toString() + ")" + "  from com.mitebex.apex.audit.SynchronizerTableAuditEvent a," + " Organization o "
                + FAILURE_WHERE.toString() + " order by a.syncAuditEventType ");
        query.setString("syncName", synchronizationName);
        // The org name is looked up again for each of the three queries; an unknown name throws
        // before the first list is returned.
        query.setLong("orgId", getOrgId(organization));
        query.setString("tableName", tableName);
        query.setString("status", AlarmPointSyncStatusType.SUCCESS.name());
        query.setString("syncLevel", AlarmPointSyncLevelType.TABLE.name());
        List<SynchronizerFailureAuditRow> list = HibernateCastUtil.list(query);

        // Row-level failures add the row key to the select and sort by it within each audit event
        // type.
        query = getSession().createQuery(
            FAILURE_SELECT.toString() + FAILURE_SELECT_ROW.toString() + ")" + "  from com.mitebex.apex.audit.SynchronizerRowAuditEvent a,"
                + " Organization o " + FAILURE_WHERE.toString() + " order by a.syncAuditEventType, a.rowKey ");
        query.setString("syncName", synchronizationName);
        query.setLong("orgId", getOrgId(organization));
        query.setString("tableName", tableName);
        query.setString("status", AlarmPointSyncStatusType.SUCCESS.name());
        query.setString("syncLevel", AlarmPointSyncLevelType.ROW.name());
        list.addAll(HibernateCastUtil.list(query));

        // Field-level failures add row key, field name and field value, eleven constructor
        // arguments in all, so SynchronizerFailureAuditRow needs a constructor of that shape.
        query = getSession().createQuery(
            FAILURE_SELECT.toString() + FAILURE_SELECT_ROW.toString() + "       , a.fieldName" + "       , a.fieldValue)"
                + "  from com.mitebex.apex.audit.SynchronizerFieldAuditEvent a," + " Organization o " + FAILURE_WHERE.toString()
                + " order by a.syncAuditEventType, a.rowKey, a.fieldName ");
        query.setString("syncName", synchronizationName);
        query.setLong("orgId", getOrgId(organization));
        query.setString("tableName", tableName);
        query.setString("status", AlarmPointSyncStatusType.SUCCESS.name());
        query.setString("syncLevel", AlarmPointSyncLevelType.FIELD.name());
        list.addAll(HibernateCastUtil.list(query));

        return list;
    }

    /**
     * Get the list of ProcessAuditEvents associated with an eventId.
     */
    @Override
    public List<ProcessAuditEvent> getProcessAuditEvents(long eventId)
    {
        // A null entity name makes the overload query the ProcessAuditEvent class mapping.
        return getProcessAuditEvents(eventId, null);
    }

    /**
     * Get the list of ProcessAuditEvents associated with an eventId by a named query or by a classname.
     */
    @Override
    @SuppressWarnings("unchecked")
    public List<ProcessAuditEvent> getProcessAuditEvents(long eventId, String entityName)
    {
        Criteria criteria;
        // A non-empty entityName queries a named Hibernate entity mapping instead of the class, so
        // the same criteria can run against another mapping; null and "" both fall back to the
        // class.
        if (StringUtility.isEmptyString(entityName)) {
            criteria = getSession().createCriteria(ProcessAuditEvent.class);
        } else {
            criteria = getSession().createCriteria(entityName);
        }
        // Events for one event id in ascending timestamp order.
        criteria.add(Restrictions.eq(EVENT_ID, Long.valueOf(eventId)));
        criteria.addOrder(Order.asc(TIMESTAMP));

        return (List<ProcessAuditEvent>) HibernateCastUtil.list(criteria);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public List<PhoneCallAuditEvent> getPhoneAuditEventsForNotification(long notificationId)
    {
        // All phone call audit events for one notification, oldest first, matched on the ntfnId
        // property.
        Criteria criteria = getSession().createCriteria(PhoneCallAuditEvent.class);
        criteria.add(Restrictions.eq("ntfnId", Long.valueOf(notificationId)));
        criteria.addOrder(Order.asc(TIMESTAMP));

        return (List<PhoneCallAuditEvent>) HibernateCastUtil.list(criteria);
    }

    /**
     * Get the PCEs for normal hangups with the uniqueIdCall = callId.
     * entityName can be null or empty to retrieve all PCEs.
     * If callId is null or empty, then return empty list since the point here is to return hangup PCEs that match the given callId.
     */
    @Override
    public List<PhoneCallAuditEvent> getHangUpEventsForCallId(String entityName, String callId)
    {
        // Returns a new mutable empty list without touching the session when there is no call id
        // to match.
        if (StringUtils.isEmpty(callId)) {
            return new ArrayList<PhoneCallAuditEvent>();
        }
        Criteria criteria;
        if (StringUtils.isEmpty(entityName)) {
            criteria = getSession().createCriteria(PhoneCallAuditEvent.class);
        } else {
            criteria = getSession().createCriteria(entityName);
        }
        criteria.add(Restrictions.eq("uniqueCallId", callId));
        // Only NORMAL_HANG_UP events are returned; the type is bound as the enum, so its property
        // mapping decides how it is compared.
        criteria.add(Restrictions.eq("apAuditEventType", AlarmPointAuditEventType.NORMAL_HANG_UP));
        criteria.addOrder(Order.asc(TIMESTAMP));
        return (List<PhoneCallAuditEvent>) HibernateCastUtil.list(criteria);
    }

    /**
     * Get the PCEs for normal hangups between a given time range (inclusive for both start and end interval). EntityName can be null or empty
     * to retrieve all PCEs.
     *
     * <br>
     * If interval is null then return empty list since no range was provided (the point of this is to return hangup PCEs in a given time
     * range).
     */
    @Override
    public List<PhoneCallAuditEvent> getHangUpEvents(String entityName, Interval interval)
    {
        // Same rule for ranges: no interval means no query and a new empty list.
        if (interval == null) {
            return new ArrayList<PhoneCallAuditEvent>();
        }
        Criteria criteria;
        if (StringUtils.isEmpty(entityName)) {
            criteria = getSession().createCriteria(PhoneCallAuditEvent.class);
        } else {
            criteria = getSession().createCriteria(entityName);
        }
        // Criteria between is inclusive at both ends, so an event stamped exactly at the
        // interval's end is included.
        criteria.add(Restrictions.between(TIMESTAMP, interval.getStart().toDate(), interval.getEnd().toDate()));
        criteria.add(Restrictions.eq("apAuditEventType", AlarmPointAuditEventType.NORMAL_HANG_UP));
        criteria.addOrder(Order.asc(TIMESTAMP));
        return (List<PhoneCallAuditEvent>) HibernateCastUtil.list(criteria);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public UserServiceProviderAuditEvent getLastUserServiceProviderAuditEvent(long userServiceProviderId)
    {
        // Newest event for the provider: ordered by timestamp descending and capped at one row, so
        // listFirst sees at most that row.
        String strQuery = QUERY_LATEST_USER_SERVICE_PROVIDER_EVENT;
        Query query = getSession().createQuery(strQuery).setParameter("userServiceProviderId", Long.valueOf(userServiceProviderId))
            .setFetchSize(1).setMaxResults(1);
        return (UserServiceProviderAuditEvent) HibernateCastUtil.listFirst(query, null);
    }

    @Override
    @SuppressWarnings("unchecked")
    public Long getDeviceForProtocolProvider(long protcolProviderId)
    {

        // Native SQL over audit_evs_all: the device id on the newest audit row for this protocol
        // provider; the placeholder is named userServiceProviderId but is bound to the protocol
        // provider id.
        String myQuery = "select dvc_id from audit_evs_all where prov_prot_id = :userServiceProviderId order by creation_date desc";
        Query query = getSession().createSQLQuery(myQuery).setParameter("userServiceProviderId", Long.valueOf(protcolProviderId))
            .setFetchSize(1).setMaxResults(1);
        List<BigInteger> list = HibernateCastUtil.list(query);
        // The driver returns the column as BigInteger; it is narrowed to Long, and no row gives
        // null.
        return list.isEmpty() ? null : Long.valueOf(list.get(0).longValue());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ProtocolServiceProviderAuditEvent getLastProtocolServiceProviderAuditEvent(long protocolProviderId)
    {
        String strQuery = QUERY_LATEST_PROTOCOL_SERVICE_PROVIDER_EVENT;
        // Mirrors the user service provider lookup, keyed on the protocolProviderId property.
        Query query = getSession().createQuery(strQuery).setParameter("protocolProviderId", Long.valueOf(protocolProviderId)).setFetchSize(1)
            .setMaxResults(1);
        return (ProtocolServiceProviderAuditEvent) HibernateCastUtil.listFirst(query, null);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @SuppressWarnings("unchecked")
    public List<DatasyncJobDetailsAuditEvent> getSyncJobDetailsAuditEvent(final String synchronizationName)
    {
        // Job detail events for one synchronization, highest id first.
        String strSQL = "from DatasyncJobDetailsAuditEvent t where t.synchronizationName = :synchronizationName" + " order by t.id desc";
        Query query = getSession().createQuery(strSQL);

        query.setParameter("synchronizationName", synchronizationName);

        List<DatasyncJobDetailsAuditEvent> list = (List<DatasyncJobDetailsAuditEvent>) HibernateCastUtil.list(query);

        return list;
    }

    @Override
    @SuppressWarnings("unchecked")
    public Map<NotificationReportRow, List<NotificationReportRow>> getNotificationDataTree(final Event event, final boolean forMSPSupport,
        final TimeZone timeZone, boolean isArchivedEvent)
    {
        // Builds the notification tree in two passes: JDBC rows are grouped by parent notification
        // id, then every row is mapped to the group stored under its own id. LIVE notifications
        // are left out, and DEVICE notifications appear only when they have both a recipient and a
        // parent.
        final String tableSuffix = isArchivedEvent ? "_arc" : "";
        // Outside MSP support a row is kept when the recipient or the parent recipient has no org
        // or belongs to the event's company, or when the notification is not a device one; the
        // clause adds two positional parameters bound below.
        final String mspWhereClause = forMSPSupport ? ""
            : "  and (r.org_id is null or r.org_id = ? or pr.org_id is null or pr.org_id = ? or n.cat != 'DEVICE') \n";
        // The CASE rewrites a PERSON notification's status: it keeps its own status only when at
        // least one child recipient notification is not FAILED, and otherwise reports FAILED.
        // Example: children FAILED and FAILED give FAILED; children FAILED plus any other status
        // keep the person's own status.
        @SuppressWarnings("hiding")
        final String query = "select n.ntfn_id \"n.ntfn_id\", n.delivery_status_changed_date \"n.delivery_status_changed_date\", \n" + "    n.cat \"n.cat\", r.target_name \"r.target_name\", r.sub_target_name \"r.sub_target_name\", \n"
            + "    p.first_name \"p.first_name\", p.last_name \"p.last_name\", dn.name \"dn.name\", \n" + "    case when n.cat = 'PERSON' "
            + "    then ( " + "        case when ( " + "            select count(distinct rn1.ntfn_id) "
            + "            from recipient_ntfn rn1 inner join ntfn n1 on n1.ntfn_id = rn1.ntfn_id "
            + "            where rn1.parent_ntfn_id = n.ntfn_id " + "            and n1.delivery_status != '" + DeliveryStatus.FAILED.name()
            + "' " + "        ) > 0 " + "         then n.delivery_status " + "         else '" + DeliveryStatus.FAILED.name() + "' "
            + "        end " + "    ) " + "    else n.delivery_status " + "    end  \"n.delivery_status\", rn.last_resp_value \"rn.last_resp_value\", \n"
            + "    rn.last_resp_received \"rn.last_resp_received\", pr.recipient_id \"pr.recipient_id\", \n"
            + "    r.recipient_id \"r.recipient_id\", sn.sub_id \"sn.sub_id\", \n" + "    rn.parent_ntfn_id \"rn.parent_ntfn_id\", d.person_id, \n"
            + "    ro.name \"ro.name\", r.org_id \"r.org_id\", d.person_id \n" + ", n.type \"n.type\" \n" + "from ntfn" + tableSuffix + " n \n"
            + "  left join recipient_ntfn" + tableSuffix + " rn on n.ntfn_id = rn.ntfn_id \n"
            + "  left join recipients r on rn.recipient_id = r.recipient_id \n" + "  left join recipient_ntfn" + tableSuffix
            + " prn on rn.parent_ntfn_id = prn.ntfn_id \n" + "  left join recipients pr on prn.recipient_id = pr.recipient_id \n"
            + "  left join orgs ro on r.org_id = ro.org_id \n" + "  left join dvc d on r.recipient_id = d.dvc_id \n"
            + "  left join persons p on r.recipient_id = p.person_id or d.person_id = p.person_id \n"
            + "  left join org_dvc_names dn on r.org_dvc_name_id = dn.org_dvc_name_id \n" + "  left join sns" + tableSuffix
            + " sn on n.ntfn_id = sn.ntfn_id \n" + "where n.ev_id = ? and n.cat != 'LIVE' \n" + mspWhereClause
            + "   and (n.cat != 'DEVICE' or (rn.recipient_id is not null and rn.parent_ntfn_id is not null)) \n" + "order by n.creation_date ";

        // Formats both the transition and response dates in the caller's time zone.
        final DateFormat formatter = ActivityReportRowImpl.getPersonalizedDateFormatter(timeZone);

        // TreeMap keeps parent groups sorted by id, so the -1 group of top-level rows is iterated
        // first.
        final Map<Long, List<NotificationReportRow>> rowsByParentNtfnId = new TreeMap<Long, List<NotificationReportRow>>();
        getSession().doWork(new Work()
        {
            public void execute(Connection connection) throws SQLException
            {
                PreparedStatement st = connection.prepareStatement(query);

                // Positional indexes follow the SQL text: the event id fills the first "?", and
                // the two company ids fill the MSP clause's two "?" only when that clause is
                // present.
                st.setLong(1, event.getId());
                if (!forMSPSupport) {
                    st.setLong(2, event.getCompanyId());
                    st.setLong(3, event.getCompanyId());
                }
                st.setFetchSize(FETCH_SIZE_LARGE_BATCH);
                ResultSet rs = st.executeQuery();
                while (rs.next()) {
                    Long id = rs.getLong("n.ntfn_id");
                    // Timestamps are read with a GMT calendar, so stored values are taken as UTC
                    // before formatting.
                    Date lastTransitionDate = rs.getTimestamp("n.delivery_status_changed_date", DateUtil.getGMTCalendar());

                    String recipientType = rs.getString("n.cat");
                    String targetName = rs.getString("r.target_name");
                    String subTargetName = rs.getString("r.sub_target_name");
                    String firstName = rs.getString("p.first_name");
                    String lastName = rs.getString("p.last_name");
                    String deviceName = rs.getString("dn.name");
                    // The CASE result must name a DeliveryStatus constant; valueOf throws on any
                    // other text.
                    DeliveryStatus status = DeliveryStatus.valueOf(rs.getString("n.delivery_status"));
                    String response = rs.getString("rn.last_resp_value");
                    Date responseDate = rs.getTimestamp("rn.last_resp_received", DateUtil.getGMTCalendar());
                    // getLong yields 0 for a recipient with no org, which turns displayCompanyName
                    // off; e.g. event company 10 with recipient org 20 shows the company, while
                    // org 10 or no org does not.
                    Long orgId = rs.getLong("r.org_id");
                    Long parentId = rs.getLong("pr.recipient_id");
                    String companyName = rs.getString("ro.name");
                    String notifType = rs.getString("n.type");
                    long eventCompanyId = event.getCompanyId();
                    boolean displayCompanyName = orgId != 0 && eventCompanyId != orgId;

                    boolean initiation = NotificationType.INITIATION.name().equals(notifType);
                    boolean conclusion = NotificationType.CONCLUSION.name().equals(notifType);

                    if (rs.wasNull()) {
                        parentId = null;
                    }
                    Long recipientId = rs.getLong("r.recipient_id");

                    // Any joined subscription row marks the notification as coming from a
                    // subscription.
                    boolean isSubscription = (rs.getObject("sn.sub_id") != null);

                    String recipient;
                    String recipientOwnerDescription;
                    // SOURCE rows show "*" as the recipient; DEVICE rows show the device name plus
                    // an owner description; other categories get a name built by
                    // RecipientNameUtility, with the company included when it differs from the
                    // event's.
                    if (recipientType.equals("SOURCE")) {
                        recipient = "*";
                        recipientOwnerDescription = null;
                    } else if (recipientType.equals("DEVICE")) {
                        recipient = deviceName;
                        if (displayCompanyName) {
                            recipientOwnerDescription = getRecipientOwnerDescription(companyName, firstName, lastName);
                        } else {
                            recipientOwnerDescription = getRecipientOwnerDescription(firstName, lastName);
                        }
                    } else {
                        RecipientNameUtility ru = new RecipientNameUtility();

                        if (displayCompanyName) {
                            recipient = ru.getRecipientName(companyName, recipientType, targetName, subTargetName, firstName, lastName,
                                deviceName);
                        } else {
                            recipient = ru.getRecipientName(recipientType, targetName, subTargetName, firstName, lastName, deviceName);
                        }
                        recipientOwnerDescription = null;
                    }

                    // A missing transition date is shown as "unavailable" rather than left blank.
                    String dateString = lastTransitionDate == null ? "unavailable" : formatter.format(lastTransitionDate);

                    NotificationReportRow row = new NotificationReportRow(id, lastTransitionDate, dateString, recipientType, recipientId,
                        recipient, parentId, recipientOwnerDescription, status, response, responseDate,
                        responseDate == null ? null : formatter.format(responseDate), isSubscription, initiation, conclusion);

                    // Rows with no parent notification are grouped under the key -1, making them
                    // the top level of the tree.
                    Long parentNtfnId = rs.getLong("rn.parent_ntfn_id");

                    if (rs.wasNull()) {
                        parentNtfnId = -1L;
                    }

                    // Creates the group list the first time a parent id is seen, then stores it
                    // back under that id.
                    List<NotificationReportRow> rows = rowsByParentNtfnId.get(parentNtfnId);

                    if (rows == null) {
                        rows = new ArrayList<NotificationReportRow>();
                    }
                    rows.add(row);
                    rowsByParentNtfnId.put(parentNtfnId, rows);
                }
            }
        });
        // Every row, children included, becomes a key; its value is the group stored under its own
        // notification id, or an immutable empty list for a leaf.
        Map<NotificationReportRow, List<NotificationReportRow>> results = new HashMap<NotificationReportRow, List<NotificationReportRow>>();
        for (List<NotificationReportRow> rowList : rowsByParentNtfnId.values()) {
            for (NotificationReportRow row : rowList) {
                List<NotificationReportRow> children = rowsByParentNtfnId.get(row.getNotificationId());
                if (children == null) {
                    children = Collections.emptyList();
                }
                results.put(row, children);
            }
        }
        return results;
    }

    /**
     * Adds child under parent, creating the list on first use and ignoring a child already
     * present, so repeated join rows do not duplicate it. Example: append(5, 9) twice leaves 9 ->
     * [5]. The contains check is linear in the list length.
     */
    private <A> void append(A child, A parent, Map<A, List<A>> results)
    {
        List<A> children = results.containsKey(parent) ? results.get(parent) : new ArrayList<A>();
        if (!children.contains(child)) {
            children.add(child);
        }
        results.put(parent, children);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isEventArchived(Event event)
    {
        // The event counts as archived when its id has a row in evs_arc; the scalar is declared
        // Long so the cast works whatever numeric type the driver returns.
        final String query = "select a.ev_id from evs_arc a where a.ev_id = :evId";
        SQLQuery q = getSession().createSQLQuery(query);
        q.setParameter("evId", Long.valueOf(event.getId()));
        q.addScalar("ev_id", LongType.INSTANCE);
        Long id = (java.lang.Long) q.uniqueResult();
        return id != null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public long getEventReportDataSize(Event event, boolean forMSPSupport, boolean isArchivedEvent)
    {
        return getEventLogDataSize(event, forMSPSupport, isArchivedEvent);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public List<AuditReportRow> getEventReportData(Event event, TimeZone timezone, boolean forMSPSupport, boolean isArchivedEvent,
        int startIndex, int pageSize, boolean sortingAscending)
    {
        // Same query as getEventAuditData with caller-supplied paging and sort order; the time
        // zone is not used here.
        return getEventLogData(event, forMSPSupport, isArchivedEvent, startIndex, pageSize, sortingAscending);
    }

    /**
     * Counts the rows getEventLogData pages through, with the same joins, type filter and MSP
     * clause, so page totals derived from it match the data query before its unknown-type
     * skipping.
     */
    private long getEventLogDataSize(Event event, boolean forMSPSupport, boolean isArchivedEvent)
    {
        final String tableSuffix = isArchivedEvent ? "_arc" : "";

        // Outside MSP support both the notification recipient and the audit recipient must belong
        // to the event's company or have no org.
        final String mspWhereClause = forMSPSupport ? ""
            : "  and (nr.org_id is null or nr.org_id = :notificationOrgId) \n"
                + "  and (ar.org_id is null or ar.org_id = :recipientOrgId) \n";

        @SuppressWarnings("hiding")
        final String query = "select count(*) \n" + " from audit_evs_all" + tableSuffix + " a \n"
            + " left join recipients ar on a.recipient_id = ar.recipient_id \n"
            + " left join orgs aro on ar.org_id = aro.org_id \n" + " left join dvc ard on ar.recipient_id = ard.dvc_id \n"
            + " left join persons arp on ar.recipient_id = arp.person_id or ard.person_id = arp.person_id \n"
            + " left join org_dvc_names ardn on ar.org_dvc_name_id = ardn.org_dvc_name_id \n"
            + " left join recipients nr on a.ntfn_recipient_id = nr.recipient_id \n"
            + " left join orgs nro on nr.org_id = nro.org_id \n" + " left join dvc nrd on nr.recipient_id = nrd.dvc_id \n"
            + " left join persons nrp on nr.recipient_id = nrp.person_id or nrd.person_id = nrp.person_id \n"
            + " left join org_dvc_names nrdn on nr.org_dvc_name_id = nrdn.org_dvc_name_id \n"
            + " where a.ev_id = :eventId and a.ap_audit_ev_type not in (:filteredType) \n" + mspWhereClause;

        SQLQuery q = getSession().createSQLQuery(query);
        long eventCompanyId = event.getCompanyId();

        q.setParameter("eventId", event.getId());
        if (!forMSPSupport) {
            q.setParameter("notificationOrgId", eventCompanyId);
            q.setParameter("recipientOrgId", eventCompanyId);
        }
        q.setParameterList("filteredType", getFilterTypes(event));
        // count(*) comes back as a driver-specific numeric type, hence the cast through Number.
        return ((Number) q.uniqueResult()).longValue();
    }

    @SuppressWarnings("unchecked")
    private List<AuditReportRow> getEventLogData(Event event, boolean forMSPSupport, boolean isArchivedEvent, int startIndex, int pageSize,
        boolean sortingAscending)
    {
        final String tableSuffix = isArchivedEvent ? "_arc" : "";

        final String mspWhereClause = forMSPSupport ? ""
            : "  and (nr.org_id is null or nr.org_id = :notificationOrgId) \n"
                + "  and (ar.org_id is null or ar.org_id = :recipientOrgId) \n";

        // The inner order-by sorts the derived table; the outer one re-sorts it because SQL does
        // not keep a subquery's order, and paging via first and max results applies to the outer
        // result.
        final String innerOrderClause = sortingAscending ? " order by a.ev_id asc, a.creation_date asc, a.insert_order asc \n"
            : " order by a.ev_id desc, a.creation_date desc, a.insert_order desc \n";

        final String outerOrderClause = sortingAscending ? " order by y.creationDate asc, y.insert_order asc \n"
            : " order by y.creationDate desc, y.insert_order desc \n";

        // Every column alias must match a property of InnerAuditReportRow, since aliasToBean sets
        // values by alias name.
        @SuppressWarnings("hiding")
        final String query = "select *\n" + "from (\n" + "  select a.creation_date creationDate, \n"
            + "    a.ap_audit_ev_type auditType, \n" + "    a.ap_audit_msg message, \n" + "    ar.target_name targetName, \n"
            + "    ar.sub_target_name subTargetName, \n" + "    ar.recipient_cat recipientCategory, \n"
            + "    arp.first_name recipientFirstName, \n" + "    arp.last_name recipientLastName, \n"
            + "    ardn.name recipientDeviceName, \n" + "    ard.person_id recipientPersonId, \n" + "    aro.org_id recipientOrgId, \n"
            + "    aro.name recipientOrgName, \n" + "    nr.target_name notificationTargetName, \n"
            + "    nr.sub_target_name notificationSubTargetName, \n" + "    nr.recipient_cat ntfnRecipientCategory, \n"
            + "    nrp.first_name ntfnRecipientFirstName, \n" + "    nrp.last_name ntfnRecipientLastName, \n"
            + "    nrdn.name ntfnRecipientDeviceName, \n" + "    nrd.person_id ntfnRecipientPersonId, \n"
            + "    nro.org_id ntfnRecipientOrgId, \n" + "    nro.name ntfnRecipientOrgName, \n"
            + "    a.ntfn_cat notificationCategory, \n" + "    a.ntfn_recipient_id notificationRecipientId, \n"
            + "    a.recipient_id recipientId, \n" + "    a.audit_ev_id auditEventId, \n" + "    anrd.dvc_type deviceType, \n"
            + "    a.ntfn_id notificationId, \n" + "    a.parent_ntfn_id parentNotificationId, \n"
            + "    a.root_ntfn_id rootNotificationId, \n" + "    a.insert_order, \n" + "    a.org_id orgId, \n"
            + "    a.param_1 param1, \n" + "    a.param_2 param2, \n" + "    a.param_3 param3, \n" + "    a.token_msg token \n"
            + "  from audit_evs_all" + tableSuffix + " a \n" + "    left join recipients ar on a.recipient_id = ar.recipient_id \n"
            + "    left join orgs aro on ar.org_id = aro.org_id \n" + "    left join dvc ard on ar.recipient_id = ard.dvc_id \n"
            + "    left join dvc anrd on a.ntfn_recipient_id = anrd.dvc_id \n"
            + "    left join persons arp on ar.recipient_id = arp.person_id or ard.person_id = arp.person_id \n"
            + "    left join org_dvc_names ardn on ar.org_dvc_name_id = ardn.org_dvc_name_id \n"
            + "    left join recipients nr on a.ntfn_recipient_id = nr.recipient_id \n"
            + "    left join orgs nro on nr.org_id = nro.org_id \n" + "    left join dvc nrd on nr.recipient_id = nrd.dvc_id \n"
            + "    left join persons nrp on nr.recipient_id = nrp.person_id or nrd.person_id = nrp.person_id \n"
            + "    left join org_dvc_names nrdn on nr.org_dvc_name_id = nrdn.org_dvc_name_id \n"
            + "  where a.ev_id = :eventId and a.ap_audit_ev_type not in (:filteredType) \n" + mspWhereClause + innerOrderClause
            + ") y " + outerOrderClause;

        List<AuditReportRow> results = new ArrayList<AuditReportRow>();

        SQLQuery q = getSession().createSQLQuery(query);

        // Creation dates use the UTC timestamp type; each alias is declared so aliasToBean
        // receives typed values.
        q.addScalar("creationDate", TimestampUTCUserType.INSTANCE);
        q.addScalar("auditType", StandardBasicTypes.STRING);
        q.addScalar("message", StandardBasicTypes.STRING);
        q.addScalar("targetName", StandardBasicTypes.STRING);
        q.addScalar("subTargetName", StandardBasicTypes.STRING);
        q.addScalar("recipientCategory", StandardBasicTypes.STRING);
        q.addScalar("recipientFirstName", StandardBasicTypes.STRING);
        q.addScalar("recipientLastName", StandardBasicTypes.STRING);
        q.addScalar("recipientDeviceName", StandardBasicTypes.STRING);
        q.addScalar("recipientPersonId", StandardBasicTypes.LONG);
        q.addScalar("recipientOrgId", StandardBasicTypes.LONG);
        q.addScalar("recipientOrgName", StandardBasicTypes.STRING);
        q.addScalar("notificationTargetName", StandardBasicTypes.STRING);
        q.addScalar("notificationSubTargetName", StandardBasicTypes.STRING);
        q.addScalar("ntfnRecipientCategory", StandardBasicTypes.STRING);
        q.addScalar("ntfnRecipientFirstName", StandardBasicTypes.STRING);
        q.addScalar("ntfnRecipientLastName", StandardBasicTypes.STRING);
        q.addScalar("ntfnRecipientDeviceName", StandardBasicTypes.STRING);
        q.addScalar("ntfnRecipientPersonId", StandardBasicTypes.LONG);
        q.addScalar("ntfnRecipientOrgId", StandardBasicTypes.LONG);
        q.addScalar("ntfnRecipientOrgName", StandardBasicTypes.STRING);
        q.addScalar("notificationCategory", StandardBasicTypes.STRING);
        q.addScalar("notificationRecipientId", StandardBasicTypes.LONG);
        q.addScalar("recipientId", StandardBasicTypes.LONG);
        q.addScalar("auditEventId", StandardBasicTypes.LONG);
        q.addScalar("deviceType", StandardBasicTypes.STRING);
        q.addScalar("notificationId", StandardBasicTypes.LONG);
        q.addScalar("parentNotificationId", StandardBasicTypes.LONG);
        q.addScalar("rootNotificationId", StandardBasicTypes.LONG);
        q.addScalar("orgId", StandardBasicTypes.LONG);
        q.addScalar("param1", StandardBasicTypes.STRING);
        q.addScalar("param2", StandardBasicTypes.STRING);
        q.addScalar("param3", StandardBasicTypes.STRING);
        q.addScalar("token", StandardBasicTypes.STRING);

        Long eventCompanyId = event.getCompanyId();

        q.setParameter("eventId", event.getId());
        if (!forMSPSupport) {
            q.setParameter("notificationOrgId", eventCompanyId);
            q.setParameter("recipientOrgId", eventCompanyId);
        }
        q.setParameterList("filteredType", getFilterTypes(event));

        // A start index of 0 or less skips setFirstResult and a page size of 0 or less skips
        // setMaxResults, so either leaves that bound off.
        if (startIndex > 0) {
            q.setFirstResult(startIndex);
        }

        if (pageSize > 0) {
            q.setMaxResults(pageSize);
        }

        // Each result row becomes an InnerAuditReportRow through its setters before it is turned
        // into an AuditReportRow with the event's company id.
        q.setResultTransformer(Transformers.aliasToBean(InnerAuditReportRow.class));

        List<InnerAuditReportRow> list = (List<InnerAuditReportRow>) HibernateCastUtil.list(q);

        if ((list != null) && !list.isEmpty()) {
            for (InnerAuditReportRow ir : list) {

                // sanity check- ensure that we can look up an enum for this type, and if not, skip the event
                if (!isValidAuditEventType(ir.getAuditType())) {
                    continue;
                }
                // Rows are skipped after paging, so a page can hold fewer than pageSize rows.
                AuditReportRow r = ir.getReportRow(eventCompanyId);
                results.add(r);
            }
        }
        return results;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getTotalNumberOfAuditEventsForRecipient(Event event, boolean isArchivedEvent, boolean forMSPSupport, Set<Long> recipientIds)
    {
        // Counts the event's audits whose notification recipient or audit recipient is in the set;
        // one :orgId serves both org checks, and the recipient joins are only added when those
        // checks are.
        String mspWhereClause = forMSPSupport ? ""
            : " and (nr.org_id is null or nr.org_id = :orgId) and (ar.org_id is null or ar.org_id = :orgId) ";
        String mspTableChoice = forMSPSupport ? ""
            : " left join recipients nr on ae.ntfn_recipient_id = nr.recipient_id " + " left join recipients ar on ae.recipient_id = ar.recipient_id ";
        String sql = "select count(1) as cnt from audit_evs_all ae "
            + mspTableChoice
            + "where ae.ap_audit_ev_type not in (:filteredType) "
            + "  and ae.ev_id = :eventId "
            + "  and (ae.ntfn_recipient_id in (:recipientIds) OR ae.recipient_id in (:recipientIds)) "
            + mspWhereClause;
        if (isArchivedEvent) {
            // String.replace swaps every occurrence, so all table references move to the archive
            // table.
            sql = sql.replace("audit_evs_all", "audit_evs_all_arc");
        }
        SQLQuery q = getSession().createSQLQuery(sql);
        q.addScalar("cnt", StandardBasicTypes.INTEGER);
        q.setParameter("eventId", Long.valueOf(event.getId()));
        q.setParameterList("recipientIds", recipientIds);
        q.setParameterList("filteredType", getFilterTypes(event));
        if (!forMSPSupport) {
            q.setParameter("orgId", Long.valueOf(event.getCompanyId()));
        }
        return ((Integer) q.uniqueResult()).intValue();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @SuppressWarnings("unchecked")
    public long getEarliestAuditEventId(Event event, boolean isArchivedEvent)
    {
        // Returns the id of the audit with the earliest creation date, ties broken by lowest
        // insert order, or 0 when the event has no audits.
        String sql = "select ae.audit_ev_id from audit_evs_all ae where ae.ev_id = :eventId "
            + "order by ae.creation_date asc, ae.insert_order asc";
        if (isArchivedEvent) {
            sql = sql.replace("audit_evs_all", "audit_evs_all_arc");
        }
        SQLQuery q = getSession().createSQLQuery(sql);
        q.setParameter("eventId", Long.valueOf(event.getId()));
        q.setMaxResults(1);
        List<Number> result = (List<Number>) HibernateCastUtil.list(q);
        if (result.isEmpty()) {
            return 0L;
        }
        return result.get(0).longValue();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @SuppressWarnings("unchecked")
    public long getOldestAuditEventId(Event event, boolean isArchivedEvent)
    {
        // Same lookup in reverse order: the audit with the latest creation date and highest insert
        // order, or 0 when there is none.
        String sql = "select ae.audit_ev_id from audit_evs_all ae where ae.ev_id = :eventId "
            + "order by ae.creation_date desc, ae.insert_order desc";
        if (isArchivedEvent) {
            sql = sql.replace("audit_evs_all", "audit_evs_all_arc");
        }
        SQLQuery q = getSession().createSQLQuery(sql);
        q.setParameter("eventId", Long.valueOf(event.getId()));
        q.setMaxResults(1);
        List<Number> result = (List<Number>) HibernateCastUtil.list(q);
        if (result.isEmpty()) {
            return 0L;
        }
        return result.get(0).longValue();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getNumberOfOlderAuditEventsForRecipient(Event event, boolean isArchivedEvent, boolean forMSPSupport, long recipientId,
        long pageBoundaryAuditEventId, boolean includeBoundaryEvent)
    {
        // older is true, so the boundary comparison is ">" or ">=": rows at or after the boundary
        // in creation order.
        return getNumberOfAuditEventsForRecipient(event, isArchivedEvent, forMSPSupport, recipientId, pageBoundaryAuditEventId, true,
            includeBoundaryEvent);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getNumerOfEarlierAuditEventsForRecipient(Event event, boolean isArchivedEvent, boolean forMSPSupport, long recipientId,
        long pageBoundaryAuditEventId, boolean includeBoundaryEvent)
    {
        // older is false, so the comparison is "<" or "<=": rows before or at the boundary.
        return getNumberOfAuditEventsForRecipient(event, isArchivedEvent, forMSPSupport, recipientId, pageBoundaryAuditEventId, false,
            includeBoundaryEvent);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getNextPageNumberForRecipient(Event event, boolean isArchivedEvent, boolean forMSPSupport, long recipientId,
        long pageBoundaryAuditEventId, int pageSize, boolean searchForward, boolean sortingAscending)
    {
        // Converts the zero-based row index into a one-based position; an index of -1 (nothing
        // found) becomes 0 and is reported as -1.
        int nextIndex = getNextAuditEventRowIndex(event, isArchivedEvent, forMSPSupport, Collections.singleton(recipientId),
            pageBoundaryAuditEventId, searchForward, sortingAscending) + 1;
        if (nextIndex == 0) {
            return -1;
        }
        // Ceiling division into one-based pages. Example: index 24 gives position 25, and with
        // pageSize 10 that is 25 / 10 = 2 remainder 5, so page 3; index 19 gives position 20 and
        // page 2.
        int page = nextIndex / pageSize;
        if ((nextIndex % pageSize) > 0) {
            page++;
        }
        return page;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getNextAuditEventRowIndex(
        Event event,
        boolean archivedEvent,
        boolean forMSPSupport,
        Set<Long> searchRecipientIds,
        long boundaryAuditEventId,
        boolean searchForward,
        boolean sortedAscending)
    {
        // Outside MSP support both the notification recipient and the audit recipient must be in
        // the event's company or have no org, checked against one :orgId.
        String mspWhereClause = forMSPSupport ? ""
            :
            " and (nr.org_id is null or nr.org_id = :orgId) "
                + "and (ar.org_id is null or ar.org_id = :orgId) ";
        String mspTableChoice = forMSPSupport ? ""
            : " left join recipients nr on be.ntfn_recipient_id = nr.recipient_id"
                + " left join recipients ar on be.recipient_id = ar.recipient_id ";
        // The count applies the MSP filter per counted row through a correlated EXISTS on the same
        // audit id, so it covers only rows the report would show.
        String mspSubquery = forMSPSupport ? ""
            :
            " and exists (select 1 from audit_evs_all de"
                + " left join recipients nr on de.ntfn_recipient_id = nr.recipient_id"
                + " left join recipients ar on de.recipient_id = ar.recipient_id"
                + " where de.audit_ev_id = ae.audit_ev_id "
                + mspWhereClause + ") ";

        // Without a boundary id the search starts from the first matching row in the chosen
        // direction.
        String boundaryFilter = (boundaryAuditEventId > 0)
            ? " and exists ( "
            + " select 1 from audit_evs_all ce "
            + "  where (be.creation_date " + TIMEORID_COMPARATOR + " ce.creation_date "
            + "    or (be.creation_date = ce.creation_date and be.insert_order " + TIMEORID_COMPARATOR + " ce.insert_order))"
            + "    and ce.audit_ev_id = :boundaryAuditEventId) "
            : "";
        // Finds the next audit for any searched recipient past the boundary in the search
        // direction; max results of one keeps only the nearest.
        String findTopQuery =
            " select be.creation_date as CDATE, be.audit_ev_id as AEV_ID, be.insert_order as INS_ORDER from audit_evs_all be"
                + mspTableChoice + " where (be.ntfn_recipient_id in (:recipientIds) OR be.recipient_id in (:recipientIds)) "
                + "   and be.ap_audit_ev_type not in (:filteredType)"
                + " and be.ev_id = :eventId  "
                + boundaryFilter
                + mspWhereClause
                + ORDER_BY;

        // Counts every visible audit up to and including the found one in the report's sort order.
        // Example, ascending, found audit at (t2, insert 7): rows (t1,3), (t2,5), (t2,7), (t2,8),
        // (t3,1) give a count of 3, so index 2.
        String subQuery = "(ae.creation_date " + (sortedAscending ? "<" : ">") + " "
            + "(select be.creation_date from audit_evs_all be where be.audit_ev_id = :auditEventId) "
            + "or (ae.creation_date = (select be.creation_date from audit_evs_all be where be.audit_ev_id = :auditEventId) "
            + "and ae.insert_order " + (sortedAscending ? "<=" : ">=") + " :insertOrder))";

        String sql = "select count(1) as cnt from audit_evs_all ae where " + subQuery + " "
            + "and ae.ap_audit_ev_type not in (:filteredType)"
            + " and ae.ev_id = :eventId " + mspSubquery;

        // find the first audit event past the boundary in the search direction, then count the
        // audit events up to and including it to get its row index
        if ((searchForward && sortedAscending) || (!searchForward && !sortedAscending)) {
            // Forward in an ascending list and backward in a descending one both mean later in
            // time: ">" with ascending order picks the earliest audit after the boundary; the
            // other two cases use "<" with descending order to pick the latest one before it.
            sql = sql.replace(TIMEORID_COMPARATOR, ">");
            findTopQuery = findTopQuery.replace(ORDER_BY, " order by be.ev_id asc, be.creation_date asc, be.insert_order asc")
                .replace(TIMEORID_COMPARATOR, ">");
        } else {
            sql = sql.replace(TIMEORID_COMPARATOR, "<");
            findTopQuery = findTopQuery.replace(ORDER_BY, " order by be.ev_id desc, be.creation_date desc, be.insert_order desc")
                .replace(TIMEORID_COMPARATOR, "<");
        }

        if (archivedEvent) {
            // Both queries, subqueries included, are moved to the archive table.
            sql = sql.replace("audit_evs_all", "audit_evs_all_arc");
            findTopQuery = findTopQuery.replace("audit_evs_all", "audit_evs_all_arc");
        }

        SQLQuery q1 = getSession().createSQLQuery(findTopQuery);
        if (boundaryAuditEventId > 0) {
            q1.setParameter("boundaryAuditEventId", Long.valueOf(boundaryAuditEventId));
        }
        q1.setParameter("eventId", Long.valueOf(event.getId()));
        q1.setParameterList("recipientIds", searchRecipientIds);
        q1.setParameterList("filteredType", getFilterTypes(event));
        if (!forMSPSupport) {
            q1.setParameter("orgId", event.getCompanyId());
        }
        q1.addScalar("CDATE", TimestampUTCUserType.INSTANCE);
        q1.addScalar("AEV_ID", StandardBasicTypes.LONG);
        q1.addScalar("INS_ORDER", StandardBasicTypes.LONG);
        q1.setMaxResults(1);
        @SuppressWarnings("unchecked")
        List<Object[]> os = (List<Object[]>) HibernateCastUtil.list(q1);
        if ((os == null) || os.isEmpty()) {
            // -1 means no audit past the boundary matches the searched recipients.
            return -1;
        }
        long foundId = 0;
        long insertOrder = 0;
        for (Object[] o : os) {
            // Only the id and insert order are used; the count query looks the creation date up
            // again by id.
            foundId = ((Long) o[1]).longValue();
            insertOrder = ((Long) o[2]).longValue();
        }
        SQLQuery q = getSession().createSQLQuery(sql);
        q.setParameter("eventId", Long.valueOf(event.getId()));
        q.setParameter("auditEventId", Long.valueOf(foundId));
        q.setParameter("insertOrder", Long.valueOf(insertOrder));
        q.setParameterList("filteredType", getFilterTypes(event));
        if (!forMSPSupport) {
            q.setParameter("orgId", event.getCompanyId());
        }
        q.addScalar("cnt", StandardBasicTypes.INTEGER);
        return ((Integer) q.uniqueResult()).intValue() - 1; // subtract one since the index is zero based
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Recipient getParentRecipient(Event event, boolean isArchivedEvent, boolean forMSPSupport, long auditEventId)
    {
        // The given audit is be; ae is any audit on its parent notification, whose notification
        // recipient is returned. A given audit of LIVE category yields null, and outside MSP
        // support the recipient must be in the event's company or have no org.
        String mspWhereClause = forMSPSupport ? "" : " and (nr.org_id is null or nr.org_id = :orgId) ";
        String sql = "select nr.RECIPIENT_ID, nr.RECIPIENT_CAT "
            + "from audit_evs_all ae, audit_evs_all be, recipients nr "
            + "where be.parent_ntfn_id = ae.ntfn_id and be.audit_ev_id = :auditEventId and be.ntfn_cat <> '"
            + NotificationCategory.LIVE + "' and nr.recipient_id = ae.ntfn_recipient_id" + mspWhereClause;
        return findRecipient(sql, event, isArchivedEvent, forMSPSupport, auditEventId);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Recipient getGrandParentRecipient(Event event, boolean isArchivedEvent, boolean forMSPSupport, long auditEventId)
    {
        // Two hops up: ce is the given audit, be an audit of its parent notification and ae one of
        // its grandparent's, whose notification recipient is returned; no LIVE filter applies
        // here.
        String mspWhereClause = forMSPSupport ? "" : " and (nr.org_id is null or nr.org_id = :orgId) ";
        String sql = "select nr.RECIPIENT_ID, nr.RECIPIENT_CAT "
            + "from audit_evs_all ae, audit_evs_all be, audit_evs_all ce, recipients nr "
            + " where be.parent_ntfn_id = ae.ntfn_id and ce.parent_ntfn_id = be.ntfn_id and ce.audit_ev_id = :auditEventId and nr.recipient_id = ae.ntfn_recipient_id" + mspWhereClause;
        return findRecipient(sql, event, isArchivedEvent, forMSPSupport, auditEventId);
    }

    @SuppressWarnings("unchecked")
    private Recipient findRecipient(String sql, Event event, boolean isArchivedEvent, boolean forMSPSupport, long auditEventId)
    {
        if (isArchivedEvent) {
            sql = sql.replace("audit_evs_all", "audit_evs_all_arc");
        }
        SQLQuery q = getSession().createSQLQuery(sql);
        q.setParameter("auditEventId", Long.valueOf(auditEventId));
        if (!forMSPSupport) {
            q.setParameter("orgId", Long.valueOf(event.getCompanyId()));
        }
        // RECIPIENT_CAT goes through RecipientCategoryUserType so data[1] arrives as a
        // RecipientCategory.
        q.addScalar("RECIPIENT_ID", StandardBasicTypes.LONG);
        q.addScalar("RECIPIENT_CAT", new CustomType(new RecipientCategoryUserType()));
        // Several audits can share the parent notification, so only the first row is used; the
        // result carries just id and category, or is null when nothing matched.
        q.setMaxResults(1);
        List<Object[]> result = (List<Object[]>) HibernateCastUtil.list(q);
        if ((result == null) || result.isEmpty()) {
            return null;
        }
        Object[] data = result.get(0);
        GroupableRecipientImpl g = new GroupableRecipientImpl();
        g.setCategory((RecipientCategory) data[1]);
        g.setId((Long) data[0]);
        return g;
    }

    private int getNumberOfAuditEventsForRecipient(Event event, boolean isArchivedEvent, boolean forMSPSupport, long recipientId,
        long pageBoundaryAuditEventId, boolean older, boolean includeBoundaryEvent)
    {
        // Unlike the total count, this matches only the notification recipient column, not the
        // audit recipient.
        String mspWhereClause = forMSPSupport ? ""
            : " and (nr.org_id is null or nr.org_id = :orgId) "
            + "and (ar.org_id is null or ar.org_id = :orgId) ";
        String mspTableChoice = forMSPSupport ? ""
            : " left join recipients nr on ae.ntfn_recipient_id = nr.recipient_id "
            + "left join recipients ar on ae.recipient_id = ar.recipient_id ";
        String pageBoundaryFilter =
            " and exists ( "
                + " select 1 from audit_evs_all ce "
                + "  where (ae.creation_date " + TIMEORID_COMPARATOR + " ce.creation_date "
                + "      or (ae.creation_date = ce.creation_date and ae.insert_order  " + TIMEORID_COMPARATOR + " ce.insert_order))"
                + "      and ce.audit_ev_id = :pageBoundaryAuditEventId) ";
        String sql = "select count(1) as cnt from audit_evs_all ae "
            + mspTableChoice
            + "where ae.ap_audit_ev_type not in (:filteredType) "
            + "  and ae.ev_id = :eventId "
            + "  and ae.ntfn_recipient_id = :recipientId "
            + pageBoundaryFilter
            + mspWhereClause;

        if (isArchivedEvent) {
            sql = sql.replace("audit_evs_all", "audit_evs_all_arc");
        }
        // older picks ">=" or ">", meaning the row's creation date (or insert order on a tie) is
        // at or after the boundary's; otherwise "<=" or "<". The include flag picks the non-strict
        // form so the boundary audit itself is counted.
        if (older) {
            if (includeBoundaryEvent) {
                sql = sql.replace(TIMEORID_COMPARATOR, ">=");
            } else {
                sql = sql.replace(TIMEORID_COMPARATOR, ">");
            }
        } else {
            if (includeBoundaryEvent) {
                sql = sql.replace(TIMEORID_COMPARATOR, "<=");
            } else {
                sql = sql.replace(TIMEORID_COMPARATOR, "<");
            }
        }
        SQLQuery q = getSession().createSQLQuery(sql);
        if (pageBoundaryAuditEventId > 0) {
            q.setParameter("pageBoundaryAuditEventId", Long.valueOf(pageBoundaryAuditEventId));
        }
        q.addScalar("cnt", StandardBasicTypes.INTEGER);

        q.setParameter("eventId", Long.valueOf(event.getId()));
        q.setParameter("recipientId", Long.valueOf(recipientId));
        q.setParameterList("filteredType", getFilterTypes(event));
        if (!forMSPSupport) {
            q.setParameter("orgId", Long.valueOf(event.getCompanyId()));
        }
        return ((Integer) q.uniqueResult()).intValue();
    }

    private String[] getFilterTypes(Event event)
    {
        // Starts from the names of the FILTERED_TYPES constants and adds EVENT_SUPPRESSED when the
        // flood-control constant is true for the event's org; the array form feeds
        // setParameterList for every "not in (:filteredType)" clause.
        List<String> filteredTypesList = FILTERED_TYPES.stream().map(Enum::toString).collect(Collectors.toList());

        // Reads the constant by event.getOrgId(), while the MSP clauses bind event.getCompanyId().
        if (getCompanyConstantService().getConstantBooleanValue(event.getOrgId(), ConstantKey.EVENT_FLOOD_CONTROL_EVENT_REPORT_UI)) {
            filteredTypesList.add(AlarmPointAuditEventType.EVENT_SUPPRESSED.toString());
        }

        return filteredTypesList.stream().toArray(String[]::new);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void waitForPersist(long eventId, long timeout, TimeUnit units) throws TimeoutException, InterruptedException
    {
        // Flushes the session's pending inserts and updates so later SQL in the same transaction
        // sees them; the event id, timeout and unit are not consulted.
        flush();
    }

    @Override
    @SuppressWarnings("unchecked")
    public List<NotificationAuditEvent> getNotificationAuditEvent(AlarmPointAuditEventType type, long notificationId)
    {
        // HQL over the NotificationAuditEvent mapping: audits of one type on the notification
        // itself.
        Query query = getSession().createQuery(QUERY_NOTIFICATION_AUDIT_EVENT);
        query.setParameter("auditEventType", type);
        query.setParameter("ntfnid", Long.valueOf(notificationId));

        return HibernateCastUtil.list(query);
    }

    @Override
    @SuppressWarnings("unchecked")
    public List<NotificationAuditEvent> getChildNotificationAuditEvent(AlarmPointAuditEventType type, long notificationId)
    {
        // Same type filter matched on parentNotificationId, so it returns audits of the
        // notification's direct children.
        Query query = getSession().createQuery(QUERY_CHILD_NOTIFICATION_AUDIT_EVENT);
        query.setParameter("auditEventType", type);
        query.setParameter("ntfnid", Long.valueOf(notificationId));

        return HibernateCastUtil.list(query);
    }

    /**
     * Retrieve the last REB response message for the given event id
     *
     * @param eventId the event id
     * @return the last RebResponseActionMessage, or null if there is none
     */
    @Override
    public RebResponseActionMessage getLastRebFillCountResponseMessage(long eventId)
    {
        RebResponseActionMessage rebResponseActionMessage = null;

        // Native SQL reading the newest non-null token of a REB_RESPONSE_ACTION audit for the
        // event.
        SQLQuery query = getSession().createSQLQuery(QUERY_LAST_REB_FILLCOUNT_RESPONSE_MESSAGE);
        // Declaring the query space tells Hibernate which table this native query reads, so its
        // auto-flush and cache handling can relate the query to pending changes on that table.
        query.addSynchronizedQuerySpace("AUDIT_EVS_ALL");
        query.setLong("eventId", eventId);
        query.setMaxResults(1);
        List<String> result = HibernateCastUtil.list(query);

        if ((result != null) && !result.isEmpty()) {
            String tokenMessage = result.get(0);
            // A blank token yields null, the same as no row at all.
            if (!ValidationHelper.isEmpty(tokenMessage)) {
                rebResponseActionMessage = new RebResponseActionMessage(tokenMessage);
            }
        }
        return rebResponseActionMessage;
    }

    @Override
    public boolean hasResponseWithDelinkInjected(long eventId, long userId)
    {
        // we only need to check if ONE such record exists
        SQLQuery query = getSession().createSQLQuery(QUERY_VERIFY_DELINK_EVENT);
        query.setLong("eventId", eventId);
        query.setLong("userId", userId);
        query.setMaxResults(1);

        // With max results of one, uniqueResult cannot fail on several matches; null means no
        // exclude-list audit names anyone other than the user or their devices.
        return query.uniqueResult() != null;
    }

    @Override
    @SuppressWarnings("unchecked")
    public Map.Entry<Long, String> getDelinkAllExceptMeRecipientId(long sourceNtfnId)
    {
        // LIMIT 2 returns at most the first two exclude-list audits of the source notification by
        // insert order; a result is produced only when both exist, and it is the first row's
        // recipient id and audit message.
        SQLQuery query = getSession().createSQLQuery(QUERY_GET_DELINK_EVENT_RECIP_ID);
        query.setParameter("sourceNtfnId", sourceNtfnId);
        List<Object[]> result = HibernateCastUtil.list(query);
        // The size can only be 0, 1 or 2 here, so this holds exactly when two rows came back; a
        // single row gives null.
        if ((result != null) && !result.isEmpty() && (result.size() != 1)) {

            Object[] row = result.get(0);
            // row[0] contains the recipientId
            // row[1] contains the targetName
            if (row[0] == null) {
                return null;
            }

            // The native query returns the id as BigInteger.
            Long recipId = ((BigInteger) row[0]).longValue();
            String recip = (String) row[1];

            return new AbstractMap.SimpleEntry<Long, String>(recipId, recip);
        }
        return null;

    }

    @Override
    public Long getInsertOrderForAuditEvent(Long auditEventId)
    {
        // Looks up one audit's insert order; the placeholder is called eventId but takes the audit
        // event id, and the driver returns the column as BigDecimal.
        return ((BigDecimal) getSession().createSQLQuery("select insert_order from audit_evs_all where audit_ev_id = :eventId")
            .setParameter("eventId", auditEventId).uniqueResult()).longValue();

    }

    @Override
    public void responseDiscarded(long notificationId, long eventId, String response)
    {
        // Marks every response of the matched person except the earliest one as discarded
        String handleResponse =
            "WITH matched_person AS ("

                + "SELECT audit.ev_id, audit.person_id "
                + "FROM audit_evs_all audit "
                + "WHERE audit.ev_id = :eventId "
                + "AND audit.ntfn_id = :ntfnId "
                + "AND audit.response = :response "
                + "), "

                + "matched as ("
                + "SELECT audit.audit_ev_id, audit.creation_date, audit.person_id "
                + "FROM audit_evs_all audit "
                + "JOIN (SELECT * FROM matched_person) mp ON audit.ev_id = mp.ev_id AND audit.person_id = mp.person_id "
                + "WHERE audit.response IS NOT NULL"
                + ") "

                + "UPDATE audit_evs_all audit "
                + "SET person_delivery_status = null, delivery_status_order = null, msg='DISCARDED' "
                + "WHERE EXISTS (SELECT 1 FROM matched WHERE audit.audit_ev_id = matched.audit_ev_id "
                + "    AND audit.creation_date != (select min(creation_date) from matched)) "
                + "    AND audit.ntfn_id = :ntfnId";

        // matched_person finds who gave this response on this event's notification; matched
        // collects every audit with any response by those people in the event; the update then
        // marks the ones on this notification, except those created at the earliest matched time,
        // by clearing delivery status and order and setting msg to DISCARDED. Example: responses
        // at t1, t2 and t3 leave t1 and discard t2 and t3; rows tied at the minimum are all kept.
        int rv = getSession().createSQLQuery(handleResponse)
            .setLong("eventId", eventId)
            .setLong("ntfnId", notificationId)
            .setString("response", response)
            .executeUpdate();

        // Logs how many rows the update changed.
        logger.info("Discarded {0} user response records for eventId={1}, ntnfId={2}, response={3}", rv, eventId, notificationId, response);
    }

    @Override
    public void publishToApplePush(List<ProcessAuditEvent> audits)
    {
        // Deliberately stubbed.
        logger.warn("Not supported");
    }

    // Checks that the audit type names a known AlarmPointAuditEventType
    private boolean isValidAuditEventType(String auditType)
    {
        try {
            // valueOf throws IllegalArgumentException for a name with no constant, which becomes
            // false, and the caller then drops that row from the report.
            AlarmPointAuditEventType.valueOf(auditType);
        } catch (IllegalArgumentException e) {
            return false;
        }
        return true;
    }

    public CompanyConstantService getCompanyConstantService()
    {
        return companyConstantService;
    }

    /**
     * Injection point for the constant service that getFilterTypes reads.
     */
    public void setCompanyConstantService(CompanyConstantService companyConstantService)
    {
        this.companyConstantService = companyConstantService;
    }
}
