/*
 * Turns a DeviceType filter value into the result of its convert method and returns null for null;
 * any other type fails the cast.
 */
package com.quabelor.reb.client.event;

import com.mitebex.apex.model.devices.DeviceType;

public class DeviceTypeDBValueGetterImpl implements DBValueGetter
{
    @Override
    public Object getDBValue(Object value)
    {
        return value == null ? null : ((DeviceType) value).convert();
    }
}
