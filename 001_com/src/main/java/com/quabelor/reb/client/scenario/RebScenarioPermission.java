package com.quabelor.reb.client.scenario;

import com.quabelor.reb.helper.AbstractModelWithUuid;
import com.quabelor.reb.helper.GwtFriendlyUuid;
import com.quabelor.reb.helper.NullUtil;

/**
 * A RebScenarioPermission is a Person or Role who has permissions for a REB Scenario.
 * It could mean one of two things:
 * 
 *   (1) The person has been specifically given permission to the Scenario.
 *       getRoleId() will return null.
 *       
 *   (2) The person has permission to the Scenario because at least one of the Person's Roles 
 *       has been granted permissions to the Scenario. getRoleId() will return 
 *       that Person's Role id.
 * 
 */
public class RebScenarioPermission extends AbstractModelWithUuid implements Comparable<RebScenarioPermission> {

	private static final long serialVersionUID = -3610054254570944686L;

	private GwtFriendlyUuid rebScenarioId;
	private boolean isScenarioSuper;
	private Long roleId;
	private Long personId;
	private String name;
	private String description;
	private boolean isPersonActive = true;
	
	public RebScenarioPermission(){
		
	}
	
	
	/**
	 * isPersonActive is not a parameter and keeps its default of true.
	 */
	public RebScenarioPermission(GwtFriendlyUuid rebScenarioId, Long roleId, Long personId, String name, String description, boolean isScenarioSuper){
		this.rebScenarioId = rebScenarioId;
		this.name = name;
		this.description = description;
		this.roleId = roleId;
		this.personId = personId;
		this.isScenarioSuper = isScenarioSuper;
	}
	
	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder();
	    sb.append("RebScenarioPermission"); 
	    sb.append("{id=").append(this.getUuid());
	    sb.append(", rebScenarioId=").append(rebScenarioId);
	    sb.append(", roleId=").append(roleId);
	    sb.append(", personId=").append(personId);
	    sb.append(", name=").append(name);
	    sb.append(", description=").append(description);
	    sb.append('}');
	    return sb.toString();		
	}
	
	public void setRoleId(Long roleId) {
		this.roleId = roleId;
	}

	public Long getRoleId() {
		return roleId;
	}

	public void setPersonId(Long personId) {
		this.personId = personId;
	}

	public Long getPersonId() {
		return personId;
	}
	
	public boolean isPersonActive() {
		return isPersonActive;
	}

	public void setPersonActive(boolean isPersonActive) {
		this.isPersonActive = isPersonActive;
	}
	
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * A permission may have both a role id and a person id, so isRole and isPerson are not
	 * exclusive.
	 */
	public boolean isRole(){
		return (roleId != null);
	}
	
	public boolean isPerson(){
		return (personId != null);
	}

	
	public void setDescription(String description) {
		this.description = description;
	}

	
	public void setRebScenarioId(GwtFriendlyUuid rebScenarioId) {
		this.rebScenarioId = rebScenarioId;
	}


	public GwtFriendlyUuid getRebScenarioId() {
		return rebScenarioId;
	}
	
	public String getDescription() {
		return description;
	}

	public boolean isScenarioSuper() {
		return isScenarioSuper;
	}

	public void setIsScenarioSuper(boolean isScenarioSuper) {
		this.isScenarioSuper = isScenarioSuper;
	}



	/**
	 * Permissions without a person or role are never equal; otherwise a match on
	 * role, person, name or description counts as equal.
	 */
	@Override
	public boolean equals(Object obj) {
		// Equality matches on any single one of role, person, name or description, so two
		// permissions with the same name but different ids compare equal. It is not symmetric:
		// only this object's ids are checked for null.
		boolean equals = false;
		

		if (obj instanceof RebScenarioPermission) {
			if ((this.personId == null) && (this.roleId == null)) {
				equals = false;
			} else {
				final RebScenarioPermission other = (RebScenarioPermission) obj;
				// NullUtil.equals is used so that null fields can be compared.
				if (NullUtil.equals(this.roleId, other.roleId) || NullUtil.equals(this.personId, other.personId) || 
						NullUtil.equals(this.name, other.name) || NullUtil.equals(this.description, other.description)  ) {
					equals = true;
				}
			}
		}

		return equals;
	}
	
	@Override
	public int hashCode() {
		final int prime = 31;
		// Throws NullPointerException if rebScenarioId is null. Ids are combined with a prime of
		// 31, but rebScenarioId is not part of equals.
		int result = rebScenarioId.hashCode();
		result = prime * result + ((personId == null) ? 0 : personId.hashCode());
		result = prime * result + ((roleId == null) ? 0 : roleId.hashCode());
		return result;
		
		
	}


	@Override
	public int compareTo(RebScenarioPermission second) {
		
		final boolean bothPerson = isPerson() && second.isPerson();
		final boolean bothRole = isRole() && second.isRole();

		if (bothPerson) {
			if (NullUtil.equals(this.personId, second.personId)) {
				return 0;
			} else {
				// getDescription must not be null here, or compareTo throws.
				return this.getDescription().compareTo(second.getDescription());
			}
		} else if (bothRole) {
			if (NullUtil.equals(this.roleId, second.roleId)) {
				return 0;
			} else {
				return this.getDescription().compareTo(second.getDescription());
			}
		} else if (isPerson() && second.isRole()) {
				return -1;
		}
		// All other mixes, including a role compared with a person, return 1.
		return 1;
	}

	
}
