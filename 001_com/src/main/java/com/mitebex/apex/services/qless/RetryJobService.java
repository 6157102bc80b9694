/*
 * Job service that queues a delivery message for retry after a delay.
 */
package com.mitebex.apex.services.qless;

import com.mitebex.apex.model.messaging.b2c.ServiceProviderDeliveryMessage;

public interface RetryJobService extends JobService {
    void queue(ServiceProviderDeliveryMessage deliveryMessage, int delay) throws Exception;
}
