/*
 * Identifier strings for hierarchy fields and a 150-character value limit, which nothing here
 * enforces.
 */
package com.quabelor.reb.client.properties;

public interface HierarchyPropertyConstants {

	public static final String CATEGORY_LABEL_ID = "categoryLabelId";
	
	public static final String HIERARCHY_VALUES_ID = "hierarchyValuesId";

	public static final String DELIMITER_ID = "delimiterId";
	
	public static final int VALUE_MAX_CHARS_LIMIT = 150;
}
