/*
 * Looks up, counts and deletes integration services, each of which belongs to an event domain that
 * belongs to an organization. Most loaders select the service together with getutcdate() and pass
 * that database time to setCurrentTimestamp(..., true) before returning, the same pattern the
 * agent DAO uses. Name lookups compare lowercased values on both sides, so names match regardless
 * of case. Deletion is a native SQL statement limited to one organization. The uniqueness check
 * and the count are the only queries that return results without a timestamp.
 */
package com.mitebex.apex.dao.hibernate;

import com.mitebex.apex.dao.IntegrationServiceDAO;
import com.mitebex.apex.database.HibernateCastUtil;
import com.mitebex.apex.model.EventDomain;
import com.mitebex.apex.model.agent.integration.IntegrationService;
import com.mitebex.apex.model.location.Organization;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.hibernate.Query;

public class IntegrationServiceDAOImpl extends GenericDAOImpl implements IntegrationServiceDAO {

    private static final String QUERY_INTEGRATION_SERVICES =
            "select integrationService, getutcdate() " + " from com.mitebex.apex.model.agent.integration.IntegrationServiceImpl integrationService";

    private static final String QUERY_INTEGRATION_SERVICES_BY_ORGANIZATION =
            "select integrationService, getutcdate() " + " from com.mitebex.apex.model.agent.integration.IntegrationServiceImpl integrationService "
                    + " where integrationService.eventDomain.organization = :org";

    /**
     * The service name is compared case-insensitively, while the domain must be the same entity
     * passed in.
     */
    private static final String QUERY_INTEGRATION_SERVICE_BY_NAME_AND_DOMAIN =
            "select integrationService, getutcdate() " + " from com.mitebex.apex.model.agent.integration.IntegrationServiceImpl integrationService "
                    + " where lower(name) = lower(:name) "
                    + " and eventDomain = :domain ";

    /**
     * Service, domain and company names are all lowercased on both sides, so a service can be
     * found from plain strings without loading the domain or organization first.
     */
    private static final String QUERY_INTEGRATION_SERVICE_BY_NAME_AND_DOMAIN_NAME =
            "select integrationService, getutcdate() " + " from com.mitebex.apex.model.agent.integration.IntegrationServiceImpl integrationService "
                    + " where lower(name) = lower(:name) "
                    + " and lower(eventDomain.name) = lower(:domain) "
                    + " and lower(eventDomain.organization.name) = lower(:companyName) ";

    /**
     * Finds another service in the same domain with the same name ignoring case, skipping the row
     * whose id is given, so a service being edited does not clash with itself.
     */
    private static final String QUERY_INTEGRATION_SERVICE_BY_NAME_AND_DOMAIN_EXCLUDING_ID =
            "select integrationService " + " from com.mitebex.apex.model.agent.integration.IntegrationServiceImpl integrationService "
                    + " where lower(name) = lower(:name) "
                    + " and eventDomain.id = :domainId "
                    + " and id != :id ";

    private static final String QUERY_INTEGRATION_SERVICE_BY_DOMAIN = "select integrationService, getutcdate() "
            + " from com.mitebex.apex.model.agent.integration.IntegrationServiceImpl integrationService " + " where eventDomain = :domain ";

    private static final String QUERY_INTEGRATION_SERVICE_BY_ID = "select integrationService, getutcdate() "
            + " from com.mitebex.apex.model.agent.integration.IntegrationServiceImpl integrationService " + " where id = :id ";

    /**
     * Joins each service to an Organization row through its event domain, so services whose domain
     * has no organization are not counted.
     */
    private static final String QUERY_COUNT_INTEGRATION_SERVICES =
            "select count(integrationService) " + " from com.mitebex.apex.model.location.Organization organization, com.mitebex.apex.model.agent.integration.IntegrationServiceImpl integrationService "
                    + " where integrationService.eventDomain.organization = organization";

    /**
     * Native SQL on the tables: a service row is deleted only when its id is listed and its event
     * domain belongs to orgId, so ids from another organization are left untouched.
     */
    private static final String QUERY_DELETE_ALL_IN_ORG_BY_ID = "DELETE FROM intr_svcs "
            + "WHERE EXISTS ("
            + "     SELECT 1 FROM ev_dmn"
            + "     WHERE ev_dmn.ev_dmn_id = intr_svcs.ev_dmn_id"
            + "     AND intr_svcs.intr_svc_id IN (:ids) AND ev_dmn.org_id = :orgId"
            + ")";

    @Override
    public IntegrationService get(String name, final EventDomain domain) {
        Query query = getSession().createQuery(QUERY_INTEGRATION_SERVICE_BY_NAME_AND_DOMAIN);
        query.setString("name", name);
        query.setParameter("domain", domain);
        IntegrationService integrationService = null;
        Query q = query.setFetchSize(1).setMaxResults(1);
        List<Object[]> results = HibernateCastUtil.<IntegrationService, Object[]>list(q);
        if (!results.isEmpty()) {
            integrationService = (IntegrationService) results.get(0)[0];
            Timestamp timestamp = (Timestamp) results.get(0)[1];
            integrationService.setCurrentTimestamp(timestamp, true);
        }
        return integrationService;
    }

    @Override
    public IntegrationService get(String companyName, String name, String domain) {
        Query query = getSession().createQuery(QUERY_INTEGRATION_SERVICE_BY_NAME_AND_DOMAIN_NAME);
        query.setString("name", name);
        query.setString("domain", domain);
        query.setString("companyName", companyName);
        IntegrationService integrationService = null;
        Query q = query.setFetchSize(1).setMaxResults(1);
        List<Object[]> results = HibernateCastUtil.<IntegrationService, Object[]>list(q);
        if (!results.isEmpty()) {
            integrationService = (IntegrationService) results.get(0)[0];
            Timestamp timestamp = (Timestamp) results.get(0)[1];
            integrationService.setCurrentTimestamp(timestamp, true);
        }
        return integrationService;
    }

    @Override
    public List<IntegrationService> getIntegrationServices() {
        // Passing null selects the unfiltered query in the overload below, so every organization's
        // services are returned.
        return getIntegrationServices(null);
    }

    @Override
    public List<IntegrationService> getIntegrationServices(Organization org) {
        Query query = null;
        if (org == null) {
            query = getSession().createQuery(QUERY_INTEGRATION_SERVICES);
        } else {
            query = getSession().createQuery(QUERY_INTEGRATION_SERVICES_BY_ORGANIZATION);
            query.setParameter("org", org);
        }
        List<IntegrationService> integrationServices = new ArrayList<IntegrationService>();
        List<Object[]> results = HibernateCastUtil.<IntegrationService, Object[]>list(query);
        for (Object[] result : results) {
            IntegrationService service = (IntegrationService) result[0];
            Timestamp timestamp = (Timestamp) result[1];
            service.setCurrentTimestamp(timestamp, true);
            integrationServices.add(service);
        }
        return integrationServices;
    }

    @Override
    public List<IntegrationService> getIntegrationServicesForDomain(final EventDomain domain) {
        Query query = getSession().createQuery(QUERY_INTEGRATION_SERVICE_BY_DOMAIN);
        query.setParameter("domain", domain);
        List<Object[]> results = HibernateCastUtil.<IntegrationService, Object[]>list(query);
        List<IntegrationService> integrationServices = new ArrayList<IntegrationService>();
        for (Object[] result : results) {
            IntegrationService service = (IntegrationService) result[0];
            Timestamp timestamp = (Timestamp) result[1];
            service.setCurrentTimestamp(timestamp, true);
            integrationServices.add(service);
        }
        return integrationServices;
    }

    @Override
    public IntegrationService get(Long id) {
        Query query = getSession().createQuery(QUERY_INTEGRATION_SERVICE_BY_ID);
        query.setLong("id", id.longValue());
        IntegrationService integrationService = null;
        Query q = query.setFetchSize(1).setMaxResults(1);
        List<Object[]> results = HibernateCastUtil.<IntegrationService, Object[]>list(q);
        if (!results.isEmpty()) {
            integrationService = (IntegrationService) results.get(0)[0];
            Timestamp timestamp = (Timestamp) results.get(0)[1];
            integrationService.setCurrentTimestamp(timestamp, true);
        }
        return integrationService;
    }

    @Override
    public void deleteAll(Collection<Long> ids, long orgId) {
        // A null or empty id collection returns without running the statement.
        if (ids != null && ids.size() > 0) {
            Query query = getSession().createSQLQuery(QUERY_DELETE_ALL_IN_ORG_BY_ID);
            query.setParameterList("ids", ids);
            query.setParameter("orgId", Long.valueOf(orgId));
            query.executeUpdate();
        }
    }

    /**
     * Determines if the same value for the Integration Service exists more than once, for the given object and parameters
     *
     * @return true if no duplicate entries are found, false otherwise
     */
    @Override
    public boolean isIntegrationServiceNameUnique(String name, Long integrationServiceId, Long eventDomainId) {
        // uniqueResult throws if two or more other services share the name, so the method can
        // report only zero or one clash.
        Query query = getSession().createQuery(QUERY_INTEGRATION_SERVICE_BY_NAME_AND_DOMAIN_EXCLUDING_ID);
        query.setString("name", name);
        query.setParameter("domainId", eventDomainId);
        query.setParameter("id", integrationServiceId);

        IntegrationService integrationService = (IntegrationService) query.uniqueResult();

        return integrationService == null; // no duplicate entries
    }

    @Override
    public int getNumberOfIntegrationServices() {
        Query query = getSession().createQuery(QUERY_COUNT_INTEGRATION_SERVICES);
        // The count query always yields one row, so the result is cast and narrowed to int without
        // a null check.
        return ((Long) query.uniqueResult()).intValue();
    }
}
