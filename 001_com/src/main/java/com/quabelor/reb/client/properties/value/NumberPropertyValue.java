/*
 * Holds a nullable Long for a number property; the same Long is the value and the simple value,
 * and NullUtil produces its text form.
 */
package com.quabelor.reb.client.properties.value;

import com.quabelor.reb.client.properties.NumberProperty;
import com.quabelor.reb.client.properties.Property;
import com.quabelor.reb.helper.NullUtil;

public class NumberPropertyValue extends PropertyValue {

	private static final long serialVersionUID = 4292350846241791105L;

	private Long value;

	public NumberPropertyValue() {
		super();
	}

	/**
	 * Leaves the value null until setValue is called.
	 */
	public NumberPropertyValue(Property property) {
		super(property);
	}

	public NumberPropertyValue(Property property, Long value) {
		super(property);
		this.value = value;
	}

	@Override
	public NumberProperty getProperty() {
		return (NumberProperty) super.getProperty();
	}

	@Override
	public Long getValue() {
		return value;
	}

	public void setValue(Long value) {
		this.value = value;
	}

	@Override
	public String getValueAsString() {
		// The text for an unset number comes from NullUtil.nullSafeToString.
		return NullUtil.nullSafeToString(this.value);
	}

	@Override
	public Long getSimpleValue() {
		return getValue();
	}
}
