/*
 * Filters prospective supervisors for a list field. A value passes only if it is a Person, passes
 * the parent SupervisorListObjectValidatorImpl check, and, per the person service, holds the
 * PersonSupervisor permission in its own organization. getEventFailure gives the audit type for a
 * rejected value, so it is meaningful once validateObject has returned false.
 */
package com.mitebex.apex.datasynchronizer.processor.field.validator;

import com.mitebex.apex.audit.AlarmPointSyncAuditEventType;
import com.mitebex.apex.datasynchronizer.services.DataSyncPersonServiceImpl;
import com.mitebex.apex.model.Person;
import com.mitebex.apex.services.view.PersonService;

/**
 * A {@link com.mitebex.apex.datasynchronizer.processor.field.validator.ListObjectValidator} that
 * validates {@link Person}s that are prospective supervisors. Values that are not {@link Person}
 * instances are rejected.
 * 
 * This validator also ensures that the person has the permission to be a supervisor.
 *
 */
public class PersonSupervisorListObjectValidatorImpl extends SupervisorListObjectValidatorImpl implements ListObjectValidator {
    private static final String PERSON_SUPERVISOR_PERMISSION = "ability.act.PersonSupervisor";
    private DataSyncPersonServiceImpl syncPersonService;
    
    @Override
    public AlarmPointSyncAuditEventType getEventFailure(Object object) {
        if (object == null) {
            return AlarmPointSyncAuditEventType.NOT_FOUND;
        }
        if (! (object instanceof Person)) {
            return AlarmPointSyncAuditEventType.BAD_OBJECT_TYPE;
        }
        // No permission check is made here; every Person value maps to the missing-permission
        // type.
        return AlarmPointSyncAuditEventType.SPECIFIED_USER_HAS_NO_PERMISSION_TO_BE_SUPERVISOR;
    }
    
    @Override
    public boolean validateObject(Object value) {

        // The type check comes first, so the cast below cannot fail and no service is called for
        // null or non-Person values.
        if ((value == null) || (! (value instanceof Person))) {
            return false;
        }

        Person p = (Person)value;
        PersonService personService = getSyncPersonService().getPersonService();
        
        boolean valid = super.validateObject(value);
        if (valid) {
            // also check permission
            return personService.personHasPermission(p.getTargetName(), PERSON_SUPERVISOR_PERMISSION, p.getOrgId());
        }
        
        return false;
    }

    public DataSyncPersonServiceImpl getSyncPersonService() {
        return syncPersonService;
    }

    public void setSyncPersonService(DataSyncPersonServiceImpl syncPersonService) {
        this.syncPersonService = syncPersonService;
    }
}
