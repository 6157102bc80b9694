/*
 * Quartz thread pool with no threads. It reports a size of zero and answers zero to
 * blockForAvailableThreads. It refuses every Runnable passed to runInThread by returning false,
 * and its configuration and lifecycle methods do nothing.
 */
package com.mitebex.apex.component.scheduling.quartz;

import org.quartz.SchedulerConfigException;
import org.quartz.spi.ThreadPool;

public class EmptyThreadPool implements ThreadPool {
    public int blockForAvailableThreads() {
        return 0;
    }

    public int getPoolSize() {
        return 0;
    }

    public void setInstanceId(String schedInstId) {
        
    }

    public void setInstanceName(String schedName) {
        
    }

    public void initialize() throws SchedulerConfigException {
        
    }

    public boolean runInThread(Runnable runnable) {
        return false;
    }

    public void shutdown(boolean waitForJobsToComplete) {
        
    }

    public void setThreadCount(int count) {
        
    }
}
