package com.mitebex.apex.dao;

import com.mitebex.apex.access.DefaultAdministrativeGroupImpl;
import com.mitebex.apex.component.ServiceProvider;
import com.mitebex.apex.model.Device;
import com.mitebex.apex.model.DeviceTestStatus;
import com.mitebex.apex.model.Person;
import com.mitebex.apex.model.devices.ApplePushDevice;
import com.mitebex.apex.model.devices.DeviceName;
import com.mitebex.apex.model.devices.DeviceType;
import com.mitebex.apex.model.devices.OrgDeviceName;
import com.mitebex.apex.model.devices.StandardDeviceName;
import com.mitebex.apex.model.devices.TextPagerDevice;
import com.mitebex.apex.model.devices.VirtualDevice;
import com.mitebex.apex.model.engines.providers.UserServiceProvider;
import com.mitebex.apex.model.location.Organization;
import com.mitebex.apex.model.search.SearchCriteria;
import com.mitebex.apex.model.time.Group;
import com.mitebex.apex.model.view.RecipientDescription;
import com.quabelor.reb.client.panel.MessagePanel;

import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;
import java.util.UUID;

/**
 * Data access for devices, device names, device types and service providers. Most lookups are
 * keyed either by numeric id or by organization, so callers must pick the overload that matches
 * the key they hold.
 */
public interface DeviceDAO {

	/**
	 * Returns the list of standard device names for a particular device type.
	 * 
	 * @param deviceType	DeviceType
	 * 
	 * @return SortedSet<StandardDeviceName>
	 */
	SortedSet<StandardDeviceName> getStandardDeviceNameList(DeviceType deviceType);
	
	/**
	 * Get a list of devices of a certain type in a given organization.
	 * 
	 * @param orgId   the organization id
	 * @param deviceType   the type of device
	 * 
	 * @return the list of IDs for the devices
	 */
	Collection<Long> getAllDeviceIDsInOrgByType(long orgId, DeviceType deviceType);

	/**
	 * Gets a list of service providers for a particular device type using the provided organization.
	 * 
	 * @param deviceType	DeviceType
	 * @param organization	Organization
	 * 
	 * @return Collection<UserServiceProvider>
	 */
	Collection<UserServiceProvider> getServiceProvidersForDeviceType(DeviceType deviceType, Organization organization);
	
	ServiceProvider mergeServiceProvider(ServiceProvider serviceProvider);
	
	/**
	 * Returns all devices names for an organization.
	 * 
	 * @param organization  Organization
	 * 
	 * @return Collection<DeviceName>
	 */
	Collection<DeviceName> getOrgDeviceNameList(Organization organization);

	OrgDeviceName mergeOrgDeviceName(OrgDeviceName orgDeviceName);
	
	/**
	 * Returns org device name list for an organization of a particular device type.
	 * 
	 * @param deviceType    DeviceType
	 * @param organization	Organization
	 * 
	 * @return Collection<DeviceName>
	 */
	Collection<DeviceName> getOrgDeviceNameList(DeviceType deviceType, Organization organization);

	/**
	 * Returns org device name list for an organization of a particular device description and type.
	 * 
	 * @param name	    DeviceName
	 * @param type	    DeviceType(as string)
	 * 
	 * @return Collection<DeviceName>
	 */
	Collection<DeviceName> getOrgDeviceNameList(String name, String type);

	OrgDeviceName addDeviceNameForOrganization(StandardDeviceName newDeviceName, Organization org);
	
	/**
	 * List form of addDeviceNameForOrganization; note the method name is spelled differently from
	 * the single-name overload.
	 */
	void addDeviceNameForOrgnization(List<DeviceName> deviceNames, Organization organization);

	void saveStandardDeviceName(StandardDeviceName standardDeviceName);
	void saveOrUpdateOrgDeviceName(OrgDeviceName orgDeviceName);

	/**
	 * Looks up by numeric id only, with no organization check; use getDeviceInOrg when the caller
	 * must be restricted to one organization.
	 */
	Device getDevice(long id);

	Device getDevice(UUID uuid);

	/**
	 * A device token can match more than one Apple push device, hence a collection is returned.
	 */
	Collection<ApplePushDevice> getAppleDevice(String deviceToken);

	Device getDeviceInOrg(long id, long orgId);

	/**
	 * Looks up a device by id while also matching its type and the ending string, so a device
	 * whose ending differs is not returned.
	 */
	Device getDevice(long id, DeviceType type,  String ending);

	/**
	 * Takes a detached device and returns the merged instance; callers should continue with the
	 * returned object rather than the argument.
	 */
	Device mergeDevice(Device  detachedDevice);

	/**
	 * Get all the devices with the supplied UUIDs.
	 */
	Collection<Device> getDevices(Collection<String> ids);
	
	/**
	 * Get all the devices belonging within an organization that belong to the given list of {@link DeviceType}s
	 * 
	 * @param orgId  the organization ID
	 * @param types  the list of device types to return
	 * @return  a collection of {@link Device}s
	 */
	Collection<Device> getDevices(long orgId, Collection<DeviceType> types);

	/**
	 * The meaning of the id here is not fixed by the signature alone; compare with getDevices(long
	 * orgId, types) before reusing it.
	 */
	Collection<Device> getDevices(long id);

	/**
	 * Same matching as the single-device overload but across all devices of one person, which may
	 * yield several results.
	 */
	Collection<Device> getDevices(long personId, DeviceType type,  String ending);

	void saveOrUpdateDevice(Device device);

	void saveDevice(Device device);

	void deleteDevice(Device device);

	DeviceType getDeviceType( String className );

	DeviceType getDeviceTypeById( String deviceTypeId);

	/**
	 * Get the number of devices a person has in the system.
	 * 
	 * @param user   the user
	 * 
	 * @return the number of devices
	 */
	int getDeviceCount(Person user);

	/** Number of devices in the system, of all users. */
	int getDeviceCount();

	int getUserDeviceCountByType(Person p, DeviceType type);

	/**
	 * Get number of devices with the given type in the organization.
	 * 
	 * @param org  the organization
	 * @param deviceType  the device type
	 * @return the number of devices
	 */
	int getDeviceCountInOrgByType(Organization org, DeviceType deviceType);

	/**
	 * Paged, filtered device search. The first and max arguments bound the page, and
	 * groupComparator with sortField control ordering. Any of the SearchCriteria arguments may
	 * narrow the result set.
	 */
	DevicesPage getPageOfDevices(Person person, Organization org, SearchCriteria teamCrit, SearchCriteria groupCrit, SearchCriteria shiftCrit, SearchCriteria userCrit, Collection<String> deviceTypes, String filter, boolean descending, DefaultAdministrativeGroupImpl adminGroup, int first, int max, Comparator<Group> groupComparator, String sortField);

	// non-dao method
	TextPagerDevice castToTextPagerDevice( Device device );

	// non-dao method
	VirtualDevice castToVirtualDevice(Device device);

	/**
	 * Get the device from a device timeframe rule.
	 * 
	 * @param userTimeframeId   the device timeframe rule id.
	 * 
	 * @return the device from this rule
	 */
	Device getDeviceFromDeviceTimeframeRule(Long userTimeframeId);

	/**
	 * Reports whether any device of the given type exists in the organization, for checks made
	 * before a type is removed or changed.
	 */
	boolean checkIfDeviceTypeInUse(DeviceType type, Long orgId);

	/**
	 * Get all the IDs of the devices with the given extension and type.
	 * 
	 * @param ext   the extension
	 * @param type  the device type
	 * 
	 * @return the collection of IDs of matching devices
	 */
	Collection<Long> getDevicesWithSameEndings(String ext, DeviceType type);

	/**
	 * Finds the owner id for the given device id.
	 *
	 * @param deviceId the id of the device to search for.
	 *
	 * @return the id of the device owner for the given device, returns null if device is orphaned.
	 */
	Long findOwnerID(long deviceId);

	List<RecipientDescription> findWithMatchingTerm(Person user, String term, int maxNumberDescriptionsReturned);

	List<RecipientDescription> findWithOwnersAndMatchingTerm(Person user,
			String term, int maxNumberDescriptionsReturned, String deviceCompanyTokenValue);

	boolean isTextPhoneUsingCountryCode();

	boolean deviceNameExistsForOrg(String deviceName, Organization org);

	SortedSet<Device> getDevicesByTestStatus(Person owner, DeviceTestStatus testStatus);

	int countWithMatchingTerm(Person user, String term);

	/**
	 * Returns a count as a long, so large purges do not overflow an int.
	 */
	long purgeDeletedDevices(long orgId);

	List<String> getDeviceNamesByIds(Collection<Long> deviceIds);

	/**
	 * Determines if a Device is related to an IVR Voice device type.
	 *
	 * @param deviceId the id of the device.
	 *
	 * @return true if the device type is related to an IVR Voice device.
	 */
	boolean isVoiceIVRDevice(Long deviceId);

	/**
	 * Expects at most one device to match the phone number and device name within the
	 * organization.
	 */
	Device getUniqueDeviceByPhoneNumber(long orgId, String phoneNumber, String deviceName);

	/**
	 * Unlike getUniqueDeviceByPhoneNumber, this search is not limited to one organization and may
	 * return several devices.
	 */
	List<Device> getVoiceDevicesByPhoneNumber(String callerID, String deviceName);

	/**
	 * Finds the owner of the device with the given description
	 *
	 * @param description the email address to search for
	 * @param org the organiation to check
	 * @param checkingPanel the panel whose security groups should be used to verify access to the given user. Use null to ignore security groups.
	 *
	 * @return the id of the matching device's owner, or null if none was found
	 */
	Long findEmailInitiator(String description, Organization org, MessagePanel checkingPanel);

	/**
	 * Deletes the devices tied to the OrgDeviceName(s) by name and given set of names
	 *
	 * @param orgDeviceNameId the id of the org device name
	 * @param deviceNames the list of device names
	 */
	void deleteDevicesForOrgDeviceName(String orgDeviceNameId, Collection<String> deviceNames);

	List<Long> getActiveDeviceIdsByDescriptionInOrg(String description, long orgId);

	/**
	 * Applies across all organizations; the description is the only filter.
	 */
	void invalidateDevicesWithDescription(String description);

	/**
	 * Get a list of all the device IDs that are tied to a single event. 
	 * Also includes recipients that aren't "root recipients" on the event.
	 */
	List<Long> getDeviceIdsInEvent(long eventId);
	
	Collection<Long> getMatchingVoiceDeviceIdsInOrg(Device d, long orgId);
	/**
	 * Acts system-wide, while getMatchingVoiceDeviceIdsInOrg limits the same matching to one
	 * organization.
	 */
	void invalidateAllMatchingVoiceDevicesInSystem(Device d);
	List<Device> getDevicesByIds(Collection<Long> deviceIds);

	Map<DeviceType, List<String>> getDeviceTypeMap(long orgId);

	Map<DeviceType, List<String>> getProviderMap(long orgId);	

	/**
	 * Saves the whole list in one call for the given organization.
	 */
	void saveDevices(long orgId, List<Device> list);

	/**
	 * Returns true when the service provider's existing device type would clash with the given
	 * one.
	 */
	boolean checkIfServiceProviderDeviceTypeConflicts(Long serviceProviderId,
			DeviceType deviceType);
	/**
	 * Get a list of all the device IDs that match the given email address
	 */
	List<Long> getActiveDeviceIdsByEmailAddress(String emailAddress, long orgId);

	/**
	 * Mark all email devices that match an address as inactive
	 */
	void invalidateDevicesWithEmailAddress(String emailAddress);
}
