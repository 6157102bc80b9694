package com.mitebex.apex.component.communication.messages;

import com.mitebex.foundation.component.communication.MessageBusMessageImpl;

/**
 * A <code>DispatchNotificationMessage</code> is a shell for a <code>SendNotificationMessage</code>.
 *
 * @see SendNotificationMessage
 */
public class DispatchNotificationMessage extends MessageBusMessageImpl
{
    /**
     * The <code>SendNotificationMessage</code> this message wraps.
     */
    private SendNotificationMessage message;

    /**
     * Indicates if this message should be posted without any batching. Defaults to false.
     */
    private boolean immediatePost;

    /**
     * Constructs and initializes the message.
     * 
     * <p/>Marks this message as:
     * <ul>
     *  <li>non-persistent</li>
     *  <li>time to live of 3 hours</li>
     * </ul>
     *
     * @param message The <code>SendNotificationMessage</code> this message will wrap
     */
    public DispatchNotificationMessage(SendNotificationMessage message)
    {
        // The wrapped message must not be null; org ID and priority are read from it.
        this.message = message;

        setOrgId(message.getOrgId());

        // 10800000 ms is 3 hours, after which the bus may drop the message.
        setTimeToLive(10800000L);

        setTransient(true);

        setPriority(message.getPriority());
    }

    /**
     * Returns the <code>SendNotificationMessage</code> this message wraps.
     *
     *
     * @return the wrapped up message
     */
    public SendNotificationMessage getMessage()
    {
        return message;
    }

    public boolean isImmediatePost()
    {
        return immediatePost;
    }

    /**
     * Set to true if this message should be posted without any batching. 
     * @param immediatePost
     */
    public void setImmediatePost(boolean immediatePost)
    {
        this.immediatePost = immediatePost;
    }
}
