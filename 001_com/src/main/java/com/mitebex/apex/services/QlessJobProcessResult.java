package com.mitebex.apex.services;

import com.quabelor.qless.job.Job;
import com.quabelor.qless.job.JobProcessResult;

/**
 * Result of processing a qless job.
 */
public class QlessJobProcessResult implements JobProcessResult {

    /**
     * Tells finalizeJob what to do with the job once processing ends.
     */
    public enum Operation {
        NONE,   // do nothing.
        CANCEL, // cancel the qless job.
        RETRY,  // retry the qless job after the given delay.
        FAIL,   // tag the qless job as ERROR and complete it.
        COMPLETE,  // complete the qless job normally
    }

    private final Operation operation;
    private final int delay;

    /**
     * Constructor; the delay is 0.
     *
     * @param operation - the operation.
     */
    public QlessJobProcessResult(Operation operation) {
        this.operation = operation;
        // Delay only matters for RETRY; other operations ignore it.
        this.delay = 0;
    }

    /**
     * Constructor for use when a delay is needed, e.g. for RETRY.
     *
     * @param operation - the operation.
     * @param delay     - the length of time to delay retrying the job for.
     */
    public QlessJobProcessResult(Operation operation, int delay) {
        this.operation = operation;
        this.delay = delay;
    }

    @Override
    public void finalizeJob(Job job) {
        // A null operation throws NullPointerException from the switch.
        switch (operation) {
            case CANCEL:
                job.cancel();
                break;
            case COMPLETE:
                job.complete();
                break;
            case FAIL:
                // The tag is applied before completing so the completed job still carries the
                // ERROR tag.
                job.tag("ERROR");
                job.complete();
                break;
            case RETRY:
                job.retry(delay);
                break;
            default:
                // do nothing.
                break;
        }
    }

    public Operation getOperation() {
        return operation;
    }

    public int getDelay() {
        return delay;
    }
}
