/*
 * Keeps a fixed catalogue of log and error text patterns, one per enum constant, which callers
 * pick by constant and read through getLogMessage. Each constant's constructor stores its pattern
 * in a per-constant field that nothing writes again, so every reader gets the same text for the
 * life of the class. Patterns mark arguments with indexed placeholders such as {0} and {1}.
 * Whatever formats the text fills these in, so the number and order of arguments a caller passes
 * must match the indices in the chosen pattern. Two public boolean constants sit beside the
 * messages but play no part in building them.
 */
package com.mitebex.apex.services;

/**
 * The implements clause spells out the interface's full package because this enum has the same
 * simple name, LogMessages. A plain "implements LogMessages" here would name this enum itself and
 * fail to compile. Every constant meets the interface through the single getLogMessage below.
 */
public enum LogMessages implements com.mitebex.foundation.log.LogMessages {

    //General
    FAILED_TO_CREATE_PHONE_JOB                      ("Failed to create Phone Job for notification ID: {0}"),
    DAO_ROLE_NOT_INI                                ("RoleDAO was not initialized"),
    DAO_PERM_NOT_INI                                ("PermissionDAO was not initialized"),
    DAO_AGRP_NOT_INI                                ("AdministrativeGroupDAO was not initialized"),
    DAO_REC_NOT_INI                                 ("RecipientDAO was not initialized"),
    /**
     * These three contact-session patterns carry no placeholders, so the log line does not
     * identify which session failed; any detail must come from elsewhere in the caller's output.
     */
    CONT_NO_PERSON                                  ("Can not find the person for contact session"),
    CONT_NO_DEVICE                                  ("Can not find the device for contact session"),
    CONT_NO_DETYPE                                  ("Invalid device type for contact session"),
    
    //ControllerFactory
    GROUP_DELETED                                   ("The selected Group has been deleted. Please try again."),
    /**
     * This pair separates a null device type from an unrecognised one. Only the second has a slot.
     * For example, an unknown type value "FAX" passed as argument 0 yields "Cannot create device
     * of type FAX", while the null case always prints the fixed text.
     */
    INVALID_DETYPE                                  ("Cannot create device of type NULL"),
    UNKNOWN_DETYPE                                  ("Cannot create device of type {0}"),
    
    // Exception messages
    COVERAGE_NAME_ALREADY_IN_USE                    ("Another Coverage already exists with the same name"),
    TEAM_NAME_ALREADY_IN_USE                        ("Another Team already exists with the same name"),
    INVALID_COVERAGE_ID                             ("Invalid id for Coverage"),
    INVALID_GROUP_SUPERVISORS                       ("List of Supervisors for a Group cannot be empty or null"),
    INVALID_PROPERTY_ID                             ("Invalid id for Property"),
    INVALID_TEAM_ID                                 ("Invalid id for Team"),
    INVALID_TEAM_DEL                                ("Cannot delete a NULL team"),
    INVALID_PER_SECH                                ("Cannot look for a NULL Person"),
    INVALID_PERMISSIONS                             ("Not enough permissions to complete this action"),
    INVALID_LIST_PER                                ("Cannot use NULL list of Person IDs"),
    INVALID_ADD                                     ("Nothing to add or update"),
    /**
     * The accepted values INCLUDE and EXCLUDE are written into the text itself, so if the set of
     * accepted DateRule types changes, this message must be edited by hand to match.
     */
    INVALID_TYPE                                    ("No such type for adding a DateRule to Schedule. Valid values are INCLUDE and EXCLUDE."),
    INVALID_INPUT                                   ("The input is unreadable."),
    INVALID_USER_MAPPING                            ("You must specify an existing Service Provider Support User and Tenant Company User."),
    /**
     * The license code goes after the ">>" marker as argument 0. The two invalid-file patterns
     * below use the same layout, so one argument serves all three.
     */
    EXISTING_LIC_CODE                               ("The following license code was previously uploaded. >> {0}"),
    INVALID_LIC_FILE_1                              ("License file is unusable. The following license code is invalid. >> {0}"),
    INVALID_LIC_FILE_2                              ("License file is unusable. The following license code is valid, however it is not supported by this version of Pagerline. >> {0}"),
    INVALID_LIC_FILE_INCOMPLETE                     ("License file invalid because it is incomplete or includes more than the acceptable set of components."),
    /**
     * Argument 0 has no format type. Under MessageFormat rules, a Date passed here prints in the
     * locale's short date-and-time style, not a date-only form.
     */
    INVALID_LIC_FILE_IS_EXPIRED                     ("License file expired on {0} and cannot be used."),
    INVALID_LIC_FILE_OLDER_VERSION                  ("License file is from an older version and cannot be used. Current version is {0}"),
    INVALID_SEAR_COUNTRY                            ("Cannot search for country in a NULL list"),
    INVALID_SEAR_WS_REQUEST                         ("Cannot search for webservice request in a NULL set"),
    INVALID_SEAR_LAN                                ("Cannot search for language in a NULL list"),
    INVALID_SEAR_TIMEZONE                           ("Cannot search for timezone in a NULL list"),
    NO_RES                                          ("No valid source notification was found for id: {0}"),
    /**
     * This pattern and the next describe the same rule, that scripts are fixed once a notification
     * is activated. They differ only in naming the presentation or the response script, so callers
     * choose one by which script was being set.
     */
    INVALID_SCRIPT_SET                              ("Notification had been activated already. The presentation script cannot be set after a notification has been activated."),
    INVALID_SCRIPT_SET_1                            ("Notification had been activated already. The response script cannot be set after a notification has been activated."),
    INVALID_CONT_SET                                ("Generic content must be set before device specific content can be set."),
    INVALID_PERF_NOTF                               ("performNotification has already been called for this notification."),
    INVALID_CMP_ORG                                 ("Can't compare a NULL Organization"),
    /**
     * The five INVALID_RMOV patterns share one shape. {0} is the domain, and the embedded newline
     * plus two spaces puts the corrective sentence on its own indented line. Each names a
     * different kind of object that blocks removal of the Event Domain.
     */
    INVALID_RMOV_ED                                 ("Subscription Domains exist in Domain {0}.\n  Please remove the Subscription Domains before removing the Event Domain"),
    INVALID_RMOV_MD                                 ("Message Domains exist in Domain {0}.\n  Please remove the Message Domains before removing the Event Domain"),
    INVALID_RMOV_CR                                 ("Custom Messaging Panels exist in Domain {0}.\n  Please remove the Custom Messaging Panels before removing the Event Domain"),
    INVALID_RMOV_PR                                 ("Phone Recordings exist in Domain {0}.\n  Please remove the Phone Recordings before removing the Event Domain"),
    INVALID_RMOV_EV                                 ("Active Events exist in Domain {0}.\n  Events must be completed or terminated before removing the Event Domain"),
    /**
     * The phone-login pattern takes the login id as argument 0. The web-login pattern after it
     * takes no argument, so any value passed to it is ignored.
     */
    INVALID_PHONE_LOGIN                             ("Phone login with id {0} already exists."),
    INVALID_WEB_LOGIN                               ("Web login already exists."),
    INVALID_PROTOCOL                                ("Cannot create Provider for NULL protocol"),
    INVALID_PRO_TYPE                                ("Unknown or unsupported protocol type {0}"),
    INVALID_PRO_PULL                                ("Cannot pull Protocol Provider from a NULL set or with a NULL ID"),
    /**
     * Two arguments are printed separated by a single space, so callers pass both, in the order
     * they should appear.
     */
    INVALID_RECIPIENT_TO_ADD                        ("Failed to add members to Group as they are not of the expected class. {0} {1}"),
    
    //CompanyController
    EMPTY_COMPANY_NAME                              ("In an MSP system, a non-empty (after trimming leading/trailing whitespace), company name must be specified."),
    UNRECOGNIZED_COMPANY                            ("Company {0} is not a recognized company in this MSP system."),
    NOT_DEFAULT_COMPANY                             ("Company {0} is not valid because it is not the default company in this non-MSP system."),
    COMPANY_INACTIVE                                ("Company {0} is not valid because its state is {1}.  Valid companies cannot have state ASSIGNED, MAINTENANCE, or TERMINATED."),
    
    UNDEFINED_DOMAIN                                ("Domain Name \"{0}\" was not found. Unable to process event."),
    UNDEFINED_DEFAULT_DOMAIN                        ("Undefined Default domain. Unable to process event."),

    //General service operations
    FAILED_CLOSE_QUEUE                              ("Failed to close queue. {0}"),
    
    /**
     * Argument 0 is the device token and argument 1 the time it was reported inactive. The two
     * follow-up patterns both put the device in {0} and the company in {1}.
     */
    APPLE_PUSH_FEEDBACK                             ("Apple Push Device [apn_token: {0}] was reported as inactive as of {1}."),
    APPLE_PUSH_NOT_DISABLED                         ("Device {0} from company {1} was not disabled because feedback from Apple was older than most recent update on device."),
    APPLE_PUSH_DISABLED                             ("Device {0} in company {1} is now disabled, due to feedback from Apple."),

    //ClusterService
    CLUSTER_NULL_REMOVE                             ("Cannot remove a cluster that is null."),

    //BillingDataService
    PROCESS_BILLING_MSP_NOT_INSTALLED               ("Billing data is not processed: neither a SaaS nor a PaaS version is licensed."),
    PROCESS_BILLING_DATA_BATCH_START                ("Started adding notification billing data"),
    /**
     * {0} carries the count of items added. Under MessageFormat rules, a number with no format
     * type uses the locale's grouping, so 12345 prints as "12,345" in an English locale.
     */
    PROCESS_BILLING_DATA_BATCH_END                  ("Ended adding notification billing data; {0} items added"),

    //DeliveryNotificationService
    POPULATED_RECIPIENTS                            ("Populated Recipients: {0}"),
    /**
     * Each of these delivery-trace patterns takes one argument in {0} and prints it as given, so
     * the argument's own toString output decides what the log shows.
     */
    RECIPIENTS                                      ("Event recipients: {0}"),
    EVENT_TEAMS                                     ("Event Teams query: {0}"),
    RECIPIENT_NOT_FOUND                             ("Could not find recipient {0}; ignoring this recipient."),
    RECIPIENT_NOT_FOUND_BY_UUID                     ("Could not find recipient with uuid: {0}"),
    /**
     * Argument 0 is the notification and argument 1 the event id. The trailing space in the text
     * is part of the pattern.
     */
    UNABLE_TO_RETRIEVE_NOTIFICATION                 ("Unable to retrieve notification : {0}; event id : {1} "),
    MISSING_TARGET_NOTIFICATION                     ("Notification Event : {0} is missing a target notification "),
    NOTIFICATION_EXPIRED                            ("Notification expired while waiting for a Device Engine to process."),

    //DeviceValidationService
    INVALID_ARGUMENTS                               ("Invalid Arguments: {0}"),
    VALIDATION_MESSAGE_SUBJECT                      ("Device Test Validation Code"),
    SEND_REB_ERROR_RESPONSE_FAILURE                 ("Failed sending an error response message to {0}"),
    SEND_REB_VALIDATION_FAILURE                     ("Failed sending a validation message: {0}"),
    SEND_REB_PASSWORD_RESET_FAILURE                 ("Failed sending a password reset message to {0}"),
    /**
     * {1,number,0} formats the code with the pattern "0": digits only, no grouping separators, and
     * any fraction rounded to a whole number. For example, arguments ("Mobile", 123456) give "Your
     * validation code for Mobile is 123456" rather than "123,456".
     */
    VALIDATION_MESSAGE_ABBREVIATED                  ("Your validation code for {0} is {1,number,0}"),

    //ContactProcessingService
    PROCESS_CONTACT_SESSION                         ("Creating contact job for: {0}"),
    CREATING_NOTIFICATION_JOB_IDS                   ("Creating notification job for: {0}"),
    CREATING_QUERY_JOB_IDS                          ("Creating query job for: {0}"),
    /**
     * Only indices 1 and 2 appear in this pattern. Whatever is passed at index 0 is not printed,
     * yet callers must still supply it so the node and the protocol land at positions 1 and 2.
     */
    LOOKING_FOR_LIVE_NOTIFICATION                   ("Looking for live notification job for node {1}, protocol {2}"),

    //UrlAliasService
    DELETE_EXPIRED_ALIAS                            ("Delete old URL alias"),
    
    /**
     * The replacement pattern names the recipient in {0}. The team pattern below has no slot, so
     * it cannot say which member closed the loop.
     */
    REPLACEMENT_CIRCULAR_REFERENCE                  ("A circular reference encountered during temporary replacement of recipient - {0}"),
    TEAM_CIRCULAR_REFERENCE                         ("A circular reference was encountering when attempting to add a team member"),
    GENERIC_RESPONSES_DOMAIN_MISSING_FOR_ORG        ("Unable to process generic device response. Organization: {0} is missing the domain."),
    SMS_DEACTIVATION_DOMAIN_MISSING_FOR_ORG         ("Unable to process sms deactivation response. Organization: {0} is missing the domain."),
    UNHANDLED_EXCEPTION                             ("Exception: {0}"),
    
    // - DataImportService
    FAILED_TO_CREATE_UPLOAD_FOLDER                  ("Could not create the parent folder {0}"),
    JOB_FILE_NOT_ACCESSIBLE                         ("Could not access Import Job file {0}"),
    JOB_FILE_NULL                                   ("Failed to open Import Job file for job {0}"),
    JOB_FILE_NOT_ZIPPED                             ("Import job file {0} is not a valid zip file, is probably corrupted"),
    /**
     * Argument 0 is the job file and argument 1 the name of the single text file it must contain.
     */
    JOB_FILE_INVALID_CONTENTS                       ("Import job file {0} must contain a single text file called {1}"),
    // - DataImportFileProcessor
    INVALID_IMPORT_JOB_VERSION                      ("Data import file version information missing or incorrect."),
    IMPORT_JOB_EMPTY_HEADER                         ("Column {0} does not have a header."),
    IMPORT_JOB_DEFAULTING_SUPERVISOR                ("WARNING: User Supervisor has not been specified; {0} {1} will be used."),
    IMPORT_JOB_DELETED_SUPERVISOR                   ("User Supervisor is invalid as it is going to be removed. ({0})"),
    IMPORT_JOB_DELETED_SUPERVISORS                  ("User Supervisors are invalid as they are going to be removed: ({0})."),
    /**
     * Both arguments are column positions. For example, passing 2 and 5 reports that the header in
     * column 2 repeats in column 5.
     */
    IMPORT_JOB_DUPLICATED_HEADER                    ("Header is duplicated in columns {0} and {1}."),
    IMPORT_JOB_HEADER_DEVICE_NOT_EXISTENT           ("Column header in position {0} does not match any Company Device or any Custom Field."),
    /**
     * Argument 0 is the expected header name, printed inside double quotes, and argument 1 is the
     * column where it was expected.
     */
    IMPORT_JOB_MISSING_HEADER                       ("Mandatory column header \"{0}\" expected in column {1}."),
    IMPORT_JOB_MISSING_SUPERVISOR                   ("Specified User Supervisor is not a valid User: ({0})."),   
    IMPORT_JOB_MISSING_SUPERVISORS                  ("Specified User Supervisors are not valid: ({0})."),
    IMPORT_JOB_NEED_OPERATION_AND_USERID            ("Row must have at least an operation ('remove' or 'process') followed by a User ID."),
    IMPORT_JOB_INVALID_OPERATION                    ("Operation must be either 'remove' or 'process'."),
    IMPORT_JOB_NEED_MANDATORY_FIELDS                ("Row with 'process' operation needs values for the following fields (in order): Operation, User Id, First Name, Last Name, Site"),
    IMPORT_JOB_CANNOT_REMOVE_LAST_DEFAULT           ("Cannot remove last default Device."),
    IMPORT_JOB_DELETE_INEXISTENT_USER               ("Cannot find User to remove."),
    IMPORT_JOB_DELETE_LAST_COMPANY_ADMIN            ("Cannot remove the last Company Admin."), 
    IMPORT_JOB_DELETE_LAST_SUPER_ADMIN              ("Cannot remove the last Super Admin."), 
    IMPORT_JOB_DELETE_LAST_SUPERVISOR_FOR_GROUP     ("Cannot remove - User is the last supervisor of a Group"),
    /**
     * This pattern and the "_MORE" one after it report the same block. The second adds {2}, the
     * count of subscriptions beyond those listed in {1}. For example, ("ops", "A, B", 3) reads
     * "subscriptions A, B and 3 more."
     */
    IMPORT_JOB_DELETE_SUBSCRIPTION_OWNER            ("Cannot delete user {0} because it is the owner of subscriptions {1}."),
    IMPORT_JOB_DELETE_SUBSCRIPTION_OWNER_MORE       ("Cannot delete user {0} because it is the owner of subscriptions {1} and {2} more."),
    IMPORT_JOB_MISSING_EMAIL                        ("Line does not contain any email values (at least one Email Device must be configured for each User)."),
    IMPORT_JOB_CANNOT_ADD_DIVIDER                   ("Cannot use divider as custom field"),
    IMPORT_JOB_INVALID_DEVICE_TYPE                  ("Device type {0} is not supported in the User Upload Wizard (only the Email, Voice and Text Phone Device types are supported)."),
    /**
     * Argument 0 is the count of values on the line and argument 1 the count of headers. For
     * example, 7 values against 5 headers gives "Line has more values (7) than the number of
     * column headers (5)."
     */
    IMPORT_JOB_TOO_MANY_VALUES_IN_ROW               ("Line has more values ({0}) than the number of column headers ({1})."),
    IMPORT_JOB_MISSING_VALUE                        ("Mandatory value is not present in line."),
    IMPORT_JOB_VALUE_TOO_LONG                       ("Value exceeds the maximum length of {0} characters."),
    IMPORT_JOB_PASSWORD_TOO_LONG                    ("Custom field of type Password exceeds the maximum length of {0} characters."),
    IMPORT_JOB_USERNAME_DUPLICATED                  ("User \"{0}\" is duplicated in an earlier line."),
    IMPORT_JOB_USERNAME_WITH_RESERVED_CHARACTER     ("User \"{0}\" contains invalid character '|'."),
    IMPORT_JOB_USERNAME_GROUP_DUPLICATED            ("The user ID \"{0}\" is already in use by a group."),
    IMPORT_JOB_WEB_LOGIN_DUPLICATED                 ("The web login name \"{0}\" is already in use."),
    IMPORT_JOB_SITE_DOES_NOT_EXIST                  ("Site \"{0}\" does not exist in the database."),
    IMPORT_JOB_MISSING_SITE                         ("A User must have a Site assigned."),
    IMPORT_JOB_ROLE_VALUE_TOO_LONG                  ("One or more roles exceed the maximum length of {0} characters."),
    IMPORT_JOB_ROLE_DOES_NOT_EXIST                  ("Role \"{0}\" does not exist in the database."),
    IMPORT_JOB_MISSING_ROLE                         ("A User must have at least one Role assigned."),
    IMPORT_JOB_NEW_USER_MUST_HAVE_ROLE              ("A new User must have a Role assigned, but no \"Role\" column was found."),
    IMPORT_JOB_V_1_1_NO_NEW_USERS                   ("Import file version 1.1 cannot be used to create new Users."),
    IMPORT_JOB_UNAUTH_ASSIGN_ROLE                   ("You are not authorized to assign the \"{0}\" Role."),
    IMPORT_JOB_UNAUTH_REMOVE_ROLE                   ("You are not authorized to remove the \"{0}\" Role."),
    IMPORT_JOB_INVALID_TIMEZONE                     ("Time Zone \"{0}\" is invalid or is not enabled for this Company."),
    IMPORT_JOB_MISSING_TIMEZONE                     ("A User must have a Time Zone assigned."),
    IMPORT_JOB_INVALID_LANGUAGE                     ("Language \"{0}\" is invalid or is not enabled for this Company."),
    IMPORT_JOB_MISSING_LANGUAGE                     ("A User must have a Language assigned."),
    IMPORT_JOB_INVALID_EMAIL                        ("The email address is invalid."),
    /**
     * The sample numbers inside the text are format examples shown to the user; editing them
     * changes only the guidance, not any validation rule.
     */
    IMPORT_JOB_INVALID_PHONE_EXT                    ("Invalid phone number; must be in the following format: [+<country code>] <area code> <phone number> [ext: <number>] (e.g., 789 5551234, +1 789 5551234, +1 789 5551234 ext: 24)."),
    IMPORT_JOB_INVALID_SMS                          ("SMS number is invalid. Numbers must not start with zero, and must be in one of the following formats: <phone number> OR +<country code> <phone number> (e.g., 5551234 OR +1 5551234)."),
    IMPORT_JOB_INVALID_FAX                          ("Fax number is invalid. Numbers must not start with zero, and must be in one of the following formats: <phone number> OR +<country code> <phone number> (e.g., 5551234 OR +1 5551234)."),
    /**
     * The text offers two accepted shapes, a "PIN" prefix form or a phone number with an optional
     * country code, and gives an example of each.
     */
    IMPORT_JOB_INVALID_NUMERIC_PAGER                ("Pager numbers must be in one of the following formats: \"PIN <PIN number>\" OR either +<country code> <phone number> or <phone number> (e.g., PIN 123456 OR 789 5551234 OR +1 789 5551234)."),
    IMPORT_JOB_INVALID_TEXT_PAGER                   ("Pager number is invalid. Text pagers must include either a PIN, or a provider and a PIN separated by a dash. (e.g. \"123456\" or \"Airtouch - 123456\")."),
    IMPORT_JOB_INVALID_TEXT_PAGER_PROVIDER          ("\"{0}\" is not a valid pager provider for this organization."),
    IMPORT_JOB_INVALID_SMS_LEGACY_MODE              ("SMS number is invalid. Numbers must not start with zero, and must be in the following format: <phone number> (e.g., 5551234). Note that country codes are not supported."),
    IMPORT_JOB_MISSING_CUSTOM_VALUE                 ("Value is mandatory for this field."),
    IMPORT_JOB_INVALID_BOOLEAN                      ("Value must be \"true\", \"false\", \"yes\", or \"no\"."),
    IMPORT_JOB_INVALID_LIST_ITEM                    ("Value does not exist in the list choices."),
    /**
     * The integer and decimal range patterns below carry identical text, each with the lower bound
     * in {0} and the upper in {1}. Because they are separate constants, rewording one does not
     * change the other.
     */
    IMPORT_JOB_INVALID_STRING_LENGTH                ("Value length must be between {0} and {1}."),
    IMPORT_JOB_OUT_OF_RANGE_INTEGER                 ("Value must be between {0} and {1}."),
    IMPORT_JOB_INVALID_INTEGER                      ("Value cannot be parsed to an integer."),
    IMPORT_JOB_OUT_OF_RANGE_FLOAT                   ("Value must be between {0} and {1}."),
    IMPORT_JOB_INVALID_FLOAT                        ("Value cannot be parsed to a decimal."),
    IMPORT_JOB_SELF_SUPERVISE                       ("User cannot be their own User Supervisor: ({0})."),
    IMPORT_JOB_CANNOT_ADD_RESTRICTED_ROLE           ("The User Upload function cannot be used to assign the {0} Role."),
    IMPORT_JOB_CANNOT_OVERRIDE_STATIC_HEADER        ("The custom field or device name {0} conflicts with a reserved import file field name."),
    UNKNOWN_HEADER_TYPE                             ("Unknown/unused header type {0} during user import job {1}. Column value is not used on the imported user."),
    
    // - User Import Job
    IMPORT_JOB_PROCESSING_ROW                       ("Processing line {0} of user upload job {1}({2})."),
    IMPORT_JOB_PROCESSING_ERR                       ("Validation failed on line {0} of user upload job {1}({2}) during processing."),
    IMPORT_JOB_PROCESSING_ROW_SUP                   ("[Supervisors] Processing line {0} of user upload job {1}({2}). {3}"),
    IMPORT_JOB_PROCESSING_ERR_SUP                   ("[Supervisors] Validation failed on line {0} of user upload job {1}({2}) during processing."),
    IMPORT_JOB_ADD_ROLE_SUP                         ("[Supervisors] User Supervisor Role {0} added to {1}."),
    IMPORT_JOB_PROCESSED                            ("User upload job {0}({1}) finished processing successfully."),
    PROCESS_IMPORT_DATA_ERROR_USER_QUOTA_EXCEEDED   ("Maximum number of persons allowed exceeded."),
    /**
     * Four arguments: the field, the row, then the job as {2} with {3} in parentheses. The next
     * pattern puts the device type in {0} and keeps the same row and job layout.
     */
    IMPORT_JOB_PROCESSING_MISSING_DEVICE_NAME       ("Device name missing on field {0} when processing row {1} on job {2}({3})."),
    IMPORT_JOB_PROCESSING_MISSING_USER_SERVICE_PROVIDER("User service provider is missing for {0} device when processing row {1} on job {2}({3})."),
    /**
     * The shorter form keeps only the device type in {0}, without row or job details.
     */
    IMPORT_JOB_PROCESSING_ERROR_MISSING_USER_SERVICE_PROVIDER("User service provider is missing for {0} device."),
    
    // - Delete user upload job content
    IMPORT_JOB_CONTENT_DELETE_ERROR                 ("Exception {0} occured when deleting user upload file on job {1}({2})."),
    IMPORT_JOB_NOT_DELETABLE                        ("Can not delete job {0}({1}) because it's in middle of {2}"),

    // - Assign Supervisor
    IMPORT_JOB_SUPERVISOR_MISSING_PERMISSIONS       ("''{0}'' is specified as the supervisor for one or more users, but does not have the required permission (ability.act.PersonSupervisor)."),
    
    //UserImportController
    JOB_EXCEEDS_MAX_LINES		                     ("Import job has more than {0} lines; use 10,000 or fewer lines per job."),
    
    //DataImportService
    VALIDATE_IMPORT_DATA_JOB_BEGIN                  ("Started validation for job {0}({1}) at {2}"),
    VALIDATE_IMPORT_DATA_JOB_END                    ("Finished validation for job {0} (ID {1}) at {2} ({3} seconds elapsed)"),
    INCIDENT_NOT_EXIST                              ("The incident {0} does not exist. Cannot delete it."),
    EVENT_NOT_EXIST                                 ("The event {0} does not exist. Cannot delete it."),
    /**
     * Argument 0 names the attachment. The text covers both a missing attachment and one still in
     * use, so the log alone does not say which applied.
     */
    SCENARIO_ATTACHMENT_NOT_EXIST                   ("The attachment {0} does not exist or in use. Cannot delete it."),

    //IntegrationImportDeployableFactory
    FAILURE_IMPORTING_INTEGRATION                   ("Failure importing integration."),
    /**
     * The version string appears inside square brackets, so an empty or padded value stays visible
     * in the log.
     */
    INTEGRATION_IMPORT_VERSION_NOT_SUPPORTED        ("Import file version [{0}] not supported"),
    INTEGRATION_IMPORT_VERSION                      ("Integration import file format version string [{0}]"),
    
    DELETE_EVENT                                    ( "Processing DeleteEventMessage for EventID: {0}" ),
    /**
     * {0,number,0} prints the event id with no grouping, so 1234567 appears as "1234567" and can
     * be searched for directly. {1} is the status.
     */
    EVENT_ALREADY_TERMINATED                        ( "Unable to process DELETE method. EventID: {0,number,0} already terminated. Status: {1}" ),

    IMPORT_JOB_INVALID_COUNTRY                      ("Country code is invalid or represents a country not configured for this Company."),
    /**
     * The country code goes in {0}. The plain country pattern above takes no argument.
     */
    IMPORT_JOB_INVALID_FAX_COUNTRY                  ("Country code is not supported by Fax devices: {0}."),
    
    /**
     * The directory path goes in {0}. The text separates the case of a valid configured location
     * from the unset or inaccessible cases covered by the two patterns that follow.
     */
    UNABLE_DELETE_DIR                               ( "Unable to delete directory: {0}. Although the File Storage Location specified on the Global Configuration page is valid, deletion of the EPIC folder failed."),
    UNABLE_CREATE_DIR                               ( "Unable to create directory: {0}. Although the File Storage Location specified on the Global Configuration page is valid, creation of the EPIC folder failed."),
    EMPTY_SAN_LOCATION                              ( "The File Storage Location is not set on the Global Configuration page."),
    NO_ACCESS_TO_SAN_FOLDER                         ( "Unable to access the File Storage Location {0} specified on the Global Configuration page because the location is invalid or cannot be accessed (typically due to a file access/permission problem)."),

    // Clickatell SMS service
    CLICKATELL_EMPTY_MSG_BODY                       ("XMSms received an empty message body. Expecting a Clickatell API message ID for notificationId = {0}."),
    CLICKATELL_ERROR_REPORTED                       ("XMSms has responded with this error code: {0} for notificationId = {1}"),
    CLICKATELL_DELIVERED                            ("XMSms has delivered message with notificationId = {0}"),
    CLICKATELL_DELIVERED_QUEUED                     ("Notification delivered to the provider"),
    CLICKATELL_TWO_WAY_MSG_RECEIVED                 ("XMSms two way message received for notificationId = {0} and message body = {1}"),
    /**
     * Three arguments: the client message id, the status code, and a third value shown in square
     * brackets after the code.
     */
    CLICKATELL_CALLBACK_RECEIVED                    ("XMSms callback received for cliMsgId = {0} with status code = {1} [{2}]"),
    
    /**
     * In every URL-alias pattern {0} is the alias key, and in the later ones {1} is what the key
     * decodes to. The failure cases run from checksum, through encoding, to the notification it
     * refers to.
     */
    URLALIAS_CHECKSUM_FAILED                        ("The URL alias key {0} has a mismatched checksum.  Check accuracy of URL."),
    URLALIAS_INCORRECT_ENCODING                     ("The URL alias key {0} encodes {1}, which is not in the correct form."),
    URLALIAS_INCORRECT_BASE64_ENCODING              ("The URL alias key {0} cannot be base64 decoded."),
    URLALIAS_UNKNOWN_NOTIFICATION                   ("The URL alias key {0} encodes {1}, but does not refer to an existing notification."),
    URLALIAS_NO_DEVICE                              ("The URL alias key {0} encodes {1}, but refers to a notification without a device."),
    URLALIAS_NO_OWNER                               ("The URL alias key {0} encodes {1}, but refers to a notification without an owner."),

    /**
     * The text ends with a colon and nothing after it, so any detail is expected to follow in the
     * log output rather than in an argument.
     */
    STATUS_REPORTER_FAILED_TO_RETRIEVE_EVENT_EXCEPTION ("STATUS_REPORTER: Failed to retrieve event with event Id {0}:"),
    EVENT_STATUS_REPORT_EXCEPTION                   ("STATUS_REPORTER: Failed to send event status: [{0}]"),
    DELIVERY_STATUS_REPORT_EXCEPTION                ("STATUS_REPORTER: Failed to send delivery status: [{0}]"),
    RESPONSE_STATUS_REPORT_EXCEPTION                ("STATUS_REPORTER: Failed to send response status: [{0}]"),
    /**
     * No space separates "Statistics" from {0}, so the argument must carry its own leading
     * separator.
     */
    REPORT_STATUS_STATISTICS                        ("STATUS_REPORTER: Statistics{0}"),
    UNROUTABLE_DEVICE                               ("Cannot route to Device; this may be a temporary provider issue, or the Device may be improperly configured"),

    INCIDENT_HAS_NO_NONTERMINATED_EVENTS            ("The incident {0} has no nonterminated events to delete."),
    FAILED_TO_SEND_BLACKLIST_OP                     ("Failed to send blacklist operation to CNS"),

    FAILED_TO_RETRIEVE_HOSTNAME                     ("{0}: Failed to retrieve hostname. Hostname set to {1}."),
    PROXY_NOT_SET                                   ("Proxy was not configured and cannot be informed that the job has completed."),
    PROXY_INVALID_URL                               ("Proxy URL is invalid {0}. Cannot be informed that the job has completed."),
    /**
     * The proxy-status patterns take the proxy in {0}. The success and failure-with-status forms
     * add the HTTP status in {1} and the job count in {2}, while the plain failure form takes an
     * error text in {1}.
     */
    SUCCESS_TO_INFORM_PROXY                         ("Success to update call status proxy {0}. Http Status: {1}; NumOfJobs: {2}"),
    FAILED_TO_INFORM_PROXY                          ("Failed to update call status to proxy {0}. Error: {1}"),
    FAILED_TO_INFORM_PROXY_WITH_STATUS              ("Failed to update call status to proxy {0}. Http Status: {1}; NumOfJobs: {2}"),

    INVALID_REQUEST_NO_PROXY                        ("Reject callback request without proxy flag."),
    VOXEO_CALLBACK_UNKNOWN_EVENT                    ("The event with id {0} cannot be found. Skip processing voxeo callback."),
    
    /**
     * Three bracketed arguments: level, status and type, in that order.
     */
    SKIPPING_SYNC_FAILURE                           ("Exceeding Sync Failure threshold: skipping the record level=[{0}], status=[{1}], type=[{2}]."),
    POPULATE_RESOLUTION_SRC_RECIPIENTS_WITH_TYPE    ("Populating resolution recipients for source notification with type=[{0}]."),
    POPULATE_RESOLUTION_SRC_RECIPIENTS              ("Populating resolution recipients for source notification."),
    EXECUTE_POST_ACTION                             ("Executing the PostAction for proxy url=[{0}]"),
    PRESENTATION_NOT_FOUND                          ("Unable to find a presentation record for presentationId {0} in event {1}. The associated form could have been deleted."),
    /**
     * Argument 0 is the threshold and argument 1 the current message count. For example, (500,
     * 812) reports 812 messages against a limit of 500.
     */
    NO_ROOM_TO_REQUEUE                              ("There are too many message bus messages. No room to requeue the live notifications. Threshold: {0}; Number of message bus message {1}."),
    SUBSCRIPTION_PROCESSING_COMPLETE                ("Subscription Processing Completed."),
    CONFERENCE_CREATED                              ("Conference Created."),
    DELINK_NON_EXISTENT_NOTIFICATION                ("Received a delink request for a notification with ID {0} which doesn't exist in the database."),
    NOTIFICATION_ALREADY_DELINKED                   ("Received a delink request for a notification with ID {0} which is already delinked."),
    /**
     * Argument 0 is the event and argument 1 the recipient whose delink-all-except request was
     * refused.
     */
    NOTIFICATION_ALREADY_OWNED                      ("Received a delink-all-except request for event {0} for recipient {1}, but event is already owned by another recipient."),
    UNABLE_TO_MATCH_TEMPLATE                        ("Unbable to find a response for phone number {0}.  Unable to process all substitutions in the template."),
    UNABLE_TO_ASSOCIATE_SIMPLE_RESPONSE             ("Response {0} for phone number {1} is not associated with a notification."),
    /**
     * Argument 0 is the destination and argument 1 the time replies resume.
     */
    EXCEEDING_ERROR_RATE                            ("No response sent to {0} because it has exceeded the error rate threshold; responses will resume at {1}."),
    COULD_NOT_FIND_NOTIFICAION_VIA_TOKEN            ("Unable to find notification for token {0}."),
    FOUND_NOTIFICAION_VIA_TOKEN                     ("Found notification {0} via token {1}."),
    /**
     * The two arguments are joined by a hyphen with no spaces, so the token prints as one piece,
     * such as "42-7".
     */
    SAVE_TOKEN                                      ("Save live notification token {0}-{1}."),	
	/**
	 * Argument 0 is the error text and argument 1 the number, each wrapped in double quotes.
	 */
	TWILIO_API_EXCEPTION							( "Twilio returned error \"{0}\" for number \"{1}\". Allowing creation."),
    TWILIO_COST_EXCEED_LIMIT                        ( "TWILIO_PRICE_LOOKUP PHONE_NUMBER_REJECTED"),

	/**
	 * Last constant; its semicolon ends the constant list, so a new constant goes before it, with
	 * this line's semicolon becoming a comma. {0,number,0} prints the id without grouping
	 * separators.
	 */
	NOTIFICATION_EVENT_TARGET_INVALID				( "Target Notification ID {0,number,0} invalid. Unable to find Notification.");
	
    /**
     * Debug switches the services read around their loops and checks; both stay off, so every
     * loop runs to its end and every check applies.
     */
    public static final boolean z = false;
    /**
     * Both flags are static final booleans set from a constant, which makes them compile-time
     * constants. Other classes copy the value into their own compiled code, so changing either one
     * here takes effect there only after those classes are recompiled.
     */
    public static final boolean singlePass = false;

    /**
     * Holds this constant's pattern text. It is written once, when the constant is constructed
     * during class initialisation, and never again, so all threads see the same value.
     */
    private String logMessage;

    /**Constructor. */
    LogMessages(String logMessageValue){

        // Runs once per constant while the enum class initialises. The enum constructor is
        // implicitly private, so nothing outside the constant declarations can supply a different
        // pattern.
        this.setLogMessage(logMessageValue);
    }

    /**
     * Implements the interface method, so the compiler rejects this if the interface's signature
     * changes. The returned text is the raw pattern with its placeholders still in place, ready
     * for a formatter to fill in.
     */
    @Override
    public String getLogMessage(){

        return this.logMessage;
    }

    private void setLogMessage(String pLogMessage){

        // This setter is reached only from the constructor, which keeps the pattern fixed after
        // initialisation even though the field is not final.
        logMessage = pLogMessage;
    }
}
