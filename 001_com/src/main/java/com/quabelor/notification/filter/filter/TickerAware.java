package com.quabelor.notification.filter.filter;

import com.github.benmanes.caffeine.cache.Ticker;

/**
 * Something that reads time from a ticker that it is given.
 */
public interface TickerAware {

    void setTicker(Ticker ticker);
}
