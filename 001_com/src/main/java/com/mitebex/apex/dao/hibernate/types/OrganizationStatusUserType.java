/*
 * Binds the inherited EnumUserType mapping to the OrganizationStatus class.
 */
package com.mitebex.apex.dao.hibernate.types;

import com.mitebex.apex.model.location.OrganizationStatus;

public class OrganizationStatusUserType extends EnumUserType<OrganizationStatus> {

	public OrganizationStatusUserType() {
		super(OrganizationStatus.class);
	}
}
