/*
 * Maps each message search field to the property it reads. getName and lookup through enumOf use
 * the constant name, while getAccessorName gives the property path used in queries.
 */
package com.mitebex.apex.model.search;

import com.mitebex.foundation.utility.StringUtility;

/**
 * Enumeration of all searchable message property names.
 */
public enum MessageSearchFieldName implements SearchFieldName
{
    /**
     * The four date and time constants share creationDate, so each of them bounds the same
     * property.
     */
    START_DATE("creationDate"),
    START_TIME("creationDate"),
    END_DATE("creationDate"),
    END_TIME("creationDate"),
    /**
     * EVENT_ID reads the message's own id property.
     */
    EVENT_ID("id"),
    INCIDENT_ID("incidentId"),
    DOMAIN_NAME("domainName"),
    ORG("org"),
    SENDER("sender"),
    NODE("node"),
    STATUS("status");

    private final String accessorName;

    private MessageSearchFieldName(final String accessorName)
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
        // Accessor names such as creationDate are not accepted here and throw
        // IllegalArgumentException.
        return MessageSearchFieldName.valueOf(name);
    }
}
