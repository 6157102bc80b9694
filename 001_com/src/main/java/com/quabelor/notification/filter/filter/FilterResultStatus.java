package com.quabelor.notification.filter.filter;

/**
 * What a {@link NotificationFilter} decided about a notification.
 */
public enum FilterResultStatus {
    /** The notification may be delivered. */
    ACCEPT,
    /** The notification is suppressed. */
    REJECT,
    /** The filter does not apply to the notification. */
    ABSTAIN
}
