/*
 * Connection states of an integration endpoint.
 */
package com.quabelor.model.integrations;

public enum IntegrationEndPointConnectStatus {

	NONE, CONNECTED, CONNECTING;

	/**
	 * Null input returns null; any other unmatched string returns NONE, for example "connected",
	 * because matching is case-sensitive.
	 */
	public static IntegrationEndPointConnectStatus toStatus(String connectStatus) {
		if (connectStatus == null) {
			return null;
		}
		for (IntegrationEndPointConnectStatus curr : IntegrationEndPointConnectStatus.values()) {
			if (curr.name().equals(connectStatus)) {
				return curr;
			}
		}
		return NONE;
	}

}
