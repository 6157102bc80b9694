package com.mitebex.apex.datasynchronizer.processor.field.validator;

import com.mitebex.apex.audit.SynchronizerAuditEvent;
import com.mitebex.apex.datasynchronizer.processor.field.FieldSynchronizer;

import java.util.Map;

/**
 * When multiple fields must be validated as a group but the values in the collective group are
 * not specific to a single field, a validator can be employed after all fields are set on the 
 * partner object, but before the object is persisted. This allows a validator to "prevent" the 
 * persistence of a partner object due to logical validation constraints imposed by multiple fields
 * being specified in the same partner row.
 *
 */
public interface PreCommitRowValidator {

    /**
     * Perform pre-commit validation on the partner object and its complete group of (source
     * <b>and</b> target) fields. The fields have the staged values of their application
     * model values assigned. If their String values are required, you can stringify them
     * as needed.
     * 
     * @param partner the partner object.
     * @param orgId the organization that this object belongs to.
     * @param fields the fields that have been set.
     * @return null if the validation passes, or an audit event instance if an audit event should be transcribed. 
     * the audit event's failure code represents the failure type.
     */
    public SynchronizerAuditEvent validate(Object partner, long orgId, Map<String, FieldSynchronizer> fields);
}
