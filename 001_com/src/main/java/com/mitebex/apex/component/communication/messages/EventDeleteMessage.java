/*
 * Requests deletion of events under an incident, carrying a list of event ids, the acting user and
 * an origin that defaults to "MGT_SYS". scoreSubscriber routes toward the consumer on the node
 * that owns the first listed event, scoring it 3 and all others 1. The owner id is cached in a
 * transient field, so it is looked up again after the message is transported. The id list is
 * created lazily, so every constructor and adder can append through getEventIds.
 */
package com.mitebex.apex.component.communication.messages;

import com.mitebex.apex.model.event.Event;
import com.mitebex.foundation.component.communication.MessageBusMessageImpl;
import com.mitebex.foundation.component.communication.RoutingCriteria;
import com.mitebex.foundation.component.communication.RoutingHelper;
import com.mitebex.foundation.component.communication.RoutingProperty;

import java.util.ArrayList;
import java.util.List;

/**
 * Requests that an event and its notifications be deleted.
 */
public class EventDeleteMessage extends MessageBusMessageImpl
{
    private String incident;
    private List<Long> eventIds;
    private String lastActionUser;
    
    // transient - only needed locally
    private transient Long cachedId;

    private String origin = "MGT_SYS";

    public EventDeleteMessage()
    {
    }

    public EventDeleteMessage(String incident)
    {
        this.incident = incident;
    }
    
    public EventDeleteMessage (String incident, long eventId)
    {
        this.incident = incident;
        // getEventIds creates the list on first use, so this adds to an empty list.
        getEventIds().add(eventId);
    }
    
    public EventDeleteMessage (Event evt)
    {
        this.incident = evt.getIncidentId();
        getEventIds().add(evt.getId());
    }

    public void addEventId(long eventId)
    {
        getEventIds().add(eventId);
    }

    @Override
    public int scoreSubscriber(RoutingCriteria consumerProperties, RoutingHelper helper)
    {
        String nodeIdStr = consumerProperties.get(RoutingProperty.NODE_ID);
        // An empty id list, missing NODE_ID or missing helper skips the lookup and scores 1.
        if (nodeIdStr != null && helper != null && !getEventIds().isEmpty())
        {
            if (helper.getNumberOfConsumers() > 1)
            {
                try
                {
                    long registeredNodeId = Long.parseLong(nodeIdStr);
                    if (cachedId == null)
                    {
                        // Only the first event's owner is used, even when several events are
                        // listed.
                        cachedId = helper.getEventOwnerId(getEventIds().get(0));
                    }
                    
                    // Parse or lookup exceptions are swallowed without logging and fall through to
                    // score 1.
                    if (cachedId != null && cachedId == registeredNodeId)
                    {
                        return 3;
                    }
                }
                catch(Exception ex)
                {
                }
            }
        }
        
        return 1;
    }
    
    /**
     * Retrieves the incident.
     * 
     * @return the incident
     */
    public String getIncident()
    {
        return this.incident;
    }

    /**
     * Retrieves the event IDs to delete.
     * 
     * @return the ids of the events to be deleted
     */
    public List<Long> getEventIds()
    {
        // A null list is replaced here, so callers never receive null and additions are kept on
        // the message.
        if (this.eventIds == null)
        {
            this.eventIds = new ArrayList<Long>();
        }
        
        return this.eventIds;
    }

    public void setLastActionUser(String lastActionUser)
    {
        // Null or empty names are ignored, keeping any earlier value.
        if (lastActionUser != null && !lastActionUser.isEmpty())
        {
            this.lastActionUser = lastActionUser;
        }
    }
    
    public String getLastActionUser()
    {
        return this.lastActionUser;
    }

    /**
     * Overwrites the "MGT_SYS" default; null is stored as given.
     */
    public void setOrigin(String origin)
    {
        this.origin = origin;
    }

    public String getOrigin()
    {
        return origin;
    }
    
}
