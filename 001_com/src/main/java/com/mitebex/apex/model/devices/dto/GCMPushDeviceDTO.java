/*
 * Transfer object for a GCM push device that adds a registration id and an account id to the
 * common DeviceDTO fields. It is mapped to the XML root element gcmPushDeviceDTO.
 * initFromSourceDevice copies the common fields first, then the GCM-specific ones.
 */
package com.mitebex.apex.model.devices.dto;

import com.mitebex.apex.model.devices.GCMPushDevice;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "gcmPushDeviceDTO")
public class GCMPushDeviceDTO extends DeviceDTO {
    private String registrationId;
    private String accountId;

    public GCMPushDeviceDTO() {
        super();
    }

    /**
     * The account id is not a constructor argument; it stays null until setAccountId or
     * initFromSourceDevice sets it.
     */
    public GCMPushDeviceDTO(String deviceType, String deviceName, String deviceStatus, String testStatus, int sequence, String registrationId) {
        super(deviceType, deviceName, deviceStatus, testStatus, sequence);
        this.registrationId = registrationId;
    }

    /**
     * Overloads DeviceDTO.initFromSourceDevice(Device) for GCMPushDevice arguments; when the
     * argument is typed as Device, only the common fields are copied.
     */
    public void initFromSourceDevice(GCMPushDevice source) {
        super.initFromSourceDevice(source);
        setDeviceName(source.getDeviceName().getName());
        setDeviceStatus(source.getStatus().getFormattedName());
        setRegistrationId(source.getRegistrationId());
        setAccountId(source.getAccountId());
    }

    public String getRegistrationId() {
        return registrationId;
    }

    public void setRegistrationId(String registrationId) {
        this.registrationId = registrationId;
    }

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }
}
