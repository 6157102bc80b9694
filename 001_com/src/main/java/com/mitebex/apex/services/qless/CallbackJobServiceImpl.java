/*
 * Queues callback messages as jobs on this service's named queue and reports that queue's
 * counters, using the context inherited from JobServiceImpl.
 */
package com.mitebex.apex.services.qless;

import com.mitebex.apex.component.b2c.QlessCallbackJob;
import com.mitebex.apex.model.messaging.b2c.NotificationCallbackMessage;
import com.quabelor.qless.job.Priority;
import com.quabelor.qless.queue.Writer;
import com.quabelor.qless.system.Client;

public class CallbackJobServiceImpl extends JobServiceImpl implements CallbackJobService {
    private static final String CALLBACK_JOB_CLASS_NAME = QlessCallbackJob.class.getName();

    public CallbackJobServiceImpl(String queueName, int coreSize, int threadBatchSize, long keepAliveTimeout,
                             long workerSleepInterval) {
        super(queueName, coreSize, threadBatchSize, keepAliveTimeout, workerSleepInterval);
    }

    @Override
    public void queue(NotificationCallbackMessage callbackMessage) {
        final Writer writer = new Writer(getContext(), getQueueName());
        // Each message is enqueued at normal priority under the QlessCallbackJob class name, with
        // the message as its only argument. The 0 and 3 sit where the delivery service passes its
        // delay in seconds and its retry count.
        writer.enqueue(Priority.NORMAL.getPriority(), null, 0, 3, null, null, CALLBACK_JOB_CLASS_NAME, new Object[]{callbackMessage});
    }

    @Override
    public Client.QueueCounter getCallbackQueueCounter() {
        // A new Client is built on the shared context on each call.
        final Client client = new Client(getContext());
        final Client.QueueCounter counter = client.getQueueCounter(getQueueName());
        return counter;
    }
}
