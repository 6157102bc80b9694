/*
 * Wraps a coverage timeframe that holds exactly one date-range collection with a single range, and
 * exposes its start date, start time, duration and end as strings. The constructors find that
 * single container and cache it; for an existing schedule they then parse its range back into
 * those strings. buildSchedule does the reverse, writing the strings into the cached collection,
 * range and schedule in the time zone and site of the owning group. It throws when no owning group
 * is set.
 */
package com.mitebex.apex.datasynchronizer.proxyobjects;

import com.mitebex.apex.datasynchronizer.exceptions.AlarmPointBadModelObjectException;
import com.mitebex.apex.datasynchronizer.exceptions.AlarmPointInvalidHHmmException;
import com.mitebex.apex.datasynchronizer.exceptions.AlarmPointInvalidyyyyMMddException;
import com.mitebex.apex.model.location.OrgTimeZone;
import com.mitebex.apex.model.time.CoverageTimeframeImpl;
import com.mitebex.apex.model.time.DateRange;
import com.mitebex.apex.model.time.DateRangeCollection;
import com.mitebex.apex.model.time.DateRangeImpl;
import com.mitebex.apex.model.time.DateRule;
import com.mitebex.apex.model.time.Group;
import com.mitebex.foundation.utility.StringUtility;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class ProxyOneTimeScheduleImpl
    extends AbstractCoverageTimeframeProxy
{
	/**
	 * Set only by setObjectOneTimeContainer and reused by buildSchedule, setOwningGroup and
	 * setScheduleName, so those calls fail with a NullPointerException if it was never set.
	 */
	private DateRangeCollection oneTimeDateRangeCollection;

	private DateRange oneTimeDateRange;

	/**
	 * Seeds a new timeframe with one empty range so that the one-container, one-range check in
	 * setObjectOneTimeContainer passes; nothing is retrieved because the range holds no data yet.
	 */
	public ProxyOneTimeScheduleImpl()
	{
		CoverageTimeframeImpl schedule = new CoverageTimeframeImpl();
		setSchedule(schedule);
		DateRangeCollection dateRangeCollection = new DateRangeCollection();
		dateRangeCollection.addDateRange(new DateRangeImpl());
		getSchedule().addIncludeRule(dateRangeCollection);
		setObjectOneTimeContainer();
	}

	public ProxyOneTimeScheduleImpl(CoverageTimeframeImpl schedule)
	{
		if (!schedule.isOneTimeSchedule()) throw new AlarmPointBadModelObjectException(
				"Only a Schedule with 1 One-Time container is supported.");

		setSchedule(schedule);
		setObjectOneTimeContainer();
		if (oneTimeDateRangeCollection == null) throw new AlarmPointBadModelObjectException(
				"Only a Schedule with 1 One-Time container is supported.");
		// Must run after setObjectOneTimeContainer, because it reads the cached range.
		retrieveInternalState();
	}

	@Override
	public void buildSchedule()
	{
		Group owner = getOwningGroup();
		if (owner == null) throw new AlarmPointBadModelObjectException("Cannot build Schedule that has no owner.");

		// The owner's time zone is used to parse both the start and the end, and is also stored on
		// the collection and the schedule.
		TimeZone objectTimeZone = owner.getTimezone().getTimeZone();

		oneTimeDateRangeCollection.setTimeZone(owner.getTimezone().getTimeZone());
		setInitialShiftToObject(oneTimeDateRangeCollection, objectTimeZone);

		setRecurrenceEndToObject(oneTimeDateRange, objectTimeZone);

		getSchedule().setTimeZone(owner.getTimezone());
		getSchedule().setSite(owner.getSite());
	}

	protected void setInitialShiftToObject(DateRangeCollection oneTimeDateRangeCollection, TimeZone objectTimeZone)
	{
		DateRange initialShift = new DateRangeImpl();
		try
		{
			Calendar initialStartDate = Calendar.getInstance(objectTimeZone);
			// With no start date supplied, today's date in the owner's zone is formatted as
			// yyyy/MM/dd and stored, so only a start time is needed.
			if (getStartDate() == null)
			{
				Calendar today = Calendar.getInstance(objectTimeZone);
				today.setTime(new Date());
				formatter.applyPattern("yyyy/MM/dd");
				setStartDate(formatter.format(today.getTime()));
			}
			// The specific parse exceptions are caught first so that each error names the field
			// that failed; anything else is reported against both fields.
			initialStartDate = setDateTime(initialStartDate, getStartDate(), getStartTime());
			initialShift.setStartDate(initialStartDate.getTime());
		}
		catch (AlarmPointInvalidyyyyMMddException ex)
		{
			throwProxyFieldException("start_date", getStartDate(), ex.getMessage());
		}
		catch (AlarmPointInvalidHHmmException ex)
		{
			throwProxyFieldException("start_time", getStartTime(), ex.getMessage());
		}
		catch (Exception ex)
		{
			throwProxyFieldException("start_date or start_time", getStartDate() + " " + getStartTime(),
					ex.getMessage());
		}

		try
		{
			initialShift.setDuration(getDuration());

			// The range list is cleared only after setDuration succeeds, so a bad duration leaves
			// the existing range in place.
			oneTimeDateRangeCollection.getAllDateRanges().clear();
			oneTimeDateRangeCollection.getAllDateRanges().add(initialShift);
		}
		catch (Exception ex)
		{
			throwProxyFieldException("duration", getDuration(), ex.getMessage());
		}
	}

	protected void setRecurrenceEndToObject(DateRange oneTimeContainer, TimeZone objectTimeZone)
	{
		boolean recognized = false;
		try
		{
			String recurrenceEnd = getRecurrenceEnd();
			// Three cases: an empty value means the coverage has no end; a yyyy/MM/dd value
			// becomes the end at that date combined with the start time; anything else leaves
			// recognized false.
			if (StringUtility.isEmptyString(recurrenceEnd))
			{
				oneTimeContainer.setEndDate(null);
				recognized = true;
			}
			else if (recurrenceEnd.matches("[0-9]{4}/[0-9]{2}/[0-9]{2}"))
			{
				Calendar finalEndDate = Calendar.getInstance(objectTimeZone);
				finalEndDate = setDateTime(finalEndDate, recurrenceEnd, getStartTime());
				oneTimeContainer.setEndDate(finalEndDate.getTime());
				recognized = true;
			}
		}
		catch (Exception ex)
		{
			throwProxyFieldException("recurrence_end", getRecurrenceEnd(), ex.getMessage());
		}

		// Reached for any value matching neither pattern, including a plain integer.
		if (!recognized) throwProxyFieldException("recurrence_end", getRecurrenceEnd(),
				"Cannot parse Recurrence end: End should be a date in the format of yyyy/MM/dd"
						+ " or a integer representing the repeat count or null meaning the coverage has no end.");
	}

	@Override
	protected void retrieveInternalState()
	{
		// A schedule without a time zone cannot be turned into date and time strings, so it is
		// rejected.
		OrgTimeZone scheduleTimeZone = getSchedule().getTimeZone();
		if (scheduleTimeZone == null) throw new AlarmPointBadModelObjectException(
				"Schedule object is missing is not associated to a time zone.");
		com.mitebex.apex.model.location.TimeZone objectTimeZone = scheduleTimeZone.getTimeZone();
		Date startDate = oneTimeDateRange.getStartDate();
		Calendar startCal = Calendar.getInstance(objectTimeZone);
		startCal.setTime(startDate);
		formatter.applyPattern("yyyy/MM/dd");
		setStartDate(formatter.format(startCal.getTime()));
		formatter.applyPattern("HH:mm");
		setStartTime(formatter.format(startCal.getTime()));
		setDuration(oneTimeDateRange.getDurationAsHoursMinutes());
        // The end string is computed from the range, not from a stored end field.
        setRecurrenceEnd(retrieveRecurrenceEnd(oneTimeDateRange, objectTimeZone));
	}

	protected String retrieveRecurrenceEnd(DateRange oneTimeContainer,
			com.mitebex.apex.model.location.TimeZone timeZone)
	{
		formatter.applyPattern("yyyy/MM/dd");
		Calendar endCal = Calendar.getInstance(timeZone);
		// The end is the range start plus getDuration() added as milliseconds, formatted as a
		// yyyy/MM/dd date.
		endCal.setTime(new Date(oneTimeContainer.getStartDate().getTime() + oneTimeContainer.getDuration()));
		return formatter.format(endCal.getTime());
	}

	private void setObjectOneTimeContainer()
	{
        DateRangeCollection oneTimeContainer = null;
        // Only DateRangeCollection rules are counted, and a second one throws at once.
        for (DateRule dr : getSchedule().getIncludedRules()) {
            if (dr instanceof DateRangeCollection) {
                //only one container allowed
                if (oneTimeContainer == null) {
                    oneTimeContainer = (DateRangeCollection)dr;
                }
                else {
                    throw new AlarmPointBadModelObjectException("Only a Schedule with 1 One-Time container is supported.");
                }
            }
        }
        
        // Besides needing exactly one container, that container must hold exactly one range.
        if (oneTimeContainer == null || oneTimeContainer.getAllDateRanges().size() != 1) 
            throw new AlarmPointBadModelObjectException("Only a Schedule with 1 One-Time container is supported.");
        else {
            oneTimeDateRangeCollection = oneTimeContainer;
            oneTimeDateRange = (DateRange) oneTimeDateRangeCollection.getAllDateRanges().iterator().next();
        }
	}

	@Override
	public void setOwningGroup(Group owningGroup)
	{
		super.setOwningGroup(owningGroup);
		// Keeps the collection's time zone in step with the new owner; a null owningGroup throws a
		// NullPointerException after the superclass call.
		oneTimeDateRangeCollection.setTimeZone(owningGroup.getTimezone().getTimeZone());
	}

	@Override
	public void setScheduleName(String scheduleName)
	{
		super.setScheduleName(scheduleName);
		// The collection description mirrors the schedule name.
		oneTimeDateRangeCollection.setDescription(scheduleName);
	}
}
