/*
 * Adds the table name to an organization event. The constructor forwards the shared values to
 * SynchronizerOrganizationAuditEvent.
 */
package com.mitebex.apex.audit;

import java.sql.Timestamp;

/**
 * A synchronizer audit entry about one table of an organization's synchronization.
 */
public class SynchronizerTableAuditEvent extends SynchronizerOrganizationAuditEvent {

	private String tableName;

	SynchronizerTableAuditEvent() {
		super();
	}

	public SynchronizerTableAuditEvent(String synchronizationName, Timestamp processDate,
			AlarmPointSyncAuditEventType syncAuditEventType, String organization, String tableName, Long orgId) {
		super(synchronizationName, processDate, syncAuditEventType, organization, orgId);
		// Replaces the ORGANIZATION level set by super. Row and field subclasses replace TABLE in
		// turn.
		setSyncLevel(AlarmPointSyncLevelType.TABLE);
		this.tableName = tableName;
	}

	public String getTableName() {
		return tableName;
	}

	public void setTableName(String tableName) {
		this.tableName = tableName;
	}
}
