/*
 * Checks the fields of a new voice recording and returns one ValidationResult per field. The
 * recording phrase is required, limited to 100 characters and may not contain a pipe character.
 * The description is optional and limited to 200 characters.
 */
package com.quabelor.reb.client.panel.validation;

import com.quabelor.reb.client.validation.ValidationHelper;
import com.quabelor.reb.client.validation.ValidationMessageKey;
import com.quabelor.reb.client.validation.ValidationResult;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AddVoiceRecordingValidator implements Serializable {

    private static final long serialVersionUID = 1L;

    public ValidationResult validateRecordingPhrase(String recordingPhrase) {
        ValidationResult result = new ValidationResult("recordingPhraseFieldId");
        // The checks are exclusive, so at most one error is reported, with emptiness first, then
        // length, then format.
        if (ValidationHelper.isEmpty(recordingPhrase)) {
            result.addErrorMessage(ValidationMessageKey.IS_REQUIRED_FIELD);
        } else if (recordingPhrase.length() > 100) {
            List<String> args = new ArrayList<>();
            args.add(String.valueOf(100));
            result.addErrorMessage(ValidationMessageKey.EXCEEDED_MAX_LIMIT, args);
        } else if (!recordingPhrase.matches("[^|]+")) {
            result.addErrorMessage(ValidationMessageKey.INVALID_FORMAT);
        }
        return result;
    }

    public ValidationResult validateDescription(String description) {
        ValidationResult result = new ValidationResult("descriptionFieldId");
        // A null description passes.
        if (description != null && description.length() > 200) {
            List<String> args = new ArrayList<>();
            args.add(String.valueOf(200));
            result.addErrorMessage(ValidationMessageKey.EXCEEDED_MAX_LIMIT, args);
        }
        return result;
    }

}
