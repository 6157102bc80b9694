/*
 * Stand-in for the qless Redis job queue client library: what processing a
 * job gave; the worker that ran the job hands it the job to end or reschedule.
 */
package com.quabelor.qless.job;

public interface JobProcessResult {

    void finalizeJob(Job job);
}
