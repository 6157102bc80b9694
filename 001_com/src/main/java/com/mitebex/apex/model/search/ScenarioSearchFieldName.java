/*
 * Scenario search fields, each paired with an accessor path into the scenario model; EVENT_DOMAIN
 * reaches through messageDomain as "messageDomain.eventDomain". getName and toString give the
 * constant name, and enumOf looks up only by that name, so "NAME" resolves while "name" throws
 * IllegalArgumentException.
 */
package com.mitebex.apex.model.search;

import com.mitebex.foundation.utility.StringUtility;

import java.util.EnumSet;

public enum ScenarioSearchFieldName implements SearchFieldName
{
    NAME( "name"),
    DESCRIPTION( "description"),
    MESSAGE_DOMAIN( "messageDomain"),
    EVENT_DOMAIN( "messageDomain.eventDomain");

    private String accessorName;

    private ScenarioSearchFieldName( String in_accessorName )
    {
        accessorName = in_accessorName;
    }
	public String getAccessorName()
	{
		return accessorName;
	}

	@SuppressWarnings("unchecked")
    private static EnumSet<ScenarioSearchFieldName> DISPLAYABLE_FIELDS = EnumSet.of( NAME, DESCRIPTION );
    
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

	@Override
	public SearchFieldName enumOf(String in_field) {
		return valueOf(in_field);
	}

}
