/*
 * Builds a system health message of the NODE_CLOCK_OFF_SYNC type that is marked transient and
 * carries one delay value.
 */
package com.mitebex.apex.services.messaging;

import com.mitebex.apex.component.communication.messages.SystemHealthMessage;
import com.mitebex.apex.component.monitor.health.HealthNotificationType;

public class NodeClockOffSyncMessage extends SystemHealthMessage
{
    private long delay;

    public NodeClockOffSyncMessage(long delay)
    {
        super(HealthNotificationType.NODE_CLOCK_OFF_SYNC);
        this.delay = delay;
        setTransient(true);
    }

    @Override
    public String[] getAmplifyingInfo()
    {
        // Renders the delay as a decimal string in a one-element array, so a delay of 250 becomes
        // {"250"}.
        return new String[] { Long.toString(delay) };
    }
}
