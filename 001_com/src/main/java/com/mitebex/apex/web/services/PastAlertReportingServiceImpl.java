/*
 * Serves past-alert reports and notification lookups mostly by delegating to the injected
 * PastAlertReportingDAO, with a little logic of its own. The report methods turn the selectFrom
 * text into a runtime flag and pass the current page number and page size to the DAO. The creation
 * lookups walk up a notification's parent chain through the DAO until they reach a creation event
 * of the wanted type. The child lookups group audit events by notification id and have the
 * AlertFactory build one Alert per group. Both the DAO and the factory must be set through their
 * setters before any of these methods is called.
 */
package com.mitebex.apex.web.services;

import com.mitebex.apex.AlarmPointObject;
import com.mitebex.apex.audit.AlarmPointAuditEventType;
import com.mitebex.apex.audit.NotificationAuditEvent;
import com.mitebex.apex.dao.PastAlertReportingDAO;
import com.mitebex.apex.model.Person;
import com.mitebex.apex.model.event.Event;
import com.mitebex.apex.model.notifications.Alert;
import com.mitebex.apex.model.notifications.group.GroupAlert;
import com.mitebex.apex.model.search.PaginationSettings;
import com.mitebex.apex.model.time.DateRange;
import com.mitebex.apex.model.time.Group;
import com.mitebex.apex.web.reports.alerts.AlertFactory;
import com.mitebex.apex.web.reports.alerts.AlertPage;
import com.mitebex.foundation.utility.StringUtility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PastAlertReportingServiceImpl extends AlarmPointObject implements PastAlertReportingService {

	private PastAlertReportingDAO pastAlertReportingDAO;

	private AlertFactory alertFactory;

	@Override
	public AlertPage getPersonPastAlertReport(Person user, DateRange dateRange, Group supervisedGroup, PaginationSettings page, String selectFrom) {
		boolean isRuntime = isRuntime(selectFrom);
		// Only the current page number and the display list size are taken from the pagination
		// settings.
		return getPastAlertReportingDAO().getPastPersonAuditEvents(user, dateRange, supervisedGroup, page.getCurrentPageNumber(), page.getDisplayListSize(), isRuntime);
	}

	@Override
	public AlertPage getPersonSupervisedGroupPastAlertReport(Person user, List<Group> subGroupsList, DateRange dateRange, Group supervisedGroup, PaginationSettings page, String selectFrom) {
		boolean isRuntime = isRuntime(selectFrom);
		// Same flow as the person report, except that the DAO is asked for group audit events.
		return getPastAlertReportingDAO().getPastGroupAuditEvents(user, dateRange, supervisedGroup, page.getCurrentPageNumber(), page.getDisplayListSize(), isRuntime);
	}

	@Override
	public Alert getNotification(long notificationId) {
		return pastAlertReportingDAO.getNotification(notificationId);
	}

	@Override
	public GroupAlert getGroupNotification(long notificationId) {
		return pastAlertReportingDAO.getGroupNotification(notificationId);
	}

	@Override
	public List<NotificationAuditEvent> getChildAuditEvents(long notificationId) {
		return pastAlertReportingDAO.getChildAuditEvents(notificationId);
	}

	@Override
	public List<NotificationAuditEvent> getAllAuditEvents(long notificationId) {
		return pastAlertReportingDAO.getAllAuditEvents(notificationId);
	}

	/**
	 * Each step fetches the creation event for the current id and, unless it is a group creation,
	 * moves on to that event's parent notification id. The result is the first group creation
	 * event found, or null once the DAO has no creation event for an id.
	 */
	@Override
	public NotificationAuditEvent findGroupCreatedAuditEvent(
			long teamNotificationId) {

		NotificationAuditEvent event = null;
		long id = teamNotificationId;

		while (true) {
			event = pastAlertReportingDAO.getCreationEvent(id);

			if ((event == null) || event.getApAuditEventType().equals(AlarmPointAuditEventType.GROUP_NOTIFICATION_CREATED)) {
				break;
			}

			id = event.getParentNotificationId();
		}

		return event;
	}

	/**
	 * Same ancestor walk as findGroupCreatedAuditEvent, but it stops at a person creation event.
	 */
	@Override
	public NotificationAuditEvent findPersonCreatedAuditEvent(long deviceNotificationId) {
		NotificationAuditEvent event = null;
		long id = deviceNotificationId;

		while (true) {
			event = pastAlertReportingDAO.getCreationEvent(id);

			if ((event == null) || event.getApAuditEventType().equals(AlarmPointAuditEventType.PERSON_NOTIFICATION_CREATED)) {
				break;
			}

			id = event.getParentNotificationId();
		}

		return event;
	}

	@Override
	public List<Alert> getChildren(long notificationId) {
		List<NotificationAuditEvent> auditEvents = getChildAuditEvents(notificationId);

		// Several audit events can share a notification id. For example, events for ids 5, 5 and 7
		// become two lists: two events under 5 and one under 7.
		Map<Long, List<NotificationAuditEvent>> idMaps = new HashMap<>();

		for (NotificationAuditEvent event : auditEvents) {
			List<NotificationAuditEvent> events = idMaps.get(event.getNotificationId());

			if (events == null) {
				events = new ArrayList<>();
				idMaps.put(event.getNotificationId(), events);
			}

			events.add(event);
		}

		List<Alert> result = new ArrayList<>();

		// Builds one Alert per notification id. HashMap iteration order means the result does not
		// follow the order of the audit events.
		for (List<NotificationAuditEvent> events : idMaps.values()) {
			result.add(alertFactory.createAlert(events));
		}

		return result;
	}

	@Override
	public List<Alert> getChildrenWithSubscriptions(long notificationId, long recipientId, long eventId) {
		// getChildren returns a new ArrayList, so the subscription children can be appended to it
		// directly.
		List<Alert> childAlerts = getChildren(notificationId);

		List<Long> subscriptionNotificationIds = pastAlertReportingDAO.getSubscriptionNotificationIds(recipientId, eventId);

		for (Long subscriptionNotificationId : subscriptionNotificationIds) {
			childAlerts.addAll(getChildren(subscriptionNotificationId));
		}

		return childAlerts;
	}

	@Override
	public Event getEvent(long eventId) {
		return pastAlertReportingDAO.getEvent(eventId);
	}

	protected boolean isRuntime(String selectFrom) {
		// An empty selectFrom defaults to runtime. Otherwise only a case-insensitive match counts,
		// so "RUNTIME" gives true and any other text gives false.
		boolean isRuntime = StringUtility.isEmptyString(selectFrom) ? true : selectFrom.equalsIgnoreCase("runtime");
		return isRuntime;
	}

	public PastAlertReportingDAO getPastAlertReportingDAO() {
		return pastAlertReportingDAO;
	}

	public void setPastAlertReportingDAO(PastAlertReportingDAO pastAlertReportingDAO) {
		this.pastAlertReportingDAO = pastAlertReportingDAO;
	}

	protected AlertFactory getAlertFactory() {
		return alertFactory;
	}

	public void setAlertFactory(AlertFactory alertFactory) {
		this.alertFactory = alertFactory;
	}
}
