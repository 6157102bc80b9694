/*
 * Rejects only null list elements: validateObject is false exactly when the value is null,
 * getEventFailure then reports INVALID_VALUE, and it returns null for any non-null value.
 */
package com.mitebex.apex.datasynchronizer.processor.field.validator;

import com.mitebex.apex.audit.AlarmPointSyncAuditEventType;

/**
 * A non-null list object validator.
 *
 */
public class NonNullListObjectValidatorImpl implements ListObjectValidator {
    
    @Override
    public AlarmPointSyncAuditEventType getEventFailure(Object value) {
        if (value == null) {
            return AlarmPointSyncAuditEventType.INVALID_VALUE;
        }
        return null;
    }
    
    @Override
    public boolean validateObject(Object value) {
        return (value != null);
    }
}
