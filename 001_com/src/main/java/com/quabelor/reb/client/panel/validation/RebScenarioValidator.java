/*
 * Validates a scenario's name and description lengths, and checks whether the name collides with
 * the reserved "No Scenario" label.
 */
package com.quabelor.reb.client.panel.validation;

import com.quabelor.reb.client.scenario.RebScenario;
import com.quabelor.reb.client.validation.ValidationHelper;
import com.quabelor.reb.client.validation.ValidationMessageKey;
import com.quabelor.reb.client.validation.ValidationResult;

import java.util.ArrayList;
import java.util.List;

public class RebScenarioValidator {

    public static final String NO_REB_SCENARIO_NAME = "No Scenario";

    /**
     * An empty name gets the required error. A non-empty name over 100 characters gets a length
     * error with argument "100".
     */
    public ValidationResult validateName(RebScenario scenario) {
        String name = scenario.getName();
        ValidationResult result = new ValidationResult("panelNameId");
        if (ValidationHelper.isEmpty(name)) {
            result.addErrorMessage(ValidationMessageKey.IS_REQUIRED_FIELD);
        } else if (ValidationHelper.isExceedMaxChars(name, 100)) {
            List<String> args = new ArrayList<>();
            args.add(String.valueOf(100));
            result.addErrorMessage(ValidationMessageKey.EXCEEDED_MAX_CHARS_LENGTH, args);
        }
        return result;
    }

    public ValidationResult validateDescription(RebScenario scenario) {
        String description = scenario.getDescription();
        ValidationResult result = new ValidationResult("panelDescriptionId");
        // Only a length limit of 2000 characters applies.
        if (ValidationHelper.isExceedMaxChars(description, 2000)) {
            List<String> args = new ArrayList<>();
            args.add(String.valueOf(2000));
            result.addErrorMessage(ValidationMessageKey.EXCEEDED_MAX_CHARS_LENGTH, args);
        }
        return result;
    }

    /**
     * Adds the caller's message key to the given result when the name equals the reserved name
     * ignoring case, so "no scenario" also matches. The same result object is returned after being
     * modified. The scenario name must be non-null.
     */
    public ValidationResult isUsingReservedName(RebScenario rebScenario, ValidationMessageKey key, ValidationResult result) {
        if (rebScenario.getName().toLowerCase().equals(NO_REB_SCENARIO_NAME.toLowerCase())) {
            result.addErrorMessage(key, NO_REB_SCENARIO_NAME);
        }
        return result;
    }
}
