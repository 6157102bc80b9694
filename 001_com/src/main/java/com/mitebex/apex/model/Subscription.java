/*
 * Declares a subscription: a named, sortable and cloneable record tied to a subscription domain.
 * It holds predicate and property values, recipients, managers, device name overrides,
 * permissions, an optional timeframe, a notification delay and an owner. Recipients can be removed
 * by string ids, by long ids, by a single id, or all at once for a category. They can also be
 * chosen from a candidate collection supplied by the caller.
 */
package com.mitebex.apex.model;

import com.mitebex.apex.model.devices.OrgDeviceName;
import com.mitebex.apex.model.event.Event;
import com.mitebex.apex.model.time.SubscriptionTimeframe;
import com.quabelor.reb.client.properties.Property;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Comparable lets subscriptions be sorted. Both a numeric id and a uuid string identify one.
 */
public interface Subscription extends Comparable<Subscription>, Cloneable, AuditableModelObject, DurableModelObject
{
    long getId();

    boolean isNew();

    boolean isOverrideDeviceTimeframes();

    void setOverrideDeviceTimeframes( boolean overrideDeviceTimeframes );

    boolean isIgnoreDeviceDelays();

    void setIgnoreDeviceDelays( boolean ignoreDeviceDelays );

    boolean isOverrideDeviceSeverities();

    void setOverrideDeviceSeverities( boolean overrideDeviceSeverities );

    void setName( String name );

    String getName();

    SubscriptionDomain getSubscriptionDomain();

    boolean hasManagedSubscriptionDomain();

    boolean hasSubscriptionDomainPredicates();

    boolean hasSubscriptionDomainProperties();

    long getSubscriptionDomainId();

    String getSubscriptionDomainName();

    EventDomain getEventDomain();

    String getEventDomainName();

    void setSubscriptionDomain( SubscriptionDomain subscriptionDomain );

    void setPredicateValues( Set<PredicateValue> predicateValues );
    
    void setPropertyValues( Set<SubscriptionPropertyValue> propertyValues );
    
    void addPredicateValue( PredicateValue predicateValue );
    
    void addPropertyValue( SubscriptionPropertyValue propertyValue );

    Collection<Predicate> getPredicates();
    
    Collection<Property> getProperties();

    /**
     * Looks up a predicate by its numeric id, in the same way getProperty does for properties.
     */
    Predicate getPredicate( long predicateId );

    Property getProperty( long propertyId );

    Set<PredicateValue> getPredicateValues();
    
    Set<SubscriptionPropertyValue> getPropertyValues();

    Iterator<PredicateValue> getPredicateValueIterator();
    
    Iterator<SubscriptionPropertyValue> getPropertyValueIterator();

    /**
     * Finds the stored value for a given Predicate or Property object. The String variants that
     * follow return that value as text.
     */
    PredicateValue getPredicateValue( Predicate predicate );
    
    SubscriptionPropertyValue getPropertyValue( Property property );
    
    String getPredicateStringValue( Predicate predicate );
    
    String getPropertyStringValue( Property property );

    void setRecipients( Set<SubscriptionRecipient> recipients );

    void addRecipient( SubscriptionRecipient recipient );

    Set<SubscriptionRecipient> getRecipients();

    Collection<GroupableRecipient> getRecipientsForCategory( RecipientCategory category );

    void purgeSubscribersOfCategory( RecipientCategory category );

    void purgeAllSubscribers();

    /**
     * These two overloads can coexist because, after generic erasure, their parameters are
     * Collection and List. A List<String> argument does not match List<Long>, so it resolves to
     * the Collection<String> version.
     */
    void removeRecipients( Collection<String> recipientIds );

    void removeRecipients( List<Long> recipientIds );

    void removeRecipient( long recipientId );

    /**
     * Each of these three methods takes the candidate recipients from the caller instead of
     * reading them from the subscription. Selection is given as string ids.
     */
    void selectRecipients( Collection<GroupableRecipient> recipients, Collection<String> selectedIds );

    Collection<GroupableRecipient> getAvailableRecipients( Collection<GroupableRecipient> recipients );

    Set<GroupableRecipient> getSelectedRecipients( Collection<GroupableRecipient> recipients );
    
    void createEmptyPredicateValueList();

    String getEscalationOverride();

    void setEscalationOverride( String escalationOverride );

    SubscriptionTimeframe getTimeFrame();

    long getNotificationDelay();

    void setNotificationDelay( long notificationDelay );

    /**
     * Reports whether a timeframe is present, without fetching it through getTimeFrame.
     */
    boolean hasTimeFrame();

    String getTimeframeXML();

    void setTimeFrame( SubscriptionTimeframe timeFrame );

    boolean isRelated( Event event );

    Set<Person> getManagers();

    void setManagers( Set<Person> persons );

    void addManager( Person person );

    boolean hasManager( Person person );

    void setManagerList( Collection<Person> persons );

    void removeManagers( Collection<String> selectedIds );

    String getShortManagersString();

    /**
     * Object.clone is protected, and redeclaring it here makes it public on every implementation,
     * so code holding only the interface can copy a subscription.
     */
    Object clone() throws CloneNotSupportedException;

    Set<OrgDeviceName> getDeviceNameOverrides();

    void purgeDeviceNameOverrides();

    void setDeviceNameOverrides( Set<OrgDeviceName> deviceNames );

    void addDeviceNameOverride( OrgDeviceName name );

    boolean isREBSubscription();

    boolean isOneWay();
    
    Person getOwner( );

    void setOwner( Person aOwner );

    String getOwnerName();

    /**
     * Returns a boxed Long, unlike the primitive getId, so implementations may return null.
     */
    Long getOwnerId();

    String getDescription();

    void setDescription( String description );

    List<SubscriptionPermission> getPermissions();
    
    void setPermissions( List<SubscriptionPermission> permissions );
    
    /**
     * @return  The SubscriptionPermission which is the combination of the other SubscriptionPermissions.
     */
    SubscriptionPermission getPermissionsUnion();
    
    /**
     * Gives quick check to determine if a person is the one who owns this Subscription.
     * 
     * @param aPerson   The Person in question
     * @return  Whether the supplied person is the Owner of this Subscription
     */
    boolean isOwner ( Person aPerson );

    String getUuid();

    void setUuid( String uuid );
}
