/*
 * Stores, soft-deletes and looks up dynamic teams through Hibernate, and serves the search and
 * paging queries that list them by organization. Simple lookups run fixed HQL strings, while
 * filterDynamicTeam and getPageofDynamicTeams build criteria with HibernateQueryUtil on the
 * current session. Both term searches share one HQL body from createHqlQuery, so their parameter
 * binding must match the clauses it adds. For people who are not company admins, super admins or
 * support users, the queries show only teams observed by one of their administrative groups or
 * teams they supervise. The subscription, scenario and message panel DAOs are injected by setters
 * and are used only when a team is deleted.
 */
package com.mitebex.apex.dao.hibernate;

import com.mitebex.apex.access.AdministrativeGroup;
import com.mitebex.apex.dao.DynamicTeamDAO;
import com.mitebex.apex.dao.DynamicTeamPage;
import com.mitebex.apex.dao.LogMessages;
import com.mitebex.apex.dao.ScenarioDAO;
import com.mitebex.apex.dao.SubscriptionDAO;
import com.mitebex.apex.dao.hibernate.util.HibernateQueryUtil;
import com.mitebex.apex.database.HibernateCastUtil;
import com.mitebex.apex.exceptions.AlarmPointCouldNotSaveOrUpdateException;
import com.mitebex.apex.exceptions.AlarmPointInvalidArgumentException;
import com.mitebex.apex.model.DynamicTeam;
import com.mitebex.apex.model.DynamicTeamImpl;
import com.mitebex.apex.model.Person;
import com.mitebex.apex.model.location.Organization;
import com.mitebex.apex.model.search.BasicSearchCriterionImpl;
import com.mitebex.apex.model.search.SearchCriteria;
import com.mitebex.apex.model.search.SearchCriterion;
import com.mitebex.apex.model.search.SearchType;
import com.mitebex.apex.model.view.RecipientDescription;
import com.mitebex.foundation.log.LogProxy;
import com.mitebex.foundation.utility.StringUtility;
import com.quabelor.reb.services.panel.MessagePanelRecipientDAO;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import org.hibernate.Query;
import org.springframework.dao.DuplicateKeyException;
import org.springframework.orm.hibernate5.HibernateSystemException;

public class DynamicTeamDAOImpl extends GenericDAOImpl implements DynamicTeamDAO
{
    private LogProxy logProxy = new LogProxy(getClass());
    /**
     * Uses the implementation class name as the HQL entity, with :org bound to an Organization;
     * results are all teams of that organization, deleted or not.
     */
    private static final String QUERY_DYNAMIC_TEAM_BY_ORG = "from " + DynamicTeamImpl.class.getName() + " dynamicTeam where dynamicTeam.organization = :org";
    /**
     * Expects :ids bound to a list of Long values; see getDynamicTeams(Collection).
     */
    private static final String QUERY_DYNAMIC_TEAMS_BY_IDS = "from " + DynamicTeamImpl.class.getName() + " as dynamicTeam where dynamicTeam.id in (:ids)";

    private SubscriptionDAO subscriptionDAO;
    private ScenarioDAO scenarioDAO;
    private MessagePanelRecipientDAO messagePanelRecipientDAO;

    /**
     * Tries a plain saveOrUpdate first and returns the caller's own instance. If that instance
     * clashes with one already known, shown by either exception, it merges instead and returns the
     * merged copy, so callers must use the return value rather than their argument.
     */
    public DynamicTeam attachDynamicTeam(DynamicTeam team)
    {
        try
        {
            saveOrUpdate(team);
            return team;
        }
        catch (HibernateSystemException dups)
        {
            return (DynamicTeam) merge(team);
        }
        catch (DuplicateKeyException ex)
        {
            // attempt an overwrite
            return (DynamicTeam) merge(team);
        }
    }

    /**
     * Only flushes pending changes to the database and then clears the session; the team argument
     * is not used. After clear, entities loaded earlier are detached.
     */
    public void persistDynamicTeam(DynamicTeam team)
    {
        flush();
        clear();
    }

    public DynamicTeam getDynamicTeam(long id)
    {
        return get(DynamicTeamImpl.class, Long.valueOf(id));
    }

    public DynamicTeam mergeDynamicTeam(DynamicTeam unmergedTeam)
    {
        return (DynamicTeam) merge(unmergedTeam);
    }

    /**
     * Soft delete: a null team is rejected, the team is attached with saveOrUpdate, references to
     * it in subscriptions, scenarios and message panel recipients are removed through the injected
     * DAOs, and it is then flagged deleted. The row itself stays, so the queries in this class
     * still return it unless their criteria exclude deleted teams.
     */
    public void deleteDynamicTeam(DynamicTeam team)
    {
        if (team == null)
        {
            throw new AlarmPointInvalidArgumentException(getLogProxy().format(LogMessages.INVALID_REMOVE_DTEAM));
        }
        saveOrUpdate(team);
        getSubscriptionDAO().removeRecipientFromSubscriptions(team);
        getScenarioDAO().removeRecipientFromScenario(team);
        getMessagePanelRecipientDAO().deleteMessagePanelRecipient(team.getId());
        team.setIsDeleted(true);
    }

    public void saveOrUpdateDynamicTeam(DynamicTeam team)
    {
        if (team == null)
        {
            throw new AlarmPointInvalidArgumentException("Cannot persist a NULL team");
        }
        saveOrUpdate(team);
    }

    public Collection<DynamicTeam> getDynamicTeams(Organization org)
    {
        return findByNamedParam(QUERY_DYNAMIC_TEAM_BY_ORG, "org", org);
    }

    /**
     * Loads every team of the person's organization and keeps those where hasMember is true, so
     * the cost grows with the organization's team count rather than with the person's memberships.
     */
    public Collection<DynamicTeam> getDynamicTeamMemberships(Person p)
    {
        Collection<DynamicTeam> results = new ArrayList<DynamicTeam>();
        for (DynamicTeam t : getDynamicTeams(p.getOrganization()))
        {
            if (t.hasMember(p))
            {
                results.add(t);
            }
        }
        return results;
    }

    /**
     * A null organization throws before any query is built. The criteria object must not be null,
     * because hasCriterion is called on it without a check. Its criteria are ANDed after the
     * organization match, and an empty criteria set returns every team of the organization.
     */
    public List<DynamicTeam> filterDynamicTeam(Organization org, SearchCriteria criteria)
    {
        if (org == null)
        {
            throw new AlarmPointCouldNotSaveOrUpdateException(getLogProxy().format(LogMessages.INVALID_ORG));
        }
        HibernateQueryUtil hibernateQueryUtil = new HibernateQueryUtil();
        hibernateQueryUtil.setEntityClass(DynamicTeamImpl.class);
        hibernateQueryUtil.setHibernateSession(getSession());
        SearchCriterion orgCriterion = new BasicSearchCriterionImpl();
        orgCriterion.setSearchFieldName("organization");
        orgCriterion.setOperator(SearchType.EQUALS);
        orgCriterion.setValue(org);
        hibernateQueryUtil.and(orgCriterion);
        if (criteria.hasCriterion())
        {
            hibernateQueryUtil.and(criteria);
        }
        return (List<DynamicTeam>) hibernateQueryUtil.list();
    }

    /**
     * Counts the teams that the search in findWithMatchingTerm would return, without a row limit.
     * The term is split on single spaces, and every part must match either the name or the
     * description. For example, "pager ops" binds term0=pager and term1=ops.
     */
    public int countWithMatchingTerm(Person person, String term)
    {
        String escapedTerm = HibernateQueryUtil.escapeDBWildcardCharacters(term);
        final String[] termParts = escapedTerm.split(" ");
        final String hql = "select count(*) " + createHqlQuery(termParts, person);
        final Query q = getSession().createQuery(hql);
        q.setParameter("org", person.getOrganization());
        // Must use the same admin test as createHqlQuery, which adds :loggedInUserId only for
        // non-admins; Hibernate rejects a query whose named parameters and bindings do not match.
        if (!person.isCompanyAdmin() && !person.isSuperAdmin() && !person.isSupportUser())
        {
            q.setParameter("loggedInUserId", Long.valueOf(person.getId()));
        }
        for (int i = 0; i < termParts.length; i++)
        {
            q.setString("term" + i, termParts[i]);
        }
        int count = 0;
        // Generally there should only be one count returned
        for (Iterator<Number> it = HibernateCastUtil.iterate(q); it.hasNext(); )
        {
            count += ((Number) it.next()).intValue();
        }
        return count;
    }

    /**
     * Returns id, name and a display string for each matching team, sorted by name. A limit of
     * zero or less means no row limit. The binding rules are the same as in countWithMatchingTerm.
     */
    public List<RecipientDescription> findWithMatchingTerm(Person person, String term, int limit)
    {
        String escapedTerm = HibernateQueryUtil.escapeDBWildcardCharacters(term);
        final String[] termParts = escapedTerm.split(" ");
        final String hql = "select t.id, t.targetName, t.description " + createHqlQuery(termParts, person)
                + " order by t.targetName";
        final Query q = getSession().createQuery(hql);
        if (limit > 0)
        {
            q.setMaxResults(limit);
        }
        q.setParameter("org", person.getOrganization());
        if (!person.isCompanyAdmin() && !person.isSuperAdmin() && !person.isSupportUser())
        {
            q.setParameter("loggedInUserId", Long.valueOf(person.getId()));
        }
        for (int i = 0; i < termParts.length; i++)
        {
            q.setString("term" + i, termParts[i]);
        }
        final List<RecipientDescription> dynamicTeams = new ArrayList<RecipientDescription>();
        final List<Object[]> results = HibernateCastUtil.list(q);
        for (final Object[] result : results)
        {
            final Long id = (Long) result[0];
            // The display description starts as the target name, and the team description is added
            // after " - " when it is present. For example, "Ops" with "night shift" becomes "Ops -
            // night shift".
            String description = result[1].toString();
            final String targetName = result[1].toString();
            final Object dynamicTeamDescription = result[2];
            if (dynamicTeamDescription != null)
            {
                description += " - " + dynamicTeamDescription;
            }
            RecipientDescription rc = new RecipientDescription(id, targetName, description);
            rc.setSearchableName(targetName);
            dynamicTeams.add(rc);
        }
        return dynamicTeams;
    }

    /**
     * This method creates the correct HQL query used in {@link #findWithMatchingTerm(Person, String, int)} and
     * {@link #countWithMatchingTerm(Person, String)}.
     *
     * @param termParts the split terms from the search field
     * @param person    the person performing the search
     * @return the HQL query
     */
    private String createHqlQuery(final String[] termParts, final Person person)
    {
        // Every part is ANDed, so adding words narrows the result. An empty part from the split
        // becomes the pattern %%, which matches any non-null value.
        String hql = "from com.mitebex.apex.model.DynamicTeam t where t.organization = :org ";
        // Only admins can see all DTeams; Other just subscribed/supervised.
        if ((person.isCompanyAdmin() == false) && (person.isSuperAdmin() == false) && (person.isSupportUser() == false))
        {
            hql += " and  (exists (     select ag     from DefaultAdministrativeGroupImpl ag,"
                    + "       PersonImpl as p0     where ag = any elements(t.observers) ";
            // Person is a member of any administrative group of this DTeam...
            hql += "      and ag = any elements(p0.administrativeGroups) "
                    + "      and p0.id = :loggedInUserId )  or exists (";
            // Person supervises
            hql += "     from PersonImpl as p1     where p1.id = :loggedInUserId "
                    + "and t in elements(p1.dynamicTeamsSupervised) )) ";
        }
        // Each part becomes a case-insensitive substring match against lowerTargetName or the
        // lowered description. The Java literal "\\" yields a single backslash, which serves as
        // the LIKE escape character for the wildcards escaped beforehand.
        for (int i = 0; i < termParts.length; i++)
        {
            hql = hql
                    + "and (t.lowerTargetName like lower(concat(concat('%', :term"
                    + i
                    + "), '%')) escape '"
                    + "\\"
                    + "' or lower(t.description) like lower(concat(concat('%', :term"
                    + i
                    + "), '%')) escape '"
                    + "\\"
                    + "') ";
        }
        return hql;
    }

    /**
     * Non-static inner class holding one page of results plus the totals. It is filled only by
     * getPageofDynamicTeams.
     */
    public class DynamicTeamPageImpl implements DynamicTeamPage
    {
        private List<DynamicTeam> dynamicTeams;
        private int numberOfPages;
        private int total;
        private int nextRecordNumber;

        /**
         * Never returns null: a missing list is replaced by an empty one on first access.
         */
        public List<DynamicTeam> getDynamicTeams()
        {
            if (dynamicTeams == null)
            {
                this.dynamicTeams = new ArrayList<DynamicTeam>();
            }
            return this.dynamicTeams;
        }

        public void setDynamicTeams(List<DynamicTeam> dynamicTeams)
        {
            this.dynamicTeams = dynamicTeams;
        }

        public int getNextPageNumber()
        {
            if (nextRecordNumber < 0)
            {
                return 0;
            }
            return nextRecordNumber;
        }

        /**
         * Any negative value is stored as zero, so the getter never returns a negative value.
         */
        public void setNextPageNumber(int nextRecordNumber)
        {
            if (nextRecordNumber > -1)
            {
                this.nextRecordNumber = nextRecordNumber;
            }
            else
            {
                this.nextRecordNumber = 0;
            }
        }

        public int getNumberOfPages()
        {
            return numberOfPages;
        }

        public void setNumberOfPages(int numberOfPages)
        {
            this.numberOfPages = numberOfPages;
        }

        public int getTotal()
        {
            return total;
        }

        public void setTotal(int total)
        {
            this.total = total;
        }
    }

    /**
     * Builds one query, reads the total from its count form, and unless countOnly is set, fetches
     * the requested page ordered by target name. Page numbers start at 1: page 3 with size 10
     * starts at record 20. The comparator parameter is not used here.
     */
    public DynamicTeamPage getPageofDynamicTeams(Person targetUser, Organization org,
            SearchCriteria initialCriteria, Collection<String> excludedDynamicTeamIds,
            int pageNumber, int pageSize, Comparator<DynamicTeam> comparator,
            String sortDirectionLabel, boolean countOnly)
    {
        DynamicTeamPageImpl page = new DynamicTeamPageImpl();
        try
        {
            // Copies the user's administrative groups into a set, which is bound as :targetRoles
            // for non-admins.
            Collection<AdministrativeGroup> targetAdminRoles = new HashSet<AdministrativeGroup>(128);
            targetAdminRoles.addAll(targetUser.getAdministrativeGroups());
            int firstRecord = (pageNumber - 1) * pageSize;
            HibernateQueryUtil hibernateQueryUtil = new HibernateQueryUtil();
            hibernateQueryUtil.setEntityName("dynamicTeam");
            hibernateQueryUtil.setUseAlias(false);
            hibernateQueryUtil.setEntityClass(DynamicTeamImpl.class);
            hibernateQueryUtil.setHibernateSession(getSession());
            hibernateQueryUtil.setIncludeSelect(true);
            SearchCriterion orgCriterion = new BasicSearchCriterionImpl();
            orgCriterion.setSearchFieldName("organization");
            orgCriterion.setOperator(SearchType.EQUALS);
            orgCriterion.setValue(org);
            hibernateQueryUtil.and(orgCriterion);
            if (initialCriteria != null && initialCriteria.hasCriterion())
            {
                hibernateQueryUtil.and(initialCriteria);
            }
            // The id-exclusion filter is enabled on the shared session, so it affects both the
            // count and the page query. It is switched off in the finally block.
            if (excludedDynamicTeamIds != null && !excludedDynamicTeamIds.isEmpty())
            {
                getSession().enableFilter("ExcludeRecipientsByIdFilter").setParameterList("excludedIds", getLongIds(excludedDynamicTeamIds));
            }
            // Non-admins who supervise no DTEAMs only see teams observed by one of their roles.
            if (targetUser.isCompanyAdmin() == false && targetUser.isSuperAdmin() == false && targetUser.isSupportUser() == false && targetUser.getDynamicTeamsSupervised().isEmpty() == true)
            {
                hibernateQueryUtil.and(" exists (  from com.mitebex.apex.access.DefaultAdministrativeGroupImpl ag "
                        + " where ag = any elements(dynamicTeam.observers) and ag in (:targetRoles))");
            }
            // If supervised.
            else if (targetUser.isCompanyAdmin() == false && targetUser.isSuperAdmin() == false && targetUser.isSupportUser() == false)
            {
                // If he is member AND supervised OR just supervised, we add it.
                hibernateQueryUtil.and(" exists (  from com.mitebex.apex.access.DefaultAdministrativeGroupImpl ag "
                        + " where ag = any elements(dynamicTeam.observers) and ag in (:targetRoles))"
                        + " or  exists ( from com.mitebex.apex.model.Person as p1 "
                        + " where p1 = :targetUser and dynamicTeam in elements(p1.dynamicTeamsSupervised) )");
            }

            // The count query is taken before ordering is added, and it needs the same role and
            // user parameters as the page query.
            Query countQuery = hibernateQueryUtil.getCountQuery();
            if (targetUser.isCompanyAdmin() == false && targetUser.isSuperAdmin() == false && targetUser.isSupportUser() == false)
            {
                countQuery.setParameterList("targetRoles", targetAdminRoles);
                if (targetUser.getDynamicTeamsSupervised().isEmpty() == false){
                    countQuery.setParameter("targetUser", targetUser);
                }
            }
            Integer size = ((Long) countQuery.uniqueResult()).intValue();
            if (countOnly)
            {
                page.setTotal(size.intValue());
                return page;
            }
            
            // A start past the end is clamped to the total, which yields an empty page. For
            // example, page 3 of size 10 over 15 teams starts at 15 and returns no rows. A page
            // number of 0 or less gives a negative start, which is skipped further down, so the
            // first page is returned.
            if (firstRecord > size)
            {
                firstRecord = size;
            }
            // sort
            List<String> columnsToOrder = new ArrayList<String>();
            columnsToOrder.add("targetName");
            boolean order = true;
            // Only the exact label "REVERSE" flips the order flag; any other value, including null
            // or empty, keeps the default.
            if (!StringUtility.isEmptyString(sortDirectionLabel)
                    && sortDirectionLabel.equals("REVERSE"))
            {
                order = false;
            }
            hibernateQueryUtil.orderBy(columnsToOrder, order, true);
            Query query = hibernateQueryUtil.getQuery();
            if (targetUser.isCompanyAdmin() == false && targetUser.isSuperAdmin() == false && targetUser.isSupportUser() == false)
            {
                query.setParameterList("targetRoles", targetAdminRoles);
                if (targetUser.getDynamicTeamsSupervised().isEmpty() == false){
                    query.setParameter("targetUser", targetUser);
                }
            }

            // A page size of zero or less leaves the result unlimited, and the whole filtered set
            // is returned.
            if (pageSize > 0)
            {
                query.setMaxResults(pageSize);
            }
            if (firstRecord > 0)
            {
                query.setFirstResult(firstRecord);
            }
            List<Object[]> objects = HibernateCastUtil.list(query);
            List<DynamicTeam> dynamicTeams = new ArrayList<DynamicTeam>(objects.size());
            // Each row is an Object array because the select is included, and the team entity is
            // its first element.
            for (Object[] objArray : objects)
            {
                dynamicTeams.add((DynamicTeam) objArray[0]);
            }
            page.setDynamicTeams(dynamicTeams);
            int numberOfPages;
            // This is ceiling division: 25 teams at 10 per page give 2 full pages plus 1 for the
            // remainder, which makes 3 pages.
            if (pageSize > 0)
            {
                numberOfPages = size.intValue() / pageSize;
                if ((size.intValue() % pageSize) > 0)
                {
                    numberOfPages += 1;
                }
            }
            else
            {
                // no page size means everything is on a single page
                numberOfPages = size.intValue() > 0 ? 1 : 0;
            }
            page.setNumberOfPages(numberOfPages);
            page.setTotal(size.intValue());
            // Set even when the requested page is past the end, because it is computed from the
            // request and not from the result.
            page.setNextPageNumber(pageNumber + 1);
        }
        finally
        {
            // ensure the filter is not applied in scope of other queries.
            getSession().disableFilter("ExcludeRecipientsByIdFilter");
        }
        return page;
    }

    /**
     * Each string must parse as a long, or NumberFormatException is thrown before any query runs.
     * An empty input returns an empty list without running a query. Duplicate ids do not duplicate
     * results, because the IN clause matches each row once.
     */
    public Collection<DynamicTeam> getDynamicTeams(Collection<String> dynamicTeamIds)
    {
        Collection<DynamicTeam> resultList = new ArrayList<DynamicTeam>();
        Collection<Long> ids = new ArrayList<Long>();
        for (String idStr : dynamicTeamIds)
        {
            ids.add(Long.parseLong(idStr));
        }
        if (ids.size() > 0)
        {
            final Query query = getSession().createQuery(QUERY_DYNAMIC_TEAMS_BY_IDS).setParameterList("ids", ids);
            final List<DynamicTeam> queryResult = HibernateCastUtil.list(query);
            if (queryResult != null)
            {
                resultList.addAll(queryResult);
            }
        }
        return resultList;
    }

    public SubscriptionDAO getSubscriptionDAO()
    {
        return subscriptionDAO;
    }

    public void setSubscriptionDAO(SubscriptionDAO subscriptionDAO)
    {
        this.subscriptionDAO = subscriptionDAO;
    }

    public ScenarioDAO getScenarioDAO()
    {
        return scenarioDAO;
    }

    public void setScenarioDAO(ScenarioDAO scenarioDAO)
    {
        this.scenarioDAO = scenarioDAO;
    }

    private LogProxy getLogProxy()
    {
        return logProxy;
    }

    /**
     * The result is a HashSet, so duplicate ids are dropped before they are bound to the exclusion
     * filter. A non-numeric id throws NumberFormatException.
     */
    private Collection<Long> getLongIds(final Collection<String> stringIds)
    {
        final Collection<Long> ids = new HashSet<Long>();
        for (String id : stringIds)
        {
            ids.add(Long.valueOf(id));
        }
        return ids;
    }

    public MessagePanelRecipientDAO getMessagePanelRecipientDAO()
    {
        return messagePanelRecipientDAO;
    }

    public void setMessagePanelRecipientDAO(MessagePanelRecipientDAO messagePanelRecipientDAO)
    {
        this.messagePanelRecipientDAO = messagePanelRecipientDAO;
    }

}
