/*
 * Models a fax device whose number must be 1 to 20 digits when set and whose country must be in a
 * fixed list of codes, compared without regard to case. getGlobalPIN passes the number as the PIN,
 * and getDetails shows it. The global dial number is held only in memory and is set from outside.
 */
package com.mitebex.apex.model.devices;

import com.mitebex.apex.component.GlobalPIN;
import com.mitebex.apex.exceptions.AlarmPointInvalidArgumentException;
import com.mitebex.apex.model.DeviceImpl;
import com.mitebex.apex.model.DeviceStatus;
import com.mitebex.apex.model.LogMessages;
import com.mitebex.apex.model.RecipientCategory;
import com.mitebex.apex.services.PhoneNumberProcessor;

import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * Fax Device for a recipient
 * <p>
 */
public class FaxDevice extends DeviceImpl implements CountrySpecificDevice {

    private static final long serialVersionUID = -2513861811035892193L;

    /**
     * Digits only, from 1 to 20 of them; a plus sign, spaces or dashes fail.
     */
    private static final String PHONE_NUMBER_REGEX = "[0-9]{1,20}";
    private static final List<String> SUPPORTED_COUNTRIES = Arrays.asList("AR", "AU", "BR", "CA", "FR", "DE", "HK", "IN", "IT", "JP", "PT", "PR", "GB", "US");

    /**
     * Fax number of the device
     */
    private String faxNumber;

    private String country;

    /**
     * Marked transient, so a deserialized copy has null here until it is set again.
     */
    private transient String globalDialNumber;

    public FaxDevice() {
        setCategory(RecipientCategory.DEVICE);
        setStatus(DeviceStatus.ACTIVE);
    }

    /* (non-Javadoc)
     * @see com.mitebex.apex.model.Device#getGlobalPIN()
     */
    @Override
    public GlobalPIN getGlobalPIN() {
        GlobalPIN gpin = new GlobalPIN();
        gpin.setPin(getFaxNumber());
        return gpin;
    }

    public String getFaxNumber() {
        return faxNumber;
    }

    public void setFaxNumber(final String faxNumber) {
        // Validates against PHONE_NUMBER_REGEX and uses the fax invalid-number log message.
        checkRegex("Number", faxNumber, PHONE_NUMBER_REGEX, logString(LogMessages.FAX_INVALID_NUMBER));
        this.faxNumber = faxNumber;
    }

    @Override
    public String getCountry() {
        return country;
    }

    public void setCountry(final String country) {
        // The check ignores case but the value is stored as given, so "us" is accepted and kept as
        // "us".
        if (!isValidCountry(country)) {
            throw new IllegalArgumentException("Country " + country + " is not supported, only " + StringUtils.join(SUPPORTED_COUNTRIES, ","));
        }
        this.country = country;
    }

    public boolean isValidCountry(final String country) {
        // Tests for null first, so null gives false instead of toUpperCase throwing.
        return country != null &&  SUPPORTED_COUNTRIES.contains(country.toUpperCase());
    }

    private void validateFullPhoneNumber(final String country) {
        // Checks the stored faxNumber against the given country, so faxNumber must be set first.
        boolean valid = PhoneNumberProcessor.isValidPhoneNumber(faxNumber, country);
        if (!valid) throw new AlarmPointInvalidArgumentException(logString(LogMessages.FAX_INVALID_NUMBER));
    }

    @Override
    public String getDetails() {
        return getFaxNumber();
    }

    @Override
    public String getGlobalDialNumber() {
        return globalDialNumber;
    }

    @Override
    public void setGlobalDialNumber(final String globalDialNumber) {
        this.globalDialNumber = globalDialNumber;
    }
}
