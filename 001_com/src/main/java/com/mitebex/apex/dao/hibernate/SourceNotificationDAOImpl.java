/*
 * Reads and writes source notifications and answers id lookups around them. These cover which
 * source notifications belong to an event, subscription or linked recipient, which recipient
 * notifications a source notification produced, and how many recipients it has. HQL queries work
 * on the mapped entity classes. The response-script lookup, recipient count and limited recipient
 * listing are native SQL written against table names, using || concatenation and LIMIT. Every
 * query runs on the current session from GenericDAOImpl, and several methods return ids rather
 * than entities.
 */
package com.mitebex.apex.dao.hibernate;

import com.mitebex.apex.dao.SourceNotificationDAO;
import com.mitebex.apex.database.HibernateCastUtil;
import com.mitebex.apex.exceptions.AlarmPointInvalidDataException;
import com.mitebex.apex.model.Recipient;
import com.mitebex.apex.model.notifications.NotificationType;
import com.mitebex.apex.model.notifications.source.SourceNotification;
import com.mitebex.apex.model.notifications.source.SourceNotificationImpl;

import java.math.BigInteger;
import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import org.hibernate.Query;
import org.hibernate.SQLQuery;
import org.hibernate.type.LongType;

public class SourceNotificationDAOImpl extends GenericDAOImpl implements SourceNotificationDAO {

    /**
     * Matches a source notification when the given recipient is a member of its recipients
     * collection.
     */
    private static final String QUERY_BY_LINKED_RECIPIENT
            = "select sn from "
            + "com.mitebex.apex.model.notifications.source.SourceNotificationImpl as sn "
            + "where :recipient in elements(sn.recipients)";
    private static final String QUERY_NOTIFICATIONS_FOR_SOURCE_NOTIFICATION_RECIPIENT =
            "select rn.id from com.mitebex.apex.model.notifications.RecipientNotificationImpl as rn "
                    + "where rn.sourceNotification.id = :sourceNotificationId "
                    + "and rn.recipientId = :recipientId ";

    private static final String QUERY_SOURCE_NOTIFICATION_BY_EVENT = "select sn.id from " +
            "com.mitebex.apex.model.notifications.source.SourceNotificationImpl sn " +
            "where sn.event.id = :eventId ";

    /**
     * The null test is needed because in SQL sn.type != CONCLUSION is not true for a null type, so
     * notifications without a type would otherwise be dropped.
     */
    private static final String QUERY_SOURCE_NOTIFICATION_BY_EVENT_WITHOUT_CONCLUSION = "select sn.id from " +
            "com.mitebex.apex.model.notifications.source.SourceNotificationImpl sn " +
            "where sn.event.id = :eventId "
            + "and (sn.type is null or sn.type !='" + NotificationType.CONCLUSION + "') ";


    /**
     * Native SQL joining SNS, NTFN and SCR; returns the ids of the event's notifications whose
     * response script has the given name.
     */
    private static final String QUERY_SOURCE_NOTIFICATION_BY_EVENT_RESPONSE_SCRIPT = "select n.ntfn_id from "
            + "SNS s "
            + "inner join NTFN n on n.ntfn_id = s.ntfn_id "
            + "inner join SCR scr on scr.id = s.response_scr_id "
            + "where n.ev_id = :eventId and scr.name = :responseScriptName ";

    /**
     * Returns each recipient notification id at most once. Only recipients of category PERSON,
     * TEAM or GROUP under the given source notification count, and the join to RecipientImpl keeps
     * only recipient notifications whose recipient row exists.
     */
    private static final String QUERY_NOTIFICATIONS_BY_NOTIFICATION_ID =
            "SELECT DISTINCT rn.id " +
                    "FROM com.mitebex.apex.model.notifications.RecipientNotification AS rn " +
                        "LEFT OUTER JOIN rn.sourceNotification AS sn, RecipientImpl r " + 
                    "WHERE rn.recipientId = r.id " + 
                        "AND rn.category IN ('PERSON','TEAM','GROUP') " +
                        "AND sn.id = :notificationId ";

    /**
     * Same as the query above, further limited to recipients whose targetName is in the supplied
     * list.
     */
    private static final String QUERY_NOTIFICATIONS_BY_NOTIFICATION_ID_AND_RECIPIENTS =
            "SELECT DISTINCT rn.id " +
                    "FROM com.mitebex.apex.model.notifications.RecipientNotification AS rn " +
                        "LEFT OUTER JOIN rn.sourceNotification AS sn, RecipientImpl r " +
                    "WHERE rn.recipientId = r.id " +
                        "AND rn.category IN ('PERSON','TEAM','GROUP') " +
                        "AND sn.id = :notificationId " +
                        "AND r.targetName IN (:targets) ";

    private static final String QUERY_NOTIFICATION_RECIPIENTS_COUNT =
            "SELECT COUNT(*) FROM sns_recipients WHERE ntfn_id = :ntfnId";
    /**
     * Each row holds uuid, display name and recipient category. The display name is target_name,
     * then '|', then the organisation device name when one is joined, for example "user1|Email";
     * otherwise it is target_name alone. Rows are sorted by the raw target_name and cut at :limit.
     */
    private static final String QUERY_NOTIFICATION_RECIPIENTS_WITH_LIMIT =
            "SELECT r.uuid, CASE WHEN odn.name IS NOT NULL THEN "+
                "  r.target_name || '|' ||  odn.name ELSE r.target_name END as target_name, " +
                "r.recipient_cat " +
            "FROM sns_recipients nr " +
            "JOIN recipients r ON r.recipient_id = nr.recipient_id " +
            "LEFT JOIN org_dvc_names odn ON odn.org_dvc_name_id = r.org_dvc_name_id " +
            "WHERE nr.ntfn_id = :ntfnId " +
            "ORDER BY r.target_name " +
            "LIMIT :limit";

    @Override
    public SourceNotification getNotification(long notificationId) {
        return (SourceNotification) get(SourceNotificationImpl.class, notificationId);
    }

    @SuppressWarnings("unchecked")
    @Override
    public Collection<SourceNotification> getNotificationsWithLinkedRecipient(Recipient recipient) {
        // A null recipient is rejected with AlarmPointInvalidDataException before any query is
        // built.
        if (recipient == null) {
            throw new AlarmPointInvalidDataException("Cannot query on a NULL Recipient.");
        }
        return findByNamedParam(QUERY_BY_LINKED_RECIPIENT, "recipient", recipient);
    }

    @Override
    public void saveOrUpdateNotification(SourceNotification n) {
        saveOrUpdate(n);
    }

    @Override
    @SuppressWarnings("unchecked")
    public List<SourceNotification> getSourceNotificationBySubscriptionId(long subscriptionId)
    {
        // Only the subscription's notifications whose state is not COMPLETE are returned.
        return findByNamedParam("from com.mitebex.apex.model.notifications.source.SourceNotification as sn "
                + "where sn.relatedSubscription.id = :subscriptionId "
                + "and sn.state != 'COMPLETE'", "subscriptionId", subscriptionId);
    }

    @Override
    @SuppressWarnings("unchecked")
    public List<Long> getRelatedRecipientNotificationIds(long notificationId, List<String> recipients)
    {
        // Null targets are dropped first. If none remain, the unfiltered query runs and returns
        // every matching recipient notification for the source notification rather than none, so
        // [null] behaves like an empty list. This branch also avoids binding an empty list to IN
        // (:targets).
        final List<String> filteredRecipients = recipients.stream().filter(Objects::nonNull).collect(Collectors.toList());
        final Query q = filteredRecipients.isEmpty()
                ? getSession().createQuery(QUERY_NOTIFICATIONS_BY_NOTIFICATION_ID)
                    .setParameter("notificationId", notificationId)
                : getSession().createQuery(QUERY_NOTIFICATIONS_BY_NOTIFICATION_ID_AND_RECIPIENTS)
                    .setParameter("notificationId", notificationId)
                    .setParameterList("targets", filteredRecipients);

        return HibernateCastUtil.list(q);
    }

    @Override
    @SuppressWarnings("unchecked")
    public List<Long> getRecipientNotificationIds(long sourceNotificationId, Recipient recipient)
    {
        // recipient must be non-null because its id is read directly.
        final Query query = getSession().createQuery(QUERY_NOTIFICATIONS_FOR_SOURCE_NOTIFICATION_RECIPIENT)
                .setParameter("recipientId", recipient.getId())
                .setParameter("sourceNotificationId", sourceNotificationId);
        return HibernateCastUtil.list(query);
    }

    @Override
    @SuppressWarnings("unchecked")
    public List<Long> getSourceNotificationIdsByEventId(long eventId)
    {
        // Delegates with includeConclusion false, so CONCLUSION notifications are left out by
        // default.
        return getSourceNotificationIdsByEventId(eventId, false);
    }

    @Override
    @SuppressWarnings("unchecked")
    public List<Long> getSourceNotificationIdsByEventId(long eventId, boolean includeConclusion) {
        // Starts from the query that excludes CONCLUSION and switches to the unfiltered one only
        // when includeConclusion is true.
        String queryString = QUERY_SOURCE_NOTIFICATION_BY_EVENT_WITHOUT_CONCLUSION;
        if (includeConclusion) {
            queryString = QUERY_SOURCE_NOTIFICATION_BY_EVENT;
        }
        final Query query = getSession().createQuery(queryString)
                .setParameter("eventId", eventId);
        return HibernateCastUtil.list(query);
    }

    @Override
    @SuppressWarnings("unchecked")
    public List<Long> getByEventIdResponseScript(long eventId, String responseScriptName)
    {
        final SQLQuery query = getSession().createSQLQuery(QUERY_SOURCE_NOTIFICATION_BY_EVENT_RESPONSE_SCRIPT)
                .setParameter("eventId", eventId)
                .setParameter("responseScriptName", responseScriptName);
        // Declares ntfn_id as a Long scalar so the native result holds Long values matching the
        // return type.
        query.addScalar("ntfn_id", LongType.INSTANCE);
        return HibernateCastUtil.list(query);
    }

    @Override
    public int retrieveRecipientCount(Long notificationId)
    {
        // The native COUNT(*) is read as BigInteger and narrowed with intValue, which wraps for
        // counts above Integer.MAX_VALUE. notificationId is unboxed for setLong, so it must not be
        // null.
        return ((BigInteger) getSession().createSQLQuery(QUERY_NOTIFICATION_RECIPIENTS_COUNT)
                .setLong("ntfnId", notificationId)
                .uniqueResult()).intValue();
    }

    @SuppressWarnings("rawtypes")
    @Override
    public List<Object[]> getRecipients(long notificationId, int limit)
    {
        // limit is bound as an integer to the LIMIT clause; results are raw Object[] rows in the
        // query's column order.
        return HibernateCastUtil.list(getSession().createSQLQuery(QUERY_NOTIFICATION_RECIPIENTS_WITH_LIMIT)
            .setLong("ntfnId", notificationId)
            .setInteger("limit", limit));       
    }

}
