/*
 * Acts as the service layer for integration agents, integration services, their access-control
 * record and the per-organization agent secret, mostly by forwarding each call to one of the DAOs
 * set through the setters. Each DAO, and the license service, must be set before the methods that
 * read it run, since none is checked for null. Beyond forwarding, a few methods parse string ids
 * into Long values, sort results with the model comparators, resolve a domain name to an
 * EventDomain through the subscription DAO before looking up a service, create the agent secret on
 * first request, and test the installed licenses.
 */
package com.mitebex.apex.services;

import com.mitebex.apex.dao.IntegrationAgentDAO;
import com.mitebex.apex.dao.IntegrationServiceDAO;
import com.mitebex.apex.dao.OauthCredentialsDAO;
import com.mitebex.apex.dao.PersonDAO;
import com.mitebex.apex.dao.SubscriptionDAO;
import com.mitebex.apex.licensing.LicensedComponent;
import com.mitebex.apex.model.EventDomain;
import com.mitebex.apex.model.Person;
import com.mitebex.apex.model.agent.integration.IntegrationAgent;
import com.mitebex.apex.model.agent.integration.IntegrationAgentAccessControl;
import com.mitebex.apex.model.agent.integration.IntegrationAgentImpl;
import com.mitebex.apex.model.agent.integration.IntegrationAgentStatus;
import com.mitebex.apex.model.agent.integration.IntegrationService;
import com.mitebex.apex.model.agent.integration.IntegrationServiceImpl;
import com.mitebex.apex.model.location.Organization;
import com.mitebex.apex.services.view.LicenseService;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.RandomStringUtils;

public class IntegrationManagementServiceImpl implements IntegrationManagementService {
    /**
     * Length of the generated agent secret: 48 characters, each an ASCII letter or digit, as
     * produced by the RandomStringUtils call in getIntegrationAgentSecret.
     */
    private static final int IAV6_TOKEN_SECRET_LENGTH = 48;

    /**
     * Collaborators are assigned only through the setters; nothing sets them in a constructor, so
     * each stays null until its setter is called.
     */
    private IntegrationAgentDAO integrationAgentDAO;
    private IntegrationServiceDAO integrationServiceDAO;
    private PersonDAO personDAO;
    private SubscriptionDAO subscriptionDAO;
    private OauthCredentialsDAO oauthCredentialsDAO;
    /**
     * Written only by setLicenseService and read only by hasValidMobileGatewayLicensing; it has no
     * getter.
     */
    private LicenseService licenseService;

    public PersonDAO getPersonDAO() {
        return this.personDAO;
    }

    public void setPersonDAO(PersonDAO personDAO) {
        this.personDAO = personDAO;
    }

    public IntegrationAgentDAO getIntegrationAgentDAO() {
        return this.integrationAgentDAO;
    }

    public void setIntegrationAgentDAO(IntegrationAgentDAO integrationAgentDAO) {
        this.integrationAgentDAO = integrationAgentDAO;
    }

    public IntegrationServiceDAO getIntegrationServiceDAO() {
        return this.integrationServiceDAO;
    }

    public void setIntegrationServiceDAO(IntegrationServiceDAO integrationServiceDAO) {
        this.integrationServiceDAO = integrationServiceDAO;
    }

    public OauthCredentialsDAO getOauthCredentialsDAO() {
        return this.oauthCredentialsDAO;
    }

    public void setOauthCredentialsDAO(OauthCredentialsDAO oauthCredentialsDAO) {
        this.oauthCredentialsDAO = oauthCredentialsDAO;
    }

    @Override
    public void updateRegistration(String name, String url) {
    	getIntegrationAgentDAO().updateRegistration(name, url);
    }

    @Override
    public IntegrationAgent getIntegrationAgent(String externalIdentifier) {
        return getIntegrationAgentDAO().get(externalIdentifier);
    }

    @Override
    public void saveOrUpdateIntegrationAgent(IntegrationAgent integrationAgent) {
        getIntegrationAgentDAO().saveOrUpdate(integrationAgent);
    }

    @Override
    public void deleteIntegrationAgents(Collection<String> integrationAgentIds) {
        // An empty collection returns here, so the DAO receives no delete call.
        if (integrationAgentIds.size() == 0) {
            return;
        }

        // All ids are parsed before anything is deleted, so a non-numeric entry such as "abc"
        // throws NumberFormatException and nothing is removed; "12" and "40" become 12L and 40L.
        List<Long> ids = new ArrayList<>();
        for (String id : integrationAgentIds) {
            ids.add(Long.parseLong(id));
        }

        getIntegrationAgentDAO().deleteAll(ids);
    }

    @Override
    public List<IntegrationAgent> getAllIntegrationAgentsForCompany(String companyName) {
        return getIntegrationAgentDAO().getAllForCompany(companyName);
    }

    @Override
    public List<IntegrationAgent> getAllIntegrationAgents() {
        return getIntegrationAgentDAO().getAll();
    }

    @Override
    public List<IntegrationAgent> getIntegrationAgents(long orgId, List<IntegrationAgentStatus> status) {
        return getIntegrationAgentDAO().getIntegrationAgents(orgId, status);
    }

    @Override
    public void updateIntegrationAgentFriendlyName(long agentId, String friendlyName) {
        getIntegrationAgentDAO().updateIntegrationAgentFriendlyName(agentId, friendlyName);
    }

    @Override
    public List<String> getAllIntegrationAgentIds() {
        return getIntegrationAgentDAO().getAllIds();
    }

    @Override
    public IntegrationService getIntegrationService(String integrationId) {
        // The string id must be a decimal long: "17" looks up service 17, while null or "x17"
        // throws NumberFormatException.
        Long id = Long.parseLong(integrationId);
        return getIntegrationServiceDAO().get(id);
    }

    @Override
    public IntegrationService getIntegrationService(String name, EventDomain domain) {
        return getIntegrationServiceDAO().get(name, domain);
    }

    @Override
    public IntegrationService getIntegrationService(String companyName, String name, String domain) {
        return getIntegrationServiceDAO().get(companyName, name, domain);
    }

    @Override
    public IntegrationService getIntegrationService(String name, String domain, Long orgId) {
        // The domain is known only by name here, so it is first resolved within the given
        // organization, and the service is then looked up by name within that EventDomain.
        EventDomain eventDomain = getSubscriptionDAO().getEventDomainByName(domain, orgId);
        return getIntegrationServiceDAO().get(name, eventDomain);
    }

    @Override
    public IntegrationService getIntegrationService(String name, String domain, Person mobileUser) {
        // The person's organization supplies the scope for resolving the domain name, so the
        // person and its organization must be non-null.
        return getIntegrationService(name, domain, mobileUser.getOrganization().getId());
    }

    @Override
    public List<IntegrationService> getIntegrationServices() {
        return getIntegrationServiceDAO().getIntegrationServices();
    }

    @Override
    public List<IntegrationService> getIntegrationServices(Organization org) {
        return getIntegrationServiceDAO().getIntegrationServices(org);
    }

    @Override
    public List<IntegrationService> getIntegrationServicesForDomain(EventDomain domain) {
        // The list from the DAO is sorted in place with the default comparator and returned
        // already ordered.
        List<IntegrationService> result = getIntegrationServiceDAO().getIntegrationServicesForDomain(domain);
        Collections.sort(result, IntegrationServiceImpl.getDefaultComparator());
        return result;
    }

    @Override
    public void saveOrUpdateIntegrationService(IntegrationService integrationService) {
        getIntegrationServiceDAO().saveOrUpdate(integrationService);
    }

    @Override
    public void deleteIntegrationServices(Collection<String> integrationServiceIds, long orgId) {
        // Unlike deleteIntegrationAgents, an empty collection is still passed on as an empty list,
        // and the orgId is handed to the DAO together with the parsed ids.
        List<Long> ids = new ArrayList<>();
        for (String id : integrationServiceIds) {
            ids.add(Long.parseLong(id));
        }

        getIntegrationServiceDAO().deleteAll(ids, orgId);
    }

    @Override
    public boolean isIntegrationServiceNameUnique(String name, Long integrationServiceId, Long eventDomainId) {
        return getIntegrationServiceDAO().isIntegrationServiceNameUnique(name, integrationServiceId, eventDomainId);
    }

    @Override
    public IntegrationAgentAccessControl getIntegrationAgentAcssCtrl(long id) {
        return getIntegrationAgentDAO().getIntegrationAgentAcssCtrl(id);
    }

    @Override
    public IntegrationAgentAccessControl getIntegrationAgentAcssCtrl() {
        return getIntegrationAgentDAO().getIntegrationAgentAcssCtrl();
    }

    @Override
    public void saveOrUpdateIntegrationAgentAcssCtrl(IntegrationAgentAccessControl integrationAgentAcssCtrl) {
        getIntegrationAgentDAO().saveOrUpdateIntegrationAgentAcssCtrl(integrationAgentAcssCtrl);
    }

    @Override
    public List<IntegrationService> getIntegrationServicesForAgent(IntegrationAgent agent) {
        // The agent's services are copied into a new list before sorting with the report
        // comparator, so the agent's own collection keeps its order.
        List<IntegrationService> result = new ArrayList<>(agent.getServices());
        Collections.sort(result, IntegrationServiceImpl.getReportComparator());
        return result;
    }

    @Override
    public List<IntegrationAgent> getIntegrationAgentsForService(IntegrationService integrationService) {
        // Uses the same copy-then-sort approach as for an agent's services, here with the agent
        // default comparator.
        List<IntegrationAgent> result = new ArrayList<>(integrationService.getAgents());
        Collections.sort(result, IntegrationAgentImpl.getDefaultComparator());
        return result;
    }

    @Override
    public int getInjectionsInWindow(Organization org) {
        // Reads the allowed count for the organization from the agent DAO; saveInjectionCount
        // records counts through the same DAO.
        return integrationAgentDAO.getAllowedInjectionsInWindow(org);
    }

    @Override
    public void saveInjectionCount(Organization org, int count) {
        integrationAgentDAO.recordInjectionCount(org, count);
    }

    @Override
    public void updateServices(IntegrationAgent integrationAgent, Set<IntegrationService> newServices) {
        integrationAgentDAO.updateServices(integrationAgent, newServices);
    }

    public SubscriptionDAO getSubscriptionDAO() {
        return this.subscriptionDAO;
    }

    public void setSubscriptionDAO(SubscriptionDAO subscriptionDAO) {
        this.subscriptionDAO = subscriptionDAO;
    }

    @Override
    public String getIntegrationAgentSecret(Long orgId) {
        // Reads the organization's stored secret; when none exists yet, it generates a
        // 48-character letters-and-digits string from a SecureRandom, stores it, and reads it
        // back.
        String secret = oauthCredentialsDAO.getIntegrationAgentSecret(orgId);
        if (secret == null) {
            oauthCredentialsDAO.createIntegrationAgentSecret(orgId,
                    RandomStringUtils.random(IAV6_TOKEN_SECRET_LENGTH, 0, 0, true, true, null, new SecureRandom()));
            // Returns the value read back from the store rather than the generated string, so the
            // caller gets what the DAO persisted.
            secret = oauthCredentialsDAO.getIntegrationAgentSecret(orgId);
        }
        return secret;
    }

    /**
     * Mobile Gateway may be used only while its licence is installed.
     */
    @Override
    public boolean hasValidMobileGatewayLicensing() {
        // Fetches the full set of licensed components on each call and tests it for the mobile
        // gateway entry; nothing is cached here.
        return licenseService.getAllLicensedComponents().contains(LicensedComponent.HAS_MOBILE_GATEWAY);
    }

    public void setLicenseService(LicenseService licenseService) {
        this.licenseService = licenseService;
    }
}
