/*
 * Request to send a live notification together with its transient content; the request expires
 * after three hours.
 */
package com.mitebex.apex.component.communication.messages;

import com.mitebex.apex.model.notifications.NotificationEventContext;
import com.mitebex.apex.model.notifications.live.LiveNotification;

import java.util.concurrent.TimeUnit;

import javax.validation.constraints.NotNull;

@Deprecated
public class SendNotificationMessage extends AbstractLiveNotificationMessage {
    private static final long DEFAULT_TTL = TimeUnit.MILLISECONDS.convert(3, TimeUnit.HOURS);

    public SendNotificationMessage(LiveNotification live, @NotNull NotificationEventContext context) {
        super(live);
        // The context must not be null. The context's notification service supplies the content,
        // which is stored together with the context's compression flag.
        setTransientContent(context.getNotificationService().getSerializableTransientContent(live), context.isCompressLiveNotifications());
        setTimeToLive(DEFAULT_TTL);
    }
}
