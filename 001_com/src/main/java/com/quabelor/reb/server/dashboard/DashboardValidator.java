/*
 * Checks a Dashboard's name and description against length rules. Each check returns a
 * ValidationResult tagged with its field id. A result is returned even when no error was added, so
 * callers must inspect it.
 */
package com.quabelor.reb.server.dashboard;

import com.quabelor.reb.client.validation.ValidationHelper;
import com.quabelor.reb.client.validation.ValidationMessageKey;
import com.quabelor.reb.client.validation.ValidationResult;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class DashboardValidator implements Serializable {
	private static final long serialVersionUID = -7291088876294657578L;
	
	
	public ValidationResult validateName(Dashboard dashboard) {
		String name = dashboard.getName();
		ValidationResult result = new ValidationResult("dashboardNameId");
		
		// At most one error is added. An empty name reports the required-field key and skips the
		// length check; otherwise a name over 100 characters reports the limit, passing "100" as
		// the message argument.
		if (ValidationHelper.isEmpty(name)) {
			result.addErrorMessage(ValidationMessageKey.IS_REQUIRED_FIELD);
			
		} else if (ValidationHelper.isExceedMaxChars(name, 100)) {
			List<String> args = new ArrayList<String>();
			args.add(String.valueOf(100));
			result.addErrorMessage(ValidationMessageKey.EXCEEDED_MAX_CHARS_LENGTH, args);
		}
		
		return result;	
	}
	
	public ValidationResult validateDescription(Dashboard dashboard) {
		String description = dashboard.getDescription();
		ValidationResult result = new ValidationResult("dashboardDescriptionId");

		// No required check here, only the 2000-character limit, reported with "2000" as the
		// argument.
		if (ValidationHelper.isExceedMaxChars(description, 2000)) {
			List<String> args = new ArrayList<String>();
			args.add(String.valueOf(2000));
			result.addErrorMessage(ValidationMessageKey.EXCEEDED_MAX_CHARS_LENGTH, args);
		}
		
		return result;	
	}
	

}
