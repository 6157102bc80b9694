/*
 * Blocks changing the type of a custom field that already exists. When the partner custom field
 * has a non-zero id and its current type differs, ignoring case, from the incoming value's string
 * form, a field-level failure event is returned; otherwise the result is null.
 */
package com.mitebex.apex.datasynchronizer.processor.field.validator;

import com.mitebex.apex.audit.AlarmPointSyncAuditEventType;
import com.mitebex.apex.audit.AlarmPointSyncLevelType;
import com.mitebex.apex.audit.AlarmPointSyncStatusType;
import com.mitebex.apex.audit.SynchronizerAuditEvent;
import com.mitebex.apex.audit.SynchronizerAuditEventFactory;
import com.mitebex.apex.model.CustomField;
import com.mitebex.apex.services.view.CustomService;

public class CustomFieldTypeValidator implements FieldValidator {
    private CustomService customService;

    @Override
    public SynchronizerAuditEvent validate(Object partner, String propertyName, Class<?> propertyClass, Object value, long orgId) {
        CustomField customField = (CustomField) partner;
        // Avoid executing this check if the customfield is a newly created one.
        if (customField.getId() != 0 && !customField.getType().equalsIgnoreCase(value.toString())) {
            StringBuilder sb = new StringBuilder();
            sb.append("Custom Fields are not allowed to have their types changed.");
            SynchronizerAuditEvent sae = SynchronizerAuditEventFactory.getAuditEvent(AlarmPointSyncLevelType.FIELD, AlarmPointSyncAuditEventType.INVALID_VALUE, AlarmPointSyncStatusType.FAILURE);
            sae.setAuditMessage(sb.toString());
            return sae;
        }
        return null;
    }

    public CustomService getCustomService() {
        return customService;
    }

    public void setCustomService(CustomService customService) {
        this.customService = customService;
    }
}
