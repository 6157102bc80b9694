/*
 * Declares the contract for working with organizations and the data scoped to each one. It covers
 * lookup by numeric id, name, UUID, IdP entity id or hostname, and persistence and deletion. It
 * also covers per-organization languages, time zones, countries, holidays, clusters, quotas, LDAP
 * configurations, device names, custom fields, roles and administrative groups, plus the trial and
 * free-instance lifecycle. Many methods take an Organization, its long id, or its name as the
 * scoping key, and some use a String company or customer id instead, so callers must have the
 * matching key type ready.
 */
package com.mitebex.apex.services.view;

import com.mitebex.apex.access.AdministrativeGroup;
import com.mitebex.apex.access.OrgRole;
import com.mitebex.apex.attributes.Attribute;
import com.mitebex.apex.attributes.CustomAttributeCategory;
import com.mitebex.apex.exceptions.AlarmPointCompanyInvalidStateException;
import com.mitebex.apex.exceptions.AlarmPointCompanyNotSpecifiedException;
import com.mitebex.apex.exceptions.AlarmPointCompanyUnrecognizedException;
import com.mitebex.apex.dao.AdministrativeGroupDAO;
import com.mitebex.apex.dao.DeviceDAO;
import com.mitebex.apex.dao.LocaleDAO;
import com.mitebex.apex.model.CustomField;
import com.mitebex.apex.model.CustomPage;
import com.mitebex.apex.model.EventDomain;
import com.mitebex.apex.model.EventDomainImpl;
import com.mitebex.apex.model.GroupableRecipient;
import com.mitebex.apex.model.Person;
import com.mitebex.apex.model.Recipient;
import com.mitebex.apex.model.Team;
import com.mitebex.apex.model.devices.DeviceType;
import com.mitebex.apex.model.devices.OrgDeviceName;
import com.mitebex.apex.model.engines.providers.OrgUserServiceProvider;
import com.mitebex.apex.model.location.Cluster;
import com.mitebex.apex.model.location.Country;
import com.mitebex.apex.model.location.Language;
import com.mitebex.apex.model.location.OrgLDAP;
import com.mitebex.apex.model.location.OrgLanguage;
import com.mitebex.apex.model.location.OrgProductTier;
import com.mitebex.apex.model.location.OrgQuota;
import com.mitebex.apex.model.location.OrgQuotas;
import com.mitebex.apex.model.location.OrgTimeZone;
import com.mitebex.apex.model.location.Organization;
import com.mitebex.apex.model.location.OrganizationStatus;
import com.mitebex.apex.model.location.Region;
import com.mitebex.apex.model.location.Site;
import com.mitebex.apex.model.location.TimeZone;
import com.mitebex.apex.model.time.CoverageTimeframe;
import com.mitebex.apex.model.time.Group;
import com.mitebex.apex.model.time.Holiday;
import com.mitebex.apex.model.view.RecipientDescription;
import com.quabelor.reb.services.registration.RegistrationTrial;
import com.quabelor.userupload.UploadPathing;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.UUID;

import org.apache.commons.lang3.tuple.Pair;

/**
 * Every method here is implicitly public and abstract, so implementations must supply all of them;
 * the explicit public modifiers add nothing.
 */
public interface OrganizationService {
  /**
   * Returns a primitive count, while getSystemOrganizationCount further down is a separate count
   * query.
   */
  public int getNumberOfOrganizations();
  public List<String> getAllOrganizationNames();
  public boolean isMSPInstalled();
  /**
   * attachOrganization and mergeOrganization return an Organization, whereas persistOrganization
   * and saveOrUpdateOrganization return void, so only the first two give the caller an instance to
   * keep using.
   */
  public Organization attachOrganization(Organization org);
  public void persistOrganization(Organization org);
  /**
   * Returned as a SortedSet, so iteration order follows the set's ordering of Organization rather
   * than insertion order.
   */
  public SortedSet<Organization> getAllOrganizations();
  public SortedSet<Organization> getAllTenantOrganizations();
  /**
   * Organizations can be fetched by primitive long here, by boxed Long through fetchOrganization,
   * and by UUID through the overload further down.
   */
  public Organization getOrganization(long orgId);
  public Organization getOrganizationByName(String orgName);
  public Organization getOrganizationByIdPEntityId(final String idpEntityId);
  /**
   * Returns a primitive long, so this lookup has no null result; a caller that must detect an
   * unknown name can use getOrganizationByName, which returns an object reference.
   */
  public long getOrgIdByName(String orgName);
  public Organization getDefaultOrganization();
  public boolean isDefaultOrganization(Organization org);
  public Organization mergeOrganization(Organization org);
  public Organization createOrganization();
  public OrgLanguage getOrgLanguage(long id);
  public List<OrgLanguage> getLanguagesInOrg(Organization org);
  public Map<String, String> getLanguageCodes(Organization org);
  public Map<String, Long> getOrgLanguageIds(Organization org);
  public Set<OrgLanguage> getLanguagesInAllOrg();
  public OrgLanguage getOrgLanguageByOrgIdName(long orgId, String name);
  public OrgTimeZone getOrgTimeZoneByOrgIdName(long orgId, String name);
  public OrgTimeZone getOrgTimeZoneByOrgIdNameIgnoreCase(long orgId, String name);
  /**
   * Maps a set of Language values onto the organization's OrgLanguage entries and returns them as
   * a SortedSet.
   */
  public SortedSet<OrgLanguage> getOrgLanguagesFromLanguages(Set<Language> languages, Organization org);
  public List<OrgTimeZone> getTimeZonesInOrg(Organization org);
  /**
   * Both lookups search a SortedSet the caller passes in, not a set loaded by the service, and
   * both take the id as a String.
   */
  public OrgTimeZone getOrgTimeZoneWithId(String timeZoneId, SortedSet<OrgTimeZone> orgTimeZones);
  public OrgLanguage getOrgLanguageWithId(String id, SortedSet<OrgLanguage> orgLanguages);
  public List<Site> getSitesInOrg(Organization org);
  /**
   * The getPersonsInOrgExcluding overloads differ in parameter order: one takes the Person first
   * and the Organization second, the other takes a long person id first.
   */
  public List<Person> getPersonsInOrg(Organization org, Person user);
  public List<Person> getPersonsInOrgExcluding(Person user, Organization org, Person sortingPerson);
  public List<Person> getPersonsInOrgExcluding(long personId, Organization org);
  public List<Long> getPersonIDsInOrg(Organization org);
  public List<Country> getCountriesInOrg(Organization org);
  public Country getCountriesInOrgByCountryCode(Organization org, String countryCode);
  public SortedSet<Region> getRegionsInOrg(Organization org);
  public List<GroupableRecipient> getAvailableGroupsPersonsInOrg(Organization org, Team selectedTeam);
  public List<Person> getAvailableSchedulePersons(Organization org, CoverageTimeframe selectedCT, Person user);
  public List<OrgDeviceName> getOrgDeviceNames(Organization org);
  public List<OrgDeviceName> getValidOrgDeviceNames(Organization org);
  public OrgDeviceName getOrgDeviceNameByName(Organization org, String orgDeviceNameType);
  public List<OrgDeviceName> getOrgDeviceNamesForDeviceType(Organization org, DeviceType dt);
  /**
   * Unlike its neighbours, this takes no Organization; the only scoping input is the Person, and
   * it returns a Collection rather than a List.
   */
  public Collection<OrgDeviceName> getOrgDeviceNamesForDeviceTypeNotOwnedByPerson(Person user, DeviceType deviceType);
  public List<OrgUserServiceProvider> getUserLevelProvidersInOrg(Organization org);
  public List<OrgUserServiceProvider> getUserLevelProvidersInOrgForDeviceType(Organization org, DeviceType deviceType);
  public SortedSet<Group> getCoveragesInOrg(Organization org);
  public void saveOrUpdateOrganization(Organization org);
  /**
   * Both ids are boxed Long, so null is a legal argument at the language level, unlike the long
   * ids used by getOrgLDAPList.
   */
  public boolean hasLDAPUsers(Long orgId, Long orgLDAPId);
  public void saveOrUpdateOrgLDAP(OrgLDAP orgLDAP);
  public OrgLDAP getOrgLDAP(Organization org, long orgLDAPId);
  public void deleteOrgLDAP(OrgLDAP orgLDAP);
  public void deleteAllOrgLDAPById(Organization org, Collection<Long> selectedLDAPIds);
  public OrgLDAP getOrgLDAPByNameInOrg(long orgId, String ldapName);
  public Collection<Person> getPersonsByOrgLDAP(OrgLDAP ldap);
  public OrgLDAP createOrgLDAP(Person user);
  public List<OrgLDAP> getOrderedOrgLDAPList(Organization org);
  public List<OrgLDAP> getOrgLDAPList(long orgId);
  /**
   * setOrderForOrgLDAP takes LDAP names in an array, while the move methods take an int row
   * position, not an LDAP id.
   */
  public void setOrderForOrgLDAP(Organization org, String[] orderedNames);
  public void moveUpOrgLDAP(Organization org, int selectedTableRowIndex);
  public void moveDownOrgLDAP(Organization org, int selectedTableRowIndex);
  /**
   * Because Set extends Collection, a call whose argument has static type Set binds to the Set
   * overload at compile time; any other Collection binds to this one.
   */
  public Map<String, List<OrgDeviceName>> removeDeviceTypes(Collection<DeviceType> removedDeviceTypes, Organization editOrg);
  public Map<String, List<OrgDeviceName>> removeDeviceTypes(Set<DeviceType> removedDeviceTypes, Organization editOrg);
  public Map<String, List<OrgDeviceName>> removeDeviceType(DeviceType deviceType, Organization editOrg);
  /**
   * These save methods return a raw Map<String, List>, so callers get unchecked element types and
   * must cast what they read.
   */
  public Map<String, List> saveOrUpdateCountries(Organization org, SortedSet<Country> orderedCountries);
  public Map<String, List> saveOrUpdateOrgLanguages(Organization org, Set<Language> selectedLanguages);
  public Map<String, List> saveOrUpdateOrgTimeZones(Organization org, Set<TimeZone> selectedTimeZones);
  public Map<String, List> saveOrUpdateOrgHolidays(Organization org, Collection<Holiday> selectedHolidays);
  public Map<String, List> saveOrUpdateOrgClusters(Organization org, Set<Cluster> selectedClusters);
  /**
   * Deletion comes in two forms: marking an organization deleted, and purging it; purge is
   * overloaded for an Organization object and a long id.
   */
  public void markOrganizationDeleted(Organization org);
  public void purgeOrganization(Organization org);
  public void purgeOrganization(long orgId);
  public List<OrgRole> getRolesInOrg(Organization org);
  public List<OrgRole> getVisibleRolesInOrg(Organization org);
  public Collection<AdministrativeGroup> getFilteredAdministrativeGroupsInOrg(Collection<AdministrativeGroup> agsNotUsedInFilters, String selectedGroupName, Organization org);
  public Collection<AdministrativeGroup> getViewableAdministrativeGroupsInOrg(Organization org);
  public Collection<AdministrativeGroup> getAdministrativeGroupsInOrg(Organization org, Collection<String> groupTypes);
  public Collection<AdministrativeGroup> getAllAdministrativeGroupsInOrg(Organization org);
  public List<RecipientDescription> findWithMatchingTerm(Person user, String term, int fetchSize);
  public Collection<AdministrativeGroup> getOtherAdministrativeGroupsInOrg(AdministrativeGroup administrativeGroup, Organization org);
  public List<Holiday> getHolidaysInOrg(Organization org);
  public List<Holiday> getHolidaysInOrgWithCountry(Organization org, Country country);
  public void addStandardHolidaysToOrg(Organization org, List<String> standardHolidays);
  public void removeHolidaysFromOrg(Organization org, List<String> holidaysToRemove);
  public List<Holiday> getCustomHolidaysInOrg(Organization org);
  public void addCustomHolidaysToOrg(Organization org, List<String> customHolidays);
  public List<Recipient> getAllRecipientsInOrg(Organization org, Person user);
  /**
   * Custom attribute categories can be added either by name or as a CustomAttributeCategory
   * object, and both forms identify the organization by name string.
   */
  public void addCustomAttributeCategory(String orgName, String customAttributeCategoryName);
  public void removeCustomAttributeCategory(String orgName, String customAttributeCategoryName);
  public void addCustomAttributeCategory(String orgName, CustomAttributeCategory customAttributeCategory);
  /**
   * These external-key lookups take the organization as a primitive long companyId, not as a name
   * or Organization.
   */
  public CustomAttributeCategory getCustomAttributeCategoryByExternalKey(long companyId, String externalKey);
  public Attribute getCustomAttributeByExternalKey(long companyId, String externalKey);
  public CustomField getCustomFieldByExternalKey(long companyId, String externalKey);
  /**
   * Removing one field returns nothing, while the batch removeCustomFields returns a Map<String,
   * String>.
   */
  public void removeCustomField(String orgName, String customFieldName);
  public Map<String, String> removeCustomFields(String orgName, Collection<String> customFieldNames);
  public void addCustomField(String orgName, CustomField customField);
  public void addCustomField(String orgName, CustomField customField, Collection<String> personIds);
  public CustomField getCustomField(String orgName, String customFieldName);
  /**
   * Returns the concrete ArrayList type rather than List.
   */
  public ArrayList<String> removeEventDomains(String orgName, Collection<String> eventDomainNames);
  public void setDefaultEventDomain(String orgName, EventDomain defaultEventDomain);
  /**
   * companyId is a String here, whereas the external-key lookups above take it as a long.
   */
  public void deleteOrgDeviceNames(String companyId, Collection<String> orgDeviceNames);
  public OrgDeviceName getOrgDeviceName(Organization organization, Long orgDeviceNameId);
  public int getSystemOrganizationCount();
  /**
   * Each name-existence check takes a Long id beside the name, which is boxed and therefore
   * nullable.
   */
  public boolean checkIfLDAPNameExists(Long orgId, String nameToTest,Long id);
  public boolean checkIfCompanyNameExists(String nameToCompare,Long id);

  public boolean checkIfOrgDeviceNameNameExists (String fieldName, DeviceType deviceType, Long id);
  public List<CustomPage> getCustomPagesInOrg(Organization org);

  public void addStandardHolidaysFromSite(Organization org, Site site);
  public Organization getCompanyTemplate();
  public void copyTemplateCompanyRoles(Organization org);
  public SortedSet<Organization> getOrganizationsByUser(Person user);

  public void saveOrUpdateOrgQuotas(Organization org, Set<OrgQuota> selectedOrgQuotas);
  public OrgQuotas getCompanyQuotaTotals(Organization org);
  public List<OrgQuotas> getAllCompanyQuotaTotals();
  /**
   * The quota totals return Integer wrappers, so a null result is possible at the type level, and
   * unboxing into int without a check would throw NullPointerException.
   */
  public Integer getTotalUserQuota();
  public Integer getTotalGroupQuota();
  public Integer getTotalMobileUserQuota();
  public boolean hasAnyQuotaExceededLicense();
  /**
   * Declares three checked exceptions, so every caller must catch or rethrow all three.
   */
  public Organization validateCompany(String companyName) throws AlarmPointCompanyNotSpecifiedException, AlarmPointCompanyUnrecognizedException, AlarmPointCompanyInvalidStateException;
  public void copyPermissionsGrant(Organization org);
  
  
  /**
   * Grab a time zone by its {@link java.util.TimeZone#getDisplayName()}
   */
  public TimeZone getTimeZoneByName(String tzName);

  /**
   * Grab a time zone by its {@link java.util.TimeZone#getDisplayName()}
   * without case sensitivity
   */
  public TimeZone getTimeZoneByNameIgnoreCase(String tzName);
  /**
   * Takes the concrete EventDomainImpl, while setDefaultEventDomain takes the EventDomain
   * interface.
   */
  public void saveOrUpdateDomain(EventDomainImpl eventDomainImpl);

  public List<String> getDuplicateDeviceCustomFieldNames(Long companyId);

  public String getOrgCallInScriptName(String orgName);
  public boolean isLanguageSupported(String languageName, String orgName);
  public boolean isGlobalSANLocationExist();

  public String lookupCompanyName(String hostName);
  public boolean checkIfHostnamePrefixInUse(String hostnamePrefix, Long orgId); // checks lookup table to insure hostnames aren't duplicated
  public boolean checkIfFormsDeployedAsWebservice(long orgId);
  public String getHostnamePrefix(long orgId);
  public String getSANLocation();
  public boolean isSAMLInUse();

  /**
   * Declared without public, yet interface methods are public anyway, so visibility matches the
   * rest; the same holds for countDevicesUsingOrgDeviceName.
   */
  void cascadeRemoveDeviceTypes(Long companyId, Collection<String> deviceTypeNames);
  
  public boolean isOrgLanguageUsedInRebResponse(Set<Long> olIds);
  public Organization fetchOrganization(Long organizationId);
  /**
   * Returns a primitive int count of devices that reference the given device-name id.
   */
  int countDevicesUsingOrgDeviceName(final long orgDeviceNameId);
  
  // mark all deleted organization customer data deleted.
  public void purgeMarkedOrganizations();

  /**
   * Customer ids come in two forms: this overload takes a UUID, while getCustomerIdFromOrgId and
   * getUploadPathingForCustomer use a String.
   */
  public Organization getOrganization(UUID customerId);
  public String getCustomerIdFromOrgId(long orgId);
  /**
   * Returns only ids, selected by a list of statuses.
   */
  public List<Long> getAllOrganizationIdsWithStatus(List<OrganizationStatus> statuses);
  public List<String> getAllActiveOrgUuids();
  public void setOrganizationStatus(Organization org, OrganizationStatus status);
  public Organization getCompanyTrialPromotionTemplate();
  public List<Person> getPersonsInTemplateOrg();
  public List<Group> getGroupsInTemplateOrg();
  /**
   * Exposes the underlying data-access objects directly, so callers can reach them without going
   * through the service methods.
   */
  public AdministrativeGroupDAO getAdministrativeGroupDAO();
  public DeviceDAO getDeviceDao();
  public LocaleDAO getLocaleDAO();
  public String getWebserverUrl(long orgId);
  public String getEmailSenderDisplayName(long orgId);
  /**
   * Upload pathing can be resolved from a String customer id or a long org id;
   * getCustomerIdFromOrgId converts between the two keys.
   */
  public UploadPathing getUploadPathingForCustomer(String customerId);
  public UploadPathing getUploadPathingForOrg(long orgId);
  public void moveCompanyConstants(Organization org, String newHostnamePrefix, String oldHostnamePrefix);
  public boolean isWritingGroupRevisionsToKafka(Organization org);

  // trials and free instances
  public boolean isTrial(Organization org);
  /**
   * Both isTrial and isNotTrial come in Organization and long-id overloads.
   */
  public boolean isTrial(long orgId);
  public boolean isNotTrial(Organization org);
  public boolean isNotTrial(long orgId);
  public RegistrationTrial getRegistrationTrialForOrg(Organization org);
  public List<RegistrationTrial> getAllActiveTrials();
  public boolean isTrialUsingTwilioSubaccount(RegistrationTrial trial);
  public void deleteRegistrationTrial(Organization org);
  public void activateTrialOrg(Organization org);
  public void promoteTrialToProd(Organization org);
  public OrgProductTier getConstantOrgProductTier(long orgId);
  public void setConstantOrgProductTier(Organization org, OrgProductTier productTier);
  public boolean isFreeInstance(long orgId);
  public boolean isForTeams(long orgId);
  public List<Organization> getAllFreeInstance();
  /**
   * Returns a pair whose left element is a Boolean and whose right element is an Instant.
   */
  public Pair<Boolean, Instant> checkIdle(Organization org);
  /**
   * Trial expiry is offered in three representations, LocalDate, Instant and legacy
   * java.util.Date, so callers can pick the type their API needs.
   */
  public LocalDate getTrialExpiryLocalDate(Organization org);
  public Instant getTrialExpiryInstant(Organization org);
  public Date getTrialExpiryDate(Organization org);
  public boolean isTrialExpired(Organization org);
  public void removeTrialExpiryDate(Organization org);
  /**
   * The delete moment is returned as an Instant, like getTrialExpiryInstant.
   */
  public Instant getTrialDeleteInstant(Organization org);
  /**
   * The trigger time is a ZonedDateTime, so it carries its own zone rather than relying on the
   * server default.
   */
  public void scheduleTrialExpiryJob(Organization org, ZonedDateTime triggerTime);

}
