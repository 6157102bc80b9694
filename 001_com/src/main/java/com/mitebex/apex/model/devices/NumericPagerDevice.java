package com.mitebex.apex.model.devices;

import com.mitebex.apex.component.GlobalPIN;
import com.mitebex.apex.model.DeviceImpl;
import com.mitebex.apex.model.DeviceStatus;
import com.mitebex.apex.model.RecipientCategory;
import com.mitebex.foundation.utility.StringUtility;

/**
 * Device implementation for a Numeric Pager. One and only one of pagerNumber
 * or pin should be specified.
 */
public class NumericPagerDevice
    extends DeviceImpl {
    private static final long serialVersionUID = -1858177953678726032L;

    private static final String BOTH_PIN_AND_NUMBER_DEFINED = "Numeric Pager should not have both PIN and Number specified.";
    private static final String BOTH_PIN_AND_NUMBER_MISSING = "Numeric Pager should have either PIN or Number specified.";

    private String pagerNumber = "";
    private String country;
    private String areaCode = "";
    private String pin = "";

    public NumericPagerDevice() {
        super();
        setCategory( RecipientCategory.DEVICE );
        setStatus( DeviceStatus.ACTIVE );
    }

    /**
     * @return Returns the country.
     */
    public String getCountry() {
        // A null country is reported as an empty string, so callers need no null check.
        return ( country == null ) ? "" : country;
    }

    /**
     * @param country
     *            The country to set.
     */
    public void setCountry( String country ) {
        this.country = country;
    }

    /**
     * @return Returns the areaCode.
     */
    public String getAreaCode() {
        return areaCode;
    }

    /**
     * @param areaCode
     *            The areaCode to set.
     */
    public void setAreaCode( String areaCode ) {
        checkRegex("Area Code", areaCode, "[0-9]+");
        this.areaCode = areaCode;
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
        // The PIN is limited to 100 characters and may contain digits only.
        checkLength("PIN", pin, null, 100 );
        checkRegex("PIN", pin, "[0-9]+");

        this.pin = pin;
    }

    @Override
    public GlobalPIN getGlobalPIN() {
        // A new GlobalPIN is built on every call and is never null. The pager number takes
        // priority, so when both are set only the phone number is carried. When neither is set the
        // GlobalPIN is returned empty.
        GlobalPIN gpin = new GlobalPIN();

        if ( !StringUtility.isEmptyString( getPagerNumber() ) ) {
            PhoneNumber pnum = new PhoneNumber();
            pnum.setAreaCode( getAreaCode() );
            pnum.setCountryCode( getCountry() );
            pnum.setNumber( getPagerNumber() );

            gpin.setPhoneNumber( pnum );
        } else if ( !StringUtility.isEmptyString( getPin() ) ) {
            gpin.setPin( getPin() );
        }

        return gpin;
    }

    /**
     * @return the pagerNumber
     */
    public String getPagerNumber() {
        return pagerNumber;
    }

    /**
     * @param pagerNumber
     *            the pagerNumber to set
     */
    public void setPagerNumber( String pagerNumber ) {
        // The number must start with a digit and be at least two characters long. After that it
        // may contain digits, dashes, parentheses, dots, commas and spaces; "5-55 1234" passes.
        checkRegex("Number", pagerNumber, "[0-9]{1}[0-9-\\(\\)., -]+");
        this.pagerNumber = pagerNumber;
    }

    /** {@inheritDoc} **/
    @Override
    public String getDetails() {
        if ( getGlobalPIN() != null ) {
            return getGlobalPIN().toString();
        }

        if ( StringUtility.isEmptyString( getAreaCode() ) ) {
            return "(" + getAreaCode() + ") " + getPagerNumber();
        } else {
            return getPagerNumber();
        }
    }

    /**
     * @return an error message if both or neither of PIN and Number are
     *         specified, otherwise an empty string
     */
    public String isValid() {
        // A number counts only when country, area code and pager number are all non-empty. A pager
        // number with no area code is treated as missing here, although getGlobalPIN would still
        // use it.
        boolean hasPIN = !StringUtility.isEmptyString( getPin() );
        boolean hasNumber = !StringUtility.isEmptyString( getCountry() ) && !StringUtility.isEmptyString( getAreaCode() )
                && !StringUtility.isEmptyString( getPagerNumber() );

        if ( hasPIN && hasNumber ) {
            return BOTH_PIN_AND_NUMBER_DEFINED;
        }

        if ( !hasPIN && !hasNumber ) {
            return BOTH_PIN_AND_NUMBER_MISSING;
        }

        return "";
    }

}
