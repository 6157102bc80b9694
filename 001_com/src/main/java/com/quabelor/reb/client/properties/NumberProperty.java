package com.quabelor.reb.client.properties;

import com.quabelor.reb.client.properties.value.NumberPropertyValue;
import com.quabelor.reb.client.properties.value.PropertyValue;
import com.quabelor.reb.helper.NullUtil;
import com.quabelor.reb.helper.NumberUtil;

public class NumberProperty extends Property
{
	private long	minValue	= NumberPropertyConstants.MIN_VALUE;
	private long	maxValue	= NumberPropertyConstants.MAX_VALUE;
	private String	units;
	
	
	private NumberProperty()
	{
		super();
	}
	
	
	NumberProperty(long appId, String name)
	{
		super(appId, PropertyBaseType.NUMBER, name);
	}
	
	
	NumberProperty(String name)
	{
		super(PropertyBaseType.NUMBER, name);
	}
	
	
	public long getMinValue()
	{
		return minValue;
	}
	
	
	public void	setMinValue(long aMinValue)
	{
		minValue = aMinValue;
	}
	
	
	public long getMaxValue()
	{
		return maxValue;
	}
	
	
	public void setMaxValue(long aMaxValue)
	{
		maxValue = aMaxValue;
	}
	
	
	public void setMaxValueFromString(String aMaxValue)
	{
		maxValue = NumberUtil.getLongAsPrimitiveFromString(aMaxValue, NumberPropertyConstants.MAX_VALUE);
	}
	
	
	public void setMinValueFromString(String aMinValue)
	{
		minValue = NumberUtil.getLongAsPrimitiveFromString(aMinValue, NumberPropertyConstants.MIN_VALUE);
	}
	
	
	public String	getUnits()
	{
		return NullUtil.nullCleanString(units);
	}
	
	
	public void setUnits(String aUnits)
	{
		units = aUnits;
	}
	
	
	/**
	 * For long type property default value cannot be primitive because
	 * it can be "not set".
	 * @see Property#getDefaultValue()
	 */
	@Override
	public Long getDefaultValue()
	{
		return NumberUtil.getLongAsObjectFromString(getDefaultValueAsString());
	}
	
	
	/**
	 * Parses the given string as the long default value
	 */
	@Override
	public void	setDefaultValueFromString(String aDefaultValueAsString)
	{
		super.setDefaultValue(NumberUtil.getLongAsObjectFromString(aDefaultValueAsString));
	}
	
	
	/**
	 * @see Property#setDefaultValue(Object)
	 */
	@Override
	public void	setDefaultValue(Object aLongValue)
	{
		if ( aLongValue != null && !(aLongValue instanceof Long) ) {
			throw new IllegalArgumentException();
		}
		
		super.setDefaultValue(aLongValue);
	}
	
	
	/**
	 * When creating property value we set property value with value of default as default; the given initial value
	 * is ignored
	 */
	@Override
	public PropertyValue createPropertyValue(String ignoredinitialValue)
	{
		return new NumberPropertyValue(this, getDefaultValue());
	}
	
}
