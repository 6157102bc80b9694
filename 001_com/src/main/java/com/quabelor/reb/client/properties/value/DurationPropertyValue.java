/*
 * Wraps a duration kept as raw text: the string is stored as given, with no parsing, and is
 * returned unchanged as both value and simple value.
 */
package com.quabelor.reb.client.properties.value;

import com.quabelor.reb.client.properties.Property;
import com.quabelor.reb.helper.NullUtil;

public class DurationPropertyValue  extends PropertyValue {

	private static final long serialVersionUID = 1L;

	private String value;

	public DurationPropertyValue() {
		super();
	}

	public DurationPropertyValue(Property property, String value) {
		super(property);
		this.value = value;
	}

	@Override
	public Object getValue() {
		return value;
	}

	@Override
	public String getValueAsString() {
		// The text returned for a null value is whatever NullUtil.nullCleanString gives.
		return NullUtil.nullCleanString(this.value);
	}

	@Override
	public Object getSimpleValue() {
		return getValue();
	}
}
