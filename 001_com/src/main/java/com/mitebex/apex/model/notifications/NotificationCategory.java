/*
 * Lists the kinds of notification node. DEVICE, PERSON, TEAM and GROUP count as recipient
 * categories; LIVE and SOURCE do not, and NotificationBase.isRecipientNotification relies on this
 * split.
 */
package com.mitebex.apex.model.notifications;

import java.util.Collection;
import java.util.HashSet;

public enum NotificationCategory {

    LIVE,
    DEVICE,
    PERSON,
    TEAM,
    GROUP,
    SOURCE;


    /**
     * Filled once in the static block, after all constants exist, and never changed afterwards.
     */
    private static final Collection<NotificationCategory> RECIPIENT_CATEGORIES;

    static {
        RECIPIENT_CATEGORIES = new HashSet<NotificationCategory>();
        RECIPIENT_CATEGORIES.add(DEVICE);
        RECIPIENT_CATEGORIES.add(PERSON);
        RECIPIENT_CATEGORIES.add(TEAM);
        RECIPIENT_CATEGORIES.add(GROUP);
    }

    public String getName() {
        return name();
    }

    @Override
    public String toString() {
        return getName();
    }

    /**
     * Membership test against the fixed set; for example LIVE.isRecipientCategory() is false.
     */
    public boolean isRecipientCategory() {
        return RECIPIENT_CATEGORIES.contains(this);
    }


}
