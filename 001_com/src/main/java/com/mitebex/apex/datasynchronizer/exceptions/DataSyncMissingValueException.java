/*
 * Audit-event exception for a missing value; it only forwards the event to
 * DataSyncAuditEventException, which stores it.
 */
package com.mitebex.apex.datasynchronizer.exceptions;

import com.mitebex.apex.audit.SynchronizerAuditEvent;

public class DataSyncMissingValueException extends DataSyncAuditEventException {

	private static final long serialVersionUID = 1L;

	public DataSyncMissingValueException(SynchronizerAuditEvent auditEvent) {
		super(auditEvent);
	}
	
}
