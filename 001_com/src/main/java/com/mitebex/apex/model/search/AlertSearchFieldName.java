/*
 * Maps each alert search field to the property path a query reads, such as root.process.event.id
 * for EVENT_ID. Text is turned into a constant by constant name only, through valueOf.
 */
package com.mitebex.apex.model.search;

import com.mitebex.foundation.utility.StringUtility;

public enum AlertSearchFieldName implements SearchFieldName
{
    /**
     * The four date and time constants share creationDate, so each of them bounds the same
     * property.
     */
    START_DATE("creationDate"),
    START_TIME("creationDate"),
    END_DATE("creationDate"),
    END_TIME("creationDate"),
    EVENT_ID("root.process.event.id"),
    PARENT("parent"),
    CATEGORY("category"),
    /**
     * GROUP_NAME_FILTER carries a null accessor, so getAccessorName returns null for it.
     */
    GROUP_NAME_FILTER(null),
    RECIPIENT_ID("recipientId"),
    PARENT_RECIPIENT("parent.recipientId"),
    STATE("active");

    private final String accessorName;

    private AlertSearchFieldName(final String accessorName)
    {
        this.accessorName = accessorName;
    }

    @Override
    public String getName()
    {
        return name();
    }

    @Override
    public String getFormattedName()
    {
        return StringUtility.getHostNameSafeString(name());
    }

    @Override
    public String getAccessorName()
    {
        return accessorName;
    }

    @Override
    public SearchFieldName enumOf(String name)
    {
        return AlertSearchFieldName.valueOf(name);
    }
}
