/*
 * Job service that schedules and detects a recurring metrics job.
 */
package com.mitebex.apex.services.qless;

public interface MetricsJobService extends JobService {
    void scheduleJob();
    boolean hasMetricsJob();
}
