/*
 * Extends the shared event contract with what a reusable, scheduled event needs: a name and owner,
 * timing data (cron expression, last fire time, occurrence count, frequency, start and end time,
 * recurrence type and a schedule object) and conference bridge settings.
 */
package com.mitebex.apex.model.event;

import com.mitebex.apex.model.Person;
import com.mitebex.apex.model.time.ScheduleFrequency;
import com.quabelor.gwt.group.shared.RecurrenceType;

import java.util.Date;

public interface EventTemplate extends AbstractEvent {
	String getName();
	void setName(String name);
	
	Person getOwner();
	void setOwner(Person owner);
	
	String getCronExpression();
	void setCronExpression(String cronExpression);
	
	Date getLastFireTime();
	void setLastFireTime(Date lastFireTime);
	
	Integer getScheduleOccurrences();
	void setScheduleOccurrences(Integer scheduleOccurrences);
	
	ScheduleFrequency getScheduleFrequency();
	void setScheduleFrequency(ScheduleFrequency scheduleFrequency);

	void setConferenceBridge(Boolean conferenceBridge);
	/**
	 * Returns a boxed Boolean, so callers must allow for null before unboxing.
	 */
	Boolean isConferenceBridge();

	void setConferenceId(Long conferenceId);
	Long getConferenceId();
	
	Date getStartTime();
	void setStartTime(Date startTime);
	
	Date getEndTime();
	void setEndTime(Date endTime);
	
	RecurrenceType getRecurrenceType();
	void setRecurrenceType(RecurrenceType recurrenceType);
	
	EventTemplateSchedule getSchedule();
	void setSchedule(EventTemplateSchedule schedule);
}
