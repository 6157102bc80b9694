/*
 * Text-phone device identified by a digits-only phone number plus a country. The number is passed
 * as the PIN of a GlobalPIN and also serves as the details string. The global dial number is a
 * transient value that callers set through the CountrySpecificDevice methods.
 */
package com.mitebex.apex.model.devices;

import com.mitebex.apex.component.GlobalPIN;
import com.mitebex.apex.model.DeviceImpl;
import com.mitebex.apex.model.DeviceStatus;
import com.mitebex.apex.model.LogMessages;
import com.mitebex.apex.model.RecipientCategory;

/**
 * Device implementation for Text Phone.
 */
public class TextPhoneDevice
    extends DeviceImpl
    implements CountrySpecificDevice {

    private static final long serialVersionUID = 3973111992206301162L;
    /**
     * Starts as an empty string, so getDetails and getGlobalPIN return "" rather than null before
     * a number is set.
     */
    private String phoneNumber = "";
    private String country;

    /**
     * Transient, so it is not serialized and reads back null after deserialization until it is set
     * again.
     */
    private transient String globalDialNumber;

    public TextPhoneDevice() {
        super();
        setCategory( RecipientCategory.DEVICE );
        setStatus( DeviceStatus.ACTIVE );
    }

    @Override
    public GlobalPIN getGlobalPIN() {
        GlobalPIN gpin = new GlobalPIN();

        // The phone number goes into the PIN slot, not into a PhoneNumber object as it does for
        // voice devices.
        gpin.setPin( getPhoneNumber() );
        return gpin;
    }

    /**
     * @return the phoneNumber
     */
    public String getPhoneNumber() {
        return phoneNumber;
    }

    /**
     * @param phoneNumber
     *            the phoneNumber to set
     */
    public void setPhoneNumber( String phoneNumber ) {
        // Only 1 to 30 digits are accepted, with no spaces, dashes or parentheses. The
        // TEXT_PHONE_INVALID_NUMBER message is used for the failure.
        checkRegex("Number", phoneNumber, "[0-9]{1,30}", logString( LogMessages.TEXT_PHONE_INVALID_NUMBER ) );
        this.phoneNumber = phoneNumber;
    }

    /**
     * @return the country
     */
    @Override
    public String getCountry() {
        return country;
    }

    /**
     * @param country
     *            the country to set
     */
    public void setCountry( String country ) {
        this.country = country;
    }

    /** {@inheritDoc} **/
    @Override
    public String getDetails() {
        return getPhoneNumber();
    }

    @Override
    public String getGlobalDialNumber() {
        return globalDialNumber;
    }

    @Override
    public void setGlobalDialNumber( String globalDialNumber ) {
        this.globalDialNumber = globalDialNumber;
    }

}
