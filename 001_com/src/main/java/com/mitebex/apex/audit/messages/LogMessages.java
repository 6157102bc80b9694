package com.mitebex.apex.audit.messages;

/**
 * Centralized location to store Log Messages.
 */
public enum LogMessages implements com.mitebex.foundation.log.LogMessages {
	
	/**
	 * Only the {0} and {1} placeholders are filled through MessageFormat. In
	 * CANNOT_PARSE_TOKEN_EVENT_MESSAGE_FOR the type is {0} and the message is {1}, so callers pass
	 * the type first.
	 */
	CANNOT_PARSE_NULL_MESSAGE_FOR("Unable to parse null Audit Event token message"),
	CANNOT_PARSE_TOKEN_EVENT_MESSAGE_FOR("Unable to parse Audit Event token message {1} for type {0}"),
	CANNOT_PARSE_TOKEN_EVENT_MESSAGE("Unable to parse Audit Event token message {0}"),
	TRUNCATING_RESPONSE("Audit Event response exceeds the limit of {0} characters and will be truncated from: {1}");
	
	private String logMessage;
	
	LogMessages(String logMessage) {
		this.setLogMessage(logMessage);
	}

	/**
	 * Returns the LogMessage to be printed to a logger.
	 * @return the String LogMessage to be printed to a logger.
	 */
	public String getLogMessage() {
		return this.logMessage;
	}

	private void setLogMessage(String logMessage) {
		this.logMessage = logMessage;
	}
}
