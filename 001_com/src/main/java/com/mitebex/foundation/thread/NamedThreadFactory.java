package com.mitebex.foundation.thread;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Creates the threads of a pool, each named after the pool followed by its number, such as
 * "Worker-1", "Worker-2".
 */
public class NamedThreadFactory implements ThreadFactory {

	private final String poolName;

	private final AtomicInteger threadNumber = new AtomicInteger(1);

	public NamedThreadFactory(String poolName) {
		this.poolName = poolName;
	}

	@Override
	public Thread newThread(Runnable runnable) {
		return new Thread(runnable, poolName + "-" + threadNumber.getAndIncrement());
	}
}
