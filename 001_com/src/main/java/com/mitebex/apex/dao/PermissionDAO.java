package com.mitebex.apex.dao;

import com.mitebex.apex.access.Permission;

import java.util.List;

/**
 * Data access object for permissions and for checking role and person permissions.
 */
public interface PermissionDAO {

    /**
     * Looks up a permission by id.
     */
    Permission getPermission( long permissionId );
    
    /**
     * Returns all permissions.
     */
    List<Permission> getPermissions();
    
    /**
     * Returns a filtered subset of permissions; the filter rule is not visible in this interface.
     */
    List<Permission> getFilteredPermissions();
    
    /**
     * Saves or updates a permission.
     */
    void saveOrUpdate( Permission domain );

    /**
     * Get all permissions belonging to a role
     * @param roleId The ID of the role
     * @return List of all permissions belonging to a role
     */
    List<Permission> getPermissionsForRole(long roleId);

    /**
     * Get all permissions belonging to a person
     * @param personId The ID of the person
     * @return List of all permissions belonging to a person
     */
    List<Permission> getPermissionsForPerson(long personId);

    /**
     * Check whether the person has access to all of the permission(s) specified.
     * @param personId The ID of the Person to look up permission(s) for
     * @param permissionsCsv A comma-delimited collection of Permission names to check for
     * @return true if the person has all of the permission(s), otherwise false
     */
    Boolean hasPermissionsForPerson(long personId, String permissionsCsv);
}
