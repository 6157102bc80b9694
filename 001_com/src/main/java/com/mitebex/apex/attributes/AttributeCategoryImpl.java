/*
 * Abstract base for attribute categories that adds a name, an attribute collection and two UUIDs
 * to the auditable model object. The collection is created lazily: every read and change goes
 * through getAttributes, which installs an empty HashSet the first time, so callers never get a
 * null collection. Names are capped at 100 characters, categories order by name ignoring case, and
 * name lookups scan the collection one element at a time.
 */
package com.mitebex.apex.attributes;

import com.mitebex.apex.ModelLogMessages;
import com.mitebex.apex.exceptions.AlarmPointInvalidArgumentException;
import com.mitebex.apex.model.AlarmPointAuditableModelObject;
import com.mitebex.apex.model.AlarmPointModelObject;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.UUID;

public abstract class AttributeCategoryImpl 
    extends AlarmPointAuditableModelObject 
    implements AttributeCategory {

    private static final long serialVersionUID = 6471236132921309951L;
    
    private String name;
    /**
     * Null until first reached through getAttributes; setAttributes can also install any
     * collection, which then brings its own ordering and duplicate rules.
     */
    private Collection<Attribute> attributes;
    private UUID orgUuid;
    private UUID updatedByUuid;
    
    /* (non-Javadoc)
     * @see com.mitebex.apex.attributes.AttributeCategory#getName()
     */
    public String getName() {
        return this.name;
    }
    
    /* (non-Javadoc)
     * @see com.mitebex.apex.attributes.AttributeCategory#setName(String)
     */
    public void setName(String name) {
        // Names over 100 characters are rejected with an exception whose text comes from
        // logString, and the old name is kept. A 101-character name throws, while a 100-character
        // name and null are accepted.
        if (name != null && name.length() > 100) {
            throw new AlarmPointInvalidArgumentException(logString(ModelLogMessages.NAME_TOO_LONG));
        }
        this.name = name;
    }
    
    /* (non-Javadoc)
     * @see com.mitebex.apex.attributes.AttributeCategory#getAttributes()
     */
    public Collection<Attribute> getAttributes() {
        // Because the set is created lazily, a fresh category reports no attributes instead of
        // failing. With the default HashSet, duplicates are decided by the attributes' equals and
        // hashCode.
        if (this.attributes == null) {
            setAttributes(new HashSet<Attribute>());
        }
        return this.attributes;
    }
    
    /* (non-Javadoc)
     * @see com.mitebex.apex.attributes.AttributeCategory#getAttributeIterator()
     */
    public Iterator<Attribute> getAttributeIterator() {
        return getAttributes().iterator();
    }
    
    /* (non-Javadoc)
     * @see com.mitebex.apex.attributes.AttributeCategory#setAttributes(Collection<Attribute>)
     */
    public void setAttributes(Collection<Attribute> attributes) {
        // Stores the given reference as it is, so later changes the caller makes to that
        // collection show up in this category.
        this.attributes = attributes;
    }
    
    /* (non-Javadoc)
     * @see com.mitebex.apex.attributes.AttributeCategory#hasAttributes()
     */
    public boolean hasAttributes() {
        return !getAttributes().isEmpty();
    }
    
    /* (non-Javadoc)
     * @see com.mitebex.apex.attributes.AttributeCategory#removeAttribute(Attribute)
     */
    public void removeAttribute(Attribute attr) {
        getAttributes().remove(attr);
    }
    
    /* (non-Javadoc)
     * @see com.mitebex.apex.attributes.AttributeCategory#addAttribute(Attribute)
     */
    public void addAttribute(Attribute attr) {
        getAttributes().add(attr);
    }
    
    /* (non-Javadoc)
     * @see com.mitebex.apex.attributes.AttributeCategory#addAttributes(Collection<Attribute>)
     */
    public void addAttributes(Collection<Attribute> attrs) {
        getAttributes().addAll(attrs);
    }
    
    /* (non-Javadoc)
     * @see com.mitebex.apex.attributes.AttributeCategory#hasAttribute(String)
     */
    public boolean hasAttribute(String attrName) {
        // Exact, case-sensitive match, so "Color" does not find "color" even though compareTo
        // ignores case. An empty collection returns false.
        Iterator<Attribute> iter = getAttributeIterator();
        while (iter.hasNext()) {
            if (iter.next().getName().equals(attrName)) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected Class<? extends AlarmPointModelObject> getModelClass() {
        // Subclasses that do not override this, such as CustomAttributeCategoryImpl, also report
        // this base class.
        return AttributeCategoryImpl.class;
    }
    
    public int compareTo(AttributeCategory o) {
        // Orders by name ignoring case, so "alpha" sorts before "Beta". Both names must be
        // non-null.
        return this.getName().compareToIgnoreCase(o.getName());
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
