/*
 * Maps a staged value to a model object and adds it to this synchronizer's model object, which is
 * treated here as a Collection. A value that does not map is reported as a partial failure, and no
 * exception is thrown.
 */
package com.mitebex.apex.datasynchronizer.processor.field;

import com.mitebex.apex.audit.AlarmPointSyncAuditEventType;
import com.mitebex.apex.audit.AlarmPointSyncStatusType;
import com.mitebex.apex.audit.SynchronizerAuditEvent;
import com.mitebex.apex.audit.SynchronizerAuditEventFactory;

import java.util.Collection;

public class EnterpriseJoinedTableFieldSynchronizerImpl extends EnterpriseFieldSynchronizerImpl
	implements EnterpriseJoinedTableFieldSynchronizer {

	private static final String JOIN_VALUE_FAILED = "Failed to map a joined value.";

	@Override
	public void setModelPropertyValue(String value) {
		value = getFieldDefaulter().defaultValue(value);
		Object objectValue = getModelTypeMapper().toModelObject(value);
		// Unmapped values are skipped: a warn-level PARTIAL_FAILURE audit is logged and the
		// current row key goes to the report keeper.
		if (objectValue == null) {
			//This is not a fatal exception, but it is worth reporting.
			SynchronizerAuditEvent sae = SynchronizerAuditEventFactory.getFieldAuditEvent(
					AlarmPointSyncAuditEventType.INVALID_VALUE,
					getStageFieldName(),
					value,
					AlarmPointSyncStatusType.PARTIAL_FAILURE);
			getAuditSyncService().logWarnAuditEvent(sae);
			getReportKeeper().submitPartialFailure(SynchronizerAuditEventFactory.getRowKey(), null, JOIN_VALUE_FAILED);
		} else {
			@SuppressWarnings("unchecked")
			Collection<Object> modelObject = (Collection<Object>) getModelObject();
			modelObject.add(objectValue);
		}
	}
}
