/*
 * Enumerates fixed log message texts for this data-access package. Each constant holds one
 * template in which {0}, {1} and so on mark numbered argument slots, and getLogMessage gives that
 * text to code using the shared LogMessages interface.
 */
package com.mitebex.apex.dao.jdbc;

public enum LogMessages implements com.mitebex.foundation.log.LogMessages
{
	CLEAR_ALL_BY_DBMS_PROCEDURE_FAILED("Calling repartition procedure to clear all runtime data resulted in exception: {0}"),
	RUN_SQL("Run SQL: {0}"),
	ARCHIVING_AUDIT_EVENTS_DISABLED("The archiving of audit events has been DISABLED."),
	/**
	 * Has four slots, {0} to {3}, as does BATCH_COMPLETED, so four values are needed to fill the
	 * text.
	 */
	BATCH_STARTED("Batch-Update {0} Batch {1} of {2} Started at: {3}"),
	BATCH_COMPLETED("Batch-Update {0} Batch {1} of {2} Completed at: {3}"),
	RETRIVING_ARCHIVE_TABLES("Retrieving a list of Archive Tables"),
	RETRIVING_REVISION_TABLES("Retrieving a list of Revision Tables"),
	ARCHIVE_TABLE_FOUND("Archive Table found: {0}"),
	NO_B2CEVENT_ID("No B2C event ID returned from the database"),
	INVALID_B2CEVENT_ID("Cannot find B2C event with ID = {0}"),
	MULTIPLE_B2CEVENTS_ID("Multiple B2C events with ID = {0}"),
	REVISION_TABLE_FOUND("Revision Table found: {0}"),
	FAST_RESOLUTION_TIME_TRACE("TimeTrace \"{0}\"=\"{1}\""),
	FAST_RESOLUTION_BATCH_SAVE_DATABASE("Fast Resolution save database take {0}ms"),
	FAST_RESOLUTION_BATCH_ENCODE_ERROR("Fast Resolution batch saving encode error: {0}"),
	FAST_RESOLUTION_BATCH_SAVE_ERROR("Fast Resolution batch saving error: {0} - {1}"),
	FAST_RESOLUTION_BATCH_SET_AUTO_ERROR("Fast Resolution batch set autocommit error: {0} - {1}"),
	FAST_RESOLUTION_BATCH_SAVE_CLOSE_CONNECTION_ERROR("Fast Resolution batch close connection error: {0} - {1}"),
	FAST_RESOLUTION_BATCH_ROLLBACK_ERROR("Fast Resolution batch rollack connection error: {0} - {1}"),
	FAST_RESOLUTION_RESOLVE_DEVICES_WARNING("Fast Resolution creating notifications from database for event {0} get warning: {1} - {2}"),
	FAST_RESOLUTION_RESOLVE_DEVICES("Fast Resolution creating notifications from database for event {0} takes {1} ms")
	
;
	/**
	 * Each constant passes its template here once, when the enum is initialised; the private
	 * setter is the only write to the field.
	 */
	private LogMessages(String logMessage)
	{
		setLogMessage(logMessage);
	}
	
	/**
	 * Returns the raw template with its markers unfilled; RUN_SQL, for example, gives "Run SQL:
	 * {0}".
	 */
	@Override
	public String getLogMessage()
	{
		return logMessage;
	}
	
	private void setLogMessage( final String logMessage )
	{
		this.logMessage = logMessage;
	}

	
	/**
	 * Holds the constant's template; nothing outside the constructor sets it, so the text stays
	 * fixed for the life of the program.
	 */
	private String logMessage;
}
