package com.mitebex.apex.access;

import com.mitebex.apex.AlarmPointObject;
import com.mitebex.foundation.type.Cacheable;

/**
 * Specifies that a particular {@link AdministrativeGroupPermission} has been given to a
 * specific {@link AdministrativeGroup}.  This means that anybody who is part of the
 * AdministrativeGroup associated with this grant is assumed to have the specified
 * AdministrativeGroupPermission on the target AdministrativeGroup.
 *
 * <p>AdministrativeGroupPermissionGrants may be saved and persisted to the database like
 * any other entity.
 *
 * @see AdministrativeGroupPermission
 * @see AdministrativeGroup
 */
public class AdministrativeGroupPermissionGrant extends AlarmPointObject implements Cacheable {
    /**
     * Fixed so serialized grants stay readable after the class changes.
     */
    private static final long serialVersionUID = -7287816417704064770L;

    private AdministrativeGroup targetAdminGroup;
    private AdministrativeGroupPermission permission;

    public AdministrativeGroupPermissionGrant() { /* no op */ }

    /**
     * @param agPermission   the type of permission being granted
     * @param targetAG the group on which the permission grants access
     */
    public AdministrativeGroupPermissionGrant(AdministrativeGroup targetAG, AdministrativeGroupPermission agPermission) {
        this();
        this.setTargetAdminGroup(targetAG);
        this.setPermission(agPermission);
    }

    public AdministrativeGroup getTargetAdminGroup() {
        return targetAdminGroup;
    }

    
    /**
     * Returns 0 rather than null when no target group is set, so callers cannot tell "unset" from
     * an id of 0.
     */
    public Long getTargetRoleId() {
        if (this.getTargetAdminGroup() != null) {
            return this.getTargetAdminGroup().getId();
        }
        return 0L;
    }

    public void setTargetAdminGroup(AdministrativeGroup targetAdminGroup) {
        this.targetAdminGroup = targetAdminGroup;
    }

    public AdministrativeGroupPermission getPermission() {
        return permission;
    }

    
    /**
     * Same rule as the target id: 0 when no permission is set.
     */
    public Long getPermissionId() {
        if (this.getPermission() != null) {
            return this.getPermission().getId();
        }
        return 0L;
    }

    
    /**
     * Empty string when no permission is set, so name comparisons never meet null here.
     */
    public String getPermissionName() {
        if (this.getPermission() != null) {
            return this.getPermission().getName();
        }
        return "";
    }

    public void setPermission(AdministrativeGroupPermission permission) {
        this.permission = permission;
    }

    /**
     * Null arguments give false, but a grant whose own target or permission is null throws
     * NullPointerException here.
     */
    public boolean hasAdminGroupPermission(AdministrativeGroup adminGroup, AdministrativeGroupPermission permission) {
        if (adminGroup == null || permission == null) {
            return false;
        }
        return this.getTargetAdminGroup().equals(adminGroup) &&
              this.getPermission().equals(permission);
    }

    /**
     * Case-sensitive name match; throws if this grant's permission is unset.
     */
    public boolean hasAdminGroupPermission(AdministrativeGroup adminGroup, String permissionName) {
        if (adminGroup == null || permissionName == null) {
            return false;
        }
        return this.getTargetAdminGroup().equals(adminGroup) &&
              this.getPermission().getName().equals(permissionName);
    }

    public boolean hasAdminGroupPermission(AdministrativeGroupPermissionGrant permGrant) {
        // Equality is by target group and permission only, so two unsaved grants with the same
        // pair count as the same grant.
        return permGrant != null && this.equals(permGrant);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof AdministrativeGroupPermissionGrant)) return false;

        AdministrativeGroupPermissionGrant that = (AdministrativeGroupPermissionGrant) o;

        // Null-aware field comparison: two null fields count as equal.
        if (permission != null ? !permission.equals(that.permission) : that.permission != null) return false;
        return !(targetAdminGroup != null ? !targetAdminGroup.equals(that.targetAdminGroup) : that.targetAdminGroup != null);

    }

    @Override
    public int hashCode() {
        // Uses the same two fields as equals, so grants stay consistent in hash sets.
        int result = targetAdminGroup != null ? targetAdminGroup.hashCode() : 0;
        result = 31 * result + (permission != null ? permission.hashCode() : 0);
        return result;
    }
}
