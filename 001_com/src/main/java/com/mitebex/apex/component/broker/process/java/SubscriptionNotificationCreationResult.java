/*
 * Mutable holder for one created source notification: the id and delay are set through setters,
 * while recipients are added to the list the getter hands out.
 */
package com.mitebex.apex.component.broker.process.java;

import java.util.ArrayList;
import java.util.List;

/**
 * One source notification created for subscriptions, with its delay and the recipients it goes
 * to.
 */
public class SubscriptionNotificationCreationResult {

    private long sourceNotificationId;
    private long delay;
    /**
     * Final and never replaced; callers fill it through getRecipientIds, which returns this same
     * list.
     */
    private final List<Long> recipientIds = new ArrayList<>();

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

    public List<Long> getRecipientIds() {
        return recipientIds;
    }
}
