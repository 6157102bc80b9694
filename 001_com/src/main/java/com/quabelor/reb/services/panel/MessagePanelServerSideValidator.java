/*
 * Server-side validation of a MessagePanel that reuses the shared MessagePanelValidator rules and
 * adds a name-uniqueness check through MessagePanelService. validateMessagePanel collects the name
 * and description results into one ValidationResults.
 */
package com.quabelor.reb.services.panel;

import com.quabelor.reb.client.panel.MessagePanel;
import com.quabelor.reb.client.panel.validation.MessagePanelValidator;
import com.quabelor.reb.client.validation.ValidationMessageKey;
import com.quabelor.reb.client.validation.ValidationResult;
import com.quabelor.reb.client.validation.ValidationResults;

import java.io.Serializable;

public class MessagePanelServerSideValidator implements Serializable {

	private static final long serialVersionUID = 1L;
	protected MessagePanelValidator validator = null;
	protected MessagePanelService service = null;

	public MessagePanelServerSideValidator(final MessagePanelService service) {
		this(service, new MessagePanelValidator());
	}

	/**
	 * The protected constructor lets a subclass or test supply its own validator, while the public
	 * one creates a default MessagePanelValidator.
	 */
	protected MessagePanelServerSideValidator(final MessagePanelService service, final MessagePanelValidator validator) {
		this.service = service;
		this.validator = validator;
	}

	public ValidationResults validateMessagePanel(final MessagePanel panel) {
		final ValidationResults results = new ValidationResults();
		results.addResult(validateName(panel));
		results.addResult(validateDescription(panel));
		return results;
	}

	public ValidationResult validateName(final MessagePanel panel) {
		final ValidationResult result = validator.validateName(panel);
		// The uniqueness check runs only after the format checks pass, so an invalid name never
		// reaches the service and gets only its format errors. A valid name that is already taken
		// gets NAME_ALREADY_IN_USE added to the same result.
		if (result.isSuccess() && !service.isMessagePanelNameUnique(panel)) {
			result.addErrorMessage(ValidationMessageKey.NAME_ALREADY_IN_USE);
		}
		return result;
	}

	public ValidationResult validateDescription(final MessagePanel panel) {
		return validator.validateDescription(panel);
	}
}
