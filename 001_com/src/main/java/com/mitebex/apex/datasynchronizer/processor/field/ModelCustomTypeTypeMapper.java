/*
 * Converts staging text to a CustomType constant without regard to case and writes it back with
 * toString. Unknown names are reported with the valid constant names and map to null.
 */
package com.mitebex.apex.datasynchronizer.processor.field;

import com.mitebex.apex.model.CustomType;

public class ModelCustomTypeTypeMapper extends AbstractModelTypeMapper implements ModelTypeMapper 
{
	
    @Override public Class<CustomType> getModelClass()
    {
        return CustomType.class;
    }

    @Override public void setOrgId(long orgId)
    {
        // do nothing
    }

    @Override public Object toModelObject(String value)
    {
        try
        {
        	// Upper-casing makes matching case-insensitive and lets "text" act as an alias, so
        	// "Text" becomes "TEXT", then "STRING", then CustomType.STRING.
        	value = value.toUpperCase();
        	if (value.equals("TEXT"))
        	{
        		value = "STRING";
        	}
        	return CustomType.valueOf(value);
        } 
        catch (IllegalArgumentException ex)
        {
            StringBuilder sb = new StringBuilder();
            // The warning shows the upper-cased value, not the text as it was read.
            sb.append(value);
            sb.append(" is not a valid Custom Field Type Type. Try ");
            this.appendCommaDelimitedEnums(sb, CustomType.values());
            warnMapFailure(value, sb.toString());
        }
        return null;
    }

    @Override public String toStringValue(Object modelObject)
    {
        return modelObject.toString();
    }

}
