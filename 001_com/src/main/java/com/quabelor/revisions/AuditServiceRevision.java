/*
 * Pairs a fixed Operation with the revisionable object it applied to, plus a mutable enqueue
 * timestamp that getRevisionDate turns into a Date.
 */
package com.quabelor.revisions;

import java.util.Date;

public final class AuditServiceRevision {
    /**
     * Milliseconds since the epoch, set through setEnqueueTime; it stays 0 until set.
     */
    private long enqueueTime;

    private final Operation operation;
    private final AuditServiceRevisionableObject revisionableObject;

    public AuditServiceRevision(Operation operation,
                                AuditServiceRevisionableObject revisionableObject)
    {
        this.operation = operation;
        this.revisionableObject = revisionableObject;
    }

    public void setEnqueueTime(long enqueueTime)
    {
        this.enqueueTime = enqueueTime;
    }

    public long getEnqueueTime()
    {
        return enqueueTime;
    }

    public Date getRevisionDate()
    {
        // A time of zero or below counts as unset, so the date falls back to the clock at call
        // time and then differs between calls.
        if(getEnqueueTime() > 0) {
            return new Date(getEnqueueTime());
        }

        return new Date();
    }

    public Operation getOperation()
    {
        return operation;
    }

    public AuditServiceRevisionableObject getRevisionableObject()
    {
        return revisionableObject;
    }

    public enum Operation {
        UPDATE,
        DELETE,
        INSERT;
    }
}
