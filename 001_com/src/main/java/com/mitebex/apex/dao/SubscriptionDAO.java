/*
 * Declares the data-access contract for event domains and their predicates, subscription domains,
 * subscriptions and subscription permissions. Most entities can be fetched by uuid string or by
 * numeric id, and many single lookups have a batch form that takes a collection of uuids or a list
 * of ids. Paged queries return a SubscriptionsPage or BufferedResults, and the map-returning
 * methods take a list of subscription ids and key their results by Long. The interface fixes no
 * order of calls between these methods.
 */
package com.mitebex.apex.dao;

import com.mitebex.apex.access.AdministrativeGroup;
import com.mitebex.apex.component.broker.process.java.SubscriptionNotificationCreationData;
import com.mitebex.apex.component.broker.process.java.SubscriptionNotificationCreationResult;
import com.mitebex.apex.model.EventDomain;
import com.mitebex.apex.model.GroupableRecipient;
import com.mitebex.apex.model.Person;
import com.mitebex.apex.model.Predicate;
import com.mitebex.apex.model.Subscription;
import com.mitebex.apex.model.SubscriptionDomain;
import com.mitebex.apex.model.SubscriptionDomainSummary;
import com.mitebex.apex.model.SubscriptionPermission;
import com.mitebex.apex.model.SubscriptionPredicateValue;
import com.mitebex.apex.model.SubscriptionSummary;
import com.mitebex.apex.model.location.Organization;
import com.mitebex.apex.model.search.PaginationSettings;
import com.quabelor.reb.client.properties.Property;
import com.quabelor.reb.client.properties.PropertyWithMessagePanel;
import com.quabelor.reb.client.reporting.BufferedResults;
import com.quabelor.reb.client.subscription.SubscriptionSearchFilter;
import com.quabelor.reb.client.subscription.SubscriptionSearchSortableField;
import com.quabelor.reb.client.subscription.SubscriptionSearchType;

import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * Silences compiler deprecation warnings for any deprecated type referenced in the signatures
 * below; it changes no runtime behaviour.
 */
@SuppressWarnings("deprecation")
public interface SubscriptionDAO {

    /**
     * orgId is a boxed Long here, so a caller may pass null, unlike the primitive long orgId of
     * getEventDomainByName; what null selects is left to the implementation.
     */
    Collection<EventDomain> getAllEventDomains(Long orgId);

    /**
     * Overloads with getEventDomain(long): a String picks this one, while a Long argument unboxes
     * to the long form and throws NullPointerException if it is null.
     */
    EventDomain getEventDomain(String uuid);

    /**
     * Returns a Collection, which by itself promises neither an order nor one element per uuid.
     */
    Collection<EventDomain> getEventDomains(Collection<String> uuids);

    EventDomain getEventDomain(long id);

    Predicate getEventDomainPredicate(long predId);

    EventDomain getEventDomainByName(String name, long orgId);

    Collection<EventDomain> getEventDomainByNamesAndOrgIds(List<String> names, List<Long> ids);

    /**
     * orgId comes first here but last in getPredicateByExternalKey and getEventDomainByName; the
     * differing types let the compiler catch a swap.
     */
    EventDomain getEventDomainInOrgByExternalKey(long orgId, String externalKey);

    Predicate getPredicateByExternalKey(String externalKey, long orgId);

    EventDomain getEventDomainWithPredicate(Predicate predicate);

    void saveOrUpdateEventDomain(EventDomain eventDomain);

    void saveOrUpdateSubscriptionDomain(SubscriptionDomain domain);

    void saveOrUpdateSubscription(Subscription subscription);

    /**
     * Returns a Subscription rather than void, unlike persistSubscription and
     * saveOrUpdateSubscription; whether it is the argument itself is not fixed by this contract.
     */
    Subscription attachSubscription(Subscription subscription);

    Predicate attachPredicate(Predicate predicate);

    void persistSubscription(Subscription subscription);

    /**
     * Takes the organization uuid as well, whereas removeSubscriptionDomains and
     * removeSubscriptions take only the uuids.
     */
    void removeEventDomains(String orgUuid, Collection<String> uuids);

    void removeEventDomain(EventDomain eventDomain);

    void removeSubscriptionDomains(Collection<String> uuids);

    void removeSubscriptionDomain(SubscriptionDomain domain);

    SubscriptionDomain getSubscriptionDomain(String uuid);

    Collection<SubscriptionDomain> getSubscriptionDomains(Collection<String> uuids);

    SubscriptionDomain getSubscriptionDomainByName(Organization org, String name);

    Collection<SubscriptionDomain> getSubscriptionDomainsForRoles(Collection<AdministrativeGroup> roles);

    /**
     * Like getEventDomain, a null Long argument here fails on unboxing, because the only
     * non-String overload takes a primitive long.
     */
    SubscriptionDomain getSubscriptionDomain(long id);

    void removeSubscriptions(Collection<String> uuids);

    void removeSubscriptionsForRecipient(Person recipient);

    void removeRecipientFromSubscriptions(GroupableRecipient recipient);

    void removeManagerFromSubscriptions(Person manager);

    Subscription getSubscription(String uuid);

    Collection<Subscription> getSubscriptions(Collection<String> uuids);

    Collection<Subscription> getSubscriptionsForRoles(Collection<AdministrativeGroup> roles);

    Subscription getSubscription(long id);

    // return a list of ConfigurationProperty that are not linked to convertor in any predicate, or
    // Convertor that are not linked to any property
    List<Property> findOrphanSubscriptionProperties(long orgId);

    /**
     * Both ids are primitive longs, so a swapped pair still compiles and simply queries different
     * ids.
     */
    Subscription getSubscriptionInOrg(long subscriptionId, long orgId);

    Collection<SubscriptionDomain> getAllSubscriptionDomains();

    Collection<Long> getAllEventDomainPredicateIDsInOrg(long orgId);

    Collection<SubscriptionDomain> getAllSelfManagedSubscriptionDomains();

    Collection<SubscriptionDomain> getAllManagedSubscriptionDomains();

    Collection<Subscription> getManagedSubscriptions(Person manager, SubscriptionDomain subscriptionDomain);

    Collection<Subscription> getAllManagedSubscriptions(Person manager, SubscriptionDomain subscriptionDomain);

    Collection<Subscription> getSubscriptionsForRecipient(GroupableRecipient recipient);

    Collection<Subscription> getSelfSubscriptions(Person recipient);

    Collection<Subscription> getSelfSubscriptionsByRecipient(GroupableRecipient recipient);

    /**
     * Paged form of the single-argument method above, narrowed by a subscription domain and
     * returning counts alongside the list.
     */
    SubscriptionsPage getSelfSubscriptionsByRecipient(GroupableRecipient recipient, SubscriptionDomain subscriptionDomain,
                    PaginationSettings paginationSettings);

    Collection<Subscription> getAssignedSubscriptions(GroupableRecipient recipient);

    /**
     * Paged form of getAssignedSubscriptions(GroupableRecipient), taking the same extra
     * subscription domain and pagination settings.
     */
    SubscriptionsPage getAssignedSubscriptions(GroupableRecipient recipient, SubscriptionDomain subscriptionDomain,
                    PaginationSettings paginationSettings);

    Collection<Subscription> getAllSubscriptions();

    void setDefaultEventDomain(String orgUuid, EventDomain eventDomain);

    EventDomain getDefaultEventDomain(long orgId);

    Collection<SubscriptionDomain> getManagedSubscriptionDomains(AdministrativeGroup role);

    Collection<Subscription> getSubscriptionsByManager(Person person);

    Collection<SubscriptionDomain> getManagedSubscriptionDomains(Collection<AdministrativeGroup> roles);

    Collection<SubscriptionDomain> getSelfManagedSubscriptionDomains(AdministrativeGroup administrativeGroup);

    Collection<SubscriptionDomain> getSelfManagedSubscriptionDomains(Collection<AdministrativeGroup> roles);

    Subscription mergeSubscription(Subscription subscription);

    int getSystemActiveEventDomainCount();

    /** Number of event domains in the system that are not standard domains. */
    int getSystemUserEventDomainCount();

    /** Number of subscription domains in the system, of all organizations. */
    int getSystemActiveSubscriptionDomainCount();

    /**
     * subDomainId is a boxed Long and sits between two other parameters; its argument order
     * differs from checkIfEventDomainNameInUse, which puts its id first.
     */
    boolean checkIfSubscriptionDomainNameExists(String subscriptionDomainName, Long subDomainId, Long orgId);

    SubscriptionsPage getAllManagedSubscriptions(Person manager, SubscriptionDomain subscriptionDomain, PaginationSettings paginationSettings);

    SubscriptionsPage getManagedSubscriptions(Person manager, SubscriptionDomain subscriptionDomain, PaginationSettings paginationSettings);

    List<SubscriptionDomain> getSubscriptionDomainsWithPredicate(Predicate predicate);

    SubscriptionsPage getPageOfSubscriptionsForRecipient(GroupableRecipient recipient, PaginationSettings paginationSettings);

    boolean isPredicateNameUnique(EventDomain eventDomain, Predicate predicate);

    /**
     * Overload of the count above, taking an Organization; the no-argument form is documented as
     * covering all organizations.
     */
    int getSystemActiveSubscriptionDomainCount(Organization org);

    /**
     * Four of the five parameters are Long, so the compiler cannot catch arguments passed in the
     * wrong order among subscriptionDomainId, orgId, eventDomainId and subId.
     */
    boolean checkIfSubscriptionNameExists(Long subscriptionDomainId, String subScriptionName, Long orgId, Long eventDomainId, Long subId);

    /**
     * The final modifier on an interface parameter is not part of the signature, so
     * implementations need not repeat it.
     */
    Collection<SubscriptionDomain> getSubscriptionDomainsByPerson(final Person person);

    /**
     * Compare with checkIfEventDomainNameExist: this one also takes ignoreID and a boxed orgId,
     * while that one takes only a name and a primitive orgId.
     */
    boolean checkIfEventDomainNameInUse(Long ignoreID, String eventDomainName, Long orgId);

    boolean checkIfEventDomainNameExist(String eventDomainName, long orgId);

    Collection<SubscriptionDomain> getAllSelfManagedSubscriptionDomains(Long orgId);

    Collection<SubscriptionDomain> getAllManagedSubscriptionDomains(Long orgId);

    Collection<SubscriptionDomain> getAllSubscriptionDomains(Long orgId);

    Collection<SubscriptionDomain> getAllSubscriptionDomainsByApplication(Long orgId, Long appId);

    /**
     * Returns a boxed Long, so unboxing the result straight into a long throws
     * NullPointerException if an implementation returns null.
     */
    Long countActiveMessagesInDomain(Long id);

    List<SubscriptionDomain> getNonREBSubscriptionDomainThinDTOs(Long orgId);

    List<SubscriptionDomain> getSubscriptionDomainCandidates(Long orgId);

    List<Predicate> getAvailablePredicates(Long orgId);

    List<Property> getAvailableProperties(Long orgId, Long excludeId);

    List<PropertyWithMessagePanel> getAllApplicationProperties(Long appId);

    List<SubscriptionDomainSummary> getSubscriptionDomainSummaryByEvent(long eventId);

    List<SubscriptionDomainSummary> getActiveSubscriptionDomainSummariesInOrg(Long orgId);

    /**
     * Returns a primitive long, while getSubscriptionDomainCountByRoles takes the same orgId plus
     * a role list.
     */
    long getAllSubscriptionDomainCountInOrg(Long orgId);

    List<SubscriptionDomainSummary> getAllSubscriptionDomainSummariesByForm(Long formId);

    List<SubscriptionDomainSummary> getAllSubscriptionDomainSummariesByApplication(Long appId);

    List<SubscriptionDomainSummary> getSubscriptionDomainSummariesByRoles(Long orgId, List<Long> roles);

    long getSubscriptionDomainCountByRoles(Long orgId, List<Long> roles);

    /**
     * pageNumber and pageSize are both int and adjacent, so swapped values compile silently;
     * ascending sets the direction for sortCriteria.
     */
    BufferedResults<SubscriptionSummary> getSubscriptionSummaries(Person admin, SubscriptionSearchType searchType, SubscriptionSearchFilter subscriptionSearchFilter,
                    SubscriptionSearchSortableField sortCriteria, boolean ascending, int pageNumber, int pageSize);

    long getOwnedSubscriptionsCount(Person admin);

    /**
     * The batch methods from here on all take a list of subscription ids; the map forms key their
     * results by Long.
     */
    List<SubscriptionPredicateValue> getSubscriptionValues(List<Long> subIds);

    Map<Long, List<Person>> getSubscriptionManagerMap(List<Long> subIds);

    Map<Long, Person> getSubscriptionOwnerMap(List<Long> subIds);

    /**
     * This flag map and the two methods below also take a personId, so their results depend on
     * that person as well as on the ids.
     */
    Map<Long, Boolean> getSubscriptionSoleRecipientFlagMap(List<Long> subIds, Long personId);

    Map<Long, Boolean> getSubscriptionIndirectlySubscribedFlagMap(List<Long> subIds, Long personId);

    Map<Long, List<SubscriptionPermission>> getSubscriptionPermissionMap(List<Long> subIds, Long personId);

    /**
     * Assigns one ownerId to every id in subIds in a single call.
     */
    void reassignSubscriptionOwners(List<Long> subIds, Long ownerId);

    void updateSubscriptionOwnerAndName(Long subId, String newSubscriptionName, Long newOwnerId);

    /**
     * Takes an id list together with a subscription domain id, as getSubscriptionsMatchingNames
     * does, but returns only ids instead of summaries.
     */
    List<Long> getSubscriptionsWithDupNames(List<Long> idList, Long subDomainId);

    List<SubscriptionSummary> getSubscriptionsMatchingNames(List<Long> idList, Long subDomainId);

    SubscriptionPermission getSubscriptionPermission(Long id);

    List<SubscriptionPermission> getSubscriptionPermissionsByPersonSubId(Long subId, Long personId);

    List<SubscriptionPermission> getSubscriptionPermissionsBySubId(Long subId);

    void removeSubscriptionPermissionsByPersonId(Long personId);

    /**
     * Overload that narrows removal to the listed personIds; the single-argument form takes only
     * subId.
     */
    void removeSubscriptionPermissionsBySubId(Long subId, List<Long> personIds);

    void removeSubscriptionPermissionsBySubId(Long subId);

    void saveOrUpdateSubscriptionPermission(SubscriptionPermission permission);

    /**
     * List form of saveOrUpdateSubscriptionPermission.
     */
    void saveOrUpdateSubscriptionPermissions(List<SubscriptionPermission> permissionList);

    void removeSubscriptionPermission(SubscriptionPermission permission);

    boolean hasRolesOnSubscriptionDomain(List<Long> roles, long subscriptionDomainId);

    /**
     * Takes the same String uuid as getSubscriptionDomain(String); the interface alone does not
     * say how the two differ.
     */
    SubscriptionDomain getSubscriptionDomainByUuid(String uuid);

    /**
     * Likewise shares its String uuid parameter with getSubscription(String).
     */
    Subscription getSubscriptionByUuid(String uuid);

    int getSubscriptionCount(Long subscriptionDomainId);

    List<SubscriptionSummary> getSubscriptionSummariesByPropertyId(Long subscriptionPropertyId);

    /**
     * subscriptionId is a primitive long, so it cannot be null; the list parameter may be.
     */
    List<SubscriptionNotificationCreationResult> createNotificationForSubscription(
                    final long subscriptionId,
                    final List<SubscriptionNotificationCreationData> missedSubscriptions);
}
