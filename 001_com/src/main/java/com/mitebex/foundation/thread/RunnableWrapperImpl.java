package com.mitebex.foundation.thread;

import com.mitebex.foundation.FoundationObject;

import java.beans.ExceptionListener;

/**
 * Default implementation of the RunnableWrapper.
 * <br>
 * The run method will delegate execution to the supplied runnable object.
 * <br>
 * Any exceptions thrown from the delegate runnable object are propagated to the exceptionListener
 * <br>
 * using the exceptionThrown method.
 * <br>
 * Requires that a task and an ExceptionListener be provided.
 */
public class RunnableWrapperImpl extends FoundationObject implements RunnableWrapper {

	// The listener receiving exceptions thrown by the task.
	private ExceptionListener _exceptionListener;

	// The task executed from the run method.
	private Runnable _task;
	
	/**
	 * Null until setTask is called, and run then fails.
	 */
	public Runnable getTask() {
        return _task;
    }

    /**
	 * Set the generic runnable object to use in the delegation of this run.
	 *
	 * @param task The generic task to delegate the actual task to run.
	 *
	 * @see com.mitebex.foundation.thread.RunnableWrapper#setTask(java.lang.Runnable)
	 */
	@Override
	public void setTask(final Runnable task) {
		_task = task;
	}


	/**
	 * Return the exceptionListener to be used to pass thrown exceptions.
	 *
	 * @return the exceptionListener
	 *
	 * @see com.mitebex.foundation.thread.RunnableWrapper#getExceptionListener()
	 */
	@Override
	public ExceptionListener getExceptionListener() {
		return _exceptionListener;
	}


	/**
	 * Sets the exception listener to use to pass exceptions encountered during run invocation.
	 *
	 * @param exceptionListener the exceptionListener to set
	 *
	 * @see com.mitebex.foundation.thread.RunnableWrapper#setExceptionListener(java.beans.ExceptionListener)
	 */
	@Override
	public void setExceptionListener(ExceptionListener exceptionListener) {
		this._exceptionListener = exceptionListener;
	}


    /**
     * The run method will delegate execution to the supplied delegate runnable.
     * <br>
     * Any exceptions thrown will be caught and will be passed to the
     * <br>
     * specified ExceptionListener.
     *
     * @see com.mitebex.foundation.thread.RunnableWrapper#run()
     */
    @Override
	public void run () {

    	// Only Exception is caught, so an Error is passed on to the executor. A null task or
    	// listener throws out of run.
    	try {
			// Execute the delegate task
			getTask().run();

		} catch (Exception ex) {
			// Hand the exception to the listener
			getExceptionListener().exceptionThrown(ex);
		}

	}


}
