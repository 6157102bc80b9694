package com.quabelor.notification.filter.domain;

/**
 * The notification that a {@link NotificationRequest} asks to deliver, as far as the filters need
 * to know it.
 */
public class Notification {

    private final boolean retry;

    public Notification(boolean retry) {
        this.retry = retry;
    }

    /**
     * True when this notification repeats an earlier, failed delivery.
     */
    public boolean isRetry() {
        return retry;
    }
}
