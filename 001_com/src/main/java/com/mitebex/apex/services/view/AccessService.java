/*
 * Declares the access-control operations of the services layer: looking up, creating, saving and
 * deleting organization roles, permissions and administrative groups, and resolving recipients by
 * id or by target name within an organization. Organization roles and administrative groups each
 * have separate attach, persist and saveOrUpdate methods, plus merge for groups, so callers choose
 * the persistence step explicitly. The interface also exposes a RecipientDAO and a set of filtered
 * role names through getters and setters, which makes both of them settable state of an
 * implementation.
 */
package com.mitebex.apex.services.view;

import com.mitebex.apex.access.AdministrativeGroup;
import com.mitebex.apex.access.AdministrativeGroupPermission;
import com.mitebex.apex.access.OrgRole;
import com.mitebex.apex.access.Permission;
import com.mitebex.apex.access.Role;
import com.mitebex.apex.dao.RecipientDAO;
import com.mitebex.apex.model.GroupableRecipient;
import com.mitebex.apex.model.Person;
import com.mitebex.apex.model.Recipient;
import com.mitebex.apex.model.location.Organization;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

public interface AccessService {
	public OrgRole createOrgRole(Organization organization);

	public Role getRole(final long roleId);

	/**
	 * Looks up by an OrgRole id, whereas getRole takes a Role id.
	 */
	public OrgRole getOrgRole(final long id);

	public List<Permission> getAllPermissionsForUser(long userId);

	public OrgRole attachOrgRole(OrgRole orgRole);

	public void persistOrgRole(OrgRole role);

	public OrgRole getOrgRoleWithName(final Organization org, final String roleName);

	public void saveOrUpdateRole(OrgRole role);

	public boolean orgRoleNameExists(OrgRole role);

	public void deleteOrgRole(long id);

	public List<Permission> getAllPermissions(Person person);

	public Set<String> getAllPermissionNames();

	public Permission getPermission(long id);

	public void saveOrUpdate(Permission permission);

	public AdministrativeGroup createAdministrativeGroup(Organization organization);
	
	public AdministrativeGroup getAdministrativeGroup(final long id);

	/**
	 * The first of two lookups by name. This one takes the Organization entity and a target name;
	 * the next takes only the organization's numeric id and a name.
	 */
	public AdministrativeGroup getAdminGroupByNameAndOrg(final String targetName, final Organization organization);

	public AdministrativeGroup getAdministrativeGroupByOrgName(final long organizationId, final String name);

	public AdministrativeGroup getWebServiceUserAdminGroup(Organization org);

    public AdministrativeGroup getServiceProviderWebServiceUserAdminGroup(Organization organization);

	public void saveOrUpdate(AdministrativeGroup administrativeGroup);

	public AdministrativeGroup attachAdministrativeGroup(AdministrativeGroup administrativeGroup);

	public void persistAdministrativeGroup(AdministrativeGroup administrativeGroup);

	public AdministrativeGroup mergeAdministrativeGroup(AdministrativeGroup administrativeGroup);

	public AdministrativeGroup obtainAdministrativeGroup(long id, Collection<AdministrativeGroup> administrativeGroups);

	/**
	 * Returns a map from string keys to collections of strings rather than void, so callers
	 * receive data back from the role update.
	 */
	public Map<String, Collection<String>> saveOrUpdateAdminGroupRoles(AdministrativeGroup admingroup, Collection<OrgRole> roles);

	public void deleteAdministrativeGroup(final AdministrativeGroup administrativeGroup);

	/**
	 * Overload that takes only the id, for callers that do not hold the group entity.
	 */
	public void deleteAdministrativeGroup(final long administrativeGroupId);

	public Collection<AdministrativeGroupPermission> getAllAdminGroupPermissions();

	public int getSystemRoleCount();

	public RecipientDAO getRecipientDAO();

	public void setRecipientDAO(RecipientDAO recipientDAO);

	/**
	 * The four target-name lookups share the (organization, targetName) shape and differ only in
	 * method name and, for the last three, the kind of recipient named.
	 */
	public Recipient getRecipientByTargetName(final Organization organization, final String targetName);

	public Recipient getRecipientDeviceByTargetName(Organization organization, final String targetName);

	public Recipient getGroupRecipientByTargetName(Organization organization, final String targetName);

	public Recipient getGroupTeamRecipientByTargetName(Organization organization, final String targetName);

	public GroupableRecipient getGroupableRecipient(long groupableRecipientId);

	public Recipient getRecipient(long recipientId);

	/**
	 * Gets the roles visible to admin users of the given administrative group.
	 */
	public Set<Role> getVisibleRoles(AdministrativeGroup administrativeGroup);

	/**
	 * Getter and setter for a set of role-name strings held by the implementation.
	 */
	public Set<String> getFilteredRoles();

	public void setFilteredRoles(Set<String> filteredRoles);

	public Collection<AdministrativeGroup> findAdministrativeGroupByOrgRole(OrgRole role);

	/**
	 * Returns true if there is some other target (recipient) already using the
	 * targetName on the target's (recipient's) organization.
	 */
	public boolean isGroupTargetNameInUse(final Organization organization, final String targetName, final String excludeName);

	public List<Permission> getPermissionsForRole(final long roleId);

	/**
	 * Returns a boxed Boolean rather than the primitive boolean that orgRoleNameExists uses.
	 */
	public Boolean hasPermissionsForPerson(final long personId, final String permissionName);

    public int countRecipientsWithoutUuids();

    /**
     * Takes a maximum and a sleep interval as plain ints and returns an int.
     * countRecipientsWithoutUuids lets a caller compare the remaining count before and after a
     * run.
     */
    public int addUuidToRecipients(int max, int sleepInterval);

}
