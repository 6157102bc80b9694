/*
 * Carries the same pairing of an AdministrativeGroup and an AdministrativeGroupPermission that
 * AdministrativeGroupPermissionGrant holds, as two plain settable fields. Equality and hashing are
 * defined over both fields together, so two instances with equal members act as one key in sets
 * and maps.
 */
package com.mitebex.apex.access;

import com.mitebex.apex.AlarmPointObject;

/**
 * Data Transfer Object for marshalling an {AdministrativeGroupPermissionGrant}
 */
public class AdministrativeGroupPermissionGrantDTO extends AlarmPointObject {

	private AdministrativeGroup adminGroup;
	private AdministrativeGroupPermission adminGroupPermission;

	public AdministrativeGroup getAdminGroup() {
		return adminGroup;
	}

	public void setAdminGroup(AdministrativeGroup adminGroup) {
		this.adminGroup = adminGroup;
	}

	public AdministrativeGroupPermission getAdminGroupPermission() {
		return adminGroupPermission;
	}

	public void setAdminGroupPermission(AdministrativeGroupPermission adminGroupPermission) {
		this.adminGroupPermission = adminGroupPermission;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (!(o instanceof AdministrativeGroupPermissionGrantDTO)) return false;

		AdministrativeGroupPermissionGrantDTO that = (AdministrativeGroupPermissionGrantDTO) o;

		// A null field matches only a null field, so two freshly built instances with nothing set
		// are equal.
		if (adminGroup != null ? !adminGroup.equals(that.adminGroup) : that.adminGroup != null) return false;
		if (adminGroupPermission != null ? !adminGroupPermission.equals(that.adminGroupPermission) : that.adminGroupPermission != null) return false;

		return true;
	}

	@Override
	public int hashCode() {
		// Mixes the two field hashes as 31 * group + permission, using 0 for null, which keeps it
		// consistent with equals; both fields null gives 0.
		int result = adminGroup != null ? adminGroup.hashCode() : 0;
		result = 31 * result + (adminGroupPermission != null ? adminGroupPermission.hashCode() : 0);
		return result;
	}
}
