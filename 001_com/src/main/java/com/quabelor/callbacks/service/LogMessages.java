/*
 * Fixed texts for the log lines written around RabbitMQ connection recovery; each constant stores
 * its text at construction, and getLogMessage returns it for the logging interface the enum
 * implements.
 */
package com.quabelor.callbacks.service;

public enum LogMessages implements com.mitebex.foundation.log.LogMessages
{
    CONNECTION_RECOVERY_COMPLETE("Connection recovery complete. Restarting service."),
    CONNECTION_RECOVERY_FAILED("Failed to recover connection to RabbitMQ."),
    CONNECTION_RECOVERY_START("Connection recovery started. Shutting down service."),
    CONNECTION_RECOVERY_START_FAILED("Failed to restart service after connection recovery."),
    CONNECTION_RECOVERY_STOP_FAILED("Failed to stop service prior to connection recovery.");

    /**
     * Set only through setLogMessage in the constructor.
     */
    private String logMessage;

    LogMessages(String logMessage)
    {
        setLogMessage(logMessage);
    }

    // ** Overrides ** //

    @Override
    public String getLogMessage()
    {
        return logMessage;
    }

    // ** Private Methods ** //

    private void setLogMessage(String logMessage)
    {
        this.logMessage = logMessage;
    }

}
