package com.mitebex.apex.model.messaging;

/**
 * Defines the protocol for the callback of response data.
 *
 */
public enum CallbackProtocol {
    /** No callback */ 
    NONE, 
    /** Callback through a webhook */
    WEBHOOK,
    /** Standard HTTP Call Back */ 
    HTTP,
    /**
     * Has no comment of its own, unlike the other constants.
     */
    IA;
}
