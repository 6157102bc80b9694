/*
 * Hibernate data access for per-recipient notification records: it loads them by id, by
 * subscription or by recipient, lists the target names of recipients tied to a source notification
 * in a given state, counts active child notifications, and checks whether a recipient answered an
 * event. Most methods build HQL or native SQL on getSession() from GenericDAOImpl, so they share
 * that session and its transaction. retrieveRelatedNotifications deletes stale orphan rows for the
 * recipient before it queries, so that read also writes. Each name list merges a person query with
 * a team query, and a null result from either becomes an empty list.
 */
package com.mitebex.apex.dao.hibernate;

import com.mitebex.apex.dao.LogMessages;
import com.mitebex.apex.dao.RecipientNotificationDAO;
import com.mitebex.apex.database.HibernateCastUtil;
import com.mitebex.apex.exceptions.AlarmPointInvalidDataException;
import com.mitebex.apex.model.Recipient;
import com.mitebex.apex.model.Subscription;
import com.mitebex.apex.model.notifications.Notification;
import com.mitebex.apex.model.notifications.RecipientNotification;
import com.mitebex.apex.model.notifications.RecipientNotificationImpl;
import com.mitebex.apex.model.notifications.source.SourceNotification;
import com.mitebex.foundation.log.LogProxy;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.TimeZone;

import org.hibernate.Query;
import org.hibernate.query.NativeQuery;

/**
 * Hibernate implementation of RecipientNotificationDAO.
 */
public class RecipientNotificationDAOImpl extends GenericDAOImpl implements RecipientNotificationDAO {
	
	/**
	 * Used to format the invalid-subscription message and to log how many orphan rows were
	 * deleted.
	 */
	private LogProxy logProxy = new LogProxy(getClass());

	private static final String QUERY_ALL = 
		"from com.mitebex.apex.model.notifications.RecipientNotificationImpl as rn ";
	
	/**
	 * Matches through the source notification's related subscription; the collection is bound with
	 * setParameterList, so callers stop an empty collection before it gets here.
	 */
	private static final String QUERY_BY_SUBSCRIPTIONS = 
		"from com.mitebex.apex.model.notifications.RecipientNotificationImpl as rn "
		+ "where rn.sourceNotification.relatedSubscription in (:subscriptions)";
	
	private static final String SELECT_NOTIFICATIONS_BY_RECIPIENT = 	"select ntfn " +
			"from com.mitebex.apex.model.notifications.RecipientNotificationImpl ntfn " + 
			" where ntfn.recipientId = :recipientId";
	
	
	private static final String SELECT_NOTIFICATION_IDS_BY_RECIPIENT = 
		"select ntfn.id " +
		"from com.mitebex.apex.model.notifications.RecipientNotificationImpl ntfn " + 
		" where ntfn.recipientId = :recipientId";
	
	/**
	 * Counts children of the bound parent whose active flag is 'Y'.
	 * countActiveChildrenNotifications appends an "and" clause to this string, so it must keep
	 * ending in a where condition.
	 */
	private static final String QUERY_ACTIVE_CHILDREN_NOTIFICATION_COUNT = " select count(ntfn) " +
															" from com.mitebex.apex.model.notifications.RecipientNotificationImpl ntfn " +
															" where ntfn.parent = :notification " + 
															" and ntfn.active = 'Y' ";
	/**
	 * Counting a property skips nulls, so this counts only notifications for the event that hold a
	 * last response value. The recipient is matched by id through a theta join, not through a
	 * mapped association.
	 */
	private static final String QUERY_LAST_RESPONSE = "SELECT count(rn.lastResponseValue) "+
				"  FROM RecipientNotificationImpl rn      " + 
				"		INNER JOIN rn.event e, RecipientImpl r WHERE rn.recipientId = r.id and e.id = :eventId AND r.targetName = :targetName";

	/**
	 * Default constructor
	 */
	public RecipientNotificationDAOImpl() {
		super();
	}


	
	public RecipientNotification getNotification(long notificationId) {
		return get(RecipientNotificationImpl.class, notificationId);
	}

	
	@SuppressWarnings("unchecked")
	public Collection<RecipientNotification> getSubscribedNotifications(Collection<Subscription> subscriptions) {
		// A null collection is rejected with an exception, while an empty one returns an empty set
		// without running the query.
		if (subscriptions == null) {
			throw new AlarmPointInvalidDataException(
					getLogProxy().format(LogMessages.INVALID_SUBSCRIPTION));
		}
		
		if (subscriptions.isEmpty()) {
			return new HashSet<RecipientNotification>();
		}
		
		Query query = getSession().createQuery(QUERY_BY_SUBSCRIPTIONS);
		query.setParameterList("subscriptions", subscriptions);
		return HibernateCastUtil.list(query);
	}
	
	

	@SuppressWarnings("unchecked")
	public List<String> getRelatedRecipients(SourceNotification sourceNotification) {
		// Only recipients in the PERSON or TEAM category qualify; distinct removes repeated names
		// within this one query.
		String queryName = "select distinct r.targetName from com.mitebex.apex.model.notifications.RecipientNotificationImpl as p left outer join p.sourceNotification as sn, RecipientImpl r where p.recipientId = r.id and r.category in ('PERSON','TEAM') and sn.id = :sourceId";
		
		List<String> l = findByNamedParam(queryName, "sourceId", sourceNotification.getId());
		
		if (l == null) {
			l = new ArrayList<String>();
		}
			
		return l;
	}
	
	public boolean isRecipientRelated(String entity, long sourceNotificationId, Recipient recipient) {
		
		// The entity name is pasted into the HQL, so it must name a mapped entity that has
		// recipientId and sourceNotification properties.
		String queryString = "select distinct p.recipientId from " + entity + " as p left outer join p.sourceNotification as sn where p.recipientId = :recipientId and sn.id = :sourceNotificationId ";
		Query query = getSession().createQuery(queryString);
		query.setParameter("recipientId", recipient.getId());
		query.setParameter("sourceNotificationId", sourceNotificationId);
		
		
		// Existence is decided by whether the iterator yields a first row; no list of results is
		// built.
		return query.iterate().hasNext();
	}
	
	
	

	@SuppressWarnings("unchecked")
	public List<String> getLinkedRecipients(SourceNotification sourceNotification) {
		// Persons count as linked unless their notification is DELIVERED or DELINKED.
		String queryName = "select distinct r.targetName from com.mitebex.apex.model.notifications.person.PersonNotificationImpl as p " +
				"left outer join p.sourceNotification as sn, RecipientImpl r " +
				"where p.recipientId = r.id and " +
				" p.state not in ('DELIVERED', 'DELINKED') and " + 
				" sn.id = :sourceId";
		
		List<String> persons = findByNamedParam(queryName, 
				"sourceId", sourceNotification.getId());
		
		if (persons == null) {
			persons = new ArrayList<String>();
		}
		
		// Teams count as linked unless DELINKED, so a DELIVERED team still appears here, and
		// dynamic teams are left out.
		String groupsQuery = "select distinct r.targetName from " +
			"com.mitebex.apex.model.notifications.team.TeamNotificationImpl as t " +
			"left outer join t.sourceNotification as sn, RecipientImpl r where " +
			"t.recipientId = r.id and t.state != 'DELINKED' " +
			"and r.category != 'DYNAMIC_TEAM' " +
			"and sn.id = :sourceId";
		
		List<String> groups = findByNamedParam(groupsQuery, "sourceId", sourceNotification.getId());
		
		if (groups == null) {
			groups = new ArrayList<String>();
		}
			
		// The team names are appended to the list returned by the person query. Distinct works per
		// query only, so a name found by both queries appears twice.
		persons.addAll(groups);
		return persons;
	}


	@SuppressWarnings("unchecked")
	public List<String> getDelinkedRecipients(SourceNotification sn) {
		// The same person-then-team merge, with both queries keeping only DELINKED rows; the team
		// query has no category filter, so dynamic teams are included.
		String queryName = "select distinct r.targetName from " +
			"com.mitebex.apex.model.notifications.person.PersonNotificationImpl as p " +
			"left outer join p.sourceNotification as sn, " +
			"RecipientImpl r where p.recipientId = r.id and p.state = 'DELINKED' and sn.id = :sourceId";
		
		List<String> persons = findByNamedParam(queryName, "sourceId", sn.getId());
		if (persons == null) {
			persons = new ArrayList<String>();
		}
			
		String groupsQuery = "select distinct r.targetName from com.mitebex.apex.model.notifications.team.TeamNotificationImpl as t " +
				"left outer join t.sourceNotification as sn, RecipientImpl r where t.recipientId = r.id and t.state = 'DELINKED' and sn.id = :sourceId";
		
		List<String> groups = findByNamedParam(groupsQuery, "sourceId", sn.getId());
		
		if (groups == null) {
			groups = new ArrayList<String>();
		}
			
		persons.addAll(groups);
		return persons;
	}


	@SuppressWarnings("unchecked")
	public List<String> getDeliveredRecipients(SourceNotification sn) {
		// The same pattern as the delinked lookup, but keeping only DELIVERED rows.
		String queryName = "select distinct r.targetName from " +
			"com.mitebex.apex.model.notifications.person.PersonNotificationImpl as p " +
			"left outer join p.sourceNotification as sn, " +
			"RecipientImpl r where p.recipientId = r.id and p.state = 'DELIVERED' and sn.id = :sourceId";
		
		List<String> persons = findByNamedParam(queryName, "sourceId", sn.getId());
		if (persons == null) {
			persons = new ArrayList<String>();
		}
			
		String groupsQuery = "select distinct r.targetName from com.mitebex.apex.model.notifications.team.TeamNotificationImpl as t " +
				"left outer join t.sourceNotification as sn, RecipientImpl r where t.recipientId = r.id and t.state = 'DELIVERED' and sn.id = :sourceId";
		
		List<String> groups = findByNamedParam(groupsQuery, "sourceId", sn.getId());
		
		if (groups == null) {
			groups = new ArrayList<String>();
		}
			
		persons.addAll(groups);
		return persons;
	}
	
	@SuppressWarnings("unchecked")
	public List<RecipientNotification> retrieveRelatedNotifications(Recipient recipient) {
		
		// The cleanup runs first, so the list read below no longer holds the recipient's orphan
		// rows older than two hours. The read therefore needs a session that allows writes.
		removeOrphanRecipientNotificationRecords(recipient.getId());
		
		Query query = getSession().createQuery(SELECT_NOTIFICATIONS_BY_RECIPIENT);
		query.setParameter("recipientId", recipient.getId());

		List<RecipientNotification> notifications = HibernateCastUtil.list(query);
				
		if (notifications == null) {
			notifications = new ArrayList<RecipientNotification>();
		}
			
		return notifications;
	}

	
	/**
	 * Deletes the recipient's notification records that are older than two hours
	 * and have no associated group, team, device or person notification records.
	 * 
	 * @param recipientId
	 */
	private void removeOrphanRecipientNotificationRecords(long recipientId) {
		
		// Native SQL is used because the check spans four child tables by name. A row is deleted
		// only if it belongs to this recipient, was created before the cutoff, and no group, team,
		// device or person row shares its ntfn_id.
		NativeQuery sqlQuery = getSession().createNativeQuery("DELETE FROM recipient_ntfn rn WHERE rn.recipient_id = :recipientId AND rn.when_created < :created " +
				"  AND NOT EXISTS (SELECT 1 FROM grp_ntfn WHERE ntfn_id = rn.ntfn_id) " + 
				"  AND NOT EXISTS (SELECT 1 FROM tm_ntfn WHERE ntfn_id = rn.ntfn_id) " + 
				"  AND NOT EXISTS (SELECT 1 FROM dvc_ntfn WHERE ntfn_id = rn.ntfn_id) " + 
				"  AND NOT EXISTS (SELECT 1 FROM person_ntfn WHERE ntfn_id = rn.ntfn_id) ");
		
		// The cutoff is now in UTC minus two hours: at 14:30 UTC rows created before 12:30
		// qualify, and at 01:00 Calendar rolls back to 23:00 the day before.
		Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		cal.add(Calendar.HOUR, -2);
		sqlQuery.setParameter("created", cal);	
		sqlQuery.setParameter("recipientId", recipientId);
		
		int i = sqlQuery.executeUpdate();
		
		// executeUpdate returns the number of deleted rows, and a log line is written only when
		// that number is positive.
		if (i > 0) {
			
			logProxy.getLogger().info("Removed " + i + " records from RECIPIENT_NTFN table where there were no associated child records");
		}

	}


	
	public int countActiveChildNotifications(Notification notification) {
		
		Query query = this.getSession().createQuery(QUERY_ACTIVE_CHILDREN_NOTIFICATION_COUNT);
		query.setParameter("notification", notification);
		
		
		// An HQL count returns a Long, which is cut down to int here.
		return ((Long) query.uniqueResult()).intValue();
	}

	public int countActiveChildrenNotifications(Notification notification, Notification parent) {
		// The first argument is the child to leave out and the second is the parent. For example,
		// a parent with three active children that include the excluded one gives 2.
		Query query = this.getSession().createQuery(QUERY_ACTIVE_CHILDREN_NOTIFICATION_COUNT + " and ntfn != :excludedChild ");
		query.setParameter("notification", parent);
		query.setParameter("excludedChild", notification);
		return ((Long) query.uniqueResult()).intValue();
	}

	/**
	 * Only ids are selected, and unlike retrieveRelatedNotifications no orphan cleanup runs first.
	 */
	public List<Long> getNotificationIdsByRecipient(Recipient recipient) {
		Query query = getSession().createQuery(SELECT_NOTIFICATION_IDS_BY_RECIPIENT);
		query.setParameter("recipientId", recipient.getId());
		return HibernateCastUtil.list(query);
	}


	@Override
	public boolean hasRecipientResponded(long eventId, String targetName) {
		Query q = getSession().createQuery(QUERY_LAST_RESPONSE);
		q.setParameter("eventId", eventId);
		q.setParameter("targetName", targetName);
		Object result = q.uniqueResult();
		
		// The count comes back as an object and is parsed through its text form; a null result or
		// a count of 0 gives false, and 1 or more gives true.
		return (result != null ? Long.parseLong(result.toString()) > 0 : false);
	}
	
	private LogProxy getLogProxy() {
		return logProxy;
	}
	
}
