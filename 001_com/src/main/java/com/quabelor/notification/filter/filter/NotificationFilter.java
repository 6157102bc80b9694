package com.quabelor.notification.filter.filter;

import com.quabelor.notification.filter.domain.NotificationRequest;

/**
 * Decides whether a notification may be delivered.
 */
public interface NotificationFilter {

    FilterResult filter(NotificationRequest notification);
}
