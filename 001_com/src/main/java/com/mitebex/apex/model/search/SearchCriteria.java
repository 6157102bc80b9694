/*
 * Contract for a group of search criteria. A group has an id, an ANY or ALL logic value, and
 * SearchCriterion entries that can be fetched by id, by operator or by SearchCriterionType. It can
 * also hold nested SearchCriteria groups, so groups can form a tree. A SearchCriteriaContainerImpl
 * can carry a whole group as a single criterion.
 */
package com.mitebex.apex.model.search;

import com.mitebex.foundation.type.Cacheable;

import java.util.Collection;

public interface SearchCriteria extends Cacheable
{
    public long getId() ;

    public void setId( long in_id ) ;

    public SearchCriteriaLogic getSearchCriteriaLogic();

    public void setSearchCriteriaLogic( SearchCriteriaLogic in_searchCriteriaLogic );

    public Collection<SearchCriterion> getSearchCriterion();

    public SearchCriterion getSearchCriterion( long in_id );

    public void setSearchCriterion( Collection<SearchCriterion> in_searchCriterion );

    public void addSearchCriterion( SearchCriterion in_searchCriterion );

    public void removeSearchCriterion( SearchCriterion in_searchCriterion );

    public boolean containsCriterionWithOperator( SearchType in_operator );

    public Collection<SearchCriterion> getCriterionWithOperator( SearchType in_operator );

    public boolean containsCriterionOfType( SearchCriterionType in_searchCriterionType );

    public Collection<SearchCriterion> getCriterionOfType( SearchCriterionType in_searchCriterionType );

    public void purgeCriterion();

    public boolean hasDisplayableCriterion();

    public boolean hasCriterion();

    public boolean isEmpty();
    
    public void addSearchCriteria( SearchCriteria in_searchCriteria );
    
    public Collection<SearchCriteria> getSearchCriteria();
    
    public void removeSearchCriteria( SearchCriteria in_searchCriteria );
    
    public boolean hasCriteria();
}
