/*
 * Contract to reconnect to a node by URL and broker name, and to shut down.
 */
package com.mitebex.foundation.component.communication;

public interface ReconnectNodeAgent {

	public void reconnect(String removeUrl, String removeBrokerName);
	public void shutdown();
	
}
