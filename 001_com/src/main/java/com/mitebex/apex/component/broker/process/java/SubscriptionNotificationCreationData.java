package com.mitebex.apex.component.broker.process.java;

import java.util.List;

/**
 * A subscription that notifications are created for, with the device names its notifications
 * are limited to.
 */
public class SubscriptionNotificationCreationData {

    private long id;
    private List<String> deviceFilters;

    public SubscriptionNotificationCreationData(long id, List<String> deviceFilters) {
        this.id = id;
        this.deviceFilters = deviceFilters;
    }

    public long getId() {
        return id;
    }

    public List<String> getDeviceFilters() {
        return deviceFilters;
    }
}
