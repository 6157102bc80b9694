/*
 * Abstract base for values chosen from a list of text items, kept in a TreeSet ordered by
 * PropertyValueItem.compareTo. Writes reject null and copy into a new TreeSet, so the order
 * ignores case and items whose text differs only in case collapse to one. Subclasses decide the
 * simple value; this class builds the comma-separated text.
 */
package com.quabelor.reb.client.properties.value;

import com.quabelor.reb.client.properties.ListTextProperty;
import com.quabelor.reb.client.properties.Property;
import com.quabelor.reb.helper.NullUtil;

import java.util.Set;
import java.util.TreeSet;

public abstract class ListTextPropertyValue extends PropertyValue {

	private static final long serialVersionUID = 7918526333534276285L;

	private Set<PropertyValueItem> value;

	public ListTextPropertyValue() {
		super();
	}

	/**
	 * Leaves the set null: getValueAsString then returns "" and cleanCollections throws
	 * NullPointerException.
	 */
	public ListTextPropertyValue(Property property) {
		super(property);
	}

	public ListTextPropertyValue(Property property, Set<PropertyValueItem> value) {
		super(property);

		NullUtil.assertNotNull(value, "value");

		this.value = new TreeSet<PropertyValueItem>(value);
	}

	@Override
	public ListTextProperty getProperty() {
		return (ListTextProperty) super.getProperty();
	}

	/**
	 * Returns the live set, not a copy, so callers can change the stored items.
	 */
	public Set<PropertyValueItem> getValue() {
		return value;
	}

	public void setValue(Set<PropertyValueItem> value) {
		NullUtil.assertNotNull(value, "value");

		this.value = new TreeSet<PropertyValueItem>(value);
	}

	public void cleanCollections() {
		// Rebuilds the set from itself, so items whose list text changed after insertion are
		// sorted again, because a TreeSet does not reorder on its own.
		this.value = new TreeSet<PropertyValueItem>(this.value);
	}

	@Override
	public String getValueAsString() {
		String returnValue = "";

		if (value != null) {
			boolean firstItem = true;
			StringBuilder stringBuilder = new StringBuilder();
			// Iterates a fresh sorted copy, and skipped blank items leave no empty slot, so {"b",
			// " ", "A"} gives "A, b".
			for (PropertyValueItem item : new TreeSet<PropertyValueItem>(value)){
				// Ignore null items or items with blank values
				if ((item == null) || (item.getListValue().trim().isEmpty())) continue;
				// Don't add the separator characters before the first item in the list
				if (firstItem){
					firstItem = false;
				} else {
					stringBuilder.append(", ");
				}
				stringBuilder.append(item.getListValue());
			}
			returnValue = stringBuilder.toString();
		}
		return returnValue;
	}
}
