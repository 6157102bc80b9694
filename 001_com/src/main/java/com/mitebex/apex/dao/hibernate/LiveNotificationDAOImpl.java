/*
 * Reads and writes live notification records and the tokens that map to them, all through the
 * inherited Hibernate session. Lookups go by id, UUID, token, the devices a person owns, event and
 * state, delivery protocol, or by staleness for retry sweeps scoped to a node or an organization.
 * Most list-returning methods swap a null result from the cast helper for an empty list, so
 * callers can iterate without a null check. Token writes first check for an existing (notification
 * id, token) pair, and token reads log a warning when one token resolves to several notifications.
 */
package com.mitebex.apex.dao.hibernate;

import com.google.common.collect.Lists;
import com.mitebex.apex.component.MessageProtocol;
import com.mitebex.apex.dao.LiveNotificationDAO;
import com.mitebex.apex.dao.LogMessages;
import com.mitebex.apex.dao.hibernate.types.TimestampUTCUserType;
import com.mitebex.apex.database.HibernateCastUtil;
import com.mitebex.apex.model.Person;
import com.mitebex.apex.model.TokenizedLiveNotification;
import com.mitebex.apex.model.event.Event;
import com.mitebex.apex.model.notifications.live.LiveNotification;
import com.mitebex.apex.model.notifications.live.LiveNotificationImpl;
import com.mitebex.apex.model.notifications.live.LiveNotificationState;
import com.mitebex.foundation.log.LogProxy;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import org.hibernate.Query;
import org.hibernate.SQLQuery;

public class LiveNotificationDAOImpl extends GenericDAOImpl implements
        LiveNotificationDAO {

    private static final String QUERY_ALL_LIVE_NOTIFICATION_BY_IDS = "from com.mitebex.apex.model.notifications.live.LiveNotification as ln where ln.id in (:ids) order by ln.creationDate";
    /**
     * Matches notifications whose state is in the given list and whose last attempt is older than
     * the cutoff, limited to one node, and skips events whose status begins with TERMINATED.
     */
    private static final String QUERY_EXPIRED_NOTIFICATIONS = "select ln from"
            + " com.mitebex.apex.model.notifications.live.LiveNotification as ln"
            + " where ln.state IN (:state) and ln.lastAttemptedDate < :expiryDate"
            + " and ln.event.node.id = :nodeId" +
            " and ln.event.status NOT LIKE 'TERMINATED%'";

    /**
     * Same filter as the node query, but scoped by the event's company id instead of its node.
     */
    private static final String QUERY_ALL_EXPIRED_NOTIFICATIONS = "select ln from"
            + " com.mitebex.apex.model.notifications.live.LiveNotification as ln"
            + " where ln.state IN (:state) and ln.lastAttemptedDate < :expiryDate"
            + " and ln.event.companyId = :orgId" +
            " and ln.event.status NOT LIKE 'TERMINATED%'";

    /**
     * Binds the state parameter directly, whereas the expiry queries bind the state names as
     * strings.
     */
    private static final String QUERY_NOTIFICATIONS_BY_EVENT_AND_STATE = "select ln from"
        + " com.mitebex.apex.model.notifications.live.LiveNotification as ln"
        + " where ln.event.id = :eventId"
        + " and ln.state = :state";
    
    /**
     * Selects whole token entities rather than only the id, so the caller can read the
     * notification id from every match.
     */
    private static final String QUERY_LIVE_NOTIFICATION_ID_BY_TOKEN = "select token"
            + " from com.mitebex.apex.model.TokenizedLiveNotification as token where token.token = :token";
    
    /**
     * Counts rows that match both the notification id and the token; the count serves only as an
     * existence test.
     */
    private static final String CHECK_LIVE_NOTIFICATION_TOKEN_EXIST = "select count(token)"
            +" from com.mitebex.apex.model.TokenizedLiveNotification as token"
            +" where token.liveNotificationId = :lid and token.token = :token";
    
    private static final String QUERY_LIVE_NOTIFICIATON_BY_UUID = "select ln from"
            + " com.mitebex.apex.model.notifications.live.LiveNotification as ln"
            + " where ln.internalUUID = :internalUUID";

    private LogProxy logProxy = new LogProxy(this.getClass());

    public LiveNotification getNotification(long notificationId) {
        return this.get(LiveNotificationImpl.class, notificationId);
    }
    
    /**
     * Gives null when no row matches; Hibernate's uniqueResult throws if more than one row carries
     * the same UUID.
     */
    public LiveNotification getNotificationByUUID(String uuid) {
    	return (LiveNotification) this.getSession()
                .createQuery("FROM LiveNotificationImpl WHERE internalUUID = :uuid")
                .setParameter("uuid", uuid).uniqueResult();
    }

    public void saveOrUpdateNotification(LiveNotification n) {
        saveOrUpdate(n);
    }

    public List<LiveNotification>  getAllNotificationsForPerson(Person p){
        // Restricts results to notifications whose parent recipient is a device owned by the
        // searching person; the same parameter is bound in both places it appears.
        String b =  "from com.mitebex.apex.model.notifications.live.LiveNotification as ln, " +
                    "com.mitebex.apex.model.PersonImpl as p " +
                    "where p = :searcher " +
                    "and ln.parent.recipientId in (select id from com.mitebex.apex.model.DeviceImpl as od " +
                    "where od.owner = :searcher)";
        return findByNamedParam(b, "searcher", p);
    }

    public List<LiveNotification> getAllLiveNotifications(List<Long> notificationIds) {
        // Returns early so that no IN clause is ever run with an empty value list.
        if (null == notificationIds || notificationIds.size() == 0) {
            return new ArrayList<LiveNotification>();
        }

        Query query = getSession().createQuery(
                QUERY_ALL_LIVE_NOTIFICATION_BY_IDS);
        query.setParameterList("ids", notificationIds);

        List<LiveNotification> queryResult = HibernateCastUtil
                .list(query);

        if (queryResult == null) {
            queryResult = new ArrayList<LiveNotification>();
        }

        return queryResult;
    }

    /**
     * Marks each loaded entity read-only so the session does not dirty-check it or flush changes
     * made to it.
     */
    public List<LiveNotification> getAllLiveNotificationsForReadOnly(List<Long> notificationIds) {
        List<LiveNotification> result = getAllLiveNotifications(notificationIds);

        for (LiveNotification ln : result) {
            getSession().setReadOnly(ln, true);
        }

        return result;
    }

    public void updateLiveNotification(LiveNotification ln) {
        update(ln);
    }

    @SuppressWarnings("unchecked")
    public List<LiveNotification> queryExpiredNotifications(
            List<LiveNotificationState> states, long nodeId,
            long expiryPeriod, int maxReturned) {

        String strQuery = QUERY_EXPIRED_NOTIFICATIONS;
        Query query = getSession().createQuery(strQuery);
        // The cutoff is now minus the period. For example, an expiryPeriod of 300000 ms at time T
        // gives T minus five minutes, and only notifications last attempted before that are
        // returned.
        Date expiryDate = new Date(System.currentTimeMillis() - expiryPeriod);
        query.setParameterList("state", createStateStringList(states));
        query.setParameter("expiryDate", expiryDate, TimestampUTCUserType.INSTANCE);
        query.setParameter("nodeId", Long.valueOf(nodeId));
        // Caps the sweep at maxReturned rows.
        query.setMaxResults(maxReturned);

        List<LiveNotification> queryResult = HibernateCastUtil.list(query);
        if (queryResult == null) {
            queryResult = new ArrayList<LiveNotification>();
        }

        return queryResult;
    }

    @SuppressWarnings("unchecked")
    public List<LiveNotification> queryExpiredNotifications(
            long orgId, List<LiveNotificationState> states,
            long expiryPeriod, int maxReturned) {

        String strQuery = QUERY_ALL_EXPIRED_NOTIFICATIONS;
        Query query = getSession().createQuery(strQuery);
        Date expiryDate = new Date(System.currentTimeMillis() - expiryPeriod);
        query.setParameterList("state", createStateStringList(states));
        query.setParameter("expiryDate", expiryDate, TimestampUTCUserType.INSTANCE);
        query.setParameter("orgId", Long.valueOf(orgId));
        query.setMaxResults(maxReturned);

        List<LiveNotification> queryResult = HibernateCastUtil.list(query);
        if (queryResult == null) {
            queryResult = new ArrayList<LiveNotification>();
        }

        return queryResult;
    }

    /**
     * Converts enum states to their string forms, because the expiry queries compare the state
     * against strings.
     */
    private List<String> createStateStringList(List<LiveNotificationState> states) {
        List<String> stateStrings = new ArrayList<String>();
        for (LiveNotificationState state : states) {
            stateStrings.add(state.toString());
        }
        return stateStrings;
    }

    /**
     * Returns the id from the first matching token, or null when none match. If more rows follow,
     * all ids are joined as "[12][15]" and logged with the token before the first id is returned.
     */
    public Long getLiveNotificationId(String token) {
        Query query = getSession()
                .createQuery(QUERY_LIVE_NOTIFICATION_ID_BY_TOKEN)
                .setString("token", token)
                .setFetchSize(5);
        @SuppressWarnings("unchecked")
        Iterator<TokenizedLiveNotification> it = HibernateCastUtil.iterate(query);
        if (it.hasNext()) {
            Long ntfnId = it.next().getLiveNotificationId();
            if (it.hasNext()) {
                StringBuffer logData = new StringBuffer("[").append(ntfnId).append("]");
                while (it.hasNext()) {
                    logData.append("[").append(it.next().getLiveNotificationId()).append("]");
                }
                logProxy.warn(LogMessages.GET_DUPLICATE_TOKEN, token, logData);
            }
            return ntfnId;
        }
        return null;
    }

    /**
     * Each token is checked with its own count query. A pair that already exists is logged and
     * skipped, and only new pairs are saved.
     */
    public void saveTokenizedLiveNotification(List<TokenizedLiveNotification> tokenizedLiveNotifications) {
        for (TokenizedLiveNotification tokenizedLiveNotification: tokenizedLiveNotifications) {
            Query query = getSession().createQuery(CHECK_LIVE_NOTIFICATION_TOKEN_EXIST);
            query.setLong("lid", tokenizedLiveNotification.getLiveNotificationId());
            query.setString("token", tokenizedLiveNotification.getToken());
            Long result = (Long) query.uniqueResult();
            if (result != null && result > 0) {
                logProxy.warn(LogMessages.ADD_DUPLICATE_TOKEN, tokenizedLiveNotification.getToken(), tokenizedLiveNotification.getLiveNotificationId());
            }
            else {
                saveOrUpdate(tokenizedLiveNotification);
            }

        }
    }

    /**
     * An event with no notifications in the given state yields an empty list, never null.
     */
    public List<LiveNotification> getLiveNotifications(Event event, LiveNotificationState state) {
        Query query = getSession()
                .createQuery(QUERY_NOTIFICATIONS_BY_EVENT_AND_STATE)
                .setParameter("eventId", event.getId())
                .setParameter("state", state);

        List<LiveNotification> results = HibernateCastUtil.list(query);
        return results == null ? Lists.<LiveNotification> newArrayList() : results;
    }

    /**
     * WCTP and SNPP each run their own named query filtered by node. Any other protocol, null
     * included, logs an error and returns an empty list. A batchSize of zero or less removes both
     * the row cap and the fetch-size hint.
     */
    @SuppressWarnings("unchecked")
    public List<LiveNotification> findQueryableNotifications(MessageProtocol protocol, long nodeId, int batchSize) {
        List<LiveNotification> results = new ArrayList<LiveNotification>();
        if (protocol == MessageProtocol.WCTP) {
            Query q = getSession().getNamedQuery("findQueryableWctpNotifications");
            q.setParameter("nodeId", nodeId);

            if (batchSize > 0) {
                q.setMaxResults(batchSize);
                q.setFetchSize(batchSize);
            }

            results.addAll(HibernateCastUtil.list(q));
        } else if (protocol == MessageProtocol.SNPP) {
            Query q = getSession().getNamedQuery("findQueryableSnppNotifications");
            q.setParameter("nodeId", nodeId);

            if (batchSize > 0) {
                q.setMaxResults(batchSize);
                q.setFetchSize(batchSize);
            }

            results.addAll(HibernateCastUtil.list(q));
        } else {
            logProxy.error(LogMessages.UNSUPPORTED_QUERY_PROTOCOL, protocol);
        }
        return results;
    }

    public void updateLiveNotificationsState(LiveNotificationState state, List<Long> liveNotificationIds) {
        // Native SQL writes the live_ntfn table directly, so entities already loaded in the
        // session keep their old state. The state is stored as its string form.
        String sql = "UPDATE live_ntfn SET state = :state WHERE ntfn_id in :notificationIds";
        SQLQuery query = getSession().createSQLQuery(sql);
        query.setParameter("state", state.toString());
        query.setParameterList("notificationIds", liveNotificationIds);

        query.executeUpdate();
    }

    /**
     * The UUID is bound in its string form to match internalUUID, so a null argument throws a
     * NullPointerException before any query runs.
     */
    public LiveNotification getLiveNotificationByUuid(UUID notificationUuid) {
        Query query = getSession()
                .createQuery(QUERY_LIVE_NOTIFICIATON_BY_UUID)
                .setParameter("internalUUID", notificationUuid.toString());

        return (LiveNotification) query.uniqueResult();
    }
}
