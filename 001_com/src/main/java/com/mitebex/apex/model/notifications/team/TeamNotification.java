package com.mitebex.apex.model.notifications.team;

import com.mitebex.apex.model.notifications.NotificationEvent;
import com.mitebex.apex.model.notifications.RecipientAlert;
import com.mitebex.apex.model.notifications.RecipientNotification;
import com.mitebex.apex.model.time.CoverageTimeframe;

import java.util.Collection;
import java.util.List;

/**
 * Interface that defines team notifications, Team Notifications need to include a list of their recipients.
 *
 */
public interface TeamNotification extends RecipientNotification, TeamAlert {

	/**
	 * Sets the current state of a team notification.
	 * @param state TeamNotificationState
	 */
	void setState(TeamNotificationState state);
	
	/**
	 * If true will notify emergency devices.
	 * @param value boolean
	 */
	void setUseEmergencyDevice(boolean value);
	
	/**
	 * If true will notify emergency devices.
	 * @return boolean useEmergencyDevice flag
	 */
	boolean isUseEmergencyDevice();
	
	/**
	 * Returns the worker notifications.
	 * @return {@code Collection<RecipientAlert>} worker notifications
	 */
	@Override
	Collection<RecipientAlert> getWorkerNotifications();
	
	/**
	 * Sets coverage timeframe for team notification.
	 * @param timeframe CoverageTimeframe
	 */
	void setTimeframe(CoverageTimeframe timeframe);

	/**
	 * Returns the coverage timeframe for team notification.
	 * @return CoverageTimeframe
	 */
	CoverageTimeframe getTimeframe();
	
	/**
	 * Returns the list of escalation delays for the team notification.
	 * @return {@code List<Integer>} List of escalation delays
	 */
	List<Integer> getEscalationDelays();

	/**
	 * Returns a list of children notifications for the escalated members.
	 * @return List of notifications
	 */
	List<RecipientNotification> getEscalationNotifications();
	
	/**
	 * Sets the list of children notifications for the escalated members.
	 *   
	 * @param escalationNotifications list of notifications
	 */
	void setEscalationNotifications(List<RecipientNotification> escalationNotifications);
	
	
	/**
	 * Processes a notification event for a team's member's notifications.
	 * @param event NotificationEvent
	 */
	void escalateMemberNotifications(NotificationEvent event);
	
	/**
	 * Returns if this notification is in escalate on activate mode.
	 * @return Whether this notification is in escalate on activate mode
	 */
	boolean isEscalateOnActivate();

	/**
	 * Sets escalateOnActivate field.
	 * 
	 * @param escalateOnActivate
	 * 		The boolean value to which the field will be set
	 */
	void setEscalateOnActivate(boolean escalateOnActivate);

	/**
	 * Returns if this notification is in publishOnActivate mode.
	 * @return Whether this notification is in publishOnActivate mode
	 */
	boolean isPublishOnActivate();

	/**
	 * Sets publishOnActivate field.
	 * @param publishOnActivate Boolean value of publish delayed
	 */
	void setPublishOnActivate(boolean publishOnActivate);
	
	
	/**
	 * Whether the team notification has escalated; its meaning comes from the inherited
	 * declaration.
	 */
	@Override
	boolean isEscalated();
	
	/**
	 * Gets the escalation index.
	 * @return int total number of escalations
	 */
	int getEscalationIndex();
	
	/**
	 * Sets the escalation index.
	 * @param escalationIndex int total number of escalations
	 */
	void setEscalationIndex(int escalationIndex);

}
