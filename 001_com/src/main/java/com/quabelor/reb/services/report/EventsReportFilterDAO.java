/*
 * Stores, finds and deletes saved events-report filters and tracks when each person last loaded
 * them, through HQL run on the Hibernate session inherited from GenericDAOImpl. Owned filters are
 * queried by personId. Shared filters take two steps: first the filter ids granted to the person
 * directly or through their administrative groups are collected, then those filters are loaded
 * joined to their owning person, excluding the person's own. Both paths append one AND-ed clause
 * per space-separated search term and an order-by clause limited to mapped or real properties, so
 * the count and page queries in getReportFilters apply the same conditions. Recent use is kept in
 * SearchFilterUsage rows and in each filter's own loadingDate, and updateLoadDate writes both.
 */
package com.quabelor.reb.services.report;

import com.mitebex.apex.access.AdministrativeGroup;
import com.mitebex.apex.dao.hibernate.GenericDAOImpl;
import com.mitebex.apex.dao.hibernate.util.HibernateQueryUtil;
import com.mitebex.apex.database.HibernateCastUtil;
import com.mitebex.apex.model.Person;
import com.quabelor.reb.client.reporting.BufferedResults;
import com.quabelor.reb.client.reporting.eventsreportfilter.EventsReportFilter;
import com.quabelor.reb.client.reporting.eventsreportfilter.SearchFilterUsage;
import com.quabelor.reb.helper.GwtFriendlyUuid;
import com.quabelor.reb.helper.NullUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.hibernate.Query;
import org.hibernate.criterion.Order;
import org.hibernate.metadata.ClassMetadata;

/**
 * Data Access Object for Filters
 */
public class EventsReportFilterDAO extends GenericDAOImpl {

    private static final String GET_FILTERS_BY_PERSON_ID = "FROM EventsReportFilter WHERE personId = :personId ";
    /**
     * The name match is case-insensitive on both sides, so 'Weekly' and 'weekly' count as the same
     * name for one owner.
     */
    private static final String GET_FILTER_BY_PERSON_ID_AND_NAME = "FROM EventsReportFilter WHERE personId = :personId and lower(name) = lower(:name) ";
    private static final String GET_SHARED_FILTERS_FOR_PERSON = "SELECT filterId from EventsReportFilterPermission where personId = :personId ";
    private static final String GET_SHARED_FILTERS_FOR_ROLES = "SELECT filterId from EventsReportFilterPermission where roleId in (:roleIds) ";
    /**
     * Joining PersonImpl provides the person alias that the search terms and the owner sort use.
     * The personId inequality drops filters the viewer owns, even when they were also shared with
     * them.
     */
    private static final String GET_ALL_NON_OWNED_FILTER_JOINED_PERSONS_BY_ID = "select filter FROM EventsReportFilter filter, PersonImpl person where filter.uuid in (:filterIds) and filter.personId != :personId  and filter.personId = person.id ";
    private static final String COUNT_FILTERS_BY_PERSON_ID = "SELECT COUNT(*) FROM EventsReportFilter WHERE personId = :personId ";
    /**
     * This is a bulk HQL delete, which runs directly against the database without loading the
     * filters first, unlike deleteFilter.
     */
    private static final String DELETE_SEARCH_FILTERS = "DELETE EventsReportFilter WHERE uuid IN (:filterIds) ";
    private static final String UPDATE_FILTER_OWNERS = "UPDATE EventsReportFilter SET personId = :personId, name = :name, isPublic = :isPublic WHERE uuid = :filterId";

    /**
     * Caps both the usage rows read and the list that getRecentlyLoadedFilters returns.
     */
    public static final int RECENT_LIST_SIZE = 5;
    public static final String DEFAULT_SORT_COLUMN = "name";

    /**
     * Translates client sort column names into HQL paths; 'owner' refers to the person alias,
     * which only the shared-filter query defines.
     */
    private static final Map<String, String> FILTER_QUERY_COLUMN_MAPPING = new HashMap<String, String>();

    static {
        FILTER_QUERY_COLUMN_MAPPING.put("owner", "person.recordedName");
    }

    /**
     * Looks the uuid up in the session first. If a row exists, the given object is merged into it
     * and its own uuid is returned; otherwise it is saved as new and the identifier returned by
     * save is passed back.
     */
    public GwtFriendlyUuid saveOrUpdate(EventsReportFilter reportFilter) {
        EventsReportFilter persistedFilter = (EventsReportFilter) getSession().get(EventsReportFilter.class, reportFilter.getUuid());

        if (persistedFilter != null) {
            getSession().merge(reportFilter);
            return reportFilter.getUuid();
        } else {
            return (GwtFriendlyUuid) getSession().save(reportFilter);
        }
    }

    public List<EventsReportFilter> getAllFiltersByPersonId(long personId) {
        return getFiltersByPersonId(personId, DEFAULT_SORT_COLUMN, null, 0, 0, true);
    }

    public List<EventsReportFilter> getSharedFilters(Person person, boolean publicOnly) {
        return getSharedFilters(person, DEFAULT_SORT_COLUMN, null, 0, 0, true);
    }

    public boolean isFilterNameUnique(EventsReportFilter filter) {
        NullUtil.assertNotNull(filter, "filter");

        boolean isUnique = true;

        // Check that the filter name is unique.
        EventsReportFilter filterRetrieved = retrieveFilterByPersonIdAndName(filter.getPersonId(), filter.getName());
        // The equals check lets an edited filter keep its own name, while a different filter with
        // the same case-insensitive name for the same owner makes the name non-unique.
        if (filterRetrieved != null && !filterRetrieved.equals(filter)) {
            isUnique = false;
        }

        return isUnique;
    }

    public void deleteFilter(GwtFriendlyUuid filterUuid) {
        EventsReportFilter filter = getById(filterUuid);
        if (filter != null) {
            getSession().delete(filter);
        }
    }

    /**
     * A null list does nothing.
     */
    public void deleteFilters(List<GwtFriendlyUuid> filterUuids) {
        if (filterUuids != null) {
            Query hql = getSession().createQuery(DELETE_SEARCH_FILTERS);
            hql.setParameterList("filterIds", filterUuids);
            hql.executeUpdate();
        }
    }

    /**
     * Moves each listed filter to personId with its own bulk update and makes it private, both in
     * the database row and in the passed object. A null personId, or a null or empty list, does
     * nothing.
     */
    public void changeOwnerForFilters(List<EventsReportFilter> filterList, Long personId, String previousOwnerName) {
        if (personId != null && filterList != null && !filterList.isEmpty()) {
            for (EventsReportFilter filter : filterList) {
                Query query = getSession().createQuery(UPDATE_FILTER_OWNERS);
                query.setParameter("filterId", filter.getUuid());
                query.setLong("personId", personId.longValue());
                query.setBoolean("isPublic", false);
                StringBuilder name = new StringBuilder(filter.getName());
                filter.setPublic(false);
                // If the new owner already has a filter with this name, the previous owner's name
                // is appended in parentheses, so 'Weekly' is stored as 'Weekly (' +
                // previousOwnerName + ')'. Each update runs at once, so a filter moved earlier in
                // this loop counts as an existing name for later ones.
                if (retrieveFilterByPersonIdAndName(personId, filter.getName()) != null) {
                    name.append(" (").append(previousOwnerName).append(")");
                }
                query.setString("name", name.toString());
                query.executeUpdate();
            }
        }
    }

    /**
     * Reads the person's newest RECENT_LIST_SIZE usage rows, keeps only the filters the person
     * owns or has shared with them, stamps each with its usage date, and returns them newest
     * first. A usage row for a filter outside that set is dropped, so fewer than RECENT_LIST_SIZE
     * filters may come back.
     */
    public List<EventsReportFilter> getRecentlyLoadedFilters(Person person) {
        String sql = "from SearchFilterUsage where personId = :personId order by loadingDate desc";
        Query query = getSession().createQuery(sql);
        query.setLong("personId", person.getId());
        query.setMaxResults(RECENT_LIST_SIZE);
        List<SearchFilterUsage> list = HibernateCastUtil.<SearchFilterUsage> list(query);

        Map<GwtFriendlyUuid, Date> recentFilterMap = getRecentFilterMap(list);
        // The set merges the owned and shared lists, so a filter found in both is kept once, as
        // far as EventsReportFilter.equals allows.
        Set<EventsReportFilter> filters = new HashSet<EventsReportFilter>();
        filters.addAll(getAllFiltersByPersonId(person.getId()));
        filters.addAll(getSharedFilters(person, true));
        List<EventsReportFilter> recentlyLoadedFilterList = new ArrayList<EventsReportFilter>(filters);
        Iterator<EventsReportFilter> it = recentlyLoadedFilterList.iterator();
        while (it.hasNext()) {
            EventsReportFilter filter = it.next();
            Date loadingDate = recentFilterMap.get(filter.getUuid());
            if (loadingDate != null) {
                filter.setLoadingDate(loadingDate);
            } else {
                // A filter with none of the recent usage rows is not recent and leaves the list.
                it.remove();
            }
        }
        //sort filter descending by loading date
        Collections.sort(recentlyLoadedFilterList, (reportFilter, reportFilter2) -> reportFilter2.getLoadingDate().compareTo(reportFilter.getLoadingDate()));
        int limit = recentlyLoadedFilterList.size() > RECENT_LIST_SIZE ? RECENT_LIST_SIZE : recentlyLoadedFilterList.size();
        return recentlyLoadedFilterList.subList(0, limit);
    }

    /**
     * Maps each filter id to its loading date. If an id appears twice, the later row in the list
     * overwrites the earlier one; because the query sorts newest first, the stored date is then
     * the older one.
     */
    private Map<GwtFriendlyUuid, Date> getRecentFilterMap(List<SearchFilterUsage> list) {
        HashMap<GwtFriendlyUuid, Date> map = new HashMap<GwtFriendlyUuid, Date>();
        for (SearchFilterUsage usage : list) {
            map.put(usage.getFilterId(), usage.getLoadingDate());
        }
        return map;
    }

    /**
     * Counts first with the same search conditions as the page query, so totalSize covers all
     * matches while results hold only the requested page. selectShared chooses owned or shared
     * filters for both the count and the page.
     */
    public BufferedResults<EventsReportFilter> getReportFilters(Person person, String column, String searchTerm, int startIndex,
            int bufferSize, boolean isAscending, boolean selectShared) {

        int totalSize = (selectShared) ? getSharedFiltersCount(person, searchTerm) : getFiltersCountByPersonId(person.getId(), searchTerm);

        // Zero matches skip the page query and return an empty BufferedResults.
        if (totalSize == 0) {
            // No filters
            return new BufferedResults<EventsReportFilter>();
        }

        List<EventsReportFilter> filters;

        if (selectShared) {
            filters = getSharedFilters(person, column, searchTerm, startIndex, bufferSize, isAscending);
        } else {
            filters = getFiltersByPersonId(person.getId(), column, searchTerm, startIndex, bufferSize, isAscending);
        }

        // A negative start is reported back as 0, matching the Math.max clamp that the shared
        // query applies.
        if (startIndex < 0) {
            startIndex = 0;
        }

        BufferedResults<EventsReportFilter> bufferedResults = new BufferedResults<EventsReportFilter>();
        bufferedResults.setStartIndex(startIndex);
        // bufferSize reports the rows actually returned, which can be fewer than requested on the
        // last page.
        bufferedResults.setBufferSize(filters.size());
        bufferedResults.setTotalSize(totalSize);
        bufferedResults.setResults(filters);

        return bufferedResults;
    }

    /**
     * Records that the person just loaded the filter. It updates their SearchFilterUsage row,
     * inserts a new row if the update touched none, and then stamps the filter row's own
     * loadingDate. Each step takes its own current time, so the two stored dates can differ by a
     * few milliseconds.
     */
    public void updateLoadDate(GwtFriendlyUuid filterId, long personId) {
        String sql = "update SearchFilterUsage set loadingDate = :loadingDate where filterId = :filterId and personId = :personId";
        Query q = getSession().createQuery(sql);
        q.setTimestamp("loadingDate", new Date(System.currentTimeMillis()));
        q.setParameter("filterId", filterId);
        q.setLong("personId", personId);
        int updateCount = q.executeUpdate();
        if (updateCount == 0) {
            // a record does not exist.
            SearchFilterUsage searchFilterUsage = new SearchFilterUsage(filterId, personId, new Date(System.currentTimeMillis()));
            getSession().save(searchFilterUsage);
        }
        Query query3 = getSession().createQuery("update EventsReportFilter set loadingDate = :loadingDate where uuid = :filterId");
        query3.setTimestamp("loadingDate", new Date(System.currentTimeMillis()));
        query3.setParameter("filterId", filterId);
        query3.executeUpdate();
    }

    private EventsReportFilter getById(GwtFriendlyUuid filterUuid) {
        return (EventsReportFilter) getSession().get(EventsReportFilter.class, filterUuid);
    }

    /**
     * uniqueResult expects at most one filter per owner and case-insensitive name; Hibernate
     * throws if the query finds more than one.
     */
    private EventsReportFilter retrieveFilterByPersonIdAndName(long personId, String name) {
        Query query = getSession().createQuery(GET_FILTER_BY_PERSON_ID_AND_NAME);
        query.setLong("personId", personId);
        query.setString("name", name);
        return (EventsReportFilter) query.uniqueResult();
    }

    /**
     * @param personId The id of the person to get filters for
     * @param column The column to sort filters by
     * @param query Optional query to search by
     * @param startIndex The first result to return if restricting the number of results
     * @param bufferSize The maximum number of results to return (0 is unlimited)
     * @param isAscending True if the filters should be sorted by ascending, false otherwise
     * @return The filters the person owns
     */
    private List<EventsReportFilter> getFiltersByPersonId(long personId, String column, String query, int startIndex, int bufferSize,
            boolean isAscending) {
        StringBuilder filtersQuery = new StringBuilder(GET_FILTERS_BY_PERSON_ID);

        // Escape wildcard SQL characters.
        String processedQuery = HibernateQueryUtil.escapeDBWildcardCharacters(NullUtil.nullCleanString(query));
        // split works on single spaces. 'red  alarm' yields 'red', '' and 'alarm', three terms
        // that must each match. An empty search still yields one empty term, which becomes '%%'
        // and matches any non-null name or description.
        String[] queryParts = processedQuery.split(" ");
        buildFilterByTermsSubquery(filtersQuery, queryParts, false);

        filtersQuery.append(getOrderByClause(column, isAscending));

        Query hqlQuery = getSession().createQuery(filtersQuery.toString());
        hqlQuery.setLong("personId", personId);
        // The parameter names term0, term1 and so on must match the indices that
        // buildFilterByTermsSubquery wrote into the query.
        for (int i = 0; i < queryParts.length; i++) {
            hqlQuery.setParameter("term" + i, queryParts[i]);
        }
        hqlQuery.setFirstResult(startIndex);

        // A zero or negative bufferSize leaves the result unlimited.
        if (bufferSize > 0) {
            hqlQuery.setMaxResults(bufferSize);
        }

        return HibernateCastUtil.<EventsReportFilter> list(hqlQuery);
    }

    /**
     * Collects the ids shared with the person directly and through their roles, then loads those
     * filters through the joined query. A duplicate id only repeats a value inside the in list, so
     * its filter still comes back once.
     */
    private List<EventsReportFilter> getSharedFilters(Person person, String column, String query, int startIndex, int bufferSize,
            boolean isAscending) {
        List<GwtFriendlyUuid> filterIds = new ArrayList<GwtFriendlyUuid>();
        Query personQuery = getSession().createQuery(GET_SHARED_FILTERS_FOR_PERSON);
        personQuery.setLong("personId", person.getId());
        filterIds.addAll(HibernateCastUtil.<GwtFriendlyUuid> list(personQuery));
        Query rolesQuery = getSession().createQuery(GET_SHARED_FILTERS_FOR_ROLES);
        rolesQuery.setParameterList("roleIds", getRoleIds(person));
        filterIds.addAll(HibernateCastUtil.<GwtFriendlyUuid> list(rolesQuery));

        // With nothing shared there is no in list to bind, so an empty list is returned before the
        // main query is built.
        if (filterIds.isEmpty()) {
            return new ArrayList<EventsReportFilter>();
        }

        StringBuilder filtersQuery = new StringBuilder(GET_ALL_NON_OWNED_FILTER_JOINED_PERSONS_BY_ID);

        String processedQuery = HibernateQueryUtil.escapeDBWildcardCharacters(NullUtil.nullCleanString(query));
        String[] queryParts = processedQuery.split(" ");
        buildFilterByTermsSubquery(filtersQuery, queryParts, true);

        filtersQuery.append(getOrderByClause(column, isAscending));

        Query sharedFiltersQuery = getSession().createQuery(filtersQuery.toString());
        sharedFiltersQuery.setParameterList("filterIds", filterIds);
        sharedFiltersQuery.setLong("personId", person.getId());
        for (int i = 0; i < queryParts.length; i++) {
            sharedFiltersQuery.setString("term" + i, queryParts[i]);
        }
        sharedFiltersQuery.setFirstResult(Math.max(startIndex, 0));

        if (bufferSize > 0) {
            sharedFiltersQuery.setMaxResults(bufferSize);
        }

        return HibernateCastUtil.<EventsReportFilter> list(sharedFiltersQuery);
    }

    /**
     * Appends one parenthesised clause per term, AND-ed onto the base query. For term0 in a
     * non-shared query it adds: and (lower(name) like lower(concat(concat('%', :term0), '%'))
     * escape '\' or lower(description) like … escape '\'). Shared queries add a third alternative
     * on person.recordedName. The backslash escape pairs with the escaping done by
     * escapeDBWildcardCharacters.
     */
    private void buildFilterByTermsSubquery(StringBuilder filtersQuery, String[] queryParts, boolean sharedQuery) {
        for (int i = 0; i < queryParts.length; i++) {
            filtersQuery
                    .append("and (lower(name) like lower(concat(concat('%', :term").append(i).append("), '%')) escape '\\' ")
                    .append("or lower(description) like lower(concat(concat('%', :term").append(i);
            // The shared branch closes the description alternative early and opens the owner-name
            // one, so the closing append below always finishes whichever alternative is open.
            if (sharedQuery) {
                filtersQuery.append("), '%')) escape '\\' ")
                        .append("or lower(person.recordedName) like lower(concat(concat('%', :term").append(i);
            }
            filtersQuery.append("), '%')) escape '\\') ");
        }
    }

    /**
     * Resolves the sort path in this order: a mapped name, then any real EventsReportFilter
     * property, otherwise name. The clause uses Order's text form, so 'owner' ascending gives '
     * order by person.recordedName asc'.
     */
    private String getOrderByClause(String column, boolean isAscending) {
        String mappedColumn = FILTER_QUERY_COLUMN_MAPPING.get(column);
        if (mappedColumn == null) {
            mappedColumn = isFilterProperty(column) ? column : DEFAULT_SORT_COLUMN;
        }
        Order order = isAscending ? Order.asc(mappedColumn) : Order.desc(mappedColumn);
        return " order by " + order;
    }

    /**
     * Accepts only the identifier name or a mapped property name from Hibernate's class metadata.
     * A null or unknown column returns false, which sends the sort to name.
     */
    private boolean isFilterProperty(String column) {
        if (column == null) {
            return false;
        }
        ClassMetadata metadata = getSession().getSessionFactory().getClassMetadata(EventsReportFilter.class);
        if (metadata == null) {
            return false;
        }
        return column.equals(metadata.getIdentifierPropertyName()) || Arrays.asList(metadata.getPropertyNames()).contains(column);
    }

    private List<Long> getRoleIds(Person person) {
        List<Long> roleIds = new ArrayList<Long>();
        for (AdministrativeGroup group : person.getAdministrativeGroups()) {
            roleIds.add(group.getId());
        }

        return roleIds;
    }

    /**
     * Mirrors the conditions of getFiltersByPersonId without ordering or paging; COUNT(*) comes
     * back as a Long.
     */
    private int getFiltersCountByPersonId(long personId, String searchTerm) {
        StringBuilder queryString = new StringBuilder(COUNT_FILTERS_BY_PERSON_ID);
        String escapedSearchTerm = HibernateQueryUtil.escapeDBWildcardCharacters(NullUtil.nullCleanString(searchTerm));
        String[] queryParts = escapedSearchTerm.split(" ");
        buildFilterByTermsSubquery(queryString, queryParts, false);
        Query query = getSession().createQuery(queryString.toString());
        query.setLong("personId", personId);
        for (int i = 0; i < queryParts.length; i++) {
            query.setParameter("term" + i, queryParts[i]);
        }
        return ((Long) (query.uniqueResult())).intValue();
    }

    /**
     * Repeats the two-step lookup and the conditions of getSharedFilters, but counts by loading
     * every matching row and taking the list size.
     */
    private int getSharedFiltersCount(Person person, String searchTerm) {
        List<GwtFriendlyUuid> filterIds = new ArrayList<GwtFriendlyUuid>();
        Query personQuery = getSession().createQuery(GET_SHARED_FILTERS_FOR_PERSON);
        personQuery.setLong("personId", person.getId());
        filterIds.addAll(HibernateCastUtil.<GwtFriendlyUuid> list(personQuery));
        Query rolesQuery = getSession().createQuery(GET_SHARED_FILTERS_FOR_ROLES);
        rolesQuery.setParameterList("roleIds", getRoleIds(person));
        filterIds.addAll(HibernateCastUtil.<GwtFriendlyUuid> list(rolesQuery));
        if (filterIds.isEmpty()) {
            return 0;
        }
        StringBuilder queryString = new StringBuilder(GET_ALL_NON_OWNED_FILTER_JOINED_PERSONS_BY_ID);
        String processedQuery = HibernateQueryUtil.escapeDBWildcardCharacters(NullUtil.nullCleanString(searchTerm));
        String[] queryParts = processedQuery.split(" ");
        buildFilterByTermsSubquery(queryString, queryParts, true);
        Query query = getSession().createQuery(queryString.toString());
        query.setParameterList("filterIds", filterIds);
        query.setLong("personId", person.getId());
        for (int i = 0; i < queryParts.length; i++) {
            query.setParameter("term" + i, queryParts[i]);
        }
        return query.list().size();
    }

    public EventsReportFilter getSelectedFilter(GwtFriendlyUuid filterId) {
        return (EventsReportFilter) getSession().get(EventsReportFilter.class, filterId);
    }

}
