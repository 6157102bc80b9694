/*
 * Holds one device of a person as an immutable value: its id, type, display name and deleted flag.
 */
package com.quabelor.reb.client.reporting.drillthrough;

import com.mitebex.apex.model.devices.DeviceType;
import com.mitebex.foundation.utility.StringUtility;

public class PersonDeliveryDevice
{
    private long deviceId;

    private DeviceType deviceType;

    private String deviceName;

    private boolean deleted;

    public PersonDeliveryDevice(long deviceId, DeviceType deviceType, String deviceName, boolean deleted)
    {
        this.deviceId = deviceId;
        this.deviceType = deviceType;
        this.deleted = deleted;

        // An empty name is replaced by the type's formatted name, so deviceType must be non-null
        // whenever deviceName is empty.
        if (StringUtility.isEmptyString(deviceName))
        {
            this.deviceName = deviceType.getFormattedName();
        }
        else
        {
            this.deviceName = deviceName;
        }
    }

    public long getDeviceId()
    {
        return deviceId;
    }

    public DeviceType getDeviceType()
    {
        return deviceType;
    }

    public String getDeviceName()
    {
        return deviceName;
    }

    public boolean isDeleted()
    {
        return deleted;
    }
}
