package com.mitebex.apex.datasynchronizer.processor.field.validator;

import com.mitebex.apex.audit.AlarmPointSyncAuditEventType;
import com.mitebex.apex.audit.AlarmPointSyncLevelType;
import com.mitebex.apex.audit.AlarmPointSyncStatusType;
import com.mitebex.apex.audit.SynchronizerAuditEvent;
import com.mitebex.apex.audit.SynchronizerAuditEventFactory;

import java.util.Set;

/**
 * Provides non-null value constraints on a field, and also ensures that field that
 * are annotated with @ElementCollection yield at least one value for the corresponding collection field
 * on the target object. 
 *
 */
public class NonEmptySetFieldValidator extends NonNullFieldValidator implements FieldValidator {

    @SuppressWarnings("unchecked")
    @Override
    public SynchronizerAuditEvent validate(Object partner, String propertyName,
            Class<?> propertyClass, Object value, long orgId) {
        
        // The factory holds field name and value for events built afterwards, so these must be set
        // before the super call creates any event.
        SynchronizerAuditEventFactory.setFieldName(propertyName);
        // A null value is recorded as "{empty}" so the audit shows something readable.
        SynchronizerAuditEventFactory.setFieldValue(value == null ? "{empty}" : value.toString());
        
        SynchronizerAuditEvent sae = super.validate(partner, propertyName, propertyClass, value, orgId);
        if (sae != null) {
            // non-null value check has failed.
            return sae;
        }

        // Raw cast: a non-Set value throws ClassCastException here instead of producing an audit
        // event.
        Set<Object> values = (Set)value;
        assert values != null;
        
        // Null was already rejected by the superclass, so only an empty set reaches this failure.
        if (values.size() < 1) {
            StringBuilder sb = new StringBuilder();
            sb.append(propertyName);
            sb.append(" must contains at least one value.");
            
            sae = SynchronizerAuditEventFactory.getAuditEvent(AlarmPointSyncLevelType.FIELD, AlarmPointSyncAuditEventType.INVALID_VALUE, AlarmPointSyncStatusType.FAILURE);
            sae.setAuditMessage(sb.toString());
            return sae;
        }
        
        return null;
    }
}
