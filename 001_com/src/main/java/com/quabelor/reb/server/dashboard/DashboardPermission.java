/*
 * Links a dashboard id to a person id or a role id, with a name and description and a
 * person-active flag that starts true. equals, hashCode and compareTo decide how permissions match
 * and sort. Within each kind, equal ids sort as equal and differing ids are ordered by
 * description.
 */
package com.quabelor.reb.server.dashboard;

import com.quabelor.reb.helper.AbstractModelWithUuid;
import com.quabelor.reb.helper.GwtFriendlyUuid;
import com.quabelor.reb.helper.NullUtil;

public class DashboardPermission extends AbstractModelWithUuid implements Comparable<DashboardPermission> {
	private static final long serialVersionUID = -3610054254570944686L;

	private GwtFriendlyUuid dashboardId;
	private Long roleId;
	private Long personId;
	private String name;
	private String description;

	private boolean isPersonActive = true;

	public DashboardPermission() {
	}
	
	public DashboardPermission(GwtFriendlyUuid dashboardId, String name, String description) {
		this.dashboardId = dashboardId;
		this.name = name;
		this.description = description;
	}

	public GwtFriendlyUuid getDashboardId() {
		return dashboardId;
	}

	public void setDashboardId(GwtFriendlyUuid dashboardId) {
		this.dashboardId = dashboardId;
	}

	public Long getRoleId() {
		return roleId;
	}

	public void setRoleId(Long roleId) {
		this.roleId = roleId;
	}

	public Long getPersonId() {
		return personId;
	}

	public void setPersonId(Long personId) {
		this.personId = personId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean isPersonActive() {
		return isPersonActive;
	}

	public void setPersonActive(boolean isPersonActive) {
		this.isPersonActive = isPersonActive;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	@Override
	public boolean equals(Object target) {
		boolean equals = false;

		// Ids are compared only when this object has a person or role id; otherwise equals returns
		// false, even against itself. A match on any one of roleId, personId, name or description,
		// as judged by NullUtil.equals, makes the result true.
		if (target instanceof DashboardPermission && (personId != null || roleId != null)) {
			DashboardPermission other = (DashboardPermission) target;

			if (NullUtil.equals(roleId, other.roleId) || NullUtil.equals(personId, other.personId)
				|| NullUtil.equals(name, other.name) || NullUtil.equals(description, other.description)
			) {
				equals = true;
			}
		}
		
		return equals;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		// dashboardId must be set before hashing, because its hashCode is called with no null
		// check; name and description do not feed the hash.
		int result = dashboardId.hashCode();
		result = prime * result + ((personId == null) ? 0 : personId.hashCode());
		result = prime * result + ((roleId == null) ? 0 : roleId.hashCode());
		return result;
	}
	
	public boolean isRole() {
		return roleId != null;
	}

	public boolean isPerson() {
		return personId != null;
	}

	@Override
	public int compareTo(DashboardPermission o) {
		boolean bothPerson = isPerson() && o.isPerson();
		boolean bothRole = isRole() && o.isRole();
		
		//Individuals are always listed before roles.
		
		if (bothPerson) {
			if (NullUtil.equals(personId, o.personId)) {
				return 0;
			} else {
				return getDescription().compareTo(o.getDescription());
			}
		} else if (bothRole) {
			if (NullUtil.equals(roleId, o.roleId)) {
				return 0;
			} else {
				return getDescription().compareTo(o.getDescription());
			}
		} else if (isPerson() && o.isRole()) {
			return -1;
		} else {
			return 1;
		}
	}

	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder();
		sb.append("DashboardPermission");
		sb.append("{id=").append(getUuid());
		sb.append(", dashboardId=").append(dashboardId);
		sb.append(", roleId=").append(roleId);
		sb.append(", personId=").append(personId);
		sb.append(", name=").append(name);
		sb.append(", description=").append(description);
		sb.append('}');
		return sb.toString();
	}
}
