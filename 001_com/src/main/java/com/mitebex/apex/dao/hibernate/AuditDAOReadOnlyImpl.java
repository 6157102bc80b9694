/*
 * Extends AuditDAOWrapper with only a constructor, passing the wrapped AuditDAO upward.
 */
package com.mitebex.apex.dao.hibernate;

import com.mitebex.apex.dao.AuditDAO;

public class AuditDAOReadOnlyImpl extends AuditDAOWrapper {

	public AuditDAOReadOnlyImpl(AuditDAO wrappedAuditDAO) {
		super(wrappedAuditDAO);
	}

}
