package com.mitebex.apex.model.time;

import com.mitebex.apex.exceptions.AlarmPointInvalidArgumentException;
import com.mitebex.foundation.FoundationObject;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import net.fortuna.ical4j.model.WeekDay;

/**
 * Conversions between the java.util.Calendar day and month numbers, the iCalendar week days and the names
 * that schedules are written with (two letter day codes, "SU" to "SA", and hours:minutes durations).
 */
public final class ScheduleImplUtil {

    private static final WeekDay[] WEEK_DAYS = { WeekDay.SU, WeekDay.MO, WeekDay.TU, WeekDay.WE, WeekDay.TH, WeekDay.FR, WeekDay.SA };

    private static final long MILLIS_IN_MINUTE = 60L * 1000L;
    private static final long MILLIS_IN_HOUR = 60L * MILLIS_IN_MINUTE;

    private ScheduleImplUtil() {
    }

    /**
     * @param calendarDay a day of week as java.util.Calendar numbers it (Calendar.SUNDAY is 1)
     */
    public static WeekDay getWeekDayOfJavaCalendarInteger(Integer calendarDay) {
        if (calendarDay == null || calendarDay < Calendar.SUNDAY || calendarDay > Calendar.SATURDAY) {
            throw new AlarmPointInvalidArgumentException(FoundationObject.logString(LogMessages.INVALID_WEEKDAY, calendarDay));
        }
        return WEEK_DAYS[calendarDay - Calendar.SUNDAY];
    }

    public static Integer getJavaCalendarIntegerOfWeekDay(WeekDay weekDay) {
        if (weekDay == null) {
            throw new AlarmPointInvalidArgumentException(FoundationObject.logString(LogMessages.NULL_WEEKDAY));
        }
        return WeekDay.getCalendarDay(weekDay);
    }

    /**
     * @return the two letter code of the day ("SU" for Calendar.SUNDAY)
     */
    public static String getWeekDayName(Integer calendarDay) {
        return getWeekDayOfJavaCalendarInteger(calendarDay).getDay();
    }

    /**
     * @param names day codes or day names (only their first two letters count, in any case), split by the separator
     * @return the java.util.Calendar numbers of the days
     */
    public static List<Integer> getJavaCalendarIntegerListFromWeekDayNames(String names, String separator) {
        if (names == null) {
            throw new AlarmPointInvalidArgumentException(FoundationObject.logString(LogMessages.INVALID_WEEKDAYL));
        }
        List<Integer> days = new ArrayList<Integer>();
        for (String name : names.split(java.util.regex.Pattern.quote(separator))) {
            String code = name.trim().toUpperCase(Locale.ENGLISH);
            if (code.isEmpty()) {
                continue;
            }
            if (code.length() < 2) {
                throw new AlarmPointInvalidArgumentException(FoundationObject.logString(LogMessages.INVALID_WEEKDAY, name));
            }
            WeekDay day = null;
            for (WeekDay candidate : WEEK_DAYS) {
                if (candidate.getDay().equals(code.substring(0, 2))) {
                    day = candidate;
                }
            }
            if (day == null) {
                throw new AlarmPointInvalidArgumentException(FoundationObject.logString(LogMessages.INVALID_WEEKDAY, name));
            }
            days.add(getJavaCalendarIntegerOfWeekDay(day));
        }
        return days;
    }

    /**
     * @param month a month as java.util.Calendar numbers it (0 is January)
     * @return the English name of the month
     */
    public static String getMonthName(int month) {
        if (month < Calendar.JANUARY || month > Calendar.DECEMBER) {
            throw new AlarmPointInvalidArgumentException(FoundationObject.logString(LogMessages.INVALID_MOUTH, month));
        }
        return new DateFormatSymbols(Locale.ENGLISH).getMonths()[month];
    }

    /**
     * @param hourMinute a duration written hours:minutes ("08:30")
     * @return the duration in milliseconds
     */
    public static long parseHourMinute(String hourMinute) {
        if (hourMinute == null || hourMinute.trim().isEmpty()) {
            throw new AlarmPointInvalidArgumentException(FoundationObject.logString(LogMessages.INVALID_DUR_STR));
        }
        String[] parts = hourMinute.trim().split(":");
        try {
            if (parts.length != 2) {
                throw new NumberFormatException(hourMinute);
            }
            return Integer.parseInt(parts[0].trim()) * MILLIS_IN_HOUR + Integer.parseInt(parts[1].trim()) * MILLIS_IN_MINUTE;
        } catch (NumberFormatException e) {
            throw new AlarmPointInvalidArgumentException(FoundationObject.logString(LogMessages.INVALID_DUR_STR_1));
        }
    }
}
