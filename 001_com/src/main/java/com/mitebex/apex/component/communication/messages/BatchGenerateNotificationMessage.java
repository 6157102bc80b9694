package com.mitebex.apex.component.communication.messages;

import com.mitebex.foundation.component.communication.MessageBusMessageImpl;

import java.util.HashSet;
import java.util.Set;

/**
 * A BatchGenerateNotificationMessage contains a set of source notification ids
 * to be evaluated for generation.
 */
public class BatchGenerateNotificationMessage extends MessageBusMessageImpl
{
    /**
     * A set, so duplicate source notification IDs collapse; the setter may replace it with null.
     */
    private Set<Long> sourceNotificationIds = new HashSet<Long>();

    /**
     * Returns the live set, so callers can add IDs directly.
     */
    public Set<Long> getSourceNotificationIds()
    {
        return sourceNotificationIds;
    }

    public void setSourceNotificationIds(Set<Long> sourceNotificationIds)
    {
        this.sourceNotificationIds = sourceNotificationIds;
    }
}
