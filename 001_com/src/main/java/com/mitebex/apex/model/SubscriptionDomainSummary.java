/*
 * Holds a flat, serializable summary of one subscription domain: its id, name, event domain name,
 * description and four flags. Callers fill it through the setters and read it back through the
 * getters, and toString prints every field.
 */
package com.mitebex.apex.model;

import java.io.Serializable;

public class SubscriptionDomainSummary implements Serializable
{
	private static final long serialVersionUID = -7890432229223596617L;

	private long id;
	private String name;
	private boolean oneWay;
	private String eventDomainName;
	private String description;
	private boolean hasProperty;
	private boolean hasRole;
	private boolean selfManaged;
	private boolean managed;
	
	/**
	 * Returns true only when eventDomainName equals "applications" in any letter case. A null name
	 * gives false, because the literal is the receiver of equalsIgnoreCase.
	 */
	public boolean isREBSubscription()
	{
		return "applications".equalsIgnoreCase(eventDomainName);
	}

	@Override
	public String toString()
	{
		// The header reads "SubscriptionSummary" rather than the class name. Each field follows on
		// its own "label: value" line, and a null string prints as "null".
		StringBuilder result = new StringBuilder("\nSubscriptionSummary: \n");
		result.append("id: ").append(this.id).append("\n");
		result.append("name: ").append(this.name).append("\n");
		result.append("oneWay: ").append(this.oneWay).append("\n");
		result.append("eventDomainName: ").append(this.eventDomainName).append("\n");
		result.append("description: ").append(this.description).append("\n");
		result.append("hasProperty: ").append(this.hasProperty).append("\n");
		result.append("hasRole: ").append(this.hasRole).append("\n");
		result.append("selfManaged: ").append(this.selfManaged).append("\n");
		result.append("managed: ").append(this.managed).append("\n");
		return result.toString();
	}

	public long getId()
	{
		return id;
	}

	public void setId(long id)
	{
		this.id = id;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public boolean isOneWay()
	{
		return oneWay;
	}

	public void setOneWay(boolean oneWay)
	{
		this.oneWay = oneWay;
	}

	public String getEventDomainName()
	{
		return eventDomainName;
	}

	public void setEventDomainName(String eventDomainName)
	{
		this.eventDomainName = eventDomainName;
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
	 * The is-prefix on a field already named hasProperty keeps the JavaBean property name
	 * "hasProperty" for bean-style access.
	 */
	public boolean isHasProperty()
	{
		return hasProperty;
	}

	public void setHasProperty(boolean hasProperty)
	{
		this.hasProperty = hasProperty;
	}

	public boolean isHasRole()
	{
		return hasRole;
	}

	public void setHasRole(boolean hasRole)
	{
		this.hasRole = hasRole;
	}

	public boolean isSelfManaged()
	{
		return selfManaged;
	}

	public void setSelfManaged(boolean selfManaged)
	{
		this.selfManaged = selfManaged;
	}

	public boolean isManaged()
	{
		return managed;
	}

	public void setManaged(boolean managed)
	{
		this.managed = managed;
	}

}
