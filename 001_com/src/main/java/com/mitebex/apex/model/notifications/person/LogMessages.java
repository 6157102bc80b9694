/*
 * An enum of fixed log message templates for person notifications, one constant per message,
 * exposed through the foundation log-messages interface. Each constant stores its template text
 * once at construction, and getLogMessage returns it unchanged. Templates with markers such as {0}
 * take arguments in index order, using java.text.MessageFormat pattern syntax.
 */
package com.mitebex.apex.model.notifications.person;

public enum LogMessages implements com.mitebex.foundation.log.LogMessages {
    UNINI_STATE("State was not initialized!"),
    NULL_MSG("A null or empty 'message' cannot be sent. Notification will be discarded!"),
    INVALID_COMP("Cannot compare to NULL persons."),
    /**
     * The {1,number,0} element formats the id as a whole number with no grouping separators, so an
     * id of 1234567 appears as 1234567 rather than 1,234,567; {0}, {2} and {3} are target, state
     * and event.
     */
    PROCESS_EVENT("BEGIN PROCESSING PERSON Target: {0} Id: {1,number,0} State: {2}  Event: {3} "),
    PROCESS_EVENT_COMPLETE("END PROCESSING"),
    PUBLISH("BEGIN PUBLISH"),
    PUBLISH_COMPLETE("END PUBLISH"),
    DYNAMIC_PARAMETERS("Processing Dynamic Paramters"),
    ERROR_PROCESSING_DYNAMIC_PARAMETERS("ERROR Unable to Process Dynamic Parameters: {0}"),
    WARN_DEVICE_FILTER_NOT_FOUND("WARNING Device Filter: {0} was not a valid device type, filter is being ignored."),
    EMERGENCY_OVERRIDE("Emergency Override: {0}"),
    USE_FAIL_SAFE_DEVICES("Person Notification Use Default/Failsafe Devices: {0}"),
    DEVICE_TIMEFRAME_OVERRIDE("Device timeframe for {0} is overrided or the notification target is device only device"),
    DEVICE_FILTER("Device Filter: {0}"),
    DEVICE_FILTERED("Device: {0} Filtered and will not be notified."),
    DEVICE_ONLY_DEVICE_FILTERED("Device only device for person {0} is filtered."),
    NOTIFICATION_CONTENT("Notification Content: {0}"),
    ADD_SCRIPT_OBJECT("Add ScriptImpl Object {0}"),
    INTERPRETER_BEGIN("BEGIN INTERPRETING"),
    NO_NOTIFIABLE_DEVICES_FOR_PERSON("No Notifiable Devices for Person: {0}"),
    /**
     * Takes two arguments in this order: the person at {0}, then the filter that left no device at
     * {1}.
     */
    NO_FILTERED_DEVICES("No Notifiable Device for Person: {0} after applying filter {1}"),
    PERSON_DEVICE_NOTIFICATION("Creating Device Notification for:{0}"),
    INACTIVE_RECIPIENT("Device {0} is inactive."),
    INACTIVE_PRIORITY_TOO_LOW("Priority for device {0} is too low. Ignoring notification for this device."),
    DEVICE_NOT_VALIDATED("{0} has not been notified because Devices of this type must be validated before receiving notifications for this event."),
    /**
     * Argument {0} is the current state and {1} is the event that state cannot handle.
     */
    PERSON_DEFAULT("Person Notification State: {0} unable to process {1} event! Ignoring."),
    ALREADY_DELIVERED("Already in DELIVERED state. Do nothing."),
    RECIPIENT_DELETED("Recipient has been removed from system."),
    /**
     * Argument {0} identifies the removed person and {1} the event that is skipped.
     */
    RECIPIENT_DELETED_EVENT_IGNORED("Person for notification [{0}] has been removed from the system. Notification Event {1}, will be ignored. "),
    PERSON_NOT_AVAILABLE("Person information was not available."),
    INTERPRETER_COMPLETE("END INTERPRETING");

    /**
     * Assigned only through the private setter from the constructor, so each constant keeps the
     * text it was declared with.
     */
    private String logMessage;

    private LogMessages(String logMessage) {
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
