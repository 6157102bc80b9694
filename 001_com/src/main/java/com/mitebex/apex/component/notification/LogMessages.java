/*
 * Holds the notification component's log message texts; each is stored once at construction and
 * returned through getLogMessage for the foundation logging interface.
 */
package com.mitebex.apex.component.notification;

public enum LogMessages implements com.mitebex.foundation.log.LogMessages {

	SIMPLE_SMS_FREQ_ERR_CHECK_INTERNAL_ERROR("Getting next response time shouldn't have been invoked."),
	SIMPLE_SMS_FREQ_ERR_CHECK("Simple SMS frequent error checker state: {0}"),;

	private LogMessages(String logMessage){
		setLogMessage(logMessage);
	}
	
	private String logMessage;
	
	@Override
	public String getLogMessage() {
		return logMessage;
	}

	private void setLogMessage(String logMessage) {
		this.logMessage = logMessage;
	}
}
