/*
 * Serializable view of an event's delivery timing: the initiator name, the start as a Date and as
 * separate date and time strings, the elapsed time, the duration, the delivery time taken, and the
 * viewer's time zone id. The full constructor also splits the duration and the delivery time into
 * day, hour and minute parts using the base class helper. The getters return those precomputed
 * arrays. The no-argument constructor leaves the arrays and strings null and the numbers zero.
 */
package com.quabelor.reb.client.reporting.eventreportcard;

import java.util.Date;

public class EventDeliveryDetailsDTO extends AbstractEventReportCardDTO {

    private static final long serialVersionUID = -2806393423471722788L;
    
    private String initiatorName;
    private Date startDateTime;
    private String startDate;
    private String startTime;
    private long timeElapsedInMinutes;
    private long durationInMinutes;
    private long[] durationInDayHourMinute;
    private long deliveryTimeTakenInMinutes;
    private long[] deliveryTimeTakenInDayHourMinute;
    private String loginUserTimeZoneId;
    
    public EventDeliveryDetailsDTO() {
    }
    
    public EventDeliveryDetailsDTO(String loginUserTimeZoneId,
            String initiatorName, Date startDateTime, String startDate, String startTime,
            long timeElapsedInMinutes, long durationInMinutes,
            long deliveryTimeTakenInMinutes) {
        this.initiatorName = initiatorName;
        this.startDateTime = startDateTime;
        this.startDate = startDate;
        this.startTime = startTime;
        this.timeElapsedInMinutes = timeElapsedInMinutes;
        this.durationInMinutes = durationInMinutes;
        this.deliveryTimeTakenInMinutes = deliveryTimeTakenInMinutes;
        this.loginUserTimeZoneId = loginUserTimeZoneId;
        
        // Both splits are computed once, from the minute values passed in; a duration of 1500
        // minutes becomes {1, 1, 0}. Negative input gives negative parts because Java's remainder
        // keeps the dividend's sign: -90 becomes {0, -1, -30}.
        durationInDayHourMinute = converToDayHourMinute(durationInMinutes);
        deliveryTimeTakenInDayHourMinute = converToDayHourMinute(deliveryTimeTakenInMinutes);
    }
    

    @Override
    public String toString() {
        StringBuilder result = new StringBuilder("\nEventDeliveryDetailsDTO: \n");
        result.append("initiatorName: ").append(initiatorName).append("\n");
        result.append("startDateTime: ").append(startDateTime).append("\n");
        result.append("startDate: ").append(startDate).append("\n");
        result.append("startTime: ").append(startTime).append("\n");
        result.append("timeElapsedInMinutes: ").append(timeElapsedInMinutes).append("\n");
        result.append("durationInMinutes: ").append(durationInMinutes).append("\n");
        result.append("deliveryTimeTakenInMinutes: ").append(deliveryTimeTakenInMinutes).append("\n");
        result.append("loginUserTimeZoneId: ").append(loginUserTimeZoneId).append("\n");
        result.append("durationInDayHourMinute: ").append(durationInDayHourMinute).append("\n");
        result.append("deliveryTimeTakenInDayHourMinute: ").append(deliveryTimeTakenInDayHourMinute).append("\n");
        
        return result.toString();
    }

    
    public String getInitiatorName() {
        return initiatorName;
    }

    public Date getStartDateTime() {
        return startDateTime;
    }

    public String getStartTime() {
        return startTime;
    }

    public long getTimeElapsedInMinutes() {
        return timeElapsedInMinutes;
    }

    public long getDurationInMinutes() {
        return durationInMinutes;
    }

    public long getDeliveryTimeTakenInMinutes() {
        return deliveryTimeTakenInMinutes;
    }

    
    public String getStartDate() {
        return startDate;
    }

    
    public String getLoginUserTimeZoneId() {
        return loginUserTimeZoneId;
    }

    
    /**
     * Returns the stored array itself, so a caller writing into it changes this object's value;
     * the same holds for the delivery time array below.
     */
    public long[] getDurationInDayHourMinute() {
        return durationInDayHourMinute;
    }

    
    public long[] getDeliveryTimeTakenInDayHourMinute() {
        return deliveryTimeTakenInDayHourMinute;
    }
}
