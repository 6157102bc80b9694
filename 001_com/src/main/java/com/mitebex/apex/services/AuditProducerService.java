/*
 * Contract for passing an organisation's audit event on to storage and reporting whether it was
 * accepted.
 */
package com.mitebex.apex.services;

import com.mitebex.apex.audit.AuditEvent;

import java.util.UUID;

public interface AuditProducerService {
    boolean produce(UUID orgUuid, AuditEvent auditEvent);
}
