/*
 * Validates a Property's name, description and help text through a PropertyValidator, adding one
 * server-side check that a valid name is unique according to the PropertyService. validateProperty
 * collects the three field results into one ValidationResults, and validateValue wraps a single
 * value check the same way.
 */
package com.quabelor.reb.services.properties;

import com.quabelor.reb.client.properties.Property;
import com.quabelor.reb.client.properties.validation.PropertyValidator;
import com.quabelor.reb.client.properties.value.PropertyValue;
import com.quabelor.reb.client.validation.ValidationMessageKey;
import com.quabelor.reb.client.validation.ValidationResult;
import com.quabelor.reb.client.validation.ValidationResults;

public class PropertyServerSideValidator {

	private PropertyValidator validator;
	private PropertyService service;

	public PropertyServerSideValidator(PropertyService service) {
		// Public callers get a new PropertyValidator; the protected constructor lets a subclass
		// supply another one.
		this(service, new PropertyValidator());
	}

	protected PropertyServerSideValidator(PropertyService service, PropertyValidator validator) {
		this.service = service;
		this.validator = validator;
	}

	public ValidationResults validateProperty(Property property) {
		ValidationResults results = new ValidationResults();
		results.addResult(validateName(property));
		results.addResult(validateDescription(property));
		results.addResult(validateHelpText(property));
		return results;
	}

	public ValidationResult validateName(Property property) {
		ValidationResult result = validator.validateName(property);
		// Uniqueness is queried only after the base name checks succeed, so an invalid name never
		// also gets NAME_ALREADY_IN_USE and the service is not called; the error is added to the
		// same result the validator returned.
		if (result.isSuccess() && !service.isPropertyNameUnique(property)) {
			result.addErrorMessage(ValidationMessageKey.NAME_ALREADY_IN_USE);
		}
		return result;
	}

	public ValidationResult validateDescription(Property property) {
		return validator.validateDescription(property);
	}

	public ValidationResult validateHelpText(Property property) {
		return validator.validateHelpText(property);
	}

	protected PropertyValidator getValidator() {
		return validator;
	}

	protected PropertyService getService() {
		return service;
	}

	protected void setService(PropertyService service) {
		this.service = service;
	}

	public ValidationResults validateValue(PropertyValue propertyValue) {
		return new ValidationResults().addResult(validator.validateValue(propertyValue));
	}
}
