package com.quabelor.reb.client.properties.validation;

import com.quabelor.reb.client.properties.value.BooleanPropertyValue;
import com.quabelor.reb.client.validation.ValidationResult;

/**
 * Validates {@link BooleanProperty} argument values.
 */
public class BooleanPropertyValidator extends PropertyValidator {

    /**
     * Default Constructor.
     */
    public BooleanPropertyValidator() {
        super();
    }

    private static final long serialVersionUID = 491968109949686474L;

    // TODO - is this needed? It's on the parent.
    public ValidationResult validateValue(BooleanPropertyValue propertyValue) {
        // Overload for boolean values; it only delegates to the base check, which flags a required
        // value that is null.
        return super.validateValue(propertyValue);
    }

}
