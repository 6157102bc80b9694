package com.mitebex.apex.services.b2c;

import com.mitebex.apex.exceptions.AlarmPointRuntimeException;
import com.mitebex.apex.model.messaging.b2c.NotificationCallbackMessage;
import com.mitebex.apex.model.messaging.b2c.QueryServiceProviderMessage;
import com.mitebex.apex.model.messaging.b2c.ServiceProviderDeliveryMessage;
import com.quabelor.qless.system.Client;

import java.util.List;

/** Interface between the JobQueueManager and other areas (callback handlers, messaging service, test classes) which
 * need to place jobs in the job queue system.
 */
public interface JobQueueService {

    long queue(ServiceProviderDeliveryMessage spdMessage) throws AllWindowsExpiredException;
    void queueCallbackMessage(NotificationCallbackMessage callbackMessage) throws Exception;

    void queueRetryJob(ServiceProviderDeliveryMessage msg, int delayInSeconds) throws Exception;
    void queueQueryJob(QueryServiceProviderMessage queryMsg, int delayInSeconds) throws Exception;

    void scheduleMetricsJob();

    boolean hasMetricsJob();

    // Get the device response url.
    String getDeviceResponseUrl();

    // Get the counter for number of callback jobs.
    Client.QueueCounter getCallbackQueueCounter();

    // Get the counter for number of messages queued.
    List<Client.QueueCounter> getMessageQueueCounter();

    // Get the counter for number of query jobs queued.
    List<Client.QueueCounter> getQueryQueueCounter();

    // Get the heartbeat interval
    long getHeartbeatInterval();

    // Get the total number of active outgoing jobs.
    int getTotalNumberOfActiveOutgoingJobs();

    int getNumberOfActiveCallbackJobs();

    /**
     * Thrown by queue when a message has no remaining delivery window.
     */
    class AllWindowsExpiredException extends AlarmPointRuntimeException {

        private static final long serialVersionUID = 8519433032971487860L;
    }

}
