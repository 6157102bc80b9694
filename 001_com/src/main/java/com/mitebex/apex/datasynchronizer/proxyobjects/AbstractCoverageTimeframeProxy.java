/*
 * Wraps a CoverageTimeframeImpl schedule for synchronization. It keeps the raw start date, start
 * time, duration and recurrence-end strings trimmed in its own fields and passes the other
 * properties through to the schedule. Subclasses supply buildSchedule and retrieveInternalState.
 * The helpers resolve the schedule's time zone and turn "yyyy/MM/dd" and "HH:mm" strings into a
 * Calendar. The schedule must be set before any pass-through accessor is called, or those calls
 * throw NullPointerException.
 */
package com.mitebex.apex.datasynchronizer.proxyobjects;

import com.mitebex.apex.datasynchronizer.exceptions.AlarmPointInvalidHHmmException;
import com.mitebex.apex.datasynchronizer.exceptions.AlarmPointInvalidyyyyMMddException;
import com.mitebex.apex.model.Team;
import com.mitebex.apex.model.location.OrgTimeZone;
import com.mitebex.apex.model.time.CoverageTimeframeImpl;
import com.mitebex.apex.model.time.Group;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

public abstract class AbstractCoverageTimeframeProxy extends AbstractDataSyncProxy {
	public static final String START_DATE_FIELD = "start_date";
	public static final String START_TIME_FIELD = "start_time";
	public static final String DURATION_FIELD = "duration";
	public static final String RECURRENCE_END_FIELD = "recurrence_end";
	public static final String COVERAGE_NAME_FIELD = "coverage_name";

	protected final SimpleDateFormat formatter = new SimpleDateFormat();
	protected CoverageTimeframeImpl schedule;
	private String startDate;
	private String startTime;
	private String duration;
	private String recurrence_end;

	/**
	 * A schedule id of zero is what counts as new.
	 */
	public boolean isNew() {
		return getSchedule().getId() == 0;
	}

	public CoverageTimeframeImpl getSchedule() {
		return schedule;
	}

	protected void setSchedule(CoverageTimeframeImpl schedule) {
		this.schedule = schedule;
	}

	public String getScheduleName() {
		return getSchedule().getName();
	}

	public void setScheduleName(String scheduleName) {
		getSchedule().setName(scheduleName);
	}

	public String getDuration() {
		return duration;
	}

	/**
	 * Every string setter trims its input, so a null argument throws NullPointerException rather
	 * than storing null.
	 */
	public void setDuration(String duration) {
		this.duration = duration.trim();
	}

	public Group getOwningGroup() {
		return getSchedule().getOwner();
	}

	/**
	 * Copies the group's UUID and its organization's customer id onto the schedule, so both the
	 * group and its organization must be non-null.
	 */
	public void setOwningGroup(Group owningGroup) {
		CoverageTimeframeImpl schedule = getSchedule();
		schedule.setOwner(owningGroup);
		schedule.setGroupUuid(owningGroup.getUUID());
		schedule.setOrgUuid(owningGroup.getOrganization().getCustomerId());
	}

	public String getRecurrenceEnd() {
		return recurrence_end;
	}

	public void setRecurrenceEnd(String recurrenceEnd) {
		this.recurrence_end = recurrenceEnd.trim();
	}

	public abstract void buildSchedule();

	public String getStartDate() {
		return startDate;
	}

	public void setStartDate(String startDate) {
		this.startDate = startDate.trim();
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime.trim();
	}

	public Team getWorkerTeam() {
		return getSchedule().getWorkerTeam();
	}

	public void setWorkerTeam(Team workerTeam) {
		getSchedule().setWorkerTeam(workerTeam);
	}

	public String getExternalKey() {
		return getSchedule().getExternalKey();
	}

	public void setExternalKey(String externalKey) {
		getSchedule().setExternalKey(externalKey);
	}

	public boolean isExternallyOwned() {
		return getSchedule().isExternallyOwned();
	}

	public void setExternallyOwned(boolean externallyOwned) {
		getSchedule().setExternallyOwned(externallyOwned);
	}

	public Timestamp getLastSyncDate() {
		return getSchedule().getLastSyncDate();
	}

	public void setLastSyncDate(Timestamp lastSyncDate) {
		getSchedule().getLastSyncDate();
	}
	

	@Override
	public long getId() {
		return schedule.getId();
	}

	protected abstract void retrieveInternalState();

	/**
	 * Prefers the schedule's own zone. When the schedule has none, the owner's zone is also stored
	 * on the schedule, so later calls find it there and the owner must be non-null on that first
	 * call.
	 */
	protected TimeZone getObjectTimeZone(Group owner) {
		TimeZone objectTimeZone;
		OrgTimeZone scheduleTimeZone = getSchedule().getTimeZone();

		if (scheduleTimeZone != null) {
			objectTimeZone = scheduleTimeZone.getTimeZone();
		} else {
			getSchedule().setTimeZone(owner.getTimezone());
			objectTimeZone = owner.getTimezone().getTimeZone();
		}
		return objectTimeZone;
	}

	/**
	 * The regex checks only the digit layout, not the ranges. Month 3 becomes Calendar index 2 and
	 * "14:05" becomes hour 14, minute 5; seconds are set to zero and milliseconds cleared, so the
	 * result falls on a whole minute. How out-of-range values such as "25:70" are handled depends
	 * on the leniency of the Calendar passed in.
	 */
	protected Calendar setDateTime(Calendar cal, String date, String time) {
		List<Integer> dateTime = new ArrayList<Integer>();
		if (!date.matches(DATE_PATTERN)) {
			throw new AlarmPointInvalidyyyyMMddException(INVALID_DATE + date);
		}
		if (!time.matches(TIME_PATTERN)) {
			throw new AlarmPointInvalidHHmmException(INVALID_TIME + time);
		}

		// Once the patterns have matched, the split gives exactly three date tokens then two time
		// tokens, which is the order the index reads below rely on.
		for (String dateToken : date.split(DATE_DELIMITER)) {
			dateTime.add(Integer.parseInt(dateToken));
		}
		for (String timeToken : time.split(TIME_DELIMITER)) {
			dateTime.add(Integer.parseInt(timeToken));
		}
		cal.clear(Calendar.MILLISECOND);
		Integer year = dateTime.get(0);
		Integer month = dateTime.get(1);
		Integer day = dateTime.get(2);
		Integer hour = dateTime.get(3);
		Integer minute = dateTime.get(4);
		cal.set(year, month - 1, day, hour, minute, 0); // months are 0 based in
														// calendar

		return cal;
	}
}
