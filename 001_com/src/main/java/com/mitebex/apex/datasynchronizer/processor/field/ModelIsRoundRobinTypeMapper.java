/*
 * Maps a Y/N style flag to a TeamType, reusing the boolean mapper's spelling tables. A true
 * spelling gives EVENT_BASED_ROUND_ROBIN and a false spelling gives BASIC, while unrecognised text
 * is warned about and yields null.
 */
package com.mitebex.apex.datasynchronizer.processor.field;

import com.mitebex.apex.model.TeamType;

/**
 * ModelIsRoundRobinTypeMapper turns the string value for the roundRobin boolean into the TeamType
 * enum
 */
public class ModelIsRoundRobinTypeMapper extends AbstractModelTypeMapper implements ModelTypeMapper
{

    @Override public Class<TeamType> getModelClass() 
    {
        return TeamType.class;
    }

    @Override public void setOrgId(long orgId)
    {
        // do nothing
    }

    @Override public Object toModelObject(String value)
    {
    	Boolean isRoundRobin = null;

    	// Matching is exact and case-sensitive, so "1" gives EVENT_BASED_ROUND_ROBIN and "n" gives
    	// BASIC.
    	if (ModelBooleanTypeMapper.BooleanMap.TRUE.getStringValues().contains(value))
    	{
    		isRoundRobin =  true;
    	}
    	else if (ModelBooleanTypeMapper.BooleanMap.FALSE.getStringValues().contains(value))
    	{
    		isRoundRobin =  false;
    	}
    	else
    	{
    		StringBuilder sb = new StringBuilder();
	        sb.append(value);
	        sb.append(" is not a valid value for IS_ROUND_ROBIN. "
	        		+ "Try 'Y' or 'N'.");
	        // Unrecognised text, null included, returns here, so the unboxing of isRoundRobin
	        // below never sees null.
	        warnMapFailure(value, sb.toString());
	        return null;
    	}
    	
    	return isRoundRobin ? TeamType.EVENT_BASED_ROUND_ROBIN : TeamType.BASIC;
    }

    @Override public String toStringValue(Object modelObject)
    {
        TeamType type = (TeamType) modelObject;
        // Only BASIC is written as "N"; every other TeamType is written as "Y".
        if(type.equals(TeamType.BASIC)) return "N";
        return "Y";
    }
}
