package com.mitebex.apex.dao.hibernate;

import com.mitebex.apex.dao.LogMessages;
import com.mitebex.apex.dao.OrganizationDAO;
import com.mitebex.apex.exceptions.AlarmPointCouldNotSaveOrUpdateException;
import com.mitebex.apex.exceptions.AlarmPointInvalidArgumentException;
import com.mitebex.apex.exceptions.AlarmPointNotFoundException;
import com.mitebex.apex.model.Person;
import com.mitebex.apex.model.Team;
import com.mitebex.apex.model.devices.OrgDeviceName;
import com.mitebex.apex.model.location.Language;
import com.mitebex.apex.model.location.OrgLanguage;
import com.mitebex.apex.model.location.OrgTimeZone;
import com.mitebex.apex.model.location.Organization;
import com.mitebex.apex.model.location.Site;
import com.mitebex.apex.model.location.TimeZone;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import org.hibernate.HibernateException;
import org.hibernate.NonUniqueObjectException;
import org.hibernate.Query;
import org.hibernate.Session;
import org.springframework.dao.DataAccessException;
import org.springframework.orm.hibernate3.HibernateCallback;
import org.springframework.orm.hibernate3.support.HibernateDaoSupport;

public class OrganizationDAOImpl extends HibernateDaoSupport implements OrganizationDAO {
    private static final String QUERY_COMPANY_NAMES;

    private static final String QUERY_FIND_BY_LANGUAGE;
    private static final String QUERY_FIND_BY_TIMEZONE;
    private static final String QUERY_GROUPS_IN_ORG;
    private static final String QUERY_PERSONS_IN_ORG;
    private static final String QUERY_PERSON_IDS_IN_ORG;
    private static final String QUERY_ORG_DEVICE_NAMES_IN_ORG;
    private static final String QUERY_ORG_TIME_ZONES_IN_ORG;
    private static final String QUERY_ORG_LANGUAGES_IN_ORG;
    private static final String QUERY_ORG_LANGUAGES_IN_ALL_ORG;
    private static final String QUERY_SITES_IN_ORG;

    private static final String QUERY_DEFAULT_ORGANIZATION;

    // Query texts, parameter names and other literals used below
    private static final String[] strings;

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
        getSessionFactory().getCache().evictCollection(strings[41], organization.getId());
        getSessionFactory().getCache().evictCollection(strings[43], organization.getId());
        getSessionFactory().getCache().evictCollection(strings[40], organization.getId());
        getSessionFactory().getCache().evictCollection(strings[44], organization.getId());
        getSessionFactory().getCache().evictCollection(strings[42], organization.getId());
    }

    @Override
    public Organization getOrganizationById(long orgId) {
        return getHibernateTemplate().get(Organization.class, orgId);
    }

    private static final String QUERY_ORG_ID_BY_NAME;

    @Override
    public Organization getOrganizationByName(String name) {
        // The query is cacheable, and only the first match is returned. When nothing matches,
        // AlarmPointNotFoundException is thrown instead of null.
        Query q = ((org.hibernate.classic.Session) getSession()).createQuery(QUERY_ORG_ID_BY_NAME);
        q.setParameter(0, name);
        q.setCacheable(true);
        List count = q.list();
        if (!count.isEmpty()) {
            return (Organization) count.get(0);
        } else {
            throw new AlarmPointNotFoundException(getLogProxy().logString(LogMessages.INVALID_ORG_NOT_FOUND, name));
        }
    }

    private static final String QUERY_ORG_ID_BY_IDP_ENTITY_ID;

    @Override
    public Organization getOrganizationByIdPEntityId(String idpEntityId) {
        // Returns null when no organization has this entity id. uniqueResult throws if more than
        // one row matches.
        Query q = ((org.hibernate.classic.Session) getSession()).createQuery(QUERY_ORG_ID_BY_IDP_ENTITY_ID);
        q.setParameter(0, idpEntityId);
        q.setCacheable(true);
        return (Organization) q.uniqueResult();
    }

    private static final String QUERY_NUM_COMPANY;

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
        Query q = getSession().getNamedQuery(strings[21]);
        q.setString(strings[20], name);
        Long result = (Long) q.uniqueResult();
        if (result != null) {
            return result;
        } else {
            throw new AlarmPointNotFoundException(getLogProxy().logString(LogMessages.INVALID_ORG_NOT_FOUND, name));
        }
    }

    private static final String QUERY_GET_ALL_ORGS;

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

            getLogProxy().logInfo(LogMessages.CLEAN_ENTITY, org.getName(), strings[77]);
            // One list is reused for every batch. Each step adds its queries and then runs them
            // through doUnitDeletionAndCleanQueryQueue, so the order of these steps is the delete
            // order. Dependent rows must come before the rows they reference.
            List<Query> queries = new ArrayList<Query>();
            // This step is keyed on the id of the organization's password policy, not on the
            // organization itself.
            queries.add(session
                    .createQuery(strings[100])
                    .setParameter(strings[58], org.getPasswordPolicy().getId()));

            doUnitDeletionAndCleanQueryQueue(queries);


            getLogProxy().logInfo(LogMessages.CLEAN_ENTITY, org.getName(), strings[61]);
            queries.add(session.createQuery(strings[74]).setParameter(strings[25], org));
            doUnitDeletionAndCleanQueryQueue(queries);
            queries.add(session.createQuery(strings[67]).setParameter(strings[25], org));
            doUnitDeletionAndCleanQueryQueue(queries);
            queries.add(session.
                    createQuery(strings[76]).setParameter(strings[25], org));
            doUnitDeletionAndCleanQueryQueue(queries);
            queries.add(session.createQuery(strings[92]).setParameter(strings[25], org));
            doUnitDeletionAndCleanQueryQueue(queries);

            getLogProxy().logInfo(LogMessages.CLEAN_RELATED_ENTITY, org.getName(), strings[83]);
            // These four queries go into the same batch and run together through one
            // doUnitDeletionAndCleanQueryQueue call.
            queries.add(session.
                    createQuery(strings[68]).setParameter(strings[25], org));
            queries.add(session.
                    createQuery(strings[97]).setParameter(strings[25], org));
            queries.add(session.
                    createQuery(strings[87]).setParameter(strings[25], org));
            queries.add(session.
                    createQuery(strings[106]).setParameter(strings[25], org));
            doUnitDeletionAndCleanQueryQueue(queries);

            queries.add(session.
                    createQuery(strings[56]).setParameter(strings[25], org));
            doUnitDeletionAndCleanQueryQueue(queries);

            getLogProxy().logInfo(LogMessages.CLEAN_RELATED_ENTITY, org.getName(), strings[103]);
            queries.add(session.createQuery(strings[88]).setParameter(strings[25], org));
            doUnitDeletionAndCleanQueryQueue(queries);

            queries.add(session.
                    createQuery(strings[94]).setParameter(strings[25], org));
            doUnitDeletionAndCleanQueryQueue(queries);

            queries.add(session.
                    createQuery(strings[66]).setParameter(strings[25], org));
            doUnitDeletionAndCleanQueryQueue(queries);

            // This step binds the organization id rather than the entity.
            queries.add(session.
                    createQuery(strings[102]).setParameter(strings[7], org.getId()));
            doUnitDeletionAndCleanQueryQueue(queries);

            getLogProxy().logInfo(LogMessages.CLEAN_ENTITY, org.getName(), strings[73]);
            queries.add(session.createQuery(strings[57]).setParameter(strings[25], org));
            doUnitDeletionAndCleanQueryQueue(queries);
            queries.add(session.createQuery(strings[101]).setParameter(strings[25], org));
            doUnitDeletionAndCleanQueryQueue(queries);

            getLogProxy().logInfo(LogMessages.CLEAN_ENTITY, org.getName(), strings[85]);
            queries.add(session.
                    createQuery(strings[54]).setParameter(strings[25], org));
            doUnitDeletionAndCleanQueryQueue(queries);

            queries.add(session.
                    createQuery(strings[65]).setParameter(strings[25], org));
            doUnitDeletionAndCleanQueryQueue(queries);

            // Holiday containers are loaded as entities and cleaned through cleanHolidayContainers
            // rather than by a bulk query.
            cleanHolidayContainers(getHibernateTemplate().find(strings[64], org));

            getLogProxy().logInfo(LogMessages.CLEAN_ENTITY, org.getName(), strings[53]);
            queries.add(session.
                    createQuery(strings[79]).setParameter(strings[25], org));
            doUnitDeletionAndCleanQueryQueue(queries);

            queries.add(session.
                    createQuery(strings[80]).setParameter(strings[25], org));
            doUnitDeletionAndCleanQueryQueue(queries);

            getLogProxy().logInfo(LogMessages.CLEAN_RELATED_ENTITY, org.getName(), strings[62]);
            queries.add(session.
                    createQuery(strings[63]).setParameter(strings[25], org));
            doUnitDeletionAndCleanQueryQueue(queries);

            queries.add(session.
                    createQuery(strings[59]).setParameter(strings[25], org));
            doUnitDeletionAndCleanQueryQueue(queries);

            queries.add(session.
                    createQuery(strings[89]).setParameter(strings[25], org));
            doUnitDeletionAndCleanQueryQueue(queries);

            queries.add(session.
                    createQuery(strings[82]).setParameter(strings[25], org));
            doUnitDeletionAndCleanQueryQueue(queries);

            queries.add(session.
                    createQuery(strings[84]).setParameter(strings[25], org));
            doUnitDeletionAndCleanQueryQueue(queries);

            queries.add(session.
                    createQuery(strings[95]).setParameter(strings[25], org));
            doUnitDeletionAndCleanQueryQueue(queries);

            queries.add(session.
                    createQuery(strings[60]).setParameter(strings[25], org));
            doUnitDeletionAndCleanQueryQueue(queries);


            getLogProxy().logInfo(LogMessages.CLEAN_ENTITY, org.getName(), strings[75]);
            queries.add(session.createQuery(strings[70]).setParameter(strings[25], org));
            doUnitDeletionAndCleanQueryQueue(queries);

            queries.add(session.
                    createQuery(strings[69]).setParameter(strings[25], org));
            doUnitDeletionAndCleanQueryQueue(queries);


            getLogProxy().logInfo(LogMessages.CLEAN_ENTITY, org.getName(), strings[99]);
            queries.add(session.createQuery(strings[91]).setParameter(strings[25], org));
            doUnitDeletionAndCleanQueryQueue(queries);

            queries.add(session.createQuery(strings[86]).setParameter(strings[25], org));
            doUnitDeletionAndCleanQueryQueue(queries);

            queries.add(session.createQuery(strings[78]).setParameter(strings[25], org));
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
            queries.add(session.createQuery(strings[55]).setParameter(strings[25], org));
            doUnitDeletionAndCleanQueryQueue(queries);

            getLogProxy().logInfo(LogMessages.CLEAN_ENTITY, org.getName(), strings[90]);
            queries.add(session.createQuery(strings[71]).setParameter(strings[25], org));
            doUnitDeletionAndCleanQueryQueue(queries);

            queries.add(session.createQuery(strings[105]).setParameter(strings[25], org));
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

            queries.add(session.createQuery(strings[72]).setParameter(strings[25], org));
            doUnitDeletionAndCleanQueryQueue(queries);

            queries.add(session.
                    createQuery(strings[96]).setParameter(strings[25], org));
            doUnitDeletionAndCleanQueryQueue(queries);

            queries.add(session.createQuery(strings[81]).setParameter(strings[25], org));
            doUnitDeletionAndCleanQueryQueue(queries);

            // Detaches every entity loaded during the cleanup, so the final delete of the
            // organization row does not collide with stale instances held by the session.
            session.clear();

            getLogProxy().logInfo(LogMessages.CLEAN_ENTITY, org.getName(), strings[98]);
            // The last step binds the organization id, since the session was just cleared and the
            // entity is detached.
            queries.add(session.
                    createQuery(strings[104]).setParameter(strings[93], org.getId()));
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

    // Filters switched off while an organization is being deleted
    private static final String[] KNOWN_FILTER_NAMES;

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
}
