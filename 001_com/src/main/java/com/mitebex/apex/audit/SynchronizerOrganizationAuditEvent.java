/*
 * Holds the top level of the synchronizer audit chain. Table, row and field events extend it, and
 * each subclass constructor calls this one and then overwrites the sync level it sets.
 */
package com.mitebex.apex.audit;

import java.sql.Timestamp;

/**
 * A synchronizer audit entry about one organization of a synchronization run.
 */
public class SynchronizerOrganizationAuditEvent extends SynchronizerAuditEvent {

	private String organization;
	private Timestamp processDate;

	/**
	 * Leaves the organization and process date null.
	 */
	SynchronizerOrganizationAuditEvent() {
		super();
	}

	public SynchronizerOrganizationAuditEvent(String synchronizationName, Timestamp processDate,
			AlarmPointSyncAuditEventType syncAuditEventType, String organization, Long orgId) {
		super(synchronizationName, syncAuditEventType, orgId);
		// ORGANIZATION stays only on a plain organization event, because subclass constructors
		// replace it after this call returns.
		setSyncLevel(AlarmPointSyncLevelType.ORGANIZATION);
		this.processDate = processDate;
		this.organization = organization;
	}

	public String getOrganization() {
		return organization;
	}

	public void setOrganization(String organization) {
		this.organization = organization;
	}

	public Timestamp getProcessDate() {
		return processDate;
	}

	public void setProcessDate(Timestamp processDate) {
		this.processDate = processDate;
	}
}
