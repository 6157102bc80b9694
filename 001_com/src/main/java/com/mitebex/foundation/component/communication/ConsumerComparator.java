package com.mitebex.foundation.component.communication;

import java.util.Comparator;

/**
 * Sorts descending by score so the best matching consumer comes first, e.g. scores 2, 1, 0 for a
 * URL match, a normal match and no match.
 */
class ConsumerComparator implements Comparator<MessageBusComponentDescriptor> {

    public ConsumerComparator(MessageBusMessage message) {
        setMessage(message);
    }

    public ConsumerComparator(MessageBusMessage message, int numberConsumers) {
        this(message);
        this.numberConsumers = numberConsumers;
    }

    /**
     * Tells a message how many consumers compete for it. The bus itself knows no owner of a
     * notification or an event, so those lookups answer null (owner unknown).
     */
    public RoutingHelper getRoutingHelper() {
        return new RoutingHelper() {
            public int getNumberOfConsumers() {
                return numberConsumers;
            }

            public Long getNotificationOwnerId(long taskNotificationId) {
                return null;
            }

            public Long getEventOwnerId(long taskEventId) {
                return null;
            }
        };
    }

    public int compare(MessageBusComponentDescriptor component1,
                       MessageBusComponentDescriptor component2) {
        // Each comparison rescores both descriptors against the same message, so a sort calls
        // scoreSubscriber about twice per comparison.
        int component1Score = getMessage().scoreSubscriber(component1.getRoutingCriteria());
        int component2Score = getMessage().scoreSubscriber(component2.getRoutingCriteria());

        if (component1Score > component2Score)
            return -1;
        else if (component1Score < component2Score)
            return 1;
        // equal
        else
            return 0;
    }

    private MessageBusMessage getMessage() {
        return message;
    }

    /**
     * Input message, acts as a criteria by which to score the routing criteria.
     * @param message See #getMessage()
     */
    private void setMessage(MessageBusMessage message) {
        this.message = message;
    }

    private MessageBusMessage message;

    private int numberConsumers;
}
