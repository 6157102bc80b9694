/*
 * Hibernate data access for notification events: reads due events for a node in batches, looks
 * them up by id, uuid or target notification, and removes them by id, target notification, event,
 * recipient or expiry date. Most writes are HQL bulk statements run on the inherited session, so
 * rows change in the database without touching entities already loaded in that session. Escalation
 * is handled by three calls on events in ESCALATE status: one moves their target date to now, one
 * lists them, one deletes them.
 */
package com.mitebex.apex.dao.hibernate;

import com.mitebex.apex.dao.NotificationEventDAO;
import com.mitebex.apex.dao.hibernate.types.NotificationEventStatusUserType;
import com.mitebex.apex.dao.hibernate.types.TimestampUTCUserType;
import com.mitebex.apex.database.HibernateCastUtil;
import com.mitebex.apex.model.Recipient;
import com.mitebex.apex.model.location.Node;
import com.mitebex.apex.model.notifications.NotificationEvent;
import com.mitebex.apex.model.notifications.NotificationEventImpl;
import com.mitebex.apex.model.notifications.NotificationEventStatus;
import com.mitebex.apex.model.notifications.NotificationType;
import com.mitebex.apex.model.notifications.team.TeamEscalationResult;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.hibernate.Query;
import org.hibernate.type.StandardBasicTypes;
import org.hibernate.type.Type;

/*
 * Notification Event DAO - Hibernate
 *
 * Performs the DB operations required for the Notification Event persistence
 */
public class NotificationEventDAOImpl extends GenericDAOImpl implements NotificationEventDAO {

    /**
     * Due events for one node: rows with no uuid whose target notification's event sits on the
     * node and whose target date is at or before the bound time. They are ordered oldest first
     * with id as tie-break, so a limited batch is always cut in a stable order. The second column
     * supplies the event id that getPendingNotificationEvents copies onto each entity.
     */
    private static final String QUERY_NOTIFICATION_EVENTS_BY_NODE =
            "select ne, ne.targetNotification.event.id from com.mitebex.apex.model.notifications.NotificationEventImpl as ne " +
                    "where ne.uuid is null and ne.targetNotification.event.node.id = :nodeId and ne.targetDate <= :currentDate " +
                    "order by ne.targetDate, ne.id ";

    private static final String QUERY_NOTIFICATION_EVENT_IDS_BY_TARGET_NTFN =
            "select ne.id from com.mitebex.apex.model.notifications.NotificationEventImpl as ne where ne.targetNotification.id = :targetNotificationId ";

    private static final String DELETE_EXPIRED_NOTIFICATION_EVENTS =
            "delete from com.mitebex.apex.model.notifications.NotificationEventImpl as ne where ne.targetDate <= :expiryDate ";

    private static final String DELETE_NOTIFICATION_EVENTS_FOR_TARGET =
            "delete com.mitebex.apex.model.notifications.NotificationEventImpl ne where ne.targetNotification.id = :targetNotificationId";

    private static final String DELETE_NOTIFICATION_EVENT_BY_ID =
            "delete com.mitebex.apex.model.notifications.NotificationEventImpl ne where ne.eventId = :notificationEventId";

    private static final String DELETE_NOTIFICATION_EVENTS_FOR_EVENT =
            "delete com.mitebex.apex.model.notifications.NotificationEventImpl ne where ne.targetNotification.id in " +
                    "     (select n.id from com.mitebex.apex.model.notifications.NotificationBase n " +
                    "       where n.event.id = :eventId)";

    /**
     * Like the statement above, but keeps events whose notification type is CONCLUSION. The
     * explicit null test is needed because in SQL a null type compared with != is not true, so
     * without it the events of untyped notifications would survive. The constant is spliced into
     * the text from its string form.
     */
    private static final String DELETE_NOTIFICATION_EVENTS_FOR_EVENT_WITHOUT_CONCLUSION =
            "delete com.mitebex.apex.model.notifications.NotificationEventImpl ne where ne.targetNotification.id in " +
                    "     (select n.id from com.mitebex.apex.model.notifications.NotificationBase n " +
                    "       where n.event.id = :eventId and (n.type is null or n.type != '" + NotificationType.CONCLUSION + "'))";

    private static final String DELETE_NOTIFICATION_EVENTS_FOR_RECIPIENT =
            "delete com.mitebex.apex.model.notifications.NotificationEventImpl as ne where ne.targetNotification.id in (" +
                    "    select rn.id from com.mitebex.apex.model.notifications.RecipientNotificationImpl as rn" +
                    "    where rn.recipientId = :recipientId)";

    /**
     * Bulk update limited to one target notification and one status; the bound text is
     * concatenated onto the existing custom fields value rather than replacing it.
     */
    private static final String UPDATE_ESCLATED_NOTIFICATION_EVENT_TO_NOW =
            "update com.mitebex.apex.model.notifications.NotificationEventImpl set targetDate = :targetDate, cus_fields = cus_fields || :byUserField " +
                    "where targetNotification.id = :targetNotificationId and status = :status";

    /**
     * Unlike the pending query, this one takes only rows that have a uuid, so an escalated row
     * without one is updated and deleted by the other escalation statements but not listed here.
     */
    private static final String QUERY_ESCLATED_NOTIFICATION_EVENT_TO_NOW =
            "select ne from com.mitebex.apex.model.notifications.NotificationEventImpl ne " +
                    "where ne.uuid is not null and targetNotification.id = :targetNotificationId and status = :status";

    private static final String DELETE_ESCLATED_NOTIFICATION_EVENTS =
            "delete com.mitebex.apex.model.notifications.NotificationEventImpl ne " +
                    "where ne.targetNotification.id = :targetNotificationId and ne.status = :status";

    private static final String QUERY_NOTIFICIATON_EVENT_BY_UUID =
            "select ne from com.mitebex.apex.model.notifications.NotificationEventImpl as ne where ne.uuid = :internalUUID";

    @Override
    public void saveOrUpdateNotificationEvent(NotificationEvent n) {
        saveOrUpdate(n);
    }

    @Override
    public void deleteNotificationEvent(NotificationEvent notificationEvent) {
        getSession().delete(notificationEvent);
    }

    @Override
    public void deleteNotificationEvent(long eventId) {
        Query query = getSession().createQuery(DELETE_NOTIFICATION_EVENT_BY_ID);
        query.setParameter("notificationEventId", eventId);
        query.executeUpdate();
    }

    @Override
    public List<NotificationEvent> getPendingNotificationEvents(Node node, int batchSize) {
        Query query = getSession().createQuery(QUERY_NOTIFICATION_EVENTS_BY_NODE);
        query.setParameter("nodeId", node.getId());
        // Now is bound through TimestampUTCUserType, the same type deleteExpiredNotificationEvents
        // uses for its cutoff.
        query.setParameter("currentDate", new Date(), TimestampUTCUserType.INSTANCE);
        if (batchSize > 0) {
            query.setMaxResults(batchSize);
        }

        List<NotificationEvent> result = new ArrayList<NotificationEvent>();
        for (Object row : query.list()) {
            Object[] tuple = (Object[]) row;
            NotificationEventImpl ntfnEv = (NotificationEventImpl) tuple[0];
            // In memory only attribute not populated by hibernate:
            ntfnEv.setTargetedEventId((Long) tuple[1]);
            result.add(ntfnEv);
        }
        return result;
    }


    @Override
    public int deleteExpiredNotificationEvents(Date expiryDate) {
        Query query = getSession().createQuery(DELETE_EXPIRED_NOTIFICATION_EVENTS);
        query.setParameter("expiryDate", expiryDate, TimestampUTCUserType.INSTANCE);
        // Returns the number of deleted rows; events due exactly at expiryDate are removed too.
        return query.executeUpdate();
    }

    @Override
    public void deleteAllNotificationEvents(long targetNotificationId) {
        Query query = getSession().createQuery(DELETE_NOTIFICATION_EVENTS_FOR_TARGET);
        query.setParameter("targetNotificationId", targetNotificationId);
        query.executeUpdate();
    }

    @Override
    public void deleteAllNotificationEventsForEvent(long eventId) {
        // Defaults to keeping CONCLUSION-type events.
        deleteAllNotificationEventsForEvent(eventId, false);
    }

    @Override
    public void deleteAllNotificationEventsForEvent(long eventId, boolean includeConclusion) {
        // Starts from the narrower statement and widens it only when conclusions are asked for.
        String queryString = DELETE_NOTIFICATION_EVENTS_FOR_EVENT_WITHOUT_CONCLUSION;
        if (includeConclusion) {
            queryString = DELETE_NOTIFICATION_EVENTS_FOR_EVENT;
        }
        Query query = getSession().createQuery(queryString);
        query.setParameter("eventId", eventId);
        query.executeUpdate();
    }

    @Override
    public void deleteAllNotificationEventsForRecipient(Recipient recipient) {
        // Matches events whose target notification is one of this recipient's
        // RecipientNotificationImpl rows.
        Query query = getSession().createQuery(DELETE_NOTIFICATION_EVENTS_FOR_RECIPIENT);
        query.setParameter("recipientId", recipient.getId());
        query.executeUpdate();
    }

    @Override
    public NotificationEvent getNotificationEvent(long notificationEventId) {
        return get(NotificationEventImpl.class, notificationEventId);
    }

    @SuppressWarnings("unchecked")
    @Override
    public List<Long> getAllNotificationEvents(long targetNotificationId) {
        Query query = getSession().createQuery(QUERY_NOTIFICATION_EVENT_IDS_BY_TARGET_NTFN);
        query.setParameter("targetNotificationId", targetNotificationId);
        return HibernateCastUtil.list(query);
    }

    /**
     * Makes every ESCALATE-status event of the notification fire now and records who triggered it.
     * Example: byRecipientId 42 appends |by_recipient=42. Any updated row gives SUCCESS; zero rows
     * gives NO_MORE_ESCALATIONS. Entities for these rows that are already held in the session keep
     * their old values, since a bulk statement does not go through the session cache.
     */
    @Override
    public TeamEscalationResult processEscalatedEventNow(long notificationId, long byRecipientId) {
        Query query = getSession().createQuery(UPDATE_ESCLATED_NOTIFICATION_EVENT_TO_NOW);
        query.setParameter("targetDate", new Date(), TimestampUTCUserType.INSTANCE);
        query.setParameter("targetNotificationId", notificationId, StandardBasicTypes.LONG);
		// The status is bound with the custom NotificationEventStatusUserType rather than a
		// default type, so the enum is converted by that user type.
		final Type notEvSt = getSession().getTypeHelper().custom(NotificationEventStatusUserType.class);
		query.setParameter("status", NotificationEventStatus.ESCALATE, notEvSt);

        // appends "|by_recipient=<id>" to the custom fields
        query.setParameter("byUserField", String.format("%s%s%s%s",
            "|",
            "by_recipient",
            "=",
            byRecipientId
        ), StandardBasicTypes.STRING);

        return (query.executeUpdate() > 0) ? TeamEscalationResult.SUCCESS : TeamEscalationResult.NO_MORE_ESCALATIONS;
    }

    @Override
    public boolean removeEscalatedEvent(long notificationId) {
        Query query = getSession().createQuery(DELETE_ESCLATED_NOTIFICATION_EVENTS);
        query.setParameter("targetNotificationId", notificationId, StandardBasicTypes.LONG);
        query.setParameter("status", NotificationEventStatus.ESCALATE, getSession().getTypeHelper().custom(NotificationEventStatusUserType.class));
        // True when at least one escalated event was deleted.
        return query.executeUpdate() > 0;
    }

    @Override
    @SuppressWarnings("unchecked")
    public List<NotificationEvent> getEscalatedNotificationEvents(long notificationId) {
        Query query = getSession().createQuery(QUERY_ESCLATED_NOTIFICATION_EVENT_TO_NOW);
        query.setParameter("targetNotificationId", notificationId, StandardBasicTypes.LONG);
		final Type notEvSt = getSession().getTypeHelper().custom(NotificationEventStatusUserType.class);
		query.setParameter("status", NotificationEventStatus.ESCALATE, notEvSt);
        return HibernateCastUtil.list(query);
    }

    @Override
    public NotificationEvent getNotificationEventByUuid(UUID notificationEventUuid) {
        Query query = getSession().createQuery(QUERY_NOTIFICIATON_EVENT_BY_UUID);
        query.setParameter("internalUUID", notificationEventUuid);
        // uniqueResult gives null when no event has the uuid and throws if more than one does.
        return (NotificationEvent) query.uniqueResult();
    }
}
