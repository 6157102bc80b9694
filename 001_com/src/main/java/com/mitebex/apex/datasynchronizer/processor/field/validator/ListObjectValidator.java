package com.mitebex.apex.datasynchronizer.processor.field.validator;

import com.mitebex.apex.audit.AlarmPointSyncAuditEventType;

/**
 * Defines a validator for object values set on fields of data synchronizer list properties. When 
 * these field properties are instances of {@code List}, it becomes useful to define list object
 * validation routines that validate the instances contained in the list.
 *
 */
public interface ListObjectValidator {

    /**
     * Validates the {@code object} whose value is one of many that will be set into a list field.
     * Returns true or false depending on the outcome of validation.
     * <p> 
     * In the event the object value is null, the validator should return false so that it is not included in the
     * list.
     *   
     * @param object an object value to be set as one of the values in a collection field.
     * @return true if the object is valid, false otherwise.
     */
    public boolean validateObject(Object object);
    
    /**
     * Returns a non-null value if validation on the object value fails. If the {@code object}'s validation fails,
     * it will not be added to the list target.
     * <p>
     * Returning a null value indicates that validation passed. Returning a valid audit event type indicates that 
     * validation failed and the synchronizer should use the audit type provided. 
     * 
     * @param object the object (and possible null) to be validated.
     * @return the audit event to be transcribed.
     */
    public AlarmPointSyncAuditEventType getEventFailure(Object object);
}
