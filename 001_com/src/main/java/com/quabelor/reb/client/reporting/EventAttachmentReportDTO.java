/*
 * Groups the attachments of one event under that event's id. Both values come only from setters,
 * and the list is stored and returned by reference, null until set.
 */
package com.quabelor.reb.client.reporting;

import java.io.Serializable;
import java.util.List;

/**
 * 
 * @Description:This DTO represents a list of attachments for a single event
 */
public class EventAttachmentReportDTO implements Serializable{
    private static final long serialVersionUID = 7441674656635026592L;

    /**
     * Nothing checks that this matches the eventId of the attachments in the list.
     */
    private long eventId;

    private List<EventAttachmentDTO> attachments;

    public long getEventId() {
        return eventId;
    }

    public void setEventId(long eventId) {
        this.eventId = eventId;
    }

    public List<EventAttachmentDTO> getAttachments() {
        return attachments;
    }

    public void setAttachments(List<EventAttachmentDTO> attachments) {
        this.attachments = attachments;
    }
}
