/*
 * Checks a new integration service before a call whose name starts with
 * saveOrUpdateIntegrationService and whose first argument is an IntegrationService. Other methods
 * and other arguments pass unchecked. The number compared is the size of the list returned by the
 * integration management service, which is looked up by bean name. A missing licence or a reached
 * limit throws an AlarmPointLicenseViolatedException before the save, and afterReturning does
 * nothing.
 */
package com.mitebex.apex.licensing.springinterceptors;

import com.mitebex.apex.exceptions.AlarmPointLicenseViolatedException;
import com.mitebex.apex.licensing.License;
import com.mitebex.apex.licensing.LicensedComponent;
import com.mitebex.apex.licensing.LogMessages;
import com.mitebex.apex.model.agent.integration.IntegrationService;
import com.mitebex.apex.services.IntegrationManagementService;

import java.lang.reflect.Method;

/**
 * Refuses to save a new integration service when the licensed number of integration services is reached.
 */
public class NumberOfIntegrationServicesLicenseInterceptor extends LicenseInterceptor {

    public void before(final Method method, final Object[] args, final Object target) throws Throwable {
        if (!method.getName().startsWith("saveOrUpdateIntegrationService") || args.length == 0
                || !(args[0] instanceof IntegrationService)) {
            return;
        }
        // An id of 0 is the unsaved case; any other id is an update and is not counted.
        if (((IntegrationService) args[0]).getId() != 0) {
            return;
        }
        License license = getLicense(LicensedComponent.NUMBER_OF_INTEGRATION_SERVICES);
        if (license == null) {
            // Without a licence for this component no service may be added, so the message reports
            // 0.
            throw new AlarmPointLicenseViolatedException(logString(LogMessages.INTEGRATION_SERVICES_EXCEED, "0"));
        }
        // The whole list is loaded just to count it, and the count is taken before the new service
        // exists.
        if (!license.isUnlimited()
                && license.meetsOrExceedsValue(getIntegrationManagementService().getIntegrationServices().size())) {
            throw new AlarmPointLicenseViolatedException(logString(LogMessages.INTEGRATION_SERVICES_EXCEED,
                    license.getValue().toString()));
        }
    }

    public void afterReturning(final Object returnValue, final Method method, final Object[] args, final Object target)
            throws Throwable {
        // nothing to check once the integration service is saved
    }

    public IntegrationManagementService getIntegrationManagementService() {
        return (IntegrationManagementService) getBean("integrationManagementService");
    }
}
