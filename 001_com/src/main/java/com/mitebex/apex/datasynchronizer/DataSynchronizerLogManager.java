/*
 * Passes each synchronizer audit event to AuditSyncService. Info events are saved or updated,
 * while errors, with an optional throwable, and warnings go to their own service calls. The
 * service must be set through setAuditSyncService before any log method runs.
 */
package com.mitebex.apex.datasynchronizer;

import com.mitebex.apex.audit.SynchronizerAuditEvent;
import com.mitebex.apex.datasynchronizer.services.AuditSyncService;
import com.mitebex.foundation.log.FormattedLogging;

/**
 * Writes synchronizer audit events through the audit sync service.
 *
 */
public class DataSynchronizerLogManager {
	private AuditSyncService auditSyncService;
	/**
	 * The "AUDIT_SYNC" logger is only exposed through getLogger; the log methods here do not write
	 * to it.
	 */
	private final FormattedLogging logger = FormattedLogging.getLogger("AUDIT_SYNC");

	public void initialize() {

	}

	public void logInfo(SynchronizerAuditEvent sae) {
		getAuditSyncService().saveOrUpdateAuditEvent(sae);
	}

	public void logError(SynchronizerAuditEvent sae)  {
		getAuditSyncService().logErrorAuditEvent(sae);
	}
	
	public void logError(SynchronizerAuditEvent sae, Throwable ex)  {
		getAuditSyncService().logErrorAuditEvent(sae, ex);
	}
	

	public void logWarn(SynchronizerAuditEvent sae) {
		getAuditSyncService().logWarnAuditEvent(sae);
	}

	/**
	 * @return the auditSyncService
	 */
	public AuditSyncService getAuditSyncService() {
		return auditSyncService;
	}

	/**
	 * @param auditSyncService the auditSyncService to set
	 */
	public void setAuditSyncService(AuditSyncService auditSyncService) {
		this.auditSyncService = auditSyncService;
	}

	public FormattedLogging getLogger() {
		return logger;
	}
}
