/*
 * Carries an incident id and a list of event ids over the message bus, and scores each subscriber
 * for delivery. A static target URL, shared by every instance in the JVM, pins delivery to one
 * subscriber while it is set. While it is null, each scoring call draws a fresh random score so
 * that messages spread across subscribers.
 */
package com.mitebex.apex.component.communication.messages;

import com.mitebex.foundation.component.communication.MessageBusMessageImpl;
import com.mitebex.foundation.component.communication.RoutingCriteria;
import com.mitebex.foundation.component.communication.RoutingProperty;

import java.util.ArrayList;
import java.util.List;

public class InboundEventMessageImpl extends MessageBusMessageImpl implements InboundEventMessage {
    private List<String> eventIds;
    private String incidentId;
    /**
     * Replaced with a new draw on every scoreSubscriber call.
     */
    private double random = Math.random();
    /**
     * Static, so setting it changes scoring for all instances; setting it back to null restores
     * random spreading.
     */
    private static String targetedSubscriberURL;

    public static void setTargetedSubscriberURL(String targetedSubscriberURL) {
        InboundEventMessageImpl.targetedSubscriberURL = targetedSubscriberURL;
    }

    @Override
    public void addEventId(String eventId) {
        getEventIds().add(eventId);
    }

    @Override
    public List<String> getEventIds() {
        // Created on first use, so addEventId and toString work even when no event id was ever
        // added.
        if (eventIds == null) {
            eventIds = new ArrayList<String>();
        }
        return eventIds;
    }

    @Override
    public String getIncidentId() {
        return incidentId;
    }

    @Override
    public void setIncidentId(String incidentId) {
        this.incidentId = incidentId;
    }

    @Override
    public int scoreSubscriber(RoutingCriteria subscriberProperties) {
        if (subscriberProperties == null) {
            return 0;
        }
        // A subscriber with no bus URL scores 0 in both targeted and random mode.
        String subscriberURL = (String) subscriberProperties.get(RoutingProperty.MESSAGE_BUS_URL);
        if (subscriberURL == null) {
            return 0;
        }
        if (targetedSubscriberURL != null) {
            // The match ignores case; the target scores 1 and every other subscriber scores 0.
            if (targetedSubscriberURL.equalsIgnoreCase(subscriberURL)) {
                return 1;
            }
            return 0;
        }
        // spread messages across subscribers with a random score
        setRandom(Math.random());
        // Math.random is in [0,1), so dscore is in [0,100). For example, 0.42 gives a score of 42,
        // while 0.005 gives 0.5 and the score stays 1, so results run from 1 to 99.
        double dscore = getRandom() * 100;
        int score = 1;
        if (dscore > 1) {
            score = (int) (score * dscore);
        }
        return score;
    }

    @Override
    public String toString() {
        StringBuffer buffer = new StringBuffer();
        buffer.append("Incident: [");
        buffer.append(incidentId);
        buffer.append("] Event: ");
        // Example: incident "A" with events e1 and e2 renders as "Incident: [A] Event: [e1][e2]".
        // A null incident prints as "null".
        List<String> ids = getEventIds();
        for (String eventId : ids) {
            buffer.append("[");
            buffer.append(eventId);
            buffer.append("]");
        }
        return buffer.toString();
    }

    private void setRandom(double random) {
        this.random = random;
    }

    private double getRandom() {
        return random;
    }
}
