/*
 * Job service for query messages, queued with a caller-given delay, with job handler registration.
 */
package com.mitebex.apex.services.qless;

import com.mitebex.apex.model.messaging.b2c.QueryServiceProviderMessage;
import com.quabelor.qless.job.JobHandler;

public interface QueryJobService extends JobService {
    void queue(QueryServiceProviderMessage queryMessage, int delay) throws Exception;
    void addJobHandler(JobHandler jobHandler);
}
