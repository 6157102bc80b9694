/*
 * Holds the deepest entry of the synchronizer audit chain, which runs organization, table, row,
 * field. The constructor passes every shared value up through SynchronizerRowAuditEvent, then
 * replaces the sync level that each ancestor set.
 */
package com.mitebex.apex.audit;

import java.sql.Timestamp;

/**
 * A synchronizer audit entry about one field of a row, with the field's value.
 */
public class SynchronizerFieldAuditEvent extends SynchronizerRowAuditEvent {

	private String fieldName;
	private String fieldValue;

	/**
	 * Leaves every field null.
	 */
	SynchronizerFieldAuditEvent() {
		super();
	}

	public SynchronizerFieldAuditEvent(String synchronizationName, Timestamp processDate,
			AlarmPointSyncAuditEventType syncAuditEventType, String organization, String tableName, String rowKey,
			String fieldName, String fieldValue, Long orgId) {
		super(synchronizationName, processDate, syncAuditEventType, organization, tableName, rowKey, orgId);
		// Must follow super, because the row constructor has just set ROW, and FIELD has to
		// replace it.
		setSyncLevel(AlarmPointSyncLevelType.FIELD);
		this.fieldName = fieldName;
		this.fieldValue = fieldValue;
	}

	public String getFieldName() {
		return fieldName;
	}

	public void setFieldName(String fieldName) {
		this.fieldName = fieldName;
	}

	public String getFieldValue() {
		return fieldValue;
	}

	public void setFieldValue(String fieldValue) {
		this.fieldValue = fieldValue;
	}
}
