package com.quabelor.reb.client.reporting.drillthrough;

import java.io.Serializable;

/**
 * Data transfer object to hold person delivery report sorting.
 *
 */
public class PersonDeliveryReportSorting  implements Serializable {
	
	private static final long serialVersionUID = -5273665036252529631L;

	private PersonDeliveryReportSortableField sortableField;
	
	/**
	 * False unless set, so a blank sorting sorts descending once a field is chosen.
	 */
	private boolean ascending;

	/** Sorting 
	 * 
	 * @param sortableField The field sorting by.
	 * @param ascending Sort ascending.
	 */
	public PersonDeliveryReportSorting(PersonDeliveryReportSortableField sortableField, boolean ascending) {
		super();
		this.sortableField = sortableField;
		this.ascending = ascending;
	}
	
	/** Blank sorting field */
	public PersonDeliveryReportSorting() {
		super();
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		StringBuilder result = new StringBuilder("\nPersonDeliveryReportSorting: \n");
		result.append("sortableField: ").append(this.sortableField).append("\n");
		result.append("ascending: ").append(this.ascending).append("\n");
		return result.toString();
	}

	
	
	/**
	 * @return the sortableField
	 */
	public PersonDeliveryReportSortableField getSortableField() {
		return sortableField;
	}

	/**
	 * @param sortableField the sortableField to set
	 */
	public void setSortableField(PersonDeliveryReportSortableField sortableField) {
		this.sortableField = sortableField;
	}

	/**
	 * @return the ascending
	 */
	public boolean isAscending() {
		return ascending;
	}

	/**
	 * @param ascending the ascending to set
	 */
	public void setAscending(boolean ascending) {
		this.ascending = ascending;
	}


}
