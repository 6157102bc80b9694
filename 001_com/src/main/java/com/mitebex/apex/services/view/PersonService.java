/*
 * Declares the service contract for persons: creating and deleting them, loading them by id, name,
 * external key, uuid or login, and saving them under several overloads. It also covers searching
 * and paging lists of persons, permission and supervision checks, group and coverage membership,
 * favourites, custom attributes, login and name uniqueness checks, and counts. Only the method
 * signatures are shown here, so callers depend on an implementing class for all behaviour. Several
 * operations come as overloads that differ only in argument types, and Java picks one at compile
 * time from the static types of the arguments.
 */
package com.mitebex.apex.services.view;

import com.mitebex.apex.access.AdministrativeGroup;
import com.mitebex.apex.access.DefaultAdministrativeGroupImpl;
import com.mitebex.apex.access.Role;
import com.mitebex.apex.attributes.Attribute;
import com.mitebex.apex.dao.OrderByType;
import com.mitebex.apex.dao.PersonsPage;
import com.mitebex.apex.exceptions.AlarmPointInvalidArgumentException;
import com.mitebex.apex.exceptions.SubscriptionOwnerException;
import com.mitebex.apex.model.Device;
import com.mitebex.apex.model.DynamicTeam;
import com.mitebex.apex.model.Person;
import com.mitebex.apex.model.PersonFieldType;
import com.mitebex.apex.model.PredicateOperatorType;
import com.mitebex.apex.model.Recipient;
import com.mitebex.apex.model.Team;
import com.mitebex.apex.model.WebCredential;
import com.mitebex.apex.model.location.Organization;
import com.mitebex.apex.model.location.Site;
import com.mitebex.apex.model.registry.CurrentLoggedInUser;
import com.mitebex.apex.model.search.PaginationSettings;
import com.mitebex.apex.model.search.SearchCriteria;
import com.mitebex.apex.model.time.Group;
import com.mitebex.apex.model.vacationReplacements.GlobalVacationReplacement;
import com.mitebex.apex.model.view.PersonView;
import com.mitebex.apex.model.view.RecipientDescription;
import com.mitebex.foundation.security.SymmetricCipher;
import com.quabelor.gwt.settings.HasPlaceSettings;
import com.quabelor.reb.client.group.GroupSummary;
import com.quabelor.reb.client.panel.FillCountRecipient;
import com.quabelor.reb.client.reporting.BufferedResults;
import com.quabelor.reb.client.reporting.PerformanceReportDTO;
import com.quabelor.reb.client.reporting.UserPerformanceReportFilter;
import com.quabelor.reb.client.user.PersonDTO;
import com.quabelor.reb.client.user.UsersExportDTO;
import com.quabelor.reb.client.user.UsersFilter;
import com.quabelor.reb.exceptions.ValidationException;
import com.quabelor.reb.helper.sorting.SortableField;

import java.time.Instant;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

public interface PersonService {

	public Person createPerson(Person person);

	public Person createSuperAdministrator(Person supervisorUser);

	public Person createCompanyAdmin(Organization organization);

	/**
	 * Both this method and removeUserMapping declare the checked
	 * AlarmPointInvalidArgumentException, so each caller must catch it or declare it too.
	 */
	public void createUserMapping(Person currentUser, Person personToMap) throws AlarmPointInvalidArgumentException;
	
	/**
	 * The int offset lets the caller step through the matches in pages instead of receiving them
	 * all at once.
	 */
	public List<RecipientDescription> findUsersForMapping(Person superuser, String partialName, int offset);
	
	public void removeUserMapping(Person currentUser, Person personToRemove) throws AlarmPointInvalidArgumentException;
	
	/**
	 * This overload takes a primitive long id; the overload below takes a String, so a caller
	 * passing a number or a string reaches a different lookup.
	 */
	public Person getPerson(long id);

	public Person findPersonWithCustomValueId(long id);
	
	public Collection<Person> findPersonWithCustomAttribute(Attribute customAttribute);
	
	public Collection<Person> findPersonWithCustomAttributeId(String customAttributeName);

	public Person getPerson(String targetName);

	public Person getPersonWithPreferredLanguage(String language);

	public Person getPersonByExternalKey(long orgId, String externalKey);

	/**
	 * This method takes String names, while getPersonsByIds takes Long ids; each returns a List of
	 * Person.
	 */
	public List<Person> getPersons(List<String> targetNames);

	public List<Person> getPersonsByIds(List<Long> personIds);

	public List<Person> getPersonsBySiteIds(List<Long> siteIds);

	public Collection<Person> getPersonsInSite(Site site);

	/**
	 * Several overloads share this name: person only, person with a merge flag, person with a map
	 * of custom field values, and that map plus a WebCredential. Each overload returns a Person.
	 */
	public Person saveOrUpdatePerson(Person person);

	/**
	 * Saves or updates the person without validating that its credentials are unique.
	 */
	public Person saveOrUpdateNoValidateUniqueCreds(Person person);

	/**
	 * The boolean merge parameter is the only difference from the single-argument overload.
	 */
	public Person saveOrUpdatePerson(Person person, boolean merge);

	public Person attachPerson(Person person);

	public void persistPerson(Person person);

	public Person mergePerson(Person person);

	/**
	 * The map is keyed by Long and holds String values; the same map type is passed to the
	 * saveOrUpdatePerson overloads that take custom field values.
	 */
	public void addCustomFieldValues(Person person, Map<Long, String> newCustomFieldValues);

	public Person saveOrUpdatePerson(Person person, Map<Long, String> newCustomFieldValues);

	/**
	 * This method has no public modifier, but interface methods are implicitly public, so its
	 * access is the same as its neighbours'.
	 */
	Person saveOrUpdatePerson(Person person, Map<Long, String> newCustomFieldValues, WebCredential credential);

	public void deleteWebCredential(Person person);

	/**
	 * Every delete method in this group declares the checked SubscriptionOwnerException, so
	 * deleting a person by id or by object must handle or propagate it.
	 */
	public void deletePerson(long id) throws SubscriptionOwnerException;
	
	public int deleteOauthTokens(long personId);

	/**
	 * Three overloads take either a long id, a Person, or a Person plus an isSsoUser flag, and
	 * each returns a Person.
	 */
	public Person deletePersonIfNotSupervisor(long personId) throws SubscriptionOwnerException;

	public Person deletePersonIfNotSupervisor(Person person) throws SubscriptionOwnerException;

	public Person deletePersonIfNotSupervisor(Person person, boolean isSsoUser) throws SubscriptionOwnerException;

	public List<String> getGroupNamesWhereOnlySupervisorIs(Person person);

	public void deletePerson(Person person) throws SubscriptionOwnerException;

	public List<String> getOwnedDeviceNames(Person person);

	public boolean hasAdminGroupEditPermission(Person person, Person personToEdit);

	public boolean hasAdminGroupDeletePermission(Person person, Person personToEdit);

	/**
	 * This method returns only a count for the same user and search term that the
	 * findWithMatchingTerm overloads take.
	 */
	public int countWithMatchingTerm(Person user, String searchTerm);

	/**
	 * The overloads differ in the filter they add: a list of role ids, none, or a list of
	 * permissions. All of them take an int maxResults and an OrderByType.
	 */
	public List<PersonDTO> findWithMatchingTerm(Person user, String searchTerm, List<String> roleIds,
			int maxResults, OrderByType orderByType);

	public List<PersonDTO> findWithMatchingTerm(Person user, String searchTerm, int maxResults,
			OrderByType orderByType);

	public List<PersonDTO> findWithMatchingTermAndPermissions(Person user, String searchTerm, int maxResults,
			List<String> permissions, OrderByType orderByType);

	/**
	 * This variant takes a single permission String, while findWithMatchingTermAndPermissions
	 * takes a List of permissions.
	 */
	public List<PersonDTO> findSelfAndSuperviseesWithMatchingTermAndPermission(Person user, String searchTerm, int maxResults,
			String permission, OrderByType orderByType);

	/**
	 * Results come back one page at a time through the page and pageSize arguments, ordered by a
	 * SortableField. Two separate flags control whether inactive users and inactive sites are
	 * included.
	 */
	public BufferedResults<PersonDTO> findUsers(Person currentUser, int page, int pageSize, SortableField sortField,
			boolean ascending, UsersFilter filter, boolean includeInactiveUsers, boolean includeInactiveSites);

	public int countUsers(Person currentUser, UsersFilter filter);

	/**
	 * A UsersExportDTO is both passed in and returned, and paging and sorting use the same
	 * parameters as findUsers.
	 */
	public UsersExportDTO findUsersForExport(UsersExportDTO usersExportDTO, Person currentUser, int page, int pageSize,
			SortableField field, boolean ascending, UsersFilter filter, boolean de_normalize_phone_numbers);

	public BufferedResults<PerformanceReportDTO> generateUserPerformanceReport(int page, int pageSize,
																			   SortableField sortField,
																			   boolean ascending, Person user, UserPerformanceReportFilter filter);

	public List<Person> filterPersonsByCharacter(Person pagerUser, Organization organization, String limitType);

	/**
	 *
	 * @param hint - Can hint at character filter, or key to page after.
	 *               Ex. name="C"
	 */
	public List<Person> findPersonsByCharacter(Person pagerUser, Organization organization, String limitType, String hint);

	/**
	 * Two overloads share this name; the second has no pagerUser parameter.
	 */
	public Collection<Person> findPersonsByRole(Person pagerUser, Organization organization, Role role);

	public Collection<Person> findPersonsByRole(Organization organization, Role role);

	public Collection<Person> findPersonsByAdministrativeGroups(Person pagerUser, Organization organization, AdministrativeGroup adminGroup);

	public Collection<Person> findPersonsByPermission(Person pagerUser, Organization organization, String permission);

	/**
	 * The person is identified by a login id String rather than a Person, and orgId is a boxed
	 * Long, so the type allows a null organization.
	 */
	public boolean personHasPermission(String webLoginId, String permission, Long orgId);

	public boolean isSupervisor(long supervisorPersonId, long targetName);

	public Collection<Person> findCompanyAdministrators(Organization organization);

	public Collection<Person> findCompanyAdministrators(Person user, Organization organization);

	/**
	 * These membership and supervision queries each take the Person whose relationships are
	 * listed.
	 */
	public List<Team> getGroupsIBelongTo(Person user);

	public List<Team> getGroupsByPersonDevices(Person user);

	public List<Group> getCoveragesISupervise(Person user);

	public List<DynamicTeam> getDynamicTeamsISupervise(Person person);

	public List<PersonView> getPersonsISupervise(Person user);

	public List<Device> getDevicesIOwn(Person user);

	public List<Group> getCoveragesIBelongTo(Person user);

	public List<Group> getCoveragesIBelongToAsAPerson(Person user);

	public List<GroupSummary> getGroupMembershipDetails(Person user);

	public int getGroupMembershipCount(Person user);

	/**
	 * The result maps one Group to another Group, unlike the List results of the other coverage
	 * queries.
	 */
	public Map<Group, Group> getCoveragesIIndirectlyBelongTo(Person user);

	/**
	 * The favourites methods identify the user by a String rather than a Person, and each comes as
	 * a single-item and a collection form.
	 */
	public void addFavouritePersons(String user, Collection<String> targetNames);

	public void addFavouritePerson(String user, String targetName);

	public void addFavouriteCoverages(String user, Collection<String> groupNames);

	public void addFavouriteCoverage(String user, String groupName);

	public Collection<Group> getFavouriteCoverages(String user);

	public Collection<Person> getFavouritePersons(String user);

	/**
	 * The custom attribute methods take a target name String and attribute names, not Person or
	 * Attribute objects.
	 */
	public void addCustomAttribute(String targetName,
			String attributeName);

	public void addCustomAttributes(String targetName,
			Collection<String> customAttributeNames);

	public void removeCustomAttribute(String targetName,
			String customAttributeName);

	public void removeCustomAttributes(String targetName,
			Collection<String> customAttributeNames);

	public void addGlobalVacationReplacement(String globalReplacementToAdd,
			GlobalVacationReplacement globalReplacementTarget);

	/**
	 * The three existence checks differ in their parameter types. The phone check takes an
	 * Organization and a boxed Long personKey, the web login check takes a boxed Long org and a
	 * boxed Long personKey, and the target name check takes primitive longs, so null is possible
	 * only in the first two.
	 */
	public boolean checkIfPhoneLoginExistsForOrg(String login, Organization org, Long personKey);

	public void initializePhoneCredential(Person retMapUser);

	public boolean checkIfWebLoginExistsForOrg(String login, Long org, Long personKey);

	public boolean checkIfTargetNameExistsForOrg(String targetName, long orgId, long personKey);

	public String getPersonIdByTargetName(Organization organization, String targetName);

	/**
	 * The device order is passed as a String array, one entry per device.
	 */
	public void setOrderForPersonsDevices(Person person, String[] devicesInOrder);

	/**
	 * The shorter overload takes sort criteria and a direction flag. The longer overload adds
	 * names to ignore, sortBy and sortOrder strings, an extra boolean, an administrative group,
	 * and a flag that restricts the page to supervised persons.
	 */
	public PersonsPage getPageOfPersons(Person pagerUser, Organization organization,
										SearchCriteria personSearchCriteria, SearchCriteria sortCriteria,
										boolean sortAscending, PaginationSettings pageSettings);

	public PersonsPage getPageOfPersons(Person pagerUser, Organization organization,
										SearchCriteria personSearchCriteria, SearchCriteria sortCriteria, Collection<String> ignoredtargetnames,
										String sortBy, String sortOrder, boolean flag, DefaultAdministrativeGroupImpl dagi,
										PaginationSettings pageSettings, boolean fetchSupervisedPersonsOnly);

	public void changeTimeZone(Person person);

	public int getSystemActivePersonCount();

	/**
	 * The final modifier on an interface parameter is not part of the method signature, so it
	 * places no constraint on implementations or callers.
	 */
	public TimeZone getPersonTimeZone(final long personPK);

	/**
	 * This method and getPersonByTargetNameInOrgCS take the same parameters; their distinct names
	 * are what separate them.
	 */
	public Person getPersonByTargetNameInOrg(String targetName, long orgId);

	public Person getPersonByTargetNameInOrgCS(String targetName, long orgId);

	public Person getPersonByTargetName(Organization organization, String targetName);

	public Person getPersonByUuid(Organization organization, String uuid);

	public Person getPersonByWebLoginId(Organization organization, String webLoginId);

	public void saveOrUpdateGlobalVacationReplacement (GlobalVacationReplacement newReplacement);

	public boolean isPersonOnPhone(final Person person);

	public Collection<Person> findPersonWithMatchingCustomField(String fieldName, Organization org, String value, PredicateOperatorType operator);

	public Collection<Person> findPersonWithMatchingField(PersonFieldType personFieldType, Organization org, String targetName,
			PredicateOperatorType predicate);

	public boolean isLastActiveCompanyAdmin(long orgId);

	public boolean usedBySingleRoleUser(long organizationId, long roleId);
	/**
	 * Declares the checked ValidationException, which callers must handle.
	 */
	public void updateAdministrativeGroups(Person person, Collection<AdministrativeGroup> administrativeGroups) throws ValidationException;

	/**
	 * Takes no argument, so the answer cannot depend on any particular person passed by the
	 * caller.
	 */
	public boolean isMergedAccount();

	/** Number of persons with mobile gateway access in the organization. */
	public int getNumberOfMobileGatewayUsersByOrg(Organization org);

	/** Number of persons with mobile gateway access in the organization, leaving out the given person. */
	public int getNumberOfMobileGatewayUsersExcluseUserByOrg(long personId, Organization org);

	/** Takes mobile gateway access from every person. */
	public void disableMobileAccessForAllPersons();

	public int getActivePersonCountByOrg(Organization organization);

	/**
	 * Unlike getActivePersonCountByOrg, which takes one Organization, this returns a Map from Long
	 * to Long.
	 */
	public Map<Long, Long> getActivePersonCounts();

	public SymmetricCipher getSymmetricCipher();

	public List<String> getPersonTargetNamesBySiteIds(List<Long> siteIds);

	public Map<Long, Long> getPersonCountBySiteIds(List<Long> siteIds);

	/**
	 * Despite its plural name, orgIds is a single long value.
	 */
	public Person getPersonByTargetNameInOrgForWebAuthentication(long orgIds, String targetName);

	/**
	 * This method and getPlaceSettings omit public but are implicitly public. The settings are
	 * passed in and returned as JSON Strings keyed by HasPlaceSettings.
	 */
	void savePlaceSetting(long personId, HasPlaceSettings placeIdentifier, String settingsJson);

	Map<String, Map<HasPlaceSettings, String>> getPlaceSettings(long personId);

	/**
	 * This count returns a boxed Integer, which can be null, while the Recipient overload below
	 * returns a primitive int.
	 */
	public Integer countNumberOfPersons(long orgId);

	public List<Long> getPersonIdsForRecipient(long recipientId);

	public int countNumberOfPersons(Recipient recipient);

	public boolean containsRecipientName(long orgId, String name);

	/**
	 * Both the list elements and the personId are boxed Longs.
	 */
	public boolean containsRecipientId(List<Long> recipientIds, Long personId);

	/**
	 * The result is keyed by owner id, and each value is a map from String to a list of Strings.
	 */
	public Map<Long, Map<String, List<String>>> getSubscriptionNamesByOwnerIds(Collection<Long> ownerIds);

	public List<AdministrativeGroup> getRolesWhichUserHasPermissions(Person person, List<String> permissionsList);

	public List<String> getRoleNamesWithPermissions(List<String> permissionsList, long tenancyId);

	public List<FillCountRecipient> getRecipientsForFillCount(List<Long> recipientIds);

	/**
	 * The isDeletingSelf flag separates deleting one's own account from deleting another person's.
	 */
	public boolean canDeletePerson(Person user, long orgId, boolean isDeletingSelf);

	public boolean isPersonRegisteredForTrial(Person loggedInPerson);

	public String getPersonPreferrendLanguageName(long personId);

	public CurrentLoggedInUser getPersonLoginData(Long recipientId);

	/**
	 * The time is given as a java.time.Instant, and recipientId and orgId are boxed Longs.
	 */
	public boolean isPersonAbsent(Long recipientId, Instant time, Long orgId);
}
