/*
 * Models an Apple push device whose token and account id are length-checked when set, and whose
 * sound settings fall back to defaults when unset. getGlobalPIN hands the stored token to delivery
 * as the address, and getDetails labels the device with its owner's first name.
 */
package com.mitebex.apex.model.devices;

import com.mitebex.apex.component.GlobalPIN;
import com.mitebex.apex.model.DeviceImpl;
import com.mitebex.apex.model.DeviceStatus;
import com.mitebex.apex.model.RecipientCategory;
import com.mitebex.apex.model.Status;
import com.mitebex.apex.model.notifications.NotificationPriority;

public class ApplePushDevice extends DeviceImpl {
    private static final long serialVersionUID = -1064581046049364490L;

    private String apnToken;
    private String alertSound;

    private Status soundStatus;
    private NotificationPriority soundThreshold;
    private String accountId;

    public ApplePushDevice() {
        setCategory(RecipientCategory.DEVICE);
        setStatus(DeviceStatus.ACTIVE);
    }

    @Override
    public GlobalPIN getGlobalPIN() {
        GlobalPIN gpin = new GlobalPIN();
        gpin.setAddress(this.getApnToken());
        return gpin;
    }

    /**
     * @return the APN token of the device, in lower case
     */
    public String getApnToken() {
        return apnToken;
    }

    public void setApnToken(final String apnToken) {
        // Passes 64 as both bounds, so only a 64-character token gets past the check.
        checkLength("APN_TOKEN", apnToken, 64, 64);
        // Lower-casing makes tokens that differ only in case store the same value, e.g. "AB12…"
        // and "ab12…".
        this.apnToken = apnToken.toLowerCase();
    }

    public String getAlertSound() {
        return alertSound;
    }

    public void setAlertSound(String alertSound) {
        checkLength("ALERT_SOUND", alertSound, 1,255);
        this.alertSound = alertSound;
    }

    /**
     * @return the soundStatus
     */
    public Status getSoundStatus() {
        // An unset status reads as INACTIVE, so callers never get null from this getter.
        return soundStatus != null ? soundStatus: Status.INACTIVE;
    }

    /**
     * @param soundStatus
     *            the soundStatus to set
     */
    public void setSoundStatus(Status soundStatus) {
        this.soundStatus = soundStatus;
    }

    /**
     * @return the soundThreshold
     */
    public NotificationPriority getSoundThreshold() {
        // An unset threshold reads as HIGH.
        return soundThreshold != null ? soundThreshold : NotificationPriority.HIGH;
    }

    /**
     * @param soundThreshold
     *            the soundThreshold to set
     */
    public void setSoundThreshold(NotificationPriority soundThreshold) {
        this.soundThreshold = soundThreshold;
    }

    @Override
    public String getDetails() {
        // Reads the last character of the owner's first name, so that name must be non-empty.
        StringBuilder s = new StringBuilder(getOwner().getFirstName());

        // Builds a possessive label: "James" with device name "iPhone" gives "James' iPhone",
        // while "Anna" gives "Anna's iPhone".
        if (s.charAt(s.length() - 1) == 's') {
            s.append("' ");
        } else {
            s.append("'s ");
        }

        s.append(getName());
        return s.toString();
    }

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(final String accountId) {
        // Passes 36 as both bounds, so only a 36-character account id gets past the check.
        checkLength("ACCOUNT_ID", accountId, 36,36);
        this.accountId = accountId;
    }
}
