package com.mitebex.apex.dao;

import com.mitebex.apex.audit.NotificationAuditEvent;
import com.mitebex.apex.model.Person;
import com.mitebex.apex.model.Recipient;
import com.mitebex.apex.model.SubscriptionDomain;
import com.mitebex.apex.model.location.Organization;
import com.mitebex.apex.model.notifications.device.DeviceAlert;
import com.mitebex.apex.model.notifications.person.PersonNotification;
import com.mitebex.apex.model.search.PaginationSettings;
import com.mitebex.apex.model.search.SearchCriterion;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * This interface inherits every EventDAO method. EventsPage and SubscriptionsPage are resolved
 * from this package without an import.
 */
public interface SoapEventDAO extends EventDAO {

	public EventsPage getPageOfEventsByDate(long userId, List<SearchCriterion> relatedFilters, List<Date> dates,
			String sortFieldName, boolean sortAscending, int pageSize, int pageNumber, Map<String, String> displayTimeZoneMap);

	/**
	 * paginationRelatedDate is a list separate from dates, so the two date lists must not be
	 * swapped.
	 */
	EventsPage getPageOfEventsByRecipientAndCriteria(long userId, long recipientId,
			List<SearchCriterion> filters, List<Date> dates,
			String sortFieldName, boolean sortAscending, int pageSize,
			int pageNumber,List<Date> paginationRelatedDate, Map<String, String> displayTimeZoneMap);

	List<Object[]> findResponses(long userId, Date startDate, Date endDate, int pageSize, int pageNumber);

	SubscriptionsPage getPageOfRelatedSubscriptionsAnyMatch(SubscriptionDomain subscriberType, HashMap<String, List<String>> filters, PaginationSettings paginationSettings,
			List<Recipient> associatedRecipients, List<Person> associatedPeople, boolean showResponseExpiredSubs);

	/**
	 * pageSize is a long here but an int in the paging methods above.
	 */
	Set<DeviceAlert> getUpdatedDeviceNotifications(long pageSize,List<Date> date);

	Set<NotificationAuditRow> getPersonNotifications(String personUserId, Date startTime, Date endTime);

	NotificationAuditRow getRecipientName(long recipientId);
	
	/**
	 * Returns a specified Person's active person specific notifications
	 * 
	 * @param userId The invoq user id (User name on the UI)
	 * @param eventId The invoq event id for this notification
	 * @param caller_phone The phone number calling in
	 * @param org The invoq organization
	 * @return A list of PersonNotification
	 */
	List<PersonNotification> getActivePersonNotifications(String userId, String eventId, String caller_phone, Organization org);
	
	public static class NotificationAuditRow {
    	/** The name of the target. */
        public String targetName;
        /** The name of the sub-target. */
        public String subTargetName = "";
        /** The notification audit event containing initOn, retOn, expOn dates. */
        public NotificationAuditEvent notificationAuditEvent;
    }
}
