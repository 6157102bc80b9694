/*
 * Checks a dashboard before it is stored. The name and description rules come from
 * DashboardValidator, and a name-uniqueness lookup goes through the DashboardService passed in.
 * validateDashboard runs validateName and then validateDescription, collecting both results in one
 * ValidationResults.
 */
package com.quabelor.reb.services.dashboard;

import com.quabelor.reb.client.validation.ValidationMessageKey;
import com.quabelor.reb.client.validation.ValidationResult;
import com.quabelor.reb.client.validation.ValidationResults;
import com.quabelor.reb.server.dashboard.Dashboard;
import com.quabelor.reb.server.dashboard.DashboardValidator;

import java.io.Serializable;

public class DashboardServerSideValidator implements Serializable
{
    private static final long serialVersionUID = 1L;
    private DashboardValidator validator = null;
    /**
     * Used only for the name-uniqueness lookup in validateName.
     */
    private DashboardService service = null;
    public DashboardServerSideValidator(DashboardService service)
    {

        this.service = service;
        this.validator = new DashboardValidator();
    }

    public ValidationResults validateDashboard(Dashboard dashboard)
    {
        ValidationResults results = new ValidationResults();

        results.addResult(this.validateName(dashboard));
        results.addResult(this.validateDescription(dashboard));

        return results;
    }

    public ValidationResult validateName(Dashboard dashboard)
    {
        ValidationResult result = validator.validateName(dashboard);

        // The service is queried only after the basic name check succeeds, so an invalid name
        // never reaches it. A name in use adds NAME_ALREADY_IN_USE to the same result instead of
        // creating a second one.
        if (result.isSuccess() && !service.isDashboardNameUnique(dashboard))
        {
            result.addErrorMessage(ValidationMessageKey.NAME_ALREADY_IN_USE);
        }

        return result;
    }

    public ValidationResult validateDescription(Dashboard dashboard)
    {
        return validator.validateDescription(dashboard);
    }
}
