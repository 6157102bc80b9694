/*
 * Critical-priority response for one incident, grouped by incident, that is routed preferentially
 * to the node owning the source notification. Scoring asks the routing helper for that owner and
 * caches the answer on the message for later scoring calls.
 */
package com.mitebex.apex.component.communication.messages;

import com.mitebex.apex.component.communication.Commodity;
import com.mitebex.foundation.component.communication.MessageBusMessageImpl;
import com.mitebex.foundation.component.communication.RoutingCriteria;
import com.mitebex.foundation.component.communication.RoutingHelper;
import com.mitebex.foundation.component.communication.RoutingProperty;
import com.mitebex.foundation.type.Priority;

public class ProcessEventResponseMessage extends MessageBusMessageImpl {
    private String incident;
    private long sourceNotificationId;
    private Commodity interactionVariables;
    /**
     * Transient cache of the owner node id. It stays null while the helper finds no owner, so the
     * lookup repeats on every call.
     */
    private transient Long cachedId;

    public ProcessEventResponseMessage() {
    }

    public ProcessEventResponseMessage(String incident) {
        this.incident = incident;
        // For example, incident "I7" gives the group "ProcessEventResponseMessage:I7", which keeps
        // all responses for one incident together.
        this.setMessageGroup("ProcessEventResponseMessage:" + incident);
        this.setPriority(Priority.CRITICAL);
    }

    @Override
    public int scoreSubscriber(RoutingCriteria consumerProperties, RoutingHelper helper) {
        // Owner ranking happens only with a node id, a helper and more than one consumer;
        // otherwise every consumer scores 1, so a sole consumer still receives the message.
        String nodeIdStr = (String) consumerProperties.get(RoutingProperty.NODE_ID);

        // If ONLY node, use it.
        if (nodeIdStr != null && helper != null && helper.getNumberOfConsumers() > 1) {
            try {
                long registeredNodeId = Long.parseLong(nodeIdStr);
                if (cachedId == null) {
                    cachedId = helper.getNotificationOwnerId(sourceNotificationId);
                }

                // Example: consumer node "7" with owner 7 scores 3, while owner 9 or no owner
                // scores 1.
                if (cachedId == null || cachedId.longValue() != registeredNodeId) {
                    // everyone else gets default
                    return 1;
                }

                // this is the consumer that should get it.
                return 3;
            } catch (Exception ex) {
                // A non-numeric node id or a helper failure is logged and given the neutral score
                // 1.
                getLogger().error(ex.toString(), ex);
                return 1;
            }
        }
        return 1;
    }

    public Commodity getInteractionVariables() {
        return interactionVariables;
    }

    public void setInteractionVariables(Commodity interactionVariables) {
        this.interactionVariables = interactionVariables;
    }

    public long getSourceNotificationId() {
        return sourceNotificationId;
    }

    public void setSourceNotificationId(long sourceNotificationId) {
        this.sourceNotificationId = sourceNotificationId;
    }

    public String getIncident() {
        return incident;
    }
}
