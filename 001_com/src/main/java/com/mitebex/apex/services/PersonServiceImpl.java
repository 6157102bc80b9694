/*
 * Implements the person service: it enforces rules on person records and otherwise delegates to
 * the person DAO and to other DAOs and services injected through setters. Saves with validation go
 * through saveOrUpdatePerson(Person), which rejects a changed phone or web login already used in
 * the organization, persists, then clears the credential-modified flags and calls
 * ensureCredentials. Deleting a person refuses subscription owners, then detaches teams, messages,
 * notifications, devices, subscription permissions and place settings before the DAO delete.
 * Listing methods fetch from the DAO and then prune the results in place with filterPersons,
 * according to the viewing user.
 */
package com.mitebex.apex.services;

import com.mitebex.apex.AlarmPointObject;
import com.mitebex.apex.access.AdministrativeGroup;
import com.mitebex.apex.access.DefaultAdministrativeGroupImpl;
import com.mitebex.apex.access.OrgRole;
import com.mitebex.apex.access.Role;
import com.mitebex.apex.attributes.Attribute;
import com.mitebex.apex.dao.AdministrativeGroupDAO;
import com.mitebex.apex.dao.CustomDAO;
import com.mitebex.apex.dao.EnhancedMessageDAO;
import com.mitebex.apex.dao.GroupDAO;
import com.mitebex.apex.dao.OrderByType;
import com.mitebex.apex.dao.PersonDAO;
import com.mitebex.apex.dao.PersonsPage;
import com.mitebex.apex.dao.RoleDAO;
import com.mitebex.apex.dao.SubscriptionDAO;
import com.mitebex.apex.exceptions.AlarmPointCouldNotSaveOrUpdateException;
import com.mitebex.apex.exceptions.AlarmPointInvalidArgumentException;
import com.mitebex.apex.exceptions.AlarmPointUserDoesNotExistException;
import com.mitebex.apex.exceptions.LocalizedException;
import com.mitebex.apex.exceptions.SubscriptionOwnerException;
import com.mitebex.apex.model.CustomField;
import com.mitebex.apex.model.CustomType;
import com.mitebex.apex.model.CustomValue;
import com.mitebex.apex.model.CustomValueImpl;
import com.mitebex.apex.model.Device;
import com.mitebex.apex.model.DynamicTeam;
import com.mitebex.apex.model.Person;
import com.mitebex.apex.model.PersonFieldType;
import com.mitebex.apex.model.PersonImpl;
import com.mitebex.apex.model.PersonPlaceSettings;
import com.mitebex.apex.model.PlaceSettingsUtil;
import com.mitebex.apex.model.PredicateOperatorType;
import com.mitebex.apex.model.Recipient;
import com.mitebex.apex.model.RecipientCategory;
import com.mitebex.apex.model.Team;
import com.mitebex.apex.model.WebCredential;
import com.mitebex.apex.model.location.OrgLanguage;
import com.mitebex.apex.model.location.OrgTimeZone;
import com.mitebex.apex.model.location.Organization;
import com.mitebex.apex.model.location.Site;
import com.mitebex.apex.model.registry.CurrentLoggedInUser;
import com.mitebex.apex.model.search.BasicSearchCriterionImpl;
import com.mitebex.apex.model.search.HibernateSearchCriteriaImpl;
import com.mitebex.apex.model.search.PaginationSettings;
import com.mitebex.apex.model.search.PersonSearchFieldName;
import com.mitebex.apex.model.search.SearchCriteria;
import com.mitebex.apex.model.search.SearchCriteriaLogic;
import com.mitebex.apex.model.search.SearchType;
import com.mitebex.apex.model.time.Group;
import com.mitebex.apex.model.vacationReplacements.GlobalVacationReplacement;
import com.mitebex.apex.model.view.PersonView;
import com.mitebex.apex.model.view.RecipientDescription;
import com.mitebex.apex.services.node.ContactSessionService;
import com.mitebex.apex.services.node.NotificationService;
import com.mitebex.apex.services.view.CompanyConstantService;
import com.mitebex.apex.services.view.DeviceService;
import com.mitebex.apex.services.view.LocaleService;
import com.mitebex.apex.services.view.PersonService;
import com.mitebex.foundation.log.FormattedLogging;
import com.mitebex.foundation.security.SymmetricCipher;
import com.mitebex.foundation.security.SymmetricCipherException;
import com.mitebex.foundation.utility.StringUtility;
import com.quabelor.gwt.settings.HasPlaceSettings;
import com.quabelor.reb.client.group.GroupSummary;
import com.quabelor.reb.client.panel.FillCountRecipient;
import com.quabelor.reb.client.properties.value.PasswordPropertyValue;
import com.quabelor.reb.client.properties.value.PersonPropertyValue;
import com.quabelor.reb.client.properties.value.PropertyValue;
import com.quabelor.reb.client.reporting.BufferedResults;
import com.quabelor.reb.client.reporting.PerformanceReportDTO;
import com.quabelor.reb.client.reporting.UserPerformanceReportFilter;
import com.quabelor.reb.client.user.PersonDTO;
import com.quabelor.reb.client.user.PersonPermissionDetailsDTO;
import com.quabelor.reb.client.user.UsersExportDTO;
import com.quabelor.reb.client.user.UsersFilter;
import com.quabelor.reb.client.validation.ValidationMessageKey;
import com.quabelor.reb.client.validation.ValidationResult;
import com.quabelor.reb.exceptions.ValidationException;
import com.quabelor.reb.helper.sorting.SortableField;
import com.quabelor.reb.services.properties.PersonPropertyValueService;

import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.stream.Collectors;

import org.apache.commons.lang.StringUtils;

/**
 * Services for managing persons and user accounts, i.e. superAdmins, company
 * admins, web users, etc.
 */
public class PersonServiceImpl extends AlarmPointObject implements PersonService {
    /**
     * Message keys for the LocalizedException thrown by createUserMapping; each one names the
     * mapping rule that the request broke.
     */
    private static final String MAPPING_EXISTS_FOR_USER_KEY = "MAPPING_EXISTS_FOR_USER_KEY";
    private static final String MAPPING_FOR_USER_INVALID_KEY = "MAPPING_FOR_USER_INVALID_KEY";
    private static final String MAPPING_EXISTS_FOR_ORG_KEY = "MAPPING_EXISTS_FOR_ORG_KEY";
    private static final String MAPPING_FOR_USER_NO_WEB_LOGIN = "MAPPING_FOR_USER_NO_WEB_LOGIN";

    /**
     * Used by addCustomFieldValues to log custom values that cannot be encrypted.
     */
    private static final FormattedLogging logger = FormattedLogging.getLogger(PersonServiceImpl.class);
    /**
     * Replaces password property values in findUsers rows, so the stored value is never placed on
     * a returned DTO.
     */
    private static final String PASSWORD_MASK = "**********";
    /**
     * addCustomFieldValues keeps only the first 100 characters of each incoming value; for
     * example, a 150-character string is stored as its first 100 characters.
     */
    private static final int MAX_CUSTOM_VALUE_LEN = 100;

    /**
     * No constructor sets these collaborators. Each one stays null until its setter runs, and the
     * getters return the field as it is.
     */
    private AdministrativeGroupDAO administrativeGroupDAO;
    private CustomDAO customDAO;
    private EnhancedMessageDAO enhancedMessageDAO;
    private GroupDAO groupDAO;
    private PersonDAO personDAO;
    private RoleDAO roleDAO;
    private SubscriptionDAO subscriptionDAO;
    private ContactSessionService contactSessionService;
    private DeviceService deviceService;
    private NotificationService notificationService;
    private PersonPropertyValueService personPropertyValueService;
    private LocaleService localeService;
    private CompanyConstantService companyConstantService;

    /**
     * Encrypts values of PASSWORD custom fields in addCustomFieldValues before they are stored on
     * the person.
     */
    private SymmetricCipher symmetricCipher;

    public PersonServiceImpl() {
    }

    /**
     * Reloads the logged-in user by id and passes the loaded record to the PersonImpl constructor.
     * Of the argument, only the id is read.
     */
    @Override
    public Person createPerson(Person loggedInUser) {
        // get the full object
        return new PersonImpl(getPerson(loggedInUser.getId()));
    }

    /**
     * Same lookup as createPerson, but the extra true argument selects the other PersonImpl
     * constructor.
     */
    @Override
    public Person createSuperAdministrator(Person loggedInUser) {
        // get the full object
        return new PersonImpl(getPerson(loggedInUser.getId()), true);
    }

    /**
     * Builds an unsaved person in the organization's company-admin administrative group. The
     * "COMPANY" org role is resolved for the organization, and the first administrative group
     * found for it is used. An empty result makes the array index throw.
     */
    @Override
    public Person createCompanyAdmin(Organization org) {
        Person companyAdmin = new PersonImpl();
        OrgRole compAdminOrgRole = getRoleDAO().getOrgRoleWithName(org, "COMPANY");
        AdministrativeGroup compAdminAG = (AdministrativeGroup) getAdministrativeGroupDAO()
                .findAdministrativeGroupByOrgRole(compAdminOrgRole).toArray()[0];
        companyAdmin.addAdministrativeGroup(compAdminAG);
        companyAdmin.setOrganization(org);
        // Empty Site, OrgLanguage and OrgTimeZone objects are set so that these references on the
        // new person are not null.
        companyAdmin.setCurrentSite(new Site());
        companyAdmin.setPreferredLanguage(new OrgLanguage());
        companyAdmin.setPreferredTimezone(new OrgTimeZone());
        return companyAdmin;
    }

    /**
     * Adds userToMap to proxyUser's mapped users once every rule below passes. Any rule that fails
     * throws a LocalizedException built from one of the MAPPING_* keys and the names involved.
     */
    @Override
    public void createUserMapping(Person proxyUser, Person userToMap) throws AlarmPointInvalidArgumentException {

        if (proxyUser == null || userToMap == null) {
            throw new AlarmPointInvalidArgumentException(logString(LogMessages.INVALID_USER_MAPPING));
        }

        // The proxy is saved before the checks. This runs the login uniqueness validation and
        // persists the proxy even when a check below later throws.
        saveOrUpdatePerson(proxyUser);

        // A user can have only one proxy. The message names the user and the first proxy found in
        // its proxy collection.
        if (userToMap.isMappedUser()) {
            throw new LocalizedException(new String[] { userToMap.getFullName(),
                    userToMap.getProxyUsers().iterator().next().getFullName() },
                    MAPPING_EXISTS_FOR_USER_KEY);
        }

        // A user who owns any device cannot be mapped.
        if (userToMap.getOwnedDevices().size() > 0) {
            throw new LocalizedException(new String[] { userToMap.getFullName() }, MAPPING_FOR_USER_INVALID_KEY);
        }

        // The user to map must have a non-empty web login.
        if (StringUtility.isEmptyString(userToMap.getWebLogin())) {
            throw new LocalizedException(new String[] { userToMap.getFullName() }, MAPPING_FOR_USER_NO_WEB_LOGIN);
        }

        // Organizations are compared by name, so a proxy holds at most one mapped user per
        // organization name. For example, a proxy already mapping a user in org "A" rejects a
        // second "A" user.
        for (final Person mappedUser : proxyUser.getMappedUsers()) {
            if (userToMap.getOrganization().getName().equals(mappedUser.getOrganization().getName())) {
                throw new LocalizedException(new String[] { proxyUser.getFullName(),
                        mappedUser.getOrganization().getName() }, MAPPING_EXISTS_FOR_ORG_KEY);
            }
        }

        // The proxy is saved a second time so that the new link is written with the same login
        // validation.
        proxyUser.addMappedUser(userToMap);
        saveOrUpdatePerson(proxyUser);
    }

    @Override
    public List<RecipientDescription> findUsersForMapping(Person person, String term, final int limit) {
        return getPersonDAO().filterPersonsAvailableForMapping(person, term, limit);
    }

    @Override
    public void removeUserMapping(Person proxyUser, Person userToRemove) throws AlarmPointInvalidArgumentException {

        if (proxyUser == null || userToRemove == null) {
            throw new AlarmPointInvalidArgumentException(logString(LogMessages.INVALID_USER_MAPPING));
        }

        proxyUser.getMappedUsers().remove(userToRemove);
    }

    @Override
    public Person getPerson(long id) {
        // Delegates directly. Whether an unknown id yields null or an exception is decided by the
        // DAO; findUsers expects AlarmPointUserDoesNotExistException from it.
        return getPersonDAO().getPerson(id);
    }

    /**
     * Parses a string id. A null id returns null, and a non-numeric id throws
     * NumberFormatException from Long.parseLong.
     */
    @Override
    public Person getPerson(String personId) {
        Person result = null;
        if (personId != null) {
            result = getPerson(Long.parseLong(personId));
        }
        return result;
    }

    @Override
    public Person getPersonWithPreferredLanguage(String personId) {
        Person person = getPerson(personId);
        if (person != null) {
            // The returned code is discarded. The call only reads the preferred language on the
            // person before it is handed back.
            person.getPreferredLanguageCode();
        }
        return person;
    }

    @Override
    public Person findPersonWithCustomValueId(long customValueId) {
        return getPersonDAO().findPersonWithCustomValueId(customValueId);
    }

    @Override
    public Collection<Person> findPersonWithCustomAttribute(Attribute customAttribute) {
        return getPersonDAO().findPersonWithCustomAttribute(customAttribute);
    }

    @Override
    public Collection<Person> findPersonWithCustomAttributeId(String customAttributeId) {
        return getPersonDAO().findPersonWithCustomAttributeId(customAttributeId);
    }

    /**
     * Resolves each string id with a separate lookup. The result therefore has the same order and
     * length as the input, and duplicate ids give duplicate entries.
     */
    @Override
    public List<Person> getPersons(List<String> personIds) {
        List<Person> personList = new ArrayList<Person>();

        if (personIds == null) {
            // A null list throws. An empty list returns an empty result.
            throw new AlarmPointInvalidArgumentException(logString(LogMessages.INVALID_LIST_PER));
        }

        // A non-numeric id throws partway through, and no partial list is returned.
        for (String s : personIds) {
            Person p = getPerson(Long.parseLong(s));
            personList.add(p);
        }
        return personList;
    }

    @Override
    public List<Person> getPersonsByIds(List<Long> personIds) {
        return getPersonDAO().getPersonsByIds(personIds);
    }

    @Override
    public List<Person> getPersonsBySiteIds(List<Long> siteIds) {
        return getPersonDAO().getPersonsBySiteIds(siteIds);
    }

    @Override
    public Collection<Person> getPersonsInSite(Site site) {
        return getPersonDAO().getPersonsInSite(site);
    }

    /**
     * Validating save. Each uniqueness check runs only when its login is non-null and flagged as
     * modified, so an unchanged login is not queried again. The person's own id is passed so that
     * its current stored login does not count as a clash.
     */
    @Override
    public Person saveOrUpdatePerson(Person p) {

        // ensure unique phone login (web login -- not email)
        if (p.getPhoneLogin() != null && p.isPhoneCredentialModified()) {
            // The phone check receives the organization object, while the web check below receives
            // only the organization id.
            if (checkIfPhoneLoginExistsForOrg(p.getPhoneLogin(), p.getOrganization(), p.getId())) {
                throw new AlarmPointCouldNotSaveOrUpdateException(logString(LogMessages.INVALID_PHONE_LOGIN, p.getPhoneLogin()));
            }
        }

        // ensure unique web login --> recall this is not the email.
        if (p.getWebLogin() != null && p.isWebCredentialModified()) {
            if (checkIfWebLoginExistsForOrg(p.getWebLogin(), p.getOrganization().getId(), p.getId())) {
                throw new AlarmPointCouldNotSaveOrUpdateException(logString(LogMessages.INVALID_WEB_LOGIN));
            }
        }

        // execute the save
        getPersonDAO().saveOrUpdatePerson(p);

        // reset credential modified flag since the new ones were successfully
        // saved
        p.clearCredentialsModified();

        // ensure that the credentials for the person have been reset
        p.ensureCredentials();
        return p;
    }

    /**
     * Persists with no login checks and without clearing the modified flags or calling
     * ensureCredentials. Use it only where duplicate logins have already been ruled out.
     */
    @Override
    public Person saveOrUpdateNoValidateUniqueCreds(Person p) {
        getPersonDAO().saveOrUpdatePerson(p);
        return p;
    }

    /**
     * The login flag is ignored. This behaves exactly like the one-argument save.
     */
    @Override
    public Person saveOrUpdatePerson(Person p, boolean login) {
        return saveOrUpdatePerson(p);
    }

    @Override
    public void deleteWebCredential(Person p) {
        getPersonDAO().deleteWebCredentialFromPerson(p);
    }

    @Override
    public Person saveOrUpdatePerson(Person p, Map<Long, String> customFieldMap) {
        // Passes no new credential, so only the custom values are applied before the validating
        // save.
        return saveOrUpdatePerson(p, customFieldMap, null);
    }

    /**
     * Order matters: a new person is persisted first, then the web credential is replaced, custom
     * values are applied, and the validating save runs last. A new person with a new credential is
     * therefore saved twice.
     */
    @Override
    public Person saveOrUpdatePerson(Person p, Map<Long, String> customFieldMap, WebCredential newCredential) {
        if (p.isNew()) {
            getPersonDAO().saveOrUpdatePerson(p);
        }
        if (newCredential != null) {
            // The stored web credential is deleted through the DAO before the replacement is set,
            // so the person never holds two.
            deleteWebCredential(p);
            p.setWebCredential(newCredential);
        }

        addCustomFieldValues(p, customFieldMap);

        saveOrUpdatePerson(p);
        return p;
    }

    @Override
    public Person attachPerson(Person p) {
        return getPersonDAO().attachPerson(p);
    }

    @Override
    public void persistPerson(Person p) {
        // A new person is first saved through saveOrUpdate, and only then passed to persistPerson.
        if (p.isNew()) {
            getPersonDAO().saveOrUpdatePerson(p);
        }
        getPersonDAO().persistPerson(p);
    }

    @Override
    public Person mergePerson(Person p) {
        return getPersonDAO().mergePerson(p);
    }

    /**
     * Add the passed in list of custom field values to this person.
     *
     * @param p
     *            the person receiving the values
     * @param customFieldMap
     *            containing the field Ids and string representations of the
     *            values to store as Custom Values for this person.
     */
    @Override
    public void addCustomFieldValues(final Person p, final Map<Long, String> customFieldMap) {

        // A null map leaves every custom value untouched. This differs from an empty map, which
        // clears all values further down.
        if (customFieldMap == null) {
            return;
        }

        if (!customFieldMap.isEmpty()) {
            for (final Map.Entry<Long, String> entry : customFieldMap.entrySet()) {
                final Long fieldId = entry.getKey();

                // A null key logs an error and returns. The rest of the entries are skipped, but
                // entries handled earlier stay applied, in whatever order the map iterates.
                if (fieldId != null) {

                    // truncate, only allow 100 max
                    String value = StringUtils.left(entry.getValue(), MAX_CUSTOM_VALUE_LEN);

                    // Every entry costs one DAO lookup of its field definition.
                    final CustomField customField = getCustomDAO().getCustomField(fieldId);

                    if (customField != null) {
                        final CustomType customType = customField.getEnumType();

                        // An empty value, or "false" for a BOOLEAN field, removes the stored value
                        // instead of saving it. So "true" is stored and "false" leaves the person
                        // with no value for that field.
                        if (StringUtility.isEmptyString(value)
                                || (customType.equals(CustomType.BOOLEAN) && value.equals("false"))) {
                            p.removeCustomValueForFieldId(fieldId);
                        } else {
                            // An existing value object for the field is updated in place;
                            // otherwise a new CustomValueImpl is created and added.
                            final CustomValue oldValue = p.getCustomValueObjectForFieldId(fieldId);

                            if (oldValue != null) { // update the existing value
                                // an unchanged masked password keeps its stored value
                                if (customType.equals(CustomType.PASSWORD) && value.equals("********")) {
                                    continue;
                                }
                                if (customType.equals(CustomType.PASSWORD)) {
                                    try {
                                        // An encryption failure logs the field name and skips only
                                        // this entry, so the previous stored value stays in place.
                                        value = getSymmetricCipher().encrypt(value);
                                    } catch (final SymmetricCipherException e) {
                                        logger.error("Password field " + oldValue.getCustomField().getName()
                                                + " was unable to be encrypted");
                                        continue;
                                    }
                                }

                                oldValue.setValue(value);
                                // The externally-owned flag is copied from the person on every
                                // update, not only when the value is created.
                                oldValue.setExternallyOwned(p.isExternallyOwned());
                            } else {
                                final CustomValue customValue = new CustomValueImpl();
                                customValue.setCustomField(customField);

                                // A new password value is encrypted before it is set. On failure,
                                // no value object is added for this field.
                                if (customType.equals(CustomType.PASSWORD)) {
                                    try {
                                        value = getSymmetricCipher().encrypt(value);
                                    } catch (final SymmetricCipherException e) {
                                        logger.error("Password field " + customField.getName()
                                                + " was unable to be encrypted");
                                        continue;
                                    }
                                }

                                customValue.setValue(value);
                                customValue.setExternallyOwned(p.isExternallyOwned());

                                // The new value is attached to the person in memory only. Saving
                                // it is left to the caller, as saveOrUpdatePerson does.
                                p.addCustomValue(customValue);
                            }
                        }
                    } else {
                        // An unknown field id logs the id and the value, then returns, so the
                        // entries after it are not processed.
                        final String customFieldIdNotFound = "Custom Field with ID " + fieldId
                                + " was not found, unable to store incoming value: " + value;
                        logger.error(customFieldIdNotFound);
                        return;
                    }
                } else {
                    final String nullCustomFieldId = "Custom Field ID was null, unable to store Custom Field";
                    logger.error(nullCustomFieldId);
                    return;
                }
            }
        } else {
            // An empty, non-null map clears every custom value of the person.
            p.clearAllCustomValues();
        }
    }

    @Override
    public void deletePerson(long personId) throws SubscriptionOwnerException {
        // Loads the person by id, then runs the non-cascading delete, which refuses any person who
        // owns subscriptions.
        Person person = getPerson(personId);
        deletePerson(person);
    }

    @Override
    public int deleteOauthTokens(long personId) {
        // Returns the count reported by the DAO.
        return getPersonDAO().deleteOauthTokens(personId);
    }

    @Override
    public Person deletePersonIfNotSupervisor(long personId) throws SubscriptionOwnerException {
        // Loads by id and applies the supervisor rule without cascading subscriptions.
        return deletePersonIfNotSupervisor(getPerson(personId));
    }

    @Override
    public Person deletePersonIfNotSupervisor(Person person) throws SubscriptionOwnerException {
        return deletePersonIfNotSupervisor(person, false);
    }

    /**
     * Returns the person unchanged, without deleting, when the DAO reports them as the last
     * supervisor. Otherwise it deletes and returns null. Callers read a non-null result as "kept".
     */
    @Override
    public Person deletePersonIfNotSupervisor(Person person, boolean cascadeSubscriptions)
            throws SubscriptionOwnerException {
        // Reads the personDAO field directly rather than through getPersonDAO, so a subclass
        // overriding that getter does not change this check.
        if (personDAO.isLastSupervisor(person)) {
            return person;
        } else {
            deletePerson(person, cascadeSubscriptions);
            return null;
        }
    }

    @Override
    public List<String> getGroupNamesWhereOnlySupervisorIs(Person person) {
        return personDAO.getGroupNamesWhereOnlySupervisorIs(person);
    }

    @Override
    public void deletePerson(Person person) throws SubscriptionOwnerException {
        deletePerson(person, false);
    }

    /**
     * With cascade, only subscriptions the DAO reports as undeletable block the delete; without
     * cascade, any owned subscription blocks it. After that check, links are removed in order:
     * team memberships, received messages, notifications, devices, subscription permissions and
     * place settings, and the person record is deleted last.
     */
    public void deletePerson(Person person, boolean cascadeDeleteSubscriptions) throws SubscriptionOwnerException {
        // watch for subscriptions owned by person
        List<String> subNames = cascadeDeleteSubscriptions ?
                getPersonDAO()
                        .getUndeletableSubscriptionNamesByOwnerId(
                                Long.valueOf(person.getId()))
                : getPersonDAO().getSubscriptionNamesByOwnerId(
                        Long.valueOf(person.getId()));

        // A null or empty list lets the delete go ahead. Otherwise, the exception carries the
        // person's name and the blocking subscription names.
        if (subNames != null && !subNames.isEmpty()) {
            throw new SubscriptionOwnerException(person.getFullName(), subNames);
        }

        // remove all coverage memberships this person has
        Collection<Team> teams = getGroupsIBelongTo(person);
        // Membership is removed from each team the DAO lists for the person, before the person
        // record goes.
        for (final Team team : teams) {
            team.removeMember(person);
        }

        // orphan the enhanced messages which person received
        getEnhancedMessageDAO().orphanRecipientEnhancedMessages(person);
        // Runs after the messages are orphaned and before the devices are deleted.
        getNotificationService().delinkPersonNotifications(person);

        // iterate over a copy, as deleting a device changes the owned collection
        Set<Device> devices = new HashSet<Device>(person.getOwnedDevices());
        // Each device goes through the device service rather than the DAO, so that service's own
        // deletion steps run for every device.
        for (final Device device : devices) {
            getDeviceService().deleteDevice(device);
        }

        // Subscription permissions are removed by person id after the devices are gone.
        getSubscriptionDAO().removeSubscriptionPermissionsByPersonId(person.getId());

        // remove Place settings related to person
        personDAO.removePlaceSettingByPerson(person.getId());

        // delete person
        getPersonDAO().deletePerson(person);
    }

    /**
     * Rules, in order: a person can never delete themself; a super admin can delete anyone, and
     * the target is not even loaded; a target in another organization is refused; a company admin
     * can delete anyone in their organization. Any other admin needs delete permission on the
     * target's administrative groups. For example, such an admin with that permission, an
     * externally owned target and canDeleteExternallyOwned false gets false.
     */
    @Override
    public boolean canDeletePerson(Person person, long personIdToDelete, boolean canDeleteExternallyOwned) {
        boolean canDelete = false;
        if (person.getId() == personIdToDelete) {
            // cannot delete self
            canDelete = false;
        } else if (person.isSuperAdmin()) {
            // can delete any person with super admin
            canDelete = true;
        } else {
            Person personToDelete = getPerson(personIdToDelete);
            if (personToDelete.getOrgId() != person.getOrgId()) {
                // cannot delete people in other organizations
                canDelete = false;
            } else if (person.isCompanyAdmin()) {
                // company admins can delete anyone in their organization
                canDelete = true;
            } else {
                // other admins are governed by rules regarding admin groups,
                // can delete person if:
                //
                // they can delete the admin group the person is in and the
                // other admin
                // groups in which the other person is also in
                boolean personHasRolePermissionToDelete = person.hasDeleteAdminGroupPermission(personToDelete);

                if (personHasRolePermissionToDelete) {
                    // person could delete this user if they aren't externally owned -
                    // in addition if they are externally owned, the user needs the manage externally owned permission
                    // to delete them
                    canDelete = !personToDelete.isExternallyOwned() || canDeleteExternallyOwned;
                }
            }
        }
        return canDelete;
    }

    /**
     * Per-row version of canDeletePerson for findUsers. It reads the delete permission from the
     * details fetched in bulk instead of querying the person. It has no super-admin or
     * organization branch, so a company admin gets true for every row except their own.
     */
    private boolean canDeletePersonInternal(Person person,
                                            PersonDTO targetPerson,
                                            PersonPermissionDetailsDTO permissionDetails,
                                            boolean canDeleteExternallyOwned) {

        boolean canDelete = false;
        if (person.getId() == targetPerson.getId().longValue()) {
            // cannot delete self
            canDelete = false;
        } else if (person.isCompanyAdmin()) {
            // company admins can delete anyone in their organization
            canDelete = true;
        } else {
            // other admins are governed by rules regarding admin groups,
            // can delete person if:
            //
            // they can delete the admin group the person is in and the
            // other admin
            // groups in which the other person is also in
            boolean personHasRolePermissionToDelete = permissionDetails.isHasDeletePermission();
            if (personHasRolePermissionToDelete) {
                // person could delete this user if they aren't externally owned -
                // in addition if they are externally owned, the user needs the manage externally owned permission
                // to delete them
                canDelete = !targetPerson.isExternallyOwned() || canDeleteExternallyOwned;

            }
        }
        return canDelete;
    }

    @Override
    public boolean hasAdminGroupEditPermission(Person user, Person person) {
        // Decided entirely by the acting user's own administrative-group permission check.
        return user.hasEditAdminGroupPermission(person);
    }

    @Override
    public boolean hasAdminGroupDeletePermission(Person user, Person person) {
        return user.hasDeleteAdminGroupPermission(person);
    }

    @Override
    public List<String> getOwnedDeviceNames(Person p) {
        // Read from the person entity; no DAO query is made.
        return p.getOwnedDeviceNames();
    }

    @Override
    public List<Device> getDevicesIOwn(Person p) {
        // Unlike getOwnedDeviceNames, this queries the DAO.
        return getPersonDAO().getOwnedDevices(p);
    }

    @Override
    public List<Team> getGroupsIBelongTo(Person p) {
        return getPersonDAO().getMemberGroups(p);
    }

    @Override
    public List<Team> getGroupsByPersonDevices(Person p) {
        return getPersonDAO().getMemberGroupsByDevice(p);
    }

    /**
     * Starts from the coverages the person belongs to directly, then adds the owners of teams
     * joined through the person's devices. Only active coverages are added, and each one appears
     * once. Direct coverages come first in the list.
     */
    @Override
    public List<Group> getCoveragesIBelongTo(Person p) {
        List<Group> coverages = getCoveragesIBelongToAsAPerson(p);
        List<Team> deviceGroups = getPersonDAO().getMemberGroupsByDevice(p);
        for (Team grp : deviceGroups) {
            Group cov = grp.getOwner();
            // The contains check is a linear scan, so building the list grows with the square of
            // the number of coverages.
            if (cov.isActive() && !coverages.contains(cov)) {
                coverages.add(cov);
            }
        }
        return coverages;
    }

    /**
     * Maps each team the person belongs to onto its owning coverage, keeps only active ones, and
     * removes duplicates. For example, two teams owned by the same active coverage give one entry.
     */
    @Override
    public List<Group> getCoveragesIBelongToAsAPerson(Person p) {
        List<Team> groups = getPersonDAO().getMemberGroups(p);
        List<Group> coverages = new ArrayList<Group>(groups.size());
        for (Team grp : groups) {
            Group cov = grp.getOwner();
            if (cov.isActive() && !coverages.contains(cov)) {
                coverages.add(cov);
            }
        }
        return coverages;
    }

    @Override
    public List<GroupSummary> getGroupMembershipDetails(Person p) {
        return getPersonDAO().getGroupMembershipDetails(p);
    }

    @Override
    public int getGroupMembershipCount(Person p) {
        return getPersonDAO().getGroupMembershipCount(p);
    }

    @Override
    public Map<Group, Group> getCoveragesIIndirectlyBelongTo(Person p) {
        // The returned map pairs coverages with coverages, as built by the group DAO. Its meaning
        // is defined there.
        return getGroupDAO().getCoveragesIIndirectlyBelongTo(p);
    }

    @Override
    public List<Group> getCoveragesISupervise(Person p) {
        return getPersonDAO().getSupervisedCoverages(p);
    }

    @Override
    public List<DynamicTeam> getDynamicTeamsISupervise(Person p) {
        return getPersonDAO().getSupervisedDynamicTeams(p);
    }

    @Override
    public List<PersonView> getPersonsISupervise(Person p) {
        return getPersonDAO().getSupervisedPersons(p);
    }

    @Override
    public boolean isSupervisor(long supervisorId, long personId) {
        return getPersonDAO().isSupervisor(supervisorId, personId);
    }

    /**
     * Intersects two lists that have each been filtered for the viewer: matches by last name, and
     * persons holding the permission. retainAll uses Person equality and keeps the order of the
     * last-name list.
     */
    @Override
    public List<Person> findPersonsByCharacter(Person user, Organization org, String character, String permission) {
        List<Person> results = filterPersonsByCharacter(user, org, character);
        Collection<Person> permissiblePersons = findPersonsByPermission(user, org, permission);
        results.retainAll(permissiblePersons);
        return results;
    }

    @Override
    public List<Person> filterPersonsByCharacter(Person user, Organization org, String character) {
        // The DAO result is pruned in place, so the list must be mutable.
        List<Person> results = getPersonDAO().filterPersonsByLastName(org, character);
        filterPersonsForView(user, results);
        return results;
    }

    /**
     * Filters the role lookup for the viewer. The empty list returned for an unknown org role is
     * mutable, so filtering it works.
     */
    @Override
    public Collection<Person> findPersonsByRole(Person user, Organization org, Role role) {
        Collection<Person> persons = findPersonsByRole(org, role);

        filterPersonsForView(user, persons);
        return persons;
    }

    /**
     * Resolves the role to the organization's OrgRole. If there is none, a new empty list is
     * returned instead of querying.
     */
    @Override
    public Collection<Person> findPersonsByRole(Organization org, Role role) {
        // retrieves persons who are linked to the administrative group of the
        // Role
        OrgRole orgRole = getRoleDAO().getOrgRoleByRoleOrganization(org, role);

        if (orgRole == null) {
            return new ArrayList<Person>();
        }

        return getPersonDAO().findPersonsByRole(orgRole);
    }

    @Override
    public int countWithMatchingTerm(Person person, String term) {
        return getPersonDAO().countWithMatchingTerm(person, term);
    }

    @Override
    public List<PersonDTO> findWithMatchingTerm(Person person, String term, List<String> requiredInterRolePerms,
            int limit, OrderByType orderByType) {
        return getPersonDAO().findWithMatchingTerm(person, term, requiredInterRolePerms, limit, orderByType);
    }

    @Override
    public List<PersonDTO> findWithMatchingTerm(Person person, String term, int limit, OrderByType orderByType) {
        return getPersonDAO().findWithMatchingTerm(person, term, limit, orderByType);
    }

    @Override
    public List<PersonDTO> findSelfAndSuperviseesWithMatchingTermAndPermission(
            Person person,
            String term,
            int limit,
            String permission,
            OrderByType orderByType) {
        return getPersonDAO().findSelfAndSuperviseesWithMatchingTermAndPermission(person, term, limit, permission,
                orderByType);
    }

    /**
     * "Use Person" is always sent as the required inter-role permission, together with the
     * caller's permission list.
     */
    @Override
    public List<PersonDTO> findWithMatchingTermAndPermissions(
            Person person, String term, final int limit, final List<String> permissions, final OrderByType orderByType) {
        return getPersonDAO()
                .findWithMatchingTermAndPermissions(person, term, Arrays.asList("Use Person"), limit,
                        permissions, orderByType);
    }

    /**
     * Loads one page of users from the DAO, then marks each row as deletable and viewable for the
     * acting person. An empty page is returned as is, with no permission queries.
     */
    @Override
    public BufferedResults<PersonDTO> findUsers(
            Person person,
            final int startIndex,
            final int bufferSize,
            final SortableField sortingField,
            final boolean sortAscending,
            final UsersFilter filter,
            final boolean populateLang,
            final boolean supervisors) {

        BufferedResults<PersonDTO> users =
                getPersonDAO().findUsers(startIndex, bufferSize, sortingField, sortAscending, person, filter,
                        populateLang);

        List<PersonDTO> results = users.getResults();
        if (!results.isEmpty()) {
            Person whoIsLooking;

            // A positive whoIsLooking id in the filter replaces the acting person for the
            // permission checks. A missing person, whether reported by exception or by null, falls
            // back to the caller.
            if (filter.getWhoIsLooking() > 0) {
                try {
                    whoIsLooking = getPersonDAO().getPerson(filter.getWhoIsLooking());
                    person = whoIsLooking == null ? person : whoIsLooking;
                } catch (AlarmPointUserDoesNotExistException e) {
                    // not a big deal - just use the user passed in logged into
                    // the search
                }
            }

            // Row ids are collected so that permission details for the whole page come from a
            // single DAO call, not one call per row.
            List<Long> personIds = results.stream()
                    .map(PersonDTO::getId)
                    .collect(Collectors.toList());

            Map<Long, PersonPermissionDetailsDTO> details = getPersonDAO().fetchPersonListPermissionDetails(person, personIds);
            // Checked once per page and reused for every row.
            boolean canDeleteExternallyOwned = person.hasPermission("ability.act.ManageExternallyOwned");

            for (final PersonDTO personDTO : results) {
                PersonPermissionDetailsDTO permissionDetails = details.get(personDTO.getId());
                final boolean deletable =
                        canDeletePersonInternal(person, personDTO, permissionDetails, canDeleteExternallyOwned);
                personDTO.setDeletable(deletable);

                // Details become viewable with view or edit permission, or when the person
                // supervises the row and supervisors is true. The flag is only ever set to true
                // here, never reset.
                if (permissionDetails.isHasViewOrEditPermission() || (permissionDetails.isSupervisor() && supervisors)) {
                    personDTO.setAllowViewDetails(true);
                }

                // Property values are filled only when the filter names properties to display.
                if (!filter.getProperties().isEmpty()) {
                    populatePropertyValues(filter, personDTO);
                }
            }
        }

        return users;
    }

    /**
     * Makes one service call per property per row. For example, a page of 50 rows with 3
     * properties makes 150 lookups. Password values are replaced by PASSWORD_MASK before they are
     * stored on the DTO.
     */
    private void populatePropertyValues(final UsersFilter filter, final PersonDTO personDTO) {
        for (final Long propertyId : filter.getProperties().keySet()) {
            final PersonPropertyValue personPropertyValue =
                    personPropertyValueService.getByPropertyIdForPerson(personDTO.getId(), propertyId);

            final PropertyValue propertyValue = personPropertyValue.getPropertyValue();
            String valueAsString = propertyValue.getValueAsString();

            if (propertyValue instanceof PasswordPropertyValue) {
                valueAsString = PASSWORD_MASK;
            }

            personDTO.getMatchingPropertyValues().put(propertyId, valueAsString);
        }
    }

    @Override
    public int countUsers(Person person, UsersFilter filter) {
        // Forwards to the DAO with its boolean flag fixed to false.
        return getPersonDAO().countUsers(person, filter, false);
    }

    @Override
    public BufferedResults<PerformanceReportDTO> generateUserPerformanceReport(final int startIndex,
            final int bufferSize, final SortableField sortingField, final boolean sortAscending, final Person person,
            final UserPerformanceReportFilter filter) {
        return getPersonDAO().generateUserPerformanceReport(startIndex, bufferSize, sortingField, sortAscending,
                person, filter);
    }

    /**
     * Loads a page of users with languages populated (the true argument) and turns each row into a
     * map with the DTO's own converter. The DAO then fills the supplied export DTO from those
     * maps, and the same DTO is returned. No deletable or view flags are computed here.
     */
    @Override
    public UsersExportDTO findUsersForExport(
            UsersExportDTO dto,
            Person requestingUser,
            int startIndex,
            int bufferSize,
            SortableField sortingField,
            boolean sortAscending,
            UsersFilter filter,
            boolean isPhoneExtensionsEnabled) {

        BufferedResults<PersonDTO>
                people =
                personDAO.findUsers(startIndex, bufferSize, sortingField, sortAscending, requestingUser, filter, true);
        List<Map<String, String>>
                userData =
                people.getResults()
                        .stream()
                        .map(dto::pesronDtoToMap)
                        .collect(Collectors.toList());
        this.getPersonDAO().findUsersForExport(dto, userData, requestingUser, isPhoneExtensionsEnabled);
        return dto;
    }

    @Override
    public Collection<Person> findPersonsByPermission(Person user, Organization org, String permission) {

        // The permission lookup covers the organization; filterPersonsForView then removes those
        // the viewer may not see.
        Collection<Person> persons = getPersonDAO().findPersonsByPermission(org, permission);

        filterPersonsForView(user, persons);
        return persons;
    }

    @Override
    public boolean personHasPermission(final String targetName, final String permission, final Long orgId) {
        return getPersonDAO().personHasPermission(targetName, permission, orgId);
    }

    /**
     * A null group gives an empty list. Otherwise, the DAO is queried with a one-element list and
     * a filtered copy is returned as an ArrayList.
     */
    @Override
    public Collection<Person> findPersonsByAdministrativeGroups(Person user, Organization org, AdministrativeGroup adminGroup) {
        if (adminGroup == null) {
            return new ArrayList<Person>();
        }

        List<AdministrativeGroup> adminGroupArray = new ArrayList<AdministrativeGroup>();
        adminGroupArray.add(adminGroup);

        Collection<Person> persons = getPersonDAO().findPersonsInAdminGroups(adminGroupArray);
        filterPersonsForView(user, persons);
        return new ArrayList<Person>(persons);
    }

    @Override
    public Collection<Person> findCompanyAdministrators(Person user, Organization org) {
        // The company-admin role is looked up by the fixed name "COMPANY", as in
        // createCompanyAdmin.
        Role companyAdminRole = getRoleDAO().getRoleByName("COMPANY");

        Collection<Person> companyAdmins = findPersonsByRole(user, org, companyAdminRole);
        filterPersonsForView(user, companyAdmins);
        return companyAdmins;
    }

    @Override
    public Collection<Person> findCompanyAdministrators(Organization org) {
        // Same role lookup with no viewer filtering, so all company administrators of the
        // organization are returned.
        Role companyAdminRole = getRoleDAO().getRoleByName("COMPANY");

        return findPersonsByRole(org, companyAdminRole);
    }

    /**
     * A person or device recipient counts as 1. Groups and dynamic teams use the stored count when
     * the DAO has one and count members directly otherwise. Any other category leaves 0.
     */
    @Override
    public int countNumberOfPersons(Recipient recipient) {
        int recipientCount = 0;
        RecipientCategory category = recipient.getCategory();

        switch (category) {

            case PERSON:
            case DEVICE:
                // a person and a special devicegroup that represents the device
                // have 1
                // person in them.
                recipientCount = 1;
                break;

            case GROUP:
                // The count variable declared in this case is reused in DYNAMIC_TEAM, because all
                // cases of a switch share one scope.
                Integer count = countNumberOfPersons(recipient.getId());
                // without a stored count, count the members directly
                recipientCount = (count == null) ? ((Group) recipient).getWorkers().size() : count;
                break;

            case DYNAMIC_TEAM:
                count = countNumberOfPersons(recipient.getId());
                // For example, a dynamic team with no stored count and 4 members gives 4.
                recipientCount = (count == null) ? ((DynamicTeam) recipient).getNumberOfMembers() : count;
                break;
        }
        return recipientCount;
    }

    /*
     * filter a list of Persons for viewing by the given user, keeping inactive
     * persons (see filterPersons for the rules)
     */
    void filterPersonsForView(Person user, Collection<Person> persons) {
        // Keeps inactive persons: only the visibility rules of filterPersons apply.
        filterPersons(user, persons, false);
    }

    /**
     * Filters from a list of persons, based upon:
     * <ol>
     * <li>If all users(active/inactive) should be kept, or just the active
     * users</li>
     * <li>super admins are hidden unless the active user is a super admin</li>
     * <li>the reserved user with id 18 is always hidden</li>
     * <li>unless the active user is a super or company admin, persons the active
     * user has no use, view or edit admin group permission for are hidden</li>
     * </ol>
     *
     * @param user        The active user
     * @param persons     the list of persons to search through
     * @param onlyActive  if true, the inactive users will be removed from the
     *                    list
     */
    void filterPersons(Person user, Collection<Person> persons, boolean onlyActive) {
        // A null viewer empties the collection in place, so nothing is visible. The list is
        // modified in place and must support clear and removeAll.
        if (user == null) {
            persons.clear();
            return;
        } else if (persons == null) {
            return;
        }

        // Removals are collected during the loop and applied afterwards, because removing from the
        // collection while iterating over it would throw ConcurrentModificationException.
        List<Person> toRemove = new ArrayList<Person>(persons.size());
        for (final Person nextPerson : persons) {
            // remove all inactive users, allowing only active users
            if (!nextPerson.isActive() && onlyActive) {
                // remove the inactive user
                toRemove.add(nextPerson);
            }
            // hide super admins unless the viewer is a super admin
            else if (!user.isSuperAdmin() && nextPerson.isSuperAdmin() && !nextPerson.isCompanyAdmin()) {
                // A person who is both a super admin and a company admin is not hidden by this
                // rule.
                toRemove.add(nextPerson);
            }
            // always hide the reserved user
            else if (nextPerson.getId() == 18L) {
                // This check comes before the admin branch, so it hides the person even from super
                // admins.
                toRemove.add(nextPerson);
            } else if (user.isSuperAdmin() || user.isCompanyAdmin()) {
            } else if (user.hasUseAdminGroupPermission(nextPerson)
                    || user.hasViewAdminGroupPermission(nextPerson)
                    || user.hasEditAdminGroupPermission(nextPerson)) {
            } else {
                // Reached only by viewers who are neither super nor company admins and have none
                // of the use, view or edit group permissions for this person.
                toRemove.add(nextPerson);
            }
        }

        // removeAll uses equality, so every equal occurrence of a removed person is dropped.
        persons.removeAll(toRemove);
    }

    @Override
    public void addFavouritePersons(String personId, Collection<String> favoritePersonIds) {
        // Each favourite id is loaded separately and added to the entity in memory; nothing is
        // saved here.
        Person currentPerson = getPerson(personId);
        for (String favId : favoritePersonIds) {
            Person favPerson = getPerson(favId);
            currentPerson.addFavouritePerson(favPerson);
        }
    }

    @Override
    public void addFavouritePerson(String personId, String favoritePersonId) {
        Person currentPerson = getPerson(personId);
        Person favPerson = getPerson(favoritePersonId);
        currentPerson.addFavouritePerson(favPerson);
    }

    /**
     * Each coverage id is parsed as a long. A non-numeric id throws partway through, and the
     * favourites already added stay on the entity.
     */
    @Override
    public void addFavouriteCoverages(String personId, Collection<String> coverageIds) {
        Person currentPerson = getPerson(personId);
        for (String favId : coverageIds) {
            long idAsNumber = Long.parseLong(favId);
            Group favCoverage = getGroupDAO().getCoverage(idAsNumber);
            currentPerson.addFavouriteCoverage(favCoverage);
        }
    }

    @Override
    public void addFavouriteCoverage(String personId, String favoriteCoverageId) {
        Person currentPerson = getPerson(personId);
        // coverage ids are longs
        long idAsNumber = Long.parseLong(favoriteCoverageId);
        Group favCoverage = getGroupDAO().getCoverage(idAsNumber);
        currentPerson.addFavouriteCoverage(favCoverage);
    }

    @Override
    public Collection<Group> getFavouriteCoverages(String personId) {
        return getPersonDAO().getFavouriteCoverages(personId);
    }

    @Override
    public Collection<Person> getFavouritePersons(String personId) {
        return getPersonDAO().getFavouritePersons(personId);
    }

    @Override
    public void addCustomAttribute(String personId, String attribute) {
        getPersonDAO().addCustomAttribute(personId, attribute);
    }

    @Override
    public void addCustomAttributes(String personId, Collection<String> attributes) {
        getPersonDAO().addCustomAttributes(personId, attributes);
    }

    @Override
    public void removeCustomAttribute(String personId, String attributeId) {
        getPersonDAO().removeCustomAttribute(personId, attributeId);
    }

    @Override
    public void removeCustomAttributes(String personId, Collection<String> attributeIds) {
        getPersonDAO().removeCustomAttributes(personId, attributeIds);
    }

    @Override
    public void addGlobalVacationReplacement(String personId, GlobalVacationReplacement globalVacation) {

        // This runs the check inherited from the parent class before the null test below guards
        // the save.
        ensureValidParameter(globalVacation);

        if (globalVacation != null) {
            // The replacement is saved before it is added to the vacationer's list. The vacationer
            // itself is not saved here.
            saveOrUpdateGlobalVacationReplacement(globalVacation);
            // also add it to the Vacationer's list

            Person person = globalVacation.getVacationer();
            person.addVacationReplacement(globalVacation);
        }
    }

    @Override
    public void saveOrUpdateGlobalVacationReplacement(GlobalVacationReplacement globalVacation) {
        getPersonDAO().saveOrUpdateGlobalVacationReplacement(globalVacation);
    }

    @Override
    public boolean checkIfPhoneLoginExistsForOrg(String phoneLogin, Organization company, Long personId) {
        return getPersonDAO().checkIfPhoneLoginExistsForOrg(phoneLogin, company, personId);
    }

    /**
     * Picks a phone login that is free in the organization. It starts from the person's id and
     * counts upward, and the same number becomes both login and password. For example, if id 500
     * is used by someone else and 501 is free, both become "501".
     */
    @Override
    public void initializePhoneCredential(Person person) {
        Long validationCode = person.getId();
        // Passing the person's id excludes their own current login, so a login they already hold
        // is kept.
        while (checkIfPhoneLoginExistsForOrg(validationCode.toString(), person.getOrganization(), person.getId())) {
            validationCode++;
        }

        // this set will mark the credentialsModified attribute, which will get
        // cleared once these
        // credentials get saved
        person.setPhoneLogin(validationCode.toString());
        // Setting the credentials marks them as modified, so the next saveOrUpdatePerson checks
        // them for uniqueness.
        person.setPhonePassword(validationCode.toString());
    }

    @Override
    public boolean checkIfWebLoginExistsForOrg(String webLogin, Long companyId, Long personId) {
        return getPersonDAO().checkIfWebLoginExistsForOrg(webLogin, companyId, personId);
    }

    @Override
    public int getSystemActivePersonCount() {
        return getPersonDAO().getSystemActivePersonCount();
    }

    /**
     * A null target name returns null without querying the DAO.
     */
    @Override
    public String getPersonIdByTargetName(Organization org, String targetName) {
        // null target name returns null
        if (targetName != null) {
            return getPersonDAO().getPersonIdByTargetName(org, targetName);
        }
        return null;
    }

    /**
     * Merges the person, then sets each owned device's sequence to the position of its id in
     * deviceIds. For example, ["12","7"] gives device 12 sequence 0 and device 7 sequence 1.
     * Devices not listed keep their old sequence, and an id listed twice takes the later index.
     */
    @Override
    public void setOrderForPersonsDevices(Person p, String[] deviceIds) {
        Person persistedPerson = getPersonDAO().mergePerson(p);
        Set<Device> orderedDevices = persistedPerson.getOwnedDevices();
        for (Device dev : orderedDevices) {
            long id = dev.getId();
            for (int i = 0; i < deviceIds.length; i++) {
                // Every entry is parsed again for every device, so a non-numeric id throws a
                // NumberFormatException before the save.
                if (id == Long.parseLong(deviceIds[i])) {
                    dev.setSequence(i);
                }
            }
        }
        // The merged instance is saved, not the argument, so changes to the caller's copy after
        // the merge are not included.
        getPersonDAO().saveOrUpdatePerson(persistedPerson);
    }

    /**
     * Sets the <code>PersonDAO</code> implementation.
     *
     * @param dao <code>PersonDAO</code> A <code>PersonDAO</code> implementation
     */
    public void setPersonDAO(PersonDAO dao) {
        personDAO = dao;
    }

    /**
     * Protected method, which allows subclasses to retrieve the
     * <code>PersonDAO</code> implementation.
     *
     * @return <code>PersonDAO</code> A <code>PersonDAO</code> implementation
     */
    protected PersonDAO getPersonDAO() {
        // Most methods use this getter, but some read the personDAO field directly, so overriding
        // this getter does not reach them.
        return personDAO;
    }

    /**
     * @return the roleDAO
     */
    private RoleDAO getRoleDAO() {
        return roleDAO;
    }

    public void setRoleDAO(RoleDAO roleDAO) {
        this.roleDAO = roleDAO;
    }

    public CustomDAO getCustomDAO() {
        return customDAO;
    }

    public void setCustomDAO(CustomDAO customDAO) {
        this.customDAO = customDAO;
    }

    public AdministrativeGroupDAO getAdministrativeGroupDAO() {
        return administrativeGroupDAO;
    }

    public void setAdministrativeGroupDAO(AdministrativeGroupDAO administrativeGroupDAO) {
        this.administrativeGroupDAO = administrativeGroupDAO;
    }

    public GroupDAO getGroupDAO() {
        return groupDAO;
    }

    public void setGroupDAO(GroupDAO groupDAO) {
        this.groupDAO = groupDAO;
    }

    public DeviceService getDeviceService() {
        return deviceService;
    }

    public void setDeviceService(DeviceService deviceService) {
        this.deviceService = deviceService;
    }

    public EnhancedMessageDAO getEnhancedMessageDAO() {
        return enhancedMessageDAO;
    }

    public void setEnhancedMessageDAO(EnhancedMessageDAO enhancedMessageDAO) {
        this.enhancedMessageDAO = enhancedMessageDAO;
    }

    /**
     * @return the contactSessionService
     */
    public ContactSessionService getContactSessionService() {
        return contactSessionService;
    }

    /**
     * @param contactSessionService the contactSessionService to set
     */
    public void setContactSessionService(ContactSessionService contactSessionService) {
        this.contactSessionService = contactSessionService;
    }

    public void setPersonPropertyValueService(PersonPropertyValueService personPropertyValueService) {
        this.personPropertyValueService = personPropertyValueService;
    }

    public void setLocaleService(LocaleService localeService) {
        this.localeService = localeService;
    }

    public CompanyConstantService getCompanyConstantService() {
        return companyConstantService;
    }

    public void setCompanyConstantService(CompanyConstantService companyConstantService) {
        this.companyConstantService = companyConstantService;
    }

    @Override
    public Person getPersonByExternalKey(long orgId, String externalKey) {
        Person person = getPersonDAO().getPersonByExternalKey(orgId, externalKey);
        if (person != null) {
            // The hash code is discarded; the call only reads the person before it is returned.
            person.hashCode();
        }
        return person;
    }

    /**
     * Adds an optional "member of coverage" criterion to the DAO page query. A named coverage that
     * is missing or has no team members returns null, not an empty page, when the search logic is
     * ALL. With any other logic, the search continues without the membership criterion.
     */
    @Override
    public PersonsPage getPageOfPersons(
            Person user,
            Organization org,
            SearchCriteria initialCriteria,
            SearchCriteria customFieldCriteria,
            final Collection<String> excludedPersonIds,
            final String permission,
            String memberOfGroupName,
            boolean filterActive,
            DefaultAdministrativeGroupImpl role, PaginationSettings paginationSettings, boolean isProxyUser) {
        Group group = null;

        // see if we need to search in coverages
        if (!StringUtility.isEmptyString(memberOfGroupName)) {
            // The coverage is found by target name within the organization.
            group = getGroupDAO().getCoverageByTargetName(org, memberOfGroupName);

            // return no result if can't find the group and the search logic is
            // all.
            if (
                    (group == null || !group.hasTeamMembers())
                            && initialCriteria.getSearchCriteriaLogic() == SearchCriteriaLogic.ALL) {
                return null;
            }
        }

        // A null or memberless group yields null criteria, which the DAO receives as is.
        SearchCriteria memberOfCriteria = getMemberOfCriteria(group);

        return getPersonDAO().getPageOfPersons(user, org, initialCriteria, customFieldCriteria, memberOfCriteria,
                excludedPersonIds, permission, filterActive, role, paginationSettings, isProxyUser);
    }

    @Override
    public PersonsPage getPageOfPersons(Person user, Organization org, SearchCriteria initialCriteria,
            SearchCriteria customFieldCriteria, boolean filterActive, PaginationSettings paginationSettings) {
        // Overload with no membership criteria, exclusions, permission or role, and with
        // isProxyUser false.
        return getPersonDAO().getPageOfPersons(user, org, initialCriteria,
                customFieldCriteria, null, null, null, filterActive, null,
                paginationSettings, false);
    }

    /**
     * Builds ANY-logic criteria with one IN criterion per team the coverage owns. For example,
     * teams T1 and T2 match persons who belong to either of them.
     */
    private SearchCriteria getMemberOfCriteria(Group group) {
        if (group != null && group.hasTeamMembers()) {
            SearchCriteria criteria = new HibernateSearchCriteriaImpl();
            criteria.setSearchCriteriaLogic(SearchCriteriaLogic.ANY);

            for (Team team : group.getOwnedTeams()) {
                BasicSearchCriterionImpl basicCriterion = new BasicSearchCriterionImpl();
                basicCriterion.setSearchFieldName(PersonSearchFieldName.GROUP_MEMBER.getAccessorName());
                basicCriterion.setOperator(SearchType.IN);
                basicCriterion.setValue(team);
                criteria.addSearchCriterion(basicCriterion);
            }
            return criteria;
        }

        return null;
    }

    /**
     * @return the notificationService
     */
    public NotificationService getNotificationService() {
        return notificationService;
    }

    /**
     * @param notificationService the notificationService to set
     */
    public void setNotificationService(NotificationService notificationService) {
        this.notificationService = notificationService;
    }

    @Override
    public void changeTimeZone(Person person) {
        // Copies the person's current preferred time zone to each owned device. Nothing is saved
        // here.
        for (Device device : person.getOwnedDevices()) {
            device.changeTimeZone(person.getPreferredTimezone());
        }
    }

    @Override
    public TimeZone getPersonTimeZone(long personId) {
        // An unknown person gives null; otherwise, the java.util.TimeZone of their preferred time
        // zone is returned.
        Person person = getPerson(personId);
        if (person == null) {
            return null;
        }
        return person.getPreferredTimezone().getTimeZone();
    }

    @Override
    public Person getPersonByTargetNameInOrg(String targetName, long orgId) {
        // null target name returns null
        if (targetName != null) {
            return getPersonDAO().getPersonByTargetNameInOrg(targetName, orgId);
        }
        return null;
    }

    @Override
    public Person getPersonByTargetNameInOrgCS(String targetName, long orgId) {
        // null target name returns null
        if (targetName != null) {
            // Same null guard as getPersonByTargetNameInOrg, but the lookup is forwarded to the
            // separate CS DAO query.
            return getPersonDAO().getPersonByTargetNameInOrgCS(targetName, orgId);
        }
        return null;
    }

    @Override
    public Person getPersonByTargetName(Organization org, String targetName) {
        // null target name returns null
        if (targetName != null) {
            return getPersonDAO().getPersonByTargetName(org, targetName);
        }
        return null;
    }

    @Override
    public Person getPersonByUuid(Organization org, String uuid) {
        // A null organization returns null; a null uuid is passed on to the DAO unchanged.
        if (org == null) {
            return null;
        }

        return getPersonDAO().getPersonByUuid(org.getId(), uuid);
    }

    @Override
    public Person getPersonByTargetNameInOrgForWebAuthentication(long orgId, String targetName) {
        // null target name returns null
        if (targetName != null) {
            Person person = getPersonDAO().getPersonByTargetNameInOrgForWebAuthentication(orgId, targetName);
            if (person != null) {
                // The prefix is discarded; the call only reads the person's organization before
                // the person is returned.
                person.getOrganization().getHostnamePrefix();
            }
            return person;
        }
        return null;
    }

    @Override
    public Person getPersonByWebLoginId(Organization org, String webLogin) {
        if (webLogin != null) {
            Person person = getPersonDAO().getPersonByWebLoginId(org, webLogin);
            if (person != null) {
                // As in the web-authentication lookup, the organization's hostname prefix is read
                // and its value discarded.
                person.getOrganization().getHostnamePrefix();
            }
            return person;
        }
        return null;
    }

    @Override
    public boolean isPersonOnPhone(Person person) {
        // A person counts as on the phone while the contact session service reports a valid
        // session for them.
        return getContactSessionService().isSessionValid(person);
    }

    @Override
    public boolean checkIfTargetNameExistsForOrg(String targetName, long orgId, long personId) {
        // The person id is passed so that the person's own target name is not reported as a clash.
        return getPersonDAO().checkIfTargetNameExistsForOrg(targetName, orgId, personId);
    }

    /**
     * @return the subscriptionDAO
     */
    public SubscriptionDAO getSubscriptionDAO() {
        return subscriptionDAO;
    }

    /**
     * @param subscriptionDAO the subscriptionDAO to set
     */
    public void setSubscriptionDAO(SubscriptionDAO subscriptionDAO) {
        this.subscriptionDAO = subscriptionDAO;
    }

    @Override
    public Collection<Person> findPersonWithMatchingCustomField(String customFieldName, Organization org, String fieldValue, PredicateOperatorType operator) {
        return getPersonDAO().findPersonWithMatchingCustomField(customFieldName, org, fieldValue, operator);
    }

    @Override
    public Collection<Person> findPersonWithMatchingField(PersonFieldType fieldType, Organization org, final String fieldValue, PredicateOperatorType operator) {
        return getPersonDAO().findPersonWithMatchingField(fieldType, org, fieldValue, operator);
    }

    /**
     * Counts the active company admins through the organization's "COMPANY" org role, passing the
     * person's id to the DAO, and returns true when the count is zero or less. For example, a
     * count of 0 means this person is the last one.
     */
    @Override
    public boolean isLastActiveCompanyAdmin(final long personId) {
        Person user = getPerson(personId);
        Role companyAdminRole = getRoleDAO().getRoleByName("COMPANY");

        final OrgRole orgRole = getRoleDAO().getOrgRoleByRoleOrganization(user.getOrganization(), companyAdminRole);

        int count = getPersonDAO().getActiveAdminCount(orgRole, personId);
        return count <= 0;
    }

    @Override
    public boolean usedBySingleRoleUser(final long roleId, final long orgId) {
        return getPersonDAO().usedBySingleRoleUser(roleId, orgId);
    }

    @Override
    public SymmetricCipher getSymmetricCipher() {
        return symmetricCipher;
    }

    public void setSymmetricCipher(SymmetricCipher symmetricCipher) {
        this.symmetricCipher = symmetricCipher;
    }

    /**
     * Non-company admins start out losing their supervised groups and persons, but any new role
     * that holds the matching supervisor permission keeps them. Company admins keep both whatever
     * their roles. If the person's own update refuses, a ValidationException is thrown.
     */
    @Override
    public void updateAdministrativeGroups(Person p, Collection<AdministrativeGroup> roles)
            throws ValidationException {

        boolean removeSupervisedGroups = !p.isCompanyAdmin();
        boolean removeSupervisedPersons = !p.isCompanyAdmin();
        // Each role costs two DAO permission queries, one for each supervisor ability.
        for (AdministrativeGroup role : roles) {
            if (getAdministrativeGroupDAO().adminGroupContainsPermission(role, "ability.act.GroupSupervisor")) {
                removeSupervisedGroups = false;
            }
            if (getAdministrativeGroupDAO().adminGroupContainsPermission(role, "ability.act.PersonSupervisor")) {
                removeSupervisedPersons = false;
            }
        }

        if (!p.updateAdministrativeGroups(roles, removeSupervisedGroups, removeSupervisedPersons)) {
            ValidationResult result = new ValidationResult();
            result.addErrorMessage(ValidationMessageKey.CANNOT_CHANGE_PERSON_SUPERVISOR_ROLES);
            // This throws the ValidationException built from the result, so the method ends here.
            ValidationResult.throwAsValidationException(result);
        }
    }

    @Override
    public boolean isMergedAccount() {
        // True as soon as the DAO reports at least one merged-account user.
        return getPersonDAO().getNumberOfMergedAccountUsers() > 0;
    }

    @Override
    public int getNumberOfMobileGatewayUsersByOrg(Organization org) {
        return getPersonDAO().getNumberOfMobileGatewayUsersByOrg(org);
    }

    @Override
    public int getNumberOfMobileGatewayUsersExcluseUserByOrg(long personId, Organization org) {
        return getPersonDAO().getNumberOfMobileGatewayUsersExcluseUserByOrg(personId, org);
    }

    @Override
    public void disableMobileAccessForAllPersons() {
        getPersonDAO().disableMobileAccessForAllPersons();
    }

    @Override
    public int getActivePersonCountByOrg(Organization org) {
        return getPersonDAO().getActivePersonCountByOrg(org);
    }

    @Override
    public Map<Long, Long> getActivePersonCounts() {
        return getPersonDAO().getActivePersonCounts();
    }

    @Override
    public List<String> getPersonTargetNamesBySiteIds(List<Long> siteIds) {
        return getPersonDAO().getPersonTargetNamesBySiteIds(siteIds);
    }

    @Override
    public Map<Long, Long> getPersonCountBySiteIds(List<Long> siteIds) {
        return getPersonDAO().getPersonCountBySiteIds(siteIds);
    }

    @Override
    public void savePlaceSetting(long personId, HasPlaceSettings setting, String value) {
        // The place key is the simple class name of the setting, and the setting key is its
        // toString value. Instances of anonymous classes have an empty simple name, so they fail
        // the place check below.
        String place = setting.getClass().getSimpleName();

        // Ids of zero or less are rejected before anything is stored.
        if (personId <= 0) {
            throw new AlarmPointInvalidArgumentException("Invalid personId");
        }
        if (place.isEmpty()) {
            throw new AlarmPointInvalidArgumentException("Invalid place");
        }

        getPersonDAO().savePlaceSetting(personId, place, setting.toString(), value);
    }

    /**
     * Reverses savePlaceSetting: each stored place and setting string is turned back into its
     * HasPlaceSettings constant, grouped by place name. A person with no settings gets an empty
     * map.
     */
    @Override
    public Map<String, Map<HasPlaceSettings, String>> getPlaceSettings(long personId) {

        if (personId <= 0) {
            throw new AlarmPointInvalidArgumentException("Invalid personId");
        }

        Map<String, PersonPlaceSettings> personPlaceSettingMap = getPersonDAO().getPlaceSettings(personId);

        Map<String, Map<HasPlaceSettings, String>> returnMap = new HashMap<String, Map<HasPlaceSettings, String>>();

        for (PersonPlaceSettings place : personPlaceSettingMap.values()) {
            Map<HasPlaceSettings, String> settingValueMap = new HashMap<HasPlaceSettings, String>();

            for (String setting : place.getSettings().keySet()) {

                // The enum constant is rebuilt from the place name and the stored setting string.
                HasPlaceSettings settingEnum = PlaceSettingsUtil.getPlaceSettingEnumConstant(place.getPlace(), setting);

                settingValueMap.put(settingEnum, place.getSettings().get(setting));

            }

            returnMap.put(place.getPlace(), settingValueMap);
        }

        return returnMap;
    }

    @Override
    public Integer countNumberOfPersons(long recipientId) {
        // May return null, which countNumberOfPersons(Recipient) treats as "no stored count".
        return getPersonDAO().countNumberOfPersons(recipientId);
    }

    @Override
    public boolean containsRecipientName(long parentRecipientId, String recipientName) {
        return getPersonDAO().containsRecipientName(parentRecipientId, recipientName);
    }

    @Override
    public boolean containsRecipientId(List<Long> parentRecipientIds, Long recipientId) {
        return getPersonDAO().containsRecipientId(parentRecipientIds, recipientId);
    }

    @Override
    public Map<Long, Map<String, List<String>>> getSubscriptionNamesByOwnerIds(Collection<Long> personIds) {
        return getPersonDAO().getSubscriptionNamesByOwnerIds(personIds);
    }

    @Override
    public List<AdministrativeGroup> getRolesWhichUserHasPermissions(Person user, List<String> permissions) {
        return getAdministrativeGroupDAO().getRolesWhichUserHasPermissions(user, permissions);
    }

    @Override
    public List<String> getRoleNamesWithPermissions(List<String> permissions, long orgId) {
        return getAdministrativeGroupDAO().getRoleNamesWithPermissions(permissions, orgId);
    }

    @Override
    public List<FillCountRecipient> getRecipientsForFillCount(List<Long> recipientIds) {
        return getPersonDAO().getRecipientsForFillCount(recipientIds);
    }

    @Override
    public List<Long> getPersonIdsForRecipient(long recipientId) {
        return getPersonDAO().getPersonIdsForRecipient(recipientId);
    }

    @Override
    public boolean isPersonRegisteredForTrial(Person person) {
        return getPersonDAO().isPersonRegisteredForTrial(person);
    }

    @Override
    public String getPersonPreferrendLanguageName(long personId) {
        return getPersonDAO().getPersonPreferrendLanguageName(personId);
    }

    @Override
    public CurrentLoggedInUser getPersonLoginData(Long personId) {
        // Reads the personDAO field directly, like the other methods that skip the getter.
        return personDAO.getPersonLoginData(personId);
    }

    @Override
    public boolean isPersonAbsent(Long personId, Instant when, Long groupId) {
        // Whether the person is absent at the given instant is decided entirely by the DAO.
        return personDAO.isPersonAbsent(personId, when, groupId);
    }
}
