package com.mitebex.apex.model.time;

import com.mitebex.apex.model.location.OrgTimeZone;
import com.mitebex.apex.model.location.TimeZone;
import com.mitebex.foundation.xml.XMLable;

import java.util.Date;
import java.util.Set;
import java.util.SortedSet;

/**
 * Interface definition of timeframes
 */
public interface Timeframe extends XMLable, Cloneable {
    /**
     * Get timeframe ID
     * @return Timeframe ID
     */
    public long getId();

    /**
     * Set timeframe ID
     * @param id Timeframe ID
     */
    public void setId( long id );

    /**
     * Get timeframe name
     * @return Timeframe name
     */
    public String getName();

    /**
     * Set timeframe name
     * @param name Timeframe name
     */
    public void setName( String name );

    /**
     * Get timezone for timeframe
     * @return Timeframe timezone
     */
    public OrgTimeZone getTimeZone();

    /**
     * Set timeframe timezone
     * @param timeZone Timeframe timezone
     */
    public void setTimeZone( OrgTimeZone timeZone );

    /**
     * Change timeframe timezone
     * @param newTimeZone new timezone for timeframe
     */
    void changeTimeZone( OrgTimeZone newTimeZone );

    /**
     * Get timeframe rules
     * @return Timeframe rules
     */
    public DateRuleContainer getRules();

    /**
     * Set timeframe rules
     * @param rules Timeframe rules
     */
    public void setRules( DateRuleContainer rules );

    /**
     * Set timeframe included rules
     * @param included Rules to be included
    */
    public void setIncludedRules( Set<DateRule> included );

    /**
     * Get timeframe included rules
     * @return Rules included by timeframe
     */
    public Set<DateRule> getIncludedRules();

    /**
     * Add an inclusion rule
     * @param dateRule rule to include
     */
    public void addIncludeRule( DateRule dateRule );

    /**
     * Remove inclusion rule
     * @param idateRule rules to remove
     */
    public void removeIncludeRule( DateRule idateRule );

    /**
    * Checks if there is an copy of the same inclusion rule
    * @param rule - Inclusion rule to check
    * @return true If there is, otherwise false
    */
    boolean hasInclusiveRule(DateRule rule);

    /**
     * Get timeframe excluded rules
     * @return Rules excluded by timeframe
     */
    public Set<DateRule> getExcludedRules();

    /**
     * Set timeframe excluded rules
     * @param excluded Rules to be excluded by timeframe
     */
    public void setExcludedRules( Set<DateRule> excluded );

    /**
    * Add an exclusion rule
    * @param rule Rule to exclude
    */
    public void addExcludeRule( DateRule rule );

    /**
     * Add a exclude from timeframe.
     */
    public void addExcludeDateRange(DateRange range);

    /**
     * Get timeframe start date
     * @return Timeframe start date
     */
    public Date getStartDate();

    /**
     * Set timeframe start date
     * @param startDate Timeframe start date
     */
    public void setStartDate( Date startDate );

    /**
     * Get timeframe end date
     * @return Timeframe end date
     */
    public Date getEndDate();

    /**
     * Set timeframe end date
     * @param endDate Timeframe end date
     */
    public void setEndDate( Date endDate );

    /**
    * Get timeframe duration in minutes.
    * This is the clock duration, not actual time the timeframe was active.
    * @return Minimum duration of rules
    */
    public long getDuration();

    /**
     * Returns the duration rounded up to the nearest hour
     */
    public long getDurationHours();

    /**
     * Retrieves a list of timeframe active periods within a date range.
     * This also includes all start/end times which have been exluded
     * @param startDate Start of range
     * @param endDate End of range
     * @return date range list
     */
    public SortedSet<DateRange> getDateRanges( final Date startDate, final Date endDate );

    /**
     * Retrieves a list of timeframe active periods within a date range in local time.
     * @param startDate Start of range
     * @param endDate End of range
     * @return date range list
     */
    SortedSet<DateRange> getOccurrencesInRange( Date startDate, Date endDate );

    /**
    * Get all periods in this timeframe.
    * This will generate ranges for SINGLE_RULE and ICS_RULES types,
    * but skip CALENDAR_RULE types.
    * @return SortedSet of DateRanges
    */
    public SortedSet<DateRange> getPeriodDateRanges();

    /**
    * Get all DateRanges for this timeframe.
    * Like getPeriodDateRanges, but fills in gaps
    * The start date/end date formatting is considered coverage, non coverage is between coverages
    * so there is not TFrame:On, FXVE:OFF, FXVE:ON, TFrame:OFF pattern for calendar active time
    * @return SortedSet of DateRanges
    */
    public SortedSet<DateRange> getPeriodDateRangesWithGaps();

    /**
     * Checks if there is a shift in the timeslice.
     * (Returns true if there is a shift inside, overlapping, or wrapping around the timeslice)
     */
    boolean hasShiftInRange(Date startDate, Date endDate);

    /**
     * Checks if there is a shift in progress at the moment in time
     * @param time - Time to check
     * @return true if it is currently within a timeframe, otherwise false
     */
    boolean inSchedule(Date time);

    /**
    * Get the first shift date range.
    * This returns the time range on the first day of a timeframe's schedule.
    * The start date is the timeframe's start date.
    * @param time At which the calculation starts.
    * @return date range
    */
    public DateRange getFirstShift(Date time);

    /**
    * Get the next shift date range ignoring exclusions.
    * Will always return the next shift even if it is blocked out completely by an exclusion.
    * @param start Date before the calculated next shift
    * @return date range
    */
    public DateRange getNextShiftIgnoreExlusion(Date start);


    /**
     * Get date of beginning of next active timeframe.
     * @param time Time to check after
     * @return time of next active timeframe that started after date, null if none.
     */
    Date getNextActiveTimeframe( Date time );

    /**
    * Get date of beginning of next active timeframe even if it is overlapped by an exclusion
    * This returns the same value as getNextActiveTimeframe if there is no exclusions right now.
    * @param time Time to check after
    * @return time of next active timeframe that started after date, null if none.
    */
    public Date getNextActiveTimeframeIgnoreExclusion(Date time);

    /**
     * Gets date of end of previous forward active timeframe.
     * @param time Time to check before
     * @return last active timeframe in sequence
     */
    Date getPreviousActiveTimeframe( Date time );

    /** Get date of end of  current timeframe
     * Returns Time of last timeframe ending that is currently active,
     * if no currently active timeframe then return null
     * @param time Time to check before
     * @return Time of last timeframe ending that is currently active
     */
    public Date getEndOfCurrentTimeframe(Date time );

    /**
     * Check if the timeframe is active
     */
    public boolean isActive( Date time );

    /**
     * Returns a SortedSet of DateRanges that have gaps around the input.
     * If forward the gaps are between the DateRanges. If backward they are
     * in the DateRanges.
     * @param dates to match to
     * @return SortedSet of matched gaps or null if no match
     */
    SortedSet<DateRange> getDateRangesWithGaps(SortedSet<DateRange> dates);

    /**
     * Returns a SortedSet of DateRanges that have gaps around the input with
     * top/bottom hour DST correction.
     *
     * If forward the gaps are between the DateRanges. If backward they are
     * in the DateRanges.
     *
     * @param dates to match to
     * @param orgTimeZone Organization's local
     * @param applyDST Whether DST should be applied to adjust due to
     *                  daylight savings
     * @return SortedSet of matched gaps or null if no match
     */
    SortedSet<DateRange> getDateRangesWithGapsAndDST(final SortedSet<DateRange> dates, final TimeZone orgTimeZone, final boolean applyDST);


    /**
     * Returns the time that the set of date ranges
     * will not be in coverage.
     *
     * @param startTime Start of the period to check
     * @param endTime End of the period to check
     * @return Date that is within no coverage.
     */
    Date getOutOfCoverageTime(Date startTime, Date endTime);

    /**
     * Returns a date that is in coverage.
     *
     * @param startTime Start of the period to check
     * @param endTime End of the period to check
     * @return Time in coverage according to the dates sorted.
     */
    Date getInCoverageTime(Date startTime, Date endTime);

    /**
     * Return the active ruels in DateRange form
     */
    public DateRange getDateRange();

}
