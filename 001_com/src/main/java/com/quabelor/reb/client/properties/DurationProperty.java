/*
 * Property of DURATION base type that keeps its default as an unparsed string and hands that
 * string, with this property, to a new DurationPropertyValue.
 */
package com.quabelor.reb.client.properties;

import com.quabelor.reb.client.properties.value.DurationPropertyValue;
import com.quabelor.reb.client.properties.value.PropertyValue;

public class DurationProperty extends Property {
	private static final long serialVersionUID = 1L;
	/**
	 * Only code inside this class can call this constructor.
	 */
	private DurationProperty() {
	}
	
	public DurationProperty(long appId, String name) {
		super(appId, PropertyBaseType.DURATION, name);
		
	}
	
	//convenience: for when not associated with an application
	public DurationProperty(String name) {
		super(PropertyBaseType.DURATION, name);
	}
	
	@Override
	public void setDefaultValueFromString(String defaultValue) {
		super.setDefaultValue(defaultValue);
	}	
	
	@Override
	public PropertyValue createPropertyValue(String currentLanguage) {
		return new DurationPropertyValue(this, getDefaultValueAsString());
	}		
}
