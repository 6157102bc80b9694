/*
 * Persists event annotations and reads them back in three ways: all annotations of one event,
 * activity figures per event, or a filtered and sorted page. A paged search runs
 * countEventAnnotations first and then the private getEventAnnotations. Both build their term
 * conditions through buildFindAnnotationsByTermsSubquery, so the total and the page use the same
 * filter. The class keeps no instance state, and every query runs in the session from the
 * inherited getSession.
 */
package com.quabelor.reb.services.annotation;

import com.mitebex.apex.dao.hibernate.GenericDAOImpl;
import com.mitebex.apex.dao.hibernate.util.HibernateQueryUtil;
import com.mitebex.apex.database.HibernateCastUtil;
import com.quabelor.reb.client.reporting.BufferedResults;
import com.quabelor.reb.helper.NullUtil;
import com.quabelor.reb.server.annotation.EventAnnotation;
import com.quabelor.reb.server.annotation.EventAnnotationActivity;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.hibernate.Query;
import org.hibernate.criterion.Order;

public class EventAnnotationDAO extends GenericDAOImpl
{
    private final static String GET_EVENT_ANNOTATIONS =
        "from EventAnnotation where eventId = :eventId";

    /**
     * Yields one row per event id that has at least one annotation: the id, the annotation count
     * and the newest creationDate. Ids without annotations produce no row.
     */
    private final static String GET_EVENT_ANNOTATION_COUNT_AND_LATEST_ANNOTATION_DATE =
        "select eventId, count(eventId), max(creationDate) \n" +
        "from EventAnnotation \n" +
        "where eventId in (:eventIds) \n" +
        "group by eventId";

    private final static String GET_ANNOTATIONS_BY_SEARCH_TERM_SUBQUERY =
        "from EventAnnotation where eventId = :eventId ";

    private final static String COUNT_ANNOTATIONS_BY_SEARCH_TERM_SUBQUERY =
        "select count(*) from EventAnnotation where eventId = :eventId ";

    /**
     * Accepts an identifier that may be followed by dotted parts, such as creationDate or
     * response.response. Spaces, quotes and parentheses make it fail.
     */
    private final static Pattern SORT_COLUMN_PATTERN = Pattern.compile("[A-Za-z_][A-Za-z0-9_.]*");

    public void save(EventAnnotation eventAnnotation)
    {
        getSession().save(eventAnnotation);
    }

    public List<EventAnnotation> getEventAnnotations(long eventId)
    {
        Query query = getSession().createQuery(GET_EVENT_ANNOTATIONS);
        query.setLong("eventId", eventId);

        return HibernateCastUtil.list(query);
    }

    /**
     * Events without annotations are absent from the returned map rather than mapped to a zero
     * count.
     */
    public Map<Long, EventAnnotationActivity> getEventAnnotationActivities(List<Long> eventIds)
    {
        Query query = getSession().createQuery(GET_EVENT_ANNOTATION_COUNT_AND_LATEST_ANNOTATION_DATE);
        query.setParameterList("eventIds", eventIds);

        List<Object[]> results = HibernateCastUtil.list(query);
        Map<Long, EventAnnotationActivity> eventAnnotationActivityMap = new HashMap<Long, EventAnnotationActivity>();
        Long eventId;
        Long count;
        Date latestAnnotationDate;

        Date now;
        EventAnnotationActivity activity;
        for (Object[] result : results)
        {
            eventId = (Long) result[0];
            count = (Long) result[1];
            latestAnnotationDate = (Date) result[2];

            // A null newest date is replaced by the current time, which gives an age of zero.
            now = new Date();
            if (latestAnnotationDate == null)
            {
                latestAnnotationDate = now;
            }

            activity = new EventAnnotationActivity();
            activity.setAnnotationCount(count == null ? 0 : count.longValue());
            // The age is in milliseconds: a newest annotation at 10:00:00 with now at 10:00:05
            // gives 5000.
            activity.setLatestAnnotationAge(now.getTime() - latestAnnotationDate.getTime());

            eventAnnotationActivityMap.put(eventId, activity);
        }

        return eventAnnotationActivityMap;
    }

    public BufferedResults<EventAnnotation> findEventAnnotations(long eventId, String column, String searchTerm, int startIndex, int bufferSize, boolean isAscending)
    {
        //there are no matching annotations so we don't have to bother searching
        int totalSize = countEventAnnotations(eventId, searchTerm);
        if (totalSize == 0)
        {
            return new BufferedResults<EventAnnotation>();
        }

        List<EventAnnotation> annotations = getEventAnnotations(eventId, column, searchTerm, startIndex, bufferSize, isAscending);

        BufferedResults<EventAnnotation> bufferedResults = new BufferedResults<EventAnnotation>();
        bufferedResults.setStartIndex(startIndex);
        // The buffer size is the number of rows actually returned, not the number requested. With
        // 25 matches, startIndex 20 and bufferSize 10, it is 5.
        bufferedResults.setBufferSize(annotations.size());
        bufferedResults.setTotalSize(totalSize);
        bufferedResults.setResults(annotations);

        return bufferedResults;
    }

    /**
     * startIndex is a zero-based row offset, and a bufferSize of zero or less leaves the page
     * unbounded.
     */
    private List<EventAnnotation> getEventAnnotations(long eventId, String column, String searchTerm, int startIndex, int bufferSize, boolean ascending)
    {
        StringBuilder queryString = new StringBuilder(GET_ANNOTATIONS_BY_SEARCH_TERM_SUBQUERY);

        searchTerm = HibernateQueryUtil.escapeDBWildcardCharacters(NullUtil.nullCleanString(searchTerm));
        // Each space-separated part becomes its own required condition, so "foo bar" needs both
        // foo and bar. Two spaces in a row create an empty part whose pattern is "%%".
        String[] termParts = searchTerm.split(" ");

        buildFindAnnotationsByTermsSubquery(queryString, termParts);

        queryString.append(getOrderByClause(column, ascending));

        Query query = getSession().createQuery(queryString.toString());
        query.setLong("eventId", eventId);

        // The names term0, term1 and so on must match the placeholders written for the same index,
        // so both loops walk the same array.
        for (int i = 0; i < termParts.length; i++)
        {
            query.setString("term" + i, termParts[i]);
        }

        query.setFirstResult(startIndex);
        if (bufferSize > 0)
        {
            query.setMaxResults(bufferSize);
        }

        return HibernateCastUtil.list(query);
    }


    /**
     * Applies the same term conditions as the page query but without ordering or paging, so
     * totalSize agrees with what paging can reach.
     */
    private int countEventAnnotations(long eventId, String searchTerm)
    {
        StringBuilder queryString = new StringBuilder(COUNT_ANNOTATIONS_BY_SEARCH_TERM_SUBQUERY);

        searchTerm = HibernateQueryUtil.escapeDBWildcardCharacters(NullUtil.nullCleanString(searchTerm));
        String[] termParts = searchTerm.split(" ");

        buildFindAnnotationsByTermsSubquery(queryString, termParts);

        Query query = getSession().createQuery(queryString.toString());
        query.setLong("eventId", eventId);

        for (int i = 0; i < termParts.length; i++)
        {
            query.setString("term" + i, termParts[i]);
        }

        return ((Long) query.uniqueResult()).intValue();
    }

    /**
     * Appends one and-group per term. A group matches when the term occurs, ignoring case, in
     * textAnnotation or in response.response, with backslash declared as the like escape
     * character.
     */
    private void buildFindAnnotationsByTermsSubquery(StringBuilder queryString, String[] termParts)
    {
        for (int i = 0; i < termParts.length; i++)
        {
            queryString.append(" and (")
                       .append("lower(textAnnotation) like lower(concat(concat('%', :term")
                       .append(i)
                       .append("), '%')) escape '\\' ")
                       .append("or lower(response.response) like lower(concat(concat('%', :term")
                       .append(i)
                       .append("), '%')) escape '\\') ");
        }
    }

    /**
     * A null or empty column skips the pattern check.
     */
    private String getOrderByClause(String column, boolean isAscending)
    {
        // the column is placed into the query text, so only plain property paths are accepted
        if (column != null && !column.isEmpty() && !SORT_COLUMN_PATTERN.matcher(column).matches())
        {
            throw new IllegalArgumentException("Invalid sort column: " + column);
        }

        // Hibernate's Order renders as the property name followed by asc or desc, so creationDate
        // descending yields " order by creationDate desc".
        Order order = isAscending ? Order.asc(column) : Order.desc(column);
        return " order by " + order;
    }
}
