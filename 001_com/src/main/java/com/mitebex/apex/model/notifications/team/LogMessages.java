/*
 * Holds the team-notification log templates as enum constants. Each constant carries one pattern
 * string, which getLogMessage returns to satisfy the foundation logging interface. Numbered braces
 * mark positional arguments that the caller supplies when the message is logged.
 */
package com.mitebex.apex.model.notifications.team;

public enum LogMessages implements com.mitebex.foundation.log.LogMessages {

	UNINI_STATE( 									"State was not initialized!" ),
	INVALID_TYPE(									"Notification cannot be created for recipient: {0}:{1} unsupported type."),
	INVALID_WEB_SERVICE_TYPE(						"Notification cannot be created for web service recipient: {0}:{1}."),
	/**
	 * {1,number,0} is MessageFormat pattern syntax that prints the id as a number with no grouping
	 * separators, so an id of 12345 prints as 12345 and not as 12,345.
	 */
	PROCESS_EVENT( 									"BEGIN PROCESSING TEAM Target: {0} Id: {1,number,0} State: {2}  Event: {3} "),
	PROCESS_EVENT_COMPLETE( 						"END PROCESSING"),
	PUBLISH(										"BEGIN PUBLISH"), 
	PUBLISH_COMPLETE(								"END PUBLISH"),
	
	/**
	 * ESCALATION_BEGIN takes three arguments. END_CONTINUED takes the next delay and the next
	 * index. END_FINISHED takes no arguments.
	 */
	ESCALATION_BEGIN(								"Escalating team notification. ESC_IDX: {0}, # Notifications: {1}, # Delays: {2}"),
	ESCALATION_END_CONTINUED(						"Escalating team notification is complete. Next delay (minutes): {0}, Next ESC_IDX: {1}"),
	ESCALATION_END_FINISHED(						"Escalating team notification is complete and there will be no more escalations."),
	ESCALATION_EXCEPTION(							"While escalate the group, the exception raised {0}"),
	ESCALATION_NULL_RECIPIENT_NOTIFICAION(			"While escalate the group, the recipition notfication list has a null element. Neglect this element"),
	ESCALATION_NULL_DELAY(							"While escalate the group, the delay list has a null element. Set it to zero"),	
	DYNAMIC_PARAMETERS(								"Processing Dynamic Paramters"),
	ERROR_PROCESSING_DYNAMIC_PARAMETERS(			"ERROR Unable to Process Dynamic Parameters: {0}"),
	ESCALATION_OVERRIDE(							"Escalation Override: {0}"),
	TEAM_NOTIFY_RECIPIENT(							"Notify Team member: {0}"),
	TEAM_RECIPIENT_INACTIVE(						"Inactive Team member: {0}"),
	TEAM_RECIPIENT_INCOMPLETE(						"Incomplete Team member: {0}"),
	INACTIVE_RECIPIENT(								"Team {0} is inactive or incomplete"),
	TEAM_NO_MEMBERS(								"No members in Team: {0}"),
	TEAM_DEFAULT( 									"Team Notification State: {0} unable to process {1} event! Ignoring."),	
	
	ALREADY_DELIVERED(								"Already in DELIVERED state. Do nothing."),	
	RECIPIENT_DELETED(								"Recipient has been removed from system."),	
	RECIPIENT_DELETED_EVENT_IGNORED(				"Team for notification [{0}] has been removed from the system. Notification Event {1}, will be ignored. "),
	
	CREATED_NOTIFICATION(							"Created Notification: {0}"),
	CIRCULAR_REFERENCE_FOUND(						"Team notification: {0} contains a circular reference."),
	REPLACEMENT_CIRCULAR_REFERENCE(					"A circular reference encountered during temporary replacement of recipient - {0}");
	
	/**
	 * Set once by the constructor through the private setter, and nothing else in the enum changes
	 * it.
	 */
	private String logMessage;

	LogMessages(String logMessage) {
		setLogMessage(logMessage);
	}
	
	/**
	 * Returns the template with its placeholders still unfilled.
	 */
	@Override
	public String getLogMessage() {
		return logMessage;
	}

	private void setLogMessage(String logMessage) {
		this.logMessage = logMessage;
	}
}
