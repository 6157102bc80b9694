package com.quabelor.reb.helper.sorting;

/**
 * This marker interface represents a field/property of an object that is sortable.
 * It is used in combination with the SortableColumn by the SortingUtil.
 */
public interface SortableField {
}
