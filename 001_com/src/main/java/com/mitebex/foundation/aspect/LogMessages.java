/*
 * Holds the message patterns used by the interceptors in this package, exposed through the
 * foundation LogMessages interface. Placeholders follow MessageFormat form, where {0,number,0}
 * prints an id such as 1234567 with no grouping separator.
 */
package com.mitebex.foundation.aspect;

public enum LogMessages implements com.mitebex.foundation.log.LogMessages {
	UNHANDLED_EXCEPTION ("Unhandled Exception while processing message type: {0} \n\n Exception: {1}"),
	EXCEPTION_STACK ("Exception stack trace: {0}"),
	CAUSED_BY_MESSAGE ("Exception: {0}"),
	STALE_NOTIFICATION_STATE_EXCEPTION ("Stale Notification State Exception while processing notification: {0}"),
	DATA_ACCESS_EXCEPTION ("Data Access Exception while processing message type: {0} \n\n Exception: {1}"),
	/**
	 * Argument order matters: id, message class simple name, then subscriber type, matching how
	 * MessageConsumptionInterceptor supplies them.
	 */
	BEGIN_PROCESSING_MESSAGE ("Begin Processing Message MBM_ID:{0,number,0} Message: {1} Role: {2}"),
	COMPLETE_PROCESSING_MESSAGE ("Complete Processing Message MBM_ID:{0,number,0} Time to Process: {1,number,0} ms"),
	EXCEPTION_PROCESSING_MESSAGE ("Exception occurred processing message MBM_ID:{0,number,0} Exception: {1}"),
	REQUEUE_MESSAGE ("Requeue Message MBM_ID:{0,number,0} Exception: {1}"),
	CONSUMED_MESSAGE ("Consumed Message MBM_ID:{0,number,0}"),
	PROGRAMMABLE_INTERCEPTOR_REPROGRAM("Reprogramming interceptor for component {0}."),
	PROGRAMMABLE_INTERCEPTOR_RESET("Resetting interceptor for component {0}."),
	PROGRAMMABLE_INTERCEPTOR_INVOKE("Attempting to call script function {0}..."),
	PROGRAMMABLE_INTERCEPTOR_INVOKE_SUCCESS("Successfully called script function {0}.  Return type: {1}"),
	PROGRAMMABLE_INTERCEPTOR_INVOKE_NOSUCHMETHOD("Unable to find script function {0}.  Ignoring.");

	/**
	 * Each constant stores its pattern once at class initialization, and getLogMessage returns it
	 * unchanged.
	 */
	private LogMessages(String logMessage) {
		setLogMessage(logMessage);
	}
	
	private String logMessage;
	
	public String getLogMessage() {
		return logMessage;
	}
	
	private void setLogMessage(String logMessage) {
		this.logMessage = logMessage;
	}
}
