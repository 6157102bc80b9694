/*
 * Holds one joined person-and-device result row, turning its nullable column values into a person
 * id, full name, target name, deleted flag and optional device.
 */
package com.quabelor.reb.client.reporting.drillthrough;

import com.mitebex.apex.model.devices.DeviceType;

public class PersonDeliveryPersonDeviceData
{
    private long personId;

    private String fullName;

    private String targetName;

    private PersonDeliveryDevice device;

    boolean deleted;

    public PersonDeliveryPersonDeviceData(Long personId, Long deletedId, String firstName, String lastName, String targetName,
                                          Long deviceId, Long deviceDeletedId, DeviceType deviceType, String deviceName)
    {
        // Nothing is filled unless both the person id and the deleted marker are present;
        // otherwise personId stays 0 and the other fields stay null or false.
        if (personId != null && deletedId != null)
        {
            this.personId = personId;
            this.fullName = firstName + " " + lastName;
            this.targetName = targetName;
            // A deleted marker of -1 means not deleted, while 0 or any larger value marks the
            // person deleted. The device marker below follows the same rule.
            this.deleted = deletedId > -1;

            // A device is built only when its id, type and deleted marker are all present;
            // otherwise getDevice returns null.
            if (deviceId != null && deviceType != null && deviceDeletedId != null)
            {
                boolean deviceDeleted = deviceDeletedId > -1;
                this.device = new PersonDeliveryDevice(deviceId, deviceType, deviceName, deviceDeleted);
            }
        }
    }

    public long getPersonId()
    {
        return personId;
    }

    public String getFullName()
    {
        return fullName;
    }

    public String getTargetName()
    {
        return targetName;
    }

    public PersonDeliveryDevice getDevice()
    {
        return device;
    }

    public boolean isDeleted()
    {
        return deleted;
    }
}
