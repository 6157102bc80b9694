package com.quabelor.notification.filter.filter;

import com.github.benmanes.caffeine.cache.Ticker;
import com.quabelor.notification.filter.domain.NotificationRequest;

/**
 * A filter whose decisions depend on the notifications it has been told about.
 */
public interface StatefulNotificationFilter extends NotificationFilter {

    /**
     * Tells the filter about a notification and the result that {@link #filter} gave for it.
     */
    void update(NotificationRequest request, FilterResult result);

    /**
     * Forgets every notification seen so far and goes on with the given ticker.
     */
    void resetState(Ticker ticker);
}
