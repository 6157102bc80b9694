package com.mitebex.apex.datasynchronizer.processor.field.validator;

import com.mitebex.apex.audit.AlarmPointSyncAuditEventType;
import com.mitebex.apex.audit.AlarmPointSyncLevelType;
import com.mitebex.apex.audit.AlarmPointSyncStatusType;
import com.mitebex.apex.audit.SynchronizerAuditEvent;
import com.mitebex.apex.audit.SynchronizerAuditEventFactory;

/**
 * Provides non-null value constraints on a field. If the value for field is null, the validator returns an
 * audit event with a failure status.
 *
 */
public class NonNullFieldValidator implements FieldValidator {

    @Override
    public SynchronizerAuditEvent validate(Object partner, String propertyName,
            Class<?> propertyClass, Object value, long orgId) {

        // Only null fails; empty strings and empty collections pass this validator.
        if (value == null) {
            StringBuilder sb = new StringBuilder();
            sb.append(propertyName);
            sb.append(" expects a non-null value.");
            
            // FIELD level, so the failure is tied to this property rather than the whole row.
            SynchronizerAuditEvent sae = SynchronizerAuditEventFactory.getAuditEvent(AlarmPointSyncLevelType.FIELD, AlarmPointSyncAuditEventType.INVALID_VALUE, AlarmPointSyncStatusType.FAILURE);
            sae.setAuditMessage(sb.toString());
            return sae;

        }

        return null;
    }

}
