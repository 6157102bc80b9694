/*
 * Base for every search criterion. It holds the id, the case-sensitivity, negation and
 * wildcard-escape flags, the organization, the owning criteria and the criterion type. Subclasses
 * supply the field name, operator and value. getFormattedStringValue builds on the subclass's
 * getStringValue and getOperator to add % wildcards for pattern operators.
 */
package com.mitebex.apex.model.search;

import com.mitebex.apex.AlarmPointObject;
import com.mitebex.apex.model.location.Organization;
import com.mitebex.foundation.utility.StringUtility;

public abstract class SearchCriterionImpl extends AlarmPointObject implements SearchCriterion
{
    private static final long serialVersionUID = 1L;

    private long id;

    /**
     * Criteria are case insensitive unless setIsCaseInsensitive(false) is called.
     */
    private boolean caseInsensitive = true;

    /**
     * Only negate() changes this, and only to true; the setter is private, so a negated criterion
     * stays negated.
     */
    private boolean negate = false;

    private boolean escapeWildcards = false;

    private Organization organization;

    private SearchCriteria criteria;

    private SearchCriterionType searchCriterionType;

    public long getId()
    {
        return id;
    }

    public void setId( long in_id )
    {
        id = in_id;
    }

    public void setIsCaseInsensitive( boolean in_isCaseInsensitive )
    {
        this.caseInsensitive = in_isCaseInsensitive;
    }

    public boolean isCaseInsensitive()
    {
        return caseInsensitive;
    }

    public String getFormattedStringValue()
    {
    	String a_returnValue = getStringValue();
    	if(!StringUtility.isEmptyString(a_returnValue)) {
    		// Only reached for a non-empty value, where the operator must be non-null. BEGINS_WITH
    		// turns "abc" into "abc%" and CONTAINS turns it into "%abc%". Every other operator,
    		// ENDS_WITH included, returns "abc" unchanged.
    		if( getOperator().equals( SearchType.BEGINS_WITH ) )
    			a_returnValue = a_returnValue + "%";
            else if( getOperator().equals( SearchType.CONTAINS ) )
            	a_returnValue = "%" + a_returnValue + "%";
    	}
    	return a_returnValue;
    }

    public boolean isNegated()
    {
        return getNegate();
    }

    public void negate()
    {
        setNegate(true);
    }

    private void setNegate( boolean in_negate )
    {
        negate = in_negate;
    }

    private boolean getNegate( )
    {
        return negate;
    }

    public SearchCriteria getCriteria()
    {
        return criteria;
    }

    public void setCriteria( SearchCriteria in_criteria )
    {
        criteria = in_criteria;
    }

    public SearchCriterionType getSearchCriterionType()
    {
        return searchCriterionType;
    }

    public void setSearchCriterionType( SearchCriterionType in_searchCriterionType )
    {
        searchCriterionType = in_searchCriterionType;
    }

    public Organization getOrganization()
    {
        return organization;
    }

    public void setOrganization( Organization in_organization )
    {
        organization = in_organization;
    }

    public boolean isEscapeWildcards()
    {
        return escapeWildcards;
    }

    public void setEscapeWildcards(boolean escapeWildcards)
    {
        this.escapeWildcards = escapeWildcards;
    }
}
