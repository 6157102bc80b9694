/*
 * Checks a list of response choices on the server by passing the choices and preferred language to
 * its own ResponseChoiceValidator and returning that validator's results unchanged.
 */
package com.quabelor.reb.services.panel;

import com.quabelor.reb.client.panel.ResponseChoice;
import com.quabelor.reb.client.panel.validation.ResponseChoiceValidator;
import com.quabelor.reb.client.validation.ValidationResults;

import java.util.List;

public class ResponseChoiceServerSideValidator {
	private ResponseChoiceValidator validator = new ResponseChoiceValidator();

	public ValidationResults validateResponseChoices(List<ResponseChoice> choices, String preferredLanguage) {
		return validator.validateResponseChoices(choices, preferredLanguage);
	}
}
