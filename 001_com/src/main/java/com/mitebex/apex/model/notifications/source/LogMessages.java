/*
 * Holds the log message templates used while source notifications are processed. Each constant
 * stores its text once, when the enum is loaded, and getLogMessage returns it to the logging code,
 * which fills the numbered placeholders such as {0} with arguments.
 */
package com.mitebex.apex.model.notifications.source;

@SuppressWarnings("nls")
public enum LogMessages implements com.mitebex.foundation.log.LogMessages {
    INVALID_TYPE("Notification cannot be created for recipient {0} {1}, unsupported type."),
    INVALID_WEB_SERVICE_TYPE("Notification cannot be created for web service recipient: {0}:{1}."),
    INVALID_LINK("Notification had been activated already. No more recipients may be linked."),
    NUM_LOCKS("There are {0} active notification locks in the system."),
    /**
     * In MessageFormat syntax, {0,number,0} prints the id as a plain integer without grouping
     * separators, so 12345 appears as 12345 rather than 12,345.
     */
    PROCESS_EVENT("BEGIN PROCESSING SOURCE Id: {0,number,0} State: {1}  Event: {2} "),
    PROCESS_EVENT_COMPLETE("END PROCESSING"),
    PUBLISH("BEGIN PUBLISH"),
    PUBLISH_COMPLETE("END PUBLISH"),
    NOTIFICATION_RECEIVED_RESPONSE("Received Response {0}"),
    CREATED_NOTIFICATION("Created Notification {0}"),
    NOTIFICATION_DELIVERED("Notification delivered {0}"),
    NOTIFICATION_DEFAULT("Notification State {0} unable to process {1} event! Ignoring."),
    NOTIFICATION_EXCLUDED_FROM_PERFORMANCE("Notification is not used when calculating response performance."),
    NOTIFICATION_DELIVERY_FAILURE("Notification Delivery Failure: {0}"),
    RECIPIENT_NOT_FOUND("Could not find recipient {0}; ignoring this recipient."), 
    /**
     * The lone semicolon closes the constant list so fields and methods can follow; the trailing
     * comma before it is legal.
     */
    ;
    
    private String logMessage;

    LogMessages(String logMessage) {
        setLogMessage(logMessage);
    }
    
    public String getLogMessage() {
        return this.logMessage;
    }
    
    private void setLogMessage(String logMessage) {
        this.logMessage = logMessage;
    }


}
