package com.quabelor.rabbitmq;

/**
 * A utility class to store and manage messages to be logged.
 * Intention is to make it simple to manage log levels and change messages in one place.
 *
 */
@SuppressWarnings("ucd")
public enum LogMessages implements com.mitebex.foundation.log.LogMessages {
    // General Operational Logs
    ENQUEUE("Enqueue message to queue [{0}]: [{1}]"),

    /**
     * Placeholders follow MessageFormat numbering: {0} queue name, {1} consumer.
     */
    CONSUME("Consume message from queue [{0}] by consumer: [{1}]"),

    /**
     * Arguments are the operation, virtual host, queue and cause, in that order.
     */
    OPERATION_ABORTED(
        "Channel Close: will retry the message. Failed to {0} on virtual host [{1}], queue [{2}] : [{3}]");

    private String logMessage;

    LogMessages(final String logMessage) {
        setLogMessage(logMessage);
    }

    @Override
    public String getLogMessage() {
        return logMessage;
    }

    private void setLogMessage(final String logMessage) {
        this.logMessage = logMessage;
    }

}
