/*
 * Holds the fixed catalogue of log message patterns for the device engine component, with one enum
 * constant per message. Each constant is built from a single pattern string, which is stored in a
 * field and returned by getLogMessage; that method is the whole contract of the foundation
 * LogMessages interface this enum implements. The patterns use java.text.MessageFormat placeholder
 * syntax, where {n} names the zero-based index of an argument supplied when the message is logged.
 * Constants are grouped by area: engine lifecycle and resources, notification processing, then
 * transport-specific messages for email, SNPP, WCTP, HTTP, push, virtual device, phone and the
 * rest.
 */
package com.mitebex.apex.component.device;

/**
 * Implementing the foundation interface lets these constants be passed anywhere that interface
 * type is expected. Callers get the raw pattern through getLogMessage, so nothing is formatted
 * inside this enum.
 */
public enum LogMessages implements com.mitebex.foundation.log.LogMessages {
    /**
     * Argument 0 is printed as a prefix before the colon and the exception at index 1. The
     * _NO_PROTOCOL variant below drops that prefix, so its exception moves to index 0, and callers
     * must pass one argument instead of two.
     */
    UNHANDLED_EXCEPTION("{0}: Exception raised: {1}"),
    UNHANDLED_EXCEPTION_NO_PROTOCOL("Exception raised: {0}"),
    CONFIGURATION_ERROR_1("{0}: Node component context is not initialized"),
    THREAD_INTERRUPTED_WHILE_SLEEP("Thread was interrupted while sleeping."),
    EMPTY_REPLY_BODY("Empty reply message. No reply can be detected."),
    EMPTY_REPLY_SUBJECT("Empty reply subject."),
    /**
     * The three truncation messages take the same three arguments in the same order: truncate
     * position, truncate length, then the message length limit. One argument array therefore fits
     * whichever of the three applies.
     */
    COULD_NOT_TRUNCATE("Could not truncate the notification. Notification without truncated will be sent. truncate position: {0}; truncate length: {1}, message length limitation {2}"),
    BODY_TRUNCATED("Notification body is truncated. truncate position: {0}; truncate length: {1}, message length limitation {2}"),
    TRUNCATED_TO_BE_ONEWAY("The truncate length is too small to hold extended parts. Notification will be one way message. truncate position: {0}; truncate length: {1}, message length limitation {2}"),
    /**
     * Takes two arguments: the configured key at index 0 and the raw device response at index 1.
     */
    COULD_NOT_LOCATE_NOTIFICATION_KEY("Could not locate the notification key in response. This is a normal situation if short sms is configured, else the response will not be processed. Configured Key: {0}. Device Response: {1}"),
    ENGINE_TASK_SHUTDOWN_EXCEPTION("{0}: Shutdown engine task causes exception: {1}"),
    EMPTY_CONTENT("There is no content in the notification."),
    /**
     * The three RESOURCE_ count messages use a plain {0}. Under MessageFormat rules, a numeric
     * argument such as 1500 is printed with locale grouping, as "1,500" in an English locale. The
     * {0,number,0} form used further down avoids that grouping.
     */
    RESOURCE_ADDED("New resource is added. Current device engine has {0} resources"),
    RESOURCE_CHECKED_OUT("Resource is checked out. Current device engine has {0} resources"),
    RESOURCE_CHECKED_IN("Resource is checked in. Current device engine has {0} resources"),
    RESOURCE_NULL("try to add an null resource"),
    RESOURCE_UNAVAILABLE("No device engine resource available"),
    RESOURCE_TEMP_UNAVAILABLE("Resource is temporarily unavailable."),
    LOCAL_CANNOT_GET_DATA("{0}: Failed to get data for key {1}. Exception: {2}"),
    LOCAL_CANNOT_LOAD_DERBY("Failed to load derby jdbc driver {0}. Exception: {1}"),
    /**
     * Like the lifecycle messages that follow, this prints its single argument as a prefix before
     * the colon.
     */
    DE_STOPPED_ALREADY("{0}: Stopped already"),
    DE_STARTED_ALREADY("{0}: Started already"),
    DE_SIP_STARTED_ALREADY("{0}: Received start command while an existing start command is already in progress, this start command will be ignored."),
    DE_BEGIN_START("{0}: Starting Device Engine"),
    DE_START_FINISH("{0}: Started"),
    DE_BEGIN_STOP("{0}: Stopping Device Engine"),
    DE_STOP_FINISH("{0}: Stopped"),
    DE_INFORM_STATED("{0}: informs the node component that it started"),
    DE_INFORM_STOPPED("{0}: informs the node component that it stopped"),
    DE_LICENSE_VALIDATION("{0}: Can't start! Invalid license!"),
    DE_HAS_ERROR_STOP("{0}: has error in start procedure. Stop now!"),
    DE_BEGIN_UPDATE("{0}: Update with new settings"),
    DE_SHUTDOWN_EXCEPTION("{0}: Shutdown exception is raised: {1}"),
    /**
     * The DE_ACTION_ constants come in pairs whose wording reads as before and after a shutdown
     * step. The steps are the periodic task, message bus, configuration agent, device engine,
     * facilitators, thread pool and messaging. Each pair takes only the prefix argument at index
     * 0.
     */
    DE_ACTION_STOP_PERIODIC("{0}: Stopping periodic task."),
    DE_ACTION_STOPPED_PERIODIC("{0}: Periodic task stopped."),
    DE_ACTION_UPUBLISH("{0}: Unpublishing message bus."),
    DE_ACTION_UPUBLISHED("{0}: Message bus unpublished."),
    DE_ACTION_STOP_AGENT("{0}: Stopping configuration agent."),
    DE_ACTION_STOPPED_AGENT("{0}: Configuration agent stopped."),
    DE_ACTION_STOP_DE("{0}: Stop device engine."),
    DE_ACTION_STOPPED_DE("{0}: Device engine stopped."),
    DE_ACTION_STOP_FAC("{0}: Stop peroid facilitators."),
    DE_ACTION_STOPPED_FAC("{0}: All facilitators stopped."),
    DE_ACTION_STOP_POOL("{0}: Stop engine thread pool."),
    DE_ACTION_STOPPED_POOL("{0}: Engine thread pool stopped."),
    DE_ACTION_STOP_MESSAGING("{0}: Stop engine messaging."),
    DE_ACTION_STOPPED_MESSAGING("{0}: Engine messaging stopped."),
    DE_INVALID_DEVICE_ENGINE_SETTINGS_ERROR("Invalid device engine data: {0}"),
    /**
     * Takes two arguments: the rejected time period at index 0 and the setting it appeared in at
     * index 1.
     */
    DE_INVALID_TIME_PERIOD("Time period {0} is invalid in {1}"),
    DE_CONFIGURATION_ERROR("{0}: Configuration error. Device Engine can not send/receive message from other components."),
    DE_RESTART_WORKER_POOL("Restart worker pool."),
    /**
     * {0,number,0} applies a number subformat with pattern "0", so no grouping separator or
     * decimals are printed. A notification ID of 1234567 prints as 1234567 here, while a plain {0}
     * would give 1,234,567 in an English locale.
     */
    UPDATE_NOTIFICATION_EVENT("Send notification event. Notification ID: {0,number,0} Status: {1}"),
    UPDATE_NOTIFICATION_EVENT_REPLY("Reply: {0}"),
    UPDATE_NOTIFICATION_EVENT_CLAIM("Claim: {0}"),
    /**
     * The argument order differs from UPDATE_NOTIFICATION_EVENT. The exception comes first at
     * index 0, the notification ID at index 1 uses the same ungrouped number subformat, and the
     * status sits at index 2.
     */
    UPDATE_NOTIFICATION_FAILED("Failed to update event to NRE. Exception: {0}. Notification ID {1,number,0} Status: {2}"),
    PROCESSING_NEW_PAYLOAD("Device engine processing the work payload {0}."),
    SAVE_PAYLOAD("Device engine save work payload {0} to buffer."),
    /**
     * Takes two arguments: the job count at index 0, then the live notifications at index 1.
     * PROCESSING_NUM_QMSG below takes the same pair for query jobs.
     */
    PROCESSING_NUM_MSG("Device engine processing {0} job(s). Live Notifications are: {1}"),
    PROCESSING_NUM_QMSG("Device engine processing {0} query job(s). Live Notifications are: {1}"),
    PROCESSING_NEW_WORK("New work received for processing."),
    CURRENT_NUM_WAIT_TASKS_IN_DE("The current number of items in the tasks pool for all device engines is {0}. (This message is for internal health checking)"),
    CURRENT_ENGINE_TASK_POOL_SIZE("The current number of items in the task pool in device engine is {0}. (This message is for internal health checking)"),
    /**
     * Takes two arguments: the current task count at index 0 and the expected upper bound at index
     * 1.
     */
    TOO_MANY_ENGIN_TASK_IN_POOL("There are too many tasks in device engine. Current is {0}. Expect smaller than {1}"),
    RECOVERABLE_FAILED("Recoverable transport failed for device engine {0}. Exception {1}"),
    UNRECOVERABLE_FAILED("Unrecoverable transport failed for device engine {0}. Exception {1}"),
    NONRECOVERABLE_FAILURE_ERROR("Nonrecoverable failure: {0}"),
    RECOVERABLE_CONNECTION_FAILED_ERROR_NOEX("Recoverable connection failed."),
    INVALID_NOTIFICATION_DATA_ERROR("Invalid notification data: {0}"),
    ADD_JOB_TO_TASK("Add: {0} to a task"),
    EMPTY_QUERY_JOB_ERROR("Empty query job"),
    UNEXPECTED_EXTERNAL_SERVICE_RESPONSE_RECEIVED("An unexpected external service response was received, ignoring."),
    NOTIFICATIONS_ALREADY_DELIVERED_IGNORING("The following Live Notifications {0} have already been delivered, ignoring request to redeliver "),
    /**
     * Uses the ungrouped number subformat, so a long ID prints as one unbroken run of digits;
     * LOG_QUERY_NOTIFICATION does the same.
     */
    LOG_SEND_NOTIFICATION("Sending live notification: {0,number,0} to device engine."),
    LOG_QUERY_NOTIFICATION("Querying live notification: {0,number,0} to device engine."),
    /**
     * Joins its two arguments with nothing between them: the arguments "A" and "B" produce "AB".
     * Any separator or label must therefore be part of the arguments themselves.
     */
    LOG_MESSAGE_TRAFIC("{0}{1}"),
    /**
     * The _DETAIL email variants include server address and port arguments. The _HM variants
     * further down carry only the service provider name and, where present, the exception.
     */
    EMAIL_SMTP_AUTHENTICATION_ERROR_DETAIL("SMTP: Authentication failed: Service Provider:{0}, Server address: {1}:{2}"),
    EMAIL_SERVER_UNREACHABLE_ERROR("Cannot connect SMTP server. Service Provider: {0}:{1}, Exception: {2}"),
    /**
     * Takes seven arguments. Indices 0 and 1 are the SMTP server address and port, 2 to 4 are the
     * proxy address, port and ID, 5 is the provider name and 6 is the exception.
     */
    EMAIL_SERVER_UNREACHABLE_PROXY_ERROR_DETAIL("Cannot connect SMTP server [IP: {0}:{1}] via proxy [IP: {2}:{3} ID:{4}]. Service provider name: {5}, Exception: {6}"),
    EMAIL_SMTP_AUTHENTICATION_ERROR_HM("SMTP: Authentication failed. Service Provider name:{0}."),
    EMAIL_SERVER_UNREACHABLE_ERROR_HM("Cannot connect SMTP server Service provider name {0}, Exception: {1}"),
    EMAIL_SERVER_UNREACHABLE_PROXY_ERROR_HM("Cannot connect SMTP server via proxy. Service provider name: {0}, Exception: {1}"),
    EMAIL_QUERY_AUTHENTICATION_ERROR_DETAIL("Email: Authentication failed: Server: {0}:{1}, Exception: {2}"),
    EMAIL_QUERY_AUTHENTICATION_ERROR("Email: Authentication failed: Exception: {0}"),
    EMAIL_EMPTY_SENDER_ERROR("Email: Empty sender"),
    /**
     * Takes one argument: the attachment resource name that was looked up on the classpath.
     */
    EMAIL_ATTACHMENT_MISSING_RESOURCE("Email: Attachment resource {0} not found on classpath"),
    EMAIL_ADD_ATTACHMENT_FAILED("Email: Failed to add attachment. Exception: {0}"),
    EMAIL_SENDER_DISPLAY_NAME_SET_FAILED("Email: Failed to set the Email Sender Display Name for company {0}.  Exception: {1}"),
    EMAIL_SIMPLE_MESSAGE("{0}"),
    EMAIL_PARSE_ERROR("POP3/IMAP: parsing error. {0}"),
    EMAIL_SET_FLAG_ERROR("POP3/IMAP: Set delete flag error. {0}"),
    EMAIL_RESPONSE("Direct Email Response received"),
    EMAIL_MESSAGE_ID("Email Message-ID: {0}"),
    EMAIL_CC_RETRY("Trying again to send email, this time without sender override from Customer Config"),    
    SNPP_INVALID_CLAIM("SNPP: Invalid query claim checker"),
    /**
     * Only two SNPP messages take an argument, the server error here and the provider error at
     * SNPP_SERVER_REPLY_ERROR. The other SNPP messages are fixed text.
     */
    SNPP_SEVER_REPORT_ERR("SNPP: Server reports error: {0}"),
    SNPP_SEVER_REPORT_NONE("SNPP: No reply from server"),
    SNPP_EMPTY_REPLY("SNPP: Empty reply from the service provider"),
    SNPP_SERVER_REPLY_ERROR("SNPP: Service provider returns error: {0}"),
    SNPP_SUBJECT_NOT_SUPPORTED("SNPP: Service provider doesn't support subject."),
    SNPP_RETYPE_NOT_SUPPORTED("SNPP: Service provider doesn't support retype command."),
    SNPP_QUIT_NO_REPLY("SNPP: Service provider doesn't handle quit command properly. No reply from the provider"),
    SNPP_DOWN_GRADE_2_ONEWAY("SNPP: Server provider does not return claim tokens. Notification will be one way only."),
    WCTP_INVALID_CLAIM("WCTP: Invalid query claim checker"),
    WCTP_EMPTY_CLAIM("WCTP: Empty claim checker. The query device status will not happen."),
    WCTP_EMPTY_SENDER("WCTP: Empty sender"),
    /**
     * The two WCTP error messages each take two arguments, printed with a dash between them: index
     * 0 before it and index 1 after it.
     */
    WCTP_SERVER_ERROR("WCTP: Server error has occured. Error {0} - {1}."),
    WCTP_SERVER_HTTP_ERROR("WCTP: HTTP error has occured. Error {0} - {1}."),
    /**
     * Takes four arguments: the target URL at index 0, followed by the proxy address, port and ID.
     */
    SERVER_UNREACHABLE_URL_PROXY_ERROR("Cannot connect server [URL: {0}] via proxy [IP: {1} Port: {2} ID:{3}]"),
    // Internal HTTP Servers
    HTTPC_ERROR("HTTP: URL: {0}. {1}"),
    /**
     * The escaped quotes place the variable name between double quotes in the output. For example,
     * the argument amount prints as "amount".
     */
    HTTPC_VARIABLE_NOT_FOUND("HTTP: The variable \"{0}\" was not found in the notification content."),
    HTTPC_REQUEST_ERROR("HTTP: Request failed with HTTP status code: {0}. Error: {1}"),
    HTTPC_EXCEPTION("HTTP: Unhandled Exception was thrown. {0}"),
    /**
     * The response-URL messages read as a sequence: submitting at a URL, then either a processed
     * return code and body or an error.
     */
    HTTPC_SUBMIT_TO_RESPONSE_URL("HTTP: Processing response at URL {0}"),
    HTTPC_RESPONSE_FROM_RESPONSE_URL("HTTP: Response processed. ReturnCode:{0} ResponseBody:{1}"),
    HTTPC_ERROR_FROM_RESPONSE_URL("HTTP: Error processing response. Error: {0}"),
    HTTPC_REDIRECTION_URL("HTTP: Redirection to {0}"),
    /**
     * Takes one argument: the server status that came back with the empty location header.
     */
    HTTPC_REDIRECTION_WITHOUT_URL("HTTP: Redirection without location URL. Notification failed. Server returns: {0} with empty location header"),
    HTTPC_WARN_CALLOUT_NUMBER("HTTP: Call out number: {0}"),
    HTTPC_DISPATCH_MESSAGE("HTTP: Post http request to {0}"),
    HTTPC_DISPATCH_RESPONSE("HTTP: Post http request to {0}"),
    /**
     * These two banner lines have no placeholders, so their text is output exactly as written.
     */
    HTTPC_DISPATCH_BEGIN("HTTP: =========== Send message to external http server =========="),
    HTTPC_RESPONSE_BEGIN("HTTP: =========== Send response to internal http server to process =========="),
    HTTPC_ADD_PARAMETER("HTTP adds parameter: {0}"),
    HTTPC_EMPTY_RESPONSE_URL("HTTP: Empty response URL. External HTTP Server Response will not be processed."),

    HTTPC_TWILIO_DELAY_BEFORE_EXTENSION("HTTP: Twilio extension will be dialed with the following delay: {0}"),

    HTTPC_INVALID_OVERRIDE_COUNTRY("Invalid text phone configuration data. Invalid country in source address override"),

    /**
     * Of the push notification messages, only the exception and payload-size entries take an
     * argument. The accepted, rejected, invalid-token and submitted entries are fixed text.
     */
    APPLE_PUSH_ACCEPTED("APPLEPUSH: Apple Push Notification was accepted for delivery"),
    APPLE_PUSH_REJECTED("APPLEPUSH: Apple Push Notification was rejected"),
    APPLE_PUSH_INVALID_TOKEN("APPLEPUSH: Apple Push Notification was rejected due to bad or expired token"),
    APPLE_PUSH_EXCEPTION("APPLEPUSH: An exception occurred while sending a push notification. {0}"),
    APPLE_PUSH_PAYLOAD_TOO_LARGE("APPLEPUSH: Apple Push Notification payload exceeds maximum size: {0}"),
    APPLE_PUSH_SUBMITTED("APPLEPUSH: Apple Push Notification Submitted"),

    // RIMBlackBerry BES
    BES_PUSH_TITLE("Invoq Notification"),
    /**
     * Takes a response code at index 0 and a response message at index 1. BES_SEND_FAILED_1
     * instead takes a push target and an exception.
     */
    BES_SEND_FAILED("Unable to push page, received bad response code from BES: {0} with response message: {1}"),
    BES_SEND_FAILED_1("Unable to push page to {0} Exception: {1}"),
    BES_PUSH_URL("Connect to BES server with URL: {0}"),
    BES_PUSH_CONNECTION_OK("BES server connection estabilished"),
    BES_SERVER_RESPONSE("BES server reply: code: {0}; content: {1}"),

    // Virtual Device
    VD_CONNECTION_REFUSED("VD: Connection request is refused. Host address: {0}:{1}"),
    VD_LISTEN_FAILED("VD: Cannot bind to the port: {0}"),
    /**
     * Takes five arguments: the command at index 0, three command arguments at indices 1 to 3, and
     * one environment entry at index 4. VD_EXE_PROCE2 adds a second environment entry at index 5,
     * for six arguments in total.
     */
    VD_EXE_PROCE1("VD: Issued system command: \"{0}\" with arguments \"{1}\", \"{2}\", \"{3}\" and environment \"{4}\""),
    VD_EXE_PROCE2("VD: Issued system command: \"{0}\" with arguments \"{1}\", \"{2}\", \"{3}\" and environments \"{4}\", \"{5}\""),
    VD_WAIT_FOR_CONNECTION("VD: Wait for connection at the port: {0}"),
    VD_GET_CONNECTION_REQUEST("VD: Get connection request: {0}"),
    VD_GET_REPLY("VD: Get reply: {0}"),
    VD_INVALID_REPLY("VD: Received an invalid response. There is a potential conflict between the service provider port setting and the virtual device engine listen port setting."),
    /**
     * The fields are separated by tab characters rather than the "VD:" prefix its neighbours use.
     * It takes three arguments: the notification ID, the device and the content.
     */
    VD_DEVNULL_NTFN_CONTENT("NTFN_ID: {0}\tDevice:{1}\tContent: {2}"),
    VD_MISSING_SETTINGS("VD: Server settings are absent."),
    
    // Phone Engine
    INVALID_COUNTRY_CODE("Invalid country code {0}. Using {1} as default."),
    PHONE_TRANSFER_FAILED("Transfer failed. Exception: {0}"),
    PHONE_INVALID_NOTIFICATION("The notification cannot be found for notification ID {0}. Transfer audit may not work"),
    /**
     * Takes one argument: the company whose quota is exhausted.
     */
    PHONE_NO_RESOUCE_TO_DO_TRANSFER("There is no quota for company {0} to do the phone transfer."),
    PHONE_NOT_USAGE_ERROR("Script is not for SIP. Can not call method {0}"),
    PHONE_TRANSFER_NOT_START_ERROR("Attended transfer is not started. Can not call method {0}"),
    /**
     * The three registry messages take, in turn, the value string, the parameter list and the
     * value together with the parse error.
     */
    PHONE_REGISTRY_ENTRY_NO_PARAM("The parameters for registry are expected but cannot found in value string: {0}"),
    PHONE_REGISTRY_ENTRY_TOO_MANY_PARAM("Too many parameters [{0}] for registry value."),
    PHONE_REGISTRY_ENTRY_EXCE("Parse registry value [{0}] error: {1}."),

    EXECUTING_SCRIPT("Executing script package {0}, script name {1}."),
    EXECUTE_SCRIPT_ERROR("Failed to execute script. {0}"),

    PHONE_INVALID_CONFIG_DIR("Invalid Voice Config Directory."),
    /**
     * Takes two arguments: the line in the profile file at index 0 and the error at index 1.
     */
    PHONE_GLOBALCALL_PARSE_ERROR("Failed to read the GlobalCall profile file at line {0} Error: {1}"),
    PHONE_GLOBALCALL_READ_FAILED("Failed to read the GlobalCall profile file. Use default settings. Error: {0}"),
    /**
     * This message and its _TRACE variant take the same two arguments, the variable name and its
     * value. Their text differs only in tense, "set to" versus "will be set to".
     */
    PHONE_GLOBALCALL_ADD_NEW_CONFIG("Global Call Configuration variable {0} set to {1}"),
    PHONE_GLOBALCALL_ADD_NEW_CONFIG_TRACE("Global Call Configuration variable {0} will be set to {1}"),
    PHONE_REGISTRY_READ_FAILED("Failed to read the Registry profile file. Use default settings. Error: {0}"),
    PHONE_SET_MEIDIA_DEFAULT("Set media registry based on default value instead of registry file."),
    PHONE_SET_GCTURNK_DEFAULT("Set GC trunk based on default value instead of registry file."),
    PHONE_PAUSE_TIMEOUT("Timeout waiting for Phone Engines to pause."),
    PHONE_ASR_FAILED("Voice Recognition failed to initialize. {0}"),
    PHONE_PLAY_DTMF_USING_VIRTUAL_PHONE("Play DTMF is not supported by the Virtual Phone."),
    PHONE_UNSUPPORTED_PLAY_TYPE("Unsupported play type {0} requested, defaults to spell-out."),
    PHONE_TTS_PERSONALITY_NOT_FOUND("Requested Text-To-Speech personality not found."),
    PHONE_ASR_ENGINE_NOT_FOUND("Requested Voice Recognition engine not found."),
    /**
     * The argument is inserted mid-sentence after "to", so it must read as an action phrase that
     * fits into the sentence.
     */
    PHONE_NO_WAVE_RESOURCE("Virtual Phone requires a wave capable resource to {0}. Please ensure that a sound card is installed and properly configured."),
    PHONE_CONFIGURATION_ERROR("Phone Engine configuration error. {0}"),
    PHONE_USING_DEFAULT_SCRIPT("Using default contact script: {0}"),
    PHONE_USING_DEFAULT_LANGUAGE("Unsupported language requested. Using default language: {0}"),
    PHONE_USING_SIMULATOR("Phone line is using virtual phone."),
    PHONE_USING_ANALOG_TRUNK("Phone line is using analog trunk."),
    PHONE_USING_GLOBAL_CALL("Phone line is using digital trunk."),
    PHONE_TTS_SUPPORTED("Text-To-Speech supported."),
    PHONE_TTS_NOT_SUPPORTED("Text-To-Speech is not supported."),
    PHONE_ASR_SUPPORTED("Voice Recognition supported."),
    PHONE_ASR_NOT_SUPPORTED("Voice Recognition is not supported."),
    PHONE_CHANGED_TO_MACHINE_DETECT("Call connect result changed to Machine Detect, machine detect threshold exceeded."),
    PHONE_CONNECT_RESULT("Connect result on Line Number {0} : {1}."),
    /**
     * This extends PHONE_CONNECT_RESULT with a third argument at index 2, the connect length in
     * milliseconds.
     */
    PHONE_CONNECT_RESULT_LENGTH("Connect result on Line Number {0} : {1} Connect length = {2} milliseconds."),
    PHONE_TTS_PERSONALITY_FOUND("Found Text-To-Speech personality: {0}"),
    PHONE_TTS_NO_PERSONALITY_REQUESTED("No Text-To-Speech personality requested, using first available."),
    PHONE_TTS_PERSONALITY_SELECTED("Selected Text-To-Speech personality: {0}"),
    PHONE_ASR_ENGINE_FOUND("Found Voice Recognition engine: {0}"),
    PHONE_ASR_NO_ENGINE_REQUESTED("No Voice Recognition engine requested, using first available."),
    PHONE_ASR_ENGINE_SELECTED("Selected Voice Recognition engine: {0}"),
    PHONE_UPDATE_CONFIGURATION("Updating the {0} configuration variable {1} with the value {2}."),
    PHONE_HANGUP_ERROR("Phone hangup exception: {0}."),
    PHONE_RELEASE_ERROR("Phone release exception: {0}."),
    PHONE_FAILED_TO_PARSE_LONG("Failed to parse the string to long. Use default date format to parse the string"),
    /**
     * Takes two arguments: the maximum silence at index 0 and the maximum timeout at index 1.
     */
    PHONE_INVALIDE_WAIT_SILENCE("Invalid parameters for wait silence! Max silence: {0}, Max timeout: {1}."),
    FINISHED_PROCESSING_PART_NOTIFICATION("Processed part of notification ID: {0}"),
    FINISHED_PROCESSING_CONTACT_SESSION("Processed contact session: {0}"),
    FINISHED_PROCESSING_JOB("Finished processing a job."),
    PHONE_API("Executing phone API: {0}."),
    PHONE_API_START("Start phone id: [{0}]; language: [{1}] "),
    PHONE_API_RECORDING_NOT_EXIST("Recording [{0}] does not exist"),
    PHONE_SCRIPT_EXCEPTION("Phone script exception."),
    PHONE_HAL("Phone line {0}: {1}"),
    /**
     * Takes the rejected timeout at index 0 and the default used in its place at index 1, which
     * the text labels as seconds.
     */
    PHONE_INVALID_TIMEOUT("Timeout {0} is invalid. Use default {1} seconds."),

    /**
     * The four INVALID_ messages are fixed text with no arguments.
     */
    INVALID_LINEWRAPPER("LineWrapper not initialized."),
    INVALID_CONTACT("Contact Session not initialized."),
    INVALID_LOCAL_SERVICE("Locale Service not initialized."),
    INVALID_RES_SERVICE("Resource Service (PhoneScriptObjectImpl) not initialized."),

    DIRECTORY_NOT_FOUND("Directory is not found: {0}, retry iteration: {1}"),
    ESR_UNIQUE_REQUESTOR_NOT_FOUND("A response to an external response was received, but unique requestor could not be found."),
    VOICE_UTILIT_NOT_INSTALLED("Unable to start phone engine, voice utilities are not installed. Please reinstall node."),
    /**
     * Takes two arguments: the state being left at index 0 and the state being entered at index 1.
     */
    ASYNC_IN_PROGRESS("LineWrapper: Async State Update From:{0} To:{1}"),
    DTMF_BUFFER_ON_TIMEOUT("DTMF timed out."),

    UNSUPPORTED_MESSAGE("Unsupported Message, cannot be processed. Message: {0}"),
    /**
     * Takes two arguments: the contact session ID at index 0 and the message at index 1.
     */
    INVALID_CONTACT_SESSION("Invalid Contact Session Id ID: {0}, notification cannot be processed. Message: {1}"),

    // bounce email
    EMAIL_BOUNCE_DETECTED("Detected bounce email {0}."),
    EMAIL_BOUNCED("Sent ProcessNotificationResponseMessage to handle bounced email {0}."),

    /**
     * The plain variant takes two arguments, the server address and port. The proxy variant
     * appends the proxy address, port and ID at indices 2 to 4, and SERVER_VIA_PROXY takes only
     * those three proxy values.
     */
    SERVER_UNREACHABLE_ERROR("Cannot connect server [IP: {0} Port:{1}]"),
    SERVER_UNREACHABLE_PROXY_ERROR("Cannot connect server [IP: {0} Port:{1}] via proxy [IP: {2} Port: {3} ID:{4}]"),
    SERVER_VIA_PROXY("The following socket communication goes through the proxy [IP: {0} Port: {1} ID:{2}]"),

    // android related
    GCM_AUTHENTICATION_ERROR("GCM: Authentication failed: Exception: {0}."),
    GCM_CONNECTION_ERO_MSG("Google Cloud Messaging: Connection failed"),

    /**
     * In each of these encoding messages, the fallback encoding is the bracketed argument.
     */
    OPENMARKET_CONFIG_MISSING_ENCODING("Data encoding is missing from OpenMarket request body. Will use [{0}]"),
    OPENMARKET_CONFIG_MISSING_ENCODING_ERROR("Encountered an unexpected error while extracting datacoding: [{0}]"),
    OPENMARKET_CONFIG_INVALID_ENCODING("Data encoding is invalid in OpenMarket request body. Will use [{0}]"),
    OPENMARKET_CONFIG_ENCODING_ERROR("An exception [{1}] has occurred while extracting data encoding from OpenMarket request body. Will use [{1}]"),

    // xCloud
    XCLOUD_ERROR("XCloud error: URL: [{0}]. {1}"),
    /**
     * MessageFormat binds placeholders by index, not by their position in the text. Callers
     * therefore pass the URL, exception, content and country code as indices 0 to 3, even though
     * the country code is printed before the content.
     */
    XCLOUD_EXCEPTION("Unexpected CAPI exception: URL: [{0}]; exception: [{1}]; CountryCode: [{3}]; Content: [{2}]"),
    ENRICHED_MESSAGE_TRANSPORT("This exception could be caused by problems with configuration. Please check your Protocol Provider configuration details."),
    // Batch enriched messages
    UPDATE_BATCH_NOTIFICATION_FAILED("Failed to update batch notifications with exception [{0}]: [{1}]"),
    /**
     * The semicolon ends the constant list and separates it from the members below. A new constant
     * must go before it, with a comma after the previous one.
     */
    UPDATE_BATCH_NOTIFICATION("Updated batch notifications: [{0}]");

    /**
     * This field is assigned once per constant, during construction. Although it is not final, the
     * only code that writes it is the private setter, and the only caller of that setter is the
     * constructor.
     */
    private String logMessage;

    /**
     * Enum constructors are implicitly private. This one runs once for each constant, in
     * declaration order, when the enum class is initialised.
     */
    LogMessages(String logMessage) {
        setLogMessage(logMessage);
    }

    @Override
    public String getLogMessage() {
        return logMessage;
    }

    /**
     * This setter is private, and the constructor is its only caller, so the pattern cannot be
     * replaced after construction.
     */
    private void setLogMessage(String logMessage) {
        this.logMessage = logMessage;
    }


}
