/*
 * Aggregates one person and the devices seen for them, keyed by device id. The constructor seeds
 * it from a single joined row, and addDevice adds the devices from later rows.
 */
package com.quabelor.reb.client.reporting.drillthrough;

import java.util.HashMap;
import java.util.Map;

public class PersonDeliveryPerson
{
    private long personId;

    private String fullName;

    private String targetName;

    private Map<Long, PersonDeliveryDevice> devices = new HashMap<Long, PersonDeliveryDevice>();

    public PersonDeliveryPerson(PersonDeliveryPersonDeviceData data)
    {
        this.personId = data.getPersonId();
        this.fullName = data.getFullName();
        this.targetName = data.getTargetName();

        // A row without a device still creates the person, just with an empty device map.
        if (data.getDevice() != null)
        {
            addDevice(data.getDevice().getDeviceId(),data.getDevice());
        }
    }

    /**
     * Null ids or devices are ignored. A device whose id is already present replaces the earlier
     * one.
     */
    public void addDevice(Long deviceId, PersonDeliveryDevice device)
    {
        if (deviceId != null && device != null)
        {
            devices.put(deviceId, device);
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

    /**
     * Returns the live map, so changes the caller makes show up in this person.
     */
    public Map<Long, PersonDeliveryDevice> getDevices()
    {
        return devices;
    }
}
