package com.mitebex.apex.services;

import com.mitebex.apex.AlarmPointObject;
import com.mitebex.apex.audit.AlarmPointAuditEventType;
import com.mitebex.apex.audit.UserServiceProviderAuditEvent;
import com.mitebex.apex.component.MessageProtocol;
import com.mitebex.apex.dao.OrganizationDAO;
import com.mitebex.apex.dao.ServiceProviderDAO;
import com.mitebex.apex.database.HibernateInitializationUtility;
import com.mitebex.apex.exceptions.AlarmPointInvalidArgumentException;
import com.mitebex.apex.model.Device;
import com.mitebex.apex.model.devices.DeviceType;
import com.mitebex.apex.model.devices.TextPhoneDevice;
import com.mitebex.apex.model.engines.providers.ApplePushServiceProvider;
import com.mitebex.apex.model.engines.providers.BesServiceProvider;
import com.mitebex.apex.model.engines.providers.CNSServiceProvider;
import com.mitebex.apex.model.engines.providers.GcmServiceProvider;
import com.mitebex.apex.model.engines.providers.HttpClientBlackBerryServiceProvider;
import com.mitebex.apex.model.engines.providers.HttpClientConferenceServiceProvider;
import com.mitebex.apex.model.engines.providers.HttpClientDefaultServiceProvider;
import com.mitebex.apex.model.engines.providers.HttpClientXMConferenceServiceProvider;
import com.mitebex.apex.model.engines.providers.HttpClientXMSmsServiceProvider;
import com.mitebex.apex.model.engines.providers.OrgUserServiceProvider;
import com.mitebex.apex.model.engines.providers.PlivoBridgeServiceProvider;
import com.mitebex.apex.model.engines.providers.ProtocolServiceProvider;
import com.mitebex.apex.model.engines.providers.SendGridServiceProvider;
import com.mitebex.apex.model.engines.providers.SipServiceProvider;
import com.mitebex.apex.model.engines.providers.SmtpServiceProvider;
import com.mitebex.apex.model.engines.providers.SnppServiceProvider;
import com.mitebex.apex.model.engines.providers.TwilioCalloutServiceProvider;
import com.mitebex.apex.model.engines.providers.TwilioSMSServiceProvider;
import com.mitebex.apex.model.engines.providers.UserServiceProvider;
import com.mitebex.apex.model.engines.providers.VDeviceServiceProvider;
import com.mitebex.apex.model.engines.providers.VoxeoServiceProvider;
import com.mitebex.apex.model.engines.providers.WctpServiceProvider;
import com.mitebex.apex.model.location.Organization;
import com.mitebex.apex.model.notifications.Notification;
import com.mitebex.apex.services.node.NotificationService;
import com.mitebex.apex.services.view.AuditService;
import com.mitebex.apex.services.view.DeviceService;
import com.mitebex.apex.services.view.ServiceProviderService;
import com.mitebex.apex.services.view.ShortCodeCompliance;
import com.mitebex.foundation.utility.StringUtility;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import org.hibernate.proxy.HibernateProxy;
import org.hibernate.proxy.LazyInitializer;

/**
 * The Class ServiceProviderServiceImpl.
 */
public class ServiceProviderServiceImpl extends AlarmPointObject implements ServiceProviderService {

	private ServiceProviderDAO serviceProviderDAO = null;

	private OrganizationDAO organizationDAO = null;

	private AuditService auditService;

	private NotificationService notificationService;

	private DeviceService deviceService;

	/**
	 * @return the auditService
	 */
	public AuditService getAuditService() {
		return this.auditService;
	}

	/**
	 * @param auditService the auditService to set
	 */
	public void setAuditService(AuditService auditService) {
		this.auditService = auditService;
	}

	/**
	 * @return the notificationService
	 */
	public NotificationService getNotificationService() {
		return this.notificationService;
	}

	/**
	 * @param notificationService the notificationService to set
	 */
	public void setNotificationService(NotificationService notificationService) {
		this.notificationService = notificationService;
	}

	/**
	 * @return the deviceService
	 */
	public DeviceService getDeviceService() {
		return this.deviceService;
	}

	/**
	 * @param deviceService the deviceService to set
	 */
	public void setDeviceService(DeviceService deviceService) {
		this.deviceService = deviceService;
	}

	public UserServiceProvider getUserServiceProvider(long id) {
		return getServiceProviderDAO().getUserServiceProvider(id);
	}

	@Override
	public OrgUserServiceProvider getUserServiceProviderByName(String name) {
		return getServiceProviderDAO().getUserServiceProvider(name);
	}

	@Override
	public OrgUserServiceProvider getOrgUserServiceProvider(long id) {
		return getServiceProviderDAO().getOrgUserServiceProvider(id);
	}

	@Override
	public List<ProtocolServiceProvider> getNdaEnabledProtocolProvider(OrgUserServiceProvider provider) {
		// A null provider yields an empty, immutable list rather than an exception, so callers can
		// iterate without a null check.
		if (provider == null) {
			return Collections.emptyList();
		}
		// Only enabled providers that report themselves as NDA processable are kept, and each is
		// initialized and unproxied so the caller receives the concrete provider class rather than
		// a lazy proxy.
		return provider.getEnabledProtocolProviders().stream()
				.filter(ProtocolServiceProvider::ndaProcessable)
				.map(HibernateInitializationUtility::initializeAndUnproxy)
				.collect(Collectors.toList());
	}

	@Override
	public OrgUserServiceProvider getOrgUserServiceProviderByOrgName(long orgId, String name) {
		return getServiceProviderDAO().getOrgUserServiceProviderByOrgName(orgId, name);
	}

	@Override
	public List<OrgUserServiceProvider> getOrgUserServiceProviderByOrgNameDeviceType(String orgName, DeviceType deviceType) {
		return getServiceProviderDAO().getOrgUserServiceProviderByOrgNameDeviceType(orgName, deviceType);
	}

	@Override
	public List<OrgUserServiceProvider> getOrgUserServiceProviderByOrgUuidDeviceType(UUID orgUuid,
		DeviceType deviceType) {
		return getServiceProviderDAO().getOrgUserServiceProviderByOrgUuidDeviceType(orgUuid, deviceType);
	}

	@Override
	public List<OrgUserServiceProvider> getOrgUserServiceProviders(Collection<DeviceType> deviceTypes) {
		return getServiceProviderDAO().getOrgUserServiceProviders(deviceTypes);
	}

	/**
	 * Delete voice related protocol providers. This method will delete any protocol
	 * providers that are used by only one user service provider.
	 *
	 * @param org the org
	 * @param deleteUSP true if the user service providers should be deleted too.
	 *
	 */
	@Override
	public void deleteVoiceProtocolProviders(Organization org, boolean deleteUSP) {
		// Voice providers are found by organization name, so two organizations sharing a name
		// would both be affected.
		List<OrgUserServiceProvider> usp = getOrgUserServiceProviderByOrgNameDeviceType(org.getName(), DeviceType.VOICE);
		if (!usp.isEmpty()) {
			for (OrgUserServiceProvider eachOrgUserServiceProvider : usp) {
				// The protocol provider is removed from the collection that is being iterated;
				// whether this loop survives that depends on the collection returned by
				// getProtocolProviders.
				for (ProtocolServiceProvider pp : eachOrgUserServiceProvider.getProtocolProviders()) {
					eachOrgUserServiceProvider.removeProtocolProvider(pp.getId());
					// A use count of exactly one means this user service provider was the last
					// user, so the shared protocol provider is deleted with it; providers still
					// used elsewhere are only detached.
					if (getServiceProviderDAO().getProtocolProviderUseCount(pp) == 1) {
						deleteProtocolLevelProvider(pp.getId());
					}
				}
				// When deleteUSP is false the user service provider stays, with its voice protocol
				// providers detached.
				if (deleteUSP) {
					deleteOrgUserServiceProvider(eachOrgUserServiceProvider);
				}
			}
		}
	}

	@Override
	public void deleteOrgUserServiceProvider(final OrgUserServiceProvider serviceProvider) {
		// The provider is merged first so the delete acts on the persistent instance even when a
		// detached copy was passed in.
		final OrgUserServiceProvider persistedServiceProvider = getServiceProviderDAO().mergeOrgUserServiceProvider(serviceProvider);
		getServiceProviderDAO().deleteOrgUserServiceProvider(persistedServiceProvider);
	}

	@Override
	public Collection<Device> getDevicesInUseBy(OrgUserServiceProvider serviceProvider) {
		return getServiceProviderDAO().getDevicesInUseBy(serviceProvider);
	}

	@Override
	public OrgUserServiceProvider createOrgUserServiceProvider(Organization organization) {
		// The new provider is only built in memory and bound to the organization; nothing is saved
		// until saveOrUpdate is called.
		final OrgUserServiceProvider orgServiceProvider = new OrgUserServiceProvider();
		orgServiceProvider.setOrganization(organization);
		return orgServiceProvider;
	}

	@Override
	public void saveOrUpdate(OrgUserServiceProvider userProvider) {
		getServiceProviderDAO().saveOrUpdate(userProvider);
	}

	@Override
	public ProtocolServiceProvider getProtocolServiceProvider(long id) {
		return getServiceProviderDAO().getProtocolServiceProvider(id);
	}

	@Override
	public Collection<ProtocolServiceProvider> getProtocolServiceProviders() {
		return getServiceProviderDAO().getProtocolServiceProviders();
	}

	@Override
	public List<ProtocolServiceProvider> getProvidersForProtocols(
		Collection<MessageProtocol> protocols) {
		return getServiceProviderDAO().getProvidersForProtocols(protocols);
	}

	/**
	 * Gets the caller id validation url.
	 *
	 * @return the configured callerIdValidatorUrl
	 *
	 */
	@Override
	public String getCallerIdValidationURL() {

		return getServiceProviderDAO().getCallerIdValidationURL();
	}

	@Override
	public void deleteProtocolLevelProvider(final long plpId) {
		// The provider is loaded by id and then passed to the object overload, so the DAO receives
		// whatever the lookup returns, including a missing result.
		final ProtocolServiceProvider protocolProvider = getProtocolServiceProvider(plpId);
		deleteProtocolLevelProvider(protocolProvider);
	}

	@Override
	public void deleteProtocolLevelProvider(final ProtocolServiceProvider protocolProvider) {
		getServiceProviderDAO().deleteProtocolLevelProvider(protocolProvider);
	}

	@Override
	public boolean isProtocolProviderInUse(final ProtocolServiceProvider protocolProvider) {
		return getServiceProviderDAO().isProtocolProviderInUse(protocolProvider);
	}

	/**
	 * Create a protocol provider of the given protocol type.
	 *
	 * @param protocol the protocol to use
	 * @return a protocol provider of the specified type
	 */
	@Override
	public ProtocolServiceProvider createProtocolServiceProvider(final MessageProtocol protocol) {
		// The value returned by this method
		final ProtocolServiceProvider provider;

		// A null protocol is rejected before the type dispatch, which also keeps getName() in the
		// final branch from being called on null.
		if (protocol == null) {
			throw new AlarmPointInvalidArgumentException(logString(LogMessages.INVALID_PROTOCOL));
		}

		// Create the appropriate ProtocolServiceProvider object based on the type.
		if (protocol == MessageProtocol.SMTP) {
			provider = new SmtpServiceProvider();
		} else if (protocol == MessageProtocol.SNPP) {
			provider = new SnppServiceProvider();
		} else if (protocol == MessageProtocol.WCTP) {
			provider = new WctpServiceProvider();
		} else if (protocol == MessageProtocol.HTTPC) {
			provider = new HttpClientDefaultServiceProvider();
		} else if (protocol == MessageProtocol.HTTPCONFERENCE) {
			provider = new HttpClientConferenceServiceProvider();
		} else if (protocol == MessageProtocol.HTTPXMSMS) {
			provider = new HttpClientXMSmsServiceProvider();
		} else if (protocol == MessageProtocol.HTTPXMCONFERENCE) {
			provider = new HttpClientXMConferenceServiceProvider();
		} else if (protocol == MessageProtocol.TWILIOCALLOUT) {
			provider = new TwilioCalloutServiceProvider();
		} else if (protocol == MessageProtocol.TWILIOSMS) {
			provider = new TwilioSMSServiceProvider();
		} else if (protocol == MessageProtocol.GCM) {
			provider = new GcmServiceProvider();
		} else if (protocol == MessageProtocol.SIP) {
			provider = new SipServiceProvider();
		} else if (protocol == MessageProtocol.VDEVICE) {
			provider = new VDeviceServiceProvider();
		} else if (protocol == MessageProtocol.BES) {
			provider = new BesServiceProvider();
		} else if (protocol == MessageProtocol.APPLEPUSH) {
			provider = new ApplePushServiceProvider();
		} else if (protocol == MessageProtocol.VOXEO) {
			provider = new VoxeoServiceProvider();
		} else if (protocol == MessageProtocol.PLIVO_BRIDGE) {
			provider = new PlivoBridgeServiceProvider();
		} else if (protocol == MessageProtocol.XCLOUD) {
			provider = new CNSServiceProvider();
		} else if (protocol == MessageProtocol.HTTPBLACKBERRYPUSH) {
			provider = new HttpClientBlackBerryServiceProvider();
		} else if (protocol == MessageProtocol.SENDGRID) {
			provider = new SendGridServiceProvider();
		} else {
			throw new AlarmPointInvalidArgumentException(logString(LogMessages.INVALID_PRO_TYPE, protocol.getName()));
		}
		return provider;
	}

	/**
	 * Gets a Collection of all available protocol providers (the ones that
	 * could be added to the list).
	 *
	 * @param currentProtocolProviders the protocol providers currently assigned to
	 *            this service provider
	 * @return a collection of the available providers
	 */
	@Override
	public Collection<ProtocolServiceProvider> getAvailableProtocolProviders(
		final List<ProtocolServiceProvider> currentProtocolProviders) {

		// removeAll changes the collection returned by the DAO in place, so this depends on that
		// collection being a fresh, modifiable copy.
		final Collection<ProtocolServiceProvider> protocolServiceProviders = getProtocolServiceProviders();
		protocolServiceProviders.removeAll(currentProtocolProviders);

		// Return the providers that are not already assigned.
		return new HashSet<ProtocolServiceProvider>(protocolServiceProviders);
	}

	/**
	 * Retrieve a protocol provider with a specific Id.
	 *
	 * @param protocolProviderId the unique Identifier of the protocol provider
	 * @param currentProtocolProviders the protocol providers currently assigned to
	 *            this service provider
	 */
	@Override
	public ProtocolServiceProvider getProtocolProviderWithId(
		final String protocolProviderId,
		final Set<ProtocolServiceProvider> currentProtocolProviders) {

		// An empty id or a null collection is rejected with an exception, while an id that matches
		// no provider returns null.
		if (StringUtility.isEmptyString(protocolProviderId) || (currentProtocolProviders == null)) {
			throw new AlarmPointInvalidArgumentException(logString(LogMessages.INVALID_PRO_PULL));
		}
		for (final ProtocolServiceProvider protocolProvider : currentProtocolProviders) {
			// The id string is parsed again for every element, so a non-numeric id throws
			// NumberFormatException on the first iteration; with an empty collection no parse
			// happens and null is returned.
			if (protocolProvider.getId() == Long.parseLong(protocolProviderId)) {
				return protocolProvider;
			}
		}
		return null;
	}

	/**
	 * Retrieve a protocol provider with a specific Id.
	 *
	 * @param protocolProviderId the unique Identifier of the protocol provider
	 * @param currentProtocolProviders the protocol providers currently assigned to
	 *            this service provider
	 */
	@Override
	public ProtocolServiceProvider getProtocolProviderWithId(final String protocolProviderId,
		ArrayList<ProtocolServiceProvider> currentProtocolProviders) {

		// This overload has the same contract as the Set version, but it keeps list order, so
		// duplicates are found at their first position.
		if (StringUtility.isEmptyString(protocolProviderId) || (currentProtocolProviders == null)) {
			throw new AlarmPointInvalidArgumentException(logString(LogMessages.INVALID_PRO_PULL));
		}
		for (final ProtocolServiceProvider protocolProvider : currentProtocolProviders) {
			if (protocolProvider.getId() == Long.parseLong(protocolProviderId)) {
				return protocolProvider;
			}
		}
		return null;
	}

	/**
	 * Move user provider up in the protocol provider list.
	 *
	 * @param userProvider the user provider being reordered
	 */
	@Override
	public void moveUserProtocolProviderUp(OrgUserServiceProvider userProvider,
		String protocolProviderId) {
		// A non-numeric id throws NumberFormatException before the provider is touched.
		long id = Long.parseLong(protocolProviderId);
		userProvider.moveProtocolProviderUp(id);
	}

	/**
	 * Move user provider down in the protocol provider list.
	 *
	 * @param userProvider the user provider being reordered
	 */
	@Override
	public void moveUserProtocolProviderDown(OrgUserServiceProvider userProvider,
		String protocolProviderId) {
		long id = Long.parseLong(protocolProviderId);
		userProvider.moveProtocolProviderDown(id);
	}

	@Override
	public void setOrderForUserProtocolProvider(OrgUserServiceProvider userProvider, final String[] protocolProviderIds) {
		List<ProtocolServiceProvider> pspList = new ArrayList<ProtocolServiceProvider>();
		ArrayList<ProtocolServiceProvider> currentPSPList = new ArrayList<ProtocolServiceProvider>(userProvider.getProtocolProviders());
		// Ids that match no current provider add null entries to the list; the list is passed on
		// unfiltered in the caller's order.
		for (String id : protocolProviderIds) {
			pspList.add(getProtocolProviderWithId(id, currentPSPList));
		}
		// An empty id array leaves the existing order unchanged instead of clearing it.
		if (!pspList.isEmpty()) {
			userProvider.reorderProtocolProviders(pspList);
		}
	}

	/*
	 * (non-Javadoc)
	 * @see com.mitebex.apex.services.view.ServiceProviderService#saveOrUpdate(com.mitebex.apex.model.engines.providers.ProtocolServiceProvider)
	 */
	@Override
	public void saveOrUpdate(final ProtocolServiceProvider protocolProvider) {
		getServiceProviderDAO().saveOrUpdate(protocolProvider);
	}

	public void setServiceProviderDAO(final ServiceProviderDAO dao) {
		this.serviceProviderDAO = dao;
	}

	public ServiceProviderDAO getServiceProviderDAO() {
		return this.serviceProviderDAO;
	}

	public OrganizationDAO getOrganizationDAO() {
		return this.organizationDAO;
	}

	public void setOrganizationDAO(final OrganizationDAO organizationDAO) {
		this.organizationDAO = organizationDAO;
	}

	@Override
	public boolean checkIfUserLevelProviderNameExists(final String providerName, final Long providerid, final Long companyId) {
		return getServiceProviderDAO().checkIfUserLevelProviderNameExists(providerName, providerid, companyId);
	}

	@Override
	public boolean checkIfProtocolProviderNameExists(final String providerName, final Long providerid) {
		return getServiceProviderDAO().checkIfProtocolProviderNameExists(providerName, providerid);
	}

	/**
	 * Check if the given deviceType is associated with any provider other than the
	 * one given.
	 * @param deviceType
	 * @param userProtocolProviderId
	 * @param orgId
	 * @return
	 */
	@Override
	public boolean checkIfDeviceTypeInUseByOtherUSP(DeviceType deviceType, long userProtocolProviderId, long orgId) {
		// The organization is read through the field directly, not the getter, and a missing
		// organization would fail on getName().
		final Organization organization = organizationDAO.getOrganizationById(orgId);
		final List<OrgUserServiceProvider> uspList = getOrgUserServiceProviderByOrgNameDeviceType(organization.getName(), deviceType);
		boolean foundOtherUSP = false;
		// The loop stops at nothing; true only means some provider with another id serves this
		// device type in the organization.
		for (OrgUserServiceProvider usp : uspList) {
			if (usp.getId() != userProtocolProviderId) {
				foundOtherUSP = true;
			}
		}
		return foundOtherUSP;
	}

	@Override
	public boolean checkIfProtocolCategoryIsInUse(MessageProtocol category) {
		return getServiceProviderDAO().checkIfProtocolCategoryIsInUse(category);
	}

	/**
	 * Gets the list of protocol providers which have failed more than the given
	 * max allowable failures within the given time.
	 *
	 * @param period time during which the failures should be considered.
	 * @param failuresThreshold number of failures allowed during the given time
	 *            period.
	 * @return list of protocol providers that have failed more than the given max
	 *         failures within the given time from current time.
	 */
	@Override
	public List<ProtocolServiceProvider> getFailedProtocolProviders(long period, long failuresThreshold) {
		return getServiceProviderDAO().getFailedProtocolProviders(period, failuresThreshold);
	}

	/**
	 * Gets the list of user service providers which have failed more than the given
	 * max allowable failures within the given time.
	 *
	 * @param period time during which the failures should be considered.
	 * @param failuresThreshold number of failures allowed during the given time
	 *            period.
	 * @return list of user providers that have failed more than the given max
	 *         failures within the given time from current time.
	 */
	@Override
	public List<UserServiceProvider> getFailedUserServiceProviders(long period, long failuresThreshold) {
		return getServiceProviderDAO().getFailedUserServiceProviders(period, failuresThreshold);
	}

	/**
	 * Failures are not recorded or acted on here, so callers get no failover side effects from
	 * this call.
	 */
	@Override
	public void handleServiceProviderFailure(ProtocolServiceProvider provider, String errorCode, Notification notification, Long deviceId) {
		// Intentionally does nothing.
	}

	/**
	 * Gets the protocol provider that follows the last one attempted.
	 *
	 * @param userServiceProvider the user service provider
	 * @param lastProviderAttempted the last provider attempted
	 * @param device the device being notified
	 * @return the protocol service provider, or null if none is left
	 */
	@Override
	public ProtocolServiceProvider nextProtocolProvider(UserServiceProvider userServiceProvider, ProtocolServiceProvider lastProviderAttempted, Device device) {
		// The order of the enabled list sets the failover order: the first provider is tried
		// first, and each call returns the one after the last attempt.
		List<ProtocolServiceProvider> providers = userServiceProvider.getEnabledProtocolProviders();
		final long orgId = device.getOrganization().getId();

		// An empty list records a USER_SERVICE_PROVIDER_EMPTY audit event for the device and
		// returns null, so the caller stops.
		if (providers.isEmpty()) {
			UserServiceProviderAuditEvent auditEvent = new UserServiceProviderAuditEvent(orgId);
			auditEvent.setApAuditEventType(AlarmPointAuditEventType.USER_SERVICE_PROVIDER_EMPTY);
			auditEvent.setUserServiceProviderId(userServiceProvider.getId());
			auditEvent.setDeviceId(device.getId());
			getAuditService().saveOrUpdateAuditEvent(auditEvent);
			return null;
		} else if (lastProviderAttempted == null) {
			return providers.get(0);
		} else {
			// Only when the last attempt is the final element is an exhausted audit event written.
			// With three providers, after index 2 the result is null.
			if (providers.indexOf(lastProviderAttempted) == providers.size() - 1) {
				UserServiceProviderAuditEvent auditEvent = new UserServiceProviderAuditEvent(orgId);
				auditEvent.setApAuditEventType(AlarmPointAuditEventType.USER_SERVICE_PROVIDER_EXHAUSTED);
				auditEvent.setUserServiceProviderId(userServiceProvider.getId());
				auditEvent.setDeviceId(device.getId());
				auditEvent.setAuditMessage(userServiceProvider.getName());
				getAuditService().saveOrUpdateAuditEvent(auditEvent);
				return null;
			} else {
				// If lastProviderAttempted is not in the list, indexOf returns -1 and this returns
				// element 0, which restarts from the first provider.
				return providers.get(providers.indexOf(lastProviderAttempted) + 1);
			}
		}
	}

	@Override
	public OrgUserServiceProvider getUserServiceProviderByNameAndOrg(String name, Long orgId) {
		return getServiceProviderDAO().getUserServiceProvider(name, orgId);
	}

	@Override
	public ShortCodeCompliance getShortCodeCompliance(final Device device) {
		// If some reason program falls through.
		ShortCodeCompliance shortCodeCompliant = ShortCodeCompliance.NONE;

		// Devices that are not text phones are always reported as NONE.
		if (!(device instanceof TextPhoneDevice)) {
			return shortCodeCompliant;
		}
		final TextPhoneDevice textPhoneDevice = (TextPhoneDevice)device;
		final String countryCode = textPhoneDevice.getCountry();
		// Iterate over the enabled protocol providers; stop at the first compliant one,
		// otherwise the result of the last provider checked is returned.
		for (final ProtocolServiceProvider proxy : device.getProvider().getEnabledProtocolProviders()) {
			final ProtocolServiceProvider protocol = getProxiedObject(proxy);
			shortCodeCompliant = protocol.getShortCodeCompliance(countryCode);
			if (ShortCodeCompliance.isCompliant(shortCodeCompliant)) {
				break;
			}
		}
		return shortCodeCompliant;
	}

	/**
	 * Hibernate proxies are swapped for their implementation, which loads it if needed; other
	 * objects are returned as they are.
	 */
	private <T> T getProxiedObject(final T obj) {
		if (obj instanceof HibernateProxy) {
			final LazyInitializer initializer = ((HibernateProxy)obj).getHibernateLazyInitializer();
			@SuppressWarnings("unchecked")
			final T implementation = (T) initializer.getImplementation();
			return implementation;
		} else {
			return obj;
		}
	}

	/**
	 * Gets the protocol service provider by name.
	 *
	 * @param providerName the provider name
	 * @return the protocol service provider by name
	 */
	@Override
	public ProtocolServiceProvider getProtocolServiceProviderByName(String providerName) {
		return getServiceProviderDAO().getProtocolServiceProvider(providerName);
	}

	/**
	 * Gets the visible protocol service provider.
	 *
	 * @param providerId the provider id
	 * @return the visible protocol service provider
	 */
	@Override
	public ProtocolServiceProvider getVisibleProtocolServiceProvider(Long providerId) {
		ProtocolServiceProvider provider = getProtocolServiceProvider(providerId);
		// Soft-deleted providers are hidden in the same way as missing ones, by returning null.
		if (provider == null || provider.getIsDeleted()) {
			return null;
		}
		return provider;
	}

	@Override
	public String getStatusCallbackWebHookURL(long orgId) {
		return getServiceProviderDAO().getStatusCallbackWebHookURL(orgId);
	}

}
