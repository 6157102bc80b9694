/*
 * Queues delivery messages with a delay computed from the message's scheduled delivery window and
 * a retry count from its service provider. It also exposes the queue system's heartbeat in
 * milliseconds and registers job handlers on the shared context.
 */
package com.mitebex.apex.services.qless;

import com.mitebex.apex.model.messaging.b2c.ServiceProviderDeliveryMessage;
import com.mitebex.apex.services.b2c.JobQueueService;
import com.quabelor.qless.job.JobHandler;
import com.quabelor.qless.job.Priority;
import com.quabelor.qless.queue.Writer;
import com.quabelor.qless.system.ApplicationConfiguration;
import com.quabelor.qless.system.Configuration;

import java.util.concurrent.TimeUnit;

public class DeliveryJobServiceImpl extends JobServiceImpl implements DeliveryJobService {
    public DeliveryJobServiceImpl(String queueName, int coreSize, int threadBatchSize, long keepAliveTimeout, long workerSleepInterval) {
        super(queueName, coreSize, threadBatchSize, keepAliveTimeout, workerSleepInterval);
    }

    @Override
    public long queue(ServiceProviderDeliveryMessage deliveryMessage) throws JobQueueService.AllWindowsExpiredException {
        long delay = deliveryMessage.calculateDelayUntilScheduledDelivery();
        // -1 means no delivery window remains; the exception is thrown before anything is
        // enqueued.
        if (delay == -1) {
            throw new JobQueueService.AllWindowsExpiredException();
        }

        // Milliseconds are truncated to seconds and capped at Integer.MAX_VALUE. For example,
        // 90500 ms becomes 90 s, and 3000000000000 ms, which is 3000000000 s, becomes 2147483647.
        long delayInSeconds = TimeUnit.MILLISECONDS.toSeconds(delay);
        int intDelayInSeconds = (delayInSeconds > Integer.MAX_VALUE) ? Integer.MAX_VALUE : (int)delayInSeconds;

        final int retries = deliveryMessage.getServiceProvider().getRetryTimes();
        final Writer writer = new Writer(getContext(), getQueueName());
        writer.enqueue(Priority.NORMAL.getPriority(), null, intDelayInSeconds, retries, null, null, "", new Object[]{deliveryMessage});

        // Returns the uncapped delay in milliseconds, not the seconds sent to the queue.
        return delay;
    }

    @Override
    public long getHeartbeatInterval() {
        Configuration config = new Configuration(getContext());
        final ApplicationConfiguration ac = config.get();
        // The heartbeat is read in seconds on each call, so 60 becomes 60000 ms.
        return TimeUnit.MILLISECONDS.convert(ac.getHeartbeat(), TimeUnit.SECONDS);
    }

    @Override
    public void addJobHandler(JobHandler handler) {
        // Handlers go onto the context shared with every worker pool this service creates.
        getContext().addJobHandler(handler);
    }
}
