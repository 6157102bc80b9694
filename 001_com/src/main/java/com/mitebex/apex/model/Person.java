package com.mitebex.apex.model;

import com.mitebex.apex.access.AdministrativeGroup;
import com.mitebex.apex.access.AdministrativeGroupPermission;
import com.mitebex.apex.access.Permission;
import com.mitebex.apex.model.location.OrgLDAP;
import com.mitebex.apex.attributes.Attribute;
import com.mitebex.apex.model.devices.DeviceType;
import com.mitebex.apex.model.devices.OrgDeviceName;
import com.mitebex.apex.model.location.OrgLanguage;
import com.mitebex.apex.model.location.OrgTimeZone;
import com.mitebex.apex.model.location.Site;
import com.mitebex.apex.model.messaging.FastAccessScenario;
import com.mitebex.apex.model.messaging.Scenario;
import com.mitebex.apex.model.time.DateRange;
import com.mitebex.apex.model.time.Group;
import com.mitebex.apex.model.vacationReplacements.CoverageVacationReplacement;
import com.mitebex.apex.model.vacationReplacements.GlobalVacationReplacement;
import com.mitebex.apex.model.vacationReplacements.VacationReplacement;
import com.mitebex.foundation.attribute.Validatable;
import com.quabelor.model.content.ContentPerson;
import com.quabelor.revisions.AuditServiceRevisionableChangeCaptureObject;
import com.quabelor.revisions.AuditServiceRevisionableObject;

import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public interface Person extends GroupableRecipient, Validatable, AuditableModelObject, ContentPerson,
		AuditServiceRevisionableObject, AuditServiceRevisionableChangeCaptureObject {

	/**
	 * Returns all owned devices.
	 * 
	 * @return all owned devices
	 */
	Set<Device> getOwnedDevices();

	/**
	 * Returns all owned devices of specified type.
	 * 
	 * @param deviceType
	 *            the device type
	 * @return all owned devices of specified type
	 */
	Set<Device> getOwnedDevices(DeviceType deviceType);

	/**
	 * Returns all owned devices of specified type. If includeInactive is
	 * <code>true</code> the devices should be found in all organizations of the
	 * holding company.
	 * 
	 * @param deviceType
	 *            the device type
	 * @param includeInactive
	 *            should include inactive devices
	 * @return all owned devices of specified type
	 */
	Set<Device> getOwnedDevices(DeviceType deviceType, boolean includeInactive);

	/**
	 * Returns all owned device types.
	 * 
	 * @return all owned device types
	 */
	Collection<DeviceType> getOwnedDeviceTypes();

	/**
	 * Adds a new owned device.
	 * 
	 * @param device
	 *            the new owned device
	 */
	void addOwnedDevice(Device device);

	/**
	 * Removes a new owned device.
	 * 
	 * @param device
	 *            the device to remove
	 */
	void removeOwnedDevice(Device device);
	
	Collection<OrgDeviceName> getOwnedOrgDeviceNames();

	/**
	 * Returns whether or not the person has the given device registered to them.
	 * 
	 * @param device the device to check
	 * 
	 * @return true if the person owns the given device
	 */
	boolean hasOwnedDevice(Device device);
	
	/**
	 * Returns whether or not the person has a device at the specified index 
	 * registered to them.
	 * 
	 * @param deviceIndex the index of the device to check
	 * 
	 * @return true if the person owns a device at the specified index
	 */
	boolean hasOwnedDevice(int deviceIndex);

	/**
	 * Returns whether or not the person is in active site s.
	 * 
	 * @return whether or not the person is in active site s
	 */
	boolean isInActiveSite();

	/**
	 * Returns whether or not the person is in active organization.
	 * 
	 * @return whether or not the person is in active organization
	 */
	boolean isInActiveOrganization();

	/**
	 * Returns whether or not the person is in assigned organization.
	 * 
	 * @return whether or not the person is in assigned organization
	 */
	boolean isInAssignedOrganization();

	/**
	 * Returns whether or not the person is in maintenance organization.
	 * 
	 * @return whether or not the person is in maintenance organization
	 */
	boolean isInMaintenanceOrganization();

	/**
	 * Returns whether or not the person is in test organization.
	 * 
	 * @return whether or not the person is in test organization
	 */
	boolean isInTestOrganization();

	/**
	 * Returns whether or not the person is in terminated organization.
	 * 
	 * @return whether or not the person is in terminated organization
	 */
	boolean isInTerminatedOrganization();

	/**
	 * Get owned device with specified name. Associated Site is owner's current
	 * site.
	 * 
	 * @param deviceName
	 *            The name of the device
	 * @return The Device that matches name and site
	 */
	Device getOwnedDevice(String deviceName);

	/**
	 * Get owned device ids from device id
	 * 
	 * @return List of device ids
	 */
	List<Long> getOwnedDeviceIds();

	List<String> getOwnedDeviceNames();
	/**
	 * Get an ordered list of the owned devices.
	 * @return The ordered list
	 */
	List<Device> getOrderedOwnedDevices();

	/**
	 * Get an owned device by its ID.
	 * 
	 * @param deviceId
	 * @return the device
	 */
	Device getOwnedDeviceById(long deviceId);

	/**
	 * Gets the next unused sequence number for devices. That is, the return
	 * value will be one greater than the greatest sequence number for owned
	 * devices.
	 * 
	 * @return one greater than the greated sequence
	 */
	int getNextDeviceSequenceNumber();

	/**
	 * Returns the web credential type of this person
	 * 
	 * @return The credential type
	 */
	CredentialType getWebCredentialType();

	/**
	 * Returns true if this person's web credential has expired.
	 * 
	 * @return If expired
	 */
	boolean hasCredentialExpired();

	/**
	 * The person's web credential expires.
	 */
	void expireCredentials();
	
	/**
	 * The person's web credential expires for consecutive failures.
	 */
	void expireCredentials(boolean expireCredentialsForConsecutiveFailures);

	/**
	 * Returns how many days until this person's web credential expires
	 * 
	 * @return How many days until expiration
	 */
	long getDaysUntilCredentialExpires();

	/**
	 * Returns how many days until this person's web credential expires
	 * 
	 * @return How many days until expiration
	 */
	long daysUntilCredentialExpires();

	/**
	 * Returns a collection of the persons historical credentials
	 * 
	 * @return The historical credentials
	 */
	Set<HistoricalCredential> getHistoricalCredentials();

	/**
	 * Sets the web credential type of this person
	 * 
	 * @param webCredentialType
	 *            The type of credential
	 */
	void setWebCredentialType(CredentialType webCredentialType);

	/**
	 * Returns true if this person is authenticated
	 * 
	 * @return If authenticated
	 */
	boolean isAuthenticated();

	/**
	 * Sets the authenticated flag for this person
	 * 
	 * @param authenticated
	 *            The authentication flag
	 */
	void setAuthenticated(boolean authenticated);
	/**
	 * Returns true if this person has the specified permission
	 * 
	 * @param permission The permission
	 *            to check for
	 *            
	 * @return true if has the permission
	 */
	boolean hasPermission(String permission);
	/**
	 * Returns true if this person has the specified role
	 * 
	 * @param role The role to check for
	 *            
	 * @return true if has the requested role
	 */
	boolean hasRole(String role);
	/**
	 * Returns true if this person has the specified role
	 * 
	 * @param role The role to check for
	 *            
	 * @return true if has the requested role
	 */
	boolean containRole(String role);
	/**
	 * Returns true if this is a SAML only user
	 * 
	 * @return true if is SAML only user
	 */
	boolean isSamlOnlyUser();
	/**
	 * Returns true if SAML user is also a Native user
	 * 
	 * @return true if is also a Native user
	 */
	boolean isSamlAndNativeUser();
	/**
	 * Returns the SAML name identifier for the saml user
	 * 
	 * @return the SAML name identifier
	 */
	String getSamlNameIdentifier();

	/**
	 * Returns the session based Site for this person
	 * 
	 */
	Site getCurrentSite();

	/**
	 * Returns the session based Site ID for this person
	 * 
	 */
	long getCurrentSiteId();

	/**
	 * Sets the session based site for this person
	 * 
	 */
	void setCurrentSite(Site currentSite);

	/**
	 * Sets the first name
	 */
	void setFirstName(String firstName);

	/**
	 * Returns the full name
	 * @return formatted name
	 */
	String getFullName();
	
	/**
	 * Returns the short display name
	 * @return formatted short display name
	 */
	String getShortDisplayName();

	/**
	 * Sets the last name
	 */
	void setLastName(String lastName);

	/**
	 * Returns the Preferred Language for this person
	 * 
	 */
	OrgLanguage getPreferredLanguage();

	/**
	 * Returns the Preferred Language id for this person
	 * 
	 */
	long getPreferredLanguageId();

	/**
	 * If person has preferred language set.
	 * 
	 */
	boolean hasPreferredLanguage();

	/**
	 * Sets the preferredLanguage for this person
	 * 
	 * @param preferredLanguage
	 *            The language
	 */
	void setPreferredLanguage(OrgLanguage preferredLanguage);

	/**
	 * Returns the Preferred Timezone for this person
	 * 
	 */
	OrgTimeZone getPreferredTimezone();

	/**
	 * Returns the Alternate Timezone for this person
	 * 
	 */
	OrgTimeZone getAlternateTimezone();

	/**
	 * Returns the Preferred Timezone id for this person
	 * 
	 */
	long getPreferredTimezoneId();

	/**
	 * Returns if the Preferred Timezone has been set for this person
	 * 
	 */
	boolean hasPreferredTimezone();

	/**
	 * Changes the Preferred Timezone for this person
	 * 
	 */
	void setPreferredTimezone(OrgTimeZone preferredTimezone);

	/**
	 * Updates the time zone for the user and rolls their daily and weekly
	 * quiet hours preferences into their new time zone.
	 * 
	 * @param timeZone
	 *            the time zone
	 */
	void changePreferredTimeZone(OrgTimeZone timeZone);

	/**
	 * Returns the recorded name
	 * 
	 */
	String getRecordedName();

	/**
	 * Returns the web login of this person
	 * 
	 */
	String getWebLogin();

	/**
	 * Sets the recordedName for this person
	 * 
	 */
	void setRecordedName(String recordedName);

	/**
	 * Sets the webLogin for this person
	 * 
	 */
	void setWebLogin(String webLogin);

	/**
	 * Returns the weblogin in lower case of this person
	 * 
	 */
	String getLowerWebLogin();

	/**
	 * Sets the lower case weblogin for this person
	 * 
	 */
	void setLowerWebLogin(String lowerWebLogin);

	/**
	 * Returns the web password, encrypted, of this person
	 * 
	 */
	String getWebPassword();

	/**
	 * Encrypts and sets the webPassword for this person
	 * 
	 */
	void setWebPassword(String webPassword);

	/**
	 * Returns the date of the last password update, remembered for user to
	 * change period.
	 * 
	 */
	Date getWebPasswordChange();

	/**
	 * Sets the date of the last password update, remembered for user to change
	 * period.
	 * 
	 */
	void setWebPasswordChange(Date webPasswordChange);

	/**
	 * Returns the phone login login
	 * 
	 */
	String getPhoneLogin();

	/**
	 * Sets the phoneLogin for this person
	 * 
	 */
	void setPhoneLogin(String phoneLogin);

	/**
	 * Returns the phone login password
	 * 
	 */
	String getPhonePassword();

	/**
	 * Encrypts and sets the phonePassword for this person
	 * 
	 */
	void setPhonePassword(String phonePassword);

	/**
	 * Returns the status
	 * 
	 */
	Status getStatus();

	/**
	 * Sets the status for this person
	 * 
	 */
	void setStatus(Status status);

	/**
	 * Returns if the person has mobile access
	 * 
	 */
	boolean getHasMobileAccess();

	/**
	 * Sets if the person has Mobile access
	 * 
	 */
	void setHasMobileAccess(boolean hasMobileAccess);

	/**
	 * Returns the administrative groups of this person
	 * 
	 */
	Set<AdministrativeGroup> getAdministrativeGroups();
	
	Collection<AdministrativeGroup> getAdminAdministrativeGroups();

	/**
	 * Returns the set of admin groups that current user can see
	 * 
	 */
	Set<AdministrativeGroup> getViewableAdministrativeGroups();

	/**
	 * Returns an iterator over all administrative groups
	 * 
	 * @return the administrative groups iterator
	 */
	Iterator<AdministrativeGroup> getAdministrativeGroupsIterator();

	/**
	 * Sets the administrative groups of this person
	 * 
	 */
	void setAdministrativeGroups(Set<AdministrativeGroup> administrativeGroups);

	/**
	 * Adds an administrative group
	 * 
	 * @param administrativeGroup
	 */
	void addAdministrativeGroup(AdministrativeGroup administrativeGroup);

	/**
	 * Returns a set of admin groups with the specified permission
	 * 
	 * @param permission
	 *            the admin group permission value
	 * @return the set of admin groups having the specified permission.
	 */
	Set<AdministrativeGroup> getTargetAdminGroupsForPermission(String permission);

	/**
	 * Adds all administrative groups
	 * 
	 * @param collection
	 */
	void addAllAdministrativeGroups(Collection<AdministrativeGroup> collection);

	/**
	 * Removes an administrative group
	 * 
	 * @param administrativeGroup
	 */
	void removeAdministrativeGroup(AdministrativeGroup administrativeGroup);
	void removeAdministrativeGroup(long administrativeGroupId);

	/**
	 * Returns whether the person has the given admin group
	 * 
	 * @param administrativeGroup
	 *            The admin group
	 */
	boolean hasAdministrativeGroup(AdministrativeGroup administrativeGroup);

	void moveDeviceUp(long deviceId);

	void moveDeviceDown(long deviceId);

	void moveDeviceFirst(long deviceId);

	void moveDeviceLast(long deviceId);

	/**
	 * Determine whether person is active.
	 * 
	 * @return the person's active state.
	 */
	boolean isActive();
	boolean isNew();

	List<Permission> getPermissions();

	boolean isAuthorizedToSeeDeviceDetailsOf(Person person);

	boolean hasAdminGroupPermission(AdministrativeGroup adminGroup, AdministrativeGroupPermission permission);

	boolean hasUseAdminGroupPermission(Person person);

	boolean hasViewAdminGroupPermission(Person person);

	boolean hasEditAdminGroupPermission(Person person);

	boolean hasDeleteAdminGroupPermission(Person person);

	boolean hasManageSubscriptionsAdminGroupPermission(AdministrativeGroup ag);

	/**
	 * Mirror method, for each person in recipients return the actual person if
	 * on vacation, else just the person
	 * 
	 * @param date
	 *            The date to check for vacation replacements for
	 * @param recipients
	 *            The people to check
	 * @return The recipients after expanding for those on vacation
	 */
	Set<Person> getActualRecipients(Date date, Set<Person> recipients);

	/**
	 * Vacation replacements for this person where this is the source Set of
	 * replacements of which this is the target
	 */
	Set<VacationReplacement> getVacationReplacements();

	Set<GlobalVacationReplacement> getGlobalVacationReplacements();

	Set<CoverageVacationReplacement> getCoverageVacationReplacements();

	boolean removeVacationReplacement(VacationReplacement persons);

	/**
	 * Removes the given replacement if this person is the target.
	 * 
	 * @param persons
	 *            The replacement to remove
	 * @return If a replacement was removed
	 */
	boolean removeTargetVacationReplacement(VacationReplacement persons);

	boolean isMergedAccount();

	boolean isCompanyAdmin();

	boolean isSuperAdmin();

	boolean isSupportUser();

	boolean isDeveloper();

	boolean canEditSupervisors();

	boolean isUser();

	void addVacationReplacement(VacationReplacement replacement);

	GlobalVacationReplacement getGlobalVacationReplacement(long vacationReplacementId);

	CoverageVacationReplacement getCoverageVacationReplacement(long vacationReplacementId);

	GlobalVacationReplacement getGlobalVacationReplacement(String targetUserName);

	void addFavouritePerson(Person favourite);

	void addFavouritePersons(Collection<Person> favourites);

	void addFavouriteCoverage(Group favourite);

	void addFavouriteCoverages(Collection<Group> favourites);

	List<Person> getFavouritePersons();

	int getFavoritePersonCount();

	Person getFavouritePerson(Long id);

	List<Group> getFavouriteCoverages();

	/**
	 * Adds a new attribute to the attribute List.
	 * 
	 */
	void addCustomAttribute(Attribute attributeItem);

	/**
	 * Sets the Collection of custom attribute.
	 * 
	 */
	void setCustomAttributes(Collection<Attribute> attributes);

	/**
	 * Removes the attribute item from the person.
	 * 
	 */
	void removeCustomAttribute(Attribute attributeItem);

	/**
	 * Returns a Collection of all attributes for this person.
	 * 
	 * @return Collection
	 */
	Collection<Attribute> getCustomAttributes();

	/**
	 * Gets the String value of the custom field value represented by the passed
	 * in field name.
	 * 
	 * @param fieldId
	 * @return the String value of the CustomValue represented by the passed in
	 *         field name or null if there is no such CustomValue.
	 */
	String getCustomValueForFieldId(long fieldId);

	/**
	 * Gets the custom value for the field sebject to passed in field id.<br>
	 * Use only for O/R work, normally one should use the getCustomValue(String)
	 * method.
	 * 
	 */
	CustomValue getCustomValueObjectForFieldId(long fieldId);

	/**
	 * Returns true if a custom value exists for the field subject to passed in
	 * field id, otherwise false.
	 * 
	 */
	boolean containsCustomFieldValue(long fieldId);

	/**
	 * For O/R work only. Use the setCustomValueFor(..) by name approach when
	 * trying to assign value for your custom attribute.
	 * 
	 * @param customValue
	 */
	void addCustomValue(CustomValue customValue);

	void removeCustomValueForFieldId(long fieldId);

	void clearAllCustomValues();

	Map<Long, CustomValue> getCustomValueMap();

	/**
	 * Adds a new coverage group to the group list
	 * 
	 */
	void addCoverageSupervised(Group coverageSupervised);

	/**
	 * Removes a coverage group from the group list
	 * 
	 */
	void removeCoverageSupervised(Group coverageSupervised);

	/**
	 * @return Whether or not the person supervises the given coverage
	 */
	boolean hasCoverageSupervised(Group coverageSupervised);

	/**
	 * return the Set of groups this person supervises
	 */
	Set<Group> getCoveragesSupervised();

	/**
	 * set the Set of groups this person supervises
	 */
	void setCoveragesSupervised(Set<Group> coveragesSupervised);

	/**
	 * update the Set of Dynamic Teams this person supervises
	 */
	void addDynamicTeamSupervised(DynamicTeam dynamicTeamSupervised);

	/**
	 * Removes a dynamic team from the group list
	 */
	void removeDynamicTeamSupervised(DynamicTeam dynamicTeamSupervised);

	/**
	 * @return Whether or not the person supervises the given dynamic team
	 */
	boolean hasDynamicTeamSupervised(DynamicTeam dynamicTeamSupervised);

	/**
	 * return the Set of dynamic team this person supervises
	 */
	Set<DynamicTeam> getDynamicTeamsSupervised();

	/**
	 * set the Set of dynamic team this person supervises
	 */
	void setDynamicTeamsSupervised(Set<DynamicTeam> dynamicTeamsSupervised);
	
	/**
	 * add a person to the individual-supervisor-relationships this person supervises
	 */
	void addPersonsSupervised(Person personSupervised);
	
	/**
	 * remove a person from the individual-supervisor-relationships this person supervises
	 */
	void removeSupervisedPerson(Person personSupervised);
	
	/**
	 * return the Set of individual-supervisor-relationships this person supervises
	 */
	Set<Person> getPersonsSupervised();
	
	/**
	 * set the Set of individual-supervisor-relationships this person supervises
	 */
	void setPersonsSupervised(Set<Person> personsSupervised);

	/**
	 * return the Set of Person objects this Person instance is
	 * supervised by
	 */
	Set<Person> getSupervisors();
	
	/**
	 * set the Set of Person objects this Person instance is
	 * supervised by
	 */
	void setSupervisors(Set<Person> supervisors);

	/**
	 * add a supervisor to this person. i.e. its an occurence of individual supervision
	 */
	void addSupervisor(Person supervisor);
	
	/**
	 * add supervisors to this person. i.e. its an occurence of individual supervision
	 */
	void addSupervisors(Collection<Person> supervisors);
	
	/**
	 * remove a supervisor from this person. i.e. remove an occurence of individual supervision
	 */
	void removeSupervisor(Person supervisor);
	
	/**
	 * remove supervisors from this person. i.e. remove an occurence of individual supervision
	 */
	void removeSupervisors(Collection<Person> supervisors);
	
	/**
	 * checks to see if this person is individually supervised by the specified person
	 */
	boolean hasSupervisor(Person supervisor);

	boolean isSupervisor(Person person);

	/**
	 * Returns the set of users to which this person is a Proxy User
	 */
	Set<Person> getProxyUsers();

	/**
	 * Sets the set of users to which this person is a Proxy User
	 */
	void setProxyUsers(Set<Person> proxyUsers);

	/**
	 * Adds the user to whom this person will become a Proxy User
	 */
	void addProxyUsers(Person proxyUser);
	/**
	 * remove the user to whom this person will become a Proxy User
	 */
	void removeProxyUsers(Person proxyUser);

	/**
	 * Returns the set of users to which this person is a Mapped User
	 */
	Set<Person> getMappedUsers();

	/**
	 * Sets the set of users to which this person is a Mapped User
	 */
	void setMappedUsers(Set<Person> mappedUsers);

	/**
	 * Sets this collection of users to which this person is a Mapped User
	 */
	void setMappedUsersList(Collection<Person> mappedUsers);

	/**
	 * Adds a user to whom this person will be a Mapped User
	 */
	void addMappedUser(Person mappedUser);

	/**
	 * Adds all users to whom this person will be a Mapped User
	 */
	void addMappedUsers(Collection<Person> persons);

	/**
	 * Removes the specified user to whom this person will be a Mapped User
	 */
	void removeMappedUser(Person mappedAccount);

	/**
	 * Removes all mapped users of this person based on the passed in user id's
	 */
	void removeMappedUsers(Collection<Person> persons);
	void removeMappedUserByIndex(int mappedAccountIndex);

	/**
	 * Removes all mapped users of this person based on the passed in user id's
	 */
	void removeMappedUsersByIndex(Collection<String> mappedAccountIndexes);
	
	/**
	 * Determines if this person is a proxy user for the given person.
	 */
	boolean hasProxyUser(Person personIn);

	/**
	 * Returns a boolean if Person is a MappedUser
	 */
	boolean isMappedUser();

	/**
	 * Checks if this is a proxy account
	 */
	boolean isNoAccessUser();
	
	/**
	 * Checks if this is a rest webservice user account
	 * 
	 * @return whether the user had xmapi rest permission
	 */
	boolean isRestWebServiceUser();
	void setSupervisorList(Collection<Person> supervisorCollection);
	WebCredential getWebCredential();

	/**
	 * Sets the credential for the user
	 * 
	 * @param webCredential
	 */
	void setWebCredential(WebCredential webCredential);
	PhoneCredential getPhoneCredential();
	void ensureCredentials();

	/**
	 * Checks whether the given supervisor can supervise this person. Does not
	 * check the hibernate layer for whether or not the given supervisor "exists"
	 * 
	 * @param supervisor
	 * @return whether supervisor can supervise
	 */
	SupervisorCheckResult isValidSupervisor(Person supervisor);

	/**
	 * Checks if this person would normally be able to be supervised by
	 * another user.
	 * 
	 * @return Whether this person would be able to have supervisors.
	 */
	boolean hasSupervisorPermission();

	void removeAssociations();

	boolean updateAdministrativeGroups(Collection<AdministrativeGroup> administrativeGroups);

	void initializePhoneCredential();

	void initializeWebCredential();

	/**
	 * Has vac replacements for this date. If second arg (dateRange) provided Checks if it's
	 * a GVR or CVR using the date range.
	 * 
	 * @param date The date to query
	 * @return If any vacation replacements exist for this date
	 */
	boolean hasVacationReplacements(Date date);
	boolean hasVacationReplacements(DateRange dateRange);

	Set<VacationReplacement> getVacationReplacements(DateRange dateRange);
	Set<VacationReplacement> getTargetVacationReplacements();
	/**
	 * Gets the target vacation replacements for this person.
	 * dateRange (optional) is to determine if it's a GVR or CVR.
	 * @param dateRange
	 * @return The target vacation replacements for this person.
	 */

	Set<VacationReplacement> getTargetVacationReplacements(DateRange dateRange);

	/**
	 * @return Returns a set of fastAccessScenario
	 */
	Set<FastAccessScenario> getFastAccessScenarios();

	/**
	 * @param fastAccessScenarios
	 *            The fastAccessScenarios to set.
	 */
	void setFastAccessScenarios(Set<FastAccessScenario> fastAccessScenarios);

	/**
	 * @param fastAccessScenarios
	 */
	void setModifiedFastAccessScenarios(Set<FastAccessScenario> fastAccessScenarios);

	/**
	 * Adds an existing scenario to the users fast access scenarios
	 * 
	 * @param fastAccessScenario
	 *            The scenario to add
	 */
	void addFastAccessScenario(FastAccessScenario fastAccessScenario);

	/**
	 * Adds an existing scenario to the users fast access scenarios
	 * 
	 * @param scenario
	 *            The scenario to add
	 */
	void addFastAccessScenario(int fastAccessIndex, Scenario scenario);

	boolean hasFastAccessScenario(int fastAccessIndex);
	boolean hasFastAccessScenario(FastAccessScenario fastAccessScenario);
	boolean hasFastAccessScenario(int fastAccessIndex, Scenario scenario);

	/**
	 * @param fastAccessScenario
	 *            The fastAccessScenario to remove from the set
	 */
	void removeFastAccessScenario(FastAccessScenario fastAccessScenario);

	void removeFavouritePerson(Person favourite);

	void removeFavouriteCoverage(Group favourite);

	boolean isWebCredentialModified();

	boolean isPhoneCredentialModified();

	void clearCredentialsModified();

	boolean updateAdministrativeGroups(Collection<AdministrativeGroup> administrativeGroups, boolean doNotRemoveAdmin,
			boolean shouldUseComparator);

	/**
	 * Returns the replacement for this person
	 * 
	 */
	Person getReplacement();

	/**
	 * Sets the replacement for this person
	 * 
	 */
	void setReplacement(Person replacement);

	/**
	 * Returns the date of last login of person, can be null if never logged in.
	 * 
	 */
	Date getLastLogin();

	/**
	 * Sets the the overall date of last login of person.
	 * 
	 */
	void setLastLogin(Date lastLogin);

	Date getCreatedDate();

	void updateLastLogin();

	/**
	 * Returns the date that this person was locked out
	 * 
	 */
	Date getLockOutTime();

	/**
	 * Sets the date this person was locked out.
	 * 
	 * @param lockOutTime
	 *            The date a person was locked out
	 */
	void setLockOutTime(Date lockOutTime);

	/**
	 * Updates the date this person was locked out to now
	 */
	void updateLockOutTime();

	/**
	 * Returns the lockOutCounter
	 * 
	 */
	int getLockOutCounter();

	/**
	 * Sets the lockOutCounter.
	 * 
	 * @param lockOutCounter
	 */
	void setLockOutCounter(int lockOutCounter);

	/**
	 * Returns true if the user is locked out.
	 */
	boolean isLockedOut();

	/**
	 * Sets lockOutTime to null and lockOutCounter to zero
	 */
	void resetLockedOut();

	/**
	 * Creates a display of the list of administrative groups.
	 * 
	 * @return A string of the administrative groups.
	 */
	String createAdministrativeGroupsDisplayString();

	public enum SupervisorCheckResult {
		/**
		 * Given supervisor has no permission to supervise
		 */
		SUPERVISOR_HAS_NO_PERMISSION,

		/**
		 * Given supervisor is not in same company
		 */
		SUPERVISOR_IS_NOT_IN_SAME_COMPANY,

		/**
		 * Given supervisor is null
		 */
		SUPERVISOR_IS_NULL,

		/**
		 * Given supervisor is same as user
		 */
		SUPERVISOR_CANNOT_BE_THE_SAME_USER,

		/**
		 * Given supervisor is valid
		 */
		SUPERVISOR_IS_VALID
	}

	/**
	 * Sets the api access token
	 * */
	void setAPIAccessToken(String apiAccessToken);

	/**
	 * @return Gets the api access token
	 * */
	String getAPIAccessToken();
	/**
	 * Returns true if the user has COMM_API_admin Permission.
	 * They may have other permissions as well.
	 */
	boolean isCommApiAdministrator();

	/**
	 * Returns true only if the user has COMM_API_admin Permission and
	 * no other permissions.
	 */
	boolean isOnlyCommApiAdministrator();

	OrgLDAP getLDAP();

	void setWebPassword(String webPassword, boolean encrypt);

	void setPhonePassword(String phonePassword, boolean encrypt);

	void addOwnedTeamTemplate(TeamTemplate template);

	void removeOwnedTeamTemplate(TeamTemplate template);

	boolean hasOwnedTeamTemplate(TeamTemplate team);

	Set<TeamTemplate> getOwnedTeamTemplates();

	boolean validateLDAP(String login, String password);

	Set<TeamTemplate> getTeamTemplateMemberships();

	void setTeamTemplateMemberships(Set<TeamTemplate> teamTemplateMemberships);
	
}
