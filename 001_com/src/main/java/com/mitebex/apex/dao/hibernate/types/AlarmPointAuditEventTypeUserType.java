/*
 * Stores AlarmPointAuditEventType values as their constant names in a character column.
 */
package com.mitebex.apex.dao.hibernate.types;

import com.mitebex.apex.audit.AlarmPointAuditEventType;

public class AlarmPointAuditEventTypeUserType extends EnumUserType<AlarmPointAuditEventType> {

	public AlarmPointAuditEventTypeUserType() {
		super(AlarmPointAuditEventType.class);
	}
}
