/*
 * Describes one event filter for an organization, and new instances come preset as a flood-control
 * filter. Each instance gets its own default JSON config when it is created. That config holds a
 * flood condition, a flood reminder, and two attribute correlators. Every setter replaces its
 * field without any check. compareTo gives an ordering by comparing the fields one by one in a
 * fixed sequence.
 */
package com.mitebex.apex.model.event.filter;

import com.mitebex.apex.model.LogMessages;
import com.mitebex.foundation.type.Cacheable;

import java.util.UUID;

import org.apache.commons.lang.ObjectUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class EventFilterImpl implements EventFilter, Cacheable {
    
    private static final long serialVersionUID = 649054206561048243L;
    
    /**
     * These defaults make a freshly built filter active and of type FLOOD_CONTROL before any
     * setter runs.
     */
    private static final String DEFAULT_NAME="Event Rate Filter";
    private static final String DEFAULT_DESCRIPTION="Integration targeting the same recipients with too many events";
    private static final String DEFAULT_FILTERTYPE="FLOOD_CONTROL";
    private static final boolean DEFAULT_ACTIVE=true;
    private static final long DEFAULT_FLOODCONDITION_NUMEVENTS = 4L;
    private static final long DEFAULT_FLOODCONDITION_PERIODSECONDS = 60L;
    private static final long DEFAULT_FLOODREMINDER_NUMEVENTS = 1000L;
    private static final long DEFAULT_FLOODREMINDER_PERIODSECONDS = 900L;
    
    private UUID eventFilterId;
    private Long orgId;
    private UUID orgUuid;
    private String name = DEFAULT_NAME;
    private String description = DEFAULT_DESCRIPTION;
    private String filterType = DEFAULT_FILTERTYPE;
    private boolean active = DEFAULT_ACTIVE;
    private Long integrationId;
    private Long applicationId;
    /**
     * The field initializer runs for each instance, so no two filters share one default
     * JSONObject; the builder reads only static constants, so it is ready that early.
     */
    private JSONObject config = createDefaultConfig();

    /**
     * Builds {"floodCondition":{"numEvents":4,"periodSeconds":60},
     * "floodReminder":{"numEvents":1000,"periodSeconds":900}, "correlators":[INTEGRATION,
     * RECIPIENTS]}, with each correlator stored as an ATTRIBUTE type.
     */
    private JSONObject createDefaultConfig() {        
        JSONObject floodCondition = new JSONObject();
        floodCondition.put("numEvents", DEFAULT_FLOODCONDITION_NUMEVENTS );
        floodCondition.put("periodSeconds", DEFAULT_FLOODCONDITION_PERIODSECONDS );

        JSONObject floodReminder = new JSONObject();
        floodReminder.put("numEvents", DEFAULT_FLOODREMINDER_NUMEVENTS );
        floodReminder.put("periodSeconds", DEFAULT_FLOODREMINDER_PERIODSECONDS);

        JSONObject integrationCorrelator = new JSONObject();
        integrationCorrelator.put("eventCorrelationType", "ATTRIBUTE" );
        integrationCorrelator.put("attribute", "INTEGRATION");
        
        JSONObject recipientsCorrelator = new JSONObject();
        recipientsCorrelator.put("eventCorrelationType", "ATTRIBUTE" );
        recipientsCorrelator.put("attribute", "RECIPIENTS");
        
        // A JSONArray keeps insertion order, so the INTEGRATION correlator always comes before
        // RECIPIENTS.
        JSONArray correlators = new JSONArray();
        correlators.put( integrationCorrelator );
        correlators.put( recipientsCorrelator );
        
        JSONObject config = new JSONObject();
        config.put("floodCondition", floodCondition);
        config.put("floodReminder", floodReminder);
        config.put("correlators", correlators );
        return config;
    }
    
    @Override
    public UUID getEventFilterId() {
        return eventFilterId;
    }

    @Override
    public void setEventFilterId(final UUID eventFilterId) {
        this.eventFilterId = eventFilterId;
    }

    @Override
    public Long getOrgId() {
        return orgId;
    }

    @Override
    public void setOrgId(final Long orgId) {
        this.orgId = orgId;
    }
    
    @Override
    public UUID getOrgUuid() {
        return orgUuid;
    }
    
    @Override
    public void setOrgUuid(final UUID orgUuid) {
        this.orgUuid = orgUuid;
    }

    @Override
    public String getName() {
        return name;
    }
    
    @Override
    public void setName(final String name) {
        this.name = name;
    }

    @Override
    public String getDescription() {
        return description;
    }
    
    @Override
    public void setDescription(final String description) {
        this.description = description;
    }

    @Override
    public String getFilterType() {
        return filterType;
    }
    
    @Override
    public void setFilterType(final String filterType) {
        this.filterType = filterType;
    }

    @Override
    public boolean getActive() {
        return active;
    }
    
    @Override
    public void setActive(final boolean active) {
        this.active = active;
    }
    
    @Override
    public Long getIntegrationId() {
        return integrationId;
    }

    @Override
    public void setIntegrationId(final Long integrationId) {
        this.integrationId = integrationId;
    }

    @Override
    public Long getApplicationId() {
        return applicationId;
    }

    @Override
    public void setApplicationId(final Long applicationId) {
        this.applicationId = applicationId;
    }
    
    @Override
    public JSONObject getConfig() {
        // This returns the filter's own JSONObject, so any change a caller makes to it also
        // changes this filter's config.
        return config;
    }
    
    @Override
    public void setConfig(final JSONObject config) {
        this.config = config;
    }
    
    @Override
    public int compareTo(final EventFilter o) {
        // A null argument is turned down with a ClassCastException that carries the
        // INVALID_COMPARE log message.
        if (o == null) {
            throw new ClassCastException(LogMessages.INVALID_COMPARE.getLogMessage());
        }

        // Each later field is checked only while all earlier ones are equal. ObjectUtils.compare
        // puts null before any non-null value, so a filter with no id sorts ahead of one that has
        // an id. The description is never compared.
        int retVal = ObjectUtils.compare(this.getEventFilterId(), o.getEventFilterId());
        if (retVal == 0) {
            retVal = ObjectUtils.compare(this.getOrgId(), o.getOrgId());
        }
        if (retVal == 0) {
            retVal = ObjectUtils.compare(this.getOrgUuid(), o.getOrgUuid());
        }
        if (retVal == 0) {
            retVal = ObjectUtils.compare(this.getName(), o.getName());
        }
        if (retVal == 0) {
            retVal = ObjectUtils.compare(this.getFilterType(), o.getFilterType());
        }
        if (retVal == 0) {
            // The booleans are autoboxed here, so an inactive filter (false) sorts before an
            // active one (true) when all earlier fields match.
            retVal = ObjectUtils.compare(this.getActive(), o.getActive());
        }
        if (retVal == 0) {
            retVal = ObjectUtils.compare(this.getIntegrationId(), o.getIntegrationId());
        }
        if (retVal == 0) {
            retVal = ObjectUtils.compare(this.getApplicationId(), o.getApplicationId());
        }
        if (retVal == 0) {
            // The config is not ordered, only checked with equals: equal configs give 0 and any
            // difference gives 1.
            retVal = ObjectUtils.equals(this.getConfig(), o.getConfig()) ? 0 : 1;
        }
        return retVal;
    }
    
}
