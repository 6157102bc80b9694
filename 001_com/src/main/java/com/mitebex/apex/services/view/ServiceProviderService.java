package com.mitebex.apex.services.view;

import com.mitebex.apex.component.MessageProtocol;
import com.mitebex.apex.model.Device;
import com.mitebex.apex.model.devices.DeviceType;
import com.mitebex.apex.model.engines.providers.OrgUserServiceProvider;
import com.mitebex.apex.model.engines.providers.ProtocolServiceProvider;
import com.mitebex.apex.model.engines.providers.UserServiceProvider;
import com.mitebex.apex.model.location.Organization;
import com.mitebex.apex.model.notifications.Notification;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.UUID;

/**
 * Service for user level and protocol level service providers, their order and failover.
 */
public interface ServiceProviderService {
	public OrgUserServiceProvider getOrgUserServiceProvider(long providerId);

	public OrgUserServiceProvider getOrgUserServiceProviderByOrgName(long orgId, String orgName);

	public List<OrgUserServiceProvider> getOrgUserServiceProviderByOrgNameDeviceType(String orgName, DeviceType deviceType);

	public List<OrgUserServiceProvider> getOrgUserServiceProviderByOrgUuidDeviceType(UUID orgUuid, DeviceType deviceType);

	public List<OrgUserServiceProvider> getOrgUserServiceProviders(Collection<DeviceType> deviceTypesToSkip);

	/**
	 * isCsApi switches the deletion onto the CS API path.
	 */
	public void deleteVoiceProtocolProviders(Organization org, boolean isCsApi);

	public OrgUserServiceProvider getUserServiceProviderByName(String orgUserServiceProviderName);

	public void deleteOrgUserServiceProvider(OrgUserServiceProvider provider);

	public Collection<Device> getDevicesInUseBy(OrgUserServiceProvider provider);

	public OrgUserServiceProvider createOrgUserServiceProvider(Organization org);

	public void saveOrUpdate(OrgUserServiceProvider provider);

	public List<ProtocolServiceProvider> getNdaEnabledProtocolProvider(OrgUserServiceProvider org);

	/**
	 * Retrieve a protocol service provider by id
	 *
	 * @param providerId
	 *            the id of a protocol service provider
	 * @return the protocol service provider
	 */
	public ProtocolServiceProvider getProtocolServiceProvider(long providerId);

	/**
	 * Delete a protocol level service provider
	 *
	 * @param providerId
	 *            the id of a protocol service provider
	 */
	public void deleteProtocolLevelProvider(long providerId);

	/**
	 * Delete a protocol level service provider
	 */
	public void deleteProtocolLevelProvider(ProtocolServiceProvider provider);

	/**
	 * Utility method to check if a protocol level provider is currently being used by
	 * any end user devices
	 *
	 * @param provider
	 *            protocol level service provider
	 * @return true if this provider is in use, otherwise false.
	 */
	public boolean isProtocolProviderInUse(ProtocolServiceProvider provider);

	/**
	 * Get protocol level service providers.
	 */
	public Collection<ProtocolServiceProvider> getProtocolServiceProviders();

	/**
	 * Create and return a new ProtocolServiceProvider.
	 *
	 * @param messageProtocol
	 *            - used to set the protocol
	 * @return the protocol service provider
	 */
	public ProtocolServiceProvider createProtocolServiceProvider(MessageProtocol messageProtocol);

	public Collection<ProtocolServiceProvider> getAvailableProtocolProviders(List<ProtocolServiceProvider> existingProviders);

	/**
	 * Finds the provider with the given id in the set.
	 */
	public ProtocolServiceProvider getProtocolProviderWithId(String id, Set<ProtocolServiceProvider> protocols);

	/**
	 * Same lookup as the Set overload but on an ArrayList; a List argument does not bind to either
	 * overload without a cast.
	 */
	public ProtocolServiceProvider getProtocolProviderWithId(String id, ArrayList<ProtocolServiceProvider> protocols);

	public void saveOrUpdate(ProtocolServiceProvider provider);

	/**
	 * paramValue names the protocol provider to move one step earlier in the user provider's
	 * order.
	 */
	public void moveUserProtocolProviderUp(OrgUserServiceProvider provider, String paramValue);

	/**
	 * order lists protocol provider ids in the new order.
	 */
	public void setOrderForUserProtocolProvider(OrgUserServiceProvider provider, String[] order);

	public void moveUserProtocolProviderDown(OrgUserServiceProvider provider, String paramValue);

	/**
	 *
	 * @param userProviderId - Id of the USP being validated
	 */
	public boolean checkIfUserLevelProviderNameExists(String name, Long orgId, Long userProviderId);

	/**
	 * userProviderId is used to scope the name check.
	 */
	public boolean checkIfProtocolProviderNameExists(String name, Long userProviderId);

	/**
	 * Check if the provided device type is currently in use by an existing user service provider
	 */
	public boolean checkIfDeviceTypeInUseByOtherUSP(DeviceType deviceType, long serviceProviderId, long orgId);

	/**
	 * Check if any user service providers have devices with the same protocol category
	 */
	public boolean checkIfProtocolCategoryIsInUse(MessageProtocol protocol);

	/**
	 * Protocol providers that have failed for this organization and sender.
	 */
	public List<ProtocolServiceProvider> getFailedProtocolProviders(long orgId, long senderId);

	public List<UserServiceProvider> getFailedUserServiceProviders(long orgId, long senderId);

	/**
	 * From the given order of protocol providers find the next one after the failed one
	 */
	public ProtocolServiceProvider nextProtocolProvider(UserServiceProvider provider, ProtocolServiceProvider failedProtocol, Device device);

	public OrgUserServiceProvider getUserServiceProviderByNameAndOrg(String name, Long orgId);

	/**
	 * Retrieve enum indicating ShortCode compliance status of a provided device
	 *
	 * @param device
	 *            - messaging device used to determine provider
	 * @return ShortCodeCompliance
	 */
	public ShortCodeCompliance getShortCodeCompliance(Device device);

	/**
	 * Records that currentProvider failed while delivering the notification to targetName.
	 */
	public void handleServiceProviderFailure(ProtocolServiceProvider currentProvider, String targetName, Notification notification, Long orgKey);

	public List<ProtocolServiceProvider> getProvidersForProtocols(Collection<MessageProtocol> protocolsAttempted);

	public ProtocolServiceProvider getProtocolServiceProviderByName(String name);

	public ProtocolServiceProvider getVisibleProtocolServiceProvider(Long orgId);

	public String getCallerIdValidationURL();

	/**
	 * The URL is built for the given provider key.
	 */
	public String getStatusCallbackWebHookURL(long pkey);
}
