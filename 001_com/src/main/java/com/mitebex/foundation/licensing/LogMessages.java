package com.mitebex.foundation.licensing;

/**
 * Any models, regardless of the size of message (TRACE, DEBUG, INFO, WARNING,
 * or ERROR will house their logging messages in a common fashion. This model is
 * used to return all Log Messages associated with the License module.
 */
public enum LogMessages implements
		com.mitebex.foundation.log.LogMessages {
	CANNOT_GEN_LIC("Could not generate an encrypted Date."), INVALID_CRC_CHK(
			"Could not create CRC32 Checksum."), INVALID_CHK(
			"Could not create checksum."), LICENSE_ENCRYPTION_PROBLEM(
			"General Problem with the encryption.  NOT fatal, continuing...");

	private String logMessage;

	/**
	 * @param logMessage
	 *            The text of this log message.
	 */
	private LogMessages(String logMessage) {
		setLogMessage(logMessage);
	}

	public String getLogMessage() {
		return logMessage;
	}

	/**
	 * @param logMessage
	 *            The text of this log message.
	 */
	private void setLogMessage(String logMessage) {
		this.logMessage = logMessage;
	}
}
