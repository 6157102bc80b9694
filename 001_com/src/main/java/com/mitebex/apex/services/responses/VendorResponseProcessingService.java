package com.mitebex.apex.services.responses;

import com.mitebex.apex.component.b2c.B2cDeliveryStatusCallback;
import com.mitebex.apex.model.notifications.NotificationEventStatus;

/**
 * Service for processing CNS Status updates. 
 *
 */
public interface VendorResponseProcessingService {
    /**
     * Process the CNS Status update. 
     * @param nodeId The CNS Node ID.
     * @param notificationId The Notification ID processed by CNS.
     * @param neStatus The Event Status.
     * @param deliveryStatus The B2C Delivery Status callback.
     */
    void processCnsStatusUpdate(Long nodeId, Long notificationId, NotificationEventStatus neStatus, B2cDeliveryStatusCallback deliveryStatus);
}
