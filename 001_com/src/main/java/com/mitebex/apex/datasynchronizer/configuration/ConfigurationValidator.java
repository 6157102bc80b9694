package com.mitebex.apex.datasynchronizer.configuration;

/**
 * <code>ConfigurationValidator</code> is an interface that provides methods to validate the configuration file.
 * 
 */
public interface ConfigurationValidator {

	String checkStagingInfo(String configString) throws Exception;
	String validateBySchema(String configString);
	boolean isValidBySchema(String configString);
	String validateBySchema(String configString, ConfigurationFileHandler configurationFileHandler);
}
