/*
 * Holds a set of search criterion and a list of nested criteria under one combining logic, and
 * separately builds a Hibernate query string from a text template. getPreparedQuery fills the
 * template's {sel}, {entities}, {static-where} and {order-by} tokens from the select, entities,
 * staticWhere and orderBy fields, so those are set before it is called. Both collections are
 * created by their getters on first use, so the add, remove and lookup methods work on a fresh
 * instance. Every criterion check walks the collection returned by getSearchCriterion.
 */
package com.mitebex.apex.model.search;

import com.mitebex.apex.model.AlarmPointModelObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

/**
 * SearchCriteria that contains a collection of embedded SearchCriteria and/or
 * SearchCriterion and a logic for combining the elements.
 * 
 *
 */
public class HibernateSearchCriteriaImpl extends AlarmPointModelObject implements SearchCriteria
{
    private static final long serialVersionUID = 1L;

    private SearchCriteriaLogic searchCriteriaLogic;
    /**
     * Becomes a HashSet when created on first use, so adding an equal criterion twice keeps one
     * copy. setSearchCriterion can swap in any other collection.
     */
    private Collection<SearchCriterion> searchCriterion;
    /**
     * Becomes an ArrayList with initial capacity five when first read, so nested criteria keep
     * their order and duplicates.
     */
    private Collection<SearchCriteria> searchCriteria;

    /*
     * Text-querying-related fields
     */
    // The template for building the query. Exactly one per instance.
    private String template;
    // The fields to select as output from the query. e.g. 'h' or 'new w as notes, h'
    private String select;
    // The .hql class names, joined with ", " into the {entities} token. One or more.
    private List<String> entities;
    // The query where clause. Can contain any number of WHERE conditions.
    // Do not begin with 'where'. e.g. "h.targetName = :name and h.id <> :id"
    private String staticWhere;
    // Fields to sort by. Zero or more. e.g. 'iev.creation, h.targetName' or nothing.
    private String orderBy;

    @Override
    public SearchCriteriaLogic getSearchCriteriaLogic()
    {
        return searchCriteriaLogic;
    }

    @Override
    public void setSearchCriteriaLogic(SearchCriteriaLogic criteriaLogic)
    {
        this.searchCriteriaLogic = criteriaLogic;
    }

    @Override
    public Collection<SearchCriterion> getSearchCriterion()
    {
        if (searchCriterion == null)
        {
            // Assigning through the setter also replaces a null passed to setSearchCriterion on
            // the next read.
            setSearchCriterion(new HashSet<SearchCriterion>());
        }
        return searchCriterion;
    }

    @Override
    public SearchCriterion getSearchCriterion(long id)
    {
        for(SearchCriterion criterion : getSearchCriterion())
        {
            // A linear scan that returns the first id match in the collection's iteration order,
            // or null when none match.
            if(criterion.getId() == id)
            {
                return criterion;
            }
        }
        return null;
    }

    @Override
    public void setSearchCriterion(Collection<SearchCriterion> criteriaElements)
    {
        this.searchCriterion = criteriaElements;
    }

    @Override
    public void addSearchCriterion(SearchCriterion criterion)
    {
        getSearchCriterion().add(criterion);
    }

    @Override
    public void removeSearchCriterion(SearchCriterion criterion)
    {
        getSearchCriterion().remove(criterion);
    }
    
    @Override
    public boolean containsCriterionWithOperator(SearchType operator)
    {
    	for(SearchCriterion searchCriterion : getSearchCriterion())
        {
            if(searchCriterion.isOfOperator(operator))
            {
            	return true;
            }
        }
    	return false;
    }

	@Override
	public Collection<SearchCriterion> getCriterionWithOperator(SearchType operator)
	{
		// Builds a new set, so changing the result leaves this criteria as it was.
		Collection<SearchCriterion> results = new HashSet<SearchCriterion>();
		for(SearchCriterion searchCriterion : getSearchCriterion())
        {
            if(searchCriterion.isOfOperator(operator))
            {
            	results.add(searchCriterion);
            }
        }
    	return results;
	}
    
    @Override
	public boolean hasDisplayableCriterion() 
    {
    	for(SearchCriterion searchCriterion : getSearchCriterion())
        {
            if(searchCriterion.hasDisplayableOperator())
            {
            	return true;
            }
        }
    	return false;
	}

    @Override
    public boolean hasCriteria()
    {
        // Counts nested criteria only; hasCriterion and isEmpty look at the criterion collection
        // instead.
        return !getSearchCriteria().isEmpty();
    }

    @Override
	public boolean hasCriterion() 
	{
		return !getSearchCriterion().isEmpty();
	}
    
	@Override
	public boolean containsCriterionOfType(SearchCriterionType searchCriterionType)
	{
		return !getCriterionOfType(searchCriterionType).isEmpty();
	}
    
	@Override
	public Collection<SearchCriterion> getCriterionOfType(SearchCriterionType searchCriterionType)
	{
		Collection<SearchCriterion> matchingCriterion = new HashSet<SearchCriterion>();
		for(SearchCriterion criterion : getSearchCriterion())
		{
			// The null check skips a criterion that has no type instead of failing on equals.
			if(criterion.getSearchCriterionType() != null && criterion.getSearchCriterionType().equals(searchCriterionType))
			{
				matchingCriterion.add(criterion);
			}
		}
        return matchingCriterion;
	}

	@Override
	public void purgeCriterion()
	{
		// Removing through the iterator avoids ConcurrentModificationException. setCriteria(null)
		// is called on each criterion before it is removed.
		Iterator<SearchCriterion> iter = getSearchCriterion().iterator();
		while(iter.hasNext())
		{
			SearchCriterion next = iter.next();
			next.setCriteria(null);
			iter.remove();
		}
	}
    
    @Override
    public void addSearchCriteria(SearchCriteria aSearchCriteria)
    {
        getSearchCriteria().add(aSearchCriteria);
    }

    @Override
    public void removeSearchCriteria(SearchCriteria aSearchCriteria)
    {
        getSearchCriteria().remove(aSearchCriteria);
    }

    @Override
    public Collection<SearchCriteria> getSearchCriteria()
    {
        if(searchCriteria == null)
        {
            searchCriteria = new ArrayList<SearchCriteria>(5);
        }
        return searchCriteria;
    }

	@Override
	public boolean isEmpty()
	{
		// Ignores nested criteria, so a criteria that holds only nested criteria counts as empty.
		return getSearchCriterion().isEmpty();
	}

	public String getTemplate()
	{
		return template;
	}

	public void setTemplate(String template)
	{
		this.template = template;
	}

	public String getSelect()
	{
		return select;
	}

	public void setSelect(String select)
	{
		this.select = select;
	}

	public String getStaticWhere()
	{
		return staticWhere;
	}

	public void setStaticWhere(String staticWhere)
	{
		this.staticWhere = staticWhere;
	}

	public String getOrderBy()
	{
		return orderBy;
	}

	public void setOrderBy(String orderBy)
	{
		this.orderBy = orderBy;
	}

	public List<String> getEntities()
	{
		if (null == entities)
		{
			entities = new ArrayList<String>();
		}
		return entities;
	}

	public void setEntities(List<String> entities)
	{
		this.entities = entities;
	}
	
	public void addEntity(String entity)
	{
		getEntities().add(entity);
	}
	
	public void removeEntity(String entity)
	{
		getEntities().remove(entity);
	}
	
	public boolean hasEntity(String entity)
	{
		return getEntities().contains(entity);
	}
	
	// Text querying-related stuff
	
	public boolean hasPreparedQuery()
	{
		// Only the template decides whether a query can be built. The other parts may be null and
		// become empty text.
		return (null != getTemplate());
	}
	
	public String getPreparedQuery()
	{
		if (!hasPreparedQuery())
		{
			// Returns empty text rather than null when no template is set.
			return "";
		}
		
		StringBuilder query = new StringBuilder(getTemplate());
		
		// Replace {sel}
		query = this.replaceToken(query, "{sel}", getSelect());
		
		// Replace {entities}
		StringBuilder entityReplacement = new StringBuilder("");
		List<String> entities = getEntities();
		for (String entity : entities)
		{
			if (entityReplacement.length() > 0)
			{
				entityReplacement.append(", ");
			}
			// The alias is the lower-cased text after the last dot. For example, entities
			// com.example.Person and Note give com.example.Person as person, Note as note.
			StringBuilder asEntity = new StringBuilder(entity.toLowerCase());
			if (asEntity.lastIndexOf(".") > -1)
			{
				asEntity.delete(0, asEntity.lastIndexOf(".") + 1);
			}
			// The entity is appended in its original case; only the alias is lowered.
			entityReplacement.append(entity);
			entityReplacement.append(" as ");
			entityReplacement.append(asEntity);
		}
		query = this.replaceToken(query, "{entities}", entityReplacement.toString());
		
		// Replace {static-where}
		query = this.replaceToken(query, "{static-where}", getStaticWhere());
		
		// Replace {order-by}
		query = this.replaceToken(query, "{order-by}", getOrderBy());
		
		return query.toString();
	}

	private StringBuilder replaceToken(StringBuilder origStr, String token, String replacement)
	{
		// Only the first occurrence of a token is replaced. A token that is missing leaves the
		// builder unchanged.
		int offset = origStr.indexOf(token);
		if (offset < 0)
		{
			return origStr;
		}
		if (null == replacement)
		{
			replacement = "";
		}
		// StringBuilder.replace changes origStr in place and returns it, so the argument and the
		// result are the same object.
		return origStr.replace(offset, (offset + token.length()), replacement);
	}

    @Override
    protected Class<? extends AlarmPointModelObject> getModelClass()
    {
        return HibernateSearchCriteriaImpl.class;
    }
    
}
