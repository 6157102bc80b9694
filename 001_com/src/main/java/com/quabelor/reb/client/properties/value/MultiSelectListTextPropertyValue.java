/*
 * List value that allows several selected items and reports them as a list of their texts.
 */
package com.quabelor.reb.client.properties.value;

import com.quabelor.reb.client.properties.MultiSelectListTextProperty;
import com.quabelor.reb.client.properties.Property;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class MultiSelectListTextPropertyValue extends ListTextPropertyValue {

	private static final long serialVersionUID = 6508002052120592857L;

	public MultiSelectListTextPropertyValue() {
		super();
	}

	public MultiSelectListTextPropertyValue(Property property) {
		super(property);
	}

	public MultiSelectListTextPropertyValue(Property property, Set<PropertyValueItem> value) {
		super(property, value);
	}

	@Override
	public List<String> getSimpleValue() {
		// No selection gives null, not an empty list, whether the set is null or empty.
		List<String> stringValues = null;

		if (getValue() != null && !getValue().isEmpty()) {
			stringValues = new ArrayList<String>();

			// Walks the stored TreeSet, so texts come out in case-insensitive order, e.g.
			// {"b","A"} gives ["A","b"]; blank texts are kept here, unlike in getValueAsString.
			for (PropertyValueItem item : getValue()) {
				stringValues.add(item.getListValue());
			}
		}

		return stringValues;
	}

	@Override
	public MultiSelectListTextProperty getProperty() {
		return (MultiSelectListTextProperty) super.getProperty();
	}

}
