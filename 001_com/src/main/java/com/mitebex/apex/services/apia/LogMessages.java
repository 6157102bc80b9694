package com.mitebex.apex.services.apia;

import java.text.MessageFormat;

/**
 * Message texts are MessageFormat patterns, with arguments numbered from {0} in the order given in
 * each constant's doc.
 */
public enum LogMessages implements com.mitebex.foundation.log.LogMessages
{	
	
	/**
	 * The incoming APXML message did not contain a valid "company_name" token.
	 */
	UNKNOWN_COMPANY("The message must contain a company_name token with a valid Company name. Ensure that the Company exists in the system, and that the token value matches the Company name."),

	/**
	 * The incoming APXML message was not recognized.
	 * @param 0 The APXML method.
	 * @param 1 The APXML subclass.
	 */
	UNRECOGNIZED_MESSAGE_TYPE("The message specified a method {0} and subclass {1}, which is unrecognized."),

	/**
	 * An event was created.
	 * @param 0 The Event ID.
	 * @param 1 The XML data for the Event.
	 */
	EVENT_CREATED("Event: {0} created. XML Data: {1}"),

	/**
	 * The incoming delete event message was missing the event ID.
	 */
	NO_EVENT_ID("The message must contain an event_id token whose value is a positive integer."),

	/**
	 * The incoming delete event message had an event ID that is not a number.
	 * @param 0 The event ID.
	 */
	CANNOT_CONVERT_EVENT_ID("The event ID {0} could not be converted into an integer."),

	/**
	 * The incoming delete event message had an invalid event ID.
	 * @param 0 The event ID.
	 */
	INVALID_EVENT_ID("The event ID {0} is invalid.  Event IDs must be positive integers."),

    /**
     * The incoming delete incident message was missing the incident ID.
     */
    NO_INCIDENT_ID("The message must contain an incident_id token whose value is a non-empty string after trimming leading/trailing whitespace."),

	/**
	 * The incoming ES response message was missing the destination.
	 */
	NO_DESTINATION("External Service Request response messages must contain a destination token whose value is a non-empty string after trimming leading/trailing whitespace."),
	
	/**
	 * A generic error occurred.
	 */
	GENERAL_ERROR("Could not process message."),
	
	/**
	 * The incoming message was not a valid APXML message.
	 */
	MALFORMED_APXML("Malformed APXML message."),
	
	/**
	 * An SDT was fetched, added or updated with an empty domain.
	 */
	EMPTY_DOMAIN("The event domain must be a non-empty string after trimming leading/trailing whitespace."),	
	
	/**
	 * An Integration Service was fetched, added or updated with an empty name.
	 */
	EMPTY_NAME("The Integration Service name must be a non-empty string after trimming leading/trailing whitespace."),
	
	/**
	 * An SDT was added or updated with a domain that contains an invalid character.
	 * @param 0 The domain.
	 * @param 1 The invalid character.
	 */
	DOMAIN_HAS_DELIM("The event domain {0} contains the character {1}, which is not allowed."),		

	/**
	 * An Integration Service definition was added or updated with a name that contained an invalid character.
	 * @param 0 The service name.
	 * @param 1 The invalid character.
	 */
	NAME_HAS_DELIM("The Integration Service name {0} contains the character {1}, which is not allowed."),
	
	/**
	 * A service ID was fetched, added or updated that was not a <domain>/<name> tuple.
	 * @param 0 The ID.
	 * @param 1 The delimiter
	 */
	MALFORMED_SERVICE_ID("The Integration Service ID {0} is not well-formed; it must be of the form <domain>{1}<name> where <domain> and <name> are non-empty strings after trimming leading/trailing whitespace."), 
	
	/**
	 * An IntegrationAgent was fetched, added or updated with an empty client ID.
	 */
	EMPTY_CLIENT_ID("The agent client ID must be a non-empty string after trimming leading/trailing whitespace."),
	
	/**
	 * The Integration Service was unknown.
	 * @param 0 The Integration Service ID.
	 */
	UNRECOGNIZED_SERVICE("There is no Integration Service {0} configured in the system."),

	/**
	 * There were no eligible providers for the Integration Service.
	 * @param 0 The Integration Service ID.
	 */
	NO_ACTIVE_SERVICE("There is no active provider of Integration Service {0}."),
	
	/**
	 * All providers of the Integration Service failed to complete.
	 * @param 0 The Integration Service ID.
	 * @param 1 The results of each attempt.
	 */
	ALL_ACTIVE_SERVICES_FAILED("All eligible providers of Integration Service {0} failed with the following exceptions: {1}"),

	/**
	 * Incident ID length is over the maximum limit.
   * @param 0 The max length.
   * @param 1 The incident ID provided.
	 */
  INCIDENT_ID_TOO_LONG("The incident ID is too long. The maximum length is {0} characters. Incident ID: {1}.");

	private String logMessage;
	
	//////////////////////
	// CONSTRUCTORS
	//////////////////////
	/**
	 * Constructs a {@code LogMessages} object from an enum.
	 * @param logMessage The string log message.
	 */
	LogMessages(String logMessage)
	{
		this.setLogMessage(logMessage);
	}
	
	//////////////////////
	// PUBLIC METHODS
	//////////////////////
	/**
	 * Gets the log message of this string.
	 * @return The log message.
	 */
	@Override
	public String getLogMessage()
	{
		return logMessage;
	}
	
	/**
	 * Gets the formatted log message of this string.
	 * @param args Variable substitution for the log message.  If
	 *             there are not enough arguments, then the substitution
	 *             is not made.
	 * @return The log message with the substitutions made.
	 */	
	public String getLogMessage(Object ... args)
	{
		// MessageFormat leaves a placeholder literally as "{n}" when its argument is missing, and
		// ignores extra arguments. Quote characters in a pattern would be treated as escapes.
		return MessageFormat.format(logMessage, args);
	}	
	
	//////////////////////
	// MUTATORS
	//////////////////////
	/**
	 * Sets the log message text.
	 * @param logMessage The log message.
	 */
	private void setLogMessage(String logMessage)
	{
		this.logMessage = logMessage;
	}			
}
