/*
 * Builds two fixed date windows. The on-call window starts at the moment of construction and the
 * schedule window starts at the caller's date; each ends where UserScheduleServiceImpl.calcEndDate
 * puts it. Both windows are computed once in the constructor, and every window returned reads the
 * same final fields.
 */
package com.quabelor.reb.services.user;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

class DateWindowFactory {
    private final Date onCall_start;
    private final Date onCall_end;
    private final Date shift_start;
    private final Date shift_end;

    public DateWindowFactory(TimeZone userTimeZone, Date startDate, int scheduleInterval) {
        // The time zone does not change the instant returned, so this is simply the current time;
        // the zone matters only to calcEndDate.
        onCall_start = Calendar.getInstance(userTimeZone).getTime();
        onCall_end = UserScheduleServiceImpl.calcEndDate(onCall_start, userTimeZone, scheduleInterval);
        shift_start = startDate;
        shift_end = UserScheduleServiceImpl.calcEndDate(startDate, userTimeZone, scheduleInterval);
    }

    public DateWindowFactory(TimeZone userTimeZone, Date startDate) {
        onCall_start = Calendar.getInstance(userTimeZone).getTime();
        onCall_end = UserScheduleServiceImpl.calcEndDate(onCall_start, userTimeZone);
        shift_start = startDate;
        shift_end = UserScheduleServiceImpl.calcEndDate(startDate, userTimeZone);
    }


    public DateWindow getOnCallDateWindow() {
        return new DateWindow() {
            @Override
            public Date getStartDate() {
                return onCall_start;
            }

            @Override
            public Date getEndDate() {
                return onCall_end;
            }
        };
    }

    public DateWindow getScheduleDateWindow() {
        return new DateWindow() {
            @Override
            public Date getStartDate() {
                return shift_start;
            }

            @Override
            public Date getEndDate() {
                return shift_end;
            }
        };
    }
}
