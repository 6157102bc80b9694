package com.mitebex.apex.dao.hibernate;

import com.mitebex.apex.access.AdministrativeGroup;
import com.mitebex.apex.access.OrgRole;
import com.mitebex.apex.attributes.Attribute;
import com.mitebex.apex.attributes.CustomAttributeCategory;
import com.mitebex.apex.dao.CustomDAO;
import com.mitebex.apex.dao.LogMessages;
import com.mitebex.apex.dao.OrganizationDAO;
import com.mitebex.apex.dao.SubscriptionDAO;
import com.mitebex.apex.dao.hibernate.types.OrganizationStatusUserType;
import com.mitebex.apex.dao.hibernate.util.AlarmPointQueryBuilder;
import com.mitebex.apex.dao.hibernate.util.HibernateQueryUtil;
import com.mitebex.apex.exceptions.AlarmPointCouldNotSaveOrUpdateException;
import com.mitebex.apex.exceptions.AlarmPointInvalidArgumentException;
import com.mitebex.apex.exceptions.AlarmPointInvalidDataException;
import com.mitebex.apex.exceptions.AlarmPointNotFoundException;
import com.mitebex.apex.model.CustomField;
import com.mitebex.apex.model.CustomPage;
import com.mitebex.apex.model.CustomValueImpl;
import com.mitebex.apex.model.EventDomainImpl;
import com.mitebex.apex.model.Person;
import com.mitebex.apex.model.Recipient;
import com.mitebex.apex.model.ResponseConfiguration;
import com.mitebex.apex.model.Subscription;
import com.mitebex.apex.model.Team;
import com.mitebex.apex.model.devices.DeviceType;
import com.mitebex.apex.model.devices.OrgDeviceName;
import com.mitebex.apex.model.engines.providers.OrgUserServiceProvider;
import com.mitebex.apex.model.engines.providers.UserServiceProvider;
import com.mitebex.apex.model.location.Country;
import com.mitebex.apex.model.location.Language;
import com.mitebex.apex.model.location.OrgCluster;
import com.mitebex.apex.model.location.OrgLDAP;
import com.mitebex.apex.model.location.OrgLDAPImpl;
import com.mitebex.apex.model.location.OrgLanguage;
import com.mitebex.apex.model.location.OrgQuota;
import com.mitebex.apex.model.location.OrgQuotas;
import com.mitebex.apex.model.location.OrgTimeZone;
import com.mitebex.apex.model.location.Organization;
import com.mitebex.apex.model.location.OrganizationStatus;
import com.mitebex.apex.model.location.Site;
import com.mitebex.apex.model.location.TimeZone;
import com.mitebex.apex.model.search.CustomFieldSearchCriterionImpl;
import com.mitebex.apex.model.time.Group;
import com.mitebex.apex.model.time.Holiday;
import com.mitebex.apex.model.time.OrgHoliday;
import com.mitebex.apex.model.view.RecipientDescription;
import com.mitebex.foundation.log.LogProxy;
import com.mitebex.foundation.utility.StringUtility;
import com.quabelor.reb.helper.NullUtil;

import java.sql.SQLRecoverableException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;

import org.hibernate.Hibernate;
import org.hibernate.HibernateException;
import org.hibernate.NonUniqueObjectException;
import org.hibernate.Query;
import org.hibernate.SQLQuery;
import org.hibernate.Session;
import org.hibernate.Transaction;
import org.springframework.dao.DataAccessException;
import org.springframework.orm.hibernate5.HibernateCallback;
import org.springframework.orm.hibernate5.HibernateTemplate;
import org.springframework.orm.hibernate5.support.HibernateDaoSupport;

/**
 * Unchecked casts are suppressed class-wide because the Hibernate and Spring query calls return
 * raw lists that are cast to typed lists throughout.
 */
@SuppressWarnings({"unchecked"})
public class OrganizationDAOImpl extends HibernateDaoSupport implements OrganizationDAO {
	/**
	 * LOGGER provides access to Logging services.
	 */
	private static final LogProxy LOGGER;

    private static final String QUERY_ORG_ATTRIBUTE_CATEGORY_BY_EXTERNALKEY;

    private static final String QUERY_ORG_ATTRIBUTE_BY_EXTERNALKEY;

    private static final String QUERY_ORG_CUSTOM_FIELD_BY_EXTERNALKEY;

    private static final String QUERY_CHECK_IF_COMPANY_NAME_EXISTS;

    private static final String QUERY_CHECK_IF_HOSTNAME_PREFIX_IN_USE;
    
    private static final String QUERY_CHECK_IF_LDAP_NAME_EXISTS;

    private static final String QUERY_LDAP_USER_COUNT;

    private static final String QUERY_NUM_COMPANY;

    private static final String QUERY_COMPANY_NAMES;

    private static final String QUERY_CHECK_IF_ORG_DEVICE_NAME_NAME_EXISTS;

    private static final String QUERY_GET_DUPLICATE_DEVICE_CUSTOM_FLD_NAMES;

    private static final String QUERY_FIND_BY_LANGUAGE;

    private static final String QUERY_FIND_BY_TIMEZONE;

    private static final String QUERY_FIND_BY_DEVICE_NAME;

    private static final String QUERY_FIND_DEVICE_NAME_BY_ID;

    private static final String QUERY_SITES_WITH_COUNTRY;

    private static final String QUERY_HOLIDAYS_WITH_COUNTRY;

    private static final String QUERY_SITES_WITH_ORG_LANGUAGE;

    private static final String QUERY_SITES_WITH_ORG_TIMEZONE;

    private static final String QUERY_SITES_WITH_ORG_CLUSTER;

    private static final String QUERY_SUBSCRIPTIONS_WITH_ORG_TIMEZONE;

    private static final String QUERY_PERSONS_WITH_ORG_LANGUAGE;

    private static final String QUERY_PERSONS_WITH_ORG_TIMEZONE;

    private static final String QUERY_COVERAGES_WITH_ORG_TIMEZONE;

    private static final String QUERY_GROUPS_IN_ORG;

    private static final String QUERY_PERSONS_IN_ORG;

    private static final String QUERY_PERSON_IDS_IN_ORG;

    private static final String QUERY_COVERAGES_IN_ORG;

    private static final String QUERY_DEVICES_IN_ORG;

    private static final String QUERY_ORG_ROLES_FILTER_SYSTEM_ROLES;
    
    private static final String QUERY_ORG_ROLES;

    private static final String QUERY_CUSTOM_HOLIDAYS_IN_ORG;

    private static final String QUERY_ORG_HOLIDAYS_IN_ORG;

    private static final String QUERY_ORG_HOLIDAYS_IN_ORG_COUNTRY;

    private static final String QUERY_ORG_COUNTRY_IN_ORG_BY_CODE;

    private static final String QUERY_ORG_DEVICE_NAMES_IN_ORG;

    private static final String QUERY_ORG_TIME_ZONES_IN_ORG;

    private static final String QUERY_ORG_LANGUAGES_IN_ORG;

    private static final String QUERY_ORG_LANGUAGES_IN_ALL_ORG;

    private static final String QUERY_SITES_IN_ORG;
    
    private static final String QUERY_ADMIN_GROUPS_BY_ORG;
    
    private static final String QUERY_COUNT_SYSTEM_ORGS;
    
    private static final String QUERY_USER_LEVEL_PROVIDERS_BY_ORG;
    
    private static final String QUERY_USER_LEVEL_PROVIDERS_BY_DEVICE_TYPE;

    private static final String QUERY_DEFAULT_ORGANIZATION;

    private static final String QUERY_ORG_ID_BY_NAME;

    private static final String QUERY_ORG_ID_BY_IDP_ENTITY_ID;
    
    private static final String QUERY_LDAP_BY_NAME_IN_ORG;

    private static final String QUERY_ALL_LDAP_IN_ORG;
    
    private static final String QUERY_CALLIN_SCRIPT_NAME;

    private static final String QUERY_GET_PERSONS_USING_ORG_LDAP;
    
    private static final String QUERY_GET_ORGQUOTA_TOTALS;
    
    private static final String QUERY_GET_ACTIVE_ORG_QUOTAS;
    
    private static final String QUERY_GET_ORGQUOTA_TOTALS_BY_ORG;
    
    private static final String QUERY_COMPANY_NAME_FROM_HOSTNAME;

    private static final String QUERY_DISABLE_SSO_FOR_ALL_ORGS;

    private static final String QUERY_GET_ALL_ORGS;

    private static final String QUERY_IS_SAML_USED;

    private static final String QUERY_GET_COMPANY_ID_BY_CONFERENCE;

    private static final String QUERY_UPDATE_STATUS_ORGS;

    private static final String QUERY_CHECK_IF_FORMS_DEPLOYED_AS_WEBSERVICE;

    private static final String QUERY_ORG_HOSTNAME_PREFIX;

    // Filters switched off while an organization is being deleted
    private static final String QUERY_ALL_ORG_RAW_NAMES =
        "select org.name from com.mitebex.apex.model.location.Organization org order by org.name";

    private static final String QUERY_ORG_BY_CUSTOMER_ID =
        "from com.mitebex.apex.model.location.Organization org where org.customerId = :customerId";

    private static final String QUERY_ORG_IDS_WITH_STATUS =
        "select org.id from com.mitebex.apex.model.location.Organization org where org.status in (:statuses)";

    private static final String QUERY_ORGS_WITH_STATUS =
        "from com.mitebex.apex.model.location.Organization org where org.status in (:statuses)";

    private static final String QUERY_CUSTOMER_IDS_WITH_STATUS =
        "select org.customerId from com.mitebex.apex.model.location.Organization org where org.status = :status";

    private static final String QUERY_ORG_BY_HOSTNAME_PREFIX =
        "from com.mitebex.apex.model.location.Organization org where lower(org.hostnamePrefix) = lower(:hostnamePrefix)";

    private static final String QUERY_ACTIVE_ORG_BY_HOSTNAME_PREFIX =
        QUERY_ORG_BY_HOSTNAME_PREFIX + " and org.status = :status";

    private static final String QUERY_ORG_BY_VALIDATION_CALL_SID =
        "select so.organization from com.mitebex.apex.model.messaging.OrgSenderOverride so where so.validationCallSid = :sid";

    private static final String QUERY_VALIDATE_SENDER_OVERRIDE =
        "update com.mitebex.apex.model.messaging.OrgSenderOverride so set so.validated = :validated where so.organization.id = :orgId";

    private static final String QUERY_COUNT_VALIDATION_CALLS_IN_PROGRESS =
        "select count(so) from com.mitebex.apex.model.messaging.OrgSenderOverride so"
            + " where so.organization = :org and so.validationCallSid is not null and so.validated is null";

    private static final String QUERY_DELETE_SENDER_OVERRIDES =
        "delete from com.mitebex.apex.model.messaging.OrgSenderOverride so where so.organization.id = :orgId";

    private static final String QUERY_ORG_NAME_BY_ID =
        "select org.name from com.mitebex.apex.model.location.Organization org where org.id = :orgId";

    private static final String QUERY_LAST_LOGIN_IN_ORG =
        "select max(person.lastLogin) from com.mitebex.apex.model.PersonImpl person where person.organization.id = :orgId";

    private static final String SQL_DELETE_OAUTH_TOKENS =
        "delete from oauth_access_token where client_id in (select client_id from oauth_clients where org_id = :orgId)";

    private static final String[] KNOWN_FILTER_NAMES;

    // Shared table of query fragments, parameter names, cache region names and messages, encoded
    // and decoded when the class is initialized. Methods refer to entries by index, so reordering
    // or inserting entries changes what every indexed use points at.
    private static final String[] z;

    // Decodes the queries, the string table and the filter names in their fixed order.
    static {
        QUERY_GET_ORGQUOTA_TOTALS_BY_ORG = z(z(""));
        QUERY_LDAP_BY_NAME_IN_ORG = z(z(""));
        QUERY_LDAP_USER_COUNT = z(z(""));
        QUERY_DISABLE_SSO_FOR_ALL_ORGS = z(z(""));
        QUERY_ORG_HOLIDAYS_IN_ORG = z(z(""));
        QUERY_CHECK_IF_ORG_DEVICE_IN_USE = z(z(""));
        QUERY_COUNT_SYSTEM_ORGS = z(z(""));
        QUERY_CHECK_IF_FORMS_DEPLOYED_AS_WEBSERVICE = z(z(""));
        QUERY_ORG_ID_BY_IDP_ENTITY_ID = z(z(""));
        QUERY_PERSONS_IN_ORG = z(z(""));
        QUERY_GET_ORGQUOTA_TOTALS = z(z(""));
        QUERY_GET_DUPLICATE_DEVICE_CUSTOM_FLD_NAMES = z(z(""));
        QUERY_ORG_HOSTNAME_PREFIX = z(z(""));
        QUERY_DEFAULT_ORGANIZATION = z(z(""));
        QUERY_CUSTOM_HOLIDAYS_IN_ORG = z(z(""));
        QUERY_SUBSCRIPTIONS_WITH_ORG_TIMEZONE = z(z(""));
        QUERY_PERSONS_WITH_ORG_LANGUAGE = z(z(""));
        QUERY_ORG_LANGUAGE_USED_IN_REB_RESPONSE = z(z(""));
        QUERY_ORG_ATTRIBUTE_CATEGORY_BY_EXTERNALKEY = z(z(""));
        QUERY_ORG_LANGUAGES_IN_ORG = z(z(""));
        QUERY_GROUPS_IN_ORG = z(z(""));
        QUERY_SITES_WITH_ORG_CLUSTER = z(z(""));
        QUERY_ORG_LANGUAGES_IN_ALL_ORG = z(z(""));
        QUERY_FIND_BY_TIMEZONE = z(z(""));
        QUERY_PERSONS_WITH_ORG_TIMEZONE = z(z(""));
        QUERY_SITES_WITH_ORG_LANGUAGE = z(z(""));
        QUERY_COMPANY_NAMES = z(z(""));
        QUERY_FIND_DEVICE_NAME_BY_ID = z(z(""));
        QUERY_CHECK_IF_LDAP_NAME_EXISTS = z(z(""));
        QUERY_SITES_IN_ORG = z(z(""));
        QUERY_GET_COMPANY_ID_BY_CONFERENCE = z(z(""));
        QUERY_ORG_COUNTRY_IN_ORG_BY_CODE = z(z(""));
        QUERY_ORG_ROLES_FILTER_SYSTEM_ROLES = z(z(""));
        QUERY_SITES_WITH_ORG_TIMEZONE = z(z(""));
        QUERY_ORG_ATTRIBUTE_BY_EXTERNALKEY = z(z(""));
        QUERY_GET_ALL_ORGS = z(z(""));
        QUERY_ORG_CUSTOM_FIELD_BY_EXTERNALKEY = z(z(""));
        QUERY_CHECK_IF_ORG_DEVICE_NAME_NAME_EXISTS = z(z(""));
        QUERY_ALL_LDAP_IN_ORG = z(z(""));
        QUERY_IS_SAML_USED = z(z(""));
        QUERY_FIND_BY_DEVICE_NAME = z(z(""));
        QUERY_ORG_TIME_ZONES_IN_ORG = z(z(""));
        QUERY_GET_PERSONS_USING_ORG_LDAP = z(z(""));
        QUERY_NUM_COMPANY = z(z(""));
        QUERY_CHECK_IF_COMPANY_NAME_EXISTS = z(z(""));
        QUERY_PERSON_IDS_IN_ORG = z(z(""));
        QUERY_USER_LEVEL_PROVIDERS_BY_ORG = z(z(""));
        QUERY_COMPANY_NAME_FROM_HOSTNAME = z(z(""));
        QUERY_HOLIDAYS_WITH_COUNTRY = z(z(""));
        QUERY_FIND_BY_LANGUAGE = z(z(""));
        QUERY_COVERAGES_IN_ORG = z(z(""));
        QUERY_ORG_ROLES = z(z(""));
        QUERY_CALLIN_SCRIPT_NAME = z(z(""));
        QUERY_ADMIN_GROUPS_BY_ORG = z(z(""));
        QUERY_DEVICES_IN_ORG = z(z(""));
        QUERY_ORG_HOLIDAYS_IN_ORG_COUNTRY = z(z(""));
        QUERY_CHECK_IF_HOSTNAME_PREFIX_IN_USE = z(z(""));
        QUERY_COVERAGES_WITH_ORG_TIMEZONE = z(z(""));
        QUERY_USER_LEVEL_PROVIDERS_BY_DEVICE_TYPE = z(z(""));
        QUERY_ORG_DEVICE_NAMES_IN_ORG = z(z(""));
        QUERY_SITES_WITH_COUNTRY = z(z(""));
        QUERY_ORG_ID_BY_NAME = z(z(""));
        QUERY_GET_ACTIVE_ORG_QUOTAS = z(z(""));

        String[] strings = new String[113];
        strings[0] = z(z(""));
        strings[1] = z(z(""));
        strings[2] = z(z(""));
        strings[3] = z(z(""));
        strings[4] = z(z(""));
        strings[5] = z(z(""));
        strings[6] = z(z(""));
        strings[7] = z(z(""));
        strings[8] = z(z(""));
        strings[9] = z(z(""));
        strings[10] = z(z(""));
        strings[11] = z(z(""));
        strings[12] = z(z(""));
        strings[13] = z(z(""));
        strings[14] = z(z(""));
        strings[15] = z(z(""));
        strings[16] = z(z(""));
        strings[17] = z(z(""));
        strings[18] = z(z(""));
        strings[19] = z(z(""));
        strings[20] = z(z(""));
        strings[21] = z(z(""));
        strings[22] = z(z(""));
        strings[23] = z(z(""));
        strings[24] = z(z(""));
        strings[25] = z(z(""));
        strings[26] = z(z(""));
        strings[27] = z(z(""));
        strings[28] = z(z(""));
        strings[29] = z(z(""));
        strings[30] = z(z(""));
        strings[31] = z(z(""));
        strings[32] = z(z(""));
        strings[33] = z(z(""));
        strings[34] = z(z(""));
        strings[35] = z(z(""));
        strings[36] = z(z(""));
        strings[37] = z(z(""));
        strings[38] = z(z(""));
        strings[39] = z(z(""));
        strings[40] = z(z(""));
        strings[41] = z(z(""));
        strings[42] = z(z(""));
        strings[43] = z(z(""));
        strings[44] = z(z(""));
        strings[45] = z(z(""));
        strings[46] = z(z(""));
        strings[47] = z(z(""));
        strings[48] = z(z(""));
        strings[49] = z(z(""));
        strings[50] = z(z(""));
        strings[51] = z(z(""));
        strings[52] = z(z(""));
        strings[53] = z(z(""));
        strings[54] = z(z(""));
        strings[55] = z(z(""));
        strings[56] = z(z(""));
        strings[57] = z(z(""));
        strings[58] = z(z(""));
        strings[59] = z(z(""));
        strings[60] = z(z(""));
        strings[61] = z(z(""));
        strings[62] = z(z(""));
        strings[63] = z(z(""));
        strings[64] = z(z(""));
        strings[65] = z(z(""));
        strings[66] = z(z(""));
        strings[67] = z(z(""));
        strings[68] = z(z(""));
        strings[69] = z(z(""));
        strings[70] = z(z(""));
        strings[71] = z(z(""));
        strings[72] = z(z(""));
        strings[73] = z(z(""));
        strings[74] = z(z(""));
        strings[75] = z(z(""));
        strings[76] = z(z(""));
        strings[77] = z(z(""));
        strings[78] = z(z(""));
        strings[79] = z(z(""));
        strings[80] = z(z(""));
        strings[81] = z(z(""));
        strings[82] = z(z(""));
        strings[83] = z(z(""));
        strings[84] = z(z(""));
        strings[85] = z(z(""));
        strings[86] = z(z(""));
        strings[87] = z(z(""));
        strings[88] = z(z(""));
        strings[89] = z(z(""));
        strings[90] = z(z(""));
        strings[91] = z(z(""));
        strings[92] = z(z(""));
        strings[93] = z(z(""));
        strings[94] = z(z(""));
        strings[95] = z(z(""));
        strings[96] = z(z(""));
        strings[97] = z(z(""));
        strings[98] = z(z(""));
        strings[99] = z(z(""));
        strings[100] = z(z(""));
        strings[101] = z(z(""));
        strings[102] = z(z(""));
        strings[103] = z(z(""));
        strings[104] = z(z(""));
        strings[105] = z(z(""));
        strings[106] = z(z(""));
        strings[107] = z(z(""));
        strings[108] = z(z(""));
        strings[109] = z(z(""));
        strings[110] = z(z(""));
        strings[111] = z(z(""));
        strings[112] = z(z(""));
        z = strings;

        LOGGER = new LogProxy(OrganizationDAOImpl.class);

        StringBuilder builder = new StringBuilder();
        builder = builder.append(z(z(""))).append(Organization.class.getName());
        QUERY_UPDATE_STATUS_ORGS = builder.append(z(z(""))).toString();

        String[] filterNames = new String[18];
        filterNames[0] = z(z(""));
        filterNames[1] = z(z(""));
        filterNames[2] = z(z(""));
        filterNames[3] = z(z(""));
        filterNames[4] = z(z(""));
        filterNames[5] = z(z(""));
        filterNames[6] = z(z(""));
        filterNames[7] = z(z(""));
        filterNames[8] = z(z(""));
        filterNames[9] = z(z(""));
        filterNames[10] = z(z(""));
        filterNames[11] = z(z(""));
        filterNames[12] = z(z(""));
        filterNames[13] = z(z(""));
        filterNames[14] = z(z(""));
        filterNames[15] = z(z(""));
        filterNames[16] = z(z(""));
        filterNames[17] = z(z(""));
        KNOWN_FILTER_NAMES = filterNames;
    }

    @Override
    public Organization attachOrganization(Organization organization) {
        if (organization == null) {
            throw new AlarmPointCouldNotSaveOrUpdateException(getLogProxy().logString(LogMessages.INVALID_ORG_ATT));
        }
        try {
            // saveOrUpdate fails when the session already holds another instance with the same id.
            // The fallback merge copies this state onto the session's instance and returns that
            // instance, so callers must use the return value rather than the argument.
            getHibernateTemplate().saveOrUpdate(organization);
            return organization;
        } catch (DataAccessException e) {
            return getHibernateTemplate().merge(organization);
        } catch (NonUniqueObjectException notUniqueException) {
            return getHibernateTemplate().merge(organization);
        }
    }

    @Override
    public void persistOrganization(Organization organization) {
        if (organization == null) {
            throw new AlarmPointCouldNotSaveOrUpdateException(getLogProxy().logString(LogMessages.INVALID_ORG_PERSIST));
        }
        // The flush must come before clear, so pending changes are written to the database rather
        // than discarded. The organization itself is not saved here; only its id is used below.
        getHibernateTemplate().flush();
        getHibernateTemplate().clear();

        // Evicts this organization's cached collections from the second-level cache, so the next
        // load reads them fresh from the database.
        getSessionFactory().getCache().evictCollection(z[41], organization.getId());
        getSessionFactory().getCache().evictCollection(z[43], organization.getId());
        getSessionFactory().getCache().evictCollection(z[40], organization.getId());
        getSessionFactory().getCache().evictCollection(z[44], organization.getId());
        getSessionFactory().getCache().evictCollection(z[42], organization.getId());
    }

    @Override
    public Organization getOrganizationById(long orgId) {
        return getHibernateTemplate().get(Organization.class, orgId);
    }

    @Override
    public Organization getOrganizationByName(String name) {
        // The query is cacheable, and only the first match is returned. When nothing matches,
        // AlarmPointNotFoundException is thrown instead of null.
        Query q = getSession().createQuery(QUERY_ORG_ID_BY_NAME);
        q.setParameter(0, name);
        q.setCacheable(true);
        List count = q.list();
        if (!count.isEmpty()) {
            return (Organization) count.get(0);
        } else {
            throw new AlarmPointNotFoundException(getLogProxy().logString(LogMessages.INVALID_ORG_NOT_FOUND, name));
        }
    }

    @Override
    public Organization getOrganizationByIdPEntityId(String idpEntityId) {
        // Returns null when no organization has this entity id. uniqueResult throws if more than
        // one row matches.
        Query q = getSession().createQuery(QUERY_ORG_ID_BY_IDP_ENTITY_ID);
        q.setParameter(0, idpEntityId);
        q.setCacheable(true);
        return (Organization) q.uniqueResult();
    }

    @Override
    public int getNumberOfOrganizations() {
        // The Long count is narrowed to int.
        return ((Long) getSession().createQuery(QUERY_NUM_COMPANY).uniqueResult()).intValue();
    }

    @Override
    public List<String> getAllOrganizationNames() {
        List<String> result = new ArrayList<String>();
        List<String> names = (List<String>) getHibernateTemplate().find(QUERY_COMPANY_NAMES);
        for (String name : names) {
            // Names are lower-cased with the default locale, so callers comparing against them
            // must lower-case the same way.
            result.add(name.toLowerCase());
        }
        return result;
    }

    @Override
    public long getOrgIdByName(String name) {
        // Unlike getOrganizationByIdPEntityId, a missing name raises AlarmPointNotFoundException
        // rather than returning null.
        Query q = getSession().getNamedQuery(z[21]);
        q.setString(z[20], name);
        Long result = (Long) q.uniqueResult();
        if (result != null) {
            return result;
        } else {
            throw new AlarmPointNotFoundException(getLogProxy().logString(LogMessages.INVALID_ORG_NOT_FOUND, name));
        }
    }

    @Override
    public List<Organization> getAllOrganizations() {
        return getSession().createQuery(QUERY_GET_ALL_ORGS).list();
    }

    @Override
    public void deleteOrganization(final Organization org) {
        if (org == null) {
            throw new AlarmPointCouldNotSaveOrUpdateException(getLogProxy().logString(LogMessages.INVALID_ORG_REMOVE));
        }
        final Session session = getSession();
        try {
            // Session filters are switched off so the bulk deletes reach every row of this
            // organization, including rows a filter would hide. Otherwise those rows would survive
            // and block the parent deletes by foreign key.
            for (String filterName : KNOWN_FILTER_NAMES) {
                session.disableFilter(filterName);
            }

            // Delete all entries that require subquery deletion
            getLogProxy().logInfo(LogMessages.CLEAN_MN_TABLES, org.getName());
            // Join and child tables are cleared with native SQL subqueries first, because their
            // parent rows (panels, scenarios, notifications) are removed by later steps. Running
            // these after the parent deletes would leave nothing for the subquery to match, or
            // fail on constraints.
            doUnitDeletion(new HibernateCallback<Object>() {
                public Object doInHibernate(Session session) throws HibernateException {
                    // Clean out the CUST_MSG_PNL_ROLES
                    session.createSQLQuery(
                            "delete from CUST_MSG_PNL_ROLES where " +
                                    "CUST_MSG_PNL_ID in (select CUST_MSG_PNL_ID from CUST_MSG_PNLS where ORG_ID = ?)")
                            .setParameter(0, org.getId()).executeUpdate();

                    session.createSQLQuery(
                            "delete from SCEN_SUPS where " +
                                    "SCEN_ID in (select SCEN_ID from SCENS where ORG_ID = ?) ")
                            .setParameter(0, org.getId()).executeUpdate();

                    session.createSQLQuery(
                            "delete from SCEN_FAVS where " +
                                    "SCEN_ID in (select SCEN_ID from SCENS where ORG_ID = ?) ")
                            .setParameter(0, org.getId()).executeUpdate();

                    // PN_ESC_NTNF is a subquery from RECIPIENT_NTFN via
                    // NTFN_ID join.
                    session.createSQLQuery(
                            "delete from PN_ESC_NTNF where " +
                                    "NTFN_ID in (select rn.NTFN_ID from RECIPIENT_NTFN rn, RECIPIENTS r where r.ORG_ID = :org and rn.RECIPIENT_ID = r.RECIPIENT_ID)")
                            .setParameter("org", org.getId()).executeUpdate();

                    return null;
                }
            });

            getLogProxy().logInfo(LogMessages.CLEAN_ENTITY, org.getName(), z[77]);
            // One list is reused for every batch. Each step adds its queries and then runs them
            // through doUnitDeletionAndCleanQueryQueue, so the order of these steps is the delete
            // order. Dependent rows must come before the rows they reference.
            List<Query> queries = new ArrayList<Query>();
            // This step is keyed on the id of the organization's password policy, not on the
            // organization itself.
            queries.add(session
                    .createQuery(z[100])
                    .setParameter(z[58], org.getPasswordPolicy().getId()));

            doUnitDeletionAndCleanQueryQueue(queries);


            getLogProxy().logInfo(LogMessages.CLEAN_ENTITY, org.getName(), z[61]);
            queries.add(session.createQuery(z[74]).setParameter(z[25], org));
            doUnitDeletionAndCleanQueryQueue(queries);
            queries.add(session.createQuery(z[67]).setParameter(z[25], org));
            doUnitDeletionAndCleanQueryQueue(queries);
            queries.add(session.
                    createQuery(z[76]).setParameter(z[25], org));
            doUnitDeletionAndCleanQueryQueue(queries);
            queries.add(session.createQuery(z[92]).setParameter(z[25], org));
            doUnitDeletionAndCleanQueryQueue(queries);

            getLogProxy().logInfo(LogMessages.CLEAN_RELATED_ENTITY, org.getName(), z[83]);
            // These four queries go into the same batch and run together through one
            // doUnitDeletionAndCleanQueryQueue call.
            queries.add(session.
                    createQuery(z[68]).setParameter(z[25], org));
            queries.add(session.
                    createQuery(z[97]).setParameter(z[25], org));
            queries.add(session.
                    createQuery(z[87]).setParameter(z[25], org));
            queries.add(session.
                    createQuery(z[106]).setParameter(z[25], org));
            doUnitDeletionAndCleanQueryQueue(queries);

            queries.add(session.
                    createQuery(z[56]).setParameter(z[25], org));
            doUnitDeletionAndCleanQueryQueue(queries);

            getLogProxy().logInfo(LogMessages.CLEAN_RELATED_ENTITY, org.getName(), z[103]);
            queries.add(session.createQuery(z[88]).setParameter(z[25], org));
            doUnitDeletionAndCleanQueryQueue(queries);

            queries.add(session.
                    createQuery(z[94]).setParameter(z[25], org));
            doUnitDeletionAndCleanQueryQueue(queries);

            queries.add(session.
                    createQuery(z[66]).setParameter(z[25], org));
            doUnitDeletionAndCleanQueryQueue(queries);

            // This step binds the organization id rather than the entity.
            queries.add(session.
                    createQuery(z[102]).setParameter(z[7], org.getId()));
            doUnitDeletionAndCleanQueryQueue(queries);

            getLogProxy().logInfo(LogMessages.CLEAN_ENTITY, org.getName(), z[73]);
            queries.add(session.createQuery(z[57]).setParameter(z[25], org));
            doUnitDeletionAndCleanQueryQueue(queries);
            queries.add(session.createQuery(z[101]).setParameter(z[25], org));
            doUnitDeletionAndCleanQueryQueue(queries);

            getLogProxy().logInfo(LogMessages.CLEAN_ENTITY, org.getName(), z[85]);
            queries.add(session.
                    createQuery(z[54]).setParameter(z[25], org));
            doUnitDeletionAndCleanQueryQueue(queries);

            queries.add(session.
                    createQuery(z[65]).setParameter(z[25], org));
            doUnitDeletionAndCleanQueryQueue(queries);

            // Holiday containers are loaded as entities and cleaned through cleanHolidayContainers
            // rather than by a bulk query.
            cleanHolidayContainers(getHibernateTemplate().find(z[64], org));

            getLogProxy().logInfo(LogMessages.CLEAN_ENTITY, org.getName(), z[53]);
            queries.add(session.
                    createQuery(z[79]).setParameter(z[25], org));
            doUnitDeletionAndCleanQueryQueue(queries);

            queries.add(session.
                    createQuery(z[80]).setParameter(z[25], org));
            doUnitDeletionAndCleanQueryQueue(queries);

            getLogProxy().logInfo(LogMessages.CLEAN_RELATED_ENTITY, org.getName(), z[62]);
            queries.add(session.
                    createQuery(z[63]).setParameter(z[25], org));
            doUnitDeletionAndCleanQueryQueue(queries);

            queries.add(session.
                    createQuery(z[59]).setParameter(z[25], org));
            doUnitDeletionAndCleanQueryQueue(queries);

            queries.add(session.
                    createQuery(z[89]).setParameter(z[25], org));
            doUnitDeletionAndCleanQueryQueue(queries);

            queries.add(session.
                    createQuery(z[82]).setParameter(z[25], org));
            doUnitDeletionAndCleanQueryQueue(queries);

            queries.add(session.
                    createQuery(z[84]).setParameter(z[25], org));
            doUnitDeletionAndCleanQueryQueue(queries);

            queries.add(session.
                    createQuery(z[95]).setParameter(z[25], org));
            doUnitDeletionAndCleanQueryQueue(queries);

            queries.add(session.
                    createQuery(z[60]).setParameter(z[25], org));
            doUnitDeletionAndCleanQueryQueue(queries);


            getLogProxy().logInfo(LogMessages.CLEAN_ENTITY, org.getName(), z[75]);
            queries.add(session.createQuery(z[70]).setParameter(z[25], org));
            doUnitDeletionAndCleanQueryQueue(queries);

            queries.add(session.
                    createQuery(z[69]).setParameter(z[25], org));
            doUnitDeletionAndCleanQueryQueue(queries);


            getLogProxy().logInfo(LogMessages.CLEAN_ENTITY, org.getName(), z[99]);
            queries.add(session.createQuery(z[91]).setParameter(z[25], org));
            doUnitDeletionAndCleanQueryQueue(queries);

            queries.add(session.createQuery(z[86]).setParameter(z[25], org));
            doUnitDeletionAndCleanQueryQueue(queries);

            queries.add(session.createQuery(z[78]).setParameter(z[25], org));
            doUnitDeletionAndCleanQueryQueue(queries);

            // Page role links are removed by native SQL before the page rows themselves are
            // deleted in the next step.
            doUnitDeletion(new HibernateCallback<Object>() {
                public Object doInHibernate(Session session) throws HibernateException {
                    // Clean out the CUST_PAGE_ROLES
                    session.createSQLQuery("delete from CUST_PAGE_ROLES where " +
                            "CUST_PAGE_ID in " +
                            "(" +
                            "select cp.CUST_PAGE_ID from CUST_PAGES cp where cp.ORG_ID = :org" +
                            ")").setParameter("org", org.getId()).executeUpdate();
                    return null;
                }
            });
            queries.add(session.createQuery(z[55]).setParameter(z[25], org));
            doUnitDeletionAndCleanQueryQueue(queries);

            getLogProxy().logInfo(LogMessages.CLEAN_ENTITY, org.getName(), z[90]);
            queries.add(session.createQuery(z[71]).setParameter(z[25], org));
            doUnitDeletionAndCleanQueryQueue(queries);

            queries.add(session.createQuery(z[105]).setParameter(z[25], org));
            doUnitDeletionAndCleanQueryQueue(queries);

            // Sub-domain predicate rows are removed before the sub-domain rows that own them.
            doUnitDeletion(new HibernateCallback<Object>() {
                public Object doInHibernate(Session session) throws HibernateException {
                    // Clean out the SUB_DMN_PRED
                    session.createSQLQuery("delete from SUB_DMN_PRED where " +
                            "SUB_DMN_ID in " +
                            "(" +
                            "select sd.SUB_DMN_ID from SUB_DMN sd where sd.ORG_ID = :org" +
                            ")").setParameter("org", org.getId()).executeUpdate();
                    return null;
                }
            });

            queries.add(session.createQuery(z[72]).setParameter(z[25], org));
            doUnitDeletionAndCleanQueryQueue(queries);

            queries.add(session.
                    createQuery(z[96]).setParameter(z[25], org));
            doUnitDeletionAndCleanQueryQueue(queries);

            queries.add(session.createQuery(z[81]).setParameter(z[25], org));
            doUnitDeletionAndCleanQueryQueue(queries);

            // Detaches every entity loaded during the cleanup, so the final delete of the
            // organization row does not collide with stale instances held by the session.
            session.clear();

            getLogProxy().logInfo(LogMessages.CLEAN_ENTITY, org.getName(), z[98]);
            // The last step binds the organization id, since the session was just cleared and the
            // entity is detached.
            queries.add(session.
                    createQuery(z[104]).setParameter(z[93], org.getId()));
            doUnitDeletionAndCleanQueryQueue(queries);
        }
        finally {
            // Filters are re-enabled in the finally block, so the session gets its normal
            // filtering back even when a delete step throws.
            for (String filterName : KNOWN_FILTER_NAMES) {
                session.enableFilter(filterName);
            }
        }
    }

    @Override
    public Organization getDefaultOrganization() {
        // uniqueResult returns null when no default organization exists and throws if the query
        // yields more than one row.
        return (Organization) getSession().createQuery(QUERY_DEFAULT_ORGANIZATION).uniqueResult();
    }

    @Override
    public List<Site> getSitesInOrg(Organization organization) {
        return (List<Site>) getHibernateTemplate().find(QUERY_SITES_IN_ORG, organization);
    }

    @Override
    public OrgLanguage getOrgLanguageById(long orgLanguageId) {
        return getHibernateTemplate().get(OrgLanguage.class, orgLanguageId);
    }

    @Override
    public List<OrgLanguage> getLanguagesInOrg(Organization organization) {
        return (List<OrgLanguage>) getHibernateTemplate().find(QUERY_ORG_LANGUAGES_IN_ORG, organization);
    }

    /**
     * Retrieves all instances of OrgLanguage. A Language may exist in multiple Organizations. Such occurrences will be
     * deduped on {@link OrgLanguage#getLanguage()}
     *
     * @return a {@link Set} of all OrgLanguages, deduped on {@link OrgLanguage#getLanguage()}
     */
    @Override
    public Set<OrgLanguage> getLanguagesInAllOrg() {
        // Rows are keyed by language id, and a later row overwrites an earlier one. For example,
        // if two organizations both have language 5, only the OrgLanguage returned last for id 5
        // is kept.
        final Set<OrgLanguage> uniquedValue = new HashSet<OrgLanguage>();

        final Map<Long, OrgLanguage> filteredResult = new HashMap<Long, OrgLanguage>();
        for (OrgLanguage ol : (List<OrgLanguage>) getHibernateTemplate().find(QUERY_ORG_LANGUAGES_IN_ALL_ORG)) {
            filteredResult.put(ol.getLanguage().getId(), ol);
        }
        uniquedValue.addAll(filteredResult.values());

        return uniquedValue;
    }

    @Override
    public OrgLanguage getOrgLanguageByLanguage(Language language, Organization organization) {
        // Both arguments are checked before querying. The result is the first match, or null when
        // the organization has no entry for this language.
        if (language == null) {
            throw new AlarmPointInvalidArgumentException(getLogProxy().logString(LogMessages.INVALID_LANGUAGE));
        }
        if (organization == null) {
            throw new AlarmPointInvalidArgumentException(getLogProxy().logString(LogMessages.INVALID_ORG));
        }
        List<OrgLanguage> result = (List<OrgLanguage>) getHibernateTemplate().find(QUERY_FIND_BY_LANGUAGE, language, organization);

        if (result != null && result.size() > 0) {
            return result.get(0);
        }

        return null;
    }

    @Override
    public List<OrgTimeZone> getTimeZonesInOrg(Organization organization) {
        return (List<OrgTimeZone>) getHibernateTemplate().find(QUERY_ORG_TIME_ZONES_IN_ORG, organization);
    }

    @Override
    public OrgTimeZone getOrgTimeZoneByTimeZone(TimeZone timeZone, Organization organization) {
        // Same contract as getOrgTimeZoneByTimeZone's language counterpart: both arguments are
        // required, and the result is the first match or null.
        if (timeZone == null) {
            throw new AlarmPointInvalidArgumentException(getLogProxy().logString(LogMessages.INVALID_TIMEZONE));
        }
        if (organization == null) {
            throw new AlarmPointInvalidArgumentException(getLogProxy().logString(LogMessages.INVALID_ORG));
        }

        List<OrgTimeZone> result = (List<OrgTimeZone>) getHibernateTemplate().find(QUERY_FIND_BY_TIMEZONE, timeZone, organization);
        if (result != null && result.size() > 0) {
            return result.get(0);
        }

        return null;
    }

    @Override
    public List<Person> getPersonsInOrg(Organization organization) {
        return (List<Person>) getHibernateTemplate().find(QUERY_PERSONS_IN_ORG, organization);
    }

    @Override
    public List<Long> getPersonIDsInOrg(Organization organization) {
        return (List<Long>) getHibernateTemplate().find(QUERY_PERSON_IDS_IN_ORG, organization);
    }

    @Override
    public List<Person> getPersonsInOrgExcluding(Person person, Organization organization) {
        List<Person> persons = getPersonsInOrg(organization);

        if (persons != null && persons.size() > 0) {
            // Removes only the first element equal to the given person, and does so in the list
            // returned by the query. If the person is not in the organization, the list is
            // returned unchanged.
            persons.remove(person);
        }

        return persons;
    }

    @Override
    public List<Team> getGroupsInOrg(Organization organization) {
        return (List<Team>) getHibernateTemplate().find(QUERY_GROUPS_IN_ORG, organization);
    }

    @Override
    public List<OrgDeviceName> getOrgDeviceNames(Organization organization) {
        return (List<OrgDeviceName>) getHibernateTemplate().find(QUERY_ORG_DEVICE_NAMES_IN_ORG, organization);
    }

    // Custom pages, custom attribute categories and custom fields are looked up through this DAO
    // rather than queried here directly.
    private CustomDAO customDao;

    /**
     * Gets a device name based on the name string.
     *
     * @param name Name of an OrgDeviceName
     * @param org  Host organization
     * @return Null or the OrgDeviceName
     */
    @Override
    public OrgDeviceName getOrgDeviceNameByName(Organization org, String name)
    {
        //noinspection RedundantArrayCreation
        List<OrgDeviceName> deviceNames = (List) getHibernateTemplate()
            .find(QUERY_FIND_BY_DEVICE_NAME, new Object[]{name, org});
        // find() may return more than one match; only the first is returned and the rest are
        // ignored. An empty or null result gives null.
        if (deviceNames != null)
        {
            if (deviceNames.size() > 0)
            {
                return deviceNames.get(0);
            }
        }
        return null;
    }

    /**
     * Gets a device name based on its id.
     *
     * @param id Id of an OrgDeviceName
     * @param org  Host organization
     * @return Null or the OrgDeviceName
     */
    @Override
    public OrgDeviceName getOrgDeviceName(Organization org, Long id)
    {
        //noinspection RedundantArrayCreation
        List<OrgDeviceName> deviceNames = (List) getHibernateTemplate()
            .find(QUERY_FIND_DEVICE_NAME_BY_ID, new Object[]{id, org});
        // Same first-match-or-null rule as the lookup by name. Parameter order here is id first,
        // then organization.
        if (deviceNames != null)
        {
            if (deviceNames.size() > 0)
            {
                return deviceNames.get(0);
            }
        }
        return null;
    }

    /**
     * Return all OrgDeviceNames applicable to the type.
     *
     * @param org residing organization
     * @param type type to seek OrgDeviceName for
     * @return List of OrgDeviceNames applicable
     */
    @Override
    public List<OrgDeviceName> getOrgDeviceNamesForDeviceType(Organization org, DeviceType type)
    {
        // The device type is matched by its name rather than by entity, so type must not be null.
        return (List) getHibernateTemplate()
            .find(
                z[39], new Object[]{org, type.getName()}
            );
    }

    /**
     * Obtains the list of assignable OrgDeviceNames, given the OrgDeviceNames already owned by a Person.
     *
     * @param person owner of the devices
     * @param type how to filter applicable device names
     * @return list of device names applicable for the person
     */
    @Override
    public Collection<OrgDeviceName> getOrgDeviceNamesForDeviceTypeNotOwnedByPerson(Person person, DeviceType type)
    {
        // The list returned by the query is a fresh result, so removing owned names from it does
        // not touch the person's own collection.
        Collection<OrgDeviceName> deviceNames = getOrgDeviceNamesForDeviceType(person.getOrganization(), type);
        if (person.getOwnedOrgDeviceNames() != null)
        {
            for (OrgDeviceName name : person.getOwnedOrgDeviceNames())
            {
                // Null entries in the owned collection are skipped. Removal relies on
                // OrgDeviceName equality, so an owned name only drops out if it equals the queried
                // instance.
                if (name != null)
                {
                    deviceNames.remove(name);
                }
            }
        }
        return deviceNames;
    }

    /**
     * Returns a list of UserLevelProviders in this organization.
     *
     * @return list of UserLevelProviders
     */
    @Override
    public List<OrgUserServiceProvider> getUserLevelProvidersInOrg(Organization org)
    {
        return (List) getHibernateTemplate().find(
            QUERY_USER_LEVEL_PROVIDERS_BY_ORG, org);
    }

    /**
     * A list of Organization UserLevel providers that possess the supplied DeviceType as a supported type.
     *
     * @param type device type to filter providers
     * @return list of supporting providers
     */
    @Override
    public List<OrgUserServiceProvider> getUserLevelProvidersInOrgForDeviceType(Organization org, DeviceType type)
    {
        // Uses positional parameters on a raw session query: index 0 is the organization and index
        // 1 is the device type name. Both must stay in that order to match the query text.
        return getSession().createQuery(
            QUERY_USER_LEVEL_PROVIDERS_BY_DEVICE_TYPE)
            .setParameter(0, org)
            .setParameter(1, type.getName())
            .list();
    }

    /**
     * Get list of coverages in the specified organization.
     *
     * @return list of coverages
     */
    @Override
    public List<Group> getCoveragesInOrg(Organization org)
    {
        return (List) getHibernateTemplate().find(
            QUERY_COVERAGES_IN_ORG, org);
    }

    /**
     * Get list of custom orgRoles in the specified organization.
     *
     * @param org organization to search role within
     * @return list of OrgRoles
     */
    @Override
    public List<OrgRole> getRolesInOrg(Organization org)
    {
        // Named parameters are used here, so the order of the two set calls does not matter, but
        // the names must match the query text.
        final Query query = getSession().createQuery(QUERY_ORG_ROLES_FILTER_SYSTEM_ROLES);
        query.setParameter(z[49], org);
        // The listed role names are passed as one parameter list, which the filtering query uses
        // to leave those system roles out of the result.
        query.setParameterList(z[48], new String[]{z[50], z[47], z[1]});
        return query.list();
    }

    /**
     * Get all roles in the specified organization.
     *
     * @param org organization to search role within
     * @return list of all OrgRoles
     */
    public List<OrgRole> getAllRolesInOrg(Organization org)
    {
        // Binds to the current session of the session factory, so this needs an active
        // transaction-bound session. Unlike getRolesInOrg, no roles are filtered out.
        return getHibernateTemplate().getSessionFactory().getCurrentSession().createQuery(QUERY_ORG_ROLES)
                .setParameter(0, org).list();
    }

    /**
     * Get the Administrative Group list in this Organization.
     *
     * @param org container organization
     * @return list of administrative groups
     */
    @Override
    public Collection<AdministrativeGroup> getAdministrativeGroupsInOrg(Organization org)
    {
        // A null organization is rejected up front instead of running a query with a null
        // parameter.
        if (org == null)
        {
            throw new AlarmPointInvalidArgumentException(z[6]);
        }
        return (List) getHibernateTemplate().find(QUERY_ADMIN_GROUPS_BY_ORG, org);
    }

    @Override
    public List<RecipientDescription> findWithMatchingTerm(Person requestor, String term, int maxResults)
    {
        // Wildcard characters in the user's term are escaped first, so a typed wildcard is matched
        // literally rather than widening the search.
        String plainTerm = HibernateQueryUtil.escapeDBWildcardCharacters(term);
        // With a blank term no conditions are added and no term parameters are bound, so the
        // search is limited by organization only.
        String[] terms = new String[0];

        // term must not be null. The blank check is on the raw term, while the split works on the
        // escaped copy.
        if (!term.trim().isEmpty())
        {
            // Collapses the separators matched by the pattern to single spaces before splitting,
            // so each remaining word becomes one term. For example, "ann  smith" gives two terms,
            // index 0 and 1.
            terms =  plainTerm.trim().replaceAll(z[22], " ").split(" ");
        }

        // The query is built in three pieces: a fixed head, one condition per term, then a fixed
        // tail. The tail must follow the conditions.
        String hqlQuery = z[26];
        hqlQuery += createHqlQuery(terms);
        hqlQuery += z[24];

        final org.hibernate.Query query = getSession().createQuery(hqlQuery);
        // Caps the number of rows returned. This limit is applied by the query, not by trimming
        // the list afterwards.
        query.setMaxResults(maxResults);
        query.setParameter(z[25], requestor.getOrganization());

        for (int i = 0; i < terms.length; i++)
        {
            // Each parameter name is the shared prefix plus the term's index, for example the
            // prefix followed by 0 and then 1. These must line up with the numbered placeholders
            // written by createHqlQuery.
            query.setParameter(z[23] + i, terms[i]);
        }

        List<RecipientDescription> searchableNames = new ArrayList<RecipientDescription>();

        @SuppressWarnings({"UnnecessaryLocalVariable"})
        List<Object[]> resultList = query.list();
        for (Object[] orgRecord : resultList)
        {
            // Each row is expected to hold the id at position 0 and the display name at position
            // 1. This depends on the select list in the head of the query.
            Long id = (Long) orgRecord[0];
            String searchName = (String) orgRecord[1];
            // The same name is used as both the display name and the searchable name.
            RecipientDescription wrapperPerson = new RecipientDescription(id, searchName, searchName);
            wrapperPerson.setSearchableName(searchName);
            searchableNames.add(wrapperPerson);
        }

        return searchableNames;
    }

    // Builds the condition part of the search query, one numbered parameter per non-empty term.
    private String createHqlQuery(String[] terms)
    {
        // Placeholders are numbered by the term's position in the array, so a skipped empty term
        // leaves a gap in the numbering rather than renumbering the later terms.
        String query = z[5];
        for (int i = 0; i < terms.length; i++)
        {
            if (!terms[i].isEmpty())
            {
                query += z[3] + i + z[4] + "_" + "'";
            }

        }
        return query;
    }

    /**
     * Get a list of all the Org Holidays in the specified organization.
     *
     * @param org organization to find holidays in
     * @return list of OrgHoliday instances
     */
    @Override
    public List<Holiday> getHolidaysInOrg(Organization org)
    {
        return (List) getHibernateTemplate().find(
            QUERY_ORG_HOLIDAYS_IN_ORG, org);
    }

    /**
     * Gets all holidays in an organization for a given country.
     *
     * @param org     organization to search holidays in
     * @param country country to filter holiday search
     * @return list of holidays
     */
    @Override
    public List<Holiday> getHolidaysInOrgWithCountry(Organization org, Country country)
    {
        return (List) getHibernateTemplate().find(
            QUERY_ORG_HOLIDAYS_IN_ORG_COUNTRY, new Object[]{org, country});
    }

    /**
     * Retrieve OrgHoliday reference from database that matches the provided id.
     *
     * @param id PK id of the OrgHoliday object
     * @return Object if found in db, null otherwise
     */
    @Override
    public Holiday getOrgHoliday(long id)
    {
        // get() returns null when no row has this id, rather than throwing.
        return (Holiday) getHibernateTemplate().get(OrgHoliday.class, id);
    }

    /**
     * Gets all custom holidays in an organization.
     *
     * @param org organization of holidays to find
     * @return List of org holidays
     */
    @Override
    public List<Holiday> getCustomHolidaysInOrg(Organization org)
    {
        return (List) getHibernateTemplate().find(
            QUERY_CUSTOM_HOLIDAYS_IN_ORG, org);
    }

    /**
     * Get country record from the organization's database for this country code.
     *
     * @param org     organization to search under
     * @param country country code to search for
     * @return resulting found instance of Country or null
     */
    @Override
    public Country getCountriesInOrgByCountryCode(Organization org, String country)
    {
        final Query query = getSession().createQuery(QUERY_ORG_COUNTRY_IN_ORG_BY_CODE);
        query.setParameter(z[25], org);
        query.setParameter(z[36], country);

        // uniqueResult() returns null when nothing matches and throws if more than one country row
        // matches.
        return (Country) query.uniqueResult();
    }

    /**
     * Retrieves an LDAP server in an organization by name.
     *
     * @param orgId id of organization to find ldap server in.
     * @param name  name of LDAP server to get
     * @return OrgLDAP server definition instance or null if not found.
     */
    @Override
    public OrgLDAP getOrgLDAPByNameInOrg(long orgId, String name)
    {
        final Query query = getSession().createQuery(QUERY_LDAP_BY_NAME_IN_ORG);
        query.setParameter(z[7], orgId);
        query.setParameter(z[12], name);

        // Returns null if no server has this name in the organization. More than one match makes
        // uniqueResult() throw.
        return (OrgLDAP) query.uniqueResult();
    }

    /**
     * Retrieves all LDAP servers in an organization.
     *
     * @param orgId id of organization to find ldap server in
     * @return list of LDAP definition instances associated with the organization.
     */
    @Override
    public List<OrgLDAP> getOrgLDAPByOrg(long orgId)
    {
        final Query query = getSession().createQuery(QUERY_ALL_LDAP_IN_ORG);
        query.setParameter(z[7], orgId);

        return query.list();
    }

    /**
     * Saves or updates specified organization.
     *
     * @param org Organization to save or update
     */
    @Override
    public void saveOrUpdate(Organization org)
    {
        // A null organization is rejected with a logged message before anything is written.
        if (org == null)
        {
            throw new AlarmPointCouldNotSaveOrUpdateException(
                getLogProxy().logString(LogMessages.INVALID_ORG)
            );
        }
        // After the save, the cached collections held for this organization are evicted so that
        // later reads reload them. The final flush then pushes the changes to the database within
        // the current session.
        getHibernateTemplate().saveOrUpdate(org);
        getSessionFactory().getCache().evictCollection(z[41], org.getId());
        getSessionFactory().getCache().evictCollection(z[43], org.getId());
        getSessionFactory().getCache().evictCollection(z[40], org.getId());
        getSessionFactory().getCache().evictCollection(z[44], org.getId());
        getSessionFactory().getCache().evictCollection(z[42],
            org.getId());
        getHibernateTemplate().flush();
    }

    /**
     * Saves or updates specified organization LDAP configuration.
     *
     * @param orgLDAP OrgLDAP server definition to save or update
     */
    @Override
    public void saveOrUpdate(OrgLDAP orgLDAP)
    {
        if (orgLDAP == null)
        {
            throw new AlarmPointCouldNotSaveOrUpdateException(
                getLogProxy().logString(LogMessages.INVALID_ORG_LDAP)
            );
        }
        getHibernateTemplate().saveOrUpdate(orgLDAP);
        // Only the LDAP collection of the owning organization is evicted. The LDAP definition must
        // have an organization set, or this call fails.
        getSessionFactory().getCache().evictCollection(
            z[111], orgLDAP.getOrganization().getId());
    }

    /**
     * Saves or updates specified OrgLanguage.
     *
     * @param ol OrgLanguage to save or update
     */
    @Override
    public void saveOrUpdate(OrgLanguage ol)
    {
        // Saving a language changes the organization's language collection, so that cached
        // collection is evicted. The language must have an organization set.
        getHibernateTemplate().saveOrUpdate(ol);

        Organization org = ol.getOrganization();

        getSessionFactory().getCache().evictCollection(z[43], org.getId());
    }

    /**
     * Get sites using the input country.
     *
     * @param org     organization that the item belongs to
     * @param country country to search for
     * @return list of sites using the country
     */
    @Override
    public List<Site> getSitesWithCountry(Organization org, Country country)
    {
        return (List) getHibernateTemplate().find(
            QUERY_SITES_WITH_COUNTRY, new Object[]{country, org});
    }

    /**
     * Get sites using the OrgLanguage.
     *
     * @param org       organization the item belongs to
     * @param orgLanguage reference to the OrgLanguage
     * @return a list of sites using the OrgLanguage
     */
    @Override
    public List<Site> getSitesWithOrgLanguage(Organization org, OrgLanguage orgLanguage)
    {
        return (List<Site>) getHibernateTemplate().find(
            QUERY_SITES_WITH_ORG_LANGUAGE, new Object[]{orgLanguage, org});
    }

    /**
     * Get sites using the OrgTimeZone.
     *
     * @param org       organization the item belongs to
     * @param orgTimeZone reference to the OrgTimeZone
     * @return a list of sites using the OrgTimeZone
     */
    @Override
    public List<Site> getSitesWithOrgTimeZone(Organization org, OrgTimeZone orgTimeZone)
    {
        return (List<Site>) getHibernateTemplate().find(
            QUERY_SITES_WITH_ORG_TIMEZONE, new Object[]{orgTimeZone, org});
    }

    /**
     * Get sites using the given OrgCluster.
     *
     * @param org        organization the item belongs to
     * @param orgCluster reference to the OrgCluster
     * @return a list of sites using the OrgCluster
     */
    @Override
    public List<Site> getSitesWithOrgCluster(Organization org, OrgCluster orgCluster)
    {
        return (List<Site>) getHibernateTemplate().find(
            QUERY_SITES_WITH_ORG_CLUSTER, new Object[]{orgCluster, org});
    }

    /**
     * Get subscriptions using the given OrgTimeZone.
     *
     * @param orgTimeZone reference to the OrgTimeZone
     * @return a list of subscriptions using the OrgTimeZone
     */
    @Override
    public List<Subscription> getSubscriptionsWithOrgTimeZone(OrgTimeZone orgTimeZone)
    {
        return (List<Subscription>) getHibernateTemplate().find(QUERY_SUBSCRIPTIONS_WITH_ORG_TIMEZONE, orgTimeZone);
    }

    /**
     * Get holidays using the given Country.
     *
     * @param country        Country instance
     * @return a list of holidays using the Country
     */
    @Override
    public List<Holiday> getHolidaysWithCountry(Country country)
    {
        return((List<Holiday>) getHibernateTemplate().find(QUERY_HOLIDAYS_WITH_COUNTRY, country));
    }

    /**
     * Get persons using the given OrgLanguage.
     *
     * @param orgLanguage reference to the OrgLanguage
     * @return a list of persons using the OrgLanguage
     */
    @Override
    public List<Person> getPersonsWithOrgLanguage(OrgLanguage orgLanguage)
    {
        return (List<Person>) getHibernateTemplate().find(QUERY_PERSONS_WITH_ORG_LANGUAGE, orgLanguage);
    }

    /**
     * Get persons using the given OrgTimeZone.
     *
     * @param orgTimeZone reference to the OrgTimeZone
     * @return a list of persons using the OrgTimeZone
     */
    @Override
    public List<Person> getPersonsWithOrgTimeZone(OrgTimeZone orgTimeZone)
    {
        return (List<Person>) getHibernateTemplate().find(QUERY_PERSONS_WITH_ORG_TIMEZONE, orgTimeZone);
    }

    /**
     * Get coverages using the given OrgTimeZone.
     *
     * @param orgTimeZone reference to the OrgTimeZone
     * @return a list of coverages using the OrgTimeZone
     */
    @Override
    public List<Group> getCoveragesWithOrgTimeZone(OrgTimeZone orgTimeZone)
    {
        return (List<Group>) getHibernateTemplate().find(QUERY_COVERAGES_WITH_ORG_TIMEZONE, orgTimeZone);
    }

    /**
     * Gets an org LDAP item by PK.
     *
     * @param id ID for OrgLDAPImpl item to get.
     * @return OrgLDAP item which was retrieved from database, or null if it wasn't found.
     */
    @Override
    public OrgLDAP getOrgLDAP(long id)
    {
        return (OrgLDAP) getHibernateTemplate().get(OrgLDAPImpl.class, id);
    }

    /**
     * Deletes an org LDAP item
     *
     * @param orgLDAP Item to delete
     */
    @Override
    public void deleteOrgLDAP(OrgLDAP orgLDAP)
    {
        getHibernateTemplate().delete(orgLDAP);
    }

    /**
     * Saves or updates specified OrgTimeZone.
     *
     * @param orgTimeZone OrgTimeZone to save or update
     */
    @Override
    public void saveOrUpdate(OrgTimeZone orgTimeZone)
    {
        // Saving a time zone evicts the organization's time zone collection, the same region that
        // is evicted on delete.
        getHibernateTemplate().saveOrUpdate(orgTimeZone);

        Organization org = orgTimeZone.getOrganization();

        getSessionFactory().getCache().evictCollection(z[40], org.getId());
    }

    /**
     * Saves or updates specified OrgHoliday.
     *
     * @param orgHoliday OrgHoliday to save or update
     */
    @Override
    public void saveOrUpdate(OrgHoliday orgHoliday)
    {
        // Saving a holiday evicts the organization's holiday collection so the new or changed
        // holiday is seen on the next read.
        getHibernateTemplate().saveOrUpdate(orgHoliday);

        Organization org = orgHoliday.getOrganization();

        getSessionFactory().getCache().evictCollection(z[13], org.getId());
    }

    /**
     * Saves or updates specified OrgCluster.
     *
     * @param orgCluster OrgCluster to save or update
     */
    @Override
    public void saveOrUpdate(OrgCluster orgCluster)
    {
        // Unlike the other child types, saving a cluster evicts no cached collection.
        getHibernateTemplate().saveOrUpdate(orgCluster);
    }

    /**
     * Deletes an OrgLanguage.
     *
     * @param orgLanguage Specified OrgLanguage to delete
     */
    @Override
    public void deleteOrgLanguage(OrgLanguage orgLanguage)
    {
        // The cache eviction runs after the delete, reading the organization from the deleted
        // entity.
        getHibernateTemplate().delete(orgLanguage);

        Organization org = orgLanguage.getOrganization();

        getSessionFactory().getCache().evictCollection(z[43], org.getId());
    }

    /**
     * Deletes specified OrgTimeZone.
     *
     * @param orgTimeZone Specified OrgTimeZone to delete
     */
    @Override
    public void deleteOrgTimeZone(OrgTimeZone orgTimeZone)
    {
        getHibernateTemplate().delete(orgTimeZone);

        Organization org = orgTimeZone.getOrganization();

        getSessionFactory().getCache().evictCollection(z[40], org.getId());
    }

    /**
     * Deletes specified OrgHoliday.
     *
     * @param orgHoliday Specified OrgHoliday to delete
     */
    @Override
    public void deleteOrgHoliday(OrgHoliday orgHoliday)
    {
        getHibernateTemplate().delete(orgHoliday);
        Organization org = orgHoliday.getOrganization();
        getSessionFactory().getCache().evictCollection(z[13], org.getId());
    }

    /**
     * Delete specified OrgCluster.
     *
     * @param orgCluster Specified OrgCluster to delete
     */
    @Override
    public void deleteOrgCluster(OrgCluster orgCluster)
    {
        // Deleting a cluster also leaves the cache untouched, matching saveOrUpdate(OrgCluster).
        getHibernateTemplate().delete(orgCluster);
    }

    /**
     * Get all custom pages in this Organization.
     *
     * @return a list of CustomPages
     */
    @Override
    public List<CustomPage> getCustomPagesInOrg(Organization org)
    {
        return customDao.getCustomPagesInOrg(org);
    }

    /**
     * Get the UserServiceProvider with the given id
     *
     * @return the UserServiceProvider or null if it does not exist.
     */
    @Override
    public UserServiceProvider getUserServiceProvider(long id)
    {
        return (UserServiceProvider) getHibernateTemplate().get(UserServiceProvider.class, id);
    }

    /**
     * Get OrgUserServiceProvider with the given id
     *
     * @return the OrgUserServiceProvider or null if it does not exist.
     */
    @Override
    public OrgUserServiceProvider getOrgUserServiceProvider(long id)
    {
        return (OrgUserServiceProvider) getHibernateTemplate().get(OrgUserServiceProvider.class, id);
    }

    /**
     * Retrieve a list of all recipients in the given organization.
     *
     * @param organization to retrieve recipients from
     * @return list of recipients in given organization
     */
    @Override
    public List<Recipient> getAllRecipientsInOrg(Organization organization)
    {
        // A null organization is rejected here using the save-failure exception type.
        if (organization == null)
        {
            throw new AlarmPointCouldNotSaveOrUpdateException(
                getLogProxy().logString(LogMessages.INVALID_ORG)
            );
        }

        // The result combines persons, then groups, then devices, then coverages, in that order.
        // Nothing is removed if the same recipient is returned by more than one query.
        List<Recipient> allRecipients = new ArrayList<Recipient>();
        allRecipients.addAll(
            (List<Person>) getHibernateTemplate().find(QUERY_PERSONS_IN_ORG, organization));
        allRecipients.addAll(
            (List<Group>) getHibernateTemplate().find(QUERY_GROUPS_IN_ORG, organization));
        allRecipients.addAll(
            (List) getHibernateTemplate().find(QUERY_DEVICES_IN_ORG, organization));
        allRecipients.addAll(
            (List<Group>) getHibernateTemplate().find(QUERY_COVERAGES_IN_ORG, organization));

        return allRecipients;
    }

    /**
     * Adds a custom attribute category to an organization.
     *
     * @param organizationId the id of the organization to add the custom attribute to.
     * @param categoryName   the name of the custom attribute to be added.
     */
    @Override
    public void addCustomAttributeCategory(String organizationId, String categoryName)
    {
        // organizationId must be a numeric string, or parseLong throws NumberFormatException.
        Organization organization = getOrganizationById(Long.parseLong(organizationId));
        organization.addCustomAttributeCategory(categoryName);
        saveOrUpdate(organization);
    }

    /**
     * Removes a custom attribute category from an organization.
     *
     * @param organizationId the id of the organization to remove the custom attribute from.
     * @param categoryName   the name of the custom attribute to be removed.
     */
    @Override
    public void removeCustomAttributeCategory(String organizationId, String categoryName)
    {
        Organization organization = getOrganizationById(Long.parseLong(organizationId));
        CustomAttributeCategory attribute = customDao.getCustomAttributeCategory(categoryName);

        // The removal is skipped if either lookup fails, but the save below still runs.
        if (organization != null && attribute != null)
        {
            organization.getCustomAttributeCategories().remove(attribute);
        }

        saveOrUpdate(organization);
    }

    /**
     * Adds a custom attribute category to an organization.
     *
     * @param organizationId the id of the organization to add the custom attribute to.
     * @param category       the bean to be added.
     */
    @Override
    public void addCustomAttributeCategory(String organizationId, CustomAttributeCategory category)
    {
        // Null arguments make this a no-op. A category the organization already holds is not added
        // twice and triggers no save.
        if (organizationId != null && category != null)
        {
            Organization organization = getOrganizationById(Long.parseLong(organizationId));
            if (!organization.getCustomAttributeCategories().contains(category))
            {
                organization.getCustomAttributeCategories().add(category);
                saveOrUpdate(organization);
            }
        }
    }

    /**
     * Retrieves a custom attribute category from an organization by external key.
     *
     * @param orgId        the id of the organization to search the custom attributes in.
     * @param externalKey  the extenral key of the custom attribute to search for.
     */
    @Override
    public CustomAttributeCategory getCustomAttributeCategoryByExternalKey(long orgId, String externalKey)
    {
        final Query query = getSession().createQuery(QUERY_ORG_ATTRIBUTE_CATEGORY_BY_EXTERNALKEY);
        query.setParameter(z[7], orgId);
        query.setParameter(z[35], externalKey);

        List<CustomAttributeCategory> cac = (List<CustomAttributeCategory>) query.list();
        // Only the first match is returned when several rows share the external key. An empty
        // result gives null.
        if (cac != null && cac.size() > 0)
        {
            return cac.get(0);
        }
        else
        {
            return null;
        }
    }

    /**
     * Retrieves a custom attribute from an organization by external key.
     *
     * @param orgId        the id of the organization to search the custom attributes in.
     * @param externalKey  the extenral key of the custom attribute to search for.
     */
    @Override
    public Attribute getCustomAttributeByExternalKey(long orgId, String externalKey)
    {
        final Query query = getSession().createQuery(QUERY_ORG_ATTRIBUTE_BY_EXTERNALKEY);
        query.setParameter(z[7], orgId);
        query.setParameter(z[35], externalKey);

        List<Attribute> ca = (List<Attribute>) query.list();
        if (ca != null && ca.size() > 0)
        {
            return ca.get(0);
        }
        else
        {
            return null;
        }
    }

    /**
     * Retrieves a custom field from an organization by external key.
     *
     * @param orgId        the id of the organization to search the custom fields in.
     * @param externalKey  the extenral key of the custom field to search for.
     */
    @Override
    public CustomField getCustomFieldByExternalKey(long orgId, String externalKey)
    {
        final Query query = getSession().createQuery(QUERY_ORG_CUSTOM_FIELD_BY_EXTERNALKEY);
        query.setParameter(z[7], orgId);
        query.setParameter(z[35], externalKey);

        List<CustomField> cf = (List<CustomField>) query.list();
        if (cf != null && cf.size() > 0)
        {
            return cf.get(0);
        }
        else
        {
            return null;
        }
    }

    /**
     * Removes a custom field from an organization by id
     *
     * @param organizationId the id of the organization to remove the custom field from.
     * @param customFieldId  the id of the custom field to be removed.
     */
    @Override
    public void removeCustomField(String organizationId, String customFieldId)
    {
        // Null ids make this a no-op. Otherwise the organization is saved even if the field lookup
        // returns nothing.
        if (organizationId != null && customFieldId != null)
        {
            Organization organization = getOrganizationById(Long.parseLong(organizationId));
            organization.removeCustomField(customDao.getCustomField(customFieldId));
            saveOrUpdate(organization);
        }
    }

    /**
     * A function that loops thru all the custom field names and deletes them, if possible.
     * (Any in use by personal teams or user preferences will not be deleted.)
     * @param organizationId the id of the organization to remove the custom fields from
     * @param nameList the custom fields to be removed
     * @return map of the names of custom fields that could not be removed to the reason
     */
    @Override
    public Map<String, String> removeCustomFields(String organizationId, Collection<String> nameList)
    {
        Map<String, String> errorMap = new HashMap<String, String>();

        if (organizationId != null && nameList != null && !nameList.isEmpty())
        {
            Organization organization = getOrganizationById(Long.parseLong(organizationId));
            // TreeSet keeps the collected fields sorted and without duplicates, so CustomField
            // must be comparable.
            Collection<CustomField> cfList = new TreeSet<CustomField>();
            CustomField customField;

            for (String customFieldId : nameList)
            {
                customField = getCustomField(organizationId, customFieldId);

                // A field in use by a dynamic team or by a user's custom value is reported in the
                // map by name and is kept. Only fields that pass both checks are removed.
                if (dynamicTeamWithCustomFieldIdExists(customField))
                {
                    errorMap.put(customField.getName(), z[0]);
                }
                else if (userWithCustomFieldIdInUse(customField))
                {
                    errorMap.put(customField.getName(), z[1]);
                }
                else
                {
                    if (customField != null)
                    {
                        cfList.add(customField);
                    }
                }
            }
            // The organization is saved even when every field was rejected and the removal set is
            // empty.
            organization.removeCustomFields(cfList);
            saveOrUpdate(organization);
        }

        return errorMap;
    }

    private boolean userWithCustomFieldIdInUse(CustomField customField)
    {
        // Counts the custom value rows that reference this field. Any nonzero count means the
        // field is in use.
        Session session = getHibernateTemplate().getSessionFactory().getCurrentSession();
        AlarmPointQueryBuilder builder = new AlarmPointQueryBuilder();

        builder.setEntityName(z[14]);
        builder.setUseAlias(false);
        builder.setIncludeSelect(true);
        builder.setEntityClass(CustomValueImpl.class);
        builder.setHibernateSession(session);
        builder.and(z[15]);
        org.hibernate.Query query = builder.getCountQuery();
        query.setParameter(z[16], customField);

        Long theCount = (Long) query.uniqueResult();

        // uniqueResult() on a count query gives a Long. Narrowing it to an int is only exact for
        // counts that fit within the int range.
        Integer count = theCount.intValue();

        return count != null && count != 0;
    }
	    private static final String QUERY_ORG_LANGUAGE_USED_IN_REB_RESPONSE;
	    private static final String QUERY_CHECK_IF_ORG_DEVICE_IN_USE;
	
	/**
	 * The SubscriptionDAO for accessing Subscriptions.
	 */
	private SubscriptionDAO subscriptionDAO;

	public boolean dynamicTeamWithCustomFieldIdExists(CustomField field)
	{
		Session session = this.getHibernateTemplate().getSessionFactory().getCurrentSession();
		AlarmPointQueryBuilder query = new AlarmPointQueryBuilder();
		query.setEntityName(z[14]);
		query.setUseAlias(false);
		query.setIncludeSelect(true);
		query.setEntityClass(CustomFieldSearchCriterionImpl.class);
		query.setHibernateSession(session);
		
		query.and(z[15]);
		Query queryObject = query.getCountQuery();
		queryObject.setParameter(z[16], field);
		// uniqueResult() returning null would throw a NullPointerException on the next line,
		// before count is checked.
		Long result = (Long) queryObject.uniqueResult();
		Integer count = result.intValue();
		if (count != null && count != 0)
		{
			return true;
		}

		return false;
	}

	@Override
	public void addCustomField(String companyId, CustomField field)
	{
		if (companyId != null && field != null)
		{
			// A companyId that is not a number throws NumberFormatException; an unknown id leaves
			// the organization unchanged.
			Organization org = this.getOrganizationById(Long.parseLong(companyId));
			if (org != null)
			{
				org.addCustomField(field);
				this.saveOrUpdate(org);
			}
		}
	}

	@Override
	public void addCustomField(String companyId, CustomField field, Collection<String> values)
	{
		if (companyId != null && field != null)
		{
			Organization org = this.getOrganizationById(Long.parseLong(companyId));
			if (org != null)
			{
				// The values are added to the field before it is attached, so they are saved
				// together with the organization.
				field.addValues(values);
				org.addCustomField(field);
				this.saveOrUpdate(org);
			}
		}

	}

	@Override
	public CustomField getCustomField(String companyId, String customFieldId)
	{
		CustomField returnInfo = null;
		if (companyId != null && customFieldId != null)
		{
			Organization org = this.getOrganizationById(Long.parseLong(companyId));
			if (org != null)
			{
				for (CustomField field : org.getCustomFields())
				{
					// Compares against a parsed long; a customFieldId that is not a number throws
					// NumberFormatException. Returns null when no field matches.
					if (field.getId() == Long.parseLong(customFieldId))
					{
						returnInfo = field;
						break;
					}
				}
			}
		}
		return returnInfo;
	}


	@Override
	public void removeEventDomains(String organizationId, Collection<String> ids)
	{
		if (organizationId != null && ids != null)
		{
			// An empty id collection is not passed on to subscriptionDAO.
			if (!ids.isEmpty())
			{
				subscriptionDAO.removeEventDomains(organizationId, ids);
			}
		}
	}


	@Override
	public Organization mergeOrganization(Organization target)
	{
		if (target == null)
		{
			throw new AlarmPointInvalidArgumentException(this.getLogProxy().logString(LogMessages.INVALID_ORG_MERGE));
		}

		return (Organization) this.getHibernateTemplate().merge(target);
	}

	@Override
	public OrgHoliday mergeOrgHoliday(OrgHoliday target)
	{
		if (target == null)
		{
			throw new AlarmPointInvalidArgumentException(this.getLogProxy().logString(LogMessages.INVALID_HOLIDAY_MERGE));
		}

		return (OrgHoliday) this.getHibernateTemplate().merge(target);
	}

	@Override
	public OrgTimeZone mergeOrgTimeZone(OrgTimeZone target)
	{
		if (target == null)
		{
			throw new AlarmPointInvalidArgumentException(this.getLogProxy().logString(LogMessages.INVALID_TIMEZONE_MERGE));
		}

		return (OrgTimeZone) this.getHibernateTemplate().merge(target);
	}

	@Override
	public OrgLanguage mergeOrgLanguage(OrgLanguage target)
	{
		if (target == null)
		{
			throw new AlarmPointInvalidArgumentException(this.getLogProxy().logString(LogMessages.INVALID_LANGU_MERGE));
		}

		return (OrgLanguage) this.getHibernateTemplate().merge(target);
	}



	/**
	 * @return the count returned by the system organization query, or 0 if it returns none.
	 * 
	 */
	@Override
	public int getSystemOrganizationCount()
	{
		// get the query object
		Query query = this.getSession().createQuery(QUERY_COUNT_SYSTEM_ORGS);

		Long count = (Long) query.uniqueResult();
		// A null count is reported as 0.
		if (count != null) return count.intValue();
		return 0;
	}

	/**
	 * @param subscriptionDAO the subscriptionDAO to set
	 */
	public void setSubscriptionDAO(SubscriptionDAO subscriptionDAO)
	{
		this.subscriptionDAO = subscriptionDAO;
	}

	/**
	 * @param customDao the customDao to set
	 */
	public void setCustomDao(CustomDAO customDao)
	{
		this.customDao = customDao;
	}


	/**
	 * @param oid -
	 *            Organization ID
	 * @param name -
	 *            name of existing or new LDAP
	 * @param ldapId -
	 *            LDAP Id
	 * @return true if the LDAP name already exists
	 */
	@Override
	public boolean checkIfLDAPNameExists(Long oid, String name, Long ldapId)
	{
		if (name == null) { throw new AlarmPointInvalidDataException(z[52]); }
		if (ldapId == null) { throw new AlarmPointInvalidDataException(z[46]); }
		if (oid == null) { throw new AlarmPointInvalidDataException(z[17]); }

		Query query = this.getSession().createQuery(QUERY_CHECK_IF_LDAP_NAME_EXISTS);
		query.setParameter(z[12], name);
		query.setParameter(z[7], oid);
		query.setParameter(z[45], ldapId);

		Long result = (Long) query.uniqueResult();
		// Unboxing a null result throws NullPointerException; the count query is expected to
		// always return a row.
		boolean returnValue = (result >= 1);

		return returnValue;
	}


	/**
	 * @param oid -
	 *            Organization ID
	 * @param ldapId -
	 *            LDAP Id
	 * @return true if at least one user uses the LDAP represented by ldapId.
	 */
	@Override
	public boolean hasLDAPUsers(Long oid, Long ldapId)
	{
		if (ldapId == null) { throw new AlarmPointInvalidDataException(z[46]); }
		if (oid == null) { throw new AlarmPointInvalidDataException(z[17]); }

		Query query = this.getSession().createQuery(QUERY_LDAP_USER_COUNT);
		query.setParameter(z[7], oid);
		query.setParameter(z[45], ldapId);

		Long result = (Long) query.uniqueResult();
		boolean returnValue = (result >= 1);

		return returnValue;
	}
	
    /**
     * @param name - company name
     * @param organizationId - organization Id
     * @return true if the company name is already in use
     */
    @Override
    public boolean checkIfCompanyNameExists(String name, Long organizationId)
    {
        if (name == null) { throw new AlarmPointInvalidDataException(z[37]); }
        if (organizationId == null) { throw new AlarmPointInvalidDataException(z[17]); }

        Query query = this.getSession().createQuery(QUERY_CHECK_IF_COMPANY_NAME_EXISTS);
        // Parameters are bound by position: 0 is the organization id and 1 is the name.
        query.setParameter(0, organizationId);
        query.setParameter(1, name);

        Long result = (Long) query.uniqueResult();
        boolean returnValue = (result >= 1);

        return returnValue;
    }

	/**
	 * @param name -
	 *            name of device
	 * @param deviceType -
	 *            type of device, must not be null
	 * @param oid -
	 *            Organization ID
	 * @return true if the device name already exists for the organization
	 */
	@Override
	public boolean checkIfOrgDeviceNameNameExists(String name, DeviceType deviceType, Long oid)
	{
		if  (StringUtility.isEmptyString(name)) {    throw new AlarmPointInvalidDataException(z[18]); }
		if (deviceType == null) { throw new AlarmPointInvalidDataException(z[19]); }
		if (oid == null) { throw new AlarmPointInvalidDataException(z[17]); }

		Query query = this.getSession().createQuery(QUERY_CHECK_IF_ORG_DEVICE_NAME_NAME_EXISTS);
		query.setParameter(z[12], name);
		query.setParameter(z[7], oid);

		Long result = (Long) query.uniqueResult();
		// A null result counts as no match.
		boolean returnValue = (result != null && result >= 1);

		return returnValue;
	}

	/**
	 * Query database and find duplicate custom device field names. It returns a list containing the duplicate
	 * names. If there aren't any, it returns an empty list. Never returns null.
	 */
	@Override
	public List<String> getDuplicateDeviceCustomFieldNames(Long oid)
	{
		Query query = getSession().createQuery(QUERY_GET_DUPLICATE_DEVICE_CUSTOM_FLD_NAMES);
		query.setParameter(z[7], oid);
		return query.list();
	}



	@Override
	public Collection<Person> getPersonsByOrgLDAP(OrgLDAP orgLDAP)
	{
		Query query = this.getSession().createQuery(QUERY_GET_PERSONS_USING_ORG_LDAP);
		query.setParameter(z[45], Long.valueOf(orgLDAP.getId()));
		return query.list();
	}

	private LogProxy getLogProxy()
	{
		return LOGGER;
	}

	/**
	 * The session bound to the current transaction.
	 */
	protected Session getSession()
	{
		return currentSession();
	}

	@Override
	public List<String> getAllOrganizationRawNames()
	{
		return getSession().createQuery(QUERY_ALL_ORG_RAW_NAMES).list();
	}

	@Override
	public Organization getOrganizationByUuid(UUID uuid)
	{
		return (Organization) getSession().createQuery(QUERY_ORG_BY_CUSTOMER_ID)
				.setParameter("customerId", uuid).uniqueResult();
	}

	@Override
	public boolean organizationUuidExists(UUID orgUuid)
	{
		return getOrganizationByUuid(orgUuid) != null;
	}

	@Override
	public List<Long> getAllOrganizationIdsWithStatus(List<OrganizationStatus> statuses)
	{
		return getSession().createQuery(QUERY_ORG_IDS_WITH_STATUS)
				.setParameterList("statuses", statuses, getSession().getTypeHelper().custom(OrganizationStatusUserType.class))
				.list();
	}

	@Override
	public List<Organization> getAllActiveAndTestOrganizations()
	{
		return getSession().createQuery(QUERY_ORGS_WITH_STATUS)
				.setParameterList("statuses", new OrganizationStatus[] {OrganizationStatus.ACTIVE, OrganizationStatus.TEST},
						getSession().getTypeHelper().custom(OrganizationStatusUserType.class))
				.list();
	}

	@Override
	public List<String> getAllActiveOrgUuids()
	{
		List<UUID> customerIds = getSession().createQuery(QUERY_CUSTOMER_IDS_WITH_STATUS)
				.setParameter("status", OrganizationStatus.ACTIVE, getSession().getTypeHelper().custom(OrganizationStatusUserType.class))
				.list();
		List<String> uuids = new ArrayList<String>(customerIds.size());
		for (UUID customerId : customerIds)
		{
			uuids.add(customerId.toString());
		}
		return uuids;
	}

	@Override
	public Organization getOrgByHostnamePrefix(String hostnamePrefix)
	{
		return (Organization) getSession().createQuery(QUERY_ORG_BY_HOSTNAME_PREFIX)
				.setParameter("hostnamePrefix", hostnamePrefix).uniqueResult();
	}

	@Override
	public Organization getActiveOrgByHostnamePrefix(String hostnamePrefix)
	{
		return (Organization) getSession().createQuery(QUERY_ACTIVE_ORG_BY_HOSTNAME_PREFIX)
				.setParameter("hostnamePrefix", hostnamePrefix)
				.setParameter("status", OrganizationStatus.ACTIVE, getSession().getTypeHelper().custom(OrganizationStatusUserType.class))
				.uniqueResult();
	}

	@Override
	public Organization getOrganizationByValidationSid(String orgValidationSid)
	{
		return (Organization) getSession().createQuery(QUERY_ORG_BY_VALIDATION_CALL_SID)
				.setParameter("sid", orgValidationSid).uniqueResult();
	}

	@Override
	public void updateValidateSenderOverride(long orgId, boolean isApproved)
	{
		getSession().createQuery(QUERY_VALIDATE_SENDER_OVERRIDE)
				.setParameter("validated", Boolean.valueOf(isApproved)).setParameter("orgId", Long.valueOf(orgId)).executeUpdate();
	}

	@Override
	public boolean hasValidationCallInProgress(Organization org)
	{
		Long count = (Long) getSession().createQuery(QUERY_COUNT_VALIDATION_CALLS_IN_PROGRESS)
				.setParameter("org", org).uniqueResult();
		return count != null && count > 0;
	}

	@Override
	public void deleteOrgSenderOverride(long orgId)
	{
		deleteAllOrgSenderOverrides(orgId);
	}

	@Override
	public void deleteAllOrgSenderOverrides(long orgId)
	{
		getSession().createQuery(QUERY_DELETE_SENDER_OVERRIDES).setParameter("orgId", Long.valueOf(orgId)).executeUpdate();
	}

	@Override
	public int deleteOauthTokensByOrgId(long orgId)
	{
		return getSession().createSQLQuery(SQL_DELETE_OAUTH_TOKENS).setParameter("orgId", Long.valueOf(orgId)).executeUpdate();
	}

	/**
	 * The company's name is the display name its emails are sent under.
	 */
	@Override
	public String getEmailSenderDisplayNameForOrganization(long orgId)
	{
		return (String) getSession().createQuery(QUERY_ORG_NAME_BY_ID).setParameter("orgId", Long.valueOf(orgId)).uniqueResult();
	}

	/**
	 * The company was last active when one of its users last logged in; null when none has.
	 */
	@Override
	public Date getLastActiveTime(long orgId)
	{
		return (Date) getSession().createQuery(QUERY_LAST_LOGIN_IN_ORG).setParameter("orgId", Long.valueOf(orgId)).uniqueResult();
	}

	@Override
	public Organization getCompanyTrialPromotionTemplate()
	{
		return getOrganizationById(Organization.TRIAL_PROMOTION_TEMPLATE_ORG_ID);
	}

	@Override
	public Organization getCompanyTemplate()
	{
		// The template is the organization with id 2.
		return getOrganizationById(2L);
	}
	
	@Override
	public void disableSSOForAllCompanies()
	{
		Query query = this.getSession().createQuery(QUERY_DISABLE_SSO_FOR_ALL_ORGS);
		query.executeUpdate();
	}
	

	@Override
	public OrgQuotas getOrgQuotaTotals(Organization org) {	 
		 String currQuery = QUERY_GET_ORGQUOTA_TOTALS_BY_ORG;
		 Query q = this.getSession().createQuery(currQuery);
		 q.setParameter(z[25], org);
		 OrgQuotas orgQuotas = (OrgQuotas)q.uniqueResult();
		 
		 return orgQuotas;
	}
	
	@Override
	public void saveOrUpdateOrgQuotas(OrgQuota orgQuota)
	{
		this.getHibernateTemplate().saveOrUpdate(orgQuota);
	}

  @Override
  public List<OrgQuotas> getAllOrgQuotaTotals() 
  {
	  
	  return this.getSession().createQuery(QUERY_GET_ORGQUOTA_TOTALS).list();

  }	

	@Override
	@SuppressWarnings("unchecked")
	public List<OrgQuotas> getAllActiveOrgQuotas() 
	{
		Query query = this.getSession().createQuery(QUERY_GET_ACTIVE_ORG_QUOTAS);
	    // The status is bound through the custom user type so it is stored in the same form as the
	    // mapped column.
	    query.setParameter(z[27], OrganizationStatus.ACTIVE, getSession().getTypeHelper().custom(OrganizationStatusUserType.class));
		List<OrgQuotas> activeOrgQuotas = query.list();
		
		return activeOrgQuotas;
	}  
	
    @Override
    public void saveOrUpdateDomain(EventDomainImpl domain)
    {
        // The bulk update runs and is flushed before the configurations are rebuilt, so its
        // changes reach the database ahead of the new rows saved below.
        this.getSession().createQuery(z[107]).setParameter(z[108], Long.valueOf(domain.getId())).executeUpdate();
        this.getSession().flush();
        Set<ResponseConfiguration> responseConfigs = new HashSet<ResponseConfiguration>();
        for (Iterator<ResponseConfiguration> iterator = domain.getResponseConfigurations().iterator(); iterator
                .hasNext();)
        {
            ResponseConfiguration configuration = (ResponseConfiguration) iterator.next();
            // Each configuration is copied with a null first argument and this domain as owner, so
            // the saved set holds new objects in place of the ones already loaded.
            responseConfigs.add(new ResponseConfiguration(null, domain, configuration.getFullText(), configuration.getShortText(), configuration.getDigit(), configuration.getContribution()));
        }
        domain.setResponseConfigurations(responseConfigs);
        this.getSession().saveOrUpdate(domain);
    }

    @Override
    public String getOrgCallInScriptName(String callInPath)
    {
        Query query = this.getSession().createQuery(QUERY_CALLIN_SCRIPT_NAME);
        // The path is lower-cased before binding; a null callInPath throws NullPointerException.
        query.setParameter(z[110], callInPath.toLowerCase());
        return (String) query.uniqueResult();
    }


    /**
     * Find the company name for a given hostname.
     */
    @Override
    public String lookupCompanyName(String hostname)
    {
        NullUtil.assertNotNull(hostname, z[51]);
        Query query = getSession().createQuery(QUERY_COMPANY_NAME_FROM_HOSTNAME);
        // The hostname is lower-cased before binding, and the result passes through
        // NullUtil.nullCleanString.
        query.setParameter(z[51], hostname.toLowerCase());
        return NullUtil.nullCleanString((String) query.uniqueResult());
    }

    @Override
    public boolean checkIfHostnamePrefixInUse(String hostname, Long organizationId)
    {
        NullUtil.assertNotNull(hostname, z[51]);
        boolean exists = false;
        // An empty hostname returns false without running the query.
        if (!hostname.isEmpty())
        {
            // A null organization id is bound as -1.
            Long orgId = organizationId == null ? -1 : organizationId;
            Query query = getSession().createQuery(QUERY_CHECK_IF_HOSTNAME_PREFIX_IN_USE);
            query.setParameter(0, orgId);
            query.setParameter(1, hostname);
            Long result = (Long) query.uniqueResult();
            exists = (result != null && result >= 1);
        }
        return exists;
    }

    @Override
    public boolean checkIfFormsDeployedAsWebservice(long orgId)
    {
        Query query = getSession().createQuery(QUERY_CHECK_IF_FORMS_DEPLOYED_AS_WEBSERVICE);
        query.setParameter(z[7], Long.valueOf(orgId));
        Long result = (Long) query.uniqueResult();
        return (result != null && result >= 1);
    }

    @Override
    public String getHostnamePrefix(long orgId)
    {
        Query query = getSession().createQuery(QUERY_ORG_HOSTNAME_PREFIX);
        query.setLong(z[7], orgId);
        return NullUtil.nullCleanString((String) query.uniqueResult());
    }

    @Override
    @SuppressWarnings("unchecked")
    public boolean isOrgLanguageUsedInRebResponse(Set<Long> languagesIds)
    {
        boolean exists = false;
        if (languagesIds != null && !languagesIds.isEmpty())
        {
            SQLQuery query = this.getSession().createSQLQuery(QUERY_ORG_LANGUAGE_USED_IN_REB_RESPONSE);
            query.setParameterList(z[38], languagesIds);
            List<Number> results = query.list();

            // Only the first row is read, and a count of 0 means the languages are not used.
            if (results != null && !results.isEmpty() && (results.get(0).longValue() != 0))
            {
                exists = true;
            }
        }
        return exists;
    }

    @Override
    public boolean isSAMLInUse()
    {
        // Unboxing throws NullPointerException if the query returns no row.
        return (Long) this.getSession().createQuery(QUERY_IS_SAML_USED).uniqueResult() > 0;
    }
    
    @Override
    public void cascadeRemoveOrgDeviceNames(Collection<String> orgDeviceIds)
    {
        // Rows are removed from z[33] first and then from z[32]; both calls use the
        // same ids.
        cascadeRemoveOrgDeviceNamesFromEntity(z[33], orgDeviceIds);
        cascadeRemoveOrgDeviceNamesFromEntity(z[32], orgDeviceIds);
    }

    /**
     * Delete the rows of the given entity that reference the given org device names.
     * Ids that are not numbers are logged and skipped.
     * 
     * @param entityName The table name
     * @param orgDeviceIds A collection of org device name identifiers
     */
    @SuppressWarnings("unchecked")
    private void cascadeRemoveOrgDeviceNamesFromEntity(String entityName, Collection<String> orgDeviceIds)
    {
        // Returns before building the statement when no ids are given, so no statement runs for an
        // empty collection.
        if (orgDeviceIds.isEmpty())
        {
            return;
        }
        StringBuilder sqlQuery = new StringBuilder(z[8]).append(entityName).append(z[9]);
        List<Long> longOrgDeviceIds = new ArrayList<Long>(orgDeviceIds.size());
        for (String uniqueDevice : orgDeviceIds)
        {
            try
            {
                // An id that does not parse is logged and left out; the other ids are still used
                // in the delete.
                longOrgDeviceIds.add(new Long(uniqueDevice));
            }
            catch (NumberFormatException e)
            {
                logger.error(z[11] + uniqueDevice, e);
            }
        }
        // If every id failed to parse, the parameter list passed here is empty.
        this.getSession().createSQLQuery(sqlQuery.toString()).setParameterList(z[10], longOrgDeviceIds)
                .executeUpdate();
    }

    @Override
    public void cascadeRemoveDeviceTypes(Long oid, Collection<String> removeDeviceTypes)
    {
        // An empty type collection returns early, so neither entity gets a delete statement.
        if (removeDeviceTypes.isEmpty())
        {
            return;
        }
        
        // Same order as cascadeRemoveOrgDeviceNames: z[33] before z[32].
        cascadeRemoveOrgDeviceTypesFromEntity(z[33],oid, removeDeviceTypes);
        cascadeRemoveOrgDeviceTypesFromEntity(z[32],oid, removeDeviceTypes);
    }

    private void cascadeRemoveOrgDeviceTypesFromEntity(String entityName, Long oid,
            Collection<String> removeDeviceTypes)
    {
        String sqlQuery = new StringBuilder(z[8]).append(entityName).append(z[31]).append(z[28])
                .toString();
        this.getSession().createSQLQuery(sqlQuery).setParameter(z[29], oid).setParameterList(z[30],
                removeDeviceTypes).executeUpdate();
    }

    /**
     * Given a conference Id, return the company Id the conference belongs to.
     */
    @Override
    public Long getCompanyIdByConferenceId(long conferenceId)
    {
        Query query = getSession().createSQLQuery(QUERY_GET_COMPANY_ID_BY_CONFERENCE);
        query.setParameter(z[2], Long.valueOf(conferenceId));
        List<Number> companyIds = query.list();
        Long result = null;
        if (companyIds != null && !companyIds.isEmpty())
        {
            // Only the first company id is returned; an empty result gives null.
            result = companyIds.get(0).longValue();
        }
        return result;
    }

    @Override
    public int countDevicesUsingOrgDeviceName(long orgDeviceNameId)
    {
        Query query = getSession().createSQLQuery(QUERY_CHECK_IF_ORG_DEVICE_IN_USE);
        query.setParameter(z[112], Long.valueOf(orgDeviceNameId));

        // A null result throws NullPointerException.
        return ((Number) query.uniqueResult()).intValue();
    }
  
  /**
   * @see com.mitebex.apex.dao.OrganizationDAO#setOrganizationStatus(com.mitebex.apex.model.location.Organization, com.mitebex.apex.model.location.OrganizationStatus)
   */
  @Override
  public void setOrganizationStatus(final Organization organization, OrganizationStatus newStatus) {

    Query query = this.getSession().createQuery(QUERY_UPDATE_STATUS_ORGS);
    // The status is stored by its name.
    query.setParameter(z[34], newStatus.getName());
    query.setParameter(z[7], Long.valueOf(organization.getId()));
    query.executeUpdate();
    
    return;
    
  }

  private void cleanHolidayContainers(List<? extends Object> entityList)
  {
    HibernateTemplate template = this.getHibernateTemplate();
    Transaction transaction = null;
    // Deletes, flushes and commits in a transaction of its own; any failure rolls back and is
    // rethrown wrapped in a RuntimeException.
    transaction = this.getSession().beginTransaction();
    try
    {
      template.deleteAll(entityList);
      template.flush();
      this.getSession().flush();
      transaction.commit();
      // The session is cleared only after the commit succeeds, detaching every entity it held.
      this.getSession().clear();
    }
    catch (Exception ex)
    {
      transaction.rollback();
      throw new RuntimeException(ex);  
    }

  }
  
  private void doUnitDeletion(HibernateCallback<?> callback)
  {

    HibernateTemplate template = this.getHibernateTemplate();
    Transaction transaction = null;
    transaction = this.getSession().beginTransaction();
    try
    {
      // The callback runs inside the transaction opened here, so its work commits or rolls back
      // with the flushes that follow.
      template.execute(callback);
      template.flush();
      this.getSession().flush();
      transaction.commit();
      this.getSession().clear();
    }
    catch (Exception ex)
    {
      transaction.rollback();
      throw new RuntimeException(ex);  
    }


  }
  
  /**
   * Do the unit deletion and clean the queue of queries.
   * The queries in the queue will be executed in one unique transaction,
   * retried while the connection is reported closed, up to getRetryTimes() retries.
   * @param queryQueue the queries to execute; cleared afterwards
   */
  private void doUnitDeletionAndCleanQueryQueue(List<Query> queryQueue)
  {
    // Loops until every queued update commits once; only a connection-closed failure leads to
    // another attempt, and any other failure is rethrown at once.
    boolean success = false;
    int retryNumber = 0;
    try {
        while (!success)
        {
                Transaction transaction = null;
                try 
                {
                    // A new transaction is opened on every attempt, so a retry re-runs the whole
                    // queue, not just the statements after the failure.
                    transaction = this.getSession().beginTransaction();
                    for (Query query : queryQueue)
                    {
                        query.executeUpdate();
                    }
                    this.getSession().flush();
                    transaction.commit();
                    this.getSession().clear();
                    success = true;
                } 
                catch (Exception ex) 
                {
                    // A rollback failure is swallowed so that the original exception, not the
                    // rollback one, decides whether to retry or rethrow.
                    try 
                    {
                        if (transaction != null)
                        {
                            transaction.rollback();
                        }
                    }
                    catch (Exception e) 
                    {
                        // ignore the other exception
                    }

                    // The session is cleared after a failure so a retry does not carry over
                    // entities left in it by the failed attempt.
                    this.getSession().clear();
                    boolean connectionClosed = handleCloseConnection(ex);
                    if (connectionClosed) 
                    {
                        retryNumber++;
                        // With the default retryTimes of 4 this allows up to five attempts in all:
                        // the first plus four retries; a value of 0 means one attempt only.
                        if ( retryNumber > getRetryTimes() )
                        {
                            throw new RuntimeException(ex);
                        }
                    } 
                    else 
                    {
                        throw new RuntimeException(ex);
                    }
                }    
        }
    } 
    finally 
    {
        // The queue is always emptied, whether the updates committed or an exception escaped, so
        // the caller never sees its queries run twice.
        queryQueue.clear();
    }
  }



  private boolean handleCloseConnection(Exception ex) 
  {
    boolean connectionClosed = false;
    SQLRecoverableException sqlRecoverableException = findSQLRecoverableException(ex);
    // Only an SQLRecoverableException whose lower-cased message contains z[109] counts as a
    // closed connection; a null message from getMessage() would throw a NullPointerException here.
    if (sqlRecoverableException != null && sqlRecoverableException.getMessage().toLowerCase().contains(z[109])) 
    {
        connectionClosed = true;
        getLogProxy().logWarn(LogMessages.CONNECTION_CLOSED);
    }
    return connectionClosed;
  }
  
  /**
   * Walks at most five levels of causes looking for an SQLRecoverableException.
   * @param ex the exception to inspect
   * @return the SQLRecoverableException if it exists
   */
  private SQLRecoverableException findSQLRecoverableException(Exception ex) 
  {
      int level = 0;
      Throwable trowable = ex;
      // Stops after the exception itself and four causes, so a matching exception nested deeper
      // than that is not found and null is returned.
      while (level < 5) 
      {
          if (trowable == null) 
          {
              return null;
          }
          if (trowable instanceof SQLRecoverableException) 
          {
              return (SQLRecoverableException) trowable;
          }
          trowable = trowable.getCause();
          level++;
      }
      return null;
  }
  

  public int getRetryTimes() {
    return this.retryTimes;
  }
  public void setRetryTimes(int retryTimes) 
  {
    this.retryTimes = retryTimes;
  }
private int retryTimes = 4;

  /**
   * Turns an encoded constant into characters; a single character carries an extra mask.
   */
  private static char[] z(String encoded)
  {
    // An empty string throws ArrayIndexOutOfBoundsException here, since chars[0] does not exist;
    // callers must pass at least one character.
    char[] chars = encoded.toCharArray();
    // A one-character constant is XORed with 0x2a here and then again by z(char[]), so its first
    // character ends up XORed with both this mask and the key for position 0.
    if (chars.length < 2)
    {
      chars[0] ^= 0x2a;
    }
    return chars;
  }

  /**
   * Decodes characters with a repeating five-value XOR key.
   */
  private static String z(char[] chars)
  {
    // The key repeats every five characters by position, so position 7 uses the key for 7 % 5 = 2,
    // which is 92; XOR is its own inverse, so applying the same pass again restores the input.
    for (int i = 0; i < chars.length; i++)
    {
      int key;
      switch (i % 5)
      {
        case 0:
          key = 18;
          break;
        case 1:
          key = 107;
          break;
        case 2:
          key = 92;
          break;
        case 3:
          key = 62;
          break;
        default:
          key = 42;
          break;
      }
      chars[i] = (char) (chars[i] ^ key);
    }
    // The decoded value is interned, so equal constants share one String instance.
    return new String(chars).intern();
  }}
