/*
 * Holds a nullable Boolean for a property and hands back the same object as both the value and the
 * simple value.
 */
package com.quabelor.reb.client.properties.value;

import com.quabelor.reb.client.properties.BooleanProperty;
import com.quabelor.reb.client.properties.Property;

public class BooleanPropertyValue extends PropertyValue {

	private static final long serialVersionUID = -1959544762506768983L;

	private Boolean value;

	public BooleanPropertyValue() {
		super();
	}

	public BooleanPropertyValue(Property property, Boolean value) {
		super(property);
		this.value = value;
	}

	@Override
	public BooleanProperty getProperty() {
		// Narrows the inherited property to BooleanProperty, so a property of any other type
		// raises ClassCastException here.
		return (BooleanProperty) super.getProperty();
	}

	public Boolean getValue() {
		return value;
	}

	public void setValue(Boolean value) {
		this.value = value;
	}

	@Override
	public String getValueAsString() {
		// A null value renders as the empty string rather than "null", while true renders as
		// "true".
		String returnValue = "";
		if (this.value != null) {
			returnValue = String.valueOf(this.value);
		}
		return returnValue;
	}

	@Override
	public Boolean getSimpleValue() {
		return getValue();
	}
}
