/*
 * Extends Role with an owning organization and a check for not-yet-persisted instances.
 */
package com.mitebex.apex.access;

import com.mitebex.apex.model.location.Organization;

public interface OrgRole extends Role {
	Organization getOrganization();
	void setOrganization(Organization organization);
	boolean isNew();
}
