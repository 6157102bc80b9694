/*
 * Request to send a dispatched live notification; the request expires three hours after creation.
 */
package com.mitebex.apex.component.communication.messages;

import com.mitebex.apex.model.notifications.live.DispatchLiveNotification;

import java.util.concurrent.TimeUnit;

public class SendDispatchNotificationMessage extends AbstractDispatchLiveNotificationMessage {
    /**
     * Three hours converts to 10,800,000 milliseconds.
     */
    private static final long DEFAULT_TTL = TimeUnit.MILLISECONDS.convert(3, TimeUnit.HOURS);

    public SendDispatchNotificationMessage(DispatchLiveNotification live) {
        super(live);
        setTimeToLive(DEFAULT_TTL);
    }
}
