/*
 * Defines the fixed message templates that the scheduling jobs log, one enum constant per message,
 * each holding its text and returning it through getLogMessage. The numbered placeholders {0}, {1}
 * and so on are filled by position from the arguments given at the logging call, so callers must
 * pass values in the order each template numbers them. Most jobs use a START and END pair to
 * bracket one run, and some groups add count, error or skip messages between them.
 */
package com.mitebex.apex.component.scheduling;

/**
 * Implementing the foundation log interface lets the foundation logger take any of these constants
 * wherever it expects a log message, without knowing this enum.
 */
public enum LogMessages implements com.mitebex.foundation.log.LogMessages {

    /**
     * START and END pairs with no placeholders are logged as-is around a whole run, so a missing
     * END in the log shows a run that did not finish.
     */
    PROCESS_EXPIRED_DATA_START("Starting processing expired data"),
    PROCESS_EXPIRED_DATA_END("Completed processing expired data"),
    PROCESS_EXPIRED_COVERAGES_START("Starting processing expired coverages"),
    PROCESS_EXPIRED_COVERAGES_END("Completed processing expired coverages"),
    /**
     * Both placeholders are numbers, so the second processed batch of five renders as "batch 2 out
     * of 5 - started".
     */
    PROCESS_EXPIRED_COVERAGES_START_BATCH("Processing expired coverages - batch {0} out of {1} - started"),
    PROCESS_EXPIRED_COVERAGES_END_BATCH("Processing expired coverages - batch {0} out of {1} - finished"),
    DELETE_STALE_SCRIPT_CONTEXT_START("Starting processing stale script contexts"),
    DELETE_STALE_SCRIPT_CONTEXT_END("Completed processing stale script contexts"),
    DELETE_STALE_PROCESS_START("Starting processing stale processes"),
    DELETE_STALE_PROCESS_END("Completed processing stale processes"),
    DELETE_STALE_SHIFTS_START("Starting processing stale shifts"),
    DELETE_STALE_SHIFTS_END("Completed processing stale shifts"),
    PURGE_EXPIRED_REVISION_DATA_START("Starting purging expired revision data"),
    PURGE_EXPIRED_REVISION_DATA_END("Completed purging expired revision data"),
    PURGE_EXPIRED_RECIPIENT_PERFORMANCE_DATA_START("Starting purge of expired recipient performance data"),
    PURGE_EXPIRED_RECIPIENT_PERFORMANCE_DATA_END("Completed purge of expired recipient performance data"),
    PURGE_EXPIRED_STATISTICS_DATA_START("Starting purge of expired statistics data"),
    PURGE_EXPIRED_STATISTICS_DATA_END("Completed purge of expired statistics data"),
    PURGE_EXPIRED_SECURITY_AUDIT_DATA_START("Starting purge of expired security audit data"),
    PURGE_EXPIRED_SECURITY_AUDIT_DATA_END("Completed purge of expired security audit data"),
    PURGE_EXPIRED_WEBSERVICE_AUDIT_DATA_START("Starting purge of expired web service audit data"),
    PURGE_EXPIRED_WEBSERVICE_AUDIT_DATA_END("Completed purge of expired web service audit data"),
    DELETE_EXPIRED_RESOURCES_START("Starting removal of expired Recordings"),
    DELETE_EXPIRED_RESOURCES_END("Completed removal of expired Recordings"),
    /**
     * The callback migration messages begin with an organization={0} prefix so lines from
     * different organizations can be told apart in one log.
     */
    INTEGRATION_BUILDER_CALLBACK_MIGRATION_SKIPPED("Legacy Callback migration skipped: {0}"),
    INTEGRATION_BUILDER_CALLBACK_MIGRATION_ERROR("organization={0} {1}"),
    INTEGRATION_BUILDER_TICKET_PROVISIONING_ERROR("organization={0}, url={1}, user={2}. {3}"),
    INTEGRATION_BUILDER_CALLBACK_MIGRATION_FOR_ORG("organization={0}: Beginning callback migration for {1} forms"),
    /**
     * The escaped quotes put literal double quotes around the plan and form names, which keeps
     * names that contain spaces or commas readable.
     */
    INTEGRATION_BUILDER_CALLBACK_MIGRATION_FOR_FORM("organization={0}, commPlan=\"{1}\", form=\"{2}\": Beginning callback migration for form"),
    INTEGRATION_BUILDER_CALLBACK_MIGRATION_INTEGRATION_SAVED("organization={0}, commPlan=\"{1}\", form=\"{2}\": Created or updated integration \"{3}\""),
    INTEGRATION_BUILDER_CALLBACK_MIGRATION_VALIDATION_ERROR("organization={0}: Validation error while attempting to migrate a form callback. Form will be skipped and migration will continue."),
    /**
     * {0} counts forms and {1} counts integrations, and these two values need not be equal.
     */
    INTEGRATION_BUILDER_CALLBACK_MIGRATION_COMPLETE("Migration complete. Callbacks migrated for {0} forms, causing {1} integrations to be created or updated."),

    /**
     * The deleted-data purge logs one overall start and end, per-type start lines, and a Purged
     * count per entity type.
     */
    PURGE_DELETED_DATA_START("Starting purge of deleted data"),
    PURGE_DELETED_DATA_END("Completed purge of deleted data"),
    PURGE_DELETED_DATA_FAILED("Failed to purge of deleted data: {0}."),
    PURGE_DELETED_DEVICES_START("Purging DEVICES starts."),
    PURGE_DELETED_PERSONS_START("Purging PERSONS starts."),
    PURGE_DELETED_TEAMS_START("Purging TEAMS starts."),
    /**
     * Each count message takes the number of removed rows as {0}, so purging 12 devices logs
     * "Purged 12 DEVICES.".
     */
    PURGE_DELETED_DEVICES_COUNT("Purged {0} DEVICES."),
    PURGE_DELETED_PERSONS_COUNT("Purged {0} PERSONS."),
    PURGE_DELETED_TEAMS_COUNT("Purged {0} TEAMS."),
    PURGE_DELETED_GROUPS_COUNT("Purged {0} GROUPS."),
    PURGE_DELETED_COVERAGES_COUNT("Purged {0} Coverages."),
    PURGE_DELETED_COMPANIES_START("Starting purge of deleted companies"),
    PURGE_DELETED_COMPANIES_END("Completed purge of deleted companies"),
    PURGE_MESSAGE_BUS_MESSAGE_START("Starting purge of message bus messages."),
    PURGE_MESSAGE_BUS_MESSAGE_END("Completed purge of message bus messages."),
    PURGE_INTEGRATION_AGENT_START("Starting purge of integration agents."),
    PURGE_INTEGRATION_AGENT_END("Completed purge of integration agents."),
    PURGE_EPIC_JOB_START("Starting purge of epic jobs."),
    PURGE_EPIC_JOB_END("Completed purge of epic jobs."),
    /**
     * The text is worded as a question, and {0} carries the value the caller supplies with it.
     */
    TRIGGER_MISFIRED("Handle misfired trigger. Stop scheduled job at this time? ({0})"),
    INVALID_ICAL("Could not validate iCalendar"),

    /**
     * Billing processing logs either the unlicensed skip message or the start, added, error and
     * end messages.
     */
    PROCESS_BILLING_DATA_UNLICENSED("Processing of billing data skipped as notification billing is not licensed."),
    PROCESS_BILLING_DATA_START("Started processing of billing data"),
    PROCESS_BILLING_DATA_ADDED("Billing data processed: {0} items added"),
    PROCESS_BILLING_DATA_ERROR("Processing of billing data failed"),
    PROCESS_BILLING_DATA_END("Ended processing of billing data"),

    /**
     * The upload job messages take a time in {0} for start and end, and the job message takes a
     * job label, a second identifier and a time.
     */
    PROCESS_IMPORT_DATA_SKIPPED("Processing of user upload job skipped as the File Storage Location is not set."),
    PROCESS_IMPORT_DATA_ERROR("Processing of user upload data failed with exception: {0}"),
    PROCESS_IMPORT_DATA_ROW_ERROR("Processing of user upload data stopped due to an exception. No further data will be processed."),
    PROCESS_IMPORT_DATA_START("Started processing of user upload job at {0}"),
    PROCESS_IMPORT_DATA_END("Ended processing of user upload job at {0}"),
    PROCESS_IMPORT_DATA_JOB("Started processing of a new user upload job {0}({1}) at {2}"),
    /**
     * {0} is a code that the user quotes when asking for help, so it must be filled with the code
     * the failure produced.
     */
    PROCESS_IMPORT_GENERAL_ERROR("Process stopped. For help, quote code {0} when contacting Northwind Client Assistance."),

    /**
     * The datasync messages cover the launch, timeout, the notification event, license and
     * disabled skips, and the already-running case.
     */
    PROCESS_EPIC_DATASYNC_ERROR("Processing of EPIC Datasync job failed with exception"),
    PROCESS_EPIC_DATASYNC_START("Started processing of EPIC Datasync job at {0}"),
    PROCESS_EPIC_DATASYNC_END("Ended processing of EPIC Datasync job at {0}"),
    PROCESS_EPIC_DATASYNC_TIMEOUT("EPIC Datasync job timed out, reporting and continuing to process it"),
    PROCESS_EPIC_DATASYNC_LAUNCH_PROCESS("EPIC Datasync launching java process: {0}"),
    PROCESS_EPIC_DATASYNC_NOTIFICATION("Created event {0} for EPIC Datasync job {1}"),
    PROCESS_EPIC_DATASYNC_NOTIFICATION_NOT_FOUND("Could not find System Communication Plan and Form with name \"{0}\"."),
    PROCESS_EPIC_DATASYNC_NOTIFICATION_UNEXPECTED_PROPERTY("Ignoring unexpected property with name \"{0}\"."),
    PROCESS_EPIC_DATASYNC_UNLICENSED("EPIC Datasync not running due to missing license for EPIC features."),
    PROCESS_EPIC_DATASYNC_DISABLED("A requested EPIC job was not run; EPIC is disabled because the installation folder was not present when the server was started."),
    /**
     * {0} receives the process ids already running. The text contains two spaces before "Current".
     */
    PROCESS_EPIC_ALREADY_RUNNING_ERROR("EPIC datasync was already running, so it will not be started again.  Current pids are: {0}"),
    
    /**
     * {0} is the record count, {1} the elapsed milliseconds, and {2} and {3} are insert order
     * values, each shown inside square brackets.
     */
    REPORTSTATUS_RETRIEVE_DATA_TIMING_LOG("ReportStatusJob: Retrieved {0} report status records from database in {1}ms for currentInsertOrderID: [{2}], with current max insert_order: [{3}]"),
    REPORTSTATUS_EXCEPTION("ReportStatusJob: Exception caught [{0}]"),
    REPORTSTATUS_SAVE_SENT_COUNT_TIMING_LOG("ReportStatusJob: Persisted to {0} different events in {1}ms"),
    REPORTSTATUS_SENT_ALL_CALLBACKS_TIMING_LOG("ReportStatusJob: Sent {0} callbacks in {1}ms for currentInsertOrderID: [{2}]"),
    REPORTSTATUS_SENT_SINGLE_CALLBACK_TIMING_LOG("ReportStatusJob: For audit event id [{0}], sent callback to [{1}] in {2}ms"),
    REPORTSTATUS_JOB_START_LOG("Started processing of ReportStatusJob."),
    REPORTSTATUS_JOB_DONE_LOG("Ended processing of ReportStatusJob."),
    /**
     * Each expired-data purge start and end pair takes one value in {0}, which the caller supplies
     * at both ends.
     */
    PURGE_EXPIRED_INTEGRATION_TICKETS_START("Started processing expired integration tickets: {0}"),
    PURGE_EXPIRED_INTEGRATION_TICKETS_END("Completed purging expired integration tickets: {0}"),
    PURGE_EXPIRED_INTEGRATION_LOGS_START("Started processing expired integration logs: {0}"),
    PURGE_EXPIRED_INTEGRATION_LOGS_END("Completed purging expired integration logs: {0}"),
    PURGE_EXPIRED_PASSOWRD_RESET_DATA_START("Started processing expired password reset data: {0}"),
    PURGE_EXPIRED_PASSOWRD_RESET_DATA_END("Completed purging expired password reset data: {0}"),
    PURGE_EXTERNAL_PROPERTY_SET_RESPONSES_START("Started processing expired external property set responses: {0}"),
    PURGE_EXTERNAL_PROPERTY_SET_RESPONSES_END("Completed purging expired external property set responses: {0}"),

    PURGE_EXPIRED_SERVICE_START("Started processing expired services: {0}"),
    /**
     * This message is logged between the service purge start and end, and {0} is a record count.
     */
    PURGE_EXPIRED_IMPACTED_SERVICE_REMOVE("Purging suggested service removes: {0} records."),
    PURGE_EXPIRED_SERVICE_END("Completed purging expired services: {0}"),

    PURGE_EXPIRED_SIGNAL_START("Started processing expired signals: {0}"),
    PURGE_EXPIRED_SIGNAL_END("Completed purging expired signals: {0}"),

    /**
     * {0} is a class name, and {1} and {2} are two further values bracketed in the text.
     */
    METHOD_NOT_EXISTS("Class [{0}] does not have [{1}] [{2}]"),
    /**
     * The trigger-check messages cover stuck triggers being recreated, resets, unexpected
     * exceptions, and skipping when triggers are not persistent.
     */
    CHECK_TRIGGERS_TRIGGER_STUCK("Trigger with group [{0}] and name [{1}] may have been stuck. Will recreate."),
    CHECK_TRIGGERS_UNEXPECTED_EXCEPTION("Encountered an unexpected exception while checking triggers: [{0}]"),
    CHECK_TRIGGERS_RESET_TRIGGER("Resetting trigger for scheduler [{0}], job [{1}] and group [{2}]"),
    CHECK_TRIGGERS_NON_PERSISTENT_STORE("Skip checking triggers because the triggers are not persistent"),
    SEND_STATUS_CALLBACK_ERROR("Failed to send status to callback url."),
    SEND_STATUS_CALLBACK_EXCEPTION("Failed to send status to callback url. Error: {0}"),
    /**
     * The semicolon closes the constant list, so any new constant must go before this line.
     */
    QUARTZ_IS_DISABLED("No scheduled jobs for the API server");

    /**
     * Each constant sets this once in its constructor, and it is read only through getLogMessage.
     */
    private final String logMessage;

    /**
     * Enum constructors are implicitly private and run once per constant when the enum class is
     * initialised.
     */
    LogMessages(String logMessage) {
        this.logMessage = logMessage;
    }

    /**
     * The template is returned raw, with its placeholders still in place, and filling them is left
     * to the logger.
     */
    @Override
    public String getLogMessage() {
        return logMessage;
    }

}
