package com.mitebex.foundation.thread;

import java.beans.ExceptionListener;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.Future;

/**
 * Spring-configured pool whose threads are named after the pool name.
 */
public interface NamedThreadPool {


	/**
	 * Gets the name of the pool for used in monitoring, debugging and thread naming.
	 * <br>
	 * The same pool name can be used by multiple thread pools.
	 *  <br>
	 * @return The name assigned to the thread pool, can be null.
	 */
	public abstract String getPoolName();


	/**
	 * Sets the name of the pool for used in monitoring, debugging and thread naming.
	 *
	 * @param poolName The poolName to set.
	 */
	public abstract void setPoolName(String poolName);


	/**
	 * Gets the thread poolSize to be managed by an executorService.
	 *
	 * @return The size of the thread pool.
	 */
	public abstract int getPoolSize();


	/**
	 * Sets the thread poolSize to be managed by an executorService.
	 *
	 * @param poolSize The poolSize to set.
	 */
	public abstract void setPoolSize(int poolSize);


	/**
	 * Gets the exceptionListener that receives exceptions thrown by executed tasks.
	 *
	 * @return the ExceptionListner for inherent thread pool.
	 */
	public abstract ExceptionListener getExceptionListener();


	/**
	 * Sets the exceptionListener that receives exceptions thrown by executed tasks.
	 *
	 * @param exceptionListener The exceptionListener to set.
	 */
	public abstract void setExceptionListener(
			ExceptionListener exceptionListener);


	/**
	 * Assign a task to be executed.
	 * <br>
	 * It will then execute when a thread is available.
	 *
	 * @param task The task to be executed.
	 *
	 * @see NamedThreadPoolImpl#execute(Runnable)
	 */
	public abstract void execute(Runnable task);


	/**
	 * Executes all of the supplied tasks and then return the results.
	 * <br>
	 * The results will only be returned once all tasks have been executed.
	 *
	 * @param tasks The executable tasks to be executed.
	 *
	 * @return The results of all tasks, if the task does not have a result the element will be null.
	 *
	 * @throws InterruptedException If the thread waiting for the results is interrupted.
	 */
	public abstract List<Future<Object>> invokeAll(Collection<Runnable> tasks) throws InterruptedException;
	
	
	/**
	 * Stops accepting new tasks; tasks already queued still run.
	 */
	public abstract void shutdown();
	
	/**
	 * Interrupts running workers and returns the tasks that had not started.
	 */
	public abstract List<Runnable> shutdownNow();	


}
