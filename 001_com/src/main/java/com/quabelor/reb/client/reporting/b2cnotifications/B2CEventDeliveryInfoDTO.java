/*
 * Serializable holder for one event's delivery details: its id, its start time as a Date, a
 * separate display string for that time, and the engine and form names. The display string is
 * stored on its own and is not derived from eventStartTime here, so callers that set one must also
 * set the other to keep the two in step.
 */
package com.quabelor.reb.client.reporting.b2cnotifications;

import java.io.Serializable;
import java.util.Date;

public class B2CEventDeliveryInfoDTO implements Serializable{
    private static final long serialVersionUID = -3405053047169397868L;
    private long eventId;
    private Date eventStartTime;
    private String displayEventStartTime;
    private String eventEngineName;
    private String eventFormName;

    public long getEventId() {
        return eventId;
    }

    public void setEventId(long eventId) {
        this.eventId = eventId;
    }

    public Date getEventStartTime() {
        return eventStartTime;
    }

    public void setEventStartTime(Date eventStartTime) {
        this.eventStartTime = eventStartTime;
    }

    public String getDisplayEventStartTime() {
        return displayEventStartTime;
    }

    public void setDisplayEventStartTime(String displayEventStartTime) {
        this.displayEventStartTime = displayEventStartTime;
    }

    public String getEventEngineName() {
        return eventEngineName;
    }

    public void setEventEngineName(String eventEngineName) {
        this.eventEngineName = eventEngineName;
    }

    public String getEventFormName() {
        return eventFormName;
    }

    public void setEventFormName(String eventFormName) {
        this.eventFormName = eventFormName;
    }
}
