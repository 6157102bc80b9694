package com.mitebex.apex.component.scheduling;

import com.mitebex.apex.component.scheduling.metrics.Metrics;

import javax.annotation.concurrent.ThreadSafe;
import javax.validation.constraints.NotNull;

import org.quartz.JobExecutionContext;

/**
 * Represents the environment for a job to execute in.
 * <p>
 *     When running a job in addition to the regular {@link JobExecutionContext}
 *     some job specific contextual data may exist.
 *     This class provides that additional data.
 * </p>
 */
@ThreadSafe
public interface QuabeLorJobExecutionEnv {

    /** Gets the quartz job execution context. */
    @NotNull JobExecutionContext getQuartzJobExecutionContext();

    /** Gets the metrics instance in use for this execution of the job. */
    @NotNull Metrics getMetrics();

    /** Gets the execution id that identifies the job run in the logs. */
    @NotNull String getExecutionId();

}
