/*
 * Stand-in for the qless Redis job queue client library: the queue settings
 * read by Configuration.
 */
package com.quabelor.qless.system;

public class ApplicationConfiguration {

    private final int heartbeat;

    public ApplicationConfiguration(int heartbeat) {
        this.heartbeat = heartbeat;
    }

    /** Seconds a worker may hold a job without a heartbeat. */
    public int getHeartbeat() {
        return heartbeat;
    }
}
