package com.mitebex.apex.model.resource;

/**
 * This interface defines a single resource_item within a resource_set.
 * A resource item is the representation of a phrase or message. It exists within a
 * resource set which represents in what language the recording is made. 
 *  
 */
public interface ResourceItem {
    /**
     * The file extension used for a recording
     */
    static final String RECORDING_FILE_SUFFIX = ".VOX";
    
    /**
     * This is the version of a ResourceItem whose detail is listed
     * as having been deleted.
     */
    static final Long VERSION_ITEM_DELETED = -1L;    
	
	/**
	 * @return the database id of the resource item
	 */
	public Long getResourceItemId();
	
	/**
	 * @return the resource set to which this ResourceItem is related
	 */
	public ResourceSet getResourceSet();
	/**
	 * Sets the resourceSet of this ResourceItem
	 * @param resourceSetImpl The ResourceSet to be set
	 */
	public void setResourceSet(ResourceSet resourceSetImpl);
	
	/**
	 * @return specific details about the ResourceItem, such as recording phrase
	 */
	public ResourceItemDetail getDetail();
	/**
	 * Sets detail information associated with the Resource
	 * @param detailImpl ResourceItemDetailImpl the detail to be set
	 */
	public void setDetail(ResourceItemDetail detailImpl);
	
	/**
	 *  @return the version represents an incremental change, 
     *                1+ represents versions
	 */
	public Long getVersion();
	/**
	 * @param version the version represents an incremental change, 
     *                1+ represents versions
	 */
	public void setVersion(long version);
	
	/**
	 * Get the deserialized representation of the Resource's Value (wave data)
	 * @return the Resource's value (as a blob of bytes)
	 */
	public ResourceValue getValue();

	/**
	 * Set the deserialized representation of the Resource's Value (wave data)
	 */
	public void setValue(ResourceValue resourceValue);

	
}
