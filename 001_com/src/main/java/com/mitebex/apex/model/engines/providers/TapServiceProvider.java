/*
 * Holds the settings for a TAP pager provider, building on the TAPL serial settings it inherits: a
 * phone number, a country, a maximum message length and an initial string. Most setters check
 * their input first, using the inherited checkLength, checkRegex and checkRange methods, and store
 * it only if those calls return. getPhoneNumber copies the country's codes into the phone number
 * the first time it is read after a country is set. checkProtocolData runs the parent checks first
 * and then requires a non-empty number. A static initializer builds the STRINGS table that the
 * setters pass to those checks.
 */
package com.mitebex.apex.model.engines.providers;

import com.mitebex.apex.component.MessageProtocol;
import com.mitebex.apex.exceptions.AlarmPointInvalidDataException;
import com.mitebex.apex.model.LogMessages;
import com.mitebex.apex.model.devices.PhoneNumber;
import com.mitebex.apex.model.location.Country;
import com.mitebex.foundation.utility.StringUtility;

/**
 * The TAP service provider.
 *
 */
public class TapServiceProvider extends TaplServiceProvider {

    
    private static final long serialVersionUID = -1458444310428170083L;
    /**
     * A five-slot table filled by the static initializer below. Index 3 is the first argument for
     * both area-code checks and index 2 is the third argument to checkRegex; for numbers, index 0
     * and index 1 play the same roles.
     */
    private static final String STRINGS[];

    //ivar
    private PhoneNumber phoneNumber = new PhoneNumber();
    private Country country;
    /**
     * Starts at 160. Both setters store -1 when they get 0 or null, and getWebMaxMessageLength
     * turns -1 back into null.
     */
    private int maxMessageLength = 160;
    private String initialString;

    public TapServiceProvider() {
        // The superclass constructor has already set the category to TAPL. This call runs after it
        // and replaces that value with TAP.
        setProtocolCategory(MessageProtocol.TAP);
    }

    /**
     * Gets the maxMessageLength.
     *
     * @return the maxMessageLength
     */
    @Override
    public int getMaxMessageLength() {
        return maxMessageLength;
    }

    /**
     * Sets the maxMessageLength.
     *
     * @param maxMessageLength the maxMessageLength to set
     */
    @Override
    public void setMaxMessageLength(int maxMessageLength) {
        // Zero is stored as -1, so this setter and the web setter share one sentinel. For example,
        // setMaxMessageLength(0) makes getWebMaxMessageLength() return null, while any other
        // value, negatives included, is stored unchanged.
        if (maxMessageLength == 0) {
            this.maxMessageLength = -1;
            return;
        }

        this.maxMessageLength = maxMessageLength;
    }

    /**
     * Sets the webMaxMessageLength.
     *
     * @param limit the webMaxMessageLength to set
     */
    @Override
    public void setWebMaxMessageLength(java.lang.Integer limit) {
        // A null limit is stored as the same -1 sentinel that 0 gives in setMaxMessageLength.
        if (limit == null) {
            this.maxMessageLength = -1;
            return;
        }
        // -1 is stored without a range check. Any other value goes to checkRange with a lower
        // bound of 10 and no upper bound, so 5 is passed to the check and 200 is too.
        if (limit.intValue() != -1) {
            checkRange(STRINGS[4], limit, Integer.valueOf(10), null);
        }
        this.maxMessageLength = limit;
    }


    /**
     * Gets the webMaxMessageLength.
     *
     * @return the webMaxMessageLength
     */
    @Override
    public java.lang.Integer getWebMaxMessageLength() {
        java.lang.Integer i = null;
        // This reverses the setters' mapping: -1 becomes null, and any other value is boxed.
        if(maxMessageLength != -1) {
            i = Integer.valueOf(maxMessageLength);
        }
        return i;
    }


    /**
     * Gets the country.
     *
     * @return the Country
     */
    public Country getCountry() {
        return country;
    }

    /**
     * Sets the country.
     *
     * @param country the country to set
     */
    public void setCountry(final Country country) {

        this.country = country;
    }

    /**
     * Gets the country code from dial code.
     *
     * @return the country code
     */
    public String getCountryCode() {
        // If no country has been set, this call throws NullPointerException.
        return country.getDialCode();
    }

    /**
     * Gets the area code.
     *
     * @return the areaCode
     */
    public String getAreaCode() {
        return phoneNumber.getAreaCode();
    }

    /**
     * Sets the area code.
     *
     * @param areaCode the areaCode to set
     */
    public void setAreaCode(String areaCode) {
        // The length check runs before the regex check, and both get the same STRINGS[3] entry as
        // their first argument.
        checkLength(STRINGS[3], areaCode, null, 10);
        checkRegex(STRINGS[3], areaCode, STRINGS[2]);
        phoneNumber.setAreaCode(areaCode);
    }

    /**
     * Gets the phone number.
     *
     * @return the phoneNumber
     */
    public PhoneNumber getPhoneNumber() {
        // The codes are copied only while the phone number's country code is empty. For example,
        // after setCountry(A), a call here fills in A's codes; after a later setCountry(B), the
        // codes stay A's because the country code is no longer empty.
        if ((getCountry() != null) && (phoneNumber != null)
            && StringUtility.isEmptyString(phoneNumber.getCountryCode())) {
            phoneNumber.setCountryCode(getCountry().getCountryCode());
            phoneNumber.setCountryDialCode(getCountry().getDialCode());
        }
        return phoneNumber;
    }

    /**
     * Gets the number.
     *
     * @return the number
     */
    public String getNumber() {
        return phoneNumber.getNumber();
    }

    /**
     * Sets the number.
     *
     * @param number the number to set
     */
    public void setNumber(final String number) {
        // The length and regex checks run before the null test, so a null number reaches them
        // first. If they return, the explicit throw below still keeps null out of the PhoneNumber.
        checkLength(STRINGS[0], number, null, 30);
        checkRegex(STRINGS[0], number, STRINGS[1]);
        if (number == null) {
            throw new NullPointerException();
        }
        phoneNumber.setNumber(number);
    }


    /**
     * Sets the phoneNumber.
     *
     * @param phoneNumber the phoneNumber to set
     */
    public void setPhoneNumber(final PhoneNumber phoneNumber) {
        // Rejecting null keeps the field non-null, which getAreaCode, getNumber and setAreaCode
        // depend on.
        if (phoneNumber == null) {
            throw new NullPointerException();
        }
        this.phoneNumber = phoneNumber;
    }

    /**
     * Validates the device parameters.
     */
    @Override
    public void checkProtocolData() {
        // The parent checks run first. The number is read through getPhoneNumber, so this check
        // also copies the country codes when they are still empty.
        super.checkProtocolData();
        if (StringUtility.isEmptyString(this.getPhoneNumber().getNumber())) {
            throw new AlarmPointInvalidDataException(
                logString(LogMessages.TAP_EMPTY_PHONE_NUMBER));
        }
    }
    
    /**
     * @return the initialstring.
     */
    public String getInitialString() {
        return initialString;
    }

    /**
     * @param initialString the initialstring to set.
     */
    public void setInitialString(String initialString) {
        this.initialString = initialString;
    }
    
    static {
        // Builds the decoded string table.
        String[] strings = new String[5];
        String[] target = strings;
        int index = 0;
        String encoded = "";
        int nextCase = -1;
        // Each pass of the outer loop stores one entry at target[index] and then picks the next
        // slot. The first pass takes the default branch and fills slot 0; case 0 fills slot 1,
        // case 1 slot 2, case 2 slot 3, and case 3 fills slot 4 and ends the loop.
        outer: while (true) {
            int currentCase = nextCase;
            char[] chars = encoded.toCharArray();
            int length = chars.length;
            int pos = 0;
            int end = length;
            char[] buffer = chars;
            int ready;
            if (length <= 1) {
                ready = 0;
            } else {
                ready = 1;
            }
            while (true) {
                if (ready == 0) {
                    char[] work = buffer;
                    int at = pos;
                    while (true) {
                        char ch = work[at];
                        int key;
                        // The XOR key depends on pos % 5, so the keys repeat every five
                        // characters.
                        switch (pos % 5) {
                            case 0:
                                key = 46;
                                break;
                            case 1:
                                key = 91;
                                break;
                            case 2:
                                key = 51;
                                break;
                            case 3:
                                key = 92;
                                break;
                            default:
                                key = 56;
                                break;
                        }
                        work[at] = (char) (ch ^ key);
                        pos++;
                        if ((end = end) != 0) {
                            break;
                        }
                        work = buffer;
                        at = end;
                    }
                    ready = 1;
                    continue;
                }
                if ((end = end) <= pos) {
                    // Each entry is interned after its buffer is processed.
                    String decoded = new String(buffer).intern();
                    int at = end;
                    switch (currentCase) {
                        case 0:
                            target[index] = decoded;
                            target = strings;
                            index = 2;
                            encoded = "";
                            nextCase = 1;
                            continue outer;
                        case 1:
                            target[index] = decoded;
                            target = strings;
                            index = 3;
                            encoded = "";
                            nextCase = 2;
                            continue outer;
                        case 2:
                            target[index] = decoded;
                            target = strings;
                            index = 4;
                            encoded = "";
                            nextCase = 3;
                            continue outer;
                        case 3:
                            target[index] = decoded;
                            // STRINGS is assigned only here, after all five slots have been
                            // filled.
                            STRINGS = strings;
                            break outer;
                        default:
                            target[index] = decoded;
                            target = strings;
                            index = 1;
                            encoded = "";
                            nextCase = 0;
                            continue outer;
                    }
                }
                ready = 0;
            }
        }
    }
}
