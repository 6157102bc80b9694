/*
 * Pairs an annotation id with an event id; the UUID is held as text and parsed back by getId, and
 * ID and EVENT_ID match the field names.
 */
package com.mitebex.apex.services.reportstatus.model.eventannotation;

import java.util.UUID;

public class EventAnnotationEvent {
    public static final String ID = "id";
    public static final String EVENT_ID = "eventId";
    
    private String id;
    private Long eventId;
    
    public EventAnnotationEvent(UUID id, Long eventId) {
        this.id = id == null ? null : id.toString();
        this.eventId = eventId;
    }

    public UUID getId() {
        return id == null ? null : UUID.fromString(id);
    }

    public Long getEventId() {
        return eventId;
    }
    
}
