/*
 * Links a custom value to the person it belongs to: the staged value, after defaulting, is mapped
 * to a Person and the CustomValue being synchronized is added to that person. A person that cannot
 * be resolved is audited as a missing required reference and fails the field, and any exception
 * from adding the value is wrapped as a property-processing error.
 */
package com.mitebex.apex.datasynchronizer.processor.field;

import com.mitebex.apex.audit.AlarmPointSyncAuditEventType;
import com.mitebex.apex.audit.AlarmPointSyncLevelType;
import com.mitebex.apex.audit.AlarmPointSyncStatusType;
import com.mitebex.apex.audit.SynchronizerAuditEvent;
import com.mitebex.apex.audit.SynchronizerAuditEventFactory;
import com.mitebex.apex.datasynchronizer.exceptions.AlarmPointMissingReferenceException;
import com.mitebex.apex.model.CustomValue;
import com.mitebex.apex.model.Person;

public class EnterpriseCustomValueUserFieldSynchronizerImpl extends EnterpriseFieldSynchronizerImpl {
	@Override
	public void setModelPropertyValue(String value) {
		CustomValue customValue = (CustomValue) getModelObject();
		// Defaulting happens before the lookup, so the mapper sees the defaulted key while the
		// error message below reports the raw staged value.
		Person targetUser = (Person) getModelTypeMapper().toModelObject(getFieldDefaulter().defaultValue(value));

		if (targetUser == null) {
			StringBuilder sb = new StringBuilder();
			sb.append("Cannot find person with external key: ");
			sb.append(value);

			SynchronizerAuditEvent sae = SynchronizerAuditEventFactory.getAuditEvent(
													AlarmPointSyncLevelType.FIELD,
													AlarmPointSyncAuditEventType.MISSING_REQUIRED,
													AlarmPointSyncStatusType.FAILURE);
			sae.setAuditMessage(sb.toString());
			getAuditSyncService().logErrorAuditEvent(sae);
			throw new AlarmPointMissingReferenceException(sb.toString());
		} else {
			try {
				targetUser.addCustomValue(customValue);
			} catch (Exception ex) {
				throw buildCannotProcessPropertyException(getModelPropertyName(), CustomValue.class.toString(),
						   											PropertyDirection.SET, ex);
			}
		}
	}

	@Override
	public String getModelPropertyValue() {
		// TODO needs implementation.
		return null;
	}
}
