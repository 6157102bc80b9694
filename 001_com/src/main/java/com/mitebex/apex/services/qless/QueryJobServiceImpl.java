/*
 * Queues query messages as recurring jobs and registers job handlers on the shared context.
 */
package com.mitebex.apex.services.qless;

import com.mitebex.apex.model.messaging.b2c.QueryServiceProviderMessage;
import com.quabelor.qless.job.JobHandler;
import com.quabelor.qless.job.Priority;
import com.quabelor.qless.queue.Writer;

public class QueryJobServiceImpl extends JobServiceImpl implements QueryJobService {
    public QueryJobServiceImpl(String queueName, int coreSize, int threadBatchSize, long keepAliveTimeout, long workerSleepInterval) {
        super(queueName, coreSize, threadBatchSize, keepAliveTimeout, workerSleepInterval);
    }

    @Override
    public void queue(QueryServiceProviderMessage queryMessage, int delay) throws Exception {
        final Writer writer = new Writer(getContext(), getQueueName());
        // The repeat interval and recurrent job id come from the message and the start delay from
        // the caller, at normal priority. The whole message is the job's only argument.
        writer.enqueueRecurJob(queryMessage.getQueryInterval(), delay, Priority.NORMAL.getPriority(), null, 0, queryMessage.getRecurrentJobId(), "", 0, new Object[]{queryMessage});
    }

    @Override
    public void addJobHandler(JobHandler handler) {
        getContext().addJobHandler(handler);
    }
}
