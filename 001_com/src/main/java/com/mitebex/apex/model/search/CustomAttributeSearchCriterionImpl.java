/*
 * A search criterion whose value is a single Attribute, with the field name and operator fixed.
 * Its overridden setters for name and operator ignore their input, while getValue and setValue
 * read and write the attribute.
 */
package com.mitebex.apex.model.search;

import com.mitebex.apex.attributes.Attribute;

public class CustomAttributeSearchCriterionImpl extends SearchCriterionImpl
{
    private static final long serialVersionUID = 1L;
    public static final String SEARCH_FIELD_NAME = "customAttributes";

    private Attribute customAttribute;
    /**
     * Starts as IN and stays IN for the object's life, since setOperator ignores its argument.
     */
    private SearchType operator = SearchType.IN;

    public CustomAttributeSearchCriterionImpl()
    {
        // Marks the criterion type so that type filters, such as getCriterionOfType on the
        // criteria class, find this criterion.
        setSearchCriterionType(SearchCriterionType.CUSTOM_ATTRIBUTE);
    }

    @Override
    public String getSearchFieldName()
    {
        return SEARCH_FIELD_NAME;
    }

    @Override
    public void setSearchFieldName(String fieldName)
    {
        // Not settable, returns SEARCH_FIELD_NAME always
    }

    @Override
    public SearchType getOperator()
    {
        return operator;
    }

    @Override
    public void setOperator(SearchType operator)
    {
        // Not settable, operator is IN always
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
        return getCustomAttribute();
    }

    @Override
    public void setValue(Object value)
    {
        // A value that is not an Attribute throws ClassCastException. A null value passes and
        // leaves the criterion empty.
        setCustomAttribute((Attribute) value);
    }

    @Override
    public String getStringValue()
    {
        // Throws NullPointerException while no attribute is set; isEmptyCriteria tells whether one
        // is.
        return getCustomAttribute().getName();
    }

    public Attribute getCustomAttribute()
    {
        return customAttribute;
    }

    public void setCustomAttribute(Attribute customAttribute)
    {
        this.customAttribute = customAttribute;
    }

    public long getCustomAttributeId()
    {
        // Needs an attribute to be set, as getStringValue does.
        return getCustomAttribute().getId();
    }
    
    @Override
	public boolean isEmptyCriteria() 
	{
    	return getCustomAttribute() == null;
	}
}
