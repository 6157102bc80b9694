/*
 * Concrete attribute that holds a name, an optional category, synchronisation data (external key,
 * ownership flag and last sync time) and two UUIDs, and implements the synchronizable and
 * revision-capture interfaces. Its canonical name and its ordering both combine the category with
 * the attribute's own name, category first and name second.
 */
package com.mitebex.apex.attributes;

import com.mitebex.apex.model.AlarmPointAuditableModelObject;
import com.mitebex.apex.model.AlarmPointModelObject;
import com.mitebex.apex.model.SynchronizableModelObject;
import com.quabelor.revisions.AuditServiceRevisionableChangeCaptureObject;

import java.sql.Timestamp;
import java.util.UUID;

public class AttributeImpl 
    extends AlarmPointAuditableModelObject 
    implements Attribute, SynchronizableModelObject, AuditServiceRevisionableChangeCaptureObject {

    private static final long serialVersionUID = 4400226944742512027L;

    private String name;
    private AttributeCategory category;
    private String externalKey;
    private boolean externallyOwned;
    private Timestamp lastSyncDate;
    private UUID orgUuid;
    private UUID updatedByUuid;
    
    /* (non-Javadoc)
     * @see com.mitebex.apex.attributes.Attribute#setCategory(com.mitebex.apex.attributes.AttributeCategory)
     */
    public void setCategory(AttributeCategory category) {
        this.category = category;
    }
    
    /* (non-Javadoc)
     * @see com.mitebex.apex.attributes.Attribute#getCategory()
     */
    public AttributeCategory getCategory() {
        return this.category;
    }

    
    /* (non-Javadoc)
     * @see com.mitebex.apex.attributes.Attribute#getCanonicalName()
     */
    public String getCanonicalName() {
        // Builds "category-name" when a category is set: category "Region" with name "West" gives
        // "Region-West". With no category the result is just "West", and a null name is appended
        // as the text "null".
        StringBuilder buf = new StringBuilder(32);
        AttributeCategory category = this.getCategory();
        if (category != null) {
            buf.append(getCategory().getName());
            buf.append("-");
        }
        buf.append(this.getName());
        return buf.toString();
    }
    
    /* (non-Javadoc)
     * @see com.mitebex.apex.attributes.Attribute#setName(String)
     */
    public void setName(String name) {
        this.name = name;
    }
    
    /* (non-Javadoc)
     * @see com.mitebex.apex.attributes.Attribute#getName()
     */
    public String getName() {
        return this.name;
    }
    
    public boolean isNew() {
        // An id of 0 marks the object as new; any other id, negative ones included, counts as
        // existing.
        return getId() == 0;
    }
    
    /* (non-Javadoc)
     * @see com.mitebex.apex.model.AlarmPointModelObject#getModelClass()
     */
    @Override
    protected Class<? extends AlarmPointModelObject> getModelClass() {
        return AttributeImpl.class;
    }
    
    /* (non-Javadoc)
     * @see com.mitebex.apex.attributes.Attribute#compareTo(com.mitebex.apex.attributes.Attribute)
     */
    public int compareTo(Attribute o) {
        // Compares categories first and only falls back to the name, ignoring case, when they tie.
        // For two attributes in the same category named "size" and "Shape", "Shape" sorts first
        // because "shape" < "size". This attribute must have a category, or the call throws
        // NullPointerException.
        int categoryCompare = getCategory().compareTo(o.getCategory());
        if (categoryCompare == 0) {
            return this.getName().compareToIgnoreCase(o.getName());
        }
        return categoryCompare;
    }

    public String getExternalKey() {
        return externalKey;
    }

    public void setExternalKey(String externalKey) {
        this.externalKey = externalKey;
    }

    public boolean isExternallyOwned() {
        return externallyOwned;
    }

    public void setExternallyOwned(boolean externallyOwned) {
        this.externallyOwned = externallyOwned;
    }

    public Timestamp getLastSyncDate() {
        return lastSyncDate;
    }

    public void setLastSyncDate(Timestamp lastSyncDate) {
        this.lastSyncDate = lastSyncDate;
    }

    public UUID getOrgUuid() {
        return orgUuid;
    }

    public void setOrgUuid(UUID orgUuid) {
        this.orgUuid = orgUuid;
    }

    public UUID getUpdatedByUuid() {
        return updatedByUuid;
    }

    public void setUpdatedByUuid(UUID updatedByUuid) {
        this.updatedByUuid = updatedByUuid;
    }
}
