/*
 * Audit-event exception for a failed removal; it only forwards the event to
 * DataSyncAuditEventException, which stores it.
 */
package com.mitebex.apex.datasynchronizer.exceptions;

import com.mitebex.apex.audit.SynchronizerAuditEvent;

public class DataSyncRemoveObjectException extends DataSyncAuditEventException {
	private static final long serialVersionUID = 750057097411153453L;
	
	public DataSyncRemoveObjectException(SynchronizerAuditEvent auditEvent) {
		super(auditEvent);
	}
}
