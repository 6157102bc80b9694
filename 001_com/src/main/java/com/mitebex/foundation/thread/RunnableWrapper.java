package com.mitebex.foundation.thread;

import java.beans.ExceptionListener;

/**
 * Wraps a task so its failures go to a listener instead of the executor.
 */
public interface RunnableWrapper extends Runnable {

    public ExceptionListener getExceptionListener();

    public void setExceptionListener(ExceptionListener exceptionListener);

    /**
     * The run method will delegate execution to a runnable implementation.
     * <br>
     * Any exceptions thrown by the task will be caught and will
     * be passed to the configured exceptionListener.exceptionThrown.    
     */
    @Override
    public void run();

    /**
     * Must be called before run; a wrapper runs one task at a time.
     */
    public void setTask(Runnable task);

}
