/*
 * Converts a filter value into the form a notification attribute's column stores.
 */
package com.quabelor.reb.client.event;

public interface DBValueGetter
{
    public Object getDBValue(Object value);
}
