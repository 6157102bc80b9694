/*
 * Checks a password value: an empty one only against the required flag, a non-empty one against
 * the property's length bounds through PropertyValidationHelper.validateLength.
 */
package com.quabelor.reb.client.properties.validation;

import com.quabelor.reb.client.properties.value.PasswordPropertyValue;
import com.quabelor.reb.client.validation.ValidationHelper;
import com.quabelor.reb.client.validation.ValidationMessageKey;
import com.quabelor.reb.client.validation.ValidationResult;

/**
 * Validates {@link PasswordProperty} argument values.
 */

public class PasswordPropertyValidator extends PropertyValidator {
    


    /**
     * Default Constructor.
     */

    public PasswordPropertyValidator() {
        super();
    }

    private static final long serialVersionUID = 4212839569641571202L;

    /**
     * Being static with a narrower parameter type, this overloads rather than overrides the
     * parent's validateValue, so it is chosen only when the argument's compile-time type is
     * PasswordPropertyValue.
     */
    public static ValidationResult validateValue(PasswordPropertyValue propertyValue) { // TODO This should be a
                                                                                      // nonstatic method without the
                                                                                      // "static" modifier.
        ValidationResult result = new ValidationResult(propertyValue.getProperty().getName());
        // An empty non-required password returns with no messages; an empty required one gets only
        // the required error, never a length error.
        if (ValidationHelper.isEmpty(propertyValue.getValue())) {
            if (propertyValue.isRequired()) {
                result.addErrorMessage(ValidationMessageKey.IS_REQUIRED_FIELD);
            }
        } else {
            // Example: min 8, max 64 and "abc" gives the too-short message; length is measured
            // after trimming, so leading or trailing spaces do not count.
            long minLength = propertyValue.getProperty().getMinLength();
            long maxLength = propertyValue.getProperty().getMaxLength();
            PropertyValidationHelper.validateLength(result, propertyValue.getValue(), minLength, maxLength);
        }
        return result;
    }

}
