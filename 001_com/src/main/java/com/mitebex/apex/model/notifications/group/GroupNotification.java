package com.mitebex.apex.model.notifications.group;

import com.mitebex.apex.model.notifications.RecipientAlert;
import com.mitebex.apex.model.notifications.RecipientNotification;
import com.mitebex.apex.model.time.Group;

import java.util.Collection;

/**
 * This interface root the {@link GroupNotification}.<BR>
 */
public interface GroupNotification extends RecipientNotification, GroupAlert
{
    /**
     * Set the current state of this notification.
     *
     * @param state the current state of this notification.
     */
    void setState( GroupNotificationState state );

    /**
     * Gets the current state of this notification.
     *
     * @return the current state of this notification.
     */
    GroupNotificationState getState();

    /**
     * @return the group this notification is sent to
     */
    Group getGroup();

    /**
     * This is redeclared from GroupAlert with the same signature, so it adds no new contract.
     */
    @Override
    Collection<RecipientAlert> getWorkerNotifications();
    
    /**
     * Set a flag to force notification to be delivered using administrative
     * device.
     *
     * @param useEmergencyDevice true to use the emergency device
     */
    void setUseEmergencyDevice(boolean useEmergencyDevice);

    /**
     *
     * @return emergency device or not
     */
    boolean isUseEmergencyDevice();

    /**
     * Get flag for publishing this notification.
     *
     * @return true if the notification is published on activation
     */
    boolean isPublishOnActivate();

    /**
     * Set flag for publishing this notification.
     *
     * @param publishOnActivate true if the notification is published on activation
     */
    void setPublishOnActivate(boolean publishOnActivate);
}
