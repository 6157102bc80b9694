/*
 * Declares the service contract for event domains, subscription domains, subscriptions, their
 * recipients, permissions and form sections, with no logic of its own. Records are reached by
 * numeric id, string key, name within an organization, external key or UUID, and most overloads
 * differ only in which of these they take. List views come back either as a SubscriptionsPage
 * driven by PaginationSettings or, for summary searches, as BufferedResults driven by a skip and a
 * record count. Batch lookups take a list of subscription ids and return lists or maps with Long
 * keys.
 */
package com.mitebex.apex.services.view;

import com.mitebex.apex.component.broker.process.java.SubscriptionNotificationCreationData;
import com.mitebex.apex.component.broker.process.java.SubscriptionNotificationCreationResult;
import com.mitebex.apex.dao.SubscriptionsPage;
import com.mitebex.apex.model.EventDomain;
import com.mitebex.apex.model.GroupableRecipient;
import com.mitebex.apex.model.Person;
import com.mitebex.apex.model.Predicate;
import com.mitebex.apex.model.Recipient;
import com.mitebex.apex.model.Subscription;
import com.mitebex.apex.model.SubscriptionDomain;
import com.mitebex.apex.model.SubscriptionDomainSummary;
import com.mitebex.apex.model.SubscriptionFormDeviceFilter;
import com.mitebex.apex.model.SubscriptionFormSection;
import com.mitebex.apex.model.SubscriptionPermission;
import com.mitebex.apex.model.SubscriptionPredicateValue;
import com.mitebex.apex.model.SubscriptionRecipient;
import com.mitebex.apex.model.SubscriptionSummary;
import com.mitebex.apex.model.location.Organization;
import com.mitebex.apex.model.search.PaginationSettings;
import com.quabelor.reb.client.deploy.DeviceFilter;
import com.quabelor.reb.client.properties.Property;
import com.quabelor.reb.client.properties.PropertyWithMessagePanel;
import com.quabelor.reb.client.reporting.BufferedResults;
import com.quabelor.reb.client.subscription.SubscriptionSearchFilter;
import com.quabelor.reb.client.subscription.SubscriptionSearchSortableField;
import com.quabelor.reb.client.subscription.SubscriptionSearchType;
import com.quabelor.reb.exceptions.ValidationException;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public interface SubscriptionService
{
	/**
	 * As an interface field it is implicitly public, static and final, so it is read as
	 * SubscriptionService.EXCLUDE_NONE without an instance; its value is the long -1.
	 */
	public static final long EXCLUDE_NONE = -1L;

	/**
	 * Takes the domain the new subscription belongs to and the Person set as owner;
	 * persistSubscription and saveOrUpdateSubscription handle an existing Subscription object
	 * instead.
	 */
	Subscription createSubscription(SubscriptionDomain subscriptionDomain, Person owner);

	/**
	 * The caller chooses whether the new domain is the default; getDefaultEventDomain looks one up
	 * by organization id.
	 */
	EventDomain createEventDomain(String name, Organization organization, boolean isDefault);

	/**
	 * Removes a single domain by object; the overload below removes several at once, named by
	 * organization name and string keys.
	 */
	void removeEventDomain(EventDomain eventDomain);

	void removeEventDomains(String organizationName, Collection<String> eventDomainsToRemove);

	Collection<EventDomain> getEventDomains(Organization organization);

	/**
	 * Same name as the Organization overload and resolved by argument type: this one takes a
	 * collection of string keys, and getEventDomain below takes a single key.
	 */
	Collection<EventDomain> getEventDomains(Collection<String> eventDomainKeys);

	EventDomain getEventDomain(String eventDomainKey);

	/**
	 * Gets the Predicate for a particular EventDomainPredicate
	 *
	 * @param predicateID ID of the Predicate we want
	 * @return the matching Predicate
	 */
	Predicate getEventDomainPredicate(long predicateID);

	/**
	 * Takes a primitive long organization id, unlike the Organization object used by
	 * getEventDomains.
	 */
	EventDomain getDefaultEventDomain(long organizationID);

	/**
	 * Gets the EventDomain for a given name and person
	 *
	 * @param eventName    The name of the event
	 * @param organization The person who owns the event
	 * @return A valid {@code EventDomain} or {@code null}
	 */
	EventDomain getEventDomainByName(String eventName, Person organization);

	/**
	 * Gets the EventDomain for a given name and organization
	 *
	 * @param eventName    The name of the event
	 * @param organization The name of the organization owning the event
	 * @return A valid {@code EventDomain} or {@code null}
	 */
	EventDomain getEventDomainByName(String eventName, String organization);

	/**
	 * Third lookup by event name: the overloads above take a Person or an organization name, this
	 * one a numeric organization id.
	 */
	EventDomain getEventDomainByName(String eventName, long organizationId);

	/**
	 * Get events by names and organizationIds
	 */
	Collection<EventDomain> getEventDomainByNamesAndOrgIds(List<String> eventNames, List<Long> organizationIds);

	void saveOrUpdateEventDomain(EventDomain eventDomain);

	/**
	 * Removal works from string keys, as removeSubscriptions and removeEventDomains do.
	 */
	void removeSubscriptionDomains(Collection<String> subscriptionDomainKeysToRemove);

	SubscriptionDomain getSubscriptionDomain(long subscriptionDomainId);

	/**
	 * @return all subscription domains
	 */
	Collection<SubscriptionDomain> getAllSubscriptionDomains();

	/**
	 * Gets the IDs of all EventDomainPredicates in an organization.
	 *
	 * @param organizationId - ID of Organization containing requested EventDomainPredicates.
	 * @return Collection of Long.
	 */
	Collection<Long> getAllEventDomainPredicateIDsInOrg(long organizationId);

	/**
	 * Takes both names as strings; getSubscriptionDomainByName takes an Organization object
	 * instead.
	 */
	SubscriptionDomain getSubscriptionDomain(String organizationName, String subscriptionDomainName);

	void saveOrUpdateSubscriptionDomain(String organizationName, SubscriptionDomain subscriptionDomain);

	void saveOrUpdateSubscriptionDomain(SubscriptionDomain subscriptionDomain);

	void removeSubscriptions(Collection<String> subscriptionKeysToRemove);

	/**
	 * Recipients are named by string keys inside the subscription given by numeric id; the checked
	 * ValidationException must be caught or declared by callers.
	 */
	void removeSubscriptionRecipients(long subscriptionId, Collection<String> subscriptionRecipientKeysToRemove) throws ValidationException;

	/**
	 * Also throws the checked ValidationException and returns a Subscription, unlike the void
	 * saveOrUpdate methods for domains.
	 */
	Subscription saveOrUpdateSubscription(Subscription subscription) throws ValidationException;

	Subscription attachSubscription(Subscription subscription);

	Predicate attachPredicate(Predicate predicate);

	Subscription persistSubscription(Subscription transientSubscription);

	/**
	 * Three getSubscription overloads: organization name plus subscription name, a primitive long
	 * id, or a single string key; Java picks one by argument count and type.
	 */
	Subscription getSubscription(String organizationName, String subscriptionName);

	Subscription getSubscription(long subscriptionId);

	Subscription getSubscription(String key);

	/**
	 * Takes the organization id alongside the subscription id, where getSubscription(long) takes
	 * the subscription id alone.
	 */
	Subscription getSubscriptionInOrg(long subscriptionId, long organizationId);

	/**
	 * Get all subscriptions that have a manager and are in the specified subscription domain
	 *
	 * @param person             the manager to search for
	 * @param subscriptionDomain the subscription domain
	 */
	Collection<Subscription> getManagedSubscriptionsForManager(Person person, SubscriptionDomain subscriptionDomain);

	/**
	 * Similar to {@link #getManagedSubscriptionsForManager(Person, SubscriptionDomain)}, return subscription domains.
	 */
	Collection<SubscriptionDomain> getSubscriptionDomainsForUser(Person person);

	/**
	 * Subscription page for managed subscriptions
	 */
	SubscriptionsPage getManagedSubscriptionsForManager(Person person, SubscriptionDomain subscriptionDomain, PaginationSettings paginationSettings);

	/**
	 * Get the subscription domains that have subscriptions managed by the specified person
	 */
	Collection<SubscriptionDomain> getManagedSubscriptionDomains(Person person);

	/**
	 * Get the subscription domains that have self-managed subscriptions of the specified person
	 */
	Collection<SubscriptionDomain> getSelfManagedSubscriptionDomains(Person person);

	Collection<Subscription> getSubscriptionsForUser(Person user);

	/**
	 * Get all subscriptions for the specified recipient
	 */
	Collection<Subscription> getSubscriptionsForRecipient(GroupableRecipient groupableRecipient);

	/**
	 * Get self subscriptions for the specified groupable recipient
	 */
	Collection<Subscription> getSelfSubscriptions(GroupableRecipient groupableRecipient);

	/**
	 * Subscription page for self subscriptions of the specified groupable recipient
	 */
	SubscriptionsPage getSelfSubscriptions(GroupableRecipient groupableRecipient, SubscriptionDomain subscriptionDomain, PaginationSettings paginationSettings);

	/**
	 * Get all assigned subscriptions for the specified groupable recipient
	 */
	Collection<Subscription> getAssignedSubscriptions(GroupableRecipient groupableRecipient);

	/**
	 * Subscription page for assigned subscriptions of the specified groupable recipient
	 */
	SubscriptionsPage getAssignedSubscriptions(GroupableRecipient person, SubscriptionDomain subscriptionDomain, PaginationSettings paginationSettings);

	/**
	 * This and getActionsForSubscription both take a subscription id and return plain strings, not
	 * model objects.
	 */
	List<String> getRecipientsForSubscription(long id);

	List<String> getActionsForSubscription(long id);

	/**
	 * The predicate id arrives as a String here, while getEventDomainPredicate takes a long id.
	 */
	void removeEventDomainPredicateById(EventDomain eventDomain, String id);

	/**
	 * Both ordering methods take only the EventDomain and an array of id strings, so the order of
	 * that array is their sole ordering input.
	 */
	void setOrderForEventDomainPredicates(EventDomain eventDomain, String[] ids);

	void reRankPredicatesByArrayIndex(EventDomain eventDomain, String[] ids);


	/**
	 * All three ids are boxed Longs; checkIfSubscriptionNameInUse further down adds a subscription
	 * id and an application id to a similar name check.
	 */
	boolean checkIfSubscriptionDomainNameExists(String newName, Long organizationId, Long selectedSubscriptionDomainId);

	/**
	 * Argument order differs from getPredicateByExternalKey below: here the organization id comes
	 * first, there the external key does.
	 */
	EventDomain getEventDomainInOrgByExternalKey(long orgId, String externalKey);

	Predicate getPredicateByExternalKey(String externalKey, long orgId);

	/**
	 * Reverse lookups from a Predicate: one EventDomain here, a list of SubscriptionDomains below.
	 */
	EventDomain getEventDomainWithPredicate(Predicate predicate);

	List<SubscriptionDomain> getSubscriptionDomainsWithPredicate(Predicate predicate);

	SubscriptionDomain getSubscriptionDomainByName(Organization organization, String subscriptionDomainName);

	SubscriptionsPage getPageOfSubscriptionsForRecipient(GroupableRecipient recipient, PaginationSettings paginationSettings);

	/**
	 * Filters must be a HashMap, not any Map, from a string to a list of strings; the overload
	 * below adds excluded recipients, excluded owners and an opted-out flag.
	 */
	SubscriptionsPage getPageOfRelatedSubscriptions(SubscriptionDomain subscriptionDomain, HashMap<String, List<String>> filters, PaginationSettings paginationSettings);

	SubscriptionsPage getPageOfRelatedSubscriptions(SubscriptionDomain subscriptionDomain, HashMap<String, List<String>> filters, PaginationSettings paginationSettings, List<Recipient> excludedRecipients, List<Person> excludedOwners, boolean showOptedOut);

	boolean isPredicateNameUnique(EventDomain eventDomain, Predicate predicate);

	int getSystemActiveSubscriptionDomainCount(Organization organization);

	boolean checkIfSubscriptionNameInUse(Long subscriptionId, String newName, Long selectedSubscriptionDomainId, Long organizationId,
	                                     Long application);

	Collection<SubscriptionDomain> getSubscriptionDomainsByPerson(Person person);

	/**
	 * Two event domain name checks: this one takes an event domain id and a boxed organization id,
	 * checkIfEventDomainNameExist below takes no event domain id and a primitive organization id.
	 */
	boolean checkIfEventDomainNameInUse(Long eventDomainId, String newName, Long organizationId);

	boolean checkIfEventDomainNameExist(String name, long organizationId);

	/**
	 * With the no-argument getAllSubscriptionDomains above and the application overload below,
	 * domains can be listed with no scope, per organization, or per organization and application.
	 */
	Collection<SubscriptionDomain> getAllSubscriptionDomains(Long organizationId);

	Collection<SubscriptionDomain> getAllSubscriptionDomainsByApplication(Long organizationId, Long applicationId);

	List<SubscriptionDomain> getSubscriptionDomainThinDTOs(Long organizationId);

	List<SubscriptionDomain> getSubscriptionDomainCandidates(Long organizationId);

	List<Predicate> getAvailablePredicates(Long organizationId);

	/**
	 * Scoped by organization and application; getAllSubscribableApplicationProperties takes the
	 * application id alone and returns PropertyWithMessagePanel.
	 */
	List<Property> getAvailableProperties(Long organizationId, Long applicationId);

	List<PropertyWithMessagePanel> getAllSubscribableApplicationProperties(Long applicationId);

	/**
	 * The summary lookups key on different inputs: an event domain id, a Person, a property id, or
	 * an application id.
	 */
	List<SubscriptionDomainSummary> getSubscriptionDomainSummaryByEvent(long eventDomainId);

	List<SubscriptionDomainSummary> getSubscriptionDomainSummariesByUser(Person person);

	long getSubscriptionDomainCountByUser(Person person);

	List<SubscriptionDomainSummary> getSubscriptionDomainSummariesByForm(long propertyId);

	List<SubscriptionDomainSummary> getSubscriptionDomainSummariesByApplication(long id);

	/**
	 * Paging is by offset, not PaginationSettings: for the third page of 20 rows pass skipRecords
	 * 40 and numberOfRecords 20; sortField and sortAscending set the order.
	 */
	BufferedResults<SubscriptionSummary> getSubscriptionSummaries(Person person, SubscriptionSearchType searchType,
	                                                              SubscriptionSearchFilter searchFilter, SubscriptionSearchSortableField sortField,
	                                                              boolean sortAscending, int skipRecords, int numberOfRecords);

	long getOwnedSubscriptionsCount(Person person);

	/**
	 * Each batch lookup from here on takes a list of subscription ids; the map-returning ones key
	 * their results by Long.
	 */
	List<SubscriptionPredicateValue> getSubscriptionValues(List<Long> subscriptionIds);

	Map<Long, List<Person>> getSubscriptionManagerMap(List<Long> subscriptionIds);

	Map<Long, Person> getSubscriptionOwnerMap(List<Long> subscriptionIds);

	/**
	 * This and the next two also take a viewerId besides the subscription ids.
	 */
	Map<Long, Boolean> getSubscriptionSoleRecipientFlagMap(List<Long> subscriptionIds, Long viewerId);

	Map<Long, Boolean> getSubscriptionIndirectlySubscribedFlagMap(List<Long> subscriptionIds, Long viewerId);

	Map<Long, List<SubscriptionPermission>> getSubscriptionPermissionMap(List<Long> subscriptionIds, Long viewerId);

	void reassignSubscriptionOwners(List<Long> transferSubscriptionIds, Long personId);

	void updateSubscriptionOwnerAndName(Long subscriptionId, String name, Long ownerId);

	/**
	 * Returns ids, while getSubscriptionsMatchingNames takes the same inputs and returns
	 * SubscriptionSummary rows.
	 */
	List<Long> getSubscriptionsWithDupNames(List<Long> selectedSubscriptions, Long organizationId);

	List<SubscriptionSummary> getSubscriptionsMatchingNames(List<Long> subscriptionIds, Long organizationId);

	/**
	 * Returns the model type SubscriptionFormDeviceFilter, while saveSubscriptionFormSections
	 * takes the client DeviceFilter type; saveOrUpdateSubscriptionFormDeviceFilter saves the model
	 * type directly.
	 */
	SubscriptionFormDeviceFilter getDeviceFilterBySubscriptionDomainId(long subscriptionDomainId);

	void saveSubscriptionFormSections(long subscriptionDomainId, List<SubscriptionFormSection> entries, DeviceFilter deviceFilter);

	List<SubscriptionFormSection> getSubscriptionFormSections(long subscriptionDomainId);

	/**
	 * Save comes in single and list forms; removal goes by object, or by subscription id with a
	 * list of person ids.
	 */
	void saveOrUpdateSubscriptionPermission(SubscriptionPermission subscriptionPermission);

	void saveOrUpdateSubscriptionPermissions(List<SubscriptionPermission> subscriptionPermissions);

	void removeSubscriptionPermission(SubscriptionPermission subscriptionPermission);

	void removeSubscriptionPermissionsBySubId(Long subId, List<Long> personIds);

	SubscriptionPermission getSubscriptionPermission(Long subscriptionPermissionId);

	List<SubscriptionPermission> getSubscriptionPermissionsByPersonSubId(Long ownerId, Long subId);

	List<SubscriptionPermission> getSubscriptionPermissionsBySubId(Long subId);

	int getSubscriptionCount(Long organizationId);

	boolean hasRolesOnSubscriptionDomain(Person thePerson, long subscriptionDomainId);

	/**
	 * UUIDs are passed as strings, apart from the numeric ids and string keys used elsewhere.
	 */
	SubscriptionDomain getSubscriptionDomainByUuid(String subscriptionDomainUuid);

	Subscription getSubscriptionByUuid(String subscriptionUuid);

	SubscriptionRecipient getSubscriberByName(Organization organization, String subscriberName);

	List<SubscriptionSummary> getSubscriptionSummariesByPropertyId(Long propertyId);

	List<Property> findOrphanSubscriptionProperties(Long applicationId);

	void saveOrUpdateSubscriptionFormDeviceFilter(SubscriptionFormDeviceFilter deviceFilter);

	/**
	 * Batch call: one subscription id and a list of creation data go in, a list of creation
	 * results comes out.
	 */
	List<SubscriptionNotificationCreationResult> createNotificationForSubscription(long subscriptionId,
			List<SubscriptionNotificationCreationData> data);
}
