/*
 * Represents a named, described set of Permission objects with an optional license tie in ID. The
 * permissions collection is created lazily as a HashSet by getPermissions, and every add, remove
 * and lookup goes through that getter, so those methods never see a null collection. The sorted
 * and filtered views are fresh lists copied from it, and clone gives the copy its own collection
 * holding the same permission objects.
 */
package com.mitebex.apex.access;

import com.mitebex.apex.exceptions.AlarmPointCouldNotRemoveException;
import com.mitebex.apex.model.AlarmPointAuditableModelObject;
import com.mitebex.apex.model.AlarmPointModelObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

/**
 * An aggregation of {@link Permission}s making up a role that can be assigned
 * to an {@link AdministrativeGroup}.
 */
public class RoleImpl extends AlarmPointAuditableModelObject implements Role {

	/**
	 * The UID for this class.
	 */
	private static final long serialVersionUID = -5358086632863509953L;

	/**
	 * The name of this role.
	 */
	private String name;

	/**
	 * The description of what permissions this role encompasses.
	 */
	private String description;

	/**
	 * This role's permissions.
	 */
	private Collection<Permission> permissions;

	/**
	 * The License tie in ID.
	 */
	private Integer licenseTieInId;

	@Override
	public boolean isNew() {
		return getId() == 0;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public void setName(String name) {
		// The length check runs before the field is assigned, with 100 as the upper limit.
		checkLength("Name", name, null, 100);
		this.name = name;
	}

	@Override
	public boolean isSystemRole() {
		// The match is exact and case-sensitive against the four SYSTEM_ROLE_NAMES, so a role
		// named "super" is not a system role.
		for (String systemRoleName: SYSTEM_ROLE_NAMES) {
			if (systemRoleName.equals(getName())) {
				return true;
			}
		}

		return false;
	}

	@Override
	public String getDescription() {
		return description;
	}

	@Override
	public void setDescription(String description) {
		checkLength("Description", description, null, 200);
		this.description = description;
	}

	@Override
	public Integer getLicenseTieInId() {
		return licenseTieInId;
	}

	@Override
	public void setLicenseTieInId(Integer licenseTieInId) {
		this.licenseTieInId = licenseTieInId;
	}

	@Override
	public boolean isLicensed() {
		// Both null and 0 count as unlicensed; for example, a tie in ID of 0 gives false and 5
		// gives true.
		return getLicenseTieInId() != null && getLicenseTieInId() != 0;
	}

	@Override
	public Collection<Permission> getPermissions() {
		// Lazy creation also covers an earlier setPermissions(null): the next call installs a new
		// empty set.
		if (permissions == null) {
			setPermissions(new HashSet<Permission>());
		}

		return this.permissions;
	}

    @Override
    public List<Permission> getSortedPermissions() {
        // Sorting a copy leaves the order of the stored collection untouched.
        ArrayList<Permission> sortedPermissions = new ArrayList<Permission>(getPermissions());
        Collections.sort(sortedPermissions, PermissionImpl.getPermissionDescriptionComparator());
        return sortedPermissions;
    }

    @Override
    public List<Permission> getFilteredPermissions() {
        List<Permission> filteredPermissions = new ArrayList<Permission>();
        // Iterating the sorted list keeps the description order in the filtered result.
        for (Permission permission : getSortedPermissions()) {
            if (permission.isVisible()) {
                filteredPermissions.add(permission);
            }
        }
        return filteredPermissions;
    }

    @Override
	public void setPermissions(Collection<Permission> permissionList) {
		// The given collection is stored as is, not copied, so later changes the caller makes to
		// it show up in this role.
		this.permissions = permissionList;
	}

    @Override
	public void addPermission(Permission permission) {
		getPermissions().add(permission);
	}

    @Override
	public void removePermission(Permission permission) {
		getPermissions().remove(permission);
	}

    @Override
	public void removePermissions(Long[] permissionIds) {
		// A null array throws, while an empty array removes nothing.
		if (permissionIds == null) {
			throw new AlarmPointCouldNotRemoveException("Nothing to remove!");
		}

		for (Long permissionId: permissionIds) {
			// The scan restarts for each ID and stops after the first match, so each array entry
			// removes at most one permission.
			for (Iterator<Permission> iter = getPermissions().iterator(); iter.hasNext();) {
				if (iter.next().getId() == permissionId) {
					iter.remove();
					break;
				}
			}
		}
	}

	@Override
	public boolean containsPermission(Permission permission) {
		Collection<Permission> perms = getPermissions();
		return perms.contains(permission);
	}

	@Override
	public boolean hasPermission(String permissionName) {
		// The lookup is done by name through getPermission, so the match follows that method's
		// rules.
		Permission perm = getPermission(permissionName);
		return perm != null;
	}

	@Override
	public Permission getPermission(String permissionName) {
		// The scan is linear with exact, case-sensitive name equality, and the first match is
		// returned.
		for (Permission currPerm: getPermissions()) {
			if (currPerm.getName().equals(permissionName)) {
				return currPerm;
			}
		}

		return null;
	}

	@Override
	protected Class<? extends AlarmPointModelObject> getModelClass() {
		return RoleImpl.class;
	}

    @Override
    public int compareTo(Role o) {
        // Ordering is by name, ignoring case, so "User" and "user" compare as equal.
        return getName().compareToIgnoreCase(o.getName());
    }
    
    /**
     * Clones this object; the clone gets its own copy of the permissions
     * collection, holding the same permission objects.
     * @return A clone of this object.
     * @throws CloneNotSupportedException May be thrown in the implementation of
     *         children.
     */
    @Override
    protected Role clone() throws CloneNotSupportedException {
        // Clone ourselves.
        RoleImpl clone = (RoleImpl) super.clone();

        // Copy the permissions collection.
        Collection<Permission> oldPermissions = getPermissions();
        // A new set is needed here; the superclass clone alone would leave both objects sharing
        // one collection.
        clone.permissions = new HashSet<Permission>(oldPermissions);

        // Return our populated clone.
        return clone;
    }

}
