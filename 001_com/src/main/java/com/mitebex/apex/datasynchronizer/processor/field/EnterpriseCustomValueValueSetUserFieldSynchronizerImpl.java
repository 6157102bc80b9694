/*
 * Validates a staged string against the custom value's own CustomField and stores it only when the
 * field reports OK. A missing required value and every other status are each audited as a field
 * failure and thrown as a DataSyncRowValidationException that carries the audit event.
 */
package com.mitebex.apex.datasynchronizer.processor.field;

import com.mitebex.apex.audit.AlarmPointSyncAuditEventType;
import com.mitebex.apex.audit.AlarmPointSyncStatusType;
import com.mitebex.apex.audit.SynchronizerAuditEvent;
import com.mitebex.apex.audit.SynchronizerAuditEventFactory;
import com.mitebex.apex.datasynchronizer.exceptions.DataSyncRowValidationException;
import com.mitebex.apex.model.CustomField;
import com.mitebex.apex.model.CustomValue;
import com.quabelor.reb.client.user.CustomFieldValidator;

public class EnterpriseCustomValueValueSetUserFieldSynchronizerImpl extends EnterpriseFieldSynchronizerImpl {
	@Override
	public void setModelPropertyValue(String value) {
		CustomValue customValue = (CustomValue) getModelObject();
		CustomField field = customValue.getCustomField();

		// Validation is delegated to the field, so its type, limits and list choices decide the
		// status.
		CustomFieldValidator.CustomValueStatus status = field.validate(value);

		if (status == CustomFieldValidator.CustomValueStatus.OK) {
			customValue.setValue(value);
			return;
		}

		// Missing-required is handled on its own because it uses a different audit type and
		// carries no custom message.
		if (status == CustomFieldValidator.CustomValueStatus.MISSING_REQUIRED) {
			SynchronizerAuditEvent sae = SynchronizerAuditEventFactory.getFieldAuditEvent(
					AlarmPointSyncAuditEventType.MISSING_REQUIRED,
					getStageFieldName(),
					value,
					AlarmPointSyncStatusType.FAILURE);
			getAuditSyncService().logErrorAuditEvent(sae);
			throw new DataSyncRowValidationException(sae);
		}

		String message;

		// Builds a readable message for each status; for example, on a field whose max is 10,
		// TOO_BIG for 12 gives "12 exceeds the maximum value of 10.". Statuses not listed fall to
		// the default branch and quote the enum name.
		switch (status) {
		case INVALID_BOOLEAN:
			message = value + " is not a valid Boolean value. Valid values include true, false, yes, no.";
			break;
		case INVALID_FLOAT:
			message = value + " is not a valid floating-point number.";
			break;
		case INVALID_INTEGER:
			message = value + " is not a valid integer.";
			break;
		case INVALID_LIST_VALUE:
			message = value + " is not a valid list choice.";
			break;
		case TOO_BIG:
			message = value + " exceeds the maximum value of " + field.getMax() + ".";
			break;
		case TOO_LONG:
			message = value + " is too long. The maximum length is " + field.getMax() + " characters.";
			break;
		case TOO_SHORT:
			message = value + " is too short. The minimum length is " + field.getMin() + " characters.";
			break;
		case TOO_SMALL:
			message = value + " smaller than the minimum value of " + field.getMin() + ".";
			break;
		default:
			message = value + " returned error " + status;
			break;
		}

		SynchronizerAuditEvent sae = SynchronizerAuditEventFactory.getFieldAuditEvent(
				AlarmPointSyncAuditEventType.INVALID_VALUE,
				getStageFieldName(),
				value,
				AlarmPointSyncStatusType.FAILURE);
		sae.setAuditMessage(message);
		getAuditSyncService().logErrorAuditEvent(sae);
		throw new DataSyncRowValidationException(sae);
	}
}
