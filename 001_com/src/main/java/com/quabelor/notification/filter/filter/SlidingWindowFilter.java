package com.quabelor.notification.filter.filter;

import java.time.Duration;

/**
 * A filter that decides on the notifications of a recent period.
 */
public interface SlidingWindowFilter {

    /**
     * How far back the filter looks.
     */
    Duration getLookbackInterval();
}
