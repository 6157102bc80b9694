/*
 * Lists the foundation log messages, each constant carrying one message pattern that callers read
 * through getLogMessage. Numbered placeholders are filled by position, as
 * FoundationObject.logString does with MessageFormat.
 */
package com.mitebex.foundation;

/**
 * Code messages for foundation log stuff.
 * @see com.mitebex.foundation.log.FormattedLogging
 */
public enum LogMessages implements com.mitebex.foundation.log.LogMessages {
	INVALID_UNI_KEY("Can't locate Universal Key File.")
	, INVALID_KEY("Key not found.")
	, INVALID_PARA("Cannot search for NULL parameter")
	, INVALID_COMP_EVENT("Cannot compare to NULL events.")
	, INVALID_JDOM("Cannot create JDOM with null root")
	, AUDIT_EVENT_OCCURRED("AUDIT {0}")
	, CALLUID_IS_NULL("PhoneCallAuditEvent callUID is null. ApAuditEventType: {0} - AuditMessage: {1}; CallUid: {2}; NodeId: {3}; PhoneNumber: {4}; PersonId: {5}; NtfnId: {6}; ConferenceId: {7}; ExternalConference: {8}; Country: {9}")
	, EV_IS_NULL_AND_NTFN_NOT_NULL("PhoneCallAuditEvent eventId is null but ntfnId is non-null. ApAuditEventType: {0} - AuditMessage: {1}; CallUid: {2}; NodeId: {3}; PhoneNumber: {4}; PersonId: {5}; NtfnId: {6}; ConferenceId: {7}; ExternalConference: {8}; Country: {9}")
	;

	/**
	 * Set only in the constructor, through a private setter.
	 */
	private String logMessage;

	private LogMessages(final String logMessage) {

		setLogMessage(logMessage);
	}

	/**
	 * @return the logMessage
	 */
	@Override
	public String getLogMessage() {

		return logMessage;
	}

	/**
	 * @param logMessage the logMessage to set
	 */
	private void setLogMessage(final String logMessage) {

		this.logMessage = logMessage;
	}
}
