/*
 * Contract for a queue of outbound messages, with enqueue, capped dequeue by license, instance and
 * message type, and timestamp-based update or removal of old entries.
 */
package com.mitebex.apex.dao;

import com.mitebex.apex.model.apia.OutboundMessage;

import java.util.List;

public interface APIAOutboundQueueDAO
{

    void enqueue(OutboundMessage outboundMessage);

    List<String> dequeue(final long licenseId, final String instanceId, final String[] messageTypes,
        final int maxCount);

    void updateOldMessage(final long timestamp);

    public List<OutboundMessage> deleteOldMessage(final long timestamp);
}
