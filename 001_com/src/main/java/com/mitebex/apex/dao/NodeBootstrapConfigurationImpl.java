/*
 * Loads the node bootstrap configuration when initialize runs, through the injected cipher. It
 * reads the configured property file, or, when none is set, the node.id, node.rb.resource.dir,
 * node.version and node.phone.engine.dir system properties. The cipher and property file must be
 * injected through their setters before initialize, and getNodeId and isDatabaseFailoverConfigured
 * read the loaded configuration, so they need initialize first. The NODE_ID parameter holds a list
 * of values indexed by PRIMARY_CONNECTION and SECONDARY_CONNECTION.
 */
package com.mitebex.apex.dao;

import com.mitebex.apex.AlarmPointObject;
import com.mitebex.apex.dao.hibernate.ConfigurationCipher;
import com.mitebex.apex.model.config.Configuration;
import com.mitebex.apex.model.config.ConfigurationParameter;
import com.mitebex.apex.model.config.ConfigurationParameterKey;

import java.util.List;
import java.util.Properties;

/**
 * Implementation of the node bootstrap configuration.
 */
public class NodeBootstrapConfigurationImpl extends AlarmPointObject implements NodeBootstrapConfiguration {

	/* Index constants */
	public final static int PRIMARY_CONNECTION = 0;
	public final static int SECONDARY_CONNECTION = 1;

	private ConfigurationCipher nodeConfigurationCipher;
	private Configuration nodeBootstrapConfiguration;
	private String nodePropertyFile;
	
	public NodeBootstrapConfigurationImpl() { }
	
	public void initialize() {
		String nodeProperty = getNodePropertyFile();
		if (nodeProperty == null) {
			// no property file configured: build the configuration from system properties
			Properties props = new Properties();
			// Properties is a Hashtable, so each of these system properties must be set; a null
			// value makes put throw NullPointerException.
			props.put("NODE_ID", System.getProperty("node.id")); 
			props.put("RB_RESOURCE_DIRECTORY", System.getProperty("node.rb.resource.dir"));
			props.put("VERSION", System.getProperty("node.version"));
			props.put("PHONE_ENGINE_DIRECTORY", System.getProperty("node.phone.engine.dir"));
			
			setNodeBootstrapConfiguration(getNodeConfigurationCipher().parseProperties(props));
		} else {
			setNodeBootstrapConfiguration(getNodeConfigurationCipher().loadBootstrapConfiguration(nodeProperty));
		}
	}

	/**
	 * 
	 * @param configIndex - 1 for secondary, any other value for primary
	 * @return node id to use for the given configuration
	 */
	@Override
	public long getNodeId(int configIndex) {
		// Index 1 reads the secondary node id, and any other value, for example 0 or 5, reads
		// index 0; Long.parseLong throws NumberFormatException on a non-numeric value.
		if (configIndex == SECONDARY_CONNECTION) 
			return Long.parseLong(getNodeConfig(ConfigurationParameterKey.NODE_ID).getValues().get(SECONDARY_CONNECTION));
		return Long.parseLong(getNodeConfig(ConfigurationParameterKey.NODE_ID).getValues().get(PRIMARY_CONNECTION));
	}

	@Override
	public boolean isDatabaseFailoverConfigured() {
		// Returns false when NODE_ID is absent, has fewer than two values, or either value is
		// null; for example a single value ["3"] means no failover.
		if (!getNodeBootstrapConfiguration().containsKey(ConfigurationParameterKey.NODE_ID))
			return false;

		List<String> nodeValues = getNodeConfig(ConfigurationParameterKey.NODE_ID).getValues();
		if (nodeValues.size() < 2)
			return false;
		
		if (nodeValues.get(PRIMARY_CONNECTION) == null ||
				nodeValues.get(SECONDARY_CONNECTION) == null) {
			return false;
		}
		
		return true;
	}
	
	@Override
	public Configuration getNodeBootstrapConfiguration() {
		return nodeBootstrapConfiguration;
	}
	public void setNodeBootstrapConfiguration(
			Configuration nodeBootstrapConfiguration) {
		this.nodeBootstrapConfiguration = nodeBootstrapConfiguration;
	}
	public ConfigurationCipher getNodeConfigurationCipher() {
		return nodeConfigurationCipher;
	}
	public void setNodeConfigurationCipher(
			ConfigurationCipher nodeConfigurationCipher) {
		this.nodeConfigurationCipher = nodeConfigurationCipher;
	}
	public String getNodePropertyFile() {
		return nodePropertyFile;
	}
	public void setNodePropertyFile(String nodePropertyFile) {
		this.nodePropertyFile = nodePropertyFile;
	}

	private ConfigurationParameter getNodeConfig(ConfigurationParameterKey configParam) {
		return getNodeBootstrapConfiguration().get(configParam);
	}

}
