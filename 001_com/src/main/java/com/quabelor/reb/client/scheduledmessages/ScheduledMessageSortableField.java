/*
 * Fields by which a list of scheduled messages can be sorted.
 */
package com.quabelor.reb.client.scheduledmessages;

import com.quabelor.reb.helper.sorting.SortableField;

public enum ScheduledMessageSortableField implements SortableField {
	NAME,
	OWNER,
	REPEAT,
	PREVIOUS,
	NEXT;
}
