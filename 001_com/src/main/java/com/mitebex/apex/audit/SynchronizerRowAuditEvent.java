/*
 * Adds the row key between the table and field levels. The constructor forwards the shared values
 * to SynchronizerTableAuditEvent.
 */
package com.mitebex.apex.audit;

import java.sql.Timestamp;

/**
 * A synchronizer audit entry about one row of a table.
 */
public class SynchronizerRowAuditEvent extends SynchronizerTableAuditEvent {

	private String rowKey;

	SynchronizerRowAuditEvent() {
		super();
	}

	public SynchronizerRowAuditEvent(String synchronizationName, Timestamp processDate,
			AlarmPointSyncAuditEventType syncAuditEventType, String organization, String tableName, String rowKey,
			Long orgId) {
		super(synchronizationName, processDate, syncAuditEventType, organization, tableName, orgId);
		// Runs after super has set TABLE, so ROW replaces it; a field subclass then replaces ROW
		// in turn.
		setSyncLevel(AlarmPointSyncLevelType.ROW);
		this.rowKey = rowKey;
	}

	public String getRowKey() {
		return rowKey;
	}

	public void setRowKey(String rowKey) {
		this.rowKey = rowKey;
	}
}
