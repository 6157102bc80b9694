/*
 * Runs work while holding a lock obtained from the locking DAO, which returns the database
 * connection that holds the lock. The synchronous path retries acquisition with a fixed 30-second
 * pause and runs the work on the caller's thread. The asynchronous path tries once and hands the
 * work to a single daemon thread, releasing the lock when that work finishes. Whenever a lock is
 * acquired it is released and its connection closed through unlock, SQLExceptions from acquisition
 * are rethrown as RuntimeException, and shutdown stops the worker thread.
 */
package com.mitebex.apex.services;

import com.google.common.util.concurrent.ThreadFactoryBuilder;
import com.mitebex.apex.dao.LockingDAO;
import com.mitebex.foundation.log.FormattedLogging;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

import org.apache.commons.dbutils.DbUtils;

public class LockingService {
    private static final FormattedLogging LOGGER = FormattedLogging.getLogger(LockingService.class);
    private static final int DEFAULT_SLEEP_DURATION_MS = 30000;
    /**
     * With 30 seconds between attempts, the default 2800 retries allow up to 2800 × 30 s = 84,000
     * s, about 23.3 hours, of waiting before giving up.
     */
    private static final int DEFAULT_MAX_RETRIES = 2800;

    private final LockingDAO lockingDAO;
    private final ExecutorService executorService;

    public LockingService(LockingDAO lockingDAO) {
        ThreadFactory namedThreadFactory = new ThreadFactoryBuilder()
                .setNameFormat("locking-service-thread")
                .setDaemon(true)
                .build();
        // A single daemon worker, so asynchronous jobs run one at a time and do not keep the JVM
        // alive.
        executorService = Executors.newSingleThreadExecutor(namedThreadFactory);
        this.lockingDAO = lockingDAO;
    }

    public void runHeavyService(Runnable runnable) {
        try {
            runUnderHeavyLock(runnable, DEFAULT_MAX_RETRIES);
        } catch (SQLException e) {
            throw new RuntimeException("A problem was encountered when acquiring the lock", e);
        }
    }

    public void runHeavyService(Runnable runnable, int retryCount) {
        try {
            runUnderHeavyLock(runnable, retryCount);
        } catch (SQLException e) {
            throw new RuntimeException("A problem was encountered when acquiring the lock", e);
        }
    }

    public boolean runHeavyServiceAsyncNoRetry(Runnable runnable) {
        try {
            return runAsyncWithLockNoRetry(runnable);
        } catch (SQLException e) {
            throw new RuntimeException("A problem was encountered when acquiring the lock", e);
        }
    }

    private void runUnderHeavyLock(Runnable runnable, int retryCount) throws SQLException {

        boolean hasLock = false;
        int retries = 0;

        // Makes at most retryCount + 1 attempts: with retryCount 2, attempts run with retries at
        // 0, 1 and 2 and sleep after the first two failures, while the third failure raises
        // retries to 3 and ends the loop without sleeping.
        while ((hasLock == false) && (retries <= retryCount)) {
            Optional<Connection> connection = lockingDAO.lock();
            if (connection.isPresent()) {
                hasLock = true;
                try {
                    runnable.run();
                } finally {
                    // The lock is released even when the runnable throws, and that exception then
                    // propagates to the caller.
                    unlock(connection.get());
                }
            } else {
                retries++;

                if (retries <= retryCount) {
                    LOGGER.info("Failed to acquire lock. Sleeping for " + DEFAULT_SLEEP_DURATION_MS + " ms and then retry");
                    try {
                        Thread.sleep(DEFAULT_SLEEP_DURATION_MS);
                    } catch (InterruptedException e) {
                        LOGGER.warn("Thread interrupted while attempting to acquire advisory lock");
                        // Restores the interrupt flag and stops retrying, so an interrupted caller
                        // returns without running the work.
                        Thread.currentThread().interrupt();
                        break;
                    }
                }
            }
        }

        if (hasLock == false) {
            // Giving up only logs a warning: the runnable is not run and no exception reaches the
            // caller.
            LOGGER.warn("Failed to acquire locks after " + retries + " retries");
        }
    }

    private boolean runAsyncWithLockNoRetry(Runnable runnable) throws SQLException {
        Optional<Connection> optionalConnection = lockingDAO.lock();
        if (optionalConnection.isPresent()) {
            try {
                // Returns true once the job is queued, not when it finishes; the lock stays held
                // until the job completes on the worker thread, where whenComplete releases it.
                CompletableFuture.runAsync(runnable, executorService)
                        .whenComplete((result, exception) -> {
                            unlock(optionalConnection.get());
                            if (exception != null) {
                                LOGGER.error("An exception has been encountered when running the runnable", exception);
                            }
                        });
                return true;
            } catch (RuntimeException e) {
                // If scheduling itself fails, for example because the executor was already shut
                // down, the lock is released here and the exception rethrown.
                LOGGER.error("An exception has been encountered when scheduling the runnable", e);
                unlock(optionalConnection.get());
                throw e;
            }
        }
        return false;
    }

    private void unlock(Connection connection) {
        lockingDAO.unlock(connection);
        // Closes the connection after releasing the lock through it, since that connection was
        // opened by the lock call.
        DbUtils.closeQuietly(connection);
    }

    public void shutdown() throws InterruptedException {
        executorService.shutdown();
        // Waits at most two seconds; a job still running is left to finish on the daemon thread.
        boolean wasClosed = executorService.awaitTermination(2L, TimeUnit.SECONDS);
        if (!wasClosed) {
            LOGGER.warn("Executor is still running, possibly waiting for a scheduled job to complete.");
        }
    }
}
