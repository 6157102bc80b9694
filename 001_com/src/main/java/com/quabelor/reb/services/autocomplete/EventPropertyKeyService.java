/*
 * Contract for refreshing the property-key autocomplete index from a start instant and searching
 * it per organization.
 */
package com.quabelor.reb.services.autocomplete;

import java.time.Instant;
import java.util.List;

public interface EventPropertyKeyService {

    void indexAndCleanup(Instant startInstant);
    List<EventPropertyKeyAutocomplete> findEventPropertiesKeys(Long orgId, String searchTerm, int limit);

}
