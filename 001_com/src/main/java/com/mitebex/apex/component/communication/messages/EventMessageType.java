package com.mitebex.apex.component.communication.messages;

/**
 * Enumeration of the types of event messages.
 */
public enum EventMessageType
{
    /**
     * Values are the types a DelayableNotificationMessage can carry.
     */
    NOTIFY,
    DELINK,
    DELINK_EXCEPT,
    DELETE,
    DELIVER,
    REQUEUE;
}
