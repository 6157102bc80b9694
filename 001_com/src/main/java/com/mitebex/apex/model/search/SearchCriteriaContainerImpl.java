/*
 * Criterion that holds a whole nested SearchCriteria group, so a group can sit among plain
 * criteria. It has no field name or operator: both getters return null and both setters do
 * nothing. The generic value is the nested group itself.
 */
package com.mitebex.apex.model.search;

public class SearchCriteriaContainerImpl extends SearchCriterionImpl
{
    private static final long serialVersionUID = 1L;
    private SearchCriteria searchCriteria;

    public SearchCriteriaContainerImpl()
    {
        setSearchCriterionType( SearchCriterionType.CRITERIA_CONTAINER );
    }

    /**
     * Builds a fresh, empty child group with the given ANY or ALL logic and wraps it.
     */
    public SearchCriteriaContainerImpl( SearchCriteriaLogic in_andOrType )
    {
        this();
        SearchCriteria childCriteria = new HibernateSearchCriteriaImpl();
        childCriteria.setSearchCriteriaLogic( in_andOrType );
        setSearchCriteria( childCriteria );
    }

    public String getSearchFieldName()
    {
        return null;
    }

    public void setSearchFieldName( String in_fieldName )
    {
        // Empty; only here to satisfy the SearchCriterion interface.
    }

    public SearchType getOperator()
    {
        return null;
    }

    public void setOperator( SearchType in_searchType )
    {
        // Empty; only here to satisfy the SearchCriterion interface.
    }

    public boolean isOfOperator( SearchType in_searchType )
    {
        return getOperator().equals( in_searchType );
    }

    public boolean hasDisplayableOperator()
    {
        return getOperator().isDisplayable();
    }

    public Object getValue()
    {
        return getSearchCriteria();
    }

    public void setValue( Object in_value )
    {
        // A value that is not a SearchCriteria fails the cast with ClassCastException; null is
        // accepted and clears the group.
        setSearchCriteria( ( SearchCriteria ) in_value );
    }

    public String getStringValue()
    {
        // Needs a nested group to be set; the text is whatever that group's toString gives.
        return getSearchCriteria().toString();
    }

    public boolean isEmptyCriteria()
    {
        // The field name is always null here, so this comes down to whether a nested group is set.
        return getSearchCriteria() == null && getSearchFieldName() == null;
    }

    public SearchCriteria getSearchCriteria()
    {
        return searchCriteria;
    }

    public void setSearchCriteria( SearchCriteria in_searchCriteria )
    {
        searchCriteria = in_searchCriteria;
    }
}
