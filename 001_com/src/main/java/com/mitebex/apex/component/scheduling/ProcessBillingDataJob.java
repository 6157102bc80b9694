/*
 * Quartz job that, only when notification billing is licensed, asks the billing data service to
 * process billing data and logs how many items it handled. Failures are logged and posted to the
 * message bus. The service, bus and license service come in through setters and must be set before
 * execute runs.
 */
package com.mitebex.apex.component.scheduling;

import com.mitebex.apex.AlarmPointObject;
import com.mitebex.apex.licensing.LicensedComponent;
import com.mitebex.apex.services.BillingDataService;
import com.mitebex.apex.services.messaging.BillingDataProcessingErrorMessage;
import com.mitebex.apex.services.view.LicenseService;
import com.mitebex.foundation.component.communication.MessageBus;

import org.quartz.JobExecutionContext;
import org.quartz.StatefulJob;

/**
 * As a Quartz StatefulJob, it is not run concurrently for the same job detail.
 */
public class ProcessBillingDataJob extends AlarmPointObject implements StatefulJob
{
    private BillingDataService billingDataService;
    private MessageBus messageBus;
    private LicenseService licenseService;

    public void setMessageBus(MessageBus messageBus)
    {
        this.messageBus = messageBus;
    }

    public void setBillingDataService(BillingDataService billingDataService)
    {
        this.billingDataService = billingDataService;
    }

    public void execute(JobExecutionContext context)
    {
        // we are only billing if component is licensed
        if (!getLicenseService().getAllLicensedComponents().contains(LicensedComponent.HAS_NOTIFICATION_BILLING))
        {
            logInfo(LogMessages.PROCESS_BILLING_DATA_UNLICENSED);
            // Skips the service call entirely, so an unlicensed run logs neither start nor end.
            return;
        }

        logInfo(LogMessages.PROCESS_BILLING_DATA_START);
        try
        {
            long numberProcessed = billingDataService.processBillingData();

            logInfo(LogMessages.PROCESS_BILLING_DATA_ADDED, numberProcessed);
        }
        catch (Exception e)
        {
            // The exception is caught rather than rethrown to Quartz, so the end message below
            // still logs and the failure reaches listeners through the bus.
            logThrowable(e, LogMessages.PROCESS_BILLING_DATA_ERROR);

            messageBus.post(new BillingDataProcessingErrorMessage(e));
        }

        logInfo(LogMessages.PROCESS_BILLING_DATA_END);
    }

    public LicenseService getLicenseService()
    {
        return licenseService;
    }

    public void setLicenseService(LicenseService licenseService)
    {
        this.licenseService = licenseService;
    }
}
