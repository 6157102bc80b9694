/*
 * Reads and writes two kinds of provider entity through the Hibernate session inherited from
 * GenericDAOImpl: protocol-level providers (ProtocolServiceProviderImpl) and organization
 * user-level providers (OrgUserServiceProvider). Most lookups are HQL built from the constants
 * below. Usage counts, the caller-id validation URL and the status webhook URL come from native
 * SQL. Deletes are soft: the entity is flagged and saved again, and the read queries filter on
 * deletedId = -1. The write and merge methods reject a null argument before reaching the base
 * class. getServiceProvidersOfProtocolProvider is the one method that changes session state,
 * enabling a named filter and disabling it again in a finally block.
 */
package com.mitebex.apex.dao.hibernate;

import com.mitebex.apex.component.MessageProtocol;
import com.mitebex.apex.dao.LogMessages;
import com.mitebex.apex.dao.ServiceProviderDAO;
import com.mitebex.apex.dao.hibernate.types.TimestampUTCUserType;
import com.mitebex.apex.database.HibernateCastUtil;
import com.mitebex.apex.exceptions.AlarmPointCouldNotRemoveException;
import com.mitebex.apex.exceptions.AlarmPointCouldNotSaveOrUpdateException;
import com.mitebex.apex.exceptions.AlarmPointInvalidArgumentException;
import com.mitebex.apex.exceptions.AlarmPointInvalidDataException;
import com.mitebex.apex.model.Device;
import com.mitebex.apex.model.devices.DeviceType;
import com.mitebex.apex.model.engines.providers.OrgUserServiceProvider;
import com.mitebex.apex.model.engines.providers.ProtocolServiceProvider;
import com.mitebex.apex.model.engines.providers.ProtocolServiceProviderImpl;
import com.mitebex.apex.model.engines.providers.UserServiceProvider;
import com.mitebex.apex.model.location.Organization;
import com.mitebex.foundation.log.LogProxy;
import com.mitebex.foundation.utility.StringUtility;

import java.sql.Date;
import java.util.Collection;
import java.util.List;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;
import org.hibernate.Query;
import org.hibernate.SQLQuery;

public class ServiceProviderDAOImpl extends GenericDAOImpl implements ServiceProviderDAO {

    /**
     * Used only to format the messages of the exceptions thrown for invalid arguments; getClass()
     * gives the runtime class, so a subclass logs under its own name.
     */
    private LogProxy logProxy = new LogProxy(getClass());

    /**
     * Turns the period argument of the failure queries from minutes into milliseconds; for
     * example, a period of 15 becomes 15 * 60000 = 900000 ms.
     */
    private static final long ONE_MINUTE_IN_MILLIS = 1000 * 60;

    /**
     * Name of a session filter that takes the parameter protocolProviderId;
     * getServiceProvidersOfProtocolProvider enables it around its query and disables it in
     * finally.
     */
    private static final String INTERNAL_PROTOCOL_PROVIDER_FILTER = "ContainsInternalProtocolProviderFilter";

    /**
     * Counts the user-level providers in one organization whose name matches case-insensitively,
     * leaving out the provider with providerId so that a provider being saved under its own name
     * does not count as a clash.
     */
    private static final String QUERY_CHECK_IF_USER_LEVEL_PROTOCOL_NAME_EXISTS =
            " select count(provider) " +
                    " from com.mitebex.apex.model.engines.providers.OrgUserServiceProvider as provider" +
                    " where lower(provider.name) = lower(:name) " +
                    " and provider.id != :providerId " +
                    " and provider.organization.id = :orgId " +
                    "";

    /**
     * Same name check for protocol-level providers, across all organizations, leaving out the
     * provider whose id is given.
     */
    private static final String QUERY_CHECK_IF__PROTOCOL_PROVIDER_NAME_EXISTS =
            " select count(provider) " +
                    " from com.mitebex.apex.model.engines.providers.ProtocolServiceProvider as provider" +
                    " where lower(provider.name) = lower(:name) " +
                    " and provider.id != :id " +
                    "";

    /**
     * Uses the simple entity name and has no deletedId condition, so soft-deleted providers are
     * returned as well.
     */
    private static final String QUERY_ALL_PROTOCOL_PROVIDERS =
            "from " + ProtocolServiceProviderImpl.class.getSimpleName();

    /**
     * The two template organization ids are concatenated in as literals; the string ends inside a
     * where clause, so getOrgUserServiceProviders can append " and ...".
     */
    private static final String QUERY_ALL_ORG_SERVICE_PROVIDERS =
            "from " + OrgUserServiceProvider.class.getSimpleName()
                    + " where organization.id not in ("
                    + Organization.TEMPLATE_ORG_ID + ","
                    + Organization.TRIAL_PROMOTION_TEMPLATE_ORG_ID + ")";



    /**
     * Has no where clause of its own; the rows are narrowed only by the session filter named in
     * INTERNAL_PROTOCOL_PROVIDER_FILTER.
     */
    private static final String QUERY_ANY_SERVICE_PROVIDERS_OF_PROTOCOL_PROVIDER = "from " + OrgUserServiceProvider.class.getName();

    /**
     * Native SQL that counts org service providers linked to one protocol provider through
     * ORG_SVC_PROV_PROTS, joining only rows with DELETED_ID = -1 on both the org and protocol
     * side, the value the other queries use for rows not deleted.
     */
    private static final String QUERY_COUNT_PROTOCOL_PROVIDER_IN_USE = "SELECT COUNT(sp.ORG_SVC_PROV_ID) FROM ORG_SVC_PROVS sp "
            + " JOIN ORG_SVC_PROV_PROTS osp ON sp.ORG_SVC_PROV_ID = osp.ORG_SVC_PROV_ID AND sp.DELETED_ID = -1 "
            + " JOIN PROV_PROTS pp ON osp.PROV_PROT_ID = pp.PROV_PROT_ID AND pp.DELETED_ID = -1 "
            + " WHERE pp.PROV_PROT_ID = :protocolProviderId";

    /**
     * Selects the DeviceImpl rows whose provider association is the given service provider entity.
     */
    private static final String QUERY_DEVICES_FOR_ORG_SERVICE_PROVIDER =
            "from " + com.mitebex.apex.model.DeviceImpl.class.getName() + " dev where dev.provider = :serviceProvider";

    /**
     * Joins provider and organization through the comma form, matches the name case-insensitively
     * with UPPER on both sides, and keeps only rows with deletedId = -1.
     */
    private static final String QUERY_FIND_BY_ORG_NAME = " select ousp"
            + "    from com.mitebex.apex.model.engines.providers.OrgUserServiceProvider ousp"
            + "       ,com.mitebex.apex.model.location.Organization org"
            + "  where ousp.organization = org"
            + "    and org.id = :orgId"
            + "    and UPPER(ousp.name) = UPPER(:name)"
            + "    and ousp.deletedId = -1";

    /**
     * Only the column is upper-cased here, so the caller must pass orgName already in upper case,
     * as getOrgUserServiceProviderByOrgNameDeviceType does; deviceType is compared with a string.
     */
    private static final String QUERY_FIND_BY_ORG_NAME_DEVICE_TYPE = "from " + OrgUserServiceProvider.class.getSimpleName() +
            " where UPPER(organization.name) = :orgName and deviceType = :deviceType";

    /**
     * Matches the organization's customerId against a UUID parameter and the device type as a
     * string.
     */
    private static final String QUERY_FIND_BY_ORG_UUID_DEVICE_TYPE = "from " + OrgUserServiceProvider.class.getSimpleName() +
            " where organization.customerId = :orgUuid and deviceType = :deviceType";

    /**
     * Selects the ids of protocol providers with at least failuresThreshold audit events newer
     * than :period, grouped per provider.
     */
    private static final String QUERY_FAILED_PROTOCOL_PROVIDER_IDS = "select audit_event.protocolProviderId"
            + " from " + "com.mitebex.apex.audit.ProtocolServiceProviderAuditEvent" + " audit_event"
            + " where audit_event.timestamp > :period"
            + " group by audit_event.protocolProviderId"
            + " having count(audit_event.protocolProviderId) >= :failuresThreshold ";
/**
 * Same grouping used as a subquery, so whole provider entities are returned; for example, with
 * threshold 3 and a 15-minute window, a provider with events 5 and 10 minutes ago has a count of 2
 * and is left out.
 */
private static final String QUERY_FAILED_PROTOCOL_PROVIDERS = "from " + ProtocolServiceProviderImpl.class.getName() + " protocol_provider"
        + " where protocol_provider.id in ("
            + "select audit_event.protocolProviderId"
            + " from " + "com.mitebex.apex.audit.ProtocolServiceProviderAuditEvent" + " audit_event"
            + " where audit_event.timestamp > :period"
            + " group by audit_event.protocolProviderId"
            + " having count(audit_event.protocolProviderId) >= :failuresThreshold "
        + ")";
/**
 * Same id selection for user service providers, grouped on userServiceProviderId in their own
 * audit table.
 */
private static final String QUERY_FAILED_USER_SERVICE_PROVIDER_IDS = "select audit_event.userServiceProviderId"
            + " from " + "com.mitebex.apex.audit.UserServiceProviderAuditEvent" +  " audit_event"
            + " where audit_event.timestamp > :period"
            + " group by audit_event.userServiceProviderId"
            + " having count(audit_event.userServiceProviderId) >= :failuresThreshold ";
/**
 * Wraps that subquery to return OrgUserServiceProvider entities whose id reaches the failure
 * threshold within the window.
 */
private static final String QUERY_FAILED_USER_SERVICE_PROVIDERS = "from " + OrgUserServiceProvider.class.getName() + " user_service_provider"
            + " where user_service_provider.id in ("
                + "select audit_event.userServiceProviderId"
                + " from " + "com.mitebex.apex.audit.UserServiceProviderAuditEvent" +  " audit_event"
                + " where audit_event.timestamp > :period"
                + " group by audit_event.userServiceProviderId"
                + " having count(audit_event.userServiceProviderId) >= :failuresThreshold "
            + ")";

    /**
     * Matches the name case-insensitively in any organization, with no deletedId condition;
     * getUserServiceProvider(String, Long) appends an organization condition to it.
     */
    private static final String QUERY_USER_SERVICE_PROVIDERS_BY_NAME= "from " + OrgUserServiceProvider.class.getName() + " user_service_provider"
        + " where lower(user_service_provider.name) = lower(:name) ";

    /**
     * Native SQL returning the first non-null caller-id validation URL; there is no ORDER BY, so
     * which row wins when several have one is not fixed.
     */
    private static final String QUERY_CALLER_ID_VALIDATION_URL = "select caller_id_validation_url from PROT_HTTPXMCONF where caller_id_validation_url is not null limit 1";

    /**
     * Counts protocol providers of a given category; there is no deletedId condition, so deleted
     * providers count too.
     */
    private static final String QUERY_CHECK_IF_PROTOCOL_CATEGORY_IN_USE_FOR_PSP = "select count( protocol_provider.id)"
            + " from "+ProtocolServiceProviderImpl.class.getName()+ " protocol_provider"
            + " where protocol_provider.protocolCategory = :category ";

    // webhook URL of the enabled protocol provider with the lowest sequence number for the organization
    private static final String QUERY_TWILIO_STATUS_CALLBACK_WEBHOOK_URL = "SELECT ph.status_webhook_url " +
                                                               "FROM orgs o " +
                                                               "JOIN org_svc_provs osp ON osp.org_id = o.org_id " +
                                                               "JOIN org_svc_prov_prots ospp ON ospp.org_svc_prov_id = osp.org_svc_prov_id " +
                                                               "JOIN prov_prots pp ON pp.prov_prot_id = ospp.prov_prot_id " +
                                                               "JOIN prot_httpxmconf ph ON ph.prov_prot_id = pp.prov_prot_id " +
                                                               "WHERE o.org_id = :organizationId AND ospp.is_enabled = 'Y' AND osp.deleted_id = -1 AND pp.deleted_id = -1 " +
                                                               "ORDER BY ospp.seq_num ASC LIMIT 1";

    /**
     *
     * @see com.mitebex.apex.dao.ServiceProviderDAO#getUserServiceProvider(long)
     */
    @Override
    public UserServiceProvider getUserServiceProvider(long id) {
        // Loads by the UserServiceProvider type rather than by a concrete class.
        return get(UserServiceProvider.class, Long.valueOf(id));
    }

    /**
     * @see com.mitebex.apex.dao.ServiceProviderDAO#getOrgUserServiceProvider(long)
     */
    @Override
    public OrgUserServiceProvider getOrgUserServiceProvider(long id) {
        return get(OrgUserServiceProvider.class, Long.valueOf(id));
    }

    /**
     *
     * @see com.mitebex.apex.dao.ServiceProviderDAO#getOrgUserServiceProviderByOrgName(long, java.lang.String)
     */
    @Override
    public OrgUserServiceProvider getOrgUserServiceProviderByOrgName(long orgId, String name) {
        // findFirstBy takes the query followed by alternating parameter names and values and
        // returns the first match.
        return (OrgUserServiceProvider) findFirstBy(QUERY_FIND_BY_ORG_NAME, // query
                "orgId", orgId,
                "name", name);
    }

    /**
     * @see com.mitebex.apex.dao.ServiceProviderDAO#getOrgUserServiceProviderByOrgNameDeviceType(java.lang.String, com.mitebex.apex.model.devices.DeviceType)
     */
    @Override
    public List<OrgUserServiceProvider> getOrgUserServiceProviderByOrgNameDeviceType(String orgName, DeviceType deviceType) {
        Query query = getSession().createQuery(QUERY_FIND_BY_ORG_NAME_DEVICE_TYPE);
        // Upper-cased to match UPPER(organization.name) in the query; a null orgName throws
        // NullPointerException here.
        query.setParameter("orgName", orgName.toUpperCase());
        // The device type is bound by its toString() form, matching the string comparison in the
        // query.
        query.setParameter("deviceType", deviceType.toString());
        return HibernateCastUtil.list(query);
    }

    @Override
    public List<OrgUserServiceProvider> getOrgUserServiceProviderByOrgUuidDeviceType(UUID orgUuid, DeviceType deviceType) {
        Query query = getSession().createQuery(QUERY_FIND_BY_ORG_UUID_DEVICE_TYPE);
        // The UUID is bound as it is; only the device type is turned into a string.
        query.setParameter("orgUuid", orgUuid);
        query.setParameter("deviceType", deviceType.toString());
        return HibernateCastUtil.list(query);
    }

    /**
     * @see com.mitebex.apex.dao.ServiceProviderDAO#saveOrUpdate(com.mitebex.apex.model.engines.providers.OrgUserServiceProvider)
     */
    @Override
    public void saveOrUpdate(OrgUserServiceProvider userProvider) {
        // Rejected here so a null never reaches the base class save.
        if (userProvider == null) {
            throw new AlarmPointInvalidArgumentException(getLogProxy().format(LogMessages.INVALID_USP_PERSIST));
        }

        super.saveOrUpdate(userProvider);
    }

    /**
     *
     * @see ServiceProviderDAO#getProtocolServiceProvider(long)
     */
    @Override
    public ProtocolServiceProvider getProtocolServiceProvider(long id) {
        // Loads by the concrete class ProtocolServiceProviderImpl; the result is returned as the
        // interface type.
        return get(ProtocolServiceProviderImpl.class, Long.valueOf(id));
    }

    /**
     * This is returning both deleted and undeleted protocol providers
     *
     * @see com.mitebex.apex.dao.ServiceProviderDAO#getProtocolServiceProviders()
     */
    @Override
    public Collection<ProtocolServiceProvider> getProtocolServiceProviders() {
        return find(QUERY_ALL_PROTOCOL_PROVIDERS);
    }

    /**
     *
     * @see com.mitebex.apex.dao.ServiceProviderDAO#getProvidersForProtocols(Collection)
     */
    @Override
    public List<ProtocolServiceProvider> getProvidersForProtocols(Collection<MessageProtocol> protocols) {
    	// With no protocols given, every non-deleted provider is returned, and no empty list is
    	// bound to IN (), which is not valid SQL.
    	if (protocols.isEmpty()) {
    		return find("from " + ProtocolServiceProviderImpl.class.getSimpleName() + " p where p.deletedId = -1");
    	} else {
	        Query query = getSession().createQuery(
	                "from " + ProtocolServiceProviderImpl.class.getSimpleName() + " where deletedId = -1 and protocolCategory in (:protocols)");
	        // setParameterList expands the collection into the IN list, one bound value per
	        // protocol.
	        query.setParameterList("protocols", protocols);
	        return HibernateCastUtil.list(query);
    	}
    }

    /**
     *
     * @see com.mitebex.apex.dao.ServiceProviderDAO#getOrgUserServiceProviders(Collection)
     */
    @Override
    public List<OrgUserServiceProvider> getOrgUserServiceProviders(Collection<DeviceType> deviceTypes) {
        // An empty collection means no device-type restriction, and it also keeps an empty IN ()
        // list out of the query.
        if (deviceTypes.isEmpty()) {
            return find(QUERY_ALL_ORG_SERVICE_PROVIDERS);
        } else {
            // Appended after the template-organization clause, so both conditions apply.
            Query query = getSession().createQuery(QUERY_ALL_ORG_SERVICE_PROVIDERS + " and deviceType in (:deviceTypes)");
            query.setParameterList("deviceTypes", deviceTypes);
            return HibernateCastUtil.list(query);
        }
    }

    /**
     *
     * @see com.mitebex.apex.dao.ServiceProviderDAO#getProtocolServiceProvider(java.lang.String)
     */
    @Override
    public ProtocolServiceProvider getProtocolServiceProvider(String providerName) {
        // A null or empty name returns null without running a query.
        if (StringUtils.isEmpty(providerName)) {
            return null;
        }
        // setMaxResults(1) keeps uniqueResult from failing when names differ only in case; it
        // returns null when nothing matches.
        return (ProtocolServiceProvider) getSession()
                .createQuery("from " + ProtocolServiceProviderImpl.class.getSimpleName() + " where deletedId = -1 and lower(name) = lower(:name)")
                .setString("name", providerName)
                .setMaxResults(1)
                .uniqueResult();
    }

    /**
     *
     * @see com.mitebex.apex.dao.ServiceProviderDAO#deleteProtocolLevelProvider(ProtocolServiceProvider)
     */
    @Override
    public void deleteProtocolLevelProvider(ProtocolServiceProvider protocolProvider) {
        if (protocolProvider == null) {
            throw new AlarmPointCouldNotRemoveException(getLogProxy().format(LogMessages.INVALID_USP_REMOVE));
        }

        // Soft delete: the row stays and is only flagged, then saved through the
        // ProtocolServiceProvider overload, which also checks for null.
        protocolProvider.setIsDeleted(true);

        saveOrUpdate(protocolProvider);
    }

    /**
     *
     * @see com.mitebex.apex.dao.ServiceProviderDAO#deleteOrgUserServiceProvider(OrgUserServiceProvider)
     */
    @Override
    public void deleteOrgUserServiceProvider(OrgUserServiceProvider provider) {
        if (provider == null) {
            throw new AlarmPointCouldNotRemoveException(getLogProxy().format(LogMessages.INVALID_USP_REMOVE));
        }

        // Same soft delete for a user-level provider, persisted through the OrgUserServiceProvider
        // overload of saveOrUpdate.
        provider.setIsDeleted(true);

        saveOrUpdate(provider);
    }

    @Override
    public Collection<Device> getDevicesInUseBy(OrgUserServiceProvider serviceProvider) {

        if (serviceProvider == null) {
            throw new AlarmPointInvalidArgumentException(getLogProxy().format(LogMessages.INVALID_USP));
        }

        Query query = getSession().createQuery(QUERY_DEVICES_FOR_ORG_SERVICE_PROVIDER);
        // Bound as an entity, so the query compares the device's provider association with this
        // instance.
        query.setParameter("serviceProvider", serviceProvider);

        return HibernateCastUtil.list(query);
    }

    /**
     * Currently only looks in the DB for Org User Service Providers that own the passed in Protocol Provider
     * No other users of protocol provider are considered
     *
     * @see com.mitebex.apex.dao.ServiceProviderDAO#getServiceProvidersOfProtocolProvider(com.mitebex.apex.model.engines.providers.ProtocolServiceProvider)
     */
    @Override
    public Collection<OrgUserServiceProvider> getServiceProvidersOfProtocolProvider(ProtocolServiceProvider protocolProvider) {
        if (protocolProvider == null) {
            throw new AlarmPointInvalidArgumentException(getLogProxy().format(LogMessages.INVALID_ORG_USP));
        }

        try {
            // The filter has to be enabled before the query runs to narrow it; the finally block
            // turns it off even when the query throws, so later queries in the same session are
            // not narrowed too.
            getSession().enableFilter(INTERNAL_PROTOCOL_PROVIDER_FILTER)
                    .setParameter("protocolProviderId", protocolProvider.getId());

            Query query = getSession().createQuery(QUERY_ANY_SERVICE_PROVIDERS_OF_PROTOCOL_PROVIDER);
            return HibernateCastUtil.list(query);
        } finally {
            getSession().disableFilter(INTERNAL_PROTOCOL_PROVIDER_FILTER);
        }
    }

    @Override
    public boolean isProtocolProviderInUse(ProtocolServiceProvider protocolProvider) {
        // True once at least one non-deleted org provider links to it; a null provider gives a
        // count of 0 and so false.
        return getProtocolProviderUseCount(protocolProvider) > 0;
    }

    /**
     * Performs a native SQL query.
     * @see {@link #QUERY_COUNT_PROTOCOL_PROVIDER_IN_USE}
     *
     * @see com.mitebex.apex.dao.ServiceProviderDAO#isProtocolProviderInUse(com.mitebex.apex.model.engines.providers.ProtocolServiceProvider)
     */
    @Override
    public int getProtocolProviderUseCount(ProtocolServiceProvider protocolProvider) {
        int orgCount = 0;
        // A null provider skips the query and reports 0.
        if (protocolProvider != null) {
            Query query = getSession().createSQLQuery(QUERY_COUNT_PROTOCOL_PROVIDER_IN_USE);
            query.setParameter("protocolProviderId", protocolProvider.getId());
            // A native count comes back as whatever Number type the JDBC driver uses, so it is
            // read as Number, not Long.
            Number result = (Number) query.uniqueResult();
            orgCount = result != null ? result.intValue() : 0;
        }
        return orgCount;
    }

    /**
     *
     * @see com.mitebex.apex.dao.ServiceProviderDAO#saveOrUpdate(ProtocolServiceProvider)
     */
    @Override
    public void saveOrUpdate(ProtocolServiceProvider protocolProvider) {
        if (protocolProvider == null) {
            throw new AlarmPointInvalidArgumentException(getLogProxy().format(LogMessages.INVALID_PSP_PERSIST));
        }

        // Null check kept apart from the user-provider overload so each reports its own message.
        super.saveOrUpdate(protocolProvider);
    }

    /**
     * @see com.mitebex.apex.dao.ServiceProviderDAO#mergeProtocolServiceProvider(com.mitebex.apex.model.engines.providers.ProtocolServiceProvider)
     */
    @Override
    public ProtocolServiceProvider mergeProtocolServiceProvider(ProtocolServiceProvider protocolProvider) {
        if (protocolProvider == null) {
            throw new AlarmPointInvalidArgumentException(getLogProxy().format(LogMessages.INVALID_PSP_MERGE));
        }

        // Returns the instance merge gives back, not the argument; callers should keep using the
        // returned object.
        return merge(protocolProvider);
    }

    /**
     * @see com.mitebex.apex.dao.ServiceProviderDAO#mergeUserServiceProvider(com.mitebex.apex.model.engines.providers.UserServiceProvider)
     */
    @Override
    public UserServiceProvider mergeUserServiceProvider(UserServiceProvider serviceProvider) {
        if (serviceProvider == null) {
            throw new AlarmPointInvalidArgumentException(getLogProxy().format(LogMessages.INVALID_USP_MERGE));
        }

        return merge(serviceProvider);
    }

    /**
     * @see com.mitebex.apex.dao.ServiceProviderDAO#mergeOrgUserServiceProvider(com.mitebex.apex.model.engines.providers.OrgUserServiceProvider)
     */
    @Override
    public OrgUserServiceProvider mergeOrgUserServiceProvider(OrgUserServiceProvider serviceProvider) {
        if (serviceProvider == null) {
            // Unlike the other merges, a null here is reported as a save-or-update failure, not an
            // invalid argument.
            throw new AlarmPointCouldNotSaveOrUpdateException(getLogProxy().format(LogMessages.INVALID_OSP_MERGE));
        }

        return merge(serviceProvider);
    }

    /**
     * @see com.mitebex.apex.dao.ServiceProviderDAO#checkIfUserLevelProviderNameExists(java.lang.String, java.lang.Long, java.lang.Long)
     */
    @Override
    public boolean checkIfUserLevelProviderNameExists(String providerName, Long providerid, Long companyId) {
        // All three arguments are required, and each missing one raises its own invalid-data
        // exception before any query runs.
        if (providerName == null) {
            throw new AlarmPointInvalidDataException(getLogProxy().format(LogMessages.INVALID_SP_NAME));
        }

        if (providerid == null) {
            throw new AlarmPointInvalidDataException(getLogProxy().format(LogMessages.INVALID_SP_ID));
        }

        if (companyId == null) {
            throw new AlarmPointInvalidDataException(getLogProxy().format(LogMessages.INVALID_COMPANY_ID));
        }

        // Case insensitive

        Query query = getSession().createQuery(QUERY_CHECK_IF_USER_LEVEL_PROTOCOL_NAME_EXISTS);
        // The case-insensitive match comes from lower() on both sides in the query, so the name is
        // bound unchanged.
        query.setString("name", providerName);
        query.setParameter("providerId", providerid);
        query.setParameter("orgId", companyId);

        Long result = (Long) query.uniqueResult();

        // A count of 1 or more means a clash; for example, "Mail" with an existing "mail" in
        // organization 7 under id 12 gives false when providerid is 12, because that row is left
        // out.
        return result != null && result.longValue() >= 1;
    }

    /**
     * @see com.mitebex.apex.dao.ServiceProviderDAO#checkIfProtocolProviderNameExists(java.lang.String, java.lang.Long)
     */
    @Override
    public boolean checkIfProtocolProviderNameExists(String providerName, Long providerid) {
        if (providerName == null) {
            throw new AlarmPointInvalidDataException(getLogProxy().format(LogMessages.INVALID_SP_NAME));
        }

        if (providerid == null) {
            throw new AlarmPointInvalidDataException(getLogProxy().format(LogMessages.INVALID_SP_ID));
        }

        // The check is not limited to an organization, so protocol-level names are compared across
        // all of them.
        Query query = getSession().createQuery(QUERY_CHECK_IF__PROTOCOL_PROVIDER_NAME_EXISTS);
        query.setString("name", providerName);
        query.setParameter("id", providerid);

        Long result = (Long) query.uniqueResult();

        // True only when some other protocol provider already uses the name, in any letter case.
        return result != null && result.longValue() >= 1;
    }

    /**
     * @see com.mitebex.apex.dao.ServiceProviderDAO#checkIfProtocolCategoryIsInUse(MessageProtocol)
     */
    @Override
    public boolean checkIfProtocolCategoryIsInUse(MessageProtocol category) {
        Query query = getSession().createQuery(QUERY_CHECK_IF_PROTOCOL_CATEGORY_IN_USE_FOR_PSP);
        // The category is bound as the enum itself, compared with the protocolCategory field.
        query.setParameter("category", category);

        Long result = (Long) query.uniqueResult();

        // Deleted providers are counted too, so a category stays in use while any provider row has
        // it.
        return result != null && result.longValue() >= 1;
    }

    /**
     *
     * @see com.mitebex.apex.dao.ServiceProviderDAO#getFailedProtocolProviders(long, long)
     */
    @Override
    public List<ProtocolServiceProvider> getFailedProtocolProviders(long period, long failuresThreshold) {
        Query query = getSession().createQuery(QUERY_FAILED_PROTOCOL_PROVIDERS);
        // The window start is now minus period minutes; for example, period 60 gives a cutoff one
        // hour before the call, bound with the UTC timestamp user type.
        Date periodDate = new Date(System.currentTimeMillis() - (period * ONE_MINUTE_IN_MILLIS));
        query.setParameter("period", periodDate, TimestampUTCUserType.INSTANCE);
        // Bound as a long for the having count(...) >= comparison.
        query.setLong("failuresThreshold", failuresThreshold);
        return HibernateCastUtil.list(query);
    }

    /**
     * @see com.mitebex.apex.dao.ServiceProviderDAO#getFailedUserServiceProviders(long, long)
     */
    @Override
    public List<UserServiceProvider> getFailedUserServiceProviders(long period, long failuresThreshold) {
        Query query = getSession().createQuery(QUERY_FAILED_USER_SERVICE_PROVIDERS);
        // Same cutoff as in getFailedProtocolProviders, measured back from the current system
        // time.
        Date periodDate = new Date(System.currentTimeMillis() - (period * ONE_MINUTE_IN_MILLIS));
        query.setParameter("period", periodDate, TimestampUTCUserType.INSTANCE);
        query.setLong("failuresThreshold", failuresThreshold);
        return HibernateCastUtil.list(query);
    }


    /**
     * @see com.mitebex.apex.dao.ServiceProviderDAO#getUserServiceProvider(String)
     */
    @Override
    public OrgUserServiceProvider getUserServiceProvider(String name) {
        // Fetch size and max results of 1 read a single row; listFirst returns the given default,
        // null, when nothing matches.
        Query query = getSession().createQuery(QUERY_USER_SERVICE_PROVIDERS_BY_NAME)
                .setString("name", name)
                .setFetchSize(1).setMaxResults(1);
        return HibernateCastUtil.listFirst(query, null);
    }

    @Override
    public OrgUserServiceProvider getUserServiceProvider(String name, Long orgId) {
        // A null or empty name and a null organization id are rejected before the query is built.
        if (StringUtility.isEmptyString(name)) {
            throw new AlarmPointInvalidDataException(getLogProxy().format(LogMessages.INVALID_NAME));
        }

        if (orgId == null) {
            throw new AlarmPointInvalidDataException(getLogProxy().format(LogMessages.INVALID_COMPANY_ID));
        }

        // Appends the organization condition to the name query, so only that organization's
        // provider is matched.
        Query query = getSession().createQuery(QUERY_USER_SERVICE_PROVIDERS_BY_NAME + " and organization.id = :orgId")
                .setString("name", name)
                .setParameter("orgId", orgId)
                .setFetchSize(1).setMaxResults(1);
        return HibernateCastUtil.listFirst(query, null);
    }

    /**
     * @see com.mitebex.apex.dao.ServiceProviderDAO#getCallerIdValidationURL()
     */
    @Override
    public String getCallerIdValidationURL() {
        SQLQuery query = getSession().createSQLQuery(QUERY_CALLER_ID_VALIDATION_URL);
        // uniqueResult gives null when no row has a URL.
        return (String) query.uniqueResult();
    }
    
    @Override
    public String getStatusCallbackWebHookURL(long orgId) {
        // Picks the webhook URL of the organization's enabled link with the lowest sequence
        // number, among non-deleted providers; null when none matches.
        Query query = getSession().createSQLQuery(QUERY_TWILIO_STATUS_CALLBACK_WEBHOOK_URL).setLong("organizationId",orgId);
        return (String) query.uniqueResult();
    }

    /**
     * @return the logProxy
     */
    private LogProxy getLogProxy() {
        return logProxy;
    }

}
