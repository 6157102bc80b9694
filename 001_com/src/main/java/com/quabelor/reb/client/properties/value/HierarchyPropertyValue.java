/*
 * Holds an ordered path of strings and exposes it read-only. The list constructor and the setter
 * both reject null through NullUtil and copy into a new ArrayList, so later changes to the
 * caller's list do not reach this object. The text form joins the entries with " -> ".
 */
package com.quabelor.reb.client.properties.value;

import com.quabelor.reb.client.properties.Property;
import com.quabelor.reb.client.properties.PropertyThinDTO;
import com.quabelor.reb.helper.NullUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class HierarchyPropertyValue extends PropertyValue {

	private static final long serialVersionUID = 1L;

	private List<String> value;

	public HierarchyPropertyValue() {
		super();
	}

	/**
	 * The list stays null here, so setValue must run before getValue or getValueAsString, which
	 * throw NullPointerException on a null list.
	 */
	public HierarchyPropertyValue(Property property) {
		super(property);
	}

	public HierarchyPropertyValue(Property property, List<String> value) {
		super(property);

		NullUtil.assertNotNull(value, "value");

		this.value = new ArrayList<String>(value);
	}

	@Override
	public List<String> getValue() {
		// Returns a read-only view, not a copy; because setValue swaps in a new list, a view taken
		// earlier keeps showing the old entries.
		return Collections.unmodifiableList(value);
	}

	@Override
	public String getValueAsString() {
		return getValueAsString(" -> ");
	}

	@Override
	public List<String> getSimpleValue() {
		return getValue();
	}

	@Override
	public PropertyThinDTO getProperty() {
		return (PropertyThinDTO) super.getProperty();
	}

	public void setValue(List<String> value) {
		NullUtil.assertNotNull(value, "value");

		this.value = new ArrayList<String>(value);
	}

	private String getValueAsString(String delimiter) {
		StringBuilder strBuffer = new StringBuilder();

		for (String valueItem : value) {
			// The separator depends on the buffer length, so ["A","B","C"] gives "A -> B -> C",
			// but a leading empty entry adds nothing and ["","B"] gives just "B".
			if (strBuffer.length() > 0) {
				strBuffer.append(delimiter);
			}

			strBuffer.append(valueItem);
		}

		return strBuffer.toString();
	}

}
