/*
 * Converts staging strings to primitive boolean model values and back, using a fixed table of
 * accepted one-character spellings. Input that matches neither list is logged as a map failure and
 * maps to null.
 */
package com.mitebex.apex.datasynchronizer.processor.field;

import java.util.Arrays;
import java.util.List;

public class ModelBooleanTypeMapper extends AbstractModelTypeMapper implements ModelTypeMapper 
{
    /**
     * Each constant lists the exact, case-sensitive strings it accepts, and
     * ModelIsRoundRobinTypeMapper reads these same lists.
     */
    protected enum BooleanMap
    {
    	TRUE(Arrays.asList("T","t","Y","y","1"), true),
    	FALSE(Arrays.asList("F","f","N","n","0"), false);

        private List<String> values;
        private boolean booleanValue;

        private BooleanMap(List<String> values, boolean booleanValue)
        {
        	this.booleanValue = booleanValue;
        	this.values = values;
        }

        List<String> getStringValues()
        {
        	return values;
        }

        boolean isTrue()
        {
        	return booleanValue;
        }
    }

    private void logFailure(String value)
    {
        StringBuilder sb = new StringBuilder();
        sb.append(value);
        sb.append(" is not a valid Boolean Type, try Y or N.");
        warnMapFailure(value, sb.toString());
    }


    @Override public Class<?> getModelClass()
    {
        return boolean.class;
    }

    @Override public Object toModelObject(String value)
    {
    	// Matching is exact with no trimming, so " Y" or "yes" is rejected, while "y" gives
    	// Boolean.TRUE and "0" gives Boolean.FALSE.
    	boolean isTrue = (BooleanMap.TRUE.getStringValues().contains(value));
    	boolean isFalse = (BooleanMap.FALSE.getStringValues().contains(value));
		if (isTrue || isFalse)
		{
			return BooleanMap.TRUE.getStringValues().contains(value);
		}
		// Reached for null or for any string outside both lists.
		logFailure(value);
        return null;
    }

    @Override public String toStringValue(Object modelObject)
    {
        // Any object whose toString is "true" is written as "Y" and every other object as "N"; the
        // object must not be null.
        return (modelObject.toString().equals("true")) ? "Y" : "N";
    }

    @Override public void setOrgId(long orgId)
    {
        // do nothing
    }
}
