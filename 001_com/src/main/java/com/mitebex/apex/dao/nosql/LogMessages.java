/*
 * Holds the fixed texts logged by the Elastic Search data access code for failed bulk operations,
 * node queries, connections, foreign JSON and event lookups. Callers read each text through
 * getLogMessage.
 */
package com.mitebex.apex.dao.nosql;

public enum LogMessages implements com.mitebex.foundation.log.LogMessages {

    PARTIAL_FAILED_BULK_OPERATION("Bulk operation partially failed"),
    FAILED_BULK_OPERATION("Bulk operation failed: {0}"),
    FAILED_QUERY_NODES("Failed to query node information: {0}"),
    CONNECTION_FAILED("Failed to connect to Elastic Search server {0}"),
    INVALID_SOURCE("JSON is not for B2CEvent {0}"),
    EVENT_NOT_FOUND("Event {0} does not exist"),
    TOO_MANY_EVENTS_WITH_SAME_ID("There are {0} events that have the same ID {1}");

    /** Flag read by the ES event DAO; off unless set. */
    public static boolean z;

    private String logMessage;

    /**
     * The text is stored once here through a private setter, so it stays fixed for each constant.
     */
    LogMessages(String logMessage) {
        setLogMessage(logMessage);
    }

    public String getLogMessage() {
        return logMessage;
    }

    private void setLogMessage(String logMessage) {
        this.logMessage = logMessage;
    }
}
