package com.mitebex.apex.component.communication.messages;

import com.mitebex.apex.component.monitor.health.HealthNotificationType;

/**
 * This message is posted to the system health queue when the audit log
 * writer fails to write an audit message.
 */
public class AuditWriterAuditDiscardedMessage extends SystemHealthMessage
{
    private String auditEvent;
    private String message;
    
    public AuditWriterAuditDiscardedMessage(String auditEvent, String message)
    {
        // The event and failure text are passed on as amplifying info.
        super(HealthNotificationType.AUDIT_WRITER_AUDIT_FAILURE);

        this.auditEvent = auditEvent;
        this.message = message;

        setTransient(true);
    }

    @Override
    public String[] getAmplifyingInfo()
    {
        // Order is event then message; either entry may be null.
        return new String[] {auditEvent, message};
    }
}
