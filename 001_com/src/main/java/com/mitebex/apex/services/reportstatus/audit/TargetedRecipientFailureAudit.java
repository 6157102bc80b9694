package com.mitebex.apex.services.reportstatus.audit;

/**
 * Target Failure class extends the abstract class Audit.
 */
public class TargetedRecipientFailureAudit extends Audit {

    private Targeted targeted;

    /**
     * Constructor of the Audit class initializes the internal AuditType to an
     * AuditType associated with the class Targeted.
     */
    public TargetedRecipientFailureAudit() {
        // A targeting failure is recorded as NOTIFICATION_NO_RECIPIENT.
        super(AuditType.NOTIFICATION_NO_RECIPIENT);
    }

    /**
     * @return the Event that is associated with this Audit.
     */
    @Override
    public Event getEvent() {
        // With no targeted payload set this returns null.
        return targeted == null ? null : targeted.getEvent();
    }

    /**
     * @return the targeted
     */
    public Targeted getTargeted() {
        return targeted;
    }

    /**
     * @param targeted the targeted to set
     */
    public void setTargeted(Targeted targeted) {
        this.targeted = targeted;
    }

}
