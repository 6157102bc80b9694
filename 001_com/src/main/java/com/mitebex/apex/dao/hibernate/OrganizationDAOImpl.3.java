package com.mitebex.apex.dao.hibernate;

import com.mitebex.apex.access.AdministrativeGroup;
import com.mitebex.apex.access.OrgRole;
import com.mitebex.apex.attributes.Attribute;
import com.mitebex.apex.attributes.CustomAttributeCategory;
import com.mitebex.apex.dao.CustomDAO;
import com.mitebex.apex.dao.LogMessages;
import com.mitebex.apex.dao.OrganizationDAO;
import com.mitebex.apex.dao.hibernate.util.AlarmPointQueryBuilder;
import com.mitebex.apex.dao.hibernate.util.HibernateQueryUtil;
import com.mitebex.apex.exceptions.AlarmPointCouldNotSaveOrUpdateException;
import com.mitebex.apex.exceptions.AlarmPointInvalidArgumentException;
import com.mitebex.apex.model.CustomField;
import com.mitebex.apex.model.CustomPage;
import com.mitebex.apex.model.CustomValueImpl;
import com.mitebex.apex.model.Person;
import com.mitebex.apex.model.Recipient;
import com.mitebex.apex.model.Subscription;
import com.mitebex.apex.model.devices.DeviceType;
import com.mitebex.apex.model.devices.OrgDeviceName;
import com.mitebex.apex.model.engines.providers.OrgUserServiceProvider;
import com.mitebex.apex.model.engines.providers.UserServiceProvider;
import com.mitebex.apex.model.location.Country;
import com.mitebex.apex.model.location.OrgCluster;
import com.mitebex.apex.model.location.OrgLDAP;
import com.mitebex.apex.model.location.OrgLDAPImpl;
import com.mitebex.apex.model.location.OrgLanguage;
import com.mitebex.apex.model.location.OrgTimeZone;
import com.mitebex.apex.model.location.Organization;
import com.mitebex.apex.model.location.Site;
import com.mitebex.apex.model.time.Group;
import com.mitebex.apex.model.time.Holiday;
import com.mitebex.apex.model.time.OrgHoliday;
import com.mitebex.apex.model.view.RecipientDescription;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import org.hibernate.Query;
import org.hibernate.classic.Session;
import org.springframework.orm.hibernate3.support.HibernateDaoSupport;

/**
 * Unchecked casts are suppressed class-wide because the Hibernate and Spring query calls return
 * raw lists that are cast to typed lists throughout.
 */
@SuppressWarnings({"unchecked"})
public class OrganizationDAOImpl extends HibernateDaoSupport implements OrganizationDAO
{
    private static final String QUERY_ORG_ATTRIBUTE_CATEGORY_BY_EXTERNALKEY;

    private static final String QUERY_ORG_ATTRIBUTE_BY_EXTERNALKEY;

    private static final String QUERY_ORG_CUSTOM_FIELD_BY_EXTERNALKEY;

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

    private static final String QUERY_DEVICES_IN_ORG;

    private static final String QUERY_COVERAGES_IN_ORG;

    private static final String QUERY_PERSONS_IN_ORG;

    private static final String QUERY_CUSTOM_HOLIDAYS_IN_ORG;

    private static final String QUERY_ORG_HOLIDAYS_IN_ORG;

    private static final String QUERY_ORG_HOLIDAYS_IN_ORG_COUNTRY;

    private static final String QUERY_ORG_COUNTRY_IN_ORG_BY_CODE;

    private static final String QUERY_ORG_ROLES_FILTER_SYSTEM_ROLES;

    private static final String QUERY_ORG_ROLES;

    private static final String QUERY_ADMIN_GROUPS_BY_ORG;

    private static final String QUERY_USER_LEVEL_PROVIDERS_BY_ORG;

    private static final String QUERY_USER_LEVEL_PROVIDERS_BY_DEVICE_TYPE;

    private static final String QUERY_LDAP_BY_NAME_IN_ORG;

    private static final String QUERY_ALL_LDAP_IN_ORG;

    // Custom pages, custom attribute categories and custom fields are looked up through this DAO
    // rather than queried here directly.
    private CustomDAO customDao;

    // Shared table of query fragments, parameter names, cache region names and messages. Methods
    // refer to entries by index, so reordering or inserting entries changes what every indexed use
    // points at.
    private static final String[] STRINGS;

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
        List<OrgDeviceName> deviceNames = getHibernateTemplate()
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
        List<OrgDeviceName> deviceNames = getHibernateTemplate()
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
        return getHibernateTemplate()
            .find(
                STRINGS[39], new Object[]{org, type.getName()}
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
        return getHibernateTemplate().find(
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
        return getHibernateTemplate().find(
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
        query.setParameter(STRINGS[49], org);
        // The listed role names are passed as one parameter list, which the filtering query uses
        // to leave those system roles out of the result.
        query.setParameterList(STRINGS[48], new String[]{STRINGS[50], STRINGS[47], STRINGS[1]});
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
            throw new AlarmPointInvalidArgumentException(STRINGS[6]);
        }
        return getHibernateTemplate().find(QUERY_ADMIN_GROUPS_BY_ORG, org);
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
            terms =  plainTerm.trim().replaceAll(STRINGS[22], " ").split(" ");
        }

        // The query is built in three pieces: a fixed head, one condition per term, then a fixed
        // tail. The tail must follow the conditions.
        String hqlQuery = STRINGS[26];
        hqlQuery += createHqlQuery(terms);
        hqlQuery += STRINGS[24];

        final org.hibernate.Query query = getSession().createQuery(hqlQuery);
        // Caps the number of rows returned. This limit is applied by the query, not by trimming
        // the list afterwards.
        query.setMaxResults(maxResults);
        query.setParameter(STRINGS[25], requestor.getOrganization());

        for (int i = 0; i < terms.length; i++)
        {
            // Each parameter name is the shared prefix plus the term's index, for example the
            // prefix followed by 0 and then 1. These must line up with the numbered placeholders
            // written by createHqlQuery.
            query.setParameter(STRINGS[23] + i, terms[i]);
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
        String query = STRINGS[5];
        for (int i = 0; i < terms.length; i++)
        {
            if (!terms[i].isEmpty())
            {
                query += STRINGS[3] + i + STRINGS[4] + "_" + "'";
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
        return getHibernateTemplate().find(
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
        return getHibernateTemplate().find(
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
        return getHibernateTemplate().find(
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
        query.setParameter(STRINGS[25], org);
        query.setParameter(STRINGS[36], country);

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
        query.setParameter(STRINGS[7], orgId);
        query.setParameter(STRINGS[12], name);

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
        query.setParameter(STRINGS[7], orgId);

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
        getSessionFactory().getCache().evictCollection(STRINGS[41], org.getId());
        getSessionFactory().getCache().evictCollection(STRINGS[43], org.getId());
        getSessionFactory().getCache().evictCollection(STRINGS[40], org.getId());
        getSessionFactory().getCache().evictCollection(STRINGS[44], org.getId());
        getSessionFactory().getCache().evictCollection(STRINGS[42],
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
            STRINGS[111], orgLDAP.getOrganization().getId());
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

        getSessionFactory().getCache().evictCollection(STRINGS[43], org.getId());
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
        return getHibernateTemplate().find(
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

        getSessionFactory().getCache().evictCollection(STRINGS[40], org.getId());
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

        getSessionFactory().getCache().evictCollection(STRINGS[13], org.getId());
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

        getSessionFactory().getCache().evictCollection(STRINGS[43], org.getId());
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

        getSessionFactory().getCache().evictCollection(STRINGS[40], org.getId());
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
        getSessionFactory().getCache().evictCollection(STRINGS[13], org.getId());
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
            getHibernateTemplate().find(QUERY_DEVICES_IN_ORG, organization));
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
        query.setParameter(STRINGS[7], orgId);
        query.setParameter(STRINGS[35], externalKey);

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
        query.setParameter(STRINGS[7], orgId);
        query.setParameter(STRINGS[35], externalKey);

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
        query.setParameter(STRINGS[7], orgId);
        query.setParameter(STRINGS[35], externalKey);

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
                    errorMap.put(customField.getName(), STRINGS[0]);
                }
                else if (userWithCustomFieldIdInUse(customField))
                {
                    errorMap.put(customField.getName(), STRINGS[1]);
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

        builder.setEntityName(STRINGS[14]);
        builder.setUseAlias(false);
        builder.setIncludeSelect(true);
        builder.setEntityClass(CustomValueImpl.class);
        builder.setHibernateSession(session);
        builder.and(STRINGS[15]);
        org.hibernate.Query query = builder.getCountQuery();
        query.setParameter(STRINGS[16], customField);

        Long theCount = (Long) query.uniqueResult();

        // uniqueResult() on a count query gives a Long. Narrowing it to an int is only exact for
        // counts that fit within the int range.
        Integer count = theCount.intValue();

        return count != null && count != 0;
    }

}
