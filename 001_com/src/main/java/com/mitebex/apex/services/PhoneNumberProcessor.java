package com.mitebex.apex.services;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.mitebex.apex.model.devices.PhoneNumber;
import com.mitebex.apex.model.location.Organization;
import com.mitebex.apex.model.location.OrganizationUtil;
import com.mitebex.foundation.log.FormattedLogging;
import com.mitebex.foundation.utility.StringUtility;

import java.util.Arrays;
import java.util.Collection;

import org.apache.commons.lang.StringUtils;

/**
 * Utility for processing and verifying phone numbers.
 */
public final class PhoneNumberProcessor {
	
	/**
	 * Outcomes of the phone checks; validatePhoneNumber only ever returns VALID_PHONE_NUMBER, and
	 * nothing shown returns INVALID_COST_OVER_LIMIT.
	 */
	public enum PhoneValidationResult{
		VALID_PHONE_NUMBER,
		INVALID_PHONE_NUMBER_FORMAT,
		INVALID_PREMIUM_PHONE_NUMBER,
		INVALID_COST_SHARING_PHONE_NUMBER,
		INVALID_COUNTRY_CODE,
		INVALID_COST_OVER_LIMIT
	}
	
	private static final FormattedLogging logger = FormattedLogging.getLogger(PhoneNumberProcessor.class);

    private PhoneNumberProcessor() {

    }
    
    /**
     * Currently accepts every phone number.
     * @param phoneNumber
     * @param defaultCountryCode
     */ 
    	
	public static PhoneValidationResult validatePhoneNumber(String phoneNumber, String defaultCountryCode) {
		
		// Both arguments are ignored, so null or blank input also comes back as valid.
		return PhoneValidationResult.VALID_PHONE_NUMBER;
	}	
    
    /**
     * Make sure a phone number is:
     * 	- valid
     * 	- not premium
     * 	- not cost-sharing
     *  - valid within the expected country code
     */
	public static PhoneValidationResult validateTrialPhoneNumber(String phoneNumber, String defaultCountryCode, String expectedCountryCode){
		PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
		// The default region is used only when the number has no leading '+'; without a region a
		// '+' is prepended before parsing.
		Phonenumber.PhoneNumber psn = getPhoneNumberIfValid(phoneNumber, defaultCountryCode);
		if(psn == null)
			return PhoneValidationResult.INVALID_PHONE_NUMBER_FORMAT;
		
		// The type is computed once per check; premium rate is rejected before shared cost, so the
		// first matching type decides the result.
		if(phoneUtil.getNumberType(psn) == PhoneNumberUtil.PhoneNumberType.PREMIUM_RATE)
			return PhoneValidationResult.INVALID_PREMIUM_PHONE_NUMBER;
		
		if(phoneUtil.getNumberType(psn) == PhoneNumberUtil.PhoneNumberType.SHARED_COST)
			return PhoneValidationResult.INVALID_COST_SHARING_PHONE_NUMBER;
		
		// A null expected region always yields INVALID_COUNTRY_CODE, even for an otherwise valid
		// number.
		if(expectedCountryCode != null && phoneUtil.isValidNumberForRegion(psn, expectedCountryCode))
			return PhoneValidationResult.VALID_PHONE_NUMBER;
		return PhoneValidationResult.INVALID_COUNTRY_CODE;
	}

    /**
     * Get a PhoneNumber object as long as it's a possible phone number, which means it's pretty much formatted correctly.
     * This has almost no bearing on whether a number actually exists.
     *
     * @param phoneNumber
     * @return The PhoneNumber, or null if we can't tell
     */
    public static Phonenumber.PhoneNumber getPossiblePhoneNumber(String phoneNumber) {
        // Parsed with no default region, so a number lacking a country calling code is read as if
        // it began with '+'.
        Phonenumber.PhoneNumber result = parsePhoneNumber(phoneNumber);

        // isPossibleNumber checks only length and shape, not whether the number is assigned.
        if (result != null && PhoneNumberUtil.getInstance().isPossibleNumber(result)) {
            return result;
        }

        return null;
    }

    /**
     * Get a PhoneNumber object for an given phone number string. This parse does not respect the default region.
     * Use parsePhoneNumber(String phoneNumberInput, String countryCode, boolean addCountryCallingCodePrefixSymbol)
     * if you want to send the default region.
     *
     * @param phoneNumber
     * @return
     */
    public static Phonenumber.PhoneNumber parsePhoneNumber(String phoneNumber) {
        return parsePhoneNumber(phoneNumber, null, true);
    }

    /**
     * Get a PhoneNumber object for an given phone number string
     *
     * @param phoneNumberInput                  a string of phone number
     * @param countryCode                       the default region of the phone number (ISO 3166 code)
     * @param addCountryCallingCodePrefixSymbol if we should add a leading '+' symbol when no region is given
     * @return the parsed number, or null if it can't be parsed
     */
    public static Phonenumber.PhoneNumber parsePhoneNumber(String phoneNumberInput, String countryCode, boolean addCountryCallingCodePrefixSymbol) {
        // Blank or null input returns null without logging.
        if (StringUtils.isBlank(phoneNumberInput))
            return null;

        String phoneNumber = phoneNumberInput;

        PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();

        // add a '+' at the beginning if it's not there unless region is given. this would trick the library
        // to parse the number without region information
        if (addCountryCallingCodePrefixSymbol && !phoneNumber.trim().startsWith("+") && StringUtils.isEmpty(countryCode)) {
            phoneNumber = "+" + phoneNumber;
        }

        try {
            // parse throws NumberParseException on unparsable input; it is logged as a warning and
            // null is returned rather than rethrown.
            return phoneUtil.parse(phoneNumber, countryCode);
        } catch (NumberParseException e) {
            logger.warn("Unable to format phone number. phoneNumber=" + phoneNumberInput + ", country code=" + countryCode);
        }

        return null;
    }

    /**
     * Get a country based on a phone number. This doesn't always work, since it returns a default country
     * for country code 1 (US)
     *
     * @param phoneNumber
     * @return The country code, or null if we can't tell
     */
    public static String getCountry(Phonenumber.PhoneNumber phoneNumber) {
        // Country code 1 spans several regions, so the region returned is the library's pick, and
        // it can be null for numbers it cannot place.
        return PhoneNumberUtil.getInstance().getRegionCodeForNumber(phoneNumber);
    }

    /**
     * Get a country based on a phone number. This doesn't always work, since it returns a default country
     * for country code 1 (US)
     *
     * @param device
     * @return The country code, or null if we can't tell
     */
    public static String getCountry(String device) {
        Phonenumber.PhoneNumber phoneNumber = getPossiblePhoneNumber(device);
        if (phoneNumber == null) {
            return null;
        } else {
            return getCountry(phoneNumber);
        }
    }

    /**
     * Gets the country based on a phone number as long as the country is configured in the org, otherwise null
     *
     * @param device
     * @return
     */
    public static String getCountryInOrg(String device, Organization org) {
        // The lookup ignores the org's region as a parsing default; the number must carry its own
        // country calling code.
        Collection<String> countryCodesInOrg = OrganizationUtil.getValidCountryCodes(org);
        return getMatchingCountryCode(device, countryCodesInOrg);
    }

    /**
     * Given a device (phone number) and a list of potential country codes, return the phone number's country code
     * as long as it exists in the list, otherwise return null.
     *
     * @param device
     * @param countryCodes
     * @return
     */
    public static String getMatchingCountryCode(String device, Collection<String> countryCodes) {
        Phonenumber.PhoneNumber phoneNumber = getPossiblePhoneNumber(device);
        if (phoneNumber != null) {
            String countryCode = getCountry(phoneNumber);
            // The comparison ignores case, but the library's region code is returned, not the list
            // entry; a null region never matches.
            for (String ccInList : countryCodes) {
                if (ccInList.equalsIgnoreCase(countryCode))
                    return countryCode;
            }
        }
        return null;
    }

    /**
     * Whether a phone number parses and is valid, using countryCode as the default region
     *
     * @param phoneNumber
     * @param countryCode
     * @return
     */
    public static boolean isValidPhoneNumber(String phoneNumber, String countryCode) {
        return getPhoneNumberIfValid(phoneNumber, countryCode) != null;
    }

    /**
     * Unlike getPossiblePhoneNumber, this requires the library's full validity check, which is
     * stricter than isPossibleNumber.
     */
    public static Phonenumber.PhoneNumber getPhoneNumberIfValid(String phoneNumber, String countryCode) {
        PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
        Phonenumber.PhoneNumber result = parsePhoneNumber(phoneNumber, countryCode, true);
        if (result != null && phoneUtil.isValidNumber(result))
            return result;
        return null;
    }

    /**
     * Whether a device phone number is valid. A null phone number counts as valid.
     *
     * @param phoneNumber
     * @return
     */
    public static boolean isValidPhoneNumber(PhoneNumber phoneNumber) {
        boolean isValidPhoneNumber = true;
        if (phoneNumber != null) {
            String pnumber = phoneNumber.getDialNumberAsString();
            // With no dial code stored, the device's country acts as the default region; otherwise
            // the number is parsed as international with a '+' added.
            if (StringUtils.isEmpty(phoneNumber.getCountryDialCode())) {
                isValidPhoneNumber = isValidPhoneNumber(pnumber, phoneNumber.getCountryCode());
            } else {
                isValidPhoneNumber = isValidPhoneNumber(pnumber, null);
            }
        }
        return isValidPhoneNumber;
    }

    /**
     * Clean up a phone number, meaning that it will parse, format, etc. without necessarily being valid.
     *
     * @param phoneNumber
     * @param fallbackCountryCode the ISO 3166 country code. Only needed if there's no country code implied in 'phoneNumber'
     * @return the cleaned number (or null if we can't clean it up.
     */
    public static String cleanPhoneNumber(String phoneNumber, String fallbackCountryCode) {
        if (StringUtility.isEmptyString(phoneNumber)) {
            return null;
        }

        PhoneNumberUtil phoneNumberUtil = PhoneNumberUtil.getInstance();

        // Don't use getPossiblePhoneNumber: it ignores the fallback country code.
        Phonenumber.PhoneNumber number = parsePhoneNumber(phoneNumber, fallbackCountryCode, true);

        if (number == null) {
            return null;
        }

        /*
         * Format into proper international format, and replace the '-' with spaces.
         */
        String international = phoneNumberUtil.format(number, PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL);
        // Hyphens become spaces, e.g. "+1 415-555-0100" becomes "+1 415 555 0100".
        return international.replaceAll("-", " ");
    }

    /**
     * Returns the area code of a phone number.
     * Assumes that the phone number is already formatted.
     *
     * @return The area code of the phone number.
     */
    public static String getAreaCode(String phoneNumber) {
        // A null phoneNumber throws NullPointerException here, as in getSubscriberNumber and
        // getExtensionNumber.
        if (phoneNumber.startsWith("+")) {
            return getAreaCodeWithCountryCode(phoneNumber);
        } else {
            return getAreaCodeWithoutCountryCode(phoneNumber);
        }
    }

    /**
     * Returns the subscriber number of a phone number.
     * Assumes that the phone number is already formatted.
     *
     * @return The subscriber number of the phone number.
     */
    public static String getSubscriberNumber(String phoneNumber) {
        if (phoneNumber.startsWith("+")) {
            return getSubscriberNumberWithCountryCode(phoneNumber);
        } else {
            return getSubscriberNumberWithoutCountryCode(phoneNumber);
        }
    }

    /**
     * Returns the extension of a phone number.
     * Assumes that the phone number is already formatted.
     *
     * @return The extension of the phone number.
     */
    public static String getExtensionNumber(String phoneNumber) {
        if (phoneNumber.startsWith("+")) {
            return getExtensionNumberWithCountryCode(phoneNumber);
        } else {
            return getExtensionNumberWithNoCountryCode(phoneNumber);
        }
    }

    /**
     * Extracts the area code from a format formatted phone number (see format function).
     *
     * @param phoneNumber The formatted phone number.
     * @return The area code of the phone number.
     */
    private static String getAreaCodeWithCountryCode(String phoneNumber) {
        String formattedNumber = format(phoneNumber);
        if (null != formattedNumber) {
            // After format() the parts are country code, area code, then the rest, e.g. "+1 415
            // 555 0100" gives area code "415". Fewer than three parts means no separate area code.
            String[] numberParts = formattedNumber.split(" ");

            if (numberParts.length < 3) {
                return null;
            }

            return numberParts[1];
        }

        return null;
    }

    /**
     * Extracts the area code from an unformatted phone number.
     *
     * @param phoneNumber The unformatted phone number.
     * @return The area code of the phone number.
     */
    private static String getAreaCodeWithoutCountryCode(String phoneNumber) {
        String[] parts = phoneNumber.trim().toLowerCase().split(" ");

        // A lone token, or an extension marker in the second token, means the first token is the
        // whole subscriber number, not an area code.
        if (parts.length == 1 || parts[1].contains("ext")) {
            return null;
        }

        return parts[0];
    }

    private static String getSubscriberNumberWithCountryCode(String phoneNumber) {
        String formattedNumber = format(phoneNumber);
        if (null != formattedNumber) {

            // With no area code the second token is taken as the subscriber number.
            if (getAreaCodeWithCountryCode(phoneNumber) == null) {
                return formattedNumber.split(" ")[1];
            }

            // The extension and everything after it are dropped before splitting, so tokens from
            // index 2 on are the subscriber part.
            String removedExtension = formattedNumber.toLowerCase().replaceFirst("ext.*", "");
            String[] parts = removedExtension.split(" ");
            String[] subscriberNumberParts = Arrays.copyOfRange(parts, 2, parts.length);
            return String.join(" ", subscriberNumberParts);
        }

        return null;
    }

    private static String getSubscriberNumberWithoutCountryCode(String phoneNumber) {
        String removedExtension = phoneNumber.toLowerCase().replaceFirst("ext.*", "");
        String[] parts = removedExtension.split(" ");

        final String areaCode = getAreaCodeWithoutCountryCode(phoneNumber);
        // Skips the first token only when it was taken as the area code.
        final int copyFrom = areaCode == null ? 0 : 1;
        String[] subscriberNumberParts = Arrays.copyOfRange(parts, copyFrom, parts.length);
        return String.join(" ", subscriberNumberParts);
    }

    private static String getExtensionNumberWithCountryCode(String phoneNumber) {
        String formattedNumber = format(phoneNumber);
        if (null != formattedNumber) {
            // The regex "ext." matches "ext" plus any one character, so the text after it is the
            // extension.
            String[] parts = formattedNumber.toLowerCase().split("ext.");
            if (parts.length > 1)
                return parts[1].trim();
        }
        return null;
    }

    private static String getExtensionNumberWithNoCountryCode(String phoneNumber) {
        if (null != phoneNumber) {
            // Unlike the international path, this expects the literal marker "ext:".
            String[] parts = phoneNumber.toLowerCase().split("ext:");
            if (parts.length > 1) {
                return parts[1].trim();
            }
        }

        return null;
    }

    /**
     * Formats a phone number to international format.
     *
     * @param number The phone number to be formatted.
     * @return The formatted phone number.
     */
    public static String format(String number) {

        PhoneNumberUtil util = PhoneNumberUtil.getInstance();
        // No region and no added '+', so only numbers that already carry a '+' prefix parse;
        // others yield null.
        Phonenumber.PhoneNumber num = PhoneNumberProcessor.parsePhoneNumber(number, null, false);

        if (num == null) {
            return null;
        }

        String international = util.format(num, PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL);

        return international.replaceAll("-", " ");
    }

    /**
     * Formats a phone number to international format.
     *
     * @param number The phone number to be formatted.
     * @return The formatted phone number.
     */
    public static String format(String number, String countryDialCode) {

        PhoneNumberUtil util = PhoneNumberUtil.getInstance();
        // Despite the name, countryDialCode is passed to the parser as a region code.
        Phonenumber.PhoneNumber num = PhoneNumberProcessor.parsePhoneNumber(number, countryDialCode, false);

        if (num == null) {
            return null;
        }

        String international = util.format(num, PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL);

        // Besides hyphens, parentheses are stripped too, unlike the one-argument format.
        return international.replaceAll("-", " ").replaceAll("\\(", "").replaceAll("\\)", "");
    }

    /**
     * Strips out the country code prefix from a formatted phone number.
     *
     * @param phoneNumber The phone number to be stripped.
     * @return The phone number with country code number stripped.
     */
    public static String stripOutCountryCode(String phoneNumber) {
        // Removes the first "+digits " group, e.g. "+44 20 7946 0000" becomes "20 7946 0000";
        // input without it is only trimmed.
        return phoneNumber.replaceFirst("\\+[0-9]+ ", "").trim();
    }

    public static int getCountryCode(String countryShortCode) {
        PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
        // A null region throws NullPointerException; an unrecognised region gives 0.
        return phoneUtil.getCountryCodeForRegion(countryShortCode.toUpperCase());
    }

}
