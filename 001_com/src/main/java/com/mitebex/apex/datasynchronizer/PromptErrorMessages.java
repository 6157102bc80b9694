/*
 * Holds the fixed texts shown to users of the command-line loader: a usage banner for the -f
 * config file and -P properties file arguments, and messages for a wrong argument count, bad
 * format, null arguments and config read, convert or process failures. Callers read each text
 * through getMessage.
 */
package com.mitebex.apex.datasynchronizer;

public enum PromptErrorMessages {
	
	USAGE_MESSAGE("DataSynchronizer : Data load tool provided for quabeLor \n\nUSAGE\n\tDataSync -f CONFIG_FILE -P PROPERTIES_FILE\n\nDESCRIPTION\n" +
								  "\tCONFIG_FILE\tValid path to configuration file\n\tPROPERTIES_FILE\tName of the properties file containing staging\n\t\t\tdatabase connection information.  Must be on CLASSPATH."),
	INVALID_NUMBER_OF_PARAM("An incorrect number of parameters were received."),
	INVALID_PARAM_FORMAT("Format of parameter is invalid, please see usage."),
	NULL_PARAM("One of the parameter passed in is NULL, please correct."),
	FAILED_TO_READ_CONFIG("Unable to read config file."),
	FAILED_TO_CONVERT_CONFIG("Unable to convert config file to stream."),
	FAILED_TO_PROCESS_CONFIG("Failed to process configuration.");
			
	private String errorMessage;
	
	private PromptErrorMessages(String errorMessage)	{
		setMessage(errorMessage);
	}
	
	public String getMessage()	{
		return this.errorMessage;
	}
	
	private void setMessage(String errorMessage)	{
		this.errorMessage = errorMessage;
	}
}
