/*
 * Holds two int counts, new logs and logged requests remaining, both defaulting to 0; unlike the
 * counter class, it is not Serializable.
 */
package com.quabelor.model.integrations;

public class IntegrationLogStatus{
	
	private int newLogs;
	private int loggedRequestsRemaining;
	
	public int getNewLogs() {
		return newLogs;
	}
	public void setNewLogs(int newLogs) {
		this.newLogs = newLogs;
	}
	public int getLoggedRequestsRemaining() {
		return loggedRequestsRemaining;
	}
	public void setLoggedRequestsRemaining(int loggedRequestsRemaining) {
		this.loggedRequestsRemaining = loggedRequestsRemaining;
	}
	

}
