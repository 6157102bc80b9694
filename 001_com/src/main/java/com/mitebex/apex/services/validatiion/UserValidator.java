/*
 * Checks user form fields and returns one ValidationResult per field, tagged with a field id and
 * message keys. Most public methods delegate to validateFieldLength, which reports a missing
 * required value or a value longer than the field's cap. validateUserId and the phone validators
 * run an extra check only when the length check passed. Password confirmation goes through
 * validateFieldMatch, and roles are checked only for presence. Each call builds a new result, so
 * no state is kept between calls.
 */
package com.mitebex.apex.services.validatiion;

import com.quabelor.reb.client.validation.ValidationHelper;
import com.quabelor.reb.client.validation.ValidationMessageKey;
import com.quabelor.reb.client.validation.ValidationResult;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Validations for User.
 *
 */
public class UserValidator implements Serializable {
    private static final long serialVersionUID = -6283360824055382787L;
    /**
     * Accepts only strings of one or more ASCII letters, digits, underscores, slashes, dots,
     * hyphens, plus signs and dollar signs. "@" and "|" are outside the class, so "john.doe"
     * matches while "jdoe@host" does not.
     */
    public static final String EMAIL_INITIATION_CHECK_REGEX = "^[a-zA-Z0-9_\\/\\.\\-\\+\\$]+$";
    /**
     * Matched with String.contains, so the pipe is taken literally, not as a regex alternation.
     */
    public static final String USER_ID_WITH_SPL_CHAR = "|";
    public static final int USER_ID_MAX_CHARS_LENGTH = 100;
    public static final int FIRST_NAME_MAX_CHARS_LENGTH = 100;
    public static final int LAST_NAME_MAX_CHARS_LENGTH = 100;
    public static final int WEB_LOGIN_MAX_CHARS_LENGTH = 100;
    public static final int WEB_LOGIN_PASSWORD_MAX_CHARS_LENGTH = 30;
    public static final int PHONE_LOGIN_MAX_CHARS_LENGTH = 30;
    public static final int PHONE_LOGIN_PASSWORD_MAX_CHARS_LENGTH = 30;
    public static final String USER_ID_FIELD_ID = "userId";
    public static final String FIRST_NAME_FIELD_ID = "firstName";
    public static final String LAST_NAME_FIELD_ID = "lastName";
    public static final String WEB_LOGIN_FIELD_ID = "webLogin";
    public static final String WEB_LOGIN_PASSWORD_FIELD_ID = "newPassword";
    public static final String WEB_LOGIN_CONFIRM_PASSWORD_FIELD_ID = "verifyNewPassword";
    public static final String WEB_LOGIN_OLD_PASSWORD_FIELD_ID = "oldPassword";
    public static final String PHONE_LOGIN_FIELD_ID = "phoneLogin";
    /**
     * Phone and web passwords share the ids "newPassword" and "verifyNewPassword", so their
     * results carry the same field id.
     */
    public static final String PHONE_LOGIN_PASSWORD_FIELD_ID = "newPassword";
    public static final String PHONE_LOGIN_CONFIRM_PASSWORD_FIELD_ID = "verifyNewPassword";
    public static final String SITE_FIELD_ID = "site";
    public static final String LANGUAGE_FIELD_ID = "language";
    public static final String TIMEZONE_FIELD_ID = "timezone";
    public static final String ROLES_FIELD_ID = "roles";

    /**
     * When the length check finds no error, its result is discarded and replaced by the character
     * check's result. A valid id therefore returns a SUCCESS result carrying the
     * EMAIL_INITIATION_CHECK key.
     */
    public ValidationResult validateUserId(final String userId, final boolean checkRequired) {
        ValidationResult result = validateFieldLength(USER_ID_FIELD_ID, USER_ID_MAX_CHARS_LENGTH, userId, checkRequired);
        if (!result.isError()) {
            result = validateAllowedCharacters(userId);
        }
        return result;
    }

    private ValidationResult validateAllowedCharacters(String userId) {
        // There are three outcomes. A non-matching value containing "|" is an ERROR (e.g. "a|b"),
        // any other non-matching value is only a WARNING (e.g. "jdoe@host"), and a matching value
        // is SUCCESS.
        if (!userId.matches(EMAIL_INITIATION_CHECK_REGEX)) {
            if (userId.contains(USER_ID_WITH_SPL_CHAR)) {
                return new ValidationResult.Builder().id(USER_ID_FIELD_ID).status(ValidationResult.Status.ERROR)
                        .key(ValidationMessageKey.USER_ID_WITH_SPL_CHAR).build();
            } else {
                return new ValidationResult.Builder().id(USER_ID_FIELD_ID).status(ValidationResult.Status.WARNING)
                        .key(ValidationMessageKey.EMAIL_INITIATION_CHECK).build();
            }
        } else {
            return new ValidationResult.Builder().id(USER_ID_FIELD_ID).status(ValidationResult.Status.SUCCESS)
                    .key(ValidationMessageKey.EMAIL_INITIATION_CHECK).build();
        }
    }

    public ValidationResult validateFirstName(final String firstName, final boolean checkRequired) {
        return validateFieldLength(FIRST_NAME_FIELD_ID, FIRST_NAME_MAX_CHARS_LENGTH, firstName, checkRequired);
    }

    public ValidationResult validateLastName(final String lastName, final boolean checkRequired) {
        return validateFieldLength(LAST_NAME_FIELD_ID, LAST_NAME_MAX_CHARS_LENGTH, lastName, checkRequired);
    }

    public ValidationResult validateWebLoginName(final String webLogin, final boolean checkRequired) {
        return validateFieldLength(WEB_LOGIN_FIELD_ID, WEB_LOGIN_MAX_CHARS_LENGTH, webLogin, checkRequired);
    }

    public ValidationResult validateWebLoginPassword(final String password, final boolean checkRequired) {
        return validateFieldLength(WEB_LOGIN_PASSWORD_FIELD_ID, WEB_LOGIN_PASSWORD_MAX_CHARS_LENGTH, password,
                checkRequired);
    }

    /**
     * Uses the fixed confirm-password field id; the overload below lets the caller supply the id
     * instead.
     */
    public ValidationResult validateWebLoginConfirmPassword(final String password, final String confirmPassword) {
        return validateFieldMatch(WEB_LOGIN_CONFIRM_PASSWORD_FIELD_ID, password, confirmPassword);
    }

    public ValidationResult validateWebLoginConfirmPassword(final String fieldId, final String password,
            final String confirmPassword) {
        return validateFieldMatch(fieldId, password, confirmPassword);
    }

    /**
     * The old password shares the 30-character web password cap.
     */
    public ValidationResult validateWebLoginOldPassword(final String password, final boolean checkRequired) {
        return validateFieldLength(WEB_LOGIN_OLD_PASSWORD_FIELD_ID, WEB_LOGIN_PASSWORD_MAX_CHARS_LENGTH, password,
                checkRequired);
    }

    public ValidationResult validatePhoneLoginName(final String phoneLogin, final boolean checkRequired) {
        ValidationResult result = validateFieldLength(PHONE_LOGIN_FIELD_ID, PHONE_LOGIN_MAX_CHARS_LENGTH, phoneLogin,
                checkRequired);
        // The integer check adds its error to the same result, and only when that result is a
        // success. A value that already failed the required or length check gets no second
        // message.
        if (result.isSuccess() && !ValidationHelper.isPositiveInteger(phoneLogin)) {
            result.addErrorMessage(ValidationMessageKey.MUST_BE_POSITIVE_INTEGER);
        }
        return result;
    }

    public ValidationResult validatePhoneLoginPassword(final String phoneLoginPassword, final boolean checkRequired) {
        ValidationResult result = validateFieldLength(PHONE_LOGIN_PASSWORD_FIELD_ID,
                PHONE_LOGIN_PASSWORD_MAX_CHARS_LENGTH, phoneLoginPassword, checkRequired);
        if (result.isSuccess()) {
            if (!ValidationHelper.isPositiveInteger(phoneLoginPassword)) {
                result.addErrorMessage(ValidationMessageKey.MUST_BE_POSITIVE_INTEGER);
            }
        }
        return result;
    }

    public ValidationResult validatePhoneLoginConfirmPassword(final String password, final String confirmPassword) {
        return validateFieldMatch(PHONE_LOGIN_CONFIRM_PASSWORD_FIELD_ID, password, confirmPassword);
    }

    /**
     * Without checkRequired the result never has an error, even for a null list. With it, null and
     * empty lists both give ROLES_REQUIRED. The role ids themselves are not checked.
     */
    public ValidationResult validateRoles(final List<Long> roles, final boolean checkRequired) {
        ValidationResult result = new ValidationResult(ROLES_FIELD_ID);

        if (checkRequired && ((roles == null) || roles.isEmpty())) {
            result.addErrorMessage(ValidationMessageKey.ROLES_REQUIRED);
        }

        return result;
    }

    private ValidationResult validateFieldLength(String fieldId, int fieldMaxLength, final String value,
            final boolean checkRequired) {
        ValidationResult result = new ValidationResult(fieldId);
        // The length check sits in the else branch, so an empty required value reports only
        // IS_REQUIRED_FIELD, never both errors.
        if (checkRequired && ValidationHelper.isEmpty(value)) {
            result.addErrorMessage(ValidationMessageKey.IS_REQUIRED_FIELD);
        } else {
            if (ValidationHelper.isExceedMaxChars(value, fieldMaxLength)) {
                // The cap is passed as a string message argument, e.g. "30" for a 31-character web
                // password.
                List<String> args = new ArrayList<String>();
                args.add(String.valueOf(fieldMaxLength));
                result.addErrorMessage(ValidationMessageKey.EXCEEDED_MAX_CHARS_LENGTH, args);
            }
        }
        return result;
    }

    private ValidationResult validateFieldMatch(String fieldId, String value, String confirmValue) {
        ValidationResult result = new ValidationResult(fieldId);

        // When either value is null, no comparison is made and the result has no error. Otherwise
        // equals compares case-sensitively, so "Secret" against "secret" gives
        // PASSWORD_VALUES_DO_NOT_MATCH.
        if ((value != null) && (confirmValue != null)) {
            if (!value.equals(confirmValue)) {
                result.addErrorMessage(ValidationMessageKey.PASSWORD_VALUES_DO_NOT_MATCH);
            }
        }
        return result;
    }

}
