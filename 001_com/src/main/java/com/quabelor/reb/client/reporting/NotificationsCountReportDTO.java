/*
 * Holds the number of notifications in each state (pending, delivered, responded and failed), a
 * total, and the period between startDate and endDate that the counts cover. It is a plain bean
 * that is filled and read through its setters and getters.
 */
package com.quabelor.reb.client.reporting;

import java.io.Serializable;
import java.util.Date;

/**
 * Number of notifications in each report state over a date range.
 */
public class NotificationsCountReportDTO implements Serializable {
	private static final long serialVersionUID = 1L;

	private int pending;
	private int delivered;
	private int responded;
	private int failed;
	/**
	 * The total is set separately from the four state counts. Nothing here adds those counts up or
	 * checks them against the total.
	 */
	private int total;
	/**
	 * Dates are stored by reference, not copied, so later changes to a Date that was passed in
	 * show through here.
	 */
	private Date startDate;
	private Date endDate;

	/**
	 * Leaves every count at zero and both dates null.
	 */
	public NotificationsCountReportDTO() {
	}

	public int getPending() {
		return pending;
	}

	public void setPending(int pending) {
		this.pending = pending;
	}

	public int getDelivered() {
		return delivered;
	}

	public void setDelivered(int delivered) {
		this.delivered = delivered;
	}

	public int getResponded() {
		return responded;
	}

	public void setResponded(int responded) {
		this.responded = responded;
	}

	public int getFailed() {
		return failed;
	}

	public void setFailed(int failed) {
		this.failed = failed;
	}

	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}

	public Date getStartDate() {
		return startDate;
	}

	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}

	public Date getEndDate() {
		return endDate;
	}

	public void setEndDate(Date endDate) {
		this.endDate = endDate;
	}
}
