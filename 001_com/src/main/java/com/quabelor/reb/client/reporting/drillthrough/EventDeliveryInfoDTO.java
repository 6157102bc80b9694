/*
 * Carries the summary fields of one event for a delivery drill-through as a serializable bean with
 * getters and setters. The start time is held twice, as a Date and as a display string, and the
 * two are set independently, so callers must keep them in step. Whether the event counts as an
 * application message is derived from the presentation id, not stored.
 */
package com.quabelor.reb.client.reporting.drillthrough;

import com.mitebex.apex.model.event.EventStatus;

import java.io.Serializable;
import java.util.Date;

public class EventDeliveryInfoDTO implements Serializable
{
    private static final long serialVersionUID = 1L; //Need to change this when the DTO changes significantly

    private long eventId;

    private EventStatus eventStatus;

    private String eventDomain;

    private String initiatorName;

    /**
     * Not a constructor argument. The full constructor sets it to false, and only
     * setWebServiceInitiated can turn it on.
     */
    private boolean webServiceInitiated;

    private Date eventStartTime;

    /**
     * Display form of eventStartTime, supplied by the caller; nothing here derives it from the
     * Date.
     */
    private String displayEventStartTime;

    private String eventEngineName;

    private String eventFormName;

    /**
     * Nullable on purpose, because its presence is what isApplicationMessage tests.
     */
    private Long presentationId;

    /**
     * Leaves every field at its default: eventId 0, webServiceInitiated false and all references
     * null. isApplicationMessage therefore returns false until a presentation id is set.
     */
    public EventDeliveryInfoDTO()
    {
    }

    public EventDeliveryInfoDTO(long eventId, EventStatus eventStatus, String eventDomain, String initiatorName,
            Date eventStartTime, String displayEventStartTime, String eventEngineName, String eventFormName, Long presentationId)
    {
        this.eventId = eventId;
        this.eventStatus = eventStatus;
        this.eventDomain = eventDomain;
        this.initiatorName = initiatorName;
        this.eventStartTime = eventStartTime;
        this.displayEventStartTime = displayEventStartTime;
        this.eventEngineName = eventEngineName;
        this.eventFormName = eventFormName;
        this.presentationId = presentationId;
        this.webServiceInitiated = false;
    }

    public EventStatus getEventStatus()
    {
        return eventStatus;
    }

    public void setEventStatus(EventStatus eventStatus)
    {
        this.eventStatus = eventStatus;
    }

    public String getInitiatorName()
    {
        return initiatorName;
    }

    public void setInitiatorName(String initiatorName)
    {
        this.initiatorName = initiatorName;
    }

    public String getDisplayEventStartTime()
    {
        return displayEventStartTime;
    }

    public void setDisplayEventStartTime(String displayEventStartTime)
    {
        this.displayEventStartTime = displayEventStartTime;
    }

    public Date getEventStartTime()
    {
        return eventStartTime;
    }

    public void setEventStartTime(Date eventStartTime)
    {
        this.eventStartTime = eventStartTime;
    }

    public String getEventEngineName()
    {
        return eventEngineName;
    }

    public void setEventEngineName(String eventEngineName)
    {
        this.eventEngineName = eventEngineName;
    }

    public String getEventFormName()
    {
        return eventFormName;
    }

    public void setEventFormName(String eventFormName)
    {
        this.eventFormName = eventFormName;
    }

    public long getEventId()
    {
        return eventId;
    }

    public void setEventId(long eventId)
    {
        this.eventId = eventId;
    }

    public String getEventDomain()
    {
        return eventDomain;
    }

    public void setEventDomain(String eventDomain)
    {
        this.eventDomain = eventDomain;
    }

    /**
     * True exactly when a presentation id is present: presentationId 42 gives true and null gives
     * false. Calling setPresentationId(null) turns the flag back off.
     */
    public boolean isApplicationMessage()
    {
        return presentationId != null;
    }

    public void setPresentationId(Long presentationId)
    {
        this.presentationId = presentationId;
    }

    public Long getPresentationId()
    {
        return this.presentationId;
    }

    public boolean isWebServiceInitiated()
    {
        return this.webServiceInitiated;
    }

    public void setWebServiceInitiated(boolean webServiceInitiated)
    {
        this.webServiceInitiated = webServiceInitiated;
    }
}
