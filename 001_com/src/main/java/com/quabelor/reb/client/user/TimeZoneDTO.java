/*
 * Serializable holder pairing a time zone name with an org time zone id and an offset in minutes.
 */
package com.quabelor.reb.client.user;

import java.io.Serializable;

public class TimeZoneDTO implements Serializable {
    private static final long serialVersionUID = 1L;

    private String timeZone;
    /**
     * A Long, so it can stay null, whereas the int offset falls back to 0 when unset.
     */
    private Long orgTimeZoneId;
    private int timeZoneOffsetInMinutes;

    /**
     * Leaves both references null and the offset 0; the fields are then filled through the
     * setters.
     */
    public TimeZoneDTO() {
        super();
    }

    public TimeZoneDTO(String timeZone, Long orgTimeZoneId, int timeZoneOffsetInMinutes) {
        super();
        this.timeZone = timeZone;
        this.orgTimeZoneId = orgTimeZoneId;
        this.timeZoneOffsetInMinutes = timeZoneOffsetInMinutes;
    }

    public String getTimeZone() {
        return timeZone;
    }

    public void setTimeZone(String timeZone) {
        this.timeZone = timeZone;
    }

    public Long getOrgTimeZoneId() {
        return orgTimeZoneId;
    }

    public void setOrgTimeZoneId(Long orgTimeZoneId) {
        this.orgTimeZoneId = orgTimeZoneId;
    }

    public int getTimeZoneOffsetInMinutes() {
        return timeZoneOffsetInMinutes;
    }

    public void setTimeZoneOffsetInMinutes(int timeZoneOffsetInMinutes) {
        this.timeZoneOffsetInMinutes = timeZoneOffsetInMinutes;
    }
}
