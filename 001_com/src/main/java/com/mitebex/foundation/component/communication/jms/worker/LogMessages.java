package com.mitebex.foundation.component.communication.jms.worker;

/**
 * An enumeration of log messages.
 */
public enum LogMessages implements
        com.mitebex.foundation.log.LogMessages {

    // Params: none.
    WORKER_STARTED(
            "Worker started."),

    // Params: none.
    WORKER_STOPPED(
            "Worker stopped."),

    // Params: none.
    WORKER_REQUESTING(
            "Requesting task from supervisor."),

    // Params: none.
    WORKER_IDLE(
            "The worker is idle since no task is available."),

    // Params: 0 - Job
    WORKER_BUSY(
            "The worker is busy processing the following task: {0}"),

    // Params: 0 - Job
    WORKER_SUCCEEDED(
            "The worker successfully processed the following task: {0}"),

    // Params: 0 - Retry delay
    WORKER_FAILED(
            "The worker encountered an exception and will pause for {0} seconds before continuing."),

    // Params: none.
    START_WORKER_SHUTDOWN(
            "The request to start a new worker is being ignored because the worker pool has been shutdown.  " +
                    "This is normal behaviour and does not indicate a problem."),

    // Params: 0 - Current pool size, 1 - Worker pool max size.
    START_WORKER_MAXED(
            "The request to start a new worker is being ignored because there are already {0} workers and " +
                    "the worker pool has a maximum size of {1} workers.  "
                    + "This is normal behaviour and does not indicate a problem."),

    // Params: none.
    CORE_WORKER_STOPPED(
            "A core worker has unexpectedly stopped.  A new replacement core worker will be started."),

    // Params: none
    NO_IDLE_WORKERS(
            "There are no remaining idle workers.  Attemping to start a new non-core worker."),

    // Params: 0 - Idle time, 1 - Idle timeout.
    IDLE_WORKER_TIMEOUT(
            "The non-core worker has been idle for {0} seconds, which exceeds the idle timeout of {1} seconds.  " +
                    "The worker will be stopped."),

    // Params: 0 - Shut down, 1 - Terminated, 2 - Core size, 3 - Maximum size, 4 - Current size, 5 - Idle size.
    WORKER_POOL_STATS(
            "Shut down: {0}, Terminated: {1}, Core size: {2}, Maximum size: {3}, Current size: {4}, Idle size:{5}");

    /**
     * The friendly text of the message.
     */
    private String logMessage;

    /**
     * Creates a new instance of {@code LogMessages}
     * 
     * @param logMessage   The friendly text of the message.  Must not be null.
     */
    private LogMessages(String logMessage) {
        // MessageFormat-style placeholders such as {0} are filled in order from the arguments
        // noted above each constant.
        this.logMessage = logMessage;
    }

    /* (non-Javadoc)
     * @see com.mitebex.foundation.log.LogMessages#getLogMessage()
     */
    public String getLogMessage() {
        return this.logMessage;
    }
}
