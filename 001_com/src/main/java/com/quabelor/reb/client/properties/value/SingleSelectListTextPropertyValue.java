/*
 * List value meant for a single selection; it shares its base class's sorted storage and reports
 * the selection as one string.
 */
package com.quabelor.reb.client.properties.value;

import com.quabelor.reb.client.properties.Property;
import com.quabelor.reb.client.properties.SingleSelectListTextProperty;

import java.util.Iterator;
import java.util.Set;

public class SingleSelectListTextPropertyValue extends ListTextPropertyValue {

	private static final long serialVersionUID = -4785575086441910274L;

	public SingleSelectListTextPropertyValue() {
		super();
	}

	public SingleSelectListTextPropertyValue(Property property) {
		super(property);
	}

	public SingleSelectListTextPropertyValue(Property property, Set<PropertyValueItem> value) {
		super(property, value);
	}

	@Override
	public String getSimpleValue() {
		// Returns the first selected item, or null when nothing is selected
		Iterator<PropertyValueItem> iterator = getValue().iterator();
		// With several items stored, the first in case-insensitive order wins, e.g. {"b","A"}
		// gives "A". A null set, as left by the one-argument or no-argument constructor, throws
		// NullPointerException at getValue().iterator().
		if (iterator.hasNext()) {
			PropertyValueItem item = iterator.next();
			return item.getListValue();
		}
		return null;
	}

	@Override
	public SingleSelectListTextProperty getProperty() {
		return (SingleSelectListTextProperty) super.getProperty();
	}
}
