/*
 * Stand-in for the qless Redis job queue client library: the pool of worker
 * threads for one queue (core and maximum threads, keep-alive, how long an idle worker sleeps,
 * how many threads are added at a time). start() runs the core workers; while jobs wait and the
 * pool is below its maximum, a worker that took a job adds threadAddBatch more; a worker beyond
 * the core ends after keepAliveTimeout milliseconds without a job.
 */
package com.quabelor.qless.worker;

import com.quabelor.qless.Context;
import com.quabelor.qless.system.Configuration;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class WorkerPool {

    private final Context context;
    private final String queue;
    private final int coreSize;
    private final int maxSize;
    private final long keepAliveTimeout;
    private long workerSleepInterval;
    private int threadAddBatch = 1;
    private final List<Thread> threads = new CopyOnWriteArrayList<>();
    private final AtomicInteger threadCount = new AtomicInteger();
    private volatile boolean running;
    private volatile long lockMillis;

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

    /**
     * Starts the core workers. A job stays locked to its worker for the heartbeat of the queue
     * settings; a job whose lock ran out goes back to the queue with one retry less.
     */
    public synchronized void start() {
        if (running) {
            return;
        }
        lockMillis = TimeUnit.SECONDS.toMillis(new Configuration(context).get().getHeartbeat());
        running = true;
        addWorkers(Math.max(1, Math.min(coreSize, maxSize)));
    }

    /**
     * Stops taking jobs and waits up to the given time for the jobs being processed.
     */
    public void shutdown(long waitMillis) throws InterruptedException {
        running = false;
        long deadline = System.currentTimeMillis() + waitMillis;
        for (Thread thread : threads) {
            thread.join(Math.max(1, deadline - System.currentTimeMillis()));
        }
    }

    public void shutdown() throws InterruptedException {
        shutdown(keepAliveTimeout);
    }

    public int getNumberOfWorkers() {
        return threads.size();
    }

    boolean isRunning() {
        return running;
    }

    /**
     * Adds up to threadAddBatch workers when the queue still has jobs ready.
     */
    synchronized void grow() {
        if (running && threads.size() < maxSize && new Worker(this, context, queue, 0).hasWaitingJobs()) {
            addWorkers(Math.min(Math.max(1, threadAddBatch), maxSize - threads.size()));
        }
    }

    /**
     * Whether an idle worker may end: only workers beyond the core size do.
     */
    synchronized boolean retire(Thread thread) {
        if (threads.size() > coreSize) {
            threads.remove(thread);
            return true;
        }
        return false;
    }

    long getWorkerSleepInterval() {
        return workerSleepInterval;
    }

    long getKeepAliveTimeout() {
        return keepAliveTimeout;
    }

    private void addWorkers(int count) {
        for (int i = 0; i < count; i++) {
            Thread thread = new Thread(new Worker(this, context, queue, lockMillis),
                    "qless-" + queue + "-" + threadCount.incrementAndGet());
            thread.setDaemon(true);
            threads.add(thread);
            thread.start();
        }
    }
}
