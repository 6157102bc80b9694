/*
 * Validates a person profile's name and description. The name is required and capped at 100
 * characters, and the description is capped at 2000. Each single-field check returns its own
 * ValidationResult keyed to the matching field id. validatePersonProfile runs both checks and
 * collects only the failing ones.
 */
package com.quabelor.reb.client.panel.validation;

import com.quabelor.reb.client.personprofile.PersonProfile;
import com.quabelor.reb.client.validation.ValidationHelper;
import com.quabelor.reb.client.validation.ValidationMessageKey;
import com.quabelor.reb.client.validation.ValidationResult;
import com.quabelor.reb.client.validation.ValidationResults;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PersonProfileValidator implements Serializable {

    private static final long serialVersionUID = 1L;

    public ValidationResult validateName(PersonProfile personProfile) {
        String name = personProfile.getName();
        ValidationResult result = new ValidationResult("personProfileNameId");
        // Empty names get only the required error, and length is checked only for non-empty names.
        if (ValidationHelper.isEmpty(name)) {
            result.addErrorMessage(ValidationMessageKey.IS_REQUIRED_FIELD);
        } else if (ValidationHelper.isExceedMaxChars(name, 100)) {
            List<String> args = new ArrayList<>();
            args.add(String.valueOf(100));
            // The limit is passed as a message argument so the text can show "100".
            result.addErrorMessage(ValidationMessageKey.EXCEEDED_MAX_CHARS_LENGTH, args);
        }
        return result;
    }

    public ValidationResult validateDescription(PersonProfile personProfile) {
        String description = personProfile.getDescription();
        ValidationResult result = new ValidationResult("personProfileDescriptionId");
        // The description has no required check, only the 2000-character limit.
        if (ValidationHelper.isExceedMaxChars(description, 2000)) {
            List<String> args = new ArrayList<>();
            args.add(String.valueOf(2000));
            result.addErrorMessage(ValidationMessageKey.EXCEEDED_MAX_CHARS_LENGTH, args);
        }
        return result;
    }

    /**
     * Both checks always run, so a profile with a blank name and an over-long description yields
     * two results. When both pass, the returned ValidationResults holds none.
     */
    public ValidationResults validatePersonProfile(PersonProfile personProfile) {
        ValidationResult nameValidationResult = validateName(personProfile);
        ValidationResult descriptionValidationResult = validateDescription(personProfile);
        ValidationResults results = new ValidationResults();
        if (nameValidationResult.isError()) {
            results.addResult(nameValidationResult);
        }
        if (descriptionValidationResult.isError()) {
            results.addResult(descriptionValidationResult);
        }
        return results;
    }
}
