/*
 * Holds the message patterns used when logging device notification processing. Each constant
 * carries one pattern, set once by the constructor and read back through getLogMessage. Patterns
 * use the numbered placeholder style of java.text.MessageFormat, so the arguments supplied at
 * logging time fill {0}, {1} and so on in order.
 */
package com.mitebex.apex.model.notifications.device;

/**
 * LogMessages for device notifications
 *
 * 
 */
public enum LogMessages implements com.mitebex.foundation.log.LogMessages
{
    /**
     * processEvent
     */
    PROCESS_EVENT("BEGIN PROCESSING DEVICE Id: {0,number,0} State: {1}  Event: {2} "),
    /**
     * processEvent
     */
    PROCESS_EVENT_COMPLETE("END PROCESSING"),

    /**
     * publish
     */
    PUBLISH("BEGIN PUBLISH"),
    /**
     * publish
     */
    PUBLISH_COMPLETE("END PUBLISH"),
    /**
     * publish
     */
    DEVICE_INFO("Device Pin: {0}"),

    /**
     * publishDynamicContent
     */
    PROVIDER_INFO("Attempting Provider: {0}"),
    /**
     * Add ScriptImpl Object
     */
    ADD_SCRIPT_OBJECT("Add ScriptImpl Object {0}"),
    /**
     * The two literals are joined into one constant pattern at compile time, and it has no
     * placeholders, so it is logged as written.
     */
    FAILED_TO_GET_PREVIOUS_MSG("Failed to extract the previous message. " +
	    "The previous message may be empty."),

    /**
     * interpreter
     */
    INTERPRETER_BEGIN("BEGIN INTERPRETING"),
    /**
     * interpreter
     */
    INTERPRETER_COMPLETE("END INTERPRETING"),
    /**
     * publishReBroadcast
     */
    REB_COMPOSITION_BEGIN("Begin REB message composition"),
    /**
     * publishReBroadcast
     */
    REB_COMPOSITION_END("End REB message composition"),

    /**
     * publish
     */
    CREATE_LIVE_NOTIFICATION("Create Live Notification, Device: {0} Provider: {1}"),

    /** doProcess */
    CREATE_NOTIFICATION_MSG("Create Notification Content"),
    /** doProcess */
    NOTIFICATION_CONTENT("Notification Content for Recipient [{0}]: {1}"),
    /** doProcess */
    NOTIFICATION_NULL_CONTENT("An empty 'message' cannot be sent. Notification will be discarded for device {0}."),
    /** doProcess */
    DEVICE_DEFAULT("Device Notification State: {0} unable to process {1} event! Ignoring."),
    /**
     * state.processDelivered
     */
    ALREADY_DELIVERED("Already in DELIVERED state. Do nothing."),
    /**
     * processDelinked
     */
    VOICE_DELIVERED_OR_RESPONDED("Delinking a voice notification that has been delivered or responded"),
    /*
     * process
     */
    RECIPIENT_DELETED("Recipient has been removed from system."),
    /*
     * process
     */
    RECIPIENT_DELETED_EVENT_IGNORED("Device for notification [{0}] has been removed from the system. Notification Event {1}, will be ignored. "),
    /**
     * Send Event
     */
    SEND_EVENT("Send Event {0}, to Notification: {1}"),
    /**
     * processDelinked
     */
    EVENT_NOT_LONGER_VALID("Event Script Object no longer exists. Event may have been DELINKED."),
    /**
     * doProcess
     */
    DELIVERY_FAILURE("Device has attempted all alternative providers. Unable to deliver to this device."),

    /**
     * Publishing Dynamic Content
     */
    NO_MESSAGE_SCRIPT_VARIABLE("No content was found. Notification ID [{0,number,0}] for Recipient [{1}] will be discarded!"),
    /**
     * The {0,number,0} form prints the id as a plain integer without grouping separators, so 12345
     * appears as 12345 and not as 12,345.
     */
    LIVE_NTFN_MISSING_CONTENT("Live Notification Contained NO CONTENT - Notification ID [{0,number,0}]. Notification will be DELINKED and a new notification generated."),

    /**
     * process
     */
    UNINI_STATE("State was not initialized!"),

    /**
     * Takes one argument, the country code that had no matching country.
     */
    NO_COUNTRY_FOR_COUNTRY_CODE("Could not find country for country code {0}. Ignore country dial code."),
    /**
     * Both provider patterns take two arguments, which are shown in brackets separated by a colon.
     */
    HTTP_CONF_NOT_MATCH("[{0}:{1}] is not conference enabled protocol provider. Ignore!"),
    HTTP_NO_CONF_NOT_MATCH("[{0}:{1}] is conference only protocol provider. Ignore!"),
    VALID_PROTOCOL_SERVICE_PROVIDER_FOUND("First valid protocol service provider found is: {0}"),
    INVALID_DEVICE_TYPE_FOR_CNS("CNS cannot process device with device type {0}"),
    PROTOCOL_SERVICE_PROVIDER("Enabled protocol service provider {0} of component type {1}"),
    /**
     * The semicolon after the last constant ends the constant list; the field and methods below
     * apply to every constant.
     */
    NOTIFICATION_CREATED("Notification Created.");

    /**
     * Assigned only in the constructor, because the private setter has no other caller, so each
     * constant's pattern stays fixed once the enum is loaded.
     */
    private String logMessage;

    /**
     * Enum constructors are implicitly private and run once per constant when the enum class is
     * initialized.
     */
    private LogMessages(final String msg)
    {
        setLogMessage(msg);
    }

    /** {@inheritDoc} */
    @Override
    public String getLogMessage()
    {
        // Returns the raw pattern with its placeholders still in place; nothing here substitutes
        // arguments.
        return logMessage;
    }

    /** Sets the message pattern of this entry. */
    private void setLogMessage(final String msg)
    {
        // Private, so no code outside the enum can replace a constant's pattern.
        logMessage = msg;
    }
}
