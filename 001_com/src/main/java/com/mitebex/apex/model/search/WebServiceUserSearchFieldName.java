/*
 * Web service user search fields mapped to accessor paths, with USER_ID read from "targetName".
 * enumOf resolves only constant names, so "USER_ID" works and "targetName" throws
 * IllegalArgumentException.
 */
package com.mitebex.apex.model.search;

import com.mitebex.foundation.utility.StringUtility;

import java.util.Collection;
import java.util.EnumSet;

public enum WebServiceUserSearchFieldName implements SearchFieldName
{
    USER_ID( "targetName"),
    DESCRIPTION( "description");

    private final String accessorName;

    private WebServiceUserSearchFieldName(String name)
    {
        accessorName = name;
    }

    /**
     * Builds a new EnumSet holding both constants on each call, so a caller can change it without
     * affecting later calls.
     */
    public static Collection<WebServiceUserSearchFieldName> getDisplayable()
    {
        return EnumSet.allOf( WebServiceUserSearchFieldName.class );
    }

    public String getName()
    {
        return this.name();
    }

    public String toString()
    {
        return this.getName();
    }

    public String getFormattedName()
    {
        return StringUtility.getFormattedEnumName( getName() );
    }

	public String getAccessorName() {
		return accessorName;
	}

	@Override
	public SearchFieldName enumOf(String in_field) {
		return valueOf(in_field);
	}

}
