/*
 * Checks that a required multi-select list value has at least one selection, reporting under the
 * property's name.
 */
package com.quabelor.reb.client.properties.validation;

import com.quabelor.reb.client.properties.value.ListTextPropertyValue;
import com.quabelor.reb.client.validation.ValidationMessageKey;
import com.quabelor.reb.client.validation.ValidationResult;

/**
 * Validates {@link MultiSelectListTextProperty} argument values.
 */

public class MultiSelectListTextPropertyValidator extends PropertyValidator {

    /**
     * Default Constructor.
     */

    public MultiSelectListTextPropertyValidator() {
        super();
    }

    private static final long serialVersionUID = 7472180260844289095L;
    
    public ValidationResult validateValue(ListTextPropertyValue propertyValue) {

        ValidationResult result = new ValidationResult(propertyValue.getProperty().getName());
        
        // Null and an empty list are treated the same; a property that is not required never gets
        // an error, and the selected items themselves are not inspected.
        if (propertyValue.isRequired() && (propertyValue.getValue() == null || propertyValue.getValue().size() == 0)) {
            result.addErrorMessage(ValidationMessageKey.IS_REQUIRED_FIELD);
        }
        
        return result;
    }
}
