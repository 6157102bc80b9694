package com.mitebex.apex.dao.hibernate;

import com.mitebex.apex.access.AdministrativeGroup;
import com.mitebex.apex.dao.DynamicTeamDAO;
import com.mitebex.apex.dao.LogMessages;
import com.mitebex.apex.dao.SubscriptionDAO;
import com.mitebex.apex.database.HibernateCastUtil;
import com.mitebex.apex.exceptions.AlarmPointCouldNotSaveOrUpdateException;
import com.mitebex.apex.exceptions.AlarmPointInvalidArgumentException;
import com.mitebex.apex.exceptions.AlarmPointInvalidDataException;
import com.mitebex.apex.model.EventDomain;
import com.mitebex.apex.model.EventDomainImpl;
import com.mitebex.apex.model.GroupableRecipient;
import com.mitebex.apex.model.Person;
import com.mitebex.apex.model.Predicate;
import com.mitebex.apex.model.PredicateImpl;
import com.mitebex.apex.model.Subscription;
import com.mitebex.apex.model.SubscriptionDomain;
import com.mitebex.apex.model.SubscriptionDomainImpl;
import com.mitebex.apex.model.SubscriptionImpl;
import com.mitebex.apex.model.location.Organization;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import org.hibernate.Query;
import org.hibernate.SQLQuery;
import org.springframework.dao.DataAccessException;

public class SubscriptionDAOImpl extends GenericDAOImpl implements SubscriptionDAO {


    /**
     * Left outer joins keep permission rows that are granted to a role rather than a person. For
     * those rows the person and target columns are null.
     */
    private static final String QUERY_FIND_SUBSCRIPTION_PERMS_BY_SUB_ID = "select sp.sub_perms_id as id, sp.sub_id as subscriptionId, "
            + "sp.person_id as personId, sp.role_id as roleId, sp.is_self_subscribe as selfSubscribe, "
            + "sp.is_subscribe_others as subscribeOthers, sp.is_view_rules as viewRules, sp.is_edit_sub as editSub, "
            + "ps.first_name as personFirstName, ps.last_name as personLastName, rl.name as roleName, "
            + "rp.target_name as targetName, ps.status as personStatus "
            + " from sub_perms sp left outer join persons ps on sp.person_id = ps.person_id "
            + "left outer join recipients rp on sp.person_id = rp.recipient_id "
            + "left outer join role rl on sp.role_id = rl.role_id "
            + "where sp.sub_id = :subscriptionId";

    private static final String QUERY_FIND_SUBSCRIPTION_PERMS_BY_PERSON_SUB_IDS = "select sp.sub_perms_id as id, sp.sub_id as subscriptionId, "
            + "sp.person_id as personId, sp.role_id as roleId, sp.is_self_subscribe as selfSubscribe, "
            + "sp.is_subscribe_others as subscribeOthers, sp.is_view_rules as viewRules, sp.is_edit_sub as editSub, "
            + "ps.first_name as personFirstName, ps.last_name as personLastName, rl.name as roleName, "
            + "rp.target_name as targetName "
            + "from sub_perms sp left outer join persons ps on sp.person_id = ps.person_id "
            + "left outer join recipients rp on sp.person_id = rp.recipient_id "
            + "left outer join role rl on sp.role_id = rl.role_id"
            + "$PLACE_HOLDER_IN_SUBSCRIPTIONS$ and (sp.person_id = :personId or exists (select 1 "
            + "from persons_func pf where pf.person_id = :personId and pf.func_id = sp.role_id))";

    private static final String QUERY_REMOVE_SUBSCRIPTION_PERMS_BY_PERSON_ID = "delete from sub_perms sp where sp.person_id = :personId";

    private static final String QUERY_REMOVE_SUBSCRIPTION_PERMS_BY_SUB_ID = "delete from sub_perms sp where sp.sub_id = :subscriptionId";

    /**
     * Removes the permission rows of the given subscriptions, except the ones whose ids are
     * listed. Both parameters are bound as lists for the in clauses.
     */
    private static final String QUERY_REMOVE_SUBSCRIPTION_PERMS_BY_SUB_ID_EXCLUDE = "delete from sub_perms sp where sp.sub_id in (:subscriptionId)"
            + " and sp.sub_perms_id not in (:excludePermissionIds)";

    /**
     * Returns managers of a subscription who have no row in sub_perms for it. The subscription id
     * is used twice: once for sub_managers and once for the correlated sub_perms check.
     */
    private static final String QUERY_FIND_SUBSCRIPTION_MANAGERS_WITHOUT_PERMS = "select sm.person_id from sub_managers sm "
            + "where sm.sub_id = :subscriptionId "
            + "and not exists (select 1 from sub_perms sp where sp.sub_id = :subscriptionId "
            + "and sp.person_id = sm.person_id)";

    /**
     * Counts how many of the given roles are linked to the subscription domain. A result of 0
     * means none of them are.
     */
    private static final String QUERY_CHECK_ROLES_ON_SUBSCRIPTION_DOMAIN = " select count(1) from subscr_dmn_roles sdr "
            + "where sdr.sub_dmn_id = :subDomainId "
            + "and sdr.role_id in :roles";

    private static final String HQL_GET_SUBCRIPTION_DOMAIN_BY_UUID = "FROM com.mitebex.apex.model.SubscriptionDomainImpl domain "
            + "where domain.uuid = :uuid";

    private static final String HQL_GET_SUBCRIPTION_BY_UUID = "FROM com.mitebex.apex.model.SubscriptionImpl sub"
            + " where sub.uuid = :uuid";

    /**
     * Only subscriptions and domains whose deleted_id is -1 are returned, and the inner join to
     * persons drops subscriptions that have no owner row.
     */
    private static final String QUERY_FIND_SUBSCRIPTION_NAMES_BY_PROPERTY_ID = "select sb.sub_id as id, sb.name as name, sd.sub_dmn_id"
            + " as domainId, sd.name as domainName, ps.person_id as ownerId, ps.first_name "
            + "as ownerFirstName, ps.last_name as ownerLastName from subs sb join sub_dmn"
            + " sd on sb.sub_dmn_id = sd.sub_dmn_id join sub_props sp on sb.sub_id = sp.sub_id join persons ps on"
            + " sb.owner_id = ps.person_id where sb.deleted_id = -1 and sd.deleted_id = -1 and sp.property_id = :propertyId";

    /**
     * Lists properties attached to a subscription that the subscription's own domain no longer
     * defines. The lateral subquery looks up the same property in sub_dmn_prop for the
     * subscription's domain. Rows where it finds nothing (sdmp is NULL) are the orphans. Results
     * are sorted by name, ignoring case.
     */
    private static final String SQL_QUERY_FIND_ORPHAN_SUBSCRIPTION_PROPERTIES = "select pt.property_id as id, pt.name as name, pt.base_type as baseTypeDbValue "
            + "FROM SUB_PROPS sp "
            + " JOIN PROPERTY pt on sp.property_id = pt.property_id "
            + " JOIN SUBS sub on sub.sub_id = sp.sub_id "
            + " LEFT JOIN LATERAL ( "
            + "   SELECT sdp.property_id from sub_dmn_prop sdp "
            + "   JOIN SUB_DMN sd on sd.SUB_DMN_ID = sdp.SUB_DMN_ID "
            + "   WHERE sd.SUB_DMN_ID = sub.SUB_DMN_ID AND sdp.PROPERTY_ID = sp.PROPERTY_ID"
            + " ) sdmp on TRUE "
            + "WHERE sdmp is NULL AND sub.SUB_ID = :subscriptionId "
            + " order by UPPER(pt.name) ";

    private DynamicTeamDAO dynamicTeamDAO;

    public DynamicTeamDAO getDynamicTeamDAO() {

        return dynamicTeamDAO;
    }

    public void setDynamicTeamDAO(DynamicTeamDAO dynamicTeamDAO) {

        this.dynamicTeamDAO = dynamicTeamDAO;
    }

    /**
     * A null domain is ignored. After saving, the second-level cache entries for the domain's
     * predicates and subscription domains, and for the organization's event domain list, are
     * evicted so that later reads reload them. The domain must have an organization, because its
     * id is read here.
     */
    @Override
    public void saveOrUpdateEventDomain(EventDomain eventDomain) {

        if (eventDomain != null) {
            // save the object
            this.saveOrUpdate(eventDomain);

            Organization org = eventDomain.getOrganization();

            // evict predicates collection
            getSession().getSessionFactory().getCache().evictCollection("com.mitebex.apex.model.EventDomainImpl.predicates",
                    eventDomain.getId());
            // evict subscriptiondomains collection
            getSession().getSessionFactory().getCache().evictCollection("com.mitebex.apex.model.EventDomainImpl.subscriptionDomains",
                    eventDomain.getId());
            // evict event domains collection of the organization
            getSession().getSessionFactory().getCache().evictCollection("com.mitebex.apex.model.location.Organization.eventDomains",
                    org.getId());
        }
    }

    /**
     * Marks the given domain as the default, saving it only if it changed. It then clears the
     * default flag on every other domain in the organization that has it, so afterwards exactly
     * this domain is the default. orgId must parse as a long.
     */
    @Override
    public void setDefaultEventDomain(final String orgId,
                                      final EventDomain defaultDomain) {

        if (!defaultDomain.isDefaultDomain()) {
            defaultDomain.setDefaultDomain(true);
            this.saveOrUpdate(defaultDomain);
        }
        final Collection<EventDomain> domains = getDefaultEventDomains(orgId);
        for (final EventDomain domain : domains) {
            // Ids are compared with !=, so the given domain itself is skipped and keeps its flag.
            if (domain.getId() != defaultDomain.getId()) {
                domain.setDefaultDomain(false);
                this.saveOrUpdate(domain);
            }
        }
    }

    /**
     * orgId must parse as a long, otherwise a NumberFormatException is thrown.
     */
    private Collection<EventDomain> getDefaultEventDomains(final String orgId) {

        final Query query = this.getSession().createQuery(
                "from com.mitebex.apex.model.EventDomainImpl ed "
                        + "where ed.organization.id = :orgId and ed.defaultDomain=true ")
                .setLong("orgId", Long.parseLong(orgId));
        return HibernateCastUtil.list(query);
    }

    /**
     * setMaxResults(1) makes uniqueResult safe when several domains are flagged as default; which
     * one is returned is not ordered.
     */
    @Override
    public EventDomain getDefaultEventDomain(long orgId) {

        final Query q = getSession().createQuery(
                "from com.mitebex.apex.model.EventDomainImpl ed " + "where ed.defaultDomain=true "
                        + "and ed.organization.id = :orgId");
        q.setLong("orgId", orgId);
        q.setMaxResults(1);
        return (EventDomain) q.uniqueResult();
    }

    @Override
    public EventDomain getEventDomain(final String eventDomainId) {

        return getEventDomain(Long.parseLong(eventDomainId));
    }

    /**
     * Ids that match no domain are skipped, so the result can be shorter than the input. A null
     * collection throws an exception.
     */
    @Override
    public Collection<EventDomain> getEventDomains(final Collection<String> eventDomainIds) {

        final Collection<EventDomain> domains = new ArrayList<>();
        for (final String id : eventDomainIds) {
            final EventDomain domain = getEventDomain(id);
            if (domain != null) {
                domains.add(domain);
            }
        }

        return domains;
    }

    @Override
    public EventDomain getEventDomain(final long eventDomainId) {

        return this.get(EventDomainImpl.class, eventDomainId);
    }

    @Override
    public Predicate getEventDomainPredicate(final long eventDomainPredicateId) {

        return this.get(PredicateImpl.class, eventDomainPredicateId);
    }

    /**
     * The deleted-domain filter is enabled only for this query and is always disabled in finally,
     * so other queries in the same session are not affected. A null name returns null without
     * running a query.
     */
    @Override
    public EventDomain getEventDomainByName(final String eventDomainName,
                                            long orgId) {

        EventDomain eventDomain = null;

        try {
            getSession().enableFilter("ExcludeDeletedEventDomains");

            if (eventDomainName != null) {
                eventDomain = (EventDomain) this.getSession().createQuery(
                        "from com.mitebex.apex.model.EventDomainImpl ed "
                                + " where ed.name = :name "
                                + " and ed.organization.id = :orgId").setString("name", eventDomainName).setLong(
                        "orgId", orgId).uniqueResult();
            }
        } finally {
            getSession().disableFilter("ExcludeDeletedEventDomains");
        }

        return eventDomain;
    }

    /**
     * Returns null when both lists are null. Otherwise both are bound as parameter lists, with the
     * deleted filter active for the query only.
     */
    @Override
    public Collection<EventDomain> getEventDomainByNamesAndOrgIds(
            final List<String> eventDomainNames, final List<Long> orgIds) {

        Collection<EventDomain> eventDomains = null;

        try {
            getSession().enableFilter("ExcludeDeletedEventDomains");

            if (eventDomainNames == null && orgIds == null) {
                return eventDomains;
            }

            Query q = this.getSession().createQuery(
                    "from com.mitebex.apex.model.EventDomainImpl ed "
                            + " where ed.organization.id in (:orgIds) "
                            + "and ed.name in (:eventDomainNames)")
                    .setParameterList("eventDomainNames", eventDomainNames)
                    .setParameterList("orgIds", orgIds);

            return HibernateCastUtil.list(q);

        } finally {
            getSession().disableFilter("ExcludeDeletedEventDomains");
        }
    }

    /**
     * orgId must parse as a long; the overload that takes a Long does the lookup.
     */
    public Collection<EventDomain> getAllEventDomains(final String orgId) {

        return getAllEventDomains(Long.valueOf(Long.parseLong(orgId)));
    }

    @Override
    public Collection<EventDomain> getAllEventDomains(Long orgId) {

        return findByNamedParam("from com.mitebex.apex.model.EventDomainImpl ed "
                + "where ed.organization.id = :orgId ", "orgId", orgId);
    }

    /**
     * Returns the ids of predicates belonging to any event domain of the organization.
     */
    @Override
    public Collection<Long> getAllEventDomainPredicateIDsInOrg(final long orgId) {

        final Query q = this.getSession().createQuery(
                "select pred.id "
                        + " from com.mitebex.apex.model.EventDomainImpl ed, "
                        + "     com.mitebex.apex.model.PredicateImpl pred"
                        + " where ed.organization.id = :orgId and "
                        + "      pred in elements(ed.predicates)");
        q.setParameter("orgId", orgId);

        return HibernateCastUtil.list(q);
    }

    /**
     * uniqueResult throws if more than one domain in the organization has the same external key.
     * It returns null if none does.
     */
    @Override
    public EventDomain getEventDomainInOrgByExternalKey(final long orgId,
                                                        final String externalKey) {

        final Query q = this.getSession().createQuery(
                "select ed " + " from com.mitebex.apex.model.EventDomainImpl ed "
                        + " where ed.externalKey = :externalKey and "
                        + "      ed.organization.id = :orgId");
        q.setParameter("orgId", orgId);
        q.setParameter("externalKey", externalKey);

        return (EventDomain) q.uniqueResult();
    }

    /**
     * The predicate is found through the organization's event domains. uniqueResult throws if the
     * key matches more than one predicate.
     */
    @Override
    public Predicate getPredicateByExternalKey(final String externalKey,
                                               final long orgId) {

        final Query q = this.getSession().createQuery(
                "select pred"
                        + " from com.mitebex.apex.model.EventDomainImpl ed, "
                        + "     com.mitebex.apex.model.PredicateImpl pred "
                        + " where ed.organization.id = :orgId and "
                        + "      pred in elements(ed.predicates) and "
                        + "      pred.externalKey = :externalKey");
        q.setParameter("orgId", orgId);
        q.setParameter("externalKey", externalKey);

        return (Predicate) q.uniqueResult();
    }

    /**
     * Expects at most one event domain to hold the predicate; uniqueResult throws if more than one
     * does.
     */
    @Override
    public EventDomain getEventDomainWithPredicate(final Predicate predicate) {

        final Query q = this.getSession().createQuery(
                "select ed from com.mitebex.apex.model.EventDomainImpl ed "
                        + "where :predicate in elements(ed.predicates) ");

        q.setParameter("predicate", predicate);

        return (EventDomain) q.uniqueResult();
    }

    /**
     * The orgId argument is not used; each domain found by id is removed.
     */
    @Override
    public void removeEventDomains(final String orgId,
                                   final Collection<String> eventDomainIds) {

        final Collection<EventDomain> domains = getEventDomains(eventDomainIds);
        for (final EventDomain domain : domains) {
            removeEventDomain(domain);
        }
    }

    /**
     * Child subscription domains, and their subscriptions, are soft-deleted first. If the removed
     * domain was the default, the default passes to the domain with the lowest id in the
     * organization, before this domain is saved.
     */
    @Override
    public void removeEventDomain(final EventDomain domain) {

        for (final SubscriptionDomain subDomain : domain.getSubscriptionDomains()) {
            removeSubscriptionDomain(subDomain);
        }
        domain.setIsDeleted(true);
        if (domain.isDefaultDomain()) {
            setDefaultEventDomain(Long.valueOf(domain.getOrganization().getId()));
        }
        this.saveOrUpdate(domain);
    }

    /**
     * The domain with the lowest id becomes the default. That lookup is not filtered by the
     * deleted flag.
     */
    private void setDefaultEventDomain(final Long orgId) {

        final EventDomain domain = getFirstEventDomain(orgId);
        domain.setDefaultDomain(true);
        this.saveOrUpdate(domain);
    }

    private EventDomain getFirstEventDomain(final Long orgId) {

        return (EventDomain) this.getSession().createQuery(
                "from com.mitebex.apex.model.EventDomainImpl ed "
                        + "where ed.organization.id = :orgId order by ed.id asc ").setLong("orgId", orgId)
                .setMaxResults(1).uniqueResult();
    }

    @Override
    public void removeSubscriptionDomains(
            final Collection<String> subscriptionDomainIds) {

        final Collection<SubscriptionDomain> subscriptionDomains = getSubscriptionDomains(subscriptionDomainIds);
        for (final SubscriptionDomain domain : subscriptionDomains) {
            removeSubscriptionDomain(domain);
        }
    }

    /**
     * This is a soft delete: the form and engine ids are cleared and the domain is flagged as
     * deleted. It is saved before its subscriptions are removed, and it is detached from its
     * parent event domain last.
     */
    @Override
    public void removeSubscriptionDomain(final SubscriptionDomain domain) {

        if (domain == null) {
            throw new AlarmPointInvalidArgumentException(getLogProxy().format(LogMessages.INVALID_SUB_REMOVE));
        }
        // remove domain
        domain.setFormId(null);
        domain.setEngineId(null);
        domain.setIsDeleted(true);
        this.saveOrUpdate(domain);

        // remove all subscriptions in the domain
        for (final Subscription subscription : domain.getSubscriptions()) {
            removeSubscription(subscription);
        }

        domain.getEventDomain().removeSubscriptionDomain(domain);
    }

    @Override
    public SubscriptionDomain getSubscriptionDomain(
            final String subscriptionDomainId) {

        return getSubscriptionDomain(Long.parseLong(subscriptionDomainId));
    }

    /**
     * Unknown ids are skipped, as in getEventDomains.
     */
    @Override
    public Collection<SubscriptionDomain> getSubscriptionDomains(
            final Collection<String> subscriptionDomainIds) {

        final Collection<SubscriptionDomain> domains = new ArrayList<>();
        for (final String id : subscriptionDomainIds) {
            final SubscriptionDomain domain = getSubscriptionDomain(id);
            if (domain != null) {
                domains.add(domain);
            }
        }

        return domains;
    }

    /**
     * A null collection is rejected. An empty collection is passed to the in clause as it is.
     * distinct removes domains that match more than one role.
     */
    @Override
    public Collection<SubscriptionDomain> getSubscriptionDomainsForRoles(
            final Collection<AdministrativeGroup> roles) {

        if (roles == null) {
            throw new AlarmPointInvalidDataException(getLogProxy().format(LogMessages.INVALID_ROLE));
        }
        final Query query = this
                .getSession()
                .createQuery(
                        "select distinct sd "
                                + "from  com.mitebex.apex.model.SubscriptionDomainImpl as sd, "
                                + " com.mitebex.apex.access.DefaultAdministrativeGroupImpl ag "
                                + " where ag in elements(sd.adminGroups) "
                                + " and ag in (:roles)");

        query.setParameterList("roles", roles);

        return HibernateCastUtil.list(query);
    }

    /**
     * The name match ignores case because both sides are upper-cased. A null name is rejected
     * before the query runs.
     */
    @Override
    public SubscriptionDomain getSubscriptionDomainByName(
            final Organization org, final String name) {

        if (name == null) {
            throw new AlarmPointInvalidDataException(getLogProxy().format(LogMessages.INVALID_SUB_NAME));
        }
        final Query query = this
                .getSession()
                .createQuery(
                        "select distinct sd from com.mitebex.apex.model.SubscriptionDomainImpl "
                                + "as sd where UPPER(sd.name) = UPPER(:name) and sd.organization = :org");

        query.setParameter("name", name);
        query.setParameter("org", org);

        return (SubscriptionDomain) query.uniqueResult();
    }

    @Override
    public SubscriptionDomain getSubscriptionDomain(final long subscriptionDomainId) {

        return this.get(SubscriptionDomainImpl.class, subscriptionDomainId);
    }

    /**
     * A null domain is ignored. After saving, the cached collections are evicted at every level:
     * the domain's predicates and subscriptions, the parent event domain's subscription domains,
     * and the organization's event domains. The subscription domain must have an event domain with
     * an organization.
     */
    @Override
    public void saveOrUpdateSubscriptionDomain(
            final SubscriptionDomain subscriptionDomain) {

        if (subscriptionDomain != null) {
            // save em
            this.saveOrUpdate(subscriptionDomain);

            EventDomain eventDomain = subscriptionDomain.getEventDomain();

            Organization org = eventDomain.getOrganization();

            // evict predicates collection
            getSession().getSessionFactory().getCache().evictCollection("com.mitebex.apex.model.SubscriptionDomainImpl.predicates",
                    subscriptionDomain.getId());
            // evict subscriptions collection
            getSession().getSessionFactory().getCache().evictCollection("com.mitebex.apex.model.SubscriptionDomainImpl.subscriptions",
                    subscriptionDomain.getId());

            // evict subcription domains of the event domain
            getSession().getSessionFactory().getCache().evictCollection("com.mitebex.apex.model.EventDomainImpl.subscriptionDomains",
                    eventDomain.getId());
            // evict event domain of the organization
            getSession().getSessionFactory().getCache().evictCollection(
                    "com.mitebex.apex.model.location.Organization.eventDomains", org.getId());
        }
    }

    /**
     * The entity is saved before the manager permissions are updated, so that the permission
     * update can use the subscription's id.
     */
    @Override
    public void saveOrUpdateSubscription(final Subscription subscription) {

        if (subscription != null) {
            this.saveOrUpdate(subscription);

            // Update the permissions of the subscription managers
            updateSubscriptionManagerPermissions(subscription.getId());
        }
    }

    /**
     * If saveOrUpdate fails with a DataAccessException, the subscription is merged instead and the
     * merged instance is returned. Callers must use the returned object, not the argument.
     */
    @Override
    public Subscription attachSubscription(final Subscription subscription) {

        if (subscription == null) {
            throw new AlarmPointCouldNotSaveOrUpdateException(getLogProxy().format(LogMessages.INVALID_SUB_ATTA));
        }
        try {
            this.saveOrUpdate(subscription);
        } catch (DataAccessException dae) {
            return mergeSubscription(subscription);
        }

        return subscription;
    }

    /**
     * Same fallback as attachSubscription: on a DataAccessException the merged copy is returned in
     * place of the argument.
     */
    @Override
    public Predicate attachPredicate(final Predicate predicate) {

        if (predicate == null) {
            throw new AlarmPointInvalidArgumentException(getLogProxy().format(LogMessages.INVALID_PER_ATTA));
        }
        try {
            this.saveOrUpdate(predicate);
        } catch (DataAccessException dae) {
            return this.merge(predicate);
        }

        return predicate;
    }

    /**
     * The argument is not used. The method flushes all pending work in the session and then clears
     * it, so every entity loaded before the call becomes detached.
     */
    @Override
    public void persistSubscription(final Subscription subscription) {
        // pushes cached subscription operations to database
        flush();

        // clear cached session objects
        clear();
    }

    @Override
    public void removeSubscriptions(final Collection<String> subscriptionIds) {

        final Collection<Subscription> subscriptions = getSubscriptions(subscriptionIds);
        for (final Subscription subscription : subscriptions) {
            removeSubscription(subscription);
        }
    }

    /**
     * The subscription is saved first so that it is attached to the session before its time frame
     * is deleted and the deleted flag is set.
     */
    public void removeSubscription(Subscription subscription) {

        // save old instance and then delete timeframe
        this.saveOrUpdate(subscription);

        if (subscription.getTimeFrame() != null) {
            this.delete(subscription.getTimeFrame());
        }

        // The deleted flag is set on the object only, with no explicit save after it; the change
        // reaches the database through the session.
        subscription.setIsDeleted(true);

        // Do permission cleanup once the Subscription is marked as deleted
        removeSubscriptionPermissionsBySubId(Long.valueOf(subscription.getId()));
    }

    /**
     * Unknown ids are skipped; the result holds only the subscriptions that were found.
     */
    @Override
    public Collection<Subscription> getSubscriptions(
            final Collection<String> subscriptionIds) {

        final Collection<Subscription> domains = new ArrayList<>();
        for (final String id : subscriptionIds) {
            final Subscription domain = getSubscription(id);
            if (domain != null) {
                domains.add(domain);
            }
        }

        return domains;
    }

    /**
     * Returns subscriptions whose domain is linked to any of the given roles. distinct drops
     * repeats when several roles match.
     */
    @Override
    public Collection<Subscription> getSubscriptionsForRoles(
            final Collection<AdministrativeGroup> roles) {

        if (roles == null) {
            throw new AlarmPointInvalidDataException(getLogProxy().format(LogMessages.INVALID_ROLE));
        }
        final Query query = this
                .getSession()
                .createQuery(
                        "select distinct subs "
                                + " from com.mitebex.apex.model.SubscriptionImpl subs , "
                                + " com.mitebex.apex.model.SubscriptionDomainImpl as sd, "
                                + " com.mitebex.apex.access.DefaultAdministrativeGroupImpl ag "
                                + " where ag in elements(sd.adminGroups) "
                                + " and ag in (:roles) and subs.subscriptionDomain = sd");

        query.setParameterList("roles", roles);

        return HibernateCastUtil.list(query);
    }

    /**
     * Selects the live subscriptions owned by the person where there are no recipients, or where a
     * recipient is the person or one of the person's devices. Each match is then soft-deleted
     * through removeSubscription.
     */
    @Override
    public void removeSubscriptionsForRecipient(final Person recipient) {

        if (recipient == null) {
            throw new AlarmPointInvalidArgumentException(getLogProxy().format(LogMessages.INVALID_SUB_DEL));
        }

        final SQLQuery sqlQuery = this
                .getSession()
                .createSQLQuery(
                        "select distinct {subscription.*} "
                                + "from SUBS subscription "
                                + "left outer join SUB_RECIPIENTS sr on sr.sub_id = subscription.sub_id "
                                + "left outer join DVC d on d.dvc_id = sr.recipient_id "
                                + "where (subscription.SUB_ID = sr.SUB_ID or sr.sub_id is null)"
                                + "and subscription.owner_id = :recipientId "
                                + "and (sr.recipient_id is null or sr.recipient_id = :recipientId or "
                                + "d.person_id = :recipientId)"
                                + "and subscription.DELETED_ID = -1");

        // addEntity maps the {subscription.*} columns onto SubscriptionImpl, so the results are
        // managed entities.
        sqlQuery.addEntity("subscription", SubscriptionImpl.class);
        sqlQuery.setLong("recipientId", recipient.getId());
        Collection<Subscription> selfSubscriptions = HibernateCastUtil
                .list(sqlQuery);

        for (final Subscription sub : selfSubscriptions) {
            removeSubscription(sub);
        }
    }

    /**
     * The recipient is removed from the in-memory subscriptions; saving the change is left to the
     * session.
     */
    @Override
    public void removeRecipientFromSubscriptions(
            final GroupableRecipient recipient) {

        if (recipient == null) {
            throw new AlarmPointInvalidArgumentException(
                    getLogProxy().format(LogMessages.INVALID_SUB_RES_REMOVE));
        }

        final Collection<Subscription> subscriptions = getSubscriptionsForRecipient(recipient);

        for (final Subscription sub : subscriptions) {
            sub.removeRecipient(recipient.getId());
        }
    }
}
