/*
 * Property of BOOLEAN base type that keeps its default in the base class and reads it back as a
 * string, parsing it to a Boolean.
 */
package com.quabelor.reb.client.properties;

import com.quabelor.reb.client.properties.value.BooleanPropertyValue;
import com.quabelor.reb.client.properties.value.PropertyValue;

public class BooleanProperty extends Property {
	private static final long serialVersionUID = 1L;

	private BooleanProperty() {
	}
	
	BooleanProperty(long id, String name) {
		super(id, PropertyBaseType.BOOLEAN, name);
	}
	
	public BooleanProperty(String name) {
		super(PropertyBaseType.BOOLEAN, name);
	}
	
	@Override
	public Boolean getDefaultValue() {
		return stringToBoolean(getDefaultValueAsString());
	}
	
	/**
	 * Null stays null; otherwise Boolean.valueOf gives true only for "true" in any letter case, so
	 * "TRUE" gives true and "yes" gives false.
	 */
	private static Boolean stringToBoolean(String stringValue) {
		return stringValue == null ? null : Boolean.valueOf(stringValue);
	}
	
	@Override
	public void setDefaultValue(Object defaultValue) {
		// Null clears the default; any non-Boolean value is rejected with
		// IllegalArgumentException.
		if ((defaultValue != null) && !(defaultValue instanceof Boolean)) {
			throw new IllegalArgumentException();
		}
		super.setDefaultValue(defaultValue);
	}
	
	@Override
	public void setDefaultValueFromString(String defaultValue) {
		super.setDefaultValue(stringToBoolean(defaultValue));
	}	
	
	@Override
	public PropertyValue createPropertyValue(String currentLanguage) {
		return new BooleanPropertyValue(this, getDefaultValue());
	}	
	
	@Override
	public int hashCode() {
		return super.hashCode();
	}
	
	@Override
	public boolean equals(Object other) {
		if (other == null) {
			return false;
		}
		if (other == this) {
			return true;
		}
		// Only another BooleanProperty can be equal; hashCode stays the base one, which matches
		// because equality also ends in the base check.
		if (!(other instanceof BooleanProperty)) {
			return false;
		}
		
		return super.equals(other);
	}

}
