/*
 * Base for callback outcome handlers that turn the success or failure of a status callback into a
 * saved audit event. Subclasses implement handleError and handleSuccess and call audit. audit
 * builds the event from the shared model and passes it to the injected AuditService.
 * setAuditService must therefore be called before any outcome is handled, since audit reads the
 * field as it is.
 */
package com.quabelor.reb.services.reportstatus;

import com.mitebex.apex.audit.AlarmPointAuditEventType;
import com.mitebex.apex.audit.StatusCallbackAuditEvent;
import com.mitebex.apex.services.reportstatus.Callback;
import com.mitebex.apex.services.reportstatus.ReportStatusCallbackDTO;
import com.mitebex.apex.services.view.AuditService;

public abstract class AbstractReportStatusAuditor implements EventStatusCallbackErrorHandler {
    protected ReportStatusCallbackDTO model;
    private AuditService auditService;

    public AbstractReportStatusAuditor(ReportStatusCallbackDTO model) {
        this.model = model;
    }

    public AuditService getAuditService() {
        return auditService;
    }

    public void setAuditService(AuditService auditService) {
        this.auditService = auditService;
    }

    protected void audit(String auditMsg, Callback callback, boolean accepted) {
        StatusCallbackAuditEvent auditEvent = createStatusCallbackAudit(auditMsg, callback,
                accepted);
        getAuditService().saveOrUpdateAuditEvent(auditEvent);
    }

    protected StatusCallbackAuditEvent createStatusCallbackAudit(String auditMsg, Callback callback,
            boolean accepted) {
        AlarmPointAuditEventType auditEventType = AlarmPointAuditEventType.REPORT_STATUS;
        // An integration name on the model's callback switches the type from REPORT_STATUS to an
        // accepted or failed outbound-integration type. This check reads the model's callback, not
        // the callback argument.
        if (model.getCallback().getIntegrationName() != null) {
            auditEventType = accepted ? AlarmPointAuditEventType.OUTBOUND_INTEGRATION_ACCEPTED
                    : AlarmPointAuditEventType.OUTBOUND_INTEGRATION_FAILED;
        }

        StatusCallbackAuditEvent auditEvent = new StatusCallbackAuditEvent(auditEventType,
                model.getEventId(), model.getNotificationId(), model.getAuditEventId(),
                model.getOrgId());
        auditEvent.setAuditMessage(auditMsg);
        auditEvent.setTokenMessage(getToken(callback));
        return auditEvent;
    }

    /**
     * The token is built only when both the response choice id and the integration name are set.
     * For example, choice id 7 and name X give "7|X"; otherwise the audit event gets a null token.
     */
    String getToken(Callback callback) {
        return (callback.getResponseChoiceId() != null && callback.getIntegrationName() != null)
                ? callback.getResponseChoiceId().toString() + "|" + callback.getIntegrationName()
                : null;
    }

    /**
     * Handles an exception by passing its message on to {@link #handleError(String)}.
     *
     * @param ex the exception that occurred.
     */
    @Override
    public void handleException(Exception ex) {
        // Routes exceptions through the subclass's error path, so a thrown failure is audited the
        // same way as a reported one, using whatever getMessage returns, null included.
        handleError(ex.getMessage());
    }
}
