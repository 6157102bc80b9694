package com.mitebex.apex.model.resource;

import java.util.Collection;
import java.util.Set;
import java.util.SortedSet;

/**
 * Container mainly for the information about the resource in context of the AlarmPoint system.
 * 
 *
 * This class holds the physical and, essentially, UI level details of the resource.
 * 
 */
public interface ResourceItemDetail {
	/** the domain global value */
	public static final String GLOBAL_DOMAIN = "global";
	/** the domain common for client id limited recordings */
	public static final String COMMON_DOMAIN = "common";
	
	/**
	 * The persistence id of the detail; 0 means not yet persisted, which is what isNew tests in
	 * the implementation.
	 */
	public long getId();
	
	/**
	 * Returns whether the interface is still "new" and not
	 * persisted
	 * @return whether the resource detail is new
	 */
	public boolean isNew();
	
	/**
	 * Returns the identifier for the resource (the ID of the detail
	 * record in the case of RDBMS stores
	 * @return the unique ID for the ResourceItem
	 */
	public Long getUniqueIdentifier();
	
	/**
	 * A description provided by sys admin for this resource.
	 * @return the resource description
	 */
	public String getDescription();
	/**
	 * Sets description for the resource
	 * @param description the description as provided by the system administrator
	 */
	public void setDescription(String description);
	
	/**
	 * the event domain tied to this resource
	 * @return the event domain
	 */
	public String getEventDomain();
	/**
	 * Set the event domain associated with the resource
	 * @param eventDomain the Event Domain to be set
	 */
	public void setEventDomain(String eventDomain);
	
	/**
	 * The phrase spoken before the recording plays; the implementation limits it to 100 characters
	 * and rejects the '|' character.
	 */
	public String getRecordingPhrase();
	/**
	 * Fails through the length and pattern checks in the implementation before the field changes,
	 * so an invalid phrase never replaces the old one.
	 */
	public void setRecordingPhrase(String recordingPhrase);

	/**
	 * This is the cross-Org, cross-type identifier for the 
	 * resource. This is the basic identifier for Recognition
	 * as well.
	 * @return the resource identifier 
	 */
	public String getResourceIdentifier();
	/**
	 * This is the cross-Org, cross-type identifier for the 
	 * resource. This is the basic identifier for Recognition
	 * as well.
	 * Sets the resource identifier
	 * @param resourceIdentifier the resource Identifier to be set
	 */
	public void setResourceIdentifier(String resourceIdentifier);
	
	/**
	 * currently whether the resource is persisted to disk
	 * @return boolean whether cacheable or not
	 */
	public boolean isCacheable();
	/**
	 * Sets whether the resource is persisted to disk
	 * @param isCacheable whether the resource is cacheable or not
	 */
	public void setCacheable(boolean isCacheable);
	
	/**
	 * Returns/Sets whether the resource should be stored or just kept temporarily
	 * @return whether the resource is tagged "transient" or not
	 */
	public boolean isTransient();
	/**
	 * Marks the resource as temporary rather than stored; the implementation keeps this flag only
	 * and acts on nothing else.
	 */
	public void setTransient(boolean isTransient);
	
	/**
     * Set of {@link ResourceItem} objects of this detail object
     * @return the set of resource items
     */
    public Set<ResourceItem> getItems();
    
    /** @return the sorted set of resource items */
    public SortedSet<ResourceItem> getSortedItems();
    /**
     * Set of {@link ResourceItem} objects of this detail object
     * @param resourceItemSet the set of ResourceItems to be set
     */
    public void setItems(Set<ResourceItem> resourceItemSet);
	
	/** @return the event domain name if set, or "global" if unset and orgId == 0, "common" if unset and org != 0 */
	public String getEventDomainName();
	
	/**
	 * Method to get the list of languages recorded for a resource
	 * @return the sorted set of recorded languages by the voice for the resource
	 */
	public SortedSet<String> getRecordedLanguages();

	/**
	 * @return a sorted set of valid languages that can be used for the resource
	 *      based on what is supported by the voice and the org
	 */
	public SortedSet<String> getValidLanguages(Collection<String> orgSupportedLanguages);
	
	/**
	 * The kind of resource, which supplies the path segment used for it, such as "phrases" or
	 * "messages".
	 */
	public ResourceItemType getResourceItemType();
	
	/**
	 * Sets the resource item type
	 * @param resourceItemType the resource item type. Should be either phrase or message
	 */
	public void setResourceItemType(ResourceItemType resourceItemType);

	/**
	 * 0 denotes the global domain; any other value puts an unset event domain in the common
	 * domain.
	 */
	public long getOrgId();
	
    /**
     * Sets org id for the Resource item detail.
     * @param  orgId the org id of the Resource
     */
    public void setOrgId(long orgId);
    
    /**
     * True only when getEventDomainName resolves to "global", that is no event domain and org id
     * 0.
     */
    public boolean isGlobal();
    
    /**
     * True only when getEventDomainName resolves to "common", that is no event domain and a
     * nonzero org id.
     */
    public boolean isCommon();

}
