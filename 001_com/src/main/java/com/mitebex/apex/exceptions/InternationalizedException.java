package com.mitebex.apex.exceptions;

import java.util.List;

/**
 * An exception that carries internationalized messages.
 * 
 * 
 */
public interface InternationalizedException {

	/**
	 * Retrieves the technical message from this exception
	 * 
	 * @return the techincal message
	 */
	public String getTechinicalMessage();

	/**
	 * Retrieves the used message that maps to message keys
	 * 
	 * @return the key to retrieve the localized message
	 */
	public String getUserMessageKey();

	/**
	 * Sets the localized message string
	 * 
	 * @param localizedMessage
	 */
	public void setLocalizedMessage(String localizedMessage);

	/**
	 * Returns the localized message, if available
	 * 
	 * @return the localized message, if it is available, otherwise it returns [userMessageKey] + technicalMessage
	 */
	public String getLocalizedMessage();
	
	/**
	 * Return a list of internationalized parameter values that will display the
	 * associated message.  This should be filled in by a concrete subclass.
	 */
	public List<String> getMessageParameters();

}
