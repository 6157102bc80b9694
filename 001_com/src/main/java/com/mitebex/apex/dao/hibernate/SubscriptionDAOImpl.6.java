package com.mitebex.apex.dao.hibernate;

import com.mitebex.apex.dao.LogMessages;
import com.mitebex.apex.dao.SubscriptionDAO;
import com.mitebex.apex.dao.SubscriptionsPage;
import com.mitebex.apex.dao.hibernate.util.AlarmPointQueryBuilder;
import com.mitebex.apex.dao.hibernate.util.HibernateQueryUtil;
import com.mitebex.apex.database.HibernateCastUtil;
import com.mitebex.apex.exceptions.AlarmPointInvalidDataException;
import com.mitebex.apex.model.EventDomain;
import com.mitebex.apex.model.GroupableRecipient;
import com.mitebex.apex.model.Person;
import com.mitebex.apex.model.Predicate;
import com.mitebex.apex.model.Recipient;
import com.mitebex.apex.model.Subscription;
import com.mitebex.apex.model.SubscriptionDomain;
import com.mitebex.apex.model.SubscriptionDomainImpl;
import com.mitebex.apex.model.SubscriptionImpl;
import com.mitebex.apex.model.event.EventStatus;
import com.mitebex.apex.model.location.Organization;
import com.mitebex.apex.model.search.PaginationSettings;
import com.mitebex.apex.model.search.SearchType;
import com.mitebex.foundation.log.LogProxy;
import com.mitebex.foundation.utility.StringUtility;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import org.hibernate.Query;
import org.hibernate.SQLQuery;
import org.hibernate.transform.Transformers;
import org.hibernate.type.StandardBasicTypes;

public class SubscriptionDAOImpl extends GenericDAOImpl implements SubscriptionDAO {
    private final LogProxy logProxy = new LogProxy(getClass());

    @Override
    public SubscriptionsPage getAllManagedSubscriptions(Person manager,
                                                        SubscriptionDomain subDomain,
                                                        PaginationSettings paginationSettings) {
        int pageNumber = paginationSettings.getCurrentPageNumber();
        int pageSize = paginationSettings.getDisplayListSize();
        int firstRecord = ((pageNumber - 1) * pageSize);

        int size;

        String subCountString =
                " select count(distinct subs) " +
                " from com.mitebex.apex.model.SubscriptionImpl subs , " +
                " com.mitebex.apex.model.SubscriptionDomainImpl as sd " +
                " where subs.subscriptionDomain = sd " +
                " and sd.managed=true" +
                " and :manager in elements(subs.managers) " +
                " and sd = (:subDomain)";

        Query countQuery = getSession().createQuery(subCountString);
        countQuery.setParameter("manager", manager);
        countQuery.setParameter("subDomain", subDomain);

        // The total must be counted before paging, because it is used both to correct firstRecord
        // and to compute the page count.
        size = ((Long) countQuery.uniqueResult()).intValue();

        if (firstRecord > 0) {
            if (firstRecord >= size) {
                // When the requested page starts at or past the last matching row, it falls back
                // one page. Example: size 20, pageSize 10, page 3 gives first 20, which becomes
                // 10, so the second page is shown. Page 1 never gets here because firstRecord is
                // 0.
                firstRecord = (pageNumber > 1) ? ((pageNumber - 2) * pageSize) : size;
            }
        }


        String queryString = " select subs " +
                " from com.mitebex.apex.model.SubscriptionImpl subs , " +
                " com.mitebex.apex.model.SubscriptionDomainImpl as sd " +
                " where subs.subscriptionDomain = sd " +
                " and sd.managed=true " +
                " and :manager in elements(subs.managers)" +
                " and sd = (:subDomain)";
        // Sorting is case-insensitive by event domain, then subscription domain, then subscription
        // name. This keeps page boundaries stable between requests.
        queryString += " order by lower(subs.subscriptionDomain.eventDomain.name), " +
                "  lower(subs.subscriptionDomain.name), " +
                "  lower(subs.name)";

        Query query = getSession().createQuery(queryString);
        query.setParameter("manager", manager);
        query.setParameter("subDomain", subDomain);

        if (pageSize > 0) {
            query.setMaxResults(pageSize);
        }
        if (firstRecord > 0) {
            query.setFirstResult(firstRecord);
        }
        List<Subscription> subsList = HibernateCastUtil.list(query);
        SubscriptionsPage page = new SubscriptionsPageImpl();

        page.setSubscriptions(subsList);
        // pageSize is used as a divisor without a guard, so a display size of 0 throws
        // ArithmeticException here even though the query above skipped setMaxResults. Example: 25
        // rows, pageSize 10 gives 2 pages plus 1 for the remainder, so 3.
        int numberOfPages = (size) / pageSize;
        if ((size) % pageSize > 0) {
            numberOfPages++;
        }
        page.setNumberOfPages(numberOfPages);
        page.setNumberOfSubscriptions(size);
        return page;
    }

    @Override
    public Collection<Subscription> getSelfSubscriptions(Person user) {
        if (user == null) {
            throw new AlarmPointInvalidDataException(getLogProxy().format(LogMessages.INVALID_RECIPIENT));
        }
        String queryString = "select distinct subs " +
                " from com.mitebex.apex.model.SubscriptionImpl subs , " +
                " com.mitebex.apex.model.SubscriptionDomainImpl as sd, " +
                " com.mitebex.apex.access.DefaultAdministrativeGroupImpl ag " +
                " where ag in elements(sd.adminGroups) " +
                " and ag in (:roles)" +
                " and subs.subscriptionDomain = sd" +
                " and sd.selfManaged=true";
        Query query = getSession().createQuery(queryString);
        // The user's administrative groups are bound as an IN list. Only self-managed domains
        // administered by one of those groups are returned.
        query.setParameterList("roles", user.getAdministrativeGroups());

        Collection<Subscription> subscriptions = HibernateCastUtil.list(query);

        return subscriptions;
    }


    @Override
    public Subscription mergeSubscription(Subscription unmergedSubscription) {
        return merge(unmergedSubscription);
    }


    @Override
    public int getSystemActiveEventDomainCount() {
        String queryString = "select count(ed) from com.mitebex.apex.model.EventDomainImpl ed ";
        Query query = getSession().createQuery(queryString);

        return ((Long) query.uniqueResult()).intValue();
    }

    @Override
    public int getSystemActiveSubscriptionDomainCount(Organization org) {
        String queryString = "select count(distinct sd) from com.mitebex.apex.model.SubscriptionDomainImpl as sd where sd.organization = :org";
        Query query = getSession().createQuery(queryString);
        query.setParameter("org", org);
        return ((Long) query.uniqueResult()).intValue();
    }


    @Override
    public boolean checkIfSubscriptionDomainNameExists(String subName, Long subId, Long companyId) {
        if (StringUtility.isEmptyString(subName)) {
            throw new AlarmPointInvalidDataException(getLogProxy().format(LogMessages.INVALID_SUB_NAME));
        }
        // subId excludes the domain being edited from the check, so renaming a domain to its own
        // name is not reported as a clash.
        if (subId == null) {
            throw new AlarmPointInvalidDataException(getLogProxy().format(LogMessages.INVALID_SUB_ID));
        }
        if (companyId == null) {
            throw new AlarmPointInvalidDataException(getLogProxy().format(LogMessages.INVALID_COMPANY_ID));
        }

        String queryString =
                " select count(sd) " +
                        " from com.mitebex.apex.model.SubscriptionDomainImpl as sd " +
                        " where lower(sd.name) = lower(:subName) " +
                        " and sd.id != :subId " +
                        " and sd.organization.id = :orgId ";
        Query query = getSession().createQuery(queryString);
        query.setString("subName", subName);
        query.setLong("subId", subId.longValue());
        query.setLong("orgId", companyId.longValue());
        // A null count is treated as "no match". Any count of 1 or more means another domain in
        // the same organization already uses the name, compared without regard to case.
        Long result = (Long) query.uniqueResult();
        return (result != null && result >= 1);
    }

    @Override
    public boolean checkIfSubscriptionNameExists(Long subDomainId, String subName, Long subId, Long orgId, Long ownerId) {
        if (StringUtility.isEmptyString(subName)) {
            throw new AlarmPointInvalidDataException(getLogProxy().format(LogMessages.INVALID_SUB_NAME));
        }
        if (subId == null) {
            throw new AlarmPointInvalidDataException(getLogProxy().format(LogMessages.INVALID_SUB_ID));
        }
        if (orgId == null) {
            throw new AlarmPointInvalidDataException(getLogProxy().format(LogMessages.INVALID_ORG));
        }
        String queryString =
                " select count(sub) " +
                        " from com.mitebex.apex.model.SubscriptionImpl as sub, " +
                        " com.mitebex.apex.model.SubscriptionDomainImpl as sd " +
                        " where lower(sub.name) = lower(:subName) " +
                        " and sub.id != :subId " +
                        " and sd.id = sub.subscriptionDomain.id and sd.id = :subDomainId and sd.organization.id = :orgId";
        // With an owner given, the name only has to be unique among that owner's subscriptions in
        // the domain. Without one, it must be unique across the whole domain.
        if (ownerId != null) {
            queryString = " select count(sub) " +
                    " from com.mitebex.apex.model.SubscriptionImpl as sub, " +
                    " com.mitebex.apex.model.SubscriptionDomainImpl as sd " +
                    " where lower(sub.name) = lower(:subName) " +
                    " and sub.id != :subId " +
                    " and sd.id = sub.subscriptionDomain.id and sd.id = :subDomainId and sd.organization.id = :orgId and sub.owner.id = :ownerId";
        }
        Query query = getSession().createQuery(queryString);
        // subDomainId is unboxed without a null check, so a null value throws
        // NullPointerException.
        query.setLong("subDomainId", subDomainId.longValue());
        query.setString("subName", subName);
        query.setLong("subId", subId.longValue());
        query.setLong("orgId", orgId.longValue());
        if (ownerId != null) {
            query.setLong("ownerId", ownerId.longValue());
        }
        Long result = (Long) query.uniqueResult();
        return (result != null && result >= 1);
    }

    @Override
    public List<SubscriptionDomain> getSubscriptionDomainsWithPredicate(Predicate predicate) {
        Query query = getSession().createQuery("from com.mitebex.apex.model.SubscriptionDomainImpl where :predicate in elements(predicates)");
        query.setParameter("predicate", predicate);
        List<SubscriptionDomain> subscriptionDomains = HibernateCastUtil.list(query);
        return subscriptionDomains;
    }

    /**
     * Returns one page of the subscriptions the given recipient belongs to.
     */
    @Override
    public SubscriptionsPage getPageOfSubscriptionsForRecipient(GroupableRecipient targetRecipient,
                                                                PaginationSettings paginationSettings) {
        int pageNumber = paginationSettings.getCurrentPageNumber();
        int pageSize = paginationSettings.getDisplayListSize();
        int firstRecord = ((pageNumber - 1) * pageSize);
        int size;
        // also, need to exclude any subscription domains where subscription domain is of event domain 'applications'
        String queryString = "select sub, recipient.recipient, sub.name, sub.subscriptionDomain.name from com.mitebex.apex.model.SubscriptionImpl sub " +
                "left join sub.recipients as recipient where recipient.recipient = :recipient " +
                "  and sub.deletedId = -1 and sub.subscriptionDomain.eventDomain.name != 'applications'";
        String countString = "select count(sub) from com.mitebex.apex.model.SubscriptionImpl sub " +
                "left join sub.recipients as recipient where recipient.recipient = :recipient " +
                "  and sub.deletedId = -1 and sub.subscriptionDomain.eventDomain.name != 'applications'";

        Query countQuery = getSession().createQuery(countString);
        countQuery.setParameter("recipient", targetRecipient);
        // if the return is an array, then we need to get size differently
        if (countQuery.getReturnTypes().length == 1) {
            size = ((Long) countQuery.uniqueResult()).intValue();
        } else {
            size = ((Long) countQuery.list().get(0)).intValue();
        }
        // A page past the end is clamped to the row count, so the query returns an empty list
        // instead of an error. Unlike the managed listing, it does not fall back to the previous
        // page.
        if (firstRecord > size) {
            firstRecord = size;
        }

        Comparator<Object> comparator = paginationSettings.getComparator();
        if (comparator != null) {
            // The sort column is chosen by comparing comparator classes, not instances. Any other
            // comparator sorts by name. With a null comparator no ORDER BY is added, so the page
            // order is whatever the database returns.
            if (comparator.getClass().equals(SubscriptionImpl.getSubscriptionNameComparator().getClass())) {
                queryString += " ORDER BY sub.name ";
            } else if (comparator.getClass().equals(SubscriptionImpl.getSubscriptionDomainComparator().getClass())) {
                queryString += " ORDER BY sub.subscriptionDomain.name ";
            } else {
                // default is name
                queryString += " ORDER BY sub.name ";
            }
            // Only the exact label "REVERSE" sorts descending. Anything else, including null,
            // sorts ascending.
            if ("REVERSE".equals(paginationSettings.getSortDirectionLabel())) {
                queryString += "DESC";
            } else {
                queryString += "ASC";
            }
        }

        Query query = getSession().createQuery(queryString);
        query.setParameter("recipient", targetRecipient);

        if (pageSize > 0) {
            query.setMaxResults(pageSize);
        }
        if (firstRecord > 0) {
            query.setFirstResult(firstRecord);
        }
        SubscriptionsPage page = getSubscriptionsPage(query, pageSize);
        // Same page count as the managed listing; a pageSize of 0 divides by zero. Example: 7 rows
        // with pageSize 5 gives 2 pages.
        int numberOfPages = (size) / pageSize;
        if ((size) % pageSize > 0) {
            numberOfPages++;
        }

        page.setNumberOfPages(numberOfPages);
        page.setNumberOfSubscriptions(size);
        return page;

    }

    /**
     * Splits the rows of a multi-column select into parallel lists, so recipients.get(i) is the
     * recipient row matched for subscriptions.get(i). With a single-entity select, the recipient
     * list stays empty.
     */
    private SubscriptionsPage getSubscriptionsPage(Query query, int pageSize) {
        List<Subscription> subscriptions = new ArrayList<Subscription>(pageSize);
        List<Recipient> recipients = new ArrayList<Recipient>(pageSize);
        if (query.getReturnTypes().length == 1) {
            // no need to parse it
            List<Subscription> results = HibernateCastUtil.list(query);
            subscriptions.addAll(results);
        } else {
            // we have an array of objects (query involves at least two entities
            // in the select:  for here, Subscription, and Recipient
            List<Object[]> results = HibernateCastUtil.list(query);
            for (Object[] objArray : results) {
                // Column order follows the select clause: subscription first, then recipient.
                // Reordering the select breaks these casts.
                Subscription sub = (Subscription) objArray[0];
                subscriptions.add(sub);
                recipients.add((Recipient) objArray[1]);
            }
        }
        SubscriptionsPage page = new SubscriptionsPageImpl();
        page.setSubscriptions(subscriptions);
        page.setRecipients(recipients);
        return page;
    }

    public class SubscriptionsPageImpl implements SubscriptionsPage {

        List<Subscription> subscriptions;
        List<Recipient> subscriptionRecipients;
        int numberOfPages;
        int totalSubscriptions;

        @Override
        public List<Subscription> getSubscriptions() {
            return subscriptions;
        }

        @Override
        public void setSubscriptions(List<Subscription> subscriptions) {
            this.subscriptions = subscriptions;
        }

        @Override
        public List<Recipient> getRecipients() {
            return subscriptionRecipients;
        }

        @Override
        public void setRecipients(List<Recipient> recipients) {
            subscriptionRecipients = recipients;
        }

        @Override
        public int getNumberOfPages() {
            return numberOfPages;
        }

        @Override
        public void setNumberOfPages(int numberOfPages) {
            this.numberOfPages = numberOfPages;
        }

        @Override
        public int getNumberOfSubscriptions() {
            return totalSubscriptions;
        }

        @Override
        public void setNumberOfSubscriptions(int totalSubscriptions) {
            this.totalSubscriptions = totalSubscriptions;
        }

    }

    /**
     * Checks that no other predicate of the same event domain has the given predicate's name.
     */
    @Override
    public boolean isPredicateNameUnique(EventDomain eventDomain, Predicate predicate) {
        // The name is compared exactly, case included, unlike the domain and subscription name
        // checks, which use lower(). The predicate's own id is excluded, so re-saving an unchanged
        // predicate still counts as unique.
        String queryString = "SELECT COUNT(pred.name) FROM com.mitebex.apex.model.PredicateImpl pred, " +
                "     com.mitebex.apex.model.EventDomainImpl ed WHERE ed.id = :eventDomainId" +
                "   AND pred in elements(ed.predicates)" +
                "   AND pred.id <> :checkingPredId" +
                "   AND pred.name = :checkingPredName";
        Query q = getSession().createQuery(queryString);

        q.setParameter("eventDomainId", Long.valueOf(eventDomain.getId()));
        q.setParameter("checkingPredId", Long.valueOf(predicate.getId()));
        q.setParameter("checkingPredName", predicate.getName());

        long repeatedName = (Long) q.uniqueResult();
        return repeatedName < 1;
    }

    @Override
    public Collection<SubscriptionDomain> getSubscriptionDomainsByPerson(Person targetPerson) {
        // collect the person's devices, coverages and dynamic teams together with the person for the recipient filter
        Collection<Recipient> targetRecipients = new ArrayList<Recipient>(targetPerson.getOwnedDevices());
        targetRecipients.addAll(targetPerson.getCoverageMemberships());
        targetRecipients.addAll(getDynamicTeamDAO().getDynamicTeamMemberships(targetPerson));
        targetRecipients.add(targetPerson);
        List<Long> recipientIds = new ArrayList<Long>();
        for (Recipient rec : targetRecipients) {
            recipientIds.add(Long.valueOf(rec.getId()));
        }

        Collection<SubscriptionDomain> domains = new ArrayList<SubscriptionDomain>();
        try {
            // enable the recipient filter for the duration of the query
            getSession().enableFilter("FilterSubscriptionDomainByRecipient").setParameter("targetPersonId", targetPerson.getId());
            getSession().getEnabledFilter("FilterSubscriptionDomainByRecipient").setParameterList("recipientIds", recipientIds);

            AlarmPointQueryBuilder hibernateQueryUtil = new AlarmPointQueryBuilder();
            hibernateQueryUtil.setEntityName("et");
            hibernateQueryUtil.setUseAlias(false);
            hibernateQueryUtil.setEntityClass(SubscriptionDomainImpl.class);
            hibernateQueryUtil.and("et.organization.id = :orgId");
            HibernateQueryUtil.HibernateQueryParameter queryOrgIdParam =
                    new HibernateQueryUtil.HibernateQueryParameter("orgId");
            queryOrgIdParam.setOperator(SearchType.EQUALS);
            queryOrgIdParam.setValue(targetPerson.getOrganization().getId());
            hibernateQueryUtil.addParameter(queryOrgIdParam);
            hibernateQueryUtil.setHibernateSession(getSession());
            // The builder adds only the organization condition. Limiting results to the person's
            // recipients is done entirely by the session filter.
            Query query = hibernateQueryUtil.getQuery();
            domains = HibernateCastUtil.list(query);
        } finally {
            // disable the filter
            getSession().disableFilter("FilterSubscriptionDomainByRecipient");
        }

        return domains;
    }

    private LogProxy getLogProxy() {
        return logProxy;
    }

    @Override
    public boolean checkIfEventDomainNameInUse(Long excludedEventDomainId, String eventDomainName, Long orgId) {
        if (StringUtility.isEmptyString(eventDomainName)) {
            throw new AlarmPointInvalidDataException(getLogProxy().format(LogMessages.INVALID_EVENT_DOMAIN_NAME));
        }
        if (orgId == null) {
            throw new AlarmPointInvalidDataException(getLogProxy().format(LogMessages.INVALID_COMPANY_ID));
        }

        String queryString =
                " select count(ev_dmn) " +
                        " from com.mitebex.apex.model.EventDomainImpl as ev_dmn " +
                        " where lower(ev_dmn.name) = lower(:eventDomainName) " +
                        " and ev_dmn.id != :eventDomainId " +
                        " and ev_dmn.organization.id = :orgId";
        Query query = getSession().createQuery(queryString);
        // excludedEventDomainId is unboxed without a null check, so a caller checking a brand-new
        // domain must still pass an id.
        query.setLong("eventDomainId", excludedEventDomainId.longValue());
        query.setString("eventDomainName", eventDomainName);
        query.setLong("orgId", orgId.longValue());
        Long result = (Long) query.uniqueResult();
        boolean eventDomainNameInUse = (result != null && result >= 1);
        logProxy.getLogger().debug(String.format("Event domain name [%s] in use [%s]", eventDomainName, eventDomainNameInUse));
        return eventDomainNameInUse;
    }

    @Override
    public boolean checkIfEventDomainNameExist(String eventDomainName, long orgId) {
        // A blank name returns false instead of throwing, unlike checkIfEventDomainNameInUse.
        if (StringUtility.isEmptyString(eventDomainName)) {
            return false;
        }
        String queryString =
                " select count(ev_dmn) " +
                        " from com.mitebex.apex.model.EventDomainImpl as ev_dmn " +
                        " where lower(ev_dmn.name) = lower(:eventDomainName) " +
                        " and ev_dmn.organization.id = :orgId";
        Query query = getSession().createQuery(queryString);
        query.setString("eventDomainName", eventDomainName);
        query.setLong("orgId", orgId);
        Long result = (Long) query.uniqueResult();
        return (result != null && result >= 1);
    }

    @Override
    public Collection<SubscriptionDomain> getAllSelfManagedSubscriptionDomains(Long orgId) {
        if (orgId == null) {
            throw new AlarmPointInvalidDataException(getLogProxy().format(LogMessages.INVALID_COMPANY_ID));
        }
        String queryString =
                "from com.mitebex.apex.model.SubscriptionDomainImpl where selfManaged=true " +
                        "and organization.id = :orgId";
        Query query = getSession().createQuery(queryString);
        query.setParameter("orgId", orgId);
        return HibernateCastUtil.list(query);
    }

    @Override
    public Collection<SubscriptionDomain> getAllManagedSubscriptionDomains(Long orgId) {
        if (orgId == null) {
            throw new AlarmPointInvalidDataException(getLogProxy().format(LogMessages.INVALID_COMPANY_ID));
        }
        String queryString = "from com.mitebex.apex.model.SubscriptionDomainImpl where managed=true " +
                "and organization.id = :orgId";
        Query query = getSession().createQuery(queryString);
        query.setParameter("orgId", orgId);
        return HibernateCastUtil.list(query);

    }

    /**
     * Gets all subscription domains of the organization.
     */
    @Override
    public Collection<SubscriptionDomain> getAllSubscriptionDomains(Long orgId) {
        if (orgId == null) {
            throw new AlarmPointInvalidDataException(getLogProxy().format(LogMessages.INVALID_COMPANY_ID));
        }
        String queryString = "from com.mitebex.apex.model.SubscriptionDomainImpl" +
                " WHERE organization.id = :orgId ";
        Query query = getSession().createQuery(queryString);
        query.setParameter("orgId", orgId);
        return HibernateCastUtil.list(query);
    }

    /**
     * Gets the subscription domains of the organization that belong to the given application.
     */
    @Override
    public Collection<SubscriptionDomain> getAllSubscriptionDomainsByApplication(Long orgId, Long applicationId) {
        if (orgId == null) {
            throw new AlarmPointInvalidDataException(getLogProxy().format(LogMessages.INVALID_COMPANY_ID));
        }
        if (applicationId == null) {
            throw new AlarmPointInvalidDataException(getLogProxy().format(LogMessages.INVALID_COMMUNICATION_PLAN));
        }

        String queryString = "from com.mitebex.apex.model.SubscriptionDomainImpl" +
                " WHERE organization.id = :orgId " +
                " AND engineId = :applicationId ";
        Query query = getSession().createQuery(queryString);
        query.setParameter("orgId", orgId);
        query.setParameter("applicationId", applicationId);
        return HibernateCastUtil.list(query);
    }

    @Override
    public Long countActiveMessagesInDomain(Long domainId) {
        // Only events of this domain whose status is ACTIVE are counted. uniqueResult() returns
        // the count as a Long.
        return (Long) getSession().createQuery("select count(*) from EventImpl where domain.id = :domainId and status = :active")
                .setParameter("domainId", domainId)
                .setParameter("active", EventStatus.ACTIVE)
                .uniqueResult();
    }

    /**
     * Returns thin subscription domain DTOs of the organization, built from a native SQL query,
     * leaving out deleted domains, domains bound to an application and domains of the
     * 'applications' event domain.
     */
    @Override
    public List<SubscriptionDomain> getNonREBSubscriptionDomainThinDTOs(Long orgId) {
        SQLQuery query = getSession().createSQLQuery("select sd.sub_dmn_id as id, sd.name as name,"
                + " sd.descrion as description, evd.ev_dmn_id as eventDomainId, evd.name as eventDomainName, sd.application_id as engineId, "
                + "sd.message_panel_id as formId from sub_dmn sd "
                + "join ev_dmn evd on sd.ev_dmn_id = evd.ev_dmn_id where sd.org_id = :orgId and sd.deleted_id = -1 and sd.application_id is null "
                + "and evd.name != 'applications' order by upper(sd.name)");
        // Registering the tables as query spaces makes Hibernate flush pending changes to these
        // tables before running this native query. It also ties any cached results to updates on
        // those tables.
        query.addSynchronizedQuerySpace("SUB_DMN");
        query.addSynchronizedQuerySpace("EV_DMN");
        // Each column alias has to match a SubscriptionDomainImpl property for aliasToBean, and an
        // explicit type so ids come back as Long rather than a driver-specific number.
        query.addScalar("id", StandardBasicTypes.LONG);
        query.addScalar("name", StandardBasicTypes.STRING);
        query.addScalar("description", StandardBasicTypes.STRING);
        query.addScalar("eventDomainId", StandardBasicTypes.LONG);
        query.addScalar("engineId", StandardBasicTypes.LONG);
        query.addScalar("formId", StandardBasicTypes.LONG);
        query.addScalar("eventDomainName", StandardBasicTypes.STRING);

        query.setParameter("orgId", orgId);
        // The resulting beans are not managed entities. Only the selected fields are filled in,
        // and changes to them are not persisted.
        query.setResultTransformer(Transformers.aliasToBean(SubscriptionDomainImpl.class));
        return HibernateCastUtil.list(query);

    }
}
