package com.mitebex.apex.dao;

import com.mitebex.apex.model.config.Configuration;

/**
 * Abstraction of the node bootstrap configuration.
 */
public interface NodeBootstrapConfiguration {

	/**
	 * 
	 * @param configIndex - 1 for secondary, any other value for primary
	 * @return node id to use for the given configuration
	 */
	long getNodeId(int configIndex);
	
	/**
	 * Reports whether both a primary and a secondary node id are set up.
	 */
	boolean isDatabaseFailoverConfigured();
	
	/**
	 * Returns the configuration loaded at bootstrap.
	 */
	public Configuration getNodeBootstrapConfiguration();

}
