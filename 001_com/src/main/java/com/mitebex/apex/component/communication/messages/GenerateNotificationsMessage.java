package com.mitebex.apex.component.communication.messages;

import java.util.Date;

/**
 * A <code>GenerateNotificationsMessage</code> is a message that triggers
 * the evaluation of a source notification for generation.
 */
public class GenerateNotificationsMessage extends DelayableNotificationMessage
{
    private long sourceNotificationId;

    public GenerateNotificationsMessage()
    {
    }

    /**
     * Creates a new <code>GenerateNotificationsMessage</code> for the specified
     * event and source notification ID.
     *
     * @param eventId the event ID
     * @param sourceNotificationId the source notification
     * @param targetDate the target date; NOW if null
     */
    public GenerateNotificationsMessage(long eventId, long sourceNotificationId, Date targetDate)
    {
        // Sets the event first, then the type, the source and a target date that defaults to now
        // when null.
        setEventId(eventId);
        setMessageType(EventMessageType.NOTIFY);
        setSourceNotificationId(sourceNotificationId);
        setTargetDate(targetDate);
    }

    /**
     * The notification ID to evaluate to see if notifications can <b>now</b> be generated.
     *
     * Note: This method <i>could</i> return <code>0</code>.
     * 
     * @return sourceNotificationId the notification ID
     */
    public long getSourceNotificationId()
    {
        // Zero when built with the no-arg constructor, which never sets it.
        return sourceNotificationId;
    }

    /**
     * Private, so the source is fixed at construction.
     */
    private void setSourceNotificationId(long sourceNotificationId)
    {
        this.sourceNotificationId = sourceNotificationId;
    }
}
