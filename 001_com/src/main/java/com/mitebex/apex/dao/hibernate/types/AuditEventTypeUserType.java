/*
 * Ties EnumUserType to AuditEventType by passing AuditEventType.class to the superclass
 * constructor, adding nothing else.
 */
package com.mitebex.apex.dao.hibernate.types;

import com.mitebex.apex.audit.AuditEventType;

public class AuditEventTypeUserType extends EnumUserType<AuditEventType> {

	@SuppressWarnings("unchecked")
	public AuditEventTypeUserType() {
		super(AuditEventType.class);
	}
}
