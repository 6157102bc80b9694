/*
 * Pager device reached by a numeric PIN, with a flag recording two-way capability. The PIN is the
 * only value passed to GlobalPIN, and the details string pairs it with the provider's name.
 */
package com.mitebex.apex.model.devices;

import com.mitebex.apex.component.GlobalPIN;
import com.mitebex.apex.model.DeviceImpl;
import com.mitebex.apex.model.DeviceStatus;
import com.mitebex.apex.model.RecipientCategory;

public class TextPagerDevice
    extends DeviceImpl {
    private static final long serialVersionUID = 3581972926810742071L;
    private String pin;
    private boolean isTwoWay;

    public TextPagerDevice() {
        super();
        setCategory( RecipientCategory.DEVICE );
        setStatus( DeviceStatus.ACTIVE );
    }

    /**
     * Builds a fresh GlobalPIN on each call, holding only the PIN.
     */
    @Override
    public GlobalPIN getGlobalPIN() {
        GlobalPIN gpin = new GlobalPIN();

        gpin.setPin( getPin() );
        return gpin;
    }

    /**
     * @return Returns the pin.
     */
    public String getPin() {
        return pin;
    }

    /**
     * @param pin
     *            The pin to set.
     */
    public void setPin( String pin ) {
        // The PIN must be digits only and at most 100 characters long.
        checkLength("PIN", pin, null, 100 );
        checkRegex("PIN", pin, "[0-9]+");

        this.pin = pin;
    }

    /** {@inheritDoc} **/
    @Override
    public String getDetails() {
        // Needs a provider to be set. Example: provider "Acme" with PIN "12345" gives "Acme -
        // 12345".
        return getProvider().getName() + " - " + getPin();
    }

    public boolean isTwoWay() {
        return isTwoWay;
    }

    public void setTwoWay( boolean isTwoWay ) {
        this.isTwoWay = isTwoWay;
    }

}
