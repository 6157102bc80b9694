/*
 * Checks ScheduleImplUtil's parsing of day names: two-letter and full names, in any case and with
 * spaces. It also checks the reverse lookup, hour:minute parsing to milliseconds, and the refusal
 * of an unknown day.
 */
package com.mitebex.apex.model.time;

import static org.junit.Assert.assertEquals;

import com.mitebex.apex.exceptions.AlarmPointInvalidArgumentException;

import java.util.Arrays;
import java.util.Calendar;

import org.junit.Test;

public class ScheduleImplUtilTest {

    @Test
    public void dayPatternsRoundTrip() {
        assertEquals(Arrays.asList(Calendar.MONDAY, Calendar.FRIDAY, Calendar.SUNDAY),
                ScheduleImplUtil.getJavaCalendarIntegerListFromWeekDayNames("MO, friday,su", ","));
        assertEquals("SA", ScheduleImplUtil.getWeekDayName(Calendar.SATURDAY));
        // 08:30 gives 8 × 3,600,000 + 30 × 60,000 = 30,600,000 ms.
        assertEquals(8L * 60 * 60 * 1000 + 30L * 60 * 1000, ScheduleImplUtil.parseHourMinute("08:30"));
    }

    @Test(expected = AlarmPointInvalidArgumentException.class)
    public void unknownDayIsRefused() {
        ScheduleImplUtil.getJavaCalendarIntegerListFromWeekDayNames("MO,XX", ",");
    }
}
