package com.mitebex.foundation.component.communication.jms.worker;

/**
 * A supervisor which governs the conditions that define a worker as busy or idle.
 */
public interface Supervisor {

    /**
     * Called when the worker has started.
     */
    public void started();

    /**
     * Called when the worker has begun processing a job.
     */
    public void busy();

    /**
     * Called when the worker has encountered no work available.
     */
    public void idle();

    /**
     * Called when the worker has finished running.
     */
    public void stopped();
}
