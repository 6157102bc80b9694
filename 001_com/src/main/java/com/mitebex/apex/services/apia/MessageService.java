package com.mitebex.apex.services.apia;

import com.mitebex.apex.model.apia.OutboundMessage;

import java.util.List;

/**
 * MessageService - Queues outbound messages and hands them out to Agents.
 */
public interface MessageService
{
    /**
     * Enqueues a message for outbound messaging.
     * @param msg The message to be enqueued.
     */
    public void enqueue(OutboundMessage msg);
    /**
     * Dequeues up to a specific number of messages for a given Organization, Agent, and Services.
     * @param orgId The Organization ID to which the Agent belongs.
     * @param agent An identifier for the Agent requesting messages.
     * @param agentServices The services that the Agent is running.
     * @param maxMessages The maximum number of XML-formatted messages to obtain.
     * @return The XML-formatted messages, one String per message.
     */
    public List<String> dequeue(long orgId, String agent, String[] agentServices, int maxMessages);

    /**
     * Updates old messages for a given timeout, so that timed-out messages can be resent.
     *
     * @param timeoutCriterion The threshold for timing out a message
     */
    public void updateOldMessage(long timeoutCriterion);
    
    /**
     * Deletes old messages for a given timeout.
     *
     * @param timeoutCriterion The threshold for timing out a message
     * @return the messages that have timed out.
     */
    public List<OutboundMessage> deleteOldMessage(long timeoutCriterion);

}
