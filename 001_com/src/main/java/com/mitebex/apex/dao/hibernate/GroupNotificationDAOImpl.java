/*
 * Reads and writes group notification records through Hibernate, building on the session and the
 * get and saveOrUpdate helpers inherited from GenericDAOImpl. Two lookups return active group
 * notifications, either for one group or for every group that a given person supervises. Two
 * counting queries measure how far the child notifications of one group notification have
 * progressed, leaving out one named child. Each query method builds its HQL from the static
 * strings against the current session, binds named parameters and returns either a typed list or a
 * single count.
 */
package com.mitebex.apex.dao.hibernate;

import com.mitebex.apex.dao.GroupNotificationDAO;
import com.mitebex.apex.dao.LogMessages;
import com.mitebex.apex.database.HibernateCastUtil;
import com.mitebex.apex.exceptions.AlarmPointInvalidArgumentException;
import com.mitebex.apex.model.Person;
import com.mitebex.apex.model.notifications.Notification;
import com.mitebex.apex.model.notifications.group.GroupNotification;
import com.mitebex.apex.model.notifications.group.GroupNotificationImpl;
import com.mitebex.apex.model.time.Group;
import com.mitebex.foundation.log.LogProxy;

import java.util.Collection;
import java.util.List;

import org.hibernate.Query;

public class GroupNotificationDAOImpl extends GenericDAOImpl implements GroupNotificationDAO {

	private LogProxy logProxy = new LogProxy(this.getClass());

	/**
	 * The subquery selects the ids of groups whose supervisors collection contains the bound
	 * person, so a notification matches when its recipientId is one of those group ids.
	 */
	private static final String QUERY_RELATED_GROUP_NOTIFICATIONS = "from com.mitebex.apex.model.notifications.group.GroupNotificationImpl as gn " +
		"where gn.recipientId in (  select g.id  from com.mitebex.apex.model.time.GroupImpl as g where :supervisor in elements(g.supervisors) )";

	/**
	 * Adds the active filter, comparing active with the literal 'Y'; unlike the single-group query
	 * no ORDER_CLAUSE is appended, so result order is left to the database.
	 */
	private static final String QUERY_ACTIVE_RELATED_GROUP_NOTIFICATIONS = QUERY_RELATED_GROUP_NOTIFICATIONS + " and gn.active = "
		+ "'" + "Y" + "'";

	private static final String ORDER_CLAUSE = " order by gn.creationDate desc ";

	private static final String QUERY_ACTIVE_GROUP_NOTIFICATIONS = "from com.mitebex.apex.model.notifications.group.GroupNotificationImpl as gn " +
		"where gn.recipientId = :recipientId and gn.active = " + "'" + "Y" + "' " + ORDER_CLAUSE;

	/**
	 * Counts children of the same parent, other than excludedChild, whose attempted flag is still
	 * 'N'; with children A (N), B (Y), C (N) and A excluded, the count is 1.
	 */
	private static final String UNATTEMPTED_CHILDREN_NOTIFICATION_COUNT = "select count(*) from com.mitebex.apex.model.notifications.RecipientNotificationImpl n " +
		"where n.parent = :parent " +
		"  and n != :excludedChild " +
		"  and n.attempted = '" + "N" + "'";

	/**
	 * Same shape as the unattempted count, but it keeps children whose deliveryStatus is anything
	 * other than FAILED.
	 */
	private static final String NON_FAILED_CHILDREN_NOTIFICATION_COUNT = "select count(*) from com.mitebex.apex.model.notifications.RecipientNotificationImpl n " +
		"where n.parent = :parent " +
		"  and n != :excludedChild " +
		"  and n.deliveryStatus != '" + "FAILED" + "'";

	public GroupNotification getNotification(long notificationId) {
		return((GroupNotification) this.get(GroupNotificationImpl.class, notificationId));
	}

	public void saveOrUpdateNotification(GroupNotification n) {
		this.saveOrUpdate(n);
	}

	public List<GroupNotification> getActiveNotifications(Group group) {
		// A null group is rejected before any session work, with the LogMessages text formatted
		// through the log proxy.
		if (group == null) throw new AlarmPointInvalidArgumentException(this.getLogProxy().format(LogMessages.INVALID_NOTI_RECIP));

		Query query = this.getSession().createQuery(QUERY_ACTIVE_GROUP_NOTIFICATIONS)
							.setParameter("recipientId", new Long(group.getId()));
		return(HibernateCastUtil.<GroupNotification>list(query));
	}

	public Collection<GroupNotification> getActiveRelatedGroupNotifications(Person supervisor) {
		Query query = this.getSession().createQuery(QUERY_ACTIVE_RELATED_GROUP_NOTIFICATIONS)
							.setParameter("supervisor", supervisor);
		return(HibernateCastUtil.<GroupNotification>list(query));
	}

	public int unattemptedChildCount(GroupNotification groupNotification, Notification excludedChild) {
		Query query = this.getSession().createQuery(UNATTEMPTED_CHILDREN_NOTIFICATION_COUNT);
			query.setParameter("parent", groupNotification);
			query.setParameter("excludedChild", excludedChild);

		// A count(*) query yields exactly one row, so a single next() reads the value; the Long is
		// narrowed to int, which would truncate counts above Integer.MAX_VALUE.
		return(((Long)query.iterate().next()).intValue());
	}

	public int nonFailedChildCount(GroupNotification groupNotification, Notification excludedChild) {
		Query query = this.getSession().createQuery(NON_FAILED_CHILDREN_NOTIFICATION_COUNT);
			   query.setParameter("parent", groupNotification);
			   query.setParameter("excludedChild", excludedChild);

		return(((Long)query.iterate().next()).intValue());
	}

	private LogProxy getLogProxy() {
		return(this.logProxy);
	}
}
