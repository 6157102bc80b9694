package com.mitebex.apex.model.time;

/**
 * Interface definition of subscription timeframes: when a subscription notifies its recipients.
 */
public interface SubscriptionTimeframe extends Timeframe {

    public Object clone() throws CloneNotSupportedException;
}
