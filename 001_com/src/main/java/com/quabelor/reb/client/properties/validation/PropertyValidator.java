/*
 * Base validator holding the checks all property types share: name, description and help-text
 * limits and a generic required-value test. Subclasses add type-specific checks and some overload
 * validateValue with a narrower value type. Each method returns a new ValidationResult keyed to
 * the field it checks, and the class keeps no instance state beyond being Serializable.
 */
package com.quabelor.reb.client.properties.validation;

import com.quabelor.reb.client.properties.Property;
import com.quabelor.reb.client.properties.value.PropertyValue;
import com.quabelor.reb.client.validation.ValidationHelper;
import com.quabelor.reb.client.validation.ValidationMessageKey;
import com.quabelor.reb.client.validation.ValidationResult;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Validates {@link Property} argument values.
 */

public class PropertyValidator implements Serializable {

    private static final long serialVersionUID = 1L;

    public ValidationResult validateName(Property property) {
        String name = property.getName();
        ValidationResult result = new ValidationResult("nameId");

        // Checks stop at the first failure: a missing name reports only the required error, a
        // "lang_" prefix in any case (for example "LANG_title") only the prefix error, and the
        // 80-character limit is checked only when both pass.
        if (ValidationHelper.isEmpty(name)) {
            result.addErrorMessage(ValidationMessageKey.IS_REQUIRED_FIELD);
        } else if (name.toLowerCase().startsWith("lang_".toLowerCase())) {
            result.addErrorMessage(ValidationMessageKey.PROPERTY_NAME_CANNOT_START_WITH_LANG);
        } else {
            if (ValidationHelper.isExceedMaxChars(name, 80)) {
                List<String> args = new ArrayList<String>();
                args.add(String.valueOf(80));
                result.addErrorMessage(ValidationMessageKey.EXCEEDED_MAX_CHARS_LENGTH, args);
            }
        }

        return result;
    }

    public ValidationResult validateDescription(Property property) {
        String description = property.getDescription();
        ValidationResult result = new ValidationResult("descriptionId");
        // Description is optional; only the 2000-character limit is enforced, with the limit
        // passed as the message argument.
        if (ValidationHelper.isExceedMaxChars(description, 2000)) {
            List<String> args = new ArrayList<String>();
            args.add(String.valueOf(2000));
            result.addErrorMessage(ValidationMessageKey.EXCEEDED_MAX_CHARS_LENGTH, args);
        }
        return result;
    }

    public ValidationResult validateHelpText(Property property) {
        String helpText = property.getHelpText();
        ValidationResult result = new ValidationResult("helpTextId");
        if (ValidationHelper.isExceedMaxChars(helpText, 2000)) {
            List<String> args = new ArrayList<String>();
            args.add(String.valueOf(2000));
            result.addErrorMessage(ValidationMessageKey.EXCEEDED_MAX_CHARS_LENGTH, args);
        }
        return result;
    }

    public ValidationResult validateValue(PropertyValue propertyValue) {

        // The result is keyed by the property's own name so messages attach to that property's
        // input. Only null fails here; an empty string or empty list counts as present, and the
        // list, password and text validators in this package apply their own emptiness tests.
        ValidationResult result = new ValidationResult(propertyValue.getProperty().getName());
        if (propertyValue.isRequired() && propertyValue.getValue() == null) {
            result.addErrorMessage(ValidationMessageKey.IS_REQUIRED_FIELD);
        }
        return result;
    }

}
