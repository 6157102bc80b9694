package com.mitebex.apex.component.scheduling;

import com.google.common.base.Stopwatch;
import com.mitebex.apex.AlarmPointObject;
import com.mitebex.apex.component.scheduling.metrics.Metrics;
import com.mitebex.apex.component.scheduling.metrics.splunk.SplunkMetricsFactory;
import com.mitebex.apex.component.scheduling.metrics.splunk.WriteMetricsToFormattedLogger;
import com.mitebex.foundation.log.FormattedLogging;

import java.util.UUID;
import java.util.concurrent.TimeUnit;

import javax.annotation.concurrent.ThreadSafe;
import javax.validation.constraints.NotNull;

import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

/**
 * Subclasses put their work in executeInternal. execute is final, so every run gets the same
 * metrics, timing and start and end log lines.
 */
@ThreadSafe
public abstract class QuabeLorJob extends AlarmPointObject implements Job {

    private static final FormattedLogging LOGGER = FormattedLogging.getLogger(QuabeLorJob.class);

    private static final String DEFAULT_METRICS_LOGGER_SUFFIX = ".Metrics";
    private static final String METRIC_EXECUTION_ID = "executionId";
    private static final String METRIC_TOTAL_TIME_TAKEN_MS = "totalTimeTakenMs";
    private static final String METRIC_EXECUTION_COUNT = "executionCount";
    private static final String METRIC_FATAL_COUNT = "fatalCount";
    private static final String METRIC_SUCCESS_COUNT = "successCount";


    /**
     * Sets up execution env, including the metrics, logging the start and end of the execution and updating
     * success metrics, and then calls the derived class to execute itself.
     */
    @Override public final void execute(JobExecutionContext context) throws JobExecutionException {

        // The Execution Id is used to correlate multiple occurrence per job execution.
        String executionId = UUID.randomUUID().toString();
        // The metrics are created before the try block, so the finally block always has an
        // instance to time and close.
        Metrics metrics = createMetrics();
        Stopwatch stopwatch;
        // The stopwatch is created unstarted and started just before executeInternal. The recorded
        // time therefore leaves out metrics setup and logging, and is 0 if a step before start
        // throws.
        stopwatch = Stopwatch.createUnstarted();

        try {

            metrics.putProperty(METRIC_EXECUTION_ID, executionId);
            metrics.addCountMetric(METRIC_EXECUTION_COUNT, 1);

            // Log step before metrics
            LOGGER.debug("Metrics preparation done, calling executeInternal");

            // Log an identifier at the start
            getLogger().info("Starting job {0} with execution Id {1}", getJobName(), executionId);

            stopwatch.start();
            executeInternal(new ExecutionEnvImpl(executionId, metrics, context));
            metrics.addCountMetric(METRIC_SUCCESS_COUNT, 1);
            // The zero counts are recorded on purpose, so success and fatal counts are emitted on
            // every run and the metrics keep the same shape.
            metrics.addCountMetric(METRIC_FATAL_COUNT, 0);

        } catch (RuntimeException | JobExecutionException fatal) {
            // Record the failure in the metrics
            metrics.addCountMetric(METRIC_SUCCESS_COUNT, 0);
            metrics.addCountMetric(METRIC_FATAL_COUNT, 1);

            // A JobExecutionException is rethrown to Quartz after it is counted. A
            // RuntimeException is only logged, so Quartz treats that run as completed.
            if (fatal instanceof JobExecutionException) {
                throw (JobExecutionException)fatal;
            }
            getLogger().error("Fatal error when running job " + getJobName(), fatal);

        } finally {
            LOGGER.debug("emitting metrics to logger");

            // This runs for the success case, the rethrow case and the logged-failure case alike.
            stopwatch.stop();
            metrics.putNumberMetric(METRIC_TOTAL_TIME_TAKEN_MS, stopwatch.elapsed(TimeUnit.MILLISECONDS));
            // Closing is wrapped so that a failure in the metrics cannot hide the job's own
            // exception or skip the completion log line.
            closeMetrics(metrics);
            // This is logged even after a failure, paired with the start line by the execution id.
            getLogger().info("Job {0} with execution Id {1} completed", getJobName(), executionId);
        }
    }


    /**
     * Close the metrics, or print an error if the metrics fails
     *
     * @param metrics metrics to close
     */
    private void closeMetrics(Metrics metrics) {
        try {
            metrics.close();
        } catch (RuntimeException e) {
            getLogger().error("Failed to close metrics. Metrics for this job may be missing.", e);
        }
    }

    /**
     * Creates the base set of metrics
     *
     * @return Metrics
     */
    private Metrics createMetrics() {
        // The service name is getJobName, so subclasses that override the job name also change the
        // metrics service name.
        return SplunkMetricsFactory.builder()
            .withOperationName("execute")
            .withServiceName(getJobName())
            .withWriteFunction(WriteMetricsToFormattedLogger.builder().withLogger(getMetricsLogger()).build())
            .build()
            .createMetrics();
    }

    /**
     * Gets the job name.
     * <p>
     * The job name is used in the {@link #execute(JobExecutionContext)} for use in the metrics.
     * </p>
     * <p>
     * By default it returns the derived class's simple name, so that each instance of the same job
     * would have the same job name. The method is <code>protected</code> so that it can
     * be overridden, for example to emit different metrics for multiple runs of the same job class.
     * </p>
     *
     * @return the name of the job to be used for metrics.
     */
    @NotNull
    protected String getJobName() {
        // For example, a subclass named PurgeJob gives the name "PurgeJob".
        return this.getClass().getSimpleName();
    }

    /**
     * Gets the logger where metrics are emitted.
     *
     * @return The logger used for metrics
     */
    @NotNull
    protected FormattedLogging getMetricsLogger() {
        // For example, a job logger named "a.B" gives a metrics logger named "a.B.Metrics", which
        // keeps metric lines apart from the job's ordinary log.
        String metricsLoggerName = getLogger().getName() + DEFAULT_METRICS_LOGGER_SUFFIX;
        return FormattedLogging.getLogger(metricsLoggerName);
    }

    /**
     * Called by the execute method.
     * <p>
     * Put your derived classes logic here.
     * You can access the execution environment from this method.
     * </p>
     *
     * @param env the execution env
     * @throws JobExecutionException should be thrown when a non-recoverable error occurs.
     * Any other kind of failure should just be logged.
     */
    protected abstract void executeInternal(@NotNull QuabeLorJobExecutionEnv env) throws JobExecutionException;

    /**
     * Gets the logger that is used by the job.
     * <p>
     *     This will used by the base class to provide logging for the job.
     * </p>
     * @return the logger to be used by the job.
     */
    @NotNull
    @Override protected abstract FormattedLogging getLogger();

    /**
     * Implementation of the execution environment
     */
    private static class ExecutionEnvImpl implements QuabeLorJobExecutionEnv {

        private final String executionId;
        private final Metrics metrics;
        private final JobExecutionContext context;

        private ExecutionEnvImpl(@NotNull String executionId, @NotNull Metrics metrics, @NotNull JobExecutionContext context)
        {
            this.executionId = executionId;
            this.metrics = metrics;
            this.context = context;
        }

        @Override public JobExecutionContext getQuartzJobExecutionContext() { return this.context; }

        @Override public Metrics getMetrics() { return this.metrics; }

        @Override public String getExecutionId() { return this.executionId; }
    }
}
