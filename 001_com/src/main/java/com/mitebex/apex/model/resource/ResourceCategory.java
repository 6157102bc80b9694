package com.mitebex.apex.model.resource;

import java.util.Set;

/**
 * Description:
 * Interface for a resource category. Contains one or more ResourceSets.
 *
 */
public interface ResourceCategory {

	// getters/setters
	public Long getResourceCategoryId();
	public void setResourceCategoryId(Long id);

	public String getType();
	public void setType(String type);

	public String getDescription();
	public void setDescription(String desc);

	public Set<ResourceSet> getSets();
	public void setSets(Set<ResourceSet> resourceSets);
	public void addSet(ResourceSet resourceSet);

}
