/*
 * Holds a resource category's id, type, description and its resource sets as plain mutable state;
 * the sets field starts as an empty HashSet.
 */
package com.mitebex.apex.model.resource;

import com.mitebex.apex.AlarmPointObject;

import java.util.HashSet;
import java.util.Set;

public class ResourceCategoryImpl extends AlarmPointObject implements ResourceCategory {

	// implementation
	private Long resourceCategoryId;
	private String type;
	private String description;
	private Set<ResourceSet> sets = new HashSet<ResourceSet>();

	public Long getResourceCategoryId() {
		return resourceCategoryId;
	}
	public void setResourceCategoryId(Long id) {
		this.resourceCategoryId = id;
	}

	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}

	public String getDescription() {
		return description;
	}
	public void setDescription(String desc) {
		this.description = desc;
	}

	public Set<ResourceSet> getSets() {
		return sets;
	}
	/**
	 * Keeps the caller's set itself, not a copy, so outside changes show here; null is accepted.
	 */
	public void setSets(Set<ResourceSet> resourceSets) {
		this.sets = resourceSets;
	}
	public void addSet(ResourceSet resourceSet) {
		// Replaces a null left by setSets with a fresh HashSet before adding.
		if (this.getSets() == null) {
			this.setSets(new HashSet<ResourceSet>());
		}
		this.getSets().add(resourceSet);
	}

}
