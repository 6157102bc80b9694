/*
 * Rebuilds the property-key autocomplete table from event property keys and searches it.
 * indexAndCleanup first upserts every key found since the start instant, stamped with the run's
 * time. It then deletes entries at or before the date reported by the search DAO. Any exception in
 * either step is logged and swallowed, so a failed indexing pass also skips cleanup.
 */
package com.quabelor.reb.services.autocomplete;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;
import com.mitebex.apex.AlarmPointObject;
import com.mitebex.foundation.log.FormattedLogging;
import com.quabelor.reb.util.PropertyPrefixUtil;

import java.time.Instant;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.time.StopWatch;

public class EventPropertyKeyServiceImpl extends AlarmPointObject implements EventPropertyKeyService {

    private static final FormattedLogging LOGGER = FormattedLogging.getLogger(EventPropertyKeyServiceImpl.class);

    private EventPropertyKeyAutocompleteDAO eventPropertyKeyAutocompleteDAO;
    private EventPropertySearchDAO eventPropertySearchDAO;

    @Override
    public void indexAndCleanup(Instant startInstant) {
        LOGGER.info("Indexing Job Started");
        // Runs outside the try block, so a null start instant still reaches the caller as
        // NullPointerException, after the start message has been logged.
        Preconditions.checkNotNull(startInstant);
        try {
            StopWatch sw = new StopWatch();
            sw.start();
            LOGGER.info("Index: Executing index update with startInstant=" + startInstant);
            indexEventPropertyKeysAutocomplete(startInstant);
            LOGGER.info("Index: Executing clean up "+startInstant);
            cleanUpOldEventPropertyKeyAutocompletes();
            sw.stop();
            LOGGER.info("Index: jobDuration=" + sw.getTime() + "ms");
        } catch (Exception ex) {
            LOGGER.error("Index: error occurred during indexing", ex);
        }
    }

    @VisibleForTesting
    void indexEventPropertyKeysAutocomplete(Instant searchStart) {
        List<Map<String, Object>> eventPropertyResults = eventPropertySearchDAO.searchPropertyKeysFromCommPlans(searchStart);
        // One timestamp serves the whole run, so every row touched by it carries the same
        // last_updated_date.
        Date now = new Date();
        for (Map<String, Object> row : eventPropertyResults) {
            // Each result map must hold org_id as a Long and property_key as a String; other types
            // raise ClassCastException, which indexAndCleanup catches.
            Long orgId = (Long) row.get("org_id");
            String propertyKey = (String) row.get("property_key");

            // Keys are stored with their prefix removed. Keys that reduce to the same name share
            // one row, since saveOrUpdate updates an existing organization-and-key pair.
            propertyKey = PropertyPrefixUtil.removePropertyNamePrefix(propertyKey);

            EventPropertyKeyAutocomplete eventPropertyKeyAutocomplete = new EventPropertyKeyAutocomplete();
            eventPropertyKeyAutocomplete.setOrgId(orgId);
            eventPropertyKeyAutocomplete.setPropertyKey(propertyKey);
            eventPropertyKeyAutocomplete.setLastUpdatedDate(now);

            eventPropertyKeyAutocompleteDAO.saveOrUpdate(eventPropertyKeyAutocomplete);
        }
    }

    @VisibleForTesting
    void cleanUpOldEventPropertyKeyAutocompletes() {
        Date deleteBefore = eventPropertySearchDAO.searchDateOfOldestNotActiveEvent();
        // When the search DAO returns no date, nothing is deleted.
        if (deleteBefore == null) {
            return;
        }

        // Removes rows for every organization whose last_updated_date is on or before that date.
        eventPropertyKeyAutocompleteDAO.deleteBefore(deleteBefore);
    }

    @Override
    public List<EventPropertyKeyAutocomplete> findEventPropertiesKeys(Long orgId, String searchTerm, int limit) {
        return eventPropertyKeyAutocompleteDAO.find(orgId, searchTerm, limit);
    }

    public void setEventPropertySearchDAO(EventPropertySearchDAO eventPropertySearchDAO) {
        this.eventPropertySearchDAO = eventPropertySearchDAO;
    }
    
    public EventPropertySearchDAO getEventPropertySearchDAO() {
        return eventPropertySearchDAO;
    }
    
    public EventPropertyKeyAutocompleteDAO getEventPropertyKeyAutocompleteDAO() {
        return eventPropertyKeyAutocompleteDAO;
    }
    
    public void setEventPropertyKeyAutocompleteDAO(EventPropertyKeyAutocompleteDAO eventPropertyKeyAutocompleteDAO) {
        this.eventPropertyKeyAutocompleteDAO = eventPropertyKeyAutocompleteDAO;
    }

}
