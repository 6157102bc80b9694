package com.quabelor.reb.services.properties;

import java.io.Serializable;

/**
 * One stored row of a hierarchy property: either a category (a level name) or a value node of the
 * tree, with its parent node (null at the top) and whether it is a default choice.
 */
public class HierarchyPossibleValue implements Serializable {

	private static final long serialVersionUID = 1L;

	private Long nodeId;
	private Long parentNodeId;
	private boolean isCategory;
	private long propertyId;
	private String value;
	private boolean isDefault;

	protected HierarchyPossibleValue() {
	}

	public HierarchyPossibleValue(Long nodeId, Long parentNodeId, boolean isCategory, long propertyId, String value,
			boolean isDefault) {
		this.nodeId = nodeId;
		this.parentNodeId = parentNodeId;
		this.isCategory = isCategory;
		this.propertyId = propertyId;
		this.value = value;
		this.isDefault = isDefault;
	}

	public Long getNodeId() {
		return nodeId;
	}

	public Long getParentNodeId() {
		return parentNodeId;
	}

	public boolean getCategory() {
		return isCategory;
	}

	public String getValue() {
		return value;
	}

	public boolean getDefault() {
		return isDefault;
	}
}
