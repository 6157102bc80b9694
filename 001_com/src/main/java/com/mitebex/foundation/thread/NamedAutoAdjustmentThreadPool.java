package com.mitebex.foundation.thread;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Uses an auto-adjusting pool instead of the fixed pool created by the parent class.
 */
public class NamedAutoAdjustmentThreadPool extends NamedThreadPoolImpl {

	// The default Core Thread Pool Size to be used when one is not provided.
	public static final int DEFAULT_CORE_THREAD_POOL_SIZE = 1;      
	
	// The default keep alive time of idle threads (in seconds).
	private static final int DEFAULT_KEEP_ALIVE_TIME = 120;

	// The work queue holding the tasks that are waiting for execution.
	private final BlockingQueue<Runnable> _threadPoolQueue = new LinkedBlockingQueue<Runnable>();	


	/**
	 * Lazy creates a ThreadPoolExecutor.
	 * <br>
	 * If the executorService is null this method will create a new Auto Adjustment Thread pool to be used for 
	 * threading processes.
	 * <br>
	 * The created pool will have a Default Core Thread Pool Size, Maximum Pool Size, and a Default Keep Alive Time.
	 *
	 * @see java.util.concurrent.Executors
	 */
	@Override
	protected ExecutorService getExecutorService() {
		// Not synchronized; two threads calling this together on first use may each build a pool.
		if (executorService == null) {
			
			// Create a new auto adjustment thread pool based on the max concurrent task the process can handle, 
			// by defining a Default Core Thread Pool Size, Maximum Pool Size, 
			// and a Default Keep Alive Time
			executorService = new AutoAdjustmentThreadPool (DEFAULT_CORE_THREAD_POOL_SIZE, //Default Minimum Core Pool Size
															getPoolSize(),                  // Maximum Pool Size
															DEFAULT_KEEP_ALIVE_TIME,        // Keep alive time
															TimeUnit.SECONDS,
															getThreadPoolQueue(),
															getThreadFactory());
			
			// Set the maximum number of threads based on the thread size
			((AutoAdjustmentThreadPool) executorService).setMaxNumberThreadInPool(getPoolSize());
		}

		// Later changes to the pool size do not reach an executor that already exists.
		return executorService;
	}

	
	/**
	 * Gets the work queue for the thread pool workers.
	 *
	 * @return A valid LinkedBlockingQueue.
	 */
	private BlockingQueue<Runnable> getThreadPoolQueue () {
		return _threadPoolQueue;
	}	
	
}
