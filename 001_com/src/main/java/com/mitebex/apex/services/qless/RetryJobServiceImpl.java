/*
 * Re-queues a failed delivery under the QlessRetryJob class name after a caller-given delay.
 */
package com.mitebex.apex.services.qless;

import com.mitebex.apex.component.b2c.QlessRetryJob;
import com.mitebex.apex.model.messaging.b2c.ServiceProviderDeliveryMessage;
import com.quabelor.qless.job.Priority;
import com.quabelor.qless.queue.Writer;

public class RetryJobServiceImpl extends JobServiceImpl implements RetryJobService {
    private static final String RETRY_JOB_CLASS_NAME = QlessRetryJob.class.getName();
    public RetryJobServiceImpl(String queueName, int coreSize, int threadBatchSize, long keepAliveTimeout, long workerSleepInterval) {
        super(queueName, coreSize, threadBatchSize, keepAliveTimeout, workerSleepInterval);
    }

    @Override
    public void queue(ServiceProviderDeliveryMessage deliveryMessage, int delay) throws Exception {
        // Retries come from the service provider as in delivery queuing, but the job carries only
        // the event id rather than the whole message.
        final int retries = deliveryMessage.getServiceProvider().getRetryTimes();
        final Writer writer = new Writer(getContext(), getQueueName());
        writer.enqueue(Priority.NORMAL.getPriority(), null, delay, retries, null, null, RETRY_JOB_CLASS_NAME, new Object[]{deliveryMessage.getEventId()});
    }
}
