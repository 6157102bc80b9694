/*
 * Enumerates the log message templates of the processor package; each constant stores its template
 * at construction and returns it through getLogMessage for the shared log message interface.
 */
package com.mitebex.apex.datasynchronizer.processor;

/**
 * This enum contains log messages for all of the processor package.
 */
public enum LogMessages implements com.mitebex.foundation.log.LogMessages {


    MISSING_PROPERTY("The Model object {0} does not have a property {1}."),
    
    COLLECTION_INSTANTIATE_FAILED("Cannot instantiate a collection of type {0} for property {1}."),
    
    MISSING_MODEL_OBJECT("No Model object"),
    
    NO_SYNCH_TABLES("No synchronization tables were properly configured for synchronization.  Synchronization halted."),
    
    STAGING_TABLE_FAILED("Staging Table {0} failed validation.  It will not be processed."),
    
    /**
     * The indexed placeholders {0} to {2} stand for the table, the external key and the rejected
     * action, in that order.
     */
    INVALID_ROW_ACTION("In staging table {0}, record with external key: {1} has an invalid action \"{2}\".  Only 'I', 'U', 'R', and empty string are recognized."),
    
    SQL_EXCEPTION("Encountered SQL Exception {0}, in staging table: {1} with external key: {2}"),
    
    GENERAL_WARNING("{0}"),
    
    /**
     * Takes three values: the table name, then the success count, then the failure count.
     */
    TABLE_PROCESSED("Completed processing of table {0}.  {1} records successfully processed.  {2} records failed."),
    
    STAGING_TABLE_EXCEPTION("Processing for table: {0} failed.  Exception: {1}");

    LogMessages (String logMessage) {
        setLogMessage(logMessage);
    }

    private String logMessage;
    
    @Override
    public String getLogMessage() {
        return this.logMessage;
    }

    private void setLogMessage(String logMessage) {
        this.logMessage = logMessage;
    }
}
