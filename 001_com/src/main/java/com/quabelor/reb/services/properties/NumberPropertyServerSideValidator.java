/*
 * Validates number properties on the server by handing every check to NumberPropertyValidator.
 * Unlike the hierarchy and list validators beside it, it makes no lookups of its own.
 */
package com.quabelor.reb.services.properties;

import com.quabelor.reb.client.properties.NumberProperty;
import com.quabelor.reb.client.properties.Property;
import com.quabelor.reb.client.properties.validation.NumberPropertyValidator;
import com.quabelor.reb.client.properties.value.NumberPropertyValue;
import com.quabelor.reb.client.properties.value.PropertyValue;
import com.quabelor.reb.client.validation.ValidationResult;
import com.quabelor.reb.client.validation.ValidationResults;

public class NumberPropertyServerSideValidator  extends PropertyServerSideValidator {

    /**
     * This is cast once in the constructor from getValidator(), so the number-specific checks can
     * be called directly.
     */
    private NumberPropertyValidator numberValidator = null;

    public NumberPropertyServerSideValidator(final PropertyService service) {
        super(service, new NumberPropertyValidator());
        numberValidator = (NumberPropertyValidator)getValidator();
    }

    @Override
    public ValidationResults validateProperty(final Property property) {
        NumberProperty numberProperty = (NumberProperty)property;
        // The shared property checks run first, then minimum, maximum, default and units. Each of
        // the four runs whatever the earlier ones returned, and every result is added.
        ValidationResults results = super.validateProperty(numberProperty);
        results.addResult(validateMinimumValue(numberProperty));
        results.addResult(validateMaximumValue(numberProperty));
        results.addResult(validateDefaultValue(numberProperty));
        results.addResult(validateUnits(numberProperty));
        return results;
    }

    public ValidationResult validateMinimumValue(final NumberProperty property) {
        return numberValidator.validateMinimumValue(property);
    }

    public ValidationResult validateMaximumValue(final NumberProperty property) {
        return numberValidator.validateMaximumValue(property);
    }

    public ValidationResult validateDefaultValue(final NumberProperty property) {
        return numberValidator.validateDefaultValue(property);
    }

    public ValidationResult validateUnits(final NumberProperty property) {
        return numberValidator.validateUnits(property);
    }

    @Override
    public ValidationResults validateValue(final PropertyValue propertyValue) {
        // Values get only the number validator's own check. The value is cast first, so a value of
        // another type throws ClassCastException.
        return new ValidationResults().addResult(numberValidator.validateValue((NumberPropertyValue)propertyValue));
    }

}
