/*
 * Holds the HTTP client's log message templates, whose {0} placeholder takes the argument passed
 * with each logging call, and exposes them through the foundation LogMessages interface.
 */
package com.mitebex.apex.component.httpclient;

public enum LogMessages implements com.mitebex.foundation.log.LogMessages {
	HTTPC_REDIRECTION_URL("HTTP: Redirection to {0}"),
	HTTPC_REDIRECTION_WITHOUT_URL("HTTP: Redirection without location URL. Notification failed. Server returns: {0} with empty location header"),
	HTTPC_EXAHUST_REDIRECTION("HTTP: Excess the limitation of number redirection"),
	INVALID_URI("Invalid HTTP URI: {0}"),
	HTTP_REQUEST("HTTP request: {0}"),
	HTTP_RESPONSE("HTTP response: {0}");

	private String logMessage;

	/**
	 * Each constant's text is set once here, and nothing changes it afterwards.
	 */
	private LogMessages(String logMessage) {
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
