package com.mitebex.foundation.activemq;

import org.apache.activemq.usage.MemoryUsage;

/**
 * DiscreteMemoryUsage is a MemoryUsage that instead of maintain fixed byte size
 * maintains a discrete count. Useful for when you want to keep track of
 * something separate of actual memory used such as message or consumer count.
 */
public class DiscreteMemoryUsage extends MemoryUsage {
	public DiscreteMemoryUsage(MemoryUsage parent, String name) {
		super(parent, name);
	}

	// re-evaluate the limit before checking, as it may have changed since the last usage update
	public boolean isFull() {
		// The limiter's result depends on the consumer count, which changes outside usage updates,
		// so the limit is refreshed on every check.
		onLimitChange();
		return super.isFull();
	}

	/**
	 * Local usage counts calls, one per increase, regardless of byte size. The parent still
	 * receives the real byte value.
	 */
	public void increaseUsage(long value) {
		usageLock.writeLock().lock();
		try {
			setUsage(getUsage() + 1L);
			setPercentUsage(caclPercentUsage());
		} finally {
			usageLock.writeLock().unlock();
		}
		((MemoryUsage)parent).increaseUsage(value);
	}

	public void decreaseUsage(long value) {
		usageLock.writeLock().lock();
		try {
			setUsage(getUsage() - 1L);
			setPercentUsage(caclPercentUsage());
		} finally {
			usageLock.writeLock().unlock();
		}
		((MemoryUsage)parent).decreaseUsage(value);
	}
}
