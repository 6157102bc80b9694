/*
 * Defines message keys for event and notification throughput milestones and logs any message key
 * at INFO through one shared FormattedLogging.
 */
package com.mitebex.foundation.log;

public class CapacityMetric {

    private static final FormattedLogging logger = FormattedLogging.getLogger(CapacityMetric.class);

    public enum LogMessages implements com.mitebex.foundation.log.LogMessages {

        EVENT_INJECTED("EVENT.INJECTED"),
        EVENT_RECEIVED("EVENT.RECEIVED"),
        NOTIFICATION_SENT("NOTIFICATION.SENT"),
        NOTIFICATION_DELIVERED("NOTIFICATION.DELIVERED");

        private String logMessage;

        LogMessages(String logMessage) {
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

    /**
     * Arguments serve as MessageFormat parameters, and StructuredArgument ones also become
     * key=value pairs in the META context. With this enum's patterns, which hold no placeholders,
     * only the META pairs show.
     */
    public static void logMetric(com.mitebex.foundation.log.LogMessages logRef, Object... arguments) {
        logger.info(logRef, arguments);
    }

}
