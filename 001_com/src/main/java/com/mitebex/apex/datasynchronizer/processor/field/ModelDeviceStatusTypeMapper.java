/*
 * Converts staging text to a DeviceStatus with the enum's own conversion method and writes it back
 * with toString. An IllegalArgumentException from that conversion is reported with the valid
 * constant names and yields null.
 */
package com.mitebex.apex.datasynchronizer.processor.field;

import com.mitebex.apex.model.DeviceStatus;

public class ModelDeviceStatusTypeMapper extends AbstractModelTypeMapper implements ModelTypeMapper 
{
	
    @Override public Class<DeviceStatus> getModelClass()
    {
        return DeviceStatus.class;
    }

    @Override public Object toModelObject(String value)
    {
        try
        {
        	// Rules such as how letter case is handled live in convertToEnumType, not in this
        	// class.
        	return DeviceStatus.convertToEnumType(value);
        } 
        catch (IllegalArgumentException ex)
        {
            StringBuilder sb = new StringBuilder();
            sb.append(value);
            sb.append(" is not a valid DeviceStatus Type. Try ");
            this.appendCommaDelimitedEnums(sb, DeviceStatus.values());
            warnMapFailure(value, sb.toString());
        }
        return null;
    }

    @Override public String toStringValue(Object modelObject)
    {
        return modelObject.toString();
    }

    @Override public void setOrgId(long orgId)
    {
        // do nothing
    }
}
