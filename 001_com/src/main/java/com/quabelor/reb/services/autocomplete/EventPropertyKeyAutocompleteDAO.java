package com.quabelor.reb.services.autocomplete;

import java.util.Date;
import java.util.List;

/**
 * Data Access Object for EventPropertyKeyAutocomplete domain object.
 */
public interface EventPropertyKeyAutocompleteDAO {
    
    /**
     * Returns null when no row matches orgId and propertyKey.
     */
    EventPropertyKeyAutocomplete get(Long orgId, String propertyKey);
    void saveOrUpdate(EventPropertyKeyAutocomplete epkAutocomplete);
    /**
     * searchTerm is matched as a case-insensitive substring; at most limit rows come back.
     */
    List<EventPropertyKeyAutocomplete> find(Long orgId, String searchTerm, int limit);
    void delete(Long orgId, String propKey);
    /**
     * Deletes all event_property_key_autocompletes last updated on or before the given date
     */
    void deleteBefore(Date last);
    
}
