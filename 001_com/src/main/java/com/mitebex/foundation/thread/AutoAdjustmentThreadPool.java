package com.mitebex.foundation.thread;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

/**
 * This class provides a self-adjusting thread pool.
 * <br>
 * Before a task is executed the core and maximum pool sizes are raised to
 * maxNumberOfThreadInPool if the core pool size is below it. After a task has
 * executed the core pool size is lowered again depending on how many threads
 * are still active. The idea is to provide additional resources to
 * handle large task execution and then scale down once those tasks are complete.
 *
 */
public class AutoAdjustmentThreadPool extends ThreadPoolExecutor {

	/**
	 * Used only as the starting value of the managed thread count, so a pool whose count is never
	 * set stays at one thread.
	 */
	private static final int DEFAULT_CORE_THREAD_POOL_SIZE = 1;

	/**
	 * Written and read without the lock; a new value takes effect at the next beforeExecute or
	 * afterExecute of some worker.
	 */
	private int _maxNumberOfThreadInPool = DEFAULT_CORE_THREAD_POOL_SIZE;

	// This reentrant lock will be used to protect all calls on setCorePoolSize
	private final ReentrantLock _lock = new ReentrantLock();


	/**
	 * Constructor using the default thread factory.
	 */
	public AutoAdjustmentThreadPool(final int coreThreadPoolSize, final int maxThreadPoolPoolSize, final long keepAliveTime,
			                        final TimeUnit timeUnit, final BlockingQueue<Runnable> threadPoolQueue) {
		super(coreThreadPoolSize, maxThreadPoolPoolSize, keepAliveTime, timeUnit, threadPoolQueue, Executors.defaultThreadFactory());
	}


	/**
	 * Constructor using the given thread factory.
	 */
	public AutoAdjustmentThreadPool(final int coreThreadPoolSize, final int maxThreadPoolPoolSize, final long keepAliveTime,
			                        final TimeUnit timeUnit, final BlockingQueue<Runnable> threadPoolQueue, final ThreadFactory threadFactory) {
		super(coreThreadPoolSize, maxThreadPoolPoolSize, keepAliveTime, timeUnit, threadPoolQueue, threadFactory);
	}


	/**
	 * Constructor using the default thread factory and the given rejected execution handler.
	 */
	public AutoAdjustmentThreadPool(final int coreThreadPoolSize, final int maxThreadPoolPoolSize, final long keepAliveTime,
									final TimeUnit timeUnit, final BlockingQueue<Runnable> threadPoolQueue, final RejectedExecutionHandler rejectedExecutionHandler) {
		super(coreThreadPoolSize, maxThreadPoolPoolSize, keepAliveTime, timeUnit, threadPoolQueue, Executors.defaultThreadFactory(), rejectedExecutionHandler);
	}


	/**
	 * Before a task is executed check to see if the number of threads required has been changed.
	 * <br>
	 * If the core pool size is below the max number of threads in pool, both the core and the
	 * maximum pool size are raised to it. This will allow the threads to be executed
	 * more rapidly while allowing them to be removed when the number of core threads is reduced.
	 */
	@Override
	protected void beforeExecute(final Thread thread, final Runnable runnable) {
		// Call the parent first.
		super.beforeExecute(thread, runnable);

		// Get the current values of the core pool size and the max number of thread in pool
		int currentCorePoolSize = getCorePoolSize();
		// The core size is only raised when it is below this value; for example, core 1 and target
		// 8 raises both sizes to 8.
		int currentMaxThreadsInPool = getMaxNumberThreadInPool();
		
		// Raise the core and maximum pool size to the max number of threads in pool
		if (currentCorePoolSize < currentMaxThreadsInPool) {
			// The lock only orders the size changes against each other; the read of the core size
			// above happens outside it.
			try {
				_lock.lock();
				
				// Core is set before maximum, so with a maximum below the target this call can
				// throw; the catch below then hides it and the sizes stay as they were.
				setCorePoolSize(currentMaxThreadsInPool);
				setMaximumPoolSize (currentMaxThreadsInPool);
				
				// Reset the interrupted state of the current thread
				Thread.interrupted();
			} catch (Exception ex) {
				// Just swallow the exception so that it does not prevent the threads from running		
			} finally {
				// Runs even when lock() itself fails, so lock() must stay the first call inside
				// the try.
				_lock.unlock();
			}			
		}

	}

	
	// This method is invoked by the thread that executed task.  
	@Override
	protected void afterExecute(Runnable runnable, Throwable throwable) {	
		// Explicitly call the super method
		super.afterExecute(runnable, throwable);

		// Get the number of threads in the pool, number of threads running tasks, and the core thread pool size.
		int processTimeIntervalPoolSize = getPoolSize();
		// These three values are read at separate moments and can be slightly out of step with
		// each other under load.
		int currentCorePoolSize = getCorePoolSize();
		// Counts the calling thread too, since its task has finished but it has not left the
		// worker loop yet.
		int currentProcessRunningTaskSize = getActiveCount();
		
		// Half of the max number of threads in pool, used as the threshold for idle threads
		int maxCorePoolSize = getMaxNumberThreadInPool() / 2;
		// The core size is never lowered below one, so a thread stays available for queued work.
		int newCorePoolSize = 1;

		// Lower the core pool size:
		//		Case 1: Only one thread is running a task, the core pool size drops to 1.
		//		Case 2: More idle threads than half the max number of threads in pool, the core pool size
		//				drops to half the max plus one while other tasks are running, otherwise to 1.
		// The core pool size is only set when it actually changes.
		if (currentProcessRunningTaskSize == 1) {
			// A value of 1 here normally means only the calling thread is still counted, so the
			// pool is otherwise idle.
			if (newCorePoolSize != currentCorePoolSize) {
				// Apply the new core pool size
				try {
					_lock.lock();
					setCorePoolSize(newCorePoolSize);
				} finally {
					_lock.unlock();
				}
			}
		} else if ((processTimeIntervalPoolSize - currentProcessRunningTaskSize) > maxCorePoolSize) {
			// Core becomes half the target plus one when more than one task is active and half is
			// above one; otherwise it becomes 1. For example, target 3 gives half 1, so the core
			// size is 1.
			newCorePoolSize = currentProcessRunningTaskSize > 1 ? maxCorePoolSize > 1 ? maxCorePoolSize + 1 : 1 : 1;
			
			if (newCorePoolSize != currentCorePoolSize) {
				// Apply the new core pool size
				try {
					_lock.lock();
					setCorePoolSize(newCorePoolSize);
				} finally {
					_lock.unlock();
				}
			}
		} 
	}
	
	
	// Gets the max number of threads in pool that is to be managed by this
	// thread pool.
	public int getMaxNumberThreadInPool(){
		return _maxNumberOfThreadInPool;
	}
	
	
	// Sets the max number of threads in pool that is to be managed by this
	// thread pool.
	public void setMaxNumberThreadInPool(final int maxNumberOfThreadInPool) {
		// Takes effect without raising the current sizes; the next task that starts raises them.
		this._maxNumberOfThreadInPool = maxNumberOfThreadInPool;
	}

}
