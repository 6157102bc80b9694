/*
 * Checks an application's name and description one field at a time, each method building a fresh
 * ValidationResult keyed to its form field ("appNameId" or "appDescriptionId"). The name must be
 * present and is capped at 100 characters, while the description gets only a length check, capped
 * at 2000.
 */
package com.quabelor.reb.client.application.validation;

import com.quabelor.reb.client.application.Application;
import com.quabelor.reb.client.validation.ValidationHelper;
import com.quabelor.reb.client.validation.ValidationMessageKey;
import com.quabelor.reb.client.validation.ValidationResult;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ApplicationValidator implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * The else-if means an empty name reports only IS_REQUIRED_FIELD and never the length error as
     * well; a name ValidationHelper judges longer than 100 gets EXCEEDED_MAX_CHARS_LENGTH with
     * args ["100"] so the message can show the limit.
     */
    public ValidationResult validateName(final Application application) {
        final String name = application.getName();
        final ValidationResult result = new ValidationResult("appNameId");
        if (ValidationHelper.isEmpty(name)) {
            result.addErrorMessage(ValidationMessageKey.IS_REQUIRED_FIELD);
        } else if (ValidationHelper.isExceedMaxChars(name, 100)) {
            final List<String> args = new ArrayList<String>();
            args.add(String.valueOf(100));
            result.addErrorMessage(ValidationMessageKey.EXCEEDED_MAX_CHARS_LENGTH, args);
        }
        return result;
    }

    /**
     * There is no emptiness check here, so a blank description returns a result with no messages;
     * only exceeding 2000 adds an error, with args ["2000"].
     */
    public ValidationResult validateDescription(final Application application) {
        final String description = application.getDescription();
        final ValidationResult result = new ValidationResult("appDescriptionId");
        if (ValidationHelper.isExceedMaxChars(description, 2000)) {
            final List<String> args = new ArrayList<String>();
            args.add(String.valueOf(2000));
            result.addErrorMessage(ValidationMessageKey.EXCEEDED_MAX_CHARS_LENGTH, args);
        }
        return result;
    }
}
