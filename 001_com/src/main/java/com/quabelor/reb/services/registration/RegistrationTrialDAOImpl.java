/*
 * Hibernate implementation of RegistrationTrialDAO that runs HQL through the session inherited
 * from GenericDAOImpl. Single-row lookups cap results at one and return null when nothing matches;
 * list lookups return every match. The three status lookups share one query that takes a status
 * list, and the deletes are bulk HQL statements run with executeUpdate.
 */
package com.quabelor.reb.services.registration;

import com.google.common.collect.ImmutableList;
import com.mitebex.apex.dao.hibernate.GenericDAOImpl;
import com.mitebex.apex.database.HibernateCastUtil;
import com.mitebex.apex.model.location.Organization;
import com.mitebex.apex.model.location.OrganizationStatus;
import com.mitebex.foundation.utility.StringUtility;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.hibernate.Query;

public class RegistrationTrialDAOImpl extends GenericDAOImpl implements RegistrationTrialDAO {

    private static final String QUERY_GET_ALL_REGISTRATION_TRIAL = "from RegistrationTrial";
    /**
     * Shared by getAllActive, getAllTerminated and getAllByOrgStatus; only the bound status list
     * differs.
     */
    private static final String QUERY_GET_ALL_REGISTRATION_TRIAL_BY_ORG_STATUSES = "from RegistrationTrial where organization.status in (:statuses)";
    private static final String QUERY_REGISTRATION_TRIAL_BY_EMAIL_ADDRESS = "from RegistrationTrial where emailAddress = :emailAddress";
    private static final String QUERY_REGISTRATION_TRIAL_BY_ORGANIZATION = "from RegistrationTrial where organization.id = :organizationId";
    /**
     * Lowers both sides, so the prefix match ignores case.
     */
    private static final String QUERY_REGISTRATION_TRIAL_BY_ORGANIZATIONNAME = "from RegistrationTrial where lower(hostnamePrefix) = lower(:hostnamePrefix)";

    /**
     * Bulk deletes go straight to the database through executeUpdate, so trials already loaded in
     * the current session stay there unchanged.
     */
    public static final String DELETE_EXPIRED_REGISTRATIONS_BY_HOSTNAME_PREFIX = "delete from RegistrationTrial where stage = :stage and lower(hostname_prefix) = lower(:hostnamePrefix)";
    public static final String DELETE_REGISTRATION_BY_HOSTNAME_PREFIX = "delete from RegistrationTrial where lower(hostname_prefix) = lower(:hostnamePrefix)";
    /**
     * Unlike the prefix queries, this compares the email without lower().
     */
    public static final String DELETE_EXPIRED_REGISTRATIONS_BY_EMAIL = "delete from RegistrationTrial where stage = :stage and email_address = :email_address";

    @Override
    public void create(RegistrationTrial registrationTrial) {
        // save makes the new trial persistent in the current session.
        getSession().save(registrationTrial);
    }

    @Override
    public void update(RegistrationTrial registrationTrial) {
        // update attaches a detached trial to the session so its state is written on flush.
        // Hibernate rejects the call if the session already holds another instance with the same
        // id.
        getSession().update(registrationTrial);
    }

    @Override
    public List<RegistrationTrial> getAll() {
        Query query = getSession().createQuery(QUERY_GET_ALL_REGISTRATION_TRIAL);

        return HibernateCastUtil.list(query);
    }

    @Override
    public RegistrationTrial findByEmailAddress(String emailAddress) {
        // The query has no ordering, so if several trials share the address, the database decides
        // which one comes back. listFirst returns the null default when none match.
        Query query = getSession().createQuery(QUERY_REGISTRATION_TRIAL_BY_EMAIL_ADDRESS)
                .setParameter("emailAddress", emailAddress)
                .setFetchSize(1)
                .setMaxResults(1);
        return HibernateCastUtil.listFirst(query, null);
    }

    @Override
    public RegistrationTrial findByOrganizationId(Long organizationId) {
        // A null, zero or negative id returns null without querying.
        if(organizationId != null && organizationId > 0) {
            Query query = getSession().createQuery(QUERY_REGISTRATION_TRIAL_BY_ORGANIZATION)
                    .setParameter("organizationId", organizationId)
                    .setFetchSize(1)
                    .setMaxResults(1);
            return HibernateCastUtil.listFirst(query, null);
        }

        return null;
    }

    @Override
    public List<RegistrationTrial> findByOrganizationName(String hostnamePrefix) {
        // When StringUtility reports the prefix empty, an empty immutable list is returned without
        // querying.
        if(!StringUtility.isEmptyString(hostnamePrefix)) {
            Query query = getSession().createQuery(QUERY_REGISTRATION_TRIAL_BY_ORGANIZATIONNAME)
                    .setParameter("hostnamePrefix", hostnamePrefix);
            return HibernateCastUtil.list(query);
        }

        return Collections.emptyList();
    }

    @Override
    public RegistrationTrial findByOrganization(Organization organization) {
        // Binds the organization entity itself, so Hibernate matches on its identifier. Unlike
        // findByOrganizationId, the argument is not checked before querying.
        String hql = "from RegistrationTrial rt where rt.organization = :org";

        Query query = getSession().createQuery(hql)
                .setParameter("org", organization)
                .setFetchSize(1)
                .setMaxResults(1);

        return HibernateCastUtil.listFirst(query, null);
    }

    @Override
    public List<RegistrationTrial> getAllActive() {
        Query query = getSession()
                .createQuery(QUERY_GET_ALL_REGISTRATION_TRIAL_BY_ORG_STATUSES)
                .setParameterList("statuses", ImmutableList.of(OrganizationStatus.ACTIVE));
        return HibernateCastUtil.list(query);
    }

    @Override
    public List<RegistrationTrial> getAllTerminated() {
        Query query =getSession()
                .createQuery(QUERY_GET_ALL_REGISTRATION_TRIAL_BY_ORG_STATUSES)
                .setParameterList("statuses", ImmutableList.of(OrganizationStatus.TERMINATED));
        return HibernateCastUtil.list(query);
    }

    @Override
    public List<RegistrationTrial> getAllByOrgStatus(Collection<OrganizationStatus> statuses) {
        Query query = getSession()
                .createQuery(QUERY_GET_ALL_REGISTRATION_TRIAL_BY_ORG_STATUSES)
                .setParameterList("statuses", statuses);
        return HibernateCastUtil.list(query);
    }

    @Override
    public void deleteExpiredRegistrationsByHostnamePrefix(String hostnamePrefix) {
        getSession()
                .createQuery(DELETE_EXPIRED_REGISTRATIONS_BY_HOSTNAME_PREFIX)
                .setParameter("stage", RegistrationTrialStage.TRIAL_EXPIRED_DELETE)
                .setParameter("hostnamePrefix", hostnamePrefix)
                .executeUpdate();
    }

    @Override
    public void deleteRegistrationTrialByHostnamePrefix(String hostnamePrefix) {
        // Removes every trial with this prefix, whatever its stage.
        getSession()
                .createQuery(DELETE_REGISTRATION_BY_HOSTNAME_PREFIX)
                .setParameter("hostnamePrefix", hostnamePrefix)
                .executeUpdate();
    }

    @Override
    public void deleteExpiredRegistrationsByEmail(String email) {
        getSession()
                .createQuery(DELETE_EXPIRED_REGISTRATIONS_BY_EMAIL)
                .setParameter("stage", RegistrationTrialStage.TRIAL_EXPIRED_DELETE)
                .setParameter("email_address", email)
                .executeUpdate();
    }
}
