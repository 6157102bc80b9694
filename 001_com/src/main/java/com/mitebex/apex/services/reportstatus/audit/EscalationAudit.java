package com.mitebex.apex.services.reportstatus.audit;

public class EscalationAudit extends Audit {

    /**
     * Unused here; ScriptEditorSidebarProperties keeps its own copy of the name "escalation".
     */
    private static final String CALLBACK_OBJECT_NAME = "escalation";

    private Escalation escalation;

    /**
     * EscalationAudit Constructor that sets the AuditType.
     */
    public EscalationAudit() {
        super(AuditType.NOTIFICATION_ESCALATED);
    }

    /**
     * Retrieves the event from within the Escalation Audit Object.
     * @return the internal Escalation Event
     */
    @Override
    public Event getEvent() {
        // With no escalation set this returns null instead of throwing.
        return escalation == null ? null : escalation.getEvent();
    }

    /**
     * Returns the private Escalation object.
     * @return Escalation private object
     */
    public Escalation getEscalation() {
        return escalation;
    }

    /**
     * @param escalation the escalation to set
     */
    public void setEscalation(Escalation escalation) {
        this.escalation = escalation;
    }

}
