/*
 * Converts staging text to a CoverageStatus constant by its exact constant name and writes it back
 * with toString. A name that matches no constant is reported together with the list of valid names
 * and maps to null.
 */
package com.mitebex.apex.datasynchronizer.processor.field;

import com.mitebex.apex.model.CoverageStatus;

public class ModelCoverageStatusTypeMapper extends AbstractModelTypeMapper implements ModelTypeMapper 
{
    @Override public Class<CoverageStatus> getModelClass()
    {
        return CoverageStatus.class;
    }

    @Override public Object toModelObject(String value)
    {
        try
        {
        	// valueOf is case-sensitive and throws IllegalArgumentException for an unknown name,
        	// which the catch below turns into a warning.
        	return CoverageStatus.valueOf(value);
        } 
        catch (IllegalArgumentException ex)
        {
            StringBuilder sb = new StringBuilder();
            sb.append(value);
            sb.append(" is not a valid Status Type. Try ");
            this.appendCommaDelimitedEnums(sb, CoverageStatus.values());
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
