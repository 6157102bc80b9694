package com.mitebex.apex.access;

/**
 * Permissions are ordered by name in PermissionImpl; the description order comes from a separate
 * comparator.
 */
public interface Permission  extends Comparable<Permission> {

	/**
	 * The support user permission.
	 */
	String SUPPORT_USER_PERM = "ability.act.SupportUser";

	/**
	 * The developer permission.
	 */
	String DEVELOPER_PERM = "ability.act.Developer";

	/**
	 * The login as agent permission.
	 */
	String LOGIN_AS_AGENT_PERM = "ability.act.LoginAsAgent";

	/**
	 * Like the constants above, this is a permission name; a role is matched against it through
	 * hasPermission.
	 */
	String IS_COMMUNICATION_ADMIN = "ability.act.CommunicationAdministrator";

	/**
	 * Retrieves the ID of the permission.
	 * @return The ID of the permission.
	 */
	long getId();

	/**
	 * Sets the ID of the permission.
	 * @param id The ID to set.
	 */
	void setId(long id);

	/**
	 * Retrieves the name of the permission.
	 * @return The name of the permission.
	 */
	String getName();

	/**
	 * Sets the name of the permission.
	 * @param name The name to set.
	 */
	void setName(String name);

	/**
	 * Retrieves the description of the permission.
	 * @return The description of the permission.
	 */
	String getDescription();

	/**
	 * Sets the description of the permission.
	 * @param description The description to set.
	 */
	void setDescription(String description);

	/**
	 * Sets the visibility of the permission.
	 * @param visible True for visible; false for hidden.
	 */
	void setVisible(Boolean visible);

	/**
	 * Gets the visibility of the permission.
	 * @return True for visible; false for hidden.
	 */
	Boolean isVisible();

	/**
	 * Retrieves the licensing tie in ID.
	 * @return The licensing tie in ID.
	 */
	Integer getLicenseTieInId();

	/**
	 * Determines if the given permission has a view permission.
	 * @param permission The permission to check.
	 * @return True if there is a view permission; false otherwise.
	 */
	boolean hasViewPermission(String permission);

	/**
	 * Determines if the permission is licensed.
	 * @return True if the permission is licensed; false otherwise.
	 */
	boolean isLicensed();

	/**
	 * @return true when the licence the item is tied to is among the given licence ids
	 */
	default boolean isLicensedBy(java.util.Collection<?> licenseIds) {
		return licenseIds != null && licenseIds.contains(getLicenseTieInId());
	}

}
