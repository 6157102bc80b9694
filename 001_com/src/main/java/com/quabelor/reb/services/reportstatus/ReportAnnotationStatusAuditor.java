/*
 * Audits whether an event comment reached its callback target. Messages are built from the comment
 * text and author name captured at construction. Failures are audited as not accepted and
 * successes as accepted, with wording that depends on whether the callback names an integration.
 */
package com.quabelor.reb.services.reportstatus;

import com.mitebex.apex.services.reportstatus.EventAnnotationCallbackDTO;

public class ReportAnnotationStatusAuditor extends AbstractReportStatusAuditor {
    private String comment;
    private String username;

    public ReportAnnotationStatusAuditor(EventAnnotationCallbackDTO model) {
        super(model);
        this.comment = model.getComment();
        // The author must be non-null, since its target name is read once here and reused in every
        // message.
        this.username = model.getAuthor().getTargetName();
    }

    @Override
    public void handleError(String errMsg) {
        String baseMessage = "%s did not accept event comment \"%s\" by %s. [%s]";
        // For example, integration X, comment hi, author jo and error e give: X did not accept
        // event comment "hi" by jo. [e]
        if (model.getCallback().getIntegrationName() != null) {
            audit(String.format(baseMessage, model.getCallback().getIntegrationName(), comment,
                    username, errMsg), model.getCallback(), false);
        } else {
            audit(String.format("Failed to send event comment \"%s\" by %s to %s: [%s]", comment,
                    username, model.getCallback().getUrl(), errMsg), model.getCallback(), false);
        }
    }

    @Override
    public void handleSuccess(String msg) {
        if (model.getCallback().getIntegrationName() != null) {
            // A null response text becomes " more information.", so the sentence still ends with
            // "Check Activity Stream for  more information."
            msg = msg != null ? msg : " more information.";
            String baseMessage = "%s accepted event comment \"%s\" by %s.";

            // The Activity Stream hint, with the response text, is added only when the callback
            // has no integration agent service name.
            if (model.getCallback().getIntegrationAgentServiceName() == null) {
                baseMessage += " Check Activity Stream for %s";
                audit(String.format(baseMessage, model.getCallback().getIntegrationName(), comment,
                        username, msg), model.getCallback(), true);
            } else {
                audit(String.format(baseMessage, model.getCallback().getIntegrationName(), comment,
                        username), model.getCallback(), true);
            }
        } else {
            audit(String.format("Successfully sent event comment \"%s\" added by %s", comment,
                    username), model.getCallback(), true);
        }
    }
}
