/*
 * Holds the lifecycle of a person notification as a set of state objects: seven singleton
 * subclasses, each overriding only the event handlers that mean something in that state, while
 * every other handler falls through to processDefault, which logs a warning. A caller hands the
 * notification and its event to the handler of the notification's current state, and the handler
 * updates the notification, possibly moves it to another state, and forwards events down to its
 * children or up to its parent through sendEvent. Two flags, publishOnActivate and
 * escalateOnActivate, hold a publish or escalation that arrives while the notification is
 * suspended, so that resume can carry it out.
 */
package com.mitebex.apex.model.notifications.person;

import com.mitebex.apex.audit.AlarmPointAuditEventType;
import com.mitebex.apex.audit.NotificationAuditEvent;
import com.mitebex.apex.component.communication.messages.ProcessNotificationEventMessage;
import com.mitebex.apex.model.Contribution;
import com.mitebex.apex.model.Person;
import com.mitebex.apex.model.devices.DeviceType;
import com.mitebex.apex.model.event.EventStatus;
import com.mitebex.apex.model.notifications.DeliveryStatus;
import com.mitebex.apex.model.notifications.Notification;
import com.mitebex.apex.model.notifications.NotificationEvent;
import com.mitebex.apex.model.notifications.NotificationEventImpl;
import com.mitebex.apex.model.notifications.NotificationEventStatus;
import com.mitebex.apex.model.notifications.NotificationState;
import com.mitebex.apex.model.notifications.NotificationVariable;
import com.mitebex.apex.model.notifications.live.LiveNotificationState;
import com.mitebex.foundation.interpreter.invoqscript.ScriptObject;
import com.mitebex.foundation.utility.StringUtility;

import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.springframework.beans.factory.annotation.Configurable;

@Configurable(value = "personNotificationState")
public abstract class PersonNotificationState extends NotificationState {
	public static final PersonNotificationState CREATED = new CREATED();
	public static final PersonNotificationState SUSPENDED = new SUSPENDED();
	public static final PersonNotificationState PROCESSING = new PROCESSING();
	public static final PersonNotificationState CREATED_SUSPEND = new CREATED_SUSPEND();
	public static final PersonNotificationState DELIVERED = new DELIVERED();
	public static final PersonNotificationState DELINKED = new DELINKED();
	public static final PersonNotificationState RECIPIENT_DELETED = new RECIPIENT_DELETED();
	/**
	 * Order matches the constants above; the array is built after all seven singletons exist, so
	 * no entry is null.
	 */
	private static final PersonNotificationState[] values = new PersonNotificationState[] {
		CREATED, SUSPENDED, PROCESSING, CREATED_SUSPEND, DELIVERED, DELINKED, RECIPIENT_DELETED
	};

	/**
	 * Filled once by the static block below with the names of PROCESSING, SUSPENDED and DELIVERED;
	 * callers compare state names against it rather than state objects.
	 */
	private static HashSet<String> ACTIVE_STATES = new HashSet<String>(16);

	/**
	 * Returns the same array instance on every call, so writing into it changes what later callers
	 * see.
	 */
	public static PersonNotificationState[] values() {
        return values;
    }

	/**
	 * Returns the static set itself rather than a copy, so any change a caller makes affects every
	 * later caller.
	 */
	public static HashSet<String> getActiveStates(){
		return ACTIVE_STATES;
	}

	// Placed between the last and first name of the responder
	private static final String separator = "";

	static {
		// Runs after the singleton fields above are initialised, since static initialisers run in
		// textual order, so getName() is called on constructed objects.
		ACTIVE_STATES.add(PROCESSING.getName());
		ACTIVE_STATES.add(SUSPENDED.getName());
		ACTIVE_STATES.add(DELIVERED.getName());
	}


	///////// Begin customizable behaviors ////////////////

	public void processDefault(
		final PersonNotification personNotification,
		final NotificationEvent event)
	{
		// Fallback for every handler a state does not override: the event is logged with this
		// state and the event status, and the notification is left unchanged.
		logWarn(LogMessages.PERSON_DEFAULT, this, event.getStatus());
	}

	/**
	 * Forwards the same incoming event, unchanged, to every child; states use this to pass
	 * suspend, resume and delivered on to the device notifications below the person.
	 */
	protected void processChildren(
		final PersonNotification personNotification,
		final NotificationEvent event)
	{
		Iterator<Notification> it = personNotification.getChildrenIterator();
		while(it.hasNext()) {
			it.next().process(event);
		}
	}

	/**
	 * Builds a new event aimed at targetNotification and carrying the incoming event's context and
	 * company. A likecron greater than zero is a delay in milliseconds: the event is dated that
	 * far ahead and queued on the context. Zero or a negative value makes the target process it at
	 * once on the current thread; every call in this class passes 0.
	 */
	protected void sendEvent(PersonNotification personNotification,
		NotificationEvent event, Notification targetNotification,
		NotificationEventStatus status, long likecron)
	{
		NotificationEvent childEvent = new NotificationEventImpl();
		childEvent.setOriginNotificationID(personNotification.getId());
		childEvent.setTargetNotification(targetNotification);
		childEvent.setContext(event.getContext());
		childEvent.setStatus(status);
		childEvent.setTargetDate(new Date(System.currentTimeMillis() + likecron));
		childEvent.setCompanyName(event.getCompanyName());

		// The script object returned by the incoming event is filled in and then set on the child
		// event, so the variables written here reach the target.
		ScriptObject scriptObject = event.getScriptObject();
		// A DELINKED event carries no person or response variables; everything in this block is
		// skipped for it.
		if (status != NotificationEventStatus.DELINKED) {
			scriptObject.createVariable(
				NotificationVariable.PERSON_ID.toString(),
				new Long(personNotification.getRecipient().getId())
			);

			scriptObject.createStrVariable(
				NotificationVariable.PERSON_TARGET.toString(),
				personNotification.getRecipient().getNotificationTargetName()
			);

			scriptObject.createVariable(
				NotificationVariable.PERSON_NOTIFICATION_ID.toString(),
				new Long(personNotification.getId())
			);

			// The person variables above are written on every call, but the RECIPIENT_* variables
			// only when absent, so whichever person notification first sets them keeps its values
			// as the event moves on.
			if (!scriptObject.variableExists(NotificationVariable.RECIPIENT_ID.toString())) {
				scriptObject.createVariable(
					NotificationVariable.RECIPIENT_ID.toString(),
					personNotification.getRecipient().getId()
				);
			}
			if (!scriptObject.variableExists(NotificationVariable.RECIPIENT_TARGET.toString())) {
				scriptObject.createStrVariable(
					NotificationVariable.RECIPIENT_TARGET.toString(),
					personNotification.getRecipient().getNotificationTargetName()
				);
			}
			if (!scriptObject.variableExists(NotificationVariable.RECIPIENT_NOTIFICATION_ID.toString())) {
				scriptObject.createVariable(
					NotificationVariable.RECIPIENT_NOTIFICATION_ID.toString(),
					new Long(personNotification.getId())
				);
			}
			// Only response events get the responder variables; every one of them is written only
			// if absent, so values already set further down are kept.
			if (event.getStatus() == NotificationEventStatus.RECEIVED_RESPONSE) {
				if (!scriptObject.variableExists(NotificationVariable.RESPONSE_EVENT.toString())) {
					scriptObject.createStrVariable(NotificationVariable.RESPONSE_EVENT.toString(),
						NotificationEventStatus.RECEIVED_RESPONSE.toString()
					);
				}
				if (!scriptObject.variableExists(NotificationVariable.REPLY.toString())) {
					if (event.variableExists(NotificationVariable.REPLY.toString())) {
						scriptObject.createStrVariable(NotificationVariable.REPLY.toString(),
							event.getStringValue(NotificationVariable.REPLY.toString())
						);
					}
				}
				if (!scriptObject.variableExists(NotificationVariable.RESPONDER_SOURCE_NOTIFICATION_ID.toString())) {
					scriptObject.createVariable(NotificationVariable.RESPONDER_SOURCE_NOTIFICATION_ID.toString(),
						new Long(personNotification.getSourceNotification().getId())
					);
				}
				// With no classification yet present, the response is recorded as coming from a
				// browser, the same default processReceivedResponseAndAudit uses.
				if (!scriptObject.variableExists(
					NotificationVariable.DEVICECLASSIFICATION.toString()))
				{
					scriptObject.createStrVariable(NotificationVariable.DEVICECLASSIFICATION.toString(),
						DeviceType.BROWSER.toString()
					);
				}
				if (!scriptObject.variableExists(NotificationVariable.RESPONDER_TARGET.toString())) {
					scriptObject.createVariable(NotificationVariable.RESPONDER_TARGET.toString(),
						personNotification.getPerson().getTargetName()
					);
				}
				if (!scriptObject.variableExists(NotificationVariable.RESPONDER_TARGET_FULLNAME.toString()))
				{
					Person respondant = personNotification.getPerson();
					assert respondant != null;

					scriptObject.createVariable(NotificationVariable.RESPONDER_TARGET_FULLNAME.toString(),
						respondant.getLastName() + separator +
						respondant.getFirstName()
					);
				}
			}
		}

		// Set after the variables are written, so the child event sees every variable added above.
		childEvent.setScriptObject(scriptObject);

		// Queued events run later through the context; direct processing runs at once, so the
		// target's handlers finish before this method returns.
		if(likecron>0) {
			event.getContext().offer(childEvent);
		} else {
			targetNotification.process(childEvent);
		}
	}

	public void processPublish(final PersonNotification personNotification, final NotificationEvent event)
	{
		processDefault(personNotification, event);
	}

	public void processEscalate(final PersonNotification personNotification, final NotificationEvent event)
	{
		processDefault(personNotification, event);
	}

	public void processDeliveryFailure(final PersonNotification personNotification, final NotificationEvent event)
	{
		processDefault(personNotification, event);
	}

	public void processReceivedResponse(final PersonNotification personNotification, final NotificationEvent event)
	{
		processDefault(personNotification, event);
	}

	public void processSuccessfulDelivery(final PersonNotification personNotification, final NotificationEvent event)
	{
		processDefault(personNotification, event);
	}

	public void processDelivered(final PersonNotification personNotification,
		final NotificationEvent event)
	{
		processDefault(personNotification, event);
	}

	public void processSuspend(final PersonNotification personNotification, final NotificationEvent event)
	{
		processDefault(personNotification, event);
	}

	public void processResume(final PersonNotification personNotification, final NotificationEvent event)
	{
		processDefault(personNotification, event);
	}

	public void processRequeue(final PersonNotification personNotification, final NotificationEvent event)
	{
		// A delinked notification cannot be requeued; an audit record is written and its children
		// get no event.
		if (this == DELINKED) {
			// Audit delink and return.
			NotificationAuditEvent auditEvent = NotificationAuditEvent.createEvent(personNotification, AlarmPointAuditEventType.NOTIFICATION_DELINKED_CANNOT_REQUEUE);
			event.getContext().getAuditService().saveOrUpdateAuditEvent(auditEvent);
			return;
		}

		// The children are copied into a new set first, so the loop walks a snapshot even if
		// forwarding the event changes the notification's own children collection.
		Set<Notification> children = new HashSet<Notification>();
		children.addAll(personNotification.getChildren());
		for(Notification child : children) {
			// Each child gets the requeue event with the incoming status and no delay; all states
			// except DELINKED use this base behaviour.
			sendEvent(personNotification, event, child, event.getStatus(), 0);
		}
	}

	public void processDelinked(final PersonNotification personNotification, final NotificationEvent event) {
		// Pending events for this notification are removed first, so none of them reaches it after
		// it is marked delinked.
		event.getContext().getNotificationService().deleteAllNotificationEvents(personNotification.getId());

		// The notification is marked delinked, cancelled and inactive before the audit record is
		// built, so the record is created from the updated notification.
		personNotification.setState(DELINKED);
		personNotification.setDeliveryStatus(DeliveryStatus.CANCELLED);
		personNotification.setActive(false);

		NotificationAuditEvent auditEvent = NotificationAuditEvent.createEvent(
			personNotification, AlarmPointAuditEventType.DELINK_PERSON_NOTIFICATION);
		event.getContext().getAuditService().saveOrUpdateAuditEvent(auditEvent);

		// Children are delinked last, after this notification's own audit record is saved.
		delinkChildren(personNotification, event);
	}

	public void processPhoneDelivery(final PersonNotification personNotification, final NotificationEvent event)
	{
		processDefault(personNotification, event);
	}



	/**
	 * No overrides: every event except requeue and delink only logs a warning through
	 * processDefault.
	 */
	private static class RECIPIENT_DELETED extends PersonNotificationState {

	}

	private static class DELINKED extends PersonNotificationState {
		/**
		 * Already delinked, so a repeat delink deletes no events and writes no second audit
		 * record.
		 */
		public void processDelinked(final PersonNotification personNotification, final NotificationEvent event) {
			// no op.
		}
	}

	// Publishes cannot happen in DELIVERED state
	private static class DELIVERED extends PersonNotificationState {
		public void processDelivered(final PersonNotification personNotification,
			final NotificationEvent event)
		{
			// A second delivered event is only logged, so children are not reprocessed; publish,
			// suspend and the other events get the base warning.
			logDebug(LogMessages.ALREADY_DELIVERED);
		}

		public void processReceivedResponse(final PersonNotification personNotification,
			final NotificationEvent event)
		{
			processReceivedResponseAndAudit(personNotification, event);
		}
	}

	// Person group notifications are transitions state in the interim
	// between successful suspension of a person notification and the creation
	// of the children notifications.
	private static class CREATED_SUSPEND extends PersonNotificationState {
		/**
		 * If a publish arrived while suspended, the children are generated now and published;
		 * otherwise the notification just returns to CREATED without publishing.
		 */
		public void processResume(final PersonNotification personNotification,
			final NotificationEvent event)
		{
			if (personNotification.isPublishOnActivate()) {
				// Note: This processing is used to resume suspended personNotification notifications.
				// When suspended, we don't publish right away. If upon resume
				// this variable is set, publish the notifications.
				Set<Notification> children = generateChildren(personNotification, event);
				// PROCESSING is set before postGenerateChildrenEvent, which can replace it with
				// DELIVERED when no children were generated.
				personNotification.setState(PROCESSING);
				// The flag is cleared so that a later resume cannot publish the same notification
				// a second time.
				personNotification.setPublishOnActivate(false);
				postGenerateChildrenEvent(children, event, personNotification);
			} else {
				personNotification.setState(CREATED);
			}
		}

		public void processPublish(final PersonNotification personNotification, final NotificationEvent event)
		{
			// The publish is only recorded; processResume above reads this flag and carries it
			// out.
			personNotification.setPublishOnActivate(true);
		}

		public void processReceivedResponse(
			final PersonNotification personNotification,
			final NotificationEvent event)
		{
			processReceivedResponseAndAudit(personNotification,event);
		}

		public void processDelivered(final PersonNotification personNotification,
			final NotificationEvent event) {

			// Pending events are removed before the state change, then delivered is forwarded to
			// every child.
			event.getContext().getNotificationService().deleteAllNotificationEvents(personNotification.getId());

			personNotification.setState(DELIVERED);
			personNotification.setDeliveryStatus(DeliveryStatus.DELIVERED);
			processChildren(personNotification, event);
		}
	}

	private static class PROCESSING extends PersonNotificationState {
		public void processSuspend(final PersonNotification personNotification, final NotificationEvent event) {
			// State is changed before the children are told, so the suspend reaches each child
			// after the person is already SUSPENDED.
			personNotification.setState(SUSPENDED);
			processChildren(personNotification, event);
		}

		public void processEscalate(final PersonNotification personNotification, final NotificationEvent event)
		{
			personNotification.escalateMemberNotifications(event);
		}

		public void processReceivedResponse(final PersonNotification personNotification,
			final NotificationEvent event)
		{
			processReceivedResponseAndAudit(personNotification,event);
		}

		public void processDeliveryFailure(final PersonNotification personNotification,
			final NotificationEvent event)
		{
			// Starts true and becomes false as soon as any grandchild live notification is in a
			// state other than FAILURE. The break leaves only the inner loop, so the remaining
			// device notifications are still scanned. With no children at all the flag stays true
			// and the person is reported as failed.
			boolean allFailed = true;
			for (Notification x : personNotification.getChildren()) {
				for (Notification y : event.getContext().getNotificationService()
					.castToDeviceNotification(x).getChildren())
				{
					if (event.getContext().getNotificationService().getLiveNotificationById(y.getId()).getState() !=
						LiveNotificationState.FAILURE)
					{
						allFailed = false;
						
						break;
					}
				}
			}
			if (allFailed) {
				personNotification.setDelivered(false);
				personNotification.setAttempted(true);
				personNotification.setDeliveryStatus(DeliveryStatus.FAILED);
				// The incoming event is rewritten to DELIVERY_FAILURE, and that status is what
				// sendEvent forwards to the parent.
				event.setStatus(NotificationEventStatus.DELIVERY_FAILURE);
				// Nothing is sent while any device may still deliver; only the last failure
				// reports the person as failed to its parent.
				sendEvent(personNotification, event, personNotification.getParent(), event.getStatus(), 0);
			}
		}

		public void processSuccessfulDelivery(final PersonNotification personNotification,
			final NotificationEvent event)
		{
			// A single successful delivery is enough: the person is marked delivered and the
			// parent is told at once, without checking the other devices.
			personNotification.setDelivered(true);
			personNotification.setAttempted(true);
			personNotification.setDeliveryStatus(DeliveryStatus.DELIVERED);
			event.setStatus(NotificationEventStatus.SUCCESSFUL_DELIVERY);
			sendEvent(personNotification, event, personNotification.getParent(), event.getStatus(), 0);
		}

		public void processDelivered(final PersonNotification personNotification,
			final NotificationEvent event) {

			event.getContext().getNotificationService().deleteAllNotificationEvents(personNotification.getId());
			personNotification.setState(DELIVERED);
			personNotification.setDeliveryStatus(DeliveryStatus.DELIVERED);
			processChildren(personNotification, event);
		}
	}

	private static class SUSPENDED extends PersonNotificationState {
		public void processResume(final PersonNotification personNotification,
			final NotificationEvent event)
		{
			personNotification.setState(PROCESSING);
			// Children are resumed before the held escalation runs, so the escalation acts on
			// device notifications that are already active.
			processChildren(personNotification, event);

			// Note: This processing is used to resume suspended personNotification notifications.
			// When suspended, we don't escalate right away. If upon resume
			// this variable is set, escalate the notifications.
			if (personNotification.isEscalateOnActivate()) {
				personNotification.escalateMemberNotifications(event);
				// Cleared after escalating so a later resume does not escalate again.
				personNotification.setEscalateOnActivate(false);
			}
		}

		public void processEscalate(final PersonNotification personNotification, final NotificationEvent event)
		{
			// Escalation is held rather than run while suspended; processResume performs it.
			personNotification.setEscalateOnActivate(true);
		}

		public void processReceivedResponse(final PersonNotification personNotification,
			final NotificationEvent event)
		{
			processReceivedResponseAndAudit(personNotification, event);
		}

		public void processDelivered(final PersonNotification personNotification,
			final NotificationEvent event) {

			event.getContext().getNotificationService().deleteAllNotificationEvents(personNotification.getId());

			personNotification.setState(DELIVERED);
			personNotification.setDeliveryStatus(DeliveryStatus.DELIVERED);
			processChildren(personNotification, event);
		}
	}

	private static class CREATED extends PersonNotificationState {
		public void processPublish(final PersonNotification personNotification, final NotificationEvent event) {
			// Children are generated before the state changes, then PROCESSING is set and each
			// child gets a publish event.
			Set<Notification> children = generateChildren(personNotification, event);
			personNotification.setState(PROCESSING);
			postGenerateChildrenEvent(children, event, personNotification);
		}

		public void processSuspend(final PersonNotification personNotification, final NotificationEvent event)
		{
			// Moves to CREATED_SUSPEND, where a later publish is held until resume.
			personNotification.setState(CREATED_SUSPEND);
		}

		public void processDelivered(final PersonNotification personNotification,
			final NotificationEvent event) {

			event.getContext().getNotificationService().deleteAllNotificationEvents(personNotification.getId());

			personNotification.setState(DELIVERED);
			personNotification.setDeliveryStatus(DeliveryStatus.DELIVERED);
			// Only this state fills device content when it is delivered, after the state change
			// and before the children are processed.
			personNotification.populateDeviceContent(event.getContext());
			processChildren(personNotification, event);
		}
	}

	/**
	 * Turns the state name into display text: the first character is kept as is, each underscore
	 * becomes a space, the character after it is upper-cased and all others are lower-cased. For
	 * CREATED_SUSPEND, 'C' stays, "REATED" becomes "reated", '_' becomes ' ', 'S' stays upper-case
	 * and "USPEND" becomes "uspend", giving "Created Suspend".
	 */
	public String getFormattedName() {
		StringBuffer buffer = new StringBuffer(getName());

		boolean toNext = false;
		// Starting at 1 leaves the first character untouched, even if it is an underscore.
		for (int i = 1; i < buffer.length(); i++) {
			char c = buffer.charAt(i);
			if (c == '_') {
				buffer.setCharAt(i, ' ');
				toNext = true;
				continue;
			}
			if (toNext) {
				buffer.setCharAt(i, Character.toUpperCase(c));
				toNext = false;
			} else {
				buffer.setCharAt(i, Character.toLowerCase(c));
			}
		}

		return buffer.toString();
	}

	// utility method
	protected Set<Notification> generateChildren(
		final PersonNotification personNotification,
		final NotificationEvent event)
	{
		// publish on the notification returns its new children; those already in the escalation
		// device notifications are left out, so only the remainder is returned and later
		// published.
		Set<Notification> children = personNotification.publish(event);
		Set<Notification> deviceNotifications = new HashSet<Notification>();
		new ProcessNotificationEventMessage();
		for(Notification child : children) {
			if (!personNotification.getEscalationDeviceNotifications().contains(child)) {
				deviceNotifications.add(child);
			}
		}
		return deviceNotifications;
	}

	private static void postGenerateChildrenEvent(
		final Set<Notification> children,
		final NotificationEvent event,
		final PersonNotification personNotification)
	{
		// A null or empty set means nothing could be published, so the person is closed at once as
		// failed and DELIVERED, overriding the PROCESSING state the callers set just before.
		if (children != null && children.size() > 0) {
			for(Notification child : children) {
				// Each child is sent a new PUBLISH event dated now, built by the context's factory
				// with the child passed as both notification arguments, and processed at once.
				child.process(event.getContext().getNotificationFactory()
					.createNotificationEvent(child, child, event.getContext(),
					NotificationEventStatus.PUBLISH, new Date()));
			}
		} else {
			// The incoming event status is set to DELIVERY_FAILURE, so any code that reads this
			// event afterwards sees the failure.
			event.setStatus(NotificationEventStatus.DELIVERY_FAILURE);
			personNotification.setDeliveryStatus(DeliveryStatus.FAILED);
			personNotification.setState(DELIVERED);
		}
	}

	protected void processReceivedResponseAndAudit(
		final PersonNotification personNotification,
		final NotificationEvent event)
	{

		// Set before any other check, so the status becomes RESPONDED even when the event turns
		// out to be terminated below.
		personNotification.setDeliveryStatus(DeliveryStatus.RESPONDED);

		DeviceType deviceType = DeviceType.BROWSER;
		boolean valueReceived = false;
		String value = "";

		// An absent or empty REPLY leaves value as "" and valueReceived false; in that case only
		// the forwarding to the parent and the device audits below still happen.
		if(event.variableExists(NotificationVariable.REPLY.toString())) {
			value = event.getStringValue(NotificationVariable.REPLY.toString());
			if (!StringUtility.isEmptyString(value)) {
				valueReceived = true;
			} else {
				value = "";
			}
		}

		//If this personNotification event is already terminated, audit and return.
		EventStatus eventStatus = personNotification.getEvent().getStatus();
		// When the owning event has ended, the reply is only audited as disabled; no response is
		// recorded and nothing is sent to the parent.
		if (eventStatus != null && eventStatus.isTerminated()) {
			NotificationAuditEvent auditEvent = NotificationAuditEvent.createEvent(
				personNotification, AlarmPointAuditEventType.NOTIFICATION_RESPONSE_DISABLED);
			auditEvent.setAuditMessage(value);
			event.getContext().getAuditService().saveOrUpdateAuditEvent(auditEvent);
			return;
		}

		// The classification is upper-cased before Enum.valueOf, so "voice" becomes VOICE; a name
		// that matches no DeviceType makes valueOf throw IllegalArgumentException. An absent or
		// empty value keeps BROWSER.
		if(event.variableExists(NotificationVariable.DEVICECLASSIFICATION.toString())) {
			String devValue = event.getStringValue(NotificationVariable.DEVICECLASSIFICATION.toString());
			if (!StringUtility.isEmptyString(devValue)) {
				deviceType = DeviceType.valueOf(devValue.toUpperCase());
			}
		}

		if (valueReceived) {
			// The contribution is worked out from the reply text and stored with the reply and the
			// time it arrived, so the notification keeps only its most recent response.
			Contribution contribution = personNotification.determineResponseContribution(event.getContext(), value);
			//update contribution  for personNotification
			personNotification.setLastResponseValue(value);
			personNotification.setLastResponseReceived(new Date());
			personNotification.setLastResponseContribution(contribution);

			//Audit the response
			NotificationAuditEvent auditEvent =
				NotificationAuditEvent.createEvent(personNotification, AlarmPointAuditEventType.NOTIFICATION_RECEIVED_RESPONSE);
			auditEvent.setResponse(value);
			// The token message is filled in only when a contribution was found.
			if (contribution != null) {
				auditEvent.setTokenMessage(contribution.name());
			}
			event.getContext().getAuditService().saveOrUpdateAuditEvent(auditEvent);

			// Only voice, browser and Apple push replies are kept as notification responses; other
			// device types are audited but not added.
			if (deviceType == DeviceType.VOICE || deviceType == DeviceType.BROWSER ||
				deviceType == DeviceType.APPLE_PUSH)
			{
				//Add the NotificationResponse
				personNotification.addNotificationResponse(value, new Date(), deviceType, contribution);
			}
		}

		//Send the response to the parent notification.
		sendEvent(personNotification, event, personNotification.getParent(), event.getStatus(), 0);

		// Read after sendEvent, which may have written variables into this script object.
		ScriptObject sc = event.getScriptObject();
		boolean iOrC = personNotification.isInitiationOrConclusion();

		// The per-device responded audit is written only when DEVICE_NOTIFICATION_ID is absent
		// from the script object, and only for browser, voice or Apple push; any other device type
		// gets none.
		if (!sc.variableExists(NotificationVariable.DEVICE_NOTIFICATION_ID.name())) {
			if (deviceType == DeviceType.BROWSER) {
				NotificationAuditEvent auditEventRcv =
					createRespondedEvent(personNotification, value,
						AlarmPointAuditEventType.PERSON_NOTIFICATION_BROWSER_RESPONDED, iOrC);
				event.getContext().getAuditService().saveOrUpdateAuditEvent(auditEventRcv);
			}

			if (deviceType == DeviceType.VOICE) {
				NotificationAuditEvent auditEventRcv =
					createRespondedEvent(personNotification, value,
						AlarmPointAuditEventType.PERSON_NOTIFICATION_PHONE_RESPONDED, iOrC);
				event.getContext().getAuditService().saveOrUpdateAuditEvent(auditEventRcv);
			}

			if (deviceType == DeviceType.APPLE_PUSH) {
				NotificationAuditEvent auditEventRcv =
					createRespondedEvent(personNotification, value,
						AlarmPointAuditEventType.PERSON_NOTIFICATION_APPLEPUSH_RESPONDED, iOrC);
				event.getContext().getAuditService().saveOrUpdateAuditEvent(auditEventRcv);
			}
		}
	}

	/**
	 * Passes the reply text and the initiation-or-conclusion flag on to the audit event factory,
	 * which the three responded audits above share.
	 */
	private NotificationAuditEvent createRespondedEvent(PersonNotification personNotification, 
		String value, AlarmPointAuditEventType type, boolean iOrC)
	{

		NotificationAuditEvent auditEventRcv =
			NotificationAuditEvent.createEvent(personNotification, type, value, iOrC);
		return auditEventRcv;
	}
}
