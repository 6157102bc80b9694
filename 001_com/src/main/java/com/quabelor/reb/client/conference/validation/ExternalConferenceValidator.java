/*
 * Holds the field rules for an external conference, one method per field, each returning a
 * ValidationResult tagged with that field's id string. The methods keep no state and are
 * independent, apart from validateRuntimeBridgeNumber reusing validateBridgeNumber, so they can be
 * called in any order. ExternalConferenceServerSideValidator calls most of them and adds its own
 * name and pause checks.
 */
package com.quabelor.reb.client.conference.validation;

import com.quabelor.reb.client.validation.ValidationHelper;
import com.quabelor.reb.client.validation.ValidationMessageKey;
import com.quabelor.reb.client.validation.ValidationResult;

import java.io.Serializable;

public class ExternalConferenceValidator implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Maximum lengths per field; length errors pass the limit as a message argument, e.g. "100"
     * for the name.
     */
    private static final int NAME_MAX_CHARS = 100;
    private static final int DESCRIPTION_MAX_CHARS = 200;
    private static final int TOLL_NUMBER_MAX_CHARS = 50;
    private static final int TOLL_FREE_NUMBER_MAX_CHARS = 50;
    private static final int BRIDGE_NUMBER_MAX_CHARS = 25;
    private static final int DIAL_AFTER_BRIDGE_NUMBER_MAX_CHARS = 50;

    private static final String NAME_ID = "externalBridgeName";
    private static final String DESCRIPTION_ID = "externalBridgeDescription";
    private static final String TOLL_FREE_NUMBER_ID = "externalBridgeTollFreeNumber";
    private static final String TOLL_NUMBER_ID = "externalBridgeTollNumber";
    private static final String BRIDGE_NUMBER_ID = "externalBridgeNumber";
    private static final String DIAL_AFTER_ID = "externalBridgeDialAfter";

    /**
     * String.matches needs the whole string to fit: digits, hyphens, dots, parentheses and
     * whitespace, where the hyphen after 0-9 is literal. For example "(020) 555.01-23" passes,
     * while "+44 20" fails on the plus sign.
     */
    public static final String PHONE_NUMBER_REGEX = "[0-9-.()\\s]*";
    /**
     * Digits only; the star also accepts an empty string, so emptiness is caught by a separate
     * check.
     */
    private static final String BRIDGE_NUMBER_REGEX = "[0-9]*";
    /**
     * Digits plus #, *, w and comma, e.g. "1234#" or "w,5*".
     */
    private static final String DIAL_AFTER_BRIDGE_NUMBER_REGEX = "[0-9#*w,]*";

    public ExternalConferenceValidator() {}
    
    /**
     * The checks run as else-if, so at most one message is added: empty gives required-field,
     * otherwise a 101-character name gives the length error.
     */
    public ValidationResult validateName(String name) {
        ValidationResult result = new ValidationResult(NAME_ID);

        if (ValidationHelper.isEmpty(name)) {
            result.addErrorMessage(ValidationMessageKey.IS_REQUIRED_FIELD);
        } else if (ValidationHelper.isExceedMaxChars(name, NAME_MAX_CHARS)) {
            result.addErrorMessage(ValidationMessageKey.EXCEEDED_MAX_CHARS_LENGTH, String.valueOf(NAME_MAX_CHARS));
        }

        return result;
    }

    /**
     * The description is optional; only its length is checked, so an empty value passes.
     */
    public ValidationResult validateDescription(String description) {
        ValidationResult result = new ValidationResult(DESCRIPTION_ID);

        if (ValidationHelper.isExceedMaxChars(description, DESCRIPTION_MAX_CHARS)) {
            result.addErrorMessage(ValidationMessageKey.EXCEEDED_MAX_CHARS_LENGTH, String.valueOf(DESCRIPTION_MAX_CHARS));
        }

        return result;
    }

    /**
     * Runs required, then length, then format, stopping at the first failure, so an over-long
     * value containing letters reports only the length error.
     */
    public ValidationResult validateTollFreeNumber(String tollFreeNumber) {
        ValidationResult result = new ValidationResult(TOLL_FREE_NUMBER_ID);

        if (ValidationHelper.isEmpty(tollFreeNumber)) {
            result.addErrorMessage(ValidationMessageKey.IS_REQUIRED_FIELD);
        } else if (ValidationHelper.isExceedMaxChars(tollFreeNumber, TOLL_FREE_NUMBER_MAX_CHARS)) {
            result.addErrorMessage(ValidationMessageKey.EXCEEDED_MAX_CHARS_LENGTH, String.valueOf(TOLL_FREE_NUMBER_MAX_CHARS));
        } else if (!tollFreeNumber.matches(PHONE_NUMBER_REGEX)) {
            result.addErrorMessage(ValidationMessageKey.INVALID_CONFERENCE_PHONE_NUMBER_FORMAT);
        }

        return result;
    }

    /**
     * Same rules and 50-character limit as the toll-free check, under its own field id.
     */
    public ValidationResult validateTollNumber(String tollNumber) {
        ValidationResult result = new ValidationResult(TOLL_NUMBER_ID);

        if (ValidationHelper.isEmpty(tollNumber)) {
            result.addErrorMessage(ValidationMessageKey.IS_REQUIRED_FIELD);
        } else if (ValidationHelper.isExceedMaxChars(tollNumber, TOLL_NUMBER_MAX_CHARS)) {
            result.addErrorMessage(ValidationMessageKey.EXCEEDED_MAX_CHARS_LENGTH, String.valueOf(TOLL_NUMBER_MAX_CHARS));
        } else if (!tollNumber.matches(PHONE_NUMBER_REGEX)) {
            result.addErrorMessage(ValidationMessageKey.INVALID_CONFERENCE_PHONE_NUMBER_FORMAT);
        }

        return result;
    }

    /**
     * The three checks are separate ifs, and each failing one calls key() again, so the key set
     * last belongs to the last failing check. For a static "12a" the format key is set; for a
     * static "" the pattern matches, so only the required key is set. When isStatic is false, only
     * the length is checked.
     */
    public ValidationResult validateBridgeNumber(String bridgeNumber, boolean isStatic) {
        final ValidationResult.Builder result = new ValidationResult.Builder();
        result.id(BRIDGE_NUMBER_ID);
        result.type(ValidationResult.Type.CONFERENCE_BRDIGE);
        result.status(ValidationResult.Status.SUCCESS);

        if (ValidationHelper.isExceedMaxChars(bridgeNumber, BRIDGE_NUMBER_MAX_CHARS)) {
            result.status(ValidationResult.Status.ERROR);
            result.key(ValidationMessageKey.EXCEEDED_MAX_CHARS_LENGTH);
        }

        if (isStatic && bridgeNumber != null && !bridgeNumber.matches(BRIDGE_NUMBER_REGEX)) {
            result.status(ValidationResult.Status.ERROR);
            result.key(ValidationMessageKey.INVALID_CONFERENCE_BRIDGE_NUMBER_FORMAT);
        }

        if (isStatic && ValidationHelper.isEmpty(bridgeNumber)) {
            result.status(ValidationResult.Status.ERROR);
            result.key(ValidationMessageKey.IS_REQUIRED_FIELD);
        }

        return result.build();
    }

    /**
     * Applies the static-bridge rules whatever the conference's flag is, so the number must be
     * present and all digits.
     */
    public ValidationResult validateRuntimeBridgeNumber(String bridgeNumber) {
        return validateBridgeNumber(bridgeNumber, true);
    }

    public ValidationResult validateDialAfterBridgeNumber(String dialAfter) {
        ValidationResult result = new ValidationResult(DIAL_AFTER_ID);

        // The value is optional: empty skips both checks, otherwise the length is tested first and
        // then the pattern.
        if (!ValidationHelper.isEmpty(dialAfter)) {
            if (ValidationHelper.isExceedMaxChars(dialAfter, DIAL_AFTER_BRIDGE_NUMBER_MAX_CHARS)) {
                result.addErrorMessage(ValidationMessageKey.EXCEEDED_MAX_CHARS_LENGTH, String.valueOf(DIAL_AFTER_BRIDGE_NUMBER_MAX_CHARS));
            } else if (!dialAfter.matches(DIAL_AFTER_BRIDGE_NUMBER_REGEX)) {
                result.addErrorMessage(ValidationMessageKey.INVALID_CONFERENCE_DIAL_AFTER_BRIDGE_NUMBER_FORMAT);
            }
        }

        return result;
    }

}
