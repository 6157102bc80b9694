/*
 * Adds hierarchy-specific checks to PropertyValidator: one on a property definition's category
 * list and one on whether a value is present.
 */
package com.quabelor.reb.services.properties.validator;

import com.quabelor.reb.client.properties.HierarchyProperty;
import com.quabelor.reb.client.properties.validation.PropertyValidator;
import com.quabelor.reb.client.properties.value.HierarchyPropertyValue;
import com.quabelor.reb.client.validation.ValidationMessageKey;
import com.quabelor.reb.client.validation.ValidationResult;

import java.util.List;

public class HierarchyPropertyValidator extends PropertyValidator {

	private static final long serialVersionUID = 1L;

	public ValidationResult validateCategories(HierarchyProperty hierarchyProperty) {
		// The result is tied to the field key "categoryLabelId". getCategory() must return a
		// non-null list, because isEmpty is called on it directly.
		ValidationResult result = new ValidationResult("categoryLabelId");
		
		List<String> categoryList = hierarchyProperty.getCategory();
		if (categoryList.isEmpty()) 
			result.addErrorMessage(ValidationMessageKey.IS_REQUIRED_FIELD);
		
		return result;
	}
	
	public ValidationResult validateValue(HierarchyPropertyValue hierarchyPropertyValue) {
		ValidationResult result = new ValidationResult(hierarchyPropertyValue.getProperty().getName());
		
		// Only required values are checked. A null or empty required value adds the required-field
		// error, while an optional empty value passes.
		if(hierarchyPropertyValue.isRequired() &&  
				(hierarchyPropertyValue.getValue() == null || hierarchyPropertyValue.getValue().size() == 0))
			result.addErrorMessage(ValidationMessageKey.IS_REQUIRED_FIELD);
		
		return result;
	}
}
