/*
 * Declares the service contract for device records: lookups by numeric id, UUID, string id,
 * organization external key and Apple registration token, plus creation, saving, deletion,
 * testing, validation and paging of devices and device types. It holds no state and has no method
 * bodies, so each behaviour comes from an implementing class. Several operations come as overloads
 * that differ only in parameter shape, so the argument types decide which contract a caller gets.
 */
package com.mitebex.apex.services.view;

import com.mitebex.apex.access.DefaultAdministrativeGroupImpl;
import com.mitebex.apex.dao.DevicesPage;
import com.mitebex.apex.model.Device;
import com.mitebex.apex.model.Person;
import com.mitebex.apex.model.devices.ApplePushDevice;
import com.mitebex.apex.model.devices.DeviceType;
import com.mitebex.apex.model.devices.OrgDeviceName;
import com.mitebex.apex.model.devices.StandardDeviceName;
import com.mitebex.apex.model.devices.TextPagerDevice;
import com.mitebex.apex.model.devices.TextPhoneDevice;
import com.mitebex.apex.model.devices.dto.DeviceDTO;
import com.mitebex.apex.model.location.Organization;
import com.mitebex.apex.model.search.SearchCriteria;
import com.mitebex.apex.model.time.Group;
import com.mitebex.apex.model.time.RepeatingPattern;
import com.mitebex.apex.model.view.RecipientDescription;
import com.mitebex.foundation.log.FormattedLogging;
import com.quabelor.reb.client.panel.MessagePanel;
import com.quabelor.reb.exceptions.ValidationException;

import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.UUID;

public interface DeviceService
{
	public DeviceType getDeviceTypeByName(String deviceName);
	
	boolean isConfiguredDeviceType(DeviceType deviceType, Organization organization);

	Collection<StandardDeviceName> getStandardDeviceNameList(DeviceType deviceType);
	
	/**
	 * Both this method and getProviderMap return a map from DeviceType to a list of strings, and
	 * both take a bare long. This one takes a provider id and the next an organization id, so
	 * passing the wrong kind of id still compiles.
	 */
	Map<DeviceType, List<String>> getDeviceTypeMap(long providerId);

	Map<DeviceType, List<String>> getProviderMap(long orgId);
	

	/**
	 * The result is a SortedSet, so its iteration order comes from the element type's natural
	 * ordering or from a comparator the implementation supplies.
	 */
	SortedSet<StandardDeviceName> getAvailableStandardDeviceNames(DeviceType typeName, Collection<OrgDeviceName> deviceTypeList);

	SortedSet<DeviceType> getAvailableDeviceTypes(Collection<DeviceType> orgDeviceTypeList);
	
	Collection<Long> getAllDeviceIDsInOrgByType(long orgId, DeviceType deviceType);

	void saveStandardDeviceName(StandardDeviceName stdDeviceName);
	
	Device getDevice(long deviceId);

	Device getDeviceByUuid(UUID uuid);
	
	Collection<ApplePushDevice> getAppleDevice(String regToken);

	/**
	 * The tokens arrive as a map from token string to Date, so each token carries its own date
	 * rather than sharing one timestamp. The caller supplies the logger.
	 */
	Collection<ApplePushDevice> disableAppleDevice(FormattedLogging logger, Map<String, Date> regToken);
	
	Device getDeviceInOrg(long deviceId, long orgId);

	/**
	 * This method and the collection form below take the same triple of organization id, device
	 * type and external key. This form returns a single Device, while the other can return every
	 * device that matches the triple.
	 */
	Device getDeviceByOrgExternalKey(long organizationId, DeviceType deviceType, String externalKey);
	
	Collection<Device> getDevicesByOrgExternalKey(long organizationId, DeviceType deviceType, String externalKey);
	
	/**
	 * This is one of three getDevices overloads. This one takes device ids as strings, while the
	 * other two take a person id as a primitive long.
	 */
	Collection<Device> getDevices(List<String> deviceIDs);
	
	Map<DeviceType, Collection<Device>> getDevices(long personId, Collection<DeviceType> deviceTypes);
	
	Collection<Device> getDevices(long personId);

	Device saveOrUpdateDevice(Device device);

	/**
	 * Unlike the entity overload above, this overload takes a string device id and a
	 * RepeatingPattern instead of a whole Device.
	 */
	Device saveOrUpdateDevice(String deviceID, RepeatingPattern activePattern);
	
	Device createEmailDevice(Person person, OrgDeviceName orgEmailDeviceName);
	
	Device createDevice(Person person, DeviceType deviceType);

	Device putDevice(long deviceId, DeviceType deviceType, String name, DeviceDTO deviceDTO);
	
	Device findUserDeviceFor(Person person, DeviceType deviceType, String name);

	void deleteDevice(Device device);

	void deleteDeviceTimeframeRules(String deviceId, Collection<String> ids);

	void resetDevices(List<String> deviceIds);

	void testDevices(Person person, List<String> deviceIds, Map<String, String> dtmfTestParams);
	
	void testDevice(Person recipient, String deviceId, Map<String, String> dtmfTestParams);

	/**
	 * Takes a map from device id to description and returns a collection of ids. validateDevice
	 * below takes a single id and returns nothing.
	 */
	Collection<Long> validateDevices(Map<Long, String> idAndDescription);

	void validateDevice(long deviceId);

	/**
	 * Takes fourteen arguments, including three separate SearchCriteria for parent, sub and plain
	 * device types. The sort field and its direction, a filter field and page filter, the page
	 * number and size, and a comparator typed on Group are passed separately, so callers must keep
	 * them consistent.
	 */
	DevicesPage getPageOfDevices(Person person, Organization organization, 
			SearchCriteria parentDeviceTypeCriteria,
			SearchCriteria subDeviceTypeCriteria,
			SearchCriteria deviceTypeCriteria,
			Collection<String> filterDeviceTypeIds,
			String sortField, 
			String filterField,
			boolean ascending, 
			DefaultAdministrativeGroupImpl aag,
			int pageNumber, 
			int pageSize,
			Comparator<Group> pageComparator, 
			String pageFilter);

	/**
	 * This method and getDeviceTypeById have the same String-to-DeviceType shape but are separate
	 * methods, so an implementation may resolve them differently.
	 */
	DeviceType getDeviceType(String deviceTypeId);
	
	DeviceType getDeviceTypeById(String deviceTypeId);
	
	Collection<DeviceType> getDeviceTypesById(Collection<String> deviceTypeIds);

	SortedSet<DeviceType> getDeviceTypeList();
	
	/**
	 * Overloads the no-argument getDeviceTypeList by adding an Organization. Both return a
	 * SortedSet.
	 */
	SortedSet<DeviceType> getDeviceTypeList(Organization organization);

	int getDeviceCount(Person person);

	int getOrgDeviceCount(Organization org, DeviceType deviceType);

	TextPagerDevice castToTextPagerDevice(Device device);
	
	/**
	 * The id is a boxed Long, so null can be passed here, unlike the primitive long ids used
	 * elsewhere in this interface.
	 */
	Device getDeviceFromDeviceTimeframeRule(Long deviceTimeFrameRuleID);

	boolean checkIfDeviceTypeInUse(DeviceType deviceType, Organization organization);

	Collection<Long> getMatchingDevices(String deviceQueryTerm, DeviceType deviceType);

	List<RecipientDescription> findWithMatchingTerm(Person currentUser, String searchTerm, int maxResults);
	
	boolean isTextPhoneUsingCountryCode();
	
	boolean validateTextPhoneNumber(String phoneNumber);

	boolean validateFaxPhoneNumber(String phoneNumber, String countryCode);

	boolean validateTextPhone(TextPhoneDevice textPhoneDevice);
	
	boolean validateTextPhoneCountryCode(String countryCode);

	ServiceProviderService getServiceProviderService();

	/**
	 * Takes a boxed Long id and returns a Set of Person, so duplicate persons collapse to one
	 * entry according to their equals method.
	 */
	Set<Person> disableMatchingTextPhoneDevices(Long oldCarrierDeviceId);

	Device disableDevice(long voiceDeviceId);

	boolean isVoiceIVRDevice(Long deviceId);

	List<RecipientDescription> findWithOwnersAndMatchingTerm(Person currentUser, String searchTerm, int maxResults, String deviceOwners);

	Person findEmailInitiator(String emailAddress, Organization org, MessagePanel messagePanel);

	List<Long> getActiveDeviceIdsByDescriptionInOrg(String description, long orgId);

    List<Long> getActiveDeviceIdsByEmailAddress(String emailAddress, long orgId);
    
    void invalidateDevicesWithDescription(String description);
    
    void invalidateDevicesWithEmailAddress(String emailAddress);

	List<Long> getDeviceIdsInEvent(long eventId);

	Collection<Long> getMatchingVoiceDeviceIdsInOrg(Device device, long orgId);

	List<Device> getDevicesByIds(Collection<Long> deviceIds);

	void invalidateAllMatchingVoiceDevicesInSystem(Device device);

	/**
	 * This method and saveNewDevices are the only methods here that declare the checked
	 * ValidationException, so every caller must catch it or rethrow it.
	 */
	void updateDevices(long orgId, List<Device> devices) throws ValidationException;

	void saveNewDevices(long orgId, List<Device> devices) throws ValidationException;

	/**
	 * The provider id is a boxed Long, so null is a possible argument.
	 */
	boolean checkIfServiceProviderDeviceTypeConflicts(Long selectedProviderId, DeviceType deviceType);
}
