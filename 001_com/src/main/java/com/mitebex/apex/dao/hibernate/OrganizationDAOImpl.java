package com.mitebex.apex.dao.hibernate;
import com.mitebex.apex.dao.OrganizationDAO;
import com.mitebex.apex.model.location.Organization;
import com.mitebex.foundation.log.LogProxy;
import org.springframework.orm.hibernate3.support.HibernateDaoSupport;

public class OrganizationDAOImpl extends HibernateDaoSupport implements OrganizationDAO {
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

    private static final String[] KNOWN_FILTER_NAMES;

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

}
