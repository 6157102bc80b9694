/*
 * Base for messages that act on one event, carrying the incident, event id and acting user, and
 * steering routing toward the consumer on the node that owns the event. scoreSubscriber gives 3 to
 * a consumer whose NODE_ID matches the owner node found through the routing helper and 1 to all
 * others. The owner id is looked up at most once per successful lookup and cached on the message
 * for later scoring calls.
 */
package com.mitebex.apex.component.communication.messages;

import com.mitebex.foundation.component.communication.MessageBusMessageImpl;
import com.mitebex.foundation.component.communication.RoutingCriteria;
import com.mitebex.foundation.component.communication.RoutingHelper;
import com.mitebex.foundation.component.communication.RoutingProperty;

/**
 * Abstract class for event suspend and resume
 */
public abstract class AbstractEventOwnerMessage extends MessageBusMessageImpl
{
    private String incident;
    private long eventId;
    private String lastActionUser;

    // cached owner node of the event
    private Long nodeId;

    protected AbstractEventOwnerMessage(String incident, long eventId, String lastActionUser)
    {
        this.incident = incident;
        this.eventId = eventId;
        this.lastActionUser = lastActionUser;
    }
    
    public String getIncident()
    {
        return incident;
    }
    
    public long getEventId()
    {
        return eventId;
    }
    
    public String getLastActionUser()
    {
        return lastActionUser;
    }

    /**
     * Scores the consumer on the node that owns the event higher than the others.
     */
    @Override
    public int scoreSubscriber(RoutingCriteria consumerProperties, RoutingHelper helper)
    {
        String nodeIdStr = consumerProperties.get(RoutingProperty.NODE_ID);
        if (nodeIdStr != null && helper != null)
        {
            // With a single consumer there is no choice to make, so the owner lookup is skipped
            // and 1 is returned.
            if (helper.getNumberOfConsumers() > 1)
            {
                try
                {
                    long registeredNodeId = Long.parseLong(nodeIdStr);
                    // Only a non-null owner is kept; a null result is looked up again on the next
                    // scoring call.
                    if (nodeId == null)
                    {
                        nodeId = helper.getEventOwnerId(getEventId());
                    }
                    
                    // The null check guards unboxing; the Long is unboxed, so the ids compare by
                    // value, e.g. owner 7 and NODE_ID "7" score 3.
                    if (nodeId != null && nodeId == registeredNodeId)
                    {
                        return 3;
                    }
                }
                catch(Exception ex)
                {
                    // Parse or lookup failures are logged and fall through to score 1, so the
                    // message still reaches a consumer.
                    getLogger().error(ex.toString(), ex);
                }
            }
        }
        return 1;
    }
}
