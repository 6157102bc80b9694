/*
 * Stand-in for the qless Redis job queue client library: job priorities (a
 * higher number is taken first).
 */
package com.quabelor.qless.job;

public enum Priority {
    NORMAL(0);

    private final int priority;

    Priority(int priority) {
        this.priority = priority;
    }

    public int getPriority() {
        return priority;
    }
}
