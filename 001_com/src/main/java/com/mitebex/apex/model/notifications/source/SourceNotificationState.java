package com.mitebex.apex.model.notifications.source;

import com.mitebex.apex.audit.AlarmPointAuditEventType;
import com.mitebex.apex.audit.NotificationAuditEvent;
import com.mitebex.apex.component.communication.NotificationCommodity;
import com.mitebex.apex.component.communication.messages.ProcessEventResponseMessage;
import com.mitebex.apex.component.communication.messages.ProcessNotificationEventMessage;
import com.mitebex.apex.model.notifications.Notification;
import com.mitebex.apex.model.notifications.NotificationEvent;
import com.mitebex.apex.model.notifications.NotificationEventImpl;
import com.mitebex.apex.model.notifications.NotificationEventStatus;
import com.mitebex.apex.model.notifications.NotificationState;
import com.mitebex.apex.model.notifications.NotificationVariable;
import com.quabelor.reb.services.deploy.ApplicationMessageService;

import java.util.Date;
import java.util.HashSet;
import java.util.Set;

/**
 * Base class for all SourceNotification algorithmic state elements, implements the "State" portion of the "State" pattern for the SourceNotification hierarchy.
 * 
 * Each of the implemented states (CREATED, SUSPENDED, PROCESSING, COMPLETE) is a nested subclass overriding the events it handles.
 *
 */
public abstract class SourceNotificationState extends NotificationState {
	
    private static final long serialVersionUID = 1L;

	/**
	 * singleton instance representing a CREATED SourceNotificationState
	 */
	public static final SourceNotificationState CREATED 	= new CREATED();
	/**
	 * singleton instance representing a COMPLETE SourceNotificationState
	 */
	public static final SourceNotificationState COMPLETE 	= new COMPLETE();
	/**
	 * singleton instance representing a SUSPENDED SourceNotificationState
	 */
	public static final SourceNotificationState SUSPENDED 	= new SUSPENDED();
	/**
	 * singleton instance representing a PROCESSING SourceNotificationState
	 */
	public static final SourceNotificationState PROCESSING 	= new PROCESSING();
	
	/**
	 * Order matters to values(): CREATED, SUSPENDED, PROCESSING, COMPLETE, which differs from the
	 * declaration order of the constants above.
	 */
	private static final SourceNotificationState[] values = new SourceNotificationState[] {
          CREATED,
          SUSPENDED,
          PROCESSING,
          COMPLETE
      };
	
	/**
	 * returns the array of created SourceNotificationState instances {CREATED, SUSPENDED, PROCESSING, COMPLETE}
	 * @return SourceNotificatonState[]
	 */
	public static SourceNotificationState[] values() {
		// Returns the shared array itself, so a caller that writes into it changes what every
		// later caller sees.
		return values;
	}
	
	/**
	 * broadcast transport batch size, the number of recipient ids above which a batch message is submitted
	 */
	private static final int NOTIFICATION_BATCH_SIZE = 20;
	
	/**
	 * CREATED SourceNotification algorithmic state. Upon publish transitions notification to PROCESSING state
	 */
	private static class CREATED extends SourceNotificationState {
	
		private static final long serialVersionUID = 1L;

		/**
		 * Moves notification to PROCESSING state, and then generates it's children creating messages for each as it goes.
		 * @param notification SourceNotification
		 * @param event NotificationEvent
		 */
		@Override
		public void processPublish(SourceNotification notification, NotificationEvent event){
			
			// State is set before children are built, so a publish arriving during generation is
			// handled by PROCESSING, which regenerates rather than falling to default.
			notification.setState(PROCESSING);
			generateChildren(notification, event);
		}
	}
	
	/**
	 * COMPLETE SourceNotification algorithmic state
	 */
	private static class COMPLETE extends SourceNotificationState {

		private static final long serialVersionUID = 1L;

		/**
		 * if {@link SourceNotification#isInitiationOrConclusion()} is true will generate a {@link ProcessEventResponseMessage} otherwise it falls back to default processing.
		 * @param notification SourceNotification
		 * @param event NotificationEvent
		 */
		@Override
		public void processReceivedResponse(SourceNotification notification, NotificationEvent event){
			// In COMPLETE only initiation or conclusion notifications still forward responses; all
			// others are logged and ignored.
			if (notification.isInitiationOrConclusion()) {
				sendEventToProcessBroker(notification, event);
			} else {
				processDefault(notification, event);
			}
		}
	}
	
	/**
	 * SUSPENDED SourceNotification algorithmic state
	 */
	private static class SUSPENDED extends SourceNotificationState {
		private static final long serialVersionUID = 1L;
	}	
	
	/**
	 * PROCESSING SourceNotification algorithmic state
	 */
	private static class PROCESSING extends SourceNotificationState {
	
		private static final long serialVersionUID = 1L;
	
		/**
		 * PROCESSING forwards every response, delivery and device event to
		 * sendEventToProcessBroker, which decides per status whether anything is posted.
		 */
		@Override
		public void processReceivedResponse(SourceNotification notification, NotificationEvent event){
			
			sendEventToProcessBroker(notification, event);
		}
		
		@Override
		public void processSuccessfulDelivery(SourceNotification notification, NotificationEvent event){
			sendEventToProcessBroker(notification, event);
		}

		@Override
		public void processDeliveryFailure(SourceNotification notification, NotificationEvent event){
			sendEventToProcessBroker(notification, event);
		}

		@Override
		public void processDeviceRead(SourceNotification notification, NotificationEvent event){
			sendEventToProcessBroker(notification, event);
		}
		
		@Override
		public void processDeviceDelivered(SourceNotification notification, NotificationEvent event){
			sendEventToProcessBroker(notification, event);
		}

		@Override
		public void processDeviceAttemptFailure(SourceNotification notification, NotificationEvent event){
			sendEventToProcessBroker(notification, event);
		}
		
		@Override
		public void processPublish(SourceNotification notification, NotificationEvent event){
			
			// Publishing again while PROCESSING stays in PROCESSING and generates a further set of
			// children.
			notification.setState(PROCESSING);
			generateChildren(notification, event);
		}
	}
	
	
	/*
	 * Helper Methods
	 */

	/**
	 * Protected helper method to generate children of a SourceNotification (perform requested publish)
	 * @param notification SourceNotification
	 * @param event NotificationEvent
	 */
	protected void generateChildren(SourceNotification notification, NotificationEvent event) {
	
		/*
		 * Build up notification tree
		 */
		Set<Notification> notifications = notification.publish(event);
		// A set, so a duplicate child id within one batch is sent once.
		Set<Long> targetNotificationIds = new HashSet<>();
		for (Notification notify : notifications) {

			/*
			 * Audit each child notification
			 */
			NotificationAuditEvent auditEvent = NotificationAuditEvent.createEvent(notify, AlarmPointAuditEventType.SOURCE_NOTIFY_RECIPIENT);
			event.getContext().getAuditService().saveOrUpdateAuditEvent(auditEvent);
			
			/*
			 * Post the ids in batched messages
			 */
			targetNotificationIds.add(notify.getId());
			// A batch is posted when it exceeds the size, so full batches carry 21 ids; with 45
			// children, messages carry 21, 21 and 3 ids.
			if (targetNotificationIds.size() > NOTIFICATION_BATCH_SIZE) {

				/*
				 * Build up the message
				 */
				ProcessNotificationEventMessage processEventMessage = new ProcessNotificationEventMessage();
				processEventMessage.getTargetNotificationIds().addAll(targetNotificationIds);
				// Full batches take event id and company from the last child added, while the
				// remainder batch below takes them from the source notification.
				processEventMessage.setEventId(notify.getEventId());
				processEventMessage.setOriginNotificationId(notification.getId());
				processEventMessage.setStatus(NotificationEventStatus.PUBLISH);
				processEventMessage.setCompanyName((notify.getEvent().getDomain()).getOrganization().getName());
				processEventMessage.setIsImmediatePost(true);
				event.getContext().post(processEventMessage);
				
				/*
				 * Reset for next batch (clean up)
				 */
				targetNotificationIds.clear();
			}
		}
		
		/*
		 * Any remaining ids
		 */
		if (!targetNotificationIds.isEmpty()) {
				
			/*
			 * Build up the message
			 */
			ProcessNotificationEventMessage processEventMessage = new ProcessNotificationEventMessage();
			processEventMessage.getTargetNotificationIds().addAll(targetNotificationIds);
			processEventMessage.setEventId(notification.getEventId());
			processEventMessage.setOriginNotificationId(notification.getId());
			processEventMessage.setStatus(NotificationEventStatus.PUBLISH);
			processEventMessage.setIsImmediatePost(true);
			processEventMessage.setCompanyName((notification.getEvent().getDomain()).getOrganization().getName());
			event.getContext().post(processEventMessage);
		}
	}
	
	/**
	 * helper method that posts the event's interaction variables as a response message for the source notification
	 * @param sourceNotification SourceNotification
	 * @param event NotificationEvent
	 */
	protected void sendEventToProcessBroker(SourceNotification sourceNotification, NotificationEvent event){
		// The response event variable is only created when absent, so a value already set by a
		// script is kept.
		if(!event.getScriptObject().variableExists(NotificationVariable.RESPONSE_EVENT.toString())){
			event.getScriptObject().createStrVariable(NotificationVariable.RESPONSE_EVENT.toString(), event.getStatus().toString());
		}
		NotificationCommodity interactionVariables = new NotificationCommodity();
		interactionVariables.convert(event.getScriptObject());
		// Delivery outcomes are reported only when the source notification handles delivery
		// events; otherwise they stop after logging.
		switch (event.getStatus()) {
		case SUCCESSFUL_DELIVERY:
			logDebug(LogMessages.NOTIFICATION_DELIVERED, interactionVariables);
			if (!sourceNotification.isHandleDeliveryEvents()) {
				return;
			}
			break;

		case DELIVERY_FAILURE:
			logDebug(LogMessages.NOTIFICATION_DELIVERY_FAILURE, interactionVariables);
			if (!sourceNotification.isHandleDeliveryEvents()) {
				return;
			}
			break;

		case RECEIVED_RESPONSE:
			if (event.variableExists(NotificationVariable.PERSON_ID
					.toString())) {
				// Long.parseLong throws NumberFormatException if the stored id text is not
				// numeric, before the update date is set.
				Long lastUpdatedRecipientId = Long.parseLong(event
						.getStringValue(NotificationVariable.PERSON_ID
								.toString()));
				sourceNotification
						.setLastUpdateRecipientId(lastUpdatedRecipientId);
			} else if (event.variableExists(NotificationVariable.GROUP_ID
					.toString())) {
				Long lastUpdatedRecipientId = Long.parseLong(event
						.getStringValue(NotificationVariable.GROUP_ID
								.toString()));
				sourceNotification
						.setLastUpdateRecipientId(lastUpdatedRecipientId);
			}

			// The update date is set on every received response, even when neither person nor
			// group id is present.
			sourceNotification.setLastUpdateDate(new java.util.Date());

			logDebug(LogMessages.NOTIFICATION_RECEIVED_RESPONSE,
					interactionVariables);
			ApplicationMessageService applicationMessageService = event
					.getContext().getApplicationMessageService();
			if (sourceNotification.getEvent().isApplicationMessage()) {
				applicationMessageService.handleResponse(sourceNotification,
						event, interactionVariables);
				// Application message responses are handed to the application message service and
				// never produce a ProcessEventResponseMessage.
				return;
			}
			break;

		default:
			break;
		}
		// Repeats the application message check so delivery and other statuses are also not posted
		// for application messages.
		if (sourceNotification.getEvent().isApplicationMessage()) {
			return;
		}

		ProcessEventResponseMessage addToRootMessage = new ProcessEventResponseMessage(
				sourceNotification.getEvent().getIncidentId());
		addToRootMessage.setSourceNotificationId(sourceNotification.getId());
		addToRootMessage.setInteractionVariables(interactionVariables);
		addToRootMessage.setCompanyName((sourceNotification.getEvent()
				.getDomain()).getOrganization().getName());
		event.getContext().post(addToRootMessage);
	}

	/**
	 * Generates an internal notification event associated with the notification.
	 * @param sourceNotification SourceNotification
	 * @param sourceEvent NotificationEvent
	 * @param targetNotification Notification
	 * @param delay long
	 */
	protected void sendEvent(SourceNotification sourceNotification, NotificationEvent sourceEvent, Notification targetNotification, long delay) {
		
		NotificationEvent targetEvent = new NotificationEventImpl();
		targetEvent.setOriginNotificationID( sourceNotification.getId() );
		targetEvent.setTargetNotification( targetNotification );
		targetEvent.setContext( sourceEvent.getContext() );
		targetEvent.setStatus( sourceEvent.getStatus() );
		// The target date is now plus delay; a delay of 0 or below is processed at once on the
		// calling thread below.
		targetEvent.setTargetDate(new Date(System.currentTimeMillis() + delay));
		targetEvent.setCompanyName(sourceEvent.getCompanyName());
		
		// A positive delay queues the event on the context; it is not processed during this call.
		if (delay > 0) {
			sourceEvent.getContext().offer( targetEvent );
		} else {
			targetNotification.process( targetEvent );
		}
	}
	
	
	/*
	 * Method Processing Overrides
	 */
	
	/**
	 * Default processing for notifications, ignores any received broadcast and logs it as a warning.
	 * @param notification Notification
	 * @param event NotificationEvent
	 */
	public void processDefault(Notification notification, NotificationEvent event){
		
		logWarn(LogMessages.NOTIFICATION_DEFAULT, getClass().getName(), event.getStatus());
	}
	
	/**
	 * Responsible for publishing message, Default implementation delegates to default processing
	 * @param notification SourceNotification
	 * @param event NotificationEvent
	 */
	public void processPublish(SourceNotification notification, NotificationEvent event){
		
		processDefault(notification, event);
	}

	/**
	 * Responsible for processing the reception of a response
	 * @param notification SourceNotification
	 * @param event NotificationEvent
	 */
	public void processReceivedResponse(SourceNotification notification, NotificationEvent event){
	
		processDefault(notification, event);
	}
	
	/**
	 * Responsible for processing a successful delivery.
	 * @param notification SourceNotification
	 * @param event NotificationEvent
	 */
	public void processSuccessfulDelivery(SourceNotification notification, NotificationEvent event){
		
		processDefault(notification, event);
	}

	/**
	 * Responsible for processing a failed delivery attempt.
	 * @param notification SourceNotification
	 * @param event NotificationEvent
	 */
	public void processDeliveryFailure(SourceNotification notification, NotificationEvent event){
		
		processDefault(notification, event);
	}
	
	/**
	 * Responsible for processing a failed delivery attempt.
	 * @param notification SourceNotification
	 * @param event NotificationEvent
	 */
	public void processDeviceAttemptFailure(SourceNotification notification, NotificationEvent event){
		
		processDefault(notification, event);
	}

	/**
	* Resends the event to every child notification, unless the notification is COMPLETE,
	* in which case an audit event is recorded instead.
	* 
	* @param notification SourceNotification
	* @param event NotificationEvent
	*/
	public void processRequeue(SourceNotification notification, NotificationEvent event){
		
		// Identity comparison works because each state is a single shared instance.
		if (this == COMPLETE) {
			NotificationAuditEvent auditEvent = NotificationAuditEvent.createEvent(notification, AlarmPointAuditEventType.NOTIFICATION_DELINKED_CANNOT_REQUEUE);
			event.getContext().getAuditService().saveOrUpdateAuditEvent(auditEvent);
		}
		else{
			for( Notification child : notification.getChildren() ){
			
				// A delay of 0 processes each child synchronously, in the iteration order of
				// getChildren().
				sendEvent(notification, event, child, 0);
			}
		}
	}

	/**
	 * Moves the notification to COMPLETE state, deletes its pending notification events and delinks its children.
	 * @param notification SourceNotification
	 * @param event NotificationEvent
	 */
	public void processCompleted(SourceNotification notification, NotificationEvent event){
		
		// State moves to COMPLETE first, so a requeue after this only records the cannot-requeue
		// audit event.
		notification.setState(COMPLETE);
		event.getContext().getNotificationService().deleteAllNotificationEvents(notification.getId());
		delinkChildren(notification, event);
	}
	
	/**
	 * Responsible for processing a delivered event from a provider
	 * @param notification SourceNotification
	 * @param event NotificationEvent
	 */
	public void processProviderDelivered(SourceNotification notification, NotificationEvent event) {
		processDefault(notification, event);
	}
	
	/**
	 * Responsible for processing a device delivered event
	 * @param notification SourceNotification
	 * @param event NotificationEvent
	 */
	public void processDeviceDelivered(SourceNotification notification, NotificationEvent event) {
		processDefault(notification, event);
	}

	/**
	 * Responsible for processing a device read event
	 * @param notification SourceNotification
	 * @param event NotificationEvent
	 */
	public void processDeviceRead(SourceNotification notification, NotificationEvent event) {
		processDefault(notification, event);
	}
	
	/*
	 * Formatting
	 */
	
	/**
	 * Converts an underscore delimited name into a properly formatted name.
	 * @return String formatted name
	 */
	public String getFormattedName() {
	
		StringBuilder buffer = new StringBuilder(getName());
		boolean capitalizeNext = false;
		// Starts at index 1, so the first character keeps its case; for example "SOURCE_NOTIFY"
		// becomes "Source Notify".
		for(int i=1;i<buffer.length();i++) {
			char c = buffer.charAt(i);
			if(c == '_'){
				buffer.setCharAt(i, ' ');
				capitalizeNext = true;
			} else if(capitalizeNext){
				buffer.setCharAt(i, Character.toUpperCase(c));
				capitalizeNext = false;
			} else {
				buffer.setCharAt(i, Character.toLowerCase(c));
			}
		}

		return buffer.toString();
	}
}
