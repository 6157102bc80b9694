package com.mitebex.apex.model.event.filter;

import java.util.UUID;

import org.json.JSONObject;

/**
 * Interface which shows all the properties for an event filter.
 *
 */
public interface EventFilter extends Comparable<EventFilter> {

    /**
     * Gets the event filter id.
     *
     * @return Returns the event filter id.
     */
    UUID getEventFilterId();

    /**
     * Sets the event filter id.
     *
     * @param eventFilterId The event filter id.
     */
    void setEventFilterId(UUID eventFilterId);

    /**
     * Gets the organization id.
     *
     * @return Returns the organization id.
     */
    Long getOrgId();

    /**
     * Sets the organization id.
     *
     * @param orgId The organization id.
     */
    void setOrgId(Long orgId);

    /**
     * Gets organization uuid.
     *
     * @return Returns the organization uuid.
     */
    UUID getOrgUuid();

    /**
     * Sets the organization uuid.
     *
     * @param orgUuid The organization uuid.
     */
    void setOrgUuid(UUID  orgUuid);
    
    /**
     * Gets the name.
     *
     * @return Returns the name.
     */
    String getName();
    
    /**
     * Sets the name.
     *
     * @param name The name.
     */
    void setName(String name);
    
    /**
     * Gets the description.
     *
     * @return Returns the description
     */
    String getDescription();
    
    /**
     * Sets the description
     *
     * @param description The description
     */
    void setDescription(String description);
    
    /**
     * Gets the filter type.
     *
     * @return Returns the filter type
     */
    String getFilterType();
    
    /**
     * Sets the filter type
     *
     * @param filterType The filter type
     */
    void setFilterType(String filterType);
    
    /**
     * Gets whether the filter is active.
     *
     * @return Returns whether it is active.
     */
    boolean getActive();
    
    /**
     * Sets whether the filter is active.
     *
     * @param active The active.
     */
    void setActive(boolean active);
    
    /**
     * This returns the integration identifier.
     *
     * @return Returns the integration.
     */
    Long getIntegrationId();

    /**
     * This is the integration identifier.
     *
     * @param integrationId The integration.
     */
    void setIntegrationId(Long integrationId);

    /**
     * This returns the application identifier.
     *
     * @return Returns the application.
     */
    Long getApplicationId();

    /**
     * Application identification.
     *
     * @param applicationId The application id.
     */
    void setApplicationId(Long applicationId);

    /**
     * Gets the config JSON object
     * @return The config JSON object
     */
    JSONObject getConfig();    
    
    /**
     * Sets the config JSON object
     * @param config the config JSON object
     */
    void setConfig(JSONObject config);
}
