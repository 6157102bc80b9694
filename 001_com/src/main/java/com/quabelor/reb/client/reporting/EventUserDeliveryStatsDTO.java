/*
 * Holds counts of unique users of an event by delivery outcome, with the event's status alongside.
 * With the no-argument constructor every count starts at -1, so a count still at -1 was not set
 * after construction, which callers can tell apart from a counted 0.
 */
package com.quabelor.reb.client.reporting;

import com.mitebex.apex.model.event.EventStatus;

import java.io.Serializable;

/**
 * 
 * @Description:This DTO encapsulates the delivery counts of the event grouped by unique user
 */
public class EventUserDeliveryStatsDTO implements Serializable{
	private static final long serialVersionUID = 1L;

	/**
	 * Neither constructor sets this, so it stays null until setEventStatus runs.
	 */
	private EventStatus eventStatus;
		
	/**
	 * Nothing here derives the total from the four parts; it is whatever was passed in or set.
	 */
	private long totalUniqueUser = -1;
	private long uniqueUserPending = -1;
	private long uniqueUserDelivered = -1;
	private long uniqueUserResponded = -1;
	private long uniqueUserFailed = -1;
	
	public EventUserDeliveryStatsDTO(){}
	
	/**
	 * The second argument, named uniqueUserTargeted, is stored as uniqueUserPending. Because the
	 * total is passed in rather than summed, it need not equal the sum of the parts.
	 */
	public EventUserDeliveryStatsDTO(long totalUniqueUser, long uniqueUserTargeted, long uniqueUserDelivered, long uniqueUserResponded, long uniqueUserFailed){
		this.totalUniqueUser=totalUniqueUser;
		this.uniqueUserPending=uniqueUserTargeted;
		this.uniqueUserDelivered=uniqueUserDelivered;
		this.uniqueUserResponded=uniqueUserResponded;
		this.uniqueUserFailed=uniqueUserFailed;
	}
	
	public void setEventStatus(EventStatus eventStatus) {
		this.eventStatus = eventStatus;
	}
	
	public EventStatus getEventStatus() {
		return eventStatus;
	}

	@Override
	public String toString() {
		// Labels the pending count as Targeted, and prints -1 for any count that was never set.
		return "Total: " + getTotalUniqueUser() + 
			   " Targeted: " + getUniqueUserPending() +
			   " Delivered: " + getUniqueUserDelivered() +
			   " Responded: " + getUniqueUserResponded() +
			   " Failed: " + getUniqueUserFailed();
	}

	public long getTotalUniqueUser() {
		return totalUniqueUser;
	}

	public void setTotalUniqueUser(long totalUniqueUser) {
		this.totalUniqueUser = totalUniqueUser;
	}

	public long getUniqueUserPending() {
		return uniqueUserPending;
	}

	public void setUniqueUserPending(long uniqueUserPending) {
		this.uniqueUserPending = uniqueUserPending;
	}

	public long getUniqueUserDelivered() {
		return uniqueUserDelivered;
	}

	public void setUniqueUserDelivered(long uniqueUserDelivered) {
		this.uniqueUserDelivered = uniqueUserDelivered;
	}

	public long getUniqueUserResponded() {
		return uniqueUserResponded;
	}

	public void setUniqueUserResponded(long uniqueUserResponded) {
		this.uniqueUserResponded = uniqueUserResponded;
	}

	public long getUniqueUserFailed() {
		return uniqueUserFailed;
	}

	public void setUniqueUserFailed(long uniqueUserFailed) {
		this.uniqueUserFailed = uniqueUserFailed;
	}
}
