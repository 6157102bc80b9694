/*
 * Models a GCM push device identified by a registration id and an account id, both stored without
 * checks. getGlobalPIN passes the registration id as the delivery address, and getDetails builds a
 * possessive label from the owner's first name.
 */
package com.mitebex.apex.model.devices;

import com.mitebex.apex.component.GlobalPIN;
import com.mitebex.apex.model.DeviceImpl;
import com.mitebex.apex.model.DeviceStatus;
import com.mitebex.apex.model.RecipientCategory;
import com.quabelor.model.content.GcmPushContentDevice;

public class GCMPushDevice extends DeviceImpl implements GcmPushContentDevice {
    private static final long serialVersionUID = 7787523596740172101L;
    private String registrationId;
    private String accountId;

    public GCMPushDevice() {
        setCategory(RecipientCategory.DEVICE);
        setStatus(DeviceStatus.ACTIVE);
    }

    @Override
    public GlobalPIN getGlobalPIN() {
        GlobalPIN gpin = new GlobalPIN();
        // The registration id goes in the address field, not the PIN.
        gpin.setAddress(this.getRegistrationId());
        return gpin;
    }

    /**
     * 
     * @return The GCM registration id of the device.
     */
    @Override
    public String getRegistrationId() {
        return registrationId;
    }

    public void setRegistrationId(final String registrationId) {
        this.registrationId = registrationId;
    }

    @Override
    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(final String accountId) {
        this.accountId = accountId;
    }

    @Override
    public String getDetails() {
        // Needs a non-empty first name, since its last character is read: "Chris" gets "' "
        // appended, while other names get "'s ".
        StringBuilder s = new StringBuilder(getOwner().getFirstName());

        if (s.charAt(s.length() - 1) == 's') {
            s.append("' ");
        } else {
            s.append("'s ");
        }

        s.append(getName());
        return s.toString();
    }
}
