package com.mitebex.apex.access;

import java.util.Collection;
import java.util.List;

/**
 * Roles group a set of {@link Permission}s.
 * <p>
 * Instead of granting or denying single permissions, permissions are grouped
 * into roles, which are then assigned as a whole.
 */
public interface Role extends Comparable<Role> {

	/**
	 * These are the exact names that isSystemRole and the group's hasSystemRole match against; the
	 * comparison is case-sensitive.
	 */
	String ROLE_NAME_SUPER_ADMIN = "SUPER";
	String ROLE_NAME_COMPANY_ADMIN = "COMPANY";
	String ROLE_NAME_USER = "USER";
	String ROLE_NAME_STAKEHOLDER = "STAKEHOLDER";
	String ROLE_NAME_SERVICE_PROVIDER_SUPPORT = "Service Provider Support";
	String ROLE_NAME_READ_ONLY_USER = "Read-only User";
	String ROLE_NAME_COMM_ADMINISTRATOR = "Communication Administrator";
	/**
	 * SUPER, COMPANY, USER and STAKEHOLDER count as system roles; the other role names above are
	 * not in this list.
	 */
	String[] SYSTEM_ROLE_NAMES = { ROLE_NAME_USER, ROLE_NAME_COMPANY_ADMIN, ROLE_NAME_SUPER_ADMIN, ROLE_NAME_STAKEHOLDER };

	/**
	 * Retrieves the ID of the role.
	 * @return The ID.
	 */
	long getId();

	/**
	 * Sets the ID of the role.
	 * @param id The ID.
	 */
	void setId(long id);

	/**
	 * Determines whether or not this role is new, and hence not stored in the
	 * database.
	 * @return True if this object is new; false otherwise.
	 */
	boolean isNew();

	/**
	 * Retrieves the name of the role.
	 * @return The name.
	 */
	String getName();

	/**
	 * Sets the name of the role.
	 * @param name The name.
	 */
	void setName(String name);

	/**
	 * Determines whether or not this is a system role.
	 * @return True if it is a system role; false otherwise.
	 */
	boolean isSystemRole();

	/**
	 * Retrieves the description of the role.
	 * @return The description.
	 */
	String getDescription();

	/**
	 * Sets the description of the role.
	 * @param description The description.
	 */
	void setDescription(String description);

	/**
	 * Retrieves the permissions of this role.
	 * @return The permissions to retrieve.
	 */
	Collection<Permission> getPermissions();

	/**
	 * Retrieves the permissions of this role, sorted by description.
	 * @return The permissions to retrieve, sorted by description.
	 */
	List<Permission> getSortedPermissions();

	/**
	 * Returns a sorted list of the permissions filtering out any permissions
	 * marked invisible. Note, the order of the permissions is still currently
	 * sorted.
	 * @return The filtered permissions to retrieve.
	 */
	List<Permission> getFilteredPermissions();

	/**
	 * Sets the permissions of this role.
	 * @param permissionList The permissions.
	 */
	void setPermissions(Collection<Permission> permissionList);

	/**
	 * Adds a permission to this role.
	 * @param permission The permission to add.
	 */
	void addPermission(Permission permission);

	/**
	 * Removes a permission from this role.
	 * @param permission The permission to remove.
	 */
	void removePermission(Permission permission);

	/**
	 * Removes permissions from this role based on IDs.
	 * @param permissionIds The permission IDs to remove.
	 */
	void removePermissions(Long[] permissionIds);

	/**
	 * Determines whether or not this role contains a permission.
	 * @param permission The permission to check for.
	 * @return True if this role contains the permission; false otherwise.
	 */
	boolean containsPermission(Permission permission);

	/**
	 * Determines whether or not this role has a permission.
	 * @param permissionName The permission name to check for.
	 * @return True if this role has the permission; false otherwise.
	 */
	boolean hasPermission(String permissionName);

	/**
	 * Retrieves a permission by name.
	 * @param permissionName The name of the permission.
	 * @return The desired permission; <code>null</code> if not found.
	 */
	Permission getPermission(String permissionName);

	/**
	 * Is this role licensed?
	 * @return True if this role is licensed; false otherwise.
	 */
	boolean isLicensed();

	/**
	 * @return true when the licence the item is tied to is among the given licence ids
	 */
	default boolean isLicensedBy(java.util.Collection<?> licenseIds) {
		return licenseIds != null && licenseIds.contains(getLicenseTieInId());
	}

	/**
	 * Retrieves the license tie in id
	 * @return the license tie in id
	 */
	Integer getLicenseTieInId();

	/**
	 * Sets the license tie in id
	 * @param licenseTieInId the license tie in id
	 */
	void setLicenseTieInId(Integer licenseTieInId);
}
