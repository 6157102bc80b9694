package com.quabelor.reb.client.subscription;

import com.quabelor.reb.helper.sorting.SortableField;

/**
 * This class contains the fields that are available to sort by in the
 * SubscriptionSearch Service.
 */
public enum SubscriptionSearchSortableField implements SortableField {
	/**
	 * Each constant must have an entry in the column map of SubscriptionSearchSortingUtil for
	 * sorting by it to produce an ORDER BY clause.
	 */
	NAME,
	DESCRIPTION,
	DOMAIN_NAME,
	OWNER_NAME,
	TYPE

}
