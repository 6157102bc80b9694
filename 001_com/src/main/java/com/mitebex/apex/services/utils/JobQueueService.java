package com.mitebex.apex.services.utils;

import com.mitebex.apex.exceptions.AlarmPointRuntimeException;
import com.mitebex.apex.model.messaging.NotificationDeliveryMessage;
import com.mitebex.apex.model.messaging.NotificationResponseMessage;

/**
 * Interface to an implementation of a persisted message queue.
 */
public interface JobQueueService {
    
    /**
     * Returns a long identifying the queued delivery; callers may see AllWindowsExpiredException
     * when no notification window accepts more messages.
     */
    public long queue(NotificationDeliveryMessage queueMessage) throws Exception;
    
    public void queueResponse(NotificationResponseMessage responseMessage) throws Exception;
    
    public String getMessageQueueName();
    
    public String getResponseQueueName();
    
    public String getDeviceResponseUrl();
    
    /**
     * A runtime exception thrown if all the notification windows have expired and 
     * are not allowing any more notifications to be queued.
     *
     */
    public class AllWindowsExpiredException extends AlarmPointRuntimeException {
        /**
         * Fixed serial version so serialized instances stay compatible while the class shape is
         * unchanged.
         */
        private static final long serialVersionUID = 8519433032971487860L;
    }
}
