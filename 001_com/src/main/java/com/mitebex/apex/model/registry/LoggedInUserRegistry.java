/*
 * Holds the current user separately for each thread in a ThreadLocal. A caller stores a
 * CurrentLoggedInUser with setLoggedInUser, and each of the three getters reads that same thread's
 * value back, returning its user id, user UUID or organisation UUID, or null when this thread has
 * stored nothing.
 */
package com.mitebex.apex.model.registry;

import java.util.UUID;

public class LoggedInUserRegistry {
	private ThreadLocal<CurrentLoggedInUser> loggedInUserIdHolder = new ThreadLocal<CurrentLoggedInUser>();
	
	/**
	 * Only the calling thread sees this value, and it stays until replaced; passing null makes
	 * every getter return null on this thread.
	 */
	public void setLoggedInUser(CurrentLoggedInUser user) {
		this.loggedInUserIdHolder.set(user);
	}
	
	public Long getLoggedInUserId() {
		CurrentLoggedInUser currentLoggedInUser = getLoggedInUser();
		return currentLoggedInUser != null ? currentLoggedInUser.getUserId() : null;
	}
	
	public UUID getLoggedInUserUuid() {
		CurrentLoggedInUser currentLoggedInUser = getLoggedInUser();
		return currentLoggedInUser != null ? currentLoggedInUser.getUserUuid() : null;
	}
	
	public UUID getLoggedInOrgUuid() {
		CurrentLoggedInUser currentLoggedInUser = getLoggedInUser();
		return currentLoggedInUser != null ? currentLoggedInUser.getOrgUuid() : null;
	}
	
	private CurrentLoggedInUser getLoggedInUser() {
		return loggedInUserIdHolder != null ? loggedInUserIdHolder.get() : null;
	}
}
