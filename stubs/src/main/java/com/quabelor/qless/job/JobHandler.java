/*
 * Stand-in for the qless Redis job queue client library: a handler added to
 * a qless context for the jobs of its queue that name no job class. A worker gives each job to
 * the context's handlers in turn until one returns a result.
 */
package com.quabelor.qless.job;

public interface JobHandler {

    /**
     * Processes the job's data; null when this handler does not take the job.
     */
    JobProcessResult process(Job job, Object... data);
}
