package com.mitebex.apex.component.communication.messages;

import com.mitebex.foundation.component.communication.MessageContainerMessage;

import java.util.List;

/**
 * Contains a batch of <code>ProcessNotificationResponseMessage</code>
 */
public class BatchProcessNotificationResponseMessages extends MessageContainerMessage<ProcessNotificationResponseMessage>
{
    /**
     * Creates a new <code>BatchProcessNotificationResponseMessages</code> from the passed
     * <code>ProcessNotificationResponseMessage</code>s.
     *
     * @param messages the messages to batch up into this message
     */
    public BatchProcessNotificationResponseMessages(List<ProcessNotificationResponseMessage> messages)
    {
        // Each batched response is held by the container; batching only groups them into one bus
        // message.
        super(messages);
    }
}
