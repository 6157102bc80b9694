/*
 * Reads and writes Application rows one organization at a time. It uses HQL for entity queries and
 * native SQL where the code needs UUID casts, counts or columns of related tables. Many lookups
 * exclude applications whose builtIn flag is true; the name-uniqueness check, the any-UUID lookup,
 * the integration-username check and the id-based methods do not. Display order comes from
 * order_num, which updateApplicationOrder rewrites from list positions, and then from the
 * upper-cased name. The class keeps no state of its own, and every method works in the session
 * from the inherited getSession.
 */
package com.quabelor.reb.services.application;

import com.mitebex.apex.dao.hibernate.GenericDAOImpl;
import com.mitebex.apex.database.HibernateCastUtil;
import com.quabelor.reb.client.application.Application;
import com.quabelor.reb.client.application.ApplicationType;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.hibernate.Query;
import org.hibernate.SQLQuery;
import org.hibernate.Session;

public class ApplicationDAO extends GenericDAOImpl
{
    /**
     * Lists only the organization's non-built-in applications, ordered by order_num and then by
     * name ignoring case.
     */
    private final static String HSQL_GET_APPLICATIONS_BY_ORGID = 
                                       "FROM " + Application.class.getName() + " application "+
                                       "WHERE application.orgId = :orgId AND (application.builtIn = false) "+
                                       "ORDER BY order_num ASC, UPPER(application.name) ASC";

    /**
     * The name comparison ignores case on both sides, so "Sales" and "sales" count as the same
     * name.
     */
    private static final String HSQL_GET_APPLICATION_BY_NAME_AND_ORGID =
                                       "FROM  Application application " +
                                               "WHERE lower(application.name) = lower(:name) " +
                                               "AND application.orgId = :orgId " +
                                               "AND (application.builtIn = false)";

    /**
     * Within equal order_num, newer applications by when_created come first, then names in
     * upper-case order.
     */
    private final static String HSQL_GET_APPLICATION_BY_TYPE_AND_ORGID =
                                       "FROM  Application application " +
                                               "WHERE application.type = :type " +
                                               "AND application.orgId = :orgId " +
                                               "AND (application.builtIn = false)" +
                                               "ORDER BY order_num ASC, when_created DESC, UPPER(application.name) ASC";

    /**
     * Works like the type query but also requires is_active to be 'Y'.
     */
    private static final String HSQL_GET_ACTIVE_APPLICATION_BY_TYPE_AND_ORGID =
                                       "FROM  Application application " +
                                               "WHERE application.type = :type " +
                                               "AND application.orgId = :orgId " +
                                               "AND is_active = 'Y' " +
                                               "AND (application.builtIn = false) " +
                                               "ORDER BY order_num ASC, UPPER(application.name) ASC";

    /**
     * Finds another application of the organization with the same name ignoring case. There is no
     * builtIn filter, so built-in applications count as clashes too.
     */
    private static final String HSQL_GET_APPLICATION_BY_NAME_AND_ORGID_EXCLUDING_CURRENT = 
                                       "FROM  Application application " +
                                               "WHERE lower(application.name) = lower(:name) " +
                                               "AND application.orgId = :orgId " +
                                               "AND application.id <>:applicationId";

    private static final String HSQL_GET_ACTIVE_USER_APPLICATION_BY_ORG_ID =
                                       "FROM  Application application " +
                                               "WHERE is_active='Y' and org_id=:companyId " +
                                               "AND type = 'USER' " +
                                               "AND (builtIn = false) " +
                                               "ORDER BY order_num ASC, UPPER(application.name) ASC";

    /**
     * Selects the REST panels (isREST 'Y') of the given application when its organization has no
     * hostname prefix.
     */
    private static final String HQL_CHECK_DEPLOYED_FORMS_WITH_EMPTY_HOSTNAMEPREFIX = 
                                       "select panel.id " +
                                               "from MessagePanel panel, Application app, Organization org " +
                                               "where panel.applicationId = app.id " +
                                               "and app.orgId = org.id " +
                                               "and org.hostnamePrefix is null " +
                                               "and panel.isREST = 'Y' " +
                                               "and app.id = :appId";

    /**
     * Because of the orgId condition, an id that belongs to another organization updates no row.
     */
    private static final String HQL_UPDATE_APPLICATION_ORDER = 
                                       " UPDATE Application application \n" +
                                       "SET application.order = :order \n" +
                                       "WHERE application.id = :appId \n" +
                                       "AND application.orgId = :orgId";

    /**
     * Integration usernames are compared ignoring case within one organization.
     */
    private static final String HQL_GET_APPLICATION_BY_INTEGRATION_USERNAME = 
                                       " from Application application "+
                                               "where lower(application.integrationUsername) = lower(:integrationUsername) "+
                                               "and application.orgId = :orgId ";

    private final static String GET_SUBSCRIPTION_DOMAINS_BY_APPLICATION_ID_CLAUSE = 
                                       " FROM SUB_DMN sd WHERE sd.APPLICATION_ID = :applicationId AND sd.DELETED_ID = -1";

    /**
     * Native SQL, limited to rows whose DELETED_ID is -1.
     */
    private static final String SQL_GET_SUBSCRIPTION_DOMAIN_IDS_BY_APPLICATION_ID = 
                                       "SELECT sd.SUB_DMN_ID FROM SUB_DMN sd WHERE sd.APPLICATION_ID = :applicationId AND sd.DELETED_ID = -1";

    /**
     * The UUID string is cast to a UUID inside the database so it can be compared with the uuid
     * column. The three variants differ only in their built_in filter.
     */
    private static final String SQL_GET_APPLICATION_ID_BY_UUID =
                                       "select application_id from application where org_id = :orgId and uuid = CAST(:uuid AS UUID) and (built_in = false)";

    private static final String SQL_GET_BUILT_IN_APPLICATION_ID_BY_UUID =
                                       "select application_id from application where org_id = :orgId and uuid = CAST(:uuid AS UUID) and (built_in = true)";
    
    private static final String SQL_GET_ALL_APPLICATION_ID_BY_UUID =
                                       "select application_id from application where org_id = :orgId and uuid = CAST(:uuid AS UUID)";
    
    /**
     * Casts the uuid back to text so the driver returns a String.
     */
    private static final String SQL_GET_APPLICATION_UUID_BY_ID = 
                                       "select CAST(uuid AS TEXT) from application where org_id = :orgId and application_id = :id and (built_in = false)";

    private static final String SQL_GET_SCHEDULED_MESSAGE_NAMES_BY_APPLICATION_ID = 
                                       "SELECT et.name FROM EVS_TML et WHERE et.application_id = :applicationId ORDER BY UPPER(et.NAME)";

    private static final String SQL_GET_SUBSCRIPTION_DOMAIN_NAMES_BY_APPLICATION_ID = 
                                       "SELECT sd.NAME FROM SUB_DMN sd WHERE sd.APPLICATION_ID = :applicationId AND sd.DELETED_ID = -1 ORDER BY UPPER(sd.NAME)";

    /**
     * Joins the application to its organization and returns the prefix in lower case, or no row
     * when the application id matches nothing.
     */
    private static final String HQL_GET_HOSTNAME_PREFIX =
                                       " select lower(org.hostnamePrefix) "+
                                               "from com.mitebex.apex.model.location.Organization org, "+
                                               "Application app where app.orgId = org.id and app.id = :appId";

    private static final String SQL_GET_USER_APPLICATION_COUNT_BY_ORGID =
                                       "select count(application_id) from application where org_id = :orgId and type = 'USER' and (built_in = false)";
    
    /**
     * Session get returns null when no row has this id.
     */
    public Application getById(long applicationId)
    {
        return (Application) getSession().get(Application.class, Long.valueOf(applicationId));
    }

    public void delete(Application application)
    {
        getSession().delete(application);
    }

    /**
     * Loads the application first, so a missing id is a no-op rather than an error.
     */
    public void deleteById(long applicationId)
    {
        Application application = getById(applicationId);

        if (application != null)
        {
            getSession().delete(application);
        }
    }

    public void saveOrUpdate(Application application)
    {
        getSession().saveOrUpdate(application);
    }

    @SuppressWarnings("unchecked")
    public List<Application> retrieveApplications(Long orgId)
    {
        Query query = getSession().createQuery(HSQL_GET_APPLICATIONS_BY_ORGID).setParameter("orgId", orgId);
        return HibernateCastUtil.<Application> list(query);
    }

    /**
     * returns a count of the number of non-builtin user applications for the
     * company identified by the given company id
     */
    public int retrieveApplicationCount(Long orgId)
    {
        // Fetch size and max results of one suit a single-row aggregate; the code reads the native
        // count as a BigInteger.
        Query query = getSession().createSQLQuery(SQL_GET_USER_APPLICATION_COUNT_BY_ORGID)
                                  .setParameter("orgId", orgId)
                                  .setFetchSize(1)
                                  .setMaxResults(1);

        List<BigInteger> results = HibernateCastUtil.<BigInteger>list(query);

        // A null or empty result list yields 0.
        return (results != null && !results.isEmpty()) ? results.get(0).intValue() : 0;
    }
    
    @SuppressWarnings("unchecked")
    public List<Application> retrieveForMessagePanelList(long companyId)
    {
        Query q = getSession().createQuery(HSQL_GET_ACTIVE_USER_APPLICATION_BY_ORG_ID);
        q.setParameter("companyId", companyId);
        return HibernateCastUtil.<Application> list(q);
    }

    /**
     * The name is matched ignoring case among the organization's non-built-in applications.
     */
    public Application retrieveApplicationByName(String name, Long orgId)
    {
        return (Application)findFirstBy(HSQL_GET_APPLICATION_BY_NAME_AND_ORGID, "name", name, "orgId", orgId);
    }

    /**
     * Expects at most one matching row, since uniqueResult throws on several. The native query
     * returns the id as a BigDecimal, which is narrowed to long.
     */
    public Long retrieveApplicationIdByUuid(String uuid, Long orgId)
    {
        Query q = getSession().createSQLQuery(SQL_GET_APPLICATION_ID_BY_UUID)
                              .setParameter("orgId", orgId)
                              .setParameter("uuid", uuid);

        return ((BigDecimal) q.uniqueResult()).longValue();
    }

    /**
     * The same lookup, restricted to built-in applications.
     */
    public Long retrieveBuiltInApplicationIdByUuid(String uuid, Long orgId)
    {
        Query q = getSession().createSQLQuery(SQL_GET_BUILT_IN_APPLICATION_ID_BY_UUID)
                              .setParameter("orgId", orgId)
                              .setParameter("uuid", uuid);

        return ((BigDecimal) q.uniqueResult()).longValue();
    }

    /**
     * The same lookup with no built_in filter, so built-in and ordinary applications both match.
     */
    public Long retrieveAllApplicationIdByUuid(String uuid, Long orgId)
    {
        Query q = getSession().createSQLQuery(SQL_GET_ALL_APPLICATION_ID_BY_UUID)
                .setParameter("orgId", orgId)
                .setParameter("uuid", uuid);

        return ((BigDecimal) q.uniqueResult()).longValue();
    }

    
    /**
     * Returns the UUID in text form for a non-built-in application.
     */
    public String retrieveApplicationUUIDById(Long id, Long orgId)
    {
        Query q = getSession().createSQLQuery(SQL_GET_APPLICATION_UUID_BY_ID)
                              .setParameter("orgId", orgId)
                              .setParameter("id", id);

        return (String) q.uniqueResult();
    }
    
    @SuppressWarnings("unchecked")
    public List<Application> retrieveApplicationsByType(ApplicationType type, Long orgId)
    {
        Query q = getSession().createQuery(HSQL_GET_APPLICATION_BY_TYPE_AND_ORGID)
                              .setParameter("type", type)
                              .setParameter("orgId", orgId);

        return HibernateCastUtil.<Application> list(q);
    }

    @SuppressWarnings("unchecked")
    public List<Application> retrieveActiveApplicationsByType(ApplicationType type, Long orgId)
    {
        Query q = getSession().createQuery(HSQL_GET_ACTIVE_APPLICATION_BY_TYPE_AND_ORGID)
                              .setParameter("type", type)
                              .setParameter("orgId", orgId);
        return HibernateCastUtil.<Application> list(q);
    }

    /**
     * Returns true when no other application in the organization has this name ignoring case. The
     * iterator is only asked whether a first element exists.
     */
    @SuppressWarnings("unchecked")
    public boolean isApplicationNameUnique(Application app)
    {
        boolean unique = true;
        Query q = getSession().createQuery(HSQL_GET_APPLICATION_BY_NAME_AND_ORGID_EXCLUDING_CURRENT)
                              .setParameter("name", app.getName())
                              .setParameter("orgId", app.getOrgId())
                              .setParameter("applicationId", app.getId());
        Iterator<Application> iterator = q.iterate();
        if(iterator.hasNext())
        {
            unique = false;
        }

        return unique;
    }

    /**
     * Rewrites order_num from list position: ids [42, 7, 19] get 0, 1 and 2. Ids left out of the
     * list keep their old value. Each id runs as a separate bulk update, which goes straight to
     * the database and does not change Application objects already loaded in this session.
     */
    @SuppressWarnings("unchecked")
    public void updateApplicationOrder(List<Long> applicationIds, long orgId)
    {
        Session session = getSession();
        long order = 0;

        for (Long appId : applicationIds)
        {
            Query q = session.createQuery(HQL_UPDATE_APPLICATION_ORDER);
            q.setParameter("appId", appId);
            q.setParameter("orgId", orgId);
            q.setParameter("order", order);

            q.executeUpdate();

            order++;
        }
    }

    /**
     * Returns true when the application has at least one REST panel while its organization's
     * hostname prefix is null.
     */
    @SuppressWarnings("unchecked")
    public boolean checkDeployedFormsWithEmptyHostnamePrefix(long applicationId)
    {
        Query q = getSession().createQuery(HQL_CHECK_DEPLOYED_FORMS_WITH_EMPTY_HOSTNAMEPREFIX)
                              .setParameter("appId", applicationId);
        return q.iterate().hasNext();
    }

    /**
     * Returns names from the application's EVS_TML rows, sorted by upper-cased name.
     */
    public List<String> getScheduledMessageNamesByApplicationId(long applicationId)
    {
        SQLQuery q = getSession().createSQLQuery(SQL_GET_SCHEDULED_MESSAGE_NAMES_BY_APPLICATION_ID);
        q.setParameter("applicationId", applicationId);
        return HibernateCastUtil.<String>list(q);
    }

    /**
     * Returns the names of the application's subscription domains whose DELETED_ID is -1, sorted
     * by upper-cased name.
     */
    public List<String> getSubscriptionDomainNamesByApplicationId(long applicationId)
    {
        SQLQuery q = getSession().createSQLQuery(SQL_GET_SUBSCRIPTION_DOMAIN_NAMES_BY_APPLICATION_ID);
        q.setParameter("applicationId", applicationId);
        return HibernateCastUtil.<String>list(q);
    }

    /**
     * The native query may return any Number subtype, so each value is converted through longValue
     * into a Long.
     */
    @SuppressWarnings("unchecked")
    public List<Long> getSubscriptionDomainIdsByApplicationId(long applicationId)
    {
        List<Long> subscriptionDomainIds = new ArrayList<Long>();
        
        SQLQuery q = getSession().createSQLQuery(SQL_GET_SUBSCRIPTION_DOMAIN_IDS_BY_APPLICATION_ID);
        q.setParameter("applicationId", applicationId);
        
        List<Number> result = HibernateCastUtil.<Number>list(q);
        for (Number n:result)
        {
            subscriptionDomainIds.add(Long.valueOf(n.longValue()));
        }
        
        return subscriptionDomainIds;
    }

    /**
     * Returns the lower-cased hostname prefix of the application's organization.
     */
    public String getHostnamePrefix(long applicationId)
    {
        Query query = getSession().createQuery(HQL_GET_HOSTNAME_PREFIX)
                                  .setParameter("appId", applicationId);
        return HibernateCastUtil.<String>iterateFirst(query, "");
    }

    /**
     * Returns true only when no application of the organization uses this integration username,
     * ignoring case. No application is excluded, so the one already holding the username also
     * makes it false.
     */
    @SuppressWarnings("unchecked")
    public boolean isApplicationIntegrationUsernameUnique(Long orgId, String integrationUsername)
    {
        Query query = getSession().createQuery(HQL_GET_APPLICATION_BY_INTEGRATION_USERNAME)
                                  .setParameter("integrationUsername", integrationUsername)
                                  .setParameter("orgId", orgId);

        return query.iterate().hasNext() ? false : true;
    }
}
