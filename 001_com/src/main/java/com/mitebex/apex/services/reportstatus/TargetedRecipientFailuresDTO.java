/*
 * Builds the payload for a callback that reports the recipients targeting failed for, keeping the
 * message's TargetedRecipientFailures and deriving a TargetedRecipientFailureAudit from it. The
 * audit holds the total recipient count, the trigger type and one reference per recipient,
 * converted by the base class helper. A runtime exception while building the audit is logged and
 * leaves the audit null. Unlike the base class, null values are left out when the payload is
 * serialized.
 */
package com.mitebex.apex.services.reportstatus;

import com.mitebex.apex.services.reportstatus.audit.Audit;
import com.mitebex.apex.services.reportstatus.audit.Event;
import com.mitebex.apex.services.reportstatus.audit.Targeted;
import com.mitebex.apex.services.reportstatus.audit.TargetedRecipientFailureAudit;
import com.mitebex.apex.services.reportstatus.model.ntfnnotargets.TargetedRecipientFailures;
import com.quabelor.reb.services.reportstatus.AbstractReportStatusAuditor;
import com.quabelor.reb.services.reportstatus.TargetedRecipientFailuresAuditor;

import java.util.Date;
import java.util.UUID;
import java.util.stream.Collectors;

import lombok.NonNull;

public class TargetedRecipientFailuresDTO extends ReportStatusCallbackDTO {

    private TargetedRecipientFailures targeted;

    private TargetedRecipientFailureAudit targetingFailed;

    public TargetedRecipientFailuresDTO(@NonNull IntegrationCallbackMessage callbackMessage) {
        super( callbackMessage.getAuditEventId(),
                callbackMessage.getEventId(),
                callbackMessage.getNotificationId(),
                callbackMessage.getCallback(),
                callbackMessage.getAuditEventCreationDate() );
        setOrgId(callbackMessage.getOrgId());
        // Must be assigned before initAudit, which dereferences it; a null value makes initAudit
        // throw, and the catch below then leaves the audit null.
        this.targeted = callbackMessage.getTargeted();
        setEventProperties(callbackMessage.getEventProperties());

        try {
            this.targetingFailed = this.initAudit(callbackMessage.getAuditEventUuid(), callbackMessage.getAuditEventCreationDate(), callbackMessage.getEvent());
        } catch (RuntimeException e) {
            logWarn("Failed to initialize TargetedRecipientFailureAudit member of callback payload; setting to null", e);
            this.targetingFailed = null;
        }
    }

    @Override
    public Audit getAudit() {
        return this.targetingFailed;
    }

    @Override
    public AbstractReportStatusAuditor getAuditor() {
        return new TargetedRecipientFailuresAuditor(this);
    }

    private TargetedRecipientFailureAudit initAudit(UUID auditEventUuid, Date date, Event event) {
        TargetedRecipientFailureAudit audit = new TargetedRecipientFailureAudit();
        audit.setId(auditEventUuid);
        audit.setAt(callbackDateToAuditAt(date));
        // No actor is recorded for this audit type.
        audit.setBy(null);
        Targeted auditTargeted = new Targeted();
        auditTargeted.setEvent(event);

        auditTargeted.setTotalRecipients(this.targeted.getTotalRecipients());
        auditTargeted.setTriggerType(this.targeted.getTriggerType());
        // One reference per recipient; a single recipient with a null or unknown type throws, so
        // the whole audit is dropped, not just that entry.
        auditTargeted.setRecipients(
                this.targeted
                        .getRecipients()
                        .stream()
                        .map(ReportStatusCallbackDTO::callbackRecipientToTargetedRecipientReference)
                        .collect(Collectors.toList())
        );

        audit.setTargeted(auditTargeted);
        return audit;
    }

    @Override
    public String getDetailInfo() {
        // targeted.toString() throws NullPointerException when targeted is null, unlike the base
        // format, which prints "null".
        return String.format( "%s targeted=%s", super.getDetailInfo(), targeted.toString() );
    }

    @Override
    public CallbackType getCallbackType() {
        return CallbackType.TARGETEDRECIPIENTFAILURE;
    }

    @Override
    public boolean serializeNullValue() {
        // Overrides the base class so null fields are omitted from the serialized payload.
        return false;
    }

    //---------------------------------------
    // Getter methods
    //---------------------------------------
    public TargetedRecipientFailures getTargeted() {
        return targeted;
    }

    public TargetedRecipientFailureAudit getTargetingFailed() {
        return targetingFailed;
    }
}
