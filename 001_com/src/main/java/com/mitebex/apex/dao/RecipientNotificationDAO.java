package com.mitebex.apex.dao;

import com.mitebex.apex.model.Recipient;
import com.mitebex.apex.model.Subscription;
import com.mitebex.apex.model.notifications.Notification;
import com.mitebex.apex.model.notifications.RecipientNotification;
import com.mitebex.apex.model.notifications.source.SourceNotification;

import java.util.Collection;
import java.util.List;

/**
 * Data access for per-recipient notifications and their link to source notifications.
 */
public interface RecipientNotificationDAO {
    RecipientNotification getNotification(long notificationID);

    List<Long> getNotificationIdsByRecipient(Recipient recipient);

    Collection<RecipientNotification> getSubscribedNotifications(Collection<Subscription> subscriptions);

    /**
     * The related, linked, delinked and delivered lookups all return recipient target names, not
     * entities.
     */
    List<String> getRelatedRecipients(SourceNotification sourceNotification);

    boolean isRecipientRelated(String targetName, long notificationId, Recipient recipient);

    List<String> getLinkedRecipients(SourceNotification sourceNotification);

    List<String> getDelinkedRecipients(SourceNotification sourceNotification);

    List<String> getDeliveredRecipients(SourceNotification sourceNotification);

    List<RecipientNotification> retrieveRelatedNotifications(Recipient recipient);

    /**
     * Counts only active child notifications of the given one.
     */
    int countActiveChildNotifications(Notification notification);

    /**
     * Counts the active child notifications of the parent other than the given one.
     */
    int countActiveChildrenNotifications(Notification notification, Notification parent);


    /**
     * <p>
     *     Checks if recipient has responded to the notification with the given main notification id.
     * </p>
     * @param mainNotificationId id of the main notification
     * @param recipient the recipient to check
     * @return true if recipient responded
     */
    boolean hasRecipientResponded(long mainNotificationId, String recipient);
}
