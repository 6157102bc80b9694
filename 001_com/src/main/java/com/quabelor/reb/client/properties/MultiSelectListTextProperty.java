package com.quabelor.reb.client.properties;

import com.quabelor.reb.client.properties.value.MultiSelectListTextPropertyValue;
import com.quabelor.reb.client.properties.value.PropertyValueItem;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class MultiSelectListTextProperty extends ListTextProperty
	
{
	private static final long	serialVersionUID	= 5241641859436816172L;
	
	
	protected MultiSelectListTextProperty()
	{
		super();
	}
	
	
	MultiSelectListTextProperty(long appId, String name)
	{
		super(appId, PropertyBaseType.LIST_TEXT_MULTI_SELECT, name);
	}
	
	
	public MultiSelectListTextProperty(String name)
	{
		super(PropertyBaseType.LIST_TEXT_MULTI_SELECT, name);
	}
	
	
	/**
	 * Return set of possible values marked as default.
	 * 
	 * @return	a set of default values defined, or null if none is marked.
	 */
	@Override
	public Set<PropertyValueItem> getDefaultValue()
	{
		Set<PropertyValueItem> defaultValues = new HashSet<PropertyValueItem>();
		
		final List<ListPossibleValue> possibleValues = getPossibleValues();
		if (possibleValues != null)
		{
			for (ListPossibleValue value : possibleValues)
			{
				if (value != null && value.isDefault())
					defaultValues.add(new PropertyValueItem(value.getValue()));
			}
		}
		return (defaultValues.isEmpty()) ? null : defaultValues;
	}
	
	
	@Override
	public boolean isDefaultValueSet()
	{
		return (getDefaultValue() != null && !getDefaultValue().isEmpty());
	}
	
	
	
	/**
	 * When creating property value we set property value with all
	 * marked default as default; the given initial value is ignored
	 */
	@Override
	public MultiSelectListTextPropertyValue createPropertyValue(String ignoredinitialValue)
	{
		Set<PropertyValueItem> propertyValueItems = getDefaultValue();
		if (propertyValueItems == null)
			propertyValueItems = new HashSet<PropertyValueItem>();
		
		return new MultiSelectListTextPropertyValue(this, propertyValueItems);
	}
}
