/*
 * Generate-notifications message with no extra state; both constructors pass straight to
 * GenerateNotificationsMessage, so only its type sets it apart.
 */
package com.mitebex.apex.component.communication.messages;

import java.util.Date;

/**
 * A <code>GenerateNotificationsMessage</code> that can be batched.
 */
public class BatchableGenerateNotificationsMessage extends GenerateNotificationsMessage
{

    public BatchableGenerateNotificationsMessage()
    {
        super();
    }

    public BatchableGenerateNotificationsMessage(long eventId, long sourceNotificationId, Date targetDate)
    {
        super(eventId, sourceNotificationId, targetDate);
    }
}
