/*
 * Fixed texts for transformer, transform and configuration-access errors. Each constant returns
 * its text through getLogMessage to meet the foundation LogMessages interface.
 */
package com.mitebex.apex.datasynchronizer;

public enum LogMessages implements com.mitebex.foundation.log.LogMessages {

	INIT_TRANSFORMER_ERROR("Error initialing transformer."),
	TRANSFORM_ERROR("Error applying transoform."),
	CONFIGURATION_ACCESS_ERROR("Unable to access configuration stream. ");
	
	
	private String logMessage;
	
	private LogMessages(String logMessage) {
		setLogMessage(logMessage);
	}

	public String getLogMessage() {

		return logMessage;
	}

	private void setLogMessage(String logMessage) {
		this.logMessage = logMessage;
	}

}
