/*
 * Computes an event's timeline from its creation audit event: start time, end time, duration, and
 * how long ago it started. The constructor parses the audit event's token message and fills those
 * four fields. Message status and terminated date stay null until their setters run.
 */
package com.quabelor.reb.client.reporting;

import com.mitebex.apex.audit.AlarmPointAuditEvent;
import com.mitebex.apex.audit.messages.RebEventCreateMessage;
import com.mitebex.apex.exceptions.AlarmPointInvalidDataException;
import com.mitebex.apex.model.event.EventStatus;

import java.util.Date;

public class EventTimelineStats {
	/**
	 * The fields have package access, so classes in this package can read or write them without
	 * going through the setters.
	 */
	EventStatus messageStatus;
	Long startTime;
	Long endTime;
	Long duration;
	Long elapsedTime;
	Long terminatedDate;
	
	public EventTimelineStats(AlarmPointAuditEvent auditEvent) throws AlarmPointInvalidDataException {
		RebEventCreateMessage message = new RebEventCreateMessage(auditEvent.getTokenMessage());
		
		long startTime = message.getCreationDate();
		long duration = message.getDurationInMs();
		// End is start plus duration in milliseconds. For example, a creation time of 1,000,000 ms
		// with a 60,000 ms duration gives an end of 1,060,000 ms.
		long endTime = startTime + duration;
		
		this.setStartTime(startTime);
		this.setEndTime(endTime);
		this.setDuration(duration);
		
		// Measured against the clock at construction and never refreshed, so the value grows stale
		// while the object is kept.
		this.setElapsedTime(System.currentTimeMillis() - startTime);
	}
	
	@Override
	public String toString() {
		// Elapsed time is divided by 1000 with integer truncation, so 5,999 ms prints as 5
		// seconds. Duration is printed in raw milliseconds.
		return "Start Time: " + new Date(getStartTime()) +
			   " End Time: " + new Date(getEndTime()) +
			   " Duration: " + getDuration() +
			   " Elapsed Time (s): " + (getElapsedTime() / 1000);
	}
	
	public EventStatus getMessageStatus() {
		return messageStatus;
	}
	public void setMessageStatus(EventStatus messageStatus) {
		this.messageStatus = messageStatus;
	}
	public Long getStartTime() {
		return startTime;
	}
	public void setStartTime(Long startTime) {
		this.startTime = startTime;
	}
	public Long getEndTime() {
		return endTime;
	}
	public void setEndTime(Long endTime) {
		this.endTime = endTime;
	}
	public Long getElapsedTime() {
		return elapsedTime;
	}
	public void setElapsedTime(Long elapsedTime) {
		this.elapsedTime = elapsedTime;
	}
	public Long getDuration() {
		return duration;
	}
	public void setDuration(Long duration) {
		this.duration = duration;
	}
	public Long getTerminatedDate() {
		return terminatedDate;
	}
	public void setTerminatedDate(Long terminatedDate) {
		this.terminatedDate = terminatedDate;
	}   
}
