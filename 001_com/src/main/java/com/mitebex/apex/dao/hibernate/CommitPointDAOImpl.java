/*
 * Keeps one commit-point row per event in evs_commit_point, tagged with an organisation and a
 * commit-point type, and finds events whose commit time lies before a cutoff. Every query is
 * native SQL on the current Hibernate session, and the cutoff is always the current time minus an
 * expire span in milliseconds. Expired events come back as a list or are streamed to an
 * ExtractEventCallback; events the callback accepts get their commit time reset to now.
 */
package com.mitebex.apex.dao.hibernate;

import com.mitebex.apex.dao.CommitPointDAO;
import com.mitebex.apex.database.HibernateCastUtil;
import com.mitebex.apex.model.CommitPoint;
import com.mitebex.apex.model.CommitPointType;
import com.mitebex.apex.model.event.Event;
import com.mitebex.apex.model.event.EventImpl;
import com.mitebex.apex.services.commitpoint.ExtractEventCallback;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import org.hibernate.SQLQuery;
import org.hibernate.ScrollMode;
import org.hibernate.ScrollableResults;
import org.springframework.util.CollectionUtils;

public class CommitPointDAOImpl extends GenericDAOImpl implements CommitPointDAO {

    private static final String DELETE_COMMIT_POINT =
            "DELETE FROM evs_commit_point WHERE ev_id = :eventId";

    private static final String ADD_COMMIT_POINT =
            "INSERT INTO evs_commit_point(ev_id, org_id, commit_point_type)  VALUES (:eventId, :orgId, :commitPointType)";    
    
    /**
     * Skips events whose status starts with TERMINATED and orders the rows by event id; :types
     * takes the commit-point type names as an IN list.
     */
    private static final String GET_EXPIRED_EVENT =
            "SELECT evs.* FROM evs "
                    + "JOIN evs_commit_point "
                    + "ON evs.ev_id = evs_commit_point.ev_id "
                    + "WHERE evs.status NOT LIKE 'TERMINATED%' AND "
                    + "evs_commit_point.org_id = :orgId AND "
                    + "commit_point_type IN (:types) AND commit_time < :expired "
                    + "ORDER BY evs_commit_point.ev_id";

    /**
     * Same as GET_EXPIRED_EVENT without the type filter; createQuery picks it when no types are
     * given.
     */
    private static final String GET_ALL_EXPIRED_EVENT =
            "SELECT evs.* FROM evs "
                    + "JOIN evs_commit_point "
                    + "ON evs.ev_id = evs_commit_point.ev_id "
                    + "WHERE evs.status NOT LIKE 'TERMINATED%' AND "
                    + "evs_commit_point.org_id = :orgId AND "
                    + "commit_time < :expired "
                    + "ORDER BY evs_commit_point.ev_id";

    /**
     * Reads raw commit-point rows, oldest commit time first, for mapping into CommitPoint objects.
     */
    private static final String GET_EXPIRED_COMMITPOINT =
            "SELECT ev_id, commit_point_type, commit_time FROM evs_commit_point "
                    + "WHERE org_id = :orgId AND commit_time < :expired "
                    + "ORDER BY commit_time";

    private static final String UPDATE_COMMIT_POINT =
            "UPDATE evs_commit_point SET commit_time = now() "
                    + "WHERE ev_id = :eventId";

    @Override
    public int updateOrCreate(long eventId, long orgId, CommitPointType commitPointType) {
        // Deleting first makes the insert replace any earlier row for the event instead of adding
        // a second one; the returned count covers the insert only.
        remove(eventId);
        SQLQuery query = getSession().createSQLQuery(ADD_COMMIT_POINT);
        query.setParameter("eventId", eventId);
        query.setParameter("orgId", orgId);
        // The type is stored in its string form, which getExpiredCommitPoint maps back with
        // valueOf.
        query.setParameter("commitPointType", commitPointType.toString());
        return query.executeUpdate();
    }
    
    @Override
    public int updateCommitTimestamp(long eventId) {
        SQLQuery query = getSession().createSQLQuery(UPDATE_COMMIT_POINT);
        query.setParameter("eventId", eventId);
        return query.executeUpdate();
    }
    
    @Override
    public int remove(long eventId) {
        SQLQuery query = getSession().createSQLQuery(DELETE_COMMIT_POINT);
        query.setParameter("eventId", eventId);
        return query.executeUpdate();
    }

    @SuppressWarnings("unchecked")
    @Override
    public List<Event> getExpiredEvents(long orgId, List<CommitPointType> commitPointTypes,
            long expire, int limit) {

        SQLQuery query = createQuery(orgId, commitPointTypes, expire);

        // if limit defined, add the limit clause to the SQL query
        if (limit > 0) {
            query.setMaxResults(limit);
        }
        query.setParameter("orgId", orgId);
        // Cutoff example: with expire 300000 the query matches commit times more than five minutes
        // before now.
        query.setParameter("expired", new Date((System.currentTimeMillis() - expire)));
        return HibernateCastUtil.list(query);
    }

    @Override
    public void getExpiredEvents(long orgId, List<CommitPointType> commitPointTypes,
            long expire, ExtractEventCallback callback, int fetchSize) {

        SQLQuery query = createQuery(orgId, commitPointTypes, expire);

        // if fetch size defined, add fetch size to the query
        if (fetchSize > 0) {
            query.setFetchSize(fetchSize);
        }
        query.setParameter("orgId", orgId);
        query.setParameter("expired", new Date((System.currentTimeMillis() - expire)));
        // Forward-only scrolling hands rows over as they are read instead of building a full list,
        // so fetchSize sets how many rows each round trip brings.
        ScrollableResults scrollableResults = query.scroll(ScrollMode.FORWARD_ONLY);

        // scroll thru the result set using callback
        while (scrollableResults.next()) {
            // Each row holds the EventImpl entity at index 0, as registered by addEntity in
            // createQuery.
            Event event = (Event)scrollableResults.get()[0];
            if (callback.onReceiveEvent(event)) {
                // Resetting commit_time to now keeps an accepted event out of expiry results until
                // expire milliseconds pass again; events the callback rejects stay expired.
                updateCommitTimestamp(event.getId());
            };
        }
    }
    
    @SuppressWarnings("unchecked")
    @Override
    public List<CommitPoint> getExpiredCommitPoint(long orgId,
            long expire, int limit) {
        List<CommitPoint> commitPoints = new ArrayList<>();
        SQLQuery query = getSession().createSQLQuery(GET_EXPIRED_COMMITPOINT);
        
        // if limit defined, add the limit clause to the SQL query
        if (limit > 0) {
            query.setMaxResults(limit);
        }
        query.setParameter("orgId", orgId);
        query.setParameter("expired", new Date((System.currentTimeMillis() - expire)));
        
        List<Object[]> results =  HibernateCastUtil.list(query);
        for(Object[] result : results) {
            // The id is read through Number so that any numeric type the driver returns for the
            // column can be converted.
            long eventId = ((Number)result[0]).longValue();
            // The stored string is turned back into its type by name.
            CommitPointType type = CommitPointType.valueOf((String)result[1]);
            Date commitDate = (Date)result[2];
            CommitPoint point = new CommitPoint();
            point.setEventId(eventId);
            point.setOrgId(orgId);
            point.setTimestamp(commitDate);
            point.setType(type);
            commitPoints.add(point);
        }
        
        return commitPoints;
    }

    private SQLQuery createQuery(long orgId, List<CommitPointType> commitPointTypes,
            long expire) {

        SQLQuery query = null;
	
		// if commit point type filter is empty, create the basic query to get all
        // expired events
        if (CollectionUtils.isEmpty(commitPointTypes)) {
            query = getSession().createSQLQuery(GET_ALL_EXPIRED_EVENT)
                    .addEntity(EventImpl.class);
        }
        else {
            query = getSession().createSQLQuery(GET_EXPIRED_EVENT)
                    .addEntity(EventImpl.class);
            List<String> types = commitPointTypes.stream()
                    .map(s -> s.toString())
                    .collect(Collectors.toList());
            query.setParameterList("types", types);
        }
        query.setParameter("orgId", orgId);
        query.setParameter("expired", new Date((System.currentTimeMillis() - expire)));
        return query;
    }
}
