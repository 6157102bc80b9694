package com.mitebex.apex.component.b2c;

import com.mitebex.apex.services.QlessJobProcessResult;
import com.mitebex.apex.services.b2c.JobQueueService;
import com.quabelor.metrics.Metrics;
import com.quabelor.qless.job.Job;

/**
 * Reports the number of active outgoing and callback jobs as gauges named after the host that
 * scheduled the metrics job, then completes the job.
 */
public class MetricsJobProcessor implements QlessMetricsJob.JobProcessor {

    private JobQueueService jobQueueService;
    private Metrics metrics;

    @Override
    public QlessJobProcessResult process(Job job, String hostname) {
        metrics.gauge(Metrics.Name.NOTIFICATIONS_MESSAGE_QUEUE_SIZE, jobQueueService.getTotalNumberOfActiveOutgoingJobs(),
                hostname);
        metrics.gauge(Metrics.Name.NOTIFICATIONS_CALLBACKS_MESSAGE_QUEUE_SIZE,
                jobQueueService.getNumberOfActiveCallbackJobs(), hostname);
        return new QlessJobProcessResult(QlessJobProcessResult.Operation.COMPLETE);
    }

    public void setJobQueueService(JobQueueService jobQueueService) {
        this.jobQueueService = jobQueueService;
    }

    public void setMetrics(Metrics metrics) {
        this.metrics = metrics;
    }
}
