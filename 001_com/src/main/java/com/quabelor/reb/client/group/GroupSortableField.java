/*
 * Lists the group fields usable as SortableField keys when ordering groups.
 */
package com.quabelor.reb.client.group;

import com.quabelor.reb.helper.sorting.SortableField;

/**
 * Group Sortable Fields
 */
public enum GroupSortableField implements SortableField {

    GROUP_ID, NAME, DESCRIPTION, STATUS, COMPLETE;

}
