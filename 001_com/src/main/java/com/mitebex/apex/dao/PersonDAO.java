package com.mitebex.apex.dao;

import com.mitebex.apex.access.AdministrativeGroup;
import com.mitebex.apex.access.DefaultAdministrativeGroupImpl;
import com.mitebex.apex.access.OrgRole;
import com.mitebex.apex.attributes.Attribute;
import com.mitebex.apex.exceptions.AlarmPointUnsupportedDatabaseException;
import com.mitebex.apex.model.Authentication;
import com.mitebex.apex.model.Device;
import com.mitebex.apex.model.DynamicTeam;
import com.mitebex.apex.model.GroupableRecipient;
import com.mitebex.apex.model.Person;
import com.mitebex.apex.model.PersonFieldType;
import com.mitebex.apex.model.PersonPlaceSettings;
import com.mitebex.apex.model.PredicateOperatorType;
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
import com.quabelor.reb.client.group.GroupSummary;
import com.quabelor.reb.client.panel.FillCountRecipient;
import com.quabelor.reb.client.reporting.BufferedResults;
import com.quabelor.reb.client.reporting.PerformanceReportDTO;
import com.quabelor.reb.client.reporting.UserPerformanceReportFilter;
import com.quabelor.reb.client.user.PersonDTO;
import com.quabelor.reb.client.user.PersonPermissionDetailsDTO;
import com.quabelor.reb.client.user.UsersExportDTO;
import com.quabelor.reb.client.user.UsersFilter;
import com.quabelor.reb.helper.sorting.SortableField;

import java.time.Instant;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Data access for people: lookup, authentication, favourites, custom attributes, searching,
 * paging, reporting and place settings. Methods that take an organization or org id limit the
 * lookup to that organization.
 */
public interface PersonDAO {

    /**
     * Fixed person id for the data synchronization user. It is an int, matching the userId
     * parameter of authenticateWebUser, so a change here must be matched by the row that holds
     * this id.
     */
    public static final int DATA_SYNCHRONIZATION_USER_ID = 18;

    Person getPerson(long id);

    Person getPersonByExternalKey(long orgId, String externalKey);

    Person getPersonByUuid(long orgId, String uuid);

    /**
     * Returns the merged instance; callers should keep using the returned object rather than the
     * argument.
     */
    Person mergePerson(Person person);

    WebCredential mergeWebCredential(WebCredential webCredential);

    void deleteWebCredentialFromPerson(Person person);

    Person findPersonWithCustomValueId(long id);

    Collection<Person> findPersonWithCustomAttribute(Attribute attribute);

    Collection<Person> findPersonWithCustomAttributeId(String attributeId);

    Collection<Person> getPersons(Collection<String> targetNames);

    Collection<Person> getPersonsInSite(Site site);

    void saveOrUpdatePerson(Person person);

    /**
     * Returns the attached instance, which may not be the same object as the argument.
     */
    Person attachPerson(Person person);

    void persistPerson(Person person);

    void saveOrUpdateGlobalVacationReplacement(GlobalVacationReplacement rep);

    /**
     * Overloads without an org id leave the organization to the implementation; pass one where the
     * caller knows it.
     */
    Authentication authenticateWebUser(String targetName, String pw);

    Authentication authenticatePasswordResetUser(String targetName, Long orgId);

    Authentication authenticateWebUser(String targetName, String pw, long orgId);

    /**
     * Authenticates a web user given the specified parameters.
     * @param targetName the targetName of the person
     * @param pw the person's password
     * @param orgId specified organization id
     * @param userId
     * @return an Authentication object if authentication succeeded, null if it fails
     */
    Authentication authenticateWebUser(String targetName, String pw, long orgId, int userId);

    Authentication authenticateSSOWebUser(String targetName, String persistentId, String uid, long orgId);

    /**
     * Phone users authenticate with a PIN and get back a Person, whereas web logins return an
     * Authentication.
     */
    Person authenticatePhoneUser(String targetName, String pin);

    Person authenticatePhoneUser(String targetName, String pin, long orgId);

    List<Team> getMemberGroups(Person person);

    List<Long> getDirectAndNestedMemberGroupIds(Person person);

    /**
     * Tries to find all the groups for which the given person is a member of at least one of  his phones. Nested groups are
     * considered.
     *
     * @param person
     * @return a list of {@link Team}
     */
    List<Team> getMemberGroupsByDevice(Person person);

    List<Group> getSupervisedCoverages(Person person);

    List<DynamicTeam> getSupervisedDynamicTeams(Person person);

    List<PersonView> getSupervisedPersons(Person person);

    List<Device> getOwnedDevices(Person person);

    void deletePerson(Person person);

    /**
     * Takes a person id, not a Person, and returns the number of tokens removed.
     */
    int deleteOauthTokens(long person);

    List<Person> findPersonsByRole(OrgRole role);

    Collection<Group> getFavouriteCoverages(String personUuid);

    Collection<Person> getFavouritePersons(String personUuid);

    /**
     * Adds the given custom attribute to the person.
     *
     * @param personUuid     the unique identifier of the person.
     * @param attributeValue unique identifier of the custom attribute.
     */
    void addCustomAttribute(String personUuid, String attributeValue);

    /**
     * Adds the given custom attributes to the person.
     *
     * @param personUuid      the unique identifier of the person.
     * @param attributesValue collection of custom attributes value.
     */
    void addCustomAttributes(String personUuid, Collection<String> attributesValue);

    /**
     * Removes the given custom attribute from the person.
     *
     * @param personUuid     the unique identifier of the person.
     * @param attributeValue unique identifier of the custom attribute.
     */
    void removeCustomAttribute(String personUuid, String attributeValue);

    /**
     * Removes the given custom attributes from the person.
     *
     * @param personUuid      the unique identifier of the person.
     * @param attributesValue collection of custom attributes value.
     */
    void removeCustomAttributes(String personUuid, Collection<String> attributesValue);

    /**
     * The excluded person id lets an update check uniqueness without matching the person's own
     * existing login.
     */
    boolean checkIfPhoneLoginExistsForOrg(String phoneLoginId, Organization org, Long excludedPersonId);

    boolean checkIfWebLoginExistsForOrg(String webLoginId, Long orgId, Long excludedPersonId);

    /**
     * It will search for the targetNames if they exist in the organization.
     * @param targetNames it is a list of targetNames
     * @param organizationId
     */
    Set<String> checkIfWebLoginsExistForOrg(Set<String> targetNames, Long organizationId);
    /**
     * excludedPersonId is a primitive here, so unlike the login checks it cannot be left null.
     */
    boolean checkIfTargetNameExistsForOrg(String targetName, long organizationId, long excludedPersonId);

    /**
     * System-wide count, across all organizations.
     */
    int getSystemActivePersonCount();

    Set<String> getPersonTargetNamesInList(Organization tenantOrg, Set<String> targetNames);

    Set<Person> getPersonsInList(Organization tenantOrg, Set<String> targetNames);

    Set<Person> getPersonsWithRolesAndDevicesInList(Organization organization, Set<String> targetNames);

    String getPersonIdByTargetName(Organization org, String targetName);

    Person getPersonByWebLoginId(Organization org, String webLoginId);

    Collection<Person> findPersonsInAdminGroups(Collection<AdministrativeGroup> administrativeGroups);

    Collection<Person> findPersonsInAdminGroupsByIds(Collection<Long> adminGroupIds);

    Collection<Person> findPersonsByPermission(Organization org, String permission);

    boolean personHasPermission(String targetName, String permission, long orgId);

    /**
     * Retrieves a page of persons in the organization matching the search criteria.
     *
     * @param searchCriteria field information and the search term
     * @param pagination pagination settings
     * @param person the person whose organization is being searched
     * @return a page of the users
     */
    public PersonsPage getPageOfPersons(Person person, Organization organization, SearchCriteria searchCriteria,
                                          SearchCriteria filterCriteria, PaginationSettings pagination);

    /**
     * Retrieve a page of non-master search results.
     *
     * @param searchingPerson the person whose organization is being searched
     * @param organization the organization in which persons are to be searched
     * @param searchCriteria the search criteria for the search
     * @param filterCriteria the filter criteria for the search
     * @param extraCriteria the hack string
     * @param emailGroupIds the hack set of group IDs, read the code to determine what to do with it
     * @param allSearchTerm the hack string
     * @param searchAdminGroups indicate if should also search the admin group
     * @param adminGroup adminGroup of the person, if any
     * @param pagination pagination settings for the searched entries
     * @param bypassPermissionCheck allow to get the team features only
     * @return the page and results
     */

    PersonsPage getPageOfPersons(Person searchingPerson, Organization organization,
                               SearchCriteria searchCriteria, SearchCriteria filterCriteria, SearchCriteria extraCriteria,
                               Collection<String> emailGroupIds, String allSearchTerm, boolean searchAdminGroups,
                               DefaultAdministrativeGroupImpl adminGroup, PaginationSettings pagination, boolean bypassPermissionCheck);

    /**
     * Gets a person by TargetName.
     *
     * @param targetName targetName of the person to find
     * @return the person matching the targetName if one exists, otherwise, null
     */
    Person getPersonByTargetName(Organization org, String targetName);

    /**
     * Returns a collection containing all person with the specified custom field name and value.
     *
     * @param customFieldName the custom field to work with
     * @param org the organization to work with
     * @param fieldValue the value to search for
     * @param operator the operator to use with value given
     * @return the collection if one exists, otherwise, null
     */
    public Collection<Person> findPersonWithMatchingCustomField(String customFieldName, Organization org, String fieldValue, com.mitebex.apex.model.PredicateOperatorType operator);

    /**
     * Returns a collection containing all person with the specified field name and value.
     *
     * @param org the organization to work with
     * @param fieldValue the value to search for
     * @param operator the operator to use with value given
     * @return the collection if one exists, otherwise, null
     */
    Collection<Person> findPersonWithMatchingField(PersonFieldType personField, Organization org, String fieldValue, com.mitebex.apex.model.PredicateOperatorType operator);

    /**
     * Count companion to findWithMatchingTerm; pass the same term so paging totals agree.
     */
    int countWithMatchingTerm(Person person, String term);

    List<PersonDTO> findWithMatchingTerm(Person context, String term, List<String> searchFilter, int maxResults, OrderByType order);

    List<PersonDTO> findWithMatchingTerm(Person context, String term, int maxResults, OrderByType order);

    List<PersonDTO> findWithMatchingTerm(Person context, String term, int maxResults);

    List<PersonDTO> findWithMatchingTermAndPermissions(Person context, String term, List<String> searchFilters, int maxResults, List<String> teamPermissions, OrderByType order);

    List<PersonDTO> findSelfAndSuperviseesWithMatchingTermAndPermission(Person self, String term, int maxResults, String key, OrderByType order);

    int countUsers(Person context, UsersFilter filterConfiguration, boolean includeInactive);

    /**
     * startIndex is an offset into the result, not a page number; with pageSize 25, page 3 starts
     * at 50.
     */
    BufferedResults<PersonDTO> findUsers(int startIndex,
                                       int pageSize,
                                       SortableField sort,
                                       boolean ascending,
                                       Person context,
                                       UsersFilter filterConfiguration,
                                       boolean includeInactive);


    UsersExportDTO findUsersForExport(UsersExportDTO dto, List<Map<String,String>> customFields, Person context, boolean includeInactive);

    BufferedResults<PerformanceReportDTO> generateUserPerformanceReport(int startIndex, int pageSize, SortableField sort, boolean ascending, Person person, UserPerformanceReportFilter filter);

    /**
     * Returns the query text rather than running it.
     */
    String buildPerformanceReportHqlQuery();

    int getActiveAdminCount(OrgRole orgRole, long organizationId);

    boolean usedBySingleRoleUser(long id, long orgId);


    boolean containsUserInSearch(Person person, Organization organization, SearchCriteria searchCriteria, SearchCriteria filterCriteria);

    int getNumberOfMergedAccountUsers();

    int getNumberOfMobileGatewayUsersByOrg(Organization org);

    int getNumberOfMobileGatewayUsersExcluseUserByOrg(long personId, Organization org);

    void disableMobileAccessForAllPersons();

    int getActivePersonCountByOrg(Organization org);

    /**
     * Count active users for all organizations in the system in a single query.
     * @return Map of organization ID to the number of active users associated with it (including users in subgroups)
     */
    Map<Long, Long> getActivePersonCounts();

    Authentication authenticateSudoLogin(String targetName, String password, long orgId, long sudoUserId);

    /**
     * Gets a person by targetName within the organization with the given id.
     *
     * @param targetName
     * @param orgId
     * @return
     */
    Person getPersonByTargetNameInOrg(String targetName, long orgId);

    /**
     * Variant of getPersonByTargetNameInOrg; the name suggests a case-sensitive match, so check
     * the implementation before swapping one for the other.
     */
    Person getPersonByTargetNameInOrgCS(String targetName, long orgId);

    List<Person> filterPersonsByLastName(Organization org, String lastName);

    List<RecipientDescription> filterPersonsAvailableForMapping(Person searchingPerson, String filter, int maxResults);

    /**
     * Returns the number of deleted persons purged: those last updated more than the retention period (milliseconds)
     * ago.
     */
    long purgeDeletedPersons(long retentionPeriod);

    /**
     * Loads every person with no organization filter, so the result grows with the whole system.
     */
    List<Person> getAllPersons();

    List<String> getPersonTargetNamesBySiteIds(List<Long> siteIds);

    Map<Long, Long> getPersonCountBySiteIds(List<Long> siteIds);

    Person getPersonByTargetNameInOrgForWebAuthentication(long orgId, String username);

    void savePlaceSetting(long personId, String componentKey, String key, String value);

    void savePlaceSetting(PersonPlaceSettings settings);

    void removePlaceSetting(PersonPlaceSettings settings);


    void removePlaceSettingByPerson(long personId);

    Map<String,PersonPlaceSettings> getPlaceSettings(long personId);

    Integer countNumberOfPersons(long recipientId);

    boolean containsRecipientName(long recipientId, String targetName);

    /**
     * Takes the candidate list from the caller rather than reading from storage.
     */
    boolean containsRecipientId(List<Long> RecipientIds, Long id);

    /**
     * For a given dynamic team id, retrieves all active persons that are in this dynamic team.
     *
     * @param dynamicTeamLevelId the dynamic team id
     * @return a collection of active persons
     * @throws AlarmPointUnsupportedDatabaseException if it's being called with a database that is not supported, then throws an exception
     */
    Collection<GroupableRecipient> getActivePersonsInDynamicTeam(long dynamicTeamLevelId) throws AlarmPointUnsupportedDatabaseException;

    List<String>  getSubscriptionNamesByOwnerId(Long id);

    /**
     * Keyed by person id; the inner map groups subscription names by a string key.
     */
    Map<Long, Map<String, List<String>>> getSubscriptionNamesByOwnerIds(Collection<Long> personIds);

    List<String> getUndeletableSubscriptionNamesByOwnerId(Long id);

    boolean isSupervisor(long supervisorId, long id);

    /**
     * Use before removing a supervisor so a group is not left with none.
     */
    boolean isLastSupervisor(Person person);

    List<String>  getGroupNamesWhereOnlySupervisorIs(Person supervisor);

    /**
     * The export loaders take a batch of user ids and return maps keyed by string.
     */
    public Map<String, String> loadExportUserSupervisorData(List<Long> userids);

    public Map<String, Map<String, String>> loadExportUserCustomFieldsData(List<Long> userids);

    public Map<String, Map<String, String>> loadExportUserDeviceData(List<Long> userids);

    List<FillCountRecipient> getRecipientsForFillCount(List<Long> recipientIds);

    List<Person> getPersonsByIds(List<Long> personIds);

    List<Person> getPersonsBySiteIds(List<Long> siteIds);

    /**
     * Get all person ids (including groupable recipient ids) linked to recipient
     *
     * @param recipientId
     * @return
     */
    List<Long> getPersonIdsForRecipient(long recipientId);

    List<GroupSummary> getGroupMembershipDetails(Person person);

    int getGroupMembershipCount(Person person);

    boolean isPersonRegisteredForTrial(Person person);

    /**
     * The method name is used as it stands, including its spelling.
     */
    public String getPersonPreferrendLanguageName(long personId);

    Map<Long, PersonPermissionDetailsDTO> fetchPersonListPermissionDetails(Person person, List<Long> personIds);

    /**
     * Returns raw rows; column order is set by the query in the implementation.
     */
    List<Object[]> getPerformanceReportNames(List<Long> ids);

    public CurrentLoggedInUser getPersonLoginData(Long personId);

    /**
     * onDate is an Instant, so absence is checked at a point in time within the given
     * organization.
     */
    boolean isPersonAbsent(Long personId, Instant onDate, Long currentOrgId);
}
