/*
 * Ties EnumUserType to LdapType by passing LdapType.class to the superclass constructor, nothing
 * more.
 */
package com.mitebex.apex.dao.hibernate.types;

import com.mitebex.apex.model.location.LdapType;

public class LdapTypeUserType extends EnumUserType<LdapType> {

	@SuppressWarnings("unchecked")
	public LdapTypeUserType() {
		super(LdapType.class);
	}
}
