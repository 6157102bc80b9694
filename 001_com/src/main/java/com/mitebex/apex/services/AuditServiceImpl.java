/*
 * Saves audit events through an AuditDAO, optionally publishes each one to an audit store, and
 * posts integration callbacks for it. A static per-thread list lets callers batch the saves. After
 * bind(), saveOrUpdateWithoutLogging only queues events on the calling thread. flush() saves the
 * queued events in one DAO call and posts their callbacks, and unbind() drops the list. Without a
 * bound list, each event is saved at once, the code waits for the DAO to confirm persistence, and
 * then the callback is posted. The class also turns a flat list of synchronizer events into report
 * rows, trims large failure lists to set limits, and builds phone-call audit events from loose
 * arguments.
 */
package com.mitebex.apex.services;

import static com.mitebex.foundation.LogMessages.AUDIT_EVENT_OCCURRED;
import static com.mitebex.foundation.LogMessages.CALLUID_IS_NULL;
import static com.mitebex.foundation.LogMessages.EV_IS_NULL_AND_NTFN_NOT_NULL;

import com.mitebex.apex.audit.AlarmPointAuditEventType;
import com.mitebex.apex.audit.AlarmPointSyncAuditEventType;
import com.mitebex.apex.audit.AlarmPointSyncStatusType;
import com.mitebex.apex.audit.AuditEvent;
import com.mitebex.apex.audit.DatasyncJobDetailsAuditEvent;
import com.mitebex.apex.audit.NotificationAuditEvent;
import com.mitebex.apex.audit.PhoneCallAuditEvent;
import com.mitebex.apex.audit.ProtocolServiceProviderAuditEvent;
import com.mitebex.apex.audit.SynchronizerAuditEvent;
import com.mitebex.apex.audit.UserServiceProviderAuditEvent;
import com.mitebex.apex.audit.messages.RebResponseActionMessage;
import com.mitebex.apex.dao.AuditDAO;
import com.mitebex.apex.dao.hibernate.DBMetaDataDAO;
import com.mitebex.apex.model.location.Organization;
import com.mitebex.apex.model.reports.SynchronizerAuditRow;
import com.mitebex.apex.model.reports.SynchronizerFailureAuditRow;
import com.mitebex.apex.model.reports.SynchronizerTableAuditRow;
import com.mitebex.apex.services.view.AuditService;
import com.mitebex.apex.services.view.CompanyConstantService;
import com.mitebex.apex.services.view.ConstantKey;
import com.mitebex.apex.services.view.OrganizationService;
import com.mitebex.foundation.FoundationObject;
import com.mitebex.foundation.utility.StringUtility;
import com.quabelor.domain.message.NotificationAuditEventMessageElement;
import com.quabelor.reb.services.callbacks.CallbackProducerService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.stream.Collectors;

import javax.annotation.Nonnull;

import org.apache.commons.lang3.tuple.Pair;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Collaborators are injected through setters. companyConstantService, auditProducerService and
 * callbackProducerService may be null, and the code checks for that; auditDAO, organizationService
 * and dbMetaDataDAO are used without null checks.
 */
@SuppressWarnings("UnusedDeclaration")
public class AuditServiceImpl extends FoundationObject implements AuditService
{
    /**
     * The logger category is the AuditService interface, not this implementation class.
     */
    private static final Log LOGGER = LogFactory.getLog (AuditService.class);
    /**
     * Upper bound for waitForPersistAndLogWarn; once it passes, the calling save goes on after
     * logging a warning.
     */
    private static final int AUDIT_SERVICE_WAIT_FOR_PERSIST_SECONDS = 20;

    /**
     * The event is logged before delegating, so it is logged even when it is only queued on a
     * bound thread.
     */
    @Override
    public void saveOrUpdateAuditEvent (AuditEvent auditEvent)
    {
        logInfo (AUDIT_EVENT_OCCURRED, auditEvent.toString ());
        saveOrUpdateWithoutLogging(auditEvent);
    }

    /**
     * publishAudit runs first in every case, so an event that is only queued may already have gone
     * to the audit store. The DAO save and the callback happen either now or later in flush().
     */
    @Override
    public void saveOrUpdateWithoutLogging(AuditEvent auditEvent)
    {
        publishAudit(auditEvent);
        List<AuditEvent> deferredAuditEvents = getDeferredAuditEvents ();

        // A non-null list means bind() was called on this thread and unbind() has not; queued
        // events get no DAO save and no callback until flush().
        if (deferredAuditEvents != null)
        {
            deferredAuditEvents.add (auditEvent);
        }
        else
        {
            getAuditDAO ().saveOrUpdateAuditEvent (auditEvent);
            // The callback is posted only after the DAO confirms the save or the wait ends; a
            // timeout or interruption is logged, not thrown.
            waitForPersistAndLogWarn (auditEvent.getId ());
            postCallbackMessage (auditEvent);
        }
    }

    /**
     * Ignores any thread-bound queue and never calls publishAudit, so the event is saved through
     * the DAO's saveOrUpdateNow even on a bound thread and produces no audit-store message.
     */
    @Override
    public void saveOrUpdateNow (AuditEvent auditEvent)
    {
        logInfo (AUDIT_EVENT_OCCURRED, auditEvent.toString ());
        getAuditDAO ().saveOrUpdateNow (auditEvent);
        waitForPersistAndLogWarn(auditEvent.getId());
        postCallbackMessage (auditEvent);
    }

    /**
     * Wraps waitForPersist so that a TimeoutException or InterruptedException becomes a warning,
     * and the callers' save flow goes on to post the callback.
     */
    private void waitForPersistAndLogWarn(long eventId)
    {
        try
        {
            waitForPersist (eventId, AUDIT_SERVICE_WAIT_FOR_PERSIST_SECONDS, TimeUnit.SECONDS);
        }
        // if we timeout or get interrupted just continue on
        catch (TimeoutException | InterruptedException e)
        {
            LOGGER.warn (String.format ("Timeout waiting for persist auditEvent to audit store. " +
                    "eventId=%s timeout=%s", eventId, AUDIT_SERVICE_WAIT_FOR_PERSIST_SECONDS));
        }
    }

    // Data access object used by this service.
    private AuditDAO auditDAO;

    /**
     * Target of publishAudit; when null, no event is sent to the audit store.
     */
    private AuditProducerService auditProducerService;

    /**
     * When null, both callback guards return false and no callbacks are posted.
     */
    private CallbackProducerService callbackProducerService;

    /**
     * Supplies the Organization looked up by an event's org id, both for the customer id in
     * publishAudit and for callback messages.
     */
    private OrganizationService organizationService;

    /**
     * Supplies the per-organization AUDITSTORE_PRODUCER_SERVICE flag; when null, publishAudit
     * never sends.
     */
    private CompanyConstantService companyConstantService;

    /**
     * Used only by isPartitionPruneAvailable.
     */
    private DBMetaDataDAO dbMetaDataDAO;

    public AuditDAO getAuditDAO()
    {
        return auditDAO;
    }

    /**
     * Set the data access object.
     *
     * @param auditDAO the data access object
     */
    public void setAuditDAO(AuditDAO auditDAO)
    {
        this.auditDAO = auditDAO;
    }

    public OrganizationService getOrganizationService()
    {
        return organizationService;
    }

    public void setOrganizationService(OrganizationService organizationService)
    {
        this.organizationService = organizationService;
    }

    public CompanyConstantService getCompanyConstantService()
    {
        return companyConstantService;
    }

    public void setCompanyConstantService(CompanyConstantService companyConstantService)
    {
        this.companyConstantService = companyConstantService;
    }

    /**
     * Events before the first SYSTEM_START are skipped, and the rest are cut into one row per run.
     * Example: [FILE A, SYSTEM_START A, FILE A, SYSTEM_COMPLETE A, SYSTEM_START B] starts at index
     * 1. Row A covers indexes 1 to 3, takes its status from SYSTEM_COMPLETE and returns 4. Row B
     * starts at the last index, so it keeps status FAILURE with no end time, and ptr becomes 5.
     */
    @Override
    public List<SynchronizerAuditRow> getSynchronizationEvents(String organization)
    {
        List<SynchronizerAuditRow> rows = new ArrayList<>();
        List<SynchronizerAuditEvent> synchronizerLevelEvents = getAuditDAO().getSynchronizerLevelEvents(organization);

        int ptr = findFirstSystemStart(synchronizerLevelEvents);

        // If no SYSTEM_START exists, ptr equals the size and an empty list is returned.
        if (ptr != synchronizerLevelEvents.size())
        {
            while (ptr < synchronizerLevelEvents.size())
            {
                SynchronizerAuditRow newRow = new SynchronizerAuditRow();
                // populateRow returns an index at least one past ptr, so every pass moves forward
                // and the loop ends.
                ptr = populateRow(newRow, synchronizerLevelEvents, ptr);
                rows.add(newRow);
            }
        }

        return rows;
    }

    /**
     * Returns the index of the first SYSTEM_START, or events.size() when there is none; an empty
     * list gives 0.
     */
    protected Integer findFirstSystemStart(List<SynchronizerAuditEvent> events)
    {
        Integer ptr = 0;
        while (ptr < events.size())
        {
            SynchronizerAuditEvent sae = events.get(ptr);
            if (sae.getSyncAuditEventType() == AlarmPointSyncAuditEventType.SYSTEM_START)
            {
                return ptr;
            }
            ptr++;
        }

        return events.size();
    }

    /**
     * The status defaults to FAILURE and changes only at a SYSTEM_COMPLETE event, whose status is
     * final. A FILE event records its config file, and the end time follows the last event
     * visited. The scan stops at SYSTEM_COMPLETE, at the last element, or once the synchronization
     * name changes.
     */
    private int populateRow(SynchronizerAuditRow row, List<SynchronizerAuditEvent> events, int ptr)
    {
        SynchronizerAuditEvent startEvent = events.get(ptr);
        String rowSyncName = startEvent.getSynchronizationName();
        SynchronizerAuditEvent currentEvent = events.get(ptr);
        String currentName = currentEvent.getSynchronizationName();

        row.setStartTime(startEvent.getTimestamp());
        row.setSynchronizerName(rowSyncName);
        row.setFinalStatus(AlarmPointSyncStatusType.FAILURE);

        // The size() - 1 bound keeps the following ptr++ inside the list; a start event at the
        // last index yields a row with only a start time and status FAILURE.
        while ((ptr < events.size() - 1) && (currentName.equals(rowSyncName)))
        {
            ptr++;
            currentEvent = events.get(ptr);
            currentName = currentEvent.getSynchronizationName();
            row.setEndTime(currentEvent.getTimestamp());

            AlarmPointSyncAuditEventType currentType = currentEvent.getSyncAuditEventType();

            if (currentType == AlarmPointSyncAuditEventType.FILE)
            {
                row.setFile(currentEvent.getConfigFile());
            }
            else if (currentType == AlarmPointSyncAuditEventType.SYSTEM_COMPLETE)
            {
                row.setEndTime(currentEvent.getTimestamp());

                // SYSTEM_COMPLETE has the highest importance in finding final status of the synchronizer,
                // regardless of latest status by the latest following rows
                row.setFinalStatus(currentEvent.getStatus());
                break;
            }

            row.setEndTime(currentEvent.getTimestamp());
        }

        ptr++;  // Move one event past the end of this sync.
        return ptr;
    }

    @Override
    public List<SynchronizerTableAuditRow> getSynchronizationTableCounts(String synchronizationName)
    {
        return getAuditDAO().getSynchronizationTableCounts(synchronizationName);
    }

    /**
     * When the DAO list fits within totalSyncFailureLimit, it is returned unchanged. Otherwise
     * every error row is kept, plus up to perTypeSyncFailureLimit non-error rows for each sync
     * event type, in the original order. Error rows are not capped, so the result can exceed the
     * total limit. Example with the defaults: 2,500 rows, 100 of them errors and 2,400 non-error
     * rows of one type, give 100 + 200 = 300 rows.
     */
    @Override
    public List<SynchronizerFailureAuditRow> getSynchroniationTableFailures(String synchronizationName,
                                                                            String organization, String tableName)
    {
        List<SynchronizerFailureAuditRow> allFailed = getAuditDAO().getSynchroniationTableFailures(
                                                        synchronizationName, organization, tableName);

        if (allFailed.size() <= totalSyncFailureLimit)
        {
            return allFailed;
        }
        // always include error records
        // Add the others until they hit the perTypeSyncFailureLimit.

        List<SynchronizerFailureAuditRow> trimmed = new ArrayList<>(totalSyncFailureLimit);

        Map<AlarmPointSyncAuditEventType, Integer> counts = new HashMap<>();

        for (SynchronizerFailureAuditRow curr : allFailed)
        {
            if (AlarmPointSyncStatusType.isError(curr.getStatus()))
            {
                trimmed.add(curr);
            }
            else
            {
                Integer count = counts.get(curr.getSyncAuditEventType());
                if (count == null)
                {
                    count = 0;
                }
                // The pre-increment stores the count including this row, so the 200th row of a
                // type is kept and the 201st onward is logged at trace level and dropped.
                counts.put(curr.getSyncAuditEventType(), ++count);
                if (count <= perTypeSyncFailureLimit)
                {
                    trimmed.add(curr);
                }
                else
                {
                    logTrace(LogMessages.SKIPPING_SYNC_FAILURE, curr.getSyncLevel(), curr.getStatus(),
                            curr.getSyncAuditEventType());
                }
            }
        }
        return trimmed;
    }

    @Override
    public UserServiceProviderAuditEvent getLastUserServiceProviderAuditEvent(long userServiceProviderId)
    {
        return getAuditDAO().getLastUserServiceProviderAuditEvent(userServiceProviderId);
    }

    @Override
    public ProtocolServiceProviderAuditEvent getLastProtocolServiceProviderAuditEvent(long protocolProviderId) {
        return getAuditDAO().getLastProtocolServiceProviderAuditEvent(protocolProviderId);
    }

    /**
     * Delegates with conferenceId null, externalConference false, and no protocol provider or
     * event id.
     */
    @Override
    public void savePhoneAuditEvent(String callUid, String countryCode, String phoneNumber, Long personId, Long deviceId, Long ntfnId, Long nodeId, AlarmPointAuditEventType type, String message, Long orgId) {
        savePhoneAuditEvent(callUid, countryCode, phoneNumber, personId, deviceId, ntfnId, nodeId, type, message, null, false, orgId, null, null);
    }

    /**
     * Delegates with protocolProviderId and eventId both null.
     */
    @Override
    public void savePhoneAuditEvent(String callUid, String countryCode, String phoneNumber, Long personId, Long deviceId, Long ntfnId, Long nodeId, AlarmPointAuditEventType type, String message, Long conferenceId, Boolean externalConference, Long orgId) {
    	savePhoneAuditEvent(callUid, countryCode, phoneNumber, personId, deviceId, ntfnId, nodeId, type, message, conferenceId, externalConference, orgId, null, null);
    }

    @Override
    public PhoneCallAuditEvent savePhoneAuditEvent(String callUid, String countryCode, String phoneNumber, Long personId, Long deviceId, Long ntfnId, Long nodeId, AlarmPointAuditEventType type, String message, Long conferenceId, Boolean externalConference, Long orgId, Long protocolProviderId) {
        // Delegates with eventId null.
        return savePhoneAuditEvent(callUid, countryCode, phoneNumber, personId, deviceId, ntfnId, nodeId, type, message, conferenceId, externalConference, orgId, protocolProviderId, null);
    }
    /**
     * Copies each argument onto a new PhoneCallAuditEvent for orgId, then saves it through the
     * event-based overload so that its checks and logging apply.
     */
    @Override
    public PhoneCallAuditEvent savePhoneAuditEvent(String callUid, String countryCode, String phoneNumber, Long personId, Long deviceId, Long ntfnId, Long nodeId, AlarmPointAuditEventType type, String message, Long conferenceId, Boolean externalConference, Long orgId, Long protocolProviderId, Long eventId)
    {
        PhoneCallAuditEvent phoneEvent = new PhoneCallAuditEvent(orgId);
        phoneEvent.setApAuditEventType(type);
        phoneEvent.setAuditMessage(message);
        phoneEvent.setUniqueCallId(callUid);
        phoneEvent.setNodeId(nodeId);
        phoneEvent.setCountry(countryCode);
        phoneEvent.setPhoneNumber(phoneNumber);
        phoneEvent.setPersonId(personId);
        phoneEvent.setDeviceId(deviceId);
        phoneEvent.setNtfnId(ntfnId);
        phoneEvent.setConferenceId(conferenceId);
        phoneEvent.setExternalConference(externalConference);
        phoneEvent.setProtocolProviderId(protocolProviderId);
        phoneEvent.setEventId(eventId);
        return savePhoneAuditEvent(phoneEvent);
    }

    /**
     * An empty call id is logged as an error, and a missing event id on an event that has a
     * notification id is logged as a warning. Neither check stops the save, and the same instance
     * is returned.
     */
    @Override
    public PhoneCallAuditEvent savePhoneAuditEvent(PhoneCallAuditEvent phoneEvent)
    {
        if (StringUtility.isEmptyString(phoneEvent.getUniqueCallId()))
        {
            logError(CALLUID_IS_NULL,phoneEvent.getApAuditEventType(),
                    phoneEvent.getAuditMessage(),phoneEvent.getUniqueCallId(),
                    phoneEvent.getNodeId(),phoneEvent.getPhoneNumber(),
                    phoneEvent.getPersonId(),phoneEvent.getNtfnId(),
                    phoneEvent.getConferenceId(),phoneEvent.isExternalConference(),
                    phoneEvent.getCountry());
        }
        if (phoneEvent.getEventId() == null && phoneEvent.getNtfnId() != null)
        {
            logWarn(EV_IS_NULL_AND_NTFN_NOT_NULL,phoneEvent.getApAuditEventType(),
                    phoneEvent.getAuditMessage(),phoneEvent.getUniqueCallId(),
                    phoneEvent.getNodeId(),phoneEvent.getPhoneNumber(),
                    phoneEvent.getPersonId(),phoneEvent.getNtfnId(),
                    phoneEvent.getConferenceId(),phoneEvent.isExternalConference(),
                    phoneEvent.getCountry());
        }
        saveOrUpdateAuditEvent(phoneEvent);
        return phoneEvent;
    }

    @Override
    public List<DatasyncJobDetailsAuditEvent> getSyncJobDetailsAuditEvent(String synchronizationName)
    {
        return getAuditDAO().getSyncJobDetailsAuditEvent(synchronizationName);
    }

    /**
     * Idempotent: an existing list is kept, so events already queued on this thread survive a
     * second bind().
     */
    @Override
    public void bind()
    {
        if (localQueue.get () == null)
        {
            localQueue.set (new LinkedList<> ());
        }
    }

    /**
     * Does nothing when the thread is unbound or the list is empty. Otherwise it saves the batch
     * in one DAO call, posts a callback for each event, then clears the list in place so the
     * thread stays bound. Unlike the immediate path, it never waits for persistence. If the DAO
     * throws, the clear is skipped and the events stay queued.
     */
    @Override
    public void flush() throws InterruptedException
    {
        List<AuditEvent> deferredAuditEvents = localQueue.get ();

        if (deferredAuditEvents != null && !deferredAuditEvents.isEmpty ())
        {
            getAuditDAO ().saveOrUpdateAuditEvents (deferredAuditEvents);

            deferredAuditEvents.stream ().forEach(i -> postCallbackMessage(i));
            localQueue.get ().clear ();
        }
    }

    /**
     * Delegates to the DAO; the only caller here, waitForPersistAndLogWarn, catches both
     * exceptions.
     */
    @Override
    public void waitForPersist(long eventId, long timeout, TimeUnit units)
            throws TimeoutException, InterruptedException {
        getAuditDAO().waitForPersist(eventId,timeout, units);

    }

    /**
     * Any events still queued are discarded without being saved; later saves on this thread go
     * straight to the DAO.
     */
    @Override
    public void unbind()
    {
        localQueue.remove ();
    }

    private List<AuditEvent> getDeferredAuditEvents()
    {
        return localQueue.get ();
    }

    /**
     * Static, so every instance sees the same list on a given thread; null means the thread is not
     * bound.
     */
    private static final ThreadLocal<List<AuditEvent>> localQueue = new ThreadLocal<> ();

    @Override
    public List<PhoneCallAuditEvent> getPhoneAuditEventsForNotification(long ntfnId)
    {
        return auditDAO.getPhoneAuditEventsForNotification(ntfnId);
    }

    @Override
    public List<NotificationAuditEvent> getNotificationAuditEvent(AlarmPointAuditEventType type, long notificationId)
    {
        return getAuditDAO().getNotificationAuditEvent(type,notificationId);
    }

    @Override
    public List<NotificationAuditEvent> getChildNotificationAuditEvent(AlarmPointAuditEventType type,
                                                                       long notificationId)
    {
        return getAuditDAO().getChildNotificationAuditEvent(type,notificationId);
    }

    @Override
    public RebResponseActionMessage getLastRebFillCountResponseMessage(long eventId)
    {
        return getAuditDAO().getLastRebFillCountResponseMessage(eventId);
    }

    @Override
    public boolean hasResponseWithDelinkInjected(long eventId, long userId) {
        return getAuditDAO().hasResponseWithDelinkInjected(eventId, userId);
    }

    @Override
    public Map.Entry<Long,String> getDelinkAllExceptMeRecipientId(long sourceNtfnId) {
        return getAuditDAO().getDelinkAllExceptMeRecipientId(sourceNtfnId);
    }

    /**
     * Default limits for getSynchroniationTableFailures; the setters below override them.
     */
    private int totalSyncFailureLimit = 2000;
    private int perTypeSyncFailureLimit = 200;

    public void setTotalSyncFailureLimit(int totalSyncFailureLimit)
    {
        this.totalSyncFailureLimit = totalSyncFailureLimit;
    }

    public void setPerTypeSyncFailureLimit(int perTypeSyncFailureLimit)
    {
        this.perTypeSyncFailureLimit = perTypeSyncFailureLimit;
    }

    @Override
    public Long getDeviceForProtocolProvider(long protocolProvider) {
        return getAuditDAO().getDeviceForProtocolProvider(protocolProvider);
    }

    @Override
    public void logAudit(String message) {
        logInfo(AUDIT_EVENT_OCCURRED, message);
    }

    public AuditProducerService getAuditProducerService()
    {
        return auditProducerService;
    }

    public void setAuditProducerService(AuditProducerService auditProducerService)
    {
        this.auditProducerService = auditProducerService;
    }

    public CallbackProducerService getCallbackProducerService()
    {
        return callbackProducerService;
    }

    public void setCallbackProducerService(CallbackProducerService callbackProducerService)
    {
        this.callbackProducerService = callbackProducerService;
    }

    /**
     * Requires a non-null service that reports itself configured; only the batch
     * postCallbackMessages checks this.
     */
    private boolean callbackProducerServiceIsEnabled()
    {
        return callbackProducerService != null && callbackProducerService.isConfigured();
    }

    /**
     * Per-event check; unlike callbackProducerServiceIsEnabled, it does not consult isConfigured.
     */
    private boolean callbackProducerServiceWillProcessAuditEvent(@Nonnull AuditEvent auditEvent)
    {
        return callbackProducerService != null && callbackProducerService.willProcessAuditEvent(auditEvent);
    }

    /**
     * When the callback service accepts the event, the event must carry an org id, since
     * longValue() is called on it to find the Organization passed with the event.
     */
    protected void postCallbackMessage(@Nonnull AuditEvent auditEvent)
    {
        if(callbackProducerServiceWillProcessAuditEvent(auditEvent)) {
            Organization organization = organizationService.getOrganization(auditEvent.getOrgId().longValue());
            callbackProducerService.createIntegrationCallbackMessages(organization, auditEvent);
        }
    }

	/**
	 * Rebuilds a NotificationAuditEvent from each message element and only posts its callback;
	 * these events are neither saved nor published. The whole batch is skipped unless the callback
	 * service is enabled, and recipientId is copied only when non-null, leaving the event's own
	 * default otherwise.
	 */
	@Override
    public void postCallbackMessages(@Nonnull List<NotificationAuditEventMessageElement> elements)
	{
		if (callbackProducerServiceIsEnabled())
		{
			for (NotificationAuditEventMessageElement element : elements)
			{
				NotificationAuditEvent auditEvent = new NotificationAuditEvent();
				auditEvent.setId(element.getId());
				auditEvent.setOrgId(element.getOrgId());
				auditEvent.setApAuditEventType(AlarmPointAuditEventType.fromString(element.getApAuditEventType()));
				auditEvent.setTimestamp(element.getAuditEventCreationDate());
				auditEvent.setEventId(element.getEventId());
				auditEvent.setLastActionUser(element.getLastActionUser());
				auditEvent.setEventStatus(element.getEventStatus());
				auditEvent.setEventCreationDate(element.getEventCreationDate());
				if (element.getRecipientId() != null)
				{
					auditEvent.setRecipientId(element.getRecipientId());
				}
				auditEvent.setPersonId(element.getPersonId());
				auditEvent.setDeviceId(element.getDeviceId());
				auditEvent.setSourceNotificationId(element.getSourceNotificationId());
				auditEvent.setNotificationId(element.getNotificationId());
				auditEvent.setResponse(element.getResponse());
				auditEvent.setAuditMessage(element.getAuditMessage());

				postCallbackMessage(auditEvent);
			}
		}

	}

    /**
     * Sends only when the event and its org id are present, the organization's audit-store
     * constant is true, a producer is set and the event reports itself valid for the audit store.
     * A missing UUID is set on the event object itself before the DAO save in
     * saveOrUpdateWithoutLogging. Any exception, including a failed organization lookup, is logged
     * and swallowed, so the save goes on.
     */
    protected void publishAudit(AuditEvent auditEvent)
    {
        if (auditEvent == null || auditEvent.getOrgId() == null)
        {
            LOGGER.warn(String.format("Unable to send auditEvent to audit store. %s is required.",
                    auditEvent == null ? "Event" : "Org id"));
            return;
        }
        // Check for companyConstant to send AuditStore messages.
        boolean sendAudits = companyConstantService != null && companyConstantService
                .getConstantBooleanValue(auditEvent.getOrgId(), ConstantKey.AUDITSTORE_PRODUCER_SERVICE);

        if (sendAudits && auditProducerService != null && auditEvent.isValidForAuditStore())
        {
            try
            {
                if(auditEvent.getUuid() == null)
                {
                    auditEvent.setUuid(UUID.randomUUID());
                }
                Organization organization = getOrganizationService().getOrganization(auditEvent.getOrgId());
                auditProducerService.produce(organization.getCustomerId(), auditEvent);
            }
            catch (Exception e)
            {
                // just log the exception; sending is 'fire and forget'
                LOGGER.warn("Error during send to audit store.", e);
            }
        }
    }

    @Override
    public void responseDiscarded(long targetNotificationId, long eventId, String response) {
        auditDAO.responseDiscarded(targetNotificationId, eventId, response);
    }

    /**
     * Turns each pair into a minimal NotificationAuditEvent: the left value is the notification
     * id, the right value is the recipient id, and the type is DELINK_PERSON_NOTIFICATION. The DAO
     * receives them as one list.
     */
    @Override
    public void publishToApplePush(List<Pair<Long, Long>> ids, UUID orgUuid) {
        auditDAO.publishToApplePush(ids.stream().map(entry -> {
            NotificationAuditEvent ae = new NotificationAuditEvent();
            ae.setNotificationId(entry.getLeft());
            ae.setApAuditEventType(AlarmPointAuditEventType.DELINK_PERSON_NOTIFICATION);
            ae.setRecipientId(entry.getRight());
            return ae;
        }).collect(Collectors.toList()));
    }

    @Override
    public Boolean isPartitionPruneAvailable() {
        return dbMetaDataDAO.isPartitionPruneAvailable();
    }

    public void setDbMetaDataDAO(DBMetaDataDAO dbMetaDataDAO) {
        this.dbMetaDataDAO = dbMetaDataDAO;
    }
}
