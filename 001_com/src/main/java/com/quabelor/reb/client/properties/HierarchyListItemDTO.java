package com.quabelor.reb.client.properties;

import java.io.Serializable;

/**
 * A value of a hierarchy level offered for selection: its node id, its text and whether it is
 * selected.
 */
public class HierarchyListItemDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private Long nodeId;
	private String value;
	private boolean selected;

	protected HierarchyListItemDTO() {
	}

	public HierarchyListItemDTO(Long nodeId, String value, boolean selected) {
		this.nodeId = nodeId;
		this.value = value;
		this.selected = selected;
	}
}
