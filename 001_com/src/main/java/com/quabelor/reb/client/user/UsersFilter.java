/*
 * Carries the criteria for searching users: a supervisor ID, search text per user attribute,
 * search text per property ID, boolean switches for special user groups, and the ID of the viewer.
 * It is a plain serializable bean that holds these values and applies none of them itself.
 */
package com.quabelor.reb.client.user;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class UsersFilter implements Serializable {

	private static final long serialVersionUID = 1L;

	private Long supervisorId;
	private boolean isUserSupervisors;
	/**
	 * Starts at -1 rather than null, so getWhoIsLooking returns a non-null value unless a caller
	 * sets null.
	 */
	private Long whoIsLooking = -1L;

	// search term field and search terms
	// key = field to search for, value = value to search for
	private Map<UserAttribute, String> userSearchTerms = new HashMap<>();

	// key = ID of User Property, value = search String
	private Map<Long, String> properties = new HashMap<>();

	/**
	 * Every switch defaults to false, so a new filter has all of them off.
	 */
	private boolean isInactiveUsers;
	private boolean isUnsupervisedUsers;
	private boolean isUsersWithoutDevices;
	private boolean isUsersWithAssignedReplacements;
	private boolean isUsersWithUntestedDevices;
	private boolean isUsersWithUntestedDefaultDevices;
	private boolean isUsersWithInvalidDevices;

	/**
	 * supervisorId is already null by default; this only makes the unset starting state explicit.
	 */
	public UsersFilter() {
		supervisorId = null;
	}

	public Long getSupervisorId() {
		return supervisorId;
	}

	public void setSupervisorId(Long supervisorId) {
		this.supervisorId = supervisorId;
	}

	public boolean isUserSupervisors() {
		return isUserSupervisors;
	}

	public void setUserSupervisors(boolean isUserSupervisors) {
		this.isUserSupervisors = isUserSupervisors;
	}

	/**
	 * Returns the live map, so callers can add terms directly without going through the setter.
	 */
	public Map<UserAttribute, String> getUserSearchTerms() {
		return userSearchTerms;
	}

	/**
	 * Stores the given map as-is; passing null replaces the default empty map with null.
	 */
	public void setUserSearchTerms(Map<UserAttribute, String> userSearchTerms) {
		this.userSearchTerms = userSearchTerms;
	}

	/**
	 * Keys are property IDs and values are the text to search for; the live map is returned, as
	 * with the search terms.
	 */
	public Map<Long, String> getProperties() {
		return properties;
	}

	/**
	 * Stores the given map as-is, so later changes by the caller show through this filter.
	 */
	public void setProperties(Map<Long, String> properties) {
		this.properties = properties;
	}

	public boolean isInactiveUsers() {
		return isInactiveUsers;
	}

	public void setInactiveUsers(boolean inactiveUsers) {
		isInactiveUsers = inactiveUsers;
	}

	public boolean isUnsupervisedUsers() {
		return isUnsupervisedUsers;
	}

	public void setUnsupervisedUsers(boolean unsupervisedUsers) {
		isUnsupervisedUsers = unsupervisedUsers;
	}

	public boolean isUsersWithoutDevices() {
		return isUsersWithoutDevices;
	}

	public void setUsersWithoutDevices(boolean usersWithoutDevices) {
		isUsersWithoutDevices = usersWithoutDevices;
	}
	
	public boolean isUsersWithAssignedReplacements() {
		return isUsersWithAssignedReplacements;
	}

	public void setUsersWithAssignedReplacements(boolean usersWithAssignedReplacements) {
		isUsersWithAssignedReplacements = usersWithAssignedReplacements;
	}
	
	public boolean isUsersWithUntestedDevices() {
		return isUsersWithUntestedDevices;
	}

	public void setUsersWithUntestedDevices(boolean usersWithUntestedDevices) {
		isUsersWithUntestedDevices = usersWithUntestedDevices;
	}

	public boolean isUsersWithUntestedDefaultDevices() {
		return isUsersWithUntestedDefaultDevices;
	}

	public void setUsersWithUntestedDefaultDevices(boolean usersWithUntestedDefaultDevices) {
		isUsersWithUntestedDefaultDevices = usersWithUntestedDefaultDevices;
	}

	public boolean isUsersWithInvalidDevices() {
		return isUsersWithInvalidDevices;
	}

	public void setUsersWithInvalidDevices(boolean isUsersWithInvalidDevices) {
		this.isUsersWithInvalidDevices = isUsersWithInvalidDevices;
	}

	public Long getWhoIsLooking() {
		return whoIsLooking;
	}

	/**
	 * Accepts null, which replaces the -1 default.
	 */
	public void setWhoIsLooking(Long whoIsLooking) {
		this.whoIsLooking = whoIsLooking;
	}

}
