/*
 * Job service for delivery messages: queuing returns the delay and can refuse expired windows; it
 * also exposes the heartbeat interval and handler registration.
 */
package com.mitebex.apex.services.qless;

import com.mitebex.apex.model.messaging.b2c.ServiceProviderDeliveryMessage;
import com.mitebex.apex.services.b2c.JobQueueService;
import com.quabelor.qless.job.JobHandler;

public interface DeliveryJobService extends JobService {
    long queue(ServiceProviderDeliveryMessage deliveryMessage) throws JobQueueService.AllWindowsExpiredException;
    long getHeartbeatInterval();
    void addJobHandler(JobHandler jobHandler);
}
