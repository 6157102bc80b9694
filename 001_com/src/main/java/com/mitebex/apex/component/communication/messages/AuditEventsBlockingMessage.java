package com.mitebex.apex.component.communication.messages;

import com.mitebex.apex.component.monitor.health.HealthNotificationType;

/**
 * This message is posted to the system health when the audit event
 * queue becomes too large.
 */
public class AuditEventsBlockingMessage extends SystemHealthMessage
{
    /**
     * Sent as the single amplifying value.
     */
    private int thresholdSeconds;

    /**
     * Creates a new <code>AuditEventsBlockingMessage</code> for the specified node.
     *
     * @param node the node, used as the message group
     * @param threshold the threshold that was breached
     */
    public AuditEventsBlockingMessage(String node, int threshold)
    {
        // The type decides which health notification is raised for this message.
        super(HealthNotificationType.AUDIT_EVENTS_BLOCKING);

        this.thresholdSeconds = threshold;

        setTransient(true);
        // Grouping by node keeps health messages from one node together.
        setMessageGroup(node);
    }

    /**
     * @see com.mitebex.apex.component.communication.messages.SystemHealthMessage#getAmplifyingInfo()
     */
    @Override
    public String[] getAmplifyingInfo()
    {
        return new String[] {String.valueOf(thresholdSeconds)};
    }

    /**
     * Posted at once rather than batched, since blocking needs prompt attention.
     */
    @Override
    public boolean isImmediatePost()
    {
        return true;
    }
}
