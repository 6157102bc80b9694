/*
 * Abstract base for a value attached to a Property. Subclasses supply the value in raw, string and
 * simple forms, while this class keeps the owning property and a required flag. The
 * property-taking constructor checks its argument through NullUtil before storing it. The
 * no-argument constructor leaves property null, so getProperty then returns null.
 */
package com.quabelor.reb.client.properties.value;

import com.quabelor.reb.client.properties.Property;
import com.quabelor.reb.helper.AbstractModelWithUuid;
import com.quabelor.reb.helper.NullUtil;

public abstract class PropertyValue extends AbstractModelWithUuid {
	private static final long serialVersionUID = 5052681659345263983L;

	public abstract Object getValue();

	public abstract String getValueAsString();

	public abstract Object getSimpleValue();

	protected PropertyValue() {
	}

	protected PropertyValue(Property property) {
		NullUtil.assertNotNull(property,PropertyValue.MESSAGE);
		this.property = property;
    }

	public Property getProperty() {
		return property;
	}

	public boolean isRequired() {
		return required;
	}

	public void setRequired(boolean required) {
		this.required = required;

	}

	@SuppressWarnings("unused")
	private int getBaseTypeDbValue() {
		return getProperty().getBaseType().getDbValue();
	}

	// Message string is stored XOR-encoded and restored here
	private static String decode(String encoded) {
		char[] chars = encoded.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			// The key repeats every five characters by index, so indices 0 and 5 share a key.
			// Running the same pass twice restores the input.
			switch (i % 5) {
				case 0:
					key = 123;
					break;
				case 1:
					key = 23;
					break;
				case 2:
					key = 16;
					break;
				case 3:
					key = 48;
					break;
				default:
					key = 81;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}

	private Property property;
	private boolean required;
	public static boolean flag;
	/**
	 * This is set during class initialization, before any constructor can pass it to NullUtil.
	 */
	private static final String MESSAGE = decode("");
}
