/*
 * Names one incident. Consumers whose routing criteria list that incident id score 2 and all
 * others score 1, so any consumer can still take the message.
 */
package com.mitebex.apex.component.communication.messages;

import com.mitebex.foundation.component.communication.MessageBusMessageImpl;
import com.mitebex.foundation.component.communication.RoutingCriteria;
import com.mitebex.foundation.component.communication.RoutingProperty;

@Deprecated
public class IncidentDeleteMessage extends MessageBusMessageImpl {
    private String incident;

    public IncidentDeleteMessage() {
    }

    public IncidentDeleteMessage(String incident) {
        this.incident = incident;
    }

    @Override
    public int scoreSubscriber(RoutingCriteria consumerProperties) {
        // The criteria must not be null, because contains is called on them directly.
        if (consumerProperties.contains(RoutingProperty.INCIDENT_ID, incident)) {
            return 2;
        } else {
            return 1;
        }
    }

    public String getIncident() {
        return incident;
    }
}
