/*
 * Computes a usage limit that scales with the number of consumers on a destination, reading the
 * consumer count afresh on every call.
 */
package com.mitebex.foundation.activemq;

import org.apache.activemq.broker.region.Destination;
import org.apache.activemq.usage.UsageCapacity;

/**
 * UsageCapacity which resolves limit from consumer count.
 */
public class ConsumerRatioUsageCapacity implements UsageCapacity {
	public ConsumerRatioUsageCapacity(Destination dest) {
		// The destination is required because every limit check reads its consumer statistics.
		if (dest == null) throw new IllegalArgumentException("dest null");
		this.dest = dest;
	}
	public boolean isLimit(long value) {
		return value >= limit * getLimit();
	}
	public final long getLimit() {
		// Example: with limit 10 and 3 consumers this gives 30, and with no consumers it gives 0.
		return limit * dest.getDestinationStatistics().getConsumers().getCount();
	}
	public final void setLimit(long limit) {
		if (limit < 0) throw new IllegalArgumentException("negative limit");
		this.limit = limit;
	}
	private long limit = 1;
	private Destination dest;
}
