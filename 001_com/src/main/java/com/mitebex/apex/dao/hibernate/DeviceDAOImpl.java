/*
 * Stores, finds, counts and invalidates device records through Hibernate, using HQL for mapped
 * entities and native PostgreSQL SQL where it needs regexp_replace, ILIKE or UPDATE ... FROM. Most
 * finders bind parameters onto a constant query string and return typed lists through
 * HibernateCastUtil. Phone-based lookups compare area code plus the digits of the number, and
 * treat CA and US as one numbering area. Deleting a device first detaches it from subscriptions,
 * scenarios and message panels, then marks it deleted; purgeDeletedDevices later removes deleted
 * recipient rows that nothing references. getPageOfDevices builds a paged, permission-filtered
 * search with AlarmPointQueryBuilder and a session filter that it enables and then disables.
 */
package com.mitebex.apex.dao.hibernate;

import com.mitebex.apex.access.AdministrativeGroup;
import com.mitebex.apex.access.DefaultAdministrativeGroupImpl;
import com.mitebex.apex.component.ServiceProvider;
import com.mitebex.apex.dao.DeviceDAO;
import com.mitebex.apex.dao.DevicesPage;
import com.mitebex.apex.dao.LogMessages;
import com.mitebex.apex.dao.OrganizationDAO;
import com.mitebex.apex.dao.ScenarioDAO;
import com.mitebex.apex.dao.SubscriptionDAO;
import com.mitebex.apex.dao.hibernate.util.AlarmPointQueryBuilder;
import com.mitebex.apex.dao.hibernate.util.HibernateQueryUtil;
import com.mitebex.apex.database.HibernateCastUtil;
import com.mitebex.apex.exceptions.AlarmPointCouldNotSaveOrUpdateException;
import com.mitebex.apex.exceptions.AlarmPointInvalidArgumentException;
import com.mitebex.apex.model.Device;
import com.mitebex.apex.model.DeviceImpl;
import com.mitebex.apex.model.DeviceStatus;
import com.mitebex.apex.model.DeviceTestStatus;
import com.mitebex.apex.model.Person;
import com.mitebex.apex.model.Status;
import com.mitebex.apex.model.devices.ApplePushDevice;
import com.mitebex.apex.model.devices.DeviceName;
import com.mitebex.apex.model.devices.DeviceType;
import com.mitebex.apex.model.devices.OrgDeviceName;
import com.mitebex.apex.model.devices.PhoneNumber;
import com.mitebex.apex.model.devices.StandardDeviceName;
import com.mitebex.apex.model.devices.TextPagerDevice;
import com.mitebex.apex.model.devices.VirtualDevice;
import com.mitebex.apex.model.devices.VoiceDevice;
import com.mitebex.apex.model.devices.VoiceIVRDevice;
import com.mitebex.apex.model.engines.providers.UserServiceProvider;
import com.mitebex.apex.model.location.Organization;
import com.mitebex.apex.model.registry.LoggedInUserRegistry;
import com.mitebex.apex.model.search.BasicSearchCriterionImpl;
import com.mitebex.apex.model.search.SearchCriteria;
import com.mitebex.apex.model.search.SearchCriteriaLogic;
import com.mitebex.apex.model.search.SearchCriterion;
import com.mitebex.apex.model.search.SearchType;
import com.mitebex.apex.model.time.DateUtil;
import com.mitebex.apex.model.time.Group;
import com.mitebex.apex.model.view.RecipientDescription;
import com.mitebex.foundation.log.LogProxy;
import com.mitebex.foundation.utility.CollectionsUtils;
import com.mitebex.foundation.utility.StringUtility;
import com.quabelor.reb.client.panel.MessagePanel;
import com.quabelor.reb.helper.NullUtil;
import com.quabelor.reb.services.panel.MessagePanelRecipientDAO;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.UUID;
import java.util.stream.Collectors;

import org.apache.commons.beanutils.BeanToPropertyValueTransformer;
import org.apache.commons.lang3.tuple.ImmutablePair;
import org.apache.commons.lang3.tuple.Pair;
import org.hibernate.ObjectNotFoundException;
import org.hibernate.Query;
import org.hibernate.SQLQuery;
import org.hibernate.StaleObjectStateException;
import org.hibernate.proxy.HibernateProxy;
import org.hibernate.type.LongType;
import org.hibernate.type.StandardBasicTypes;
import org.hibernate.type.StringType;

/**
 * Device DAO built on RecipientSearchDAOImpl. The session, merge, save and findBy helpers come
 * from the superclass. The collaborator DAOs and the logged-in user registry are injected through
 * setters, and deleteDevice and the invalidation updates need them to be set.
 */
public class DeviceDAOImpl extends RecipientSearchDAOImpl implements DeviceDAO {
	/**
	 * getUniqueDeviceByPhoneNumber and getVoiceDevicesByPhoneNumber treat these two codes as one
	 * area, so a lookup with either code also searches devices stored under the other.
	 */
	private static final String CANADA_COUNTRY_CODE = "CA";
	private static final String US_COUNTRY_CODE = "US";

	/**
	 * Base HQL with no where clause; getDevicesByIds appends an IN clause to it.
	 */
	private static final String QUERY_ALL_DEVICES =
			"from com.mitebex.apex.model.DeviceImpl as device ";

	private static final String QUERY_DEVICE_COUNT_FOR_PERSON =
			"select count(d) from DeviceImpl d where d.owner = :owner";

	private static final String QUERY_ALL_STANDARD_DEVICE_NAMES =
			"from com.mitebex.apex.model.devices.StandardDeviceName sdn";

	private static final String QUERY_STANDARD_DEVICE_NAMES_BY_DEVICE_TYPE =
			QUERY_ALL_STANDARD_DEVICE_NAMES + " " + "where sdn.type = :devType";

	private static final String QUERY_SERVICE_PROVIDERS_FOR_DEVICE_TYPE =
			"from com.mitebex.apex.model.engines.providers.OrgUserServiceProvider sp " +
					"where sp.organization = :org and sp.deviceType = :devType";

	/**
	 * Matches on organization id, device type and external key, ordered by id, so findFirstBy in
	 * getDevice returns the lowest id when several devices share the key.
	 */
	private static final String QUERY_DEVICE_BY_EXTERNAL_KEY =
			" select device " + "   from com.mitebex.apex.model.DeviceImpl as device " + "      ," +
					"com.mitebex.apex.model.location.Organization org " +
					" where device.organization = org " + "   and org.id = :org " + "   and device.type = :devType " +
					"   and device.externalKey = :key " + " order by device.id";

	/**
	 * Compares the stored text phone number exactly, unlike the voice queries, which strip
	 * non-digits. A deletedId of -1 marks a row that is not deleted.
	 */
	private static final String QUERY_TEXT_DEVICE_BY_NUMBER =
			" select device " +
					"   from com.mitebex.apex.model.devices.TextPhoneDevice as device " + "      ," +
					"com.mitebex.apex.model.location.Organization org " +
					"where device.organization = org " +
					"   and org.id = :orgId " +
					"and device.phoneNumber = :phoneNumber " +
					"and device.country in (:countryCodes) " +
					"and device.deletedId = -1 " +
					"order by device.lowerTargetName ";

	private static final String QUERY_VOICE_DEVICE =
			"from com.mitebex.apex.model.devices.VoiceDevice as device ";

	/**
	 * Finds voice devices in an organization whose area code and phone number digits match the given number.
	 * The results are sorted by the device name.
	 */
	private static final String QUERY_VOICE_DEVICE_BY_NUMBER =
			" select device " +
				"from com.mitebex.apex.model.devices.VoiceDevice as device " + "       ," +
					"com.mitebex.apex.model.location.Organization org " +
				" where device.organization = org " +
					// Security
					"   and org.id = :orgId" +
					// Limits to the given country codes
					" and device.phoneNumber.countryCode in (:countryCodes) " +
					// Matches area code and phone number digits
					"    and COALESCE(device.phoneNumber.areaCode,'') || COALESCE(regexp_replace(device.phoneNumber.number, '[^0-9]','','g'),'') = :phoneNumber" +
					// Not a deleted device
					"    and device.deletedId = -1 " +
					// Sort results by device/recipient name
					"order by device.lowerTargetName";
	
	/**
	 * Finds voice devices by phone number in all organizations.
	 */
	private static final String QUERY_VOICE_DEVICE_BY_NUMBER_ONLY =
			" select device " +
				"from com.mitebex.apex.model.devices.VoiceDevice as device " +
				"    where " +
					// Limits to the given country codes
					"device.phoneNumber.countryCode in (:countryCodes) " +
					// Matches area code and phone number digits
					" AND COALESCE(device.phoneNumber.areaCode,'') || COALESCE(regexp_replace(device.phoneNumber.number, '[^0-9]','','g'),'') = :phoneNumber" +
					// Not a deleted device
					"    and device.deletedId = -1 " +
				"order by device.lowerTargetName";
	


	/**
	 * Different clause included in the validation query for devices with extensions and devices without.
	 */
	private static final String CLAUSE_HAS_EXTENSION = " and v.extension = :extension";

	/**
	 * Used when the device has no extension, so a number with no extension never matches a stored
	 * number that has one.
	 */
	private static final String CLAUSE_NO_EXTENSION = " and v.extension is null";

	/**
	 * Creates the SQL query for finding equivalent voice devices in an organization. Uses the format method to
	 * substitute the voice device type into the query before using it.
	 */
	private static final String QUERY_VOICE_DEVICE_ID_BY_MATCHING_NUMBER =
			"select v.dvc_id " +
			/* String.format fills in VOC_DVC_DTL or VOICE_IVR_DVC_DTL. */
			"from %s v " +
					"join dvc d on d.dvc_id = v.dvc_id " +
					" join recipients rd on rd.recipient_id = d.dvc_id " +
			"where rd.org_id = :orgId " +
					"and d.status = :status " +
					"and d.deleted_id = -1 " +
					"and v.country_code = :countryCode " +
					"and COALESCE(v.area_code,'') || COALESCE(regexp_replace(v.phone_num, '[^0-9]','','g'),'') = :phoneNumber";

	/**
	 * Two %s slots, filled in order with the detail table name and then one of the extension
	 * clauses. The update touches matching undeleted devices in every organization and skips rows
	 * that already have the target status.
	 */
	private static final String QUERY_INVALIDATE_MATCHING_VOICE_DEVICES =
			"UPDATE dvc d SET status = :status, test_status = :testStatus, web_updated = :webUpdated " +
			"WHERE exists (select v.dvc_id from %s v where v.country_code = :countryCode %s and COALESCE(v.area_code,'') || COALESCE(regexp_replace(v.phone_num, '[^0-9]','','g'),'') = :phoneNumber and v.dvc_id = d.dvc_id) " +
				"and status <> :status " +
				"and deleted_id = -1";

	/**
	 * Returns ids only. getAllDeviceIDsInOrgByType binds the type as its string form.
	 */
	private static final String QUERY_DEVICE_ID_BY_TYPE = " select device.id " +
			"   from com.mitebex.apex.model.DeviceImpl as device " + "      ," +
			"com.mitebex.apex.model.location.Organization org " + " where device.organization = org" + "    and org.id = :orgId" +
			"    and device.type = :type";

	/**
	 * Has no deletedId condition, so deleted devices also count as a type being in use.
	 */
	private static final String CHECK_DEVICE_TYPE_IN_USE =
			" select count(device) " +
			"   from com.mitebex.apex.model.DeviceImpl as device " +
											"  where device.organization.id = :orgId and " +
											"      device.type = :deviceType";

	/**
	 * Builds a comparable pin per undeleted text phone device: the country dialing code joined
	 * before the pin when a country is set, otherwise the pin as stored.
	 */
	private static final String BASE_QUERY_MATCHING_TEXT_PHONE_DEVICES_BY_PIN =
			"SELECT dvc_id, pin " +
					"FROM (  SELECT T.DVC_ID, " +
					"         CASE WHEN T.COUNTRY_CODE IS NULL THEN T.PIN " +
					"           ELSE C.DIALING_CODE || T.PIN END " +
					"         AS pin " +
					"  FROM TXT_PHONE_DVC_DTL T JOIN DVC D ON T.DVC_ID = D.DVC_ID AND D.DELETED_ID = -1 " +
					"  LEFT JOIN COUNTRIES C ON T.COUNTRY_CODE = C.COUNTRY_CODE) phone ";
	/**
	 * Matches when the source address ends with the pin's digits. Example: a pin with dialing code
	 * 1 and digits 4165550100 becomes '%14165550100', which matches the source 14165550100.
	 */
	private static final String POSTGRES_QUERY_MATCHING_TEXT_PHONE_DEVICES_BY_PIN =
			BASE_QUERY_MATCHING_TEXT_PHONE_DEVICES_BY_PIN +
			" WHERE :srcAddress like '%' || regexp_replace(pin, '[^0-9]', '', 'g')";

	/**
	 * Exact token match, limited to undeleted devices.
	 */
	private static final String QUERY_MATCHING_APPLE_PUSH_DEVICES_BY_TOKEN =
			"select T.DVC_ID FROM APPLE_PUSH_DVC_DTL T, DVC D " +
			"WHERE T.DVC_ID = D.DVC_ID AND D.DELETED_ID = -1 AND APN_TOKEN = :token ";
	
	private static final String QUERY_OWNER_ID = 
			"select d.owner.id from com.mitebex.apex.model.DeviceImpl as d where d.id = :deviceID";
	
	/**
	 * Deletes recipient rows of category DEVICE whose deleted id is not :deletedId and whose last
	 * update is at or before :date. Each LEFT JOIN paired with an IS NULL test keeps only rows
	 * that no table references. The DVC join with deleted_id = :deletedId drops recipients whose
	 * device row is still live.
	 */
	private final static String PURGE_DELETED_DEVICES = 
			"DELETE FROM recipients " +
			"WHERE recipient_id IN (" +
			"SELECT r.RECIPIENT_ID FROM RECIPIENTS r " +
				"LEFT JOIN AUDIT_EVS_ALL AEA1 ON (r.recipient_id = AEA1.RECIPIENT_ID) " +
				"LEFT JOIN AUDIT_EVS_ALL AEA2 ON (r.recipient_id = AEA2.DVC_ID) " +
				"LEFT JOIN DVC_TF ON (r.recipient_id = DVC_TF.dvc_id) " +
				"LEFT JOIN ENH_MSG_RECIPIENTS ON (r.recipient_id = ENH_MSG_RECIPIENTS.RECIPIENT_ID) " +
				"LEFT JOIN EV_RECIPIENT_SO ON (r.recipient_id = EV_RECIPIENT_SO.RECIPIENT_ID) " +
				"LEFT JOIN EVS_TML ON (r.recipient_id = EVS_TML.OWNER) " +
				"LEFT JOIN IMPORTED_RECIPIENT ON (r.recipient_id = IMPORTED_RECIPIENT.RECIPIENT_ID) " +
				"LEFT JOIN LIVE_NTFN ON (r.recipient_id = LIVE_NTFN.dvc_id) " +
				"LEFT JOIN RECIP_RESP_STATS ON (r.recipient_id = RECIP_RESP_STATS.RECIP_ID) " +
				"LEFT JOIN RECIPIENT_NTFN ON (r.recipient_id = RECIPIENT_NTFN.RECIPIENT_ID) " +
				"LEFT JOIN SNS ON (r.recipient_id = SNS.LAST_UPDATE_RECIPIENT_ID) " +
				"LEFT JOIN SNS_RECIPIENTS ON (r.recipient_id = SNS_RECIPIENTS.RECIPIENT_ID) " +
				"LEFT JOIN DVC ON (r.recipient_id = DVC.dvc_id AND DVC.deleted_id = :deletedId) " +
			"WHERE r.DELETED_ID != :deletedId AND " +
			"r.RECIPIENT_CAT = 'DEVICE' AND r.WHEN_UPDATED <= :date " +
			"AND AEA1.RECIPIENT_ID IS NULL AND AEA2.DVC_ID IS NULL " +
			"AND DVC.DVC_ID IS NULL AND DVC_TF.DVC_ID IS NULL " +
			"AND ENH_MSG_RECIPIENTS.RECIPIENT_ID IS NULL " +
			"AND EV_RECIPIENT_SO.RECIPIENT_ID IS NULL AND EVS_TML.OWNER IS NULL " +
			"AND IMPORTED_RECIPIENT.RECIPIENT_ID IS NULL AND LIVE_NTFN.DVC_ID IS NULL " +
			"AND RECIPIENT_NTFN.RECIPIENT_ID is null " +
			"AND SNS.LAST_UPDATE_RECIPIENT_ID IS NULL " +
			"AND SNS_RECIPIENTS.RECIPIENT_ID IS NULL)";

		/**
		 * Counts undeleted devices that use the provider under a different device type. A count
		 * above zero means the provider cannot simply take the new type.
		 */
		private static final String CHECK_SERVICE_PROVIDER_DEVICE_TYPE_CONFLICTS =
		  " select count(device) " +
			"   from com.mitebex.apex.model.DeviceImpl as device " +
											"  where device.provider.id = :providerId and " +
											"        device.type <> :deviceType and " +
											"        device.deletedId = -1";

	private static final String QUERY_ORG_DEVICE_NAME =
			"from com.mitebex.apex.model.devices.OrgDeviceName as dn";

	private static final String QUERY_FIND_DEVICE_NAME_BY_ID =
			"select dn.name from com.mitebex.apex.model.devices.OrgDeviceName as dn where dn.id in (:ids)";

	/**
	 * Counts text phone devices with no country. It is run once, and isTextPhoneUsingCountryCode
	 * caches the answer.
	 */
	private final static String SQL_QUERY_NULL_COUNTRY_CODE =
			"select count(device) from com.mitebex.apex.model.devices.TextPhoneDevice device where device.country is null";

	/**
	 * Holds the cached answer of isTextPhoneUsingCountryCode; null means it has not been computed
	 * yet.
	 */
	private final LogProxy logProxy = new LogProxy(getClass());

	private Boolean isTextPhoneUsingCountryCode; 
	/**
	 * The subscription and scenario DAOs are called by deleteDevice to detach a device before it
	 * is marked deleted.
	 */
	private OrganizationDAO organizationDao;

	private SubscriptionDAO subscriptionDAO;

	private ScenarioDAO scenarioDAO;
	
	/**
	 * Also used by deleteDevice, which removes the device's message panel recipient entries by id.
	 */
	private MessagePanelRecipientDAO messagePanelRecipientDAO;

	/**
	 * Supplies the user id written to web_updated by each native invalidation update.
	 */
	private LoggedInUserRegistry loggedInUserRegistry;

	@Override
	public SortedSet<StandardDeviceName> getStandardDeviceNameList(DeviceType deviceType) {
		if (deviceType == null) { throw new AlarmPointInvalidArgumentException(
				"Cannot query for Device Names using a NULL Device Type"); }
		// The type is bound by its enum name. The TreeSet sorts by the names' natural order and
		// drops entries that compare equal.
		Collection<StandardDeviceName> results = findByNamedParam(QUERY_STANDARD_DEVICE_NAMES_BY_DEVICE_TYPE, "devType", deviceType.name());

		return new TreeSet<StandardDeviceName>(results);
	}


	@Override
	public Collection<Long> getAllDeviceIDsInOrgByType(long orgId, DeviceType type) {
		Query q = this.getSession().createQuery(QUERY_DEVICE_ID_BY_TYPE);
		q.setParameter("orgId", orgId);
		// The type is bound as its toString value, not as an entity or enum parameter.
		q.setString("type", type.toString());
		return HibernateCastUtil.list(q);
	}

	@Override
	public Collection<UserServiceProvider> getServiceProvidersForDeviceType(DeviceType deviceType, Organization organization) {
		// Either argument being null throws before any query runs.
		if (deviceType == null || organization == null) { throw new AlarmPointInvalidArgumentException(
				getLogProxy().format(LogMessages.INVALID_DEVICE_TYPE)); }
		Query query = this.getSession().createQuery(QUERY_SERVICE_PROVIDERS_FOR_DEVICE_TYPE);
		query.setEntity("org", organization);
		query.setString("devType", deviceType.name());
		return HibernateCastUtil.list(query);
	}

	@Override
	public ServiceProvider mergeServiceProvider(ServiceProvider unmergedProvider) {
		return merge(unmergedProvider);
	}

	@Override
	public Collection<DeviceName> getOrgDeviceNameList(Organization org) {
		List<DeviceName> result = new LinkedList<DeviceName>();
		// A null organization skips the query, and an empty set is returned.
		if (org != null) {
			String hql = QUERY_ORG_DEVICE_NAME + " where dn.organization = :org";
			result = findByNamedParam(hql, "org", org);
		}

		return new TreeSet<DeviceName>(result);
	}

	@Override
	public OrgDeviceName mergeOrgDeviceName(OrgDeviceName unmergedName) {
		return merge(unmergedName);
	}

	@Override
	public Collection<DeviceName> getOrgDeviceNameList(String deviceTypeId, String orgId) {
		Collection<DeviceName> result = new TreeSet<DeviceName>();

		if (deviceTypeId != null && orgId != null) {
			// A non-numeric orgId throws NumberFormatException. If the type or organization lookup
			// returns null, the overload below returns an empty set.
			long id = Long.parseLong(orgId);
			DeviceType deviceType = getDeviceTypeById(deviceTypeId);
			Organization org = getOrganizationDao().getOrganizationById(id);

			result = getOrgDeviceNameList(deviceType, org);
		}

		return result;
	}

	@Override
	public Collection<DeviceName> getOrgDeviceNameList(DeviceType deviceType, Organization org) {
		List<DeviceName> result = new LinkedList<DeviceName>();
		if (deviceType != null && org != null) {
			String hql =
					QUERY_ORG_DEVICE_NAME + " where dn. organization = :org" + " and dn.type = :devType";
			// Filters on both organization and type; both are bound as objects.
			result = findBy(hql, "org", org, "devType", deviceType);
		}

		return new TreeSet<DeviceName>(result);
	}

	@Override
	public OrgDeviceName addDeviceNameForOrganization(StandardDeviceName stdDeviceName, Organization org) {
		OrgDeviceName orgDeviceName = null;
		// When the organization already has a name with this text, orgDeviceName stays null. The
		// null guard in saveOrUpdateOrgDeviceName then skips the save, and the caller receives
		// null.
		if (!deviceNameExistsForOrg(stdDeviceName.getName(), org)) {
			orgDeviceName = new OrgDeviceName(stdDeviceName, org);
		}
		saveOrUpdateOrgDeviceName(orgDeviceName);

		return orgDeviceName;
	}

	@Override
	public void addDeviceNameForOrgnization(List<DeviceName> deviceNameList, Organization org) {
		for (DeviceName deviceName : deviceNameList) {
			// Only standard names are copied into the organization; any other DeviceName in the
			// list is ignored.
			if (deviceName instanceof StandardDeviceName) {
				addDeviceNameForOrganization((StandardDeviceName) deviceName, org);
			}
		}
	}

	public boolean deviceNameExistsForOrg(String deviceName, Organization org) {
		String hsql =
				"select count(dn) from com.mitebex.apex.model.devices.OrgDeviceName as dn where dn.organization" +
						" = :org and dn.name = :name";

		// Counts organization names with exactly this text, so the check follows the database's
		// string comparison.
		Number count = (Number) getSession().createQuery(hsql).setParameter("org", org).setString("name", deviceName).uniqueResult();

		return count.intValue() > 0;
	}

	@Override
	public SortedSet<Device> getDevicesByTestStatus(Person owner, DeviceTestStatus testStatus) {
		Query query = getSession().createQuery("from DeviceImpl d where d.owner = :owner and d.testStatus = :testStatus")
				.setParameter("owner", owner).setParameter("testStatus", testStatus);
		return new TreeSet<Device>(HibernateCastUtil.list(query));
	}

	/**
	 * Counts what findWithMatchingTerm finds with no limit.
	 */
	@Override
	public int countWithMatchingTerm(Person person, String term) {
		// A limit of 0 sets no maximum in findWithOwnersAndMatchingTerm, so every matching row is
		// loaded just to be counted.
		return findWithMatchingTerm(person, term, 0).size();
	}

	@Override
	public void saveOrUpdateOrgDeviceName(OrgDeviceName orgDeviceName) {
		if (orgDeviceName != null) {
			save(orgDeviceName);
		}
	}

	@Override
	public void saveStandardDeviceName(StandardDeviceName stdDeviceName) {
		if (stdDeviceName != null) {
			saveOrUpdate(stdDeviceName);
		}
	}

	@Override
	public Device getDevice(long deviceId) {
		// The id is bound as a long. The result is cast to Device.
		return (Device) findFirstBy("from DeviceImpl as d where d.id = :devId","devId",deviceId);
	}

	@Override
	public Device getDevice(UUID deviceUuid){
		// The UUID is compared in its string form against the uuid column.
		return (Device) findFirstBy("from DeviceImpl as d where d.uuid = :devUuid","devUuid",deviceUuid.toString());
	}

	@Override
	public Collection<ApplePushDevice> getAppleDevice(String apnToken) {
		// The token is lowercased before the exact comparison. A null token throws
		// NullPointerException here.
		apnToken = apnToken.toLowerCase();

		return findByNamedParam("from ApplePushDevice d where d.apnToken = :token",
		                        "token",
		                        apnToken);
	}

	@SuppressWarnings("deprecation")
  @Override
  public Device getDeviceInOrg(long deviceId, long orgId) {
    // The organization condition keeps a device id from another organization from being returned.
    return (Device) findFirstBy("from com.mitebex.apex.model.DeviceImpl as d where d.id = :devId and d.organization.id = :org", "devId", deviceId, "org", orgId);
  }

	@SuppressWarnings("deprecation")
	@Override
	public Device getDevice(long orgId, DeviceType deviceType, String externalKey) {
		return (Device) findFirstBy(QUERY_DEVICE_BY_EXTERNAL_KEY, "org", orgId, "devType", deviceType, "key", externalKey);
	}
	
	/**
	 * Searches voice devices by area code plus digits and text devices by exact number, then
	 * groups every hit by owner id. A device is returned only when exactly one owner matches.
	 * Example: a voice and a text device both owned by 7 give one map entry, and the text device
	 * wins because it was put last. Devices of owners 7 and 9 give null.
	 */
	@Override
	public Device getUniqueDeviceByPhoneNumber(long orgId, String phoneNumber, String countryCode) {
		Query voiceDevicesQuery = this.getSession().createQuery(QUERY_VOICE_DEVICE_BY_NUMBER);
		voiceDevicesQuery.setString("phoneNumber", phoneNumber);
		voiceDevicesQuery.setParameter("orgId", orgId);
		Set<String> countryCodes = new HashSet<>();
		countryCodes.add(countryCode);
		// A CA lookup also searches US, and a US lookup also searches CA. Any other code searches
		// only itself.
		if (countryCode.equals(CANADA_COUNTRY_CODE)) {
			countryCodes.add(US_COUNTRY_CODE);
		} else if (countryCode.equals(US_COUNTRY_CODE)) {
			countryCodes.add(CANADA_COUNTRY_CODE);
		}
		voiceDevicesQuery.setParameterList("countryCodes", countryCodes);
		
		Query textDevicesQuery = this.getSession().createQuery(QUERY_TEXT_DEVICE_BY_NUMBER);
		textDevicesQuery.setString("phoneNumber", phoneNumber);
		textDevicesQuery.setParameter("orgId", orgId);
		textDevicesQuery.setParameterList("countryCodes", countryCodes);

		List<Device> voiceDevices = HibernateCastUtil.list(voiceDevicesQuery);
		List<Device> textDevices = HibernateCastUtil.list(textDevicesQuery);
		List<Device> allDevices = new ArrayList<>();
		allDevices.addAll(voiceDevices);
		allDevices.addAll(textDevices);
		HashMap<Long, Device> personDevices = new HashMap<>();
		for (Device device : allDevices) {
			personDevices.put(device.getOwnerId(), device);
		}

		return personDevices.size() == 1 ? personDevices.entrySet().iterator().next().getValue() : null;

	}

	@Override
	public List<Device> getVoiceDevicesByPhoneNumber(String phoneNumber, String countryCode) {

		Set<String> countryCodes = new HashSet<>();
		countryCodes.add(countryCode);

		if (countryCode.equals(CANADA_COUNTRY_CODE)) {
			countryCodes.add(US_COUNTRY_CODE);
		} else if (countryCode.equals(US_COUNTRY_CODE)) {
			countryCodes.add(CANADA_COUNTRY_CODE);
		}

		// Same matching as the organization-bound query, but across all organizations. The copy
		// into allDevices gives the caller a fresh ArrayList.
		Query voiceDevicesQuery = this.getSession().createQuery(QUERY_VOICE_DEVICE_BY_NUMBER_ONLY);
		voiceDevicesQuery.setString("phoneNumber", phoneNumber);
		voiceDevicesQuery.setParameterList("countryCodes", countryCodes);

		List<Device> voiceDevices = HibernateCastUtil.list(voiceDevicesQuery);
		List<Device> allDevices = new ArrayList<>();
		allDevices.addAll(voiceDevices);

		return allDevices;
	}

	@Override
	public Long findEmailInitiator(String emailAddress, Organization org, MessagePanel messagePanel) {
		// Finds the owner of an undeleted email device in the organization whose address matches
		// case-insensitively. The owner must also have a form permission on the panel, granted
		// either to the person directly or to one of the person's functions.
		String sql = "select d.person_id\n" +
				"from email_dvc_dtl e\n  " +
				"join dvc d on d.dvc_id = e.dvc_id\n  " +
				"join recipients rd on rd.recipient_id = d.dvc_id\n  " +
				"left join persons_func pf on pf.person_id = d.person_id\n  " +
				"join form_perms fp on fp.panel_id = :panelId " +
				"and (fp.person_id = d.person_id or fp.role_id = pf.func_id)\n" +
				"where lower(e.address) = lower(:emailAddress) \n" +
				"      and rd.deleted_id = -1\n" +
				"      and rd.org_id = :orgId";

		// setMaxResults(1) keeps uniqueResult from failing when several owners qualify; with no
		// match it returns null.
		return (Long) getSession().createSQLQuery(sql)
				.addScalar("person_id", LongType.INSTANCE)
				.setLong("panelId", messagePanel.getId())
				.setString("emailAddress", emailAddress)
				.setLong("orgId", org.getId())
				.setMaxResults(1)
				.uniqueResult();
	}


	@Override
	public void deleteDevicesForOrgDeviceName(String orgId, Collection<String> ids){
		// Every id string is parsed, so one non-numeric entry throws before any query runs.
		List <Long> longs = new ArrayList<>(ids.size());
		for(String id:ids){
			longs.add(Long.parseLong(id));
		}
		Query query = getSession().createQuery("from DeviceImpl where organization.id = :orgId and deviceName.id in (:ids)").
			setLong("orgId",Long.parseLong(orgId)).
			setParameterList("ids",longs);
		List<Device> devices = HibernateCastUtil.list(query);
		// Delete one at a time so that the per-device cleanup runs for each device.
		for(Device device:devices){
			deleteDevice(device);
		}
	}

	@Override
	public Device mergeDevice(Device unmergedDevice) {
		return merge(unmergedDevice);
	}

	@Override
	public Collection<Device> getDevices(Collection<String> input_deviceIds) {
		// Parses the string ids first. An empty input skips the query and returns an empty list.
		Collection <Device> result = new ArrayList<Device>();
		Collection<Long> deviceIds = new ArrayList<Long>();
		for(String idStr:input_deviceIds){
			deviceIds.add(Long.parseLong(idStr));
		}
		if (deviceIds.size() > 0){
			Query query = getSession().createQuery("from DeviceImpl where id in (:ids)").setParameterList("ids", deviceIds);
			List<Device> ids = HibernateCastUtil.list(query);
			result.addAll(ids);
		}
		return result;
	}

	@Override
	public Collection<Device> getDevices(long ownerId, Collection<DeviceType> deviceTypes) {
		// Has no deletedId filter and no ordering, so deleted devices of the given types are
		// included.
		Query q = this.getSession().createQuery("FROM DeviceImpl WHERE owner.id = :ownerId AND type IN (:deviceTypes)");
		q.setParameter("ownerId", ownerId);
		q.setParameterList("deviceTypes", deviceTypes);
		return HibernateCastUtil.list(q);
	}

	@Override
	public Collection<Device> getDevices(long ownerId) {
		// Only undeleted devices, in the owner's sequence order.
		Query q = this.getSession().createQuery("FROM DeviceImpl WHERE owner.id = :ownerId and deletedId = -1 order by sequence");
		q.setParameter("ownerId", ownerId);
		return HibernateCastUtil.list(q);
	}

	@SuppressWarnings("deprecation")
	@Override
	public Collection<Device> getDevices(long orgId, DeviceType deviceType, String externalKey) {
		// Same query as the single-result getDevice overload, but returns every match in id order.
		Query q = this.getSession().createQuery(QUERY_DEVICE_BY_EXTERNAL_KEY);
		q.setParameter("org", orgId);
		q.setParameter("devType", deviceType);
		q.setParameter("key", externalKey);
		return HibernateCastUtil.list(q);
	}
	
	@Override
	public void saveOrUpdateDevice(Device device) {
		if (device == null) { throw new AlarmPointCouldNotSaveOrUpdateException(
				getLogProxy().format(LogMessages.INVALID_DEVICE)); }
		saveOrUpdate(device);
	}
	
	@Override
	public void saveDevice(Device device) {
		if (device == null) { throw new AlarmPointCouldNotSaveOrUpdateException(
				getLogProxy().format(LogMessages.INVALID_DEVICE)); }		
		save(device);
	}

	@Override
	public void deleteDevice(Device device) {
		// A soft delete. Subscription, scenario and message panel links are removed first. The
		// timeframe row is then deleted, and finally the device is flagged as deleted and saved,
		// so its row remains until purgeDeletedDevices removes it.
		if (device == null) { throw new AlarmPointInvalidArgumentException(
				getLogProxy().format(LogMessages.INVALID_REMOVE_DEVICE)); }

		getSubscriptionDAO().removeRecipientFromSubscriptions(device);
		getScenarioDAO().removeRecipientFromScenario(device);
		getMessagePanelRecipientDAO().deleteMessagePanelRecipient(device.getId());

		// Try to delete the timeframe.
		try {
			// A device may have no timeframe, in which case nothing is deleted here.
			final boolean hasDeviceTimeframe = null != device.getDeviceTimeframe();
			if (hasDeviceTimeframe) {
				delete(device.getDeviceTimeframe());
			}

		// Log and carry on if the timeframe is already gone or stale.
		} catch (ObjectNotFoundException | StaleObjectStateException e) {
			logProxy.error("Failed to delete device's timeframe with id=" + device.getDeviceTimeframe().getId(), e);
		}

		device.setIsDeleted(true);
		saveOrUpdate(device);
	}
	
	/**
	 * Returns the device type with the given name.
	 */
	@Override
	public DeviceType getDeviceType(String deviceTypeString) {
		return (DeviceType) findFirstBy("from DeviceType as devtype where devtype.name = :devType","devType",deviceTypeString);
	}

	/**
	 * Looks up the device type by its id given as a string.
	 */
	@Override
	public DeviceType getDeviceTypeById(String inputDeviceId) {
		// A null id logs an error and returns null. A non-numeric id throws NumberFormatException.
		DeviceType result = null;
		if (inputDeviceId != null) {
			long deviceId = Long.parseLong(inputDeviceId);
			String hsql = "from DeviceType as dt where dt.id = :device";
			return (DeviceType) findFirstBy(hsql,"device",deviceId);
		} else {
			getLogProxy().error(LogMessages.INVALID_DEVICE_TYPE_ID, new Object[] { null });
		}

		return result;
	}

	public OrganizationDAO getOrganizationDao() {
		return organizationDao;
	}

	public void setOrganizationDao(OrganizationDAO organizationDao) {
		this.organizationDao = organizationDao;
	}

	@Override
	public int getDeviceCount(Person person) {
		Query query = this.getSession().createQuery(QUERY_DEVICE_COUNT_FOR_PERSON);
		query.setParameter("owner", person);
		// Counts every device of the owner, deleted ones included.
		Long result = (Long) query.uniqueResult();
		if (result == null) {
			return 0;
		} else {
			return result.intValue();
		}
	}

	@Override
	public int getDeviceCount() {
		// Counts all devices in every organization.
		Query query = this.getSession().createQuery("select count(d) from DeviceImpl d");
		Long result = (Long) query.uniqueResult();
		return result == null ? 0 : result.intValue();
	}

	@Override
	public int getUserDeviceCountByType(Person person, DeviceType deviceType) {
		String queryStr = "select count(d) from DeviceImpl d where d.owner = :owner and d.type = :deviceType";
		Query query = this.getSession().createQuery(queryStr);
		query.setParameter("owner", person);
		query.setParameter("deviceType", deviceType);
		Long result = (Long) query.uniqueResult();
		if (result == null) {
			return 0;
		} else {
			return result.intValue();
		}
	}

	@Override
	public int getDeviceCountInOrgByType(Organization org, DeviceType deviceType) {
		// Like the per-owner count, this has no deletedId filter.
		String queryStr = "select count(d) from DeviceImpl d where d.organization = :org and d.type = :deviceType";
		Query query = this.getSession().createQuery(queryStr);
		query.setParameter("org", org);
		query.setParameter("deviceType", deviceType);
		Long result = (Long) query.uniqueResult();
		if (result == null) {
			return 0;
		} else {
			return result.intValue();
		}
	}


	@SuppressWarnings("deprecation")
	protected AlarmPointQueryBuilder getAlarmPointQueryUtil(Organization org, SearchCriteria criteria,
      SearchCriteria memberOfGroupCriteria, SearchCriteria deviceCriteria) {
    // Requires a non-null organization and a non-null criteria; the other two criteria may be
    // null. The builder pages over DeviceImpl, left-joins the owner as person and the device name
    // as deviceName, and always adds the organization test first.
    if (org == null) throw new AlarmPointInvalidArgumentException(getLogProxy().format(LogMessages.INVALID_ORG));

    final String personAlias = "person";
    SearchCriterion orgCriterion = new BasicSearchCriterionImpl();
    orgCriterion.setSearchFieldName("organization");
    orgCriterion.setOperator(SearchType.EQUALS);
    orgCriterion.setValue(org);


    AlarmPointQueryBuilder alarmPointQueryUtil = new AlarmPointQueryBuilder();

    //set the entity to paginate through
    alarmPointQueryUtil.setEntityName("device");
    alarmPointQueryUtil.setUseAlias(false);
    //Outer joins to the owner and the device name.
    alarmPointQueryUtil.setJoin("left join device.owner as person" +
      " left join device.deviceName as deviceName ");

    alarmPointQueryUtil.setEntityClass(DeviceImpl.class);

    //set hibernate session
    alarmPointQueryUtil.setHibernateSession(this.getSession());

    //The organization criterion always comes first.
    alarmPointQueryUtil.and(orgCriterion, personAlias);

    if (criteria.hasCriterion()) {
      // Passing personAlias makes these field criteria resolve against the joined owner. Device
      // criteria are added without the alias, so they apply to the device itself.
      alarmPointQueryUtil.and(criteria, personAlias);
    }

    if (memberOfGroupCriteria != null && memberOfGroupCriteria.hasCriterion()) {
      alarmPointQueryUtil.and(memberOfGroupCriteria, personAlias);
    }

    if (deviceCriteria != null && deviceCriteria.hasCriterion()) {
      alarmPointQueryUtil.and(deviceCriteria);
    }
    return alarmPointQueryUtil;
  }

	@SuppressWarnings("deprecation")
  @Override
  public DevicesPage getPageOfDevices(Person targetUser, Organization org, SearchCriteria criteria,
    SearchCriteria deviceCriteria, SearchCriteria customFieldCriteria, SearchCriteria memberOfGroupCriteria,
    Collection<String> excludedDeviceIds, String permission, boolean activeOnly, DefaultAdministrativeGroupImpl role,
    int pageNumber, int pageSize, Comparator<Group> comparator, String sortDirectionLabel) {

    DevicesPageImpl page = this.new DevicesPageImpl();
    // Zero-based offset of the first row. Example: page 3 with size 20 starts at 40.
    int firstRecord = (pageNumber - 1) * pageSize;
    AlarmPointQueryBuilder alarmPointQueryUtil = getAlarmPointQueryUtil(org, criteria, memberOfGroupCriteria, deviceCriteria);
    alarmPointQueryUtil.setIncludeSelect(true);
    alarmPointQueryUtil.setSelectDistinct(true);
    Collection<AdministrativeGroup> targetAdminRoles = new HashSet<>(128);
    Collection<AdministrativeGroup> permissionRoles = new HashSet<>(128);

    if (role != null) {
      permissionRoles.add(role);
    }
    // Users who are not company or super admins of this organization only see owners in their target admin
    // groups, or the persons they supervise.
    boolean hasSupervisees = hasSupervisees(targetUser);
    // Only a user who is neither company admin nor super admin, browsing their own organization,
    // is limited to owners in their target admin groups.
    if (!targetUser.isCompanyAdmin() && !targetUser.isSuperAdmin()
      && targetUser.getOrganization().getId() == org.getId()) {

			// Collects the target admin groups reachable through the user's own groups' permission
			// grants for viewing, using or editing a person.
			String hql =
						" select distinct pg.targetAdminGroup from com.mitebex.apex.model.Person person " +
						"    left join person.administrativeGroups ag left join ag.permissionGrants pg " +
          " where person = :targetUser and pg.permission.name in ( 'View Person','Use Person','Edit Person')";

      Query query = this.getSession().createQuery(hql).setParameter("targetUser", targetUser);

      List<AdministrativeGroup> groups = HibernateCastUtil.list(query);

      targetAdminRoles.addAll(groups);

      // Both clause variants need :targetRoles. Only the supervisor variant also needs
      // :targetUser, which is why that parameter is bound only when hasSupervisees is true.
      if (!hasSupervisees) {
        alarmPointQueryUtil.and(
          " exists (" +
            " from com.mitebex.apex.access.DefaultAdministrativeGroupImpl ag " +
            " where ag = any elements(person.administrativeGroups) " +
            "and ag in (:targetRoles))");
      } else {
        alarmPointQueryUtil.and(
          " exists (" +
            " from com.mitebex.apex.access.DefaultAdministrativeGroupImpl ag " +
            " where ag = any elements(person.administrativeGroups) " +
            "and ag in (:targetRoles)) " +
            "or " +
            " exists ( from com.mitebex.apex.model.Person as p1 " +
            " where p1 = :targetUser and person in " +
            "elements(p1.personsSupervised) )");
      }
    }

    // Owners in SUPER-only groups are hidden when no role is given. They are also hidden when the
    // role is named Super Admin and the user is neither a super admin nor a support user.
    if (role == null || (!targetUser.isSuperAdmin() && "Super Admin".equals(role.getName()) && !targetUser.isSupportUser())) {

      // Exclude owners in SUPER groups that are not also COMPANY groups.
      alarmPointQueryUtil.and(
        " not exists (" +
          " select distinct ag from com.mitebex.apex.access.DefaultAdministrativeGroupImpl ag " +
          " inner join ag.roles as role " +
          " where ag in elements(person.administrativeGroups) " +
          "   and role.name = 'SUPER' " +
          "   and ag not in ( " +
          "     select ag1 " +
          "     from com.mitebex.apex.access.DefaultAdministrativeGroupImpl ag1 " +
          "       inner join ag1.roles as role1 " +
          "       where role1.name = 'COMPANY')" +
          ")"
      );
    }


    // Adds every group whose roles carry the named permission. permissionRoles may also already
    // hold the role argument.
    if (permission != null) {
			String hql =
					"select distinct ag from com.mitebex.apex.access.DefaultAdministrativeGroupImpl ag left" +
							" join ag.roles as role" +
							" left join role.permissions as perm" +
							" where perm.name = :permission";

      Query query = this.getSession().createQuery(hql).setString("permission", permission);
      List<AdministrativeGroup> groups = HibernateCastUtil.list(query);
      permissionRoles.addAll(groups);
    }

    // The data sync user is always excluded.
    String dataSyncUserId = String.valueOf(18);

    // The caller's collection gets the dataSyncUserId entry so the filter excludes it, and the
    // entry is removed again near the end of the method. Without caller ids, a fresh list carries
    // only that entry.
    if (excludedDeviceIds != null && !excludedDeviceIds.isEmpty()) {
      excludedDeviceIds.add(dataSyncUserId);
      getSession().enableFilter("ExcludeRecipientsByIdFilter").setParameterList("excludedIds", getLongIds(excludedDeviceIds));
    }
    else {
      Collection<String> systemExcludes = new ArrayList<>();
      systemExcludes.add(dataSyncUserId);
      getSession().enableFilter("ExcludeRecipientsByIdFilter").setParameterList("excludedIds", getLongIds(systemExcludes));
    }

    // The clause is added only when there are groups to bind, because binding an empty
    // :permissionRoles list would be needed otherwise.
    if(!permissionRoles.isEmpty()){
      alarmPointQueryUtil.and(
        " exists (" +
          " from com.mitebex.apex.access.DefaultAdministrativeGroupImpl ag " +
          " where ag = any elements(person.administrativeGroups) " +
          "and ag in (:permissionRoles))");
    }

    if (activeOnly) {
      // The status value is placed into the HQL as a literal from the enum, not as a bound
      // parameter.
      alarmPointQueryUtil.and("person.status ='" + Status.ACTIVE + "'");
    }

    if (customFieldCriteria != null) {
      String clause = getCustomFieldCriteriaClause(customFieldCriteria);
      if (!StringUtility.isEmptyString(clause)) {

        // When the main criteria match on any rather than all, custom field matches widen the
        // result with OR; otherwise they narrow it with AND.
        if (criteria.hasCriterion() && !criteria.getSearchCriteriaLogic().equals(SearchCriteriaLogic.ALL)) {
          alarmPointQueryUtil.or(clause);

        } else {
          alarmPointQueryUtil.and(clause);
        }
      }
    }

    // When none of these hold, no query runs and the page stays empty with zero totals. Example: a
    // restricted user with no target groups in their own organization sees nothing.
    if (targetUser.isCompanyAdmin() || !targetAdminRoles.isEmpty() || targetUser.isSuperAdmin() 
    		|| targetUser.getOrganization().getId() != org.getId()) {
      Query countQuery = alarmPointQueryUtil.getCountQuery();

      // Must mirror the condition under which the targetRoles clauses were added, because each
      // named parameter has to be bound exactly when its clause is present.
      if (!targetUser.isCompanyAdmin() && !targetUser.isSuperAdmin()
        && targetUser.getOrganization().getId() == org.getId()) {

        // only need to place these params if the logged user is not company admin
        if (hasSupervisees) {
          countQuery.setParameter("targetUser", targetUser);
        }
        countQuery.setParameterList("targetRoles", targetAdminRoles);
      }

      if (!permissionRoles.isEmpty()) {
        countQuery.setParameterList("permissionRoles", permissionRoles);
      }

      Integer size = ((Long) countQuery.uniqueResult()).intValue();

      // Example: 45 rows with page 5 of size 20 gives an offset of 80, which is clamped to 45, so
      // an empty list comes back without error.
      if (firstRecord > size) {
        firstRecord = size;
      }

      List<String> columnsToOrder = new ArrayList<>();

      // Device-name sorting is chosen only when the comparator has the same class as DeviceImpl's
      // name comparator. Any other comparator sorts by targetName.
      if (comparator.getClass().equals(DeviceImpl.getDeviceNameComparator().getClass())) {
        columnsToOrder.add("deviceName.name");
      }

      else {
        columnsToOrder.add("targetName");
      }

      boolean order = true;
      // Only the exact label REVERSE gives descending order.
      if (sortDirectionLabel.equals("REVERSE")) {
        order = false;
      }

      alarmPointQueryUtil.orderBy(columnsToOrder, order, true);

      Query query = alarmPointQueryUtil.getQuery();

      if (!targetUser.isCompanyAdmin() && !targetUser.isSuperAdmin()
        && targetUser.getOrganization().getId() == org.getId()) {

        if (hasSupervisees) {
          query.setParameter("targetUser", targetUser);
        }

        query.setParameterList("targetRoles", targetAdminRoles);

      }

      if (!permissionRoles.isEmpty()) {
        query.setParameterList("permissionRoles", permissionRoles);
      }

      if (pageSize > 0) {
        query.setMaxResults(pageSize);
      }

      if (firstRecord > 0) {
        query.setFirstResult(firstRecord);
      }

      // With includeSelect and selectDistinct each row is an Object[], and the device is its first
      // element.
      List<Object[]> objects = HibernateCastUtil.list(query);

      List<Device> devices = new ArrayList<Device>(objects.size());

      for (Object[] objArray : objects) {
        devices.add((Device) objArray[0]);
      }

      page.setDevices(devices);


      // Rounds up. Example: 45 rows with size 20 gives 2 full pages plus a remainder of 5, so 3
      // pages.
      int numberOfPages = size / pageSize;
      if (size % pageSize > 0) {
        numberOfPages++;
      }

      page.setNumberOfPages(numberOfPages);

      page.setTotal(size);

      // Set to the following page even on the last page; callers compare it with numberOfPages.
      page.setNextPageNumber(pageNumber + 1);

    }

    // Disabling the filter keeps later queries on the same session from silently dropping the
    // excluded ids.
    getSession().disableFilter("ExcludeRecipientsByIdFilter");

    if (excludedDeviceIds != null) {
      excludedDeviceIds.remove(dataSyncUserId);
    }

    return page;
  }


  public void setLoggedInUserRegistry(LoggedInUserRegistry loggedInUserRegistry) {
    this.loggedInUserRegistry = loggedInUserRegistry;
  }


	/**
	 * Inner page holder returned by getPageOfDevices. getDevices never returns null, and a
	 * negative next page number is stored and read as 0.
	 */
	public class DevicesPageImpl implements DevicesPage {
		private List<Device> devices;
		private int numberOfPages;
		private int total;
		private int nextRecordNumber;

		@Override
		public List<Device> getDevices() {
			if (devices == null) {
				devices = new ArrayList<Device>();
			}
			return devices;
		}

		@Override
		public void setDevices(List<Device> devices) {
			this.devices = devices;
		}

		public void addDevices(Collection<Device> devices) {
			getDevices().addAll(devices);
		}

		@Override
		public int getNumberOfPages() {
			return numberOfPages;
		}

		@Override
		public void setNumberOfPages(int numberOfPages) {
			this.numberOfPages = numberOfPages;
		}

		@Override
		public int getTotal() {
			return total;
		}

		@Override
		public void setTotal(int total) {
			this.total = total;
		}

		public int getNextPageNumber() {
			if (nextRecordNumber < 0) {
				return 0;
			} else {
				return nextRecordNumber;
			}
		}

		public void setNextPageNumber(int nextRecordNumber) {
			if (nextRecordNumber > -1) {
				this.nextRecordNumber = nextRecordNumber;
			} else {
				this.nextRecordNumber = 0;
			}
		}
	}

	public SubscriptionDAO getSubscriptionDAO() {
		return subscriptionDAO;
	}

	public void setSubscriptionDAO(SubscriptionDAO subscriptionDAO) {
		this.subscriptionDAO = subscriptionDAO;
	}

	public ScenarioDAO getScenarioDAO() {
		return scenarioDAO;
	}

	public void setScenarioDAO(ScenarioDAO scenarioDAO) {
		this.scenarioDAO = scenarioDAO;
	}

	private LogProxy getLogProxy() {
		return logProxy;
	}

	@Override
	public TextPagerDevice castToTextPagerDevice(Device device) {
		// A Hibernate proxy cannot be cast to the concrete device subclass, so the entity is
		// reloaded by id as that class. A device of another type throws ClassCastException on the
		// cast.
		if (device instanceof HibernateProxy) {
			device = get(TextPagerDevice.class, device.getId());
		}

		return (TextPagerDevice) device;
	}

	@Override
	public VirtualDevice castToVirtualDevice(Device device) {
		// Same proxy handling as castToTextPagerDevice, for virtual devices.
		if (device instanceof HibernateProxy) {
			device = get(VirtualDevice.class, device.getId());
		}

		return (VirtualDevice) device;
	}

	@Override
	public Device getDeviceFromDeviceTimeframeRule(Long dateRuleId) {
		// Follows a date rule through drs_includes and the timeframe set to the device that owns
		// that timeframe. Only the first row is read, and the device is then loaded through
		// getDevice.
		String dvcTypeQueryString =
				"select dvc.dvc_id, dvc.dvc_type " +
				"from dvc, dvc_tf, drss, drs_includes " +
				"where " +
					"  drs_includes.date_rule_id = :dateRuleId " +
					"and drss.drs_id = dvc_tf.drs_id " +
					"and drs_includes.drs_id=drss.drs_id " +
					"and dvc.dvc_id = dvc_tf.dvc_id";

		Query query = getSession().createSQLQuery(dvcTypeQueryString).setParameter("dateRuleId", dateRuleId)
				.setFetchSize(1).setMaxResults(1);

		List<Object[]> deviceTypes = HibernateCastUtil.list(query);

		if (deviceTypes.isEmpty()) {
			return null;
		}

		Object[] values = deviceTypes.get(0);
		// The native id column is parsed from its string form, so any numeric type the driver
		// returns works.
		long deviceId = Long.parseLong(values[0].toString());

		Device device = getDevice(deviceId);

		return device;
	}

	@Override
	public boolean checkIfDeviceTypeInUse(DeviceType deviceType, Long companyId) {
		Query q = this.getSession().createQuery(CHECK_DEVICE_TYPE_IN_USE);
		q.setParameter("orgId", companyId);
		q.setParameter("deviceType", deviceType);
		Long result = (Long) q.uniqueResult();
		// Counts deleted devices too, through CHECK_DEVICE_TYPE_IN_USE.
		return result > 0;
	}

	/**
	 * Looks for devices whose address ENDS with the digits of the source address, as the two
	 * numbers may have differing start codes.
	 *
	 * Apple push devices are matched by token. For text phone devices, all non-digits are
	 * removed from the stored pin and, when several devices match, those with the longest
	 * pin are returned.
	 */
	@Override
	public Collection<Long> getDevicesWithSameEndings(String sourceAddress, DeviceType type) {
		// Only text phone and Apple push lookups are supported. Any other type, including null,
		// throws IllegalArgumentException.
		if (!Arrays.asList(DeviceType.TEXT_PHONE, DeviceType.APPLE_PUSH).contains(type)) {
			throw new IllegalArgumentException("Invalid device type: " + type);
		}

		// Keep only the digits of the source address.
		sourceAddress = sourceAddress.replaceAll("[^\\d]", "");

		if (type.equals(DeviceType.APPLE_PUSH)) {
			return getDevicesWithSameEndingsForApplePush(sourceAddress);
		}

		String queryString = POSTGRES_QUERY_MATCHING_TEXT_PHONE_DEVICES_BY_PIN;
		SQLQuery query = this.getSession().createSQLQuery(queryString);
		query.setString("srcAddress", sourceAddress);
		query.addScalar("dvc_id", LongType.INSTANCE);
		query.addScalar("pin", StringType.INSTANCE);

		List<Object[]> list = HibernateCastUtil.list(query);

		// Pairs each device id with the pin text exactly as selected, dialing code and formatting
		// included.
		List<Pair<Long, String>> l = list.stream()
				.map(d -> new ImmutablePair<Long, String>((Long) d[0], d[1].toString()))
				.collect(Collectors.toList());

		final Collection<Long> matched = getMostMatched(l);
		if (matched.size() > 1) {
			// A warning is logged when several devices tie for the longest pin; all of them are
			// still returned.
			getLogProxy().warn(LogMessages.FOUND_MULTIPLE_MATCH_DEVICES, sourceAddress, matched);
		}

		return matched;
	}



	/**
	 * This for finding a devices owner ID. Given a valid deviceID, it will return the id of the device's owner.
	 * If the deviceID is not a valid deviceID for a given owner, it will return null. 
	 */
	@Override
	public Long findOwnerID(long deviceID) {
		// uniqueResult gives null when no device has this id.
		Query q = this.getSession().createQuery(QUERY_OWNER_ID);
		q.setParameter("deviceID", deviceID);
		return (Long) q.uniqueResult();
	}

	/**
	 * Each pair holds the device id and the matching pin. Returns the ids of the devices
	 * with the longest pin.
	 */
	private Collection<Long> getMostMatched(Collection<Pair<Long, String>> matched) {
		// Picks the ids whose pin text is longest, measured on the selected pin including any
		// non-digit characters. Example: pins 5550100 (7 characters) and 4165550100 (10
		// characters) return only the second device's id.
		if (matched.isEmpty()) {
			return Collections.emptyList();
		}

		if (matched.size() == 1) {
			return Collections.singletonList(matched.iterator().next().getLeft());
		}

		// The devices are mapped to their pin length.
		Map<Integer, Collection<Pair<Long, String>>> groupedByLength =
				CollectionsUtils.groupBy(matched, (element) -> element.getRight().length());

		// The key set is non-empty here because at least two pairs exist.
		Integer maxLength = Collections.max(groupedByLength.keySet());

		return groupedByLength.get(maxLength).stream()
				.map(n -> (Long) new BeanToPropertyValueTransformer("left").transform(n))
				.collect(Collectors.toList());
	}

	private List<Long> getDevicesWithSameEndingsForApplePush(String pin) {
		SQLQuery query = this.getSession().createSQLQuery(QUERY_MATCHING_APPLE_PUSH_DEVICES_BY_TOKEN);
		// Exact match of the token against apn_token through
		// QUERY_MATCHING_APPLE_PUSH_DEVICES_BY_TOKEN.
		query.setParameter("token", pin);
		query.addScalar("dvc_id", LongType.INSTANCE);

		return HibernateCastUtil.list(query);
	}

	@Override
  public List<RecipientDescription> findWithMatchingTerm(Person person, String term, int maxResults) {
    // A null owners value keeps the permission check active for users who are not admins.
    return findWithOwnersAndMatchingTerm(person,term,maxResults,null);
  }


  @Override
  public List<RecipientDescription> findWithOwnersAndMatchingTerm(Person person, String term, int limit,
    String owners) {

    // Wildcards are escaped first, then the term is split on single spaces into term0, term1 and
    // so on. Each part must match one of four columns. Example: "ann desk" needs both "ann" and
    // "desk".
    String escapedTerm = HibernateQueryUtil.escapeDBWildcardCharacters(term);
    String[] termParts = escapedTerm.split(" ");

    Set<AdministrativeGroup> adminGroupsPersonCanUse = null;
    // A user who is not an admin and gives no owners must have target groups with the Use Person
    // permission. With none, an empty list is returned and no query runs.
    boolean mustCheckPermission = mustCheckPermission(person, owners);

    if (mustCheckPermission) {
      adminGroupsPersonCanUse = person.getTargetAdminGroupsForPermission("Use Person");
      if (adminGroupsPersonCanUse.size() == 0) {
        return new ArrayList<>();
      }
    }

    // getSqlDevicesMatch supplies the from and where text. DISTINCT drops rows duplicated by the
    // persons_func join.
    String sql = "select distinct d.dvc_id, p.first_name, p.last_name, pr.target_name as userId, " +
        "dn.name as deviceName, d.dvc_type as deviceType, d.status as deviceStatus " +
        getSqlDevicesMatch(termParts, owners, person) + " order by p.first_name, p.last_name, dn.name";

    Query q = this.getSession().createSQLQuery(sql);
    // A limit of zero or less means no maximum.
    if(limit>0) {
      q.setMaxResults(limit);
    }
    // Bound to the caller's own organization, so only devices whose owner belongs there are
    // searched.
    q.setParameter("orgId",person.getOrganization().getId());
    if(mustCheckPermission) {
      q.setParameterList("loggedInUserTargets", adminGroupsPersonCanUse);
    }
    if (owners!=null && owners.length() > 0) {
      q.setParameterList("owners", parseOwnerIds(owners));
    }
    for (int i = 0; i < termParts.length; i++) {
      q.setString("term"+i,termParts[i]);
    }
    List<RecipientDescription> devices = new ArrayList<>();
    List<Object[]> results = HibernateCastUtil.list(q);
    for (Object[] r : results) {
      RecipientDescription rc;
      // Native dvc_id comes back as BigInteger.
      Long id = r[0] != null ? ((BigInteger) r[0]).longValue() : null;
      String firstName = r[1].toString();
      String lastName = r[2].toString();
      String userId = r[3].toString();
      String deviceName = r[4].toString();
      DeviceType deviceType = r[5] != null ? DeviceType.valueOf((String) r[5]) : null;
      DeviceStatus deviceStatus = r[6] != null ? DeviceStatus.valueOf((String) r[6]) : null;
      // Example: Ann Lee with user id alee and device Work Phone gives "Ann Lee (alee) - Work
      // Phone" and a target name of "alee|Work Phone".
      String fullName = firstName + " " + lastName + " " + "(" + userId + ")" + " - " + deviceName;
      String targetName = userId + "|" + deviceName;
      String searchableName = firstName + " " + lastName + " " + userId + " " + deviceName;
      rc = new RecipientDescription(id,targetName,fullName, deviceType, deviceStatus.isActive());
      rc.setSearchableName(searchableName);
      devices.add(rc);
    }
    return devices;
  }

  private boolean mustCheckPermission(Person person, String owners) {
    // Giving owners replaces the group permission check with a restriction to those person ids.
    return !person.isCompanyAdmin() && !person.isSuperAdmin() && (owners == null || owners.isEmpty());
  }

  // Owners are given as a comma separated list of person ids.
  private List<Long> parseOwnerIds(String owners) {
    List<Long> ids = new ArrayList<>();
    // Example: "7, 9,,12" gives [7, 9, 12]. A non-numeric part throws NumberFormatException.
    for (String part : owners.split(",")) {
      String trimmed = part.trim();
      if (!trimmed.isEmpty()) {
        ids.add(Long.valueOf(trimmed));
      }
    }
    return ids;
  }

  private String getSqlDevicesMatch(String [] termParts, String owners, Person person) {
    boolean checkPermission = mustCheckPermission(person, owners);
    // dr is the device's recipient row and pr is the owner's recipient row, which holds the user
    // id, the lowercase target name and the organization.
    StringBuilder sql = new StringBuilder("from dvc d inner join recipients dr" +
        " on d.dvc_id = dr.recipient_id inner join persons p on d.person_id = p.person_id" +
        " inner join recipients pr on p.person_id = pr.recipient_id inner join org_dvc_names dn" +
        " on dr.org_dvc_name_id = dn.org_dvc_name_id ");
    if (checkPermission) {
      // A person can hold several functions, so this join can repeat a device; the caller's
      // DISTINCT removes the repeats.
      sql.append("inner join persons_func as pf on pf.person_id = p.person_id ");
    }
    sql.append("where d.deleted_id = -1 and dr.deleted_id = -1 and p.deleted_id = -1 and pr.deleted_id = -1 and" +
        " pr.org_id = :orgId and dr.recipient_cat = 'DEVICE' ");
    if (checkPermission) {
      sql.append("and pf.func_id in (:loggedInUserTargets) ");
    }
    if (owners!=null && owners.length() > 0) {
      sql.append("and p.person_id in (:owners) ");
    }
    for (int i = 0; i < termParts.length; i++) {
      // escape '\' pairs with escapeDBWildcardCharacters. Lowering both sides makes each test
      // case-insensitive, and '%' on both ends makes it a substring match.
      sql.append("and (pr.target_name_lower like lower('%' || :term").append(i).append(" || '%') escape '\\' ")
        .append("or lower(p.first_name) like lower('%' || :term").append(i).append(" || '%') escape '\\' ")
        .append("or lower(p.last_name) like lower('%' || :term").append(i).append(" || '%') escape '\\' ")
        .append("or lower(dn.name) like lower('%' || :term").append(i).append(" || '%') escape '\\') ");
    }
    return sql.toString();
  }

	/**
	 * Returns whether no text phone device lacks a country code. The result is computed on the
	 * first call and cached afterwards.
	 */
	@Override
	public synchronized boolean isTextPhoneUsingCountryCode() {
		// Only checked the first time.
		if (isTextPhoneUsingCountryCode == null) {
			// synchronized lets the first call compute the value once. It is then kept for the
			// life of this DAO, so text phones saved later without a country do not change it.
			isTextPhoneUsingCountryCode = !checkAnyNullCountryCode();
		}

		return isTextPhoneUsingCountryCode;
	}

	private boolean checkAnyNullCountryCode() {
		Long queryResult = (Long) this.getSession().createQuery(SQL_QUERY_NULL_COUNTRY_CODE).uniqueResult();
		// A null or zero count means every text phone has a country.
		return null != queryResult && queryResult > 0;
	}

  @Override
  public long purgeDeletedDevices(long retentionPeriod) {
    SQLQuery query = this.getSession().createSQLQuery(PURGE_DELETED_DEVICES);
    query.setParameter("deletedId", -1L);
    // Cutoff is GMT now minus retentionPeriod in milliseconds. Example: 86,400,000 keeps deleted
    // devices updated within the last day.
    Date date = new Date(DateUtil.getInstance().getGMTDate().getTime() - retentionPeriod);
    query.setParameter("date", date);
    return query.executeUpdate(); // Returns the total amount of records deleted.
  }
  
  
  /**
   * @param deviceIds
   * 			A list of device name IDs.
   * @return
   * 			A list of device name Strings.
   */
  @Override
  public List<String> getDeviceNamesByIds(Collection<Long> deviceIds){
	  // Looks up organization device names, not devices, by id; the order of the result is not
	  // tied to the order of the ids.
	  Query query = 
			  this.getSession().createQuery(QUERY_FIND_DEVICE_NAME_BY_ID).setParameterList("ids", deviceIds);
	  
	  return HibernateCastUtil.list(query);
  }

  public MessagePanelRecipientDAO getMessagePanelRecipientDAO() {
    return messagePanelRecipientDAO;
  }

  public void setMessagePanelRecipientDAO(MessagePanelRecipientDAO messagePanelRecipientDAO) {
    this.messagePanelRecipientDAO = messagePanelRecipientDAO;
  }

	@Override
	public boolean isVoiceIVRDevice(Long deviceId) {
		// Loads the whole device to compare its type with VOICE_IVR.
		return (getDevice(deviceId.longValue()).getType() == DeviceType.VOICE_IVR ? true : false);
	}


	@Override
	public List<Long> getActiveDeviceIdsByDescriptionInOrg(String descrion, long orgId) {
		// Exact description match, active devices in one organization only; the status is bound as
		// the enum name.
		String hql = "select d.id from com.mitebex.apex.model.DeviceImpl as d where d.description = :description and d.organization.id = :orgId and d.status = :status";
		return findBy(hql, "description", descrion, "orgId", orgId, "status", DeviceStatus.ACTIVE.name());
	}

	@Override
	public List<Long> getActiveDeviceIdsByEmailAddress(String address, long orgId) {
		// ILIKE matches case-insensitively, and the address is used as the pattern as given, so %
		// or _ in it act as wildcards. There is no deletedId condition.
		String sql =
				"SELECT d.dvc_id FROM email_dvc_dtl e JOIN dvc d ON e.dvc_id = d.dvc_id JOIN recipients r on r.recipient_id = d.dvc_id " +
				"WHERE e.address ILIKE :address AND r.org_id = :orgId and d.status = :status ";

		Query q = this.getSession().createSQLQuery(sql)
				.addScalar("dvc_id", StandardBasicTypes.LONG)
				.setString("address", address)
				.setLong("orgId", orgId)
				.setString("status", DeviceStatus.ACTIVE.name());

		return HibernateCastUtil.list(q);
	}

	@Override
	public void invalidateDevicesWithDescription(String descrion) {
		// Marks every device with this description, in any organization, as inactive with an
		// invalid test status, and records the logged-in user in web_updated.
		String sql = "UPDATE dvc SET status = :status, test_status = :testStatus, web_updated = :webUpdated WHERE descrion = :descrion";

		SQLQuery query = this.getSession().createSQLQuery(sql);
		query.setString("status", DeviceStatus.INACTIVE.name());
		query.setString("testStatus", DeviceTestStatus.INVALID.name());
		query.setString("descrion", descrion);
		query.setParameter("webUpdated", loggedInUserRegistry.getLoggedInUserId(), StandardBasicTypes.LONG);

		query.executeUpdate();
	}

	@Override
	public void invalidateDevicesWithEmailAddress(String address) {
		// PostgreSQL UPDATE ... FROM joins email details to devices. Every address matching the
		// ILIKE pattern is invalidated, across all organizations.
		String sql =
				"UPDATE dvc d SET status = :status, test_status = :testStatus, web_updated = :webUpdated " +
				"FROM email_dvc_dtl e " +
				"WHERE e.dvc_id = d.dvc_id and e.address ILIKE :address";

		SQLQuery query = this.getSession().createSQLQuery(sql);
		query.setString("status", DeviceStatus.INACTIVE.name());
		query.setString("testStatus", DeviceTestStatus.INVALID.name());
		query.setString("address", address);
		query.setParameter("webUpdated", loggedInUserRegistry.getLoggedInUserId(), StandardBasicTypes.LONG);
		
		query.executeUpdate();
	}


	@Override
	public List<Long> getDeviceIdsInEvent(long eventId) {
		// Distinct device ids that have live notifications under the event's notifications.
		String sql =
						"SELECT DISTINCT ln.dvc_id FROM live_ntfn ln " +
								" INNER JOIN ntfn n ON n.ntfn_id = ln.ntfn_id " +
								"WHERE n.ev_id = :eventId";

		SQLQuery query = this.getSession().createSQLQuery(sql);
		query.addScalar("dvc_id", StandardBasicTypes.LONG);
		query.setLong("eventId", eventId);

		return HibernateCastUtil.list(query);
	}

	@Override
	public Collection<Long> getMatchingVoiceDeviceIdsInOrg(Device device, long orgId) {
		// Dispatches on type. A device that is not voice or IVR, or that has no phone number,
		// yields an empty list.
		if (isValidVoiceDevice(device)) {
			return getMatchingVoiceDeviceIdsInOrg((VoiceDevice) device, orgId);
		}
		else if (isValidVoiceIVRDevice(device)) {
			return getMatchingVoiceIVRDeviceIdsInOrg((VoiceIVRDevice) device, orgId);
		}
		else {
			return Collections.emptyList();
		}
	}

	@Override
	public void invalidateAllMatchingVoiceDevicesInSystem(Device device) {
		// Devices that are not voice or IVR, or have no phone number, are left untouched.
		if (isValidVoiceDevice(device)) {
			invalidateAllMatchingVoiceDevices((VoiceDevice) device);
		}
		else if (isValidVoiceIVRDevice(device)) {
			invalidateAllMatchingVoiceIVRDevices((VoiceIVRDevice) device);
		}
	}

	private Collection<Long> getMatchingVoiceDeviceIdsInOrg(VoiceDevice voiceDevice, long orgId) {
		// The extension decides which clause is appended, and the :extension parameter must be
		// bound only when that clause is present.
		boolean hasExtention = voiceDevice.getPhoneNumber().getExtension() != null;
		String sql = QUERY_VOICE_DEVICE_ID_BY_MATCHING_NUMBER +
				(hasExtention ? CLAUSE_HAS_EXTENSION : CLAUSE_NO_EXTENSION);

		// Fills the detail table name. Matches active, undeleted devices in the organization,
		// which can include the given device itself.
		SQLQuery query = this.getSession().createSQLQuery(String.format(sql, "VOC_DVC_DTL"));
		query.setParameter("orgId", orgId);
		query.setString("status", DeviceStatus.ACTIVE.name());
		query.setString("countryCode", voiceDevice.getPhoneNumber().getCountryCode());
		// getPhoneNumberString builds the same value as the SQL expression. Example: area 416 and
		// number 555-0100 give 4165550100.
		query.setString("phoneNumber", getPhoneNumberString(voiceDevice.getPhoneNumber()));
		if (hasExtention) {
			query.setString("extension", voiceDevice.getPhoneNumber().getExtension());
		}

		return getDeviceIdsFromListQuery(query);
	}

	private Collection<Long> getMatchingVoiceIVRDeviceIdsInOrg(VoiceIVRDevice voiceIVRDevice, long orgId) {
		boolean hasExtention = voiceIVRDevice.getPhoneNumber().getExtension() != null;
		String sql = QUERY_VOICE_DEVICE_ID_BY_MATCHING_NUMBER +
				(hasExtention ? CLAUSE_HAS_EXTENSION : CLAUSE_NO_EXTENSION);

		// Same as the voice variant, but against the IVR detail table.
		SQLQuery query = this.getSession().createSQLQuery(String.format(sql, "VOICE_IVR_DVC_DTL"));
		query.setParameter("orgId", orgId);
		query.setString("status", DeviceStatus.ACTIVE.name());
		query.setString("countryCode", voiceIVRDevice.getPhoneNumber().getCountryCode());
		query.setString("phoneNumber", getPhoneNumberString(voiceIVRDevice.getPhoneNumber()));
		if (hasExtention) {
			query.setString("extension", voiceIVRDevice.getPhoneNumber().getExtension());
		}

		return getDeviceIdsFromListQuery(query);
	}

	@Override
	public List<Device> getDevicesByIds(Collection<Long> deviceIds) {
		// Returns early because an empty id collection cannot form a usable IN clause.
		if (deviceIds == null || deviceIds.isEmpty()) {
			return Collections.emptyList();
		}

		HibernateQueryUtil queryUtil = new HibernateQueryUtil();
		// The clause text and setInClauseParameters use the same helper instance and the same
		// "ids" name, so the two calls must stay paired.
		String queryStr = QUERY_ALL_DEVICES + queryUtil.buildInClause("where", "id", "ids", deviceIds);
		Query devicesQuery = this.getSession().createQuery(queryStr);
		queryUtil.setInClauseParameters(devicesQuery, "ids", deviceIds);

		return HibernateCastUtil.list(devicesQuery);
	}

	private Collection<Long> getDeviceIdsFromListQuery(SQLQuery query) {
		// Native results are Number instances of varying subclasses, so each is converted through
		// longValue.
		return ((List<?>) HibernateCastUtil.list(query)).stream()
				.map(e -> ((Number) e).longValue())
				.collect(Collectors.toList());
	}

	private void invalidateAllMatchingVoiceDevices(VoiceDevice voiceDevice) {
		boolean hasExtension = voiceDevice.getPhoneNumber().getExtension() != null;
		// Fills the detail table and then the extension clause, in the order the template expects.
		String sql = String.format(QUERY_INVALIDATE_MATCHING_VOICE_DEVICES, "VOC_DVC_DTL",
				hasExtension ? CLAUSE_HAS_EXTENSION : CLAUSE_NO_EXTENSION);

		SQLQuery query = this.getSession().createSQLQuery(sql);
		query.setString("status", DeviceStatus.INACTIVE.name());
		query.setString("testStatus", DeviceTestStatus.INVALID.name());
		query.setString("countryCode", voiceDevice.getPhoneNumber().getCountryCode());
		query.setString("phoneNumber", getPhoneNumberString(voiceDevice.getPhoneNumber()));
		// Binding with an explicit LONG type lets the user id be bound even when it is null.
		query.setParameter("webUpdated", loggedInUserRegistry.getLoggedInUserId(), StandardBasicTypes.LONG);

		if (hasExtension) {
			query.setString("extension", voiceDevice.getPhoneNumber().getExtension());
		}

		query.executeUpdate();
	}

	private void invalidateAllMatchingVoiceIVRDevices(VoiceIVRDevice voiceIVRDevice) {
		boolean hasExtention = voiceIVRDevice.getPhoneNumber().getExtension() != null;
		// The same update as the voice variant, run against the IVR detail table.
		String sql = String.format(QUERY_INVALIDATE_MATCHING_VOICE_DEVICES, "VOICE_IVR_DVC_DTL",
				hasExtention ? CLAUSE_HAS_EXTENSION : CLAUSE_NO_EXTENSION);

		SQLQuery query = this.getSession().createSQLQuery(sql);
		query.setString("status", DeviceStatus.INACTIVE.name());
		query.setString("testStatus", DeviceTestStatus.INVALID.name());
		query.setString("countryCode", voiceIVRDevice.getPhoneNumber().getCountryCode());
		query.setString("phoneNumber", getPhoneNumberString(voiceIVRDevice.getPhoneNumber()));
		query.setParameter("webUpdated", loggedInUserRegistry.getLoggedInUserId(), StandardBasicTypes.LONG);

		if (hasExtention) {
			query.setString("extension", voiceIVRDevice.getPhoneNumber().getExtension());
		}

		query.executeUpdate();

	}

	@Override
	public Map<DeviceType, List<String>> getDeviceTypeMap(long orgId) {
		// Names are ordered by type and then by lowercase name, so each type's rows are
		// consecutive, which generateDeviceTypeMap needs.
		String sql =
						"SELECT dvc_type, name FROM org_dvc_names WHERE org_id = :orgId ORDER BY dvc_type, name_lower";
		SQLQuery query = this.getSession().createSQLQuery(sql);
		query.addScalar("dvc_type");
		query.addScalar("name");
		query.setLong("orgId", orgId);
		List<Object[]> result = HibernateCastUtil.list(query);
		return generateDeviceTypeMap(result);
	}

	@Override
	public Map<DeviceType, List<String>> getProviderMap(long orgId) {
		// Only undeleted, non-system providers that have at least one protocol, ordered by type so
		// rows of one type are consecutive.
		String sql =
						"SELECT dvc_type, name" +
						" FROM org_svc_provs osp" +
						" WHERE org_id = :orgId" +
						"   AND deleted_id = -1" +
						"  AND system_use = 'N'" +
					// 	Only providers that have protocols
						"  AND EXISTS(SELECT 1 FROM org_svc_prov_prots ip WHERE ip.org_svc_prov_id = osp.org_svc_prov_id)" +
						" ORDER BY dvc_type, name";
		SQLQuery query = this.getSession().createSQLQuery(sql);
		query.addScalar("dvc_type");
		query.addScalar("name");
		query.setLong("orgId", orgId);
		List<Object[]> result = HibernateCastUtil.list(query);
		return generateDeviceTypeMap(result);
	}

	@Override
	public void saveDevices(long personId, List<Device> devices) {
		// Each device goes through saveOrUpdateDevice, so a null element throws and leaves the
		// later devices unsaved.
		for (Device device: devices) {
			saveOrUpdateDevice(device);
		}
	}

	/**
	 * Relies on rows arriving grouped by type: the else branch appends to the list created most
	 * recently. Example: rows (VOICE,a), (VOICE,b), (EMAIL,c) give {VOICE:[a,b], EMAIL:[c]}. An
	 * unknown type string makes valueOf throw.
	 */
	private Map<DeviceType, List<String>> generateDeviceTypeMap(List<Object[]> result) {
		Map<DeviceType, List<String>> deviceTypeMap = new HashMap<>();
		List<String> deviceNameList = new ArrayList<>();
		for(Object[] row: result) {
			DeviceType deviceType = DeviceType.valueOf(row[0].toString());
			String deviceName = row[1].toString();
			if(deviceTypeMap.get(deviceType) == null) {
				deviceNameList = new ArrayList<>();
				deviceNameList.add(deviceName);
				deviceTypeMap.put(deviceType, deviceNameList);
			} else {
				deviceNameList.add(deviceName);
			}
		}
		return deviceTypeMap;
	}

	private String getPhoneNumberString(PhoneNumber number) {
		// Joins the area code to the digits of the number, so the string lines up with the SQL
		// COALESCE and regexp_replace expression used in the matching queries.
		return NullUtil.nullCleanString(number.getAreaCode()) + number.getNumber().replaceAll("[^0-9]", "");
	}

	private boolean isValidVoiceDevice(Device device) {
		// The type is checked before the cast, so only real voice devices are cast.
		return device != null && DeviceType.VOICE.equals(device.getType()) && ((VoiceDevice)device).getPhoneNumber() != null;
	}

	private boolean isValidVoiceIVRDevice(Device device) {
		return device != null && DeviceType.VOICE_IVR.equals(device.getType()) &&
				((VoiceIVRDevice)device).getPhoneNumber() != null;
	}

	@Override
	public boolean checkIfServiceProviderDeviceTypeConflicts(Long serviceProviderId, DeviceType deviceType) {
		// Returns true when undeleted devices of another type already use the provider. A null
		// count from uniqueResult would fail on unboxing.
		Query q = this.getSession().createQuery(CHECK_SERVICE_PROVIDER_DEVICE_TYPE_CONFLICTS);
		q.setParameter("providerId", serviceProviderId);
		q.setParameter("deviceType", deviceType);
		Long result = (Long) q.uniqueResult();
		return result > 0;
	}
}
