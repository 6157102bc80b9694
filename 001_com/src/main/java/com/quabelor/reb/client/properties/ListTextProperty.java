/*
 * Base for properties whose values are picked from a list of possible values; it holds that list
 * and can return just its value strings.
 */
package com.quabelor.reb.client.properties;

import java.util.ArrayList;
import java.util.List;

public abstract class ListTextProperty extends Property
{
	public static final String SORTBTN_ID            = "sortBtnId";
	public static final String POSSIBLEVALUES_FIELD_ID = "possibleValuesId";
	
	private List<ListPossibleValue> possibleValues = new ArrayList<ListPossibleValue>();
	
	
	protected ListTextProperty()
	{
		super();
	}
	
	
	ListTextProperty(long appId, PropertyBaseType type, String name)
	{
		super(appId, type, name);
	}
	
	
	ListTextProperty(PropertyBaseType type, String name)
	{
		super(type, name);
	}
	
	
	@Override
	protected void setDefaultValueFromString(String defaultValueAsString)
	{
		// String defaults are not supported here; list-type subclasses derive their defaults from
		// the possible values instead.
		throw new RuntimeException("");
	}
	
	
	public List<ListPossibleValue> getPossibleValues()
	{
		// Returns the live list, so changes made by the caller alter this property.
		return possibleValues;
	}

	public List<String> getPossibleValueStrings()
	{
		List<String> values = new ArrayList<String>();
		for (ListPossibleValue possibleValue : possibleValues)
		{
			values.add(possibleValue.getValue());
		}
		return values;
	}
	
	
	public void setPossibleValues(List<ListPossibleValue> values)
	{
		if (values == null) throw new IllegalArgumentException("");
		
		// Keeps the caller's list itself rather than a copy.
		this.possibleValues = values;
	}
	
	
	public void cleanCollections()
	{
		// Replaces the list with a new ArrayList holding the same elements, detaching it from
		// whatever list was set before.
		possibleValues = new ArrayList<ListPossibleValue>(possibleValues);
	}
}
