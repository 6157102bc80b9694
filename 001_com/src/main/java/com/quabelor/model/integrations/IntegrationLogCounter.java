/*
 * A Serializable pair of an integration id and an int count of requests to log, with plain
 * accessors; the count defaults to 0 until set.
 */
package com.quabelor.model.integrations;

import java.io.Serializable;

public class IntegrationLogCounter implements Serializable{

	private static final long serialVersionUID = 1L;
	
	private long integrationId;
	private int requestsToLog;
	
	public long getIntegrationId() {
		return integrationId;
	}
	public void setIntegrationId(long integrationId) {
		this.integrationId = integrationId;
	}
	public int getRequestsToLog() {
		return requestsToLog;
	}
	public void setRequestsToLog(int requestsToLog) {
		this.requestsToLog = requestsToLog;
	}

	
}
