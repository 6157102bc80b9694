/*
 * Holds one basic search criterion of field name, operator and value, and answers whether it is
 * empty, which operator it uses and whether that operator is displayable, and which of its values
 * go into its equates list.
 */
package com.mitebex.apex.model.search;

import java.util.List;

public class BasicSearchCriterionImpl extends SearchCriterionImpl 
{
	private String searchFieldName;
	private SearchType operator;
	private Object value;
	
	public BasicSearchCriterionImpl()
	{
		setSearchCriterionType(SearchCriterionType.BASIC);
	}
	
	@Override
	public String getSearchFieldName() 
	{
		return this.searchFieldName;
	}
	
	@Override
	public void setSearchFieldName(String searchFieldName) 
	{
		this.searchFieldName = searchFieldName;
	}
	
	@Override
	public SearchType getOperator() 
	{
		return this.operator;
	}
	
	@Override
	public void setOperator(SearchType searchOperator) 
	{
		this.operator = searchOperator;
	}
	
	@Override
	public boolean isOfOperator(SearchType searchType)
	{
		// The operator must be set first, since a null operator throws NullPointerException
		// instead of returning false.
		return getOperator().equals(searchType);
	}

	@Override
	public Object getValue() 
	{
		return this.value;
	}
	
	@Override
	public void setValue(Object value) 
	{
		this.value = value;
	}
	
	@Override
	public String getStringValue()
	{
		// The value must be non-null or toString throws.
		return getValue().toString();
	}
	
	@Override
	public boolean hasDisplayableOperator() 
	{
		return getOperator().isDisplayable();
	}
	
	@Override
	public boolean isEmptyCriteria() 
	{
		// Empty only when all three are null, so a field name with a null value is not empty.
		return  getValue() == null &&
				getSearchFieldName() == null &&
				getOperator() == null;
	}
	// Methods about Equates register		
	public List<Object> registerMyEquates()
	{
		// The criterion type is passed with the three fields.
		return createEquatesList(new Object[] { getSearchFieldName(), getOperator(), getValue(), getSearchCriterionType() });
	}
}
