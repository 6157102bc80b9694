package com.mitebex.apex.model.agent.integration;

/**
 * IntegrationAgentStatus is an enumerated type defining the set of states for an IntegrationAgent:
 * active, shut down or failed.
 * 
 */
public enum IntegrationAgentStatus
{
	/**
	 * Agent is active. It has an interface available and can be tested.
	 */
	ACTIVE,

	/**
	 * The agent had been active and has been shutdown by administrator.
	 */
	SHUTDOWN,

	/**
	 * Agent has been determined to be not active, i.e. the heartbeat has been missed or the agent
	 * has exhibited other symptoms of failure.
	 */
	FAILED
}
