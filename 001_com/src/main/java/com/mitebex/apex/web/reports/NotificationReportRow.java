/*
 * Holds one notification as shown in a report, including its recipient, owner, delivery status and
 * response, and identifies it by notification id alone so rows can serve as keys and children in
 * the tree that NotificationReport walks.
 */
package com.mitebex.apex.web.reports;

import com.mitebex.apex.model.notifications.DeliveryStatus;

import java.util.Date;

public class NotificationReportRow {
    private final Long notificationId;
    private final Date lastTransitionDate;
    /**
     * The AsString fields are stored as passed in and are not derived here from the matching Date
     * fields, so the two can differ.
     */
    private final String lastTransitionDateAsString;
    private final String recipientType;
    private final Long recipientId;
    private final String recipientDescription;
    private final Long recipientOwnerId;
    private final String recipientOwnerDescription;
    private final DeliveryStatus status;
    private final String response;
    private final Date responseDate;
    private final String responseDateAsString;
    /**
     * Rows flagged as subscriptions are skipped, with everything below them, when
     * NotificationReport finds them as roots.
     */
    private final boolean subscription;
    private final boolean initiation;
    private final boolean conclusion;

    public NotificationReportRow(Long notificationId,
                                 Date lastTransitionDate,
                                 String lastTransitionDateAsString,
                                 String recipientType,
                                 Long recipientId,
                                 String recipientDescription,
                                 Long recipientOwnerId,
                                 String recipientOwnerDescription,
                                 DeliveryStatus status,
                                 String response,
                                 Date responseDate,
                                 String responseDateAsString,
                                 boolean isSubscription,
                                 boolean initiation,
                                 boolean conclusion) {
        this.notificationId = notificationId;
        this.lastTransitionDate = lastTransitionDate;
        this.lastTransitionDateAsString = lastTransitionDateAsString;
        this.recipientType = recipientType;
        this.recipientId = recipientId;
        this.recipientDescription = recipientDescription;
        this.recipientOwnerId = recipientOwnerId;
        // recipientOwnerDescription is assigned later than its place in the parameter list, but it
        // must still be passed eighth.
        this.status = status;
        this.response = response;
        this.responseDate = responseDate;
        this.recipientOwnerDescription = recipientOwnerDescription;
        this.responseDateAsString = responseDateAsString;
        this.subscription = isSubscription;
        this.initiation = initiation;
        this.conclusion = conclusion;

    }

    public Long getNotificationId() {
        return notificationId;
    }

    public Date getLastTransitionDate() {
        return lastTransitionDate;
    }

    public String getRecipientType() {
        return recipientType;
    }

    public String getRecipientDescription() {
        return recipientDescription;
    }

    public String getRecipientOwnerDescription() {
        return recipientOwnerDescription;
    }

    public DeliveryStatus getStatus() {
        return status;
    }

    public String getResponse() {
        return response;
    }

    public Date getResponseDate() {
        return responseDate;
    }

    public String getLastTransitionDateAsString() {
        return lastTransitionDateAsString;
    }

    public String getResponseDateAsString() {
        return responseDateAsString;
    }

    public Long getRecipientId() {
        return recipientId;
    }

    public Long getRecipientOwnerId() {
        return recipientOwnerId;
    }

    public boolean isInitiation() {
        return initiation;
    }

    public boolean isConclusion() {
        return conclusion;
    }

    /**
     * Prefixes the owner description when one exists: owner "Main desk" and recipient "Phone" give
     * "Main desk - Phone", while a null owner returns just "Phone"; an empty owner string still
     * gets the prefix.
     */
    public String getNotificationDescription() {
        if (recipientOwnerDescription == null)
            return recipientDescription;
        return recipientOwnerDescription + " - " + recipientDescription;
    }

    public boolean isSubscription() {
        return subscription;
    }

    @Override
    public boolean equals(Object o) {
        if (o == null)
            return false;
        // Using getClass rather than instanceof means a subclass instance never equals a plain
        // row, even with the same id.
        if (this.getClass() == o.getClass()) {
            NotificationReportRow other = (NotificationReportRow) o;
            // Only notificationId takes part, so two rows with the same id but different status
            // compare equal; a null id can throw NullPointerException.
            return other.getNotificationId().equals(this.getNotificationId());
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Matches equals by hashing notificationId alone, which therefore must be non-null for
        // rows used in hash maps or sets.
        return this.getNotificationId().hashCode();
    }

}
