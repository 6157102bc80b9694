/*
 * Checks the fields of an invitation entry and reports each check as its own ValidationResult.
 * Every result is tagged with a field id constant and the caller's index, so a form with several
 * invitation rows can route messages to the right field.
 */
package com.quabelor.reb.client.onboarding;

import com.quabelor.reb.client.validation.ValidationHelper;
import com.quabelor.reb.client.validation.ValidationMessageKey;
import com.quabelor.reb.client.validation.ValidationResult;

import java.io.Serializable;

public class InvitationValidator implements Serializable {
    private static final long serialVersionUID = 1L;

    public static final String EMAIL_FIELD_ID = "emailField";

    public static final String FIRST_NAME_FIELD_ID = "firstNameField";

    public static final String LAST_NAME_FIELD_ID = "lastNameField";

    public static final String PHONE_NUMBER_FIELD_ID = "phoneNumberField";

    /**
     * The index is stored as given; an empty first name adds IS_REQUIRED_FIELD, otherwise the
     * result carries no error.
     */
    public ValidationResult validateFirstName(int index, String firstName) {
        ValidationResult result = new ValidationResult.Builder().id(FIRST_NAME_FIELD_ID).index(index).build();
        if (ValidationHelper.isEmpty(firstName)) {
            result.addErrorMessage(ValidationMessageKey.IS_REQUIRED_FIELD);
        }
        return result;
    }

    /**
     * An empty last name adds IS_REQUIRED_FIELD to the result.
     */
    public ValidationResult validateLastName(int index, String lastName) {
        ValidationResult result = new ValidationResult.Builder().id(LAST_NAME_FIELD_ID).index(index).build();
        if (ValidationHelper.isEmpty(lastName)) {
            result.addErrorMessage(ValidationMessageKey.IS_REQUIRED_FIELD);
        }
        return result;
    }

    /**
     * The result is built with only the phone field id and index; no message is added.
     */
    public ValidationResult validatePhoneNumber(int index, String phoneNumber) {
        ValidationResult result = new ValidationResult.Builder().id(PHONE_NUMBER_FIELD_ID).index(index).build();
        return result;
    }

    /**
     * Only presence is checked here: an empty address adds IS_REQUIRED_FIELD, and any non-empty
     * value passes.
     */
    public ValidationResult validateEmail(int index, String emailAddress) {
        ValidationResult result = new ValidationResult.Builder().id(EMAIL_FIELD_ID).index(index).build();
        if (ValidationHelper.isEmpty(emailAddress)) {
            result.addErrorMessage(ValidationMessageKey.IS_REQUIRED_FIELD);
        }
        return result;
    }
}
