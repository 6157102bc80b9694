/*
 * Models one permission entry for a panel, granted to a role or to a person depending on which id
 * is non-null. isRole and isPerson read those ids. compareTo uses them to place person entries
 * ahead of role entries, with description text as the tie-break within each group. hashCode mixes
 * panelId with both ids, and toString gives a one-line summary for logs.
 */
package com.quabelor.reb.client.panel;

import com.quabelor.reb.helper.AbstractModelWithUuid;
import com.quabelor.reb.helper.NullUtil;

public class FormPermission extends AbstractModelWithUuid implements Comparable<FormPermission>
{
	private static final long serialVersionUID = -3610054254570944686L;
	private long panelId;
	/**
	 * Null unless the entry is role-based, and isRole reports only whether it is set.
	 */
	private Long roleId;
	/**
	 * Null unless the entry is person-based. Nothing here stops both ids being set, in which case
	 * isRole and isPerson are both true.
	 */
	private Long personId;
	private String name;
	private String description;
	private boolean isScenarioAdmin;

	/**
	 * Starts true, so an entry counts as active until setPersonActive(false) is called.
	 */
	private boolean isPersonActive = true;

	public FormPermission()
	{
	}

	public FormPermission(long panelId, String name, String description)
	{
		this.panelId = panelId;
		this.name = name;
		this.description = description;
		// Entries built here start without scenario-admin rights. The no-arg constructor gets the
		// same false from the field default.
		isScenarioAdmin = false;
	}

	@Override
	public String toString()
	{
		// The summary carries the panel, both ids, name and description, but not the
		// scenario-admin or active flags.
		final StringBuilder stringBuilder = new StringBuilder();
		stringBuilder.append("FormPermission");
		stringBuilder.append("{id=").append(getUuid());
		stringBuilder.append(", panelId=").append(panelId);
		stringBuilder.append(", roleId=").append(roleId);
		stringBuilder.append(", personId=").append(personId);
		stringBuilder.append(", name=").append(name);
		stringBuilder.append(", description=").append(description);
		stringBuilder.append('}');
		return stringBuilder.toString();
	}

	public Long getRoleId()
	{
		return roleId;
	}

	public void setRoleId(Long roleId)
	{
		this.roleId = roleId;
	}

	public Long getPersonId()
	{
		return personId;
	}

	public void setPersonId(Long personId)
	{
		this.personId = personId;
	}

	public long getPanelId()
	{
		return panelId;
	}

	public void setPanelId(long panelId)
	{
		this.panelId = panelId;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public boolean isRole()
	{
		return roleId != null;
	}

	public boolean isPerson()
	{
		return personId != null;
	}

	public boolean isPersonActive()
	{
		return isPersonActive;
	}

	public void setPersonActive(boolean isPersonActive)
	{
		this.isPersonActive = isPersonActive;
	}

	public String getDescription()
	{
		return description;
	}

	public void setDescription(String description)
	{
		this.description = description;
	}

	@Override
	public int hashCode()
	{
		final int prime = 31;
		// Hashes the decimal text of panelId, so 7 hashes as the string "7". It then folds in
		// personId and roleId with multiplier 31, treating a null id as 0.
		int result = String.valueOf(panelId).hashCode();
		result = prime * result + ((personId == null) ? 0 : personId.hashCode());
		result = prime * result + ((roleId == null) ? 0 : roleId.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj)
	{
		boolean equals = false;

		if(obj instanceof FormPermission && (personId != null || roleId != null))
		{
			FormPermission other = (FormPermission)obj;
			if(NullUtil.equals(roleId, other.roleId) || NullUtil.equals(personId, other.personId) || NullUtil.equals(name, other.name) || NullUtil.equals(description, other.description))
			{
				equals = true;
			}
		}

		return equals;
	}

	public boolean isScenarioAdmin()
	{
		return isScenarioAdmin;
	}

	public void setIsScenarioAdmin(boolean isScenarioAdmin)
	{
		this.isScenarioAdmin = isScenarioAdmin;
	}

	/**
	 * apply a displayable comparison for non-long valued properties
	 */
	@Override
	public int compareTo(FormPermission second)
	{
		// Two person entries with the same personId compare as 0 whatever their descriptions;
		// otherwise String.compareTo on descriptions decides. Role pairs work the same way with
		// roleId. For mixed pairs, a person against a role gives -1 and every other mix gives 1,
		// so role 3 against person 9 returns 1.
		boolean bothPerson = isPerson() && second.isPerson();
		boolean bothRole = isRole() && second.isRole();
		if(bothPerson)
		{
			if(NullUtil.equals(personId, second.personId))
			{
				return 0;
			}
			return getDescription().compareTo(second.getDescription());
		}

		if(bothRole)
		{
			if(NullUtil.equals(roleId, second.roleId))
			{
				return 0;
			}

			return getDescription().compareTo(second.getDescription());
		}

		if(isPerson() && second.isRole())
		{
			return -1;
		}

		return 1;
	}
}
