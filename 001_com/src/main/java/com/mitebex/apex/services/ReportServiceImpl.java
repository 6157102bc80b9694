/*
 * Builds report data about the notifications sent for an event: summary pages that sort every
 * reachable person by their best delivery outcome, scenario status pages for events that carry an
 * enhanced message, and indented activity-report rows. For a summary, each source notification of
 * the event is walked twice. One walk collects people from its recipients and person notifications
 * into a map keyed by person id. The other splits its notification tree into live, device, person
 * and group lists. Live statuses and then person statuses are merged into the map, the lists
 * become detail rows, and the map is split into outcome lists on the page. Activity rows come from
 * a separate time-ordered tree walk with an optional recipient filter.
 */
package com.mitebex.apex.services;

import com.mitebex.apex.audit.AlarmPointAuditEventType;
import com.mitebex.apex.audit.NotificationAuditEvent;
import com.mitebex.apex.audit.ProcessAuditEvent;
import com.mitebex.apex.dao.AuditDAO;
import com.mitebex.apex.dao.RecipientDAO;
import com.mitebex.apex.dao.SourceNotificationDAO;
import com.mitebex.apex.model.Device;
import com.mitebex.apex.model.EventDomain;
import com.mitebex.apex.model.GroupableRecipient;
import com.mitebex.apex.model.Person;
import com.mitebex.apex.model.Predicate;
import com.mitebex.apex.model.Recipient;
import com.mitebex.apex.model.devices.OrgDeviceName;
import com.mitebex.apex.model.event.Event;
import com.mitebex.apex.model.messaging.EnhancedMessage;
import com.mitebex.apex.model.notifications.DeliveryStatus;
import com.mitebex.apex.model.notifications.Notification;
import com.mitebex.apex.model.notifications.NotificationCategory;
import com.mitebex.apex.model.notifications.NotificationResponse;
import com.mitebex.apex.model.notifications.RecipientNotification;
import com.mitebex.apex.model.notifications.device.DeviceNotification;
import com.mitebex.apex.model.notifications.group.GroupNotification;
import com.mitebex.apex.model.notifications.live.LiveNotification;
import com.mitebex.apex.model.notifications.person.PersonNotification;
import com.mitebex.apex.model.notifications.source.SourceNotification;
import com.mitebex.apex.model.notifications.team.TeamNotification;
import com.mitebex.apex.model.reports.ActivityReportRow;
import com.mitebex.apex.model.reports.ActivityReportRowImpl;
import com.mitebex.apex.model.reports.EventSummaryPage;
import com.mitebex.apex.model.reports.EventSummaryPageImpl;
import com.mitebex.apex.model.reports.NotificationDetailsReportRow;
import com.mitebex.apex.model.reports.NotificationDetailsReportRowImpl;
import com.mitebex.apex.model.reports.ScenarioStatusSummaryPage;
import com.mitebex.apex.model.reports.ScenarioStatusSummaryPageImpl;
import com.mitebex.apex.services.messaging.EnhancedMessageService;
import com.mitebex.apex.services.node.EventService;
import com.mitebex.apex.services.node.NotificationService;
import com.mitebex.apex.services.view.AuditService;
import com.mitebex.apex.web.reports.NotificationReport;
import com.mitebex.apex.web.reports.NotificationReportRow;
import com.mitebex.apex.web.reports.NotificationTimeComparator;
import com.mitebex.foundation.utility.StringUtility;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import org.springframework.orm.hibernate5.HibernateSystemException;

public class ReportServiceImpl implements ReportService
{
	/**
	 * Placeholder text for person name, recipient or description columns when the device,
	 * recipient or name a row refers to is null or empty.
	 */
	protected static String DELETED = "DELETED";

	/**
	 * Collaborators are set through the setters near the end of the class, and the report methods
	 * dereference them without checks, so they must be wired before any report is built.
	 */
	private EnhancedMessageService enhancedMessageService;
	private NotificationService notificationService;
	private EventService eventService;
	private RecipientDAO recipientDAO;
	private AuditDAO auditDAO;
	private SourceNotificationDAO sourceNotificationDAO;

	public Event getEvent(long eventId) {
		return eventService.getEvent(eventId);
	}

	/**
	 * The summary code also uses this to reload a parent notification by id before casting it
	 * through the notification service.
	 */
	public Notification getNotification(long notificationId) {
		return notificationService.getNotification(notificationId);
	}

	protected RecipientDAO getRecipientDAO() {
		return recipientDAO;
	}

	protected EnhancedMessageService getEnhancedMessageService() {
		return enhancedMessageService;
	}

	@Override
	public ScenarioStatusSummaryPage getScenarioStatusSummary(TimeZone zone, long eventId)
	{
		return getScenarioStatusSummary(zone, eventId, false);
	}

	@Override
	public ScenarioStatusSummaryPage getScenarioStatusSummary(TimeZone zone, long eventId, boolean forMSPSupport) {
		// Returns null for an event without an enhanced message id. Otherwise it combines the
		// event header page, the enhanced message, its response tallies and group fill counts, the
		// report tree filtered to response-script source notifications, and the misc fill count.
		Event event = getEvent(eventId);
		Long enhancedMessageId = event.getEnhancedMessageId();
		if (enhancedMessageId != null) {
			EventSummaryPage eventSummaryPage = getEventDetails(event, zone);
			EnhancedMessage enhancedMessage = enhancedMessageService.getEnhancedMessage(enhancedMessageId);
			// The message takes the event's last action user before it is tallied and placed on
			// the page.
			enhancedMessage.setLastActionUser(event.getLastActionUser());
			Map<String, List<Recipient>> responseTallyMap = enhancedMessageService.getResponseTallyMap(enhancedMessage);
			Map<String, List<String>> fillCountMap = enhancedMessageService.getGroupFillCounts(enhancedMessage);
			NotificationReport report = getNotificationReport(eventId, zone, event, forMSPSupport);

			ScenarioStatusSummaryPage scenarioStatusSummaryPage = new ScenarioStatusSummaryPageImpl(eventSummaryPage,
					enhancedMessage, fillCountMap, responseTallyMap, report);
			int miscFillCount = enhancedMessageService.getMiscFillCount(enhancedMessage);
			scenarioStatusSummaryPage.setMiscCurrentFillCount(miscFillCount);

			return scenarioStatusSummaryPage;

		} else {
			return null;
		}
	}

	/**
	 * Keeps only subtrees rooted at SOURCE rows whose notification id is among the ids the source
	 * notification DAO returns for this event and the "response" script. Example: with SOURCE
	 * roots 10 and 11 and a returned list of [11], only row 11 and everything beneath it is
	 * copied. Rows of other types are copied only when they are reached under a kept SOURCE row.
	 */
	private NotificationReport getNotificationReport(long eventId, TimeZone zone, Event event, boolean forMSPSupport) {
		Map<NotificationReportRow, List<NotificationReportRow>> notificationTree = auditDAO
				.getNotificationDataTree(event, forMSPSupport, zone, false);
		List<Long> sourceNotificationIds = sourceNotificationDAO.getByEventIdResponseScript(eventId, "response");
		Map<NotificationReportRow, List<NotificationReportRow>> filteredTree = new HashMap<NotificationReportRow, List<NotificationReportRow>>();
		// Every key in the tree is visited, including child rows, but only SOURCE rows can start a
		// copied subtree.
		for (NotificationReportRow row : notificationTree.keySet()) {
			if (row.getRecipientType().equals("SOURCE")) {
				for (Long id : sourceNotificationIds) {
					if (id.equals(row.getNotificationId())) {
						addRecursive(row, notificationTree, filteredTree);
						// Stops at the first matching id, so a duplicate id in the list does not
						// copy the subtree twice.
						break;
					}
				}
			}
		}

		return new NotificationReport(filteredTree);
	}

	/**
	 * Copies a row and all rows beneath it. The destination maps to the same child lists as the
	 * source instead of copies. It relies on every row reached being a key in source, with an
	 * empty list for a leaf. A row reached twice is simply put again with the same value.
	 */
	private void addRecursive(NotificationReportRow row, Map<NotificationReportRow, List<NotificationReportRow>> source,
			Map<NotificationReportRow, List<NotificationReportRow>> destination) {
		List<NotificationReportRow> children = source.get(row);
		destination.put(row, children);
		for (NotificationReportRow child : children) {
			addRecursive(child, source, destination);
		}

	}

	@Override
	public EventSummaryPage getEventSummary(TimeZone zone, long eventId, EnhancedMessage em)
	{
		return getEventSummary(zone, eventId, em, false);
	}

	@Override
	public EventSummaryPage getEventDetails(Event event, TimeZone zone) {
		// A null event yields an empty page rather than null.
		EventSummaryPageImpl page = new EventSummaryPageImpl();

		if (event == null) {
			return page;
		}

		String creationDate = ActivityReportRowImpl.getPersonalizedDate(zone, event.getCreationDate());
		page.setTimeStamp(creationDate);
		page.setIncidentId(String.valueOf(event.getIncidentId()));
		page.setEventId(String.valueOf(event.getId()));
		page.setStatus(event.getStatus().name());
		page.setPriority(event.getPriority());
		page.setDomainName(event.getDomainName());
		page.setConferenceBridge(event.getConferenceBridge());
		page.setHostedConference(event.getConference());

		// this code will update the event detail as well

		EventDomain domain = event.getDomain();
		if (domain != null) {
			// Adds one detail per important predicate, in the domain's order, and only when the
			// event carries a commodity. Without a domain or predicates, the page has no details.
			List<Predicate> predCollection = domain.getOrderedImportantPredicates();
			if (predCollection != null) {
				for (Predicate pred : predCollection) {
					String predKey = pred.getName();
					if (event.hasEventCommodity()) {
						String values = event.getEventCommodity().getStringListValue(predKey).toString();
						// Drops the first and last characters of the value's string form, so a
						// form such as "[red, blue]" becomes "red, blue".
						page.addDetail(values.substring(1, values.length() - 1));
					}
				}
			}
		}
		return page;
	}

	@Override
	public EventSummaryPage getEventSummary(TimeZone zone, long eventId, EnhancedMessage em, boolean forMSPSupport)
	{

		// The steps run in a fixed order. First, people and notifications are gathered from each
		// source notification. Then live statuses and person statuses are merged into the person
		// map, detail rows are added, and finally people are split by their final status. The
		// merge order matters because each update is decided by the status already stored for that
		// person.
		Event event = getEvent(eventId);
		EventSummaryPage page = getEventDetails(event, zone);

		// When an enhanced message with a source notification is given, only that source
		// notification is reported. Otherwise all of the event's source notifications are used.
		Iterator<SourceNotification> sourceNotifs = filterSourceNotification(em, event.getSourceNotifications())
				.iterator();
		// This hash will keep the persons and then notification status will be
		// kept with them
		Map<String, PersonAndStatus> personHash = new HashMap<String, PersonAndStatus>();
		List<LiveNotification> liveNotifs = new ArrayList<LiveNotification>();
		List<DeviceNotification> deviceNotifs = new ArrayList<DeviceNotification>();
		List<PersonNotification> personNotifs = new ArrayList<PersonNotification>();
		List<GroupNotification> groupNotifs = new ArrayList<GroupNotification>();

		// A HibernateSystemException while walking recipients or notifications discards the
		// partial results, and the method returns null instead of a page.
		try {
			while (sourceNotifs.hasNext()) {
				SourceNotification sn = (SourceNotification) sourceNotifs.next();
				fillHashWithAllPossiblePersons(sn, personHash);
				fillListsWithNotifications(sn, liveNotifs, deviceNotifs, personNotifs, groupNotifs);
			}
		} catch (HibernateSystemException hse) {
			// Handle the case where Notifications cannot be retrieved
			return null;
		}

		// loop through the live notifications and find the corresponding person
		// from the hash. Update the status of that person
		updatePersonNotificationStatuses(personHash, liveNotifs);
		// Runs on the same map after the live-status merge and uses the same transition rules, so
		// a person notification can still raise a status that a live notification set.
		updatePersonNotificationStatusesForPersonNotifications(personHash, personNotifs);
		addLiveNotificationRowsToPage(liveNotifs, page, zone, event, forMSPSupport);
		addDeviceNotificationRowsToPage(deviceNotifs, page, zone, event, forMSPSupport);
		addPersonNotificationRowsToPage(personNotifs, page, zone, em, event, forMSPSupport);
		addSupervisorNotificationRowsToPage(groupNotifs, page);
		event.getCompanyId();
		// divide them into categories
		for (PersonAndStatus personAndStatus : personHash.values()) {
			Person person = personAndStatus.getPerson();

			DeliveryStatus status = personAndStatus.getStatus();
			// Everyone except HAS_REPLACEMENT is listed as a recipient and starts in
			// notYetNotified. The switch then takes out people who are delivered, device-read,
			// device-delivered, responded or failed. Any other status, such as NOT_DELIVERED,
			// NOTIFYING or CANCELLED, goes to notNotified and also stays in notYetNotified.
			if (status != DeliveryStatus.HAS_REPLACEMENT) {
				page.getRecipients().add(person);
				page.getNotYetNotified().add(person);
			}
			switch (status) {
				default:
					page.getNotNotified().add(person);
					break;

				case DELIVERED:
				case DEVICE_READ:
				case DEVICE_DELIVERED:
					page.getSuccessOneWay().add(person);
					page.getNotYetNotified().remove(person);
					break;
				case RESPONDED:
					page.getSuccessTwoWay().add(person);
					page.getNotYetNotified().remove(person);
					break;
				case FAILED:
					page.getFailed().add(person);
					page.getNotYetNotified().remove(person);
					break;
				// A person whose final status is HAS_REPLACEMENT ends up in none of the page's
				// person lists.
				case HAS_REPLACEMENT:
					// they will have a replacement who will be counted
					break;
			}
		}
		return page;
	}

	private String getPersonName(Person person, long companyId) {
		// When the person's organization differs from the event's company, the name is the MSP
		// form built from the full name and the organization name. Otherwise it is the plain full
		// name.
		if (person.getOrganization().getId() != companyId)
			return MSPUtility.generateMSPName(person.getFullName(), person.getOrganization().getName());
		else
			return person.getFullName();
	}

	private Set<SourceNotification> filterSourceNotification(EnhancedMessage em, Set<SourceNotification> sources) {

		// With no enhanced message or no source notification on it, the input set itself is
		// returned. Otherwise a new set holds only the entries whose id matches the message's
		// source notification.
		if (em == null || em.getNotification() == null)
			return sources;
		else {
			Set<SourceNotification> filteredSN = new HashSet<SourceNotification>();

			SourceNotification filterSource = em.getNotification();
			for (SourceNotification s : sources) {
				if (filterSource.getId() == s.getId())
					filteredSN.add(s);
			}
			return filteredSN;

		}
	}

	private void fillListsWithNotifications(SourceNotification sn, List<LiveNotification> liveNotifications,
			List<DeviceNotification> deviceNotifications, List<PersonNotification> personNotifications,
			List<GroupNotification> groupNotifications)
	{
		// Flattens the whole tree below the source notification into the four lists. The private
		// fillNotificationsRecursive decides which categories land in which list.
		fillNotificationsRecursive(sn, liveNotifications, deviceNotifications, personNotifications, groupNotifications);
	}

	private void addLiveNotificationRowsToPage(List<LiveNotification> liveNotifs, EventSummaryPage page, TimeZone zone,
			Event event, boolean forMSPSupport) {
		for (LiveNotification ln : liveNotifs) {
			// Only live notifications under a device notification produce rows here. Each row
			// describes that parent device notification, so one device can appear in both the live
			// and the device row lists.
			if (ln.getParent().isDeviceNotification()) {
				Notification loadedNotif = getNotification(ln.getParent().getId());
				DeviceNotification dn = notificationService.castToDeviceNotification(loadedNotif);

				// Outside support mode, only rows whose recipient's organization id equals the
				// event's company id are kept. Support mode keeps every row. The device and person
				// row builders below apply the same test.
				if (forMSPSupport || dn.getRecipient().getOrganization().getId() == event.getCompanyId()) {
					NotificationDetailsReportRow row = getDeviceNotificationDetailsReportRow(dn, zone, event);
					page.addLiveNotifRow(row);
				}
			}
		}
	}

	private void addDeviceNotificationRowsToPage(List<DeviceNotification> deviceNotifs, EventSummaryPage page,
			TimeZone zone, Event event, boolean forMSPSupport) {
		for (DeviceNotification dn : deviceNotifs) {
			if (forMSPSupport || dn.getRecipient().getOrganization().getId() == event.getCompanyId()) {
				NotificationDetailsReportRow row = getDeviceNotificationDetailsReportRow(dn, zone, event);
				page.addDeviceNotifRow(row);
			}
		}
	}

	private NotificationDetailsReportRow getDeviceNotificationDetailsReportRow(DeviceNotification dn, TimeZone zone,
			Event event) {
		NotificationDetailsReportRow row = new NotificationDetailsReportRowImpl();

		Device device = dn.getDevice();
		// A missing device marks the row as deleted and leaves the name split and organization
		// columns unset.
		if (device == null) {
			row.setPersonName(DELETED);
			row.setRecipient(DELETED);
			row.setPersonDeleted(true);
		} else {
			Person deviceOwner = device.getOwner();
			row.setPersonName(getPersonName(deviceOwner, event.getCompanyId()));

			OrgDeviceName deviceName = device.getDeviceName();
			// The device still exists but its name may be gone, in which case only the recipient
			// column shows the placeholder.
			String recipient = deviceName == null ? DELETED : deviceName.getName();
			row.setRecipient(recipient);
			row.setPersonFirstName(deviceOwner.getFirstName());
			row.setPersonLastName(deviceOwner.getLastName());
			// The organization column is filled only across organizations. For example, an owner
			// in organization 7 on an event of company 3 gets the organization name, while an
			// owner in organization 3 gets "".
			boolean isDifferentOrg = isDifferentOrg(deviceOwner.getOrganization().getId(), event.getCompanyId());

			row.setPersonOrganization(isDifferentOrg ? deviceOwner.getOrganization().getName() : "");
		}

		row.setStatus(dn.getDeliveryStatus().name());

		// The creation time is formatted in the caller's time zone through the shared date helper.
		String createdDate = ActivityReportRowImpl.getPersonalizedDate(zone, dn.getCreationDate());
		row.setCreatedTime(createdDate);

		row.setResponse(dn.getReply());
		// Ids are stored as strings. The parent id lets a row be tied to the row of its parent
		// notification.
		row.setParentId("" + dn.getParent().getId());
		row.setId("" + dn.getId());

		return row;
	}

	private void addPersonNotificationRowsToPage(List<PersonNotification> personNotifs, EventSummaryPage page,
			TimeZone zone, EnhancedMessage em, Event event, boolean forMSPSupport) {
		for (PersonNotification pn : personNotifs) {
			if (forMSPSupport || pn.getRecipient().getOrganization().getId() == event.getCompanyId()) {
				NotificationDetailsReportRow row = new NotificationDetailsReportRowImpl();

				Notification parent = pn.getParent();
				// The grandparent is looked up only when a parent exists, so a top-level person
				// notification takes neither branch.
				Notification grandParent = parent == null ? null : parent.getParent();
				// A person reached through a team under a group is labelled with the group name. A
				// person under a team with no group grandparent gets the dynamic team name
				// instead. Only one of the two columns is ever set.
				if (parent != null && parent.isTeamNotification() && grandParent != null
						&& grandParent.isGroupNotification()) {
					row.setGroupName(notificationService.castToGroupNotification(grandParent).getRecipient()
							.getDisplayName());
				} else if (parent != null && parent.isTeamNotification()) {
					row.setDynamicTeamName(notificationService.castToTeamNotification(parent).getRecipient()
							.getDisplayName());
				}
				// Person rows leave the recipient column blank. The name goes into the person name
				// columns instead.
				row.setRecipient("");

				Recipient recip = pn.getRecipient();

				if (recip != null) {
					Person person = recipientDAO.castToPerson(recip);
					row.setPersonName(getPersonName(person, event.getCompanyId()));

					row.setPersonFirstName(person.getFirstName());
					row.setPersonLastName(person.getLastName());
					boolean isDifferentOrg = isDifferentOrg(person.getOrganization().getId(), event.getCompanyId());
					row.setPersonOrganization(isDifferentOrg ? person.getOrganization().getName() : "");
				} else {
					row.setPersonName(DELETED);
					row.setPersonDeleted(true);
				}
				row.setStatus(pn.getDeliveryStatus().name());
				// The completed time is the delivery-status change date when there is one,
				// otherwise the last attempt date.
				Date lastDate = pn.getDeliveryStatusChangedDate() != null ? pn.getDeliveryStatusChangedDate() : pn
						.getLastAttemptedDate();
				String lastDateStr = ActivityReportRowImpl.getPersonalizedDate(zone, lastDate);
				row.setCompletedTime(lastDateStr);
				NotificationResponse response = null;
				// With an enhanced message, the first valid response matching one of the message's
				// response keys wins. Without a message, or when none matches, the raw reply is
				// used, and "" when that is empty.
				if (em != null)
					response = enhancedMessageService.getFirstValidResponse(pn, em.getResponses().keySet());

				if (response != null) {
					row.setResponse(response.getResponse());
				} else {
					// Should only fall to this if a Normal Notification was
					// responded to which would have a Disposition Code not a
					// Response
					if (!StringUtility.isEmptyString(pn.getReply()))
						row.setResponse("" + pn.getReply());
					else
						row.setResponse("");
				}
				// Without a parent, the row's parent id stays unset.
				if (parent != null)
					row.setParentId("" + parent.getId());
				row.setId("" + pn.getId());

				page.addPersonNotifRow(row);
			}
		}
	}

	/**
	 * Adds a row for each response audit event recorded against one of the
	 * given group notifications.
	 * 
	 * @param groupNotifs
	 * @param page
	 */
	private void addSupervisorNotificationRowsToPage(List<GroupNotification> groupNotifs, EventSummaryPage page) {
		// Reaches the audit DAO through the concrete NotificationServiceImpl and AuditServiceImpl
		// types, so those implementations must be the ones wired in.
		AuditService auditService = ((NotificationServiceImpl) notificationService).getAuditService();
		NotificationDetailsReportRow row = new NotificationDetailsReportRowImpl();
		for (GroupNotification gn : groupNotifs) {
			long groupNotifId = gn.getId();
			long eventId = gn.getEventId();
			// Loads all process audit events of the group notification's event, once for each
			// group notification.
			List<ProcessAuditEvent> processAuditEvents = ((AuditServiceImpl) auditService).getAuditDAO()
					.getProcessAuditEvents(eventId);

			for (ProcessAuditEvent pae : processAuditEvents) {
				// Only response audit events recorded against this exact group notification id
				// produce a row.
				if (pae instanceof NotificationAuditEvent
						&& ((NotificationAuditEvent) pae).getNotificationId() == groupNotifId
						&& pae.getApAuditEventType() == AlarmPointAuditEventType.RESPONSE) {
					row.setRecipient(gn.getRecipientName());
					// The timestamp is written with its own toString form, not through the
					// time-zone-aware date helper used for other rows.
					row.setCompletedTime(pae.getTimestamp().toString());
					String message = pae.getAuditMessage();
					if (!StringUtility.isEmptyString(message)) {
						// A prefixed message is split on "<,,>" and its parts are joined with "
						// from ". For example, "RESPONSE_MAPPING_AUDIT_DATA:Accept<,,>Pager"
						// becomes "Accept from Pager". A prefixed message with a single part keeps
						// the prefix, because the rewrite only happens with two or more parts.
						if (message.startsWith("RESPONSE_MAPPING_AUDIT_DATA:")) {
							String[] msgParts = message.substring("RESPONSE_MAPPING_AUDIT_DATA:".length()).split(
									"<,,>");
							if (msgParts.length > 1) {
								message = msgParts[0];
								for (int i = 1; i < msgParts.length; i++) {
									message = message + " from " + msgParts[i];
								}
							}
						}
					}
					row.setResponse(message);
					row.setStatus(gn.getDeliveryStatus().name());

					page.addPersonNotifRow(row);
				}
			}
		}
	}

	/**
	 * People come both from the source's declared recipients and from person notifications
	 * anywhere in its tree. Because addPersonToHash keeps only the first entry per person id, the
	 * two sources can overlap without creating duplicates.
	 */
	private void fillHashWithAllPossiblePersons(SourceNotification sourceNotif, Map<String, PersonAndStatus> personHash) {
		for (Recipient recipient : sourceNotif.getRecipients()) {
			fillPersonHashRecursive(personHash, recipient);
		}

		fillPersonHasRecursiveFromNotification(personHash, sourceNotif);
	}

	private void fillPersonHashRecursive(Map<String, PersonAndStatus> hash, Recipient recipient) {
		// A device contributes its owner, so a person reached through several devices is still
		// counted once.
		if (recipient.isDevice()) {
			Device device = recipientDAO.castToDevice(recipient);
			Person p = device.getOwner();
			addPersonToHash(hash, p);
		}

		else if (recipient.isPerson()) {
			List<Device> devices = recipientDAO.castToPerson(recipient).getOrderedOwnedDevices();
			// A person with no owned devices is added directly. Otherwise each owned device is
			// recursed into and contributes its owner instead.
			if (devices.size() == 0) {
				addPersonToHash(hash, recipientDAO.castToPerson(recipient));
			} else {
				for (Device device : devices) {
					fillPersonHashRecursive(hash, device);
				}
			}
		} else {
			Iterator<GroupableRecipient> children = null;
			// Only groups and dynamic teams that are not deleted are expanded into their members.
			// Deleted ones, and any other recipient kind, add nobody.
			if (recipient.isGroup() && !recipient.getIsDeleted()) {
				children = recipientDAO.castToGroup(recipient).getWorkers().iterator();
			} else if (recipient.isDynamicTeam() && !recipient.getIsDeleted()) {
				children = recipientDAO.castToDynamicTeam(recipient).getMemberIterator();
			}
			if (children != null) {
				while (children.hasNext()) {
					fillPersonHashRecursive(hash, children.next());
				}
			}
		}
	}

	private void fillPersonHasRecursiveFromNotification(Map<String, PersonAndStatus> personHash,
			Notification notification) {
		// Every node is visited, and only person notifications add a person. Other kinds are
		// searched for person notifications below them.
		if (notification.isPersonNotification()) {
			PersonNotification pn = notificationService.castToPersonNotification(notification);
			Person person = pn.getPerson();
			addPersonToHash(personHash, person);
		}
		Iterator<Notification> iter = notification.getChildrenIterator();
		while (iter.hasNext()) {
			fillPersonHasRecursiveFromNotification(personHash, iter.next());
		}
	}

	/**
	 * Merges each person notification's status into the map entry for its person id. Notifications
	 * for people not in the map are ignored. Rules: NOT_DELIVERED or null is always replaced.
	 * NOTIFYING moves to any delivered, device-level, responded or failed status. FAILED moves to
	 * a delivered, responded or device-level status. For example, old FAILED with new NOTIFYING
	 * stays FAILED, while old NOTIFYING with new FAILED becomes FAILED.
	 */
	private void updatePersonNotificationStatusesForPersonNotifications(Map<String, PersonAndStatus> personHash,
			List<PersonNotification> pNotifs) {
		for (PersonNotification pn : pNotifs) {
			PersonAndStatus personAndStatus = null;
			String id = String.valueOf(pn.getPersonId());
			personAndStatus = personHash.get(id);
			if (personAndStatus != null) {
				DeliveryStatus oldStatus = personAndStatus.getStatus();
				DeliveryStatus newStatus = pn.getDeliveryStatus();
				if (oldStatus == null || oldStatus == DeliveryStatus.NOT_DELIVERED) {
					// always update from these statuses
					personAndStatus.setStatus(newStatus);
				} else if (oldStatus == DeliveryStatus.NOTIFYING
						&& (newStatus == DeliveryStatus.DELIVERED || newStatus == DeliveryStatus.DEVICE_READ
								|| newStatus == DeliveryStatus.DEVICE_DELIVERED || newStatus == DeliveryStatus.RESPONDED || newStatus == DeliveryStatus.FAILED)) {
					personAndStatus.setStatus(newStatus);
				} else if (oldStatus == DeliveryStatus.FAILED
						&& (newStatus == DeliveryStatus.DELIVERED || newStatus == DeliveryStatus.RESPONDED
								|| newStatus == DeliveryStatus.DEVICE_READ || newStatus == DeliveryStatus.DEVICE_DELIVERED)) {
					personAndStatus.setStatus(newStatus);
				} else if (newStatus == DeliveryStatus.RESPONDED || newStatus == DeliveryStatus.DEVICE_DELIVERED
						|| newStatus == DeliveryStatus.DEVICE_READ) {
					personAndStatus.setStatus(newStatus);
				} else if (oldStatus == DeliveryStatus.CANCELLED
						&& (newStatus == DeliveryStatus.FAILED || newStatus == DeliveryStatus.HAS_REPLACEMENT
								|| newStatus == DeliveryStatus.DELIVERED || newStatus == DeliveryStatus.DEVICE_DELIVERED
								|| newStatus == DeliveryStatus.DEVICE_READ || newStatus == DeliveryStatus.RESPONDED)) {
					personAndStatus.setStatus(newStatus);
				}
			}
		}
	}

	/**
	 * Applies the same transition rules as the person-notification merge, this time to live
	 * notifications. The live notification's parent and grandparent are reloaded by id, and only a
	 * grandparent that is a person notification identifies whose status to update.
	 */
	private void updatePersonNotificationStatuses(Map<String, PersonAndStatus> personAndStatusMap,
			List<LiveNotification> liveNotifications) {
		for (LiveNotification ln : liveNotifications) {
			Notification parent = getNotification(ln.getParent().getId());
			Notification grandParent = getNotification(parent.getParent().getId());
			if (grandParent.isPersonNotification()) {
				PersonNotification pn = notificationService.castToPersonNotification(grandParent);
				PersonAndStatus personAndStatus = null;
				String id = String.valueOf(pn.getPersonId());
				personAndStatus = personAndStatusMap.get(id);
				if (personAndStatus != null) {
					DeliveryStatus oldStatus = personAndStatus.getStatus();
					DeliveryStatus newStatus = ln.getDeliveryStatus();
					if (oldStatus == null || oldStatus == DeliveryStatus.NOT_DELIVERED) {
						// always update from these statuses
						personAndStatus.setStatus(newStatus);
					} else if (oldStatus == DeliveryStatus.NOTIFYING
							&& (newStatus == DeliveryStatus.DELIVERED || newStatus == DeliveryStatus.DEVICE_READ
									|| newStatus == DeliveryStatus.DEVICE_DELIVERED
									|| newStatus == DeliveryStatus.RESPONDED || newStatus == DeliveryStatus.FAILED)) {
						personAndStatus.setStatus(newStatus);
					} else if (oldStatus == DeliveryStatus.FAILED
							&& (newStatus == DeliveryStatus.DELIVERED || newStatus == DeliveryStatus.RESPONDED
									|| newStatus == DeliveryStatus.DEVICE_READ || newStatus == DeliveryStatus.DEVICE_DELIVERED)) {
						personAndStatus.setStatus(newStatus);
					} else if (newStatus == DeliveryStatus.RESPONDED || newStatus == DeliveryStatus.DEVICE_DELIVERED
							|| newStatus == DeliveryStatus.DEVICE_READ) {
						personAndStatus.setStatus(newStatus);
					} else if (oldStatus == DeliveryStatus.CANCELLED
							&& (newStatus == DeliveryStatus.FAILED || newStatus == DeliveryStatus.HAS_REPLACEMENT
									|| newStatus == DeliveryStatus.DELIVERED
									|| newStatus == DeliveryStatus.DEVICE_DELIVERED
									|| newStatus == DeliveryStatus.DEVICE_READ || newStatus == DeliveryStatus.RESPONDED)) {
						personAndStatus.setStatus(newStatus);
					}
				}
			}
		}
	}

	/**
	 * The Notifications are retrieved and then listed within the
	 * ActivityReportRow based on sortable time stamps.
	 * 
	 * @param rootNotif
	 *            Recursively traverse the notification tree and add the
	 *            appropriate data.
	 * 
	 * @param listToFill
	 *            The list that will be filled.
	 * 
	 * @param depthLevel
	 *            The current depth of the iteration.
	 * 
	 * @param user
	 *            The User reading the report.
	 * @param recipientFilter
	 *            Only notifications for this recipient are listed, if set.
	 * 
	 */
	protected void fillNotificationsRecursive(Notification rootNotif, List<ActivityReportRow> listToFill,
			int depthLevel, Person user, Recipient recipientFilter, boolean isForMSPSupport) {
		// Depth is increased on entry, so children of the root get the caller's depth plus one.
		// For example, a call with 0 gives rows "indent-level1" and their children
		// "indent-level2".
		depthLevel++;

		Set<Notification> notifications = rootNotif.getChildren();

		// A node without a children set returns before the pruning check below, so its own row is
		// kept.
		if (notifications == null) {
			return;
		}

		// The list size before this level lets the method tell whether any descendant row was
		// added.
		int initialSize = listToFill.size();

		// Children are visited in NotificationTimeComparator order on a sorted copy, so rows come
		// out time-ordered at each level.
		List<Notification> sortedNotifs = sortByTime(notifications, new NotificationTimeComparator());

		Notification ntfn;
		NotificationCategory cat;

		for (Notification notification : sortedNotifs) {
			ntfn = notification;
			cat = ntfn.getCategory();

			switch (cat) {
				// Live notifications are skipped along with everything beneath them.
				case LIVE:
					break;
				default:
					// A row is added before its children are walked, so every row is followed
					// directly by its descendants. Excluded notifications and notifications that
					// are not RecipientNotification are skipped together with their subtrees.
					if (ntfn instanceof RecipientNotification
							&& !excludeNotification((RecipientNotification) ntfn, recipientFilter, isForMSPSupport)) {
						addNotificationToReportRowList((RecipientNotification) ntfn, listToFill, depthLevel,
								user.getPreferredTimezone().getTimeZone());
						fillNotificationsRecursive(ntfn, listToFill, depthLevel, user, recipientFilter, isForMSPSupport);
					}
					break;
			}
		}
		// Handle case where Caller filtered, and there was nothing added to the
		// list. In that situation we want to not include the
		// Group/Dynamic/Supervisor node in the List.
		if (recipientFilter != null && initialSize == listToFill.size()
				&& (rootNotif instanceof GroupNotification || rootNotif instanceof TeamNotification)
				&& !listToFill.isEmpty()) {
			// When a recipient filter is set and nothing was added beneath a group or team node,
			// the last row in the list is the row for that node, which its caller added just
			// before recursing. Removing it drops group and team rows that lead to no matching
			// recipient.
			listToFill.remove(listToFill.size() - 1);
		}

	}

	private boolean excludeNotification(RecipientNotification ntfn, Recipient recipient, boolean isForMSPSupport) {
		// Outside support mode, MSP trimming is checked first and can exclude a row even when no
		// filter is set.
		if ((!isForMSPSupport) && MSPUtility.shouldTrimRecipientFromReport(ntfn.getEvent().getCompanyId(), ntfn))
			return true;
		// Without a recipient filter, every notification that survives trimming is included.
		if (recipient == null)
			return false;
		if (recipient.isGroup() && ntfn instanceof GroupNotification) {
			GroupNotification gn = notificationService.castToGroupNotification(ntfn);
			return !gn.getGroup().equals(recipient);
		} else if (recipient.isTeam() && ntfn instanceof TeamNotification) {
			TeamNotification tn = (TeamNotification) notificationService.castToTeamNotification(ntfn);
			return !tn.getRecipient().equals(recipient);
		} else if (recipient.isPerson()) {
			// A person filter matches person notifications by person and device notifications by
			// device owner. Other kinds under a person filter fall through and are included.
			if (ntfn instanceof PersonNotification) {
				PersonNotification pn = notificationService.castToPersonNotification(ntfn);
				return !pn.getPerson().equals(recipient);
			} else if (ntfn instanceof DeviceNotification) {
				DeviceNotification dn = (DeviceNotification) notificationService.castToDeviceNotification(ntfn);
				return !dn.getDevice().getOwner().equals(recipient);
			}
		} else if (recipient.isDevice() && ntfn instanceof DeviceNotification) {
			DeviceNotification dn = notificationService.castToDeviceNotification(ntfn);
			return !dn.getDevice().equals(recipient);
		}

		// Any pairing not tested above is included. For example, a group notification under a
		// person filter is kept so the walk can reach the members below it, and the pruning in the
		// caller removes it later if no member matched.
		return false;
	}

	private void fillNotificationsRecursive(Notification rootNotif, List<LiveNotification> liveNotifications,
			List<DeviceNotification> deviceNotifications, List<PersonNotification> personNotifications,
			List<GroupNotification> groupNotifications)
	{

		// Children are taken in set order without sorting, because the resulting lists are only
		// used for status merging and detail rows.
		Set<Notification> notifications = rootNotif.getChildren();
		if (notifications != null) {
			for (Notification n : notifications) {
				NotificationCategory cat = n.getCategory();
				switch (cat) {
					case LIVE:
						// Live notifications are leaves here. They are collected but their
						// children are not walked.
						liveNotifications.add((LiveNotification) n);
						break;
					case DEVICE:
						deviceNotifications.add(notificationService.castToDeviceNotification(n));
						fillNotificationsRecursive(n, liveNotifications, deviceNotifications, personNotifications,
								groupNotifications);
						break;
					case PERSON:
						personNotifications.add(notificationService.castToPersonNotification(n));
						fillNotificationsRecursive(n, liveNotifications, deviceNotifications, personNotifications,
								groupNotifications);
						break;
					case GROUP:
						groupNotifications.add(notificationService.castToGroupNotification(n));
						fillNotificationsRecursive(n, liveNotifications, deviceNotifications, personNotifications,
								groupNotifications);
						break;
					// Team notifications are not collected themselves, but their children are
					// still walked.
					case TEAM:
						fillNotificationsRecursive(n, liveNotifications, deviceNotifications, personNotifications,
								groupNotifications);
						break;
					// Any other category, including its whole subtree, is left out of all four
					// lists.
					default:
						break;
				}
			}
		}
	}

	/**
	 * Give the notification, its details are added to the
	 * ActivityReportRowImpl object and then added to a list for
	 * sorting/filtering
	 * 
	 * @param notif
	 *            The notification to add.
	 * @param listToFill
	 *            The list of Notifications.
	 * @param depthLevel
	 *            The current depth of the iteration.
	 */
	protected void addNotificationToReportRowList(RecipientNotification notif,
			List<ActivityReportRow> listToFill, int depthLevel, TimeZone zone) {
		ActivityReportRowImpl reportRow = new ActivityReportRowImpl();

		String creationDate = ActivityReportRowImpl.getPersonalizedDate(zone, notif.getCreationDate());
		reportRow.setTimeStamp(creationDate);
		reportRow.setResponseTimeStamp("");
		reportRow.setNotificationId(String.valueOf(notif.getId()));
		// The depth becomes a style class name, such as "indent-level2" at depth 2.
		reportRow.setIndentLevel("indent-level" + depthLevel);

		// The detail values come from the event of the row's source notification, using the same
		// predicate rules as the event detail page.
		Event event = notif.getSourceNotification().getEvent();
		EventDomain domain = event.getDomain();
		if (domain != null) {
			List<Predicate> predCollection = domain.getOrderedImportantPredicates();
			if (predCollection != null) {
				for (Predicate pred : predCollection) {
					String predKey = pred.getName();
					if (event.hasEventCommodity()) {
						String values = event.getEventCommodity().getStringListValue(predKey).toString();
						reportRow.addDetail(values.substring(1, values.length() - 1));
					}
				}
			}
		}

		StringBuilder notifDesc = new StringBuilder();
		NotificationCategory cat = notif.getCategory();
		reportRow.setRecipientType(cat.getName());

		reportRow.setStatus(notif.getDeliveryStatus().name());

		// This replaces the "" set above with the formatted reply time.
		String responseDateString = ActivityReportRowImpl.getPersonalizedDate(zone, notif.getReplyTime());
		reportRow.setResponseTimeStamp(responseDateString);

		// Device notifications also carry the reply text
		if (cat == NotificationCategory.DEVICE) {
			// Only device rows get a response message, with a null reply shown as "".
			String reply = notif.getReply();
			if (reply == null) {
				reply = "";
			}
			reportRow.setResponseMessage(reply);
		}

		Recipient recipient = notif.getRecipient();
		String recipName;
		// The MSP name form is used when the recipient's organization differs from the event's
		// company, matching getPersonName.
		if (recipient.getOrganization().getId() != notif.getEvent().getCompanyId())
			recipName = MSPUtility.generateMSPName(notif.getRecipientName(), recipient.getOrganization().getName());
		else
			recipName = notif.getRecipientName();

		// A null or empty name from either branch becomes the deleted placeholder.
		if (recipName == null || recipName.length() == 0) {
			recipName = DELETED;
		}

		notifDesc.append(recipName);

		reportRow.setNotificationDesc(notifDesc.toString());
		listToFill.add(reportRow);
	}

	/**
	 * Adds a person with the starting status NOT_DELIVERED under the key of their id as a string.
	 * An existing key is left untouched, so the first Person object and any merged status are
	 * kept. Returns true only when the key was absent.
	 */
	private boolean addPersonToHash(Map<String, PersonAndStatus> hash, Person person) {

		boolean isNew = false;
		String key = String.valueOf(person.getId());
		if (!hash.containsKey(key)) {
			isNew = true;
			PersonAndStatus personAndStatus = new PersonAndStatus();
			personAndStatus.setPerson(person);
			personAndStatus.setStatus(DeliveryStatus.NOT_DELIVERED);
			hash.put(key, personAndStatus);
		}

		return isNew;
	}

	/**
	 * Pairs a person with the best delivery status merged so far. Entries are only created by
	 * addPersonToHash, so the status starts at NOT_DELIVERED.
	 */
	private class PersonAndStatus {
		private DeliveryStatus status;
		private Person person;

		public Person getPerson() {
			return person;
		}

		public void setPerson(Person person) {
			this.person = person;
		}

		public DeliveryStatus getStatus() {
			return status;
		}

		public void setStatus(DeliveryStatus status) {
			this.status = status;
		}

	}

	/**
	 * This method CLONES the source set into a new List and sorts that List.
	 * 
	 * @param sourceSet
	 *            The items to sort.
	 * @param compare
	 *            The Comparator
	 * @return Sorted List of notifications, null on null inputs.
	 */
	public static List<Notification> sortByTime(Set<Notification> sourceSet, NotificationTimeComparator compare) {
		// Copies the set into a new list before sorting, so the caller's set is never reordered. A
		// null set returns null.
		if (sourceSet == null) {
			return null;
		}

		List<Notification> sortedList = new ArrayList<Notification>();
		sortedList.addAll(sourceSet);
		Collections.sort(sortedList, compare);
		return sortedList;
	}

	public void setEnhancedMessageService(EnhancedMessageService enhancedMessageService) {
		this.enhancedMessageService = enhancedMessageService;
	}

	public void setNotificationService(NotificationService notificationService) {
		this.notificationService = notificationService;
	}

	public void setEventService(EventService eventService) {
		this.eventService = eventService;
	}

	public void setRecipientDAO(RecipientDAO recipientDAO) {
		this.recipientDAO = recipientDAO;
	}

	public void setAuditDAO(AuditDAO auditDAO) {
		this.auditDAO = auditDAO;
	}

	protected AuditDAO getAuditDAO() {
		return auditDAO;
	}

	private boolean isDifferentOrg(long personOrgId, long eventOrgId) {
		return personOrgId != eventOrgId;
	}

	public void setSourceNotificationDAO(SourceNotificationDAO sourceNotificationDAO) {
		this.sourceNotificationDAO = sourceNotificationDAO;
	}

}
