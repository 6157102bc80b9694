package com.mitebex.apex.model.notifications.device;

import com.mitebex.apex.Utf8ResourceBundle;
import com.mitebex.apex.audit.AlarmPointAuditEventType;
import com.mitebex.apex.audit.NotificationAuditEvent;
import com.mitebex.apex.component.communication.NotificationCommodity;
import com.mitebex.apex.model.Contribution;
import com.mitebex.apex.model.Device;
import com.mitebex.apex.model.devices.DeviceType;
import com.mitebex.apex.model.event.EventStatus;
import com.mitebex.apex.model.notifications.DeliveryStatus;
import com.mitebex.apex.model.notifications.Notification;
import com.mitebex.apex.model.notifications.NotificationEvent;
import com.mitebex.apex.model.notifications.NotificationEventContext;
import com.mitebex.apex.model.notifications.NotificationEventImpl;
import com.mitebex.apex.model.notifications.NotificationEventStatus;
import com.mitebex.apex.model.notifications.NotificationFactory;
import com.mitebex.apex.model.notifications.NotificationState;
import com.mitebex.apex.model.notifications.NotificationVariable;
import com.mitebex.apex.model.notifications.live.LiveNotification;
import com.mitebex.apex.model.time.DeviceTimeframe;
import com.mitebex.foundation.interpreter.invoqscript.ScriptObject;
import com.mitebex.foundation.utility.StringUtility;
import com.quabelor.reb.helper.NumberUtil;

import java.text.MessageFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.concurrent.TimeUnit;

/**
 * State model enum for DeviceNotification
 * The default implementations of all the notification processing methods are to log a warning
 * message about receiving the event while in a state that doesn't support it. Most of these
 * default implementations are overridden by the classes extending this state.
 * <p>
 */
public abstract class DeviceNotificationState extends NotificationState {

	/** The Constant serialVersionUID. */
	private static final long serialVersionUID = 1L;

	/** The Constant CREATED. */
	public static final DeviceNotificationState CREATED = new CREATED();

	/** The Constant SUSPENDED. */
	public static final DeviceNotificationState SUSPENDED = new SUSPENDED();

	/** The Constant INACTIVE. */
	public static final DeviceNotificationState INACTIVE = new INACTIVE();

	/** The Constant INACTIVE_SUSPEND. */
	public static final DeviceNotificationState INACTIVE_SUSPEND = new INACTIVE_SUSPEND();

	/** The Constant PROCESSING. */
	public static final DeviceNotificationState PROCESSING = new PROCESSING();

	/** The Constant CREATED_SUSPEND. */
	public static final DeviceNotificationState CREATED_SUSPEND = new CREATED_SUSPEND();

	/** The Constant CREATED_INACTIVE. */
	public static final DeviceNotificationState CREATED_INACTIVE = new CREATED_INACTIVE();

	/** The Constant CREATED_INACTIVE_SUSPEND. */
	public static final DeviceNotificationState CREATED_INACTIVE_SUSPEND = new CREATED_INACTIVE_SUSPEND();

	/** The Constant DELIVERED. */
	public static final DeviceNotificationState DELIVERED = new DELIVERED();

	/** The Constant DELINKED. */
	public static final DeviceNotificationState DELINKED = new DeviceNotificationState.DELINKED();

	/** The Constant RECIPIENT_DELETED. */
	public static final DeviceNotificationState RECIPIENT_DELETED = new RECIPIENT_DELETED();

	/** The Constant ERROR_RESPONSE. */
	private static final String ERROR_RESPONSE = "Error Response";

	/** The error message bundle name, as a resource. */
	private static String ERROR_MESSAGE_BUNDLE = "resources.ui.user_strings";

	/**
	 * The array that contains the values of the enum.
	 */
	private static final DeviceNotificationState[] values = { CREATED, SUSPENDED, INACTIVE, INACTIVE_SUSPEND, PROCESSING,
			CREATED_SUSPEND, CREATED_INACTIVE, CREATED_INACTIVE_SUSPEND, DELIVERED, DELINKED,
			RECIPIENT_DELETED
	};

	/**
	 * Gets the values.
	 *
	 * @return the values
	 */
	public static DeviceNotificationState[] values() {
		return values;
	}

	/**
	 * The notification has been created but not yet published.
	 */
	private static class CREATED extends DeviceNotificationState {

		/** The Constant serialVersionUID. */
		private static final long serialVersionUID = 1L;

		@Override
		public void processPublish(DeviceNotification notification, NotificationEvent event) {
			// The creation audit is saved before the children are published.
			NotificationAuditEvent auditEvent = NotificationAuditEvent.createEvent(notification,
					AlarmPointAuditEventType.DEVICE_NOTIFICATION_CREATED);
			event.getContext().getAuditService().saveOrUpdateAuditEvent(auditEvent);
			generateChildren(notification, event);
			// generateChildren may already have set DELIVERED after a failed publish. This line
			// then overwrites that with PROCESSING.
			notification.setState(PROCESSING);
		}

		@Override
		public void processSuspend(DeviceNotification notification, NotificationEvent event) {
			notification.setState(CREATED_SUSPEND);
		}

		@Override
		public void processCheckCoverage(DeviceNotification notification, NotificationEvent event) {
			// An active device keeps its state and only schedules the next out-of-coverage check.
			// An inactive device schedules the in-coverage check and moves to CREATED_INACTIVE.
			if (notification.getDevice().isActive(new Date())) {
				createOutOfCoverageEvent(notification, event);
			} else {
				createInCoverageEvent(notification, event);
				notification.setState(CREATED_INACTIVE);
			}
		}

		@Override
		public void processDelivered(DeviceNotification notification, NotificationEvent event) {
			// Pending events for this notification are deleted before the state changes, so queued
			// coverage checks do not fire on the delivered notification.
			event.getContext().getNotificationService().deleteAllNotificationEvents(notification.getId());
			notification.setState(DELIVERED);
			notification.setDeliveryStatus(DeliveryStatus.DELIVERED);
			processChildren(notification, event);
		}

		@Override
		public void processReceivedResponse(DeviceNotification notification, NotificationEvent event) {
			EventStatus status = notification.getEvent().getStatus();
			// In CREATED only conclusion notifications bypass the terminated-event check.
			// PROCESSING and DELIVERED also let initiation notifications through.
			if (status != null && status.isTerminated() && !notification.isConclusion()) {
				processDisabledReceivedResponse(notification, event);
			} else {
				processReceivedResponseAndAudit(notification, event);
				event.setStringValue(NotificationVariable.DEVICECLASSIFICATION.toString(),
						notification.getDevice().getType().toString());
				notification.setDeliveryStatus(DeliveryStatus.RESPONDED);
				sendEvent(notification, event, notification.getParent());
			}
		}
	}

	/**
	 * The notification has been published and then suspended.
	 */
	private static class SUSPENDED extends DeviceNotificationState {

		/** The Constant serialVersionUID. */
		private static final long serialVersionUID = 1L;

		@Override
		public void processCheckCoverage(DeviceNotification notification, NotificationEvent event) {
			if (notification.getDevice().isActive(new Date())) {
				createOutOfCoverageEvent(notification, event);
			} else {
				createInCoverageEvent(notification, event);
				notification.setState(INACTIVE_SUSPEND);
			}
		}

		@Override
		public void processResume(DeviceNotification notification, NotificationEvent event) {
			notification.setState(PROCESSING);
			processChildren(notification, event);
		}

		@Override
		public void processDelivered(DeviceNotification notification, NotificationEvent event) {
			event.getContext().getNotificationService().deleteAllNotificationEvents(notification.getId());
			notification.setState(DELIVERED);
			notification.setDeliveryStatus(DeliveryStatus.DELIVERED);
			processChildren(notification, event);
		}

		@Override
		public void processReceivedResponse(DeviceNotification notification, NotificationEvent event) {
			EventStatus status = notification.getEvent().getStatus();
			if (status != null && status.isTerminated()) {
				processDisabledReceivedResponse(notification, event);
			} else {
				processReceivedResponseAndAudit(notification, event);
				event.setStringValue(NotificationVariable.DEVICECLASSIFICATION.toString(),
						notification.getDevice().getType().toString());
				notification.setDeliveryStatus(DeliveryStatus.RESPONDED);
				sendEvent(notification, event, notification.getParent());
			}
		}
	}

	/**
	 * The notification has been published but the device is out of coverage.
	 */
	private static class INACTIVE extends DeviceNotificationState {

		/** The Constant serialVersionUID. */
		private static final long serialVersionUID = 1L;

		@Override
		public void processCheckCoverage(DeviceNotification notification, NotificationEvent event) {
			if (notification.getDevice().isActive(new Date())) {
				createOutOfCoverageEvent(notification, event);
				// On coming back into coverage the children get a fresh RESUME event rather than
				// the CHECK_COVERAGE event.
				NotificationEvent resumeEvent = event.getContext().getNotificationFactory()
						.createNotificationEvent(notification, notification, event.getContext(),
								NotificationEventStatus.RESUME, new Date());
				processChildren(notification, resumeEvent);
				notification.setState(PROCESSING);
			} else {
				createInCoverageEvent(notification, event);
			}
		}

		@Override
		public void processSuspend(DeviceNotification notification, NotificationEvent event) {
			notification.setState(INACTIVE_SUSPEND);
		}

		@Override
		public void processDelivered(DeviceNotification notification, NotificationEvent event) {
			event.getContext().getNotificationService().deleteAllNotificationEvents(notification.getId());
			notification.setState(DELIVERED);
			notification.setDeliveryStatus(DeliveryStatus.DELIVERED);
			processChildren(notification, event);
		}

		@Override
		public void processReceivedResponse(DeviceNotification notification, NotificationEvent event) {
			EventStatus status = notification.getEvent().getStatus();
			if (status != null && status.isTerminated()) {
				processDisabledReceivedResponse(notification, event);
			} else {
				processReceivedResponseAndAudit(notification, event);
				event.setStringValue(NotificationVariable.DEVICECLASSIFICATION.toString(),
						notification.getDevice().getType().toString());
				notification.setDeliveryStatus(DeliveryStatus.RESPONDED);
				sendEvent(notification, event, notification.getParent());
			}
		}
	}

	/**
	 * The notification has been published, the device is out of coverage and it is suspended.
	 */
	private static class INACTIVE_SUSPEND extends DeviceNotificationState {

		/** The Constant serialVersionUID. */
		private static final long serialVersionUID = 1L;

		@Override
		public void processResume(DeviceNotification notification, NotificationEvent parentResumeEvent) {
			notification.setState(INACTIVE);
		}

		@Override
		public void processCheckCoverage(DeviceNotification notification, NotificationEvent event) {
			// Coverage returning while suspended only moves the state to SUSPENDED. The children
			// are resumed later by processResume.
			if (notification.getDevice().isActive(new Date())) {
				createOutOfCoverageEvent(notification, event);
				notification.setState(SUSPENDED);
			} else {
				createInCoverageEvent(notification, event);
			}
		}

		@Override
		public void processDelivered(DeviceNotification notification, NotificationEvent event) {
			event.getContext().getNotificationService().deleteAllNotificationEvents(notification.getId());
			notification.setState(DELIVERED);
			notification.setDeliveryStatus(DeliveryStatus.DELIVERED);
			processChildren(notification, event);
		}

		@Override
		public void processReceivedResponse(DeviceNotification notification, NotificationEvent event) {
			EventStatus status = notification.getEvent().getStatus();
			if (status != null && status.isTerminated()) {
				processDisabledReceivedResponse(notification, event);
			} else {
				processReceivedResponseAndAudit(notification, event);
				event.setStringValue(NotificationVariable.DEVICECLASSIFICATION.toString(),
						notification.getDevice().getType().toString());
				notification.setDeliveryStatus(DeliveryStatus.RESPONDED);
				sendEvent(notification, event, notification.getParent());
			}
		}
	}

	/**
	 * The notification has been published and its children are being processed.
	 */
	private static class PROCESSING extends DeviceNotificationState {

		/** The Constant serialVersionUID. */
		private static final long serialVersionUID = 1L;

		@Override
		public void processCheckCoverage(DeviceNotification notification, NotificationEvent event) {
			if (notification.getDevice().isActive(new Date())) {
				createOutOfCoverageEvent(notification, event);
			} else {
				createInCoverageEvent(notification, event);
				notification.setState(INACTIVE);
				// Going out of coverage while processing builds a SUSPEND event for the children,
				// carrying the in-coverage date from the incoming check.
				NotificationEvent parentSuspendEvent = event.getContext().getNotificationFactory()
						.createNotificationEvent(notification, notification, event.getContext(),
								NotificationEventStatus.SUSPEND, new Date());
				parentSuspendEvent.setInCoverageDate(event.getInCoverageDate());
				processChildren(notification, parentSuspendEvent);
			}
		}

		@Override
		public void processSuspend(DeviceNotification notification, NotificationEvent event) {
			notification.setState(SUSPENDED);
			// The children are only suspended when the source notification does not allow
			// out-of-coverage notifications. Otherwise only this notification's state changes.
			if (!notification.getSourceNotification().isAllowOutOfCoverageNotifications()) {
				processChildren(notification, event);
			}
		}

		@Override
		public void processDelivered(DeviceNotification notification, NotificationEvent event) {
			event.getContext().getNotificationService().deleteAllNotificationEvents(notification.getId());
			notification.setState(DELIVERED);
			notification.setDeliveryStatus(DeliveryStatus.DELIVERED);
			processChildren(notification, event);
		}

		@Override
		public void processReceivedResponse(DeviceNotification notification, NotificationEvent event) {
			EventStatus status = notification.getEvent().getStatus();
			// Initiation and conclusion notifications still accept responses after the event
			// terminates.
			if (status != null && status.isTerminated() && !notification.isInitiationOrConclusion()) {
				processDisabledReceivedResponse(notification, event);
			} else {
				processReceivedResponseAndAudit(notification, event);
				// The device classification is kept when the event already carries one, unlike the
				// other states, which overwrite it.
				if (!event.variableExists(NotificationVariable.DEVICECLASSIFICATION.toString())) {
					event.setStringValue(NotificationVariable.DEVICECLASSIFICATION.toString(),
							notification.getDevice().getType().toString());
				}
				notification.setDeliveryStatus(DeliveryStatus.RESPONDED);
				sendEvent(notification, event, notification.getParent());
			}
		}

		@Override
		public void processDeliveryFailure(DeviceNotification notification, NotificationEvent event) {
			// A delivery failure republishes. Only when nothing can be published is the failure
			// final and reported to both the parent and the source notification.
			Set<Notification> notifications = notification.publish(event);
			if (notifications.isEmpty()) {
				event.setStatus(NotificationEventStatus.DELIVERY_FAILURE);
				notification.setDeliveryStatus(DeliveryStatus.FAILED);
				notification.setState(DELIVERED);
				sendEvent(notification, event, notification.getParent());
				sendEvent(notification, event, notification.getSourceNotification());
			} else {
				// When new children are produced, the source notification is still told of the
				// failure, and each new child gets a fresh PUBLISH event.
				sendEvent(notification, event, notification.getSourceNotification());
				for (Notification child : notifications) {
					// The cast assumes publish returns LiveNotification children; any other type
					// throws ClassCastException.
					LiveNotification liveNotification = (LiveNotification) child;
					NotificationEvent ntfnEvent = new NotificationEventImpl();
					ntfnEvent.setOriginNotificationID(notification.getId());
					ntfnEvent.setTargetNotification(liveNotification);
					ntfnEvent.setStatus(NotificationEventStatus.PUBLISH);
					ntfnEvent.setContext(event.getContext());
					ntfnEvent.setCompanyName(event.getCompanyName());
					liveNotification.process(ntfnEvent);
				}
			}
		}

		@Override
		public void processProviderDelivered(DeviceNotification notification, NotificationEvent event) {
			// Only report success once every live child has been delivered
			boolean allDelivered = true;
			// The loop stops at the first undelivered child. With no children, allDelivered stays
			// true and success is reported at once.
			Iterator<Notification> children = notification.getChildrenIterator();
			while (children.hasNext() && allDelivered) {
				LiveNotification live = (LiveNotification) children.next();
				allDelivered = live.isDelivered();
			}
			if (allDelivered) {
				notification.setDelivered(true);
				notification.setDeliveryStatus(DeliveryStatus.DELIVERED);
				event.setStatus(NotificationEventStatus.SUCCESSFUL_DELIVERY);
				Notification targetNotification = notification.getParent();
				sendEvent(notification, event, targetNotification);
			}
		}

		@Override
		public void processDeviceRead(DeviceNotification notification, NotificationEvent event) {
			sendEvent(notification, event, notification.getSourceNotification());
		}

		@Override
		public void processDeviceDelivered(DeviceNotification notification, NotificationEvent event) {
			// For voice devices a device-delivered event upgrades this notification and its parent
			// to DELIVERED, unless a response has already been recorded, so RESPONDED is never
			// lowered.
			if (notification.getDevice().getType().equals(DeviceType.VOICE)
					&& !notification.getDeliveryStatus().equals(DeliveryStatus.RESPONDED)) {
				notification.setDeliveryStatus(DeliveryStatus.DELIVERED);
				notification.getParent().setDeliveryStatus(DeliveryStatus.DELIVERED);
			}
			sendEvent(notification, event, notification.getSourceNotification());
		}

		@Override
		public void processDeviceAttemptFailure(DeviceNotification notification, NotificationEvent event) {
			sendEvent(notification, event, notification.getSourceNotification());
		}
	}

	/**
	 * The notification has been created and then suspended before being published.
	 */
	private static class CREATED_SUSPEND extends DeviceNotificationState {

		/** The Constant serialVersionUID. */
		private static final long serialVersionUID = 1L;

		@Override
		public void processCheckCoverage(DeviceNotification notification, NotificationEvent event) {
			if (notification.getDevice().isActive(new Date())) {
				createOutOfCoverageEvent(notification, event);
			} else {
				createInCoverageEvent(notification, event);
				notification.setState(CREATED_INACTIVE_SUSPEND);
			}
		}

		@Override
		public void processResume(DeviceNotification notification, NotificationEvent event) {
			// A publish received while suspended is deferred through the publish-on-activate flag.
			// Resume then publishes once and clears the flag.
			if (notification.isPublishOnActivate()) {
				generateChildren(notification, event);
				notification.setPublishOnActivate(false);
				notification.setState(PROCESSING);
			} else {
				notification.setState(CREATED);
			}
		}

		@Override
		public void processPublish(DeviceNotification notification, NotificationEvent event) {
			// Publishing before activation only records the request. The children are generated
			// when the notification becomes active and unsuspended.
			notification.setPublishOnActivate(true);
		}

		@Override
		public void processDelivered(DeviceNotification notification, NotificationEvent event) {
			event.getContext().getNotificationService().deleteAllNotificationEvents(notification.getId());
			notification.setState(DELIVERED);
			notification.setDeliveryStatus(DeliveryStatus.DELIVERED);
			processChildren(notification, event);
		}
	}

	/**
	 * The notification has been created but the device is out of coverage.
	 */
	private static class CREATED_INACTIVE extends DeviceNotificationState {

		/** The Constant serialVersionUID. */
		private static final long serialVersionUID = 1L;

		@Override
		public void processPublish(DeviceNotification notification, NotificationEvent event) {
			notification.setPublishOnActivate(true);
		}

		@Override
		public void processSuspend(DeviceNotification notification, NotificationEvent event) {
			notification.setState(CREATED_SUSPEND);
		}

		@Override
		public void processCheckCoverage(DeviceNotification notification, NotificationEvent event) {
			if (notification.getDevice().isActive(new Date())) {
				createOutOfCoverageEvent(notification, event);
				// When coverage returns, a deferred publish runs now. Otherwise the state goes
				// back to CREATED and waits for a publish.
				if (notification.isPublishOnActivate()) {
					generateChildren(notification, event);
					notification.setPublishOnActivate(false);
					notification.setState(PROCESSING);
				} else {
					notification.setState(CREATED);
				}
			} else {
				createInCoverageEvent(notification, event);
			}
		}

		@Override
		public void processDelivered(DeviceNotification notification, NotificationEvent event) {
			event.getContext().getNotificationService().deleteAllNotificationEvents(notification.getId());
			notification.setState(DELIVERED);
			notification.setDeliveryStatus(DeliveryStatus.DELIVERED);
			processChildren(notification, event);
		}
	}

	/**
	 * The notification has been created, the device is out of coverage and it is suspended.
	 */
	private static class CREATED_INACTIVE_SUSPEND extends DeviceNotificationState {

		/** The Constant serialVersionUID. */
		private static final long serialVersionUID = 1L;

		@Override
		public void processPublish(DeviceNotification notification, NotificationEvent event) {
			notification.setPublishOnActivate(true);
		}

		@Override
		public void processCheckCoverage(DeviceNotification notification, NotificationEvent event) {
			if (notification.getDevice().isActive(new Date())) {
				createOutOfCoverageEvent(notification, event);
				notification.setState(CREATED_SUSPEND);
			} else {
				createInCoverageEvent(notification, event);
			}
		}

		@Override
		public void processResume(DeviceNotification notification, NotificationEvent parentResumeEvent) {
			// Resume keeps the out-of-coverage part, so any deferred publish still waits for a
			// coverage check.
			notification.setState(CREATED_INACTIVE);
		}

		@Override
		public void processDelivered(DeviceNotification notification, NotificationEvent event) {
			event.getContext().getNotificationService().deleteAllNotificationEvents(notification.getId());
			notification.setState(DELIVERED);
			notification.setDeliveryStatus(DeliveryStatus.DELIVERED);
			processChildren(notification, event);
		}
	}

	/**
	 * The notification has been delivered.
	 */
	private static class DELIVERED extends DeviceNotificationState {

		/** The Constant serialVersionUID. */
		private static final long serialVersionUID = 1L;

		@Override
		public void processDelivered(DeviceNotification notification, NotificationEvent event) {
			logDebug(LogMessages.ALREADY_DELIVERED);
		}

		@Override
		public void processReceivedResponse(DeviceNotification notification, NotificationEvent event) {
			EventStatus status = notification.getEvent().getStatus();
			if (!notification.isInitiationOrConclusion() && status != null && status.isTerminated()) {
				processDisabledReceivedResponse(notification, event);
			} else {
				processReceivedResponseAndAudit(notification, event);
				event.setStringValue(NotificationVariable.DEVICECLASSIFICATION.toString(),
						notification.getDevice().getType().toString());
				notification.setDeliveryStatus(DeliveryStatus.RESPONDED);
				sendEvent(notification, event, notification.getParent());
			}
		}
	}

	/**
	 * The notification has been delinked.
	 */
	private static class DELINKED extends DeviceNotificationState {

		/** The Constant serialVersionUID. */
		private static final long serialVersionUID = 1L;

		@Override
		public void processReceivedResponse(DeviceNotification notification, NotificationEvent event) {
			// Every response on a delinked notification gets the error reply.
			processDisabledReceivedResponse(notification, event);
		}

		@Override
		public void processDelinked(DeviceNotification notification, NotificationEvent event) {
			// Already delinked, nothing to do
		}
	}

	/**
	 * The recipient of the notification has been deleted.
	 */
	private static class RECIPIENT_DELETED extends DeviceNotificationState {

		/** The Constant serialVersionUID. */
		private static final long serialVersionUID = 1L;
	}

	/**
	 * {@inheritDoc}
	 */
	public void processDefault(DeviceNotification notification, NotificationEvent event) {

		// Coverage checks that arrive after delivery are expected, because queued checks are not
		// withdrawn, so they are logged at debug rather than warn.
		if (this == DELIVERED && event.getStatus() == NotificationEventStatus.CHECK_COVERAGE) {
			logDebug(LogMessages.DEVICE_DEFAULT, DELIVERED, NotificationEventStatus.CHECK_COVERAGE);
		} else {
			logWarn(LogMessages.DEVICE_DEFAULT, this, event.getStatus());
		}
	}

	/**
	 * Process all children of the given notification.
	 * 
	 * @param notification the device notification to process children for.
	 * @param event the event cause processing to begin.
	 */
	protected void processChildren(DeviceNotification notification, NotificationEvent event) {
		Iterator<Notification> children = notification.getChildrenIterator();
		while (children.hasNext()) {
			Notification child = children.next();
			child.process(event);
		}
	}

	/**
	 * Send an event from a device notification to the notification event interpreter
	 * 
	 * @param deviceNotification the device notification that is calling this method.
	 * @param deviceEvent the event that was responsible for start processing in the device
	 *            notification.
	 * @param targetNotification the notification that will be processing the event.
	 */
	protected void sendEvent(DeviceNotification deviceNotification, NotificationEvent deviceEvent,
			Notification targetNotification) {

		NotificationEvent targetEvent = new NotificationEventImpl();
		targetEvent.setOriginNotificationID(deviceNotification.getId());
		targetEvent.setTargetNotification(targetNotification);
		targetEvent.setContext(deviceEvent.getContext());
		targetEvent.setStatus(deviceEvent.getStatus());
		targetEvent.setCompanyName(deviceEvent.getCompanyName());

		ScriptObject vns = deviceEvent.getScriptObject();

		// DELINKED events require an alternate code path, ignore here (existing functionality)
		if (deviceEvent.getStatus() != NotificationEventStatus.DELINKED) {
			// The DEVICE_* variables are always written, overwriting any earlier value. The
			// RECIPIENT_* and classification variables below are only added when absent, so values
			// set further down the chain are kept.
			vns.createVariable(NotificationVariable.DEVICE_ID.toString(),
					deviceNotification.getRecipient().getId());
			vns.createStrVariable(NotificationVariable.DEVICE_TARGET.toString(),
					deviceNotification.getRecipient().getNotificationTargetName());
			vns.createVariable(NotificationVariable.DEVICE_NOTIFICATION_ID.toString(),
					deviceNotification.getId());
			if (!vns.variableExists(NotificationVariable.RECIPIENT_ID.toString())) {
				vns.createVariable(NotificationVariable.RECIPIENT_ID.toString(),
						deviceNotification.getRecipient().getId());
			}
			if (!vns.variableExists(NotificationVariable.RECIPIENT_TARGET.toString())) {
				vns.createStrVariable(NotificationVariable.RECIPIENT_TARGET.toString(),
						deviceNotification.getRecipient().getNotificationTargetName());
			}
			if (!vns.variableExists(NotificationVariable.RECIPIENT_NOTIFICATION_ID.toString())) {
				vns.createVariable(NotificationVariable.RECIPIENT_NOTIFICATION_ID.toString(),
						deviceNotification.getId());
			}
			if (!vns.variableExists(NotificationVariable.DEVICECLASSIFICATION.toString())) {
				vns.createStrVariable(NotificationVariable.DEVICECLASSIFICATION.toString(),
						deviceNotification.getDevice().getType().toString());
			}
			// Response-related variables are only added for RECEIVED_RESPONSE. REPLY is copied
			// only when the device event has one and the script object does not.
			if (deviceEvent.getStatus() == NotificationEventStatus.RECEIVED_RESPONSE) {
				if (!vns.variableExists(NotificationVariable.RESPONSE_EVENT.toString())) {
					vns.createStrVariable(NotificationVariable.RESPONSE_EVENT.toString(),
							NotificationEventStatus.RECEIVED_RESPONSE.toString());
				}
				if (!vns.variableExists(NotificationVariable.REPLY.toString())
						&& deviceEvent.variableExists(NotificationVariable.REPLY.toString())) {
					vns.createStrVariable(NotificationVariable.REPLY.toString(),
							deviceEvent.getStringValue(NotificationVariable.REPLY.toString()));
				}
				if (!vns.variableExists(NotificationVariable.RESPONDER_SOURCE_NOTIFICATION_ID
						.toString())) {
					vns.createVariable(
							NotificationVariable.RESPONDER_SOURCE_NOTIFICATION_ID.toString(),
							deviceNotification.getSourceNotification().getId());
				}
			}
		}
		// The device event's script object is handed on as-is, so the variables added above are
		// visible on both events.
		targetEvent.setScriptObject(vns);
		logDebug(LogMessages.SEND_EVENT, deviceEvent.getStatus(), targetNotification.getId());
		targetNotification.process(targetEvent);
	}

	/**
	 * Process publish.
	 * 
	 * @param notification the device notification to process.
	 * @param event that tells the notification to process.
	 */
	public void processPublish(DeviceNotification notification, NotificationEvent event) {
		processDefault(notification, event);
	}

	/**
	 * Process delivery failure.
	 * 
	 * @param notification the device notification to process.
	 * @param event that tells the notification to process.
	 */
	public void processDeliveryFailure(DeviceNotification notification, NotificationEvent event) {
		processDefault(notification, event);
	}

	/**
	 * Process received response.
	 * 
	 * @param notification the device notification to process.
	 * @param event that tells the notification to process.
	 */
	public void processReceivedResponse(DeviceNotification notification, NotificationEvent event) {
		processDefault(notification, event);
	}

	/**
	 * Process provider delivered.
	 * 
	 * @param notification the device notification to process.
	 * @param event that tells the notification to process.
	 */
	public void processProviderDelivered(DeviceNotification notification, NotificationEvent event) {
		processDefault(notification, event);
	}

	/**
	 * Process device attempt failure.
	 * 
	 * @param notification the device notification to process.
	 * @param event that tells the notification to process.
	 */
	public void processDeviceAttemptFailure(DeviceNotification notification, NotificationEvent event) {
		processDefault(notification, event);
	}

	/**
	 * Process delivered.
	 * 
	 * @param notification the device notification to process.
	 * @param event that tells the notification to process.
	 */
	public void processDelivered(DeviceNotification notification, NotificationEvent event) {
		// The default delivered handling changes only state and status; it neither deletes queued
		// events nor processes children.
		notification.setState(DELIVERED);
		notification.setDeliveryStatus(DeliveryStatus.DELIVERED);
	}

	/**
	 * Process check coverage.
	 * 
	 * @param notification the device notification to process.
	 * @param event that tells the notification to process.
	 */
	public void processCheckCoverage(DeviceNotification notification, NotificationEvent event) {
		processDefault(notification, event);
	}

	/**
	 * Process suspension message.
	 * 
	 * @param notification the device notification to process.
	 * @param event that tells the notification to process.
	 */
	public void processSuspend(DeviceNotification notification, NotificationEvent event) {
		processDefault(notification, event);
	}

	/**
	 * Process resume.
	 * 
	 * @param notification the device notification to process.
	 * @param event that tells the notification to process.
	 */
	public void processResume(DeviceNotification notification, NotificationEvent event) {
		processDefault(notification, event);
	}

	/**
	 * Process device read.
	 * 
	 * @param notification the device notification to process.
	 * @param event that tells the notification to process.
	 */
	public void processDeviceRead(DeviceNotification notification, NotificationEvent event) {
		processDefault(notification, event);
	}

	/**
	 * Process device delivered by passing the event on to the parent notification.
	 * 
	 * @param notification the device notification to process.
	 * @param event that tells the notification to process.
	 */
	public void processDeviceDelivered(DeviceNotification notification, NotificationEvent event) {
		// The default device-delivered handling forwards to the parent, while PROCESSING forwards
		// to the source notification instead.
		sendEvent(notification, event, notification.getParent());
	}

	/**
	 * This method will create a new DeviceNotification and assigned it to the recipient. Called on
	 * the DeviceNotification that need to be restarted.
	 * 
	 * @param notification the device notification to process.
	 * @param event that tells the notification to process.
	 */
	public void processRedeliver(DeviceNotification notification, NotificationEvent event) {
		// Each device notification is requeued at most once. The copy created below is itself
		// flagged requeued, so a redeliver on it returns here.
		if (notification.isRequeued()) {
			// Requeue was attempted already
			return;
		}
		// A delinked notification is never requeued. A failure audit event is saved instead.
		if (this == DELINKED) {
			NotificationAuditEvent requeueFailureAuditEvent = NotificationAuditEvent.createEvent(
					notification, AlarmPointAuditEventType.NOTIFICATION_DELINKED_CANNOT_REQUEUE);
			event.getContext().getAuditService().saveOrUpdateAuditEvent(requeueFailureAuditEvent);
			return;
		}
		NotificationFactory notificationFactory = event.getContext().getNotificationFactory();
		DeviceNotification requeueDeviceNotification = notificationFactory
				.createDeviceNotification(notification.getRecipient(), notification.getParent(),
						notification.getSourceNotification(), false, true);

		requeueDeviceNotification.setRequeued(true);

		// Reuse the content of the first live child as preconfigured content
		if (notification.getChildren() != null && !notification.getChildren().isEmpty()) {
			Notification live = notification.getChildrenIterator().next();
			if (live.getDeviceContent() != null && !live.getDeviceContent().values().isEmpty()) {
				NotificationCommodity comm = live.getDeviceContent().values().iterator().next();
				requeueDeviceNotification.setPreconfiguredContent(comm.clone());
			}
		}
		// The new notification is saved and audited before the PUBLISH event is processed, so it
		// exists when publishing begins.
		event.getContext().getNotificationService()
				.saveOrUpdateDeviceNotification(requeueDeviceNotification);
		NotificationAuditEvent requeueAuditEvent = NotificationAuditEvent.createEvent(
				requeueDeviceNotification, AlarmPointAuditEventType.NOTIFICATION_REQUEUE);
		event.getContext().getAuditService().saveOrUpdateAuditEvent(requeueAuditEvent);

		NotificationEvent publishEvent = notificationFactory.createNotificationEvent(notification,
				requeueDeviceNotification, event.getContext(), NotificationEventStatus.PUBLISH,
				new Date());
		requeueDeviceNotification.process(publishEvent);
	}

	/**
	 * This method will create a new DeviceNotification, assign it to the recipient and publish it.
	 * Called on the DeviceNotification that need to be restarted.
	 * 
	 * @param notification the device notification to process.
	 * @param event that tells the notification to process.
	 */
	public void processRequeue(DeviceNotification notification, NotificationEvent event) {
		// This follows the same once-only and delinked rules as processRedeliver but copies no
		// preconfigured content.
		if (notification.isRequeued()) {
			// Requeue was attempted already
			return;
		}
		if (this == DELINKED) {
			NotificationAuditEvent requeueFailureAuditEvent = NotificationAuditEvent.createEvent(
					notification, AlarmPointAuditEventType.NOTIFICATION_DELINKED_CANNOT_REQUEUE);
			event.getContext().getAuditService().saveOrUpdateAuditEvent(requeueFailureAuditEvent);
			return;
		}

		NotificationEventContext context = event.getContext();

		NotificationFactory notificationFactory = context.getNotificationFactory();
		DeviceNotification requeueDeviceNotification = notificationFactory
				.createDeviceNotification(notification.getRecipient(), notification.getParent(),
						notification.getSourceNotification(), false, true);

		requeueDeviceNotification.setRequeued(true);
		context.getNotificationService()
				.saveOrUpdateDeviceNotification(requeueDeviceNotification);
		NotificationAuditEvent requeueAuditEvent = NotificationAuditEvent.createEvent(
				requeueDeviceNotification, AlarmPointAuditEventType.NOTIFICATION_REQUEUE);
		event.getContext().getAuditService().saveOrUpdateAuditEvent(requeueAuditEvent);

		NotificationEvent publishEvent = notificationFactory.createNotificationEvent(notification,
				requeueDeviceNotification, context, NotificationEventStatus.PUBLISH, new Date());
		requeueDeviceNotification.process(publishEvent);
	}

	/**
	 * Process event indicating that a notification is delinked.
	 * 
	 * @param notification the device notification to process.
	 * @param event that tells the notification to process.
	 */
	public void processDelinked(DeviceNotification notification, NotificationEvent event) {
		// Queued events are deleted before delinking, so pending coverage checks do not run on the
		// delinked notification.
		event.getContext().getNotificationService().deleteAllNotificationEvents(notification.getId());
		notification.setState(DELINKED);
		// Voice notifications that were already delivered or responded keep that delivery status.
		// All others become CANCELLED.
		if (notification.getDevice().getType().equals(DeviceType.VOICE)
				&& (notification.getDeliveryStatus().equals(DeliveryStatus.DELIVERED)
						|| notification.getDeliveryStatus().equals(DeliveryStatus.RESPONDED))) {
			logDebug(LogMessages.VOICE_DELIVERED_OR_RESPONDED);
		} else {
			notification.setDeliveryStatus(DeliveryStatus.CANCELLED);
		}
		notification.setActive(false);
		delinkChildren(notification, event);
	}

	/**
	 * Returns formatted name with spaces in between words and the words capitalized in a readable
	 * manner.
	 * 
	 * @return A readable version of the enumeration's name.
	 */
	public String getFormattedName() {
		// Character 0 is left as-is and every later character is lowercased unless it follows an
		// underscore. For example, CREATED_INACTIVE gives "Created Inactive".
		StringBuilder buffer = new StringBuilder(getName());
		boolean capitalizeNext = false;
		for (int i = 1; i < buffer.length(); i++) {
			char c = buffer.charAt(i);
			if (c == '_') {
				buffer.setCharAt(i, ' ');
				capitalizeNext = true;
			} else if (capitalizeNext) {
				buffer.setCharAt(i, Character.toUpperCase(c));
				capitalizeNext = false;
			} else {
				buffer.setCharAt(i, Character.toLowerCase(c));
			}
		}
		return buffer.toString();
	}

	/**
	 * Generates chlidren for the device notification. The publish call is made on the given device
	 * notification. The children are then processed. The children in this case are the
	 * LiveNotifications.
	 * 
	 * @param notification the notification that will generate it's children.
	 * @param event the event that triggered the publishing of the notification.
	 */
	protected void generateChildren(DeviceNotification notification, NotificationEvent event) {
		// An empty publish result counts as a delivery failure. The event status is rewritten to
		// DELIVERY_FAILURE and the event is passed to the parent, and the notification ends in
		// DELIVERED with status FAILED.
		Set<Notification> notifications = notification.publish(event);
		if (notifications.isEmpty()) {
			event.setStatus(NotificationEventStatus.DELIVERY_FAILURE);
			notification.setDeliveryStatus(DeliveryStatus.FAILED);
			notification.setState(DELIVERED);
			notification.getParent().process(event);
		} else {
			for (Notification child : notifications) {
				NotificationEvent publishEvent = new NotificationEventImpl();
				publishEvent.setOriginNotificationID(notification.getId());
				publishEvent.setTargetNotification(child);
				publishEvent.setContext(event.getContext());
				publishEvent.setStatus(NotificationEventStatus.PUBLISH);
				// Each child gets its own PUBLISH event dated now, with origin set to this device
				// notification.
				publishEvent.setTargetDate(new Date());
				publishEvent.setCompanyName(event.getCompanyName());
				child.process(publishEvent);
			}
			// The state is set to PROCESSING only after all children have been processed with
			// their publish events.
			notification.setState(PROCESSING);
		}
	}

	/**
	 * Creates a check coverage event for when the device notification is to go out of coverage
	 * next. Does nothing if the device doesn't have any more active timeframes before the
	 * notification ends.
	 * 
	 * @param notification the notification to create the event for.
	 * @param event the event currently being processed.
	 */
	protected void createOutOfCoverageEvent(DeviceNotification notification,
			NotificationEvent event) {
		DeviceTimeframe timeframe = notification.getDevice().getDeviceTimeframe();
		Date endOfPeriod = notification.getSourceNotification().getNotificationEndDate();
		Date endOfTimeframe = timeframe.getOutOfCoverageTime(new Date(), endOfPeriod);
		Date inCoverageDate = timeframe.getNextActiveTimeframe(new Date());
		// No check is queued when there is no further boundary or it falls at or after the
		// notification end date. The notification then keeps its current state until it ends.
		if (endOfTimeframe != null && endOfTimeframe.before(endOfPeriod)) {
			NotificationEvent suspendEvent = new NotificationEventImpl();
			// The stored start of the next shift is cleared because the device is currently in
			// coverage.
			notification.setStartOfNextShift(null);
			suspendEvent.setOriginNotificationID(notification.getId());
			suspendEvent.setTargetNotification(notification);
			NotificationEventContext context = event.getContext();
			suspendEvent.setContext(context);
			suspendEvent.setStatus(NotificationEventStatus.CHECK_COVERAGE);
			// The check is scheduled one second after the computed boundary. For example, a
			// coverage end of 17:00:00.000 gives a target of 17:00:01.000, so the next
			// isActive(new Date()) test falls on the new side of the boundary.
			suspendEvent.setTargetDate(new Date(endOfTimeframe.getTime()
					+ TimeUnit.MILLISECONDS.convert(1, TimeUnit.SECONDS)));
			// The next active timeframe is carried on the event. PROCESSING copies it onto the
			// SUSPEND event it sends to the children.
			suspendEvent.setInCoverageDate(inCoverageDate);
			suspendEvent.setCompanyName(event.getCompanyName());
			context.offer(suspendEvent);
		}
	}

	/**
	 * Creates a check coverage event for when the device notification is to come into coverage
	 * next. Does nothing if the device doesn't have any more active timeframes before the
	 * notification ends.
	 * 
	 * @param notification the notification to create the event for.
	 * @param event the event currently being processed.
	 */
	protected void createInCoverageEvent(DeviceNotification notification, NotificationEvent event) {
		DeviceTimeframe timeframe = notification.getDevice().getDeviceTimeframe();
		Date endOfPeriod = notification.getSourceNotification().getNotificationEndDate();
		Date startOfTimeframe = timeframe.getInCoverageTime(new Date(), endOfPeriod);
		// As with the out-of-coverage case, nothing is scheduled when the next coverage start is
		// missing or not before the notification end date.
		if (startOfTimeframe != null && startOfTimeframe.before(endOfPeriod)) {
			NotificationEvent resumeEvent = new NotificationEventImpl();
			// The start of the next shift is remembered on the notification before the resume
			// check is queued.
			notification.setStartOfNextShift(startOfTimeframe);
			resumeEvent.setOriginNotificationID(notification.getId());
			resumeEvent.setTargetNotification(notification);
			NotificationEventContext context = event.getContext();
			resumeEvent.setContext(context);
			resumeEvent.setStatus(NotificationEventStatus.CHECK_COVERAGE);
			resumeEvent.setTargetDate(new Date(startOfTimeframe.getTime()
					+ TimeUnit.MILLISECONDS.convert(1, TimeUnit.SECONDS)));
			resumeEvent.setCompanyName(event.getCompanyName());
			context.offer(resumeEvent);
		}
	}

	/**
	 * Process a recieved response on a device notification and audit it.
	 * 
	 * @param notification the device notification to process the response for.
	 * @param event the event being processed.
	 */
	protected void processReceivedResponseAndAudit(DeviceNotification notification,
			NotificationEvent event) {
		// A response is recorded only when a REPLY variable is present. Without one the
		// notification gets no response entry, but callers still mark it RESPONDED and forward the
		// event.
		if (event.variableExists(NotificationVariable.REPLY.toString())) {
			String reply = event.getStringValue(NotificationVariable.REPLY.toString());
			Contribution contribution = notification
					.determineResponseContribution(event.getContext(), reply);
			DeviceType deviceType = notification.getDevice().getType();
			notification.addNotificationResponse(reply, new Date(), deviceType, contribution);
		}
	}

	/**
	 * Handler called when a received response has been received and the device is already delinked.
	 * This will inject an error response.
	 * 
	 * @param notification the device notification that is receiving the response.
	 * @param event the notification event to handle.
	 */
	protected void processDisabledReceivedResponse(DeviceNotification notification,
			NotificationEvent event) {
		// Do not save reply if the reply was QUABELOR_REMOVE on an error response panel
		if (ERROR_RESPONSE.equalsIgnoreCase(notification.getEvent().getMessagePanelName())
				&& "QUABELOR_REMOVE".equals(event.getStringValue(NotificationVariable.REPLY.toString()))) {
			return;
		}

		Long eventId = notification.getEvent().getId();
		String message = "";
		if (event.variableExists(NotificationVariable.MESSAGE.toString())) {
			message = event.getStringValue(NotificationVariable.MESSAGE.toString());
		} else {
			// A missing MESSAGE variable is logged, and an empty original message is passed on.
			logWarn(LogMessages.FAILED_TO_GET_PREVIOUS_MSG);
		}

		Locale locale = findLocale(event, notification);
		// The bundle is resolved per responder locale. Every key read below must exist in that
		// bundle, otherwise getString throws a MissingResourceException.
		ResourceBundle errorMessageBundle = Utf8ResourceBundle.getBundle(ERROR_MESSAGE_BUNDLE,
				locale);

		// The reply stored on the notification is preferred. The service's last stored response
		// for this notification and event is only a fallback when none is held in memory.
		String reply = notification.getReply();
		if (reply == null) {
			reply = event.getContext().getNotificationService().getUserLastResponse(
					Long.valueOf(notification.getId()), eventId);
		}

		// The event is either already responded, event has terminated,
		// or was delinked
		String replySubject = null;
		String replyMessage = null;

		// A non-empty earlier reply takes priority over the event status. A responder who already
		// answered gets the "already responded" text even if the event has since terminated.
		if (!StringUtility.isEmptyString(reply)) {
			// already responded, record responder and response.
			// if it's an sms device, change the displayed message
			replySubject = errorMessageBundle.getString("INVALID_RESPONSE_ALREADY_RESPONDED_SUBJECT");
			// Text phone recipients get a variant that also carries the event id, filled as
			// MessageFormat argument {1}. Other device types get only the reply as {0}.
			if (notification.getDevice().getType() == DeviceType.TEXT_PHONE) {
				replyMessage = MessageFormat
						.format(errorMessageBundle
								.getString("INVALID_RESPONSE_RECIPIENT_DELINKED_MSG_WITH_REPLY_SMS"),
								reply, eventId);
			} else {
				replyMessage = MessageFormat.format(errorMessageBundle
						.getString("INVALID_RESPONSE_RECIPIENT_DELINKED_MSG_WITH_REPLY"), reply);
			}
		} else {

			EventStatus eventStatus = notification.getEvent().getStatus();
			// Any status other than ACTIVE or SUSPENDED, including null, is treated as terminated
			// here.
			if (eventStatus != EventStatus.ACTIVE && eventStatus != EventStatus.SUSPENDED) {
				// the event has terminated
				replySubject = errorMessageBundle.getString("INVALID_RESPONSE_EVENT_TERMINATED_SUBJECT");
				replyMessage = MessageFormat.format(
						errorMessageBundle.getString("INVALID_RESPONSE_EVENT_TERMINATED_MSG"),
						eventId);
			} else {
				// The recipient may have been delinked.
				replySubject = errorMessageBundle.getString("INVALID_RESPONSE_RECIPIENT_DELINKED_SUBJECT");
				replyMessage = MessageFormat
						.format(errorMessageBundle.getString("INVALID_RESPONSE_RECIPIENT_DELINKED_MSG"),
								eventId);
			}
		}

		// The error reply goes back to the same device and event id. The earlier message, or an
		// empty string if the MESSAGE variable was absent, is passed as the original text.
		event.getContext().getNotificationService().injectErrorResponse(replySubject, replyMessage,
				eventId, notification.getDevice(), message, notification.getEvent().getCompanyId());
	}

	/**
	 * Finds user's locale based on their preferred language.
	 *
	 * @param event the notification event
	 * @param deviceNotification the user's device notification
	 * @return the user's locale
	 */
	private Locale findLocale(NotificationEvent event, DeviceNotification deviceNotification) {
		String deviceIdStr = event.getStringValue(NotificationVariable.DEVICE_ID.toString());
		// DEVICE_ID is only looked up when it parses as a long. A missing or non-numeric value
		// skips the device service and falls through to the lookup by notification below.
		Device device = NumberUtil.isLong(deviceIdStr)
				? event.getContext().getDeviceService().getDevice(Long.parseLong(deviceIdStr))
				: null;

		if (device == null) {
			Long deviceId = event.getContext().getNotificationService()
					.getDeviceFromNotification(deviceNotification);

			if (deviceId != null) {
				device = event.getContext().getDeviceService().getDevice(deviceId);
			}
		}

		// The locale takes only the owner's preferred language code, with no country part. When no
		// device can be resolved from either the DEVICE_ID variable or the notification service,
		// "en" is used, so the error bundle falls back to its English lookup.
		return new Locale(device != null ? device.getOwner().getPreferredLanguageCode() : "en");
	}
}
