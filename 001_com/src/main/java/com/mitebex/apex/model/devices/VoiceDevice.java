/*
 * Voice-call device whose address is kept in one PhoneNumber object holding the number, area code,
 * extension and country code. setPhoneNumber checks every part before replacing that object. The
 * single-field setters check their own value and then change the held PhoneNumber in place, so the
 * object returned by getPhoneNumber sees those changes. GlobalPIN and the details string are both
 * built from that object. The global dial number is a transient value set by callers.
 */
package com.mitebex.apex.model.devices;

import com.mitebex.apex.component.GlobalPIN;
import com.mitebex.apex.model.DeviceImpl;
import com.mitebex.apex.model.DeviceStatus;
import com.mitebex.apex.model.RecipientCategory;
import com.mitebex.foundation.utility.StringUtility;

/**
 * Device implementation for Voice Devices, recorded in the phoneNumber
 * object.
 */

public class VoiceDevice
    extends DeviceImpl
    implements CountrySpecificDevice {

    /**
     * Phone numbers allow digits, parentheses, dots, commas, spaces and dashes; extensions also
     * allow '#' and '*'.
     */
    public static final String VOICE_PHONE_NUMBER_REGEX = "[0-9\\(\\)., -]+";
    public static final String PHONE_EXTENSION_NUMBER_REGEX = "[0-9\\(\\)., #\\*-]+";

    private static final long serialVersionUID = -660498053261471205L;
    /**
     * Created eagerly, so the single-field setters and getters have an object to work on from
     * construction.
     */
    private PhoneNumber phoneNumber = new PhoneNumber();

    /**
     * Transient, so it is not serialized and reads back null after deserialization until it is set
     * again.
     */
    private transient String globalDialNumber;

    public VoiceDevice() {
        super();
        setCategory( RecipientCategory.DEVICE );
        setStatus( DeviceStatus.ACTIVE );
    }

    /**
     * Passes the held PhoneNumber object into a new GlobalPIN.
     */
    @Override
    public GlobalPIN getGlobalPIN() {
        GlobalPIN gpin = new GlobalPIN();
        gpin.setPhoneNumber( getPhoneNumber() );
        return gpin;
    }

    /**
     * @return the phoneNumber
     */
    public PhoneNumber getPhoneNumber() {
        return phoneNumber;
    }

    /**
     * @param phoneNumber
     *            the phoneNumber to set
     */
    public void setPhoneNumber( PhoneNumber phoneNumber ) {
        // Checks all parts before assigning: number format, an area code of digits only up to 10
        // long, and an extension format with length up to 10.
        checkRegex("Phone Number", phoneNumber.getNumber(), VOICE_PHONE_NUMBER_REGEX);
        checkLength("Area Code", phoneNumber.getAreaCode(), 0, 10);
        checkRegex("Area Code", phoneNumber.getAreaCode(), "[0-9]*");
        checkRegex("Extension", phoneNumber.getExtension(), PHONE_EXTENSION_NUMBER_REGEX);
        checkLength("Extension", phoneNumber.getExtension(), 0, 10);
        this.phoneNumber = phoneNumber;
    }

    /** {@inheritDoc} **/
    @Override
    public String getDetails() {
        // A null area code or extension is left out entirely. Example: area code "604", number
        // "555-1234" and extension "12" give "(604)555-1234 ext: 12". With both null, the result
        // is just "555-1234".
        String areaCode = getPhoneNumber().getAreaCode();
        String ext = getPhoneNumber().getExtension();
        if ( areaCode == null ) {
            areaCode = "";
        } else {
            areaCode = "(" + areaCode + ")";
        }
        if ( ext == null ) {
            ext = "";
        } else {
            ext = " ext: " + ext;
        }
        return areaCode + getPhoneNumber().getNumber() + ext;
    }

    /**
     * Checks the area code the same way setPhoneNumber does and writes it into the held
     * PhoneNumber.
     */
    public void setAreaCode( String areaCode ) {
        checkLength("Area Code", areaCode, 0, 10);
        checkRegex("Area Code", areaCode, "[0-9]*");
        PhoneNumber pn = getPhoneNumber();
        if ( pn == null ) {
            pn = new PhoneNumber();
        }

        pn.setAreaCode( areaCode );
    }

    public String getAreaCode() {
        if ( getPhoneNumber() != null ) {
            return getPhoneNumber().getAreaCode();
        } else {
            return null;
        }
    }

    /**
     * Stored as the PhoneNumber's country code without any check; getCountry reads the same field
     * back.
     */
    public void setCountry( String country ) {
        PhoneNumber pn = getPhoneNumber();
        if ( pn == null ) {
            pn = new PhoneNumber();
        }

        pn.setCountryCode( country );
    }

    @Override
    public String getCountry() {
        if ( getPhoneNumber() != null ) {
            return getPhoneNumber().getCountryCode();
        } else {
            return null;
        }
    }

    /**
     * Unlike setPhoneNumber, skips the extension checks when the value is null or empty, so an
     * extension can be cleared.
     */
    public void setExtension( String extension ) {
        if ( !StringUtility.isEmptyString( extension ) ) {
            checkRegex("Extension", extension, PHONE_EXTENSION_NUMBER_REGEX);
            checkLength("Extension", extension, 0, 10);
        }
        PhoneNumber pn = getPhoneNumber();
        if ( pn == null ) {
            pn = new PhoneNumber();
        }

        pn.setExtension( extension );
    }

    public String getExtension() {
        if ( getPhoneNumber() != null ) {
            return getPhoneNumber().getExtension();
        } else {
            return null;
        }
    }

    /**
     * Only the number format is checked here; there is no length limit.
     */
    public void setNumber( String number ) {
        checkRegex("Phone Number", number, VOICE_PHONE_NUMBER_REGEX);
        PhoneNumber pn = getPhoneNumber();

        if ( pn == null ) {
            pn = new PhoneNumber();
        }

        pn.setNumber( number );
    }

    public String getNumber() {
        if ( getPhoneNumber() != null ) {
            return getPhoneNumber().getNumber();
        } else {
            return null;
        }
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
