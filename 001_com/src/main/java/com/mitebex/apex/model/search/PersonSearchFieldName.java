/*
 * Names the person search fields with their property paths and offers two fixed subsets for
 * display. Text is resolved to a constant by accessor name first, searched in the larger subset,
 * and by constant name second.
 */
package com.mitebex.apex.model.search;

import com.mitebex.foundation.utility.StringUtility;

import java.util.Collection;
import java.util.EnumSet;

/**
 * Enumeration of all searchable person property names.
 */
public enum PersonSearchFieldName implements SearchFieldName
{
    FIRST_NAME("firstName"),
    LAST_NAME("lastName"),
    /**
     * WEB_LOGIN and SITE read dotted paths through webCredential and currentSite.
     */
    WEB_LOGIN("webCredential.name"),
    USER_ID("lowerTargetName"),
    /**
     * GROUP_MEMBER is in neither displayable set, so its accessor groupMemberships is not matched
     * by enumOf and throws IllegalArgumentException from valueOf.
     */
    GROUP_MEMBER("groupMemberships"),
    SITE("currentSite.name");

    private final String accessorName;

    private PersonSearchFieldName(final String accessorName)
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

        // Match by accessor name against the dynamic team fields, which also include SITE

        for (PersonSearchFieldName curr : DYNAMIC_TEAM_DISPLAYABLE_FIELDS)
        {
            // The dynamic team set contains every member of DISPLAYABLE_FIELDS plus SITE, so
            // accessors from either set match; for example, currentSite.name returns SITE.
            if (curr.getAccessorName().equals(name))
            {
                return curr;
            }
        }

        // Otherwise just call default valueOf if we end up here
        return PersonSearchFieldName.valueOf(name);

    }

    public static Collection<PersonSearchFieldName> getDisplayable()
    {
        // Returns the static set itself, not a copy.
        return PersonSearchFieldName.DISPLAYABLE_FIELDS;
    }

    public static Collection<PersonSearchFieldName> getDynamicTeamDisplayable()
    {
        return PersonSearchFieldName.DYNAMIC_TEAM_DISPLAYABLE_FIELDS;
    }

    /**
     * Static fields of an enum are set when the class loads, right after the constants, so enumOf
     * and the getters see these sets filled even though they are declared last.
     */
    public static final EnumSet<PersonSearchFieldName> DISPLAYABLE_FIELDS = EnumSet.of(FIRST_NAME,
            LAST_NAME,
            WEB_LOGIN,
            USER_ID);

    public static final EnumSet<PersonSearchFieldName> DYNAMIC_TEAM_DISPLAYABLE_FIELDS = EnumSet.of(FIRST_NAME,
            LAST_NAME,
            WEB_LOGIN,
            USER_ID,
            SITE);
}
