/*
 * Parses with Integer.valueOf and writes back with toString, like the boxed mapper, but declares
 * primitive int as the model class, so "42" maps to 42 and back to "42".
 */
package com.mitebex.apex.datasynchronizer.processor.field;

public class ModelIntegerTypeMapper extends AbstractModelTypeMapper implements ModelTypeMapper 
{
    @Override public Class<?> getModelClass()
    {
        return int.class;
    }

    @Override public Object toModelObject(String value)
    {
        return Integer.valueOf(value);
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
