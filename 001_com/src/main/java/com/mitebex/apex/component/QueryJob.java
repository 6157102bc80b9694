/*
 * A Job of type Query that, besides the notifications inherited from AbstractJob, carries a query
 * period, an expiry date and a one-time flag; this class only stores these values and leaves their
 * meaning to its callers.
 */
package com.mitebex.apex.component;

import com.mitebex.apex.component.communication.CommodityField;

import java.util.Date;
import java.util.Map;

public class QueryJob extends AbstractJob {

	private int queryPeriod;
	private Date queryExpiredDate;
	private boolean oneTimeQuery;

	public QueryJob() {
		super(JobType.Query);
	}

	@Override
	public void addNotification(long notificationID, Map<String, CommodityField> content) {
		super.addNotification(notificationID, content);
	}

	public int getQueryPeriod() {
		return queryPeriod;
	}

	public void setQueryPeriod(int queryPeriod) {
		this.queryPeriod = queryPeriod;
	}

	public Date getQueryExpiredDate() {
		return queryExpiredDate;
	}

	/**
	 * The date is stored as given, by reference.
	 */
	public void setQueryExpiredDate(Date queryExpiredTime) {
		this.queryExpiredDate = queryExpiredTime;
	}

	public boolean isOneTimeQuery() {
		return oneTimeQuery;
	}

	public void setOneTimeQuery(boolean oneTimeQuery) {
		this.oneTimeQuery = oneTimeQuery;
	}

}
