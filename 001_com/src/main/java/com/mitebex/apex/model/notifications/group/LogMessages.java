/*
 * Holds the log message templates used by the group notification states, each constant storing its
 * text for getLogMessage. The placeholders follow MessageFormat syntax and are filled by the
 * logging calls. For example, GROUP_DEFAULT takes the state and event status from processDefault,
 * and {1,number,0} prints a number without grouping separators.
 */
package com.mitebex.apex.model.notifications.group;

public enum LogMessages implements com.mitebex.foundation.log.LogMessages {
	UNINI_STATE("State was not initialized!"),
	NULL_MSG("A null or empty 'message' cannot be sent. Notification will be discarded!"), 
	PROCESS_EVENT("BEGIN PROCESSING GROUP Target: {0} Id: {1,number,0} State: {2}  Event: {3} "),
	PROCESS_EVENT_COMPLETE("END PROCESSING"),
	PUBLISH("BEGIN PUBLISH"),
	PUBLISH_COMPLETE("END PUBLISH"),
	DYNAMIC_PARAMETERS("Processing Dynamic Paramters"),
	ERROR_PROCESSING_DYNAMIC_PARAMETERS("ERROR Unable to Process Dynamic Parameters: {0}"),
	ESCALATION_OVERRIDE("Escalation Override: {0}"),
	NO_TEAM("Notification cannot be created for CoverageTimeframe:{0} , no Team found."),
	NOTIFICATION_CONTENT("Notification Content: {0}"),
	ADD_SCRIPT_OBJECT("Add ScriptImpl Object {0}"),
	INTERPRETER_BEGIN("BEGIN INTERPRETING"),
	GROUP_NOTIFY_RECIPIENT("Notifying Recipient: {0}"),
	GROUP_NOTIFY_NO_ACTIVE_TEAM("Team INACTIVE : {0}"),
	GROUP_NOTIFY_NO_TEAM("No Team for Team: {0}"),
	INACTIVE_RECIPIENT("Team {0} is inactive or incomplete"),
	INTERPRETER_COMPLETE("END INTERPRETING"),
	GROUP_ALREADY_DELIVERED("Already in DELIVERED state. Do nothing."),
	GROUP_DEFAULT("Team Notification State: {0} unable to process {1} event! Ignoring."),
	RECIPIENT_DELETED("Recipient has been removed from system."),
	RECIPIENT_DELETED_EVENT_IGNORED("Team for notification [{0}] has been removed from the system. Notification Event {1}, will be ignored. "),
	/**
	 * Both placeholders are {0}, so the single recipient target name passed by generateChildren
	 * fills both sides.
	 */
	CIRCULAR_REFERENCE_FOUND("A cycle {0} => {0} is found. Skip group notification.")
	;
	


	
	
	/**
	 * Set once by the constructor through the private setter and never changed afterwards.
	 */
	private String logMessage;

	LogMessages(String logMessage) {
		setLogMessage(logMessage);
	}

	@Override
	public String getLogMessage() {
		return logMessage;
	}

	private void setLogMessage(String logMessage) {
		this.logMessage = logMessage;
	}
}
