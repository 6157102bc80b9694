/*
 * Runs a pool of workers, each on its own thread from the thread factory, holding at least
 * coreSize and at most maxSize of them. Each worker gets its own Supervisor, whose started,
 * stopped, busy and idle callbacks update that worker's record and the idle count. Those updates
 * start a spare worker when none is idle, retire non-core workers that stay idle too long, and
 * replace core workers that stop. The workers list doubles as the lock and wait/notify monitor,
 * and a stop latch created by shutdown lets awaitTermination wait for every worker to stop.
 */
package com.mitebex.foundation.component.communication.jms.worker;

import com.mitebex.foundation.FoundationObject;
import com.mitebex.foundation.exceptions.FoundationInvalidArgumentException;
import com.mitebex.foundation.exceptions.FoundationInvalidStateException;
import com.mitebex.foundation.exceptions.FoundationNullArgumentException;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

//-----------------------------------------------------------------------------

public class VariableWorkerPool
    extends FoundationObject
    implements WorkerPool
{
    /**
     * An idleTimestamp equal to this marks a busy worker; any other value is the millisecond time
     * at which the worker became idle.
     */
    private static final long NOT_IDLE_TIMESTAMP = 0L;

    private int coreSize;
    private int maxSize;
    private long idleTimeout;
    private WorkerFactory workerFactory;
    private ThreadFactory threadFactory;

    /**
     * Per-worker record that the Supervisor callbacks update: the worker, whether it counts toward
     * the core set, its idle state and the thread running it.
     */
    private static final class WorkerInfo {
        Worker worker;
        boolean core;
        long idleTimestamp;
        private Thread thread;
    }

    /**
     * Adds and removes happen with this list's monitor held, and the same monitor is used to wake
     * awaitTermination.
     */
    private List<WorkerInfo> workers = new ArrayList<WorkerInfo>();
    /**
     * Number of workers whose idleTimestamp is not NOT_IDLE_TIMESTAMP; newly created workers are
     * counted as idle at once.
     */
    private AtomicInteger numIdle = new AtomicInteger(0);
    /**
     * Stays null until shutdown; once set, no new workers start, and its count is the number of
     * workers still expected to stop.
     */
    private CountDownLatch stopLatch;

    //-------------------------------------------------------------------------

    public VariableWorkerPool(int coreSize
                              , int maxSize
                              , long idleTimeout
                              , WorkerFactory workerFactory
                              , ThreadFactory threadFactory)
    {
        // maxSize has no check here; setMaxSize compares it against the stored coreSize.
        if (coreSize < 1) {
            throw new FoundationInvalidArgumentException("coreSize < 1");
        }
        if (idleTimeout < 0) {
            throw new FoundationInvalidArgumentException("idleTimeout < 0");
        }
        if (workerFactory == null) {
            throw new FoundationNullArgumentException("workerFactory");
        }
        if (threadFactory == null) {
            throw new FoundationNullArgumentException("threadFactory");
        }

        setCoreSize(coreSize);
        // Must follow setCoreSize, because setMaxSize rejects any value below the coreSize already
        // stored.
        setMaxSize(maxSize);
        setIdleTimeout(idleTimeout);
        setWorkerFactory(workerFactory);
        setThreadFactory(threadFactory);
    }

    //-------------------------------------------------------------------------

    public void start() {
        synchronized (getWorkers()) {
            if (getStopLatch() != null) {
                throw new FoundationInvalidStateException("worker pool stopping or stopped");
            }

            // Only an empty pool gets its core workers, so a repeated start call adds nothing;
            // maxSize is never below coreSize, so the limit cannot cut the core set short.
            if (getWorkers().isEmpty()) {
                for (int i = 0; i < getCoreSize(); ++i) {
                    conditionalStartWorker(true);
                }
            }
        }
    }

    //-------------------------------------------------------------------------

    public void shutdown() {
        synchronized (getWorkers()) {
            if (getStopLatch() == null) {
                // Sized to the workers present now; each of their stopped callbacks later counts
                // it down once.
                setStopLatch(new CountDownLatch(getWorkers().size()));
                // Wakes threads in awaitTermination that are waiting for the latch to appear.
                getWorkers().notifyAll();

                for (WorkerInfo workerInfo : getWorkers()) {
                    workerInfo.worker.stop();
                }
            }
        }
    }

    //-------------------------------------------------------------------------

    public void shutdownNow() {
        // Called first so the latch exists and every worker has been told to stop before any
        // thread still in the list is interrupted.
        shutdown();

        synchronized (getWorkers()) {
            for (WorkerInfo workerInfo : getWorkers()) {
                workerInfo.thread.interrupt();
            }
        }
    }

    //-------------------------------------------------------------------------

    public boolean isShutdown() {
        return getStopLatch() != null;
    }

    //-------------------------------------------------------------------------

    public boolean awaitTermination(long timeout) throws InterruptedException {
        synchronized (getWorkers()) {
            long waitedMillis = 0L;

            // Waits in slices until shutdown creates the latch, tracking elapsed time so early
            // wakeups resume with the remainder; with a timeout of 1000 and a wakeup after 300,
            // the next wait is 700.
            while (waitedMillis < timeout && getStopLatch() == null) {
                long startTimestamp = System.currentTimeMillis();
                getWorkers().wait(timeout - waitedMillis);
                waitedMillis += System.currentTimeMillis() - startTimestamp;
            }
        }

        if (getStopLatch() == null) {
            return false;
        }

        // Once shutdown has begun, waits on the latch until every counted worker has stopped.
        return getStopLatch().await(timeout, TimeUnit.MILLISECONDS);
    }

    //-------------------------------------------------------------------------

    public boolean isTerminated() {
        // True only after shutdown has started and every worker counted by the latch has stopped.
        return getStopLatch() != null && getStopLatch().getCount() == 0;
    }

    //-------------------------------------------------------------------------

    public int getNumWorkers() {
        return getWorkers().size();
    }

    //-------------------------------------------------------------------------

    public int getNumIdleWorkers() {
        return getNumIdle().get();
    }

    //-------------------------------------------------------------------------

    public int getNumBusyWorkers() {
        // Derived from the list size and idle count; 5 workers with 2 idle gives 3 busy.
        return getNumWorkers() - getNumIdleWorkers();
    }

    //-------------------------------------------------------------------------

    private void started(WorkerInfo workerInfo) {
        logStats();
    }

    //-------------------------------------------------------------------------

    private void stopped(WorkerInfo workerInfo) {
        logStats();
        synchronized (getWorkers()) {
            // Removal must come first so the size check in conditionalStartWorker sees the freed
            // slot.
            getWorkers().remove(workerInfo);
            // An idle worker that stops lowers the idle count; if no idle worker is left, a
            // non-core spare is started, within maxSize and only before shutdown.
            if (workerInfo.idleTimestamp != NOT_IDLE_TIMESTAMP) {
                if (getNumIdle().decrementAndGet() == 0) {
                    logDebug(LogMessages.NO_IDLE_WORKERS);
                    conditionalStartWorker(false);
                }
            }

            // During shutdown each stop counts the latch down; otherwise a stopped core worker is
            // replaced so the core set stays full.
            if (getStopLatch() != null) {
                getStopLatch().countDown();
            } else if (workerInfo.core) {
                logWarn(LogMessages.CORE_WORKER_STOPPED);
                conditionalStartWorker(true);
            }
        }
        logStats();
    }

    //-------------------------------------------------------------------------

    private void busy(WorkerInfo workerInfo) {
        logStats();
        // Acts only on an idle-to-busy change, so repeated busy calls do not lower the count
        // twice.
        if (workerInfo.idleTimestamp != NOT_IDLE_TIMESTAMP) {
            workerInfo.idleTimestamp = NOT_IDLE_TIMESTAMP;

            // When the last idle worker turns busy, one more non-core worker is started, so spare
            // capacity remains while maxSize allows.
            if (getNumIdle().decrementAndGet() == 0) {
                logDebug(LogMessages.NO_IDLE_WORKERS);
                conditionalStartWorker(false);
            }
        }
        logStats();
    }

    //-------------------------------------------------------------------------

    private void idle(WorkerInfo workerInfo) {
        logStats();
        // The timestamp is set on the first idle call only, so later idle calls measure the whole
        // idle period.
        if (workerInfo.idleTimestamp == NOT_IDLE_TIMESTAMP) {
            workerInfo.idleTimestamp = System.currentTimeMillis();
            getNumIdle().incrementAndGet();
        }

        // Retires a non-core worker idle for at least idleTimeout while another idle worker
        // remains; with idleTimeout 60000, 61000 ms idle and 2 idle workers it stops, and stopped
        // then drops the count to 1 without starting a replacement.
        if (!workerInfo.core
                && System.currentTimeMillis() - workerInfo.idleTimestamp >= getIdleTimeout()
                && getNumIdle().get() > 1)
        {
            // Idle time and timeout are logged in whole seconds.
            logDebug(LogMessages.IDLE_WORKER_TIMEOUT
                    , (System.currentTimeMillis() - workerInfo.idleTimestamp)/1000L
                    , getIdleTimeout()/1000L);
            workerInfo.worker.stop();
        }
        logStats();
    }

    //-------------------------------------------------------------------------

    private void conditionalStartWorker(boolean core) {
        synchronized (getWorkers()) {
            // No workers are created once shutdown has begun, including core replacements.
            if (getStopLatch() != null) {
                logDebug(LogMessages.START_WORKER_SHUTDOWN);
                return;
            }

            // Hard cap; the callers that ask for spares and replacements all rely on this check.
            if (getWorkers().size() >= getMaxSize()) {
                logDebug(LogMessages.START_WORKER_MAXED, getWorkers().size(), getMaxSize());
                return;
            }

            // Final so each anonymous Supervisor captures this record and routes its callbacks to
            // the pool with it.
            final WorkerInfo workerInfo = new WorkerInfo();
            workerInfo.worker = getWorkerFactory().createWorker(
                new Supervisor() {
                    public void started() {
                        VariableWorkerPool.this.started(workerInfo);
                    }

                    public void stopped() {
                        VariableWorkerPool.this.stopped(workerInfo);
                    }

                    public void busy() {
                        VariableWorkerPool.this.busy(workerInfo);
                    }

                    public void idle() {
                        VariableWorkerPool.this.idle(workerInfo);
                    }
                }
              );
            // Recorded before the thread starts, so callbacks from the new worker find it in the
            // list.
            getWorkers().add(workerInfo);

            workerInfo.core = core;
            // New workers begin as idle, keeping numIdle in step with the records.
            workerInfo.idleTimestamp = System.currentTimeMillis();
            getNumIdle().incrementAndGet();

            workerInfo.thread = getThreadFactory().newThread(workerInfo.worker);
            // The worker's run method executes on this thread.
            workerInfo.thread.start();
        }
    }

    //-------------------------------------------------------------------------

    private void logStats() {
        logDebug(LogMessages.WORKER_POOL_STATS
                , isShutdown()
                , isTerminated()
                , getCoreSize()
                , getMaxSize()
                , getWorkers().size()
                , getNumIdle().get());
    }

    //-------------------------------------------------------------------------

    private void setCoreSize(int coreSize) {
        assert coreSize > 0;
        this.coreSize = coreSize;
    }

    private int getCoreSize() {
        assert coreSize > 0;
        return coreSize;
    }

    //-------------------------------------------------------------------------

    public void updateMaxSize(int maxSize) {
        // An unchanged value does nothing; any other value is checked by setMaxSize, which throws
        // if it is below coreSize.
        if (this.maxSize == maxSize) {
            return;
        }

        setMaxSize(maxSize);

        // If no worker is idle, tries to start a spare, for example after the limit was raised.
        if (getNumIdle().get() == 0) {
            logDebug(LogMessages.NO_IDLE_WORKERS);
            conditionalStartWorker(false);
        }
    }

    private void setMaxSize(int maxSize) {
        assert maxSize > 0;
        // Because coreSize is at least 1, any maxSize below 1 also fails this check, even when
        // assertions are off.
        if (maxSize < coreSize) {
            throw new FoundationInvalidArgumentException("maxSize < coreSize");
        }
        this.maxSize = maxSize;
    }

    public int getMaxSize() {
        assert maxSize > 0;
        return maxSize;
    }

    //-------------------------------------------------------------------------

    private void setIdleTimeout(long idleTimeout) {
        assert idleTimeout >= 0L;
        this.idleTimeout = idleTimeout;
    }

    private long getIdleTimeout() {
        assert idleTimeout >= 0L;
        return idleTimeout;
    }

    //-------------------------------------------------------------------------

    private void setWorkerFactory(WorkerFactory workerFactory) {
        assert workerFactory != null;
        this.workerFactory = workerFactory;
    }

    private WorkerFactory getWorkerFactory() {
        assert workerFactory != null;
        return workerFactory;
    }

    //-------------------------------------------------------------------------

    private void setThreadFactory(ThreadFactory threadFactory) {
        assert threadFactory != null;
        this.threadFactory = threadFactory;
    }

    private ThreadFactory getThreadFactory() {
        assert threadFactory != null;
        return threadFactory;
    }

    //-------------------------------------------------------------------------

    private List<WorkerInfo> getWorkers() {
        assert workers != null;
        return workers;
    }

    //-------------------------------------------------------------------------

    private AtomicInteger getNumIdle() {
        assert numIdle != null;
        return numIdle;
    }

    //-------------------------------------------------------------------------

    private void setStopLatch(CountDownLatch stopLatch) {
        assert stopLatch != null;
        this.stopLatch = stopLatch;
    }

    private CountDownLatch getStopLatch() {
        // Null before shutdown; callers test this to tell whether the pool is shutting down.
        return stopLatch;
    }

}

//-----------------------------------------------------------------------------
