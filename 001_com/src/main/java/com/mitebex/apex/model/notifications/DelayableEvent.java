/*
 * Event contract built on Delayed, so it supplies a remaining delay and ordering along with its
 * event id, target date and in-coverage date.
 */
package com.mitebex.apex.model.notifications;

import java.util.Date;
import java.util.concurrent.Delayed;

public interface DelayableEvent extends Delayed {

	public long getEventId();
	
	public void setEventId(long eventId);
	
	public Date getTargetDate();
	
	public void setTargetDate(Date date);
	
	public void setInCoverageDate(Date date);
	
	public Date getInCoverageDate();
	
	public boolean isDelayed();
}
