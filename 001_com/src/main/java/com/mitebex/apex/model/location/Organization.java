/*
 * Holds one organization's settings and owned collections as an auditable model object: identity,
 * status, call settings, SAML settings, quotas, and sets of sites, languages, time zones,
 * holidays, device types and names, custom fields, event domains and more. Most collection getters
 * create an empty set on first use and store it, so add and remove calls need no null checks.
 * Functions, admin groups and user-level providers instead go through synchronized ensure methods
 * before any change. Removing device types also drops the device names of those types, and adding
 * custom fields renumbers display order first. A string table built when the class loads supplies
 * the length-check labels, an exception message and the parts of toString.
 */
package com.mitebex.apex.model.location;

import com.mitebex.apex.access.AdministrativeGroup;
import com.mitebex.apex.access.Role;
import com.mitebex.apex.attributes.Attribute;
import com.mitebex.apex.attributes.CustomAttributeCategory;
import com.mitebex.apex.attributes.CustomAttributeCategoryImpl;
import com.mitebex.apex.exceptions.AlarmPointCouldNotRemoveException;
import com.mitebex.apex.exceptions.AlarmPointNetworkException;
import com.mitebex.apex.model.AlarmPointAuditableModelObject;
import com.mitebex.apex.model.CustomField;
import com.mitebex.apex.model.CustomPage;
import com.mitebex.apex.model.CustomType;
import com.mitebex.apex.model.EventDomain;
import com.mitebex.apex.model.QuotaType;
import com.mitebex.apex.model.SubscriptionDomain;
import com.mitebex.apex.model.devices.DeviceName;
import com.mitebex.apex.model.devices.DeviceType;
import com.mitebex.apex.model.devices.OrgDeviceName;
import com.mitebex.apex.model.devices.StandardDeviceName;
import com.mitebex.apex.model.engines.providers.OrgUserServiceProvider;
import com.mitebex.apex.model.time.Holiday;
import com.mitebex.apex.model.time.OrgHoliday;
import com.mitebex.apex.services.ResourceServiceImpl;
import com.mitebex.foundation.utility.StringUtility;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.UUID;

public class Organization extends AlarmPointAuditableModelObject implements Comparable {

    private static final long serialVersionUID = 965419020183900507L;
    /**
     * isTemplate compares the id against TEMPLATE_ORG_ID, so the organization whose id is 2 counts
     * as the template.
     */
    public static final Long DEFAULT_ORG_ID =  1L;
    public static final Long TEMPLATE_ORG_ID = 2L;
    public static final Long TRIAL_PROMOTION_TEMPLATE_ORG_ID = 3L;
    public static final String TEMPLATE_ORG_NAME = "";

    private static final int DEFAULT_RETENTION = 90;
    private static final int MAX_DESCRIPTION_LENGTH = 255;
    private static final int MAX_NAME_LENGTH = 255;
    private static final long DEFAULT_NUM_OF_CALLBACKS = 100L;

    private long id;

    /**
     * Each new instance gets a random UUID. A persisted or configured value replaces it through
     * setCustomerId.
     */
    private UUID customerId = UUID.randomUUID();
    private String name = "";
    private String description;
    private String available = "";
    private String callInNumber;
    private String callerId;
    private String hostnamePrefix;
    private String temporaryHostnamePrefix;
    private Date whenCreated;
    private boolean defaultCompany = false;
    private boolean auditEnabled = true;
    private boolean singleSignOnAllowed = false;

    private boolean shortCodeCompliance = false;

    /**
     * New organizations start as ASSIGNED. setStatus accepts null, and every is* status check
     * below treats null as false.
     */
    private OrganizationStatus status = OrganizationStatus.ASSIGNED;

    /**
     * Collections that are left null here get created by their getters. functions, adminGroups,
     * userLevelProviders and ldaps are the exceptions: their getters return the raw field, which
     * can be null.
     */
    private SortedSet<Site> sites;
    private SortedSet<Country> countries;
    private SortedSet<OrgLanguage> orgLanguages;
    private SortedSet<OrgTimeZone> orgTimeZones;
    private Set<OrgCluster> orgClusters;
    private Set<Role> functions;
    private Set<AdministrativeGroup> adminGroups;
    private SortedSet<OrgHoliday> holidays;
    private SortedSet<DeviceType> validDeviceTypes;
    private Set<OrgDeviceName> orgDeviceNames;
    private Set<OrgUserServiceProvider> userLevelProviders;
    private Collection<CustomAttributeCategory> customAttributeCategories;
    private SortedSet<CustomField> customFields;
    private Collection<EventDomain> eventDomains;
    private Set<CustomPage> customPages;
    private SortedSet<OrgLDAP> ldaps;
    private OrgPasswordPolicy passwordPolicy;
    private Set<OrgQuota> orgQuotas;
	private boolean samlEnabled = false;
    private String idPEntityId;
    private String samlAudience;
    private String idPCertificateLocation;
    private String idPSSOUrl;
    private String samlIdentifierType;
    private String samlIdentifierLocation;
    private String samlAttributeName;
    private boolean iaThrottle = false;
    private Long numberOfEvents;
    private String callInScript;
    private boolean reportStatusCallbackThrottle = true;
    /**
     * Starts at the default of 100. The setter maps null back to that default, so the getter reads
     * 100 either way.
     */
    private Long reportStatusNumberOfCallbacks = DEFAULT_NUM_OF_CALLBACKS;

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        // checkLength comes from the superclass and gets its field label from entry 5 of the
        // string table. The limit of 255 is passed as MAX_DESCRIPTION_LENGTH.
        checkLength(strings[5], description, null, MAX_DESCRIPTION_LENGTH);

        this.description = description;
    }

    @Override
    public long getId() {
        return id;
    }

    @Override
    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        // Same length rule as the description, up to 255, but with entry 6 of the string table as
        // the label.
        checkLength(strings[6], name, null, MAX_NAME_LENGTH);
        this.name = name;
    }

    public String getFileIdentifier() {
        // Turns the numeric id into the datastore file name, so an unsaved organization (id 0)
        // yields the name built from "0".
        return ResourceServiceImpl.makeDatastoreFileName(String.valueOf(getId()));
    }
    
    /**
     * @return Returns the sites.
     */
    public SortedSet<Site> getSites() {
        // Goes through setSites rather than assigning the field, so the lazily created TreeSet is
        // stored and later calls add to the same set.
        if (sites == null)
            setSites(new TreeSet<Site>());
        return sites;
    }
    
    public Site getSite(long siteId) {
        // Linear scan by id over the sorted set. Returns null when no site matches, including when
        // the set is empty.
        for (final Site site : getSites()) {
            if (site.getId() == siteId)
                return site;
        }
        return null;
    }

    /**
     * @param sites The sites to set.
     */
    public void setSites(SortedSet<Site> sites) {
        this.sites = sites;
    }

    /**
     * Adds a site to this organization.
     * 
     * @param site the site to add
     */
    public void addSite(Site site) {
        getSites().add(site);
    }

    public OrganizationStatus getStatus() {
        return status;
    }

    public void setStatus(OrganizationStatus status) {
        // The status is stored first, because the branches below read it back through getStatus. A
        // null status is accepted and takes the last branch.
        this.status = status;

        if (getStatus() != null)
            if (getStatus().equals(OrganizationStatus.ACTIVE))
                setAvailable("");
            else
                setAvailable("");
        else
            setAvailable("");

    }

    public String getAvailable() {
        return available;
    }

    public void setAvailable(String available) {
        this.available = available;
    }

	public boolean isDefaultCompany() {
		return defaultCompany;
	}

	public void setDefaultCompany(boolean defaultCompany) {
		this.defaultCompany = defaultCompany;
	}

    public boolean isActive() {
        // Delegates to the status object, and the null check keeps a missing status from throwing.
        // The five sibling checks below follow the same pattern.
        return (getStatus() != null) && getStatus().isActive();
    }

    public boolean isAssigned() {
        return (getStatus() != null) && getStatus().isAssigned();
    }

    public boolean isMaintenace() {
        return (getStatus() != null) && getStatus().isMaintenace();
    }

    public boolean isTerminated() {
        return (getStatus() != null) && getStatus().isTerminated();
    }

    public boolean isDeleted() {
        return (getStatus() != null) && getStatus().isDeleted();
    }

    public boolean isTest() {
        return (getStatus() != null) && getStatus().isTest();
    }

    public boolean isNew() {
        // An id of 0 means the organization has not been assigned a persistent id yet.
        return (getId() == 0);
    }
    
    public boolean isSingleSignOnAllowed() {
        return singleSignOnAllowed;
    }

    public void setSingleSignOnAllowed(boolean singleSignOnAllowed) {
        this.singleSignOnAllowed = singleSignOnAllowed;
    }

    public SortedSet<Country> getCountries() {
        if (countries == null)
            countries = new TreeSet<Country>();
        return countries;
    }

    public void setCountries(SortedSet<Country> countries) {
        this.countries = countries;
    }

    public void removeCountry(Country country) {
        getCountries().remove(country);
    }

    public void addCountry(Country country) {
        getCountries().add(country);
    }

    public boolean hasCountries() {
        // Returns isEmptyCollection directly, so it is true when no countries are set and false
        // once one is added. isComplete relies on exactly this polarity.
        return isEmptyCollection(getCountries());
    }
    
    public boolean hasCountry(Country country) {
        // The inherited parameter check runs before any lookup. A bad argument is handled there
        // before contains is reached.
        ensureValidParameter(country);
        if (getCountries() == null)
            return false;
        return getCountries().contains(country);
    }

    public SortedSet<OrgLanguage> getOrgLanguages() {
        if (orgLanguages == null)
            orgLanguages = new TreeSet<OrgLanguage>();
        return orgLanguages;
    }

    public Map<String, String> getOrgLanguageCodes() {
        // A LinkedHashMap keeps the sorted order of the language set in the result. If two
        // languages share a code, the later name replaces the earlier one, but the key keeps its
        // first position.
        Map<String, String> orgLangauges = new LinkedHashMap<String, String>();
        for (final OrgLanguage orgLanguage : getOrgLanguages()) {
            orgLangauges.put(orgLanguage.getCode(), orgLanguage.getName());
        }
        return orgLangauges;
    }
    
    public OrgLanguage getOrgLanguage(long languageId) {
        for (final OrgLanguage orgLanguage : getOrgLanguages()) {
            if (orgLanguage.getId() == languageId) {
                return orgLanguage;
            }
        }
        return null;
    }

    public void setOrgLanguages(SortedSet<OrgLanguage> orgLanguages) {
        this.orgLanguages = orgLanguages;
    }

    public void removeOrgLanguage(OrgLanguage orgLanguage) {
        getOrgLanguages().remove(orgLanguage);
    }

    public void addOrgLanguage(OrgLanguage orgLanguage) {
        getOrgLanguages().add(orgLanguage);
    }

    public boolean hasOrgLanguages() {
        return isEmptyCollection(getOrgLanguages());
    }
    
    public boolean hasOrgLanguage(OrgLanguage localeName) {
        ensureValidParameter(localeName);
        if (getOrgLanguages() == null)
            return false;
        return getOrgLanguages().contains(localeName);
    }

    public boolean hasOrgLanaguage(String countryName) {
        // Matches the argument against each language's name, ignoring case, and returns true on
        // the first hit. A null argument never matches, because equalsIgnoreCase(null) is false.
        for (final OrgLanguage orgLanguage : getOrgLanguages()) {
            if (orgLanguage.getName().equalsIgnoreCase(countryName)) {
                return true;
            }
        }
        return false;
    }
    
    public SortedSet<OrgTimeZone> getOrgTimeZones() {
        if (orgTimeZones == null)
            orgTimeZones = new TreeSet<OrgTimeZone>();
        return orgTimeZones;
    }
    
    // Accessor for the orgClusters set
    public Set<OrgCluster> getOrgClusters() {
        // Uses a HashSet, so cluster order is unspecified, unlike the sorted sets used for
        // languages and time zones.
        if (orgClusters == null)
            orgClusters = new HashSet<OrgCluster>();
        return orgClusters;
    }
    
    // Mutators for the orgClusters set
    public void setOrgClusters(Set<OrgCluster> orgClusters){
        this.orgClusters = orgClusters;
    }

    /**
     * Returns an OrgTimeZone based on the id passed
     * @param id the orgTimeZone's id
     * @return OrgTimeZone - null if not found
     */
    public OrgTimeZone getOrgTimeZone(long id){
        for(OrgTimeZone orgTimezone: getOrgTimeZones()){
            if(orgTimezone.getId()==id) return orgTimezone;
        }
        return null;
    }

    /**
     * Returns an OrgTimeZone based on the TimeZone
     * 
     * @param timeZone
     * @return OrgTimeZone null if not found.
     */
    public OrgTimeZone getOrgTimeZone(TimeZone timeZone){
        for(OrgTimeZone orgTimezone: getOrgTimeZones()){
            // Compares each entry's TimeZone with equals, so the result depends on that type's
            // equality. The first match in sorted order wins.
            if(orgTimezone.getTimeZone().equals(timeZone)) return orgTimezone;
        }
        return null;
    }

    public void setOrgTimeZones(SortedSet<OrgTimeZone> orgTimeZones) {
        this.orgTimeZones = orgTimeZones;
    }
    
    public void removeOrgTimeZones(OrgTimeZone timeZone) {
        getOrgTimeZones().remove(timeZone);
    }

    // Allows the user to remove the Organization from a cluster
    public void removeOrgClusters(OrgCluster orgCluster) {
        getOrgClusters().remove(orgCluster);
    }

    public void addOrgTimeZones(OrgTimeZone orgTimeZone) {
        getOrgTimeZones().add(orgTimeZone);
    }

    // Allows the user to add an Organization to a group of clusters
    public void addOrgClusters(OrgCluster orgCluster) {
        getOrgClusters().add(orgCluster);
    }

    public boolean hasOrgTimeZones() {
        // Like hasCountries, this is true when the set is empty.
        return isEmptyCollection(getOrgTimeZones());
    }

    public boolean hasOrgTimeZone(OrgTimeZone localeName) {
        ensureValidParameter(localeName);
        if (getOrgTimeZones() == null)
            return false;
        return getOrgTimeZones().contains(localeName);
    }


    public Set<Role> getFunctions()
    {
        // Returns the raw field, which may be null until an add, remove or has call runs
        // ensureFunctionsInitialized.
        return functions;
    }

    public void setFunctions(Set<Role> functions)
    {
        this.functions = functions;
    }

    public void addFunction(Role function)
    {
        // Must come before the add, because getFunctions() can return null.
        ensureFunctionsInitialized();

        getFunctions().add(function);
    }

    public void removeFunction(Role function)
    {
        ensureFunctionsInitialized();

        getFunctions().remove(function);
    }

    public boolean hasFunction(Role function)
    {
        ensureFunctionsInitialized();

        return getFunctions().contains(function);
    }

    public Role getFunctionByName(String name)
    {
        // Does not initialize the set. A null set simply yields null, and names are compared
        // case-sensitively.
        Set<Role> functions = getFunctions();
        if (functions == null)
            return null;

        for (Role function : functions)
        {
            if (function.getName().equals(name))
                return function;
        }

        return null;
    }


    /**
     * Synchronized on this instance so that two threads cannot both see null and install separate
     * sets. Only the creation is guarded; the add or remove that follows in the caller is not.
     */
    private synchronized void ensureFunctionsInitialized()
    {
        if (getFunctions() == null)
        {
            setFunctions(new HashSet<Role>());
        }
    }


    public Set<AdministrativeGroup> getAdminGroups()
    {
        // Like getFunctions, this can return null until one of the ensure-backed methods has run.
        return adminGroups;
    }

    public void setAdminGroups(Set<AdministrativeGroup> adminGroups)
    {
        this.adminGroups = adminGroups;
    }

    public void addAdminGroup(AdministrativeGroup adminGroup)
    {
        ensureAdminGroupsInitialized();

        getAdminGroups().add(adminGroup);
    }

    public void removeAdminGroup(AdministrativeGroup adminGroup)
    {
        ensureAdminGroupsInitialized();

        getAdminGroups().remove(adminGroup);
    }

    public boolean hasAdminGroup(AdministrativeGroup adminGroup)
    {
        ensureAdminGroupsInitialized();

        return getAdminGroups().contains(adminGroup);
    }

    private synchronized void ensureAdminGroupsInitialized()
    {
        if (getAdminGroups() == null)
        {
            setAdminGroups(new HashSet<AdministrativeGroup>());
        }
    }

    /**
     * Searches the admin groups by exact name. It returns null without creating the set when none
     * exists.
     */
    public AdministrativeGroup getRoleByName(String name)
    {
        Set<AdministrativeGroup> administrativeGroups = getAdminGroups();
        if (administrativeGroups == null)
            return null;

        for (AdministrativeGroup adminGroup : administrativeGroups)
        {
            if (adminGroup.getName().equals(name))
                return adminGroup;
        }

        return null;
    }

    public Set<OrgUserServiceProvider> getUserLevelProviders()
    {
        // Returns null until the add, remove or has methods create the set through
        // ensureUserLevelProvidersInitialized.
        return userLevelProviders;
    }

    public void setUserLevelProviders(Set<OrgUserServiceProvider> userLevelProviders)
    {
        this.userLevelProviders = userLevelProviders;
    }

    public void addUserLevelProvider(OrgUserServiceProvider userLevelProvider)
    {
        ensureUserLevelProvidersInitialized();

        getUserLevelProviders().add(userLevelProvider);
    }


    public void removeUserLevelProvider(OrgUserServiceProvider userLevelProvider)
    {
        ensureUserLevelProvidersInitialized();

        getUserLevelProviders().remove(userLevelProvider);
    }

    public boolean hasUserlevelprovider(OrgUserServiceProvider userLevelProvider)
    {
        ensureUserLevelProvidersInitialized();

        return getUserLevelProviders().contains(userLevelProvider);
    }

    /**
     * Same lazy, instance-locked creation as the functions and admin-group sets.
     */
    private synchronized void ensureUserLevelProvidersInitialized()
    {
        if (getUserLevelProviders() == null)
        {
            setUserLevelProviders(new HashSet<OrgUserServiceProvider>());
        }
    }


    private boolean isEmptyCollection(@SuppressWarnings("rawtypes") Collection c) {
        // True for both null and empty. The has* methods above return this value as-is.
        return ((c == null) || c.isEmpty());
    }
    
    public SortedSet<OrgHoliday> getHolidays() {
        if (holidays == null)
            holidays = new TreeSet<OrgHoliday>();
        return holidays;
    }
    
    public OrgHoliday getHoliday(long holidayId) {
        for (final OrgHoliday orgHoliday : getHolidays()) {
            if (orgHoliday.getId() == holidayId) {
                return orgHoliday;
            }
        }
        return null;
    }

    public void setHolidays(SortedSet<OrgHoliday> holidays) {
        this.holidays = holidays;
    }
    
    public void addHoliday(OrgHoliday holiday) {
        // Adds only when the sorted set does not already contain an equal holiday.
        if (!hasHoliday(holiday))
            getHolidays().add(holiday);

    }
    
    public void addHoliday(Holiday h) {
        // Wraps the plain holiday in a new OrgHoliday, then applies the same duplicate check
        // before adding it.
        OrgHoliday newOrgHoliday = new OrgHoliday(h);
        if (!hasHoliday(newOrgHoliday))
            getHolidays().add(newOrgHoliday);

    }

    public void removeHoliday(Holiday h) {
        // Walks with an explicit iterator so that matches can be removed mid-loop without a
        // ConcurrentModificationException. Every entry with the same country and name is removed,
        // not just the first.
        for(Iterator<OrgHoliday> hiterator = getHolidays().iterator(); hiterator.hasNext();) {
            OrgHoliday oh = hiterator.next();
            if (oh.getCountry().equals(h.getCountry())&& (oh.getName().equals(h.getName()))) {
                hiterator.remove();
            }
        }
    }
    public void removeHoliday(OrgHoliday holiday) {
        getHolidays().remove(holiday);
    }

    public boolean hasHoliday(OrgHoliday holiday) {
        return getHolidays().contains(holiday);
    }
    
    public void clearHolidays() {
        getHolidays().clear();
    }

    public SortedSet<DeviceType> getValidDeviceTypes() {
        if (validDeviceTypes == null)
            validDeviceTypes = new TreeSet<DeviceType>();
        return validDeviceTypes;
    }

    private boolean hasDeviceType(DeviceType type) {
        // Backs hasVoiceDeviceType. A type counts only once it has been added to validDeviceTypes.
        return getValidDeviceTypes().contains(type);
    }

    public boolean hasVoiceDeviceType() {
        return hasDeviceType(DeviceType.VOICE);
    }

    public void setValidDeviceTypes(SortedSet<DeviceType> validDeviceTypes) {
        this.validDeviceTypes = validDeviceTypes;
    }
    
    public boolean isComplete() {
        // True only when countries, languages and time zones are all non-empty, because each has*
        // method returns true for an empty set. For example, with two countries, one language and
        // no time zones, hasOrgTimeZones is true and the result is false.
        return (hasCountries() || hasOrgLanguages() || hasOrgTimeZones()) ? false : true;
    }
    
    @SuppressWarnings("unchecked")
    public List<Object> registerMyEquates(){
        // Hands the superclass's createEquatesList the class name and current id. An unsaved
        // organization therefore registers with id 0.
        return createEquatesList(new Object[]{Organization.class.getName(), getId()});
    }

    @Override
    public int compareTo(Object arg0) {
        int result;
        // Orders by name, ignoring case, and breaks ties by status. "alpha" sorts before "Beta",
        // and two organizations named "Main" are ordered by their status values.
        result = getName().compareToIgnoreCase(((Organization)arg0).getName());
        if (result == 0)
            result = getStatus().compareTo(((Organization)arg0).getStatus());

        return result;
    }
    
    public void addDeviceType(DeviceType deviceType) {
        getValidDeviceTypes().add(deviceType);
    }

    public void addDeviceType(String type) {
        // Empty input is ignored here, while addSelectedDeviceTypes below passes every value
        // straight to valueOf.
        if(!StringUtility.isEmptyString(type)) addDeviceType(DeviceType.valueOf(type));
    }

    /**
     * Each string must be a name DeviceType.valueOf accepts. Converting stops at the first one it
     * rejects, and types added before that point stay in the set.
     */
    public void addSelectedDeviceTypes(Collection<String> typeValues) {
        for(Iterator<String> it = typeValues.iterator(); it.hasNext();) {
            getValidDeviceTypes().add(DeviceType.valueOf(it.next()));
        }
    }

    public void removeSelectedDeviceTypes(Collection<String> typeValues) {
        for(Iterator<String> it = typeValues.iterator(); it.hasNext();) {
            String typeValue = it.next();
            // Both the type and every device name of that type are removed. The name cleanup goes
            // through string ids, as below.
            getValidDeviceTypes().remove(DeviceType.valueOf(typeValue));
            removeDeviceNamesForType(DeviceType.valueOf(typeValue));
        }
    }

    private void removeDeviceNamesForType(DeviceType type) {
        // Ids are collected as decimal strings because removeOrgDeviceNames matches on
        // Long.toString of each id. A name with id 42 is collected as "42".
        Collection<String> ids = new ArrayList<String>();
        for(Iterator<OrgDeviceName> it = getOrgDeviceNames().iterator(); it.hasNext();) {
            OrgDeviceName name = it.next();
            if(type.equals(name.getType())) {
                ids.add(Long.toString(name.getId()));
            }
        }
        removeOrgDeviceNames(ids);
    }

    public void addDeviceTypes(Collection<DeviceType> set) {
        getValidDeviceTypes().addAll(set);
    }

    public OrgDeviceName getOrgDeviceName(String name){
        // Empty names return null without scanning. Otherwise the set is created if missing and
        // the first name that matches exactly, case-sensitively, is returned.
        if(!StringUtility.isEmptyString(name)){
            if(orgDeviceNames== null) setOrgDeviceNames(new TreeSet<OrgDeviceName>());
            for(Iterator<OrgDeviceName> it = orgDeviceNames.iterator(); it.hasNext();){
                OrgDeviceName deviceName = it.next();
                if(deviceName.getName().equals(name)) return deviceName;
            }
        }
        return null;
    }

    public Set<OrgDeviceName> getOrgDeviceNames() {
        if(orgDeviceNames == null) setOrgDeviceNames(new TreeSet<OrgDeviceName>());
        return orgDeviceNames;
    }

    public void setOrgDeviceNames(Set<OrgDeviceName> orgDeviceNames) {
        this.orgDeviceNames = orgDeviceNames;
    }

    public boolean addDeviceNames(Collection<OrgDeviceName> deviceNames) {
        // Returns true if the set changed. Names the set already considers equal are left out.
        return getOrgDeviceNames().addAll(deviceNames);
    }

    public boolean addDeviceName(String name, DeviceType type, String description, List<String> domains) {
        OrgDeviceName orgDevName = new OrgDeviceName();
        orgDevName.setType(type);
        orgDevName.setName(name);
        orgDevName.setDescription(description);
        orgDevName.setOrganization(this);
        // Null and empty domains are skipped, and the rest are trimmed before being stored. From
        // [" a ", "", null] only "a" is added, while " " passes the empty check and is stored as
        // "".
        if(domains != null) {
            for(Iterator<String> it = domains.iterator(); it.hasNext();) {
                String domain = it.next();
                if(domain != null && !domain.isEmpty()) {
                    orgDevName.addToDomainsList(domain.trim());
                }
            }
        }
        return getOrgDeviceNames().add(orgDevName);
    }

    public boolean addDeviceName(StandardDeviceName orgDevName) {
        // Wraps the standard name in an OrgDeviceName tied to this organization. The boolean tells
        // whether it was new to the set.
        OrgDeviceName name = new OrgDeviceName(orgDevName, this);
        return getOrgDeviceNames().add(name);
    }

    public boolean addDeviceName(OrgDeviceName orgDevName) {
        return getOrgDeviceNames().add(orgDevName);
    }
    
    public boolean hasDeviceName(DeviceName devName){
        return getOrgDeviceNames().contains(devName);
    }

    public Collection<CustomAttributeCategory> getCustomAttributeCategories() {
        if(customAttributeCategories == null){
            customAttributeCategories = new TreeSet<CustomAttributeCategory>();
        }
        return customAttributeCategories;
    }
    
    public Attribute getCustomAttribute(long attributeId) {
        // Searches every category's attributes for the id and returns the first match, or null.
        for(CustomAttributeCategory category : getCustomAttributeCategories()){
            for(Attribute attribute : category.getAttributes()){
                if (attribute.getId() == attributeId)
                    return attribute;
            }
        }

        return null;
    }

    public void setCustomAttributeCategories(Collection<CustomAttributeCategory> customAttributes) {
        this.customAttributeCategories = customAttributes;
    }

    public boolean hasCategory(String category) {
        boolean hasCategory = false;
        if(category != null){
            // Builds a probe category holding only the name and asks the collection whether it
            // contains an equal one. The match therefore follows the category type's comparison,
            // while findCategory below compares names ignoring case. A null name gives false.
            CustomAttributeCategory searchCategory = new CustomAttributeCategoryImpl();
            searchCategory.setName(category);
            hasCategory = getCustomAttributeCategories().contains(searchCategory);
        }
        return hasCategory;
    }

    public CustomAttributeCategory findCategory(String category){
        CustomAttributeCategory result = null;
        for(CustomAttributeCategory cs : getCustomAttributeCategories()){
            if(cs.getName().equalsIgnoreCase(category)){
                result = cs;
                break;
            }
        }
        return result;
    }
    
    public void addCustomAttributeCategory(String category){
        CustomAttributeCategory custom = new CustomAttributeCategoryImpl();
        custom.setName(category);
        // Uses the same name-only probe as hasCategory to avoid adding a second category with an
        // equal name.
        if(!getCustomAttributeCategories().contains(custom)){
            getCustomAttributeCategories().add(custom);
        }
    }

    public void setCustomFields(SortedSet<CustomField> customFields) {
        this.customFields = customFields;
    }

    public SortedSet<CustomField> getCustomFields() {
        if(customFields ==null){
            customFields = new TreeSet<CustomField>();
        }
        return customFields;
    }

    /**
     * Retrieves the custom fields, excluding the divider entries.
     *
     * @return the editable custom fields
     */
    public SortedSet<CustomField> getEditableCustomFields() {
        // Returns a new TreeSet, so removing from the result leaves the organization's fields
        // alone. The field objects themselves are shared.
        SortedSet<CustomField> result = new TreeSet<CustomField>();
        for (CustomField field : getCustomFields()) {
            if (field.getEnumType() == CustomType.DIVIDER) {
                continue;
            }
            result.add(field);
        }

        return result;
    }

    /**
     * Retrieves the searchable custom fields, which does not include divider
     * entries or password custom fields.
     * 
     * @return the searchable custom fields
     */
    public SortedSet<CustomField> getSearchableCustomFields() {
        SortedSet<CustomField> result = new TreeSet<CustomField>();
        for (CustomField field : getCustomFields()) {
            // Skips password fields as well as dividers, so a set of one text, one password and
            // one divider field yields only the text field.
            if ((field.getEnumType() == CustomType.PASSWORD) || (field.getEnumType() == CustomType.DIVIDER))
                continue;
            result.add(field);
        }

        return result;
    }


    public CustomField getCustomField(long id){
        CustomField result = null;
        for(CustomField c: getCustomFields()){
            if(c.getId() == id){
                result = c;
                break;
            }
        }
        return result;
    }


    public CustomField getCustomField(String name){
        CustomField result = null;
        for(CustomField c: getCustomFields()){
            // Name match ignores case, and the first field in sorted order wins. A null name
            // returns null.
            if(c.getName().equalsIgnoreCase(name)){
                result = c;
                break;
            }
        }
        return result;
    }

    public void addCustomField(CustomField customField){
        if(customField != null){
            // Renumbers the existing fields 0..n-1 first, so the new field's order equals the
            // count. With three fields they become 0, 1 and 2, and the new one gets 3.
            ensureCustomFieldsDisplayOrder();
            customField.setDisplayOrder(getCustomFields().size());
            getCustomFields().add(customField);
        }
    }

    public void addCustomFields(Collection<CustomField> addCustomFields){
        if(addCustomFields != null) {
            // After the renumbering, the incoming fields continue the sequence in their iteration
            // order. Two new fields added to three existing ones get 3 and 4.
            ensureCustomFieldsDisplayOrder();
            int next = getCustomFields().size();
            for(CustomField custom : addCustomFields){
                custom.setDisplayOrder(next++);
            }
            getCustomFields().addAll(addCustomFields);
        }
    }

    public void removeCustomField(CustomField customField){
        if(customField != null){
            getCustomFields().remove(customField);
        }
    }

    public void removeCustomFields(Collection<CustomField> removeCustomFields){
        if(removeCustomFields != null){
            // Null is ignored. Only fields the set considers equal to the given ones are removed.
            getCustomFields().removeAll(removeCustomFields);
        }
    }

    public Collection<Attribute> getAllCustomAttributes() {
        // Collecting into a TreeSet merges attributes that compare as equal across categories and
        // sorts the result.
        Collection<Attribute> customAttributes = new TreeSet<Attribute>();
        for (CustomAttributeCategory cac : getCustomAttributeCategories()){
           customAttributes.addAll(cac.getAttributes());
        }
        return customAttributes;
    }

    public Collection<EventDomain> getEventDomains() {
        if(eventDomains == null){
            eventDomains = new TreeSet<EventDomain>();
        }
        return eventDomains;
    }

    public void setEventDomains(Collection<EventDomain> eventDomains) {
        this.eventDomains = eventDomains;
    }

    public void removeEventDomains(Collection<EventDomain> removeDomains){
        if(removeDomains != null){
            getEventDomains().removeAll(removeDomains);
        }
    }
    
    public boolean hasNewEventDomains(){
        // True as soon as any domain reports itself new, which means an unsaved one by its own
        // isNew.
        for(EventDomain ed: getEventDomains()){
            if(ed.isNew()) return true;
        }
        return false;
    }

    public void removeEventDomain(EventDomain removed){
        if(removed == null){
            // A null domain is rejected with an exception rather than ignored, unlike
            // removeEventDomains and addEventDomain. The message comes from entry 0 of the string
            // table.
            throw new AlarmPointCouldNotRemoveException(strings[0]);
        }
        getEventDomains().remove(removed);
    }

    public EventDomain getEventDomain(String id) {
        EventDomain result = null;
        for(EventDomain ed: getEventDomains()){
            // The id is parsed inside the loop, so a non-numeric id throws NumberFormatException
            // only when at least one domain exists. With no domains the method returns null.
            if(ed.getId() == Long.parseLong(id)) {
                result = ed;
                break;
            }
        }
        return result;
    }
    public EventDomain getEventDomainByName(String name) {
        EventDomain result = null;
        for(EventDomain ed: getEventDomains()){
            if(ed.getName().equals(name)) {
                result = ed;
                break;
            }
        }
        return result;
    }

    public void addEventDomain(EventDomain domain){
        if(domain != null){
            getEventDomains().add(domain);
        }
    }

    public Collection<SubscriptionDomain> getAllSubscriptionDomains() {
        // Gathers every event domain's subscription domains into one sorted set, merging entries
        // that compare as equal.
        Collection<SubscriptionDomain> aggregate = new TreeSet<SubscriptionDomain>();
        for(EventDomain ed: getEventDomains()){
            aggregate.addAll(ed.getSubscriptionDomains());
        }
        return aggregate;
    }

    public void removeOrgDeviceNames(Collection<String> ids) {
        Set<OrgDeviceName> toRemove = new HashSet<OrgDeviceName>();
        for(OrgDeviceName next: getOrgDeviceNames()){
            // Matches by the decimal string of each id. The matches are collected first and
            // removed afterward, so the set is not changed during the loop.
            if(ids.contains(Long.toString(next.getId()))){
                toRemove.add(next);
            }
        }
        getOrgDeviceNames().removeAll(toRemove);
    }


    public boolean hasLDAPServer(){
        // Iterates the raw ldaps field without creating it, so it needs setLdaps to have been
        // called with a set.
        for(OrgLDAP ldap: getLdaps()){
            if(ldap.hasLDAP()) return true;
        }
        return false;
    }

    public SortedSet<OrgLDAP> getLdaps() {
        return ldaps;
    }

    public void setLdaps(SortedSet<OrgLDAP> ldaps) {
        this.ldaps = ldaps;
    }

    public boolean validateLDAP(String domainUsername, String password){
        AlarmPointNetworkException lastException = null;
        int errorCount = 0;
        // Returns true as soon as any server validates the credentials, passing this
        // organization's name along. A network failure is counted and the loop moves on to the
        // next server.
        for(OrgLDAP ldap: getLdaps()){
            try{
                if(ldap.validateLDAP(getName(), domainUsername, password)) return true;
            }
            catch (AlarmPointNetworkException networkException){
                errorCount++;
                lastException = networkException;
            }
        }

        // If we have failed due to a network error, then throw the last exception. 
        if (getLdaps() != null && getLdaps().size()>0 && errorCount >= getLdaps().size()  && lastException != null)
            throw lastException;
        
        return false;
    }

    public OrgPasswordPolicy getPasswordPolicy() {
        // Creates and stores a default policy on first read. After that call, hasPasswordPolicy
        // below also returns true.
        if (passwordPolicy == null)
            passwordPolicy = new OrgPasswordPolicyImpl();
        return passwordPolicy;
    }

    public void setPasswordPolicy(OrgPasswordPolicy passwordPolicy) {
        this.passwordPolicy = passwordPolicy;
    }

    public boolean hasPasswordPolicy(){
        // Checks the raw field, so it is false only until a policy is set or getPasswordPolicy
        // creates one.
        return passwordPolicy != null;
    }

    public Set<CustomPage> getCustomPages() {
        if(customPages == null){
            customPages = new HashSet<CustomPage>();
        }
        return customPages;
    }

    public void setCustomPages(Set<CustomPage> customPages) {
        this.customPages = customPages;
    }

    public Set<OrgQuota> getOrgQuotas(){
        // Unlike the other lazy getters, a null field yields a fresh empty set that is not stored,
        // so adds made through it while the field is null are not kept.
        if (orgQuotas == null)
            return new HashSet<OrgQuota>();
        else
            return orgQuotas;
    }

    public void setOrgQuotas(Set<OrgQuota> orgQuotas){
        this.orgQuotas = orgQuotas;
    }

    public boolean isAuditEnabled() {
        return auditEnabled;
    }

    public void setAuditEnabled(boolean auditEnabled) {
        this.auditEnabled = auditEnabled;
    }


    // Returns the ids of the clusters as a collection of Longs
    public Collection<Long> getClusters()
    {
        // Initializes the same field getOrgClusters uses, then maps each OrgCluster to its
        // cluster's id. List order follows the HashSet and is unspecified.
        if (orgClusters == null){
            orgClusters = new HashSet<OrgCluster>();
        }

        Collection<Long> clusters = new ArrayList<Long>();
        for (OrgCluster orgCluster : orgClusters)
        {
            clusters.add(orgCluster.getCluster().getId());
        }

        return clusters;
    }

    public void increaseQuota(String quotaType) {
        for( OrgQuota orgQuota: getOrgQuotas()) {
            // Matches on the quota type's string form, ignoring case, and bumps every matching
            // quota. A value of 5 becomes 6; decreaseQuota below does the reverse, 5 to 4.
            if(orgQuota.getQuotaType().toString().equalsIgnoreCase(quotaType)) {
                int value = orgQuota.getQuotaValue();
                value++;
                orgQuota.setQuotaValue(value);
            }
        }
    }

    public void decreaseQuota(String quotaType) {
        for(OrgQuota orgQuota: getOrgQuotas()) {
            if(orgQuota.getQuotaType().toString().equalsIgnoreCase(quotaType)) {
                int value = orgQuota.getQuotaValue();
                value--;
                orgQuota.setQuotaValue(value);
            }
        }
    }

    public SortedSet<OrgQuota> getWebOrgQuotas() {
        // With no stored quotas, it returns four zero-valued defaults (groups, users, inbound and
        // outbound voice lines) that are not stored. Otherwise it returns a sorted copy of the
        // stored quotas.
        if(getOrgQuotas().isEmpty()) {
            SortedSet<OrgQuota> orgQuotas = new TreeSet<OrgQuota>();
            OrgQuota orgQuota = new OrgQuota(QuotaType.MAX_GROUPS.toString(), 0);
            orgQuotas.add(orgQuota);
            orgQuota = new OrgQuota(QuotaType.MAX_USERS.toString(), 0);
            orgQuotas.add(orgQuota);
            orgQuota = new OrgQuota(QuotaType.MIN_VOICE_LINES_INBOUND.toString(), 0);
            orgQuotas.add(orgQuota);
            orgQuota = new OrgQuota(QuotaType.MIN_VOICE_LINES_OUTBOUND.toString(), 0);
            orgQuotas.add(orgQuota);
            return orgQuotas;
        }
        else {
            return new TreeSet<OrgQuota>(getOrgQuotas());
        }
    }

    public String getCallInNumber() {
        return callInNumber;
    }

    public void setCallInNumber(String callInNumber) {
        this.callInNumber = callInNumber;
    }

    public boolean hasQuota(QuotaType quotaToCheck) {
        boolean result = false;
        for(OrgQuota orgQuota: getOrgQuotas()) {
            // Unlike increaseQuota, this comparison uses equals against the enum's string and is
            // case-sensitive.
            if(orgQuota.getQuotaType().equals(quotaToCheck.toString())) {
                result = true;
                break;
            }
        }
        return result;
    }

    public void removeOrgQuota(OrgQuota orgQuota) {
        getOrgQuotas().remove(orgQuota);
    }

    public void addOrgQuota(OrgQuota orgQuota) {
        getOrgQuotas().add(orgQuota);
    }

    /**
     * Get the OrgLanguage by the specified name.
     *
     * @param name the language name
     * @return the matching language, or null if not found
     */
    public OrgLanguage getLanguageByName(String name) {
        OrgLanguage language = null;

        for (OrgLanguage next : getOrgLanguages()) {
            // Exact, case-sensitive name match, and the first language in sorted order wins.
            // getTimeZoneByName below works the same way for time zones.
            if (next.getName().equals(name)) {
                language = next;
                break;
            }
        }

        return language;
    }

     /**
     * Get the OrgTimeZone by the specified name.
     *
     * @param name the time zone name
     * @return the matching time zone, or null if not found
     */
    public OrgTimeZone getTimeZoneByName(String name) {
        OrgTimeZone timezone = null;

        for (OrgTimeZone next : getOrgTimeZones()) {
            if (next.getName().equals(name)) {
                timezone = next;
                break;
            }
        }

        return timezone;
    }

    public OrgQuota getQuota(QuotaType type) {
        OrgQuota quota = null;
        for(OrgQuota next : getOrgQuotas()) {
            // Same case-sensitive type match as hasQuota. The first quota found is returned, or
            // null.
            if(next.getQuotaType().equals(type.toString())){
                quota = next;
                break;
            }
        }
        return quota;
    }

    /**
     * Checks to see if any quota value is greater than 0 or equal to -1.
     * @return boolean
     */
    public boolean isSetQuotaValues() {

        // An empty quota set is not configured. Otherwise it scans for a positive value or -1:
        // values {0, -1} give true, while {0, -2} give false.
        if (getOrgQuotas().isEmpty())
            return false;

        for(OrgQuota list : getOrgQuotas())
            if(list.getQuotaValue() > 0 || list.getQuotaValue() == -1)
                return true;

        return false;
    }
    public Long getNumberOfEvents() {
        // A missing count reads as 0 rather than null.
        return (numberOfEvents != null ? numberOfEvents : 0);
    }

    public void setNumberOfEvents(Long numberOfEvents) {
        this.numberOfEvents = numberOfEvents;
    }
    
    public String getHostnamePrefix() {
        return hostnamePrefix;
    }

    public void setHostnamePrefix(String hostname) {
        // Stores the trimmed value, so " prefix " is kept as "prefix", and null stays null.
        this.hostnamePrefix = hostname==null ? null : hostname.trim();
    }

    public String getTemporaryHostnamePrefix() {
        return temporaryHostnamePrefix;
    }

    public void setTemporaryHostnamePrefix(String temporaryHostnamePrefix) {
        this.temporaryHostnamePrefix = temporaryHostnamePrefix;
    }

    public Date getWhenCreated() {
        return whenCreated;
    }

    public void setWhenCreated(Date whenCreated) {
        this.whenCreated = whenCreated;
    }
	
	public boolean isSamlEnabled() {
		return samlEnabled;
	}

	public void setSamlEnabled(boolean samlEnabled) {
		this.samlEnabled = samlEnabled;
	}

	public String getIdPEntityId() {
		return idPEntityId;
	}

	public void setIdPEntityId(String identityProviderEntityId) {
		this.idPEntityId = identityProviderEntityId;
	}

    public String getSamlAudience() {
        return samlAudience;
    }

    public void setSamlAudience(String serviceProviderEntityId) {
        this.samlAudience = serviceProviderEntityId;
    }

    public String getIdPCertificateLocation() {
		return idPCertificateLocation;
	}

	public void setIdPCertificateLocation(String idPCertificateLocation) {
		this.idPCertificateLocation = idPCertificateLocation;
	}

	public String getIdPSSOUrl() {
		return idPSSOUrl;
	}

	public void setIdPSSOUrl(String idPSSOUrl) {
		this.idPSSOUrl = idPSSOUrl;
	}

	public String getSamlIdentifierType() {
		return samlIdentifierType;
	}

	public void setSamlIdentifierType(String samlIdentifierType) {
		this.samlIdentifierType = samlIdentifierType;
	}

	public String getSamlIdentifierLocation() {
		return samlIdentifierLocation;
	}

	public void setSamlIdentifierLocation(String samlIdentifierLocation) {
		this.samlIdentifierLocation = samlIdentifierLocation;
	}

	public String getSamlAttributeName() {
		return samlAttributeName;
	}

	public void setSamlAttributeName(String samlAttributeName) {
		this.samlAttributeName = samlAttributeName;
	}

    public boolean getIaThrottle() {
        return iaThrottle;
    }

    public void setIaThrottle(boolean iaThrottle) {
        this.iaThrottle = iaThrottle;
    }

    private void ensureCustomFieldsDisplayOrder(){
        // Assigns 0, 1, 2 and so on in the set's iteration order, discarding any gaps or
        // duplicates from earlier numbering. addCustomField and addCustomFields call it before
        // numbering new fields.
        int i = 0;
        for(CustomField nextCustomField: getCustomFields()){
            nextCustomField.setDisplayOrder(i++);
        }
    }

    public String getCallInScript() {
        return callInScript;
    }

    public void setCallInScript(String callInScript) {
        this.callInScript = callInScript;
    }

    public boolean getShortCodeCompliance() {
        return shortCodeCompliance;
    }

    public void setShortCodeCompliance(boolean shortCodeCompliance) {
        this.shortCodeCompliance = shortCodeCompliance;
    }

    public boolean isReportStatusCallbackThrottle() {
        return reportStatusCallbackThrottle;
    }

    public void setReportStatusCallbackThrottle(boolean reportStatusCallbackThrottle) {
        this.reportStatusCallbackThrottle = reportStatusCallbackThrottle;
    }

    public Long getReportStatusNumberOfCallbacks() {
        // A null field reads as the default of 100.
        return (reportStatusNumberOfCallbacks != null) ? reportStatusNumberOfCallbacks : DEFAULT_NUM_OF_CALLBACKS;
    }

    public void setReportStatusNumberOfCallbacks(Long reportStatusNumberOfCallbacks) {
        this.reportStatusNumberOfCallbacks = (reportStatusNumberOfCallbacks != null) ? reportStatusNumberOfCallbacks : DEFAULT_NUM_OF_CALLBACKS;
    }
    
    

    public String getCallerId() {
        return callerId;
    }

    public void setCallerId(String callerId) {
        this.callerId = callerId;
    }

    @Override
    public String toString() {
        // Assembles the text from string-table entries 3, 2, 4 and 1, placed in front of the name,
        // description, id and defaultCompany values, and ends with a closing brace.
        return strings[3]+ name + '\'' +
                strings[2] + description + '\'' +
                strings[4] + id +
                strings[1] + defaultCompany +
                '}';
    }

    public boolean isTemplate() {
        // The Long constant is unboxed, so this is a numeric comparison that is true only for id
        // 2.
        return (getId() == TEMPLATE_ORG_ID);
    }

    private static final String[] strings;
    static {
        // The table is built once when the class loads, before any instance can use it. Code above
        // reads entries 0 through 6, so it must keep at least seven entries in this order.
        String[] encoded = {"", "", "", "", "", "", ""};
        strings = new String[encoded.length];
        for (int i = 0; i < encoded.length; i++) {
            strings[i] = decode(encoded[i]);
        }
    }

    // Reverses the XOR masking applied to the string table.
    private static String decode(String value) {
        char[] chars = value.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            // The key cycles by position modulo 5, and positions 3 and 4 share the default key. A
            // seven-character value uses the keys for cases 0, 1, 2, default, default, 0, 1.
            switch (i % 5) {
                case 0:
                    key = 15;
                    break;
                case 1:
                    key = 80;
                    break;
                case 2:
                    key = 8;
                    break;
                default:
                    key = 104;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        // Interning returns the canonical String instance for the decoded text.
        return new String(chars).intern();
    }


    /**
     * @return the uuid the organization is known by outside this system (customer configuration, upload and
     *         storage paths); new organizations get a random one
     */
    public UUID getCustomerId() {
        // This value is separate from the numeric id used by isNew, isTemplate and
        // getFileIdentifier.
        return customerId;
    }

    public void setCustomerId(UUID customerId) {
        this.customerId = customerId;
    }
}
