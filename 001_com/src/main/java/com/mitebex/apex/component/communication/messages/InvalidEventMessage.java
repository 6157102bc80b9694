/*
 * Health notification of type INVALID_EVENT_RECEIVED that records the company, event domain and
 * incident an invalid event arrived with.
 */
package com.mitebex.apex.component.communication.messages;

import com.mitebex.apex.component.monitor.health.HealthNotificationType;

public class InvalidEventMessage extends SystemHealthMessage {
    private final String company, eventDomain, incidentId;

    public InvalidEventMessage(String company, String eventDomain,
                               String incidentId) {
        super(HealthNotificationType.INVALID_EVENT_RECEIVED);
        this.company = company;
        this.eventDomain = eventDomain;
        this.incidentId = incidentId;
    }

    @Override
    public String[] getAmplifyingInfo() {
        // The order is fixed as company, event domain, incident id; null fields show up as null
        // entries.
        return new String[]{this.company, this.eventDomain, this.incidentId};
    }

    public String getEventDomain() {
        return eventDomain;
    }

    public String getIncidentID() {
        return incidentId;
    }
}
