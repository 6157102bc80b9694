/*
 * Holds the text of a password property as a plain String, used alike as value, simple value and
 * text form.
 */
package com.quabelor.reb.client.properties.value;

import com.quabelor.reb.client.properties.PasswordProperty;
import com.quabelor.reb.client.properties.Property;
import com.quabelor.reb.client.validation.ValidationHelper;

public class PasswordPropertyValue extends PropertyValue {

	private static final long serialVersionUID = 972606850368094485L;

	private String value;

	public PasswordPropertyValue() {
		super();
	}

	public PasswordPropertyValue(Property property) {
		super(property);
	}

	public PasswordPropertyValue(Property property, String value) {
		super(property);

		// Input that ValidationHelper.isEmpty reports as empty is stored as null. setValue skips
		// this step and stores its argument as given.
		if (ValidationHelper.isEmpty(value)) {
			this.value = null;
		} else {
			this.value = value;
		}
	}

	@Override
	public PasswordProperty getProperty() {
		return (PasswordProperty) super.getProperty();
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	@Override
	public String getValueAsString() {
		// Null renders as "", and any other value is returned unchanged, with no masking.
		return (this.value == null) ? "" : value;
	}

	@Override
	public String getSimpleValue() {
		return getValue();
	}
}
