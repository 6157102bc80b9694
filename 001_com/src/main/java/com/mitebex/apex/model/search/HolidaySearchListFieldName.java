/*
 * Defines one holiday list-search field, COUNTRY, which reads the country property. enumOf
 * resolves by constant name only, so COUNTRY resolves and the text country throws
 * IllegalArgumentException.
 */
package com.mitebex.apex.model.search;

import com.mitebex.foundation.utility.StringUtility;

/*
 * Holiday field names
 */
public enum HolidaySearchListFieldName implements SearchFieldName
{
    COUNTRY("country");

    private final String accessorName;
    
    private HolidaySearchListFieldName(String accessorName)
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
        // Case-sensitive, since it follows Enum.valueOf.
        return HolidaySearchListFieldName.valueOf(name);
    }
}
