/*
 * Names the group search fields with their property paths. Text is resolved to a constant by
 * trying accessor names first and constant names second.
 */
package com.mitebex.apex.model.search;

import com.mitebex.foundation.utility.StringUtility;

import java.util.EnumSet;

public enum GroupSearchFieldName implements SearchFieldName
{
    ID("id"),
    NAME("lowerTargetName"),
    DESCRIPTION("description"),
    STATUS("status");

    private static final EnumSet<GroupSearchFieldName> DISPLAYABLE_FIELDS;

    static
    {
        // range takes NAME through STATUS in declaration order and leaves out ID. As a result, id
        // never matches by accessor, and ID resolves only by its constant name.
        DISPLAYABLE_FIELDS = EnumSet.range(NAME, STATUS);
    }

    private final String accessorName;

    GroupSearchFieldName(String accessorName)
    {
        this.accessorName= accessorName;
    }

    @Override
    public String getAccessorName()
    {
        return accessorName;
    }

    @Override
    public String getName()
    {
        return name();
    }

    @Override
    public String toString()
    {
        return name();
    }

    @Override
    public String getFormattedName()
    {
        return StringUtility.getFormattedEnumName(name());
    }

    @Override
    public SearchFieldName enumOf(String name)
    {
        // Match the displayable fields by accessor name first
        for (GroupSearchFieldName curr : DISPLAYABLE_FIELDS)
        {
            // For example, lowerTargetName returns NAME here, while the text NAME skips every
            // match and falls through to valueOf.
            if (curr.getAccessorName().equals(name))
            {
                return curr;
            }
        }

        // Otherwise just call default valueOf if we end up here
        return GroupSearchFieldName.valueOf(name);
    }
}
