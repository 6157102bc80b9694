/*
 * Regex checks on the shape of phone-number input. Both methods use matches(), so the whole string
 * must fit the pattern, not just part of it.
 */
package com.mitebex.apex.services;

import java.util.regex.Pattern;

/**
 * Validates phone number inputs
 *
 */
public class PhoneNumberValidator {
	
    /**
     * An optional leading '+' followed by one or more digits, parentheses, dots, spaces or
     * hyphens, so "+1 (555) 010.0000" matches.
     */
    public static final String WITHOUT_COUNTRY_CODE_REGEX = "[+]?[0-9\\(\\). -]+";
    /**
     * Digits only, from 1 to 20 of them, with no '+', spaces or punctuation.
     */
    public static final String WITH_COUNTRY_CODE_REGEX = "[0-9]{1,20}";
    
    private static final Pattern WITHOUT_COUNTRY_CODE_PATTERN = Pattern.compile(WITHOUT_COUNTRY_CODE_REGEX);
    private static final Pattern WITH_COUNTRY_CODE_PATTERN = Pattern.compile(WITH_COUNTRY_CODE_REGEX);
    
    public boolean validateTextPhoneNumberWithCountryCode(String phoneNumber) {     
        return  WITH_COUNTRY_CODE_PATTERN.matcher(phoneNumber).matches();
    }

    public boolean validateTextPhoneNumberWithoutCountryCode(String phoneNumber) {  
        return  WITHOUT_COUNTRY_CODE_PATTERN.matcher(phoneNumber).matches();
    }

}
