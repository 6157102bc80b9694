/*
 * Checks a filter's name and description on the server and gathers any problems into
 * ValidationResults, one ValidationResult per field keyed by panel id. The name must be non-empty,
 * within ValidationHelper's 100-character limit and unique for its owner, with the uniqueness
 * check delegated to the EventsReportFilterService given to the constructor. The description is
 * only held to a 2000-character limit.
 */
package com.quabelor.reb.services.report;

import com.quabelor.reb.client.reporting.eventsreportfilter.EventsReportFilter;
import com.quabelor.reb.client.validation.ValidationHelper;
import com.quabelor.reb.client.validation.ValidationMessageKey;
import com.quabelor.reb.client.validation.ValidationResult;
import com.quabelor.reb.client.validation.ValidationResults;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class EventsReportFilterServerSideValidator implements Serializable {

    private static final long serialVersionUID = 1L;
    private EventsReportFilterService service;

    public EventsReportFilterServerSideValidator(EventsReportFilterService service) {
        this.service = service;
    }

    /**
     * Performs validation on the search filter.
     *
     * @param reportFilter
     *            Events report filter that needs to be validated.
     * @return A ValidationResults object containing all the errors, if any, found during validation.
     */

    public ValidationResults validateEventsReportFilter(EventsReportFilter reportFilter) {
        ValidationResults results = new ValidationResults();

        results.addResult(validateName(reportFilter));
        results.addResult(validateDescription(reportFilter));

        return results;
    }

    /**
     * The checks run in order and stop at the first failure, so the uniqueness lookup through the
     * service runs only for a present name within the length limit. The limit is passed as the
     * message argument '100'.
     */
    private ValidationResult validateName(EventsReportFilter reportFilter) {
        ValidationResult result = new ValidationResult("panelNameId");
        if (ValidationHelper.isEmpty(reportFilter.getName())) {
            result.addErrorMessage(ValidationMessageKey.IS_REQUIRED_FIELD);
        } else if (ValidationHelper.isExceedMaxChars(reportFilter.getName(), 100)) {
            List<String> args = new ArrayList<String>();
            args.add(String.valueOf(100));
            result.addErrorMessage(ValidationMessageKey.EXCEEDED_MAX_CHARS_LENGTH, args);
        } else if (!service.isFilterNameUnique(reportFilter)) {
            result.addErrorMessage(ValidationMessageKey.NAME_ALREADY_IN_USE);
        }
        return result;
    }

    /**
     * Only the length is checked here, and the result is returned for the panel even when it holds
     * no errors.
     */
    private ValidationResult validateDescription(EventsReportFilter reportFilter) {
        ValidationResult result = new ValidationResult("panelDescriptionId");
        if (ValidationHelper.isExceedMaxChars(reportFilter.getDescription(), 2000)) {
            List<String> args = new ArrayList<String>();
            args.add(String.valueOf(2000));
            result.addErrorMessage(ValidationMessageKey.EXCEEDED_MAX_CHARS_LENGTH, args);
        }
        return result;
    }
}
