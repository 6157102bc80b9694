/*
 * Drives a team notification through its lifecycle as a state machine, with one shared singleton
 * subclass per state. Each subclass overrides only the events it handles; any other event falls to
 * a base handler that logs a warning. The states combine three conditions: whether children have
 * been generated, whether the team is outside its coverage timeframe (the INACTIVE variants), and
 * whether it is suspended. Coverage is re-checked by CHECK_COVERAGE events that these methods
 * schedule for themselves. Status changes from children are folded into the team's delivery status
 * and forwarded to its parent through the shared context queue.
 */
package com.mitebex.apex.model.notifications.team;

import com.mitebex.apex.audit.AlarmPointAuditEventType;
import com.mitebex.apex.audit.NotificationAuditEvent;
import com.mitebex.apex.model.Contribution;
import com.mitebex.apex.model.Recipient;
import com.mitebex.apex.model.notifications.DeliveryStatus;
import com.mitebex.apex.model.notifications.Notification;
import com.mitebex.apex.model.notifications.NotificationCategory;
import com.mitebex.apex.model.notifications.NotificationEvent;
import com.mitebex.apex.model.notifications.NotificationEventContext;
import com.mitebex.apex.model.notifications.NotificationEventImpl;
import com.mitebex.apex.model.notifications.NotificationEventStatus;
import com.mitebex.apex.model.notifications.NotificationState;
import com.mitebex.apex.model.notifications.NotificationVariable;
import com.mitebex.apex.model.time.CoverageTimeframe;
import com.mitebex.apex.services.node.NotificationService;
import com.mitebex.foundation.interpreter.invoqscript.ScriptObject;

import java.util.Date;
import java.util.Iterator;
import java.util.concurrent.TimeUnit;

/**
 * Base class for all states: the public process* handlers here are the fallbacks a state subclass
 * inherits when it does not override an event, and the protected helpers are shared by every
 * state.
 */
public abstract class TeamNotificationState extends NotificationState  {
	private static final long serialVersionUID = 1L;
	/**
	 * Each state is a single shared instance, so a transition just swaps the reference held by the
	 * notification, and processRequeue can test identity with == DELINKED.
	 */
	public static final TeamNotificationState CREATED = new CREATED();
	public static final TeamNotificationState SUSPENDED = new SUSPENDED();
	public static final TeamNotificationState INACTIVE = new INACTIVE();
	public static final TeamNotificationState INACTIVE_SUSPEND = new INACTIVE_SUSPEND();
	public static final TeamNotificationState PROCESSING = new PROCESSING();
	public static final TeamNotificationState CREATED_SUSPEND = new CREATED_SUSPEND();
	public static final TeamNotificationState CREATED_INACTIVE = new CREATED_INACTIVE();
	public static final TeamNotificationState CREATED_INACTIVE_SUSPEND = new CREATED_INACTIVE_SUSPEND();
	public static final TeamNotificationState DELIVERED = new DELIVERED();
	public static final TeamNotificationState DELINKED = new DELINKED();
	public static final TeamNotificationState RECIPIENT_DELETED = new RECIPIENT_DELETED();

	/**
	 * Holds all eleven states in declaration order; values() returns this same array instance on
	 * every call.
	 */
	private static final TeamNotificationState[] values = new TeamNotificationState[] {CREATED, 
		SUSPENDED, INACTIVE, INACTIVE_SUSPEND, PROCESSING, CREATED_SUSPEND, CREATED_INACTIVE, CREATED_INACTIVE_SUSPEND,
		DELIVERED, DELINKED, RECIPIENT_DELETED};

	public static TeamNotificationState[] values()   {
		return values;
	}

	/**
	 * Initial state before any children exist, used while the team is inside its coverage
	 * timeframe and not suspended.
	 */
	private static class CREATED extends TeamNotificationState {
		private static final long serialVersionUID = 1L;

		@Override
		public void processPublish(TeamNotification teamNotification, NotificationEvent event) {
			{
				// The state is set to PROCESSING before generating children, so that
				// generateChildren can overwrite it with DELINKED when it finds a cycle; reversing
				// the order would leave a cyclic team in PROCESSING.
				teamNotification.setState(TeamNotificationState.PROCESSING);
			}
			generateChildren(teamNotification, event);
		}

		@Override
		public void processSuspend(TeamNotification teamNotification, NotificationEvent event) {
			// Only the state changes; unlike PROCESSING, nothing is forwarded to children.
			teamNotification.setState(TeamNotificationState.CREATED_SUSPEND);
		}
		@Override
		public void processCheckCoverage(TeamNotification teamNotification, NotificationEvent event) {
			// While coverage is active, the next check is scheduled for when it ends. Otherwise
			// the team is parked in CREATED_INACTIVE and a check is scheduled for when coverage
			// starts again.
			if (teamNotification.getTimeframe().isActive(new Date())) {
				createOutOfCoverageEvent(teamNotification, event);
			} else {
				createInCoverageEvent(teamNotification, event);
				teamNotification.setState(TeamNotificationState.CREATED_INACTIVE);
			}

		}
		@Override
		public void processDelivered(TeamNotification teamNotification, NotificationEvent event) {
			// Pending events for this notification are deleted first, so that queued coverage
			// checks do not fire against a delivered team; the delivered event is then passed on
			// to each child.
			event.getContext().getNotificationService().deleteAllNotificationEvents(teamNotification.getId());
			teamNotification.setState(TeamNotificationState.DELIVERED);
			processChildren(teamNotification, event);			
		}
		@Override
		public void processReceivedResponse(TeamNotification teamNotification, NotificationEvent event) {
			// Marks the team RESPONDED, records any reply, and forwards the event to the parent.
			processResponse(teamNotification, event);
		}		

	}
	/**
	 * Reached from PROCESSING on suspend, or from INACTIVE_SUSPEND once coverage returns. A
	 * publish that arrives here is recorded and run on resume.
	 */
	private static class SUSPENDED extends TeamNotificationState {
		private static final long serialVersionUID = 1L;

		@Override
		public void processCheckCoverage(TeamNotification teamNotification, NotificationEvent event) {
			// If coverage has lapsed, the team moves to CREATED_INACTIVE_SUSPEND rather than
			// INACTIVE_SUSPEND, so after a later resume it is handled as not yet published.
			if (teamNotification.getTimeframe().isActive(new Date())) {
				createOutOfCoverageEvent(teamNotification, event);
			} else {
				createInCoverageEvent(teamNotification, event);
				teamNotification.setState(TeamNotificationState.CREATED_INACTIVE_SUSPEND);
			}

		}

		@Override
		public void processResume(TeamNotification teamNotification, NotificationEvent event) {
			// A publish deferred while suspended is carried out now and its flag cleared, so it
			// runs only once. Without a deferred publish, the team returns to CREATED to wait for
			// one.
			if (teamNotification.isPublishOnActivate()) {
				teamNotification.setState(TeamNotificationState.PROCESSING);
				generateChildren(teamNotification, event);
				teamNotification.setPublishOnActivate(false);
			} else {
				teamNotification.setState(TeamNotificationState.CREATED);
			}
		}
		@Override
		public void processPublish(TeamNotification teamNotification, NotificationEvent event) {
			// Children are not generated while suspended; the flag is consumed by processResume or
			// by CREATED_INACTIVE's coverage check.
			teamNotification.setPublishOnActivate(true);
		}
		@Override
		public void processDelivered(TeamNotification teamNotification, NotificationEvent event) {
			event.getContext().getNotificationService().deleteAllNotificationEvents(teamNotification.getId());
			teamNotification.setState(TeamNotificationState.DELIVERED);
			processChildren(teamNotification, event);			
		}
		@Override
		public void processReceivedResponse(TeamNotification teamNotification, NotificationEvent event) {
			processResponse(teamNotification, event);
		}		

	}

	/**
	 * Published team that is outside its coverage timeframe. Escalations are stored and run when
	 * coverage returns.
	 */
	private static class INACTIVE extends TeamNotificationState {
		private static final long serialVersionUID = 1L;

		@Override
		public void processEscalate(TeamNotification teamNotification, NotificationEvent event) {
			// Stores the escalation, and any esc_idx index on the event, so that
			// escalateOnActivate can replay it when the team becomes active.
			prepareToEscalateOnActivate(teamNotification, event);
		}

		@Override
		public void processCheckCoverage(TeamNotification teamNotification, NotificationEvent event) {
			if (teamNotification.getTimeframe().isActive(new Date())) {
				createOutOfCoverageEvent(teamNotification, event);

				// A RESUME event is built from the factory and pushed to every child, so that
				// members suspended when coverage lapsed are resumed before the team returns to
				// PROCESSING.
				NotificationEvent resumeEvent = event.getContext().getNotificationFactory().createNotificationEvent(teamNotification,
						teamNotification, event.getContext(), NotificationEventStatus.RESUME, new Date());
				processChildren(teamNotification, resumeEvent);
				teamNotification.setState(TeamNotificationState.PROCESSING);
				// Replays an escalation that arrived while inactive, after the children are
				// resumed and the state is PROCESSING.
				if (teamNotification.isEscalateOnActivate()) {
					escalateOnActivate(teamNotification, event);
				}
			} else {
				// Coverage is still inactive, so the team stays INACTIVE and only the next check
				// is scheduled.
				createInCoverageEvent(teamNotification, event);
			}

		}

		@Override
		public void processSuspend(TeamNotification teamNotification, NotificationEvent event) {
			teamNotification.setState(TeamNotificationState.INACTIVE_SUSPEND);
		}
		
		@Override
		public void processDeliveryFailure(TeamNotification teamNotification, NotificationEvent event) {
			// Updates the team's own delivery status from its children first, then passes the
			// child's status up to the parent with no delay.
			checkAndDelink(teamNotification, event);
			sendEvent(teamNotification, event, teamNotification.getParent(), event.getStatus(), 0);
		}
		@Override
		public void processReceivedResponse(TeamNotification teamNotification, NotificationEvent event) {
			processResponse(teamNotification, event);
		}		
		@Override
		public void processSuccessfulDelivery(TeamNotification teamNotification, NotificationEvent event) {
			checkAndDelink(teamNotification, event);
			sendEvent(teamNotification, event, teamNotification.getParent(), event.getStatus(), 0);
		}
		@Override
		public void processDelivered(TeamNotification teamNotification, NotificationEvent event) {
			event.getContext().getNotificationService().deleteAllNotificationEvents(teamNotification.getId());
			teamNotification.setState(TeamNotificationState.DELIVERED);
			processChildren(teamNotification, event);			
		}
	}

	/**
	 * Published team that is both outside coverage and suspended. Leaving it needs both a resume
	 * and active coverage, in either order.
	 */
	private static class INACTIVE_SUSPEND extends TeamNotificationState {
		private static final long serialVersionUID = 1L;

		@Override
		public void processEscalate(TeamNotification teamNotification, NotificationEvent event) {
			prepareToEscalateOnActivate(teamNotification, event);
		}

		@Override
		public void processResume(TeamNotification teamNotification, NotificationEvent parentResumeEvent) {
			// Resume clears only the suspension; the team waits in INACTIVE until a coverage check
			// finds coverage active.
			teamNotification.setState(TeamNotificationState.INACTIVE);
		}

		@Override
		public void processCheckCoverage(TeamNotification teamNotification, NotificationEvent event) {
			if (teamNotification.getTimeframe().isActive(new Date())) {
				createOutOfCoverageEvent(teamNotification, event);
				// Coverage has returned but the suspension has not been lifted, so the team moves
				// to SUSPENDED.
				teamNotification.setState(TeamNotificationState.SUSPENDED);
			} else {
				createInCoverageEvent(teamNotification, event);
			}
		}
		@Override
		public void processDeliveryFailure(TeamNotification teamNotification, NotificationEvent event) {
			checkAndDelink(teamNotification, event);
			sendEvent(teamNotification, event, teamNotification.getParent(), event.getStatus(), 0);
		}
		@Override
		public void processReceivedResponse(TeamNotification teamNotification, NotificationEvent event) {
			processResponse(teamNotification, event);
		}		
		@Override
		public void processSuccessfulDelivery(TeamNotification teamNotification, NotificationEvent event) {
			checkAndDelink(teamNotification, event);
			sendEvent(teamNotification, event, teamNotification.getParent(), event.getStatus(), 0);
		}
		@Override
		public void processDelivered(TeamNotification teamNotification, NotificationEvent event) {
			event.getContext().getNotificationService().deleteAllNotificationEvents(teamNotification.getId());
			teamNotification.setState(TeamNotificationState.DELIVERED);
			processChildren(teamNotification, event);			
		}
	}

	/**
	 * Active, published state in which children exist and receive escalations, suspensions and
	 * coverage changes.
	 */
	private static class PROCESSING extends TeamNotificationState {
		private static final long serialVersionUID = 1L;

		@Override
		public void processPublish(TeamNotification teamNotification, NotificationEvent event) {
			// A repeat publish is audited as a republish and then generates children again, with
			// the same cycle check as the first publish.
			NotificationAuditEvent auditEvent = NotificationAuditEvent.createEvent(teamNotification,
					AlarmPointAuditEventType.TEAM_NOTIFICATION_REPUBLISH);		
			event.getContext().getAuditService().saveOrUpdateAuditEvent(auditEvent);
			generateChildren(teamNotification, event);
		}

		@Override
		public void processEscalate(TeamNotification teamNotification, NotificationEvent event) {
			// Escalation goes straight to the members only in this state; in the other states that
			// accept it, it is stored for later.
			teamNotification.escalateMemberNotifications(event);
		}

		@Override
		public void processCheckCoverage(TeamNotification teamNotification, NotificationEvent event) {
			if (teamNotification.getTimeframe().isActive(new Date())) {
				createOutOfCoverageEvent(teamNotification, event);
			} else {
				createInCoverageEvent(teamNotification, event);
				teamNotification.setState(TeamNotificationState.INACTIVE);
				
				// The SUSPEND event for the children takes its in-coverage date from the
				// triggering CHECK_COVERAGE event, which createOutOfCoverageEvent set to the next
				// active timeframe, so children know when coverage resumes.
				NotificationEvent parentSuspendEvent = event.getContext().getNotificationFactory().createNotificationEvent(teamNotification,
						teamNotification, event.getContext(), NotificationEventStatus.SUSPEND, new Date());
				parentSuspendEvent.setInCoverageDate(event.getInCoverageDate());
				processChildren(teamNotification, parentSuspendEvent);
			}
		}

		@Override
		public void processSuspend(TeamNotification teamNotification, NotificationEvent event) {
			// The state is set before the suspend event is forwarded to each child.
			teamNotification.setState(TeamNotificationState.SUSPENDED);
			processChildren(teamNotification, event);
		}
		@Override
		public void processDeliveryFailure(TeamNotification teamNotification, NotificationEvent event) {
			checkAndDelink(teamNotification, event);
			sendEvent(teamNotification, event, teamNotification.getParent(), event.getStatus(), 0);
		}
		@Override
		public void processReceivedResponse(TeamNotification teamNotification, NotificationEvent event) {
			processResponse(teamNotification, event);
		}		
		@Override
		public void processSuccessfulDelivery(TeamNotification teamNotification, NotificationEvent event) {
			checkAndDelink(teamNotification, event);
			sendEvent(teamNotification, event, teamNotification.getParent(), event.getStatus(), 0);
		}
		@Override
		public void processDelivered(TeamNotification teamNotification, NotificationEvent event) {
			event.getContext().getNotificationService().deleteAllNotificationEvents(teamNotification.getId());
			teamNotification.setState(TeamNotificationState.DELIVERED);
			processChildren(teamNotification, event);			
		}
	}

	/**
	 * Suspended after the team was published. This differs from SUSPENDED, where a resume may send
	 * the team back to CREATED.
	 */
	private static class CREATED_SUSPEND extends TeamNotificationState {
		private static final long serialVersionUID = 1L;

		@Override
		public void processCheckCoverage(TeamNotification teamNotification, NotificationEvent event) {
			if (teamNotification.getTimeframe().isActive(new Date())) {
				createOutOfCoverageEvent(teamNotification, event);
			} else {
				createInCoverageEvent(teamNotification, event);
				teamNotification.setState(TeamNotificationState.INACTIVE_SUSPEND);
			}

		}
		@Override
		public void processResume(TeamNotification teamNotification, NotificationEvent event) {
			// The resume event reaches the children before the team re-enters PROCESSING and
			// replays any stored escalation.
			processChildren(teamNotification, event);
			teamNotification.setState(TeamNotificationState.PROCESSING);
			if (teamNotification.isEscalateOnActivate()) {
				escalateOnActivate(teamNotification, event);
			}
		}
		
		@Override
		public void processEscalate(TeamNotification teamNotification, NotificationEvent event) {
			prepareToEscalateOnActivate(teamNotification, event);
		}
		
		@Override
		public void processDeliveryFailure(TeamNotification teamNotification, NotificationEvent event) {
			checkAndDelink(teamNotification, event);
			sendEvent(teamNotification, event, teamNotification.getParent(), event.getStatus(), 0);
		}
		@Override
		public void processReceivedResponse(TeamNotification teamNotification, NotificationEvent event) {
			processResponse(teamNotification, event);
		}		
		@Override
		public void processSuccessfulDelivery(TeamNotification teamNotification, NotificationEvent event) {
			checkAndDelink(teamNotification, event);
			sendEvent(teamNotification, event, teamNotification.getParent(), event.getStatus(), 0);
		}
		@Override
		public void processDelivered(TeamNotification teamNotification, NotificationEvent event) {
			event.getContext().getNotificationService().deleteAllNotificationEvents(teamNotification.getId());
			teamNotification.setState(TeamNotificationState.DELIVERED);
			processChildren(teamNotification, event);			
		}
		
	}

	/**
	 * Unpublished team outside its coverage timeframe. A publish is deferred until coverage
	 * returns.
	 */
	private static class CREATED_INACTIVE extends TeamNotificationState {
		private static final long serialVersionUID = 1L;

		@Override
		public void processPublish(TeamNotification teamNotification, NotificationEvent event) {
			teamNotification.setPublishOnActivate(true);
		}

		@Override
		public void processSuspend(TeamNotification teamNotification, NotificationEvent event) {
			teamNotification.setState(TeamNotificationState.CREATED_INACTIVE_SUSPEND);
		}

		@Override
		public void processCheckCoverage(TeamNotification teamNotification, NotificationEvent event) {
			if (teamNotification.getTimeframe().isActive(new Date())) {
				createOutOfCoverageEvent(teamNotification, event);
				// On regaining coverage, a deferred publish generates children and clears the
				// flag; otherwise the team returns to CREATED.
				if (teamNotification.isPublishOnActivate()) {
					teamNotification.setState(TeamNotificationState.PROCESSING);
					generateChildren(teamNotification, event);
					teamNotification.setPublishOnActivate(false);
				} else {
					teamNotification.setState(TeamNotificationState.CREATED);
				}
			} else {
				createInCoverageEvent(teamNotification, event);
			}
		}
		@Override
		public void processDelivered(TeamNotification teamNotification, NotificationEvent event) {
			event.getContext().getNotificationService().deleteAllNotificationEvents(teamNotification.getId());
			teamNotification.setState(TeamNotificationState.DELIVERED);
			processChildren(teamNotification, event);			
		}
	}
	
	/**
	 * Unpublished, out of coverage and suspended. Publish is deferred, and resume and coverage
	 * return each clear only their own condition.
	 */
	private static class CREATED_INACTIVE_SUSPEND extends TeamNotificationState {
		private static final long serialVersionUID = 1L;

		@Override
		public void processPublish(TeamNotification teamNotification, NotificationEvent event) {
			teamNotification.setPublishOnActivate(true);
		}
		
		@Override
		public void processCheckCoverage(TeamNotification teamNotification, NotificationEvent event) {
			if (teamNotification.getTimeframe().isActive(new Date())) {
				createOutOfCoverageEvent(teamNotification, event);
				// Coverage is back but the team is still suspended, so it moves to
				// CREATED_SUSPEND.
				teamNotification.setState(TeamNotificationState.CREATED_SUSPEND);
			} else {
				createInCoverageEvent(teamNotification, event);
			}
		}
		@Override
		public void processReceivedResponse(TeamNotification teamNotification, NotificationEvent event) {
			processResponse(teamNotification, event);
		}		
		@Override
		public void processResume(TeamNotification teamNotification, NotificationEvent parentResumeEvent) {
			// Lifting the suspension leaves the coverage condition, so the team moves to
			// CREATED_INACTIVE.
			teamNotification.setState(TeamNotificationState.CREATED_INACTIVE);
		}

		@Override
		public void processDelivered(TeamNotification teamNotification, NotificationEvent event) {
			event.getContext().getNotificationService().deleteAllNotificationEvents(teamNotification.getId());
			teamNotification.setState(TeamNotificationState.DELIVERED);
			processChildren(teamNotification, event);			
		}
		
	}
	
	/**
	 * Terminal state: a repeated delivered event is logged at debug level, and every other event
	 * falls to the warning default.
	 */
	private static class DELIVERED extends TeamNotificationState {	
		private static final long serialVersionUID = 1L;

		@Override
		public void processDelivered(TeamNotification teamNotification, NotificationEvent event) {
			logDebug(LogMessages.ALREADY_DELIVERED);			
		}
	}
	
	/**
	 * Terminal state set by processDelinked, or by generateChildren when a cycle is found.
	 */
	private static class DELINKED extends TeamNotificationState {	
		private static final long serialVersionUID = 1L;
		public DELINKED()   {
		}
		
		/**
		 * Empty override, so a second delink does not repeat the deletion, the status change, the
		 * audit or the delinking of children.
		 */
		@Override
		public void processDelinked(TeamNotification teamNotification, NotificationEvent event) {
		}
	}
	
	/**
	 * Overrides nothing, so each event uses the base handler in this class.
	 */
	private static class RECIPIENT_DELETED extends TeamNotificationState {	
		private static final long serialVersionUID = 1L;
		public RECIPIENT_DELETED()   {
		}
	}
	
	/**
	 * Fallback for events the current state does not handle: it logs this state and the event's
	 * status, and changes nothing.
	 */
	public void processDefault(TeamNotification teamNotification, NotificationEvent event) {
		logWarn(LogMessages.TEAM_DEFAULT, this, event.getStatus());
	}

	/**
	 * Delivers the same event object to each child in turn through the child's own process method.
	 */
	protected void processChildren(TeamNotification teamNotification, NotificationEvent event) {
		Iterator<Notification> it = teamNotification.getChildrenIterator();
		while (it.hasNext()) {
			Notification child = it.next();
			child.process(event);
		}
	}
	
	/**
	 * Builds a new event addressed to targetNotification with zero or more milliseconds of delay
	 * and queues it on the team event's context. The team and recipient variables go onto the team
	 * event's script object, which is then set on the new event.
	 */
	protected void sendEvent(TeamNotification teamNotification, NotificationEvent teamEvent, Notification targetNotification, 
			NotificationEventStatus targetEventStatus, long delay) {
		NotificationEvent targetEvent = new NotificationEventImpl();
		targetEvent.setOriginNotificationID(teamNotification.getId());
		targetEvent.setTargetNotification(targetNotification);
		targetEvent.setContext(teamEvent.getContext());
		// The status comes from teamEvent; targetEventStatus is used only to choose whether to add
		// team variables.
		targetEvent.setStatus(teamEvent.getStatus());
		// The delay is added to the current time, so a delay of 0 makes the event due immediately.
		targetEvent.setTargetDate(new Date(System.currentTimeMillis() + delay));
		targetEvent.setCompanyName(teamEvent.getCompanyName());
		ScriptObject vns = teamEvent.getScriptObject();
		// Delinked events carry no team variables; any other status gets the team id, target name
		// and notification id.
		if (targetEventStatus != NotificationEventStatus.DELINKED) {
			vns.createVariable(NotificationVariable.TEAM_ID.toString(), Long.valueOf(teamNotification.getRecipient().getId()));
			vns.createStrVariable(NotificationVariable.TEAM_TARGET.toString(), teamNotification.getRecipient().getNotificationTargetName());
			vns.createVariable(NotificationVariable.TEAM_NOTIFICATION_ID.toString(), Long.valueOf(teamNotification.getId()));
			
			// The RECIPIENT_* variables are set only if absent, so values from a deeper
			// notification survive as the event climbs through nested teams; the TEAM_* variables
			// above are overwritten at each level.
			if (!vns.variableExists(NotificationVariable.RECIPIENT_ID.toString())) {
				vns.createVariable(NotificationVariable.RECIPIENT_ID.toString(), Long.valueOf(teamNotification.getRecipient().getId()));
			}
			if (!vns.variableExists(NotificationVariable.RECIPIENT_TARGET.toString())) {
				vns.createStrVariable(NotificationVariable.RECIPIENT_TARGET.toString(), teamNotification.getRecipient().getNotificationTargetName());
			}
			if (!vns.variableExists(NotificationVariable.RECIPIENT_NOTIFICATION_ID.toString())) {
				vns.createVariable(NotificationVariable.RECIPIENT_NOTIFICATION_ID.toString(),
						Long.valueOf(teamNotification.getId()));
			}
			
			// For responses, the reply and the source notification id are copied only if absent,
			// and this team's id is appended to TEAM_NOTIFICATION_IDS, so a response passing
			// through two nested teams collects both ids.
			if (teamEvent.getStatus() == NotificationEventStatus.RECEIVED_RESPONSE) {
				if (!vns.variableExists(NotificationVariable.RESPONSE_EVENT.toString())) {
					vns.createStrVariable(NotificationVariable.RESPONSE_EVENT.toString(), NotificationEventStatus.RECEIVED_RESPONSE.toString());
				}
				if (!vns.variableExists(NotificationVariable.REPLY.toString()) && teamEvent.variableExists(NotificationVariable.REPLY.toString())) {
					vns.createStrVariable(NotificationVariable.REPLY.toString(), teamEvent.getStringValue(NotificationVariable.REPLY.toString()));
				}
				if (!vns.variableExists(NotificationVariable.RESPONDER_SOURCE_NOTIFICATION_ID.toString())) {
					vns.createVariable(NotificationVariable.RESPONDER_SOURCE_NOTIFICATION_ID.toString(), 
							Long.valueOf(teamNotification.getSourceNotification().getId()));
				}
				vns.addVariableValue(NotificationVariable.TEAM_NOTIFICATION_IDS.toString(), teamNotification.getId());
			}
		}
		targetEvent.setScriptObject(vns);		
		// The event is queued rather than processed directly; the receiving notification handles
		// it when the context delivers it.
		teamEvent.getContext().offer(targetEvent);
		
	}

	/**
	 * The base versions of the event handlers all delegate to processDefault; each state overrides
	 * only the events it accepts.
	 */
	public  void processPublish(TeamNotification teamNotification, NotificationEvent event) {
		processDefault(teamNotification, event);
	}

	public  void processEscalate(TeamNotification teamNotification, NotificationEvent event) {
		processDefault(teamNotification, event);
	}

	public  void processDelivered(TeamNotification teamNotification, NotificationEvent event) {
		processDefault(teamNotification, event);
	}

	public  void processDeliveryFailure(TeamNotification teamNotification, NotificationEvent event) {
		processDefault(teamNotification, event);
	}

	public  void processReceivedResponse(TeamNotification teamNotification, NotificationEvent event) {
		processDefault(teamNotification, event);
	}

	public  void processSuccessfulDelivery(TeamNotification teamNotification, NotificationEvent event) {
		processDefault(teamNotification, event);
	}
	
	public void processCheckCoverage(TeamNotification teamNotification, NotificationEvent event)  {
		processDefault(teamNotification, event);
	}
	
	public void processSuspend(TeamNotification teamNotification, NotificationEvent event) {
		processDefault(teamNotification, event);
	}
	
	public  void processResume(TeamNotification teamNotification, NotificationEvent event) {
		processDefault(teamNotification, event);
	}
	
	/**
	 * Requeue is handled the same way in every state: a delinked team only audits the refusal, and
	 * any other team re-sends the event's status to each child with no delay.
	 */
	public void processRequeue(TeamNotification teamNotification, NotificationEvent event) {
		if (this == DELINKED) {
			NotificationAuditEvent auditEvent = NotificationAuditEvent.createEvent(teamNotification,
					AlarmPointAuditEventType.NOTIFICATION_DELINKED_CANNOT_REQUEUE);
			event.getContext().getAuditService().saveOrUpdateAuditEvent(auditEvent);
			return;
		}
		for (Notification notification : teamNotification.getChildren()) {
			sendEvent(teamNotification, event, notification, event.getStatus(), 0);
		}
	}
	
	/**
	 * Base delink for every state except DELINKED: it deletes the team's pending events, then
	 * cancels and deactivates the team and audits the change before delinking its children.
	 */
	public  void processDelinked(TeamNotification teamNotification, NotificationEvent event)  {
		// Deleting queued events first stops scheduled coverage checks from changing the state
		// after the team is cancelled.
		event.getContext().getNotificationService().deleteAllNotificationEvents(teamNotification.getId());
		teamNotification.setState(TeamNotificationState.DELINKED);
		teamNotification.setDeliveryStatus(DeliveryStatus.CANCELLED);
		teamNotification.setActive(false);
		NotificationAuditEvent auditEvent = NotificationAuditEvent.createEvent(teamNotification,
				AlarmPointAuditEventType.DELIVERY_STATE_CHANGED, teamNotification.getDeliveryStatus().toString());
		event.getContext().getAuditService().saveOrUpdateAuditEvent(auditEvent);
		delinkChildren(teamNotification, event);
	}

	/**
	 * Recomputes the team's delivery status from a child's result. The team counts as attempted
	 * once no un-attempted children remain, and a status already at FAILED, DELIVERED, DEVICE_READ
	 * or DEVICE_DELIVERED is left unchanged.
	 */
	protected void checkAndDelink(TeamNotification teamNotification, NotificationEvent event) {
		
		NotificationService notificationService = event.getContext().getNotificationService();
		// The un-attempted count is taken relative to the origin notification, the child that sent
		// the event; a count of 0 or less marks the team attempted, and the flag is never cleared
		// here.
		if (!teamNotification.isAttempted()) {
			Notification orginNotification = notificationService.getNotification(event.getOriginNotificationID());
			int notAttemptedCount = notificationService.unAttemptedChildCount(teamNotification, orginNotification);
			if (notAttemptedCount <= 0) {
				teamNotification.setAttempted(true);
			}
		}
		
		// Until every child has been attempted, the delivery status is left as it is.
		if (teamNotification.isAttempted()) {
			if (teamNotification.getDeliveryStatus() != DeliveryStatus.FAILED) {
				if (teamNotification.getDeliveryStatus() != DeliveryStatus.DELIVERED) {
					if (teamNotification.getDeliveryStatus() != DeliveryStatus.DEVICE_READ) {
						if (teamNotification.getDeliveryStatus() != DeliveryStatus.DEVICE_DELIVERED) {
							boolean deliveryFailure = false;
							// The team fails only if the reporting child failed and at most one
							// non-failed child is counted, for example a count of 1 gives FAILED
							// and a count of 2 gives DELIVERED.
							Notification orginNotification = notificationService.getNotification(event.getOriginNotificationID());
							if (orginNotification.getDeliveryStatus() == DeliveryStatus.FAILED) {
								int successCount = notificationService.nonFailedChildCount(teamNotification, orginNotification);
								if (successCount <= 1) {
									deliveryFailure = true;
								}
							}
							if (deliveryFailure) {
								teamNotification.setDeliveryStatus(DeliveryStatus.FAILED);
							} else {
								teamNotification.setDeliveryStatus(DeliveryStatus.DELIVERED);
							}
							NotificationAuditEvent auditEvent = NotificationAuditEvent.createEvent(teamNotification,
									AlarmPointAuditEventType.DELIVERY_STATE_CHANGED, teamNotification.getDeliveryStatus().toString());
							event.getContext().getAuditService().saveOrUpdateAuditEvent(auditEvent);
						}
					}
				}
			}
		}
	}

	/**
	 * Replays an escalation stored by prepareToEscalateOnActivate and then clears both the flag
	 * and the index, so it runs once.
	 */
	protected void escalateOnActivate(TeamNotification teamNotification, NotificationEvent event) {
		if (teamNotification.getEscalationIndex() > 0) {
			// The stored index is written back into the event's esc_idx field only when positive,
			// for example an index of 3 received while inactive reaches the members as esc_idx 3.
			event.setCustomField("esc_idx", teamNotification.getEscalationIndex());
		}
		teamNotification.escalateMemberNotifications(event);
		teamNotification.setEscalateOnActivate(false);
		teamNotification.setEscalationIndex(0);
	}
	
	/**
	 * Used by states that cannot escalate members now. A missing, zero or negative esc_idx is
	 * stored as 0, so escalateOnActivate leaves the event's field untouched.
	 */
	protected void prepareToEscalateOnActivate(TeamNotification teamNotification, NotificationEvent event) {
		teamNotification.setEscalateOnActivate(true);
		Integer escalationIndex = event.getCustomFieldAsInteger("esc_idx");
		if (escalationIndex != null && escalationIndex.intValue()  > 0) {
			teamNotification.setEscalationIndex(escalationIndex);
		} else {
			teamNotification.setEscalationIndex(0);
		}
	}
	
	/**
	 * Starting from getName(), this keeps the first character as it is, turns each underscore into
	 * a space, upper-cases the character after it and lower-cases the rest, so CREATED_INACTIVE
	 * becomes Created Inactive.
	 */
	public String getFormattedName() {  // formats the state name in a user friendly form
		StringBuilder buffer = new StringBuilder(getName());
		boolean capitalizeNext = false;
		for (int i=1;i<buffer.length(); i++) {
			char c = buffer.charAt(i);
			if (c=='_') {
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
	 * Publishes the team to generate its member notifications, unless that would repeat a team
	 * already higher in the same chain. In that case the team is marked attempted, audited and set
	 * to DELINKED instead of publishing.
	 */
	protected void generateChildren(TeamNotification teamNotification, NotificationEvent event) {
		if (isToCreateCycle(teamNotification, event)) {
			teamNotification.setAttempted(true);
			Recipient recipient = teamNotification.getRecipient();
			logWarn(LogMessages.CIRCULAR_REFERENCE_FOUND, recipient.getNotificationTargetName());
			NotificationAuditEvent auditEvent = NotificationAuditEvent.createEvent(teamNotification,
					AlarmPointAuditEventType.TEAM_CIRCULAR_REFERENCE);
			event.getContext().getAuditService().saveOrUpdateAuditEvent(auditEvent);
			// Setting DELINKED directly skips processDelinked, so no status change, pending-event
			// deletion or child delinking happens here.
			teamNotification.setState(DELINKED);
		} else {
			{
				teamNotification.publish(event);
			}
		}
	}
	
	/**
	 * Walks up the parent chain from the team, stopping at the source notification or at the top,
	 * and reports a cycle if any TEAM ancestor has the same recipient id.
	 */
	protected boolean isToCreateCycle(TeamNotification teamNotification, NotificationEvent event) {
		boolean cycleCreated = false;
		Notification parent = teamNotification.getParent();
		Recipient recipient = teamNotification.getRecipient();
		// The walk ends on reaching the source notification's id, so ancestors above the source
		// are not compared.
		while (parent != null && parent.getId() != teamNotification.getSourceNotification().getId()) {
			if (parent.getCategory() == NotificationCategory.TEAM) {
				TeamNotification parentTeamNotification = event.getContext().getNotificationService().castToTeamNotification(parent);
				Recipient parentRec = parentTeamNotification.getRecipient();
				if (recipient.getId() == parentRec.getId()) {
					cycleCreated = true;
					break;
				}
			}
			parent = parent.getParent();
		}
		return cycleCreated;
	}
	
	/**
	 * If the team has a timeframe, queues a CHECK_COVERAGE event for when coverage ends, carrying
	 * the next time coverage becomes active. No timeframe means no check is ever scheduled.
	 */
	protected void createOutOfCoverageEvent(TeamNotification teamNotification, NotificationEvent event) {
		CoverageTimeframe timeframe = teamNotification.getTimeframe();
		if (timeframe != null) {
			Date endOfPeriod = teamNotification.getSourceNotification().getNotificationEndDate();
			Date endOfTimeframe = timeframe.getOutOfCoverageTime(new Date(), endOfPeriod);
			Date inCoverageDate = timeframe.getNextActiveTimeframe(new Date());
			// Nothing is scheduled if coverage does not end before the source notification's end
			// date, since no later check could change the outcome.
			if (endOfTimeframe != null && endOfTimeframe.before(endOfPeriod)) {
				NotificationEvent suspendEvent = new NotificationEventImpl();
				suspendEvent.setOriginNotificationID(teamNotification.getId());
				suspendEvent.setTargetNotification(teamNotification);
				suspendEvent.setContext(event.getContext());
				suspendEvent.setStatus(NotificationEventStatus.CHECK_COVERAGE);
				suspendEvent.setInCoverageDate(inCoverageDate);
				// The check fires one second after coverage ends, for example an end time of T ms
				// gives a target of T + 1000 ms, so isActive is evaluated past the boundary.
				suspendEvent.setTargetDate(new Date(endOfTimeframe.getTime() + TimeUnit.MILLISECONDS.convert(1, TimeUnit.SECONDS)));
				suspendEvent.setCompanyName(event.getCompanyName());
				event.getContext().offer(suspendEvent);
			}
		}
	}
	
	/**
	 * Counterpart of createOutOfCoverageEvent: it queues a CHECK_COVERAGE event one second after
	 * coverage next starts, provided that start falls before the source notification's end date.
	 */
	protected void createInCoverageEvent(TeamNotification teamNotification, NotificationEvent event) {
		CoverageTimeframe timeframe = teamNotification.getTimeframe();
		if (timeframe != null) {
			Date endOfPeriod = teamNotification.getSourceNotification().getNotificationEndDate();
			Date startOfTimeframe = timeframe.getInCoverageTime(new Date(), endOfPeriod);
			// A null start or a start at or after the end date schedules nothing, so the team
			// stays in its inactive state.
			if (startOfTimeframe != null && startOfTimeframe.before(endOfPeriod)) {
				NotificationEvent resumeEvent = new NotificationEventImpl();
				resumeEvent.setOriginNotificationID(teamNotification.getId());
				resumeEvent.setTargetNotification(teamNotification);
				NotificationEventContext context = event.getContext();
				resumeEvent.setContext(context);
				resumeEvent.setStatus(NotificationEventStatus.CHECK_COVERAGE);
				resumeEvent.setTargetDate(new Date(startOfTimeframe.getTime()+ TimeUnit.MILLISECONDS.convert(1, TimeUnit.SECONDS)));
				resumeEvent.setCompanyName(event.getCompanyName());
				context.offer(resumeEvent);
			}
		}
	}
	
	/**
	 * Sets the team to RESPONDED and audits it. When a reply is present, it records the value, the
	 * time and the contribution worked out from it, and audits the reply with the contribution
	 * name when there is one.
	 */
	protected void processResponse(TeamNotification teamNotification, NotificationEvent event) {
		teamNotification.setDeliveryStatus(DeliveryStatus.RESPONDED);
		NotificationAuditEvent auditEvent = NotificationAuditEvent.createEvent(teamNotification,
				AlarmPointAuditEventType.DELIVERY_STATE_CHANGED, teamNotification.getDeliveryStatus().toString());
		event.getContext().getAuditService().saveOrUpdateAuditEvent(auditEvent);
		// An event without a REPLY variable still marks the team RESPONDED and is forwarded, but
		// no response value is stored.
		if (event.variableExists(NotificationVariable.REPLY.toString())) {
			
			String reply = event.getStringValue(NotificationVariable.REPLY.toString());
			Contribution contribution = teamNotification.determineResponseContribution(event.getContext(), reply);
			teamNotification.setLastResponseValue(reply);
			teamNotification.setLastResponseReceived(new Date());
			teamNotification.setLastResponseContribution(contribution);
			
			NotificationAuditEvent replyAudit = NotificationAuditEvent.createEvent(teamNotification,
					AlarmPointAuditEventType.NOTIFICATION_RECEIVED_RESPONSE);
			replyAudit.setResponse(reply);
			if (contribution != null) {
				replyAudit.setTokenMessage(contribution.name());
			}
			event.getContext().getAuditService().saveOrUpdateAuditEvent(replyAudit);
		}
		// The response is always passed to the parent, whether or not a reply was present, so
		// outer teams see it too.
		sendEvent(teamNotification, event, teamNotification.getParent(), event.getStatus(), 0);
	}
}
