/*
 * Validates a scenario on the server. It reuses the shared RebScenarioValidator and adds the
 * checks that need the service, such as whether the name is unique. validateScenario collects one
 * result for the name and one for the description into a ValidationResults.
 */
package com.quabelor.reb.services.scenario;

import com.quabelor.reb.client.panel.validation.RebScenarioValidator;
import com.quabelor.reb.client.scenario.RebScenario;
import com.quabelor.reb.client.validation.ValidationHelper;
import com.quabelor.reb.client.validation.ValidationMessageKey;
import com.quabelor.reb.client.validation.ValidationResult;
import com.quabelor.reb.client.validation.ValidationResults;

import java.io.Serializable;

/**
 * This is the server-side validator of {@link RebScenario} objects.  It adds
 * server-side checks to the GWT {@link RebScenarioValidator} validation.
 *
 */
public class RebScenarioServerSideValidator implements Serializable {

    private static final long serialVersionUID = 1L;

    protected RebScenarioValidator validator = null;

    protected RebScenarioService service = null;

    public RebScenarioServerSideValidator(RebScenarioService service) {
        this(service, new RebScenarioValidator());
    }

    /**
     * Accepts any RebScenarioValidator, so a subclass can supply its own. The public constructor
     * passes in a new instance.
     */
    protected RebScenarioServerSideValidator(RebScenarioService service, RebScenarioValidator gwtValidator) {
        this.validator = gwtValidator;
        this.service = service;
    }

    public ValidationResults validateScenario(RebScenario rebScenario) {

        ValidationResults results = new ValidationResults();
        results.addResult(validateName(rebScenario));
        results.addResult(validateDescription(rebScenario));

        return results;
    }

    private ValidationResult validateName(RebScenario rebScenario) {

        ValidationResult result = validator.validateName(rebScenario);

        // The server checks are skipped for an empty name. In that case the client validator's
        // result is returned unchanged.
        if (!ValidationHelper.isEmpty(rebScenario.getName())) {
            // Adds NAME_ALREADY_IN_USE to the same result that already holds the client-side name
            // messages, so all name errors stay together.
            if (!service.isScenarioNameUnique(rebScenario)) {
                result.addErrorMessage(ValidationMessageKey.NAME_ALREADY_IN_USE);
            }
            // Records any finding in the same result, using the server-specific message key.
            validator.isUsingReservedName(rebScenario, ValidationMessageKey.SCENARIO_NAME_RESERVED_SERVER, result);
        }

        return result;
    }

    private ValidationResult validateDescription(RebScenario rebScenario) {
        return validator.validateDescription(rebScenario);
    }
}
