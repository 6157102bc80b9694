/*
 * Keeps a timeframe's period (a date range whose start or end may be null) and a container of
 * inclusive and exclusive date rules. It answers whether the timeframe is active by checking the
 * period first and then asking the container. Range queries wrap the given dates in a
 * DateRangeImpl and hand it to the container; the gap methods then fill the spaces between the
 * returned ranges with ranges flagged as gaps. The day, week and month views clone the timeframe,
 * which gives the copy its own container and period, and then reset that period. changeTimeZone
 * updates both the stored zone and the container's zone; setTimeZone updates only the stored one.
 */
package com.mitebex.apex.model.time;

import com.mitebex.apex.AlarmPointObject;
import com.mitebex.apex.exceptions.AlarmPointRuntimeException;
import com.mitebex.apex.model.location.OrgTimeZone;
import com.mitebex.apex.model.location.TimeZone;
import com.mitebex.foundation.utility.JDOMUtility;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

import org.jdom.Document;
import org.jdom.Element;

/**
 * Base of the timeframes: a period (start and end date, either may be open) in which the date rules of the
 * timeframe's rule container say when it is active, read in the timeframe's time zone.
 */
public abstract class TimeframeImpl extends AlarmPointObject implements Timeframe, Serializable {

    private static final long serialVersionUID = 5206631866873412408L;

    /**
     * Turns millisecond differences between Dates into the minutes that getDuration returns.
     */
    private static final long MILLIS_IN_MINUTE = 60L * 1000L;
    private static final long MINUTES_IN_HOUR = 60L;
    private static final String ELEMENT_NAME = "timeframe";

    private long id;
    private String name;
    private OrgTimeZone timeZone;
    private DateRuleContainer rules = new DateRuleContainer();
    /**
     * setDateRange can set this to null. The date getters then report an open period, and the date
     * setters create a new range.
     */
    private DateRange dateRange = new DateRangeImpl();

    @Override
    public long getId() {
        return id;
    }

    @Override
    public void setId(long id) {
        this.id = id;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void setName(String name) {
        this.name = name;
    }

    @Override
    public OrgTimeZone getTimeZone() {
        return timeZone;
    }

    @Override
    public void setTimeZone(OrgTimeZone timeZone) {
        this.timeZone = timeZone;
    }

    /**
     * Sets the time zone and hands it on to every rule.
     */
    @Override
    public void changeTimeZone(OrgTimeZone newTimeZone) {
        setTimeZone(newTimeZone);
        // The rules are given the plain zone inside the OrgTimeZone, and null when the timeframe
        // has none, so they evaluate in the same zone the timeframe keeps.
        getRules().setTimeZone(newTimeZone == null ? null : newTimeZone.getTimeZone());
    }

    @Override
    public DateRuleContainer getRules() {
        return rules;
    }

    @Override
    public void setRules(DateRuleContainer rules) {
        this.rules = rules;
    }

    @Override
    public void setIncludedRules(Set<DateRule> included) {
        getRules().setInclusiveRules(included);
    }

    @Override
    public Set<DateRule> getIncludedRules() {
        return getRules().getInclusiveRules();
    }

    @Override
    public void addIncludeRule(DateRule dateRule) {
        getRules().addInclusiveRule(dateRule);
    }

    @Override
    public void removeIncludeRule(DateRule idateRule) {
        getRules().removeInclusiveRule(idateRule);
    }

    @Override
    public boolean hasInclusiveRule(DateRule rule) {
        return getRules().hasInclusiveRule(rule);
    }

    @Override
    public Set<DateRule> getExcludedRules() {
        return getRules().getExclusiveRules();
    }

    @Override
    public void setExcludedRules(Set<DateRule> excluded) {
        getRules().setExclusiveRules(excluded);
    }

    @Override
    public void addExcludeRule(DateRule rule) {
        getRules().addExclusiveRule(rule);
    }

    /**
     * Adds the range to the timeframe's collection of excluded ranges, which is made on the first exclusion.
     */
    @Override
    public void addExcludeDateRange(DateRange range) {
        // Only the first DateRangeCollection found among the excluded rules receives the range;
        // which one is first depends on how the set iterates.
        for (DateRule rule : getExcludedRules()) {
            if (rule instanceof DateRangeCollection) {
                ((DateRangeCollection) rule).addDateRange(range);
                return;
            }
        }
        // With no collection yet, a new one is added as an exclusive rule, and later calls find it
        // through the loop above.
        DateRangeCollection exclusions = new DateRangeCollection();
        exclusions.addDateRange(range);
        addExcludeRule(exclusions);
    }

    public void purgeIncludedRules() {
        getRules().removeAllInclusiveRules();
    }

    public void purgeExcludedRules() {
        getRules().removeAllExclusiveRules();
    }

    @Override
    public DateRange getDateRange() {
        return dateRange;
    }

    public void setDateRange(DateRange dateRange) {
        this.dateRange = dateRange;
    }

    @Override
    public Date getStartDate() {
        return getDateRange() == null ? null : getDateRange().getStartDate();
    }

    @Override
    public void setStartDate(Date startDate) {
        // ensureDateRange lets a date be set even after setDateRange(null).
        ensureDateRange().setStartDate(startDate);
    }

    @Override
    public Date getEndDate() {
        return getDateRange() == null ? null : getDateRange().getEndDate();
    }

    @Override
    public void setEndDate(Date endDate) {
        ensureDateRange().setEndDate(endDate);
    }

    private DateRange ensureDateRange() {
        if (dateRange == null) {
            dateRange = new DateRangeImpl();
        }
        return dateRange;
    }

    /**
     * @return the minutes between the start and the end of the timeframe, 0 while either is open
     */
    @Override
    public long getDuration() {
        // An open end means there is no length to measure, so 0 is returned instead of a negative
        // or meaningless count.
        if (getStartDate() == null || getEndDate() == null) {
            return 0;
        }
        // Integer division drops leftover seconds. For example, 09:00 to 17:30 is 30,600,000 ms /
        // 60,000 = 510 minutes.
        return (getEndDate().getTime() - getStartDate().getTime()) / MILLIS_IN_MINUTE;
    }

    @Override
    public long getDurationHours() {
        // Rounds up to whole hours: (510 + 59) / 60 = 9, 480 gives 8, and 0 stays 0.
        return (getDuration() + MINUTES_IN_HOUR - 1) / MINUTES_IN_HOUR;
    }

    @Override
    public SortedSet<DateRange> getDateRanges(final Date startDate, final Date endDate) {
        return getRules().getDateRanges(new DateRangeImpl(startDate, endDate));
    }

    @Override
    public SortedSet<DateRange> getOccurrencesInRange(Date startDate, Date endDate) {
        return getRules().getStartRanges(new DateRangeImpl(startDate, endDate));
    }

    @Override
    public SortedSet<DateRange> getPeriodDateRanges() {
        // Without both bounds there is no range to query, so an empty set is returned.
        if (getStartDate() == null || getEndDate() == null) {
            return new TreeSet<DateRange>();
        }
        return getDateRanges(getStartDate(), getEndDate());
    }

    @Override
    public SortedSet<DateRange> getPeriodDateRangesWithGaps() {
        return getDateRangesWithGaps(getPeriodDateRanges());
    }

    /**
     * @return the ranges, with gap ranges (marked as such) between them and from the start and to the end of the
     *         timeframe's period
     */
    @Override
    public SortedSet<DateRange> getDateRangesWithGaps(SortedSet<DateRange> dates) {
        SortedSet<DateRange> result = new TreeSet<DateRange>();
        if (dates == null) {
            return result;
        }
        // Starting at the period start yields a leading gap before the first range. When the start
        // is open, no leading gap is made, and the first range's end becomes the marker.
        Date previousEnd = getStartDate();
        for (DateRange range : dates) {
            // previousEnd only moves forward, so overlapping or nested ranges make no gap. For
            // example, with 09–12, 10–11 and 13–14, the marker stays at 12 after the nested range,
            // and one gap is made, 12–13.
            if (previousEnd != null && previousEnd.before(range.getStartDate())) {
                result.add(createGap(previousEnd, range.getStartDate()));
            }
            result.add(range);
            if (previousEnd == null || range.getEndDate().after(previousEnd)) {
                previousEnd = range.getEndDate();
            }
        }
        // A trailing gap reaches to the period end only when both the last end and the period end
        // are known.
        if (previousEnd != null && getEndDate() != null && previousEnd.before(getEndDate())) {
            result.add(createGap(previousEnd, getEndDate()));
        }
        return result;
    }

    private static DateRange createGap(Date start, Date end) {
        DateRange gap = new DateRangeImpl(start, end);
        // The flag lets callers tell filler ranges from active ones in the merged sorted set.
        gap.setIsGapRange(true);
        return gap;
    }

    /**
     * As {@link #getDateRangesWithGaps(SortedSet)}; with applyDST, ranges over a daylight saving change keep the
     * wall clock hours they start and end at.
     */
    @Override
    public SortedSet<DateRange> getDateRangesWithGapsAndDST(final SortedSet<DateRange> dates, final TimeZone orgTimeZone, final boolean applyDST) {
        SortedSet<DateRange> result = getDateRangesWithGaps(dates);
        if (applyDST && orgTimeZone != null) {
            // A fresh set is filled so that each range is placed by the values it holds after
            // adjustment.
            SortedSet<DateRange> adjusted = new TreeSet<DateRange>();
            for (DateRange range : result) {
                if (DSTUtil.includesDST(range, orgTimeZone)) {
                    // The call's return value is not used; the range object is then added as it
                    // stands.
                    DSTUtil.adjustDateRangeForDST(range, orgTimeZone, range.getStartDate(), range.getEndDate());
                }
                adjusted.add(range);
            }
            result = adjusted;
        }
        return result;
    }

    @Override
    public boolean hasShiftInRange(Date startDate, Date endDate) {
        return getRules().hasShiftInRange(startDate, endDate);
    }

    @Override
    public boolean inSchedule(Date time) {
        return isActive(time);
    }

    /**
     * @return true when the time lies in the timeframe's period and its rules are active then
     */
    @Override
    public boolean isActive(Date time) {
        ensureValidParameter(time);
        // The period is half-open: a time equal to the start can be active, and a time equal to
        // the end never is. For a 09:00–17:00 period, 17:00 is outside.
        if (getStartDate() != null && time.before(getStartDate())) {
            return false;
        }
        if (getEndDate() != null && !time.before(getEndDate())) {
            return false;
        }
        // Inside the period, the container's inclusive and exclusive rules decide.
        return getRules().inRange(time);
    }

    @Override
    public DateRange getFirstShift(Date time) {
        return getRules().getFirstOccurrence(time);
    }

    @Override
    public DateRange getNextShiftIgnoreExlusion(Date start) {
        return getRules().getNextOccurrenceIgnoreExclusion(start);
    }

    @Override
    public Date getNextActiveTimeframe(Date time) {
        return startWithinPeriod(getRules().getNextOccurrence(time));
    }

    @Override
    public Date getNextActiveTimeframeIgnoreExclusion(Date time) {
        return startWithinPeriod(getRules().getNextOccurrenceIgnoreExclusion(time));
    }

    /**
     * Gives null when there is no occurrence, or when it starts at or after the period end. A
     * start before the period start is returned as it is.
     */
    private Date startWithinPeriod(DateRange occurrence) {
        if (occurrence == null || occurrence.getStartDate() == null) {
            return null;
        }
        if (getEndDate() != null && !occurrence.getStartDate().before(getEndDate())) {
            return null;
        }
        return occurrence.getStartDate();
    }

    @Override
    public Date getPreviousActiveTimeframe(Date time) {
        DateRange occurrence = getRules().getPreviousOccurrence(time);
        // The previous occurrence's end is returned without clipping to the period.
        return occurrence == null ? null : occurrence.getEndDate();
    }

    /**
     * @return the end of the active period the time lies in (following occurrences that join on), or null when the
     *         timeframe is not active then
     */
    @Override
    public Date getEndOfCurrentTimeframe(Date time) {
        if (!isActive(time)) {
            return null;
        }
        Date end = null;
        Date probe = time;
        // Walks forward through touching occurrences. For example, with shifts 08:00–12:00 and
        // 12:00–16:00 and a time of 10:00, if the container reports 08:00–12:00 for 10:00 and
        // 12:00–16:00 for 12:00, the end moves to 12:00 and then to 16:00.
        while (probe != null && isActive(probe)) {
            DateRange occurrence = getRules().getPreviousOccurrence(probe);
            // The probe must move strictly later on each pass. An occurrence that ends at or
            // before it stops the loop, so the loop cannot repeat forever.
            if (occurrence == null || occurrence.getEndDate() == null || !occurrence.getEndDate().after(probe)) {
                break;
            }
            end = occurrence.getEndDate();
            probe = end;
        }
        // The result never runs past the timeframe's own period end.
        if (end != null && getEndDate() != null && end.after(getEndDate())) {
            end = getEndDate();
        }
        return end;
    }

    /**
     * @return the time between the two at which the timeframe stops being active (the end time when it stays active),
     *         or null when it is not active at the start time
     */
    @Override
    public Date getOutOfCoverageTime(Date startTime, Date endTime) {
        ensureValidParameter(startTime);
        ensureValidParameter(endTime);
        if (!isActive(startTime)) {
            return null;
        }
        // startTime is active here, so the first coalesced range covers it, and its end is where
        // coverage stops. With no ranges, or an open first end, coverage is taken to last until
        // endTime.
        SortedSet<DateRange> ranges = getRules().getCoalescedDateRanges(new DateRangeImpl(startTime, endTime));
        if (ranges == null || ranges.isEmpty() || ranges.first().getEndDate() == null) {
            return endTime;
        }
        return ranges.first().getEndDate();
    }

    /**
     * @return the time between the two at which the timeframe becomes active (the end time when it doesn't), or null
     *         when it is already active at the start time
     */
    @Override
    public Date getInCoverageTime(Date startTime, Date endTime) {
        ensureValidParameter(startTime);
        ensureValidParameter(endTime);
        if (isActive(startTime)) {
            return null;
        }
        // startTime is inactive here, so the first coalesced range is the next covered stretch,
        // and its start is where coverage begins. With no ranges, endTime is returned.
        SortedSet<DateRange> ranges = getRules().getCoalescedDateRanges(new DateRangeImpl(startTime, endTime));
        if (ranges == null || ranges.isEmpty() || ranges.first().getStartDate() == null) {
            return endTime;
        }
        return ranges.first().getStartDate();
    }

    /**
     * @return a copy of this timeframe whose period is the given range
     */
    public TimeframeImpl getTimeframeForRange(Date startDate, Date endDate) {
        // The period is changed only on the clone, so this timeframe's period and rule container
        // stay as they were.
        TimeframeImpl copy = copyTimeframe();
        copy.setStartDate(startDate);
        copy.setEndDate(endDate);
        return copy;
    }

    public TimeframeImpl getTimeframeForDayOf(Date date) {
        return getTimeframeForDayOf(date, getTimeZone() == null ? null : getTimeZone().getTimeZone());
    }

    public TimeframeImpl getTimeframeForDayOf(Date date, TimeZone timeZone) {
        // Adding one calendar day keeps midnight to midnight in the zone, so a day that crosses a
        // daylight saving change comes out 23 or 25 hours long instead of a fixed 24.
        Calendar start = startOfDay(date, timeZone);
        Calendar end = (Calendar) start.clone();
        end.add(Calendar.DAY_OF_YEAR, 1);
        return getTimeframeForRange(start.getTime(), end.getTime());
    }

    public TimeframeImpl getTimeframeForWeekOf(Date date) {
        Calendar start = startOfDay(date, getTimeZone() == null ? null : getTimeZone().getTimeZone());
        // The week starts on the calendar's first day of week, which comes from the default
        // locale, and the range runs for one calendar week from that day's midnight.
        start.set(Calendar.DAY_OF_WEEK, start.getFirstDayOfWeek());
        Calendar end = (Calendar) start.clone();
        end.add(Calendar.WEEK_OF_YEAR, 1);
        return getTimeframeForRange(start.getTime(), end.getTime());
    }

    public TimeframeImpl getTimeframeForMonthOf(Date date) {
        Calendar start = startOfDay(date, getTimeZone() == null ? null : getTimeZone().getTimeZone());
        // The range runs from midnight on the 1st to midnight on the 1st of the next month, so its
        // length follows the month.
        start.set(Calendar.DAY_OF_MONTH, 1);
        Calendar end = (Calendar) start.clone();
        end.add(Calendar.MONTH, 1);
        return getTimeframeForRange(start.getTime(), end.getTime());
    }

    private Calendar startOfDay(Date date, java.util.TimeZone timeZone) {
        if (date == null) {
            throw new AlarmPointRuntimeException(logString(LogMessages.INVALID_THRES));
        }
        // With no zone given, the JVM default zone is used.
        Calendar cal = timeZone == null ? Calendar.getInstance() : Calendar.getInstance(timeZone);
        cal.setTime(date);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal;
    }

    private TimeframeImpl copyTimeframe() {
        try {
            // The checked clone exception is wrapped, so the range view methods need no throws
            // clause.
            return (TimeframeImpl) clone();
        } catch (CloneNotSupportedException e) {
            throw new AlarmPointRuntimeException(logString(LogMessages.INVALID_TIMEF_CLO), e);
        }
    }

    /**
     * The copy has its own rule container and period; the rules themselves are shared.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        // super.clone copies the fields shallowly. The lines below replace the container and the
        // period so that the two timeframes do not share them.
        TimeframeImpl copy = (TimeframeImpl) super.clone();
        DateRuleContainer copiedRules = new DateRuleContainer();
        copiedRules.setSite(getRules().getSite());
        copiedRules.setIncludeSiteHolidays(getRules().isIncludeSiteHolidays());
        // The rule objects themselves are shared, so changing a rule in place shows in both
        // timeframes; only adding or removing rules is kept separate.
        for (DateRule rule : getIncludedRules()) {
            copiedRules.addInclusiveRule(rule);
        }
        for (DateRule rule : getExcludedRules()) {
            copiedRules.addExclusiveRule(rule);
        }
        copy.rules = copiedRules;
        // A new range, even when this one is null, so setStartDate or setEndDate on the copy never
        // changes this period.
        copy.dateRange = new DateRangeImpl(getStartDate(), getEndDate());
        return copy;
    }

    @Override
    public String toXML() {
        return JDOMUtility.getXMLOutputter(false).outputString(toDocument());
    }

    @Override
    public Document toDocument() {
        Element root = new Element(ELEMENT_NAME);
        // removeContent detaches the container document's content so that it can be given a new
        // parent under the timeframe element, since JDOM content cannot have two parents.
        root.addContent(getRules().toDocument().removeContent());
        return new Document(root);
    }

    public List<Object> registerMyEquates() {
        // Name, period start and end, and rules are passed to createEquatesList; the id and the
        // time zone are not among them.
        return createEquatesList(new Object[] { getName(), getStartDate(), getEndDate(), getRules() });
    }

    /**
     * Orders timeframes by name, ignoring case.
     */
    public static class DefaultTimeframeImplComparator implements Comparator<TimeframeImpl>, Serializable {

        private static final long serialVersionUID = -1683346407337212546L;

        @Override
        public int compare(TimeframeImpl first, TimeframeImpl second) {
            // A null timeframe is rejected with ClassCastException rather than being ordered.
            if (first == null || second == null) {
                throw new ClassCastException(logString(LogMessages.INVALID_COMP_TF));
            }
            // A null name compares as an empty string, so it sorts before any non-empty name.
            String firstName = first.getName() == null ? "" : first.getName();
            String secondName = second.getName() == null ? "" : second.getName();
            return firstName.compareToIgnoreCase(secondName);
        }
    }
}
