package com.mitebex.apex.dao.hibernate;

import com.mitebex.apex.access.AdministrativeGroup;
import com.mitebex.apex.dao.LogMessages;
import com.mitebex.apex.dao.SubscriptionDAO;
import com.mitebex.apex.dao.SubscriptionsPage;
import com.mitebex.apex.dao.hibernate.util.AlarmPointQueryBuilder;
import com.mitebex.apex.database.HibernateCastUtil;
import com.mitebex.apex.exceptions.AlarmPointInvalidArgumentException;
import com.mitebex.apex.exceptions.AlarmPointInvalidDataException;
import com.mitebex.apex.model.DynamicTeam;
import com.mitebex.apex.model.GroupableRecipient;
import com.mitebex.apex.model.Person;
import com.mitebex.apex.model.Subscription;
import com.mitebex.apex.model.SubscriptionDomain;
import com.mitebex.apex.model.SubscriptionDomainImpl;
import com.mitebex.apex.model.SubscriptionImpl;
import com.mitebex.apex.model.search.PaginationSettings;
import com.quabelor.reb.client.properties.Property;
import com.quabelor.reb.client.properties.TextProperty;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import org.hibernate.Query;
import org.hibernate.SQLQuery;
import org.hibernate.transform.Transformers;
import org.hibernate.type.StandardBasicTypes;

/**
 * Implementation of the SubscriptionDAO interface.
 */
public class SubscriptionDAOImpl extends GenericDAOImpl implements SubscriptionDAO {
    /**
     * Returns a collection of subscriptions the specified recipient is subscribed to
     *
     * @param recipient the recipient to retrieve subscriptions for
     * @return a collection of subscriptions the given recipient is subscribed to
     */
    @Override
    public Collection<Subscription> getSubscriptionsForRecipient(GroupableRecipient recipient) {
        if (recipient == null)
            throw new AlarmPointInvalidArgumentException(getLogProxy().format(LogMessages.INVALID_RECIPIENT));

        // DELETED_ID = -1 keeps only subscriptions that are not deleted. The distinct stops a
        // subscription from appearing twice when it has more than one matching recipient row.
        SQLQuery sqlQuery = getSession().createSQLQuery("select distinct {subscription.*} from SUBS subscription,"
                        + " SUB_RECIPIENTS sr where subscription.SUB_ID = sr.SUB_ID and sr.recipient_id = :recipientId"
                        + " and DELETED_ID = -1");
        sqlQuery.addEntity("subscription", SubscriptionImpl.class);
        sqlQuery.setLong("recipientId", recipient.getId());
        return HibernateCastUtil.list(sqlQuery);
    }

    /**
     * Returns a collection of self subscriptions which the specified recipient owns and is subscribed to
     *
     * @param recipient the recipient to retrieve subscriptions for
     * @return a collection of subscriptions owned by the given recipient
     */
    @Override
    public Collection<Subscription> getSelfSubscriptionsByRecipient(GroupableRecipient recipient) {
        if (recipient == null)
            throw new AlarmPointInvalidArgumentException(getLogProxy().format(LogMessages.INVALID_RECIPIENT));

        // The same recipient id is bound to both the owner and the recipient condition, so only
        // subscriptions the recipient both owns and is subscribed to are returned.
        SQLQuery sqlQuery = getSession().createSQLQuery(
                "select distinct {subscription.*} from SUBS subscription, SUB_RECIPIENTS sr where subscription.SUB_ID = sr.SUB_ID"
                        + " and subscription.owner_id = :recipientId"
                        + " and sr.recipient_id = :recipientId and DELETED_ID = -1");
        sqlQuery.addEntity("subscription", SubscriptionImpl.class);
        sqlQuery.setLong("recipientId", recipient.getId());
        return HibernateCastUtil.list(sqlQuery);
    }

    /**
     * Returns subscriptions of the specified recipient which owns or is subscribed to using pagination
     *
     * @param recipient          the recipient to retrieve subscriptions for
     * @param paginationSettings the pagination information
     * @return a collection of subscriptions owned by the recipient within the range specified by the paginationSettings
     */
    @Override
    public SubscriptionsPage getSelfSubscriptionsByRecipient(GroupableRecipient recipient, SubscriptionDomain subDomain,
            PaginationSettings paginationSettings) {
        SubscriptionsPage page = new SubscriptionsPageImpl();
        try {
            if (recipient == null) {
                throw new AlarmPointInvalidArgumentException(getLogProxy().format(LogMessages.INVALID_RECIPIENT));
            }
            int pageNumber = paginationSettings.getCurrentPageNumber();
            int pageSize = paginationSettings.getDisplayListSize();

            // Page numbers are 1-based: page 1 starts at row 0, page 3 with 20 per page starts at
            // row 40. A page number of 0 or less gives a negative offset, which the firstRecord >
            // 0 check below treats as no offset.
            int firstRecord = (pageNumber - 1) * pageSize;
            getSession()
                    .enableFilter("FilterSelfSubscriptionByRecipient").setParameter("recipientId", recipient.getId());

            AlarmPointQueryBuilder qBuilder = new AlarmPointQueryBuilder();
            qBuilder.setEntityName("et");
            qBuilder.setUseAlias(false);
            qBuilder.setEntityClass(SubscriptionImpl.class);
            qBuilder.setHibernateSession(getSession());
            qBuilder.and(" et.subscriptionDomain = :subDomain ");
            // getting the count
            Query countQuery = qBuilder.getCountQuery();
            countQuery.setParameter("subDomain", subDomain);
            int size = ((Long)countQuery.uniqueResult()).intValue();
            // When the requested page starts at or past the last row, for example after deletions
            // shrank the list, step back one page instead of returning an empty page. With 45
            // rows, 20 per page and page 4, firstRecord 60 becomes 40, the last page. This steps
            // back only one page, so a page number two or more past the end can still land past
            // the last row.
            if (firstRecord > 0 && firstRecord >= size) {
                firstRecord = pageNumber > 1 ? (pageNumber - 2) * pageSize : size;
            }
            List<String> orderedColumn = new ArrayList<String>();
            orderedColumn.add("et.subscriptionDomain.eventDomain.name");
            orderedColumn.add("et.subscriptionDomain.name");
            orderedColumn.add("et.name");
            qBuilder.orderBy(orderedColumn, true, true);
            Query query = qBuilder.getQuery();
            query.setParameter("subDomain", subDomain);
            if (pageSize > 0) {
                query.setMaxResults(pageSize);
            }
            if (firstRecord > 0) {
                query.setFirstResult(firstRecord);
            }

            List<Subscription> results = HibernateCastUtil.list(query);

            page = new SubscriptionsPageImpl();
            page.setSubscriptions(results);
            // Rounds up to whole pages: 45 rows at 20 per page gives 2 full pages plus a
            // remainder, so 3 pages. A page size of 0 makes this division throw
            // ArithmeticException, even though the query above accepts 0 as meaning no row limit.
            int numberOfPages = size / pageSize;
            if (size % pageSize > 0) {
                numberOfPages++;
            }
            page.setNumberOfPages(numberOfPages);
            page.setNumberOfSubscriptions(size);

        } finally {
            // The filter is enabled on the shared session for this query only. It must be disabled
            // in finally so later queries on the same session are not restricted to this
            // recipient, including when the null check or a query throws.
            getSession().disableFilter("FilterSelfSubscriptionByRecipient");
        }

        return page;
    }

    /**
     * Returns a collection of assigned subscriptions which the specified recipient is subscribed to but does not own
     *
     * @param recipient the recipient to retrieve subscriptions for
     * @return a collection of subscriptions assigned to the given recipient
     */
    @Override
    public Collection<Subscription> getAssignedSubscriptions(GroupableRecipient recipient) {
        if (recipient == null)
            throw new AlarmPointInvalidArgumentException(getLogProxy().format(LogMessages.INVALID_RECIPIENT));

        SQLQuery sqlQuery = getSession().createSQLQuery(
                "select distinct {subscription.*} from SUBS subscription, SUB_RECIPIENTS sr "
                        + "where subscription.SUB_ID = sr.SUB_ID and subscription.owner_id != :recipientId " + "and "
                        + "sr.recipient_id = :recipientId and DELETED_ID = -1");
        sqlQuery.addEntity("subscription", SubscriptionImpl.class);
        sqlQuery.setLong("recipientId", recipient.getId());
        return HibernateCastUtil.list(sqlQuery);
    }

    /**
     * Returns assigned subscriptions of the specified recipient using pagination
     *
     * @param recipient          the recipient to retrieve subscriptions for
     * @param paginationSettings the pagination information
     * @return a collection of assigned subscription for the recipient within the range specified by the
     *         paginationSettings
     */
    @Override
    public SubscriptionsPage getAssignedSubscriptions(GroupableRecipient recipient, SubscriptionDomain subDomain,
            PaginationSettings paginationSettings) {
        SubscriptionsPage page = new SubscriptionsPageImpl();
        // Records which filter was enabled so the finally block disables that one. If the null
        // check throws before any filter is enabled, the flag is still false and the finally block
        // disables the dynamic-team filter, which was never enabled.
        boolean useFilterAssignedSubscriptionByRecipient = false;
        try {
            if (recipient == null) {
                throw new AlarmPointInvalidArgumentException(getLogProxy().format(LogMessages.INVALID_RECIPIENT));
            }
            int pageNumber = paginationSettings.getCurrentPageNumber();
            int pageSize = paginationSettings.getDisplayListSize();

            int firstRecord = (pageNumber - 1) * pageSize;
            // Get all the dynamic teams for recipient

            Collection<Long> dynamicTeamIds = new HashSet<Long>();
            if (recipient.isPerson()) {
                for (DynamicTeam dynamicTeam : getDynamicTeamDAO().getDynamicTeamMemberships((Person)recipient)) {
                    dynamicTeamIds.add(dynamicTeam.getId());
                }
            }
            // Update the filter to include dynamic teams
            if (dynamicTeamIds.size() == 0) {
                useFilterAssignedSubscriptionByRecipient = true;
                getSession().enableFilter("FilterAssignedSubscriptionByRecipient")
                        .setParameter("recipientId", recipient.getId());
            } else {
                useFilterAssignedSubscriptionByRecipient = false;
                getSession().enableFilter("FilterAssignedSubscriptionByRecipientWithDynamicTeam")
                        .setParameter("recipientId", recipient.getId());
                // The second parameter is set through getEnabledFilter because enableFilter
                // returned the filter only for the first setParameter chain. Both parameters must
                // be set before the first query runs.
                getSession().getEnabledFilter("FilterAssignedSubscriptionByRecipientWithDynamicTeam")
                        .setParameterList("dynamicTeamIds", dynamicTeamIds);
            }
            AlarmPointQueryBuilder qBuilder = new AlarmPointQueryBuilder();
            qBuilder.setEntityName("et");
            qBuilder.setUseAlias(false);
            qBuilder.setEntityClass(SubscriptionImpl.class);
            qBuilder.setHibernateSession(getSession());
            qBuilder.and(" et.subscriptionDomain = :subDomain ");
            // getting the count
            Query countQuery = qBuilder.getCountQuery();
            countQuery.setParameter("subDomain", subDomain);
            int size = ((Long)countQuery.uniqueResult()).intValue();
            // Same step-back rule as the self-subscription page: a start row at or past the count
            // moves back one page, so 45 rows at page 4 of 20 gives row 40.
            if (firstRecord > 0 && firstRecord >= size) {
                firstRecord = pageNumber > 1 ? (pageNumber - 2) * pageSize : size;
            }
            List<String> orderedColumn = new ArrayList<String>();
            orderedColumn.add("et.subscriptionDomain.eventDomain.name");
            orderedColumn.add("et.subscriptionDomain.name");
            orderedColumn.add("et.name");
            qBuilder.orderBy(orderedColumn, true, true);
            Query query = qBuilder.getQuery();
            query.setParameter("subDomain", subDomain);
            if (pageSize > 0) {
                query.setMaxResults(pageSize);
            }
            if (firstRecord > 0) {
                query.setFirstResult(firstRecord);
            }

            List<Subscription> results = HibernateCastUtil.list(query);

            page = new SubscriptionsPageImpl();
            page.setSubscriptions(results);
            // Ceiling division of the count by the page size; a page size of 0 throws here.
            int numberOfPages = size / pageSize;
            if (size % pageSize > 0) {
                numberOfPages++;
            }
            page.setNumberOfPages(numberOfPages);
            page.setNumberOfSubscriptions(size);

        } finally {
            if (useFilterAssignedSubscriptionByRecipient) {
                getSession().disableFilter("FilterAssignedSubscriptionByRecipient");
            } else {
                getSession().disableFilter("FilterAssignedSubscriptionByRecipientWithDynamicTeam");
            }
        }
        return page;
    }

    /**
     * Returns a subscription given its id
     *
     * @param subscriptionId the id of the subscription to retrieve
     * @return a subscription with the given id
     */
    @Override
    public Subscription getSubscription(String subscriptionId) {
        // Throws NumberFormatException if the id is not a decimal long. A null id fails inside
        // parseLong as well.
        return getSubscription(Long.parseLong(subscriptionId));
    }

    /**
     * Gets a subscription given its id
     *
     * @param subscriptionId the id of the subscription to retrieve
     * @return a subscription with the given id
     */
    @Override
    public Subscription getSubscription(long subscriptionId) {
        return get(SubscriptionImpl.class, subscriptionId);
    }

    @Override
    public List<Property> findOrphanSubscriptionProperties(long subscriptionId) {
        StringBuilder queryText = new StringBuilder();
        queryText.append("select pt.property_id as id, pt.name as name, pt.base_type as baseTypeDbValue");
        queryText.append(" FROM SUB_PROPS sp ");
        queryText.append(" JOIN PROPERTY pt on sp.property_id = pt.property_id ");
        queryText.append(" JOIN SUBS sub on sub.sub_id = sp.sub_id ");
        // The LATERAL join looks for the property among the properties of the subscription's own
        // domain. When none matches, sdmp is null, so only properties the domain no longer defines
        // are returned. LATERAL requires a database that supports it.
        queryText.append(" LEFT JOIN LATERAL ( ");
        queryText.append("   SELECT sdp.property_id from sub_dmn_prop sdp ");
        queryText.append("   JOIN SUB_DMN sd on sd.SUB_DMN_ID = sdp.SUB_DMN_ID ");
        queryText.append("   WHERE sd.SUB_DMN_ID = sub.SUB_DMN_ID AND sdp.PROPERTY_ID = sp.PROPERTY_ID");
        queryText.append(" ) sdmp on TRUE");
        queryText.append(" WHERE sdmp is NULL");
        queryText.append(" AND sub.SUB_ID = :subscriptionId ");
        queryText.append(" order by UPPER(pt.name) ");

        // The synchronized entity classes and the SUB_DMN_PROP query space make Hibernate flush
        // pending changes to those tables before this native query runs, so unflushed edits are
        // seen. Each scalar alias must match a TextProperty bean property for aliasToBean to fill
        // it.
        Query query = getSession().createSQLQuery(queryText.toString())
                .addSynchronizedEntityClass(SubscriptionImpl.class).addSynchronizedEntityClass(SubscriptionDomainImpl.class)
                .addSynchronizedQuerySpace("SUB_DMN_PROP").addScalar("id", StandardBasicTypes.LONG)
                .addScalar("name", StandardBasicTypes.STRING).addScalar("baseTypeDbValue", StandardBasicTypes.INTEGER)
                .setResultTransformer(Transformers.aliasToBean(TextProperty.class));
        query.setLong("subscriptionId", subscriptionId);

        return HibernateCastUtil.list(query);
    }

    @Override
    public Subscription getSubscriptionInOrg(long subscriptionId, long orgId) {
        Query query = getSession().createQuery(
                "SELECT sub FROM com.mitebex.apex.model.SubscriptionImpl sub WHERE sub.id = :subId"
                        + "   AND sub.subscriptionDomain.organization.id = :orgId");
        query.setLong("subId", subscriptionId);
        query.setLong("orgId", orgId);
        // Returns null when the subscription does not exist or belongs to a different
        // organization; it does not say which.
        return (Subscription)query.uniqueResult();
    }

    /**
     * Return collection of all subscriptions in the system.
     */
    @Override
    public Collection<Subscription> getAllSubscriptions() {
        return find(" from com.mitebex.apex.model.SubscriptionImpl subs ");
    }

    /**
     * Returns the collection of all SubscriptionDomain objects in the system.
     */
    @Override
    public Collection<SubscriptionDomain> getAllSubscriptionDomains() {
        return find("from com.mitebex.apex.model.SubscriptionDomainImpl");
    }

    /**
     * Returns the collection of all self-managed SubscriptionDomain objects in the system.
     */
    @Override
    public Collection<SubscriptionDomain> getAllSelfManagedSubscriptionDomains() {
        return find("from com.mitebex.apex.model.SubscriptionDomainImpl where selfManaged=true");
    }

    /**
     * Returns the collection of all managed SubscriptionDomain objects in the system.
     */
    @Override
    public Collection<SubscriptionDomain> getAllManagedSubscriptionDomains() {
        return find("from com.mitebex.apex.model.SubscriptionDomainImpl where managed=true");
    }

    /**
     * Returns the collection of all managed SubscriptionDomain objects for a user with the specified AdministrativeGroup
     * in the system.
     *
     * @param adminGroup The AdminstrativeGroups the user is a member of.
     */
    @Override
    public Collection<SubscriptionDomain> getManagedSubscriptionDomains(AdministrativeGroup adminGroup) {
        Collection<AdministrativeGroup> roles = new HashSet<AdministrativeGroup>();
        roles.add(adminGroup);
        return getManagedSubscriptionDomains(roles);
    }

    /**
     * Returns the collection of all managed SubscriptionDomain objects for a user with the specified collection of
     * AdministrativeGroups in the system.
     *
     * @param roles The collection of AdminstrativeGroups the user is a member of.
     */
    @Override
    public Collection<SubscriptionDomain> getManagedSubscriptionDomains(Collection<AdministrativeGroup> roles) {
        if (roles == null)
            throw new AlarmPointInvalidDataException(getLogProxy().format(LogMessages.INVALID_ROLE));

        Collection<AdministrativeGroup> managedRoles = new HashSet<AdministrativeGroup>();
        for (AdministrativeGroup role : roles) {
            // Searches the admin groups each role may manage, not the roles themselves, so a role
            // that manages no groups adds nothing.
            managedRoles.addAll(role.getManagedSubscriptionAdminGroups());
        }
        Query query = getSession().createQuery(
                "select distinct sd " + "from  com.mitebex.apex.model.SubscriptionDomainImpl as sd, "
                        + " com.mitebex.apex.access.DefaultAdministrativeGroupImpl ag " + " where ag "
                        + "in elements(sd.adminGroups) " + " and ag in (:roles) and sd.managed=true");
        // An empty collection cannot be bound to the in (:roles) list, so an empty result is
        // returned before binding. The query is still built above, but it is not run.
        if (managedRoles.isEmpty()) {
            return new ArrayList<SubscriptionDomain>();
        }
        query.setParameterList("roles", managedRoles);
        return HibernateCastUtil.list(query);
    }

    /**
     * Returns the collection of all self-managed SubscriptionDomain objects for a user with the specified
     * AdministrativeGroup in the system.
     *
     * @param role The AdminstrativeGroups the user is a member of.
     */
    @Override
    public Collection<SubscriptionDomain> getSelfManagedSubscriptionDomains(AdministrativeGroup role) {
        Collection<AdministrativeGroup> roles = new HashSet<AdministrativeGroup>();
        roles.add(role);
        return getSelfManagedSubscriptionDomains(roles);
    }

    /**
     * Returns the collection of all self-managed SubscriptionDomain objects for a user with the specified collection of
     * AdministrativeGroups in the system.
     *
     * @param roles The collection of AdminstrativeGroups the user is a member of.
     */
    @Override
    public Collection<SubscriptionDomain> getSelfManagedSubscriptionDomains(Collection<AdministrativeGroup> roles) {
        if (roles == null)
            throw new AlarmPointInvalidDataException(getLogProxy().format(LogMessages.INVALID_ROLE));

        Query query = getSession().createQuery(
                "select distinct sd " + "from  com.mitebex.apex.model.SubscriptionDomainImpl as sd, "
                        + " com.mitebex.apex.access.DefaultAdministrativeGroupImpl ag " + " where ag "
                        + "in elements(sd.adminGroups) " + " and ag in (:roles) and sd.selfManaged=true");
        // Unlike the managed variant, roles are bound as given with no empty check, so an empty
        // collection reaches the in (:roles) list.
        query.setParameterList("roles", roles);
        return HibernateCastUtil.list(query);
    }

    /**
     * Returns the collection of all Subscription objects that a Person is the Manager of for one specific
     * SubscriptionDomain.
     *
     * @param user      The Person that is the manager to find all subscription.
     * @param subDomain The SubscriptionDomain that contains the subscriptions to be found.
     */
    @Override
    public Collection<Subscription> getManagedSubscriptions(Person user, SubscriptionDomain subDomain) {
        if (user == null)
            throw new AlarmPointInvalidDataException(getLogProxy().format(LogMessages.INVALID_RECIPIENT));

        // The lower() columns are selected because the order by uses them alongside select
        // distinct; each row is an array and only the first element, the subscription, is kept
        // below.
        Query query = getSession().createQuery(
                "select distinct subs, lower(subs.name), lower(subs.subscriptionDomain.name)," + " "
                        + "lower(subs.subscriptionDomain.eventDomain.name) "
                        + " from com.mitebex.apex.model.SubscriptionImpl subs , "
                        + " com.mitebex.apex.model.SubscriptionDomainImpl as sd, "
                        + " com.mitebex.apex.access.DefaultAdministrativeGroupImpl ag " + " where ag "
                        + "in elements(sd.adminGroups) " + " and ag in (:roles) and subs.subscriptionDomain = sd and sd.managed=true "
                        + " and sd = :subDomain " + " and :manager in elements(subs.managers) "
                        + "order by lower(subs.subscriptionDomain.eventDomain.name), "
                        + " lower(subs.subscriptionDomain.name), " + " lower(subs.name)");
        // Restricts the result to domains whose admin groups include one of the user's own groups,
        // in addition to the user being listed as a manager.
        query.setParameterList("roles", user.getAdministrativeGroups());
        query.setParameter("manager", user);
        query.setParameter("subDomain", subDomain);
        List<Object[]> Allresults = HibernateCastUtil.list(query);
        List<Subscription> results = new ArrayList<Subscription>();
        for (Object[] r : Allresults) {
            results.add((Subscription)r[0]);
        }
        return results;
    }

    /**
     * Returns the collection of all Subscription objects that a Person is the Manager of for one specific
     * SubscriptionDomain. This method accepts additional arguments for pagination.
     *
     * @param person             The Person that is the manager to find all subscription.
     * @param subDomain          The SubscriptionDomain that contains the subscriptions to be found.
     * @param paginationSettings The pagination information
     * @return the page of managed subscriptions that match the criteria
     */
    @Override
    public SubscriptionsPage getManagedSubscriptions(Person person, SubscriptionDomain subDomain,
            PaginationSettings paginationSettings) {
        if (person == null)
            throw new AlarmPointInvalidDataException(getLogProxy().format(LogMessages.INVALID_RECIPIENT));

        int pageNumber = paginationSettings.getCurrentPageNumber();
        int pageSize = paginationSettings.getDisplayListSize();

        int firstRecord = (pageNumber - 1) * pageSize;
        // getting the count
        Query countQuery = getSession().createQuery(
                "select count(distinct subs) " + " from com.mitebex.apex.model.SubscriptionImpl subs , "
                        + " com.mitebex.apex.model.SubscriptionDomainImpl as sd, "
                        + " com.mitebex.apex.access.DefaultAdministrativeGroupImpl ag " + " where ag "
                        + "in elements(sd.adminGroups) " + " and ag in (:roles) " + "and subs.subscriptionDomain = sd and sd.managed=true "
                        + "and :manager in elements(subs.managers) " + " and sd = :subDomain ");
        countQuery.setParameterList("roles", person.getAdministrativeGroups());
        countQuery.setParameter("manager", person);
        countQuery.setParameter("subDomain", subDomain);
        int size = ((Long)countQuery.uniqueResult()).intValue();
        // Same one-page step-back for a start row at or past the count.
        if (firstRecord > 0 && firstRecord >= size) {
            firstRecord = pageNumber > 1 ? (pageNumber - 2) * pageSize : size;
        }

        // Uses the same where clause as the count query above, so the page count and the page rows
        // agree. Change both together.
        Query query = getSession().createQuery(
                "select distinct subs, lower(subs.name), lower(subs.subscriptionDomain.name)," + " "
                        + "lower(subs.subscriptionDomain.eventDomain.name) "
                        + " from com.mitebex.apex.model.SubscriptionImpl subs , "
                        + " com.mitebex.apex.model.SubscriptionDomainImpl as sd, "
                        + " com.mitebex.apex.access.DefaultAdministrativeGroupImpl ag " + " where ag "
                        + "in elements(sd.adminGroups) " + " and ag in (:roles) and subs.subscriptionDomain = sd and sd.managed=true "
                        + " and sd = :subDomain " + " and :manager in elements(subs.managers) "
                        + "order by lower(subs.subscriptionDomain.eventDomain.name), "
                        + " lower(subs.subscriptionDomain.name), " + " lower(subs.name)");
        query.setParameterList("roles", person.getAdministrativeGroups());
        query.setParameter("manager", person);
        query.setParameter("subDomain", subDomain);

        if (pageSize > 0) {
            query.setMaxResults(pageSize);
        }
        if (firstRecord > 0) {
            query.setFirstResult(firstRecord);
        }

        List<Object[]> allResults = HibernateCastUtil.list(query);
        List<Subscription> results = new ArrayList<Subscription>();
        for (Object[] allResult : allResults) {
            results.add((Subscription)allResult[0]);
        }

        SubscriptionsPage page = new SubscriptionsPageImpl();
        page.setSubscriptions(results);
        // Ceiling division of the count by the page size; a page size of 0 throws here.
        int numberOfPages = size / pageSize;
        if (size % pageSize > 0) {
            numberOfPages++;
        }
        page.setNumberOfPages(numberOfPages);
        page.setNumberOfSubscriptions(size);

        return page;
    }

    /**
     * Returns the collection of all Subscription objects that a Person is the Manager of. This method does not let you
     * specify the SubscriptionDomain to be searched. Accepts no pagination
     *
     * @param person The Person that is the manager to find all subscription.
     */
    @Override
    public Collection<Subscription> getSubscriptionsByManager(Person person) {
        if (person == null)
            throw new AlarmPointInvalidDataException(getLogProxy().format(LogMessages.INVALID_RECIPIENT));

        // Unlike getManagedSubscriptions, this query does not filter by admin group, so every
        // managed domain is included.
        Query query = getSession().createQuery(
                "select distinct subs " + " from com.mitebex.apex.model.SubscriptionImpl subs , "
                        + "com.mitebex.apex.model.SubscriptionDomainImpl as sd "
                        + " where subs.subscriptionDomain = sd and sd.managed=true " + " and :manager in elements(subs.managers)");
        query.setParameter("manager", person);
        return HibernateCastUtil.list(query);
    }

    @Override
    public void removeManagerFromSubscriptions(Person person) {
        if (person == null)
            throw new AlarmPointInvalidArgumentException(getLogProxy().format(LogMessages.INVALID_SUB_RES_REMOVE));

        // The managers are removed from the loaded subscriptions only. The change reaches the
        // database when the session flushes, not during this call.
        Collection<Subscription> subscriptions = getSubscriptionsByManager(person);
        for (Subscription sub : subscriptions) {
            sub.getManagers().remove(person);
        }
    }

    /**
     * Returns the collection of all Subscription objects that a Person is the Manager of for one specific
     * SubscriptionDomain. This method accepts no pagination.
     *
     * @param manager   The Person that is the manager to find all subscription.
     * @param subDomain The SubscriptionDomain that contains the subscriptions to be found.
     */
    @Override
    public Collection<Subscription> getAllManagedSubscriptions(Person manager, SubscriptionDomain subDomain) {
        // Has no null check on manager and no admin group filter. The parentheses around
        // :subDomain do not change the comparison.
        Query query = getSession().createQuery(
                " select subs " + " from com.mitebex.apex.model.SubscriptionImpl subs , "
                        + " com.mitebex.apex.model.SubscriptionDomainImpl as sd "
                        + " where subs.subscriptionDomain = sd " + " and sd.managed=true " + " and :manager in elements(subs.managers)"
                        + " and sd = (:subDomain)" + " order by lower(subs.subscriptionDomain.eventDomain.name),   "
                        + "lower(subs.subscriptionDomain.name),   " + "lower(subs.name)");
        query.setParameter("manager", manager);
        query.setParameter("subDomain", subDomain);
        return HibernateCastUtil.list(query);
    }

}
