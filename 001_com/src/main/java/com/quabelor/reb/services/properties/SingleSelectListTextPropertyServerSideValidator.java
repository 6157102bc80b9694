/*
 * Checks a single-select list text value on the server. The shared client-side validator runs
 * first; only if it passes and a value is present does the code check that exactly one item was
 * chosen and that the item matches one of the property's possible values. Every path returns a new
 * ValidationResults holding that one result.
 */
package com.quabelor.reb.services.properties;

import com.quabelor.reb.client.properties.ListPossibleValue;
import com.quabelor.reb.client.properties.validation.SingleSelectListTextPropertyValidator;
import com.quabelor.reb.client.properties.value.PropertyValue;
import com.quabelor.reb.client.properties.value.PropertyValueItem;
import com.quabelor.reb.client.properties.value.SingleSelectListTextPropertyValue;
import com.quabelor.reb.client.validation.ValidationMessageKey;
import com.quabelor.reb.client.validation.ValidationResult;
import com.quabelor.reb.client.validation.ValidationResults;

import java.util.Iterator;
import java.util.List;

public class SingleSelectListTextPropertyServerSideValidator extends PropertyServerSideValidator{
	
	/**
	 * Holds getValidator() already cast. It is set once in the constructor so validateValue can
	 * call the typed overload.
	 */
	private SingleSelectListTextPropertyValidator validator = null;

	public SingleSelectListTextPropertyServerSideValidator(PropertyService service) {
		super(service, new SingleSelectListTextPropertyValidator());
		validator = (SingleSelectListTextPropertyValidator) getValidator();
	}

	@Override
	public ValidationResults validateValue(PropertyValue propertyValue) {
		SingleSelectListTextPropertyValue singleListPropertyValue = (SingleSelectListTextPropertyValue) propertyValue;

		ValidationResult result = validator.validateValue(singleListPropertyValue);

		if(result.isSuccess()) {
			// A null or empty value skips the extra checks, so an unset value passes here unless
			// the base validator rejected it.
			if ((singleListPropertyValue.getValue() != null) && (singleListPropertyValue.getValue().size() != 0)) {
				if (singleListPropertyValue.getValue().size() > 1) {
					result.addErrorMessage(ValidationMessageKey.MORE_THAN_SINGLE_VALUE);
				} else {
					boolean valueInPossibleValues = false;
					
					// If the possible-values list is null, valueInPossibleValues stays false and
					// the value is reported as not found.
					List<ListPossibleValue> possibleValues = singleListPropertyValue.getProperty().getPossibleValues();
					
					if (possibleValues != null && !singleListPropertyValue.getValue().isEmpty()) {
						for (ListPossibleValue value : possibleValues) {
							PropertyValueItem valueItem = (PropertyValueItem) singleListPropertyValue.getValue().toArray()[0];
							// Compares the chosen item's list value with each possible value using
							// equals, and stops at the first hit. For example, item "B" checked
							// against possible values "A" and "B" matches on the second pass.
							if(valueItem.getListValue().equals(value.getValue()))
							{
								valueInPossibleValues = true;
								break;
							}
						}	
					}
					
					if (!valueInPossibleValues) {
						result.addErrorMessage(ValidationMessageKey.VALUE_NOT_FOUND);
					}
					
				}
				
				return new ValidationResults().addResult(result);
			}
		}

		return new ValidationResults().addResult(result);
	}
}
