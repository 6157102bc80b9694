/*
 * Declares how audit events are written and read back: generic AuditEvent saves, phone call audit
 * records, synchronization job reports, notification and response lookups, and bulk hand-offs of
 * callback messages and push notifications. Writes come in several forms: an asynchronous save, a
 * save without logging, and a saveOrUpdateNow variant. bind, flush, waitForPersist and unbind are
 * declared for controlling pending work. Several queries take a notification id as their key.
 */
package com.mitebex.apex.services.view;

import com.mitebex.apex.audit.AlarmPointAuditEventType;
import com.mitebex.apex.audit.AuditEvent;
import com.mitebex.apex.audit.DatasyncJobDetailsAuditEvent;
import com.mitebex.apex.audit.NotificationAuditEvent;
import com.mitebex.apex.audit.PhoneCallAuditEvent;
import com.mitebex.apex.audit.ProtocolServiceProviderAuditEvent;
import com.mitebex.apex.audit.UserServiceProviderAuditEvent;
import com.mitebex.apex.audit.messages.RebResponseActionMessage;
import com.mitebex.apex.model.reports.SynchronizerAuditRow;
import com.mitebex.apex.model.reports.SynchronizerFailureAuditRow;
import com.mitebex.apex.model.reports.SynchronizerTableAuditRow;
import com.quabelor.domain.message.NotificationAuditEventMessageElement;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import javax.annotation.Nonnull;

import org.apache.commons.lang3.tuple.Pair;

/**
 * Responsible for storing and retrieving audit records.
 * 
 */
public interface AuditService {

	/*
	 * Audit Service Writes
	 */

	/**
	 * Asynchronously persists an {@link AuditEvent}.
	 * 
	 * @param event
	 *            The event to persist
	 */
	public void saveOrUpdateAuditEvent(AuditEvent event);
	
	/**
	 * This version is just like the non-audit version. Do NOT persist this as an audit event.
	 * 
	 * @param event
	 */
	public void saveOrUpdateWithoutLogging(AuditEvent event);

	/**
	 * A third write path next to the asynchronous and non-logging saves above; the interface
	 * leaves its timing to the implementation.
	 */
	public void saveOrUpdateNow(AuditEvent event);

	public List<SynchronizerAuditRow> getSynchronizationEvents(final String jobId);

	public List<SynchronizerTableAuditRow> getSynchronizationTableCounts(final String jobId);

	/**
	 * Narrows the failure rows of one job by sync type and action type, both passed as plain
	 * strings.
	 */
	public List<SynchronizerFailureAuditRow> getSynchroniationTableFailures(final String jobId, String syncType, String actionType);

	public UserServiceProviderAuditEvent getLastUserServiceProviderAuditEvent(final long userId);

	public ProtocolServiceProviderAuditEvent getLastProtocolServiceProviderAuditEvent(final long protocolProviderId);

	/**
	 * Each phone overload adds trailing parameters to the previous one: first answered and
	 * duration, then attemptNumber, then callSessionId. Only the two shortest forms return void;
	 * the two longer forms and the entity overload return the PhoneCallAuditEvent.
	 */
	public void savePhoneAuditEvent(String hostname, String callerId, String phoneNumber, Long notificationId, Long recipientId,
			Long deviceId, Long companyId, AlarmPointAuditEventType eventType, String message, Long timestamp);

	public void savePhoneAuditEvent(String hostname, String callerId, String phoneNumber, Long notificationId, Long recipientId,
			Long deviceId, Long companyId, AlarmPointAuditEventType eventType, String message, Long timestamp, Boolean answered, Long duration);

	public PhoneCallAuditEvent savePhoneAuditEvent(String hostname, String callerId, String phoneNumber, Long notificationId,
												   Long recipientId, Long deviceId, Long companyId, AlarmPointAuditEventType eventType,
												   String message, Long timestamp, Boolean answered, Long duration, Long attemptNumber);

	public PhoneCallAuditEvent savePhoneAuditEvent(String hostname, String callerId, String phoneNumber, Long notificationId,
												   Long recipientId, Long deviceId, Long companyId, AlarmPointAuditEventType eventType,
												   String message, Long timestamp, Boolean answered, Long duration, Long attemptNumber,
                                                   Long callSessionId);

	public PhoneCallAuditEvent savePhoneAuditEvent(PhoneCallAuditEvent phoneCallAuditEvent);

	public List<DatasyncJobDetailsAuditEvent> getSyncJobDetailsAuditEvent(final String status);

	public void bind();

	/**
	 * flush can be interrupted. waitForPersist also declares TimeoutException, and its sleep and
	 * timeout values are both read in the given TimeUnit.
	 */
	public void flush() throws InterruptedException;

	public void waitForPersist(long sleep, long timeout, TimeUnit units) throws TimeoutException, InterruptedException;

	public void unbind();

	public List<PhoneCallAuditEvent> getPhoneAuditEventsForNotification(long notificationId);

	public List<NotificationAuditEvent> getNotificationAuditEvent(AlarmPointAuditEventType type, long parentNotificationId);

	public List<NotificationAuditEvent> getChildNotificationAuditEvent(AlarmPointAuditEventType type, long notificationId);

	public RebResponseActionMessage getLastRebFillCountResponseMessage(final long notificationId);

	public boolean hasResponseWithDelinkInjected(long notificationId, long responseRecipientId);

	/**
	 * Returns an id paired with a string rather than a bare id, so callers read both from the
	 * entry.
	 */
	public Map.Entry<Long, String> getDelinkAllExceptMeRecipientId(long notificationId);

	public Long getDeviceForProtocolProvider(long protocolProviderId);

	/**
	 * Sends a log message to the database if it hasn't already been sent recently.
	 * 
	 * This creates an audit event with a message, and then logs the actual message.
	 * 
	 * @param message
	 */
	public void logAudit(String message);

    void postCallbackMessages(@Nonnull List<NotificationAuditEventMessageElement> messageElements);

    public void responseDiscarded(long notificationId, long recipientId, String bladeServer);

    /**
     * Each pair holds two longs, and the whole list shares a single batch UUID.
     */
    public void publishToApplePush(List<Pair<Long, Long>> applePushNotifications, UUID batchId);

    /**
     * @return whether the audit tables are partitioned and may be pruned by partition
     */
    public Boolean isPartitionPruneAvailable();
}
