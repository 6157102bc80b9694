package com.mitebex.apex.component.communication.messages;

import com.mitebex.foundation.component.communication.MessageBusMessage;

import java.util.List;

/**
 * An inbound event message carrying an incident ID and event IDs.
 */
public interface InboundEventMessage extends MessageBusMessage
{
    /**
     * Incident and event IDs are strings here, unlike the long IDs in the other event messages.
     */
    public abstract String getIncidentId();

    public abstract void setIncidentId(String incidentId);

    /**
     * Event IDs accumulate; there is no setter to replace them.
     */
    public abstract void addEventId(String eventId);
    
    public abstract List<String> getEventIds();
}
