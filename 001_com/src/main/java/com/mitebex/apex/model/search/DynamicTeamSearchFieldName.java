/*
 * Names the dynamic team search fields, NAME for targetName and DESCRIPTION for description.
 * enumOf accepts only constant names, so targetName throws IllegalArgumentException.
 */
package com.mitebex.apex.model.search;

import com.mitebex.foundation.utility.StringUtility;

public enum DynamicTeamSearchFieldName implements SearchFieldName
{
	NAME("targetName"),
	DESCRIPTION("description");

	private final String accessorName;

	private DynamicTeamSearchFieldName(String accessorName)
	{
		this.accessorName = accessorName;
	}
	
	@Override
	public String getName()
	{
        return name();
	}
	
	@Override
	public String toString()
	{
	    return getName();
	}

	@Override
	public String getFormattedName()
	{
	    return StringUtility.getFormattedEnumName(getName());
	}

	@Override
	public String getAccessorName()
	{
	    return accessorName;
	}

	@Override
	public SearchFieldName enumOf(String name)
	{
		return DynamicTeamSearchFieldName.valueOf(name);
	}
}
