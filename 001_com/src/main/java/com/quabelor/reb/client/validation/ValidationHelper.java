package com.quabelor.reb.client.validation;

import com.mitebex.foundation.utility.EmailValidator;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class ValidationHelper {

    /**
     * Because of the * quantifier, an empty string matches; isPositiveInteger adds the emptiness
     * check, so only digit runs like "0" or "42" pass.
     */
    private static final String POSITIVE_INTEGER_PATTERN = "^\\d*$";
    /**
     * Matches "" and a lone "-" as well, and isInteger does no extra emptiness check, so both of
     * those count as integers.
     */
    private static final String INTEGER_PATTERN = "^[-]?\\d*$";
    /**
     * Needs at least one trailing digit, so "-.5" and "3" match but "3." and "." do not.
     */
    private static final String DECIMAL_PATTERN = "^[-]?\\d*\\.?\\d+$";

    private ValidationHelper() {
    }

    public static boolean isEmpty(String str) {
        return str == null || str.trim().length() == 0;
    }

    public static boolean isMatch(String str, String regex) {
        return str != null && str.matches(regex);
    }

    public static boolean isExceedMaxChars(String str, int maxChars) {
        return str != null && str.length() > maxChars;
    }

    /**
     * Checks length of str to see if it is shorter than length of minChars.
     * 
     * @param str
     *            input string to check
     * @param minChars
     *            minimum count of characters
     * @return true if length of str is shorter than minChars, otherwise false.
     */
    public static boolean isShorterThanMinChars(String str, int minChars) {
        return str != null && str.length() < minChars;
    }

    public static boolean isPositiveInteger(String str) {
        return !isEmpty(str) && str.matches(POSITIVE_INTEGER_PATTERN);
    }

    /**
     * Checks to see that str is a valid integer.
     * 
     * @param str
     *            string to check
     * @return boolean of where the str is a valid integer.
     */
    public static boolean isInteger(String str) {
        return str != null && str.matches(INTEGER_PATTERN);
    }

    /**
     * Checks to see that str is a valid decimal.
     * 
     * @param str
     *            string to check
     * @return boolean of where the str is a valid decimal.
     */
    public static boolean isDecimal(String str) {
        return str != null && str.matches(DECIMAL_PATTERN);
    }

    /**
     * Checks to see that str is an integer and greater than floor;
     * 
     * @param str
     *            string to check
     * @param floor
     *            value str should be greater than
     * @return boolean of where the str is an integer and greater than
     *         floor
     */
    public static boolean isPositiveIntegerGreaterThan(String str, int floor) {

        boolean result = false;

        try {
            // Leading signs are accepted, so "-5" passes when floor is below -5, and values beyond
            // the int range throw and give false; a null str also raises NumberFormatException
            // here.
            result = (Integer.parseInt(str) > floor);
        } catch (NumberFormatException ex) {
            // not an integer, so the result stays false
        }

        return result;
    }

    /**
     * Checks to see that str is a decimal number and greater than or less than
     * some decimal value depending on the greater input parameter;
     * 
     * @param str
     *            string to check
     * @param floor
     *            value to test against
     * @param greater
     *            value that signifies if str must be greater than or less than
     *            floor
     * @return boolean of where the str is a decimal number and is greater than
     *         or less than floor depending on the greater input
     *         parameter.
     */
    public static boolean compareDecimalNumbers(String str, double floor,
            boolean greater) {

        boolean result = false;

        try {
            // Double.parseDouble trims whitespace and accepts forms the DECIMAL_PATTERN rejects,
            // such as "1e3" or "NaN"; NaN compares false either way. A null str raises
            // NullPointerException, which the catch does not cover.
            result = (greater) ? (Double.parseDouble(str) > floor)
                    : (Double.parseDouble(str) < floor);
        } catch (NumberFormatException ex) {
            // not a number, so the result stays false
        }

        return result;
    }

    /**
     * Used to check a map containing String id keys and objects of type T. Care
     * needs to be taken with the type T to needs to implement
     * Object.HashCode() and Object.Equals() correctly.
     * 
     * @param fieldMap
     *            input Map to check
     * @param <T>
     *            Object being checked of the Map
     * @return ValidationResults object with a result per id; ids whose values
     *         are not unique carry an error message
     */
    public static <T> ValidationResults validateUniqueness(Map<String, T> fieldMap) {

        ValidationResults results = new ValidationResults();

        if (fieldMap != null) {

            // collect duplicate field ids
            Set<String> fieldIds = fieldMap.keySet();
            Set<T> fields = new HashSet<T>();
            Set<String> duplicateFieldIds = new HashSet<String>();
            Map<T, String> fieldMapReverse = new HashMap<T, String>();

            for (String id : fieldIds) {
                T field = fieldMap.get(id);
                // A null value counts as a value too, so two ids mapped to null are reported as
                // duplicates.
                if (fields.contains(field)) {
                    // The first id that held this value is flagged only when a later duplicate
                    // turns up, so for {a=x, b=x, c=x} all three ids end up in the set.
                    duplicateFieldIds.add(fieldMapReverse.get(field));
                    duplicateFieldIds.add(id);
                } else {
                    fieldMapReverse.put(field, id);
                    fields.add(field);
                }

            }

            // create result list for uniqueness
            for (String id : fieldIds) {
                ValidationResult result = new ValidationResult(id);
                if (duplicateFieldIds.contains(id)) {
                    result.addErrorMessage(ValidationMessageKey.MUST_BE_UNIQUE);
                }
                results.addResult(result);
            }
        }

        return results;
    }

    /**
     * Used to check a map containing String id keys and text response values.
     * For text response uniqueness, we do a case insensitive comparison.
     * 
     * @param currentTextResponse
     *            text response that is newly entered in the ui and needs to be
     *            validated for uniqueness
     * @param otherTextResponses
     *            ids and text responses of all previous first time entered text
     *            responses in the ui to compare against
     * @return ValidationResults object containing relevant id keys and lists of
     *         ValidationResult objects.
     */
    public static ValidationResults validateTextResponseUniqueness(String currentTextResponse,
            Map<String, String> otherTextResponses) {

        // A blank or null response becomes "" and is compared in that form, so other entries that
        // are exactly "" are reported as duplicates, while whitespace-only entries are not.
        if (!isEmpty(currentTextResponse)) {
            // This lowercasing has no effect on the result because equalsIgnoreCase is used below.
            currentTextResponse = currentTextResponse.toLowerCase();
        } else {
            currentTextResponse = "";
        }

        ValidationResults results = new ValidationResults();

        if (otherTextResponses != null) {

            // collect duplicate text response ids
            Set<String> duplicateFieldIds = new HashSet<String>();

            // loop through the text responses hashMap and run checks
            // check to determine if the current text response value will become
            // a duplicate
            Set<String> fieldIds = otherTextResponses.keySet();
            for (String id : fieldIds) {
                // Only entries that match the current response are flagged; duplicates among the
                // other responses themselves are not detected here.
                if (currentTextResponse.equalsIgnoreCase(otherTextResponses.get(id))) {
                    duplicateFieldIds.add(id);
                }
            }

            // create result list for uniqueness
            for (String id : fieldIds) {
                ValidationResult result = new ValidationResult(id);
                if (duplicateFieldIds.contains(id)) {
                    result.addErrorMessage(ValidationMessageKey.MUST_BE_UNIQUE);
                }
                results.addResult(result);
            }
        }

        return results;
    }

    /**
     * Used to check that the trimmed email address has a valid format.
     * 
     * @param emailAddress
     *            email address to check
     * @param <T>
     *            unused type parameter
     * @return ValidationResults object holding an error result if the value is
     *         not a valid email address, otherwise empty
     */
    public static <T> ValidationResults validateEmailFormat(String emailAddress) {

        ValidationResults results = new ValidationResults();
        // A null emailAddress throws NullPointerException at trim.
        if (!EmailValidator.isValid(emailAddress.trim())) {
            // create result list for format
            ValidationResult result = new ValidationResult();
            result.addErrorMessage(ValidationMessageKey.INVALID_EMAIL_FORMAT);
            results.addResult(result);
        }
        return results;
    }
}
