/*
 * Builds and runs the HQL and native SQL queries behind the tracking reports for one event, most
 * of them over the AUDIT_EVS_ALL audit table. Most methods follow the same path: create a query
 * from the inherited session, bind eventId, bind validResponses where the query uses them, and
 * call addSubscriptionAuditTypes so audit rows from subscriptions are excluded. Filtered methods
 * then apply the notification stream or person delivery filter. Each query with a filter must have
 * its text built from the filter before its filter parameters are bound, because those parameters
 * only exist in the built text. Rows come back as Object[] or aliased beans and are wrapped in
 * report data objects. The only state shared between methods is the set of static query templates.
 */
package com.quabelor.reb.services.report;

import com.mitebex.apex.audit.AlarmPointAuditEvent;
import com.mitebex.apex.audit.AlarmPointAuditEventType;
import com.mitebex.apex.audit.ProcessAuditEvent;
import com.mitebex.apex.audit.messages.EventTerminateMessage;
import com.mitebex.apex.audit.messages.ResponseDefinedMessage;
import com.mitebex.apex.dao.hibernate.GenericDAOImpl;
import com.mitebex.apex.dao.hibernate.types.TimestampUTCUserType;
import com.mitebex.apex.database.HibernateCastUtil;
import com.mitebex.apex.exceptions.AlarmPointInvalidDataException;
import com.mitebex.apex.model.DeviceStatus;
import com.mitebex.apex.model.devices.DeviceType;
import com.mitebex.apex.model.event.EventStatus;
import com.mitebex.foundation.utility.StringUtility;
import com.quabelor.reb.client.reporting.EventTimelineStats;
import com.quabelor.reb.client.reporting.NotificationStreamFilter;
import com.quabelor.reb.client.reporting.PersonDeliveryStatsAuditData;
import com.quabelor.reb.client.reporting.drillthrough.DeviceDeliveryStatus;
import com.quabelor.reb.client.reporting.drillthrough.PersonDeliveryAuditData;
import com.quabelor.reb.client.reporting.drillthrough.PersonDeliveryPersonDeviceData;
import com.quabelor.reb.client.reporting.drillthrough.PersonDeliveryReportFilter;
import com.quabelor.reb.client.reporting.drillthrough.PersonDeliveryReportSortableField;
import com.quabelor.reb.client.reporting.drillthrough.PersonDeliveryStatus;
import com.quabelor.reb.client.reporting.eventreportcard.DeviceFailureAuditData;
import com.quabelor.reb.client.reporting.eventreportcard.DeviceTotalAuditData;
import com.quabelor.reb.client.reporting.eventreportcard.EventDeliveryDetailsAuditData;
import com.quabelor.reb.client.reporting.fillcount.ResponseCountData;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections.CollectionUtils;
import org.hibernate.Query;
import org.hibernate.SQLQuery;
import org.hibernate.transform.Transformers;
import org.hibernate.type.StandardBasicTypes;

/**
 * A DAO that provides the queries used by the tracking reports.
 */
@SuppressWarnings("unchecked")
public class TrackingReportDAO extends GenericDAOImpl {

    /**
     * HQL reading only the status of the event entity; when no event row matches, uniqueResult
     * yields null, which getRebEventTimingStats turns into PURGED.
     */
    private static final String QUERY_EVENT_STATS = "SELECT ev.status FROM EventImpl ev WHERE ev.id = :eventId";

    /**
     * Native SQL template counting people per lowercased response, using each person's latest
     * valid response only. The inner query keeps a RESPONDED, non-initiation row only if no other
     * valid-response row for the same person and event is later, by greater CREATION_DATE or, on
     * equal dates, by greater AUDIT_EV_ID as a tie-break. It groups by the raw response, and the
     * outer query sums by the lowercased value. Example: person A answers yes then No and person B
     * answers YES; A's yes is dropped by the later No, the inner rows are No=1 and YES=1, and the
     * result is no=1, yes=1.
     */
    private static final String QUERY_PERSON_RESPONSE_COUNTS = new StringBuilder(1024)

            .append("$NOTIFICATION_STREAM_CTES$ ") // If notification streams filtering, this fragment will include CTE block here.

            .append("SELECT RESPONSE, SUM(NUM_PEOPLE_COUNT) AS NUM_PEOPLE FROM ")

            // Individual response counts sub-query
            .append("( SELECT lower(ae.RESPONSE) as RESPONSE, COUNT(1) AS NUM_PEOPLE_COUNT FROM AUDIT_EVS_ALL ae ")
            .append("WHERE ae.EV_ID = :eventId ")
            .append("AND ae.RESPONSE IS NOT NULL ") // No hits for null responses
            .append("AND ae.ap_audit_ev_type <> 'NOTIFICATION_RESPONSE_PROCESSED' ")
            .append("AND lower(ae.RESPONSE) IN (:validResponses) ")
            .append("AND ae.INIT_OR_CONCLUSION = 'N' ")
            .append("AND ae.PERSON_DELIVERY_STATUS = '").append(PersonDeliveryStatus.RESPONDED.toString()).append("'")

            // Insert notification streams segment for the first search
            .append("$NOTIFICATION_STREAM_RESPONSE_COUNTS_AE$")

            // Exclude responses that have already been surfaced by an earlier clause (will catch multiple responses from same device or different devices)
            .append(" AND NOT EXISTS( SELECT 1 FROM AUDIT_EVS_ALL ae_other ")
            .append("WHERE ae_other.ev_id = ae.ev_id ")
            .append("AND ae_other.delivery_status_order IS NOT NULL ")
            .append(" AND ae_other.INIT_OR_CONCLUSION = 'N' ")
            .append("AND ae_other.person_id = ae.person_id ")
            .append("AND ae_other.response IS NOT NULL ") // No hits for null responses
            .append("AND ae_other.ap_audit_ev_type <> 'NOTIFICATION_RESPONSE_PROCESSED' ")
            .append("AND lower(ae_other.RESPONSE) IN (:validResponses)")

            // Insert notification streams segment for the secondary search
            .append("$NOTIFICATION_STREAM_RESPONSE_COUNTS_AE_OTHER$")

            .append(" AND ( ae_other.CREATION_DATE > ae.CREATION_DATE OR (ae_other.CREATION_DATE = ae.CREATION_DATE AND ae_other.AUDIT_EV_ID > ae.AUDIT_EV_ID) ) ) ") // Hit if we find a later response
            .append("GROUP BY ae.RESPONSE ) ")

            // Combine counts if two or more devices on person gave same response
            .append("SUBSELECT GROUP BY RESPONSE")
            .toString();

    /**
     * HQL for the event's non-initiation audit events of the given types, skipping those whose
     * source notification has a subscription-type audit event. Results are ordered by timestamp,
     * oldest first, so get(0) in the callers is the earliest match.
     */
    private static final String QUERY_AUDIT_EVENT_IN_TYPES =
            "FROM AlarmPointAuditEvent ae WHERE ae.eventId = :eventId " +
            " AND ae.initiationOrConclusion='N' AND ae.apAuditEventType IN (:types)" +
            " AND NOT EXISTS (FROM NotificationAuditEvent ne WHERE ne.notificationId = ae.sourceNotificationId AND apAuditEventType in (:subscriptionTypes))" +
            " ORDER BY ae.timestamp";

    /**
     * HQL constructor expression returning one PersonDeliveryPersonDeviceData per person and owned
     * device; the left outer joins keep a person who has no devices, with the device fields null.
     * The deleted ids are selected so deleted records can be told apart once the recipient filter
     * is switched off.
     */
    private static final String QUERY_PERSON_DEVICE_DETAILS =
            "SELECT new com.quabelor.reb.client.reporting.drillthrough.PersonDeliveryPersonDeviceData(psn.id, psn.deletedId, psn.firstName, psn.lastName, psn.targetName, dvc.id, dvc.deletedId, dvc.type, dvcname.name) " +
            "FROM PersonImpl psn LEFT OUTER JOIN psn.ownedDevices dvc LEFT OUTER JOIN dvc.deviceName dvcname WHERE psn.id IN :personIds";

    /**
     * Shared FROM clause for the person delivery queries. The derived table ae3 uses DISTINCT ON
     * person_id, ordered by delivery_status_order and then insert_order descending, so each person
     * keeps their lowest status order and, among ties, the newest row. Pending rows are skipped
     * when the same device has a FAILED row, responses must be null or valid, and DELIVERED rows
     * are skipped for a TEXT_PHONE device that also failed. PersonDeliveryStatus ordinals are
     * baked into the SQL, so reordering that enum changes what the stored orders mean here. The
     * outer part joins back to the full audit row by person and insert_order.
     */
    private static final String QUERY_PERSON_DELIVERY_AUDIT_FROM_CLAUSE =
        " FROM audit_evs_all ae" +
        " INNER JOIN (" +
        "      SELECT DISTINCT ON (aei.person_id) aei.person_id, aei.insert_order," +
        "      CASE WHEN (" +
        "            SELECT MIN(aef2.device_delivery_status_order)" +
        "          FROM audit_evs_all aef2" +
        "          WHERE aef2.ev_id = aei.ev_id" +
        "          AND aef2.person_id = aei.person_id" +
        "     ) = " + DeviceDeliveryStatus.FAILED_INVALID.getOrder() + "    THEN (" +
        "          CASE WHEN (" +
        "             SELECT COUNT(DISTINCT aef.dvc_id) " +
        "             FROM audit_evs_all aef" +
        "             WHERE aef.ev_id = aei.ev_id" +
        "             AND aef.person_id = aei.person_id" +
        "             AND aef.delivery_status_order IS NOT NULL" +
        "             AND NOT EXISTS (" +
        "                  SELECT 1" +
        "                  FROM audit_evs_all aef3" +
        "                  WHERE aef3.ev_id = aef.ev_id" +
        "                  AND aef3.person_id = aef.person_id" +
        "                  AND aef3.device_delivery_status_order = " + DeviceDeliveryStatus.FAILED_INVALID.getOrder() +
        "                 AND aef3.dvc_id = aef.dvc_id" +
        "              )" +
        "          ) = 0" +
        "          THEN " + PersonDeliveryStatus.FAILED.ordinal() +
        "         ELSE aei.delivery_status_order" +
        "          END" +
        "      )" +
        "      ELSE aei.delivery_status_order" +
        "      END " +
        "        FROM audit_evs_all aei" +
        "      WHERE  aei.ev_id = :eventId" +
        "      AND aei.person_id IS NOT NULL" +
        "      AND aei.delivery_status_order IS NOT NULL" +
        "      AND aei.init_or_conclusion = 'N' " +
        "$NOTIFICATION_STREAM_PERSON_DELIVERY_AEI$" +
        "     AND (aei.delivery_status_order !=  " + PersonDeliveryStatus.PENDING.ordinal() +
        "          OR NOT EXISTS (" +
        "             SELECT 1" +
        "              FROM audit_evs_all aef" +
        "              WHERE  aef.ev_id = :eventId" +
        "              AND aef.person_id = aei.person_id" +
        "              AND aef.delivery_status_order = " + PersonDeliveryStatus.FAILED.ordinal() +
        "             AND aef.dvc_id = aei.dvc_id" +
        "              AND aef.init_or_conclusion = 'N'" +
        "      )" +
        "  )" +
        "  AND (aei.response IS NULL " +
        "          OR Lower(aei.response) IN ( :validResponses ) )" +
        "  AND NOT EXISTS" +
        "  (SELECT 1 FROM audit_evs_all aef" +
        "   JOIN dvc ON dvc.dvc_id = aef.dvc_id" +
        "   WHERE dvc.dvc_type = 'TEXT_PHONE'" +
        "   AND aef.delivery_status_order = " + PersonDeliveryStatus.FAILED.ordinal() +
        "  AND aei.person_id = aef.person_id and aei.dvc_id = aef.dvc_id" +
        "   AND aef.ev_id = :eventId" +
        "   AND aei.delivery_status_order = " + PersonDeliveryStatus.DELIVERED.ordinal() +
        "  AND aef.init_or_conclusion = 'N'" +
        "   )" +
        "  ORDER BY aei.person_id, aei.delivery_status_order, aei.insert_order desc) ae3" +
        "  ON ae.person_id = ae3.person_id" +
        "  WHERE ae.ev_id = :eventId" +
        "  AND ae.insert_order = ae3.insert_order";

    /**
     * Page query: the shared FROM clause, reduced to one row per person with DISTINCT ON, and
     * inner-joined to PERSONS as ps so that clauses appended after it can refer to person columns.
     */
    private static final String QUERY_PERSON_DELIVERY_AUDIT = "$NOTIFICATION_STREAM_CTES$ SELECT * FROM (SELECT DISTINCT ON (ae.PERSON_ID)" +
            " ae.AUDIT_EV_ID, ae.PERSON_ID, ae.DVC_ID, ae.CREATION_DATE, ae.AP_AUDIT_EV_TYPE, ae.PERSON_DELIVERY_STATUS," +
            " ae.DELIVERY_STATUS_DISPLAY_ORDER, ae.DELIVERY_STATUS_ORDER, ae.RESPONSE, ae.PARAM_4" + QUERY_PERSON_DELIVERY_AUDIT_FROM_CLAUSE +
            ") ae INNER JOIN PERSONS ps ON ps.PERSON_ID = ae.PERSON_ID ";

    /**
     * Counts the distinct persons over the same FROM clause the page query uses; the caller
     * appends the same filter clause so the total follows the same filtering.
     */
    private static final String QUERY_PERSON_DELIVERY_AUDIT_COUNT = "$NOTIFICATION_STREAM_CTES$ SELECT COUNT(DISTINCT ae.person_id) TOTAL_COUNT" +
            QUERY_PERSON_DELIVERY_AUDIT_FROM_CLAUSE;

    /**
     * Groups the per-person rows chosen by the shared FROM clause by PERSON_DELIVERY_STATUS and
     * counts the distinct persons in each status.
     */
    private static final String QUERY_PERSON_DELIVERY_STATS = "$NOTIFICATION_STREAM_CTES$ SELECT ae.PERSON_DELIVERY_STATUS," +
            " COUNT(DISTINCT ae.person_id) COUNT" + QUERY_PERSON_DELIVERY_AUDIT_FROM_CLAUSE + " GROUP BY ae.PERSON_DELIVERY_STATUS";

    /**
     * Per-device variant. DISTINCT ON (person_id, dvc_id), ordered by device_delivery_status_order
     * and then insert_order descending, keeps for each requested person and device the lowest
     * device status order and, among ties, the newest row. Pending rows are dropped when that
     * device also has a FAILED row. The kept row is joined back by insert_order alone, and the
     * output is ordered by person, device status order and device id.
     */
    private static final String QUERY_PERSON_DEVICE_DELIVERY_AUDIT =
            "$NOTIFICATION_STREAM_CTES$ SELECT ae.audit_ev_id,ae.person_id,ae.dvc_id,ae.creation_date,ae.ap_audit_ev_type," +
                    "ae.person_delivery_status,ae.response,ae.param_4 " +
                    "FROM   AUDIT_EVS_ALL ae " +
                    "       INNER JOIN (SELECT DISTINCT ON (aei.person_id, aei.dvc_id) person_id, aei.dvc_id, aei.device_delivery_status_order, aei.insert_order " +
                    "                   FROM   AUDIT_EVS_ALL aei " +
                    "                   WHERE  aei.ev_id = :eventId " +
                    "                          AND aei.init_or_conclusion = 'N' " +
                    "                          AND aei.person_id IN ( :personIds ) " +
                    "                          AND aei.device_delivery_status_order IS NOT NULL " +
                    "                          AND aei.delivery_status_order IS NOT NULL " +
                    "                          AND aei.dvc_id IS NOT NULL " +
                    "$NOTIFICATION_STREAM_PERSON_DELIVERY_AEI$" +
                    "                         AND ( aei.device_delivery_status_order != " + DeviceDeliveryStatus.PENDING.getOrder() +
                    "                                OR NOT EXISTS(SELECT 1 " +
                    "                                             FROM   AUDIT_EVS_ALL aef " +
                    "                                             WHERE  aef.ev_id = :eventId " +
                    "                                                    AND aef.init_or_conclusion = 'N' " +
                    "                                                    AND aef.person_id = aei.person_id " +
                    "                                                    AND aef.device_delivery_status_order = " + DeviceDeliveryStatus.FAILED.getOrder() +
                    "                                                   AND aef.dvc_id = aei.dvc_id) ) " +
                    "                          AND ( aei.response IS NULL " +
                    " 				                OR Lower(aei.response) IN ( :validResponses ) ) " +
                    "                   ORDER  BY aei.person_id, aei.dvc_id, aei.device_delivery_status_order, aei.insert_order DESC) ae2 " +
                    "             ON ae.insert_order = ae2.insert_order " +
                    "ORDER  BY ae.person_id,ae.device_delivery_status_order,ae.dvc_id ";

    /**
     * Creation times of the event's audit rows whose type starts with EVENT_TERMINATED, earliest
     * first; getEventTerminationTime reads only the first row.
     */
    private static final String QUERY_EVENT_TEMINATED_TIME = "SELECT CREATION_DATE FROM AUDIT_EVS_ALL WHERE EV_ID = :eventId AND AP_AUDIT_EV_TYPE LIKE 'EVENT_TERMINATED%'"
            + " ORDER BY CREATION_DATE";

    /**
     * Creation times of non-initiation rows that carry a person delivery status, newest first,
     * skipping rows whose root notification is a subscription; the caller keeps only the first
     * row.
     */
    private static final String QUERY_LAST_DEVICE_CONTACT_TIME = "SELECT ae.CREATION_DATE FROM AUDIT_EVS_ALL ae" +
            " WHERE ae.PERSON_DELIVERY_STATUS IS NOT NULL AND ae.EV_ID = :eventId AND ae.INIT_OR_CONCLUSION = 'N'" +
            " AND NOT EXISTS( SELECT 1 FROM AUDIT_EVS_ALL ae_source" +
            " WHERE ae_source.NTFN_ID = ae.ROOT_NTFN_ID" +
            " AND ae_source.AP_AUDIT_EV_TYPE in (:subscriptionTypes))" +
            " ORDER BY CREATION_DATE DESC";

    /**
     * Counts devices per organisation device name. The subquery dc yields one row per person and
     * device whose device status order is DELIVERED or RESPONDED, excluding subscription-rooted
     * rows and devices with any FAILED_INVALID row in the event. The device id is joined to
     * RECIPIENTS and ORG_DVC_NAMES and then counted per NAME.
     */
    private static final String QUERY_TOTAL_DEVICE_COUNT_GROUP_BY_NAME = "SELECT odn.NAME, COUNT(*) FROM ORG_DVC_NAMES odn INNER JOIN RECIPIENTS rcp ON odn.ORG_DVC_NAME_ID = rcp.ORG_DVC_NAME_ID" +
            " INNER JOIN " +
            "( SELECT ae.PERSON_ID, ae.DVC_ID, MIN(ae.DEVICE_DELIVERY_STATUS_ORDER) DELIVERY_STATUS_ORDER FROM AUDIT_EVS_ALL ae" +
            " WHERE (ae.DEVICE_DELIVERY_STATUS_ORDER = " + DeviceDeliveryStatus.DELIVERED.getOrder() + " OR ae.DEVICE_DELIVERY_STATUS_ORDER = " + DeviceDeliveryStatus.RESPONDED.getOrder() + ")" +
            " AND ae.EV_ID = :eventId AND ae.INIT_OR_CONCLUSION = 'N'" +
            " AND NOT EXISTS( SELECT 1 FROM AUDIT_EVS_ALL ae_source" +
            " WHERE ae_source.NTFN_ID = ae.ROOT_NTFN_ID" +
            " AND ae_source.AP_AUDIT_EV_TYPE in (:subscriptionTypes) )" +
            " AND NOT EXISTS( SELECT 1 FROM AUDIT_EVS_ALL ae_source" +
            " WHERE ae_source.DVC_ID = ae.DVC_ID" +
            " AND ae_source.DEVICE_DELIVERY_STATUS_ORDER = '" + DeviceDeliveryStatus.FAILED_INVALID.getOrder() + "'" +
            " AND ae_source.EV_ID = :eventId) " +
            " GROUP BY PERSON_ID, DVC_ID) dc ON rcp.RECIPIENT_ID = dc.DVC_ID GROUP BY odn.NAME";

    /**
     * Returns one row for the event: the initiator's names from the non-deleted person in orgId
     * whose target name equals EVS.SENDER, plus the two durations. The left outer joins keep the
     * row, with nulls, when any of these is missing. The aliases are the property names filled by
     * aliasToBean.
     */
    private static final String QUERY_EVENT_DELIVERY_DETAILS = "SELECT ps.FIRST_NAME AS initiatorFirstName, ps.LAST_NAME AS initiatorLastName," +
            " e.SENDER AS initiatorTargetName, e.CREATION_DATE AS creationTime, evm.DURATION AS rebDuration, em.EM_DURATION AS advanceMessagingDuration" +
            " FROM EVS e" +
            " LEFT OUTER JOIN (SELECT p.FIRST_NAME, p.LAST_NAME, r.TARGET_NAME FROM PERSONS p JOIN RECIPIENTS r on p.PERSON_ID = r.RECIPIENT_ID AND r.ORG_ID = :orgId AND p.DELETED_ID  = -1) ps" +
            " ON ps.TARGET_NAME = e.SENDER" +
            " LEFT OUTER JOIN (SELECT evm.ev_id, evm.DURATION FROM EV_METADATA evm ) evm" +
            " ON evm.ev_id = :eventId" +
            " LEFT OUTER JOIN (SELECT em.EV_ID, em.DURATION EM_DURATION FROM ENH_MSGS em) em" +
            " ON em.EV_ID = :eventId" +
            " WHERE e.ev_id = :eventId";

    // The subquery gets the minimum sequence of the active, not deleted emergency devices of each person.
    // The other subquery finds the Emergency Email, if any.
    // The emergency email is selected if it exists, otherwise the Emergency Device is selected.
    private static final String QUERY_DEVICE_FAILURE_DETAILS = "SELECT pn.PERSON_ID, pn.FIRST_NAME, pn.LAST_NAME, rc.TARGET_NAME, ae.DVC_ID FAILURE_DVC_ID," +
            " odf.DVC_TYPE FAILURE_DEVICE_TYPE, odf.NAME FAILURE_DEVICE_NAME, df.DESCRION FAILURE_DEVICE_DETAILS," +
            " dd.DVC_ID DEFAULT_DVC_ID, odd.DVC_TYPE DEFAULT_DEVICE_TYPE, odd.NAME DEFAULT_DEVICE_NAME, dd.DESCRION DEFAULT_DEVICE_DETAILS" +
            " FROM AUDIT_EVS_ALL ae" +
            " INNER JOIN PERSONS pn ON ae.PERSON_ID = pn.PERSON_ID" +
            " INNER JOIN RECIPIENTS rc ON ae.PERSON_ID = rc.RECIPIENT_ID" +
            " INNER JOIN (SELECT d.PERSON_ID, d.DVC_ID, d.DESCRION FROM DVC d INNER JOIN ( SELECT  PERSON_ID, MIN(SEQUENCE) MIN_SEQ" +
            " FROM DVC di WHERE EMERGENCY = 'Y' AND DELETED_ID = -1 AND STATUS = '" + DeviceStatus.ACTIVE.name() + "'" +
            " AND (DVC_TYPE = '" + DeviceType.EMAIL.name() + "' OR NOT EXISTS(SELECT 1 FROM DVC WHERE DVC_TYPE = '" + DeviceType.EMAIL.name() + "' AND PERSON_ID = di.PERSON_ID AND EMERGENCY = 'Y' AND STATUS = '" + DeviceStatus.ACTIVE.name() + "' AND DELETED_ID = -1)) GROUP BY PERSON_ID) d2" +
            " ON d.PERSON_ID = d2.PERSON_ID AND d.DELETED_ID = -1 AND d.SEQUENCE = d2.MIN_SEQ) dd" +
            " ON ae.PERSON_ID = dd.PERSON_ID" +
            " INNER JOIN DVC df ON df.DVC_ID = ae.DVC_ID" +
            " INNER JOIN RECIPIENTS rf ON rf.RECIPIENT_ID = df.DVC_ID" +
            " INNER JOIN ORG_DVC_NAMES odf ON odf.ORG_DVC_NAME_ID = rf.ORG_DVC_NAME_ID" +
            " INNER JOIN RECIPIENTS rd ON rd.RECIPIENT_ID = dd.DVC_ID" +
            " INNER JOIN ORG_DVC_NAMES odd ON odd.ORG_DVC_NAME_ID = rd.ORG_DVC_NAME_ID" +
            " WHERE ae.PERSON_DELIVERY_STATUS = '" + PersonDeliveryStatus.FAILED.name() + "' AND ae.EV_ID = :eventId AND ae.INIT_OR_CONCLUSION = 'N'" +
            " AND NOT EXISTS( SELECT 1 FROM AUDIT_EVS_ALL ae_source" +
            " WHERE ae_source.NTFN_ID = ae.ROOT_NTFN_ID" +
            " AND ae_source.AP_AUDIT_EV_TYPE in (:subscriptionTypes)) ";

    /**
     * Counts audit rows, not distinct persons or devices, that have FAILED person status in the
     * event, again skipping subscription-rooted rows.
     */
    private static final String QUERY_FAILED_DEVICE_COUNT = "SELECT COUNT(*) FROM AUDIT_EVS_ALL ae WHERE ae.PERSON_DELIVERY_STATUS = '" + PersonDeliveryStatus.FAILED.name() + "'" +
            " AND ae.EV_ID = :eventId AND ae.INIT_OR_CONCLUSION = 'N'" +
            " AND NOT EXISTS( SELECT 1 FROM AUDIT_EVS_ALL ae_source" +
            " WHERE ae_source.NTFN_ID = ae.ROOT_NTFN_ID" +
            " AND ae_source.AP_AUDIT_EV_TYPE in (:subscriptionTypes)) ";


    /**
     * Resolves a presentation id to its form name and the name of the application that owns the
     * form, via application_id.
     */
    private static final String QUERY_FORM_AND_ENGINE_NAMES = "select f.name as form_name, a.name as engine_name from application a, message_panel f where f.application_id = a.application_id and f.presentation_id = :id";

    /**
     * Counts distinct persons per fill-count target and count-response flag. The event and null
     * checks sit in HAVING on grouped columns, so rows with a null flag never appear.
     */
    private static final String QUERY_REB_RESPONSE_COUNTS_SUB_TOTAL = "select fill_count_target as targetRecipientId, is_count_response as countResponse, count(distinct person_id) as count" +
            " from audit_evs_all" +
            " group by ev_id, fill_count_target, is_count_response" +
            " having ev_id = :eventId and is_count_response is not null";

    /**
     * Highest insert_order recorded for the event; the result is null when the event has no audit
     * rows.
     */
    private static final String QUERY_LAST_AUDIT_ID = "select max(insert_order) from audit_evs_all where ev_id = :eventId";

    /**
     * Retrieves the statistics to be viewed in the time bar.
     *
     * @param eventId the id of the event.
     * @return a new EventTimelineStats object.
     * @throws AlarmPointInvalidDataException if the creation event doesn't exist in the database or if the data
     * stored within it is invalid.
     */
    public EventTimelineStats getRebEventTimingStats(long eventId) throws AlarmPointInvalidDataException {

        // The event row may already have been purged; report it as PURGED in that case.
        Query q = getSession().createQuery(QUERY_EVENT_STATS);
        // The event id is bound before uniqueResult, which returns null when no event row exists.
        q.setLong("eventId", eventId);
        EventStatus messageStatus = (EventStatus) q.uniqueResult();
        if (messageStatus == null) {
            messageStatus = EventStatus.PURGED;
        }

        // The earliest REB_EVENT_CREATE event seeds the stats. If there is none, the else branch
        // throws CREATION_EVENT_NOT_FOUND.
        List<AlarmPointAuditEvent> results = getAuditEventsByType(eventId, AlarmPointAuditEventType.REB_EVENT_CREATE);
        if (!results.isEmpty()) {
            EventTimelineStats stats;
            // The creation audit event is cast to ProcessAuditEvent; any other mapped type would
            // throw ClassCastException here.
            ProcessAuditEvent auditEvent = (ProcessAuditEvent) results.get(0);
            try {
                stats = new EventTimelineStats(auditEvent);
                stats.setMessageStatus(messageStatus);
            } catch (AlarmPointInvalidDataException ex) {
                // The constructor's failure is rethrown with a message built from the creation
                // event's message list and the event id.
                throw new AlarmPointInvalidDataException(MessageFormat.format(LogMessages.CREATION_MESSAGE_INVALID.getLogMessage(),
                        auditEvent.getMessageList().toString(), eventId));
            }
            // The results variable is reused. The earliest web-user termination event supplies the
            // terminated date, and only when its token message is not empty.
            results = getAuditEventsByType(eventId, AlarmPointAuditEventType.PROCESS_TERMINATED_BY_WEB_USER);
            if (!results.isEmpty()) {
                AlarmPointAuditEvent termEvent = results.get(0);
                if (!StringUtility.isEmptyString(termEvent.getTokenMessage())) {
                    // The termination time in milliseconds is parsed out of the event's token
                    // message.
                    Long terminatedDate = new EventTerminateMessage(termEvent.getTokenMessage()).getTerminationMs();
                    stats.setTerminatedDate(terminatedDate);
                }
            }

            return stats;
        } else {
            throw new AlarmPointInvalidDataException(MessageFormat.format(LogMessages.CREATION_EVENT_NOT_FOUND.getLogMessage(), eventId));
        }

    }

    /**
     * Counts, per response, the people whose latest valid response for the event is that response.
     * @param eventId id of the event for which response counts are retrieved.
     * @param validResponses a List of the recognized responses, retrieved from the RESPONSE_DEFINED event.
     * @param notificationStreamFilter the notification streams to restrict the counts to.
     * @return a Map of lowercased response to count; empty if there are no valid responses or notification streams.
     */
    public Map<String, Long> getPersonResponseCounts(long eventId, List<String> validResponses,
            NotificationStreamFilter notificationStreamFilter) {

        // An empty response list cannot be bound to IN (:validResponses), so this method returns
        // an immutable empty map instead of sanitizing. Having no selected streams returns the
        // same map.
        if (validResponses.isEmpty() || !NotificationStreamFilterUtil.hasValidNotificationStreams(notificationStreamFilter)) {
            return Collections.emptyMap();
        }

        // The query runs on the text the builder produces from the template and the filter, not on
        // the raw template with its markers.
        SQLQuery query = getSession().createSQLQuery(NotificationStreamFilterUtil.buildPersonResponseCountsQueryString(QUERY_PERSON_RESPONSE_COUNTS, notificationStreamFilter));

        // Declaring the scalars fixes the column types, so the SUM arrives as Long and the cast of
        // row[1] below holds.
        query.addScalar("RESPONSE", StandardBasicTypes.STRING);
        query.addScalar("NUM_PEOPLE", StandardBasicTypes.LONG);

        query.setParameterList("validResponses", validResponses);
        query.setLong("eventId", eventId);
        // This template has no :subscriptionTypes of its own, so the list is bound only if the
        // built text declares that parameter.
        addSubscriptionAuditTypes(query);
        // add parameters related to notification stream filter.
        query = (SQLQuery) NotificationStreamFilterUtil.setFilterParameters(notificationStreamFilter, query);

        // Naming AUDIT_EVS_ALL as the query space ties the native query to that table for
        // Hibernate's auto-flush and query-cache invalidation.
        query.addSynchronizedQuerySpace("AUDIT_EVS_ALL");

        Map<String, Long> result = new HashMap<String, Long>();
        List<Object[]> rs =  HibernateCastUtil.list(query);
        for (Object[] row : rs) {
            // A null response is stored under the key "". If two rows ever produced the same key,
            // put would keep the later count.
            String response = row[0] != null ? ((String) row[0]).toLowerCase() : "";
            Long count = (Long) row[1];
            result.put(response, count);
        }
        return result;
    }

    public List<AlarmPointAuditEvent> getAuditEventsByType(long eventId, AlarmPointAuditEventType type) {
        // A single type is wrapped in a one-element array so both lookups share one query.
        return getAuditEventInTypes(eventId, new AlarmPointAuditEventType[] {type});
    }

    /**
     * Retrieves the list of audit events of specified persistent types.  This method is used internally to keep
     * callers decoupled from the details of selecting from the set of audit events.
     */
    public List<AlarmPointAuditEvent> getAuditEventInTypes(long eventId, Object[] types) {
        // This HQL always declares :subscriptionTypes, so addSubscriptionAuditTypes always binds
        // it here.
        Query query = getSession().createQuery(QUERY_AUDIT_EVENT_IN_TYPES);

        query.setLong("eventId", eventId);
        query.setParameterList("types", types);
        addSubscriptionAuditTypes(query);

        // Returns events in timestamp order, or an empty list when none match.
        return HibernateCastUtil.list(query);
    }

    public List<PersonDeliveryStatsAuditData> getPersonDeliveryStats(long eventId, List<String> validResponses,
                                                                     NotificationStreamFilter notificationStreamFilter) {
        List<PersonDeliveryStatsAuditData> result = new ArrayList<PersonDeliveryStatsAuditData>();
        // No selected streams yields an empty list without querying.
        if (!NotificationStreamFilterUtil.hasValidNotificationStreams(notificationStreamFilter)) {
            // return empty result if no selected notification streams
            return result;
        }

        // The stats template uses the same builder as the per-device query, so both expand the
        // same stream markers.
        SQLQuery q = (SQLQuery) getSession().createSQLQuery(NotificationStreamFilterUtil.buildPersonDeliveryQueryString(QUERY_PERSON_DELIVERY_STATS,
                notificationStreamFilter));

        q.setParameter("eventId", eventId);
        // The list is sanitized so that the IN clause is never empty.
        q.setParameterList("validResponses", sanitizeValidResponses(validResponses));
        addSubscriptionAuditTypes(q);
        // add parameters related to notification stream filter.
        q = (SQLQuery) NotificationStreamFilterUtil.setFilterParameters(notificationStreamFilter, q);

        q.addSynchronizedQuerySpace("AUDIT_EVS_ALL");

        // Each row holds a status and its distinct-person count and is handed to
        // PersonDeliveryStatsAuditData unchanged.
        List<Object[]> list = HibernateCastUtil.list(q);
        if (list != null && !list.isEmpty()) {
            for (Object[] o : list) {
                result.add(new PersonDeliveryStatsAuditData(o));
            }
        }
        return result;
    }

    /**
     * Returns null both when no streams are selected and when the query gives back no number.
     */
    public Long getPersonDeliveryAuditTotalCount(long eventId, PersonDeliveryReportFilter filter, List<String> validResponses) {
        Long count = null;

        if (!NotificationStreamFilterUtil.hasValidNotificationStreams(filter)) {
            // return null if no selected notification streams
            return count;
        }

        // The filter clause is appended in the same way as in getPersonDeliveryAuditData, so the
        // total counts the rows the pages are drawn from.
        String queryString = PersonDeliveryFilterUtil.buildQueryString(QUERY_PERSON_DELIVERY_AUDIT_COUNT, filter);
        queryString += PersonDeliveryFilterUtil.buildFilterClause(filter);

        SQLQuery q = getSession().createSQLQuery(queryString);
        q.addSynchronizedQuerySpace("AUDIT_EVS_ALL");
        q.setParameter("eventId", eventId);
        addSubscriptionAuditTypes(q);
        q.setParameterList("validResponses", sanitizeValidResponses(validResponses));
        // The filter parameters are bound after the base parameters, on the text that already
        // contains the filter clause; the filter utility also receives the session.
        q = (SQLQuery) PersonDeliveryFilterUtil.setFilterParameters(filter, q, getSession());
        Object result = q.uniqueResult();
        if (result instanceof Number) {
            count = ((Number) result).longValue();
        }
        return count;
    }

    public List<PersonDeliveryAuditData> getPersonDeliveryAuditData(long eventId, int startIndex, int pageSize,
            PersonDeliveryReportFilter filter, PersonDeliveryReportSortableField sortingField, boolean sortingAscending,
            List<String> validResponses) {
        List<PersonDeliveryAuditData> result = new ArrayList<PersonDeliveryAuditData>();
        if (!NotificationStreamFilterUtil.hasValidNotificationStreams(filter)) {
            // return empty result if no selected notification streams
            return result;
        }

        // The order matters: the base query, then the filter clause, then ORDER BY. A sort clause
        // placed before the filter would give invalid SQL.
        StringBuilder queryString = new StringBuilder();
        queryString.append(PersonDeliveryFilterUtil.buildQueryString(QUERY_PERSON_DELIVERY_AUDIT, filter));
        queryString.append(PersonDeliveryFilterUtil.buildFilterClause(filter));
        if (sortingField != null) {
            queryString.append(PersonDeliverySortingUtil.buildOrderByClause(sortingField, sortingAscending));
        }

        SQLQuery q = getSession().createSQLQuery(queryString.toString());

        q.addSynchronizedQuerySpace("AUDIT_EVS_ALL");
        // Declared scalars limit the returned columns to these eight, in this order. This is the
        // Object[] layout PersonDeliveryAuditData receives, even though the SELECT lists more
        // columns.
        q.addScalar("AUDIT_EV_ID", StandardBasicTypes.BIG_DECIMAL);
        q.addScalar("PERSON_ID", StandardBasicTypes.BIG_DECIMAL);
        q.addScalar("DVC_ID", StandardBasicTypes.BIG_DECIMAL);
        q.addScalar("CREATION_DATE",TimestampUTCUserType.INSTANCE);
        q.addScalar("AP_AUDIT_EV_TYPE", StandardBasicTypes.STRING);
        q.addScalar("PERSON_DELIVERY_STATUS", StandardBasicTypes.STRING);
        q.addScalar("RESPONSE", StandardBasicTypes.STRING);
        q.addScalar("PARAM_4", StandardBasicTypes.BIG_DECIMAL);

        q.setParameter("eventId", eventId);
        q.setParameterList("validResponses", sanitizeValidResponses(validResponses));
        addSubscriptionAuditTypes(q);

        q = (SQLQuery) PersonDeliveryFilterUtil.setFilterParameters(filter, q, getSession());

        // Zero or negative values leave the window unbounded. Example: startIndex 40 and pageSize
        // 20 return persons 41 to 60 in the sorted order.
        if (startIndex > 0) {
            q.setFirstResult(startIndex);
        }

        if (pageSize > 0) {
            q.setMaxResults(pageSize);
        }

        List<Object[]> list = HibernateCastUtil.list(q);
        if (list != null && !list.isEmpty()) {
            for (Object[] o : list) {
                result.add(new PersonDeliveryAuditData(o));
            }
        }
        return result;
    }

    public List<PersonDeliveryAuditData> getPersonDeviceDeliveryAuditData(long eventId, Set<Long> personIds,
                                                                           List<String> validResponses,
                                                                           NotificationStreamFilter notificationStreamFilter) {
        List<PersonDeliveryAuditData> result = new ArrayList<PersonDeliveryAuditData>();
        if (!NotificationStreamFilterUtil.hasValidNotificationStreams(notificationStreamFilter)) {
            // return empty result if no selected notification streams
            return result;
        }

        // A null or empty id set returns an empty list without querying, which also avoids binding
        // an empty IN list.
        if (personIds != null && !personIds.isEmpty()) {
            SQLQuery q = (SQLQuery) getSession().createSQLQuery(NotificationStreamFilterUtil.buildPersonDeliveryQueryString(QUERY_PERSON_DEVICE_DELIVERY_AUDIT,
                    notificationStreamFilter));

            q.addSynchronizedQuerySpace("AUDIT_EVS_ALL");
            // These are the same eight scalars as the page query, so PersonDeliveryAuditData reads
            // both result sets alike.
            q.addScalar("AUDIT_EV_ID", StandardBasicTypes.BIG_DECIMAL);
            q.addScalar("PERSON_ID", StandardBasicTypes.BIG_DECIMAL);
            q.addScalar("DVC_ID", StandardBasicTypes.BIG_DECIMAL);
            q.addScalar("CREATION_DATE",TimestampUTCUserType.INSTANCE);
            q.addScalar("AP_AUDIT_EV_TYPE", StandardBasicTypes.STRING);
            q.addScalar("PERSON_DELIVERY_STATUS", StandardBasicTypes.STRING);
            q.addScalar("RESPONSE", StandardBasicTypes.STRING);
            q.addScalar("PARAM_4", StandardBasicTypes.BIG_DECIMAL);

            q.setParameter("eventId", eventId);
            q.setParameterList("personIds", personIds);
            q.setParameterList("validResponses", sanitizeValidResponses(validResponses));
            addSubscriptionAuditTypes(q);

            // add notification stream filter bind values
            q = (SQLQuery) NotificationStreamFilterUtil.setFilterParameters(notificationStreamFilter, q);

            List<Object[]> list = HibernateCastUtil.list(q);
            if (list != null && !list.isEmpty()) {
                for (Object[] o : list) {
                    result.add(new PersonDeliveryAuditData(o));
                }
            }
        }
        return result;
    }

    public List<PersonDeliveryPersonDeviceData> getPersonDeviceData(Set<Long> personIds) {
        List<PersonDeliveryPersonDeviceData> result = new ArrayList<>();

        // Without ids there is nothing to query, and the empty list is returned.
        if (personIds != null && !personIds.isEmpty()) {
            Query q = getSession().createQuery(QUERY_PERSON_DEVICE_DETAILS);
            q.setParameterList("personIds", personIds);

            try {
                // Turning off ExcludeDeletedRecipients lets deleted persons and devices appear in
                // the drill-through. The finally block turns it back on even if the query throws.
                getSession().disableFilter("ExcludeDeletedRecipients");
                result = HibernateCastUtil.list(q);
            } finally {
                getSession().enableFilter("ExcludeDeletedRecipients");
            }
        }

        return result;
    }

    public Date getEventTerminationTime(long eventId) {
        SQLQuery q = getSession().createSQLQuery(QUERY_EVENT_TEMINATED_TIME);
        q.addSynchronizedQuerySpace("AUDIT_EVS_ALL");
        q.addScalar("CREATION_DATE",TimestampUTCUserType.INSTANCE);
        q.setParameter("eventId", eventId);

        // Only the earliest termination row is fetched; setFetchSize and setMaxResults return the
        // same query for chaining.
        Query query = q.setFetchSize(1).setMaxResults(1);

        return HibernateCastUtil.listFirst(query, null);
    }

    public Date getLastDeviceContactTime(long eventId) {
        // Descending order with a single result gives the latest contact time.
        SQLQuery q = getSession().createSQLQuery(QUERY_LAST_DEVICE_CONTACT_TIME);
        q.addSynchronizedQuerySpace("AUDIT_EVS_ALL");
        q.addScalar("CREATION_DATE",TimestampUTCUserType.INSTANCE);
        q.setParameter("eventId", eventId);
        addSubscriptionAuditTypes(q);
        q.setMaxResults(1);
        q.setFetchSize(1);

        return HibernateCastUtil.listFirst(q, null);
    }

    public EventDeliveryDetailsAuditData getEventDeliveryDetails(long eventId, long orgId) {
        SQLQuery q = getSession().createSQLQuery(QUERY_EVENT_DELIVERY_DETAILS);
        q.addSynchronizedQuerySpace("AUDIT_EVS_ALL");

        q.addScalar("initiatorFirstName", StandardBasicTypes.STRING);
        q.addScalar("initiatorLastName", StandardBasicTypes.STRING);
        q.addScalar("initiatorTargetName", StandardBasicTypes.STRING);
        q.addScalar("creationTime",TimestampUTCUserType.INSTANCE);
        // The scalar types must match the setter types of EventDeliveryDetailsAuditData:
        // rebDuration is read as text and advanceMessagingDuration as a long.
        q.addScalar("rebDuration", StandardBasicTypes.STRING);
        q.addScalar("advanceMessagingDuration", StandardBasicTypes.LONG);
        q.setParameter("eventId", eventId);
        q.setParameter("orgId", orgId);
        // aliasToBean sets each bean property from the scalar alias with the same name, so
        // renaming an alias in the SQL requires the same rename in the bean.
        q.setResultTransformer(Transformers.aliasToBean(EventDeliveryDetailsAuditData.class));

        // Returns null when the event row does not exist.
        return (EventDeliveryDetailsAuditData) q.uniqueResult();
    }

    public List<DeviceTotalAuditData> getTotalDeviceCountGroupByName(long eventId) {
        List<DeviceTotalAuditData> result = new ArrayList<DeviceTotalAuditData>();
        SQLQuery q = getSession().createSQLQuery(QUERY_TOTAL_DEVICE_COUNT_GROUP_BY_NAME);
        q.addSynchronizedQuerySpace("AUDIT_EVS_ALL");
        q.setParameter("eventId", eventId);
        addSubscriptionAuditTypes(q);

        // Each row holds a device name and its count and is wrapped in DeviceTotalAuditData.
        List<Object[]> list = HibernateCastUtil.list(q);
        if (list != null && !list.isEmpty()) {
            for (Object[] o : list) {
                result.add(new DeviceTotalAuditData(o));
            }
        }
        return result;
    }

    public List<DeviceFailureAuditData> getDeviceFailureAuditData(long eventId) {
        List<DeviceFailureAuditData> result = new ArrayList<DeviceFailureAuditData>();
        SQLQuery q = getSession().createSQLQuery(QUERY_DEVICE_FAILURE_DETAILS);
        q.addSynchronizedQuerySpace("AUDIT_EVS_ALL");
        q.setParameter("eventId", eventId);
        addSubscriptionAuditTypes(q);

        // Each row carries the person, the failed device and the chosen default device, in SELECT
        // order, and is wrapped in DeviceFailureAuditData.
        List<Object[]> list = HibernateCastUtil.list(q);
        if (list != null && !list.isEmpty()) {
            for (Object[] o : list) {
                result.add(new DeviceFailureAuditData(o));
            }
        }
        return result;
    }

    public Long getFailedDeviceCount(long eventId) {
        Long count = null;
        SQLQuery q = getSession().createSQLQuery(QUERY_FAILED_DEVICE_COUNT);
        q.addSynchronizedQuerySpace("AUDIT_EVS_ALL");
        q.setParameter("eventId", eventId);
        addSubscriptionAuditTypes(q);
        // A result that is not a Number leaves the count null.
        Object result = q.uniqueResult();
        if (result instanceof Number) {
            count = ((Number) result).longValue();
        }
        return count;
    }

    /** Retrieves the form and engine names for the given presentation id.
     * @param presentationId ID of the quabeLor form.
     * @return array with the following values:
     *              [0]  quabeLor form name
     *              [1]  quabeLor engine name
     */
    public String[] getRebFormAndEngineNames(Long presentationId) {
        SQLQuery q = getSession().createSQLQuery(QUERY_FORM_AND_ENGINE_NAMES);
        q.setLong("id", presentationId);
        Object[] result = (Object[]) q.uniqueResult();
        // A missing presentation gives a two-element array of nulls rather than a null array, so
        // callers can always index [0] and [1].
        return result != null ? new String[] {result[0].toString(), result[1].toString()} : new String[] {null, null};
    }

    /** Get a list of response values for the given event from RESPONSE_DEFINED audit events **/
    public List<String> getEventValidResponses(long eventId) {
        // Keeps the responses in the case they were defined in.
        return getEventValidResponses(eventId, false);
    }

    public List<String> getEventValidResponses(long eventId, boolean toLowerCase) {
        // RESPONSE_DEFINED events come back in timestamp order, so the list keeps the order in
        // which responses were defined; duplicates are not removed.
        Collection<AlarmPointAuditEvent> responseDefinedAuditEvents = getAuditEventsByType(eventId,
                AlarmPointAuditEventType.RESPONSE_DEFINED);
        List<String> validResponses = new ArrayList<>(responseDefinedAuditEvents.size());
        for (AlarmPointAuditEvent ae : responseDefinedAuditEvents){
            // The response text is parsed from each event's token message.
            ResponseDefinedMessage responseMessage = new ResponseDefinedMessage(ae.getTokenMessage());
            String response = responseMessage.getTextResponse();
            // The QUABELOR_REMOVE response is never offered as a valid response; the check ignores
            // case.
            if (!"QUABELOR_REMOVE".equalsIgnoreCase(response)) {
                // The SQL compares lower(response) against validResponses, so lists bound into
                // those queries need lowercase entries to match mixed-case definitions.
                if (toLowerCase) {
                    response = response.toLowerCase();
                }
                validResponses.add(response);
            }
        }
        return validResponses;
    }

    public List<ResponseCountData> getResponseCountSubTotal(long eventId) {
        SQLQuery query = getSession().createSQLQuery(QUERY_REB_RESPONSE_COUNTS_SUB_TOTAL);

        query.addSynchronizedQuerySpace("AUDIT_EVS_ALL");
        query.addScalar("targetRecipientId", StandardBasicTypes.LONG);
        // YES_NO maps the stored Y or N flag to a Boolean; the count is narrowed to Integer for
        // the bean.
        query.addScalar("countResponse", StandardBasicTypes.YES_NO);
        query.addScalar("count", StandardBasicTypes.INTEGER);

        query.setParameter("eventId", eventId);

        // The aliases targetRecipientId, countResponse and count become ResponseCountData property
        // names.
        query.setResultTransformer(Transformers.aliasToBean(ResponseCountData.class));

        return HibernateCastUtil.list(query);
    }

    // An empty list is not usable in an 'in()' clause, so a blank string is added instead.
    private List<String> sanitizeValidResponses(List<String> validResponses) {
        // A null list becomes a new list, so the empty case below covers it too.
        if (validResponses == null) {
            validResponses = new ArrayList<>();
        }
        // A non-null empty list from the caller is changed in place. For example, [] becomes [""],
        // which can match only an empty response, so in practice only null responses pass the
        // filter.
        if (validResponses.isEmpty()) {
            validResponses.add("");
        }
        return validResponses;
    }

    public long getLastAuditEventId(long eventId) {
        SQLQuery q = getSession().createSQLQuery(QUERY_LAST_AUDIT_ID);
        q.addSynchronizedQuerySpace("AUDIT_EVS_ALL");
        q.setParameter("eventId", eventId);

        Object result = q.uniqueResult();
        // Checking for Number rather than one concrete type accepts whatever numeric type the
        // driver returns for max(); with no rows the method falls through to -1.
        if (result != null && result instanceof Number) {
            return ((Number)result).longValue();
        }

        return -1L;
    }

    private void addSubscriptionAuditTypes(Query query) {
        // The parameter is bound only when the query declares it, because binding a name the query
        // does not declare would fail. The string form of each SUBSCRIPTIONS entry is bound.
        if (Arrays.asList(query.getNamedParameters()).contains("subscriptionTypes")) {
            query.setParameterList("subscriptionTypes", CollectionUtils.collect(AlarmPointAuditEventType.SUBSCRIPTIONS, Object::toString));
        }
    }
}
