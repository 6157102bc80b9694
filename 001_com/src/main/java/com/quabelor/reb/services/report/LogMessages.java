/*
 * Supplies log message templates for this package, one enum constant per condition, through the
 * shared LogMessages contract it implements. Each constant keeps its text in a private field that
 * is set once by the constructor.
 */
package com.quabelor.reb.services.report;

public enum LogMessages implements com.mitebex.foundation.log.LogMessages
{
	/**
	 * Takes one argument, formatted as an integer number.
	 */
	EVENT_NOT_FOUND("Unable to find an event with ID {0,number,integer}"),
	
	// @formatter:off
	CREATION_EVENT_NOT_FOUND("A Creation Audit Event was not found for the Application Message with an id of {0}."),
	/**
	 * Takes two arguments: {0} is the message element and {1} is the application message id.
	 */
	CREATION_MESSAGE_INVALID("The Creation Audit Event's message element, {0}, for Application Message with id {1}, is invalid.");
	// @formatter:on

	
	// ////////////////////////////////////////////////////////////////
	// PRIVATE MEMBERS.
	// ////////////////////////////////////////////////////////////////

	private String logMessage;

	// ////////////////////////////////////////////////////////////////
	// CONSTRUCTORS
	// ////////////////////////////////////////////////////////////////

	LogMessages(String logMessage)
	{
		// The setter is private, so no code outside this enum can change a constant's text.
		setLogMessage(logMessage);
	}

	// ////////////////////////////////////////////////////////////////
	// ACCESSOR METHODS.
	// ////////////////////////////////////////////////////////////////

	@Override
	public String getLogMessage()
	{
		return logMessage;
	}

	private void setLogMessage(String logMessage)
	{
		this.logMessage = logMessage;
	}
}
