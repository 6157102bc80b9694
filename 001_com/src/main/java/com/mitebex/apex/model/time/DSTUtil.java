package com.mitebex.apex.model.time;

import com.google.common.base.Preconditions;
import com.mitebex.apex.model.Person;

import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;

import org.apache.commons.lang3.tuple.Pair;
import org.joda.time.DateTimeComparator;
import org.joda.time.format.DateTimeFormatter;

/**
 * Utility class that provides methods for checking, calculating and adjusting for the DST switches
 * as well as calculating the next scheduled switch between DST and non DST.  Relies on the
 * DateRange interface and its implementations.
 */
public final class DSTUtil {

    private DSTUtil() {
    }
    
    /**
     * Maximum number of days the shift calendars are stepped forward when searching for the first
     * DST change. Each calendar is sampled once per day.
     */
    private static int LIMIT_DAYS_FOR_CALC = 31;
    /**
     * Extra days scanned by checkIsNonDSTCalendars before a zone with no change is marked non DST.
     * The scan runs on from where the first search stopped, so it covers this many days plus one
     * more.
     */
    private static int DAYS_TO_LOOK_AHEAD = 362;

    /**
     * Indicates if the range crosses a DST switchover in either direction.
     * @param range the DateRange to check
     * @param timezone  the timezone to use for determining what is within/beyond a DST window
     * @return true if the DateRange contains DST switchover
     */
    public static boolean includesDST(final DateRange range, final TimeZone timezone) {
        // Only the two end points are compared. A range that crosses two switches and ends in the
        // same DST state it started in reports false.
        return DSTUtil.includesSpringDST(range, timezone) || DSTUtil.includesFallDST(range, timezone);
    }

    /**
     * Indicates if the range starts in daylight savings time, and ends in non daylight savings time (i.e.,
     * it contains DST in the range)
     * @param range the date range to check if it contains DST in the range
     * @param timezone  the timezone to use for determining what is within/beyond a DST window
     * @return true if the range starts in DST and ends outside of it
     */
    public static boolean includesFallDST(final DateRange range, final TimeZone timezone) {
        // Only the end points matter here. The end date is evaluated as an instant, not as a local
        // wall time.
        return timezone.inDaylightTime(range.getStartDate()) && !timezone.inDaylightTime(range.getEndDate());
    }

    /**
     * Indicates if the range starts in non daylight savings time, and ends in daylight savings time (i.e.,
     * it contains DST in the range)
     * @param range the date range to check if it contains DST in the range
     * @param timezone  the timezone to use for determining what is within/beyond a DST window
     * @return true if the range starts outside of DST and ends in it
     */
    public static boolean includesSpringDST(final DateRange range, final TimeZone timezone) {
        return !timezone.inDaylightTime(range.getStartDate()) && timezone.inDaylightTime(range.getEndDate());
    }

    /**
     * Given an original start and end point of the range, adjusts the range for DST using the hours of day
     * of those points in the given time zone.
     *
     * Note if no time zone provided will simply return and do nothing, WITHOUT EXCEPTION.
     *
     * @param range the DateRange to adjust for DST compensation
     * @param timezone  the timezone that determines the DST to check against
     * @param localStartPointWithDST  the ORIGINAL start point of the date range
     * @param localEndPointWithDST the ORIGINAL end point of the date range
     */
    public static void adjustDateRangeForDST(final DateRange range, final TimeZone timezone, final Date localStartPointWithDST, final Date localEndPointWithDST) {

        //handle case of DST not applicable/timezone not available, and do nothing.
        if (timezone == null) {
            // A null timezone is a silent no-op. Range and point checks are skipped too, so a null
            // range passes unnoticed here.
            return;
        }

        //range and start/end points are required
        Preconditions.checkNotNull(range);
        Preconditions.checkNotNull(localStartPointWithDST);
        Preconditions.checkNotNull(localEndPointWithDST);

        //the original end point must not be before the original start point
        Preconditions.checkArgument(!localEndPointWithDST .before(localStartPointWithDST));

        //get the start/end times from the original points in the given timezone
        Calendar originalStartCal = Calendar.getInstance(timezone);
        originalStartCal.setTime(localStartPointWithDST);
        Calendar originalEndCal = Calendar.getInstance(timezone);
        originalEndCal.setTime(localEndPointWithDST);

        // Only the hours of day in the given zone are passed on. Minutes and dates of the original
        // points are dropped.
        adjustDateRangeForDST(range, originalStartCal, originalEndCal);
    }

    /**
     * Convenience method to adjust the date range for DST compensation, when the original start/end points
     * are contained within the calendars.  The time zone of the start calendar is used.
     *
     * Note if no timezone provided will simply return and do nothing, WITHOUT EXCEPTION.
     *
     * @param range the DateRange to adjust for DST compensation
     * @param origStartCal  the ORIGINAL start calendar for the date range
     * @param origEndCal the ORIGINAL end calendar for the date range
     */
    public static void adjustDateRangeForDST(final DateRange range, final Calendar origStartCal, final Calendar origEndCal) {

        //range and start/end calendars are required
        Preconditions.checkNotNull(range);
        Preconditions.checkNotNull(origStartCal);
        Preconditions.checkNotNull(origEndCal);

        //the original end calendar must not be before the original start calendar
        Preconditions.checkArgument(!origEndCal.before(origStartCal));

        // The start calendar's zone governs both end points. The end calendar's zone is ignored.
        final TimeZone timezone = origStartCal.getTimeZone();

        //handle case of DST not applicable/timezone not available, and do nothing.
        if (timezone == null) {
            return;
        }

        // Hours come from each calendar's own zone, which can differ from the start calendar's
        // zone used for the adjustment.
        adjustDateRangeForDST(range, timezone, origStartCal.get(Calendar.HOUR_OF_DAY), origEndCal.get(Calendar.HOUR_OF_DAY));
    }
    
    /**
     * Walks back hour by hour from the given time while it is in daylight time and returns the number of
     * milliseconds from the first daylight hour found to the given time.
     *
     * @param tz time zone being interrogated
     * @param time the time to measure
     * @return the number of milliseconds, or 0 if the time zone has no DST savings
     * @deprecated use {@link #adjustDateRangeForDST(DateRange, TimeZone, java.util.Date, java.util.Date)} instead
     */
    @Deprecated
    public static long calculateEndingTimeOffset(final TimeZone tz, final Date time) {
        // Without this early return, a zone with no DST would skip the loop, and the +1 hour step
        // would give a negative result.
        if (tz.getDSTSavings() == 0) return 0;

        Calendar c = Calendar.getInstance(tz);
        // Strict mode makes invalid field values throw when the time is read, instead of rolling
        // over.
        c.setLenient(false);
        c.setTime(time);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);

        // Steps back until the first non daylight hour, then one hour forward to land on the first
        // daylight hour. For example, with DST starting at 03:00 and time 05:20, this yields 2h20m
        // in milliseconds, since minutes of the original time are kept.
        while (tz.inDaylightTime(c.getTime()) == true) {
            c.add(Calendar.HOUR_OF_DAY, -1);
        }
        c.add(Calendar.HOUR_OF_DAY, 1);

        return time.getTime() - c.getTimeInMillis();
    }
    
    /**
     * Applies the DST correction to the start and end points of the range in the given time zone.
     *
     * @param range the range to apply DST correction
     * @param timezone the timezone the range is in
     * @param initialStartHour the initial start hour corresponding to the date range's start point
     * @param initialEndHour the initial end hour corresponding to the date range's end point
     */
    private static void adjustDateRangeForDST(final DateRange range, final TimeZone timezone, final int initialStartHour, final int initialEndHour) {
        ZonedDateTime start = toZonedDateTime(range.getStartDate(), timezone);
        ZonedDateTime end = toZonedDateTime(range.getEndDate(), timezone);

        // Start and end are converted with the same zone. The hours are the original local hours,
        // not the hours of the current range.
        Pair<ZonedDateTime, ZonedDateTime> result = TimeUtilDST.applyDSTCorrection(start, end, initialStartHour, initialEndHour);
        // The range is mutated in place. Both setters are always called, even if nothing changed.
        range.setStartDate(Date.from(result.getLeft().toInstant()));
        range.setEndDate(Date.from(result.getRight().toInstant()));
        
    }

    private static ZonedDateTime toZonedDateTime(Date date, TimeZone timezone) {
        return ZonedDateTime.ofInstant(date.toInstant(), timezone.toZoneId());
    }

    /**
     * Collect all distinct time zones from the repeating coverage timeframes and check for future appearance of DST changes
     * @param coverageTimeframes the coverage timeframes whose time zones are checked
     * @param startDate the date to start looking from
     * @param loggedInUser the user whose preferred language is used for formatting
     * @return next DST change formatted as a date, or null if there is none
     */
    public static String getFirstDSTChangeFromShifts(Set<CoverageTimeframe> coverageTimeframes, Date startDate, Person loggedInUser) {
        boolean hasDSTChange = false;
        Date nextTimeZoneChange = null;
        List<TimeZoneDSTChangeHelper> calendarsFromShifts = createCalendarsFromTimeZones(coverageTimeframes, startDate);
        int daysCounter = 0;
        TimeZone timeZone = null;
        Set<TimeZoneDSTChangeHelper> calendarsWithDSTChange = new HashSet<TimeZoneDSTChangeHelper>();
        // hasDSTChange is never set inside this loop, so it always runs exactly
        // LIMIT_DAYS_FOR_CALC iterations and leaves only via the break.
        while (!hasDSTChange) {
            //collect the first DST change date of each time zone, for at most LIMIT_DAYS_FOR_CALC days
            for (TimeZoneDSTChangeHelper calendarsFromShift : calendarsFromShifts) {
                // The foundChange guard stops stepping a calendar once it has changed. Its
                // calendar stays on the first day after the switch, which later code reads as the
                // change date.
                if (!calendarsFromShift.foundChange && calendarsFromShift.moveOneDayAndCheckDSTChange()) {
                    calendarsFromShift.foundChange = true;
                    calendarsWithDSTChange.add(calendarsFromShift);
                }
            }
            daysCounter++;
            if (daysCounter == LIMIT_DAYS_FOR_CALC) {
                break;
            }
        }
        //check if original timezones went into DST time zone that later will switch to not DST or from Non-DST to DST time zone
        if (calendarsWithDSTChange.size() > 1) {
            for (TimeZoneDSTChangeHelper calendarFromShift : calendarsWithDSTChange) {
                // Copy so the current zone is compared only against the other changed zones.
                List<TimeZoneDSTChangeHelper> calendarsWithDSTChangeWithoutCurrent = new ArrayList<TimeZoneDSTChangeHelper>(calendarsWithDSTChange);
                calendarsWithDSTChangeWithoutCurrent.remove(calendarFromShift);
                if (checkIsDSTGapDate(calendarFromShift, calendarFromShift.calendar.getTime(), calendarsWithDSTChangeWithoutCurrent)) {
                    hasDSTChange = true;
                    // Keeps the earliest qualifying change date across zones, along with its zone.
                    if (nextTimeZoneChange == null || nextTimeZoneChange
                            .compareTo(calendarFromShift.calendar.getTime()) > 0) {
                        nextTimeZoneChange = calendarFromShift.calendar.getTime();
                        timeZone = calendarFromShift.timeZone;
                    }
                }
            }

            //there is one single time zone that will change next
        } else if (calendarsWithDSTChange.size() == 1) {
            TimeZoneDSTChangeHelper shiftCalendar = calendarsWithDSTChange.iterator().next();
            // Removed so the remaining list holds only zones without a detected change. Otherwise
            // the non DST scan would test it against itself.
            calendarsFromShifts.remove(shiftCalendar);
            checkIsNonDSTCalendars(calendarsFromShifts);
            if (checkIsDSTGapDate(shiftCalendar, shiftCalendar.calendar.getTime(), calendarsFromShifts)) {
                hasDSTChange = true;
                nextTimeZoneChange = shiftCalendar.calendar.getTime();
                timeZone = shiftCalendar.timeZone;
            }
        }
        // Returns null when no repeating timeframes exist, when no zone changed within the limit,
        // or when no change creates a gap.
        return hasDSTChange ? formatNextDSTDate(nextTimeZoneChange, timeZone, loggedInUser) : null;
    }

    private static boolean checkIsDSTGapDate(TimeZoneDSTChangeHelper shiftCalendar, Date nextDSTChange,
            List<TimeZoneDSTChangeHelper> calendarsFromShifts) {
        for (TimeZoneDSTChangeHelper calendarsFromShift : calendarsFromShifts) {
            // && binds tighter than ||. The result is true if a non-flagged zone's state on the
            // change date differs from this zone's current state, or if a flagged non DST zone
            // exists and this zone's state differs from its state on the pattern's initial start
            // date. An empty list always gives false.
            if (calendarsFromShift.isInDST(nextDSTChange) != shiftCalendar.isInDST()
                    && !calendarsFromShift.isNonDST ||
                    calendarsFromShift.isNonDST && shiftCalendar.isInDST() != shiftCalendar.isOriginalDateDST) {
                return true;
            }
        }
        return false;
    }

    // Marks calendars without a DST change within DAYS_TO_LOOK_AHEAD days as non DST
    private static void checkIsNonDSTCalendars(List<TimeZoneDSTChangeHelper> calendarsFromShifts) {

        for (int daysCounter = 0; daysCounter <= DAYS_TO_LOOK_AHEAD; daysCounter++) {
            for (TimeZoneDSTChangeHelper calendarsFromShift : calendarsFromShifts) {
                // Calendars that already changed are not advanced any further. The others keep
                // moving on from the day the first search left them.
                if (calendarsFromShift.foundChange || calendarsFromShift.moveOneDayAndCheckDSTChange()) {
                    calendarsFromShift.foundChange = true;
                } else {
                    if (daysCounter == DAYS_TO_LOOK_AHEAD) {
                        // Set only when no change was seen on any day through the last one
                        // scanned.
                        calendarsFromShift.isNonDST = true;
                    }
                }
            }
        }
    }

    private static String formatNextDSTDate(Date nextDSTChange, TimeZone timeZone, Person loggedInUser) {
        //format in the logged in user's preferred language and the time zone of the change
        Locale loggedInUserLocale =  new Locale(loggedInUser.getPreferredLanguage().getCode());
        DateTimeFormatter dateTimeFormatter = DateUtil.getFormatter(loggedInUserLocale, timeZone, "MMMM dd, yyyy");
        return dateTimeFormatter.print(nextDSTChange.getTime());
    }

    private static List<TimeZoneDSTChangeHelper> createCalendarsFromTimeZones(Set<CoverageTimeframe> coverageTimeframes, Date startDate) {

        List<TimeZoneDSTChangeHelper> calendarsFromShifts = new ArrayList<TimeZoneDSTChangeHelper>();
        for (CoverageTimeframe schedule : coverageTimeframes) {
            if (isRepeatingSchedule(schedule.getRepeatingPattern())) {
                TimeZoneDSTChangeHelper calendarsFromShift = new TimeZoneDSTChangeHelper(schedule, startDate);
                calendarsFromShifts.add(calendarsFromShift);
            }
        }
        return calendarsFromShifts;
    }

    private static boolean isRepeatingSchedule(DateRule repeatingPattern) {
        return repeatingPattern != null && repeatingPattern instanceof RepeatingPattern
                && ((RepeatingPattern)repeatingPattern).getInitialStartDate() != null;
    }

    private static final class TimeZoneDSTChangeHelper {
        boolean foundChange = false;
        boolean isDST;
        boolean isOriginalDateDST;
        boolean isNonDST = false;
        TimeZone timeZone;
        Calendar calendar;
        Calendar startCalendar;

        public TimeZoneDSTChangeHelper(CoverageTimeframe schedule, Date startDate) {
            // TimeZone.getTimeZone falls back to GMT for an unknown ID, which never switches DST.
            timeZone = TimeZone.getTimeZone(((RepeatingPattern)schedule.getRepeatingPattern()).timeZoneId);
            this.calendar = setCalendarDate(startDate);
            this.startCalendar = setCalendarDate(((RepeatingPattern)schedule.getRepeatingPattern()).getInitialStartDate());
            // Baseline DST state at the search start date. Later days are compared against it.
            this.isDST = isInDST();
            this.isOriginalDateDST = isInDST(startCalendar.getTime());
        }

        private Calendar setCalendarDate(Date startDate) {
            Calendar newCalendar = Calendar.getInstance(timeZone);
            newCalendar.setLenient(false);
            newCalendar.setTime(startDate);
            // Every day is sampled at 18:00 local time, so a switch is reported on the first day
            // whose 18:00 falls after it.
            newCalendar.set(Calendar.HOUR_OF_DAY, 18);
            newCalendar.set(Calendar.MINUTE, 0);
            newCalendar.set(Calendar.SECOND, 0);
            newCalendar.set(Calendar.MILLISECOND, 0);
            return newCalendar;
        }


        public boolean isInDST() {
            return calendar.getTimeZone().inDaylightTime(calendar.getTime()) ? true : false;
        }

        public boolean isInDST(Date date) {
            return calendar.getTimeZone().inDaylightTime(date) ? true : false;
        }

        // Moves one day ahead and returns true if the DST state differs from the initial one
        // and the day is not before the pattern's start day.
        public boolean moveOneDayAndCheckDSTChange() {
            moveCalendarOneDay();
            // A state change counts only on or after the pattern's initial start day, compared by
            // date alone.
            return isInDST() != this.isDST && DateTimeComparator.getDateOnlyInstance().compare(startCalendar.getTime(), calendar.getTime()) <= 0;
        }

        public void moveCalendarOneDay() {
            // Adding one calendar date keeps 18:00 local time across a switch, rather than adding
            // 24 hours.
            calendar.add(Calendar.DATE, 1);
        }
    }
}
