/*
 * One entry of a list property, holding display text and a GwtFriendlyUuid reference. Ordering
 * compares only the text, ignoring case, and the sets in the list values depend on that order.
 */
package com.quabelor.reb.client.properties.value;

import com.quabelor.reb.helper.AbstractModelWithUuid;
import com.quabelor.reb.helper.GwtFriendlyUuid;

public class PropertyValueItem extends AbstractModelWithUuid implements Comparable<PropertyValueItem> {

	private static final long serialVersionUID = 1L;
	
	private String listValue;
	private GwtFriendlyUuid propertyValueId;
	
	public PropertyValueItem() {
		super();
	}
	
	public PropertyValueItem (GwtFriendlyUuid propertyValueId) {
		this.propertyValueId = propertyValueId; 
	}

	public PropertyValueItem (String listValue) {
		this.listValue = listValue; 
	}

	public String getListValue() {
		return listValue;
	}

	public void setListValue(String listValue) {
		this.listValue = listValue;
	}

	public GwtFriendlyUuid getPropertyValueId() {
		return propertyValueId;
	}

	public void setPropertyValueId(GwtFriendlyUuid propertyValueId) {
		this.propertyValueId = propertyValueId;
	}
	
	@Override
	public int compareTo(PropertyValueItem o) {
		// Null text counts as "", so items with null text sort first and equal each other. "apple"
		// and "Apple" compare as 0, so a TreeSet keeps only one of them. The identifier plays no
		// part in the comparison.
		return String.CASE_INSENSITIVE_ORDER.compare(listValue==null? "" : listValue, o.getListValue()==null? "" : o.getListValue());
	}
}
