/*
 * Extends the per-queue broker policy so that, when a positive message-to-consumer ratio limit is
 * set, configure puts a DiscreteMemoryUsage in front of the queue's memory usage. That wrapper
 * takes its limit from ConsumerRatioUsageCapacity, so the allowed count follows the queue's live
 * consumer count.
 */
package com.mitebex.foundation.activemq;

import org.apache.activemq.broker.Broker;
import org.apache.activemq.broker.region.Queue;
import org.apache.activemq.broker.region.policy.PolicyEntry;
import org.apache.activemq.usage.MemoryUsage;

public class ExtendedPolicyEntry extends PolicyEntry {
	@Override
	public void configure(Broker broker, Queue queue) {
		super.configure(broker, queue);
		// Zero, the default, leaves the queue as the standard configuration left it.
		if (messageToConsumerRatioLimit > 0) {
			// The parent given here is replaced by setParent below, so each increase and decrease
			// is forwarded to the queue's original memory usage.
			DiscreteMemoryUsage ratioUsage = new DiscreteMemoryUsage(
					(MemoryUsage) queue.getMemoryUsage().getParent(), ":ratio");
			ratioUsage.setLimiter(new ConsumerRatioUsageCapacity(queue));
			ratioUsage.setLimit(messageToConsumerRatioLimit);
			// insert in front of the queue's own memory usage
			ratioUsage.setParent(queue.getMemoryUsage());
			ratioUsage.setExecutor(queue.getMemoryUsage().getExecutor());
			queue.setMemoryUsage(ratioUsage);
		}
	}
	public long getMessageToConsumerRatioLimit() {
		return messageToConsumerRatioLimit;
	}
	public void setMessageToConsumerRatioLimit(long limit) {
		if (limit < 0) throw new IllegalArgumentException("messageToConsumerRatioLimit negative");
		messageToConsumerRatioLimit = limit;
	}
	private long messageToConsumerRatioLimit;
}
