package com.quabelor.reb.client.reporting.drillthrough;

import com.quabelor.reb.helper.sorting.SortableField;

/**
 * Enum to represent the supported sortable field names of the table.
 */
public enum PersonDeliveryReportSortableField implements SortableField {

	/** The delivery time. */
	DELIVERY_TIME("DeliveryTime"),
	/** The delivery status. */
	DELIVERY_STATUS("DeliveryStatus"),
	/** The person name. */
	PERSON_NAME("PersonName"),
	/** The userId. */
	USER_ID("UserId"),
	/** The response. */
	RESPONSE("Response");

	/**
	 * This text, not the constant name, is what getSortableField returns, so renaming a constant
	 * leaves the sort key unchanged.
	 */
	private String sortableField;

	private PersonDeliveryReportSortableField(String sortableField) {
		this.sortableField = sortableField;
	}

	public String getSortableField() {
		return sortableField;
	}

}
