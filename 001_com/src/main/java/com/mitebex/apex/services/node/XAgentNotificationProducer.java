package com.mitebex.apex.services.node;

import java.util.Collection;

import org.apache.commons.lang3.tuple.Pair;

public interface XAgentNotificationProducer {

	/**
	 * The pair holds the quabeLor instance URL on the left and the endpoint posted to on the
	 * right.
	 */
	public void createAndSendNotifications(AgentInfo agentToBeDisconnected, 
            Collection<String> targetNames, Pair<String, String> quabelorNotificationInfo);
}
