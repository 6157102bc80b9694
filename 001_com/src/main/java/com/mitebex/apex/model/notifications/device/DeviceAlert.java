package com.mitebex.apex.model.notifications.device;

import com.mitebex.apex.model.Device;
import com.mitebex.apex.model.notifications.RecipientAlert;

import java.util.Date;

/**
 * Notification to a device of a recipient. 
 *
 */
public interface DeviceAlert extends RecipientAlert
{
    /**
     * @return Number of times the Notification has been attempted
     */
    public int getAttemptedTries();

    /**
     * 
     * @return Date that device notification last attempted
     */
    public Date getLastAttemptedDate();

    /**
     * @return the device this notification is sent to
     */
    public Device getDevice();

    /**
     * @return the status of last attempt made by notification
     */
    public String getLastAttemptedState();

    /**
     * @return the device id for the recipient notification
     */
    public long getDeviceId();
}
