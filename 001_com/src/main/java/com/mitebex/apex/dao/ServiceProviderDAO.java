package com.mitebex.apex.dao;

import com.mitebex.apex.component.MessageProtocol;
import com.mitebex.apex.model.Device;
import com.mitebex.apex.model.devices.DeviceType;
import com.mitebex.apex.model.engines.providers.OrgUserServiceProvider;
import com.mitebex.apex.model.engines.providers.ProtocolServiceProvider;
import com.mitebex.apex.model.engines.providers.UserServiceProvider;

import java.util.Collection;
import java.util.List;
import java.util.UUID;

public interface ServiceProviderDAO {

	/**
	 * This overload takes a long and returns UserServiceProvider. The overloads taking a String
	 * return OrgUserServiceProvider, so the chosen overload changes the result type.
	 */
	public UserServiceProvider getUserServiceProvider(long provider_id);

	public OrgUserServiceProvider getUserServiceProvider(String name);
	
	public Collection<ProtocolServiceProvider> getProtocolServiceProviders();

	public Collection<Device> getDevicesInUseBy(OrgUserServiceProvider provider);
	
	public OrgUserServiceProvider getOrgUserServiceProvider(long provider_id);

	public OrgUserServiceProvider getOrgUserServiceProviderByOrgName(long orgId, String providerName);

	public List<OrgUserServiceProvider> getOrgUserServiceProviderByOrgNameDeviceType(String orgName, DeviceType deviceType);
	
	public List<OrgUserServiceProvider> getOrgUserServiceProviderByOrgUuidDeviceType(UUID orgUuid, DeviceType deviceType);
	
	
	public void saveOrUpdate(OrgUserServiceProvider savedProvider);

	public ProtocolServiceProvider getProtocolServiceProvider(long provider_id);

	public void deleteProtocolLevelProvider(ProtocolServiceProvider selected);
	
	public void deleteOrgUserServiceProvider(OrgUserServiceProvider selected);


	public Collection<OrgUserServiceProvider> getServiceProvidersOfProtocolProvider(
			ProtocolServiceProvider selected);

	public int getProtocolProviderUseCount(ProtocolServiceProvider selected);

	public boolean isProtocolProviderInUse(ProtocolServiceProvider selected);

	public void saveOrUpdate(ProtocolServiceProvider selected);

	public ProtocolServiceProvider mergeProtocolServiceProvider(
			ProtocolServiceProvider selected);

	public UserServiceProvider mergeUserServiceProvider(
			UserServiceProvider selected);

	public OrgUserServiceProvider mergeOrgUserServiceProvider(
			OrgUserServiceProvider selected);
	
	/**
	 * providerId and orgId are boxed Long values, so either may be passed as null.
	 */
	public boolean checkIfUserLevelProviderNameExists(String name, Long providerId, Long orgId);

	public boolean checkIfProtocolProviderNameExists(String providerName,
			Long providerId);


	public boolean checkIfProtocolCategoryIsInUse(MessageProtocol protocolCategory);
	
	public List<ProtocolServiceProvider> getFailedProtocolProviders(long orgId, long sinceId);
	
	public List<UserServiceProvider> getFailedUserServiceProviders(long orgId, long sinceId);

	/**
	 * The three-argument form with a String user name and a boxed Long org id differs from
	 * getUserServiceProvider(String) only by its second parameter.
	 */
	public OrgUserServiceProvider getUserServiceProvider(String userName,Long orgId);

	/**
	 * Get a list of ProtocolServiceProviders for the given set of message protocols.
	 * 
	 * @param protocols Set of {@link MessageProtocol}
	 * @return the providers for the given protocols
	 */
	List<ProtocolServiceProvider> getProvidersForProtocols(
			Collection<MessageProtocol> protocols);

	
	/**
	 * Get specific ProtocolServiceProvider using its uuid.
	 * 
	 * @param providerUUID uuid of the provider
	 * @return the matching provider
	 */
	ProtocolServiceProvider getProtocolServiceProvider(String providerUUID);
	
	/**
	 * Returns list of {@link OrgUserServiceProvider} of the given {@link DeviceType}s. 
	 * 
	 * @param deviceType device types to match
	 * @return the matching providers
	 */
	List<OrgUserServiceProvider> getOrgUserServiceProviders(Collection<DeviceType> deviceType);

	
	/**
	 * 
	 * @return Returns URL for caller id validation. Returns null if value is not found
	 */
    String getCallerIdValidationURL();
    
    
	/**
	 * Returns status callback web hook URL for the given OrgUserServiceProvider id
     *
	 *
     * @param orgUserServiceProviderId {@link OrgUserServiceProvider#id}
     * @return status callback web hook URL for SMS/VOICE Status call backs
     */
    String getStatusCallbackWebHookURL(long orgUserServiceProviderId);

}
