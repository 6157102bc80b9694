package com.mitebex.apex.access;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

/**
 * Maps each administrative group to the set of permissions granted to it; a group with no grants
 * is simply absent rather than mapped to an empty set.
 */
public class AdministrativeGroupPermissionGrantMap extends HashMap<AdministrativeGroup, Collection<AdministrativeGroupPermission>> {
	private static final long serialVersionUID = 226005560796777151L;
	
	/**
	 * Build a collection of AdministrativeGroupPermissionGrantDTO based
	 * on the content of the map.
	 * @return Collection of AdministrativeGroupPermissionGrantDTO
	 */
	public Collection<AdministrativeGroupPermissionGrantDTO> getPermissionGrantDTOs() {
		// A HashSet, so grants that compare equal collapse to one entry, and iteration order is
		// not preserved.
		Collection<AdministrativeGroupPermissionGrantDTO> permissionGrants = new HashSet<AdministrativeGroupPermissionGrantDTO>();
		
		for (Map.Entry<AdministrativeGroup, Collection<AdministrativeGroupPermission>> mapEntry: this.entrySet()) {
			for (AdministrativeGroupPermission administrativeGroupPermission: mapEntry.getValue()) {
				AdministrativeGroupPermissionGrantDTO permissionGrant = new AdministrativeGroupPermissionGrantDTO();
				permissionGrant.setAdminGroup(mapEntry.getKey());
				permissionGrant.setAdminGroupPermission(administrativeGroupPermission);
				permissionGrants.add(permissionGrant);
			}
		}
		
		return permissionGrants;
	}

	/**
	 * Replace the content of the map with the given permission grants.
	 */
	public void setPermissionGrantDTOs(Collection<AdministrativeGroupPermissionGrantDTO> permissionGrants) {
		buildMapping(permissionGrants);
	}

	/**
	 * Clear the map and group the given permission grants by administrative group.
	 */
	public void buildMapping(Collection<AdministrativeGroupPermissionGrantDTO> permissionGrants) {
		// Clears first, so an empty collection leaves the map empty rather than keeping earlier
		// grants.
		this.clear();
		
		for (AdministrativeGroupPermissionGrantDTO permissionGrantDTO: permissionGrants) {
			AdministrativeGroup adminGroup = permissionGrantDTO.getAdminGroup();
			Collection<AdministrativeGroupPermission> permissions = this.get(adminGroup);
			if (permissions == null) {
				permissions = new HashSet<AdministrativeGroupPermission>();
			}
			permissions.add(permissionGrantDTO.getAdminGroupPermission());
			// Put after add stores a fresh set for a group seen for the first time; re-putting an
			// existing set is harmless.
			this.put(adminGroup, permissions);
		}
	}

	/**
	 * Check if an {@link AdministrativeGroup} has a permission
	 * @return true if the {@link AdministrativeGroup} has the permission
	 */
	public boolean hasPermission(AdministrativeGroup adminGroup, String permissionName) {
		Collection<AdministrativeGroupPermission> permissions = this.get(adminGroup);
		if (permissions != null) {
			// Membership relies on AdministrativeGroupPermission equality, so a permission built
			// from the name alone must match stored ones.
			return permissions.contains(new AdministrativeGroupPermission(permissionName));
		}
		// Groups not in the map are treated as having no permissions.
		return false;
	}
	
	/**
	 * Get all groups that have a certain permission.
	 * @param adminGroupPermission - the permission to check
	 * @return collection of Administrative groups that have the specified permission.
	 */
	public Collection<AdministrativeGroup> getAdminGroupsWithPermission(AdministrativeGroupPermission adminGroupPermission) {
		Collection<AdministrativeGroup> adminGroups = new HashSet<AdministrativeGroup>();
		for (Map.Entry<AdministrativeGroup, Collection<AdministrativeGroupPermission>> mapEntry: this.entrySet()) {
			if (mapEntry.getValue().contains(adminGroupPermission)) {
				adminGroups.add(mapEntry.getKey());
			}
		}
		
		// Returns an empty set, never null, when no group holds the permission.
		return adminGroups;
	}

}
