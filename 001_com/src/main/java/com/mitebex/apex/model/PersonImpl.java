package com.mitebex.apex.model;

import com.mitebex.apex.access.AdministrativeGroup;
import com.mitebex.apex.access.AdministrativeGroupPermission;
import com.mitebex.apex.access.Permission;
import com.quabelor.security.permission.PermissionConstants;
import com.mitebex.apex.attributes.Attribute;
import com.mitebex.apex.exceptions.AlarmPointCouldNotAddException;
import com.mitebex.apex.exceptions.AlarmPointCouldNotRemoveException;
import com.mitebex.apex.exceptions.AlarmPointIncompleteInitializationException;
import com.mitebex.apex.exceptions.AlarmPointInvalidDataException;
import com.mitebex.apex.exceptions.AlarmPointNotFoundException;
import com.mitebex.apex.model.devices.DeviceSequenceComparator;
import com.mitebex.apex.model.devices.DeviceType;
import com.mitebex.apex.model.devices.OrgDeviceName;
import com.mitebex.apex.model.location.OrgLDAP;
import com.mitebex.apex.model.location.OrgLanguage;
import com.mitebex.apex.model.location.OrgPasswordPolicy;
import com.mitebex.apex.model.location.OrgTimeZone;
import com.mitebex.apex.model.location.Organization;
import com.mitebex.apex.model.location.Site;
import com.mitebex.apex.model.messaging.FastAccessScenario;
import com.mitebex.apex.model.messaging.FastAccessScenarioImpl;
import com.mitebex.apex.model.messaging.Scenario;
import com.mitebex.apex.model.time.DateRange;
import com.mitebex.apex.model.time.FavouriteCoverage;
import com.mitebex.apex.model.time.Group;
import com.mitebex.apex.model.vacationReplacements.CoverageVacationReplacement;
import com.mitebex.apex.model.vacationReplacements.GlobalVacationReplacement;
import com.mitebex.apex.model.vacationReplacements.VacationReplacement;
import com.mitebex.apex.services.view.AccessService;
import com.mitebex.apex.services.view.PersonService;
import com.mitebex.foundation.log.LogProxy;
import com.mitebex.foundation.utility.StringUtility;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.joda.time.DateTime;
import org.joda.time.Days;
import org.springframework.beans.factory.annotation.Configurable;

@Configurable("personImpl")
public class PersonImpl extends GroupableRecipientImpl implements Person {

	private static final long serialVersionUID = -413700485773920256L;

	private String firstName;

	private String lastName;

	private String recordedName;

	private WebCredential webCredential;

	private PhoneCredential phoneCredential;

	private Site currentSite;

	private OrgLanguage preferredLanguage;

	private OrgTimeZone preferredTimezone;

	private Set<Device> ownedDevices = new HashSet<Device>();

	private Set<AdministrativeGroup> adminGroups;

	private boolean authenticated = false;

	private boolean hasMobileAccess = false;

	private Status status = Status.ACTIVE;

	private Set<VacationReplacement> sourceVacationReplacements; // List of vacations they will be on

	private Set<VacationReplacement> targetVacationReplacements; // List of vacations that are covered by them. (They
	// are in the replacement field of these)

	private List<FavouritePerson> actualFavouritePersons;

	private List<FavouriteCoverage> actualFavouriteCoverages;

	private Collection<Attribute> customAttributes;

	private Map<Long, CustomValue> customValueMap;

	private Set<Group> coveragesSupervised; // Each person should supervise 0-n groups.

	private Set<DynamicTeam> dynamicTeamsSupervised; // Userless groups that the person supervises.

	private Set<TeamTemplate> ownedTeamTemplates;

	private Set<TeamTemplate> teamTemplateMemberships;

	private Set<Person> favouriteMemberships;

	private Set<FastAccessScenario> fastAccessScenarios;

	private static int MAX_FAVOURITE_PERSONS = 20;

	private static int MAX_FAVOURITE_COVERAGES = 20;

	private Set<Person> supervisors;

	private Set<Person> personsSupervised; // converse of supervisors

	private Set<Person> mappedUsers;

	private Set<Person> proxyUsers; // converse of map users

	private transient Person replacement;

	private Long webUpdated; // Optimistic lock marker for the web UI.

	private Date lastLogin;

	private Date createdDate = new Date();

	private String apiAccessToken;

	private Date lockOutTime;

	private int lockOutCounter = 0;

	private AccessService accessService;

	private PersonService personService;

	/**
	 * group supervisor permission.
	 */
	private static final String GROUP_SUPERVISOR_PERMISSION;
	/**
	 * person supervisor permission.
	 */
	private static final String PERSON_SUPERVISOR_PERMISSION;

	private static final String[] STRINGS;

	static {
		GROUP_SUPERVISOR_PERMISSION = decode("");
		PERSON_SUPERVISOR_PERMISSION = decode("");
		final String[] strings = new String[10];
		strings[0] = decode("");
		strings[1] = decode("");
		strings[2] = decode("");
		strings[3] = decode("");
		strings[4] = decode("");
		strings[5] = decode("");
		strings[6] = decode("");
		strings[7] = decode("");
		strings[8] = decode("");
		strings[9] = decode("");
		STRINGS = strings;
	}

	/**
	 * Reverses the XOR obfuscation applied to the string constants.
	 */
	private static String decode(String encoded) {
		final char[] chars = encoded.toCharArray();
		for (int index = 0; index < chars.length; index++) {
			final int key;
			switch (index % 5) {
				case 0:
					key = 96;
					break;
				case 1:
					key = 88;
					break;
				case 2:
					key = 109;
					break;
				case 3:
					key = 38;
					break;
				default:
					key = 116;
					break;
			}
			chars[index] = (char) (chars[index] ^ key);
		}
		return new String(chars).intern();
	}

	public PersonImpl() {
		super();
		setCategory(RecipientCategory.PERSON);
	}

	public PersonImpl(final Person supervisor) {
		super();
		setCurrentSite(supervisor.getCurrentSite());
		setPreferredLanguage(getCurrentSite().getLanguage());
		setPreferredTimezone(getCurrentSite().getTimezone());
		setOrganization(supervisor.getOrganization());
		setCategory(RecipientCategory.PERSON);
		if (supervisor.hasPermission(PERSON_SUPERVISOR_PERMISSION)) {
			addSupervisor(supervisor);
		}
	}

	public PersonImpl(final Person copyableData, boolean inactiveCopy) {
		super();
		setCurrentSite(copyableData.getCurrentSite());
		setPreferredLanguage(getCurrentSite().getLanguage());
		setPreferredTimezone(getCurrentSite().getTimezone());
		setOrganization(copyableData.getOrganization());
		setCategory(RecipientCategory.PERSON);
		for (AdministrativeGroup adminGroup : copyableData.getAdminAdministrativeGroups()) {
			addAdministrativeGroup(adminGroup);
		}
	}

	/**
	 * Adds an owned Device to this Person's owned device collection. @param ownedDevice the device being added
	 *
	 * @throws AlarmPointCouldNotAddException when the device is already on this Person's device list.
	 */
	public void addOwnedDevice(Device ownedDevice) {
		ensureValidParameter(ownedDevice);
		if (hasOwnedDevice(ownedDevice)) {
			throw new AlarmPointCouldNotAddException(logString(LogMessages.INVALID_DEV_ID, ownedDevice.getId()));
		}

		getOwnedDevices().add(ownedDevice);
	}

	/**
	 * Removes the device that is passed in from this Person's owned devices. @param ownedDevice the valid device to
	 * remove
	 *
	 * @throws AlarmPointCouldNotRemoveException when the device is null or is not on the list of this person's owned
	 *   devices
	 */
	public void removeOwnedDevice(Device ownedDevice) {
		if (ownedDevice == null) {
			throw new AlarmPointCouldNotRemoveException(logString(LogMessages.INVALID_DEV_REMOVE));
		}
		if (!hasOwnedDevice(ownedDevice)) {
			throw new AlarmPointCouldNotRemoveException(logString(LogMessages.INVALID_DEV_NAME, ownedDevice.getTargetName()));
		}
		getOwnedDevices().remove(ownedDevice);
	}

	/**
	 * Checks whether this person owns the device being passed in. @param ownedDevice the device to check for
	 *
	 * @return true when the device is found owned by this Person.
	 *
	 * @throws AlarmPointNotFoundException when the device being sought is null
	 */
	public boolean hasOwnedDevice(Device ownedDevice) {
		if (ownedDevice == null) {
			throw new AlarmPointNotFoundException(logString(LogMessages.INVALID_DEV_SECH));
		}
		return getOwnedDevices().contains(ownedDevice);
	}

	/**
	 * Convenience method to get the status of this user's Site. @return true when the site exists and is active
	 */
	public boolean isInActiveSite() {
		return getCurrentSite() != null && getCurrentSite().isActive();
	}

	/**
	 * Convenience method to get the status of this user's Organization. @return true when the Organization's status is
	 * ACTIVE
	 */
	public boolean isInActiveOrganization() {
		return getOrganization().isActive();
	}

	/**
	 * Returns whether this recipient belongs to an active assigned organization
	 *
	 * @return
	 */
	@Override
	public boolean isInAssignedOrganization() {
		return getOrganization().isAssigned();
	}

	/**
	 * Returns whether this recipient belongs to an maintenace organization
	 *
	 * @return
	 */
	@Override
	public boolean isInMaintenanceOrganization() {
		return getOrganization().isMaintenace();
	}

	/**
	 * Returns whether this recipient belongs to an active test organization
	 *
	 * @return
	 */
	@Override
	public boolean isInTestOrganization() {
		return getOrganization().isTest();
	}

	/**
	 * Returns whether this recipient belongs to an terminated organization or marked as deleted (not yet reclaim and
	 * delete).
	 *
	 * @return
	 */
	@Override
	public boolean isInTerminatedOrganization() {
		return getOrganization().isTerminated() || getOrganization().isDeleted();
	}

	/**
	 * Returns a device with the passed-in notification target name. @param deviceNTN the notification target name to
	 * find a match for @return the valid device if a match is found, or null if nothing is found
	 */
	public Device getOwnedDevice(String deviceNTN) {
		for (Device ownedDevice : getOwnedDevices()) {
			if (ownedDevice.getNotificationTargetName().equals(deviceNTN)) {
				return ownedDevice;
			}
		}
		return null;
	}

	/**
	 * Checks whether this person owns a device with the given ID. @param deviceID the device ID to look for @return
	 * true when the device for the passed-in ID is found
	 */
	public boolean hasOwnedDevice(int deviceID) {
		Set<Device> devices = getOwnedDevices();
		if (devices == null) {
			throw new AlarmPointCouldNotRemoveException(logString(LogMessages.INVALID_DEVL_REMOVE));
		}
		for (Device dev : devices) {
			if (dev != null) {
				if (dev.getId() == deviceID) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Maps through all the owned devices of this user to make a List of IDs. @return List<Long> List of Device ID's
	 * for this user.
	 */
	public List<Long> getOwnedDeviceIds() {
		Set<Device> devices = getOwnedDevices();

		final List<Long> results = new ArrayList<Long>();
		for (Device dev : devices) {
			if (dev != null) {
				results.add(dev.getId());
			}
		}
		return results;
	}

	/**
	 * Maps through all the owned devices of this user to make a List of Device Names. @return List<String> List of
	 * Device Names for this user
	 */
	public List<String> getOwnedDeviceNames() {
		Set<Device> devices = getOwnedDevices();

		final List<String> results = new ArrayList<String>();
		for (Device dev : devices) {
			if (dev != null) {
				if (dev.getName() != null) {
					results.add(dev.getName());
				}
			}
		}
		return results;
	}

	/**
	 * Maps through all the owned devices of this user to make Collection of OrgDeviceName objects.
	 *
	 * @return {@link Collection}<{@link OrgDeviceName}> List of Device Names for this user
	 */
	@Override
	public Collection<OrgDeviceName> getOwnedOrgDeviceNames() {
		final Collection<OrgDeviceName> results = new TreeSet<OrgDeviceName>();
		for (final Device dev : getOwnedDevices()) {
			if (dev != null) {
				if (dev.getDeviceName() != null) {
					results.add(dev.getDeviceName());
				}
			}
		}
		return results;
	}

	@Override
	public List<Device> getOrderedOwnedDevices() {
		Set<Device> owndDevs = getOwnedDevices();
		List<Device> devs = new ArrayList<Device>();
		devs.addAll(owndDevs);
		Collections.sort(devs, new DeviceSequenceComparator());
		// Renumber the sequences to match the sorted order.
		int loop = 0;
		for (Device device : devs) {
			device.setSequence(loop);
			loop++;
		}
		return devs;
	}

	/**
	 * @return the next highest sequence number to be used for this Person's next new device.
	 */
	@Override
	public int getNextDeviceSequenceNumber() {
		int currentMaxSequence = -1;
		for (final Device device : getOwnedDevices()) {
			if (currentMaxSequence < device.getSequence()) {
				currentMaxSequence = device.getSequence();
			}
		}
		return ++currentMaxSequence;
	}

	/**
	 * Convenience method to get the Credential Type from the Credential object of this user. @return
	 * CredentialType.NATIVE or CredentialType.LDAP
	 *
	 * @see CredentialType
	 */
	public CredentialType getWebCredentialType() {
		if (getWebCredential() == null) {
			return null;
		}
		return getWebCredential().getType();
	}

	/**
	 * Resets the Credential type for this user. If credentials don't exist, the needed Credential class must be
	 * instantiated or replaced. All needed Credential classes receive their user backlink via the constructor.
	 *
	 * @param credType {@link com.mitebex.apex.model.CredentialType}
	 *
	 * @see com.mitebex.apex.model.CredentialType
	 */
	public void setWebCredentialType(CredentialType credType) {
		WebCredential wc = getWebCredential();

		if (wc == null) {
			if (credType == CredentialType.LDAP) {
				wc = getNewLDAPCredential();
			}
			else {
				wc = getNewNativeCredential();
			}
			setWebCredential(wc);
		}
		else {
			if (wc.getType() != credType) {
				// Converts the existing credential in either direction.
				if (credType == CredentialType.LDAP) {
					wc = getNewLDAPCredential(wc);
				}
				else {
					wc = getNewNativeCredential(wc);
				}
				setWebCredential(wc);
			}
		}
	}

	/**
	 * Returns whether this user has authenticated himself to the system.
	 *
	 * @return
	 */
	public boolean isAuthenticated() {
		return authenticated;
	}

	/**
	 * Set this user as authenticated.
	 *
	 * @param authenticated
	 */
	public void setAuthenticated(boolean authenticated) {
		this.authenticated = authenticated;
	}

	/**
	 * @return the hasMobileAccess
	 */
	public boolean getHasMobileAccess() {
		return hasMobileAccess;
	}

	/**
	 * @param hasMobileAccess the hasMobileAccess to set
	 */
	public void setHasMobileAccess(boolean hasMobileAccess) {
		this.hasMobileAccess = hasMobileAccess;
	}

	/**
	 * Returns if this Person has a specific permission.
	 *
	 * @param privFlagName String name of the permission
	 *
	 * @return
	 *
	 * @see com.mitebex.apex.model.Person#hasPermission(java.lang.String)
	 */
	@Override
	public boolean hasPermission(final String privFlagName) {
		return getAccessService().hasPermissionsForPerson(getId(), privFlagName);
	}

	/**
	 * gets the site for this user.
	 *
	 * @return
	 */
	public Site getCurrentSite() {
		return currentSite;
	}

	/**
	 * Gets the id of the site for this user.
	 *
	 * @return
	 */
	@Override
	public long getCurrentSiteId() {
		if (getCurrentSite() == null) {
			return 0;
		}
		return getCurrentSite().getId();
	}

	@Override
	public long getCurrentCountryId() {
		if (getCurrentSite() == null) {
			return 0;
		}
		return getCurrentSite().getCountryId();
	}

	/**
	 * sets the site for this user.
	 *
	 * @param newSite
	 */
	public void setCurrentSite(Site newSite) {
		this.currentSite = newSite;
	}

	/**
	 * gets the first name.
	 *
	 * @return String
	 */
	public String getFirstName() {
		return firstName;
	}

	/**
	 * sets the first name. The firstname length is limited to 100 characters.
	 *
	 * @param firstName
	 */
	public void setFirstName(String firstName) {
		checkLength(STRINGS[9], firstName, null, 100);
		this.firstName = firstName;
	}

	/**
	 * gets the web credential.
	 *
	 * @return
	 */
	@Override
	public WebCredential getWebCredential() {
		return webCredential;
	}

	/**
	 * sets the web credential.
	 *
	 * @param webCredential
	 */
	public void setWebCredential(WebCredential webCredential) {
		this.webCredential = webCredential;
	}

	/**
	 * gets the phone credential.
	 *
	 * @return
	 */
	@Override
	public PhoneCredential getPhoneCredential() {
		return phoneCredential;
	}

	/**
	 * sets the phone credential.
	 *
	 * @param phoneCredential
	 */
	public void setPhoneCredential(PhoneCredential phoneCredential) {
		this.phoneCredential = phoneCredential;
	}

	/**
	 * Makes sure that we have a default credential for this Person. Currently, we default to a native credential. This
	 * method will try to populate credentials, if they are empty. The credential's name and password will be the same
	 * as the person's target name.
	 */
	@Override
	public void ensureCredentials() {
		if (webCredential == null) {
			setWebCredential(getNewNativeCredential());
		}
		if (StringUtility.isEmptyString(getWebLogin())) {
			setWebLogin(getTargetName());
		}
		if (StringUtility.isEmptyString(getWebPassword())) {
			setWebPassword(getTargetName());
		}
	}

	private WebCredential getNewNativeCredential() {
		NativeCredential nativeCredential = new NativeCredentialImpl(this);
		nativeCredential.setLastChangeTime(null);
		return nativeCredential;
	}

	private WebCredential getNewLDAPCredential() {
		LDAPCredential ldapCredential = new LDAPCredentialImpl(this);
		ldapCredential.setLastChangeTime(null);
		return ldapCredential;
	}

	private WebCredential getNewLDAPCredential(WebCredential sourceCredential) {
		LDAPCredential ldapCredential = new LDAPCredentialImpl(sourceCredential);
		return ldapCredential;
	}

	private WebCredential getNewNativeCredential(WebCredential webCredential) {
		NativeCredential nativeCredential = new NativeCredentialImpl(webCredential);
		return nativeCredential;
	}

	private PhoneCredential getNewPhoneCredential() {
		PhoneCredential phoneCredential = new PhoneCredentialImpl(this);
		phoneCredential.setName(null);
		phoneCredential.setCredential(null);
		phoneCredential.setLastChangeTime(null);
		return phoneCredential;
	}

	/**
	 * Initializes the Web credential (LOGIN) for this person. Constructs a new credential and sets it to the current web
	 * credential, without assigning name or password. (Required for new, empty persons).
	 */
	@Override
	public void initializeWebCredential() {
		setWebCredential(getNewNativeCredential());
	}

	/**
	 * Initializes the Phone credential (PIN) for this person. Constructs a new phone credential and sets it to the
	 * current phone credential, without assigning name or password. (Required for new, empty persons).
	 */
	@Override
	public void initializePhoneCredential() {
		setPhoneCredential(getNewPhoneCredential());
	}

	/**
	 * gets the web login.
	 *
	 * @return String web login or null
	 */
	@Override
	public String getWebLogin() {
		if (getWebCredential() == null) {
			return null;
		}

		return getWebCredential().getName();
	}

	public void setWebLogin(String webLogin) {
		getWebCredential().setName(webLogin);
		getWebCredential().setNameLower(getWebLogin() != null ? getWebLogin().toLowerCase() : null);
	}

	@Override
	public String getLowerWebLogin() {
		if (getWebCredential() == null) {
			return null;
		}

		return getWebCredential().getNameLower();
	}

	public void setLDAPDomain(OrgLDAP domain) {
		WebCredential wc = getWebCredential();
		if (wc == null || getWebCredentialType() != CredentialType.LDAP) {
			throw new AlarmPointInvalidDataException(logString(LogMessages.INVALID_DEVL_LDAP));
		}
		((LDAPCredential) wc).setOrgLDAP(domain);

	}

	public OrgLDAP getLDAPDomain() {
		return getLDAP();
	}

	/**
	 * Returns the LDAP Domain on this person is authenticating against. This may be null if the organization must be used.
	 */
	@Override
	public OrgLDAP getLDAP() {
		WebCredential wc = getWebCredential();
		if (wc == null || !(wc instanceof LDAPCredential)) {
			return null;
		}
		return ((LDAPCredential) wc).getOrgLDAP();
	}

	public void setLowerWebLogin(String lowerWebLogin) {
		getWebCredential().setNameLower(lowerWebLogin);
	}

	/**
	 * gets the web password.
	 *
	 * @return String
	 */
	@Override
	public String getWebPassword() {
		if (getWebCredential() == null) {
			return null;
		}
		return getWebCredential().getCredential();
	}

	/**
	 * sets the web password. The password will be encrypted.
	 *
	 * @param string to set
	 * @see com.mitebex.apex.model.Person#setWebPassword(java.lang.String, boolean)
	 */
	public void setWebPassword(String string) {
		setWebPassword(string, true);
	}

	/**
	 * sets the web password. If encryption is enabled, the password will be encrypted.
	 *
	 * @param webPassword to set
	 * @param encrypt is true if the password should be saved encrypted
	 */
	@Override
	public void setWebPassword(String webPassword, boolean encrypt) {
		if (StringUtility.isEmptyString(webPassword)) {
			webPassword = getTargetName();
		}

		if (encrypt) {
			byte[] saltBytes = getWebCredential().getSaltBytes();
			if (saltBytes == null) {
				saltBytes = StringUtility.generateSaltBytes();
				getWebCredential().setSaltBytes(saltBytes);
			}
			if (!AlarmPointModelObject.z) {
				webPassword = StringUtility.encrypt(webPassword, saltBytes);
			}
			getWebCredential().setCredential(webPassword);
		}
		else {
			getWebCredential().setCredential(webPassword);
		}
		setWebPasswordChange(new java.util.Date());
	}

	/**
	 * Retrieves the web password change time.
	 *
	 * @return
	 */
	@Override
	public Date getWebPasswordChange() {
		if (getWebCredential() == null) {
			return null;
		}
		return getWebCredential().getLastChangeTime();
	}

	/**
	 * Resets the web password change time to the passed-in value. A null value serves to invalidate the change time.
	 *
	 * @param webPasswordChange
	 */
	@Override
	public void setWebPasswordChange(Date webPasswordChange) {
		getWebCredential().setLastChangeTime(webPasswordChange);
	}

	/**
	 * gets the phone login.
	 *
	 * @return String phone login or null
	 */
	@Override
	public String getPhoneLogin() {
		if (getPhoneCredential() == null) {
			return null;
		}
		return getPhoneCredential().getName();
	}

	/**
	 * sets the phone login.
	 *
	 * @param phoneLogin_P to set
	 */
	public void setPhoneLogin(String phoneLogin_P) {
		if (getPhoneCredential() == null) {
			PhoneCredential pc = getNewPhoneCredential();
			setPhoneCredential(pc);
		}
		getPhoneCredential().setName(phoneLogin_P);
	}

	/**
	 * gets the phone password.
	 *
	 * @return String phone password or null
	 */
	@Override
	public String getPhonePassword() {
		if (getPhoneCredential() == null) {
			return null;
		}

		return getPhoneCredential().getCredential();
	}

	/**
	 * sets the phone password. The password will be encrypted.
	 *
	 * @param phonePassword_P to set
	 * @see com.mitebex.apex.model.Person#setPhonePassword(java.lang.String)
	 */
	public void setPhonePassword(String phonePassword_P) {
		setPhonePassword(phonePassword_P, true);
	}

	/**
	 * sets the phone password.
	 *
	 * @param phonePassword_P to set
	 * @param encrypt is true if the password should be saved encrypted
	 */
	@Override
	public void setPhonePassword(String phonePassword_P, boolean encrypt) {
		if (getPhoneCredential() == null) {
			PhoneCredential pc = getNewPhoneCredential();
			setPhoneCredential(pc);
		}

		if (encrypt) {
			byte[] saltBytes = getPhoneCredential().getSaltBytes();
			if (saltBytes == null) {
				saltBytes = StringUtility.generateSaltBytes();
				getPhoneCredential().setSaltBytes(saltBytes);
			}
			if (!AlarmPointModelObject.z) {
				phonePassword_P = StringUtility.encrypt(phonePassword_P, saltBytes);
			}
			getPhoneCredential().setCredential(phonePassword_P);
		}
		else {
			getPhoneCredential().setCredential(phonePassword_P);
		}
		getPhoneCredential().setLastChangeTime(new java.util.Date());

	}

	/**
	 * gets the status of this user.
	 *
	 * @return
	 */
	@Override
	public Status getStatus() {
		return status;
	}

	/**
	 * sets the status of this user.
	 *
	 * @param status
	 */
	@Override
	public void setStatus(Status status) {
		this.status = status;
	}

	/**
	 * @return Set of all of the Admin Groups this person is a part of.
	 */

	@Override
	public Set<AdministrativeGroup> getAdministrativeGroups() {
		if (adminGroups == null) {
			setAdministrativeGroups(new HashSet<AdministrativeGroup>());
		}
		return adminGroups;
	}

	/**
	 * @return the Admin Groups that serve the company admin and super admin roles for this person.
	 */
	@Override
	public Collection<AdministrativeGroup> getAdminAdministrativeGroups() {
		Collection<AdministrativeGroup> admin = new HashSet<AdministrativeGroup>();
		for (AdministrativeGroup ag : getAdministrativeGroups()) {
			if ((ag.isCompanyAdmin() || ag.isSuperAdmin())) {
				admin.add(ag);
			}
		}
		return admin;
	}

	/**
	 * Returns all administrative groups for this person except the super admin and company admin roles
	 *
	 * @return Set<AdministrativeGroup>
	 */
	@Override
	public Set<AdministrativeGroup> getViewableAdministrativeGroups() {
		Set<AdministrativeGroup> set = new TreeSet<AdministrativeGroup>();

		for (AdministrativeGroup ag : getAdministrativeGroups()) {
			if (!ag.isCompanyAdmin() && !ag.isSuperAdmin()) {
				set.add(ag);
			}
		}
		return set;

	}

	/**
	 * This method returns an iterator for the groups owned by this person.
	 *
	 * @return Iterator
	 */
	@Override
	public Iterator<AdministrativeGroup> getAdministrativeGroupsIterator() {
		return getAdministrativeGroups().iterator();
	}

	/**
	 * Checks for groups under admin group and return true if admin group has subscription permissions.
	 */
	@Override
	public boolean hasManageSubscriptionsAdminGroupPermission(AdministrativeGroup administrativeGroup) {
		for (AdministrativeGroup group : this.getAdministrativeGroups()) {
			if (group.hasManageSubscriptionsAdminGroupPermission(administrativeGroup)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * @param adminGroups
	 */
	public void setAdministrativeGroups(Set<AdministrativeGroup> adminGroups) {
		this.adminGroups = adminGroups;
	}

	/**
	 * @param adminGroup
	 */
	public void addAdministrativeGroup(AdministrativeGroup adminGroup) {
		getAdministrativeGroups().add(adminGroup);
	}

	public void addAllAdministrativeGroups(Collection<AdministrativeGroup> adminGroups) {
		getAdministrativeGroups().addAll(adminGroups);
	}

	public void removeAdministrativeGroup(AdministrativeGroup adminGroup) {
		getAdministrativeGroups().remove(adminGroup);
	}

	public void removeAdministrativeGroup(long adminGroupId) {
		Iterator<AdministrativeGroup> groupsIterator = getAdministrativeGroupsIterator();
		while (groupsIterator.hasNext()) {
			AdministrativeGroup group = groupsIterator.next();
			if (group.getId() == adminGroupId) {
				groupsIterator.remove();
			}
		}
	}

	public boolean hasAdministrativeGroup(AdministrativeGroup adminGroup) {
		return getAdministrativeGroups().contains(adminGroup);
	}

	public List<Permission> getPermissions() {
		AccessService service = getAccessService();
		List<Permission> perms = service.getAllPermissionsForUser(getId());
		return perms;

	}

	public Set<Permission> getAuthorizedPermissions(Collection<Integer> licenses) {

		List<Permission> permissions = getPermissions();
		Set<Permission> permissionsHolder = new HashSet<Permission>(permissions.size());
		for (Permission p : permissions) {
			if (p.isLicensedBy(licenses)) {
				permissionsHolder.add(p);
			}
		}
		return permissionsHolder;
	}

	/**
	 * Checks whether any of this person's Administrative Groups grants the given permission on the given group.
	 * @param administrativeGroup the target group @param permission
	 *
	 * @return True if the Administrative Group contains the given permission.
	 */
	@Override
	public boolean hasAdminGroupPermission(AdministrativeGroup administrativeGroup, AdministrativeGroupPermission permission) {
		for (AdministrativeGroup group : this.getAdministrativeGroups()) {
			if (group.hasAdminGroupPermission(administrativeGroup, permission)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean hasUseAdminGroupPermission(Person person) {
		if (person == null) {
			return false;
		}
		else if (this.equals(person)) {
			return true;
		}
		else {
			for (AdministrativeGroup mine : this.getAdministrativeGroups()) {
				if (mine.hasUseAdminGroupPermission(person.getAdministrativeGroups())) {
					return true;
				}
			}
		}
		return false;
	}

	@Override
	public boolean hasViewAdminGroupPermission(Person person) {
		if (person == null) {
			return false;
		}
		else if (this.equals(person)) {
			return true;
		}
		else {
			for (AdministrativeGroup mine : this.getAdministrativeGroups()) {
				if (mine.hasViewAdminGroupPermission(person.getAdministrativeGroups())) {
					return true;
				}
			}
		}
		return false;
	}

	@Override
	public boolean hasDeleteAdminGroupPermission(Person person) {
		if (person == null) {
			return false;
		}
		else if (this.equals(person)) {
			return false;
		}
		else {
			for (AdministrativeGroup mine : this.getAdministrativeGroups()) {
				if (mine.hasDeleteAdminGroupPermission(person.getAdministrativeGroups())) {
					return true;
				}
			}
		}
		return false;
	}

	@Override
	public boolean hasEditAdminGroupPermission(Person person) {
		if (person == null) {
			return false;
		}
		else if (this.equals(person)) {
			return true;
		}
		else {
			for (AdministrativeGroup mine : this.getAdministrativeGroups()) {
				if (mine.hasEditAdminGroupPermission(person.getAdministrativeGroups())) {
					return true;
				}
			}
		}
		return false;
	}

	public boolean isActive() {
		return getStatus().isActive();
	}

	@Override
	public boolean isNew() {
		return getId() == 0;
	}

	public String getLastName() {
		return lastName;
	}

	/**
	 * The lastname length is limited to 100 characters.
	 */
	public void setLastName(String lastName) {
		checkLength(STRINGS[6], lastName, null, 100);
		this.lastName = lastName;
	}

	/**
	 * @return String - The fullname is first name plus last name concatenated with a space char between them.
	 */
	public String getFullName() {
		StringBuilder name = new StringBuilder(getFirstName());
		name.append(" ").append(getLastName());
		return name.toString();
	}

	/**
	 * This method never returns null.
	 */
	public Set<Device> getOwnedDevices() {
		if (ownedDevices == null) {
			ownedDevices = new TreeSet<Device>();
		}
		return ownedDevices;
	}

	public Collection<DeviceType> getOwnedDeviceTypes() {
		Collection<DeviceType> deviceTypes = new TreeSet<DeviceType>();
		for (Device device : getOwnedDevices()) {
			deviceTypes.add(device.getType());
		}
		return deviceTypes;
	}

	/**
	 * Method to get active and inactive devices
	 *
	 * @param deviceType - device type
	 * @return TreeSet of Device
	 */
	public Set<Device> getOwnedDevices(DeviceType deviceType) {
		Set<Device> typedDevices = new TreeSet<Device>();
		for (Device device : getOwnedDevices()) {
			if (device.getType() == deviceType) {
				typedDevices.add(device);
			}
		}
		return typedDevices;
	}

	public Set<Device> getOwnedDevices(DeviceType deviceType, boolean status) {
		Set<Device> typedDevices = new TreeSet<Device>();
		for (Device device : getOwnedDevices()) {
			if (device.getType() == deviceType) {
				if (device.isActive() == status) {
					typedDevices.add(device);
				}
			}
		}
		return typedDevices;
	}

	public void setOwnedDevices(Set<Device> ownedDevices) {
		this.ownedDevices = ownedDevices;
	}

	/**
	 * Retrieves this Person's set preference for specific language in the organization. If none has been set, then the
	 * person's site preferred language is returned.
	 *
	 * @return Language
	 */
	@Override
	public OrgLanguage getPreferredLanguage() {
		if (preferredLanguage == null) {
			// Check for site to default to.
			final Site currentSite = getCurrentSite();
			if (currentSite != null) {
				return currentSite.getLanguage();
			}
		}
		return preferredLanguage;
	}

	@Override
	public long getPreferredLanguageId() {
		if (getPreferredLanguage() == null) {
			return 0;
		}

		return getPreferredLanguage().getId();

	}

	@Override
	public String getPreferredLanguageCode() {
		String code = "";
		final OrgLanguage language = getPreferredLanguage();
		if (language != null) {
			code = language.getCode();
		}
		return code;
	}

	/**
	 * Get Site's language code.
	 *
	 * @return java.lang.String language code.
	 */
	@Override
	public String getSiteLanguageCode() {
		String code = "";
		// Check for site to default to.
		final Site currentSite = getCurrentSite();
		if (currentSite != null) {
			final OrgLanguage language = currentSite.getLanguage();
			if (language != null) {
				code = language.getCode();
			}
		}
		return code;
	}

	public boolean hasPreferredLanguage() {
		return getPreferredLanguage() != null && getPreferredLanguage().getId() != 0;
	}

	/**
	 * Sets this Person's Organization preferred language.
	 *
	 * @param preferredLanguage the preferred Language.
	 */
	public void setPreferredLanguage(OrgLanguage preferredLanguage) {
		this.preferredLanguage = preferredLanguage;
	}

	/**
	 * Retrieves this Person's set preference for a specific TimeZone in the organization. If none has been set, then the
	 * site preference is returned.
	 *
	 * @return
	 */
	@Override
	public OrgTimeZone getPreferredTimezone() {
		if (preferredTimezone == null) {
			// Check for site to default to.
			final Site currentSite = getCurrentSite();
			if (currentSite != null) {
				return currentSite.getTimezone();
			}
		}
		return preferredTimezone;
	}

	public OrgTimeZone getAlternateTimezone() {
		return getCurrentSite().getTimezone();
	}

	/**
	 * Retrieves the Id of the preferred TimeZone for this user.
	 *
	 * @return
	 */
	@Override
	public long getPreferredTimezoneId() {
		if (getPreferredTimezone() == null) {
			return 0;
		}
		return getPreferredTimezone().getId();
	}

	public boolean hasPreferredTimezone() {
		return getPreferredTimezone() != null && getPreferredTimezone().getId() != 0;
	}

	/**
	 * Sets the preferred timezone.
	 *
	 * @param preferredTimezone
	 */
	public void setPreferredTimezone(OrgTimeZone preferredTimezone) {
		this.preferredTimezone = preferredTimezone;
	}

	/**
	 * Convenience method to change the timezone for all devices OWNED BY this Person. @param ntz the notification
	 * timezone to change to
	 */
	@Override
	public void changePreferredTimeZone(OrgTimeZone ntz) {
		setPreferredTimezone(ntz);
		for (final Device device : getOwnedDevices()) {
			device.changeTimeZone(ntz);
		}
	}

	/**
	 * Returns the information recorded about this Person.
	 *
	 * @return recordedName
	 */
	@Override
	public String getRecordedName() {
		return recordedName;
	}

	/**
	 * Method to hold the information recorded about this Person.
	 *
	 * @param recordedName
	 */
	@Override
	public void setRecordedName(String recordedName) {
		this.recordedName = recordedName;
	}

	/**
	 * Constructs a "display" representation of a Person by combining last, first, and target names.
	 */
	@Override
	public String getDisplayName() {
		StringBuffer displayName = new StringBuffer(getLastName());
		displayName.append(STRINGS[8]);
		displayName.append(getFirstName());
		displayName.append(STRINGS[0]);
		displayName.append(getTargetName());
		displayName.append("");
		return displayName.toString();
	}

	@Override
	public String getShortDisplayName() {
		StringBuilder sb = new StringBuilder(getLastName());
		sb.append(STRINGS[8]);
		sb.append(getFirstName());

		return sb.toString();
	}

	public String getSearchableName() {
		return getFullName() + " " + getTargetName();
	}

	@Override
	public boolean removeVacationReplacement(VacationReplacement vacationReplacement) {
		return getVacationReplacements().remove(vacationReplacement);
	}

	@Override
	public boolean removeTargetVacationReplacement(VacationReplacement vacationReplacement) {
		return getTargetVacationReplacements().remove(vacationReplacement);
	}

	@Override
	public Set<VacationReplacement> getVacationReplacements() {
		if (sourceVacationReplacements == null) {
			sourceVacationReplacements = new HashSet<VacationReplacement>();
		}
		return sourceVacationReplacements;
	}

	/**
	 * Sets the vacation replacements without any checks.
	 *
	 * @param vacationReplacements
	 */
	public void setVacationReplacements(Set<VacationReplacement> vacationReplacements) {
		this.sourceVacationReplacements = vacationReplacements;
	}

	@Override
	public Set<VacationReplacement> getTargetVacationReplacements() {
		if (targetVacationReplacements == null) {
			targetVacationReplacements = new HashSet<VacationReplacement>();
		}
		return targetVacationReplacements;
	}

	/**
	 * Sets the target vacation replacements without any checks.
	 *
	 * @param targetVacationReplacements
	 */
	public void setTargetVacationReplacements(Set<VacationReplacement> targetVacationReplacements) {
		this.targetVacationReplacements = targetVacationReplacements;
	}

	@Override
	public Set<VacationReplacement> getVacationReplacements(DateRange dateRange) {
		Set<VacationReplacement> vacationReplacements = new HashSet<VacationReplacement>();
		for (VacationReplacement vacationReplacement : getVacationReplacements()) {
			if (vacationReplacement.isActive(dateRange)) {
				vacationReplacements.add(vacationReplacement);
			}
		}
		return vacationReplacements;
	}

	@Override
	public boolean hasVacationReplacements(Date date) {
		for (VacationReplacement vacationReplacement : getVacationReplacements()) {
			if (vacationReplacement.isActive(date)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean hasVacationReplacements(DateRange dateRange) {
		for (VacationReplacement vacationReplacement : getVacationReplacements()) {
			if (vacationReplacement.isActive(dateRange)) {
				return true;
			}
		}
		return false;
	}

	public Set<GlobalVacationReplacement> getGlobalVacationReplacements() {
		Set<GlobalVacationReplacement> vacationReplacements = new HashSet<GlobalVacationReplacement>();
		Set<VacationReplacement> myVacationReplacements = getVacationReplacements();
		if (myVacationReplacements != null) {
			vacationReplacements = new HashSet<GlobalVacationReplacement>(myVacationReplacements.size());
			for (VacationReplacement vr : myVacationReplacements) {
				if (vr instanceof GlobalVacationReplacement) {
					vacationReplacements.add((GlobalVacationReplacement) vr);
				}
			}
		}
		return vacationReplacements;
	}

	public Set<CoverageVacationReplacement> getCoverageVacationReplacements() {
		Set<CoverageVacationReplacement> vacationReplacements = new HashSet<CoverageVacationReplacement>();
		for (VacationReplacement vr : getVacationReplacements()) {
			if (vr instanceof CoverageVacationReplacement) {
				vacationReplacements.add((CoverageVacationReplacement) vr);
			}
		}
		return vacationReplacements;
	}

	@Override
	public Set<Person> getActualRecipients(Date currentTime, Set<Person> previousPeople) {
		Set<Person> actualPeople = new HashSet<Person>();

		previousPeople.add(this);

		for (GlobalVacationReplacement globalVacationReplacement : getGlobalVacationReplacements()) {
			if (globalVacationReplacement.isActive(currentTime)) {
				Person replacement = globalVacationReplacement.getReplacement();
				if (AlarmPointModelObject.z || !previousPeople.contains(replacement)) {
					actualPeople.addAll(replacement.getActualRecipients(currentTime, previousPeople));
				}
				if (AlarmPointModelObject.z) {
					break;
				}
			}
		}
		if (actualPeople.isEmpty()) {
			actualPeople.add(this);
		}
		return actualPeople;
	}

	/**
	 * Moves the device up in the device sequence.
	 *
	 * @throws AlarmPointInvalidDataException when the device is not owned by this person.
	 */
	@Override
	public void moveDeviceUp(long deviceId) {
		// Find device and check for valid
		final Device device = getOwnedDeviceById(deviceId);
		if (device == null) {
			throw new AlarmPointInvalidDataException(logString(LogMessages.INVALID_DEV_MOVE));
		}

		// Get ALL the devices based upon sequence, find the index of this device, and make sure it is not the top row.
		final List<Device> devices = getOrderedOwnedDevices();
		int index = devices.indexOf(device);
		if (index > 0) {
			// Move this device up the list in sequence. Along with the device above it.
			device.decrementSequence();
			devices.get(index - 1).incrementSequence();

		}
	}

	/**
	 * Moves the device down in the contact methods list.
	 *
	 * @throws AlarmPointInvalidDataException when the device is not owned by this person.
	 */
	@Override
	public void moveDeviceDown(long deviceId) {
		// Find device and check for valid
		final Device device = getOwnedDeviceById(deviceId);
		if (device == null) {
			throw new AlarmPointInvalidDataException(logString(LogMessages.INVALID_DEV_MOVE));
		}

		// Get ALL the devices based upon sequence, find the index of this device, and make sure it is not the bottom row.
		final List<Device> devices = getOrderedOwnedDevices();
		int index = devices.indexOf(device);
		if (index < devices.size() - 1) {
			// Move this device down the list in sequence. Along with the device below it.
			device.incrementSequence();
			devices.get(index + 1).decrementSequence();
		}

	}

	/**
	 * Moves the device to the top of the device sequence.
	 *
	 * @throws AlarmPointInvalidDataException when the device is not owned by this person.
	 */
	@Override
	public void moveDeviceFirst(long deviceId) {
		// Find device and check for validity
		final Device device = getOwnedDeviceById(deviceId);
		if (device == null) {
			throw new AlarmPointInvalidDataException(logString(LogMessages.INVALID_DEV_MOVE));
		}

		// Get ALL the devices based upon sequence, find the index of this device, and make sure it is not the top row.
		final List<Device> devices = getOrderedOwnedDevices();
		int index = devices.indexOf(device);
		while (index > 0) {
			// Move this device up the list in sequence. Along with the device above it.
			device.decrementSequence();
			devices.get(index - 1).incrementSequence();
			--index;
		}
	}

	/**
	 * Moves the device to the bottom of the contact methods list.
	 *
	 * @throws AlarmPointInvalidDataException when the device is not owned by this person.
	 */
	@Override
	public void moveDeviceLast(long deviceId) {
		// Find device and check for valid
		final Device device = getOwnedDeviceById(deviceId);
		if (device == null) {
			throw new AlarmPointInvalidDataException(logString(LogMessages.INVALID_DEV_MOVE));
		}

		// Get ALL the devices based upon sequence, find the index of this device, and make sure it is not the bottom row.
		final List<Device> devices = getOrderedOwnedDevices();
		int index = devices.indexOf(device);
		while (index < devices.size() - 1) {
			// Move this device down the list in sequence. Along with the device below it.
			device.incrementSequence();
			devices.get(index + 1).decrementSequence();
			++index;
		}

	}

	/**
	 * Gets this Person's owned device based upon the device's actual ID (long, not the NTN). @param ownedDeviceId the
	 * device's actual ID @return the valid device is found. Otherwise null.
	 */
	@Override
	public Device getOwnedDeviceById(long ownedDeviceId) {
		for (final Device device : getOwnedDevices()) {
			if (device.getId() == ownedDeviceId) {
				return device;
			}
		}
		return null;
	}

	/**
	 * Checks if the user has both the company admin and the super admin role in its groups. @see com
	 * .mitebex.apex.model.Person#isMergedAccount()
	 */
	@Override
	public boolean isMergedAccount() {
		return (hasRole(STRINGS[5]) && hasRole(STRINGS[4]));
	}

	public boolean isCompanyAdmin() {
		return hasRole(STRINGS[5]);
	}

	public boolean isSuperAdmin() {
		return hasRole(STRINGS[4]);
	}

	@Override
	public boolean isSupportUser() {
		return hasPermission(STRINGS[7]);
	}

	@Override
	public boolean isDeveloper() {
		return this.hasPermission(STRINGS[3]);

	}

	/**
	 * Checks whether the user belongs only to the no-access group.
	 */
	@Override
	public boolean isNoAccessUser() {
		return (this.getAdministrativeGroups().size() == 1 && ((AdministrativeGroup) getAdministrativeGroups().iterator().next()).getName().equalsIgnoreCase(STRINGS[2]));
	}

	@Override
	public boolean isUser() {
		return !(this.isCompanyAdmin() || this.isSuperAdmin());
	}

	/**
	 * @return true if the administrative groups has initialized remember that one can have no active admin groups
	 */
	public boolean isValid() {
		return getAdministrativeGroups() != null;
	}

	public List<Object> registerRequired() {
		return createRequiredList(isActive(), getAdministrativeGroups());
	}

	public boolean hasRole(String roleName) {
		if (getAdministrativeGroups() == null) {
			return false;
		}
		for (AdministrativeGroup group : getAdministrativeGroups()) {
			if (group.hasSystemRole(roleName)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Checks whether any of the administrative groups has the given name, ignoring case.
	 */

	public boolean containRole(String roleName) {
		if (getAdministrativeGroups() == null) {
			return false;
		}
		for (AdministrativeGroup adminGroup : getAdministrativeGroups()) {
			if (adminGroup.getName().equalsIgnoreCase(roleName)) {
				return true;
			}
		}
		return false;
	}

	public void addVacationReplacement(VacationReplacement vacationReplacement) {
		if (vacationReplacement != null) {
			getVacationReplacements().add(vacationReplacement);
		}
	}

	@Override
	public GlobalVacationReplacement getGlobalVacationReplacement(long vacationReplacementId) {
		Set<GlobalVacationReplacement> globalVacationReplacements = getGlobalVacationReplacements();
		for (GlobalVacationReplacement globalVacationReplacement : globalVacationReplacements) {
			if (globalVacationReplacement.getId() == vacationReplacementId) {
				return globalVacationReplacement;
			}
		}
		return null;
	}

	@Override
	public CoverageVacationReplacement getCoverageVacationReplacement(long vacationReplacementId) {
		Set<CoverageVacationReplacement> coverageVacationReplacements = getCoverageVacationReplacements();
		for (CoverageVacationReplacement globalVacationReplacement : coverageVacationReplacements) {
			if (globalVacationReplacement.getId() == vacationReplacementId) {
				return globalVacationReplacement;
			}
		}
		return null;
	}

	public GlobalVacationReplacement getGlobalVacationReplacement(String vacationReplacementId) {
		return getGlobalVacationReplacement(Long.parseLong(vacationReplacementId));
	}

	/**
	 * @param actualFavouriteCoverages the actualFavouriteCoverages to set
	 */
	public void setActualFavouriteCoverages(List<FavouriteCoverage> actualFavouriteCoverages) {
		this.actualFavouriteCoverages = actualFavouriteCoverages;
	}

	/**
	 * @return the actualFavouriteCoverages
	 */
	public List<FavouriteCoverage> getActualFavouriteCoverages() {
		return actualFavouriteCoverages;
	}

	@Override
	public List<Group> getFavouriteCoverages() {
		List<Group> actualFavouriteCoverages = new ArrayList<Group>();
		for (FavouriteCoverage favouriteCoverage : getActualFavouriteCoverages()) {
			actualFavouriteCoverages.add(favouriteCoverage.getCoverage());
		}
		return actualFavouriteCoverages;
	}

	@Override
	public void addFavouriteCoverages(Collection<Group> addCoverages) {
		if (addCoverages.size() > MAX_FAVOURITE_COVERAGES) {
			List<Group> groupsList = new ArrayList<Group>(addCoverages);
			addCoverages = groupsList.subList(0, MAX_FAVOURITE_COVERAGES);
		}
		for (Group g : addCoverages) {
			addFavouriteCoverage(g);
		}
	}

	@Override
	public void addFavouriteCoverage(Group group) {
		// check coverage and owner are from same organization
		if (group.getOrganization().getId() != getOrganization().getId()) {
			return;
		}
		List<FavouriteCoverage> favouriteCoverages = getActualFavouriteCoverages();

		FavouriteCoverage favouriteCoverage = new FavouriteCoverage(group);
		favouriteCoverages.remove(favouriteCoverage);
		favouriteCoverages.add(0, favouriteCoverage);
		if (favouriteCoverages.size() > MAX_FAVOURITE_COVERAGES) {
			favouriteCoverages.remove(favouriteCoverages.size() - 1);
		}
	}

	@Override
	public void removeFavouriteCoverage(Group group) {
		for (Iterator<FavouriteCoverage> i = getActualFavouriteCoverages().iterator(); i.hasNext();) {
			FavouriteCoverage favouriteCoverage = i.next();
			if (favouriteCoverage.getCoverage().getId() == group.getId()) {
				i.remove();
			}
			if (AlarmPointModelObject.z) {
				break;
			}
		}
	}

	/**
	 * @param actualFavouritePersons the actualFavouritePersons to set
	 */
	public void setActualFavouritePersons(List<FavouritePerson> actualFavouritePersons) {
		this.actualFavouritePersons = actualFavouritePersons;
	}

	/**
	 * @return the actualFavouritePersons
	 */
	public List<FavouritePerson> getActualFavouritePersons() {
		return actualFavouritePersons;
	}

	@Override
	public int getFavoritePersonCount() {
		List<FavouritePerson> actualFavouritePersons = this.getActualFavouritePersons();
		if (actualFavouritePersons == null) {
			return 0;
		}
		else {
			return actualFavouritePersons.size();
		}
	}

	@Override
	public List<Person> getFavouritePersons() {
		List<Person> actualFavouritePersons = new ArrayList<Person>();
		for (FavouritePerson favouritePerson : getActualFavouritePersons()) {
			actualFavouritePersons.add(favouritePerson.getPerson());
		}
		return actualFavouritePersons;
	}

	public Person getFavouritePerson(Long id) {
		for (FavouritePerson person : getActualFavouritePersons()) {
			if (person.getPerson().getId() == id.longValue()) {
				return person.getPerson();
			}
			if (AlarmPointModelObject.z) {
				break;
			}
		}
		return null;
	}

	@Override
	public void addFavouritePersons(Collection<Person> addPersons) {
		if (addPersons.size() > MAX_FAVOURITE_PERSONS) {
			List<Person> personsList = new ArrayList<Person>(addPersons);
			addPersons = personsList.subList(0, MAX_FAVOURITE_PERSONS);
		}
		for (Person p : addPersons) {
			addFavouritePerson(p);
		}
	}

	@Override
	public void addFavouritePerson(Person person) {
		// check owner and person are from same organization
		if (person.getOrganization().getId() != getOrganization().getId()) {
			return;
		}
		List<FavouritePerson> favouritePersons = getActualFavouritePersons();

		FavouritePerson favouritePerson = new FavouritePerson(person);
		favouritePersons.remove(favouritePerson);
		favouritePersons.add(0, favouritePerson);
		if (favouritePersons.size() > MAX_FAVOURITE_PERSONS) {
			favouritePersons.remove(favouritePersons.size() - 1);
		}
	}

	@Override
	public void removeFavouritePerson(Person person) {
		if (person.equals(this)) {
			return;
		}
		for (Iterator<FavouritePerson> i = getActualFavouritePersons().iterator(); i.hasNext();) {
			FavouritePerson favouritePerson = i.next();
			if (favouritePerson.getPerson().getId() == person.getId()) {
				i.remove();
			}
			if (AlarmPointModelObject.z) {
				break;
			}
		}
	}

	public void addCustomAttribute(Attribute attr) {
		if (attr != null) {
			getCustomAttributes().add(attr);
		}
	}

	public void removeCustomAttribute(Attribute attr) {
		if (attr != null) {
			getCustomAttributes().remove(attr);
		}
	}

	/**
	 * @return the custom attributes, never null
	 */
	public Collection<Attribute> getCustomAttributes() {
		if (customAttributes == null) {
			customAttributes = new TreeSet<Attribute>();
		}
		return customAttributes;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.mitebex.apex.model.Person#setCustomAttributes(java.util.Collection)
	 */
	public void setCustomAttributes(Collection<Attribute> customAttributes) {
		this.customAttributes = customAttributes;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see
	 * com.mitebex.apex.model.Person#getCustomValueForFieldId(long)
	 */
	@Override
	public String getCustomValueForFieldId(long customFieldId) {
		CustomValue cv = this.getCustomValueObjectForFieldId(customFieldId);
		if (cv != null) {
			return cv.getValue();
		}
		return null;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see
	 * com.mitebex.apex.model.Person#getCustomValueObjectForFieldId(long)
	 */
	@Override
	public CustomValue getCustomValueObjectForFieldId(long customFieldId) {
		if (customValueMap != null) {
			return getCustomValueMap().get(customFieldId);
		}
		return null;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see
	 * com.mitebex.apex.model.Person#containsCustomFieldValue(long)
	 */
	@Override
	public boolean containsCustomFieldValue(long customFieldId) {
		return customValueMap != null && getCustomValueMap().containsKey(customFieldId);
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.mitebex.apex.model.Person#addCustomValue(com
	 * .mitebex.apex.model.CustomValue)
	 */
	@Override
	public void addCustomValue(CustomValue cv) {
		if (cv != null) {
			getCustomValueMap().put(cv.getCustomField().getId(), cv);
		}
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see
	 * com.mitebex.apex.model.Person#removeCustomValueForFieldId(long)
	 */
	@Override
	public void removeCustomValueForFieldId(long customFieldId) {

		if (getCustomValueMap() == null) {
			return;
		}
		getCustomValueMap().remove(customFieldId);
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.mitebex.apex.model.Person#clearAllCustomValues()
	 */
	@Override
	public void clearAllCustomValues() {
		getCustomValueMap().clear();
	}

	@Override
	public void accept(RecipientVisitor rv) {

	}

	/**
	 * This method will never return null
	 *
	 */
	@Override
	public Map<Long, CustomValue> getCustomValueMap() {
		if (customValueMap == null) {
			customValueMap = new HashMap<Long, CustomValue>();
		}

		return customValueMap;
	}

	public void setCustomValueMap(Map<Long, CustomValue> customValueMap) {
		this.customValueMap = customValueMap;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see
	 * com.mitebex.apex.model.Person#addCoverageSupervised(com
	 * .mitebex.apex.model.Group)
	 */
	@Override
	public void addCoverageSupervised(Group coverage) {
		getCoveragesSupervised().add(coverage);
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see
	 * com.mitebex.apex.model.Person#removeCoverageSupervised(com
	 * .mitebex.apex.model.Group)
	 */
	@Override
	public void removeCoverageSupervised(Group coverage) {
		getCoveragesSupervised().remove(coverage);
	}

	@Override
	public boolean hasCoverageSupervised(Group coverage) {
		if (isSupportUser()) {
			return true; // Support users can supervise all coverages.
		}
		return getCoveragesSupervised().contains(coverage);
	}

	public Set<Group> getCoveragesSupervised() {
		if (coveragesSupervised == null) {
			coveragesSupervised = new TreeSet<Group>();
		}
		return coveragesSupervised;
	}

	public void setCoveragesSupervised(Set<Group> coveragesSupervised) {
		this.coveragesSupervised = coveragesSupervised;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see
	 * com.mitebex.apex.model.Person#addDynamicTeamSupervised(com
	 * .mitebex.apex.model.time.DynamicTeam)
	 */
	@Override
	public void addDynamicTeamSupervised(DynamicTeam team) {
		getDynamicTeamsSupervised().add(team);
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see
	 * com.mitebex.apex.model.Person#removeDynamicTeamSupervised(com
	 * .mitebex.apex.model.time.DynamicTeam)
	 */
	@Override
	public void removeDynamicTeamSupervised(DynamicTeam team) {
		getDynamicTeamsSupervised().remove(team);
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see
	 * com.mitebex.apex.model.Person#hasDynamicTeamSupervised(com
	 * .mitebex.apex.model.time.DynamicTeam)
	 */
	@Override
	public boolean hasDynamicTeamSupervised(DynamicTeam team) {
		return getDynamicTeamsSupervised().contains(team);
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see
	 * com.mitebex.apex.model.Person#getDynamicTeamsSupervised()
	 */
	@Override
	public Set<DynamicTeam> getDynamicTeamsSupervised() {
		if (dynamicTeamsSupervised == null) {
			dynamicTeamsSupervised = new HashSet<DynamicTeam>();
		}
		return dynamicTeamsSupervised;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.mitebex.apex.model.Person#setDynamicTeamsSupervised(java .util.Set)
	 */
	public void setDynamicTeamsSupervised(Set<DynamicTeam> dynamicTeamsSupervised) {
		this.dynamicTeamsSupervised = dynamicTeamsSupervised;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.mitebex.apex.model.Person#addOwnedTeamTemplate(com
	 * .mitebex.apex.model.time.TeamTemplate)
	 */
	@Override
	public void addOwnedTeamTemplate(TeamTemplate template) {
		getOwnedTeamTemplates().add(template);
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see
	 * com.mitebex.apex.model.Person#removeOwnedTeamTemplate(com
	 * .mitebex.apex.model.time.TeamTemplate)
	 */
	@Override
	public void removeOwnedTeamTemplate(TeamTemplate template) {
		getOwnedTeamTemplates().remove(template);
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see
	 * com.mitebex.apex.model.Person#hasOwnedTeamTemplate(com
	 * .mitebex.apex.model.time.TeamTemplate)
	 */
	@Override
	public boolean hasOwnedTeamTemplate(TeamTemplate team) {
		return getOwnedTeamTemplates().contains(team);
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see
	 * com.mitebex.apex.model.Person#getOwnedTeamTemplates()
	 */
	@Override
	public Set<TeamTemplate> getOwnedTeamTemplates() {
		if (ownedTeamTemplates == null) {
			ownedTeamTemplates = new TreeSet<TeamTemplate>();
		}
		return ownedTeamTemplates;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see Person#setOwnedTeamTemplates(java.util.Set)
	 */
	public void setOwnedTeamTemplates(Set<TeamTemplate> ownedTeamTemplates) {
		this.ownedTeamTemplates = ownedTeamTemplates;
	}

	/**
	 * get the supervised persons.
	 *
	 * @see Person#getPersonsSupervised()
	 */
	@Override
	public Set<Person> getPersonsSupervised() {
		if (personsSupervised == null) {
			personsSupervised = new HashSet<Person>();
		}
		return personsSupervised;
	}

	/**
	 * Set the supervised persons.
	 *
	 * @see com.mitebex.apex.model.Person#setPersonsSupervised(java.util.
	 * Set)
	 */
	@Override
	public void setPersonsSupervised(Set<Person> personsSupervised) {
		this.personsSupervised = personsSupervised;
	}

	/**
	 * @return proxy users
	 */
	@Override
	public Set<Person> getProxyUsers() {
		if (proxyUsers == null) {
			proxyUsers = new HashSet<Person>();
		}
		return proxyUsers;
	}

	/**
	 * Set the proxy users. @param proxies The proxyUsers to set.
	 *
	 * @see com.mitebex.apex.model.Person#setProxyUsers(java.util.Set)
	 */
	public void setProxyUsers(Set<Person> proxies) {
		this.proxyUsers = proxies;
	}

	public void addProxyUsers(Person person) {
		this.getProxyUsers().add(person);
	}

	public void removeProxyUsers(Person person) {
		this.getProxyUsers().remove(person);
	}

	/* (non-Javadoc)
	 * @see Person#addPersonsSupervised(Person)
	 */
	public void addPersonsSupervised(Person player) {
		this.getPersonsSupervised().add(player);
	}

	/* (non-Javadoc)
	 * @see Person#removeSupervisedPerson(Person)
	 */
	@Override
	public void removeSupervisedPerson(Person supervisedPerson_P) {
		this.getPersonsSupervised().remove(supervisedPerson_P);
	}

	/**
	 * gets the supervisors.
	 *
	 * @return
	 */
	@Override
	public Set<Person> getSupervisors() {
		if (supervisors == null) {
			supervisors = new HashSet<Person>();
		}
		return supervisors;
	}

	/**
	 * sets the supervisors.
	 *
	 * @see com.mitebex.apex.model.Person#setSupervisors(java.util.Set)
	 */
	public void setSupervisors(Set<Person> supervisors) {
		this.supervisors = supervisors;
	}

	/**
	 * @return mapped users
	 */
	@Override
	public Set<Person> getMappedUsers() {
		if (mappedUsers == null) {
			mappedUsers = new HashSet<Person>();
		}
		return mappedUsers;
	}

	/**
	 * Set the mapped users. @param mappedUsers The mappedUsers to set.
	 *
	 * @see com.mitebex.apex.model.Person#setMappedUsers(java.util.Set)
	 */
	public void setMappedUsers(Set<Person> mappedUsers) {
		this.mappedUsers = mappedUsers;
	}

	@Override
	public boolean hasSupervisor(Person supervisor) {
		return this.getSupervisors().contains(supervisor);
	}

	/* (non-Javadoc)
	 * @see Person#isSupervisor(Person)
	 */
	@Override
	public boolean isSupervisor(Person supervisedPerson) {
		return this.getPersonsSupervised().contains(supervisedPerson);
	}

	/* (non-Javadoc)
	 * @see Person#hasProxyUser(Person)
	 */
	public boolean hasProxyUser(Person proxy) {
		return this.getMappedUsers().contains(proxy);
	}

	/* (non-Javadoc)
	 * @see Person#isMappedUser()
	 */
	public boolean isMappedUser() {
		return this.getProxyUsers().size() > 0;
	}

	/**
	 * Sets to list.
	 *
	 * @param mappedUsers
	 */
	@Override
	public void setMappedUsersList(Collection<Person> mappedUsers) {
		this.getMappedUsers().retainAll(mappedUsers);
		this.getMappedUsers().addAll(mappedUsers);
	}

	@Override
	public void addMappedUser(Person mappedUser) {
		this.getMappedUsers().add(mappedUser);
	}

	@Override
	public void addMappedUsers(Collection<Person> users) {
		this.getMappedUsers().addAll(users);
	}

	@Override
	public void removeMappedUser(Person mappedUser) {
		this.getMappedUsers().remove(mappedUser);
	}

	@Override
	public void removeMappedUserByIndex(final int index) {
		Person mappedUser = (Person) this.getMappedUsers().toArray()[index];
		this.removeMappedUser(mappedUser);

	}

	@Override
	public void removeMappedUsersByIndex(final Collection<String> indexList) {
		Collection<Integer> indexes = getIntegers(indexList);
		for (Integer index : indexes) {
			removeMappedUserByIndex(index);
		}

	}

	private ArrayList<Integer> getIntegers(Collection<String> strings) {
		ArrayList<Integer> ints = new ArrayList<Integer>(strings.size() + 3);
		for (String str : strings) {
			ints.add(Integer.valueOf(str));
		}
		return ints;
	}

	@Override
	public void removeMappedUsers(Collection<Person> persons) {
		this.getMappedUsers().removeAll(persons);
	}

	/**
	 * Sets to list.
	 *
	 * @param supervisors
	 */
	@Override
	public void setSupervisorList(Collection<Person> supervisors) {
		this.getSupervisors().retainAll(supervisors);
		this.getSupervisors().addAll(supervisors);
	}

	@Override
	public void addSupervisor(Person supervisor) {
		this.getSupervisors().add(supervisor);
	}

	@Override
	public void addSupervisors(Collection<Person> persons) {
		this.getSupervisors().addAll(persons);
	}

	@Override
	public void removeSupervisor(Person supervisor) {
		this.getSupervisors().remove(supervisor);
	}

	@Override
	public void removeSupervisors(Collection<Person> persons) {
		this.getSupervisors().removeAll(persons);
	}

	public Collection<CoverageVacationReplacement> getAllCoverageVacationReplacementsISupervise() {
		Collection<CoverageVacationReplacement> replacements = new HashSet<CoverageVacationReplacement>();
		Collection<Group> groupsUnderMySupervision = getCoveragesSupervised();
		for (Group g : groupsUnderMySupervision) {
			replacements.addAll(g.getVacationReplacements());
		}

		return replacements;
	}

	/**
	 * Looks in the user's specific LDAP domain, or the organization's if none is set.
	 */
	@Override
	public boolean validateLDAP(String login, String password) {
		LDAPCredential ldapCred = (LDAPCredential) getWebCredential();

		if (ldapCred.getOrgLDAP() != null) {
			return ldapCred.getOrgLDAP().validateLDAP(this.getOrganization().getName(), login, password);
		}
		else {
			return getOrganization().validateLDAP(login, password);
		}
	}

	@Override
	public NotifiableStatus getNotifiableStatus() {
		final Organization organization = getOrganization();
		// Organization
		if (organization == null || (!organization.isActive() && !organization.isTest())) {
			return NotifiableStatus.INACTIVE_ORGANIZATION;
		}

		// Site
		final Site site = getCurrentSite();
		if (site == null || !site.isActive()) {
			return NotifiableStatus.INACTIVE_SITE;
		}

		// Recipient validation
		if (!isActive()) {
			return NotifiableStatus.INACTIVE_RECIPIENT;
		}

		return NotifiableStatus.NOTIFIABLE;
	}

	@Override
	public void setTargetName(String targetName) {
		// Reject target names containing the reserved sequence.
		if (targetName.contains("")) {
			throw new AlarmPointIncompleteInitializationException(logString(LogMessages.INVALID_USER_ID));
		}

		super.setTargetName(targetName);

		if (getRecordedName() == null) {
			this.setRecordedName(targetName);
		}

		for (Device dev : ownedDevices) {
			dev.setTargetName(targetName);
		}
	}

	/**
	 * Updates the person's administrative groups. Coverage and person supervision are removed unless the person is a
	 * company admin or holds the corresponding supervisor permission.
	 *
	 * @param administrativeGroups
	 *
	 * @return
	 *
	 * @see #updateAdministrativeGroups(Collection, boolean, boolean)
	 * @see Person#updateAdministrativeGroups(java.util.Collection)
	 */
	@Override
	public boolean updateAdministrativeGroups(Collection<AdministrativeGroup> administrativeGroups) {
		boolean updateGroup, updatePerson;
		// Company admins keep their supervision by default
		if (isCompanyAdmin()) {
			updateGroup = updatePerson = false;
		}
		else {
			updateGroup = updatePerson = true;
		}
		// Supervisor permissions also keep the corresponding supervision.
		if (getAccessService().hasPermissionsForPerson(getId(), GROUP_SUPERVISOR_PERMISSION)) {
			updateGroup = false;
		}
		if (getAccessService().hasPermissionsForPerson(getId(), PERSON_SUPERVISOR_PERMISSION)) {
			updatePerson = false;
		}

		return updateAdministrativeGroups(administrativeGroups, updateGroup, updatePerson);
	}

	/* (non-Javadoc)
	 * @see Person#updateAdministrativeGroups(Collection, boolean, boolean)
	 */
	@Override
	public boolean updateAdministrativeGroups(Collection<AdministrativeGroup> administrativeGroups, boolean removeGroupSupervision, boolean removePersonSupervision) {
		// Remove supervision of groups if necessary
		if (removeGroupSupervision) {
			final Set<Group> superviseds = new HashSet<Group>(getCoveragesSupervised());
			for (final Group g : superviseds) {
				// Refuse if this person is the only supervisor of a coverage.
				if (g.getSupervisors().size() == 1) {
					return false;
				}
			}

			for (final Group group : superviseds) {
				group.removeSupervisor(this);
			}
		}

		// Remove supervision of persons if necessary
		if (removePersonSupervision) {
			final Set<Person> superviseds = new HashSet<Person>(getPersonsSupervised());
			for (final Person p : superviseds) {
				p.removeSupervisor(this);
			}
		}

		// Get the viewable groups (all but admin/company admin)
		final Set<AdministrativeGroup> invisibleGroups = getViewableAdministrativeGroups();

		// Replace the viewable groups with the given ones.
		getAdministrativeGroups().removeAll(invisibleGroups);
		getAdministrativeGroups().addAll(administrativeGroups);

		return true;
	}

	/**
	 * Removes no longer needed local associations for this person.
	 *
	 */
	@Override
	public void removeAssociations() {
		// Clear multitude of associations.
		getMappedUsers().clear();
		getSupervisors().clear();

		// Remove the back references held by other persons
		for (final Person superfluous : new HashSet<Person>(getPersonsSupervised())) {
			superfluous.removeSupervisor(this);
		}

		for (Person superfluous : new HashSet<Person>(getProxyUsers())) {
			superfluous.removeMappedUser(this);
		}

		this.removeTeamTemplateUser();
		this.removeFavoriteMemberships();
		this.removeGroupSupervisor();
		this.removeDynamicTeamSupervisor();
		this.removeTargetVacationReplacements();
		this.removeVacationReplacements();
	}

	@Override
	public void expireCredentials() {
		if (!hasCredentialExpired()) {
			this.setWebPasswordChange(null);
		}

	}

	@Override
	public boolean hasCredentialExpired() {
		if (isNoAccessUser()) {
			return false; // 'No access' users shouldn't be expiring their credentials.
		}
		// Check for LDAP and no credentials whatsoever
		if (webCredential == null) {
			return false;
		}
		if (webCredential.getType() != CredentialType.NATIVE) {
			return false;
		}
		if (webCredential.getLastChangeTime() == null) {
			return true;
		}
		if (getOrganization().getPasswordPolicy().getExpiryPeriod() < 1) {
			return false;
		}

		// Extract period in days
		int expiryPeriod = (int) getOrganization().getPasswordPolicy().getExpiryPeriod();

		Date lastChange = webCredential.getLastChangeTime();
		Calendar subber = Calendar.getInstance();
		subber.add(Calendar.DATE, -expiryPeriod);
		Date expiryDate = subber.getTime();
		return expiryDate.after(lastChange); // Last change is older than the expiry period.
	}

	@Override
	public long getDaysUntilCredentialExpires() {
		return daysUntilCredentialExpires();
	}

	@Override
	public long daysUntilCredentialExpires() {
		// Collect needed information
		Date lastChange = webCredential.getLastChangeTime();
		if (lastChange == null) {
			return 0; // No change time recorded
		}
		int expiryDays = (int) getOrganization().getPasswordPolicy().getExpiryPeriod();

		if (expiryDays < 1) {
			return 0;
		}

		DateTime lastChanged = new DateTime(lastChange);
		DateTime back = new DateTime();
		back = back.minusDays(expiryDays);
		back = back.toDateMidnight().toDateTime();
		Days until = Days.daysBetween(back.toDateMidnight(), lastChanged.toDateMidnight());

		int daysUntil = until.getDays();

		return (daysUntil > 0 ? daysUntil : 0);
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see
	 * com.mitebex.apex.model.Person#getHistoricalCredentials()
	 */
	@Override
	public Set<HistoricalCredential> getHistoricalCredentials() {
		if (webCredential.getType() != CredentialType.NATIVE) {
			return null;
		}
		else {
			return ((NativeCredential) webCredential).getHistoricalCredentials();
		}
	}

	/**
	 * gets the fast access scenario list.
	 */
	@Override
	public Set<FastAccessScenario> getFastAccessScenarios() {
		if (fastAccessScenarios == null) {
			fastAccessScenarios = new HashSet<FastAccessScenario>();
		}
		return fastAccessScenarios;
	}

	/**
	 * sets the fast access scenarios. @see #addFastAccessScenario(FastAccessScenario)
	 *
	 * @param set
	 */
	public void setFastAccessScenarios(Set<FastAccessScenario> set) {
		fastAccessScenarios = set;
	}

	public void setModifiedFastAccessScenarios(Set<FastAccessScenario> scenarios) {
		// Check
		for (FastAccessScenario scenario : scenarios) {
			if (hasFastAccessScenario(scenario.getFastAccessNumber())) {
				throw new AlarmPointCouldNotAddException(logString(LogMessages.INVALID_ADD_FSC, scenario.getOwner().getFullName(), scenario.getFastAccessNumber()));
			}
			if (AlarmPointModelObject.z) {
				break;
			}
		}
		// Set
		getFastAccessScenarios().retainAll(scenarios);
		getFastAccessScenarios().addAll(scenarios);
	}

	/**
	 * This method adds a fast access scenario to the person. @param scenario the scenario @throws
	 * AlarmPointCouldNotAddException if a fast access scenario with the fast access number already exists.
	 */
	@Override
	public void addFastAccessScenario(FastAccessScenario scenario) {
		if (!scenario.isComplete()) {
			throw new AlarmPointIncompleteInitializationException(logString(LogMessages.INVALID_ADD_FSC2SC));
		}
		if (hasFastAccessScenario(scenario.getFastAccessNumber())) {
			throw new AlarmPointCouldNotAddException(logString(LogMessages.INVALID_ADD_FSC, scenario.getOwner().getFullName(), scenario.getFastAccessNumber()));
		}

		getFastAccessScenarios().add(scenario);
	}

	/**
	 * This method makes it easier to add the fast access scenario without prepare a fast access scenario parameter.
	 *
	 * @param fastAccessNumber the fast access number
	 * @param scenario the scenario
	 */
	@Override
	public void addFastAccessScenario(int fastAccessNumber, Scenario scenario) {
		FastAccessScenario fsc = new FastAccessScenarioImpl();
		fsc.setFastAccessNumber(fastAccessNumber);
		fsc.setOwner(this);
		fsc.setScenario(scenario);

		addFastAccessScenario(fsc);
	}

	/**
	 * This method check the person has a fast assess scenario with the fast access number.
	 *
	 * @param fastAccessNumber the fast access number
	 * @return true if the person has a fast assess scenario with the number. Otherwise it will return false.
	 */
	@Override
	public boolean hasFastAccessScenario(int fastAccessNumber) {
		for (FastAccessScenario scenario : getFastAccessScenarios()) {
			if (scenario.getFastAccessNumber() == fastAccessNumber) {
				return true;
			}
			if (AlarmPointModelObject.z) {
				break;
			}
		}
		return false;
	}

	/**
	 * This method checks the fast assess scenario is already in the person .
	 *
	 * @param fsc the fast access scenario
	 * @return true if the person has the fast access scenario. Otherwise it will return false.
	 */
	@Override
	public boolean hasFastAccessScenario(FastAccessScenario fsc) {

		return getFastAccessScenarios().contains(fsc);
	}

	/**
	 * This method make it eaiser to check the person has a fast assess scenario without the knowledge of a fast access
	 * sceanrio object.
	 *
	 * @param fastAccessNumber fast access number
	 * @param scenario the scenario
	 * @return true if the person has a fast assess scenario with the number. Otherwise it will return false.
	 */
	@Override
	public boolean hasFastAccessScenario(int fastAccessNumber, Scenario scenario) {
		FastAccessScenario fsc = new FastAccessScenarioImpl();
		fsc.setFastAccessNumber(fastAccessNumber);
		fsc.setOwner(this);
		fsc.setScenario(scenario);
		return hasFastAccessScenario(fsc);
	}

	/**
	 * This method remove the fast access scenario from the person.
	 *
	 * @param fsc fast access scenario
	 */
	@Override
	public void removeFastAccessScenario(FastAccessScenario fsc) {
		getFastAccessScenarios().remove(fsc);
	}

	/* Current Implementation: Display name. */
	public static Comparator<Person> getDefaultComparator() {
		return new DefaultPersonComparator();
	}

	public static Comparator<Person> getPersonTargetNameComparator() {
		return new PersonTargetNameComparator();
	}

	public static Comparator<Person> getPersonSiteComparator() {
		return new PersonSiteComparator();
	}

	public static Comparator<Person> getPersonPreferredTimezoneComparator() {
		return new PersonPreferredTimezoneComparator();
	}

	public static Comparator<Person> getPersonOrganizationComparator() {
		return new PersonOrganizationComparator();
	}

	/**
	 * Gets the optimistic lock value for the web period marker. Not to be used in logic.
	 */
	@Override
	public Long getWebUpdated() {
		return webUpdated;
	}

	/**
	 * Sets the optimistic lock value for the web system.
	 */
	@Override
	public void setWebUpdated(Long webUpdated) {
		this.webUpdated = webUpdated;
	}

	/**
	 * Internal implementation of notification target name check. @see Recipient#isNotificationReachable()
	 */
	@Override
	protected boolean doNotificationReachableCheck(final StringBuffer summary_P, final Map<String, Recipient> previousTargets_P) {
		// Check if person is globally disabled first
		final NotifiableStatus status = this.getNotifiableStatus();
		switch (status) {
			case INACTIVE_ORGANIZATION:
			case INACTIVE_SITE:
			case INACTIVE_RECIPIENT:
			case EMPTY_CHILDREN:
				summary_P.setLength(0);
				summary_P.append(logString(LogMessages.DYTEAM_INVALID_NOW));
				return false;
			case NOTIFIABLE:
				for (final Device dev : getOwnedDevices()) {
					if (dev.isNotificationReachable(summary_P, previousTargets_P)) {
						return true;
					}
					if (AlarmPointModelObject.z) {
						break;
					}
				}
				summary_P.setLength(0);
				summary_P.append(logString(LogMessages.PERSON_INVALID_NOW));
				return false; // No devices are viable
		}

		throw new IllegalArgumentException(STRINGS[1] + status);
	}

	/**
	 * Internal implementation of notification target name check. @see Recipient#isNotificationReachable()
	 */
	@Override
	protected boolean doNotificationReachableCheck(final StringBuffer summary_P, final Map<String, Recipient> previousTargets_P
			, final Date scheduleTime_P) {
		// Check if person is globally disabled first
		final NotifiableStatus status = this.getNotifiableStatus();
		switch (status) {
			case INACTIVE_ORGANIZATION:
			case INACTIVE_SITE:
			case INACTIVE_RECIPIENT:
			case EMPTY_CHILDREN:
				summary_P.setLength(0);
				summary_P.append(logString(LogMessages.DYTEAM_INVALID_NOW));
				return false;
			case NOTIFIABLE:
				for (final Device dev : getOwnedDevices()) {
					if (dev.isNotificationReachable(summary_P, previousTargets_P, scheduleTime_P)) {
						return true;
					}
					if (AlarmPointModelObject.z) {
						break;
					}
				}
				summary_P.setLength(0);
				summary_P.append(logString(LogMessages.PERSON_INVALID_NOW));
				return false; // No devices are viable
		}

		throw new IllegalArgumentException(STRINGS[1] + status);
	}

	@Override
	public void setIsDeleted(boolean isDeleted) {
		super.setIsDeleted(isDeleted);
		if (isDeleted) {
			// Clean up
			removeAssociations();
			this.setCurrentSite(null);
			this.setPreferredLanguage(null);
			this.setPreferredTimezone(null);
			this.setPhoneCredential(null);
			this.setWebCredential(null);
			this.getAdministrativeGroups().clear();

			this.getActualFavouritePersons().clear();
			this.getActualFavouriteCoverages().clear();

			this.getCustomAttributes().clear();
			this.getCustomValueMap().clear();
			this.getOwnedTeamTemplates().clear();
			this.getFastAccessScenarios().clear();
			this.getSupervisors().clear();
			this.getMappedUsers().clear();
			this.getVacationReplacements().clear();
		}
	}

	/* (non-Javadoc)
	 * @see Person#getTeamTemplateMemberships()
	 */
	@Override
	public Set<TeamTemplate> getTeamTemplateMemberships() {
		if (teamTemplateMemberships == null) {
			teamTemplateMemberships = new HashSet<TeamTemplate>();
		}
		return teamTemplateMemberships;
	}

	@Override
	public void setTeamTemplateMemberships(Set<TeamTemplate> teamTemplateMemberships) {
		this.teamTemplateMemberships = teamTemplateMemberships;
	}

	/**
	 * @return the persons that have this person as a favourite
	 */
	public Set<Person> getFavouriteMemberships() {
		if (this.favouriteMemberships == null) {
			this.favouriteMemberships = new HashSet<Person>();
		}
		return favouriteMemberships;
	}

	/**
	 * @param favouriteMemberships The favouriteMemberships to set.
	 */
	public void setFavouriteMemberships(Set<Person> favouriteMemberships) {
		this.favouriteMemberships = favouriteMemberships;
	}

	// *** Security Cleanups ***

	/**
	 * Strips out any mention of this person in a teamTemplate.
	 */
	private void removeTeamTemplateUser() {
		final Set<TeamTemplate> templates = new HashSet<TeamTemplate>(this.getTeamTemplateMemberships());
		for (final TeamTemplate template : templates) {
			template.removeMember(this);
			if (AlarmPointModelObject.z) {
				break;
			}
		}
	}

	/**
	 * Strips out any mention of this person as a favourite
	 */
	private void removeFavoriteMemberships() {
		final Set<Person> simpleFavourites = new HashSet<Person>(this.getFavouriteMemberships());
		for (Person favourite : simpleFavourites) {
			favourite.removeFavouritePerson(this);
			if (AlarmPointModelObject.z) {
				break;
			}
		}
	}

	/**
	 * Removes person from any coverages supervised (has to be done by hand).
	 */
	private void removeGroupSupervisor() {
		final Set<Group> groups = new HashSet<Group>(this.getCoveragesSupervised());
		for (Group group : groups) {
			group.getSupervisors().remove(this);
			if (AlarmPointModelObject.z) {
				break;
			}
		}
	}

	/**
	 * Removes person from any dynamic teams supervised (has to be done by hand).
	 */
	private void removeDynamicTeamSupervisor() {
		final Set<DynamicTeam> teams = new HashSet<DynamicTeam>(this.getDynamicTeamsSupervised());
		for (DynamicTeam team : teams) {
			team.removeSupervisor(this);
			if (AlarmPointModelObject.z) {
				break;
			}
		}
	}

	private void removeTargetVacationReplacements() {
		for (VacationReplacement vr : new HashSet<VacationReplacement>(this.getTargetVacationReplacements())) {
			vr.getVacationer().removeVacationReplacement(vr);
			this.removeTargetVacationReplacement(vr);
			if (AlarmPointModelObject.z) {
				break;
			}
		}
	}

	private void removeVacationReplacements() {
		for (VacationReplacement vr : new HashSet<VacationReplacement>(this.getVacationReplacements())) {
			vr.getReplacement().removeTargetVacationReplacement(vr);
			this.removeVacationReplacement(vr);
			if (AlarmPointModelObject.z) {
				break;
			}
		}
	}

	/**
	 * @return the webCredentialsChanged
	 */
	public boolean isWebCredentialModified() {
		return this.getWebCredential() == null || getWebCredential().isModified();
	}

	/**
	 * @return the phoneCredentialsChanged
	 */
	public boolean isPhoneCredentialModified() {
		return this.getPhoneCredential() == null || getPhoneCredential().isModified();
	}

	public void clearCredentialsModified() {
		if (getWebCredential() != null) {
			getWebCredential().clearModified();
		}
		if (getPhoneCredential() != null) {
			getPhoneCredential().clearModified();
		}
	}

	/**
	 * NOTE: This is a convienent method for pojo invocations for the case that there is a proxy relationship. @see
	 * com.mitebex.apex.model.Person#getReplacement()
	 */
	public Person getReplacement() {
		return this.replacement;

	}

	/**
	 * NOTE: This is a convienent method for pojo invocations from outside. @see
	 * com.mitebex.apex.model.Person#setReplacement(com
	 * .mitebex.apex.model.Person)
	 */
	@Override
	public void setReplacement(Person person) {
		this.replacement = person;
	}

	/* (non-Javadoc)
	 * @see Person#getLastLogin()
	 */
	@Override
	public Date getLastLogin() {
		return this.lastLogin;
	}

	/* (non-Javadoc)
	 * @see Person#setLastLogin(Date)
	 */
	public void setLastLogin(Date date) {
		this.lastLogin = date;
	}

	/* (non-Javadoc)
	 * @see Person#updateLastLogin()
	 */
	@Override
	public void updateLastLogin() {
		this.setLastLogin(new Date());
	}

	/**
	 * Retrieves the current lock out time. @return
	 */

	@Override
	public Date getLockOutTime() {
		return lockOutTime;
	}

	/**
	 * A lock out time of 0 signals that the user is permanently locked
	 *
	 * @param lockOutTime the lock period
	 */
	public void setLockOutTime(Date lockOutTime) {
		this.lockOutTime = lockOutTime;
	}

	@Override
	public void updateLockOutTime() {
		this.setLockOutTime(new Date());
	}

	public AccessService getAccessService() {
		return accessService;
	}

	public void setAccessService(AccessService accessService) {
		this.accessService = accessService;
	}

	public void setPersonService(PersonService personService) {
		this.personService = personService;
	}

	/**
	 * Retrieves the number of lock out attempts that the user has made.
	 *
	 * @return int indicating the number of attempts.
	 */
	@Override
	public int getLockOutCounter() {
		return lockOutCounter;
	}

	/**
	 * @param lockOutCounter The lockOutCounter to set.
	 */
	public void setLockOutCounter(int lockOutCounter) {
		this.lockOutCounter = lockOutCounter;
	}

	/* (non-Javadoc)
	 * @see Person#isLockedOut()
	 */
	@Override
	public boolean isLockedOut() {
		if (getLockOutTime() != null && getLockOutTime().getTime() == 0) {
			return true;
		}
		final OrgPasswordPolicy policy = getOrganization().getPasswordPolicy();
		if (getLockOutTime() != null) {
			final Date currentTime = new Date();
			final long lastLock = getLockOutTime().getTime();
			final long switchTime = policy.getLockoutDuration() * 60 * 1000;
			if (switchTime == 0) {
				return true;
			}
			final long dif = currentTime.getTime() - lastLock;
			if (dif < switchTime) {
				return true;
			}
		}
		return false;
	}

	@Override
	public void resetLockedOut() {
		this.setLockOutTime(null);
		this.setLockOutCounter(0);
	}

	/**
	 * For templates to display admin groups on the user
	 *
	 * @return
	 */
	@Override
	public String createAdministrativeGroupsDisplayString() {
		StringBuilder grouping = new StringBuilder();
		for (AdministrativeGroup group : this.getAdministrativeGroups()) {
			grouping.append(group.getName());
			grouping.append(STRINGS[8]);
			if (AlarmPointModelObject.z) {
				break;
			}
		}
		String returnable = grouping.toString();
		if (returnable.length() > 0) {
			returnable = returnable.substring(0, returnable.lastIndexOf(""));
		}
		return returnable;
	}

	@Override
	public String getTypeAheadDisplayName() {
		String firstName = getFirstName() == null ? "" : getFirstName();
		String lastName = getLastName() == null ? "" : getLastName();
		String targetName = getTargetName() == null ? "" : getTargetName();
		String display = firstName + " " + lastName + STRINGS[0] + targetName + "";
		return display;
	}

	@Override
	public Person.SupervisorCheckResult isValidSupervisor(Person supervisor) {
		if (supervisor == null) {
			return Person.SupervisorCheckResult.SUPERVISOR_IS_NULL;
		}

		if (supervisor.getOrganization().getId() != this.getOrganization().getId()) {
			return Person.SupervisorCheckResult.SUPERVISOR_IS_NOT_IN_SAME_COMPANY;
		}
		if (!supervisor.hasPermission(PERSON_SUPERVISOR_PERMISSION)) {
			return Person.SupervisorCheckResult.SUPERVISOR_HAS_NO_PERMISSION;
		}
		if (this.getTargetName().equalsIgnoreCase(supervisor.getTargetName())) {
			return Person.SupervisorCheckResult.SUPERVISOR_CANNOT_BE_THE_SAME_USER;
		}
		return Person.SupervisorCheckResult.SUPERVISOR_IS_VALID;
	}

	public static class PersonOrganizationComparator implements Comparator<Person> {
		public int compare(Person person1, Person person2) {
			if (person1 != null && person2 != null) {
				return person1.getOrganization().getName().compareTo(person2.getOrganization().getName());
			}
			else {
				throw new ClassCastException(new LogProxy(PersonPreferredTimezoneComparator.class).logString(LogMessages.INVALID_PER_NULL_COMPARE));
			}

		}
	}

	public static class PersonPreferredTimezoneComparator implements Comparator<Person> {
		public int compare(Person person1, Person person2) {
			if (person1 != null && person2 != null) {
				return person1.getPreferredTimezone().getTimeZone().getDisplayName().compareTo(person2.getPreferredTimezone().getTimeZone().getDisplayName());
			}
			else {
				throw new ClassCastException(new LogProxy(PersonPreferredTimezoneComparator.class).logString(LogMessages.INVALID_PER_NULL_COMPARE));
			}

		}
	}

	public static class PersonSiteComparator implements Comparator<Person> {
		public int compare(Person person1, Person person2) {
			if (person1 != null && person2 != null) {
				return person1.getCurrentSite().getName().compareTo(person2.getCurrentSite().getName());
			}
			else {
				throw new ClassCastException(new LogProxy(PersonSiteComparator.class).logString(LogMessages.INVALID_PER_NULL_COMPARE));
			}

		}
	}

	public static class PersonTargetNameComparator implements Comparator<Person> {
		public int compare(Person person1, Person person2) {
			if (person1 != null && person2 != null) {
				return person1.getTargetName().compareToIgnoreCase(person2.getTargetName());
			}
			else {
				throw new ClassCastException(new LogProxy(PersonTargetNameComparator.class).logString(LogMessages.INVALID_PER_NULL_COMPARE));
			}

		}
	}

	/**
	 * Sorts person objects alphabetically by display name, ignoring case.
	 */
	public static class DefaultPersonComparator implements Comparator<Person> {
		public int compare(Person person1, Person person2) {
			if (person1 != null && person2 != null) {
				return person1.getDisplayName().compareToIgnoreCase(person2.getDisplayName());
			}
			else {
				throw new ClassCastException(new LogProxy(DefaultPersonComparator.class).logString(LogMessages.INVALID_PER_NULL_COMPARE));
			}

		}
	}


	/**
	 * @return true when one of the person's roles grants the communication administrator permission
	 */
	@Override
	public boolean isCommApiAdministrator() {
		for (AdministrativeGroup role : getAdministrativeGroups()) {
			if (role.hasSystemPermission(Permission.IS_COMMUNICATION_ADMIN)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * @return true when the communication administrator permission is the only permission the person's roles grant
	 */
	@Override
	public boolean isOnlyCommApiAdministrator() {
		Set<String> names = new HashSet<String>();
		for (AdministrativeGroup role : getAdministrativeGroups()) {
			for (Permission permission : role.getAllSystemPermissions()) {
				names.add(permission.getName());
			}
		}
		return names.size() == 1 && names.contains(Permission.IS_COMMUNICATION_ADMIN);
	}

	@Override
	public void setAPIAccessToken(String apiAccessToken) {
		this.apiAccessToken = apiAccessToken;
	}

	@Override
	public String getAPIAccessToken() {
		return apiAccessToken;
	}

	@Override
	public Date getCreatedDate() {
		return createdDate;
	}

	public void setCreatedDate(Date createdDate) {
		this.createdDate = createdDate;
	}

	/**
	 * @return the name of the person's SAML (single sign-on) credential, or null without one
	 */
	@Override
	public String getSamlNameIdentifier() {
		return getWebCredentialType() == CredentialType.SSO ? getWebCredential().getName() : null;
	}

	/**
	 * @return true when the person signs on through SAML and has no password of their own
	 */
	@Override
	public boolean isSamlOnlyUser() {
		return getWebCredentialType() == CredentialType.SSO && StringUtility.isEmptyString(getWebCredential().getCredential());
	}

	/**
	 * @return true when the person signs on through SAML and also has a password of their own
	 */
	@Override
	public boolean isSamlAndNativeUser() {
		return getWebCredentialType() == CredentialType.SSO && !StringUtility.isEmptyString(getWebCredential().getCredential());
	}

	/**
	 * @return the roles that the person's roles hold the permission over
	 */
	@Override
	public Set<AdministrativeGroup> getTargetAdminGroupsForPermission(String permission) {
		Set<AdministrativeGroup> targets = new HashSet<AdministrativeGroup>();
		for (AdministrativeGroup role : getAdministrativeGroups()) {
			targets.addAll(role.getAdminGroupsWithPermission(permission));
		}
		return targets;
	}

	/**
	 * @return true when the person holds the permission to supervise other people
	 */
	@Override
	public boolean hasSupervisorPermission() {
		return hasPermission(PERSON_SUPERVISOR_PERMISSION);
	}

	@Override
	public boolean canEditSupervisors() {
		return isSuperAdmin() || isCompanyAdmin();
	}

	/**
	 * A person sees the device details of themselves, of the people they supervise and of the people whose roles
	 * their own roles may use; administrators see everyone's.
	 */
	@Override
	public boolean isAuthorizedToSeeDeviceDetailsOf(Person person) {
		return person != null && (equals(person) || isSuperAdmin() || isCompanyAdmin() || isSupervisor(person)
				|| hasUseAdminGroupPermission(person));
	}

	/**
	 * @return true when the person may create events through the REST web service
	 */
	@Override
	public boolean isRestWebServiceUser() {
		return hasPermission(PermissionConstants.ABILITY_ACT_CREATE_REB_EVENT_WEBSERVICE);
	}

	/**
	 * With consecutive failures the credential expires even when it has expired already.
	 */
	@Override
	public void expireCredentials(boolean expireCredentialsForConsecutiveFailures) {
		if (expireCredentialsForConsecutiveFailures) {
			this.setWebPasswordChange(null);
		} else {
			expireCredentials();
		}
	}

	/**
	 * @return the person's target vacation replacements whose replacement period overlaps the range (all of them
	 *         without a range)
	 */
	@Override
	public Set<VacationReplacement> getTargetVacationReplacements(DateRange dateRange) {
		if (dateRange == null) {
			return getTargetVacationReplacements();
		}
		Set<VacationReplacement> result = new HashSet<VacationReplacement>();
		for (VacationReplacement replacement : getTargetVacationReplacements()) {
			if (replacement.getReplacementPeriod() != null && replacement.getReplacementPeriod().overlaps(dateRange)) {
				result.add(replacement);
			}
		}
		return result;
	}

	@Override
	public long getOrgId() {
		return getOrganization().getId();
	}
}
