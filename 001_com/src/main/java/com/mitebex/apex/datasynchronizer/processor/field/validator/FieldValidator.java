package com.mitebex.apex.datasynchronizer.processor.field.validator;

import com.mitebex.apex.audit.SynchronizerAuditEvent;

/**
 * Defines a Validator that can perform application specific validations on {@link FieldSynchronizer}
 * values.
 *
 */
public interface FieldValidator {

    /**
     * Performs a validation on the object value (of the defined model field on the partner object) to ensure
     * that it passes the proprietary validation constraints. Complies with {@link SynchronizerAuditEvent} as a result of evaluation.
     * 
     * @param partner the partner object.
     * @param propertyName the model property name.
     * @param propertyClass the property type class.
     * @param value the value being validated.
     * @param orgId the organization id.
     * @return the audit event instance with validation result. A null value indicates validation passed.
     */
    public SynchronizerAuditEvent validate(Object partner, String propertyName, Class<?> propertyClass, Object value, long orgId);
}
