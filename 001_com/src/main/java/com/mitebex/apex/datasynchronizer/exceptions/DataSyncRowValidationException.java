/*
 * Audit-event exception for failed row validation; the event is stored by the parent constructor
 * and again by setAuditEvent, so getAuditEvent returns it.
 */
package com.mitebex.apex.datasynchronizer.exceptions;

import com.mitebex.apex.audit.SynchronizerAuditEvent;

public class DataSyncRowValidationException extends DataSyncAuditEventException {

	private static final long serialVersionUID = -5131943495126977757L;

	public DataSyncRowValidationException(SynchronizerAuditEvent auditEvent) {
		super(auditEvent);
		setAuditEvent(auditEvent);
	}

}
