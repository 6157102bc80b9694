/*
 * Checks password property definitions and entered password values on the server, combining the
 * shared property checks with a PasswordPropertyValidator. validateProperty runs the inherited
 * checks, then the minimum and maximum length bounds with a limit of 255, then the pattern check,
 * and gathers every result into one ValidationResults. validateValue runs the client-side value
 * check first. Only if that passes, the value is non-empty and the property's validate flag is on,
 * it asks the PropertyService from getService() whether the value matches the property's regular
 * expression.
 */
package com.quabelor.reb.services.properties;

import com.quabelor.reb.client.properties.PasswordProperty;
import com.quabelor.reb.client.properties.Property;
import com.quabelor.reb.client.properties.validation.PasswordPropertyValidator;
import com.quabelor.reb.client.properties.validation.PropertyValidationHelper;
import com.quabelor.reb.client.properties.value.PasswordPropertyValue;
import com.quabelor.reb.client.properties.value.PropertyValue;
import com.quabelor.reb.client.validation.ValidationHelper;
import com.quabelor.reb.client.validation.ValidationMessageKey;
import com.quabelor.reb.client.validation.ValidationResult;
import com.quabelor.reb.client.validation.ValidationResults;

import java.util.Arrays;
import java.util.List;

public class PasswordPropertyServerSideValidator extends PropertyServerSideValidator {

    public PasswordPropertyServerSideValidator(PropertyService service) {
        super(service, new PasswordPropertyValidator());
    }

    @Override
    public ValidationResults validateProperty(Property property) {
        PasswordProperty passwordProperty = (PasswordProperty) property;

        ValidationResults results = super.validateProperty(passwordProperty);

        // The two size checks take the lengths in opposite order, so each bound is checked with
        // the other bound and the fixed limit of 255 as its further arguments.
        results.addResult(PropertyValidationHelper.validateMinimumSize(
                passwordProperty.getMinLength(), passwordProperty.getMaxLength(), 255L));
        results.addResult(PropertyValidationHelper.validateMaximumSize(
                passwordProperty.getMaxLength(), passwordProperty.getMinLength(), 255L));

        results.addResult(validatePattern(passwordProperty));

        return results;
    }

    @Override
    public ValidationResults validateValue(PropertyValue propertyValue) {
        ValidationResults results = new ValidationResults();

        PasswordPropertyValue passwordPropertyValue = (PasswordPropertyValue)propertyValue;
        ValidationResult result = PasswordPropertyValidator.validateValue(passwordPropertyValue);

        // The pattern is applied only when the basic value check succeeded, so a value that
        // already failed gets no pattern error as well. An empty password is never matched against
        // the expression.
        if(result.isSuccess() && !passwordPropertyValue.getValueAsString().isEmpty()){
            //validate regular expression
            boolean isValidate = passwordPropertyValue.getProperty().getValidate();

            if(isValidate){
                String regex = passwordPropertyValue.getProperty().getValidationRegularExpression();

                // The service's match method takes a list, so the single password is wrapped in a
                // one-element list.
                List<String> objects = Arrays.asList(passwordPropertyValue.getValueAsString());
                boolean isMatch = getService().isMatchRegularExpression(objects, regex);

                if(!isMatch){
                    // The pattern error goes into the same result the basic check produced, so the
                    // returned ValidationResults always holds exactly one result.
                    result.addErrorMessage(ValidationMessageKey.MUST_MATCH_SPECIFIED_PATTERN);
                }
            }
        }

        results.addResult(result);

        return results;
    }

    public ValidationResult validatePattern(PasswordProperty property) {
        String regularExpression = property.getValidationRegularExpression();
        // The helper judges the expression first. The service's validity check runs only on top of
        // a successful helper result.
        ValidationResult result = PropertyValidationHelper.validatePattern(regularExpression);

        if (result.isSuccess()) {
            boolean isValidate = property.getValidate();

            // The service is asked only when there is a non-empty expression and validation is
            // switched on. With the flag off, any expression the helper accepts passes.
            if (!ValidationHelper.isEmpty(regularExpression) && isValidate) {
                boolean isValid = getService().isValidRegularExpression(regularExpression);

                if (!isValid) {
                    result.addErrorMessage(ValidationMessageKey.INVALID_PATTERN);
                }
            }

        }
        return result;
    }
}
