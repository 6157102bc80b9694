package com.mitebex.foundation.thread;

import com.mitebex.foundation.FoundationObject;

import java.beans.ExceptionListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * This implementation wraps a {@link java.util.concurrent.ThreadPoolExecutor}.
 * <br>
 * The most basic configuration looks like this:
 * <br>
 * <code>
 * <br>
 * <br>   &lt;bean id="namedThreadPool" class="com.mitebex.foundation.thread.NamedThreadPoolImpl"&gt;
 * <br>       &lt;property name="poolName" value="someName" /&gt;
 * <br>       &lt;property name="poolSize" value="someSize" /&gt;
 * <br>   &lt;/bean&gt;
 * <br>
 * </code>
 * <br>
 * Fields that can be configured are: <br>
 *  <br>- poolName = The name of the pool, can be null.
 *  <br>- poolSize - The number of concurrent threads to support.
 *  <br>- runnableWrapperFactory - (optional) Creates the runnableWrappers that wrap all command objects, provides control over exception handling.
 *  <br>- exceptionListener - Set on every runnableWrapper to handle execution exceptions.
 * <br>
 * <p>
 * High level Thread control logic is provided by
 * {@link java.util.concurrent.ThreadPoolExecutor}.
 * <br>
 * NamedThreadFactory is used to enforce the thread pool name.
 * <br>
 * Setting a runnableWrapperFactory gives you a way to provide base level exception handling.
 * <br>
 * Setting an exceptionListener gives you a way to acknowledge exceptions that happen.
 *
 * @see java.util.concurrent.ThreadPoolExecutor
 */
public class NamedThreadPoolImpl extends FoundationObject implements NamedThreadPool {

	// The name of the pool
	private String _poolName;

	// The max number of concurrent threads that the pool will process.
	private int _poolSize;

	// The optional runnableWrapperFactory, will add exception handling to executed runnables.
	private RunnableWrapperFactory _runnableWrapperFactory;

	// The exceptionListener passed to every runnableWrapper for exception handling.
	private ExceptionListener _exceptionListener;

	// The named thread factory used create the names for thread pool threads.
	private NamedThreadFactory _threadFactory;

	// The executor service running the tasks, lazily created if not set.
	protected ExecutorService executorService;


	/* (non-Javadoc)
	 * @see com.mitebex.foundation.thread.NamedThreadPool#shutdown()
	 */
	@Override
	public void shutdown() {
		// Creates the executor first if it is missing, so shutting down an unused pool still
		// builds one.
		getExecutorService().shutdown();
	}

	
	/* (non-Javadoc)
	 * @see com.mitebex.foundation.thread.NamedThreadPool#shutdownNow()
	 */
	@Override
	public List<Runnable> shutdownNow() {
		return getExecutorService().shutdownNow();
	}
	
	
	/* (non-Javadoc)
	 * @see com.mitebex.foundation.thread.NamedThreadPool#execute(java.lang.Runnable)
	 */
	@Override
	public void execute(Runnable task) {
		// Every task is wrapped, so exceptions go to the listener and not to the executor.
		RunnableWrapper runnableWrapper = null;
		if (getRunnableWrapperFactory() == null) {
			// Without a factory, the listener is whatever is set now; a null listener will fail
			// when a task throws.
			runnableWrapper = new RunnableWrapperImpl ();
		} else {
			// A new wrapper is fetched for each task; it must not be a shared singleton bean,
			// because setTask would overwrite it.
			runnableWrapper = getRunnableWrapperFactory().createRunnableWrapper();
		}

		runnableWrapper.setTask(task);
		runnableWrapper.setExceptionListener(getExceptionListener());

		getExecutorService().execute(runnableWrapper);
	}

	
	/* (non-Javadoc)
	 * @see com.mitebex.foundation.thread.NamedThreadPool#invokeAll(java.util.Collection)
	 */
	@Override
	public List<Future<Object>> invokeAll(Collection<Runnable> tasks) throws InterruptedException {
		// Each element of the collection is wrapped the same way execute wraps a single task.
		List<Callable<Object>> callables = new ArrayList<Callable<Object>> ();

		// Turn the list of Runnable tasks into a list of Callable objects
		for (Runnable task : tasks) {
			RunnableWrapper runnableWrapper = null;
			if (getRunnableWrapperFactory() == null) {
				runnableWrapper = new RunnableWrapperImpl ();
			} else {
				runnableWrapper = getRunnableWrapperFactory().createRunnableWrapper();
			}
		
			runnableWrapper.setTask(task);
			runnableWrapper.setExceptionListener(getExceptionListener());

			// The Callable returns null, so every Future holds null on success.
			callables.add(Executors.callable(runnableWrapper));
		}

		// Exceptions are caught by the wrapper, so the Futures complete normally even when a task
		// fails.
		return getExecutorService().invokeAll(callables);
	}


	/**
	 * Lazy creates an executorService.
	 * <br>
	 * If one is not set this method will create a fixed thread pool
	 * used to complete execution of the executed runnables.
	 *
	 * @see java.util.concurrent.Executors
	 */
	protected ExecutorService getExecutorService() {
		if (executorService == null) {
			// Fixed at the pool size read at first use; a pool size of zero or less makes the
			// executor constructor throw.
			executorService = Executors.newFixedThreadPool (getPoolSize(), getThreadFactory());			
		}

		return executorService;
	}


	/**
	 * Lazy creates a threadFactory.
	 * <br>
	 * Used to name threads based on the poolName.
	 *
	 * @return A NamedThreadFactory created for this Thread Pool.
	 *
	 * @see com.mitebex.foundation.thread.NamedThreadFactory
	 */
	protected NamedThreadFactory getThreadFactory() {
		if (_threadFactory == null) {
			// The pool name is read only once, so renaming the pool later does not rename new
			// threads.
			_threadFactory = new NamedThreadFactory(getPoolName());
		}

		return _threadFactory;
	}


	/* (non-Javadoc)
	 * @see com.mitebex.foundation.thread.NamedThreadPool#getPoolName()
	 */
	@Override
	public String getPoolName() {
		return _poolName;
	}


	/* (non-Javadoc)
	 * @see com.mitebex.foundation.thread.NamedThreadPool#setPoolName(java.lang.String)
	 */
	@Override
	public void setPoolName(String poolName) {
		this._poolName = poolName;
	}


	/* (non-Javadoc)
	 * @see com.mitebex.foundation.thread.NamedThreadPool#getPoolSize()
	 */
	@Override
	public int getPoolSize() {
		return _poolSize;
	}


	/* (non-Javadoc)
	 * @see com.mitebex.foundation.thread.NamedThreadPool#setPoolSize(int)
	 */
	@Override
	public void setPoolSize(int poolSize) {
		this._poolSize = poolSize;
	}


	/* (non-Javadoc)
	 * @see com.mitebex.foundation.thread.NamedThreadPool#getExceptionListener()
	 */
	@Override
	public ExceptionListener getExceptionListener() {
		return _exceptionListener;
	}


	/* (non-Javadoc)
	 * @see com.mitebex.foundation.thread.NamedThreadPool#setExceptionListener(java.beans.ExceptionListener)
	 */
	@Override
	public void setExceptionListener(ExceptionListener exceptionListener) {
		this._exceptionListener = exceptionListener;
	}


	/**
	 * @return the runnableWrapperFactory
	 */
	public RunnableWrapperFactory getRunnableWrapperFactory() {
		return _runnableWrapperFactory;
	}


	/**
	 * @param runnableWrapperFactory the runnableWrapperFactory to set
	 */
	public void setRunnableWrapperFactory(
			RunnableWrapperFactory runnableWrapperFactory) {
		this._runnableWrapperFactory = runnableWrapperFactory;
	}


}
