/*
 * Carries a SynchronizerAuditEvent instead of a message: the constructor only stores the event and
 * passes nothing to the parent. Handlers read the event back through getAuditEvent, and the public
 * setter lets a catcher replace it.
 */
package com.mitebex.apex.datasynchronizer.exceptions;

import com.mitebex.apex.audit.SynchronizerAuditEvent;
import com.mitebex.apex.exceptions.AlarmPointRuntimeException;

/**
 * Wrapper class for storing the AuditEvent.
 */
public class DataSyncAuditEventException extends AlarmPointRuntimeException{

	private static final long serialVersionUID = -73565484076850105L;

	private SynchronizerAuditEvent auditEvent;

	public DataSyncAuditEventException(SynchronizerAuditEvent auditEvent)	{
		setAuditEvent(auditEvent);
	}

	public SynchronizerAuditEvent getAuditEvent() {
		return this.auditEvent;
	}

	public void setAuditEvent(SynchronizerAuditEvent sae) {
		this.auditEvent = sae;
	}
}
