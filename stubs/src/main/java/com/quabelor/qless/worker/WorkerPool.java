/*
 * Stand-in for the qless Redis job queue client library: the pool of worker
 * threads for one queue (core and maximum threads, keep-alive, how long an idle worker sleeps,
 * how many threads are added at a time).
 */
package com.quabelor.qless.worker;

import com.quabelor.qless.Context;

public class WorkerPool {

    private final Context context;
    private final String queue;
    private final int coreSize;
    private final int maxSize;
    private final long keepAliveTimeout;
    private long workerSleepInterval;
    private int threadAddBatch = 1;

    public WorkerPool(Context context, String queue, int coreSize, int maxSize, long keepAliveTimeout) {
        this.context = context;
        this.queue = queue;
        this.coreSize = coreSize;
        this.maxSize = maxSize;
        this.keepAliveTimeout = keepAliveTimeout;
    }

    public void setWorkerSleepInterval(long workerSleepInterval) {
        this.workerSleepInterval = workerSleepInterval;
    }

    public void setThreadAddBatch(int threadAddBatch) {
        this.threadAddBatch = threadAddBatch;
    }
}
