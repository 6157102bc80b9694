/*
 * Reads and writes dashboards, each person's usage record for a dashboard (favorite flag and last
 * access date), and the permissions that share a dashboard with persons or roles, all through
 * Hibernate queries on the session from getSession(). The listing and count methods build HQL at
 * run time: a fixed base query, then one AND group per space-separated search word, then a checked
 * ORDER BY, and finally they bind personId and term0..termN. Shared listings first gather
 * dashboard ids granted to the person directly or through their roles, then query the dashboards
 * the person does not own, then copy in that person's usage. Usage writes try a bulk UPDATE and
 * insert a new DashboardUsage when no row matched. None of these methods opens or commits a
 * transaction.
 */
package com.quabelor.reb.services.dashboard;

import com.mitebex.apex.access.AdministrativeGroup;
import com.mitebex.apex.dao.hibernate.GenericDAOImpl;
import com.mitebex.apex.dao.hibernate.util.HibernateQueryUtil;
import com.mitebex.apex.database.HibernateCastUtil;
import com.mitebex.apex.model.Person;
import com.mitebex.apex.model.Status;
import com.mitebex.foundation.log.FormattedLogging;
import com.quabelor.reb.client.reporting.BufferedResults;
import com.quabelor.reb.helper.GwtFriendlyUuid;
import com.quabelor.reb.helper.NullUtil;
import com.quabelor.reb.server.dashboard.Dashboard;
import com.quabelor.reb.server.dashboard.DashboardPermission;
import com.quabelor.reb.server.dashboard.DashboardUsage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.hibernate.Query;
import org.hibernate.criterion.Order;

@SuppressWarnings("squid:S1192")
public class DashboardDAO extends GenericDAOImpl
{
    /**
     * Sorted by lowercased name; getFirstDashboardByOwnerId reuses this query and keeps only its
     * first row.
     */
    private static final String GET_DASHBOARDS_BY_OWNER =
       "from Dashboard dashboard where ownerId = :ownerId order by lower(name) ";

    /**
     * Same FROM and WHERE as GET_DASHBOARD_BY_SEARCH_TERM_SUBQUERY, so appending the same term
     * clauses makes the count match the rows listed; only usages of dashboards the person owns are
     * counted.
     */
    private static final String COUNT_DASHBOARD_BY_SEARCH_TERM_SUBQUERY =
    "SELECT count(usage.uuid) from DashboardUsage usage left outer join usage.dashboard dashboard where usage.personId = :personId and dashboard.ownerId=usage.personId ";

    private static final String GET_DASHBOARD_BY_NAME_AND_OWNER =
       "from Dashboard where lower(name) = lower(:name) and ownerId = :ownerId";

    private static final String GET_FAVORITE_DASHBOARDS_BY_PERSON =
       "from DashboardUsage d where d.personId = :personId and d.isFavorite = 'Y' order by lower(d.dashboard.name)";

    private static final String GET_PERMISSIONS_BY_DASHBOARD_ID =
                "from DashboardPermission dp  where dp.dashboardId = :dashboardId";

    private static final String GET_SHARED_DASHBOARDS_FOR_PERSON =
                "SELECT dashboardId from DashboardPermission where personId = :personId ";

    private static final String GET_SHARED_DASHBOARDS_FOR_ROLES =
                "SELECT dashboardId from DashboardPermission where roleId in (:roleIds) ";

    /**
     * Used only to test whether any row exists; roleIds is bound as a list.
     */
    private static final String  GET_SHARED_DASHBOARD_FOR_PERSONS_OR_ROLES =
                "SELECT 1 from DashboardPermission where dashboardId = :dashboardId and (personId = :personId or roleId in (:roleIds)) ";

    /**
     * The %s is filled with a comma-separated id list built by getPersonQuery, for example "4, 9".
     */
    private static final String GET_PERSONS_BY_ID =
            "from com.mitebex.apex.model.Person p where p.id in (%s)";

    private static final String GET_ROLES_BY_ID =
                "from com.mitebex.apex.access.DefaultAdministrativeGroupImpl r where r.id in (%s)";

    private static final String UPDATE_LAST_ACCESS_DATE =
                "UPDATE DashboardUsage set lastAccessDate = :lastAccessDate where dashboard.uuid = :dashboardId and personId = :personId";

    private static final String UPDATE_DASHBOARD_OWNERS =
                "UPDATE Dashboard SET ownerId = :ownerId, name = :name WHERE uuid = :dashboardId";

    private static final String UPDATE_DASHBOARD_NAME_AND_DESCRIPTION  =
    "UPDATE Dashboard SET name = :name, description = :description WHERE uuid = :dashboardId";


    /**
     * The constructor expression builds each DashboardUsage from the joined dashboard and usage
     * columns; the trailing space lets term clauses and ORDER BY be appended directly.
     */
    public static final String GET_DASHBOARD_BY_SEARCH_TERM_SUBQUERY  =
                "select new DashboardUsage(dashboard, usage.personId, usage.lastAccessDate, usage.isFavorite, dashboard.name, dashboard.description )  from DashboardUsage usage left outer join usage.dashboard dashboard where usage.personId = :personId and dashboard.ownerId=usage.personId ";

    /**
     * Joins each dashboard to its owner as alias person so the search terms and the "owner" sort
     * can use person.recordedName; the person's own dashboards are excluded.
     */
    private static final String GET_ALL_NON_OWNED_DASHBOARDS  =
            "select new DashboardUsage(dashboard) from Dashboard dashboard, PersonImpl person where dashboard.uuid in (:dashboardIds) and dashboard.ownerId != :personId  and person.id = dashboard.ownerId ";            




    /**
     * Maps a sort key from the caller to an HQL path; keys with no entry are used as given after
     * checking in getOrderByClause. The person alias that "owner" points to is joined only in
     * GET_ALL_NON_OWNED_DASHBOARDS.
     */
    private static final Map<String, String> FILTER_QUERY_COLUMN_MAPPING = new HashMap<String, String>();
    static {
        FILTER_QUERY_COLUMN_MAPPING.put("owner", "person.recordedName");
    }

    private static final FormattedLogging LOGGER = FormattedLogging.getLogger(DashboardDAO.class);

    /**
     * A bulk HQL update goes straight to the database, so Dashboard instances already loaded in
     * this session keep their old name and description.
     */
    public void updateDashboardNameAndDescription(String name, String description, GwtFriendlyUuid dashboardId)
    {
        Query query = getSession().createQuery(UPDATE_DASHBOARD_NAME_AND_DESCRIPTION);
        query.setString("name", name);
        query.setString("description", description);
        query.setParameter("dashboardId", dashboardId);
        query.executeUpdate();
    }

    /**
     * Makes the stored permissions match dashboardPermissionSet: stored entries absent from the
     * set are deleted, entries present in both are merged, and the rest are saved. Both contains
     * checks rely on DashboardPermission equality.
     */
    public void saveDashboardPermission(GwtFriendlyUuid dashboardId, Set<DashboardPermission> dashboardPermissionSet)
    {
        // Loaded through findPermissionByDashboardId, so these entries also carry resolved names.
        List<DashboardPermission> originalPermissionSet = findPermissionByDashboardId(dashboardId);
        for(DashboardPermission permission : originalPermissionSet)
        {
            if(!dashboardPermissionSet.contains(permission))
            {
                getSession().delete(permission);
            }
        }
        for (DashboardPermission permission : dashboardPermissionSet)
        {
            if (originalPermissionSet.contains(permission))
            {
                // merge copies the given instance's state onto the persistent one instead of
                // attaching this instance to the session.
                getSession().merge(permission);
            }
            else
            {
                getSession().saveOrUpdate(permission);
            }
        }
    }

    /**
     * Loads the dashboard's permissions, then fetches all referenced persons in one query and all
     * referenced roles in another, copies their display names onto the permissions, removes those
     * left unnamed and sorts by name.
     */
    public List<DashboardPermission> findPermissionByDashboardId(GwtFriendlyUuid dashboardId)
    {
        Query query = getSession().createQuery(GET_PERMISSIONS_BY_DASHBOARD_ID);
        query.setParameter("dashboardId", dashboardId);
        List<DashboardPermission> permissions = HibernateCastUtil.list(query);

        String personQuery = getPersonQuery(permissions);
        if(personQuery != null)
        {
            List<Person> persons = HibernateCastUtil.list(getSession().createQuery(personQuery));
            copyPersonNameAndDescriptions(permissions, persons);
        }

        String roleQuery = getRolesQuery(permissions);
        if(roleQuery != null)
        {
            List<AdministrativeGroup> roles = HibernateCastUtil.list(getSession().createQuery(roleQuery));
            copyRoleNamesAndDescriptions(permissions, roles);
        }

        // Must run before the sort, because Comparator.comparing throws NullPointerException when
        // getName returns null.
        removeInvalidPermissions(permissions);
        Collections.sort(permissions, Comparator.comparing(DashboardPermission::getName));

        return permissions;
    }

    /**
     * A permission whose person or role was not found keeps a null name and is removed in place,
     * so the list must be modifiable.
     */
    static void removeInvalidPermissions(List<DashboardPermission> permissions) {
        Iterator<DashboardPermission> permsIterator = permissions.iterator();
        while(permsIterator.hasNext()) {
            if(permsIterator.next().getName() == null) {
                permsIterator.remove();       
            }
        }
    }

    public boolean isDashboardShared(GwtFriendlyUuid dashboardId)
    {
        String sql = "select 1 from DashboardPermission dp where dp.dashboardId = :dashboardId";
        Query query = getSession().createQuery(sql);
        query.setParameter("dashboardId", dashboardId);
        // Limiting to one row keeps uniqueResult from throwing when several permissions exist.
        query.setMaxResults(1);
        return query.uniqueResult() != null;
    }

    /**
     * Update-or-insert. If no usage row matched the person and dashboard, a new one is saved with
     * the current time and favorite false.
     */
    public void updateLastAccessDate(GwtFriendlyUuid dashboardId, long personId)
    {
        Query q = getSession().createQuery(UPDATE_LAST_ACCESS_DATE);
        q.setTimestamp("lastAccessDate", new Date(System.currentTimeMillis()));
        q.setParameter("dashboardId", dashboardId);
        q.setLong("personId", personId);

        if(q.executeUpdate() == 0)
        {
            DashboardUsage dashboardUsage = new DashboardUsage(getDashboardByUuid(dashboardId), personId, new Date(System.currentTimeMillis()), false);
            getSession().save(dashboardUsage);
        }
    }

    /**
     * The count runs first, and zero returns an empty BufferedResults without running the list
     * query. The buffer size reported is the number of rows returned, for example 7 when 20 were
     * requested on the last page.
     */
    public BufferedResults<DashboardUsage> findDashboards(long personId, String column, String searchTerm, int startIndex, int bufferSize, boolean isAscending)
    {
        int totalSize = getDashboardCountByPersonId(personId, searchTerm);

        if(totalSize == 0)
        {
            return new BufferedResults<DashboardUsage>();
        }

        List<DashboardUsage> dashboards = getDashboardUsagesByPersonId(personId, column, searchTerm, startIndex, bufferSize, isAscending);

        BufferedResults<DashboardUsage> bufferedResults = new BufferedResults<DashboardUsage>();
        bufferedResults.setStartIndex(startIndex);
        bufferedResults.setBufferSize(dashboards.size());
        bufferedResults.setTotalSize(totalSize);
        bufferedResults.setResults(dashboards);

        return bufferedResults;
    }

    /**
     * getSharedDashboards takes no startIndex or bufferSize, so the results hold every match;
     * startIndex is only recorded.
     */
    public BufferedResults<DashboardUsage> findSharedDashboards(Person person, String column, String searchTerm, int startIndex, int bufferSize, boolean isAscending)
    {
        int totalSize = getSharedDashboardCount(person, searchTerm);

        if(totalSize == 0)
        {
            return new BufferedResults<DashboardUsage>();
        }        

        List<DashboardUsage> dashboards = getSharedDashboards(person, column, searchTerm, isAscending);

        BufferedResults<DashboardUsage> bufferedResults = new BufferedResults<DashboardUsage>();
        bufferedResults.setStartIndex(startIndex);
        bufferedResults.setBufferSize(dashboards.size());
        bufferedResults.setTotalSize(totalSize);
        bufferedResults.setResults(dashboards);

        return bufferedResults;
    }

    /**
     * Moves each dashboard to personId. If the new owner already has a dashboard with the same
     * name, ignoring case, the moved one is renamed, for example "Sales" with previousOwnerName
     * "X" becomes "Sales (X)". A null personId or a null or empty list does nothing.
     */
    public void changeOwnerForDashboards(List<Dashboard> dashboards, Long personId, String previousOwnerName)
    {
        if(personId != null && (dashboards != null && !dashboards.isEmpty()))
        {
            for (Dashboard dashboard : dashboards)
            {
                GwtFriendlyUuid dashboardId = dashboard.getUuid();
                Query query = getSession().createQuery(UPDATE_DASHBOARD_OWNERS);
                query.setParameter("dashboardId", dashboardId);
                query.setLong("ownerId", personId);
                StringBuilder name = new StringBuilder(dashboard.getName());
                // Only the original name is checked; the suffixed name is not checked again.
                if(getDashboardByNameAndOwner(dashboard.getName(), personId) != null)
                {
                    name.append(" (").append(previousOwnerName).append(")");
                }
                query.setString("name", name.toString());
                query.executeUpdate();
            }
        }
    }

    private List<DashboardUsage> getDashboardUsagesByPersonId(long personId, String column, String term, int startIndex, int bufferSize, boolean isAscending)
    {
        StringBuilder dashboardsQuery = new StringBuilder(GET_DASHBOARD_BY_SEARCH_TERM_SUBQUERY);

        // Splitting on a single space gives one part per word, and each part is bound as :termN
        // below. "a  b" gives ["a", "", "b"], and an empty term gives [""]; an empty part becomes
        // like '%%', which matches any non-null value, so it narrows nothing.
        String escapedTerm = HibernateQueryUtil.escapeDBWildcardCharacters(NullUtil.nullCleanString(term));
        String[] termParts = escapedTerm.split(" ");
        buildDashboardByTermsSubquery(dashboardsQuery, termParts, false);

        dashboardsQuery.append(getOrderByClause(column, isAscending));

        Query query = getSession().createQuery(dashboardsQuery.toString());
        query.setLong("personId", personId);
        for (int i = 0; i < termParts.length; i++)
        {
            query.setString("term" + i, termParts[i]);
        }
        query.setFirstResult(startIndex);
        // A bufferSize of zero or less means no row limit.
        if(bufferSize > 0)
        {
           query.setMaxResults(bufferSize);
        }

        return (List<DashboardUsage>) HibernateCastUtil.list(query);
    }

    private List<DashboardUsage> getSharedDashboards(Person person, String column, String term, boolean isAscending) {
        List<GwtFriendlyUuid> dashboardIds = getSharedDashboardIds(person);
        // Returning early avoids running the query with an empty list bound to the in clause.
        if(dashboardIds.isEmpty()) {
            return new ArrayList<>();
        }
                
        StringBuilder sql = new StringBuilder(GET_ALL_NON_OWNED_DASHBOARDS);
        StringBuilder queryString = new StringBuilder(sql);
        
        String escapedTerm = HibernateQueryUtil.escapeDBWildcardCharacters(NullUtil.nullCleanString(term));
        String[] termParts = escapedTerm.split(" ");
        // true adds the owner's recordedName as a third field that each word may match.
        buildDashboardByTermsSubquery(queryString, termParts, true);
        queryString.append(getOrderByClause(column, isAscending));
        Query finalQuery = getSession().createQuery(queryString.toString());
        finalQuery.setLong("personId", person.getId());
        
        for (int i = 0; i < termParts.length; i++)
        {
            finalQuery.setString("term" + i, termParts[i]);
        }
        finalQuery.setParameterList("dashboardIds", dashboardIds);

        List<DashboardUsage> finalResultList = HibernateCastUtil.list(finalQuery);
        
        // Rows built from a Dashboard alone carry no person state. Each row gets the viewer's id,
        // and, if that person has a usage row for the dashboard, its favorite flag and last access
        // date. This runs one extra query per row.
        for(DashboardUsage dashboard : finalResultList) {
            dashboard.setPersonId(person.getId());
            // Limiting to one row keeps uniqueResult from throwing if duplicate usage rows exist.
            String usageSql = "from DashboardUsage where personId = :personId and dashboard.uuid = :dashboardId";
            Query usageQuery = getSession().createQuery(usageSql);
            usageQuery.setLong("personId", person.getId());
            usageQuery.setParameter("dashboardId", dashboard.getDashboard().getUuid());
            usageQuery.setMaxResults(1);
            DashboardUsage dashboardUsage = (DashboardUsage) usageQuery.uniqueResult();
            
            if(dashboardUsage != null) {
                dashboard.setFavorite(dashboardUsage.isFavorite());
                dashboard.setLastAccessDate(dashboardUsage.getLastAccessDate());
            }
        }

        return finalResultList;
    }

    /**
     * Uses the same ids, base query and term clauses as getSharedDashboards, without ORDER BY, so
     * the count matches the listed rows.
     */
    private int getSharedDashboardCount(Person person, String searchTerm)
    {
        List<GwtFriendlyUuid> dashboardIds = getSharedDashboardIds(person);
        if(dashboardIds.isEmpty())
        {
            return 0;
        }

        StringBuilder sql = new StringBuilder(GET_ALL_NON_OWNED_DASHBOARDS);
        StringBuilder queryString = new StringBuilder(sql);
        String escapedTerm = HibernateQueryUtil.escapeDBWildcardCharacters(NullUtil.nullCleanString(searchTerm));
        String[] termParts = escapedTerm.split(" ");
        buildDashboardByTermsSubquery(queryString, termParts, true);

        Query finalQuery = getSession().createQuery(queryString.toString());
        finalQuery.setLong("personId", person.getId());

        for (int i = 0; i < termParts.length; i++)
        {
            finalQuery.setString("term" + i, termParts[i]);
        }
        finalQuery.setParameterList("dashboardIds", dashboardIds);

        // Counts by loading the matching rows and taking the list size rather than running a count
        // query.
        return finalQuery.list().size();
    }

    /**
     * Collects the ids of the person's administrative groups; a person with no groups gives an
     * empty list.
     */
    private List<Long> getRoleIds(Person person)
    {
        List<Long> roleIds = new ArrayList<>();
        for(AdministrativeGroup group : person.getAdministrativeGroups())
        {
            roleIds.add(group.getId());
        }
        return roleIds;
    }

    private int getDashboardCountByPersonId (long personId, String searchTerm) {
        StringBuilder queryString = new StringBuilder(COUNT_DASHBOARD_BY_SEARCH_TERM_SUBQUERY);
        String escapedTerm = HibernateQueryUtil.escapeDBWildcardCharacters(NullUtil.nullCleanString(searchTerm));
        String[] termParts = escapedTerm.split(" ");
        buildDashboardByTermsSubquery(queryString, termParts, false);

        Query query = getSession().createQuery(queryString.toString());
        query.setLong("personId", personId);
        for (int i = 0; i < termParts.length; i++)
        {
            query.setString("term" + i, termParts[i]);
        }

        // An HQL count returns a Long, converted here to int.
        return ((Long)query.uniqueResult()).intValue();
    }

    /**
     * Only usages flagged 'Y' are read. A favorite is kept only if its dashboard still exists and
     * the person owns it or still has a direct or role permission on it.
     */
    public List<Dashboard> getFavoriteDashboards(Person person)
    {
        Query query = getSession().createQuery(GET_FAVORITE_DASHBOARDS_BY_PERSON);
        query.setLong("personId", person.getId());
        List<DashboardUsage> favorites = HibernateCastUtil.list(query);
        List<Dashboard> favoriteDashboardList = new ArrayList<>();
        for(DashboardUsage favorite : favorites)
        {
            Dashboard dashboard = favorite.getDashboard();
            if(hasAccess(person, dashboard))
            {
               favoriteDashboardList.add(dashboard);
            }
        }
        return favoriteDashboardList;
    }

    private boolean hasAccess(Person person, Dashboard dashboard)
    {
        // Ownership is checked first, so an owner never triggers the permission query.
        return dashboard != null && (dashboard.getOwnerId() == person.getId() || hasPermission(dashboard, person));
    }

    private boolean hasPermission(Dashboard dashboard, Person person)
    {
        Query query = getSession().createQuery(GET_SHARED_DASHBOARD_FOR_PERSONS_OR_ROLES);
        query.setParameter("dashboardId", dashboard.getUuid());
        query.setLong("personId", person.getId());
        query.setParameterList("roleIds", getRoleIds(person));

        // iterate() is used only to see whether any row comes back.
        return query.iterate().hasNext();
    }

    /**
     * Same update-or-insert as updateLastAccessDate, but a new row stores the requested flag
     * together with the current time as last access date.
     */
    public void setFavorite(GwtFriendlyUuid dashboardId, long personId, boolean isFavorite)
    {
        Query q = getSession().createQuery("update DashboardUsage set isFavorite = :isFavorite where personId = :personId and dashboard.uuid = :dashboardId");
        q.setLong("personId", personId);
        q.setParameter("dashboardId", dashboardId);
        q.setBoolean("isFavorite", isFavorite);

        if(q.executeUpdate() == 0) {
            DashboardUsage dashboardUsage = new DashboardUsage(getDashboardByUuid(dashboardId), personId, new Date(System.currentTimeMillis()), isFavorite);
            getSession().save(dashboardUsage);
        }
    }

    public List<Dashboard> getAllDashboardsByOwnerId(long ownerId)
    {
        Query query = getSession().createQuery(GET_DASHBOARDS_BY_OWNER);
        query.setLong("ownerId", ownerId);
        return (List<Dashboard>) HibernateCastUtil.list(query);
    }

    /**
    * Saves the received Dashboard in the database
    *
    * @param dashboard
    *           The Dashboard to be saved
    */
    public void save(Dashboard dashboard, long personId)
    {
        NullUtil.assertNotNull(dashboard, "dashboard");
        Dashboard existingDashboard = getDashboardByUuid(dashboard.getUuid());
        // A new dashboard is saved and marked as a favorite of its owner; since no usage row
        // exists yet, setFavorite takes its insert path.
        if (existingDashboard == null) {
            getSession().save(dashboard);
            setFavorite(dashboard.getUuid(), dashboard.getOwnerId(), true);
        } else if(personId == existingDashboard.getOwnerId()) {
            getSession().merge(dashboard);
            updateLastAccessDate(dashboard.getUuid(), dashboard.getOwnerId());
        }
        else
        {
            // For any other caller nothing is written; the attempt is only logged.
            LOGGER.error("Attempt to save dashboard by non owner; DASHBOARD: [{0}]; PREVIOUS OWNER: [{1}]; NEW OWNER ID: [{2}];"
                            , dashboard.getName(), existingDashboard != null ? String.valueOf(existingDashboard.getOwnerId()) : null,
                            String.valueOf(dashboard.getOwnerId()));
        }
    }

    /**
    * Removes the Dashboard from the database
    *
    * @param dashboardUuid
    *           the uuid of the Dashboard to be deleted.
    */
    public void delete(GwtFriendlyUuid dashboardUuid)
    {
        // Deleting a uuid that does not exist does nothing.
        Dashboard loaded = getDashboardByUuid(dashboardUuid);
        if (loaded != null)
        {
            getSession().delete(loaded);
        }
    }

    public Dashboard getDashboardByUuid(GwtFriendlyUuid dashboardUuid)
    {
        return (Dashboard) getSession().get(Dashboard.class, dashboardUuid);
    }

    public Dashboard getDashboardByUuidAndPerson(GwtFriendlyUuid dashboardUuid, Person person)
    {
        Dashboard dashboard = (Dashboard) getSession().get(Dashboard.class, dashboardUuid);
        // Returns null both when the dashboard does not exist and when the person can neither own
        // nor see it.
        return hasAccess(person, dashboard) ? dashboard : null;
    }

    /**
    * Checks whether the Dashboard's name is available or is already being used by another dashboard of the same owner
    *
    * @param dashboard
    *           The Dashboard to be validated
    */
    public boolean isDashboardNameUnique(Dashboard dashboard)
    {
        NullUtil.assertNotNull(dashboard, "dashboard");
        // The name counts as unique when no dashboard of this owner has it, ignoring case, or when
        // the match equals the given dashboard, so saving a dashboard under its own name passes.
        boolean isUnique = true;
        Dashboard loaded = getDashboardByNameAndOwner(dashboard.getName(), dashboard.getOwnerId());
        if (loaded != null && !loaded.equals(dashboard))
        {
            isUnique = false;
        }
        return isUnique;
    }

    public Dashboard getDashboardByNameAndOwner(String name, long ownerId)
    {
        Query query = getSession().createQuery(GET_DASHBOARD_BY_NAME_AND_OWNER);
        query.setString("name", name);
        query.setLong("ownerId", ownerId);
        // uniqueResult throws if more than one dashboard of this owner matches the name.
        return (Dashboard) query.uniqueResult();
    }

    /**
    * Provides the order by clause used by custom queries on {@link Dashboard}
    *
    * @param column
    *           The column to be used for the sort criteria
    *
    * @param isAscending
    *           determines if it should use asc or desc ordering
    */
    private String getOrderByClause(String column, boolean isAscending)
    {
        // The column is mapped first and then checked, so a mapped path is checked too. "name"
        // passes, while "name desc" fails because a space cannot appear in an identifier, and an
        // IllegalArgumentException is thrown.
        String mappedColumn = FILTER_QUERY_COLUMN_MAPPING.get(column);
        if(mappedColumn == null) {
            mappedColumn = column;
        }
        if(mappedColumn != null && !isPropertyPath(mappedColumn)) {
            throw new IllegalArgumentException("Invalid sort column: " + column);
        }
        Order order = isAscending ? Order.asc(mappedColumn) : Order.desc(mappedColumn);
        // Order renders as the property followed by asc or desc, giving for example " order by
        // name asc".
        return " order by " + order;
    }

    private static boolean isPropertyPath(String path)
    {
        // The -1 limit keeps trailing empty segments, so "a.", ".a" and "a..b" all fail the
        // empty-segment check.
        for(String segment : path.split("\\.", -1))
        {
            if(segment.isEmpty() || !Character.isJavaIdentifierStart(segment.charAt(0)))
            {
                return false;
            }
            for(int i = 1; i < segment.length(); i++)
            {
                if(!Character.isJavaIdentifierPart(segment.charAt(i)))
                {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Appends one group per word: each word must match (AND), and any one field may match it (OR).
     * For word 0 without sharing the group is "and (lower(name) like lower(concat(concat('%',
     * :term0), '%')) escape '\' or lower(description) like ... escape '\') ". Backslash is
     * declared as the escape character.
     */
    private void buildDashboardByTermsSubquery(StringBuilder dashboardQuery, String [] termParts, boolean sharedQuery)
    {
        for(int i = 0; i < termParts.length; i++)
        {
            dashboardQuery.append("and (lower(name) like lower(concat(concat('%', :term").append(i).append("), '%')) escape '\\' ")
                            .append("or lower(description) like lower(concat(concat('%', :term").append(i);
            if(sharedQuery) {
                dashboardQuery.append("), '%')) escape '\\' ")
                .append("or lower(person.recordedName) like lower(concat(concat('%', :term").append(i);
            }
            // Closes whichever like expression was opened last, whether description or owner name,
            // and then the whole group.
            dashboardQuery.append("), '%')) escape '\\') ");
        }
    }

    /**
     * Builds the id list for person permissions only. It returns null when there are none, so the
     * caller skips the query; ids 4 and 9 give "... where p.id in (4, 9)".
     */
    private String getPersonQuery(List<DashboardPermission> permissions)
    {
        StringBuilder sb = new StringBuilder();
        boolean hasIds = false;
        for(DashboardPermission p : permissions)
        {
            if(p.isPerson())
            {
                if(hasIds)
                {
                    sb.append(", ");
                }
                sb.append(p.getPersonId());
                hasIds = true;
            }
        }
        return hasIds ? String.format(GET_PERSONS_BY_ID, sb.toString()) : null;
    }

    /**
     * Same as getPersonQuery, but for role permissions and GET_ROLES_BY_ID.
     */
    private String getRolesQuery(List<DashboardPermission> permissions)
    {
        StringBuilder sb = new StringBuilder();
        boolean hasIds = false;
        for(DashboardPermission p : permissions)
        {
            if(p.isRole())
            {
                if(hasIds)
                {
                    sb.append(", ");
                }
                sb.append(p.getRoleId());
                hasIds = true;
            }
        }
        return hasIds ? String.format(GET_ROLES_BY_ID, sb.toString()) : null;
    }

    /**
     * For each loaded role, only the first matching role permission is filled, because of the
     * break. Both name and description get the role's name.
     */
    private void copyRoleNamesAndDescriptions(List<DashboardPermission> permissions, List<AdministrativeGroup> roles)
    {
        for(AdministrativeGroup role : roles)
        {
            for(DashboardPermission permission : permissions)
            {
                if(permission.isRole() && role.getId() == permission.getRoleId())
                {
                    permission.setName(role.getName());
                    permission.setDescription(role.getName());
                    break;
                }
            }
        }
    }

    /**
     * For each loaded person, only the first matching person permission is filled. The description
     * has the form "Full Name (targetName)", and the active flag is true only when the status
     * equals Status.ACTIVE.
     */
    private void copyPersonNameAndDescriptions(List<DashboardPermission> permissions, List<Person> persons)
    {
        for(Person person : persons)
        {
            for(DashboardPermission permission : permissions)
            {
                if(permission.isPerson() && person.getId() == permission.getPersonId())
                {
                    permission.setName(person.getFullName());
                    permission.setDescription(String.format("%s (%s)", person.getFullName(), person.getTargetName()));
                    permission.setPersonActive(person.getStatus().equals(Status.ACTIVE));
                    break;
                }
            }
        }
    }

    /**
     * Combines the ids granted to the person directly with those granted to any of their roles. A
     * dashboard shared both ways appears twice, which does not change the in clause that later
     * receives these ids.
     */
    private List<GwtFriendlyUuid> getSharedDashboardIds(Person person) {
        List<GwtFriendlyUuid> dashboardIds = new ArrayList<>();
        
        Query personQuery = getSession().createQuery(GET_SHARED_DASHBOARDS_FOR_PERSON);
        personQuery.setLong("personId", person.getId());            
        dashboardIds.addAll(HibernateCastUtil.list(personQuery));
        
        Query rolesQuery = getSession().createQuery(GET_SHARED_DASHBOARDS_FOR_ROLES);
        rolesQuery.setParameterList("roleIds", getRoleIds(person));            
        dashboardIds.addAll(HibernateCastUtil.list(rolesQuery));
        
        return dashboardIds;
    }
    
    public Dashboard getFirstDashboardByOwnerId(long ownerId)
    {
        Query query = getSession().createQuery(GET_DASHBOARDS_BY_OWNER);
        query.setLong("ownerId", ownerId);
        // With at most one row, uniqueResult returns the first dashboard by lowercased name, or
        // null if the owner has none.
        query.setMaxResults(1);
        return (Dashboard) query.uniqueResult();
    }
}
