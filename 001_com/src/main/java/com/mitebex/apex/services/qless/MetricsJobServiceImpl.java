/*
 * Schedules a recurring metrics job tagged with the local host name and checks whether the queue
 * already has recurring jobs.
 */
package com.mitebex.apex.services.qless;

import com.mitebex.apex.component.b2c.QlessMetricsJob;
import com.mitebex.apex.services.LogMessages;
import com.quabelor.qless.queue.Writer;

import java.net.InetAddress;
import java.util.List;

public class MetricsJobServiceImpl extends JobServiceImpl implements MetricsJobService {
    private static final String METRICS_JOB_CLASS_NAME = QlessMetricsJob.class.getName();

    public MetricsJobServiceImpl(String queueName, int coreSize, int threadBatchSize, long keepAliveTimeout, long workerSleepInterval) {
        super(queueName, coreSize, threadBatchSize, keepAliveTimeout, workerSleepInterval);
    }

    @Override
    public void scheduleJob() {

        // If resolving the local host fails, a warning is logged and the job still goes out tagged
        // UNKNOWN.
        String hostname = "UNKNOWN";
        try {
            InetAddress iAddress = InetAddress.getLocalHost();
            hostname = iAddress.getHostName();
        } catch (Exception ex) {
            logWarn(LogMessages.FAILED_TO_RETRIEVE_HOSTNAME, "QlessJobQueueService", hostname);
        }

        final Writer writer = new Writer(getContext(), getQueueName());
        // The 10 and 0 sit where QueryJobServiceImpl passes its repeat interval and delay.
        writer.enqueueRecurJob(10, 0, METRICS_JOB_CLASS_NAME, new Object[]{hostname});
    }

    @Override
    public boolean hasMetricsJob() {
        final Writer writer = new Writer(getContext(), getQueueName());
        final List<String> jobs = writer.getRecurringJobs(0, 100);
        // A null or empty list from the writer counts as no job.
        return jobs != null && jobs.size() > 0;
    }
}
