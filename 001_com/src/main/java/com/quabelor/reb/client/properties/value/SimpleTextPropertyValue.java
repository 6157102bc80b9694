/*
 * Holds a single string for a text property and returns it unchanged as both value and simple
 * value.
 */
package com.quabelor.reb.client.properties.value;

import com.quabelor.reb.client.properties.Property;
import com.quabelor.reb.client.properties.TextProperty;
import com.quabelor.reb.client.validation.ValidationHelper;

public class SimpleTextPropertyValue extends PropertyValue {

	private static final long serialVersionUID = 972606850368094485L;

	private String value;

	public SimpleTextPropertyValue() {
		super();
	}

	public SimpleTextPropertyValue(Property property) {
		super(property);
	}

	public SimpleTextPropertyValue(Property property, String value) {
		super(property);
		// Input that ValidationHelper.isEmpty treats as empty becomes null. setValue does not do
		// this, so an empty string can still be stored through it.
		if (ValidationHelper.isEmpty(value)) {
			this.value = null;
		} else {
			this.value = value;
		}
	}

	@Override
	public TextProperty getProperty() {
		return (TextProperty) super.getProperty();
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	@Override
	public String getValueAsString() {
		// Null renders as the empty string, so an unset value and "" look the same here.
		return (this.value == null) ? "" : value;
	}

	@Override
	public String getSimpleValue() {
		return getValue();
	}
}
