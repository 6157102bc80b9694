/*
 * Holds log message templates with numbered placeholders {0} and {1} that the caller fills in; the
 * constructor stores the text through a private setter.
 */
package com.quabelor.reb.client.reporting;

public enum LogMessages {
	AUDIT_EVENT_MISSING_TOKEN("Audit Event with message \"{0}\" and ID {1} cannot be used in tracking report as it does not contain a token message.");
	
	private String logMessage;
	
	private LogMessages(String logMessage) {
		this.setLogMessage(logMessage);
	}

	public String getLogMessage() {
		return logMessage;
	}

	private void setLogMessage(String logMessage) {
		this.logMessage = logMessage;
	}
	
}
