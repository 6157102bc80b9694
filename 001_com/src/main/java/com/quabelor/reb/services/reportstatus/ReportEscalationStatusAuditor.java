/*
 * Writes audit entries for the result of sending an event escalation callback, using the event id
 * taken from the DTO at construction. Each handler picks a message by whether the callback has an
 * integration name and passes it to the inherited audit method with a success or failure flag.
 */
package com.quabelor.reb.services.reportstatus;

import com.mitebex.apex.services.reportstatus.EventEscalationCallbackDTO;

public class ReportEscalationStatusAuditor extends AbstractReportStatusAuditor {

    private long eventId;

    public ReportEscalationStatusAuditor(final EventEscalationCallbackDTO model) {
        super(model);
        eventId = model.getEventId();
    }

    @Override
    public void handleError(final String errMsg) {
        // The event id is a primitive long, so %s prints its decimal digits: 42 appears in the
        // text as event "42".
        String baseMessage = "%s did not accept escalation of event \"%s\". [%s]";
        if (this.model.getCallback().getIntegrationName() != null) {
            this.audit(String.format(baseMessage, this.model.getCallback().getIntegrationName(), eventId, errMsg),
                    this.model.getCallback(), false);

        } else {
            this.audit(String.format("Failed to send event escalation \"%s\" to %s: [%s]", eventId,
                    this.model.getCallback().getUrl(), errMsg), this.model.getCallback(), false);
        }

    }

    @Override
    public void handleSuccess(String response) {
        if (this.model.getCallback().getIntegrationName() != null) {
            response = response != null ? response : " more information.";
            final String baseMessage = "%s accepted event escalation of event \"%s\".";
            // With an agent service name the response is dropped; without one it is appended after
            // "Check Activity Stream for", and a fixed phrase takes its place when it is null.
            if (this.model.getCallback().getIntegrationAgentServiceName() != null) {
                this.audit(String.format(baseMessage, this.model.getCallback().getIntegrationName(), eventId),
                        this.model.getCallback(), true);
            } else {
                this.audit(
                        String.format(baseMessage + " Check Activity Stream for %s", this.model.getCallback()
                                .getIntegrationName(), eventId, response), this.model.getCallback(), true);
            }
        } else {
            this.audit(String.format("Successfully sent event escalation of event \"%s\"", eventId), this.model.getCallback(),
                    true);
        }

    }

}
