/*
 * Audits the outcome of sending a notification response callback for a device. The constructor
 * copies the device's response text and the device from the DTO. Each handler formats either an
 * integration-specific or a URL-based message and passes it to the inherited audit method with a
 * success or failure flag.
 */
package com.quabelor.reb.services.reportstatus;

import com.mitebex.apex.services.reportstatus.ResponseStatusCallbackDTO;

public class ReportResponseStatusAuditor extends AbstractReportStatusAuditor {

    private String deviceResponse;

    private String device;

    public ReportResponseStatusAuditor(final ResponseStatusCallbackDTO model) {
        super(model);
        deviceResponse = model.getResponse();
        device = model.getDevice();
    }

    @Override
    public void handleError(final String errMsg) {
        // Both branches quote the response text and name the device; only this one names the
        // integration, and only the other one the callback URL.
        String baseMessage = "%s did not accept notification response \"%s\" for %s. [%s]";
        if (this.model.getCallback().getIntegrationName() != null) {
            this.audit(String.format(baseMessage, this.model.getCallback().getIntegrationName(), deviceResponse, device,
                    errMsg), this.model.getCallback(), false);

        } else {
            this.audit(String.format("Failed to send response status \"%s\" for Device %s to %s: [%s]", deviceResponse,
                    device, this.model.getCallback().getUrl(), errMsg), this.model.getCallback(), false);
        }
    }

    @Override
    public void handleSuccess(String response) {
        if (this.model.getCallback().getIntegrationName() != null) {
            response = response != null ? response : " more information.";
            String baseMessage = "%s accepted notification response \"%s\" for %s.";
            // When an agent service name is set the callback's response body is not recorded;
            // otherwise it follows "Check Activity Stream for", with a fixed phrase used for null.
            if (this.model.getCallback().getIntegrationAgentServiceName() != null) {
                this.audit(String.format(baseMessage, this.model.getCallback().getIntegrationName(), deviceResponse, device),
                        this.model.getCallback(), true);
            } else {
                baseMessage += " Check Activity Stream for %s";
                this.audit(String.format(baseMessage, this.model.getCallback().getIntegrationName(), deviceResponse,
                        device, response), this.model.getCallback(), true);
            }
        } else {
            this.audit(String.format("Successfully sent response status \"%s\" for Device %s", deviceResponse, device),
                    this.model.getCallback(), true);
        }

    }

}
