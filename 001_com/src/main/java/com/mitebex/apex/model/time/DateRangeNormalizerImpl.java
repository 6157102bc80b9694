/*
 * Combines collections of DateRange values into sorted, merged sets, through a shared instance
 * from getInstance. Adding and aggregating both end in coalesce, which sorts its input and sweeps
 * it once. The sweep joins each range into the current run while the range starts at or before the
 * run's end. Subtraction cuts each left range by every right range in turn with DateRange.subtract
 * and drops the empty pieces. adjustHolidayRange stands apart and widens one range to midnight
 * boundaries in a zone.
 */
package com.mitebex.apex.model.time;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.SortedSet;
import java.util.TimeZone;
import java.util.TreeSet;

/**
 * Adds, subtracts and coalesces sets of date ranges. Coalesced ranges neither overlap nor meet: ranges that do are
 * joined into one.
 */
public class DateRangeNormalizerImpl implements DateRangeNormalizer {

    /**
     * The class has no fields, so one instance serves every caller.
     */
    private static final DateRangeNormalizerImpl INSTANCE = new DateRangeNormalizerImpl();

    protected DateRangeNormalizerImpl() {
    }

    public static DateRangeNormalizerImpl getInstance() {
        return INSTANCE;
    }

    /**
     * @return the parts of the left ranges that none of the right ranges cover
     */
    @Override
    public SortedSet<DateRange> subtractDateRanges(SortedSet<DateRange> leftRanges, Set<DateRange> rightRanges) {
        SortedSet<DateRange> result = new TreeSet<DateRange>();
        if (leftRanges == null) {
            return result;
        }
        // Each left range starts as one piece, and each right range replaces the pieces with what
        // subtract leaves of them. For example, 9-17 minus 10-11 and then 14-15 gives 9-10, 11-14
        // and 15-17.
        for (DateRange left : leftRanges) {
            List<DateRange> remaining = new ArrayList<DateRange>();
            remaining.add(left);
            if (rightRanges != null) {
                for (DateRange right : rightRanges) {
                    List<DateRange> next = new ArrayList<DateRange>();
                    for (DateRange part : remaining) {
                        next.addAll(part.subtract(right));
                    }
                    remaining = next;
                }
            }
            for (DateRange part : remaining) {
                // Drops instants and reversed pieces. isEmptyRange throws on a piece missing a
                // date. Pieces with equal times collapse in the TreeSet.
                if (!part.isEmptyRange()) {
                    result.add(part);
                }
            }
        }
        return result;
    }

    /**
     * @return the coalesced union of both sets; either may be null
     */
    @Override
    public SortedSet<DateRange> addDateRanges(Set<DateRange> leftRanges, Set<DateRange> rightRanges) {
        List<DateRange> all = new ArrayList<DateRange>();
        if (leftRanges != null) {
            all.addAll(leftRanges);
        }
        if (rightRanges != null) {
            all.addAll(rightRanges);
        }
        return coalesce(all);
    }

    @Override
    public SortedSet<DateRange> aggregateDateRanges(SortedSet<DateRange> ranges) {
        return coalesce(ranges);
    }

    @Override
    public SortedSet<DateRange> aggregateDateRanges(Set<DateRange> ranges) {
        return coalesce(ranges);
    }

    /**
     * Widens the range to whole days in the time zone, the unit holidays are kept in.
     */
    @Override
    public DateRange adjustHolidayRange(DateRange range, TimeZone timeZone) {
        // The start moves back to midnight in the zone, so 10:30 becomes 00:00 of the same day.
        Calendar start = Calendar.getInstance(timeZone);
        start.setTime(range.getStartDate());
        start.set(Calendar.HOUR_OF_DAY, 0);
        start.set(Calendar.MINUTE, 0);
        start.set(Calendar.SECOND, 0);
        start.set(Calendar.MILLISECOND, 0);

        Calendar end = Calendar.getInstance(timeZone);
        end.setTime(range.getEndDate());
        // An end already at midnight stays, because the end is excluded. Any other end moves to
        // the next midnight, so an end of 14:00 becomes 00:00 of the following day.
        if (end.get(Calendar.HOUR_OF_DAY) != 0 || end.get(Calendar.MINUTE) != 0 || end.get(Calendar.SECOND) != 0
                || end.get(Calendar.MILLISECOND) != 0) {
            end.set(Calendar.HOUR_OF_DAY, 0);
            end.set(Calendar.MINUTE, 0);
            end.set(Calendar.SECOND, 0);
            end.set(Calendar.MILLISECOND, 0);
            end.add(Calendar.DAY_OF_YEAR, 1);
        }
        return new DateRangeImpl(start.getTime(), end.getTime());
    }

    private SortedSet<DateRange> coalesce(Collection<DateRange> ranges) {
        SortedSet<DateRange> result = new TreeSet<DateRange>();
        if (ranges == null || ranges.isEmpty()) {
            return result;
        }
        // The TreeSet sorts by start and then end, and drops ranges with equal times, so the sweep
        // sees starts in order.
        List<DateRange> sorted = new ArrayList<DateRange>(new TreeSet<DateRange>(ranges));
        Date start = null;
        Date end = null;
        for (DateRange range : sorted) {
            if (start == null) {
                start = range.getStartDate();
                end = range.getEndDate();
            } else if (!range.getStartDate().after(end)) {
                if (range.getEndDate().after(end)) {
                    end = range.getEndDate();
                }
            } else {
                // A gap closes the run and opens a new one: 9-12 then 13-14 gives 9-12 and 13-14.
                result.add(new DateRangeImpl(start, end));
                start = range.getStartDate();
                end = range.getEndDate();
            }
        }
        // The last run is written after the loop; the input is non-empty here, so a run is always
        // open.
        result.add(new DateRangeImpl(start, end));
        return result;
    }
}
