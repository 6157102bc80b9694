package com.mitebex.foundation.component.communication;

/**
 * Represents the status of the message
 */
public enum MessageStatus {

    /**
     * The states are NORMAL, THROTTLED and RECOVERING.
     */
    NORMAL,

    THROTTLED,

    RECOVERING
}
