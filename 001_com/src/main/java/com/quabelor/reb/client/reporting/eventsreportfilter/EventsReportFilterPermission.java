/*
 * Models a grant of an events report filter to either a role or a person. It is identified by
 * filterId plus a roleId or personId, and it carries a name and description used for display and
 * sorting. isRole and isPerson report which id is set, and equals, hashCode and compareTo all key
 * on those ids. The person is marked active by default.
 */
package com.quabelor.reb.client.reporting.eventsreportfilter;

import com.mitebex.apex.model.AuditableModelObject;
import com.quabelor.reb.helper.AbstractModelWithUuid;
import com.quabelor.reb.helper.GwtFriendlyUuid;
import com.quabelor.reb.helper.NullUtil;

public class EventsReportFilterPermission extends AbstractModelWithUuid implements Comparable<EventsReportFilterPermission>, AuditableModelObject
{
	private static final long serialVersionUID = -3610054254570944686L;
	private GwtFriendlyUuid filterId;
	private Long roleId;
	private Long personId;
	private String name;
	private String description;
	private Long webUpdated;
	private boolean isPersonActive = true;
	
	public EventsReportFilterPermission(GwtFriendlyUuid filterId, String name, String description)
	{
		this.filterId = filterId;
		this.name = name;
		this.description = description;
	}
	
	public EventsReportFilterPermission()
	{
	}

	public GwtFriendlyUuid getFilterId()
	{
		return filterId;
	}

	public void setFilterId(GwtFriendlyUuid filterId)
	{
		this.filterId = filterId;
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

	public boolean isPersonActive()
	{
		return isPersonActive;
	}

	public void setPersonActive(boolean isPersonActive)
	{
		this.isPersonActive = isPersonActive;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public String getDescription()
	{
		return description;
	}

	public void setDescription(String description)
	{
		this.description = description;
	}

	/**
	 * Role and person are told apart only by which id is non-null; with both ids set, both methods
	 * return true, and compareTo tests the person case first.
	 */
	public boolean isRole()
	{
		return roleId != null;
	}

	public boolean isPerson()
	{
		return personId != null;
	}

	/**
	 * Requires personId or roleId to be set; a match on any of roleId, personId, name or description counts as equal.
	 */
	public boolean equals(Object obj)
	{
		boolean equals = false;
		if (obj instanceof EventsReportFilterPermission && (personId != null || roleId != null))
		{
			EventsReportFilterPermission other = (EventsReportFilterPermission)obj;
			if (NullUtil.equals(roleId, other.roleId) || NullUtil.equals(personId, other.personId)
				|| NullUtil.equals(name, other.name) || NullUtil.equals(description, other.description))
			{
				equals = true;
			}
		}
		
		return equals;
	}

	@Override
	public int hashCode()
	{
		final int prime = 31;
		// filterId must be set before hashing, since it is dereferenced without a null check;
		// personId and roleId each contribute 0 when null.
		int result = filterId.hashCode();
		result = prime * result + ((personId == null) ? 0 : personId.hashCode());
		result = prime * result + ((roleId == null) ? 0 : roleId.hashCode());
		return result;
	}
	
	/**
	 * Orders persons before roles. Within the same kind, equal ids give 0 and otherwise the
	 * descriptions decide, so this description must be non-null. A person compared with a role
	 * gives -1, and every other mix, including one where neither id is set, gives 1.
	 */
	public int compareTo(EventsReportFilterPermission second)
	{
		boolean bothPerson = this.isPerson() && second.isPerson();
		boolean bothRole = this.isRole() && second.isRole();
		
		if (bothPerson)
		{
			if (NullUtil.equals(this.personId, second.personId)) return 0;
			return this.getDescription().compareTo(second.getDescription());
		}
		else if (bothRole)
		{
			if (NullUtil.equals(this.roleId, second.roleId)) return 0;
			return this.getDescription().compareTo(second.getDescription());
		}
		else if (this.isPerson() && second.isRole()) return -1;
		else return 1;
	}
		
	@Override
	public String toString()
	{
		final StringBuilder sb = new StringBuilder();
		sb.append("EventsReportFilterPermission").append("{");
		// The uuid comes from AbstractModelWithUuid, so the text shows both this permission's own
		// id and the filter it refers to.
		sb.append("id=").append(this.getUuid());
		sb.append(", filterId=").append(this.filterId);
		sb.append(", roleId=").append(this.roleId);
		sb.append(", personId=").append(this.personId);
		sb.append(", name=").append(this.name);
		sb.append(", description=").append(this.description);
		sb.append('}');
		return sb.toString();
	}

	public Long getWebUpdated()
	{
		return webUpdated;
	}
	
	public void setWebUpdated(Long webUpdated) 
	{
		this.webUpdated = webUpdated;
	}
}
