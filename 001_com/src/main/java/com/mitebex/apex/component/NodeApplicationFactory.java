/*
 * Builds a new NodeApplication on every call, always from the same property file and context
 * locations, so each start or restart gets its own latches and Spring context.
 */
package com.mitebex.apex.component;

import com.mitebex.foundation.application.Application;
import com.mitebex.foundation.application.ApplicationFactory;

/**
 * Gives the controller a new node application for each start or restart.
 */
public class NodeApplicationFactory implements ApplicationFactory {

	private final String nodePropertyFile;
	private final String[] contextLocations;

	public NodeApplicationFactory(String nodePropertyFile, String... contextLocations) {
		this.nodePropertyFile = nodePropertyFile;
		this.contextLocations = contextLocations;
	}

	@Override
	public Application getApplication() {
		return new NodeApplication(nodePropertyFile, contextLocations);
	}
}
