/*
 * Defines two ways to send recipients to the resolution service. One takes a notification event, a
 * source notification and resolved recipients. The other takes an event, a context,
 * source-notification recipients and a notification id.
 */
package com.mitebex.apex.model.notifications;

import com.mitebex.apex.model.Recipient;
import com.mitebex.apex.model.event.Event;
import com.mitebex.apex.model.notifications.source.SourceNotification;
import com.mitebex.apex.model.notifications.source.SourceNotificationRecipient;

import java.util.List;

/**
 * Delivers notifications to the resolution service.
 */
public interface ResolutionServiceNotifier {

    public abstract void deliverToResolutionService(NotificationEvent event, SourceNotification sourceNotification,
            List<Recipient> recipients);

    public abstract void deliverToResolutionService(Event notificationEvent, NotificationEventContext context,
            List<SourceNotificationRecipient> resolvableRecipients, final long notificationId);
}
