/*
 * Fields by which a list of sites can be sorted, under the SortableField contract.
 */
package com.quabelor.reb.client.site;

import com.quabelor.reb.helper.sorting.SortableField;

public enum SiteSortableField implements SortableField {
	NAME,
	ADDRESS,
	COUNTRY,
	LOCATION,
	STATUS;
}
