package com.mitebex.apex.model.resource;

import java.util.Set;

/**
 * This interface defines a resource_set, an abstract entity for the domain model
 * 
 * This interface abstracts out the basic 'grouping' of resource objects. 
 * Each set is a logical grouping of resources, though it has no real-world implied hierarchy.
 * 
 */
public interface ResourceSet {
	
	/**
	 * @return the database id of the resource set
	 */
	public Long getResourceSetId();	
	/**
	 * Sets resource set id
	 * @param resourceSetId identifier of resource set
	 */
	public void setResourceSetId(Long resourceSetId);	

	/**
	 * @return the type of resource
	 */
	public String getType();
	
	/**
     * @return the voice language for this resource set type
     */
    public String getVoiceLanguage();
	
	/**
	 * Sets type of resource
	 * @param type of resource
	 */
	public void setType(String type);	

	/**
	 * @return the resource url
	 */
	public String getResourceUrl();
	/**
	 * Sets resource url
	 * @param resourceUrl resource url
	 */
	public void setResourceUrl(String resourceUrl);
	
	/**
	 * @return the url for the data store for this resourceSet (if client/system)
	 */
	public String getDatastoreUrl();
	/**
	 * Sets the url for the data store for this resourceSet.
	 * @param datastoreUrl the url for the datastore
	 */
	public void setDatastoreUrl(String datastoreUrl);
	
	/**
	 * Whether the resource is cached to the database
	 * In this context, it is the template item enabling to tell whether the 
	 * resource may be set up for caching or not.
	 * @return whether the detail record will be so 'cacheable' or not
	 */
	public boolean isCachableTmpl();
	/**
	 * Sets whether the resource is cached to the database
	 * In this context, it is the template item enabling to tell whether the 
	 * resource may be set up for caching or not.
	 * @param isCachable whether the resource is cacheable or not
	 */
	public void setCachableTmpl(boolean isCachable);

	/**
	 * Whether the resource itself is meant to stay or just be temporary
	 * @return whether the resource is transient or not
	 */
	public boolean isTransientTmpl();
	/**
	 * Sets whether the resource's nature is to be permanent or temporary.
	 * @param isTransient whether the resource is not to be stored
	 */
	public void setTransientTmpl(boolean isTransient);
	
	/**
	 * Get all {@link ResourceItem} objects of this resource set
	 * @return the resource items of this resource set
	 */
	public Set<ResourceItem> getItems();
	/**
	 * Set all {@link ResourceItem} objects of this resource set
	 * @param items Set of resource items
	 */
	public void setItems(Set<ResourceItem> items);
	
	/**
	 * Add a resource item to this resource set
	 * @param item Item to add to the resource set
	 */
	public void addItem(ResourceItem item);

	/**
	 * @return the category this resource set belongs to
	 */
	public ResourceCategory getResourceCategory();
}
