package com.mitebex.apex.model.resource;

import com.mitebex.apex.AlarmPointObject;
import com.mitebex.apex.model.LogMessages;
import com.mitebex.apex.model.messaging.EnhancedMessageRecipientImpl;
import com.mitebex.foundation.log.LogProxy;

import java.util.Comparator;

/**
 * @see ResourceItem
 */
public class ResourceItemImpl extends AlarmPointObject implements ResourceItem {
    /** the pk identifier */
    private Long resourceItemId = 0L;
    
    /* detail, if any, specific to the resource */
    private ResourceItemDetail detail;

    private ResourceSet resourceSet;

    private ResourceValue value;
    /**
     * Starts at 0; ResourceItem.VERSION_ITEM_DELETED (-1) marks an item whose detail is deleted.
     */
    private Long version = 0L;
    
    /**
     * @see ResourceItem#getResourceItemId()
     */
    public Long getResourceItemId() {
        return this.resourceItemId;
    }
    
    /**
     * Sets the database id of the resource item
     * @param itemId the id to be set
     */
    public void setResourceItemId(Long itemId) {
        this.resourceItemId = itemId;
    }
    
    /**
     * @return the resourceSet to which this ResourceItem is related
     */
    public ResourceSet getResourceSet() {
        return resourceSet;
    }

    /**
     * Sets the resourceSet of this resource item
     * @param resourceSet The ResourceSet to be set
     */
    public void setResourceSet(ResourceSet resourceSet) {
        this.resourceSet = resourceSet;
    }

    /**
     * @return specific details about the ResourceItem, such as recording phrase
     */
    public ResourceItemDetail getDetail() {
        return this.detail;
    }
    
    /**
     * Sets detail information associated with the resource item
     * @param detailImpl ResourceItemDetailImpl the detail to be set
     */
    public void setDetail(ResourceItemDetail detailImpl) {
        this.detail = detailImpl;
    }
    
    /**
     * @see ResourceItem#getVersion()
     */
    public Long getVersion() {
        return version;
    }
    /**
     * @see ResourceItem#setVersion(long)
     */
    public void setVersion(long version) {
        this.version = version;
    }

    /**
     * Get the deserialized representation of the Resource's Value (wave data)
     * @return the wave data of the resource item
     */
    public ResourceValue getValue() {
        return this.value;
    }

    /**
     * Set the Value of the Resource's value (wave data)
     */
    public void setValue(ResourceValue resourceValue) {
        this.value = resourceValue;
        return;
    }
    
    public static class DefaultResourceItemComparator implements Comparator<ResourceItem> {
        public int compare(ResourceItem i1, ResourceItem i2) {
            if (i1 == null || i2 == null) {
                // The message comes from another class's logger, but the result is still a
                // ClassCastException for a null item.
                throw new ClassCastException(new LogProxy(EnhancedMessageRecipientImpl.DefaultEnhancedMessageRecipientComparator.class).format(
                        LogMessages.INVALID_PER_NULL_COMPARE));
            } else {
                // Orders by voice language ignoring case, so two items in sets of the same
                // language compare equal; a NAMES set has a null language and makes this throw.
                return i1.getResourceSet().getVoiceLanguage().compareToIgnoreCase(i2.getResourceSet().getVoiceLanguage());
            }
        }
    }
    
}
