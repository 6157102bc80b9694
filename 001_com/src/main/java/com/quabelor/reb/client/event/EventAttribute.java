package com.quabelor.reb.client.event;

import java.io.Serializable;

/**
 * An event attribute that maps to a field and determines the kind of query to apply.
 */
public interface EventAttribute extends Serializable
{
    /** Returns the name of the field to which this attribute maps. */
    public String getFieldName();

    /**
     * Returns true if this field matches exactly or when more than one attribute requested that all matches should
     * be used (false), (e.g. use OR to match any attribute).
     */
    public boolean allowsEqualsMatchesOnly();
}
