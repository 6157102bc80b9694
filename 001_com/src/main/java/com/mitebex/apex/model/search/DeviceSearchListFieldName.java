/*
 * Defines one list-search field, TYPE, which reads the type property. enumOf resolves by constant
 * name, so TYPE resolves and the text type throws IllegalArgumentException.
 */
package com.mitebex.apex.model.search;

import com.mitebex.foundation.utility.StringUtility;

public enum DeviceSearchListFieldName implements SearchFieldName
{
	TYPE("type");

	private final String accessorName;

	private DeviceSearchListFieldName(String accessorName)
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
	    return DeviceSearchListFieldName.valueOf(name);
	}
}
