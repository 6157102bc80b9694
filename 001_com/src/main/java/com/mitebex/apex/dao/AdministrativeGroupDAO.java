package com.mitebex.apex.dao;

import com.mitebex.apex.access.AdministrativeGroup;
import com.mitebex.apex.access.AdministrativeGroupPermission;
import com.mitebex.apex.access.AdministrativeGroupPermissionGrant;
import com.mitebex.apex.access.DefaultAdministrativeGroupImpl;
import com.mitebex.apex.access.OrgRole;
import com.mitebex.apex.model.Person;
import com.mitebex.apex.model.location.Organization;

import java.util.Collection;
import java.util.List;

public interface AdministrativeGroupDAO
{
	AdministrativeGroup getAdministrativeGroup(long administrativeGroupId);

	List<DefaultAdministrativeGroupImpl> getAdministrativeGroupByOrg(Organization org);

    public DefaultAdministrativeGroupImpl getAdministrativeGroupByOrgName(long orgId, String name);

	Collection<AdministrativeGroup> findAdministrativeGroupByOrgRole(OrgRole orgRole);

	void saveOrUpdate(AdministrativeGroup adminGroup);

    public AdministrativeGroup attachAdministrativeGroup(AdministrativeGroup adminGroup);

	public AdministrativeGroup mergeAdministrativeGroup(AdministrativeGroup adminGroup);

	public void persistAdministrativeGroup(AdministrativeGroup adminGroup);

	public void deleteAdministrativeGroup(AdministrativeGroup adminGroup);

	public void deleteAdministrativeGroup(long id);

	Collection<AdministrativeGroupPermission> getAllAdminGroupPermissions();

	AdministrativeGroupPermission getAdminGroupPermissionByName(String name);

	AdministrativeGroup getAdminGroupByNameAndOrg(String name, Organization org);

	AdministrativeGroup getWebServiceUserAdminGroup(Organization org);

	AdministrativeGroup getServiceProviderWebServiceUserAdminGroup(Organization org);

	AdministrativeGroupPermission getAdminGroupPermissionById(long id);

	void saveOrUpdatePermissionGrants(AdministrativeGroup adminGroup);

	boolean adminGroupContainsPermission(AdministrativeGroup adminGroup, String permissionName);

	/**
	 * destinationAccountId is the account that received the merge.
	 */
	void disassembleMergedAccounts(long destinationAccountId);

    public List<AdministrativeGroup> getRolesByIds(Collection<Long> rolesIds);

    /**
     * Retrieves a list of roles which is specified user belongs to and which includes one of the permissions from the
     * specified permission set
     * 
     * @param person
     *            user
     * @param permissions
     *            permission names to search in
     * @return list of suitable roles
     */
    List<AdministrativeGroup> getRolesWhichUserHasPermissions(Person person, List<String> permissions);

    /**
     * <p>
     * Returns name of the roles which contain one of the permissions listed in the method's argument list.
     * </p>
     *
     * @param permissions
     *            - the list of permission ids
     *
     * @return the list of role names which have one of permissions from permission list
     */
    public List<String> getRoleNamesWithPermissions(List<String> permissions, long orgId);

    public void saveOrUpdate(AdministrativeGroupPermissionGrant grant);

    /**
     * disableFilters and enableFilters are meant to be called as a pair, around queries that must
     * see unfiltered data.
     */
    void disableFilters();

    void enableFilters();
}
