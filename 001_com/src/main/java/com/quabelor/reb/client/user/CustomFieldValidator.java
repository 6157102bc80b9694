package com.quabelor.reb.client.user;

import java.io.Serializable;
import java.math.BigInteger;
import java.util.Set;

/**
 * Helper class for validating custom fields.
 *
 */

public class CustomFieldValidator implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Enumeration that lists possible Custom Field validation errors.
     *
     */
    public static enum CustomValueStatus {
        /**
         * OK means the value passed; every other constant names the first check that failed.
         */
        OK,
        MISSING_REQUIRED,
        INVALID_BOOLEAN,
        INVALID_INTEGER,
        INVALID_LIST_VALUE,
        INVALID_FLOAT,
        TOO_LONG,
        TOO_SHORT,
        TOO_BIG,
        TOO_SMALL;
    }

    /**
     * Maximum length of the value entered for a username password.
     */
    public final int MAX_PASSWORD_LENGTH = 60;

    /**
     * Instances are obtained only through getInstance, which returns a fresh validator each time.
     */
    private CustomFieldValidator() {
        super();
    }

    /**
     * Returns a new instance of this validator.
     * @return
     *          A new instance of this validation class.
     */
    public static CustomFieldValidator getInstance() {
        return new CustomFieldValidator();
    }

    /**
     * Validates a custom property value against a type of float.
     *
     * @param value
     *          the text that will be parsed assuming it will generate a float
     * @param min
     *          the minimum valid value (optional).
     * @param max
     *          the maximum valid value (optional).
     * @return
     *          the CustomValueStatus corresponding to validation results
     */
    public CustomValueStatus validateFloatCustomField(String value, Float min, Float max) {
        float parsedValue;
        try {
            // Throws NullPointerException, not INVALID_FLOAT, for a null value.
            parsedValue = Float.parseFloat(value);
        } catch (NumberFormatException nfe) {
            return CustomValueStatus.INVALID_FLOAT;
        }
        return getCustomValueStatus(min, max, parsedValue);
    }

    /**
     * Validates a custom property value against a type of integer.
     *
     * @param value
     *          the text that will be parsed assuming it will generate an integer
     * @param min
     *          the minimum valid value (optional).
     * @param max
     *          the maximum valid value (optional).
     * @return
     *          the CustomValueStatus corresponding to validation results
     */
    public CustomValueStatus validateIntegerCustomField(String value, Integer min, Integer max) {
        int parsedValue;
        try {
            parsedValue = Integer.parseInt(value);
        } catch (NumberFormatException nfe) {
            // confirm value provided is an actual integer
            try {
                // Reached only when int parsing failed. If the text is a valid integer that lies
                // outside the int range, it is reported as TOO_BIG even when it is very negative.
                // A null value is reported as INVALID_INTEGER.
                new BigInteger(value); // check for non-integer value
            } catch (Exception e) {
                return CustomValueStatus.INVALID_INTEGER;
            }
            // Bounds are not checked here, so an out-of-int-range value never gets TOO_SMALL.
            return CustomValueStatus.TOO_BIG; // integer is too big or too small
        }

        return getCustomValueStatus(min, max, parsedValue);
    }

    private CustomValueStatus getCustomValueStatus(Number min, Number max, Number parsedValue) {
        // A max of zero or less means no upper limit. For example, max 0 allows any value, while
        // max 5 rejects 6.
        if (max != null && max.floatValue() > 0) { // max is greater than zero
            // Compared as floats, so large integers can lose precision; for example, 16777217 and
            // 16777216 compare as equal.
            if (parsedValue.floatValue() > max.floatValue()) {
                return CustomValueStatus.TOO_BIG;
            }
        }
        // A min of -1 or below means no lower limit. For example, min -5 is ignored entirely, so
        // -10 passes.
        if (min != null && min.floatValue() > -1) { // min is not negative
            if (parsedValue.floatValue() < min.floatValue()) {
                return CustomValueStatus.TOO_SMALL;
            }
        }

        return CustomValueStatus.OK;
    }

    /**
     * Validates a custom property value against a type of boolean.
     *
     * @param value
     *          the text that will be parsed assuming it will generate a boolean
     * @return
     *          the CustomValueStatus corresponding to validation results
     */
    public CustomValueStatus validateBooleanCustomField(String value) {

        // Accepts true, false, yes and no in any case; a null value throws rather than returning
        // INVALID_BOOLEAN.
        if (value.equalsIgnoreCase(Boolean.TRUE.toString())) {
            return CustomValueStatus.OK;

        } else if (value.equalsIgnoreCase(Boolean.FALSE.toString())) {
            return CustomValueStatus.OK;

        } else if (value.equalsIgnoreCase("no")) {
            return CustomValueStatus.OK;

        } else if (value.equalsIgnoreCase("yes")) {
            return CustomValueStatus.OK;

        } else {
            return CustomValueStatus.INVALID_BOOLEAN;

        }
    }

    /**
     * Validates a custom property value against a custom property list value.
     *
     * @param value
     *          the text that will be parsed assuming it will generate a list member
     * @param values
     *          the listMembers associated with the CustomProperty
     * @return
     *          the CustomValueStatus corresponding to validation results
     */
    public CustomValueStatus validateListCustomField(String value, Set<String> values) {
        for (String listEntry : values) {
            // The match is case-insensitive; an empty set always gives INVALID_LIST_VALUE.
            if (listEntry.equalsIgnoreCase(value)) {
                return CustomValueStatus.OK;
            }
        }
        return CustomValueStatus.INVALID_LIST_VALUE;
    }

    /**
     * Validates a custom property against a type of password.
     *
     * @param value
     *          the password text whose length is checked
     * @return
     *          the CustomValueStatus corresponding to validation results
     */
    public CustomValueStatus validatePasswordCustomField(String value) {
        // A min of 0 is effectively no lower limit, because no string is shorter than zero
        // characters; only the 60-character maximum applies.
        return validateStringCustomField(value, 0, MAX_PASSWORD_LENGTH);
    }

    /**
     * Validates a string based CustomProperties.
     *
     * @param value
     *          A string value
     * @param min
     *          the minimum allowed string length of the given value (optional).
     * @param max
     *          the maximum allowed string length of the given value (optional).
     * @return
     *          the CustomValueStatus corresponding to validation results
     */
    public CustomValueStatus validateStringCustomField(String value, Integer min, Integer max) {
        // A max of zero or less disables the length limit; the max check runs before the min
        // check, so an impossible range reports TOO_LONG first.
        if (max != null && max.intValue() > 0) { // max is greater than zero
            if (value.length() > max.intValue()) {
                return CustomValueStatus.TOO_LONG;
            }
        }
        if (min != null && min.intValue() > -1) { // min is not negative
            if (value.length() < min.intValue()) {
                return CustomValueStatus.TOO_SHORT;
            }
        }

        return CustomValueStatus.OK;
    }
}
