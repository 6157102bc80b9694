/*
 * Enforces that a required staging field has a value after the base extraction. An empty value
 * either fails the field or is replaced by the defaulter's value, so later steps see either the
 * staged value or the default.
 */
package com.mitebex.apex.datasynchronizer.processor.field;

import com.mitebex.apex.audit.AlarmPointSyncAuditEventType;
import com.mitebex.apex.audit.AlarmPointSyncLevelType;
import com.mitebex.apex.audit.AlarmPointSyncStatusType;
import com.mitebex.apex.audit.SynchronizerAuditEvent;
import com.mitebex.apex.audit.SynchronizerAuditEventFactory;
import com.mitebex.apex.datasynchronizer.exceptions.AlarmPointMissingRequiredFieldException;
import com.mitebex.foundation.utility.StringUtility;

import java.sql.ResultSet;
import java.sql.SQLException;

public class RequiredStagingFieldStrategy extends AbstractStagingFieldStrategy {

	@Override
	public void extractStagingValue(ResultSet aResultSet, FieldSynchronizer fieldSynchronizer) throws SQLException {
		super.extractStagingValue(aResultSet, fieldSynchronizer);

		String fieldValue = (String) fieldSynchronizer.getStageFieldValue();
		// With no default, the missing value is logged as a failed MISSING_REQUIRED field audit
		// event. The event carries the same message as the
		// AlarmPointMissingRequiredFieldException, which then propagates out of extraction.
		if (StringUtility.isEmptyString(fieldValue) && !fieldSynchronizer.getFieldDefaulter().hasDefault()) {
			// Empty required field
			StringBuilder buffer = new StringBuilder();
			buffer.append("Required field ").append(fieldSynchronizer.getModelPropertyName()).append(" is null.");
			SynchronizerAuditEvent sae = SynchronizerAuditEventFactory.getAuditEvent(AlarmPointSyncLevelType.FIELD, AlarmPointSyncAuditEventType.MISSING_REQUIRED, AlarmPointSyncStatusType.FAILURE);
			sae.setAuditMessage(buffer.toString());
			getAuditSyncService().logErrorAuditEvent(sae);
			throw new AlarmPointMissingRequiredFieldException(buffer.toString());
		} else if (StringUtility.isEmptyString(fieldValue) && fieldSynchronizer.getFieldDefaulter().hasDefault()) {
			// Empty recoverable field
			fieldSynchronizer.setStageFieldValue(fieldSynchronizer.getFieldDefaulter().defaultValue(fieldValue));
		}
	}
}
