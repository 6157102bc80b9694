package com.mitebex.foundation.component.communication.jms.worker;

import com.mitebex.foundation.FoundationObject;
import com.mitebex.foundation.exceptions.FoundationInvalidArgumentException;
import com.mitebex.foundation.exceptions.FoundationNullArgumentException;

/**
 * An abstract class used to implement {@code Worker} implementations.
 */
public abstract class AbstractWorker<T> extends FoundationObject implements Worker {

    /**
     * The supervisor associated with this worker.  Must not be null.
     */
    private Supervisor supervisor;

    /**
     * The delay in milliseconds after encountering a failure.  Must not be negative.
     */
    private long retryDelay;

    /**
     * Indicates whether or not this worker is being requested to stop.
     */
    private boolean stop = false;

    /**
     * Creates a new instance of {@code AbstractWorker} for the provided {@code Supervisor}.
     * 
     * @param supervisor  The supervisor associated with this worker.  Must not be null.
     * @param retryDelay  The delay in milliseconds after encountering a failure.  Must not be negative.
     */
    protected AbstractWorker(Supervisor supervisor, long retryDelay) {

        // The constructor checks both arguments before storing anything, so a rejected worker
        // never has a partly set supervisor or delay.
        if (supervisor == null) {
            throw new FoundationNullArgumentException("supervisor");
        }

        if (retryDelay < 0) {
            throw new FoundationInvalidArgumentException("retryDelay");
        }

        this.setSupervisor(supervisor);
        this.setRetryDelay(retryDelay);
    }

    /* (non-Javadoc)
     * @see com.mitebex.foundation.component.communication.jms.worker.Worker#stop()
     */
    public void stop() {
        // This only sets a flag. The loop sees it at the next check, so a call to getTask or
        // process that is already running finishes first.
        this.setStop(true);
    }

    /* (non-Javadoc)
     * @see java.lang.Runnable#run()
     */
    // Synchronized so that a single worker instance never runs on two threads at once.
    synchronized public void run() throws RuntimeException {

        // Checked exceptions from the loop are wrapped in a RuntimeException because Runnable.run
        // cannot declare them. Runtime exceptions are rethrown unchanged.
        try {

            this.logDebug(LogMessages.WORKER_STARTED);
            this.runUntilStop();

        } catch (Exception ex) {

            if (ex instanceof RuntimeException) {
                throw (RuntimeException) ex;
            } else {
                throw new RuntimeException(ex);
            }

        } finally {

            // The supervisor is told the worker stopped on every exit path: a normal stop, an
            // interrupt, or a failure. The pool relies on this call to track its size.
            this.getSupervisor().stopped();
            this.logDebug(LogMessages.WORKER_STOPPED);
        }
    }

    /**
     * Runs the iteration loop until a stop is requested.
     * 
     * @throws InterruptedException
     * @throws Exception
     */
    private void runUntilStop() throws InterruptedException, Exception {

        // This flag records whether initialize succeeded. Cleanup runs only in that case, so a
        // failed initialize never triggers cleanup.
        boolean initialized = false;

        try {

            // The loop also ends when the thread is interrupted, not only when stop() is called,
            // so a pool can stop a worker by interrupting its thread.
            while (this.isStop() == false
                    && Thread.currentThread().isInterrupted() == false) {

                try {

                    // If initialize throws, the exception is handled like a failed iteration. The
                    // worker waits retryDelay and then retries initialize instead of entering
                    // iterate.
                    if (initialized == false) {
                        this.initialize();
                        initialized = true;
                    }

                    this.iterate();

                } catch (InterruptedException ex) {

                    // An interrupt ends the loop at once, with no retry delay. The finally block
                    // still cleans up.
                    throw ex;

                } catch (Exception ex) {

                    // The delay is logged in whole seconds using integer division, so 1500 ms
                    // shows as 1 and 999 ms shows as 0.
                    this
                            .getLogger()
                            .error(
                                    this.logString(
                                            LogMessages.WORKER_FAILED,
                                            this.getRetryDelay() / 1000),
                                    ex);

                    // An interrupt during this sleep throws InterruptedException out of the loop.
                    // A retryDelay of 0 retries immediately.
                    Thread.sleep(this.getRetryDelay());
                }
            }

            // Thread.interrupted() clears the flag as it reads it. The interrupt is then passed on
            // as an exception, so run() wraps it in a RuntimeException.
            if (Thread.interrupted()) {
                throw new InterruptedException();
            }

        } finally {

            if (initialized) {
                // Cleanup runs before run() calls the supervisor's stopped().
                cleanup();
            }
        }
    }

    /**
     * Checks for a job and processes it.
     * 
     * @throws InterruptedException
     * @throws Exception
     */
    private void iterate() throws InterruptedException, Exception {

        this.logDebug(LogMessages.WORKER_REQUESTING);

        // A null job means no work was available, and the supervisor is told the worker is idle. A
        // null job is never passed to process, commit or rollback.
        T job = this.getTask();

        if (job != null) {

            try {

                this.logDebug(LogMessages.WORKER_BUSY, job);
                // busy() is called before processing, so the pool sees the worker as occupied for
                // the whole time process runs.
                this.getSupervisor().busy();

                this.process(job);

                this.logDebug(LogMessages.WORKER_SUCCEEDED, job);
                // Commit happens only after process returns normally. If commit itself throws, the
                // job is still rolled back.
                this.commitTask(job);

            } catch (Exception ex) {

                // Rollback happens before the exception is rethrown, so the job can be tried
                // again. If rollback throws, that exception replaces the original one.
                this.rollbackTask(job);
                throw ex;
            }

        } else {

            this.logDebug(LogMessages.WORKER_IDLE);
            this.getSupervisor().idle();
        }
    }

    /**
     * Performs any actions required to initialize the worker.
     * 
     * If an exception is thrown, the actual worker loop will not be entered.
     * 
     * @throws InterruptedException
     * @throws Exception
     */
    protected abstract void initialize() throws InterruptedException, Exception;

    /**
     * Performs any actions required to clean up after all work is complete.
     * 
     * @throws InterruptedException
     * @throws Exception
     */
    protected abstract void cleanup() throws InterruptedException, Exception;

    /**
     * Gets a job for the worker to process.
     * 
     * @return Null if there is no work available, or a job.
     * 
     * @throws Exception
     * @throws InterruptedException 
     */
    protected abstract T getTask() throws InterruptedException, Exception;

    /**
     * Commits the provided job to prevent it from being processed again.
     * 
     * @param job The job.  Must not be null.
     * 
     * @throws Exception 
     */
    protected abstract void commitTask(T job) throws Exception;

    /**
     * Rolls back the provided job so that it may be tried again later.
     * 
     * @param job
     * 
     * @throws Exception
     */
    protected abstract void rollbackTask(T job) throws Exception;

    /**
     * Processes a job.
     * 
     * @param job The job to process.  Must not be null.
     * 
     * @throws InterruptedException
     * @throws Exception
     */
    protected abstract void process(T job) throws InterruptedException, Exception;

    /**
     * Sets the provided supervisor for this worker.
     * 
     * @param supervisor  The supervisor for this worker.  Must not be null.
     */
    private void setSupervisor(Supervisor supervisor) {

        assert supervisor != null;

        this.supervisor = supervisor;
    }

    /**
     * Gets the supervisor for this worker.
     * 
     * @return The supervisor.  Guaranteed not to be null.
     */
    private Supervisor getSupervisor() {

        assert this.supervisor != null;

        return this.supervisor;
    }

    /**
     * Sets the delay in milliseconds after encountering a failure.
     * 
     * @param retryDelay The delay in milliseconds.  Must not be negative.
     */
    private void setRetryDelay(long retryDelay) {

        assert retryDelay >= 0;

        this.retryDelay = retryDelay;
    }

    /**
     * Gets the delay in milliseconds after encountering a failure.
     * 
     * @return The delay in milliseconds.  Guaranteed not to be negative.
     */
    private long getRetryDelay() {

        assert this.retryDelay >= 0;

        return this.retryDelay;
    }

    /**
     * Sets the stop value for this worker.
     * 
     * @param stop
     */
    private void setStop(boolean stop) {
        this.stop = stop;
    }

    /**
     * Gets whether or not the current worker is being requested to stop.
     * 
     * @return true if this worker should stop, or false if it should not.
     */
    private boolean isStop() {
        // The field is not volatile and this getter is not synchronized, and the loop reads the
        // flag while run() holds the lock.
        return this.stop;
    }
}
