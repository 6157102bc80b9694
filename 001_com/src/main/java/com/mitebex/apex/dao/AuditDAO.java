package com.mitebex.apex.dao;

import com.google.common.collect.ImmutableList;
import com.mitebex.apex.audit.AlarmPointAuditEventType;
import com.mitebex.apex.audit.AuditEvent;
import com.mitebex.apex.audit.DatasyncJobDetailsAuditEvent;
import com.mitebex.apex.audit.NotificationAuditEvent;
import com.mitebex.apex.audit.PhoneCallAuditEvent;
import com.mitebex.apex.audit.ProcessAuditEvent;
import com.mitebex.apex.audit.ProtocolServiceProviderAuditEvent;
import com.mitebex.apex.audit.SynchronizerAuditEvent;
import com.mitebex.apex.audit.UserServiceProviderAuditEvent;
import com.mitebex.apex.audit.messages.RebResponseActionMessage;
import com.mitebex.apex.model.Recipient;
import com.mitebex.apex.model.event.Event;
import com.mitebex.apex.model.reports.SynchronizerFailureAuditRow;
import com.mitebex.apex.model.reports.SynchronizerTableAuditRow;
import com.mitebex.apex.web.reports.AuditReportRow;
import com.mitebex.apex.web.reports.NotificationReportRow;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.joda.time.Interval;

/**
 * Dao responsible for all interactions with the audit trail database.
 */
public interface AuditDAO {
    /**
     * Audit event types that form the filtered subset of an event's audit history. ImmutableList
     * makes this shared constant read-only, so callers get an UnsupportedOperationException if
     * they try to change it at runtime.
     */
    public static final List<AlarmPointAuditEventType> FILTERED_TYPES = ImmutableList.of(
            AlarmPointAuditEventType.REB_EVENT_CREATE,
            AlarmPointAuditEventType.RESPONSE_DEFINED,
            AlarmPointAuditEventType.NOTIFICATION_RESPONSE_INJECTED,
            AlarmPointAuditEventType.TEAM_NOTIFICATION_CREATED,
            AlarmPointAuditEventType.GROUP_NOTIFICATION_CREATED,
            AlarmPointAuditEventType.PERSON_NOTIFICATION_CREATED,
            AlarmPointAuditEventType.DELINK_PERSON_NOTIFICATION,
            AlarmPointAuditEventType.DELINK_GROUP_NOTIFICATION,
            AlarmPointAuditEventType.GROUP_DELIVERY_STATE_CHANGED,
            AlarmPointAuditEventType.DELIVERY_STATE_CHANGED,
            AlarmPointAuditEventType.LIVE_NOTIFICATION_DELINKED,
            AlarmPointAuditEventType.NOTIFICATION_MANAGEMENT_ESCALATION,
            AlarmPointAuditEventType.NOTIFICATION_PEER_ESCALATION,
            AlarmPointAuditEventType.NOTIFICATION_RECEIVED_RESPONSE,
            AlarmPointAuditEventType.TEAM_NOTIFICATION_ESCALATED_COMPLETE,
            AlarmPointAuditEventType.CALL_IN_INITIATED,
            AlarmPointAuditEventType.CALL_OUT_INITIATED,
            AlarmPointAuditEventType.NORMAL_HANG_UP,
            AlarmPointAuditEventType.CALL_DROPPED,
            AlarmPointAuditEventType.PHONE_AUTHENTICATION,
            AlarmPointAuditEventType.HUMAN_DETECTED,
            AlarmPointAuditEventType.CALL_OUT_BUSY,
            AlarmPointAuditEventType.CALL_OUT_FAILED,
            AlarmPointAuditEventType.CALL_OUT_SUBMITTED,
            AlarmPointAuditEventType.PHONE_NOTIFICATION_PROVIDER_DELIVERED,
            AlarmPointAuditEventType.NOTIFICATION_RESPONSE_PROCESSED);


    /**
     * Persists a single audit event, whether it is new or already stored.
     */
    void saveOrUpdateAuditEvent(AuditEvent auditEvent);

    /**
     * The name suggests the write is not deferred, unlike saveOrUpdateAuditEvent.
     */
    void saveOrUpdateNow(AuditEvent auditEvent);

    /**
     * Persists a batch of audit events in one call.
     */
    void saveOrUpdateAuditEvents(Collection<AuditEvent> auditEvents);

    /**
     * Retrieves all the process audit events for a certain process
     *
     * @param processId the process database id
     * @return the list of process audit events
     */
    List<ProcessAuditEvent> getProcessAuditEvents(long processId);

    /**
     * Retrieves all the process audit events for named process in a job instance
     *
     * @param jobExecutionId    the id of the job execution for which to return process audit information
     * @param processDefinition the process definition name
     * @return List of process audit events.
     */
    List<ProcessAuditEvent> getProcessAuditEvents(long jobExecutionId, String processDefinition);

    /**
     * Returns per-table counts for the named synchronizer.
     */
    List<SynchronizerTableAuditRow> getSynchronizationTableCounts(String synchronizer);

    /**
     * Takes startTime as a String, so its format has to match whatever the implementation parses
     * or compares against.
     */
    List<SynchronizerFailureAuditRow> getSynchroniationTableFailures(String synchronizer, String startTime, String tableName);

    /**
     * Returns the most recent audit event for the given user service provider.
     */
    UserServiceProviderAuditEvent getLastUserServiceProviderAuditEvent(long userServiceProviderId);

    /**
     * Returns a boxed Long, so callers should allow for null.
     */
    Long getDeviceForProtocolProvider(long protocolServiceProviderId);

    /**
     * The parameter is named userServiceProviderId, but it is used as the protocol service
     * provider id that the method name refers to.
     */
    ProtocolServiceProviderAuditEvent getLastProtocolServiceProviderAuditEvent(long userServiceProviderId);

    /**
     * Returns synchronizer-level audit events, looked up by trigger name.
     */
    List<SynchronizerAuditEvent> getSynchronizerLevelEvents(String triggerName);

    /**
     * Retrieve a list of audit report rows for an event.
     *
     * @param event          the notification for which to retrieve the audit history
     * @param timeZone       the time zone of the requestor
     * @param includeDetails true when the result should include details
     * @param archiveEvent   true if this event should be restored from the archive if not found in production tables
     * @return a list of rows matching the supplied event's audit events
     */
    List<AuditReportRow> getEventAuditData(Event event, TimeZone timeZone, boolean includeDetails, boolean archiveEvent);

    /**
     * Retrieve a list of audit report rows for an event.
     *
     * @param event          the notification for which to retrieve the audit history
     * @param timeZone       the time zone of the requestor
     * @param includeDetails true when the result should include details
     * @param archiveEvent   true if this event should be restored from the archive if not found in production tables
     * @param pageNumber     the 1 based page number to retrieve
     * @param pageSize       the page size
     * @param ascending      true to sort the data by date ascending, otherwise decending.
     * @return a list of rows matching the supplied event's audit events
     */
    List<AuditReportRow> getEventReportData(Event event, TimeZone timeZone, boolean includeDetails, boolean archiveEvent, int pageNumber, int pageSize, boolean ascending);

    /**
     * Get the total count of audit report rows for an event
     *
     * @param event          the notification for which to retrieve the audit history
     * @param includeDetails true when the result should include details
     * @param archiveEvent   true if this event should be restored from the archive if not found in production tables
     * @return the total count
     */
    long getEventReportDataSize(Event event, boolean includeDetails, boolean archiveEvent);

    /**
     * Get notification hierarchy map
     *
     * @param event        the event for which to retrieve the hierarchy
     * @param archiveEvent true if this event should be restored from the archive if not found in production tables
     * @return a map of notification ids along with their child notification ids. Each key in the map represents the
     * parent notification and the values are associated children
     */
    Map<Long, List<Long>> getNotificationIdTree(Event event, boolean archiveEvent);

    /**
     * Retrieves the synchronization events from the {@link DatasyncJobDetailsAuditEvent} audit data tables.
     *
     * @param synchronizer the synchronizer name for which events are being requested
     * @return List of audit data inside a list.  if no data exists, then we return an empty list!
     */
    List<DatasyncJobDetailsAuditEvent> getSyncJobDetailsAuditEvent(String synchronizer);

    /**
     * Tells whether the event's audit data is archived. This relates to the archiveEvent flags
     * taken by the report methods.
     */
    boolean isEventArchived(Event event);

    /**
     * Each key is a parent notification row and maps to its child rows, the same
     * parent-to-children shape as getNotificationIdTree.
     */
    Map<NotificationReportRow, List<NotificationReportRow>> getNotificationDataTree(Event event, boolean archiveEvent, TimeZone timeZone, boolean includeDetails);

    /**
     * Returns the page number that holds the given audit event for a recipient. Use the same
     * pageSize and sort order as getEventReportData, or the page will not line up.
     */
    int getNextPageNumberForRecipient(Event event, boolean archiveEvent, boolean includeDetails, long auditEventId, long recipientId, int pageSize, boolean ascending, boolean collapseAll);

    /**
     * Returns the row index of an audit event among the rows for the given rebIds, using the given
     * sort and collapse settings.
     */
    int getNextAuditEventRowIndex(Event event, boolean archiveEvent, boolean includeDetails, Set<Long> rebIds, long auditEventId, boolean sortAscending, boolean collapseAll);

    /**
     * Takes a set of recipient ids even though the parameter name is singular. The count covers
     * all of them.
     */
    int getTotalNumberOfAuditEventsForRecipient(Event event, boolean archiveEvent, boolean includeDetails, Set<Long> recipientId);

    /**
     * Counts the audit events for a recipient that come before the given event in the "older"
     * sense used by getOldestAuditEventId.
     */
    int getNumberOfOlderAuditEventsForRecipient(Event event, boolean archiveEvent, boolean includeDetails, long recipientId, long auditEventId, boolean collapseAll);

    /**
     * Counts earlier audit events for a recipient. The roleOrGroup flag changes how the recipient
     * is matched.
     */
    int getNumerOfEarlierAuditEventsForRecipient(Event event, boolean archiveEvent, boolean includeDetails, long recipientId, long auditEventId, boolean roleOrGroup);

    /**
     * Both this method and getOldestAuditEventId return a primitive long, so an event with no
     * audit rows has to be mapped to some sentinel value by the implementation.
     */
    long getEarliestAuditEventId(Event event, boolean archiveEvent);

    long getOldestAuditEventId(Event event, boolean archiveEvent);

    /**
     * Returns the recipient one level above recipientId in the notification hierarchy.
     */
    Recipient getParentRecipient(Event event, boolean archiveEvent, boolean includeDetails, long recipientId);

    /**
     * Returns the recipient two levels above recipientId in the notification hierarchy.
     */
    Recipient getGrandParentRecipient(Event event, boolean archiveEvent, boolean includeDetails, long recipientId);

    /**
     * Blocks until the audit event has been persisted. Throws TimeoutException if the timeout runs
     * out first, and InterruptedException if the waiting thread is interrupted. The unit parameter
     * is named milliseconds, but any TimeUnit can be passed in.
     */
    void waitForPersist(long auditEventId, long timeoutTime, TimeUnit milliseconds) throws TimeoutException, InterruptedException;

    /**
     * Returns the phone call audit events for one notification.
     */
    List<PhoneCallAuditEvent> getPhoneAuditEventsForNotification(long notificationId);

    /**
     * Returns hang-up events that match both the call id and the phone number.
     */
    List<PhoneCallAuditEvent> getHangUpEventsForCallId(String callId, String phoneNumber);

    /**
     * Returns hang-up events for one instance that fall within the given Joda interval.
     */
    List<PhoneCallAuditEvent> getHangUpEvents(String instanceId, Interval span);

    /**
     * Returns audit events of the given type for the event id.
     */
    List<NotificationAuditEvent> getNotificationAuditEvent(AlarmPointAuditEventType eventType, long eventId);

    /**
     * Same as getNotificationAuditEvent, but for the child notifications of the event.
     */
    List<NotificationAuditEvent> getChildNotificationAuditEvent(AlarmPointAuditEventType eventType, long eventId);

    /**
     * Returns the last response-action message for the given id.
     */
    RebResponseActionMessage getLastRebFillCountResponseMessage(long id);

    /**
     * Tells whether the user has a response with a delink injected on the notification.
     */
    boolean hasResponseWithDelinkInjected(long notificationId, long userId);

    /**
     * Returns a single id/name pair, or possibly null when there is none.
     */
    Map.Entry<Long, String> getDelinkAllExceptMeRecipientId(long notificationId);

    /**
     * Retrieve the insert order for an audit event.
     * @param auditEventId the id of the audit event for which to fetch the order
     * @return the insert order (a monotonically increasing integer used for getting audit event history according to insert order in APPC) else null
     */
    Long getInsertOrderForAuditEvent(Long auditEventId);

    /**
     * Persists the batch without deferring, the batch counterpart of saveOrUpdateNow.
     */
    void saveOrUpdateAuditEventsImmediately(Collection<AuditEvent> asList);

    /**
     * Records that a response was discarded, along with the reason.
     */
    void responseDiscarded(long repetitionId, long recipientDeviceTypeId, String reason);

    /**
     * Sends the given process audit events to Apple push.
     */
    void publishToApplePush(List<ProcessAuditEvent> processAuditEvents);
}
