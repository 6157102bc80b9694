package com.mitebex.apex.component.communication.messages;

import java.util.List;

/**
 * A message reporting that notifications were delivered, so the related pending notifications
 * can be marked delivered.
 */
public class DeliverNotificationsMessage extends DelayableNotificationMessage
{
    private List<Long> notificationIds;

    public DeliverNotificationsMessage()
    {
        setMessageType(EventMessageType.DELIVER);
    }

    /**
     * Routes the message by its message group, which is the event ID, like the other event
     * messages.
     *
     * @param eventId the eventId
     */
    @Override
    public void setEventId(long eventId)
    {
        super.setEventId(eventId);
        this.setMessageGroup(String.valueOf(eventId));
    }

    public List<Long> getNotificationIds()
    {
        return notificationIds;
    }

    public void setNotificationIds(List<Long> notificationIds)
    {
        this.notificationIds = notificationIds;
    }
}
