package com.quabelor.reb.client.reporting;

import com.mitebex.apex.model.event.EventStatus;

import java.io.Serializable;

/**
 * 
 * @Description:This DTO encapsulates the timeline of the event: its start, end and termination,
 * formatted as date and time strings in the viewer's time zone, and the same moments in
 * milliseconds for client-side computation
 */
public class EventTimelineStatsDTO implements Serializable{
	private static final long serialVersionUID = 1L;

	private EventStatus eventStatus;
	private String startDate;
	private String startTime;
	private String endDate;
	private String endTime;
	private String currentTime;
	private String terminatedTime;
	private long startTimeInMillis;
	private long endTimeInMillis;
	private long terminatedTimeInMillis;
	private long elapsedTimeInMillis;

	public EventTimelineStatsDTO(){}

	public EventTimelineStatsDTO(EventStatus eventStatus, String startDate, String startTime, String endDate, String endTime,
			String currentTime, String terminatedTime, long startTimeInMillis, long endTimeInMillis,
			long terminatedTimeInMillis, long elapsedTimeInMillis){
		this.eventStatus=eventStatus;
		this.startDate=startDate;
		this.startTime=startTime;
		this.endDate=endDate;
		this.endTime=endTime;
		this.currentTime=currentTime;
		this.terminatedTime=terminatedTime;
		this.startTimeInMillis=startTimeInMillis;
		this.endTimeInMillis=endTimeInMillis;
		this.terminatedTimeInMillis=terminatedTimeInMillis;
		this.elapsedTimeInMillis=elapsedTimeInMillis;
	}

	public void setEventStatus(EventStatus eventStatus) {
		this.eventStatus = eventStatus;
	}

	public EventStatus getEventStatus() {
		return eventStatus;
	}
}
