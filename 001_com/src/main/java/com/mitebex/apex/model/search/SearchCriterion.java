package com.mitebex.apex.model.search;

import com.mitebex.apex.model.location.Organization;
import com.mitebex.foundation.type.Cacheable;

/**
 * One search term: field, operator and value, plus negation, case sensitivity, wildcard escaping
 * and organization scope.
 */
public interface SearchCriterion extends Cacheable
{
    public long getId();

    public void setId( long in_id);

    public boolean isCaseInsensitive();

    public String getFormattedStringValue();

    /**
     *  This function retrieves whether or not the search criterion is negated,
     * i.e. whether "NOT" must be put before the search expression.
     *
     * @return  true if the criterion is negated
     */
    public boolean isNegated();

    /**
     *  Marks this criterion as a 'NOT' search criterion.
     *
     */
    public void negate();

    public void setIsCaseInsensitive( boolean in_isCaseInsensitive );

    public SearchCriterionType getSearchCriterionType();

    public void setSearchCriterionType( SearchCriterionType in_searchCriterionType );

    /**
     * The criteria set this term belongs to, distinct from the nested set a container criterion
     * holds as its value.
     */
    public SearchCriteria getCriteria();

    public void setCriteria( SearchCriteria in_criteria );

    public String getSearchFieldName();

    public void setSearchFieldName( String in_fieldName );

    public SearchType getOperator();

    public void setOperator( SearchType in_searchType );

    public boolean isOfOperator( SearchType in_searchType );

    public boolean hasDisplayableOperator();

    public Object getValue();

    public void setValue( Object in_value);

    /**
     * Value as text, before any wildcards are added; getFormattedStringValue adds them.
     */
    public String getStringValue();

    public Organization getOrganization();

    public void setOrganization( Organization in_organization );

    public boolean isEmptyCriteria();

    /**
     * Whether wildcard characters in the value are matched literally.
     */
    public void setEscapeWildcards(boolean escape);

    public boolean isEscapeWildcards();

}
