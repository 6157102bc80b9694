/*
 * Holds the fixed log texts used by the broker script objects as one enum constant per message.
 * Each constant passes its text to the private constructor, which stores it in a single field that
 * getLogMessage returns through the foundation LogMessages interface. Texts with {0}, {1} or {2}
 * expect that many arguments, by position, when the message is logged. Callers choose a constant
 * and supply the arguments in the order the placeholders show.
 */
package com.mitebex.apex.component.broker.process.scriptObjects;

/**
 * Log messages for the broker script objects.
 * 
 */
public enum LogMessages implements com.mitebex.foundation.log.LogMessages {

    /**
     * The notification send, requeue and redeliver texts each take one argument: the parent
     * process or the notification ID.
     */
    SEND_NOTIFICATION("Sending notification with using parentProcess: {0}"),
    REQUEUE_NOTIFICATION("Requeue notification ID:{0}"),
    REDELIVER_NOTIFICATION("Redeliver notification ID:{0}"),
    SEND_ENHANCED_MSG_NOTIFICATION("Sending Enhanced Message with using parentProcess: {0}"),
    /**
     * The whole report text written by a script fills the single placeholder.
     */
    SCRIPT_REPORT("REPORT: {0}"),
    UNKNOWN_RECIPIENT_TYPE("Unknown recipient's type {0}. Can't extract the name"),
    EMPTY_RECIPIENT_LIST("Recipient list is empty. Can't extract the unique user name"),
    UNKNOWN_EVENT_EXCEPTION("Event {0} cannot be found"),
    UNKNOWN_EVENT_OR_EVENT_METADATA("Event or its metadata cannot be found"),
    UNHANDLED_EXCEPTION("Unhandled exception: {0}"),
    INVALID_ARGUMENTS("Invalid Argument: {0}"),
    INVALID_AUTHENTICATION("Unauthenticated message: {0}"),
    DELINK_RECIPIENTS("DELINK recipients:{0}"),
    DELIVER_RECIPIENTS("DELIVER recipients:{0}"),
    LINK_NON_RECIPIENTS("No recipients can be linked"),
    INVALID_NOTIFICATION_FAILED_REPORT("Can't find the notification with ID {0}. Can't report failure event."),
    INVALID_AUDIT_TYPE("Cannot convert string {0} to any audit type. Message will not be logged in the report table."),
    AUTHENTICATION_SUCCEEDED("User {0} has been authenticated."),
    AUTHENTICATION_FAILED("User {0} has unsuccessfully attempted authentication."),
    /**
     * Two arguments, in this order: the deprecated method's name, then the replacement method's
     * name.
     */
    METHOD_DEPRECATED("The method [{0}] is deprecated. New method is [{1}]."),
    NO_RECIPIENT("Can not find recipient(s) {0}"),
    INVALID_PHONE_NUMBER("Empty phone number for voice device"),
    INVALID_RECIPIENT_NAME("Cannot create recipient script object, invalid recipient target name"),
    INVALID_RECIPIENT_CATE("Cannot create recipient script object, unknown recipient category"),
    INVALID_HYDRATION("Hydration controller list is empty."),
    VARIABLE_INITIAL_TWICE("Reserved variables may only be initialize once."),
    /**
     * Argument order matters: {0} is the subscription ID and {1} is the event.
     */
    INVALID_SUBSCRIPTION("Subscription Id {0} was not found for event {1}"),
    INCORRECT_CONTEXT("Create External ServiceRequest called in incorrect context."),
    MISSING_CONTEXT("A interaction context was not available for notification: {0}"),
    DUPLICATE_SET_EVENT("An event may only be set once."),
    DUPLICATE_SET_VARIABLE("Reserved variables may only be initialize once."),
    INVALID_INTERACTION_SCRIPT("Unable to run Interaction script. A interaction context was not available. (May be deleted manually)"),
    INVALID_SCRIPT_VERSION("Failed to find Script Package Version for notification id: {0}"),
    /**
     * {0} and {1} are joined by a dot into one script name, and FAILED_EXE_SCRIPT adds a third
     * argument {2} after the quoted name, so callers must pass three values.
     */
    FALIED_LOAD_SCRIPT("Failed to load \" {0}.{1}\" interaction script."),
    FAILED_EXE_SCRIPT("Failed to execute \" {0}.{1}\" {2}"),
    INVALID_PRIORITY("Invalid priority. A null string"),
    DUPLICATE_POP_VARIABLE("Notification script variables may only be populated once."),
    SCRIPT_RUNTIME_EXCEEDED("Maximum script runtime exceeded."),
    DELINK_ALL_EXCEPT("Script Action on Notification: {0} - DELINK_ALL_EXCEPT: {1}"),
    UNDEFINED_COMPANY_CONSTANT("Company Constant {0} is undefined."),
    UNDEFINED_EVENT_DOMAIN_CONSTANT("Event Domain Constant {0} is undefined."),
    UNDEFINED_PROPERTY("The property {0} is undefined."),  
    /**
     * Like METHOD_DEPRECATED, this takes the old method name first and the method to use instead
     * second.
     */
    DEPRECATED_METHOD("The {0} method has been deprecated, and will not be supported in future releases. Instead, use the {1} method to retrieve the value of a constant."), 
    DEPRECATED_METHOD_JRE64("The {0} method has been deprecated, and is not supported on a 64-bit Java Platform."), 
    ESM_COULD_NOT_BE_ROUTED("Attempted delivery of an ExternalServiceMessage but there was no integration point targeted.  Dropping the message."),
    ESR_COULD_NOT_BE_ROUTED("Attempted delivery of an ExternalServiceRequest but there was no integration point targeted.  Dropping the message."),
    /**
     * The ExternalServiceRequest texts each take the provider and service name, or the target
     * details, as arguments.
     */
    ESR_ROUTING_BEGIN("Beginning to process the ExternalServiceRequest with service provider {0} and service name {1}."),
    ESR_ROUTING_SUCCESS("Successfully processed the ExternalServiceRequest with service provider {0} and service name {1}.  The provider will respond asynchronously."), 
    ESR_ROUTING_FAILURE("The ExternalServiceRequest could not be sent because of an exception: {0}"),
    ESR_ROUTING_TO_APAGENT("Based on the service name {0}, the ExternalServiceRequest will be routed to an APAgent."),
    /**
     * Three arguments: the service name, then the integration service, then the integration agent
     * it is routed to.
     */
    ESR_ROUTING_TO_APIA("Based on the service name {0}, the ExternalServiceRequest will be routed to Integration Service {1} on Integration Agent {2}."),
    ESR_ROUTING_TO_APIA_DIRECT("The ExternalServiceRequest is being routed directly to Integration Agent {0} via URL {1}."),
    ESR_ROUTING_TO_APIA_INDIRECT("The ExternalServiceRequest is being routed indirectly to Integration Agent {0} via the apxml-exchange mechanism."),
    /**
     * {0} is the integration agent and {1} is the exception text.
     */
    ESR_ROUTING_TO_APIA_FAILURE("The ExternalServiceRequest could not be routed to Integration Agent {0} because of an exception: {1}"),
    ESM_ROUTING_BEGIN("Beginning to process the ExternalServiceMessage with service provider {0} and service name {1}."),
    ESM_ROUTING_TO_APAGENT("Based on the service name {0}, the ExternalServiceMessage will be routed to an APAgent."),
    ESM_ROUTING_TO_APIA("Based on the service name {0}, the ExternalServiceMessage will be routed to Integration Service {1} on Integration Agent {2}."),
    ENHANCED_MSG_STOP_GROUP_NOTIFICATION("Fill count is reached. Stopping notification to group {0}"),
    INITIATING_NOTIFICATION_NOT_FOUND("The initiating notification ID {0} was not found in the list of active notifications for person ID {1}."),
    OVERRIDE_DEVICE_RESTRICTIONS("Event overrides device restrictions"),
    NO_VOICE_SCRIPT_STEP_DEFINED("There is no voice step defined in any language."),
    /**
     * {0} identifies the request and {1} is a number of seconds, so a caller passing 30 would log
     * "after 30 seconds".
     */
    DELINK_ALL_EXCEPT_ME_WAIT_TIMED_OUT("'Delink All Except Me' request for {0} timed out waiting for audit log synchronization after {1} seconds"),
    FINISH_DELINK_ALL_EXCEPT_ME_WAIT("'Delink All Except Me' request for {0} waited {1} seconds for audit log synchronization."),
    INVALID_HOST_FOR_URL_ALIAS_1("The global constant WEBSERVERURL was not set when an URL Alias was generated for notification (for company {0}). Notification will be sent but URL Alias will not be valid."),
    /**
     * Unlike the first variant, which takes only the company, this one takes two arguments: the
     * notification ID, then the organization ID.
     */
    INVALID_HOST_FOR_URL_ALIAS_2("The global constant WEBSERVERURL was not set when an URL Alias was generated for notification (for notificationId {0}, orgId {1}). Notification will be sent but URL Alias will not be valid."),
    INVALID_RECIPIENT_FOR_GETTING_LANGUAGE("Cannot get the preferred language from this recipient type: {0}."),
    PERFORM_RESOLUTION_NOTIFICATION("Perform resolution notification with source notification type: [{0}]"),
    /**
     * The semicolon closes the constant list, so new constants go before it. Inserting one in the
     * middle shifts the ordinal of every constant after it.
     */
    TWILIO_SMS_CALLBACK_URL_NOT_SET("The SMS status callback URL cannot be set for the company {0}: cannot find a CNS provider with a valid CNS URL.");
    
    /**
     * Template text of this constant. It is written only by the private setter, which only the
     * constructor calls, so the text stays fixed once the enum is initialised.
     */
    private String logMessage;

    /**
     * Creates a log message with the given text.
     * 
     * @param logMessage
     */
    private LogMessages(String logMessage) {
        // Enum constructors are implicitly private; this one runs once per constant when the enum
        // class loads.
        setLogMessage(logMessage);
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public String getLogMessage() {
        // Returns the raw template with its placeholders still unfilled; substituting the
        // arguments is left to the caller.
        return logMessage;
    }

    /**
     * @param logMessage
     *            the logMessage to set
     */
    private void setLogMessage(String logMessage) {
        this.logMessage = logMessage;
    }

}
