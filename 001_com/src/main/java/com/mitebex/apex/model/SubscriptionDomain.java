package com.mitebex.apex.model;

import com.mitebex.apex.access.AdministrativeGroup;
import com.mitebex.apex.model.devices.OrgDeviceName;
import com.mitebex.apex.model.event.Event;
import com.mitebex.apex.model.location.Organization;
import com.quabelor.reb.client.properties.Property;

import java.util.Collection;
import java.util.List;
import java.util.Set;

/**
 * A template for subscriptions: it sets which predicates, properties, actions, admin groups and
 * device names are allowed, and which override options are suppressed or on by default.
 */
public interface SubscriptionDomain extends Comparable<SubscriptionDomain>, PredicateContainer, DurableModelObject
{
    /**
     * Placed between the engine and form names when a REB domain name is composed.
     */
    static final String REB_ENGINE_FORM_NAME_DELIMITER = " - ";
    /**
     * The page used when no custom subscription page is set.
     */
    static final String DEFAULT_CUSTOM_PAGE_URL = "jsp/subscription/DefaultSubscriptionForm.jsp";

    long getId();

    void setId( long id );

    void setName( String name );

    String getName();

    void setDescription( String description );

    String getDescription();

    String getCustomPageUrl();

    Organization getOrganization();

    void setOrganization( Organization org );

    void setCustomPageUrl( String customPageUrl );
    
    Collection<Predicate> getAvailablePredicates();

    List<String> getActions();

    void setActions( List<String> actions );

    /**
     * Returns the list of actions after the change.
     */
    List<String> addAction( String action );

    List<String> removeActions( Collection<String> actions );
    
    Collection<AdministrativeGroup> getAdminGroups();

    void setAdminGroups( Collection<AdministrativeGroup> adminGroups );

    Collection<AdministrativeGroup> removeAdminGroups( Collection<String> adminGroups );

    /**
     * Picks from the given admin groups those whose ids are in selectedIds.
     */
    void selectAdminGroups( Collection<AdministrativeGroup> adminGroups, Collection<String> selectedIds );

    Collection<AdministrativeGroup> getAvailableAdminGroups( Collection<AdministrativeGroup> adminGroups );
    
    EventDomain getEventDomain();

    String getEventDomainName();
    
    void setEventDomain( EventDomain eventDomain );

    boolean isFyi();

    void setFyi( boolean fyi );
    
    /**
     * A setter distinct from setFyi, with no matching getter in this interface.
     */
    void setFyiOnly( boolean fyiOnly );

    boolean isManaged();

    void setManaged( boolean managed );

    boolean isSelfManagedOnly();

    boolean isSelfManaged();

    void setSelfManaged( boolean selfManaged );

    Collection<Subscription> getSubscriptions();

    void setSubscriptions( Collection<Subscription> subscription );

    boolean hasSubscriptions();
    
    Collection<Subscription> getRelatedSubscriptions( Event event );

    Subscription getSubscription( String uuid );

    void removeSubscriptions( Collection<String> selectedids );

    boolean hasManageSubscriptionPermission( Person person );

    /**
     * The management type is a plain int; the values it may take are not defined here.
     */
    int getManagementType();

    void setManagementType( int managementType );

    /**
     * @return the groupEscalationSuppressed
     */
    boolean isGroupEscalationSuppressed();

    /**
     * @return the ignoreDeviceDelaysSuppressed
     */
    boolean isIgnoreDeviceDelaysSuppressed();

    /**
     * @return the notificationDelaySuppressed
     */
    boolean isNotificationDelaySuppressed();

    /**
     * @return the overrideDeviceSeveritySuppressed
     */
    boolean isOverrideDeviceSeveritySuppressed();

    /**
     * @return the overrideTimeframeSuppressed
     */
    boolean isOverrideTimeframeSuppressed();

    /**
     * @return the timeframeSuppressed
     */
    boolean isTimeframeSuppressed();

    /**
     * @param groupEscalationSuppressed the groupEscalationSuppressed to set
     */
    void setGroupEscalationSuppressed( boolean groupEscalationSuppressed );

    /**
     * @param ignoreDeviceDelaysSuppressed the ignoreDeviceDelaysSuppressed to set
     */
    void setIgnoreDeviceDelaysSuppressed( boolean ignoreDeviceDelaysSuppressed );

    /**
     * @param notificationDelaySuppressed the notificationDelaySuppressed to set
     */
    void setNotificationDelaySuppressed( boolean notificationDelaySuppressed );

    /**
     * @param overrideDeviceSeveritySuppressed the overrideDeviceSeveritySuppressed to set
     */
    void setOverrideDeviceSeveritySuppressed( boolean overrideDeviceSeveritySuppressed );

    /**
     * @param overrideTimeframeSuppressed the overrideTimeframeSuppressed to set
     */
    void setOverrideTimeframeSuppressed( boolean overrideTimeframeSuppressed );

    /**
     * @param timeframeSuppressed the timeframeSuppressed to set
     */
    void setTimeframeSuppressed( boolean timeframeSuppressed );
    
    /**
     * Default values that apply when the matching option is not suppressed.
     */
    boolean getIgnoreDeviceDelaysDefault();

    boolean getOverrideDeviceSeverityDefault();

    boolean getOverrideTimeframeDefault();

    void setIgnoreDeviceDelaysDefault( boolean ignoreDeviceDelaysDefault );

    void setOverrideDeviceSeverityDefault( boolean overrideDeviceSeverityDefault );

    void setOverrideTimeframeDefault( boolean overrideTimeframeDefault );

    /**
     * Get all the available device types that are not suppressed.
     */
    List<String> getAllAvailableDeviceTypes();

    Set<OrgDeviceName> getSuppressedDeviceNames();

    void setSuppressedDeviceNames( Set<OrgDeviceName> suppressedDeviceNames );

    /**
     * The event domain can be set as an object or by id and name separately. These values should
     * match.
     */
    void setEventDomainId( Long eventDomainId );

    void setEventDomainName( String eventDomainName );

    /**
     * Returns the name of the REB engine that this subscription domain uses.
     * @return String - name of the engine
     */
    public String getEngineName();

    /**
     * Sets the name of the REB engine.
     * @param engineName - name of the engine.
     */
    public void setEngineName( String engineName );

    /**
     * Returns the ID of the REB engine that this subscription domain uses.
     * @return Long - ID of the engine
     */
    public Long getEngineId();

    /**
     * Sets the ID of the REB engine.
     * @param engineId - ID of the engine.
     */
    public void setEngineId( Long engineId );

    /**
     * Returns the name of the REB form that this subscription domain uses.
     * @return String - name of the form
     */
    public String getFormName();

    /**
     * Sets the name of the REB form.
     * @param formName - name of the form.
     */
    public void setFormName( String formName );

    /**
     * Returns the ID of the REB form that this subscription domain uses.
     * @return Long - ID of the form
     */
    public Long getFormId();

    /**
     * Sets the ID of the REB form.
     * @param formId - ID of the form.
     */
    public void setFormId( Long formId );

    /**
     * Generates the domain name based on the form, engine, and domain names if they exist.
     */
    String getDisplayDomainName();

    /** Does this subscription domain have properties for this engine/format
      * @return Whether this domain has properties, and thereby the subscription having them.
      */
    boolean hasProperties();

    /** Gets the property on the domain for the supplied propertyId
      * @param propertyId   The reb Property id in question
      * @return The Property object for the supplied id.
      */
    Property getProperty( long propertyId );

    /** Sets the list of properties for this domain
     * @param properties   List of REB Property objects to set.
     */
   void setProperties( List<Property> properties );

    /** Gets the list of properties on the domain
      * @return The Property objects for the domain.
      */
    List<Property> getProperties();

    /**
     * Determines whether this subscription domain is associated with REB
     * @return boolean True indicates that the subscription domain is from an REB Engine/Format
     */
    boolean isREBSubscription();

    /**
     * Returns the id of the organization that this object belongs to.
     */
    long getOrganizationId();

    String getUuid();

    void setUuid( String uuid );

    /**
     * Returns the notification delay for every subscription of this domain.
     * 
     * @return the notification delay for every subscription of this domain.
     */
    int getNotificationDelay();

    /**
     * Sets a default notification delay for every subscription of this domain.
     * 
     * @param notificationDelay the default notification delay for every subscription of this domain.
     */
    void setNotificationDelay( int notificationDelay );
}
