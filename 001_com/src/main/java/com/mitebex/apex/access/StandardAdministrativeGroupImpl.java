/*
 * Models an administrative group that holds Role objects and permission grants over other
 * administrative groups. System permissions are the union of the permissions of all its roles, and
 * the system role names SUPER and COMPANY fix its rank. The per-target checks (use, view, edit,
 * delete, manage subscriptions) each pass if either of two tests holds. One test is a rank
 * shortcut in isOfHigherPermissionThan. The other is a named grant matched by
 * hasAdminGroupPermission. The roles collection may stay null, and each reader checks for that.
 * The grants collection is created on first access.
 */
package com.mitebex.apex.access;

import com.mitebex.apex.exceptions.AlarmPointInvalidPropertyException;
import com.mitebex.apex.model.AlarmPointAuditableModelObject;
import com.mitebex.apex.model.AlarmPointModelObject;
import com.mitebex.apex.model.location.Organization;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.UUID;

import org.apache.commons.lang.ObjectUtils;

/**
 * Implementation of {@link AdministrativeGroup}. An administrative group identifies a
 * collection of {@link Role}s; the system permissions of the group are the permissions
 * of its roles. Permission grants give the group permissions over other
 * administrative groups.
 */
public class StandardAdministrativeGroupImpl extends AlarmPointAuditableModelObject implements AdministrativeGroup {

    /**
     * Serial UID.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Name.
     */
    private String name;

    /**
     * Description.
     */
    private String description;

    /**
     * The group's UUID.
     */
    private String uuid = UUID.randomUUID().toString();

    /**
     * The roles.
     */
    private Collection<Role> roles;

    /**
     * The permission grants.
     */
    private Collection<AdministrativeGroupPermissionGrant> permissionGrants;

    /**
     * The licensing ID.
     */
    private Integer licenseTieInId;

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void setName(String name) {
        // The length check runs before the field is assigned, with 100 as the limit; the
        // description uses 250.
        checkLength("Name", name, null, 100);
        this.name = name;
    }

    @Override
    public String getDescription() {
        return description;
    }

    @Override
    public void setDescription(String description) {
        checkLength("Description", description, null, 250);
        this.description = description;
    }

    @Override
    public String getUuid() {
        // A random UUID string is assigned at construction; setUuid replaces it, for example with
        // a stored value.
        return this.uuid;
    }

    @Override
    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    @Override
    public Integer getLicenseTieInId() {
        return this.licenseTieInId;
    }

    /**
     * Sets the licensing tie in ID.
     * @param licenseTieInId The ID to set.
     */
    public void setLicenseTieInId(Integer licenseTieInId) {
        this.licenseTieInId = licenseTieInId;
    }

    @Override
    public boolean isLicensed() {
        // Both null and 0 count as unlicensed.
        return getLicenseTieInId() != null && getLicenseTieInId() != 0;
    }

    @Override
    public Organization getOrganization() {
        // This group type has no organization: both accessors throw instead of returning or
        // storing a value.
        throw new AlarmPointInvalidPropertyException();
    }

    @Override
    public void setOrganization(Organization organization) {
        throw new AlarmPointInvalidPropertyException();
    }

    @Override
    public Collection<Role> getRoles() {
        // This may return null, because roles are not created lazily here, unlike permission
        // grants.
        return this.roles;
    }

    @Override
    public void setRoles(Collection<Role> roles) {
        this.roles = roles;
    }

    @Override
    public boolean hasRole(Role role) {
        if (getRoles() == null) {
            return false;
        }
        return getRoles().contains(role);
    }

    @Override
    public void addRole(Role role) {
        if (getRoles() == null) {
            // The roles set is created on the first add; duplicates are then ignored by the
            // HashSet.
            setRoles(new HashSet<Role>());
        }
        getRoles().add(role);
    }

    @Override
    public Collection<Permission> getAllSystemPermissions() {
        if (getRoles() == null) {
            // A null result means no roles collection was ever set, which differs from an empty
            // result for a group with roles but no permissions.
            return null;
        }

        // A permission held by two roles appears once, because the result is a set.
        Collection<Permission> allPermissions = new HashSet<Permission>();
        for (Role role: getRoles()) {
            allPermissions.addAll(role.getPermissions());
        }
        return allPermissions;
    }

    @Override
    public boolean hasSystemPermission(String systemPermissionName) {
        // Each call to getAllSystemPermissions builds a new set, and this method makes two such
        // calls.
        if (getAllSystemPermissions() == null) {
            return false;
        }
        for (Permission permission: getAllSystemPermissions()) {
            if (permission.getName().equals(systemPermissionName)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean hasSystemRole(String systemRoleName) {
        if (getRoles() == null) {
            return false;
        }
        for (Role role: getRoles()) {
            // The comparison is exact and case-sensitive against each role's name.
            if (role.getName().equals(systemRoleName)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean isSuperAdmin() {
        return hasSystemRole(Role.ROLE_NAME_SUPER_ADMIN);
    }

    @Override
    public boolean isCompanyAdmin() {
        return hasSystemRole(Role.ROLE_NAME_COMPANY_ADMIN);
    }

    @Override
    public boolean isUser() {
        // This is the complement of the two admin checks, so a group holding only STAKEHOLDER, or
        // no roles at all, counts as a user.
        return (!isSuperAdmin() && !isCompanyAdmin());
    }

    @Override
    public boolean isStakeholder() {
        return hasSystemRole(Role.ROLE_NAME_STAKEHOLDER);
    }

    @Override
    public Collection<AdministrativeGroupPermissionGrant> getPermissionGrants() {
        if (permissionGrants == null) {
            // The grants set is created on first access, so the grant methods below never see
            // null.
            setPermissionGrants(new HashSet<AdministrativeGroupPermissionGrant>());
        }
        return permissionGrants;
    }

    @Override
    public void setPermissionGrants(Collection<AdministrativeGroupPermissionGrant> permGrants) {
        this.permissionGrants = permGrants;
    }

    @Override
    public void addPermissionGrant(AdministrativeGroupPermissionGrant permissionGrant) {
        // The contains check keeps duplicates out even when setPermissionGrants installed a
        // collection type that allows them.
        if (!getPermissionGrants().contains(permissionGrant)) {
            getPermissionGrants().add(permissionGrant);
        }
    }

    @Override
    public void removePermissionGrant(AdministrativeGroupPermissionGrant permGrant) {
        if (permGrant != null) {
            getPermissionGrants().remove(permGrant);
        }
    }

    @Override
    public void purgePermissionGrants() {
        getPermissionGrants().clear();
    }

    @Override
    public void purgeOtherPermissionGrants() {
        for (Iterator<AdministrativeGroupPermissionGrant> iter = getPermissionGrants().iterator(); iter.hasNext();) {
            // Only grants that target this group itself survive.
            if (!iter.next().getTargetAdminGroup().equals(this)) {
                iter.remove();
            }
        }
    }

    @Override
    public void purgePermissionGrantsForRole(AdministrativeGroup role) {
        for (Iterator<AdministrativeGroupPermissionGrant> iter = getPermissionGrants().iterator(); iter.hasNext();) {
            // This removes every grant whose target equals the given group, whatever permission
            // the grant carries.
            if (iter.next().getTargetAdminGroup().equals(role)) {
                iter.remove();
            }
        }
    }

    @Override
    public Collection<AdministrativeGroup> getAdministrativeGroups() {
        // Each target appears once even when several grants point at it.
        Collection<AdministrativeGroup> adminGroups = new java.util.HashSet<AdministrativeGroup>();
        for (AdministrativeGroupPermissionGrant permGrant: getPermissionGrants()) {
            adminGroups.add(permGrant.getTargetAdminGroup());
        }
        return adminGroups;
    }

    public Collection<AdministrativeGroupPermission> getPermissionsForTarget(AdministrativeGroup targetGroup) {
        // A null target gives null, while a target with no grants gives an empty set.
        if (targetGroup == null) {
            return null;
        }

        Collection<AdministrativeGroupPermission> perms = new java.util.HashSet<AdministrativeGroupPermission>();
        for (AdministrativeGroupPermissionGrant permGrant: getPermissionGrants()) {
            if (permGrant.getTargetAdminGroup().equals(targetGroup)) {
                perms.add(permGrant.getPermission());
            }
        }
        return perms;
    }

    @Override
    public boolean hasAdminGroupPermission(AdministrativeGroup targetGroup, String permissionName) {
        for (AdministrativeGroupPermissionGrant permGrant: getPermissionGrants()) {
            // Each grant can pass through its own hasAdminGroupPermission match or through the
            // rank shortcut against the target.
            if (permGrant.hasAdminGroupPermission(targetGroup, permissionName) || isOfHigherPermissionThan(targetGroup)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean hasAdminGroupPermission(Collection<AdministrativeGroup> targetRoles, String permissionName) {
        if (targetRoles == null) {
            return false;
        }

        for (AdministrativeGroup role: targetRoles) {
            if (hasAdminGroupPermission(role, permissionName)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public Collection<AdministrativeGroup> getAdminGroupsWithPermission(Collection<AdministrativeGroup> targetRoles, String permissionName) {
        if (targetRoles == null) {
            // A null input gives an empty set, while other input gives a list in the iteration
            // order of targetRoles.
            return new HashSet<AdministrativeGroup>();
        }

        Collection<AdministrativeGroup> allowableRoles = new ArrayList<AdministrativeGroup>();
        for (AdministrativeGroup role: targetRoles) {
            if (hasAdminGroupPermission(role, permissionName)) {
                allowableRoles.add(role);
            }
        }
        return allowableRoles;
    }

    @Override
    public boolean hasAdminGroupPermission(AdministrativeGroupPermissionGrant permGrant) {
        // The rank check runs first; after that, the grant must be present in this group's grants
        // by equality.
        boolean returnValue = isOfHigherPermissionThan(permGrant.getTargetAdminGroup());

        return returnValue || getPermissionGrants().contains(permGrant);
    }

    @Override
    public boolean hasAdminGroupPermission(AdministrativeGroup targetAdminGroup, AdministrativeGroupPermission permission) {
        // The permission's name is used, so the check follows the string-based overload.
        return hasAdminGroupPermission(targetAdminGroup, permission.getName());
    }

    @Override
    public boolean hasAdminGroupPermission(Collection<AdministrativeGroup> targetRoles, AdministrativeGroupPermission permission) {
        if (targetRoles == null) {
            return false;
        }

        for (AdministrativeGroup role: targetRoles) {
            if (hasAdminGroupPermission(role, permission)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean hasUseAdminGroupPermission(AdministrativeGroup targetAdminGroup) {
        // For example, a company admin group asking about a plain user group passes on rank alone,
        // without a "Use Person" grant.
        return isOfHigherPermissionThan(targetAdminGroup) || hasAdminGroupPermission(targetAdminGroup, "Use Person");
    }

    @Override
    public boolean hasUseAdminGroupPermission(Collection<AdministrativeGroup> targetRoles) {
        if (targetRoles == null) {
            return false;
        }

        for (AdministrativeGroup role: targetRoles) {
            if (hasUseAdminGroupPermission(role)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean hasViewAdminGroupPermission(AdministrativeGroup targetAdminGroup) {
        // An outranked target is viewable without any "View Person" grant.
        if (isOfHigherPermissionThan(targetAdminGroup)) {
            return true;
        }

        return hasAdminGroupPermission(targetAdminGroup, "View Person");
    }

    @Override
    public boolean hasViewAdminGroupPermission(Collection<AdministrativeGroup> targetRoles) {
        if (targetRoles == null) {
            return false;
        }

        for (AdministrativeGroup role: targetRoles) {
            if (hasViewAdminGroupPermission(role)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean hasEditAdminGroupPermission(AdministrativeGroup targetAdminGroup) {
        // Either the rank shortcut or an "Edit Person" grant is enough.
        return isOfHigherPermissionThan(targetAdminGroup) || hasAdminGroupPermission(targetAdminGroup, "Edit Person");
    }

    @Override
    public boolean hasEditAdminGroupPermission(Collection<AdministrativeGroup> targetRoles) {
        if (targetRoles == null) {
            return false;
        }

        for (AdministrativeGroup role: targetRoles) {
            if (hasEditAdminGroupPermission(role)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean hasDeleteAdminGroupPermission(AdministrativeGroup targetAdminGroup) {
        // Either the rank shortcut or a "Delete Person" grant is enough.
        return isOfHigherPermissionThan(targetAdminGroup) || hasAdminGroupPermission(targetAdminGroup, "Delete Person");
    }

    @Override
    public boolean hasDeleteAdminGroupPermission(Collection<AdministrativeGroup> targetRoles) {
        if (targetRoles == null) {
            return false;
        }

        for (AdministrativeGroup role: targetRoles) {
            if (hasDeleteAdminGroupPermission(role)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean hasManageSubscriptionsAdminGroupPermission(AdministrativeGroup targetAdminGroup) {
        // The same string is used by getManagedSubscriptionAdminGroups below.
        return isOfHigherPermissionThan(targetAdminGroup) || hasAdminGroupPermission(targetAdminGroup, "Manage Subscriptions");
    }

    @Override
    public boolean hasManageSubscriptionsAdminGroupPermission(Collection<AdministrativeGroup> targetRoles) {
        if (targetRoles == null) {
            return false;
        }

        for (AdministrativeGroup role: targetRoles) {
            if (hasManageSubscriptionsAdminGroupPermission(role)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean isOfHigherPermissionThan(AdministrativeGroup administrativeGroup) {
        // There are only two rank steps: SUPER outranks a company admin target, and COMPANY
        // outranks a user target. A group holding only SUPER checked against a group holding only
        // USER fails both clauses and gives false.
        return (isSuperAdmin() && administrativeGroup.isCompanyAdmin())
                || (isCompanyAdmin() && administrativeGroup.isUser());
    }

    @Override
    public boolean isNew() {
        return getId() == 0;
    }

    @Override
    public Collection<AdministrativeGroup> getAdminGroupsWithPermission(String permissionName) {
        Collection<AdministrativeGroup> adminGroups = new HashSet<AdministrativeGroup>();
        for (AdministrativeGroupPermissionGrant permGrant: getPermissionGrants()) {
            // Unlike the checks above, this matches on the grant's permission name only, with no
            // rank shortcut.
            if (permGrant.getPermissionName().equals(permissionName)) {
                adminGroups.add(permGrant.getTargetAdminGroup());
            }
        }
        return adminGroups;
    }

    @Override
    public Collection<AdministrativeGroup> getManagedSubscriptionAdminGroups() {
        // This lists only the targets named by explicit "Manage Subscriptions" grants.
        return getAdminGroupsWithPermission("Manage Subscriptions");
    }

    @Override
    protected Class<? extends AlarmPointModelObject> getModelClass() {
        return StandardAdministrativeGroupImpl.class;
    }

    /**
     * Compares unsaved groups by name.
     * @param that the other object
     * @return the result
     */
    @Override
    protected boolean unsavedEquals(AlarmPointModelObject that) {
        if (!(that instanceof StandardAdministrativeGroupImpl)) {
            return false;
        }

        StandardAdministrativeGroupImpl other = (StandardAdministrativeGroupImpl) that;
        // Two unsaved groups with the same name, or both with a null name, are equal here.
        return ObjectUtils.equals(getName(), other.getName());
    }

    @Override
    protected int unsavedHashCode() {
        String name = getName();
        // A null name hashes to 0, and equal names give equal hashes, which keeps this consistent
        // with unsavedEquals.
        return name == null ? 0 : name.hashCode();
    }

    @Override
    public int compareTo(AdministrativeGroup o) {
        // Unlike RoleImpl, this ordering is case-sensitive.
        return getName().compareTo(o.getName());
    }
}
