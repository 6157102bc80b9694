/*
 * Static checks shared by the property validators: a property's configured minimum and maximum
 * sizes, the length of a pattern, and a value's trimmed length against given bounds. The first
 * three create a new result with a fixed field id; validateLength instead appends to the caller's
 * result, letting callers combine it with their own required check.
 */
package com.quabelor.reb.client.properties.validation;

import com.quabelor.reb.client.validation.ValidationHelper;
import com.quabelor.reb.client.validation.ValidationMessageKey;
import com.quabelor.reb.client.validation.ValidationResult;

import java.util.ArrayList;
import java.util.List;

/**
 * Helper class to validate {@link Property} argument values.
 */
public class PropertyValidationHelper {

    private PropertyValidationHelper() {
        // Helper class - no constructor.
    }

    public static ValidationResult validateMinimumSize(long minLength, long maxLength, long maxAllowedLength) {
        ValidationResult result = new ValidationResult("minimumSizeId");

        // The else-if chain reports at most one problem, tested in order: negative, above the
        // allowed ceiling, then above the configured maximum.
        if (minLength < 0) {
            result.addErrorMessage(ValidationMessageKey.MUST_BE_POSITIVE_NUMBER);
        } else if (minLength > maxAllowedLength) {
            List<String> args = new ArrayList<String>();
            args.add(String.valueOf(maxAllowedLength));
            result.addErrorMessage(ValidationMessageKey.EXCEEDED_MAX_LIMIT, args);
        } else if (maxLength > 0 && minLength > maxLength) {
            result.addErrorMessage(ValidationMessageKey.CANNOT_BE_GREATER_THAN_MAX_SIZE);
        }

        return result;
    }

    public static ValidationResult validateMaximumSize(long maxLength, long minLength, long maxAllowedLength) {
        ValidationResult result = new ValidationResult("maximumSizeId");

        if (maxLength < 0) {
            result.addErrorMessage(ValidationMessageKey.MUST_BE_POSITIVE_NUMBER);
        } else if (maxLength > maxAllowedLength) {
            List<String> args = new ArrayList<String>();
            args.add(String.valueOf(maxAllowedLength));
            result.addErrorMessage(ValidationMessageKey.EXCEEDED_MAX_LIMIT, args);
        } else if (minLength > 0 && maxLength < minLength) {
            result.addErrorMessage(ValidationMessageKey.CANNOT_BE_LESS_THAN_MIN_SIZE);
        }

        return result;
    }

    public static ValidationResult validatePattern(String pattern) {
        ValidationResult result = new ValidationResult("patternId");

        if (!ValidationHelper.isEmpty(pattern)) {
            // Counts raw characters including whitespace; a pattern that ValidationHelper.isEmpty
            // treats as empty is accepted without a length check.
            if (pattern.length() > 4000) {
                List<String> args = new ArrayList<String>();
                args.add(String.valueOf(4000));
                result.addErrorMessage(ValidationMessageKey.EXCEEDED_MAX_CHARS_LENGTH, args);
            }
        }

        return result;
    }
    
    public static ValidationResult validateLength(ValidationResult result, String value, long minLength, long maxLength) {
        
        if (!ValidationHelper.isEmpty(value)) {
            // Length uses the trimmed text, so "  ab  " counts as 2; an empty value adds nothing
            // and the result comes back unchanged.
            int length = value.trim().length();
            

            // Both bounds are inclusive, and the else-if adds at most one message.
            if (length < minLength) {
                result
                    .addErrorMessage(ValidationMessageKey.CANNOT_BE_LESS_THAN_SPECIFIED_MIN_CHARS_LENGTH);
            } else if (length > maxLength) {
                result.addErrorMessage(ValidationMessageKey.EXCEEDED_SPECIFIED_MAX_CHARS_LENGTH);
            }
        }
        
        return result;
    }
}
