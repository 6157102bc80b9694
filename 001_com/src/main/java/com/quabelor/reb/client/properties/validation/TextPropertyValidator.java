/*
 * Validates text properties: the default value's length, entered values in either multi-language
 * translation form or single-string form, and warnings for languages lacking a translation or
 * recording and for a recording still in progress. All methods are static and return a new
 * ValidationResult keyed by field id or property name; the warning checks build their results
 * through ValidationResult.Builder with WARNING status instead of adding error messages.
 * hasMissingTranslations and hasMissingRecordedTranslations compute the gaps, and
 * validateTranslations and validateRecordedTranslations turn them into warnings.
 */
package com.quabelor.reb.client.properties.validation;

import com.quabelor.reb.client.properties.RecordingDTO;
import com.quabelor.reb.client.properties.TextProperty;
import com.quabelor.reb.client.properties.Translation;
import com.quabelor.reb.client.properties.value.SimpleTextPropertyValue;
import com.quabelor.reb.client.properties.value.TextPropertyValue;
import com.quabelor.reb.client.validation.ValidationHelper;
import com.quabelor.reb.client.validation.ValidationMessageKey;
import com.quabelor.reb.client.validation.ValidationResult;

import java.util.HashSet;
import java.util.Set;

/**
 * Validates {@link TextProperty} argument values.
 */
public class TextPropertyValidator extends PropertyValidator {

    /**
     * Default Constructor.
     */
    public TextPropertyValidator() {
        super();
    }

    private static final long serialVersionUID = 4212839569641571202L;

    public static ValidationResult validateDefaultValue(TextProperty property) { // TODO This should be a nonstatic method
                                                                            // without the "static" modifier.
        ValidationResult result = new ValidationResult("defaultValueId");
        String defaultValue = property.getDefaultValue();
        // An empty default is accepted with no messages; otherwise its trimmed length must lie
        // within the property's inclusive min and max.
        if (!ValidationHelper.isEmpty(defaultValue)) {
            long minLength = property.getMinLength();
            long maxLength = property.getMaxLength();
            PropertyValidationHelper.validateLength(result, defaultValue, minLength, maxLength);

        }
        return result;
    }

    public static ValidationResult validateValue(TextPropertyValue propertyValue) { // TODO This should be a nonstatic
                                                                                // method without the "static" modifier.
        ValidationResult result = new ValidationResult(propertyValue.getProperty().getName());
        boolean hasValue = false;
        // Each non-empty translation is length-checked against the same bounds, and the loop stops
        // at the first error, so at most one length message is added however many translations
        // fail.
        for (Translation translation : propertyValue.getValue()) {
            if (!ValidationHelper.isEmpty(translation.getValue())) {
                hasValue = true;
                long minLength = propertyValue.getProperty().getMinLength();
                long maxLength = propertyValue.getProperty().getMaxLength();
                PropertyValidationHelper.validateLength(result, translation.getValue(), minLength, maxLength);
                if (result.isError()) {
                    break;
                }
            }
        }

        // Required means at least one non-empty translation in any language; e.g. translations
        // that are all empty fail, while a single filled one passes.
        if (propertyValue.isRequired()) {
            if (!hasValue) {
                result.addErrorMessage(ValidationMessageKey.IS_REQUIRED_FIELD);
            }
        }
        return result;
    }
    
    public static ValidationResult validateValue(SimpleTextPropertyValue propertyValue) { // TODO This should be a nonstatic
        // method without the "static" modifier.
        ValidationResult result = new ValidationResult(propertyValue.getProperty().getName());
        boolean hasValue = false;
        // Unlike the translation form, a length error returns at once; the required check below
        // only adds a message when the value is empty, so the early return leaves the result as it
        // would otherwise be.
        if (!ValidationHelper.isEmpty(propertyValue.getValue())) {
            hasValue = true;
            long minLength = propertyValue.getProperty().getMinLength();
            long maxLength = propertyValue.getProperty().getMaxLength();
            PropertyValidationHelper.validateLength(result, propertyValue.getValue(), minLength, maxLength);
            if (result.isError()) {
                return result;
            }
        }
        
        if (propertyValue.isRequired()) {
            if (!hasValue) {
                result.addErrorMessage(ValidationMessageKey.IS_REQUIRED_FIELD);
            }
        }
        return result;
    }

    public static ValidationResult validateRecordedTranslations(TextPropertyValue propertyValue, Set<String> recordingLanguages, Set<String> languages) {
        ValidationResult result = new ValidationResult.Builder().id(propertyValue.getProperty().getName()).build();

        // Null languages yields a result with no warning; the helper also returns false in that
        // case.
        if (languages != null) {
            if (hasMissingRecordedTranslations(propertyValue, recordingLanguages, languages)) {
                result = result.toBuilder()
                    .status(ValidationResult.Status.WARNING)
                    .key(ValidationMessageKey.MISSING_RECORDINGS)
                    .build();
            }
        }

        return result;
    }


    public static ValidationResult validateTranslations(TextPropertyValue propertyValue, Set<String> languages) {
        ValidationResult result = new ValidationResult.Builder().id(propertyValue.getProperty().getName()).build();

        // A recording counts as something to translate only when more than one language is
        // configured, while any non-empty translation counts on its own.
        boolean hasLanguage = (languages != null && languages.size() > 1);
        boolean hasRecording = (propertyValue.getRecording() != null);

        boolean hasSomethingToTranslate =
            ((hasLanguage && hasRecording) || hasAtLeastOneTranslation(propertyValue))
            ? true : false;

        // Example: languages {en, fr} with only en filled: a translation exists and fr is missing,
        // so a MISSING_TRANSLATIONS warning is set.
        if (hasSomethingToTranslate && hasMissingTranslations(propertyValue, languages)) {
            result = result.toBuilder()
                    .status(ValidationResult.Status.WARNING)
                    .key(ValidationMessageKey.MISSING_TRANSLATIONS)
                    .build();
        }

        return result;
    }

    public static boolean hasMissingRecordedTranslations(TextPropertyValue propertyValue, Set<String> recordingLanguages, Set<String> languages) {
        if (languages == null) {
            return false;
        }
        // Works on a copy so the caller's language set stays unchanged.
        HashSet<String> missingLanguages = new HashSet<>(languages);
        RecordingDTO recording = propertyValue.getRecording();
        // With a recording and recording languages, the answer depends only on whether every
        // language was recorded; e.g. languages {en, fr, de} and recordings {en, fr} leave de, so
        // true. Otherwise any non-empty translation counts as missing recordings.
        if (recording != null && recordingLanguages != null) {
            for (String recordingLanguage : recordingLanguages) {
                missingLanguages.remove(recordingLanguage);
            }
            if (missingLanguages.isEmpty()) {
                return false;
            } else {
                return true;
            }
        } else {
            return hasAtLeastOneTranslation(propertyValue);
        }
    }

    public static boolean hasMissingTranslations(TextPropertyValue propertyValue, Set<String> languages) {
        if (languages == null) {
            return false;
        }

        // Languages with a non-empty translation are removed from a copy; a translation whose
        // language is not in the set has no effect.
        HashSet<String> missingLanguages = new HashSet<>(languages);
        for (Translation translation : propertyValue.getValue()) {
            String value = translation.getValue();
            if (!ValidationHelper.isEmpty(value)) {
                missingLanguages.remove(translation.getLanguage());
            }
        }

        // Gaps are reported only when something exists: at least one listed language filled, or a
        // recording. Example with {en, fr}: no translations and no recording gives false; an en
        // translation gives true since fr remains; both filled gives false.
        return (missingLanguages.size() != languages.size() || propertyValue.getRecording() != null)
                     && !missingLanguages.isEmpty();
    }

    public static ValidationResult validateIsRecordingLaunched(TextPropertyValue textPropertyValue) {
        ValidationResult result = new ValidationResult.Builder().id(textPropertyValue.getProperty().getName()).build();

        // A launched recording produces a warning, not an error, so it does not by itself mark the
        // value invalid.
        if (textPropertyValue.isRecordingLaunched()) {
            result = result.toBuilder()
                .status(ValidationResult.Status.WARNING)
                .key(ValidationMessageKey.RECORDING_IN_PROGRESS)
                .build();
        }

        return result;
    }

    /**
     * Returns on the first non-empty translation; an empty translation list gives false.
     */
    private static boolean hasAtLeastOneTranslation(TextPropertyValue propertyValue) {
        for (Translation translation : propertyValue.getValue()) {
            String value = translation.getValue();
            if (!ValidationHelper.isEmpty(value)) {
                return true;
            }
        }

        return false;
    }
}
