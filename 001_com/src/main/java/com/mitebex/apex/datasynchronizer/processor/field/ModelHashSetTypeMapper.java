/*
 * Ignores the staging text entirely: each call to toModelObject returns a new, empty HashSet, and
 * toStringValue writes the set in its toString form.
 */
package com.mitebex.apex.datasynchronizer.processor.field;

import java.util.HashSet;

public class ModelHashSetTypeMapper extends AbstractModelTypeMapper implements ModelTypeMapper 
{

    @Override public Class<HashSet> getModelClass()
    {
        return HashSet.class;
    }

    @Override public void setOrgId(long orgId)
    {
        // do nothing
    }

    @Override public Object toModelObject(String value)
    {
    	return new HashSet<Object>();
    }

    @Override public String toStringValue(Object modelObject)
    {
        return modelObject.toString();
    }
}
