/*
 * Carries an Apple push device's settings as strings for XML binding, on top of the common fields
 * in DeviceDTO. initFromSourceDevice first fills the common fields through DeviceDTO. It then
 * copies the token, sound and account values, turning the sound status and threshold objects into
 * their formatted names.
 */
package com.mitebex.apex.model.devices.dto;

import com.mitebex.apex.model.Status;
import com.mitebex.apex.model.devices.ApplePushDevice;
import com.mitebex.apex.model.notifications.NotificationPriority;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * A JAXB marshaller writes instances of this class under this root element name.
 */
@XmlRootElement(name = "applePushDeviceDTO")
public class ApplePushDeviceDTO extends DeviceDTO {
    @Deprecated
    private String appleDeviceId = "";
    private String apnDeviceToken;
    private String alertSound;
    private String soundStatus;
    private String soundThreshold;
    private String accountId;

    public ApplePushDeviceDTO() {
        super();
    }

    /**
     * Sets the common fields through DeviceDTO's five-argument constructor, which is where
     * testStatus gets its value, then stores the push-specific strings as given.
     */
    public ApplePushDeviceDTO(String deviceType, String deviceName, String deviceStatus,
            String testStatus, int sequence, String apnDeviceToken,
            String alertSound, String soundStatus, String soundThreshold,
            String accountId) {
        super(deviceType, deviceName, deviceStatus, testStatus, sequence);
        this.apnDeviceToken = apnDeviceToken;
        this.alertSound = alertSound;
        this.soundStatus = soundStatus;
        this.soundThreshold = soundThreshold;
        this.accountId = accountId;
    }

    /**
     * This overloads rather than overrides DeviceDTO.initFromSourceDevice(Device), because the
     * parameter type differs; a call whose argument is typed as Device copies only the common
     * fields.
     */
    public void initFromSourceDevice(ApplePushDevice source) {
        super.initFromSourceDevice(source);
        setApnDeviceToken(source.getApnToken());
        setAlertSound(source.getAlertSound());
        Status soundStatus = source.getSoundStatus();
        // A null sound status or threshold stays null instead of being formatted, so these DTO
        // fields can be null even when the common fields are filled.
        setSoundStatus(soundStatus == null ? null : soundStatus.getFormattedName());
        NotificationPriority threshold = source.getSoundThreshold();
        setSoundThreshold(threshold == null ? null : threshold.getFormattedName());
        setAccountId(source.getAccountId());
    }

    /**
     * @deprecated always returns an empty string
     */
    @Deprecated
    public String getAppleDeviceId() {
        return appleDeviceId;
    }

    /**
     * @deprecated the given value is ignored
     */
    @Deprecated
    public void setAppleDeviceId(String appleDeviceId) {
    }
    
    public String getApnDeviceToken() {
        return apnDeviceToken;
    }
    
    public void setApnDeviceToken(String apnDeviceToken) {
        this.apnDeviceToken = apnDeviceToken;
    }
    
    public String getAlertSound() {
        return alertSound;
    }
    
    public void setAlertSound(String apnAlertSound) {
        this.alertSound = apnAlertSound;
    }
    
    public String getSoundStatus() {
        return soundStatus;
    }

    public void setSoundStatus(String soundStatus) {
        this.soundStatus = soundStatus;
    }
    
    public String getSoundThreshold() {
        return soundThreshold;
    }

    public void setSoundThreshold(String soundThreshold) {
        this.soundThreshold = soundThreshold;
    }
    
    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }
}
