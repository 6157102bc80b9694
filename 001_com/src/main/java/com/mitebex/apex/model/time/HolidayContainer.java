/*
 * Turns a site's holidays into concrete time windows. Each holiday date from the site is moved to
 * this container's start time of day and given the container's duration, then adjusted for
 * daylight saving. It is then clipped to the query range and to the optional end date.
 * getStartRanges does this work, and getDateRanges normalizes the query in the site's time zone
 * and filters the result. The occurrence lookups build a small query range around a target date
 * and pick the nearest window from it. With no site, queries yield an empty set or null.
 */
package com.mitebex.apex.model.time;

import com.mitebex.apex.exceptions.AlarmPointBadStateArgumentException;
import com.mitebex.apex.exceptions.AlarmPointInvalidArgumentException;
import com.mitebex.apex.model.AlarmPointModelObject;
import com.mitebex.apex.model.location.Site;
import com.mitebex.apex.model.location.TimeZone;

import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.concurrent.TimeUnit;

public class HolidayContainer extends FilterableDateRuleImpl {
    private static final long serialVersionUID = -7106771620308513015L;
    private Site site;
    private DateRange startRange;
    private Date endDate;

    /**
     * Search horizon for getNextOccurrence; a leap year's length makes sure any holiday that
     * recurs yearly falls inside the window.
     */
    public final static int MAX_NUMBER_OF_DAYS_IN_A_YEAR = 366;

    public HolidayContainer() {
        super();
        setStartRange(new DateRangeImpl());
    }

    /**
     * The site must be non-null because its time zone is read first. The start is January 1 of the
     * current year at hour:minute with seconds zeroed, and milliseconds keep the current clock
     * value. Example: 9, 30, 2, 15 gives 09:30 to 11:45. Durations roll over midnight, so 22:00
     * plus 4 hours ends at 02:00 on January 2.
     */
    public HolidayContainer(Site site, int hour, int minute, int durationHour, int durationMinute) {
        final Calendar cal = Calendar.getInstance(site.getTimezone().getTimeZone());
        cal.set(Calendar.MONTH, Calendar.JANUARY);
        cal.set(Calendar.DAY_OF_MONTH, 1);
        cal.set(Calendar.HOUR_OF_DAY, hour);
        cal.set(Calendar.MINUTE, minute);
        cal.set(Calendar.SECOND, 0);
        final Date start = cal.getTime();
        cal.add(Calendar.HOUR_OF_DAY, durationHour);
        cal.add(Calendar.MINUTE, durationMinute);
        final Date end = cal.getTime();
        setSite(site);
        setStartRange(new DateRangeImpl(start, end));
    }

    /**
     * Throws for a null or empty query and needs a non-null start range. Windows with no overlap,
     * or with zero length, are dropped. The TreeSet keeps results ordered and collapses windows
     * that compare equal.
     */
    @Override
    public SortedSet<DateRange> getStartRanges(final DateRange dates) {
        if ((dates == null) || dates.isEmptyRange()) {
            throw new AlarmPointInvalidArgumentException("Cannot get ranges for NULL or empty range");
        }

        final SortedSet<DateRange> results = new TreeSet<DateRange>();
        if (this.getSite() == null) return results;

        final Collection<SiteHoliday> siteHolidays = getSite().getSiteHolidays();
        // The window starts where the container's start range starts and ends at the earlier of
        // the end date and the query end. Example: an end date of March 1 and a query ending
        // December 31 clip at March 1.
        final DateRange fullRange = new DateRangeImpl(getStartRange());
        if (getEndDate() != null) {
            if (getEndDate().before(dates.getEndDate())) {
                fullRange.setEndDate(getEndDate());
            } else {
                fullRange.setEndDate(dates.getEndDate());
            }
        } else {
            fullRange.setEndDate(dates.getEndDate());
        }
        TimeZone timeZone = getSite().getTimezone().getTimeZone();

        // Initialize the current time to the start range of the HolidayContainer
        final Calendar rangeCal = Calendar.getInstance(timeZone);
        // Reference calendar whose hour and minute are stamped onto every holiday date below.
        rangeCal.setTime(getStartRange().getStartDate());

        for (final SiteHoliday holiday : siteHolidays) {
            for (final DateRange holidayRange : holiday.getDateRanges(dates)) {
                final DateRange adjustedHoliday = new DateRangeImpl(holidayRange);

                final Calendar cal = Calendar.getInstance(timeZone);
                cal.setTime(adjustedHoliday.getStartDate());
                // Example: a holiday starting December 25 00:00 and a container starting at 09:30
                // give a window starting December 25 09:30. Seconds and milliseconds come from the
                // holiday's start.
                cal.set(Calendar.HOUR_OF_DAY, rangeCal.get(Calendar.HOUR_OF_DAY));
                cal.set(Calendar.MINUTE, rangeCal.get(Calendar.MINUTE));
                adjustedHoliday.setStartDate(cal.getTime());
                adjustedHoliday.setDuration(getStartRange().getDuration());


                final Calendar endRangeCal = Calendar.getInstance(timeZone);
                // End of the container's own first window, computed in plain milliseconds. It is
                // handed to DSTUtil together with rangeCal as the reference pair.
                endRangeCal.setTime(new Date(rangeCal.getTime().getTime() + getStartRange().getDuration()));

                DSTUtil.adjustDateRangeForDST(adjustedHoliday, rangeCal, endRangeCal);

                final DateRange intersection = fullRange.intersection(adjustedHoliday);
                // An intersection lacking either endpoint, or with no length, means the holiday
                // falls outside the allowed window. A copy is stored so the result set owns its
                // ranges.
                if ((intersection.getStartDate() != null) && (intersection.getEndDate() != null) && (intersection.getDuration() > 0))
                    results.add(new DateRangeImpl(intersection));
            }
        }
        return results;
    }

    @Override
    public SortedSet<DateRange> getDateRanges(final DateRange dates) {
        return getDateRanges(dates, FilterableDateRuleImpl.FilterMode.getDefault());
    }

    @Override
    public SortedSet<DateRange> getDateRanges(final DateRange dates, final FilterMode mode) {
        if (getSite() == null) return new TreeSet<DateRange>();
        // The normalized range is used both to generate windows and to filter them, so both steps
        // see the same bounds.
        DateRange ndates = DateRangeNormalizerImpl.getInstance().adjustHolidayRange(dates, getSite().getTimezone().getTimeZone());
        return filterDateRangeSet(getStartRanges(ndates), ndates, mode);
    }

    @Override
    public boolean inRange(Date checkDate) {
        // Only the latest window that starts before checkDate can contain it. A window that starts
        // exactly at checkDate is not chosen by getPreviousOccurrence.
        DateRange prev = getPreviousOccurrence(checkDate);
        return (prev != null) && (prev.inRange(checkDate));
    }

    @Override
    public DateRange getPreviousOccurrence(final Date targetDate) {
        // Looks back one window duration from the target, since a window of that length starting
        // earlier would have ended by then. Example: a 2-hour window and a 10:00 target query
        // 08:00 to 10:00. Among candidates starting strictly before the target, the latest start
        // wins.
        long targetMillis = targetDate.getTime();
        long recurMillis = getStartRange().getDuration();
        Date start = new Date(targetMillis - recurMillis);
        DateRange range = new DateRangeImpl();
        range.setStartDate(start);
        // inclusive
        range.setEndDate(targetDate);
        SortedSet<DateRange> candidates = getStartRanges(range);
        // The start of the highest date range should be the previous occurrence.
        DateRange result = null;
        for (DateRange highRange : candidates) {
            Date highStart = highRange.getStartDate();
            if (highStart.getTime() < targetDate.getTime()) {
                if (result == null) result = highRange;
                else if ((result.getStartDate() != null)
                        && (highStart.getTime() > result.getStartDate().getTime())) result = highRange;
            }
        }
        return result;
    }

    @Override
    public DateRange getNextOccurrence(final Date targetDate) {
        // Searches 366 days ahead and keeps the earliest window starting strictly after the
        // target. A window beginning exactly at the target is skipped; getFirstOccurrence accepts
        // it.
        long targetMillis = targetDate.getTime();
        long recurrenceIntervalInMillis = TimeUnit.MILLISECONDS.convert(MAX_NUMBER_OF_DAYS_IN_A_YEAR, TimeUnit.DAYS);
        // search within the next 366 days
        Date end = new Date(targetMillis + recurrenceIntervalInMillis);
        DateRange range = new DateRangeImpl();
        // not inclusive
        range.setStartDate(targetDate);
        range.setEndDate(end);
        SortedSet<DateRange> candidates = getStartRanges(range);
        // The start of the lowest date range after the target should be the next occurrence.
        DateRange result = null;
        for (DateRange lowRange : candidates) {
            Date lowStart = lowRange.getStartDate();
            if (lowStart.getTime() > targetDate.getTime()) {
                if (result == null) result = lowRange;
                else if ((result.getStartDate() != null)
                        && (lowStart.getTime() < result.getStartDate().getTime())) result = lowRange;
            }
        }
        return result;
    }

    @Override
    public DateRange getFirstOccurrence(final Date targetDate) {
        // Queries from the target to one duration later and keeps the earliest window starting at
        // or after the target. On equal starts the later one iterated replaces the earlier.
        long targetMillis = targetDate.getTime();
        long recurMillis = getStartRange().getDuration();
        Date end = new Date(targetMillis + recurMillis);
        DateRange range = new DateRangeImpl();
        // first query range inclusive
        range.setStartDate(targetDate);
        range.setEndDate(end);
        SortedSet<DateRange> candidates = getStartRanges(range);
        // The start of the lowest date range should be the first occurrence.
        DateRange result = null;
        for (DateRange lowRange : candidates) {
            Date lowStart = lowRange.getStartDate();
            if (!lowStart.before(targetDate)) {
                if (result == null) result = lowRange;
                else if ((result.getStartDate() != null) && (lowStart.compareTo(result.getStartDate()) <= 0))
                    result = lowRange;
            }
        }
        return result;
    }

    @Override
    public DateRuleType getDateRuleType() {
        return DateRuleType.HOLIDAYCONTAINER;
    }

    /**
     * Only HOLIDAYCONTAINER is accepted, and accepting it stores nothing because getDateRuleType
     * is constant.
     */
    protected void setDateRuleType(final DateRuleType dateRuleType) {
        if (dateRuleType != DateRuleType.HOLIDAYCONTAINER)
            throw new AlarmPointBadStateArgumentException(logString(LogMessages.INVALID_DATE_PART));
    }

    @Override
    protected Class<? extends AlarmPointModelObject> getModelClass() {
        return HolidayContainer.class;
    }

    @Override
    protected boolean unsavedEquals(final AlarmPointModelObject that) {
        // Equality and the hash below look only at the start range; site and end date are ignored.
        // The hash is 0 when the range is null.
        if (!(that instanceof HolidayContainer)) return false;
        final HolidayContainer other = (HolidayContainer) that;
        return getStartRange().equals(other.getStartRange());
    }

    @Override
    protected int unsavedHashCode() {
        DateRange range = getStartRange();
        return range == null ? 0 : range.hashCode();
    }

    public DateRange getStartRange() {
        return startRange;
    }

    public void setStartRange(final DateRange startRange) {
        this.startRange = startRange;
    }

    /**
     * The getter and setter copy the date so callers cannot change the stored value. A null end
     * date means the windows never end, as isUntilForever reports.
     */
    public Date getEndDate() {
        if (endDate == null) return null;
        else return new Date(endDate.getTime());
    }

    public void setEndDate(final Date endDate) {
        if (endDate == null) this.endDate = null;
        else this.endDate = new Date(endDate.getTime());
    }

    public boolean isUntilForever() {
        return getEndDate() == null;
    }

    public boolean isUntilDate() {
        return getEndDate() != null;
    }

    public Site getSite() {
        return site;
    }

    public void setSite(Site site) {
        this.site = site;
    }

    @Override
    public DateRule clone() throws CloneNotSupportedException {
        // The start range is deep-copied and the site is shared. If this container has no start
        // range, the clone keeps the fresh empty range from the default constructor instead of
        // null.
        HolidayContainer holidayContainer = new HolidayContainer();
        if (getStartRange() != null) {
            holidayContainer.setStartRange(getStartRange().clone());
        }
        holidayContainer.setSite(getSite());
        holidayContainer.setEndDate(getEndDate());
        holidayContainer.setDescription(getDescription());
        holidayContainer.setVisible(isVisible());
        holidayContainer.setExcludeHolidays(isExcludeHolidays());
        holidayContainer.setOrgUuid(getOrgUuid());
        return holidayContainer;
    }

}
