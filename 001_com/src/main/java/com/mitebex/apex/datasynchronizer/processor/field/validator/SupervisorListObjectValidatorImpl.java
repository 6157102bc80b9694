/*
 * Accepts list entries for supervisors only when they are Person instances, and maps a rejected
 * entry to an audit failure type.
 */
package com.mitebex.apex.datasynchronizer.processor.field.validator;

import com.mitebex.apex.AlarmPointObject;
import com.mitebex.apex.audit.AlarmPointSyncAuditEventType;
import com.mitebex.apex.model.Person;

public class SupervisorListObjectValidatorImpl extends AlarmPointObject implements ListObjectValidator {

	@Override
	public boolean validateObject(Object object) {
		return (object != null && object instanceof Person);
	}

	/**
	 * Null maps to NOT_FOUND and a non-Person to BAD_OBJECT_TYPE. Any Person maps to
	 * INACTIVE_PERSON, since null and type are the only checks validateObject makes.
	 */
	@Override
	public AlarmPointSyncAuditEventType getEventFailure(Object object) {
		if (object == null) {
			return AlarmPointSyncAuditEventType.NOT_FOUND;
		} else if (!(object instanceof Person)) {
			return AlarmPointSyncAuditEventType.BAD_OBJECT_TYPE;
		} else {
			return AlarmPointSyncAuditEventType.INACTIVE_PERSON;
		}
	}
}
