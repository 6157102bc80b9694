/*
 * Records audit entries for the result of sending an event status callback. The constructor keeps
 * the upper-cased status and the username from the DTO. The handlers format a message whose
 * wording depends on whether the callback carries an integration name and an agent service name,
 * then hand it to the inherited audit method with a success flag.
 */
package com.quabelor.reb.services.reportstatus;

import com.mitebex.apex.services.reportstatus.EventStatusCallbackDTO;

public class ReportEventStatusAuditor extends AbstractReportStatusAuditor {

    private String eventStatus;

    private String username;

    public ReportEventStatusAuditor(final EventStatusCallbackDTO model) {
        super(model);
        // getStatus() must not be null, as toUpperCase on null throws a NullPointerException.
        eventStatus = model.getStatus().toUpperCase();
        username = model.getUsername();
    }

    @Override
    public void handleError(final String errMsg) {
        String baseMessage = "%s did not accept event status update %s. [%s]";
        if (this.model.getCallback().getIntegrationName() != null) {
            this.audit(String.format(baseMessage, this.model.getCallback().getIntegrationName(), eventStatus, errMsg),
                    this.model.getCallback(), false);

        } else {
            this.audit(String.format("Failed to send event status %s to %s: [%s]", eventStatus,
                    this.model.getCallback().getUrl(), errMsg), this.model.getCallback(), false);
        }
    }

    @Override
    public void handleSuccess(String response) {
        if (this.model.getCallback().getIntegrationName() != null) {
            response = response != null ? response : " more information.";
            // The username is reported as the one who triggered the state change; the response
            // text is added only when no agent service name is set, with a fixed phrase standing
            // in for a null response.
            String baseMessage = "%s accepted event status update %s. Event state change triggered by %s.";
            if (this.model.getCallback().getIntegrationAgentServiceName() != null) {
                this.audit(String.format(baseMessage, this.model.getCallback().getIntegrationName(), eventStatus, username),
                        this.model.getCallback(), true);
            } else {
                baseMessage += " Check Activity Stream for %s";
                this.audit(
                        String.format(baseMessage, this.model.getCallback().getIntegrationName(), eventStatus, username,
                                response), this.model.getCallback(), true);
            }

        } else {
            this.audit(String.format("Successfully sent event status %s. Event state change triggered by %s", eventStatus,
                    username), this.model.getCallback(), true);
        }
    }
}
