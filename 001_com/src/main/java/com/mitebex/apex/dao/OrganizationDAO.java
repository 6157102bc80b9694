package com.mitebex.apex.dao;

import com.mitebex.apex.access.AdministrativeGroup;
import com.mitebex.apex.access.OrgRole;
import com.mitebex.apex.attributes.Attribute;
import com.mitebex.apex.attributes.CustomAttributeCategory;
import com.mitebex.apex.model.CustomField;
import com.mitebex.apex.model.CustomPage;
import com.mitebex.apex.model.EventDomainImpl;
import com.mitebex.apex.model.Person;
import com.mitebex.apex.model.Recipient;
import com.mitebex.apex.model.Subscription;
import com.mitebex.apex.model.Team;
import com.mitebex.apex.model.devices.DeviceType;
import com.mitebex.apex.model.devices.OrgDeviceName;
import com.mitebex.apex.model.engines.providers.OrgUserServiceProvider;
import com.mitebex.apex.model.engines.providers.UserServiceProvider;
import com.mitebex.apex.model.location.Country;
import com.mitebex.apex.model.location.Language;
import com.mitebex.apex.model.location.OrgCluster;
import com.mitebex.apex.model.location.OrgLDAP;
import com.mitebex.apex.model.location.OrgLanguage;
import com.mitebex.apex.model.location.OrgQuota;
import com.mitebex.apex.model.location.OrgQuotas;
import com.mitebex.apex.model.location.OrgTimeZone;
import com.mitebex.apex.model.location.Organization;
import com.mitebex.apex.model.location.OrganizationStatus;
import com.mitebex.apex.model.location.Site;
import com.mitebex.apex.model.location.TimeZone;
import com.mitebex.apex.model.time.Group;
import com.mitebex.apex.model.time.Holiday;
import com.mitebex.apex.model.time.OrgHoliday;
import com.mitebex.apex.model.view.RecipientDescription;

import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Data access object for organizations and their org-scoped settings: languages, time zones,
 * holidays, device names, custom fields, quotas, hostname prefixes and sender overrides.
 */
public interface OrganizationDAO {
    
    /**
     * Counts organizations; see also getSystemOrganizationCount.
     */
    int getNumberOfOrganizations();
    /**
     * Display names of all organizations.
     */
    List<String> getAllOrganizationNames();
    /**
     * Raw names of all organizations, as stored.
     */
    List<String> getAllOrganizationRawNames();

    /**
     * Attaches a detached organization to the current session and returns the attached instance.
     */
    Organization attachOrganization(Organization org);
    /**
     * Persists a new organization.
     */
    void persistOrganization(Organization org); 
    Organization getOrganizationById(long orgId);
    Organization getOrganizationByUuid(UUID uuid);
    Organization getOrganizationByName(String orgName);
    /**
     * Looks up the organization configured for the given identity provider entity id.
     */
    Organization getOrganizationByIdPEntityId(String idPEntityId);
    List<Organization> getAllOrganizations();
    /**
     * Returns ids only, for organizations whose status is in the given list.
     */
    List<Long> getAllOrganizationIdsWithStatus(List<OrganizationStatus> statuses);
    List<Organization> getAllActiveAndTestOrganizations();
    void deleteOrganization(Organization org);
    /**
     * Returns the default organization.
     */
    Organization getDefaultOrganization();
    /**
     * Resolves an organization name to its id.
     */
    long getOrgIdByName(String orgName);

    List<Site> getSitesInOrg(Organization org);
    OrgLanguage getOrgLanguageById(long id);
    List<OrgLanguage> getLanguagesInOrg(Organization org);

    /**
     * Org languages across all organizations; a set, so duplicates collapse.
     */
    Set<OrgLanguage> getLanguagesInAllOrg();
    /**
     * Finds the org language for a language within one organization.
     */
    OrgLanguage getOrgLanguageByLanguage(Language lang, Organization org);
    List<OrgTimeZone> getTimeZonesInOrg(Organization org);
    /**
     * Finds the org time zone for a time zone within one organization.
     */
    OrgTimeZone getOrgTimeZoneByTimeZone(TimeZone tz, Organization org);
    
    List<Person> getPersonsInOrg(Organization org);
    List<Long> getPersonIDsInOrg(Organization org);
    /**
     * All persons in the organization except the given one.
     */
    List<Person> getPersonsInOrgExcluding(Person person, Organization org);

    /**
     * Returns teams despite the method name.
     */
    List<Team> getGroupsInOrg(Organization org);
    List<OrgDeviceName> getOrgDeviceNames(Organization org);
    OrgDeviceName getOrgDeviceName(Organization org, Long id);
    OrgDeviceName getOrgDeviceNameByName(Organization org, String name);
    List<OrgDeviceName> getOrgDeviceNamesForDeviceType(Organization org, DeviceType deviceType);
    /**
     * Org device names for the device type that the person does not already own a device under.
     */
    Collection<OrgDeviceName> getOrgDeviceNamesForDeviceTypeNotOwnedByPerson(Person person, DeviceType deviceType);
    List<OrgUserServiceProvider> getUserLevelProvidersInOrg( Organization org );
    List<OrgUserServiceProvider> getUserLevelProvidersInOrgForDeviceType( Organization org, DeviceType deviceType );
    /**
     * Returns coverage groups for the organization.
     */
    List<Group> getCoveragesInOrg(Organization org);
    List<OrgRole> getRolesInOrg(Organization org);
    Collection<AdministrativeGroup> getAdministrativeGroupsInOrg(Organization org);
    /**
     * Searches recipients matching the term, at most maxResults of them.
     */
    List<RecipientDescription> findWithMatchingTerm(Person person, String term, int maxResults);
    List<Holiday> getHolidaysInOrg(Organization org);
    List<Holiday> getHolidaysInOrgWithCountry(Organization org, Country c);
    Holiday getOrgHoliday(long id);
    /**
     * Only the organization's custom holidays.
     */
    List<Holiday> getCustomHolidaysInOrg(Organization org);
    /**
     * Finds the country in the organization by its country code.
     */
    Country getCountriesInOrgByCountryCode(Organization org, String countryCode);
    /**
     * Deletes all the oauth tokens for the organization. If no tokens exist for the org,
     * this has no effect.
     *
     * @param orgId the id for the organization to have tokens deleted
     * @return the number of deleted tokens
     */
    int deleteOauthTokensByOrgId(long orgId);
    /**
     * Save overloads for the organization and its language, time zone and holiday records.
     */
    void saveOrUpdate(Organization org);
    void saveOrUpdate(OrgLanguage orgLanguage);
    void deleteOrgLanguage( OrgLanguage orgLanguage );
    void saveOrUpdate(OrgTimeZone orgTimeZone);
    void saveOrUpdate(OrgHoliday org);
    void deleteOrgTimeZone(OrgTimeZone orgTimeZone);
    void deleteOrgHoliday(OrgHoliday org);
    /**
     * The lookups below find records that refer to a language, country or time zone, for example
     * before that setting is removed.
     */
    List<Person> getPersonsWithOrgLanguage(OrgLanguage org);
    List<Site> getSitesWithCountry(Organization o, Country country);
    List<Site> getSitesWithOrgLanguage(Organization o, OrgLanguage lang);
    List<Site> getSitesWithOrgTimeZone(Organization o, OrgTimeZone tz);
    List<Subscription> getSubscriptionsWithOrgTimeZone(OrgTimeZone tz);
    List<Holiday> getHolidaysWithCountry(Country country);
    List<Person> getPersonsWithOrgTimeZone( OrgTimeZone tz );
    List<Group> getCoveragesWithOrgTimeZone( OrgTimeZone tz );
    List<Site> getSitesWithOrgCluster(Organization o, OrgCluster cluster);
    /**
     * All recipients of any kind in the organization.
     */
    List<Recipient> getAllRecipientsInOrg(Organization org);
    /**
     * Looks up a user service provider by id.
     */
    UserServiceProvider getUserServiceProvider(long id);
    /**
     * Looks up the org-level user service provider by id.
     */
    OrgUserServiceProvider getOrgUserServiceProvider(long id);
    /**
     * Custom attribute and field operations are keyed by external unique keys rather than database
     * ids.
     */
    void addCustomAttributeCategory( String organzationExternalUniqueKey, String categoryExternalUniqueKey);
    /**
     * Looks up a custom attribute category by external key within the organization id.
     */
    CustomAttributeCategory getCustomAttributeCategoryByExternalKey(long organzationId, String categoryExternalUniqueKey);
    /**
     * Looks up a custom attribute by external key within the organization id.
     */
    Attribute getCustomAttributeByExternalKey(long organzationId, String categoryExternalUniqueKey);
    /**
     * Looks up a custom field by external key within the organization id.
     */
    CustomField getCustomFieldByExternalKey(long organzationId, String customFieldExternalUniqueKey);
    /**
     * Removes the custom attribute category identified by external key.
     */
    void removeCustomAttributeCategory( String organizationExternalUniqueKey, String categoryExternalUniqueKey);
    /**
     * Overload that adds a full category object instead of a key.
     */
    void addCustomAttributeCategory(String organizationExternalUniqueKey, CustomAttributeCategory customAttributeCategory);
    /**
     * Removes one custom field by external key.
     */
    void removeCustomField(String organizationExternalUniqueKey, String customFieldExternalUniqueKey);
    /**
     * Removes several custom fields at once and returns a map of string results keyed by string.
     */
    Map<String, String> removeCustomFields(String organizationExternalUniqueKey, Collection<String> customFieldExternalUniqueKeys);
    /**
     * Add a custom field. The caller should include all the relevant event domains in the field object.
     * @param organizationExternalUniqueKey The organization external key
     * @param field The field to add
     */
    void addCustomField(String organizationExternalUniqueKey, CustomField field);
    /**
     * Overload that takes the event domains as a separate collection instead of reading them from
     * the field.
     */
    void addCustomField(String organizationExternalUniqueKey, CustomField field, Collection<String> domains);
    /**
     * Looks up a custom field by external keys.
     */
    CustomField getCustomField(String organzationExternalUniqueKey, String customFieldExternalUniqueKey);
    /**
     * Remove any event domains and PersonCustomFields that have no domain.
     * @param orgExternalKey The organization to delete from
     * @param fieldExternalKeys The domains to remove if there are no associated data fields.
     */
    void removeEventDomains(String orgExternalKey, Collection<String> fieldExternalKeys);
    
    /**
     * Merge methods return the managed instance; keep using the returned object, not the argument.
     */
    Organization mergeOrganization(Organization org);
    OrgHoliday mergeOrgHoliday(OrgHoliday org);
    OrgTimeZone mergeOrgTimeZone(OrgTimeZone org);
    OrgLanguage mergeOrgLanguage(OrgLanguage org);

    /**
     * Gets the total number of organizations.
     * @return The number of organizations.
     */
    int getSystemOrganizationCount( );

    /**
     * Tell us if a name exists
     * @param name The name to check for
     * @param currentCompanyId The current company id (so we can quickly compare that it doesn't match that)
     * @return Indicator if name exists or not
     */
    boolean checkIfCompanyNameExists(String name, Long currentCompanyId);

    /**
     * Find an exact names of a device
     * @param name The name of the device
     * @param type The type
     * @param orgDeviceNameId Pass this only if you need to double check that you aren't updating another device of the same name
     * @return Indicator if name exists or not
     */
    boolean checkIfOrgDeviceNameNameExists(String name, DeviceType type, Long orgDeviceNameId);

    /**
     * Returns the organization used as the company template.
     */
    Organization getCompanyTemplate();

    /**
     * Returns the organization used as the trial promotion template.
     */
    Organization getCompanyTrialPromotionTemplate();

    /**
     * Sets all companies to not use SAML
     */
    void disableSSOForAllCompanies();

    /**
     * Quota totals for one organization.
     */
    OrgQuotas getOrgQuotaTotals(Organization org);
    /**
     * Quota totals for all organizations.
     */
    List<OrgQuotas> getAllOrgQuotaTotals();
    /**
     * Saves or updates a single quota record.
     */
    void saveOrUpdateOrgQuotas(OrgQuota quota);

    /**
     * Quota totals for active organizations only.
     */
    List<OrgQuotas> getAllActiveOrgQuotas();

    /**
     * Saves or updates a custom event domain.
     */
    void saveOrUpdateDomain(EventDomainImpl customDomain);

    /**
     * Custom field names that appear more than once on devices in the organization.
     */
    List<String> getDuplicateDeviceCustomFieldNames(Long orgId);

    /**
     * Lookups by hostname prefix, the per-organization host name part.
     */
    String getOrgCallInScriptName(String hostnamePrefix);

    /**
     * Resolves a hostname prefix to the company name.
     */
    String lookupCompanyName(String hostnamePrefix);

    /**
     * Only active organizations match here; the method below matches any status.
     */
    Organization getActiveOrgByHostnamePrefix(String hostnamePrefix);

    /**
     * Finds the organization for a hostname prefix regardless of status.
     */
    Organization getOrgByHostnamePrefix(String hostnamePrefix);

    /**
     * The current company id keeps a company from colliding with its own prefix when it is edited.
     */
    boolean checkIfHostnamePrefixInUse(String hostnamePrefix, Long currentCompanyId);

    /**
     * Checks whether the organization has forms deployed as web services.
     */
    boolean checkIfFormsDeployedAsWebservice(long orgId);

    /**
     * Returns the hostname prefix for the organization id.
     */
    String getHostnamePrefix(long orgId);

    /**
     * True when SAML is used by any organization.
     */
    boolean isSAMLInUse();

    /**
     * Removes org device names by name along with the records that depend on them.
     */
    void cascadeRemoveOrgDeviceNames(Collection<String> customDeviceNames);

    /**
     * Removes the organization's custom device types along with the records that depend on them.
     */
    void cascadeRemoveDeviceTypes(Long orgId, Collection<String> customDeviceTypes);

    /**
     * Checks whether any of the given org language ids is used in REB.
     */
    boolean isOrgLanguageUsedInRebResponse(Set<Long> ids);

    /**
     * Resolves a conference id to its company id.
     */
    Long getCompanyIdByConferenceId( long conferenceId );

    /**
     * Counts devices that use the org device name.
     */
    int countDevicesUsingOrgDeviceName( long orgDeviceNameId );

    /**
     * Sets the organization's status.
     */
    void setOrganizationStatus(Organization org, OrganizationStatus orgStatus);

    /**
     * Returns the display name used as the email sender for the organization.
     */
    String getEmailSenderDisplayNameForOrganization(long orgId);

    /**
     * Finds the organization that owns the given validation SID.
     */
    Organization getOrganizationByValidationSid(String orgValidationSid);

    /**
     * Sender override operations are keyed by organization id.
     */
    void deleteOrgSenderOverride(long orgId);

    /**
     * Records whether the sender override validation was approved.
     */
    void updateValidateSenderOverride(long orgId, boolean isApproved);

    /**
     * True while a sender validation call is in progress for the organization.
     */
    boolean hasValidationCallInProgress(Organization org);

    /**
     * Deletes every sender override for the organization.
     */
    void deleteAllOrgSenderOverrides(long orgId);

    /**
     * UUIDs of active organizations, as strings.
     */
    List<String> getAllActiveOrgUuids();

    /**
     * Checks whether an organization with the UUID exists.
     */
    boolean organizationUuidExists(UUID orgUuid);

    OrgLDAP getOrgLDAP(long id);
    OrgLDAP getOrgLDAPByNameInOrg(long orgId, String name);
    List<OrgLDAP> getOrgLDAPByOrg(long orgId);
    void saveOrUpdate(OrgLDAP orgLDAP);
    void deleteOrgLDAP(OrgLDAP orgLDAP);
    boolean checkIfLDAPNameExists(Long orgId, String name, Long ldapId);
    boolean hasLDAPUsers(Long orgId, Long ldapId);
    Collection<Person> getPersonsByOrgLDAP(OrgLDAP orgLDAP);
    void saveOrUpdate(OrgCluster orgCluster);
    void deleteOrgCluster(OrgCluster orgCluster);
    List<CustomPage> getCustomPagesInOrg(Organization org);

    /**
     * Returns the organization's last active time.
     */
    Date getLastActiveTime(long orgId);
}
