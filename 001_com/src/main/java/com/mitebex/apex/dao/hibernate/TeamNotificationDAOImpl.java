/*
 * Reads and writes team notifications through Hibernate. Single records go through the inherited
 * get and saveOrUpdate, while counts and lookups run HQL on the current session. The two count
 * methods look at recipient notifications under one parent and leave one child out, so a caller
 * can ask whether any sibling other than a given one is still unattempted or not failed. The
 * lookup by team matches on the team id, skips delinked notifications and returns an empty list
 * instead of null.
 */
package com.mitebex.apex.dao.hibernate;

import com.mitebex.apex.dao.TeamNotificationDAO;
import com.mitebex.apex.database.HibernateCastUtil;
import com.mitebex.apex.model.Team;
import com.mitebex.apex.model.notifications.Notification;
import com.mitebex.apex.model.notifications.team.TeamNotification;
import com.mitebex.apex.model.notifications.team.TeamNotificationImpl;

import java.util.ArrayList;
import java.util.List;

import org.hibernate.Query;

/**
 * Hibernate implementation of the TeamNotificationDAO
 */
public class TeamNotificationDAOImpl extends GenericDAOImpl implements TeamNotificationDAO {

    /**
     * Counts children of the given parent whose attempted flag is 'N', not counting excludedChild;
     * e.g. a parent with three children, two unattempted and one of those excluded, gives 1.
     */
    private static final String UNATTEMPTED_CHILDREN_NOTIFICATION_COUNT =
        "select count(*) " +
        "from com.mitebex.apex.model.notifications.RecipientNotificationImpl n " +
        "where n.parent = :parent " +
        "  and n != :excludedChild " +
        "  and n.attempted = 'N'";

    /**
     * Same parent and exclusion filter as above, but counts children whose delivery status is
     * anything other than 'FAILED'; under SQL comparison rules a child with a null status is not
     * counted.
     */
    private static final String NON_FAILED_CHILDREN_NOTIFICATION_COUNT =
        "select count(*) " +
        "from com.mitebex.apex.model.notifications.RecipientNotificationImpl n " +
        "where n.parent = :parent " +
        "  and n != :excludedChild " +
        "  and n.deliveryStatus != 'FAILED'";

    /**
     * Filters on the recipient id column rather than on an entity, which is why the method binds
     * team.getId() instead of the Team itself.
     */
    private static final String SELECT_NOTIFICATIONS_BY_TEAM =
        "from TeamNotificationImpl tn " +
        "where tn.recipientId = :recipientId and tn.state != 'DELINKED'";

    @Override
    public TeamNotification getNotification(final long notificationId) {
        return get(TeamNotificationImpl.class, notificationId);
    }

    @Override
    public void saveOrUpdateNotification(final TeamNotification n) {
        saveOrUpdate(n);
    }

    @Override
    public int unAttemptedChildCount(final TeamNotification teamNotification, final Notification excludedChild) {
        // The parent and the excluded child are bound as entities, so Hibernate compares them by
        // identifier.
        final Query query = getSession().createQuery(UNATTEMPTED_CHILDREN_NOTIFICATION_COUNT);
        query.setParameter("parent", teamNotification);
        query.setParameter("excludedChild", excludedChild);
        return ((Long)query.uniqueResult()).intValue();     // Cannot be null - count returns 0 if no rows match.
    }

    @Override
    public int nonFailedChildCount(final TeamNotification teamNotification, final Notification excludedChild) {
        final Query query = getSession().createQuery(NON_FAILED_CHILDREN_NOTIFICATION_COUNT);
        query.setParameter("parent", teamNotification);
        query.setParameter("excludedChild", excludedChild);
        return ((Long)query.uniqueResult()).intValue();     // Cannot be null - count returns 0 if no rows match.
    }

    @SuppressWarnings("unchecked")
    @Override
    public List<TeamNotification> retrieveRelatedNotifications(final Team team) {
        final Query query = getSession().createQuery(SELECT_NOTIFICATIONS_BY_TEAM).setParameter("recipientId", team.getId());
        List<TeamNotification> notifications = HibernateCastUtil.list(query);
        // Keeps the result non-null for callers even if the cast helper yields null.
        if (notifications == null) {
            notifications = new ArrayList<TeamNotification>();
        }

        return notifications;
    }

}
