/*
 * Enumerates the hub's log and error texts, each constant carrying one message template that
 * callers pass to logString, sometimes with arguments, as MessageTransformer does with
 * LEGACY_TRANSFORM_ERROR and "method". The placeholders use java.text.MessageFormat syntax, so {0}
 * is replaced by the first argument, {1} by the second, and so on.
 */
package com.mitebex.apex.component.hub;

public enum LogMessages implements com.mitebex.foundation.log.LogMessages {

    START ("Starting quabeLor Agent Hub component ..."),
    STOP ("Stopping quabeLor Agent Hub component ..."),
    /**
     * {1,number,0} formats the port with the pattern 0, so 8080 prints as 8080 rather than with a
     * grouping separator as 8,080.
     */
    LISTENING("Hub is listening on: {0}:{1,number,0}"),
    LISTENING_FAILED("Hub cannot listen on: {0}:{1,number,0} [{2}]"),
    REGISTERED_AGENT("quabeLor Agent Registered: {0}"),

    REGISTERED_AGENT_CLIENT("quabeLor Agent Client Registered (AgentId={0}, ClientId={1})"),
    UNREGISTERED_AGENT("quabeLor Agent Unregistered: {0}"),
    LEGACY_TRANSFORM_ERROR("Unable to transform APXML element: {0}."),
    NEW_TRANSFORM_ERROR("Unable to transform AlarmPointXML element: {0}."),
    MESSAGE_SUBMIT("quabeLor Agent Hub Submitting Message: {0}."),
    ERROR_RAISED("Error: {0}."),
    PROCESSING_XML("Processing XML data: {0}"),
    SENDING_EXTERNAL_MESSAGE("Sending external message: {0}"),
    SENDING_EXTERNAL_REQUEST("Sending external request: {0}"),
    UNHANDLED_METHOD("Unhandled APXMLEventMessage method: {0}, Ignoring."),
    DELETE_METHOD_INVALID_INPUT("Unable to process DELETE method. Method requires either a incident_id or an event_id. "),
    EVENT_CREATED("Event: {0} created. XML Data: {1}"),

    HUB_STOP("Hub component {0} being stopped"),

    /**
     * These four texts back the state checks in APXMLData: DUPLICATE_METHOD and DUPLICATE_INCIDENT
     * for the one-per-message rule, NO_INCIDENT and NO_METHOD for missing elements.
     */
    DUPLICATE_METHOD("Only one method per APXMLdataMessage can be defined"),
    DUPLICATE_INCIDENT("Only one incident per APXMLdataMessage can be defined"),
    NO_INCIDENT("A incident must be defined for an APXMLdataMessage."),
    NO_METHOD("A method must be defined for an APXMLdataMessage."),
    METHOD_UNDEFINED("Method Undefined"),
    METHOD_NULL("Method is null"),
    METHOD_EMPTY("Method is empty"),
    NOT_APXML("Not an APXML document"),
    METHOD_TAG_UNDEFINED("<method> tag undefined, invalid APXML message."),
    DELETE_INCIDENT_NO_EVENT("DELETE incident {0} failed. There is no event in quabeLor associated to this incident."),
    LISTEN_FAILED("Failed to add socket listener.")
    ;
    
    /**
     * Set once by the constructor; getLogMessage returns this raw template, not a formatted
     * string.
     */
    private String logMessage;

    private LogMessages(String logMessage) {
        setLogMessage(logMessage);
    }

    public String getLogMessage() {
        return this.logMessage;
    }

    private void setLogMessage(String logMessage) {
        this.logMessage = logMessage;
    }
}
