package com.mitebex.apex.model.agent.integration;

import java.util.Set;

/**
 * This class manages a list of integration agents.
 * 
 */
public class IntegrationAgentAccessControl {
	/**
	 * Holds whether integration agent access control is enforced, plus the set of agent
	 * identifiers it applies to.
	 */
	private long id;

	/**
	 * true if access control is observed.
	 */
	private boolean acssCtrlChecking;

	/**
	 * set of integration agents listed
	 */
	private Set<String> integrationAgents;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public boolean isAcssCtrlChecking() {
		return acssCtrlChecking;
	}

	public void setAcssCtrlChecking(boolean acssCtrlChecking) {
		this.acssCtrlChecking = acssCtrlChecking;
	}

	public Set<String> getIntegrationAgents() {
		return integrationAgents;
	}

	public void setIntegrationAgents(Set<String> integrationAgents) {
		this.integrationAgents = integrationAgents;
	}
}
