/*
 * Runs a group notification through its lifecycle as a state machine with one shared instance per
 * state. Each event handler in the base class logs a warning through processDefault unless a
 * nested state overrides it. The overrides move the GroupNotification to a new state with
 * setState, then publish children, pass the same event to existing children, or relay a new event
 * to the parent through sendEvent. All per-notification data lives in the GroupNotification
 * argument, so the state instances hold nothing but their class. The delivery outcome is worked
 * out in checkAndSetAttempted from child counts supplied by the NotificationService.
 */
package com.mitebex.apex.model.notifications.group;

import com.mitebex.apex.audit.AlarmPointAuditEventType;
import com.mitebex.apex.audit.NotificationAuditEvent;
import com.mitebex.apex.component.communication.messages.ProcessNotificationEventMessage;
import com.mitebex.apex.model.Contribution;
import com.mitebex.apex.model.Recipient;
import com.mitebex.apex.model.devices.DeviceType;
import com.mitebex.apex.model.notifications.DeliveryStatus;
import com.mitebex.apex.model.notifications.Notification;
import com.mitebex.apex.model.notifications.NotificationCategory;
import com.mitebex.apex.model.notifications.NotificationEvent;
import com.mitebex.apex.model.notifications.NotificationEventImpl;
import com.mitebex.apex.model.notifications.NotificationEventStatus;
import com.mitebex.apex.model.notifications.NotificationState;
import com.mitebex.apex.model.notifications.NotificationVariable;
import com.mitebex.apex.services.node.NotificationService;
import com.mitebex.foundation.interpreter.invoqscript.ScriptObject;

import java.util.Date;
import java.util.Iterator;
import java.util.Set;

public abstract class GroupNotificationState extends NotificationState {
	private static final long serialVersionUID = 1L;
	/**
	 * Each state is a single shared instance, and processRequeue tells states apart by identity
	 * (this == DELINKED).
	 */
	public static final GroupNotificationState CREATED = new CREATED();
	public static final GroupNotificationState SUSPENDED = new SUSPENDED();
	public static final GroupNotificationState PROCESSING = new PROCESSING();
	public static final GroupNotificationState CREATED_SUSPEND = new CREATED_SUSPEND();
	public static final GroupNotificationState DELIVERED = new DELIVERED();
	public static final GroupNotificationState DELINKED = new DELINKED();
	public static final GroupNotificationState RECIPIENT_DELETED = new RECIPIENT_DELETED();

	
	/**
	 * Entries are in declaration order, and values() returns this array itself, not a copy.
	 */
	private static final GroupNotificationState[] values = {
		CREATED, SUSPENDED, PROCESSING, CREATED_SUSPEND, 
		DELIVERED, DELINKED , RECIPIENT_DELETED 
	};
	
	public static GroupNotificationState[] values() {
		return values;
	}

	/**
	 * Not yet published. No children exist until publish generates them.
	 */
	private static class CREATED extends GroupNotificationState {
		private static final long serialVersionUID = 1L;

		@Override
		public void processPublish(GroupNotification groupNotification, NotificationEvent event) {
			// The state is set before generateChildren because that call switches to DELINKED when
			// it finds a cycle, and the later setting must win.
			groupNotification.setState(GroupNotificationState.PROCESSING);
			generateChildren(groupNotification, event);
		}

		@Override
		public void processSuspend(GroupNotification groupNotification, NotificationEvent event) {
			// A suspend that arrives before publish goes to CREATED_SUSPEND, which remembers a
			// publish request until the resume.
			groupNotification.setState(CREATED_SUSPEND);
		}
		
		@Override
		public void processDelivered(GroupNotification groupNotification, NotificationEvent event) {
			// Pending events for this group are deleted before it becomes DELIVERED. Unlike the
			// other states, no children are processed here.
			event.getContext().getNotificationService().deleteAllNotificationEvents(groupNotification.getId());
			groupNotification.setState(DELIVERED);
		}		
	}

	/**
	 * Published but paused. Responses are still recorded and relayed to the parent without a
	 * change of state.
	 */
	private static class SUSPENDED extends GroupNotificationState {
		private static final long serialVersionUID = 1L;

		@Override
		public void processResume(GroupNotification groupNotification, NotificationEvent event) {
			groupNotification.setState(GroupNotificationState.PROCESSING);
			// The resume event is passed directly to each existing child. No new children are
			// generated.
			processChildren(groupNotification, event);
		}
		
		@Override
		public void processReceivedResponse(GroupNotification groupNotification, NotificationEvent event) {
			groupNotification.setDeliveryStatus(DeliveryStatus.RESPONDED);	
			processReceivedResponseAndAudit(groupNotification, event);
			sendEvent(groupNotification, event, groupNotification.getParent(), event.getStatus(), 0);			
		}
		
		@Override
		public void processDelivered(GroupNotification groupNotification, NotificationEvent event) {
			event.getContext().getNotificationService().deleteAllNotificationEvents(groupNotification.getId());
			groupNotification.setState(DELIVERED);
			processChildren(groupNotification, event);
		}
	}
	
	/**
	 * Children have been published. Outcome events coming up from children update the group's
	 * status and are passed on to the parent with the same event status and zero delay.
	 */
	private static class PROCESSING extends GroupNotificationState {		
		private static final long serialVersionUID = 1L;

		@Override
		public void processDeliveryFailure(GroupNotification groupNotification, NotificationEvent event) {
			// The attempted flag and delivery status are updated before the event goes upward.
			checkAndSetAttempted(groupNotification, event);	
			sendEvent(groupNotification, event, groupNotification.getParent(), event.getStatus(), 0);
		}
		

		@Override
		public void processReceivedResponse(GroupNotification groupNotification, NotificationEvent event) {
			groupNotification.setDeliveryStatus(DeliveryStatus.RESPONDED);
			processReceivedResponseAndAudit(groupNotification, event);	
			sendEvent(groupNotification, event, groupNotification.getParent(), event.getStatus(), 0);			
		}

		
		@Override
		public void processSuccessfulDelivery(GroupNotification groupNotification, NotificationEvent event) {
			checkAndSetAttempted(groupNotification, event);
			sendEvent(groupNotification, event, groupNotification.getParent(), event.getStatus(), 0);
		}
		
		@Override
		public void processDelivered(GroupNotification groupNotification, NotificationEvent event) {
			event.getContext().getNotificationService().deleteAllNotificationEvents(groupNotification.getId());
			groupNotification.setState(DELIVERED);
			processChildren(groupNotification, event);
		}

		@Override
		public void processSuspend(GroupNotification groupNotification, NotificationEvent event) {
			groupNotification.setState(SUSPENDED);
			// The suspend event is passed on to every child, so the whole subtree pauses.
			processChildren(groupNotification, event);
		}
	}

	/**
	 * Suspended before publishing. A publish only sets the publishOnActivate flag, and the later
	 * resume decides what to do with it.
	 */
	private static class CREATED_SUSPEND extends GroupNotificationState {
		private static final long serialVersionUID = 1L;

		@Override
		public void processPublish(GroupNotification groupNotification, NotificationEvent event) {
			groupNotification.setPublishOnActivate(true);
		}
		
		@Override
		public void processResume(GroupNotification groupNotification, NotificationEvent event) {
			// With the flag set, the resume publishes the way CREATED does and then clears the
			// flag. Without it, the notification returns to CREATED. After a cycle is found, the
			// state ends up DELINKED and not PROCESSING.
			if (groupNotification.isPublishOnActivate()) {
				groupNotification.setState(PROCESSING);
				generateChildren(groupNotification, event);
				groupNotification.setPublishOnActivate(false);
			} else {
				groupNotification.setState(CREATED);
			}
		}
		
		/**
		 * This handler does not record the reply through processReceivedResponseAndAudit. It
		 * relays first and then audits the RESPONDED status as a delivery-state change.
		 */
		@Override
		public void processReceivedResponse(GroupNotification groupNotification, NotificationEvent event) {
			groupNotification.setDeliveryStatus(DeliveryStatus.RESPONDED);		
			sendEvent(groupNotification, event, groupNotification.getParent(), event.getStatus(), 0);
			NotificationAuditEvent auditEvent = NotificationAuditEvent.createEvent(groupNotification,
					AlarmPointAuditEventType.DELIVERY_STATE_CHANGED,
					groupNotification.getDeliveryStatus().toString());
			event.getContext().getAuditService().saveOrUpdateAuditEvent(auditEvent);		
		}

		@Override
		public void processDelivered(GroupNotification groupNotification, NotificationEvent event) {
			event.getContext().getNotificationService().deleteAllNotificationEvents(groupNotification.getId());
			groupNotification.setState(DELIVERED);
			processChildren(groupNotification, event);
		}
	}	

	private static class DELIVERED extends GroupNotificationState {
		private static final long serialVersionUID = 1L;

		@Override
		public void processDelivered(GroupNotification groupNotification, NotificationEvent event) {
			// A repeated delivered event only logs and changes nothing.
			logDebug(LogMessages.GROUP_ALREADY_DELIVERED);
		}

		
		@Override
		public void processReceivedResponse(GroupNotification groupNotification, NotificationEvent event) {
			// Responses that arrive after delivery are still recorded and relayed to the parent.
			groupNotification.setDeliveryStatus(DeliveryStatus.RESPONDED);		
			processReceivedResponseAndAudit(groupNotification, event);	
			sendEvent(groupNotification, event, groupNotification.getParent(), event.getStatus(), 0);
		}

	}

	private static class DELINKED extends GroupNotificationState {
		private static final long serialVersionUID = 1L;

		/**
		 * Left empty so that a second delink writes no further audits and does not delink the
		 * children again.
		 */
		@Override
		public void processDelinked(GroupNotification groupNotification, NotificationEvent event) {
		}
	}


	/**
	 * Overrides nothing, so every event uses the base behaviour. The base processDelinked and
	 * processRequeue still act, and the base processReceivedResponse still records replies.
	 */
	private static class RECIPIENT_DELETED extends GroupNotificationState {
		private static final long serialVersionUID = 1L;
	}
	
	
	public void processDefault(GroupNotification groupNotification, NotificationEvent event) {
		// Logs the current state and the event status that this state does not handle.
		logWarn(LogMessages.GROUP_DEFAULT, this, event.getStatus());
	}

	public void processPublish(GroupNotification groupNotification, NotificationEvent event) {
		processDefault(groupNotification, event);
	}

	public void processDelivered(GroupNotification groupNotification, NotificationEvent event) {
		processDefault(groupNotification, event);
	}

	public void processDeliveryFailure(GroupNotification groupNotification, NotificationEvent event) {
		processDefault(groupNotification, event);
	}

	/**
	 * CREATED, DELINKED and RECIPIENT_DELETED reach this base version. After the warning it still
	 * records a reply, but only when REPLY is present and DEVICECLASSIFICATION is absent.
	 */
	public void processReceivedResponse(GroupNotification groupNotification, NotificationEvent event) {
		processDefault(groupNotification, event);
		
		// Device type defaults to BROWSER when no device classification is given.
		DeviceType deviceType = DeviceType.BROWSER;
		if(event.variableExists(NotificationVariable.DEVICECLASSIFICATION.toString())) {
			// Enum valueOf needs the exact name of a DeviceType constant and throws
			// IllegalArgumentException for any other string.
			deviceType = DeviceType.valueOf(event.getStringValue(NotificationVariable.DEVICECLASSIFICATION.toString()));
		}
		
		if (event.variableExists(NotificationVariable.REPLY.toString())
				&& !event.variableExists(NotificationVariable.DEVICECLASSIFICATION.toString())) {
			
			String response = event.getStringValue(NotificationVariable.REPLY.toString());
			Contribution contribution = groupNotification.determineResponseContribution(event.getContext(), response);
			groupNotification.addNotificationResponse(response, new Date(), deviceType, contribution);
			
		}
	}

	public void processSuccessfulDelivery(GroupNotification groupNotification, NotificationEvent event) {
		processDefault(groupNotification, event);
	}

	public void processSuspend(GroupNotification groupNotification, NotificationEvent event) {
		processDefault(groupNotification, event);
	}

	public void processEscalate(GroupNotification groupNotification, NotificationEvent event) {
		processDefault(groupNotification, event);

	}

	public void processResume(GroupNotification groupNotification, NotificationEvent event) {
		processDefault(groupNotification, event);

	}

	public void processDelinked(GroupNotification groupNotification, NotificationEvent event) {
		// The status is captured first so that a DELIVERY_STATE_CHANGED audit is written only when
		// CANCELLED differs from it. For example, a group that is already CANCELLED gets only the
		// delink audit.
		DeliveryStatus initialDeliveryStatus = groupNotification.getDeliveryStatus();

		// Pending events are removed before the state change, so nothing queued for this group is
		// handled after the delink.
		event.getContext().getNotificationService().deleteAllNotificationEvents(groupNotification.getId());
		groupNotification.setState(DELINKED);

		groupNotification.setDeliveryStatus(DeliveryStatus.CANCELLED);

		groupNotification.setActive(false);

		NotificationAuditEvent delinkAuditEvent = NotificationAuditEvent.createEvent(groupNotification,
				AlarmPointAuditEventType.DELINK_GROUP_NOTIFICATION);
		event.getContext().getAuditService().saveOrUpdateAuditEvent(delinkAuditEvent);

		if (groupNotification.getDeliveryStatus() != initialDeliveryStatus) {
			NotificationAuditEvent auditEvent = NotificationAuditEvent.createEvent(groupNotification,
					AlarmPointAuditEventType.DELIVERY_STATE_CHANGED,
					groupNotification.getDeliveryStatus().toString());
			event.getContext().getAuditService().saveOrUpdateAuditEvent(auditEvent);	
		}
		
		delinkChildren(groupNotification, event);
	}

	public void processRequeue(GroupNotification groupNotification, NotificationEvent event) {
		// A delinked group refuses the requeue and records an audit. Every other state,
		// RECIPIENT_DELETED included, forwards the event status to each child with zero delay.
		if (this == DELINKED) {
			NotificationAuditEvent auditEvent = NotificationAuditEvent.createEvent(groupNotification,
					AlarmPointAuditEventType.NOTIFICATION_DELINKED_CANNOT_REQUEUE);
			event.getContext().getAuditService().saveOrUpdateAuditEvent(auditEvent);
		} else {
			for (Notification notification : groupNotification.getChildren()) {
				sendEvent(groupNotification, event, notification, event.getStatus(), 0);
			}
		}
	}

	protected void processChildren(GroupNotification groupNotification, NotificationEvent event) {
		// Children run the same event object synchronously in iteration order. Nothing is queued.
		Iterator<Notification> it = groupNotification.getChildrenIterator();
		while (it.hasNext()) {
			Notification child = it.next();
			child.process(event);
		}
	}
	
	/**
	 * Builds a new event aimed at targetNotification with this group as its origin and queues it
	 * on the group event's context. The target date is the current time plus delay in
	 * milliseconds, so 0 means due at once.
	 */
	protected void sendEvent(GroupNotification groupNotification, NotificationEvent groupEvent, 
			Notification targetNotification, NotificationEventStatus targetEventStatus, long delay) {
		NotificationEvent targetEvent = new NotificationEventImpl();
		targetEvent.setOriginNotificationID(groupNotification.getId());
		targetEvent.setTargetNotification(targetNotification);
		targetEvent.setContext(groupEvent.getContext());
		targetEvent.setStatus(targetEventStatus);
		targetEvent.setTargetDate(new Date(System.currentTimeMillis() + delay));
		targetEvent.setCompanyName(groupEvent.getCompanyName());

		// The group event's own ScriptObject is changed and attached to the new event, so the
		// variables added here are also visible on groupEvent.
		ScriptObject vns = groupEvent.getScriptObject();

		// A DELINKED event carries no group or recipient variables.
		if(targetEventStatus != NotificationEventStatus.DELINKED) {
			// The three GROUP_ variables are written on every call. Each group level therefore
			// sets them to itself as the event moves upward.
			vns.createVariable(NotificationVariable.GROUP_ID.toString(), groupNotification.getRecipient().getId());
			vns.createStrVariable(NotificationVariable.GROUP_TARGET.toString(), groupNotification.getRecipient().getNotificationTargetName());
			vns.createVariable(NotificationVariable.GROUP_NOTIFICATION_ID.toString(), groupNotification.getId());
			
			// The RECIPIENT_ variables are written only when absent, so the values set by the
			// first group on the path are kept. For example, a response relayed through two nested
			// groups keeps the inner group's recipient.
			if(!vns.variableExists(NotificationVariable.RECIPIENT_ID.toString())) {
				vns.createVariable(NotificationVariable.RECIPIENT_ID.toString(), groupNotification.getRecipient().getId());	
			}

			if(!vns.variableExists(NotificationVariable.RECIPIENT_TARGET.toString())) {
				vns.createStrVariable(NotificationVariable.RECIPIENT_TARGET.toString(), groupNotification.getRecipient().getNotificationTargetName());	
			}

			if(!vns.variableExists(NotificationVariable.RECIPIENT_NOTIFICATION_ID.toString())) {
				vns.createVariable(NotificationVariable.RECIPIENT_NOTIFICATION_ID.toString(), groupNotification.getId());	
			}

			// Response details are added only when the event being relayed is itself a response.
			if (groupEvent.getStatus() == NotificationEventStatus.RECEIVED_RESPONSE) {
				if(!vns.variableExists(NotificationVariable.RESPONSE_EVENT.toString())) {
					vns.createStrVariable(NotificationVariable.RESPONSE_EVENT.toString(), NotificationEventStatus.RECEIVED_RESPONSE.toString());
				}
				
				// REPLY is copied only when the group event carries it and the script object lacks
				// it.
				if(!vns.variableExists(NotificationVariable.REPLY.toString()) 
						&& groupEvent.variableExists(NotificationVariable.REPLY.toString())) {
					vns.createStrVariable(NotificationVariable.REPLY.toString(), 
							groupEvent.getStringValue(NotificationVariable.REPLY.toString()));
				}

				if(!vns.variableExists(NotificationVariable.RESPONDER_SOURCE_NOTIFICATION_ID.toString())) {
					vns.createVariable(NotificationVariable.RESPONDER_SOURCE_NOTIFICATION_ID.toString(), 
							groupNotification.getSourceNotification().getId());				}
			}

		}

		targetEvent.setScriptObject(vns);

		groupEvent.getContext().offer(targetEvent);
	}

	/**
	 * Works in two phases. First, while the group is not attempted, the service counts unattempted
	 * children relative to the origin child, and a count of 0 or less marks the group attempted.
	 * Second, once the group is attempted and its status is not already FAILED, DELIVERED,
	 * DEVICE_DELIVERED or DEVICE_READ, the status becomes FAILED or DELIVERED and is audited. Any
	 * other status, such as RESPONDED, is replaced.
	 */
	protected void checkAndSetAttempted(GroupNotification groupNotification, NotificationEvent event) {
		NotificationService notificationService = event.getContext().getNotificationService();

		if (!groupNotification.isAttempted()) {
			Notification orginNotification = notificationService.getNotification(event.getOriginNotificationID());
			int notAttemptedCount = notificationService.unattemptedChildCount(groupNotification, orginNotification);
			if (notAttemptedCount <= 0) {
				groupNotification.setAttempted(true);
			}
		}
		if (groupNotification.isAttempted() && 
				groupNotification.getDeliveryStatus() != DeliveryStatus.FAILED && 
				groupNotification.getDeliveryStatus() != DeliveryStatus.DELIVERED &&
				groupNotification.getDeliveryStatus() != DeliveryStatus.DEVICE_DELIVERED &&
				groupNotification.getDeliveryStatus() != DeliveryStatus.DEVICE_READ) {
			boolean deliveryFailure = false;
			// The status is FAILED only when the origin child failed and the service reports at
			// most one non-failed child. A count of 1 gives FAILED, and a count of 2 gives
			// DELIVERED.
			Notification orginNotification = notificationService.getNotification(event.getOriginNotificationID());
			if (orginNotification.getDeliveryStatus() == DeliveryStatus.FAILED) {
				int successCount = notificationService.nonFailedChildCount(groupNotification, orginNotification);
				if (successCount <= 1) {
					deliveryFailure = true;
				}
			}
			if (deliveryFailure) {
				groupNotification.setDeliveryStatus(DeliveryStatus.FAILED);
				NotificationAuditEvent auditEvent = NotificationAuditEvent.createEvent(groupNotification,
						AlarmPointAuditEventType.DELIVERY_STATE_CHANGED,
						groupNotification.getDeliveryStatus().toString());
				event.getContext().getAuditService().saveOrUpdateAuditEvent(auditEvent);
			} else {
				groupNotification.setDeliveryStatus(DeliveryStatus.DELIVERED);
				NotificationAuditEvent auditEvent = NotificationAuditEvent.createEvent(groupNotification,
						AlarmPointAuditEventType.DELIVERY_STATE_CHANGED,
						groupNotification.getDeliveryStatus().toString());
				event.getContext().getAuditService().saveOrUpdateAuditEvent(auditEvent);
			}
		}
	}	
	
	/**
	 * Walks up the parent chain from the group until the chain ends or reaches the source
	 * notification. It loads each GROUP ancestor and compares recipient ids, so a group for
	 * recipient 7 nested below another group for recipient 7 returns true. The source notification
	 * itself is not compared.
	 */
	protected boolean isToCreateCycle(GroupNotification groupNotification, NotificationEvent event) {
		boolean cycleCreated = false;		
		Notification parent = groupNotification.getParent();
		Recipient recipient = groupNotification.getRecipient();
		while(parent!=null && parent.getId() != groupNotification.getSourceNotification().getId()) {		
			if(parent.getCategory() == NotificationCategory.GROUP) {
				GroupNotification parentGroupNotification = event.getContext().getNotificationService().getGroupNotification(parent.getId());
				Recipient parentRec = parentGroupNotification.getRecipient();
				if(recipient.getId()==parentRec.getId()) {
					cycleCreated = true;
					break;
				}
			}
			// Both group and non-group ancestors are stepped through, so a team nested under an
			// individual notification is still checked against groups further up.
			parent = parent.getParent();
		}
		return cycleCreated;
	}

	// Get the user friendly state name for logging purpose.
	// Underscores become spaces and each word after one is capitalized; the rest is lower case.
	public String getFormattedName() {
		// The loop starts at index 1, so the first character keeps its case. A name of
		// CREATED_SUSPEND becomes Created Suspend.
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
	 * Either stops the group as a cycle or publishes it and posts one PUBLISH message for each
	 * child produced.
	 */
	protected void generateChildren(GroupNotification groupNotification, NotificationEvent event) {
		// Ensure we don't create a circular reference.
		if (isToCreateCycle(groupNotification, event)) {
			// A cyclic group is marked attempted, so checkAndSetAttempted does not wait for
			// children it will never have.
			groupNotification.setAttempted(true);
			Recipient recipient = groupNotification.getRecipient();
			logWarn(LogMessages.CIRCULAR_REFERENCE_FOUND, recipient.getNotificationTargetName());
			NotificationAuditEvent auditEvent = NotificationAuditEvent.createEvent(groupNotification,
					AlarmPointAuditEventType.GROUP_CIRCULAR_REFERENCE);
			event.getContext().getAuditService().saveOrUpdateAuditEvent(auditEvent);
			groupNotification.setState(GroupNotificationState.DELINKED);
		}
		// No cycle, continue processing
		else {
			// The set returned by publish determines which children get messages. An empty set
			// posts nothing.
			Set<Notification> notifications = groupNotification.publish(event);
			// Post a publish event for each child, flagged for immediate posting.
			for (Notification notification : notifications) {
				ProcessNotificationEventMessage processEventMessage = new ProcessNotificationEventMessage();
				// Each message targets a single child id and carries the group's event id, with
				// the group as its origin.
				processEventMessage.getTargetNotificationIds().add(notification.getId());
				processEventMessage.setEventId(groupNotification.getEventId());
				processEventMessage.setOriginNotificationId(groupNotification.getId());
				processEventMessage.setStatus(NotificationEventStatus.PUBLISH);
				processEventMessage.setIsImmediatePost(true);
				event.getContext().post(processEventMessage);

			}		
		}

	}
	
	/**
	 * Records a received reply on the group notification and audits it. A BROWSER response is
	 * added when the event carries no device classification.
	 */
	protected void processReceivedResponseAndAudit(GroupNotification groupNotification, NotificationEvent event) {
		// Does nothing when the event has no REPLY. Otherwise it stores the last response, its
		// time and its contribution, then audits the reply with the contribution name when one
		// exists.
		if (event.variableExists(NotificationVariable.REPLY.toString())) {
			String response = event.getStringValue(NotificationVariable.REPLY.toString());
			Contribution contribution = groupNotification.determineResponseContribution(event.getContext(), response);
			groupNotification.setLastResponseValue(response);
			groupNotification.setLastResponseReceived(new Date());
			groupNotification.setLastResponseContribution(contribution);
			NotificationAuditEvent replyAudit = NotificationAuditEvent.createEvent(groupNotification,
					AlarmPointAuditEventType.NOTIFICATION_RECEIVED_RESPONSE);
			replyAudit.setResponse(response);
			if (contribution != null) {
				replyAudit.setTokenMessage(contribution.name());
			}
			event.getContext().getAuditService().saveOrUpdateAuditEvent(replyAudit);
			
			if(!event.variableExists(NotificationVariable.DEVICECLASSIFICATION.toString())) {
				groupNotification.addNotificationResponse(response, new Date(), DeviceType.BROWSER, contribution);
			}
			
			// Callers set RESPONDED before calling this method, so the audit records RESPONDED as
			// the group's status.
			NotificationAuditEvent auditEvent = NotificationAuditEvent.createEvent(groupNotification,
					AlarmPointAuditEventType.GROUP_DELIVERY_STATE_CHANGED,
					groupNotification.getDeliveryStatus().toString());
			event.getContext().getAuditService().saveOrUpdateAuditEvent(auditEvent);
		}
	}
}
