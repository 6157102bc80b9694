package com.mitebex.apex.access;

import com.mitebex.apex.model.AlarmPointModelObject;
import com.mitebex.apex.model.location.Organization;
import com.quabelor.revisions.AuditServiceRevisionableChangeCaptureObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.UUID;

import org.apache.commons.lang.ObjectUtils;

/**
 * The default implementation of {@link com.mitebex.apex.access.AdministrativeGroup}.
 */
public class DefaultAdministrativeGroupImpl extends StandardAdministrativeGroupImpl implements AuditServiceRevisionableChangeCaptureObject {
	private static final long serialVersionUID = -8283292986478632991L;

	private Organization organization;

    // Audit service change capture fields.
	//
	private UUID orgUuid;
	/**
	 * Audit change-capture value, held apart from the organization object.
	 */
	private UUID updatedByUuid;

	public Organization getOrganization() {
		return organization;
	}

	public void setOrganization(Organization organization) {
		this.organization = organization;
	}


	public UUID getOrgUuid() {
		return orgUuid;
	}

	public void setOrgUuid(UUID orgUuid) {
		this.orgUuid = orgUuid;
	}

	public UUID getUpdatedByUuid() {
		return updatedByUuid;
	}

	public void setUpdatedByUuid(UUID updatedByUuid) {
		this.updatedByUuid = updatedByUuid;
	}

	/**
	 * Null when roles are null, otherwise the union; for example roles granting {A,B} and {B,C}
	 * give {A,B,C}.
	 */
	public Collection<Permission> getAllSystemPermissions() {
		if (this.getRoles() == null) {
			return null;
		}

		Collection<Permission> allPermissions = new HashSet<>();

		// Get the union of all of the system permissions that are represented by this object's roles.
		//
		for (Role role : this.getRoles()) {
			allPermissions.addAll(role.getPermissions());
		}

		return allPermissions;
	}

	public boolean hasSystemPermission(String systemPermissionName) {
		// The union is built twice per call, once for the null check and once for the loop.
		if (this.getAllSystemPermissions() == null) {
			return false;
		}

		// Look for a case-sensitive match for the provided permission name.
		//
		for (Permission permission : this.getAllSystemPermissions()) {
			if (permission.getName().equals(systemPermissionName)) {
				return true;
			}
		}

		return false;
	}

	public boolean hasSystemRole(String systemRoleName) {
		if (this.getRoles() == null) {
			return false;
		}

		// Look for a matching role name.
		//
		for (Role role : this.getRoles()) {
			// Exact, case-sensitive match; a role with a null name throws here.
			if (role.getName().equals(systemRoleName)) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Role names are the fixed strings "SUPER", "COMPANY" and "STAKEHOLDER".
	 */
	public boolean isSuperAdmin() {
		return this.hasSystemRole("SUPER");
	}

	public boolean isCompanyAdmin() {
		return this.hasSystemRole("COMPANY");
	}

	public boolean isUser() {
		// A stakeholder with no admin role also counts as a user.
		return !this.isSuperAdmin() && !this.isCompanyAdmin();
	}

	public boolean isStakeholder() {
		return this.hasSystemRole("STAKEHOLDER");
	}

	public void purgePermissionGrants() {
		this.getPermissionGrants().clear();
	}

	public void purgeOtherPermissionGrants() {
		// Only remove permissions set for other admin groups (not for self)
		Iterator<AdministrativeGroupPermissionGrant> iter = this.getPermissionGrants().iterator();
		while (iter.hasNext())  {
			AdministrativeGroupPermissionGrant permGrant = (AdministrativeGroupPermissionGrant)iter.next();
			// Comparison uses this group's equals; a grant with a null target throws.
			if (!permGrant.getTargetAdminGroup().equals(this)) {
				iter.remove();
			}
		}
	}

	public void purgePermissionGrantsForRole(AdministrativeGroup role) {
		Iterator<AdministrativeGroupPermissionGrant> iter = this.getPermissionGrants().iterator();
		while (iter.hasNext())  {
			AdministrativeGroupPermissionGrant permGrant = (AdministrativeGroupPermissionGrant)iter.next();
			if (permGrant.getTargetAdminGroup().equals(role)) {
				iter.remove();
			}
		}
	}

	public Collection<AdministrativeGroup> getAdministrativeGroups() {
		// A set, so several grants on one target give one entry.
		Collection<AdministrativeGroup> adminGroups = new HashSet<>();
		for (AdministrativeGroupPermissionGrant permGrant : this.getPermissionGrants()) {
			adminGroups.add(permGrant.getTargetAdminGroup());
		}
		return adminGroups;
	}

	/**
	 * Returns a Collection of all of the permissions assigned for the specified targetGroup
	 * @param targetGroup the <tt>AdministrativeGroup</tt> for which permissions are sought
	 */
	public Collection<AdministrativeGroupPermission> getPermissionsForTarget(AdministrativeGroup targetGroup) {
		// Null target gives null, not an empty collection.
		if (targetGroup == null) return null;

		Collection<AdministrativeGroupPermission> perms = new HashSet<>();
		for (AdministrativeGroupPermissionGrant permGrant : this.getPermissionGrants()) {
			if (permGrant.getTargetAdminGroup().equals(targetGroup)) perms.add(permGrant.getPermission());
		}
		return perms;
	}

	public boolean hasAdminGroupPermission(AdministrativeGroup targetGroup, String permissionName) {
		// With no grants this is always false, even when this group outranks the target; the rank
		// shortcut is checked only inside the loop.
		for (AdministrativeGroupPermissionGrant permGrant : this.getPermissionGrants()) {
			if (permGrant.hasAdminGroupPermission(targetGroup, permissionName)
					|| this.isOfHigherPermissionThan(targetGroup)) {
				return true;
			}
		}
		return false;
	}

	public boolean hasAdminGroupPermission(Collection<AdministrativeGroup> targetRoles, String permissionName) {
		if (targetRoles == null) { return false; }
		for (AdministrativeGroup role : targetRoles) {
			if (this.hasAdminGroupPermission(role, permissionName)) {
				return true;
			}
		}
		return false;
	}

	public Collection<AdministrativeGroup> getAdminGroupsWithPermission(Collection<AdministrativeGroup> targetRoles, String permissionName) {
		// Null input gives an empty set, but a filled result is a list in input order.
		if (targetRoles == null) { return new HashSet<>(); }

		Collection<AdministrativeGroup> allowableRoles = new ArrayList<>();

		for (AdministrativeGroup role : targetRoles) {
			if (this.hasAdminGroupPermission(role, permissionName)) {
				allowableRoles.add(role);
			}
		}
		return allowableRoles;
	}

	public boolean hasAdminGroupPermission(AdministrativeGroupPermissionGrant permGrant) {
		// If the current AG belongs to a higher permission role, automatically
		// give them permission to do everything on the lower AGs.
		//
		boolean returnValue = this.isOfHigherPermissionThan(((AdministrativeGroupPermissionGrant)permGrant).getTargetAdminGroup());
		return returnValue || this.getPermissionGrants().contains(permGrant);
	}

	public boolean hasAdminGroupPermission(AdministrativeGroup targetAdminGroup, AdministrativeGroupPermission permission) {
		// A null permission throws; matching is by name only.
		return this.hasAdminGroupPermission(targetAdminGroup, permission.getName());
	}

	public boolean hasAdminGroupPermission(Collection<AdministrativeGroup> targetRoles, AdministrativeGroupPermission permission) {
		if (targetRoles == null) { return false; }

		for (AdministrativeGroup role : targetRoles) {
			if (this.hasAdminGroupPermission(role, permission)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Like the other per-action checks, rank is tested outside the grant loop, so it applies even
	 * when this group holds no grants.
	 */
	public boolean hasUseAdminGroupPermission(AdministrativeGroup targetAdminGroup) {
		// check if the user is on a higher AG than the targetAdminGroup OR
		// the user has explicit permission to use the object
		//
		return this.isOfHigherPermissionThan(targetAdminGroup) ||
			   this.hasAdminGroupPermission(targetAdminGroup, "Use Person");
	}

	public boolean hasUseAdminGroupPermission(Collection<AdministrativeGroup> targetRoles) {
		if (targetRoles == null) { return false; }

		for (AdministrativeGroup role : targetRoles) {
			if (this.hasUseAdminGroupPermission(role)) {
				return true;
			}
		}
		return false;
	}

	public boolean hasViewAdminGroupPermission(AdministrativeGroup targetAdminGroup) {
		// check if viewer is on a higher AG than the targetAdminGroup OR
		// the viewer has explicit permission to view the object
		//
		return this.isOfHigherPermissionThan(targetAdminGroup) ||
			   this.hasAdminGroupPermission(targetAdminGroup, "View Person");
	}

	public boolean hasViewAdminGroupPermission(Collection<AdministrativeGroup> targetRoles) {
		if (targetRoles == null) { return false; }

		for (AdministrativeGroup role : targetRoles) {
			if (this.hasViewAdminGroupPermission(role)) {
				return true;
			}
		}
		return false;
	}

	public boolean hasEditAdminGroupPermission(AdministrativeGroup targetAdminGroup) {
		// check if the user is on a higher AG than the targetAdminGroup OR
		// the user has explicit permission to edit the object
		//
		return this.isOfHigherPermissionThan(targetAdminGroup) ||
			   this.hasAdminGroupPermission(targetAdminGroup, "Edit Person");
	}

	public boolean hasEditAdminGroupPermission(Collection<AdministrativeGroup> targetRoles) {
		if (targetRoles == null) { return false; }

		for (AdministrativeGroup role : targetRoles) {
			if (this.hasEditAdminGroupPermission(role)) {
				return true;
			}
		}
		return false;
	}

	public boolean hasDeleteAdminGroupPermission(AdministrativeGroup targetAdminGroup) {
		// check if the user is on a higher AG than the targetAdminGroup OR
		// the user has explicit permission to delete the object
		//
		return this.isOfHigherPermissionThan(targetAdminGroup) ||
			   this.hasAdminGroupPermission(targetAdminGroup, "Delete Person");
	}

	public boolean hasDeleteAdminGroupPermission(Collection<AdministrativeGroup> targetRoles) {
		if (targetRoles == null) { return false; }

		for (AdministrativeGroup role : targetRoles) {
			if (this.hasDeleteAdminGroupPermission(role)) {
				return true;
			}
		}
		return false;
	}

	public boolean hasManageSubscriptionsAdminGroupPermission(AdministrativeGroup targetAdminGroup) {
		// check if the user is on a higher AG than the targetAdminGroup OR
		// the user has explicit permission to manage subscriptions of the object
		//
		return this.isOfHigherPermissionThan(targetAdminGroup) ||
			   this.hasAdminGroupPermission(targetAdminGroup, "Manage Subscriptions");
	}

	public boolean hasManageSubscriptionsAdminGroupPermission(Collection<AdministrativeGroup> targetRoles) {
		if (targetRoles == null) { return false; }

		for (AdministrativeGroup role : targetRoles) {
			if (this.hasManageSubscriptionsAdminGroupPermission(role)) {
				return true;
			}
		}
		return false;
	}

	public boolean isOfHigherPermissionThan(AdministrativeGroup administrativeGroup) {
		// A null group throws here.
		return (this.isSuperAdmin() && administrativeGroup.isCompanyAdmin()) ||
		       (this.isCompanyAdmin() && administrativeGroup.isUser());
	}

	public boolean isNew() {
		// Relies on unsaved groups having id 0.
		return this.getId() == 0;
	}

	/**
	 * Returns the targets of grants with this permission name, not groups holding a permission on
	 * this group.
	 */
	public Collection<AdministrativeGroup> getAdminGroupsWithPermission(String permissionName) {
		Collection<AdministrativeGroup> adminGroups = new HashSet<>();
		for (AdministrativeGroupPermissionGrant permGrant : this.getPermissionGrants()) {
			if (permGrant.getPermissionName().equals(permissionName)) {
				adminGroups.add(permGrant.getTargetAdminGroup());
			}
		}
		return adminGroups;
	}

	public Collection<AdministrativeGroup> getManagedSubscriptionAdminGroups() {
		return this.getAdminGroupsWithPermission("Manage Subscriptions");
	}

	@Override
	protected Class<? extends AlarmPointModelObject> getModelClass() {
		return DefaultAdministrativeGroupImpl.class;
	}

	@Override
	protected boolean unsavedEquals(AlarmPointModelObject that) {
		// Identity for unsaved groups is the name and organization pair.
		if (!(that instanceof DefaultAdministrativeGroupImpl)) return false;

		DefaultAdministrativeGroupImpl other = (DefaultAdministrativeGroupImpl)that;
		return ObjectUtils.equals(this.getName(), other.getName()) &&
				ObjectUtils.equals(this.getOrganization(), other.getOrganization());
	}

	@Override
	protected int unsavedHashCode() {
		// Hashed over the same fields as unsavedEquals.
		String name = this.getName();
		int result = name == null ? 0  : name.hashCode();
		Organization org = this.getOrganization();
		result = 31 * result + (org != null ? org.hashCode() : 0);
		return result;
	}

	public int compareTo(AdministrativeGroup o) {
		// Case-insensitive order; a null name throws, and groups differing only in case compare as
		// 0.
		return this.getName().compareToIgnoreCase(o.getName());
	}
}
