/*
 * Accepts every list element, null included, and reports COMPLETE as its failure type, so a list
 * field using it keeps all of its values.
 */
package com.mitebex.apex.datasynchronizer.processor.field.validator;

import com.mitebex.apex.AlarmPointObject;
import com.mitebex.apex.audit.AlarmPointSyncAuditEventType;

/**
 * Default implementation of a {@link com.mitebex.apex.datasynchronizer.processor.field.validator.ListObjectValidator}
 * that always returns true.
 *
 */
public class DefaultListObjectValidatorImpl extends AlarmPointObject implements ListObjectValidator {
    
    @Override
    public boolean validateObject(Object object) {
        return true;
    }
    
    @Override
    public AlarmPointSyncAuditEventType getEventFailure(Object object) {
        return AlarmPointSyncAuditEventType.COMPLETE;
    }

}
