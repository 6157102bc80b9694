package com.mitebex.apex.model.search;

import com.mitebex.foundation.utility.StringUtility;

import java.util.EnumSet;

/**
 * NAME and DESCRIPTION also appear in other field name enums with the same accessors.
 */
public enum DeviceSearchFieldName implements SearchFieldName
{
    NAME("targetName"),
    DESCRIPTION("description"),
    DEVICE_TYPE("type"),
    DEVICE_NAME("deviceName"),
    // The name held by the device's DeviceName object, as opposed to DEVICE_NAME above
    DEVICE_ACTUAL_NAME("deviceName.name"),
    OWNER_FIRST_NAME("owner.firstName"),
    OWNER_LAST_NAME("owner.lastName"),
    OWNER_USER_ID("owner.targetName");

    /**
     * Only these fields can be looked up by accessor name in enumOf; the owner fields and
     * DEVICE_ACTUAL_NAME need their constant name.
     */
    public static final EnumSet<DeviceSearchFieldName> DISPLAYABLE_FIELDS;

    static
    {
        DISPLAYABLE_FIELDS = EnumSet.of(NAME, DESCRIPTION, DEVICE_TYPE, DEVICE_NAME);
    }

    private final String accessorName;

    private DeviceSearchFieldName(String accessorName)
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
        // Match the displayable fields by accessor name first
        for (DeviceSearchFieldName curr : DISPLAYABLE_FIELDS)
        {
            if (curr.getAccessorName().equals(name))
            {
                return curr;
            }
        }

        // Otherwise just call default valueOf if we end up here
        return DeviceSearchFieldName.valueOf(name);
    }
}
