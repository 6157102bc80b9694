package com.mitebex.apex.model.datalock;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * This class is a registry of data lock descriptions. 
 * It is responsible for managing the set of data lock descriptions 
 * accessible in the application. Additionally, it allows for the retrieval 
 * of a data lock description by name or by object type.
 *
 */
public class DataLockDescriptionRegistry {
 
    private Set<ExternalDataLockDescription> descriptions;
    private Map<String, ExternalDataLockDescription> nameLookupDescriptions;
    private Map<String, Set<ExternalDataLockDescription>> objectTypeLookupDescriptions;

    /**
     * The given set is kept by reference, not copied. Both lookups follow its iteration order, and
     * a duplicate name keeps the last description seen.
     */
    public DataLockDescriptionRegistry(Set<ExternalDataLockDescription> descriptions) {
        super();
        this.descriptions = descriptions;
        
        // build both lookup maps 
        nameLookupDescriptions = new LinkedHashMap<String, ExternalDataLockDescription>();
        for (ExternalDataLockDescription description : this.descriptions) {
            getNameLookupDescriptions().put(description.getName(), description);
            
            String objectType = description.getObjectType();
            
            Set<ExternalDataLockDescription> descriptionsByObjectType = 
                getObjectTypeLookupDescriptions().get(objectType);
            
            // Creates the bucket for an object type on first sight; a null object type gets its
            // own bucket.
            if (descriptionsByObjectType == null) {
                
                descriptionsByObjectType = new LinkedHashSet<ExternalDataLockDescription>();
                
                getObjectTypeLookupDescriptions().put(objectType, descriptionsByObjectType);
            }           
            
            descriptionsByObjectType.add(description);
        }
    }

    /**
     * Finds the external data lock description for the specified name
     * 
     * @param name
     * @return A ExternalDataLockDescription for the given name if found;
     *         otherwise, null.
     */
    public ExternalDataLockDescription getDescriptionByName(String name) {
        ExternalDataLockDescription description = getNameLookupDescriptions().get(name);      
        return description;
    }

    /**
     * 
     * @param objectType a type of external data object (e.g. Location, User, Vendor, etc).
     * 
     * @return a set of data lock descriptions that apply to entities of the given objectType. 
     *         If no descriptions are found, an empty set is returned.
     */
    public Set<ExternalDataLockDescription> getDescriptionsByObjectType (String objectType){
        
        // An unknown type returns a new empty set, so adding to it has no effect on the registry;
        // a known type returns the live stored set.
        Set<ExternalDataLockDescription> results = getObjectTypeLookupDescriptions().get(objectType);
        
        return (results == null) ? 
                new LinkedHashSet<ExternalDataLockDescription>() : results;
    }
    
    /**
     * 
     * @return the names of all object types with a declared external data lock.
     */
    public Collection<String> getAllObjectType() {
        // Live key view of the lookup map, in the order the types were first registered.
        return getObjectTypeLookupDescriptions().keySet();
    }
    
    /**
     * Gets the set of external data lock descriptions managed by this registry
     * @return
     */
    public Set<ExternalDataLockDescription> getDescriptions() {
        return descriptions;
    }

    /**
     * Created lazily so that a subclass or setter leaving the map null still gets an empty map.
     */
    protected Map<String, ExternalDataLockDescription> getNameLookupDescriptions() {
        if (this.nameLookupDescriptions == null) {
            this.nameLookupDescriptions = new LinkedHashMap<String, ExternalDataLockDescription>();
        }
        return this.nameLookupDescriptions;
    }

    protected void setLookupDescriptions(
        Map<String, ExternalDataLockDescription> nameLookupDescriptions) {
        this.nameLookupDescriptions = nameLookupDescriptions;
    }

    protected Map<String, Set<ExternalDataLockDescription>> getObjectTypeLookupDescriptions() {
        if (this.objectTypeLookupDescriptions == null) {
            this.objectTypeLookupDescriptions = new LinkedHashMap<String, Set<ExternalDataLockDescription>>();
        }
        return this.objectTypeLookupDescriptions;
    }

    protected void setObjectTypeLookupDescriptions(
        Map<String, Set<ExternalDataLockDescription>> objectTypeLookupDescriptions) {
        this.objectTypeLookupDescriptions = objectTypeLookupDescriptions;
    }
    
}
