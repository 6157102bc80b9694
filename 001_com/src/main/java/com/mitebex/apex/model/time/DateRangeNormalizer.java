package com.mitebex.apex.model.time;

import java.util.Set;
import java.util.SortedSet;
import java.util.TimeZone;

public interface DateRangeNormalizer {
    /**
     * Handles a list of date ranges on the left (minuend) and a list of date
     * ranges on the right (subtrahend), aggregates the left list, and removes
     * any intersections with the right list.
     * 
     * The list of minuend ranges and subtrahend ranges may have an internal
     * overlap and will be handled appropriately.
     * 
     * @param leftRanges
     * @param rightRanges
     * @return difference of the left from the right
     */
    public SortedSet<DateRange> subtractDateRanges(SortedSet<DateRange> leftRanges, Set<DateRange> rightRanges);

    /**
     * This is used to take two list of ranges and merge them.
     * 
     * This is different from aggregateDateRanges in that it is a one-to-one
     * date range list merge, and will return a coalesced list of date ranges,
     * where intersections between ranges in the same list are also coalesced.
     * 
     * @param leftRanges
     * @param rightRanges
     * @return a coalesced add/union of the left and right ranges
     */
    public SortedSet<DateRange> addDateRanges(Set<DateRange> leftRanges, Set<DateRange> rightRanges);

    /**
     * Same aggregation for both overloads, one taking a sorted set and one a plain set.
     */
    public SortedSet<DateRange> aggregateDateRanges(SortedSet<DateRange> ranges);

    public SortedSet<DateRange> aggregateDateRanges(Set<DateRange> ranges);

    /**
     * In order to get appropriate date values for holidays, they need to be
     * tweaked GMT - > timezone.
     * 
     * @param range
     * @param timeZone
     */
    public DateRange adjustHolidayRange(DateRange range, TimeZone timeZone);
}
