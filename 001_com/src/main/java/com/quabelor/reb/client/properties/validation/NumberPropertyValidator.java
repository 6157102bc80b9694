/*
 * Validates a number property's settings (minimum, maximum, default and units) and a value entered
 * for it, each method returning its own ValidationResult keyed to a form field id. The minimum and
 * maximum checks compare against each other, so an inverted range can be flagged on both fields.
 * validateInUseMinimumValue compares an edited property with its stored original, and
 * validateValue starts from the base class's required check before applying the range.
 */
package com.quabelor.reb.client.properties.validation;

import com.quabelor.reb.client.properties.NumberProperty;
import com.quabelor.reb.client.properties.value.NumberPropertyValue;
import com.quabelor.reb.client.validation.ValidationHelper;
import com.quabelor.reb.client.validation.ValidationMessageKey;
import com.quabelor.reb.client.validation.ValidationResult;

import java.util.ArrayList;
import java.util.List;

/**
 * Validates {@link NumberProperty} argument values.
 */
public class NumberPropertyValidator extends PropertyValidator {

    /**
     * Default Constructor.
     */
    public NumberPropertyValidator() {
        super();
    }

    private static final long serialVersionUID = 1L;

    public ValidationResult validateMinimumValue(NumberProperty property) {
        ValidationResult result = new ValidationResult("minimumValueId");

        Long minValue = property.getMinValue();
        if (minValue < Long.MIN_VALUE) {
            List<String> args = new ArrayList<String>();
            args.add(String.valueOf(Long.MIN_VALUE));
            result.addErrorMessage(ValidationMessageKey.EXCEEDED_MIN_LIMIT, args);
        } else {
            Long maxValue = property.getMaxValue();
            // Equal minimum and maximum pass; only a strictly greater minimum is flagged.
            if (minValue > maxValue) {
                result.addErrorMessage(ValidationMessageKey.CANNOT_BE_GREATER_THAN_MAX_VALUE);
            }
        }

        return result;
    }

    public ValidationResult validateInUseMinimumValue(NumberProperty property, NumberProperty origProperty) {
        ValidationResult result = new ValidationResult("minimumValueId");

        // Only raising the minimum is rejected. Example: original 5, new 10 adds the error, while
        // new 3 or new 5 does not.
        if (property.getMinValue() > origProperty.getMinValue()) {
            result.addErrorMessage(ValidationMessageKey.CANNOT_BE_INCREASED_WHILE_IN_USE);
        }

        return result;
    }

    public ValidationResult validateMaximumValue(NumberProperty property) {
        ValidationResult result = new ValidationResult("maximumValueId");

        Long maxValue = property.getMaxValue();
        if (maxValue > Long.MAX_VALUE) {
            List<String> args = new ArrayList<String>();
            args.add(String.valueOf(Long.MAX_VALUE));
            result.addErrorMessage(ValidationMessageKey.EXCEEDED_MAX_LIMIT, args);
        } else {
            Long minValue = property.getMinValue();
            // Mirror of the minimum check: equal bounds pass, only a strictly smaller maximum is
            // flagged.
            if (maxValue < minValue) {
                result.addErrorMessage(ValidationMessageKey.CANNOT_BE_LESS_THAN_MIN_VALUE);
            }
        }

        return result;
    }

    public ValidationResult validateDefaultValue(NumberProperty property) {
        ValidationResult result = new ValidationResult("defaultValueId");

        Long defaultValue = property.getDefaultValue();
        // A null default is allowed and skips the range check. Example with min 1 and max 10:
        // default 0 reports less-than-min, 11 reports exceeded-max, and 1 or 10 pass.
        if (defaultValue != null) {
            Long minValue = property.getMinValue();
            Long maxValue = property.getMaxValue();

            if (defaultValue < minValue) {
                result.addErrorMessage(ValidationMessageKey.CANNOT_BE_LESS_THAN_MIN_VALUE);
            } else if (defaultValue > maxValue) {
                result.addErrorMessage(ValidationMessageKey.EXCEEDED_MAX_VALUE);
            }
        }

        return result;
    }

    public ValidationResult validateUnits(NumberProperty property) {
        String units = property.getUnits();
        ValidationResult result = new ValidationResult("unitsId");

        // Empty units are allowed; only non-empty text that ValidationHelper.isExceedMaxChars
        // reports as over 20 characters is flagged, with 20 passed as the message argument.
        if (!ValidationHelper.isEmpty(units)) {
            if (ValidationHelper.isExceedMaxChars(units, 20)) {
                List<String> args = new ArrayList<String>();
                args.add(String.valueOf(20));
                result.addErrorMessage(ValidationMessageKey.EXCEEDED_MAX_CHARS_LENGTH, args);
            }
        }

        return result;
    }
    
    public ValidationResult validateValue(NumberPropertyValue propertyValue) {
        // Reuses the parent's result, so a required error and a range error end up in the same
        // result; a null value gets only the parent's required check.
        ValidationResult result = super.validateValue(propertyValue);
        Long value = propertyValue.getValue();
        if (value != null) {
            Long minValue = propertyValue.getProperty().getMinValue();
            Long maxValue = propertyValue.getProperty().getMaxValue();

            // Bounds are inclusive, and the else-if adds at most one range message.
            if (value < minValue) {
                result.addErrorMessage(ValidationMessageKey.CANNOT_BE_LESS_THAN_MIN_VALUE);
            } else if (value > maxValue) {
                result.addErrorMessage(ValidationMessageKey.EXCEEDED_MAX_VALUE);
            }
        }
        return result;
    }
}
