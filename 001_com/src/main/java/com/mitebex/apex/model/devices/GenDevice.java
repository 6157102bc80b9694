/*
 * Models a generic device identified only by a PIN of up to 100 characters. getGlobalPIN passes
 * the PIN in the PIN field and getDetails shows it.
 */
package com.mitebex.apex.model.devices;

import com.mitebex.apex.component.GlobalPIN;
import com.mitebex.apex.model.DeviceImpl;
import com.mitebex.apex.model.DeviceStatus;
import com.mitebex.apex.model.RecipientCategory;

/**
 * Generic device
 * <p>
 */
public class GenDevice extends DeviceImpl {

    private static final long serialVersionUID = -7465906427099533866L;

    private String pin;

    public GenDevice() {
        setCategory(RecipientCategory.DEVICE);
        setStatus(DeviceStatus.ACTIVE);
    }

    public String getPin() {
        return pin;
    }

    public void setPin(final String pin) {
        checkLength("PIN", pin, null, 100);
        this.pin = pin;
    }

    /* (non-Javadoc)
     * @see com.mitebex.apex.model.Device#getGlobalPIN()
     */
    @Override
    public GlobalPIN getGlobalPIN() {
        GlobalPIN gpin = new GlobalPIN();
        // Reads the field directly, so the result matches getPin.
        gpin.setPin(this.pin);
        return gpin;
    }

    @Override
    public String getDetails() {
        return this.getPin();
    }
}
