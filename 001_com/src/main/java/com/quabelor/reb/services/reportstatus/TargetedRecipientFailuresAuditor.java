/*
 * Audits the result of sending a targeted recipient failures callback for an event, reading the
 * event id straight from the model each time a success message is built.
 */
package com.quabelor.reb.services.reportstatus;

import com.mitebex.apex.services.reportstatus.TargetedRecipientFailuresDTO;

public class TargetedRecipientFailuresAuditor extends AbstractReportStatusAuditor {

    public TargetedRecipientFailuresAuditor(final TargetedRecipientFailuresDTO model) {
        super(model);
    }

    @Override
    public void handleError(final String error) {
        // The error text becomes the audit message unchanged, with no integration name, URL or
        // event id added.
        audit(error, model.getCallback(), false);
    }

    @Override
    public void handleSuccess(String response) {
        if (this.model.getCallback().getIntegrationName() != null) {
            response = response != null ? response : " more information.";
            String baseMessage = "%s accepted event TargetedRecipientFailures of event \"%s\".";
            // The choice has three ways: an integration with an agent service name, an integration
            // without one (the response is appended), or no integration at all.
            if (this.model.getCallback().getIntegrationAgentServiceName() != null) {
                audit(String.format(baseMessage, this.model.getCallback().getIntegrationName(), this.model.getEventId()),
                        this.model.getCallback(), true);

            } else {
                baseMessage += " Check Activity Stream for %s";
                audit(
                        String.format(baseMessage, this.model.getCallback().getIntegrationName(), this.model.getEventId(),
                                response), this.model.getCallback(), true);
            }
        } else {
            audit(String.format("Successfully sent event TargetedRecipientFailures of event \"%s\"", this.model.getEventId()),
                    this.model.getCallback(), true);
        }
    }

}
