/*
 * Lifecycle states of an organization, each with a display label. toString and getName return the
 * constant name, while getFormattedName returns the label.
 */
package com.mitebex.apex.model.location;

import java.util.EnumSet;

public enum OrganizationStatus {

	ACTIVE("Active"),
	TEST("Test"),
	MAINTENANCE("Maintenance"),
	ASSIGNED("Assigned"),
	TERMINATED("Terminated"),
	DELETE_SCHEDULED("Delete Pending");

	private String displayName;

	OrganizationStatus(String s) {this.displayName = s; }

	/**
	 * Groups MAINTENANCE, TERMINATED and DELETE_SCHEDULED for a single contains() check.
	 */
	public static final EnumSet<OrganizationStatus>  PHONE_INACTIVE_SET = EnumSet.of(OrganizationStatus.MAINTENANCE,OrganizationStatus.TERMINATED,OrganizationStatus.DELETE_SCHEDULED);

	@Override
	public String toString() {
		return getName();
	}

	public String getName() {
		return name();
	}

	public static Enum<OrganizationStatus>[] getDisplayValues() {
		// Holds every status except DELETE_SCHEDULED, in declaration order, since an EnumSet
		// iterates in that order.
		EnumSet<OrganizationStatus> set = EnumSet.allOf(OrganizationStatus.class);
		set.remove(DELETE_SCHEDULED);
		return set.toArray(new OrganizationStatus[set.size()]);
	}

	public String getFormattedName() {
		return displayName;
	}

	public boolean isActive() {
		return this.equals(ACTIVE);
	}

	public boolean isTest() {
		return this.equals(TEST);
	}

	public boolean isMaintenace() {
		return this.equals(MAINTENANCE);
	}

	public boolean isAssigned() {
		return this.equals(ASSIGNED);
	}

	public boolean isTerminated() {
		return this.equals(TERMINATED);
	}

	public boolean isDeleted() {
		return this.equals(DELETE_SCHEDULED);
	}

 }
