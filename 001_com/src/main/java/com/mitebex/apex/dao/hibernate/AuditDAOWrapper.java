/*
 * Forwards AuditDAO calls to a wrapped delegate so that a subclass can change a few methods
 * without reimplementing the rest. Most methods pass their arguments straight to the delegate and
 * return its result unchanged. The collection save methods route differently: they loop and call
 * this object's own saveOrUpdateAuditEvent, so a subclass that overrides that one method also sees
 * every event saved through the batch methods. The delegate is fixed at construction and shared by
 * all calls, so any state or threading rules belong to the wrapped instance.
 */
package com.mitebex.apex.dao.hibernate;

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
import com.mitebex.apex.dao.AuditDAO;
import com.mitebex.apex.model.Recipient;
import com.mitebex.apex.model.event.Event;
import com.mitebex.apex.model.reports.SynchronizerFailureAuditRow;
import com.mitebex.apex.model.reports.SynchronizerTableAuditRow;
import com.mitebex.apex.web.reports.AuditReportRow;
import com.mitebex.apex.web.reports.NotificationReportRow;
import com.quabelor.reb.helper.NullUtil;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.joda.time.Interval;

/**
 * Wraps an instance of an AuditDAO and forwards API method calls to the encapsulated instance.
 * Useful for extending AuditDAO functionality via delegation without actually wanting to override any particular
 * behavior of an AuditDAO.
 */
public abstract class AuditDAOWrapper implements AuditDAO
{

	/**
	 * Private and assigned only in the constructor, so subclasses cannot replace the delegate and
	 * reach it only through the forwarding methods here.
	 */
	private AuditDAO inner;

	/**
	 * Construct a wrapper for an AuditDAO.
	 *
	 * @param inner The AuditDAO being wrapped.
	 */
	protected AuditDAOWrapper( AuditDAO inner )
	{
		// Checked before it is stored, because none of the forwarding methods below test inner for
		// null themselves.
		NullUtil.assertNotNull( inner, "inner" );
		this.inner = inner;
	}

	@Override
	public void saveOrUpdateAuditEvent( AuditEvent auditEvent )
	{
		inner.saveOrUpdateAuditEvent( auditEvent );
	}

	@Override
	public void saveOrUpdateNow( AuditEvent auditEvent )
	{
		// Calls inner directly, so a subclass override of saveOrUpdateAuditEvent is not applied on
		// this path, unlike in saveOrUpdateAuditEvents.
		inner.saveOrUpdateAuditEvent( auditEvent );
	}

	@Override
	public void saveOrUpdateAuditEvents(Collection<AuditEvent> auditEvents )
	{
		// The collection itself must be present; an empty collection saves nothing. Individual
		// elements are not checked here and reach saveOrUpdateAuditEvent as they are.
		NullUtil.assertNotNull( auditEvents, "auditEvents" );

		for ( AuditEvent auditEvent : auditEvents )
		{
			// Dispatches through this object's own saveOrUpdateAuditEvent rather than inner, so a
			// subclass override runs once per event, in the collection's iteration order.
			saveOrUpdateAuditEvent( auditEvent );
		}
	}

	@Override
	public void saveOrUpdateAuditEventsImmediately(Collection<AuditEvent> auditEvents )
	{
		// Shares the batch path above, so it behaves exactly like saveOrUpdateAuditEvents unless a
		// subclass overrides one of them.
		saveOrUpdateAuditEvents( auditEvents );
	}

	@Override
	public List<AuditReportRow> getEventAuditData(Event event, TimeZone timezone, boolean forMSP, boolean archived)
	{
		// From here through getGrandParentRecipient, each reporting and paging query passes its
		// arguments to the delegate unchanged and in the same order and returns its result as is.
		// Paging, ordering and archive handling belong entirely to the inner DAO.
		return inner.getEventAuditData( event, timezone, forMSP, archived );
	}

	@Override
	public ProtocolServiceProviderAuditEvent getLastProtocolServiceProviderAuditEvent( long protocolServiceProviderId )
	{
		return inner.getLastProtocolServiceProviderAuditEvent( protocolServiceProviderId );
	}

	@Override
	public UserServiceProviderAuditEvent getLastUserServiceProviderAuditEvent(long userServiceProviderId)
	{
		return inner.getLastUserServiceProviderAuditEvent( userServiceProviderId );
	}

	@Override
	public Map<NotificationReportRow, List<NotificationReportRow>> getNotificationDataTree(Event event,
																								 boolean forMSP,
																								 TimeZone timezone,
																								 boolean shouldCheckArchive)
	{
		return inner.getNotificationDataTree( event, forMSP, timezone, shouldCheckArchive );
	}

	@Override
	public Map<Long, List<Long>> getNotificationIdTree(Event event, boolean shouldCheckArchive)
	{
		return inner.getNotificationIdTree( event, shouldCheckArchive );
	}

	@SuppressWarnings( "deprecation" )
	@Override
	public List<ProcessAuditEvent> getProcessAuditEvents(long eventId)
	{
		return inner.getProcessAuditEvents( eventId );
	}

	@Override
	public List<ProcessAuditEvent> getProcessAuditEvents(long eventId,String entityName)
	{
		return inner.getProcessAuditEvents( eventId, entityName );
	}

	@Override
	public List<DatasyncJobDetailsAuditEvent> getSyncJobDetailsAuditEvent(String synchronizationName) {
		return inner.getSyncJobDetailsAuditEvent(synchronizationName);
	}

	@Override
	public List<SynchronizerFailureAuditRow> getSynchroniationTableFailures(String synchronizationName, String organization, String tableName) {
		return inner.getSynchroniationTableFailures(synchronizationName, organization, tableName);
	}

	@Override
	public List<SynchronizerTableAuditRow> getSynchronizationTableCounts(String synchronizationName) {
		return inner.getSynchronizationTableCounts(synchronizationName);
	}

	@Override
	public List<SynchronizerAuditEvent> getSynchronizerLevelEvents(String organization) {
		return inner.getSynchronizerLevelEvents(organization);
	}

	@Override
	public boolean isEventArchived( Event event )
	{
		return inner.isEventArchived( event );
	}

	@Override
	public long getEventReportDataSize(Event event, boolean forMSP, boolean shouldCheckArchive)
	{
		return inner.getEventReportDataSize( event, forMSP, shouldCheckArchive );
	}

	@Override
	public List<AuditReportRow> getEventReportData(Event event, TimeZone timezone, boolean forMSP,
			boolean shouldCheckArchive, int firstResult, int pageSize, boolean ascending )
	{
		return inner.getEventReportData( event, timezone, forMSP, shouldCheckArchive, firstResult, pageSize, ascending );
	}

	@Override
	public int getNextPageNumberForRecipient(Event event, boolean archived, boolean forMSP, long recipientId, long auditEventId,
											 int pageSize, boolean searchForward, boolean ascending )
	{
		return inner.getNextPageNumberForRecipient( event, archived, forMSP, recipientId, auditEventId, pageSize, searchForward, ascending );
	}

	@Override
	public int getNextAuditEventRowIndex(Event event, boolean archived, boolean forMSP, Set<Long> recipientIds, long auditEventId,
			boolean searchForward, boolean ascending )
	{
		return inner.getNextAuditEventRowIndex( event, archived, forMSP, recipientIds, auditEventId, searchForward, ascending );
	}

	@Override
	public int getTotalNumberOfAuditEventsForRecipient(Event event, boolean archived, boolean forMSP, Set<Long> recipientIds)
	{
		return inner.getTotalNumberOfAuditEventsForRecipient( event, archived, forMSP, recipientIds );
	}

	@Override
	public int getNumberOfOlderAuditEventsForRecipient(Event event, boolean archived, boolean forMSP, long recipientId, long boundaryAuditEventId,
			boolean includeBoundaryEvent )
	{
		return inner.getNumberOfOlderAuditEventsForRecipient( event, archived, forMSP, recipientId, boundaryAuditEventId, includeBoundaryEvent );
	}

	@Override
	public int getNumerOfEarlierAuditEventsForRecipient(Event event, boolean archived, boolean forMSP, long recipientId, long boundaryAuditEventId,
			boolean includeBoundaryEvent )
	{
		return inner.getNumerOfEarlierAuditEventsForRecipient( event, archived, forMSP, recipientId, boundaryAuditEventId, includeBoundaryEvent );
	}

	@Override
	public long getEarliestAuditEventId(Event event, boolean archived)
	{
		return inner.getEarliestAuditEventId( event, archived );
	}

	@Override
	public long getOldestAuditEventId(Event event, boolean archived)
	{
		return inner.getOldestAuditEventId( event, archived );
	}

	@Override
	public Recipient getParentRecipient(Event event, boolean archived, boolean forMSP, long auditEventId)
	{
		return inner.getParentRecipient( event, archived, forMSP, auditEventId );
	}

	@Override
	public Recipient getGrandParentRecipient(Event event, boolean archived, boolean forMSP, long auditEventId) {
		return inner.getGrandParentRecipient( event, archived, forMSP, auditEventId );
	}

	@Override
	public void waitForPersist(long eventId, long timeout, TimeUnit timeUnit) throws TimeoutException,
			InterruptedException
	{
		// Blocking and timeout handling happen in the delegate; its TimeoutException and
		// InterruptedException reach the caller unchanged.
		inner.waitForPersist( eventId, timeout, timeUnit );
	}

	@Override
	public List<PhoneCallAuditEvent> getPhoneAuditEventsForNotification( long notificationId )
	{
		return inner.getPhoneAuditEventsForNotification(  notificationId );
	}

	@Override
	public List<NotificationAuditEvent> getNotificationAuditEvent( AlarmPointAuditEventType type, long id )
	{
		return inner.getNotificationAuditEvent( type, id );
	}

	@Override
	public List<NotificationAuditEvent> getChildNotificationAuditEvent( AlarmPointAuditEventType type, long id )
	{
		return inner.getNotificationAuditEvent(type, id);
	}

	@Override
	public RebResponseActionMessage getLastRebFillCountResponseMessage( long eventId )
	{
		return inner.getLastRebFillCountResponseMessage( eventId );
	}

	@Override
	public boolean hasResponseWithDelinkInjected( long eventId, long userId )
	{
		return inner.hasResponseWithDelinkInjected( eventId, userId );
	}

	@Override
	public Long getDeviceForProtocolProvider(long protocolProviderId) {
		return null;
	}

	@Override
	public Map.Entry<Long, String> getDelinkAllExceptMeRecipientId( long eventId )
	{
		return inner.getDelinkAllExceptMeRecipientId( eventId );
	}

	@Override
	public Long getInsertOrderForAuditEvent(Long auditEventId) {
		// Not forwarded: every call through this wrapper fails, whatever the id, so a subclass
		// that needs insert order must override it.
		throw new UnsupportedOperationException();
	}

	@Override
	public List<PhoneCallAuditEvent> getHangUpEventsForCallId( String entityName, String callId )
	{
		return inner.getHangUpEventsForCallId( entityName, callId );
	}

	@Override
	public List<PhoneCallAuditEvent> getHangUpEvents( String entityName, Interval interval )
	{
		return inner.getHangUpEvents( entityName, interval );
	}

	@Override
	public void responseDiscarded( long notificationId, long eventId, String discardMessage )
	{
		// Any side effects of recording a discarded response happen in the delegate; the wrapper
		// adds nothing around the call.
		inner.responseDiscarded( notificationId, eventId, discardMessage );
	}

	@Override
	public void publishToApplePush( List<ProcessAuditEvent> processAuditEvents )
	{
		inner.publishToApplePush( processAuditEvents );
	}
}
