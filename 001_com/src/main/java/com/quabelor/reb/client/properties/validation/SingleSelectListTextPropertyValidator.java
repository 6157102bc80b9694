/*
 * Checks a single-select list property's possible values for more than one default entry, and
 * checks that a required selection was made. Both methods return a new result; the value check
 * reports under the property's name.
 */
package com.quabelor.reb.client.properties.validation;

import com.quabelor.reb.client.properties.ListPossibleValue;
import com.quabelor.reb.client.properties.ListTextProperty;
import com.quabelor.reb.client.properties.value.SingleSelectListTextPropertyValue;
import com.quabelor.reb.client.validation.ValidationMessageKey;
import com.quabelor.reb.client.validation.ValidationResult;

import java.util.List;

/**
 * Validates {@link SingleSelectListTextProperty} argument values.
 */
public class SingleSelectListTextPropertyValidator extends PropertyValidator {

    /**
     * Default Constructor.
     */
    public SingleSelectListTextPropertyValidator() {
        super();
    }

    private static final long serialVersionUID = 1L;
    
    public ValidationResult validatePossibleValues(ListTextProperty property) {
        ValidationResult result = new ValidationResult("possibleValuesId");

        List<ListPossibleValue> possibleValues = property.getPossibleValues();
        long defaultCount = 0;
        // A null list counts as zero defaults and passes; the loop stops as soon as a second
        // default is found, since only one versus many matters.
        if (possibleValues != null) {
            for (ListPossibleValue value : possibleValues) {
                if (value.isDefault()) {
                    defaultCount++;
                    if (defaultCount > 1) {
                        break;
                    }
                }
            }
        }

        // Zero or one default passes; e.g. three defaults stop counting at two and add a single
        // message.
        if (defaultCount > 1) {
            result.addErrorMessage(ValidationMessageKey.CANNOT_HAVE_MORE_THAN_ONE_DEFAULT_ITEM);
        }

        return result;
    }

    public ValidationResult validateValue(SingleSelectListTextPropertyValue propertyValue) {

        ValidationResult result = new ValidationResult(propertyValue.getProperty().getName());
        // The value is a collection even for a single choice; null or empty fails only when the
        // property is required.
        if (propertyValue.isRequired()) {
            if (propertyValue.getValue() == null || propertyValue.getValue().size() == 0) {
                result.addErrorMessage(ValidationMessageKey.IS_REQUIRED_FIELD);
            }
        }
        return result;
    }
}
