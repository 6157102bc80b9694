package com.mitebex.apex.component.communication.messages;

import com.mitebex.apex.component.monitor.health.HealthNotificationType;

/**
 * This message is posted to the system health when the audit event
 * queue is now below the blocking threshold.
 */
public class AuditEventsUnblockingMessage extends SystemHealthMessage
{
    /**
     * The threshold that was breached when blocking began; reported back when the queue recovers.
     */
    private int thresholdSeconds;

    /**
     * Creates a new <code>AuditEventsUnblockingMessage</code> for the specified node.
     *
     * @param node the node, used as the message group
     * @param threshold the threshold that was breached
     */
    public AuditEventsUnblockingMessage(String node, int threshold)
    {
        super(HealthNotificationType.AUDIT_EVENTS_UNBLOCKING);

        this.thresholdSeconds = threshold;

        setTransient(true);
        // Same node group as the blocking message, so the pair stay ordered.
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
     * Posted at once so the recovery follows its blocking alert without delay.
     */
    @Override
    public boolean isImmediatePost()
    {
        return true;
    }
}
