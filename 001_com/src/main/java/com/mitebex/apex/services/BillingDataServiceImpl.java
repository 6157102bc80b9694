/*
 * Populates billing items through the DAO, but only when the license registry reports a SaaS or
 * PaaS version; otherwise it logs that fact and returns zero. Both collaborators are injected
 * through setters and must be set before processBillingData runs.
 */
package com.mitebex.apex.services;

import com.mitebex.apex.AlarmPointObject;
import com.mitebex.apex.dao.BillingDataDAO;
import com.mitebex.apex.services.view.LicenseService;

public class BillingDataServiceImpl extends AlarmPointObject implements BillingDataService {
    private BillingDataDAO billingDataDAO;
    private LicenseService licenseService;

    public void setBillingDataDAO(BillingDataDAO billingDataDAO) {
        this.billingDataDAO = billingDataDAO;
    }

    public void setLicenseService(LicenseService licenseService) {
        this.licenseService = licenseService;
    }

    @Override
    public int processBillingData() {
        boolean isMultiTenantInstalled = licenseService.getLicenseComponentRegistry().isVersionSaas() 
        		|| licenseService.getLicenseComponentRegistry().isVersionPaas();
        if (!isMultiTenantInstalled) {
            logInfo(LogMessages.PROCESS_BILLING_MSP_NOT_INSTALLED);
        } else {
            // Java evaluates the sum left to right, so notification items are populated before
            // voice items; for example, 5 notification rows plus 3 voice rows returns 8.
            return  addNotificationBillingItems() + addVoiceBillingItems();
        }
        return 0;
    }

    private int addVoiceBillingItems() {
        return billingDataDAO.populateVoiceBilling();
    }
    
    private int addNotificationBillingItems() {
        logInfo(LogMessages.PROCESS_BILLING_DATA_BATCH_START);
        // The count returned by the DAO is logged with the batch-end message and passed on
        // unchanged.
        int totalBillings = billingDataDAO.populateBillingData();
        logInfo(LogMessages.PROCESS_BILLING_DATA_BATCH_END, totalBillings);
        return totalBillings;
    }
}
