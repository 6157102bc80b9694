/*
 * Defines one group list-search field, TYPE, which reads the type property. enumOf uses the
 * constant name only, so TYPE resolves and type throws IllegalArgumentException.
 */
package com.mitebex.apex.model.search;

import com.mitebex.foundation.utility.StringUtility;

public enum GroupSearchListFieldName implements SearchFieldName
{
	TYPE("type");

	private final String accessorName;

	GroupSearchListFieldName(String accessorName)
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
        return GroupSearchListFieldName.valueOf(name);
    }
}
