package com.mitebex.foundation.utility.audio;

/**
 * Log messages for this package.
 * @see com.mitebex.foundation.log
 */
public enum LogMessages implements com.mitebex.foundation.log.LogMessages  {

    INVALID_WAV_FILE("The audio data is not a supported WAV file."),
    /**
     * {0} the message of the exception
     */
    WRITING_WAV_FILE_CLOSED("The stream was closed while writing the WAV file: {0}"),
    /**
     * {0} the message of the exception
     */
    FAILED_WRITING_WAV_FILE("Failed writing the WAV file: {0}");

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
