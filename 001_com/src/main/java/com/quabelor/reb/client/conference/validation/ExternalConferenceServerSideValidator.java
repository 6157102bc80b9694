/*
 * Checks a whole ExternalConference and throws one ValidationException carrying every field result
 * when any check fails. Most checks are delegated to the shared ExternalConferenceValidator. The
 * name check adds a uniqueness lookup through ExternalConferenceService, and the pause check is
 * defined only here.
 */
package com.quabelor.reb.client.conference.validation;

import com.mitebex.apex.services.ExternalConferenceService;
import com.quabelor.reb.client.conference.ExternalConference;
import com.quabelor.reb.client.validation.ValidationMessageKey;
import com.quabelor.reb.client.validation.ValidationResult;
import com.quabelor.reb.client.validation.ValidationResults;
import com.quabelor.reb.exceptions.ValidationException;

import java.io.Serializable;

public class ExternalConferenceServerSideValidator implements Serializable {

    private static final long serialVersionUID = 1L;
    private static final String PAUSE_BEFORE_ID = "externalBridgePauseBefore";
    /**
     * Holds the field-level rules; of its results, only the name result is extended here.
     */
    private ExternalConferenceValidator validator = new ExternalConferenceValidator();
    /**
     * Transient, so it is not serialized with this object; only the one-argument constructor sets
     * it, and validateName depends on it.
     */
    private transient ExternalConferenceService externalConferenceService;

    public ExternalConferenceServerSideValidator() {
    }

    public ExternalConferenceServerSideValidator(ExternalConferenceService externalConferenceService) {
        this.externalConferenceService = externalConferenceService;
    }

    public void validate(ExternalConference conference) throws ValidationException {
        ValidationResults results = new ValidationResults();

        // A null conference produces no results and no exception.
        if (conference != null) {
            results.addResult(this.validateName(conference));
            results.addResult(validator.validateDescription(conference.getDescription()));
            results.addResult(validator.validateTollFreeNumber(conference.getTollFreeNumber()));
            results.addResult(validator.validateTollNumber(conference.getTollNumber()));
            results.addResult(validator.validateBridgeNumber(conference.getBridgeNumber(), conference.getStaticBridge()));
            results.addResult(this.validatePauseBeforeBridgeNumber(conference.getPauseSeconds()));
            results.addResult(validator.validateDialAfterBridgeNumber(conference.getAfterBridgeNumber()));

            // All seven results are collected before this test, so the exception reports every
            // failing field at once rather than only the first.
            if (results.hasErrors()) {
                final ValidationException ex = new ValidationException();
                ex.setValidationResults(results);
                throw ex;
            }
        }
    }

    private ValidationResult validateName(ExternalConference conference) {
        ValidationResult result = validator.validateName(conference.getName());

        // The service is queried only when the name already passes the empty and length rules. An
        // empty or over-long name therefore never reaches the lookup and keeps just its local
        // message.
        if (result.isSuccess()) {
            long companyId = conference.getCompanyId();
            if (!this.externalConferenceService.isConferenceNameUnique(conference.getName(),
                    conference.getUuid(), companyId)) {
                result.addErrorMessage(ValidationMessageKey.NAME_ALREADY_IN_USE);
            }
        }

        return result;
    }

    private ValidationResult validatePauseBeforeBridgeNumber(final Long pauseBeforeBridgeNumber) {
        ValidationResult result = new ValidationResult(PAUSE_BEFORE_ID);

        // Null gives the required-field error, and a negative value such as -1 gives the
        // positive-integer error, while 0 and larger values add no error.
        if (pauseBeforeBridgeNumber == null) {
            result.addErrorMessage(ValidationMessageKey.IS_REQUIRED_FIELD);
        } else if (pauseBeforeBridgeNumber < 0) {
            result.addErrorMessage(ValidationMessageKey.MUST_BE_POSITIVE_INTEGER);
        }

        return result;
    }

}
