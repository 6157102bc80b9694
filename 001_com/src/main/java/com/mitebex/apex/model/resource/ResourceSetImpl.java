/*
 * Holds the state of one resource set: its id, type name, URLs, the caching and transient template
 * flags, its category and the items grouped in it. The voice language is not stored but worked out
 * from the type name on each call.
 */
package com.mitebex.apex.model.resource;

import com.mitebex.apex.AlarmPointObject;

import java.util.HashSet;
import java.util.Set;

/**
 * @see ResourceSet
 */
public class ResourceSetImpl extends AlarmPointObject implements ResourceSet {
	private Long resourceSetId;
	private String type;
	private String resourceUrl;
	private String datastoreUrl;
	private boolean isCachableTmpl;
	private boolean isTransientTmpl;
	/**
	 * Starts as an empty set, but setItems accepts null, which addItem repairs.
	 */
	private Set<ResourceItem> items = new HashSet<ResourceItem>();

	private ResourceCategory resourceCategory;
	
	/**
	 * @see ResourceSet#getResourceSetId()
	 */
	public Long getResourceSetId() {
		return resourceSetId;
	}
	/**
	 * @see ResourceSet#setResourceSetId(Long)
	 */
	public void setResourceSetId(Long resourceSetId) {
		this.resourceSetId = resourceSetId;
		return;
	}
	
	/**
	 * @see ResourceSet#getType()
	 */
	public String getType() {
		return type;
	}
    /**
     * @see ResourceSet#getVoiceLanguage() 
     */
    public String getVoiceLanguage() {
        // getEnumByName ignores case, so "english" resolves to ENGLISH and gives "English". A null
        // or unknown type gives null, and the chained call then throws NullPointerException; the
        // NAMES type gives a null language.
        return ResourceSetType.getEnumByName(this.getType()).getVoiceLanguage();
    }
	/**
	 * @see ResourceSet#setType(String)
	 */
	public void setType(String type) {
		this.type = type;
		return;
	}
	
	/**
	 * @see ResourceSet#getResourceUrl()
	 */
	public String getResourceUrl() {
		return resourceUrl;
	}
	/**
	 * @see ResourceSet#setResourceUrl(String)
	 */
	public void setResourceUrl(String resourceUrl) {
		this.resourceUrl = resourceUrl;
		return;
	}
	
	/**
	 * @see ResourceSet#getDatastoreUrl()
	 */
	public String getDatastoreUrl() {
		return datastoreUrl;
	}
	/**
	 * @see ResourceSet#setDatastoreUrl(String)
	 */
	public void setDatastoreUrl(String datastoreUrl) {
		this.datastoreUrl = datastoreUrl;
		return;
	}

/**
	 * @see ResourceSet#isCachableTmpl()
	 */
	public boolean isCachableTmpl() {
		return isCachableTmpl;
	}
	/**
	 * @see ResourceSet#setCachableTmpl(boolean)
	 */
	public void setCachableTmpl(boolean isCachableTmpl) {
		this.isCachableTmpl = isCachableTmpl;
		return;
	}

	/**
     * @see ResourceSet#isTransientTmpl() 
     */
    public boolean isTransientTmpl() {
        return isTransientTmpl;
    }
    /**
     * @see ResourceSet#setTransientTmpl(boolean) 
     */
    public void setTransientTmpl(boolean isTransientTmpl) {
        this.isTransientTmpl = isTransientTmpl;
        return;
    }
    
	/**
	 * @see ResourceSet#getItems()
	 */
	public Set<ResourceItem> getItems() {
		return items;
	}
	/**
	 * @see ResourceSet#setItems(java.util.Set)
	 */
	public void setItems(Set<ResourceItem> items) {
		// The given set itself is kept, not copied, so later addItem calls add into the caller's
		// set.
		this.items = items;
		return;
	}
	
	/**
	 * @see ResourceSet#addItem(ResourceItem)
	 */
	public void addItem(ResourceItem item) {
		// Rebuilds the set if setItems left it null. Items equal under the set's rules are added
		// only once, and the item's own setResourceSet is not called, so that link must be set
		// separately.
		if (getItems() == null) {
			setItems(new HashSet<ResourceItem>());
		}
		getItems().add(item);
		return;
	}

	public ResourceCategory getResourceCategory() {
		return resourceCategory;
	}

	public void setResourceCategory(ResourceCategory resourceCategory) {
		this.resourceCategory = resourceCategory;
	}
}
