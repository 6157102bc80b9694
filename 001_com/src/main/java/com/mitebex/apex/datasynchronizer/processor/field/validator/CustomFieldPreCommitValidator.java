/*
 * Checks a staged custom-field row before commit by asking the custom field service whether its
 * staged name already exists for that field's id and org. validate stores the partner, org id and
 * field map on the base class, then validateUniqueName reads them back, so those setters must run
 * first. A row-level INVALID_VALUE failure event is returned on a clash, null otherwise.
 */
package com.mitebex.apex.datasynchronizer.processor.field.validator;

import com.mitebex.apex.audit.AlarmPointSyncAuditEventType;
import com.mitebex.apex.audit.AlarmPointSyncLevelType;
import com.mitebex.apex.audit.AlarmPointSyncStatusType;
import com.mitebex.apex.audit.SynchronizerAuditEvent;
import com.mitebex.apex.audit.SynchronizerAuditEventFactory;
import com.mitebex.apex.datasynchronizer.processor.field.FieldSynchronizer;
import com.mitebex.apex.datasynchronizer.services.DataSyncCustomFieldServiceImpl;
import com.mitebex.apex.model.CustomField;

import java.util.Map;

public class CustomFieldPreCommitValidator extends AbstractPreCommitValidator implements PreCommitRowValidator {

	/**
	 * Set through setCustomService; it must be set before validate runs.
	 */
	private DataSyncCustomFieldServiceImpl customFieldService;
	/**
	 * Key into the fields map for the synchronizer that holds the name value.
	 */
	private String nameField;
	
	@Override
	public SynchronizerAuditEvent validate(Object partner, long orgId,Map<String, FieldSynchronizer> fields) {
        setPartner(partner);
        setOrgId(orgId);
        setFields(fields);
        SynchronizerAuditEvent rowValidationEvent = null;
        
        rowValidationEvent = validateUniqueName();
        
		return rowValidationEvent;
	}

	protected SynchronizerAuditEvent validateUniqueName() {
		// The partner must be a CustomField, or this cast throws ClassCastException.
		CustomField customField = (CustomField) getPartner();
		// The map must contain the name key, or the next line throws NullPointerException.
		FieldSynchronizer nameField = (FieldSynchronizer) getFields().get(getNameField());
		String cfName = nameField.getStageFieldValue();
		
		if (getCustomService().checkIfCustomFieldNameExists(cfName, customField.getId(), getOrgId())) {
			SynchronizerAuditEvent sae = SynchronizerAuditEventFactory.getAuditEvent(
					AlarmPointSyncLevelType.ROW,
					AlarmPointSyncAuditEventType.INVALID_VALUE,
					AlarmPointSyncStatusType.FAILURE);
			sae.setAuditMessage("Custom field name already exists");
			return sae;
		} else {
			// Null tells the caller the row passed.
			return null;
		}
	}
	
	public DataSyncCustomFieldServiceImpl getCustomService() {
		return customFieldService;
	}

	public void setCustomService(DataSyncCustomFieldServiceImpl customService) {
		this.customFieldService = customService;
	}

	public String getNameField() {
		return nameField;
	}

	public void setNameField(String nameField) {
		this.nameField = nameField;
	}

}
