package com.mitebex.foundation.component.communication.jms.worker;

import com.mitebex.foundation.exceptions.FoundationInvalidStateException;

//-----------------------------------------------------------------------------

public interface WorkerPool {

    /**
     * Starts the worker pool.
     * 
     * @throws FoundationInvalidStateException
     *     If the worker pool is shutting down or has been shutdown.
     *     
     * @note
     *     Workers will be created as necessary and started.
     */
    void start() throws FoundationInvalidStateException;

    //-------------------------------------------------------------------------

    /**
     * Stop the worker pool.
     * 
     * @note
     *     This method returns immediately and does not wait for the workers to shut down.
     */
    void shutdown();

    //-------------------------------------------------------------------------

    /**
     * Stop the worker pool and interrupt any workers that haven't yet stopped.
     */
    void shutdownNow();

    //-------------------------------------------------------------------------

    /**
     * Returns true if the worker pool is shutting down or has been shutdown.
     * 
     * @returns
     *     True if the worker pool is shutting down or has been shutdown.
     *     Else, false.
     */
    boolean isShutdown();

    //-------------------------------------------------------------------------

    /**
     * Blocks until all workers have stopped or the timeout occurs, whichever happens first.
     * 
     * @param timeout
     *     The number of milliseconds to wait.
     *     
     * @returns 
     *     True if all workers have stopped and false if the timeout occurred.
     *     
     * @throws InterruptedException
     *     If interrupted while waiting.
     */
    boolean awaitTermination(long timeout) throws InterruptedException;

    //-------------------------------------------------------------------------

    /**
     * Returns true if all workers have stopped.
     * 
     * @returns
     *     True if all workers have stopped.
     *     Else, false
     */
    boolean isTerminated();

}

//-----------------------------------------------------------------------------
