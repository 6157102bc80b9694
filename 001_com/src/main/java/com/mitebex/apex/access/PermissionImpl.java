package com.mitebex.apex.access;

import com.mitebex.apex.model.AlarmPointAuditableModelObject;
import com.mitebex.apex.model.AlarmPointModelObject;

import java.util.Comparator;

/**
 * Implements {@link Permission}.
 * <p>
 * Literally a permission to do something, with a name and description.
 */
public class PermissionImpl extends AlarmPointAuditableModelObject implements Permission {

	/**
	 * The UID for this class.
	 */
	private static final long serialVersionUID = 8806476460804049773L;

	/**
	 * The name of this permission.
	 */
	private String name;

	/**
	 * The description of what this permission encompasses.
	 */
	private String description;

	/**
	 * The Licensing tie in ID.
	 * <p>
	 * Note: this value can be <code>null</code>.
	 */
	private Integer licenseTieInId;

	/**
	 * True if this permission is visible; invisible permissions are filtered
	 * out of a role's filtered permissions.
	 */
	private Boolean visible;

	/**
	 * Default constructor.
	 */
	public PermissionImpl() {
	}

	/**
	 * Alternate constructor that sets the name of this permission.
	 * @param name The name to set.
	 */
	public PermissionImpl(String name) {
		setName(name);
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public void setName(String name) {
		this.name = name;
	}

	@Override
	public void setDescription(String description) {
		this.description = description;
	}

	@Override
	public String getDescription() {
		return description;
	}

	@Override
	public void setVisible(Boolean visible) {
		this.visible = visible;
	}

	@Override
	public Boolean isVisible() {
		return visible;
	}

	@Override
	public Integer getLicenseTieInId() {
		return licenseTieInId;
	}

	/**
	 * Sets the licensing tie in ID.
	 * @param licenseTieInId The licensing tie in ID.
	 */
	public void setLicenseTieInId(Integer licenseTieInId) {
		this.licenseTieInId = licenseTieInId;
	}

	@Override
	public boolean isLicensed() {
		// Null and 0 both mean unlicensed, so clearing the tie-in can use either one.
		return getLicenseTieInId() != null && getLicenseTieInId() != 0;
	}

	@Override
	public boolean hasViewPermission(String permission) {
		// Matches on a prefix plus a suffix, so "viewUsers" matches "Users" and also "Users" with
		// any prefix; the middle of the name is not checked.
		return getName().startsWith("view") && getName().endsWith(permission);
	}

	@Override
	protected Class<? extends AlarmPointModelObject> getModelClass() {
		return PermissionImpl.class;
	}

	@Override
	public int compareTo(Permission o) {
		return this.getName().compareTo(o.getName());
	}

	/**
	 * Retrieves a {@link Comparator} that compares permissions by description.
	 * @return A {@link Comparator} that compares permissions by description.
	 */
	public static Comparator<Permission> getPermissionDescriptionComparator() {
		return new PermissionDescriptionComparator();
	}

	/**
	 * Compares permissions by description.
	 */
	public static class PermissionDescriptionComparator implements Comparator<Permission> {

		@Override
		public int compare(Permission perm1, Permission perm2) {
			// Only a null description on the first argument is handled, and it sorts before
			// everything. A null description on the second argument makes compareTo throw a
			// NullPointerException, and two nulls compare as -1 both ways.
			if (perm1.getDescription() == null) {
				return -1;
			}
			return perm1.getDescription().compareTo(perm2.getDescription());
		}

	}

	@Override
	public String toString() {
		// Shows "name[id]" once the permission is saved (id not 0), the bare name while unsaved,
		// and the inherited form when there is no name.
		return (name != null) ? getId() != 0 ? name + "[" + getId() + "]" : name : super.toString();
	}

}
