package com.mitebex.apex.access;

import com.mitebex.apex.model.location.Organization;

import java.util.Collection;

/**
 * A user's administrative group(s) are the set of zero or more keys that are used to determine if
 * the user is allowed to access specific functionality or objects in the system.
 */
public interface AdministrativeGroup extends Comparable<AdministrativeGroup> {

    /**
     * Name of the group that carries no access; the constants below are compared against group
     * names, so renaming one breaks those checks.
     */
    String NO_ACCESS_NAME = "No Access User";
    String REST_WEB_SERVICE_NAME = "REST Web Service User";
    String WEB_SERVICE_USER        = "Web Service User";
    String SERVICE_PROVIDER_WS_USER = "Service Provider WS User";
    String SERVICE_PROVIDER_SUPPORT = "Service Provider Support";
    /**
     * Web service account groups listed together so they can be filtered out of group lists as a
     * set.
     */
    public static final String[] FILTERED_ADMIN_GROUPS = new String[] { WEB_SERVICE_USER, SERVICE_PROVIDER_WS_USER };
    String SCENARIO_ADMINSTRATOR = "Scenario Administrator";
    String SCENARIO_INITIATOR = "Scenario Initiator";
    String SCENARIO_SUPERVISOR = "Scenario Supervisor";
    /**
     * Role names kept as plain strings; the Scenario Administrator constant keeps its spelling as
     * it stands.
     */
    String[] LEGACY_ROLES = new String[] { SCENARIO_ADMINSTRATOR, SCENARIO_INITIATOR, SCENARIO_SUPERVISOR };


    /**
     * An id of 0 marks a group that has not been persisted; see isNew().
     */
    long getId();
    void setId(long id);

    String getName();
    void setName(String name);

    String getDescription();
    void setDescription(String description);

    String getUuid();
    void setUuid(String uuid);

    /**
     * Boxed Integer, so it may be null.
     */
    Integer getLicenseTieInId();

    Organization getOrganization();
    void setOrganization(Organization organization);

    Collection<Role> getRoles();
    void setRoles(Collection<Role> roles);
    void addRole(Role role);
    boolean hasRole(Role role);

    /**
     * Gets the system permissions that are represented by all of this administrative group's system roles.
     *
     * @return a collection of {@link Permission} objects.
     */
    Collection<Permission> getAllSystemPermissions();

    /**
     * Examines the full set of system permissions that are applied to this administrative group and returns true if one
     * of those permissions matches the provided {@code systemPermissionName}.
     *
     * @param systemPermissionName the name of the {@link Permission} that should be checked for.
     *
     * @see #getAllSystemPermissions()
     * @see #hasSystemRole(String)
     */
    boolean hasSystemPermission(String systemPermissionName);

    /**
     * Returns true if this administrative group is associated with the provided {@code systemRoleName}.
     *
     * @param systemRoleName the name of the {@link Role} that will be checked.
     *
     * @see #hasSystemPermission(String) 
     */
    boolean hasSystemRole(String systemRoleName);

    /**
     * In the default implementation these are derived from system role names, and isUser() is true
     * exactly when the group is neither super nor company admin.
     */
    boolean isSuperAdmin();
    boolean isCompanyAdmin();
    boolean isUser();
    boolean isStakeholder();


    /**
     * The distinct target groups of this group's permission grants, not the groups this group
     * belongs to.
     */
    Collection<AdministrativeGroup> getAdministrativeGroups();

    Collection<AdministrativeGroupPermissionGrant> getPermissionGrants();
    void setPermissionGrants(Collection<AdministrativeGroupPermissionGrant> permissionGrants);
    void addPermissionGrant(AdministrativeGroupPermissionGrant permissionGrant);
    void removePermissionGrant(AdministrativeGroupPermissionGrant permissionGrant);
    /**
     * Removes every grant, including grants that target this group itself.
     */
    void purgePermissionGrants();
    /**
     * Keeps only the grants whose target is this group.
     */
    void purgeOtherPermissionGrants();
    /**
     * Removes every grant whose target equals the given group, whatever the permission.
     */
    void purgePermissionGrantsForRole(AdministrativeGroup role);

    /**
     * True when the grant is held as is, or when this group outranks the grant's target.
     */
    boolean hasAdminGroupPermission(AdministrativeGroupPermissionGrant permGrant);
    boolean hasAdminGroupPermission(AdministrativeGroup targetAdminGroup, AdministrativeGroupPermission permission);
    boolean hasAdminGroupPermission(Collection<AdministrativeGroup> targetRoles, AdministrativeGroupPermission permission);
    boolean hasAdminGroupPermission(AdministrativeGroup targetAdminGroup, String permissionName);
    boolean hasAdminGroupPermission(Collection<AdministrativeGroup> targetRoles, String permissionName);
    Collection<AdministrativeGroup> getAdminGroupsWithPermission(Collection<AdministrativeGroup> targetRoles, String permissionName);


    boolean hasUseAdminGroupPermission(AdministrativeGroup targetAdminGroup);
    boolean hasUseAdminGroupPermission(Collection<AdministrativeGroup> targetRoles);

    boolean hasViewAdminGroupPermission(AdministrativeGroup targetAdminGroup);
    boolean hasViewAdminGroupPermission(Collection<AdministrativeGroup> targetRoles);

    boolean hasEditAdminGroupPermission(AdministrativeGroup targetAdminGroup);
    boolean hasEditAdminGroupPermission(Collection<AdministrativeGroup> targetRoles);

    boolean hasDeleteAdminGroupPermission(AdministrativeGroup targetAdminGroup);
    boolean hasDeleteAdminGroupPermission(Collection<AdministrativeGroup> targetRoles);

    boolean hasManageSubscriptionsAdminGroupPermission(AdministrativeGroup targetAdminGroup);
    boolean hasManageSubscriptionsAdminGroupPermission(Collection<AdministrativeGroup> targetRoles);

    /**
     * Only two steps exist: super admin over company admin, and company admin over plain user; it
     * is not transitive, so super admin does not outrank a plain user.
     */
    boolean isOfHigherPermissionThan(AdministrativeGroup administrativeGroup);

    /** returns true if this AdministrativeGroup has not been persisted to the database yet */
    boolean isNew();

    /**
     * Finds all AdministrativeGroups that have {@code permissionName} granted on this AdministrativeGroup.
     *
     * @param permissionName name of the permission (in the form of "View Person", "Alert", etc)
     * @return a collection of existing AdministrativeGroups which can act on this object with the given permission
     */
    Collection<AdministrativeGroup> getAdminGroupsWithPermission(String permissionName);

    /**
     * The target groups of grants named "Manage Subscriptions".
     */
    Collection<AdministrativeGroup> getManagedSubscriptionAdminGroups();

    /**
     * Whether the group is licensed.
     */
    boolean isLicensed();

    /**
     * @return true when the licence the item is tied to is among the given licence ids
     */
    default boolean isLicensedBy(java.util.Collection<?> licenseIds) {
        return licenseIds != null && licenseIds.contains(getLicenseTieInId());
    }
}
