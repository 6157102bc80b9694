/*
 * Validates an AddVoiceRecordingDTO on the server by running the shared
 * AddVoiceRecordingValidator's phrase and description checks and gathering both results into one
 * ValidationResults.
 */
package com.quabelor.reb.services.panel;

import com.quabelor.reb.client.panel.AddVoiceRecordingDTO;
import com.quabelor.reb.client.panel.validation.AddVoiceRecordingValidator;
import com.quabelor.reb.client.validation.ValidationResult;
import com.quabelor.reb.client.validation.ValidationResults;

import java.io.Serializable;

public class AddVoiceRecordingServerSideValidator implements Serializable {
	private static final long serialVersionUID = 1L;
	private AddVoiceRecordingValidator validator = new AddVoiceRecordingValidator();

	public ValidationResults validateVoiceRecording(final AddVoiceRecordingDTO addVoiceRecordingDTO) {

		final ValidationResults validationResults = new ValidationResults();

		// The DTO must be non-null because its getters are called directly, and its name is
		// checked as the recording phrase. Both checks always run, so the caller sees every error
		// at once.
		final ValidationResult recordingPhraseResult = validator.validateRecordingPhrase(addVoiceRecordingDTO.getName());
		final ValidationResult descriptionPhraseResult = validator.validateDescription(addVoiceRecordingDTO.getDescription());

		validationResults.addResult(recordingPhraseResult);
		validationResults.addResult(descriptionPhraseResult);

		return validationResults;
	}
}
