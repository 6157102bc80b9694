/*
 * Names the two coverage search fields and the property each reads: targetName for NAME and
 * description for DESCRIPTION. Both toString and getName give the constant name.
 */
package com.mitebex.apex.model.search;

import com.mitebex.foundation.utility.StringUtility;

public enum CoverageSearchFieldName implements SearchFieldName
{
    NAME("targetName"),
    DESCRIPTION("description");

    private final String accessorName;

    private CoverageSearchFieldName(String accessorName)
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
        // Looks up by constant name only, so an accessor name such as targetName throws
        // IllegalArgumentException.
        return CoverageSearchFieldName.valueOf(name);
    }
}
