/*
 * Serializable summary of one device's delivery result for display: its type, name and delivery
 * status, plus the status time as both a display string and a Date. Values are fixed by the
 * constructor, and there are no setters.
 */
package com.quabelor.reb.client.reporting.drillthrough;

import com.mitebex.apex.model.devices.DeviceType;

import java.io.Serializable;
import java.util.Date;

public class PersonDeliveryDeviceDTO implements Serializable
{
    private static final long serialVersionUID = 7064723762420039300L;

    private DeviceType deviceType;

    private String deviceName;

    private PersonDeliveryStatus deliveryStatus;

    /**
     * Starts as an empty string, so the no-argument constructor leaves a printable value. The full
     * constructor overwrites it, even with null.
     */
    private String deliveryStatusTime = "";

    /**
     * Date form kept alongside the display string; toString prints only the string form.
     */
    private Date unformattedDeliveryStatusTime;

    public PersonDeliveryDeviceDTO()
    {
    }

    public PersonDeliveryDeviceDTO(DeviceType deviceType, String deviceName, PersonDeliveryStatus deliveryStatus, String deliveryStatusTime, Date unformattedDeliveryStatusTime)
    {
        this.deviceType = deviceType;
        this.deviceName = deviceName;
        this.deliveryStatus = deliveryStatus;
        this.deliveryStatusTime = deliveryStatusTime;
        this.unformattedDeliveryStatusTime = unformattedDeliveryStatusTime;
    }

    /**
     * Builds a multi-line dump that begins with a line break. deviceType is dereferenced here, so
     * it must be non-null.
     */
    public String toString()
    {
        StringBuilder result = new StringBuilder();

        result.append("\nDeviceDTO: \n");
        result.append("deviceType: ").append(deviceType.toString()).append("\n");
        result.append("deviceName: ").append(deviceName).append("\n");
        result.append("deliveryStatus: ").append(deliveryStatus).append("\n");
        result.append("deliveryStatusTime: ").append(deliveryStatusTime).append("\n");

        return result.toString();
    }

    /**
     * Static accessor that exposes the serialization constant.
     */
    public static long getSerialversionuid()
    {
        return serialVersionUID;
    }

    public DeviceType getDeviceType()
    {
        return deviceType;
    }

    public String getDeviceName()
    {
        return deviceName;
    }

    public PersonDeliveryStatus getDeliveryStatus()
    {
        return deliveryStatus;
    }

    public String getDeliveryStatusTime()
    {
        return deliveryStatusTime;
    }

    public Date getUnformattedDeliveryStatusTime()
    {
        return unformattedDeliveryStatusTime;
    }
}
