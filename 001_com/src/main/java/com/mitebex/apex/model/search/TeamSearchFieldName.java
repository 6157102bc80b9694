/*
 * Team search fields, each tied to an accessor path, such as "owner.id" for GROUP_ID; enumOf
 * accepts an accessor path or a constant name.
 */
package com.mitebex.apex.model.search;

import com.mitebex.foundation.utility.StringUtility;

import java.util.EnumSet;

public enum TeamSearchFieldName implements SearchFieldName
{
    NAME( "subTargetName"),
    DESCRIPTION( "description"),
    GROUP_ID( "owner.id"),
    TEAM_ID( "id");

    private final String accessorName;

    private TeamSearchFieldName( String in_accessorName )
    {
        accessorName = in_accessorName;
    }

    public String getAccessorName()
    {
        return accessorName;
    }

    @SuppressWarnings("unchecked")
    private static EnumSet<TeamSearchFieldName> DISPLAYABLE_FIELDS = EnumSet.of( NAME, DESCRIPTION );
    
    public String getName()
    {
        return this.name();
    }

    public String toString()
    {
        return getName();
    }

    public String getFormattedName()
    {
        return StringUtility.getFormattedEnumName( getName() );
    }

	/**
	 * First compares the accessor paths of NAME and DESCRIPTION only, so "subTargetName" gives
	 * NAME. Otherwise it falls back to the constant name, so "GROUP_ID" works but "owner.id"
	 * throws IllegalArgumentException.
	 */
	public SearchFieldName enumOf(String in_field) {
		for( TeamSearchFieldName curField : DISPLAYABLE_FIELDS ) {
			if(curField.getAccessorName().equals(in_field))
				return curField;
		}
		return valueOf(in_field);
	}
}
