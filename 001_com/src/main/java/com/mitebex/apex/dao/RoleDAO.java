/*
 * Declares lookup and persistence operations for roles and organization-scoped roles: single roles
 * by id or name, org roles by id, by organization plus name or by organization plus role, and
 * listings of standard functions and admin groups.
 */
package com.mitebex.apex.dao;

import com.mitebex.apex.access.AdministrativeGroup;
import com.mitebex.apex.access.OrgRole;
import com.mitebex.apex.access.Role;
import com.mitebex.apex.model.location.Organization;

import java.util.List;

public interface RoleDAO {

	Role getRole(long roleId);

	OrgRole getOrgRole(long id);

	OrgRole getOrgRoleWithName(Organization org, String name);

	Role getRoleByName(String name);

	void saveOrUpdate(OrgRole r);

	OrgRole attachOrgRole(OrgRole r);

	void persistOrgRole(OrgRole r);

	void deleteRole(long roleId);

	OrgRole getOrgRoleByRoleOrganization(Organization org, Role r);

	public int getSystemRoleCount();
	
	public List<Role> getAllStandardFunctions();
	
	public List<AdministrativeGroup> getAllStandardAdminGroups();

}
