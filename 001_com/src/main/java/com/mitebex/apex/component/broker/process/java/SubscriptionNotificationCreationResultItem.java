/*
 * Mutable holder pairing a source notification id with a delay and a recipient id, read and
 * written only through its getters and setters. Each field is a primitive long, so it reads as
 * zero until set.
 */
package com.mitebex.apex.component.broker.process.java;

public class SubscriptionNotificationCreationResultItem {

    private long sourceNotificationId;
    private long delay;
    private long recipientId;

    public long getSourceNotificationId() {
        return sourceNotificationId;
    }

    public void setSourceNotificationId(long sourceNotificationId) {
        this.sourceNotificationId = sourceNotificationId;
    }

    public long getDelay() {
        return delay;
    }

    public void setDelay(long delay) {
        this.delay = delay;
    }

    public long getRecipientId() {
        return recipientId;
    }

    public void setRecipientId(long recipientId) {
        this.recipientId = recipientId;
    }
}
