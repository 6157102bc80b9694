/*
 * Maps a flat set of text fields (day pattern, start date, start time, duration and recurrence
 * end) to and from a CoverageTimeframeImpl whose included rules hold exactly one RepeatingPattern.
 * The constructor that takes a schedule checks it and then calls retrieveInternalState to fill the
 * text fields from the pattern. buildSchedule goes the other way: it needs an owning group, then
 * writes days, start, first-occurrence end and recurrence end into the pattern in that order,
 * because the end is computed from the Calendar that the start step returns. The shared formatter
 * is given a pattern before each use, since its last pattern and calendar carry over between
 * calls.
 */
package com.mitebex.apex.datasynchronizer.proxyobjects;

import com.mitebex.apex.datasynchronizer.exceptions.AlarmPointBadModelObjectException;
import com.mitebex.apex.datasynchronizer.exceptions.AlarmPointInvalidHHmmException;
import com.mitebex.apex.datasynchronizer.exceptions.AlarmPointInvalidyyyyMMddException;
import com.mitebex.apex.model.location.OrgTimeZone;
import com.mitebex.apex.model.time.CoverageTimeframeImpl;
import com.mitebex.apex.model.time.DateRule;
import com.mitebex.apex.model.time.Group;
import com.mitebex.apex.model.time.RepeatingPattern;
import com.mitebex.apex.model.time.ScheduleFrequency;
import com.mitebex.apex.model.time.ScheduleImplUtil;
import com.mitebex.foundation.utility.StringUtility;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/**
 * The ProxyCoverageTimeframeImpl class adapts the proxy schedule interface to the model containing a CoverageTimeframeImpl
 * object with one RepeatingPattern object
 * 
 */
public class ProxyCoverageTimeframeImpl extends AbstractCoverageTimeframeProxy {

    /**
     * Field name passed to throwProxyFieldException when the day pattern cannot be parsed.
     */
    public static final String DAY_LIST_FIELD = "day_pattern";

    /** the pattern of days */
    private String dayPattern;

    /**
     * Instantiates a new proxy schedule impl.
     * 
     */
    public ProxyCoverageTimeframeImpl() {
        // A new schedule gets one empty pattern, so getObjectRepeatingPattern finds exactly one
        // and the pass-through accessors work before any build.
        this.setSchedule(new CoverageTimeframeImpl());
        this.getSchedule().addIncludeRule(new RepeatingPattern());
    }

    /**
     * Instantiates a new proxy schedule impl.
     * 
     */
    public ProxyCoverageTimeframeImpl(CoverageTimeframeImpl schedule) {
        // One-time schedules are rejected before the included rules are searched for a pattern.
        if (schedule.isOneTimeSchedule()) {
            throw new AlarmPointBadModelObjectException("Only Schedule with one repeating pattern is supported.");
        }
        this.setSchedule(schedule);
        // getObjectRepeatingPattern itself throws when there are two patterns, so a null here
        // means there are none.
        RepeatingPattern objectRepeatingPattern = this.getObjectRepeatingPattern();
        if (objectRepeatingPattern == null) {
            throw new AlarmPointBadModelObjectException("Only Schedule with one repeating pattern is supported.");
        }
        // Runs last because it reads the schedule's time zone and the pattern that the checks
        // above just confirmed.
        this.retrieveInternalState();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void buildSchedule() {
        // Set Schedule level properties from the Group
        Group owner = this.getOwningGroup();
        // The owner supplies the time zone that every date and time below is interpreted in.
        if (owner == null) {
            throw new AlarmPointBadModelObjectException("Cannot build Schedule that has no owner.");
        }
        TimeZone objectTimeZone = this.getObjectTimeZone(owner);

        RepeatingPattern rp = this.getObjectRepeatingPattern();
        rp.setTimeZone(owner.getTimezone().getTimeZone());

        // Set day pattern
        this.setDayListToObject(rp);

        // Set start date
        Calendar initialStartDate = this.setStartDateToObject(rp, objectTimeZone);

        // Set duration
        this.setDurationToObject(rp, initialStartDate);

        // Set recurrence end
        this.setRecurrenceEndToObject(rp, objectTimeZone);

    }

    /**
     * Sets the day list parsed from the day pattern to rp object.
     * 
     * @param rp
     */
    protected void setDayListToObject(RepeatingPattern rp) {
        try {
            // Splits the comma-separated weekday names and converts them to Calendar day numbers.
            // Any exception from this is turned into a field error on day_pattern.
            List<Integer> dayList = ScheduleImplUtil.getJavaCalendarIntegerListFromWeekDayNames(this.getDayPattern(), ",");
            rp.setDayList(dayList);
        }
        catch (Exception ex) {
            this.throwProxyFieldException(DAY_LIST_FIELD, this.getDayPattern(), ex.getMessage());
        }
    }

    /**
     * Sets the initial start date to rp object.
     * 
     * @param rp
     * @param objectTimeZone
     */
    protected Calendar setStartDateToObject(RepeatingPattern rp, TimeZone objectTimeZone) {
        try {
            // Set start date and time
            Calendar initialStartDate = Calendar.getInstance(objectTimeZone);
            // With no start date, today's date in the owner's zone is written back into the proxy
            // field as yyyy/MM/dd, so later reads see the value that was used.
            if (this.getStartDate() == null) {
                // default to Today's date if no date information is provided
                Calendar today = Calendar.getInstance(objectTimeZone);
                today.setTime(new Date());
                this.formatter.applyPattern("yyyy/MM/dd");
                this.formatter.setCalendar(today);
                this.setStartDate(this.formatter.format(today.getTime()));
            }

            // Combines the date text and the start time text into one instant in objectTimeZone.
            initialStartDate = this.setDateTime(initialStartDate, this.getStartDate(), this.getStartTime());
            rp.setInitialStartDate(initialStartDate.getTime());
            return initialStartDate;
        }
        catch (Exception ex) {
            // Maps the exception type to the field that caused it: a bad date is reported on
            // start_date, a bad time on start_time.
            if (ex instanceof AlarmPointInvalidyyyyMMddException) {
                this.throwProxyFieldException("start_date", this.getStartDate(), ex.getMessage());
            }
            else if (ex instanceof AlarmPointInvalidHHmmException) {
                this.throwProxyFieldException("start_time", this.getStartTime(), ex.getMessage());
            }
        }
        return null;
    }

    /**
     * Sets the initial end date, computed from the start date and duration, to rp object.
     * 
     * @param rp
     * @param initialStartDate
     */
    protected void setDurationToObject(RepeatingPattern rp, Calendar initialStartDate) {
        try {
            // Cloned so that adding the duration does not move the start Calendar that
            // buildSchedule also holds.
            Calendar initialEndDate = (Calendar) initialStartDate.clone();
            long durationInMillis = ScheduleImplUtil.parseHourMinute(this.getDuration());
            // The parsed milliseconds are added to the start. For example, 5,400,000 ms puts the
            // first occurrence's end 90 minutes after its start.
            initialEndDate.add(Calendar.MILLISECOND, (int) durationInMillis);
            rp.setInitialEndDate(initialEndDate.getTime());
        }
        catch (Exception ex) {
            this.throwProxyFieldException("duration", this.getDuration(), ex.getMessage());
        }
    }

    /**
     * Sets the recurrence end (none, end date or repeat count) to rp object.
     * 
     * @param rp
     * @param objectTimeZone
     */
    protected void setRecurrenceEndToObject(RepeatingPattern rp, TimeZone objectTimeZone) {
        // Set only when the text matches one of the three accepted forms. The check after the try
        // turns any other text into a field error.
        boolean recognized = false;
        try {
            // Set recurrence end
            String recurrenceEnd = this.getRecurrenceEnd();
            // Empty text means the coverage never ends, so both count and until are cleared.
            if (StringUtility.isEmptyString(recurrenceEnd)) {
                rp.setCount(null);
                rp.setUntil(null);
                recognized = true;
            }
            else if (recurrenceEnd.matches("[0-9]{4}/[0-9]{2}/[0-9]{2}")) {
                Calendar finalEndDate = Calendar.getInstance(objectTimeZone);
                // The end instant is the given date at the pattern's start time, in the owner's
                // zone.
                finalEndDate = this.setDateTime(finalEndDate, recurrenceEnd, this.getStartTime());
                rp.setCount(null);
                rp.setUntil(finalEndDate.getTime());
                recognized = true;
            }
            else if (recurrenceEnd.matches("[0-9]*")) {
                rp.setCount(Integer.parseInt(this.getRecurrenceEnd()));
                rp.getCount();
                recognized = true;
            }
        }
        catch (Exception ex) {
            this.throwProxyFieldException("recurrence_end", this.getRecurrenceEnd(), ex.getMessage());
        }

        // Reached for text such as "3x" or a date written with dashes, which matches none of the
        // branches.
        if (!recognized) {
            this.throwProxyFieldException("recurrence_end", this.getRecurrenceEnd(), "Cannot parse Recurrence end: End should be a date in the format of yyyy/MM/dd or"
                + " a integer representing the repeat count or null meaning the coverage has no end.");
        }
    }

    @Override
    protected void retrieveInternalState() {
        // The schedule must carry an OrgTimeZone. Its inner zone is what Calendar.getInstance and
        // the formatter use to render the stored instants.
        OrgTimeZone scheduleTimeZone = this.getSchedule().getTimeZone();
        if (scheduleTimeZone == null) {
            throw new AlarmPointBadModelObjectException("Schedule object is missing is not associated to a time zone.");
        }
        com.mitebex.apex.model.location.TimeZone objectTimeZone = scheduleTimeZone.getTimeZone();
        Date startDate = this.getObjectRepeatingPattern().getInitialStartDate();
        Calendar startCal = Calendar.getInstance(objectTimeZone);
        startCal.setTime(startDate);
        // The formatter's calendar is set to startCal so that the date and time text come out in
        // the schedule's zone rather than the default zone.
        this.formatter.setCalendar(startCal);
        this.formatter.applyPattern("yyyy/MM/dd");
        // The single start instant is split into a yyyy/MM/dd date field and an HH:mm time field,
        // the same two forms that setDateTime reads back in buildSchedule.
        this.setStartDate(this.formatter.format(startCal.getTime()));
        this.formatter.applyPattern("HH:mm");
        this.setStartTime(this.formatter.format(startCal.getTime()));
        RepeatingPattern rp = this.getObjectRepeatingPattern();
        this.setDuration(rp.getInitialDurationAsHoursMinutes());
        StringBuilder dayPattern = new StringBuilder();
        List<Integer> dayList = rp.getDayList();
        // A comma goes between names but not after the last one, matching the "," separator that
        // setDayListToObject parses. For example, two days give "name,name". An empty list gives
        // an empty pattern.
        int lastIndex = dayList.size() - 1;
        for (int i = 0; i < dayList.size(); i++) {
            dayPattern.append(ScheduleImplUtil.getWeekDayName(dayList.get(i)));
            if (i < lastIndex) {
                dayPattern.append(",");
            }
        }
        this.setDayPattern(dayPattern.toString());
        this.setRecurrenceEnd(this.retrieveRecurrenceEnd(rp, objectTimeZone));
    }

    /**
     * Gets the recurrence end of rp as proxy text: empty, a repeat count or an end date.
     * 
     * @param rp
     * @param timeZone
     */
    protected String retrieveRecurrenceEnd(RepeatingPattern rp, com.mitebex.apex.model.location.TimeZone timeZone) {
        // Checked in order: forever gives empty text, count gives digits, and until gives a
        // yyyy/MM/dd date. These are the three forms setRecurrenceEndToObject accepts.
        if (rp.isUntilForever()) {
            return "";
        }
        else if (rp.isUntilCount()) {
            return Integer.toString(rp.getCount());
        }
        else if (rp.isUntilDate()) {
            this.formatter.applyPattern("yyyy/MM/dd");
            Calendar endCal = Calendar.getInstance(timeZone);
            endCal.setTime(rp.getUntil());
            // Sets the formatter's calendar to the schedule zone so the end date is rendered in
            // that zone.
            this.formatter.setCalendar(endCal);
            return this.formatter.format(endCal.getTime());
        }

        // Reached only when the pattern reports none of the three kinds of ending.
        throw new AlarmPointBadModelObjectException("The repeating pattern in Schedule does not have a " + "proper ending. (Forever, Count or concrete End Date)");
    }

    /**
     * Gets the object repeating pattern.
     * 
     */
    protected RepeatingPattern getObjectRepeatingPattern() {
        RepeatingPattern rp = null;
        // Scans every included rule. A second RepeatingPattern throws, and when there is none the
        // result is null, so callers after construction rely on the constructor's check.
        for (DateRule dr : this.getSchedule().getIncludedRules()) {
            if (dr instanceof RepeatingPattern) {
                if (rp != null) {
                    throw new AlarmPointBadModelObjectException("Only Schedule with one repeating pattern is supported.");
                }
                rp = (RepeatingPattern) dr;
            }
        }

        return rp;
    }

    /**
     * Gets the day pattern.
     * 
     * @return the dayPattern
     */
    public String getDayPattern() {
        return this.dayPattern;
    }

    /**
     * Sets the day pattern.
     * 
     * @param dayPattern
     *            the dayPattern to set
     */
    public void setDayPattern(String dayPattern) {
        this.dayPattern = dayPattern;
    }

    /**
     * Frequency and interval are not kept on the proxy. They are read from and written to the
     * pattern directly, so they take effect without buildSchedule.
     */
    public ScheduleFrequency getFrequency() {
        return this.getObjectRepeatingPattern().getFrequency();
    }

    public void setFrequency(ScheduleFrequency frequency) {
        this.getObjectRepeatingPattern().setFrequency(frequency);
    }

    public int getInterval() {
        return this.getObjectRepeatingPattern().getInterval();
    }

    public void setInterval(int interval) {
        this.getObjectRepeatingPattern().setInterval(interval);
    }

    public boolean isIncludeSiteHolidays() {
        return this.getSchedule().getRules().isIncludeSiteHolidays();
    }

    public void setIncludeSiteHolidays(boolean includeSiteHolidays) {
        // The holiday flag sits on the schedule's rules. The owner's site is copied into the rules
        // only when the owner has one.
        this.getSchedule().getRules().setIncludeSiteHolidays(includeSiteHolidays);
        if (this.getSchedule().getOwner().getSite() != null) {
            this.getSchedule().getRules().setSite(this.getSchedule().getOwner().getSite());
        }
    }

}
