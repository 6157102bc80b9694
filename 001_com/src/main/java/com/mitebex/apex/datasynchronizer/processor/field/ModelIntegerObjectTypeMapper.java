/*
 * Parses staging text into a boxed Integer and writes it back with toString. Integer.valueOf
 * throws NumberFormatException on text that is not numeric or is out of range, and this class lets
 * it propagate.
 */
package com.mitebex.apex.datasynchronizer.processor.field;

public class ModelIntegerObjectTypeMapper extends AbstractModelTypeMapper implements ModelTypeMapper 
{
    @Override public Class<Integer> getModelClass()
    {
        return Integer.class;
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
