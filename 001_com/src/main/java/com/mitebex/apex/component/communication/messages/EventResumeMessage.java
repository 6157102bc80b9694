/*
 * Resume request for one event; owner-node routing comes from AbstractEventOwnerMessage, and the
 * constructor raises the priority to HIGH.
 */
package com.mitebex.apex.component.communication.messages;

import com.mitebex.foundation.type.Priority;

/**
 * Requests that an event be resumed.
 */
public class EventResumeMessage extends AbstractEventOwnerMessage
{
    public EventResumeMessage(String incident, long eventId, String lastActionUser)
    {
        super(incident, eventId, lastActionUser);
        this.setPriority(Priority.HIGH);
    }
}
