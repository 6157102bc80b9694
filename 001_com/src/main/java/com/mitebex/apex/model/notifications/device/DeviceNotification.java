package com.mitebex.apex.model.notifications.device;

import com.mitebex.apex.component.communication.NotificationCommodity;
import com.mitebex.apex.model.engines.providers.ProtocolServiceProvider;
import com.mitebex.apex.model.engines.providers.UserServiceProvider;
import com.mitebex.apex.model.notifications.RecipientNotification;

import java.util.Date;

/**
 * This interface refers to a notification that is sent to a specific device 
 * belonging to a recipient (user).<BR>
 *
 */
public interface DeviceNotification extends RecipientNotification, DeviceAlert
{
    /**
     * Get the current state of this notification.
     *
     * @return the current state of this notification.
     */
    public DeviceNotificationState getState();

    /**
     * Set the current state of this notification.
     * 
     * @param state   the current state of this notification.
     */
    public void setState(DeviceNotificationState state);

    /**
     * Returns a user defined date format of the lastAttemptedDate for the
     * notification. 
     *
     * @param dateFormat 	date format string
     * @return the formatted date string
     */
    public String getLastAttemptedDate(String dateFormat);

    /**
     * Returns a user defined date format of the lastAttemptedDate for the
     * notification. 
     *
     * @return the 'user defined formatted date string'
     */
    public String getFormattedLastAttemptedDate();

    /**
     * Return the last protocol service provider attempted.
     *
     * @return the last protocol service provider attempted.
     */
    public ProtocolServiceProvider getLastProviderAttempted();

    /**
     * Set the last protocol service provider attempted.
     *
     * @param providerAttempted    the last protocol service provider attempted.
     */
    public void setLastProviderAttempted(ProtocolServiceProvider providerAttempted);

    /**
     * Get the current state value of a notification
     *
     * @return current state of device notification
     */
    public String getLiveStatus();

    /**
     * Get the flag for delaying notification publish
     *
     * @return true if the notification telling publishing is delayed.
     */
    public boolean isPublishOnActivate();

    /**
     * Set the flag for delaying notification publish
     *
     * @param publishOnActivate    true if the notification publishing is delayed.
     */
    public void setPublishOnActivate(boolean publishOnActivate);

    /**
     * Get the next work shift start date time
     *
     * @return the next work shift start date time.
     */
    public Date getStartOfNextShift();

    /**
     * Set the next work shift start date time
     *
     * @param startOfNextShift    the next work shift start date time.
     */
    public void setStartOfNextShift(Date startOfNextShift);

    /**
     * Flag telling whether the notification is requeued.
     *
     * @return true if this notification had been requeued
     */
    public boolean isRequeued();

    /**
     * Set the flag telling whether the notification is requeued
     *
     * @param requeued    true if this notification had been requeued
     */
    public void setRequeued(boolean requeued);

    /**
     * Override the address of this notification will deliver to.
     *
     * @return the device address used for delivery
     */
    public String getDeviceAddressOverride();

    /**
     * Override the address of this notification will deliver to.
     * 
     * @param deviceAddressOverride    the device address to be used for delivery.
     */
    public void setDeviceAddressOverride(String deviceAddressOverride);

    /**
     * Gets protocol service provider override for this notification's delivery
     *
     * @return protocol service provider override.
     */
    public UserServiceProvider getUserServiceProviderOverride();

    /**
     * Sets protocol service provider override for this notification's delivery
     *
     * @param userServiceProviderOverride    protocol service provider override.
     */
    public void setUserServiceProviderOverride(UserServiceProvider userServiceProviderOverride);

    /**
     * Get preconfigured content assigned to this notification.
     *
     * @return the preconfigured contents.
     */
    public NotificationCommodity getPreconfiguredContent();

    /**
     * Set preconfigured content to this notification.
     *
     * @param commodity    the notification contents.
     */
    public void setPreconfiguredContent(NotificationCommodity commodity);

    /**
     * Return the service provider configured for the device.
     *
     * @return the service provider configured for the device.
     */
    public UserServiceProvider getUserServiceProvider();

}
