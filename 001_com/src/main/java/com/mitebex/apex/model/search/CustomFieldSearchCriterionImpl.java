/*
 * A search criterion that compares a CustomField's value with a search value under a chosen
 * operator. matchesValue runs that test in memory against a CustomValue. With a boolean operator
 * the meaning sits in the operator itself, so getStringValue then gives the operator name in lower
 * case instead of the stored value.
 */
package com.mitebex.apex.model.search;

import com.mitebex.apex.model.CustomField;
import com.mitebex.apex.model.CustomValue;

public class CustomFieldSearchCriterionImpl extends SearchCriterionImpl
{
	private static final long serialVersionUID = 1L;
	private static final String SEARCH_FIELD_NAME = "value";

	private CustomField customField;
	private String fieldName = SEARCH_FIELD_NAME;
	private SearchType operator;
	private Object value;

	public CustomFieldSearchCriterionImpl()
	{
		setSearchCriterionType(SearchCriterionType.CUSTOM_FIELD);
	}

	/**
	 * Copies the custom field, field name, operator and value from other through the setters.
	 */
	public CustomFieldSearchCriterionImpl(CustomFieldSearchCriterionImpl other)
	{
		setCustomField(other.getCustomField());
		setSearchFieldName(other.getSearchFieldName());
		setOperator(other.getOperator());
		setValue(other.getValue());
	}

	@Override
	public String getSearchFieldName()
	{
		return fieldName;
	}

	@Override
	public void setSearchFieldName(String fieldName)
	{
		this.fieldName = fieldName;
	}

	@Override
	public SearchType getOperator()
	{
		return operator;
	}

	@Override
	public void setOperator(SearchType operator)
	{
		this.operator = operator;
	}

	@Override
	public boolean isOfOperator(SearchType operator)
	{
		return getOperator().equals(operator);
	}

	@Override
	public boolean hasDisplayableOperator()
	{
		return getOperator().isDisplayable();
	}

	@Override
	public Object getValue()
	{
		return value;
	}

	@Override
	public void setValue(Object value)
	{
		this.value = value;
	}

	@Override
	public String getStringValue()
	{
		if(getOperator().isBoolean())
		{
			// A FALSE operator, for example, yields the text false.
			return getOperator().name().toLowerCase();
		}
		else
		{
			return getValue().toString();
		}
	}

	public CustomField getCustomField()
	{
		return customField;
	}

	public void setCustomField(CustomField customField)
	{
		this.customField = customField;
	}

	public long getCustomFieldId()
	{
		return getCustomField().getId();
	}

	public boolean matchesValue(CustomValue customValue)
	{
		SearchType operator = getOperator();
		String searchValue = getStringValue();
		// A null customValue matches only under FALSE. TRUE needs a value present that agrees.
		if(operator.isBoolean())
		{
			return (customValue == null && operator == SearchType.FALSE)
					|| (customValue != null && customValue.matchesValue(searchValue, operator));
		}
		else
		{
			return customValue != null && customValue.matchesValue(searchValue, operator);
		}
	}
	
	@Override
	public boolean isEmptyCriteria() 
	{
		// Empty only when the custom field, the field name and the operator are all null.
		// fieldName starts as value, so a new instance is not empty until that name is cleared.
		return getCustomField() == null && getSearchFieldName() == null && getOperator() == null;
	}
}
