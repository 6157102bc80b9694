package com.mitebex.apex.component.notification.resolution.engine;

/**
 * NotificationEventHandler is used as a callback handler for any queued
 * NotificationEvents. The return code tells the ResolutionEngine
 * what to do with the event after the event has been processed.
 *
 */
public interface NotificationEventHandler {

    /**
     * Called to process some queued events.
     *
     * @param statusCode the recovery status code
     *
     * @return the result code
     */
    int onRecoverNotificationEventsEvent(int statusCode);
}
