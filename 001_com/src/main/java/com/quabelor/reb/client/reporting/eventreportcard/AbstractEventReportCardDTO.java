/*
 * Shared base for the event report card DTOs. It makes them Serializable and gives subclasses
 * percentage rounding and a split of a minute count into days, hours and minutes; DeviceTotalDTO
 * and EventDeliveryDetailsDTO call these helpers.
 */
package com.quabelor.reb.client.reporting.eventreportcard;

import java.io.Serializable;

public abstract class AbstractEventReportCardDTO implements Serializable {
    
    private static final long serialVersionUID = 5504576093346932438L;
    
    protected static final int HOURS_PER_DAY = 24;
    protected static final int MINUTES_PER_HOUR = 60;
    
    protected static final float HUNDRED_PERCENT = 100f;
    protected static final float PERCENTAGE_ROUND_SCALE_ONE_DECIMAL_POINT = 10f;
    
    protected static final String ZERO = "0";
    protected static final String HUNDRED = "100";
    
    /**
     * Rounds a percentage to 1 decimal place
     */
    protected float roundToOneDecimalPoint(float percentage) {
        return round(percentage, PERCENTAGE_ROUND_SCALE_ONE_DECIMAL_POINT);
    }
    
    /**
     * Rounds a percentage to display with zero decimal place
     */
    protected int roundToZeroDecimalPoint(float percentage) {
        // Math.round on a float rounds halves upward, so 2.5 gives 3 and -2.5 gives -2.
        return Math.round(percentage);
    }

    
    /**
     * Round a float to value to a give scale
     */
    protected float round(float value, float scale) {
        // Scales the value up, rounds it to a whole number and scales it back down. With scale 10,
        // 12.34 becomes 123.4, rounds to 123, and 12.3 is returned.
        return (float) Math.round(value * scale) / scale;
    }
    
    /**
     * Returns {days, hours, minutes}, where a day is 1440 minutes. For 3725, the 2 whole days take
     * 2880 minutes; the 845 left give 14 hours with 5 minutes over, so the result is {2, 14, 5}.
     */
    protected long[] converToDayHourMinute(long durationinMinutes) {
        long[] timeArray = new long[3];
        timeArray[0] = durationinMinutes / (HOURS_PER_DAY * MINUTES_PER_HOUR);
        timeArray[1] = (durationinMinutes % (HOURS_PER_DAY * MINUTES_PER_HOUR)) / MINUTES_PER_HOUR;
        timeArray[2] = (durationinMinutes % (HOURS_PER_DAY * MINUTES_PER_HOUR)) % MINUTES_PER_HOUR;
        return timeArray;
    }
    
}
