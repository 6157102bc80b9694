package com.mitebex.apex.datasynchronizer.exceptions;

import com.mitebex.apex.audit.SynchronizerAuditEvent;
import com.mitebex.apex.exceptions.AlarmPointRuntimeException;

public class AlarmPointProxyException extends AlarmPointRuntimeException {

	/**
	 * A serial version of 0 makes any change to the class look compatible under serialization.
	 */
	private static final long serialVersionUID = 0L;

	private SynchronizerAuditEvent auditEvent;

	// The audit event gives context back to the specific row when catching this.
	public AlarmPointProxyException(SynchronizerAuditEvent auditEvent)	{
		setAuditEvent(auditEvent);
	}

	public SynchronizerAuditEvent getAuditEvent() {
		return this.auditEvent;
	}

	public void setAuditEvent(SynchronizerAuditEvent sae) {
		this.auditEvent = sae;
	}
}
