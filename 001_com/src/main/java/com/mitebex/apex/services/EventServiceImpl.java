/*
 * Provides the event service: it reads and stores events through the event DAO, builds new events
 * from raw token tables, and sends delete, suspend and resume commands as messages on the message
 * bus. New events take a fixed path: the addEvent overloads convert the token tables into an
 * EventCommodity and EventMetadata, then populateAndInjectEvent resolves the domain and incident
 * id, attaches and persists the event, saves its email messages, and hands it to the notification
 * service. Other methods link subscriptions and source notifications to an event, and
 * extractTokens and extractMetadata turn stored data back into string tables. Each collaborator is
 * injected through a setter. Methods that walk lazy associations first call saveOrUpdateEvent so
 * the event is in the current session.
 */
package com.mitebex.apex.services;

import com.google.gson.Gson;
import com.mitebex.apex.AlarmPointObject;
import com.mitebex.apex.audit.AlarmPointAuditEventType;
import com.mitebex.apex.audit.AuditEvent;
import com.mitebex.apex.audit.ProcessAuditEvent;
import com.mitebex.apex.component.communication.CommodityField;
import com.mitebex.apex.component.communication.EventCommodity;
import com.mitebex.apex.component.communication.EventEmailMessage;
import com.mitebex.apex.component.communication.EventMetadata;
import com.mitebex.apex.component.communication.messages.EventDeleteMessage;
import com.mitebex.apex.component.communication.messages.EventResumeMessage;
import com.mitebex.apex.component.communication.messages.EventSuspendMessage;
import com.mitebex.apex.component.communication.messages.GenerateNotificationsMessage;
import com.mitebex.apex.component.hub.MessageTransformer;
import com.mitebex.apex.component.node.NodeComponentContext;
import com.mitebex.apex.dao.CommodityDAO;
import com.mitebex.apex.dao.EventDAO;
import com.mitebex.apex.dao.EventEmailMessageDAO;
import com.mitebex.apex.dao.MessageDAO;
import com.mitebex.apex.dao.hibernate.EventDAOImpl;
import com.mitebex.apex.dao.hibernate.EventTemplateDAO;
import com.mitebex.apex.dao.jdbc.SpringJDBCDAOImpl;
import com.mitebex.apex.database.HibernateInitializationUtility;
import com.mitebex.apex.exceptions.AlarmPointInvalidArgumentException;
import com.mitebex.apex.exceptions.AlarmPointInvalidStateException;
import com.mitebex.apex.model.EventDomain;
import com.mitebex.apex.model.Person;
import com.mitebex.apex.model.Recipient;
import com.mitebex.apex.model.Subscription;
import com.mitebex.apex.model.event.AbstractEvent;
import com.mitebex.apex.model.event.Event;
import com.mitebex.apex.model.event.EventImpl;
import com.mitebex.apex.model.event.EventStatus;
import com.mitebex.apex.model.event.EventTemplate;
import com.mitebex.apex.model.location.Node;
import com.mitebex.apex.model.location.Organization;
import com.mitebex.apex.model.messaging.Conference;
import com.mitebex.apex.model.notifications.NotificationEventContext;
import com.mitebex.apex.model.notifications.NotificationPriority;
import com.mitebex.apex.model.notifications.NotificationType;
import com.mitebex.apex.model.notifications.source.SourceNotification;
import com.mitebex.apex.model.notifications.source.SourceNotificationImpl;
import com.mitebex.apex.model.search.SearchCriteria;
import com.mitebex.apex.services.node.ConferenceService;
import com.mitebex.apex.services.node.EventService;
import com.mitebex.apex.services.node.NotificationService;
import com.mitebex.apex.services.view.AuditService;
import com.mitebex.apex.services.view.CompanyConstantService;
import com.mitebex.apex.services.view.OrganizationService;
import com.mitebex.apex.services.view.PersonService;
import com.mitebex.apex.services.view.SubscriptionService;
import com.mitebex.foundation.component.communication.MessageBusMessage;
import com.mitebex.foundation.log.CapacityMetric;
import com.mitebex.foundation.log.FormattedLogging;
import com.mitebex.foundation.log.MetaKeys;
import com.mitebex.foundation.log.StructuredArgument;
import com.mitebex.foundation.type.Priority;
import com.mitebex.foundation.utility.StringUtility;
import com.quabelor.reb.client.event.EventAdminAction;
import com.quabelor.reb.client.panel.EmailTemplate;
import com.quabelor.reb.client.panel.RebFillCount;
import com.quabelor.reb.client.properties.event.EventPropertyValue;
import com.quabelor.reb.client.properties.value.PropertyValue;
import com.quabelor.reb.client.system.SystemMessageType;
import com.quabelor.reb.helper.ListUtil;
import com.quabelor.reb.server.message.EmailMessage;
import com.quabelor.reb.services.activityupdates.ActivityUpdatesService;
import com.quabelor.reb.services.deploy.ApplicationMessageService;
import com.quabelor.reb.services.deploy.ApplicationMessageUtil;
import com.quabelor.reb.services.deploy.EventMetadataTokens;
import com.quabelor.reb.services.deploy.RebFillCountUtil;
import com.quabelor.reb.services.message.EventMessageDAO;
import com.quabelor.reb.services.properties.PropertyService;
import com.quabelor.reb.util.EventMetadataUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Spliterator;
import java.util.Spliterators;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.stream.StreamSupport;

import javax.validation.constraints.NotNull;

import org.apache.commons.lang3.tuple.Pair;
import org.hibernate.ScrollableResults;

/**
 * Implements EventService by delegating storage and messaging to the injected DAOs and services.
 * Each collaborator field stays null until its setter is called, so the wiring must be complete
 * before any method here runs.
 */
public class EventServiceImpl extends AlarmPointObject implements EventService {

   private CommodityDAO commodityDAO;

   private EventDAO eventDAO;

   private EventTemplateDAO eventTemplateDAO;

   private NotificationService notificationService;

   private SubscriptionService subscriptionService;

   private PersonService personService;

   private SpringJDBCDAOImpl springJDBCDAO;

   private MessageDAO messageDAO;

   private AuditService auditService;

   private ConferenceService conferenceService;

   private ActivityUpdatesService activityUpdatesService;

   private PropertyService propertyService;

   private EventEmailMessageDAO eventEmailMessageDAO;

   private OrganizationService organizationService;

   /**
    * Delay, in seconds, that handleEventConclusion adds to the current time when it schedules the
    * conclusion notification. With the default of 30, the send time is 30000 ms after the call.
    * setConclusionDelayInSeconds can replace it, and the value must not be null because it is
    * unboxed there.
    */
   private Integer conclusionDelayInSeconds = 30;

   private ApplicationMessageService applicationMessageService;

   private EventMessageDAO eventMessageDAO;

   private CompanyConstantService companyConstantService;

   /**
    * Goes before the event id when an incident id is generated for an event that arrived without
    * one. For example, event 42 gets "INCIDENT_ID-42", or "OPS-INCIDENT_ID-42" when the tokens
    * carry an incident_id_prefix of "OPS-".
    */
   private static final String INCIDENT_ID_PREFIX = "INCIDENT_ID-";

   /**
    * Registers the class-specific logger that the inherited logInfo, logWarn and logString helpers
    * write through.
    */
   public EventServiceImpl() {
      super();
      setLogger(FormattedLogging.getLogger(EventServiceImpl.class));
   }

   @Override
   public void saveOrUpdateEvent(Event event) {
      // Make sure all of the sub entities 
      // are persistent before we persist the top level entity
      event.getEventCommodity();
      event.getEventMetadata();
      event.getEmailMessage();

      // The methods that later read lazy associations (stakeholders, subscriptions, batched
      // subscriptions, persistNow) all call this method first, so the event is in the session
      // before those references are followed.
      getEventDAO().saveOrUpdateEvent(event);
   }

   @Override
   public Event attachEvent(Event event) {
      // The DAO may return a different instance from the one passed in. populateAndInjectEvent
      // reassigns its variable to the result, and later changes must go to that returned instance.
      return getEventDAO().attachEvent(event);
   }

   /**
    * @param event is the event to be persisted.
    */
   @Override
   public void persistEvent(Event event) {
      // Used by populateAndInjectEvent after the conference is set up and by
      // persistEventTermination after the status is changed.
      getEventDAO().persistEvent(event);
   }

   @Override
   public void persistEventTermination(@NotNull Event event, @NotNull EventStatus status) {
      // Only terminal statuses get through. The status and a termination timestamp of "now" are
      // set together and written in the same persist call. A non-terminal status throws before the
      // event is touched.
      if (status.isTerminated()) {
         event.setStatus(status);
         event.setTerminationDate(new Date());
         getEventDAO().persistEvent(event);
      } else {
         throw new IllegalArgumentException("Status is not one of the terminated statuses: " + status);
      }
   }

   @Override
   public void refresh(Event event) {
      ((EventDAOImpl) getEventDAO()).refresh(event);
   }

   @Override
   public Event getEvent(long eventID) {
      return getEventDAO().getEvent(eventID);
   }

   @Override
   public Event getEventByUuid(UUID eventUuid, long orgId) {
      return getEventDAO().getEventByUuid(eventUuid, orgId);
   }

   @Override
   public Event getEventByUuid(UUID eventUuid, Map<String, CommodityField> commodities, long orgId) {
      // When the event exists, the caller's map gets a clone of each non-null commodity field, not
      // the event's own field objects. Keys already in the map are overwritten. When no event
      // matches the uuid in that org, the map is left untouched and null is returned.
      Event event = getEventByUuid(eventUuid, orgId);

      if (event != null) {
         // Copies the commodity tokens
         Map<String, CommodityField> coms = event.getEventCommodity().getData();
         Set<String> keys = coms.keySet();

         for (String key : keys) {
            CommodityField f = coms.get(key);
            if (f != null) {
               commodities.put(key, f.clone());
            }
         }
      }
      return event;
   }

   @Override
   public Event getUnproxyEvent(long id) {
      // Replaces Hibernate proxies with the real objects so the event can be used outside the
      // session: first the event, then its domain, then its script package version, and last that
      // version's script package. The package is read from the version, so the version must be
      // unproxied first.
      Event result = HibernateInitializationUtility.initializeAndUnproxy(getEventDAO().getEvent(id));

      result.setDomain(HibernateInitializationUtility.initializeAndUnproxy(result.getDomain()));
      result.setScriptPackageVersion(HibernateInitializationUtility
            .initializeAndUnproxy(result.getScriptPackageVersion()));
      result.getScriptPackageVersion().setScriptPackage(HibernateInitializationUtility
            .initializeAndUnproxy(result.getScriptPackageVersion().getScriptPackage()));

      return result;
   }

   @Override
   public Event getEventInOrg(long eventId, long orgId) {
      return getEventDAO().getEventInOrg(eventId, orgId);
   }

   @Override
   public Event getEvent(long eventID, Map<String, CommodityField> commodities) {
      // Same copy as the uuid variant, but the lookup is by primary key with no organization
      // check. Each non-null field is cloned into the caller's map, and a missing event leaves the
      // map unchanged.
      Event event = this.getEvent(eventID);

      if (event != null) {
         // Copies the commodity tokens
         Map<String, CommodityField> coms = event.getEventCommodity().getData();
         Set<String> keys = coms.keySet();

         for (String key : keys) {
            CommodityField f = coms.get(key);
            if (f != null) {
               commodities.put(key, f.clone());
            }
         }
      }
      return event;
   }

   @Override
   public Event createEvent() {
      // Returns a new, unsaved event. The addEvent overloads fill it in and give it to
      // populateAndInjectEvent.
      return new EventImpl();
   }

   @Override
   public void sendDeleteEvent(long eventId, String lastActionUser, String origin, long orgId) {
      // The lookup is limited to the given organization. An id that does not exist, or that
      // belongs to another org, raises AlarmPointInvalidArgumentException and no message is sent.
      // Note the argument order: this public method takes (lastActionUser, origin), but the Event
      // overload it calls takes (origin, lastActionUser).
      Event event = this.getEventDAO().getEventInOrg(eventId, orgId);

      if (event == null) {
         throw new AlarmPointInvalidArgumentException(logString(LogMessages.EVENT_NOT_EXIST, eventId));
      }

      sendDeleteEvent(event, origin, lastActionUser);
   }

   @Override
   public void sendDeleteEvent(long eventId, String lastActionUser, String origin) {
      // Same as the org-scoped variant, but the event is found by id alone, so any organization's
      // event can be deleted.
      Event event = this.getEventDAO().getEvent(eventId);

      if (event == null) {
         throw new AlarmPointInvalidArgumentException(logString(LogMessages.EVENT_NOT_EXIST, eventId));
      }

      sendDeleteEvent(event, origin, lastActionUser);
   }

   @Override
   public void sendDeleteEvent(Event event, String origin, String lastActionUser) {
      // The message carries the event plus its origin, the acting user and the company name. The
      // company name is null when the event has no domain or the domain has no organization.
      EventDeleteMessage message = new EventDeleteMessage(event);
      message.setOrigin(origin);
      message.setLastActionUser(lastActionUser);

      String companyName = extractCompanyNameFromEvent(event);
      message.setCompanyName(companyName);

      ProcessAuditEvent auditEvent = ProcessAuditEvent.createEvent(event,
            AlarmPointAuditEventType.EVENT_COMPLETED, event.getCompanyId());

      // The EVENT_COMPLETED audit record is saved before the delete message is injected. If the
      // audit save fails, no message is sent.
      this.getAuditService().saveOrUpdateAuditEvent(auditEvent);
      this.getMessageDAO().injectMessage(message);
   }

   private String extractCompanyNameFromEvent(Event event) {
      // A null-safe chain: it yields null as soon as the domain or its organization is missing,
      // and the organization's name otherwise.
      return event.getDomain() == null ? null : event.getDomain().getOrganization() == null ? null : event.getDomain()
            .getOrganization().getName();
   }

   @Override
   public void sendDeleteEvents(List<String> eventIds, String lastActionUser, String origin) {
      // A null list is a no-op. Each entry is parsed with Long.parseLong, so a non-numeric string
      // throws NumberFormatException and stops the loop. Ids before it have already been sent.
      if (eventIds == null) {
         // nothing to delete.  Exit out.
         return;
      }

      Iterator<String> idIter = eventIds.iterator();
      String idString = null;
      long id = 0;
      while (idIter.hasNext()) {
         idString = idIter.next();
         id = Long.parseLong(idString);
         // Each id is looked up without an organization check. An unknown id throws from
         // sendDeleteEvent, so the ids after it are not processed.
         sendDeleteEvent(id, lastActionUser, origin);
      }
   }

   @Override
   public void sendDeleteEvents(Set<Long> eventIds, String lastActionUser, String origin) {
      if (eventIds == null) {
         // nothing to delete.  Exit out.
         return;
      }

      // Null entries are skipped. An id with no event still throws and ends the loop.
      for (Long eventId : eventIds) {
         if (eventId != null) {
            sendDeleteEvent(eventId, lastActionUser, origin);
         }
      }
   }

   @Override
   public void sendDeleteIncident(String incidentId) {
      // Find events that have that incident id
      List<Event> events = getNonTerminatedEventsByIncident(incidentId);

      sendDeleteEventMessagesForIncident(incidentId, events);
   }

   @Override
   public void sendDeleteIncident(String incidentId, long orgId) {
      // Find events that have that incident id
      List<Event> events = getNonTerminatedEventsByIncidentInOrg(incidentId, orgId);

      sendDeleteEventMessagesForIncident(incidentId, events);
   }

   /**
    * Batches delete messages for one incident. Events with no node share a single message, and
    * each node gets one message listing its events. For example, event 1 with no node, events 2
    * and 3 on node 7, and event 4 on node 9 produce three messages: [1], [2, 3] and [4]. The
    * no-node message is injected before the per-node ones.
    */
   private void sendDeleteEventMessagesForIncident(String incidentId, List<Event> events) {
      List<MessageBusMessage> result = new ArrayList<MessageBusMessage>();
      Map<Long, List<Event>> node2Events = new HashMap<Long, List<Event>>();
      List<Event> savedEvents;
      List<Long> orphanEvents = new ArrayList<Long>();
      EventDeleteMessage omsg, msg;

      // With nothing to delete, an info line is logged and no message is sent.
      if (events == null || events.isEmpty()) {
         logInfo(LogMessages.INCIDENT_HAS_NO_NONTERMINATED_EVENTS, incidentId);

      } else {

         // Process the ones without nodes
         for (Event event : events) {
            if (event.getNode() == null) {
               orphanEvents.add(event.getId());
            }
         }
         omsg = null;
         // The no-node message is created lazily, only when the first such event is found, so an
         // incident whose events all have nodes does not inject an empty message.
         for (Long eventId : orphanEvents) {
            if (omsg == null) {
               omsg = new EventDeleteMessage(incidentId);
            }
            omsg.addEventId(eventId);
         }
         if (omsg != null) {
            this.getMessageDAO().injectMessage(omsg);
         }

         // Group the events together by node id
         for (Event event : events) {
            if (event != null && event.getNode() != null) {
               long nodeId = event.getNode().getId();
               // The first event seen for a node creates that node's list. Putting the list back
               // on every pass re-stores the same list under the same key.
               savedEvents = node2Events.get(nodeId);
               if (savedEvents == null) {
                  savedEvents = new ArrayList<Event>();
               }
               savedEvents.add(event);
               node2Events.put(nodeId, savedEvents);
            }
         }

         // Send the messages off
         Set<Long> nodeIds = node2Events.keySet();
         // The node ids come from a HashMap key set, so the order in which the per-node messages
         // are injected is not specified.
         for (Long nodeId : nodeIds) {
            msg = new EventDeleteMessage(incidentId);
            savedEvents = node2Events.get(nodeId);

            for (Event savedEvent : savedEvents) {
               msg.addEventId(savedEvent.getId());
            }

            result.add(msg);
         }

         for (MessageBusMessage message : result) {
            this.getMessageDAO().injectMessage(message);
         }
      }
   }

   @Override
   public List<Recipient> getRealRecipients(Organization org, List<String> names) {
      // Resolution of the names into recipients is left entirely to the notification service.
      return getNotificationService().getRealRecipients(org, names);
   }

   @Override
   public List<Recipient> getRecipients(Organization org, List<String> names) {
      return getNotificationService().getRecipients(org, names);
   }

   @Override
   public List<String> getEventStakeHolders(Event event) {
      // We need to save the event into the session so that we can have lazy 
      // references work
      saveOrUpdateEvent(event);
      // Stakeholders are gathered one source notification at a time and concatenated. A name that
      // appears under several notifications appears once per notification in the result.
      List<String> stakeHolders = new ArrayList<String>();
      Set<SourceNotification> notifications = event.getCopySourceNotifications();

      for (SourceNotification notification : notifications) {
         // Get the stakeholders on a per notification basis
         stakeHolders.addAll(this.getNotificationService().getStakeHoldersForNotification(notification));
      }
      return stakeHolders;
   }

   @Override
   public void delinkRecipients(long eventId, List<String> targetNames, NodeComponentContext nodeComponentContext) {
      Event event = getEvent(eventId);
      // The event itself updates its notifications for the named targets, using the context and
      // the notification service passed in. This method only loads the event by id.
      event.delink(targetNames, nodeComponentContext, this.getNotificationService());
   }

   @Override
   public void deliverRecipients(long eventId, List<String> targetNames, NodeComponentContext nodeComponentContext) {
      Event event = getEvent(eventId);
      event.delivered(targetNames, nodeComponentContext, this.getNotificationService());
   }

   @Override
   public void deliveredAll(long eventId, NodeComponentContext nodeComponentContext) {
      // Unlike deliverRecipients, no target list or notification service is passed. The event
      // marks delivery for everyone using only the node context.
      Event event = getEvent(eventId);
      event.deliveredAll(nodeComponentContext);
   }

   @Override
   public void terminateEvent(long eventId, NodeComponentContext nodeComponentContext) {
      Event event = getEvent(eventId);

      // Every stakeholder of every source notification is delinked through the notification
      // service. The event's own status is not changed here.
      Set<SourceNotification> notifications = event.getCopySourceNotifications();

      for (SourceNotification notification : notifications) {
         // Get the stakeholders on a per notification basis
         List<String> recipients = this.getNotificationService().getStakeHoldersForNotification(notification);
         this.getNotificationService().delink(eventId, notification.getId(), recipients, false);
      }
   }

   @Override
   public void suspendEvents(Set<Long> eventIds, String lastActionUser) {
      // A null set is a no-op and null entries are skipped. The ids are not checked against any
      // organization; suspendEventsInOrg is the org-scoped version.
      if (eventIds == null) {
         // nothing to suspend.  Exit out.
         return;
      }

      for (Long eventId : eventIds) {
         if (eventId != null) {
            suspendEvent(eventId, lastActionUser);
         }
      }
   }

   @Override
   public void suspendEvent(long eventId, String lastActionUser) {
      Event event = getEvent(eventId);
      // An id with no event is silently ignored, unlike the delete path, which throws. The suspend
      // message carries the incident id, the event id and the acting user.
      if (event != null) {
         this.getMessageDAO().injectMessage(new EventSuspendMessage(event.getIncidentId(), eventId, lastActionUser));
      }
   }

   @Override
   public void resumeEvents(Set<Long> eventIds, String lastActionUser) {
      if (eventIds == null) {
         // nothing to resume.  Exit out.
         return;
      }

      for (Long eventId : eventIds) {
         if (eventId != null) {
            resumeEvent(eventId, lastActionUser);
         }
      }
   }

   @Override
   public void resumeEvent(long eventId, String lastActionUser) {
      Event event = getEvent(eventId);
      // Mirrors suspendEvent: an unknown id is ignored, and a found event gets a resume message
      // with its incident id, event id and acting user.
      if (event != null) {
         this.getMessageDAO().injectMessage(new EventResumeMessage(event.getIncidentId(), eventId, lastActionUser));
      }
   }

   @Override
   public void populateSubscriptionForEvent(Event event) {
      // Candidate subscriptions come from the DAO, and only those whose isRelated check passes are
      // added to the event. The start time is taken here so the metric covers the save, the query
      // and the matching.
      Date startProcessing = new Date();
      long matches = 0l;

      // We need to save the event into the session so that we can have lazy 
      // references work           
      saveOrUpdateEvent(event);

      // Get the subscriptions around this event for the company
      List<Subscription> subscriptions = getEventDAO().getRelatedSubscriptions(event);

      for (Subscription subscription : subscriptions) {
         // If we pass then add the subscription to the event
         if (subscription.isRelated(event)) {
            event.addSubscription(subscription);
            matches++;
         }
      }
      Date endProcessing = new Date();
      // Logs a capacity metric with the elapsed milliseconds, the number of matches and the
      // application-message flag. For example, a start at 1000 ms and an end at 1120 ms logs a
      // duration of 120.
      CapacityMetric.logMetric(LogMessages.SUBSCRIPTION_PROCESSING_COMPLETE,
            StructuredArgument.v(MetaKeys.DURATION.getKey(), (endProcessing.getTime() - startProcessing.getTime())),
            StructuredArgument.v("subscriptionMatches", matches),
            StructuredArgument.v("REB_EVENT", event.isApplicationMessage()));
   }

   @Override
   public ScrollableResults getBatchedSubscriptionsForEvent(Event event, int batchSize) {
      // We need to save the event into the session so that we can have lazy 
      // references work           
      saveOrUpdateEvent(event);

      // The subscriptions are not loaded all at once. The DAO scrolls them in batches of
      // batchSize, and the caller walks the returned cursor.
      return getEventDAO().getBatchedSubscriptions(event, batchSize);
   }

   @Override
   public SourceNotification createNotificationForEvent(long eventId) {
      // With no priority, recipients or device filters, the notification takes the event's
      // priority and links nobody.
      return this.createNotificationForEvent(eventId, null, null, null);
   }

   @Override
   public SourceNotification createNotificationForEvent(long eventId, NotificationPriority priority,
         List<String> recipients, Set<String> deviceFilters) {
      Event event = getEvent(eventId);
      // Boolean.parseBoolean gives true only for "true" in any letter case. A missing (null) or
      // any other value leaves the override off and writes no audit record.
      boolean overrideDeviceHandling = Boolean.parseBoolean(event.getEventMetadata().getOverrideDeviceRestrictions());

      if (overrideDeviceHandling) {
         // When device restrictions are overridden, a SCRIPT_REPORT audit entry records it before
         // the notification is built.
         ProcessAuditEvent auditEvent = ProcessAuditEvent.createEvent(event,
               AlarmPointAuditEventType.SCRIPT_REPORT, event.getCompanyId());
         auditEvent.setAuditMessage(com.mitebex.apex.component.broker.process.scriptObjects.LogMessages
               .OVERRIDE_DEVICE_RESTRICTIONS.getLogMessage());

         auditService.saveOrUpdateAuditEvent(auditEvent);
      }

      boolean escalationOverride = Boolean.parseBoolean(event.getEventMetadata().getEscalationOverride());

      // Create the notification
      SourceNotification notification = new SourceNotificationImpl();
      notification.setEvent(event);
      notification.setCompanyName(event.getCompanyName());
      // A priority passed in wins. Otherwise the event's own priority is converted by name to a
      // NotificationPriority.
      if (priority != null) {
         notification.setPriority(priority);
      } else {
         notification.setPriority(NotificationPriority.valueOf(event.getPriority()));
      }
      // The one override flag turns off both the timeframe check and the device delays on the
      // notification.
      notification.setTimeframeOverride(overrideDeviceHandling);
      notification.setIgnoreDeviceDelays(overrideDeviceHandling);
      if (escalationOverride) {
         // An escalation override sets the notification's escalation override to "0". When the
         // metadata flag is absent or false, the notification's escalation override is left as it
         // was.
         notification.setEscalationOverride("0");
      }

      // Empty recipient lists and empty device filter sets are treated the same as null, so
      // nothing is linked or set.
      if (recipients != null && recipients.size() > 0) {
         notification.link(recipients);
      }
      if (deviceFilters != null && deviceFilters.size() > 0) {
         notification.setDeviceFilters(deviceFilters);
      }

      // The notification is added to the event, saved on its own, and then the event is saved.
      // This way the notification already exists when the event that refers to it is stored.
      event.addSourceNotification(notification);

      getNotificationService().saveOrUpdateSourceNotification(notification);
      saveOrUpdateEvent(event);

      return notification;
   }

   @Override
   public List<String> getSubscriptionIdsForEvent(Event event) {
      List<Subscription> subscriptions = getSubscriptionsForEvent(event);
      if (subscriptions != null) {
         // The ids keep the sorted order from getSubscriptionsForEvent and are turned into
         // strings. A null list gives a new empty list, not null.
         return subscriptions.stream().map(s -> String.valueOf(s.getId())).collect(Collectors.toList());
      } else {
         return new ArrayList<String>();
      }

   }

   @Override
   public List<Subscription> getSubscriptionsForEvent(Event event) {
      // We need to save the event into the session so that we can have lazy 
      // references work           
      saveOrUpdateEvent(event);

      Iterator<Subscription> subscriptionIter = event.getSubscriptionIterator();

      // Wraps the event's subscription iterator in a sequential stream so it can be sorted. The
      // subscriptions are read only once.
      Stream<Subscription> subscriptionStream = StreamSupport.stream(
            Spliterators.spliteratorUnknownSize(subscriptionIter, Spliterator.ORDERED), false);

      // Sorts in three levels: two-way subscriptions before one-way ones, then zero delay before
      // any non-zero delay, then name ignoring case. For example, one-way immediate "A", two-way
      // delayed "B" and two-way immediate "C" come out as C, B, A. Two delayed subscriptions are
      // ordered only by name, not by the size of the delay.
      return subscriptionStream.sorted((o1, o2) -> {
            // two-way subscriptions come before one-way subscriptions
            if (!o1.isOneWay() && o2.isOneWay()) {
               return -1;
            }
            if (o1.isOneWay() && !o2.isOneWay()) {
               return 1;
            }

            // immediate subscriptions should be grouped together
            // then delayed subscriptions
            if (o1.getNotificationDelay() == 0 && o2.getNotificationDelay() != 0) {
               return -1;
            }
            if (o1.getNotificationDelay() != 0 && o2.getNotificationDelay() == 0) {
               return 1;
            }

            // subscription names are used to negotiate ties
            return o1.getName().compareToIgnoreCase(o2.getName());
         }).collect(Collectors.toList());
   }

   @Override
   public Subscription getSubscriptionForEvent(long eventId, long subscriptionId) {
      Event event = getEvent(eventId);
      Subscription subscription;

      // Linear scan of the event's subscriptions. Returns null when no subscription with that id
      // is attached to the event.
      Iterator<Subscription> subscriptionIter = event.getSubscriptionIterator();

      while (subscriptionIter.hasNext()) {
         subscription = subscriptionIter.next();
         if (subscription.getId() == subscriptionId) {
            return subscription;
         }
      }
      return null;
   }

   @Override
   public long generateUniqueId() {
      // The new key comes from the JDBC DAO, not from the Hibernate layer that stores events.
      return getSpringJDBCDAO().newPrimaryKey();
   }

   @Override
   public List<Event> getEventsByIncidentId(String incidentId) {
      return this.getEventDAO().getEventsByIncidentId(incidentId);
   }

   @Override
   public List<Event> getEventsByIncidentIdInOrg(String incidentId, long orgId) {
      return this.getEventDAO().getEventsByIncidentIdInOrg(incidentId, orgId);
   }

   @Override
   public List<Event> getEventsByNode(Node node) {
      return this.getEventDAO().getEventsByNode(node);
   }

   @Override
   public List<String> getIncidentsByNode(Node node) {
      return getEventDAO().getIncidentsByNode(node);
   }

   @Override
   public List<String> getInactiveContinuationsByNode(long nodeId, int maxIncidents) {
      return getEventDAO().getInactiveContinuationsByNode(nodeId, maxIncidents);
   }

   @Override
   public List<Event> getAllEvents() {
      return this.getEventDAO().getAllEvents();
   }

   @Override
   public List<Event> findEvents(SearchCriteria criteria, Person user) {
      // The person is saved into the session before its organization is read. The search is
      // limited to that organization.
      getPersonService().saveOrUpdatePerson(user);
      Organization org = user.getOrganization();
      return this.getEventDAO().filterEvents(org, criteria);
   }

   @Override
   public EventDAO.EventsPage getPageOfEvents(SearchCriteria criteria, Person user, int pageNumber, int pageSize) {
      // Unlike findEvents, the person is not saved first, and the DAO returns only the requested
      // page of the filtered events.
      Organization org = user.getOrganization();
      return this.getEventDAO().filterEvents(org, criteria, pageNumber, pageSize);
   }

   @Override
   public List<Object> registerRequired() {
      // Hands the event DAO and the notification service to the inherited createRequiredList.
      return this.createRequiredList(this.getEventDAO(), this.getNotificationService());
   }

   @Override
   public boolean deliveredIncident(String incidentId) {
      // not yet implemented
      return false;
   }

   @Override
   public boolean delinkIncident(String incidentId) {
      // Sends delete messages for every non-terminated event of the incident in all organizations.
      // It returns true whether or not any events were found.
      sendDeleteIncident(incidentId);
      return true;
   }

   @Override
   public int populateRecipientResponseStatistics(long eventId) {
      return getEventDAO().populateRecipientResponseStatistics(eventId);
   }

   @Override
   public List<Event> getEventsByIncident(String incidentId) {
      return getEventDAO().getEventsByIncidentId(incidentId);
   }

   @Override
   public List<Event> getNonTerminatedEventsByIncident(String incidentId) {
      return getEventDAO().getNonTerminatedEventsByIncidentId(incidentId);
   }

   @Override
   public List<Event> getNonTerminatedEventsByIncidentInOrg(String incidentId, long orgId) {
      return getEventDAO().getNonTerminatedEventsByIncidentIdInOrg(incidentId, orgId);
   }

   @Override
   public long getEventIdByPersonNotificationId(long personNotificationId) {
      return eventDAO.getEventIdByPersonNotificationId(personNotificationId);
   }

   @Override
   public Long getEventOwner(long eventId) {
      return eventDAO.getEventOwner(eventId);
   }

   @Override
   public EventDomain getEventDomain(long eventDomainID) {
      return getEventDAO().getEventDomain(eventDomainID);
   }

   @Override
   public List<EventDomain> getEventDomainsWithMessaging(Organization org) {
      return getEventDAO().getMessagingEventDomainsByOrg(org);
   }

   /**
    * Convenience overload for a plain event: no application, panel, system message type, ids or
    * conference.
    */
   @Override
   public Event addEvent(long companyId, String companyName, String senderTargetName, String domainName,
         List<PropertyValue> propertyValues, Hashtable<String, String> eventTokens,
         Hashtable<String, String> metaData) {

      return addEvent(companyId, companyName, null, null, null, senderTargetName, domainName,
            null, null, null, propertyValues, eventTokens, metaData, false, null);
   }

   @Override
   public Event addEvent(long companyId, String companyName, String applicationName, String messagePanelName,
         SystemMessageType systemMessageType, String senderTargetName, String domainName, Long applicationId,
         Long messagePanelId, Long presentationId, List<PropertyValue> propertyValues,
         Hashtable<String, String> eventTokens, Hashtable<String, String> eventMetadataTokens,
         boolean isConferenceBridge, Long conferenceId) {

      // Adds a null integration uuid and a null request id, so populateAndInjectEvent sets no
      // request id.
      return addEvent(companyId, companyName, applicationName, messagePanelName, systemMessageType, senderTargetName,
            domainName, applicationId, messagePanelId, presentationId, propertyValues, eventTokens, eventMetadataTokens,
            isConferenceBridge, conferenceId, null, null);
   }

   @Override
   public Event addEvent(long companyId, String companyName, String applicationName, String messagePanelName,
         SystemMessageType systemMessageType, String senderTargetName, String domainName, Long applicationId,
         Long messagePanelId, Long presentationId, List<PropertyValue> propertyValues,
         Hashtable<String, String> eventTokens, Hashtable<String, String> eventMetadataTokens,
         boolean isConferenceBridge, Long conferenceId, String integrationUuid, String requestId) {

      // Turns the raw token table into an EventCommodity. Special tokens are copied first,
      // priority and incident id are copied raw, the recipient list is extracted, and then every
      // remaining key is copied, with one-element lists unwrapped to a plain value.
      EventCommodity eventCommodity = new EventCommodity();

      // Transforms the tokens into the appropriate data types
      MessageTransformer messageTransformer = new MessageTransformer();
      Hashtable<String, List<String>> listTokens = messageTransformer.transformEventDataList(eventTokens);
      Hashtable<String, String> specialTokens = messageTransformer.extractSpecialData(listTokens);

      // Save the special tokens don't change the keys
      Set<String> keys = specialTokens.keySet();
      for (String key : keys) {
         eventCommodity.addData(key, specialTokens.get(key));
      }

      // Copy the priority and incident id tokens
      if (eventTokens.containsKey("xm_priority")) {
         eventCommodity.addData("xm_priority", eventTokens.get("xm_priority"));
      }
      if (eventTokens.containsKey("incident_id")) {
         eventCommodity.addData("incident_id", eventTokens.get("incident_id"));
      }

      // Add the recipient list
      List<String> recipients = new ArrayList<String>();
      // The recipients key is always written, even when no recipients were found, in which case it
      // holds an empty list.
      messageTransformer.extractRecipientList(listTokens, recipients);
      eventCommodity.addData("recipients", recipients);

      // The special keys are removed only after the recipients were pulled out, so neither is
      // copied a second time by the loop below.
      messageTransformer.removeSpecialDataKeys(listTokens);

      keys = listTokens.keySet();
      for (String key : keys) {
         if (key.equalsIgnoreCase("xm_event_teams")) {
            // Only the first value of the teams token is checked. When that value is over 2000
            // characters (2500, say), it is split into chunks and the chunk list is stored in
            // place of the original list. Shorter or empty values keep the original list.
            String eventTeams = listTokens.get(key).get(0);
            if (!StringUtility.isEmptyString(eventTeams) && eventTeams.length() > 2000) {
               List<String> splitEventTeams = ApplicationMessageUtil.splitInChunks(eventTeams);
               eventCommodity.addData(key, splitEventTeams);
            } else {
               eventCommodity.addData(key, listTokens.get(key));
            }
         } else if (listTokens.get(key).size() == 1) {
            // single values are stored as a plain value rather than a list
            eventCommodity.addData(key, listTokens.get(key).get(0));
         } else {
            // Keys with several values, or with none, keep their whole list.
            eventCommodity.addData(key, listTokens.get(key));
         }
      }

      EventMetadata eventMetadata = new EventMetadata();

      // Each metadata key is offered to the common handler first. Only when the handler does not
      // take it is the key checked against deviceNameFilter. Any other key the handler rejects is
      // dropped.
      for (String key : eventMetadataTokens.keySet()) {
         if (!EventMetadataUtil.addCommonEventMetadata(key, eventMetadataTokens.get(key), eventMetadata)) {
            if (key.equals("deviceNameFilter")) {
               // deviceNameFilter has to be stored as canonical json
               Gson gson = new Gson();
               // The comma-separated device names are split into a list and stored as a JSON array
               // string through Gson. extractMetadata reverses this step.
               eventMetadata.setDeviceNameFilter(gson.toJson(ListUtil.stringToList(
                     eventMetadataTokens.get(key), ",")));
            }
         }
      }

      // Hands the built commodity and metadata to the object-based overload, which creates the
      // event.
      return addEvent(companyId, companyName, applicationName, messagePanelName, systemMessageType, senderTargetName,
            domainName, applicationId, messagePanelId, presentationId, propertyValues, eventCommodity, eventMetadata,
            isConferenceBridge, conferenceId, integrationUuid, requestId);
   }

   /**
    * Add event with EventCommodity and EventMetaData rather than Hashtables. 
    * @param domainName event domain
    * @param propertyValues List of PropertyValue
    * @param eventTokens EventCommodityTokens object
    * @param eventMetadataTokens event metadata object
    */
   @Override
   public Event addEvent(long companyId, String companyName, String applicationName, String messagePanelName,
         SystemMessageType systemMessageType, String senderTargetName, String domainName, Long applicationId,
         Long messagePanelId, Long presentationId, List<PropertyValue> propertyValues, EventCommodity eventTokens,
         EventMetadata eventMetadataTokens, boolean isConferenceBridge, Long conferenceId,
         String integrationUuid, String requestId) {

      Event event = createEvent();
      // The property values are built from the plain list and linked to the new event before the
      // rest of the event is filled in.
      event.setPropertyValues(propertyService.makeEventProperties(event, propertyValues));

      return populateAndInjectEvent(event, companyId, companyName, applicationName, messagePanelName, systemMessageType,
            senderTargetName, domainName, applicationId, messagePanelId, presentationId, eventTokens, eventMetadataTokens,
            isConferenceBridge, conferenceId, integrationUuid, requestId);
   }

   /**
    * Add event with EventCommodity and EventMetaData rather than Hashtables. 
    * @param domainName event domain
    * @param eventTokens EventCommodityTokens object
    * @param eventMetadataTokens event metadata object
    * @param eventPropertyValues event property values
    */
   @Override
   public Event addEvent(long companyId, String companyName, String applicationName, String messagePanelName,
         SystemMessageType systemMessageType, String senderTargetName, String domainName, Long applicationId,
         Long messagePanelId, Long presentationId, Set<EventPropertyValue> eventPropertyValues,
         EventCommodity eventTokens, EventMetadata eventMetadataTokens, boolean isConferenceBridge,
         Long conferenceId, String integrationUuid, String requestId) {

      Event event = createEvent();
      // The given property values are copied into the event's existing set, not assigned as a new
      // collection.
      event.getPropertyValues().addAll(propertyService.copyEventProperties(event, eventPropertyValues));

      return populateAndInjectEvent(event, companyId, companyName, applicationName, messagePanelName, systemMessageType,
            senderTargetName, domainName, applicationId, messagePanelId, presentationId, eventTokens, eventMetadataTokens,
            isConferenceBridge, conferenceId, integrationUuid, requestId);
   }

   /**
    * Fills a new event and brings it into the system, in an order the steps depend on. Fields and
    * domain come first. Then the commodity and metadata are linked both ways, the tokens are
    * validated, and the event is attached. A generated incident id uses the id of the attached
    * instance, and the conference is set up next. Last, the event is persisted, its email messages
    * are saved and the event message is injected.
    */
   private Event populateAndInjectEvent(Event event, long companyId, String companyName, String applicationName,
         String messagePanelName, SystemMessageType systemMessageType, String senderTargetName, String domainName,
         Long applicationId, Long messagePanelId, Long presentationId, EventCommodity eventTokens,
         EventMetadata eventMetadataTokens, boolean isConferenceBridge, Long conferenceId,
         String integrationUuid, String requestId) {

      event.setCompanyId(companyId);
      event.setCompanyName(companyName);
      event.setApplicationId(applicationId);
      event.setApplicationName(applicationName);
      event.setMessagePanelName(messagePanelName);
      event.setSystemMessageType(systemMessageType);
      event.setIntegrationUUID(integrationUuid);

      // A request id that is not a valid uuid string throws IllegalArgumentException from
      // UUID.fromString before anything is stored.
      if (requestId != null) {
         event.setRequestId(UUID.fromString(requestId));
      }

      // A sender token overrides the sender target name, but lastActionUser below is always the
      // sender target name.
      if (eventTokens.fieldExists("sender")) {
         event.setSender(eventTokens.getStringValue("sender"));
      } else {
         event.setSender(senderTargetName);
      }
      event.setDomainName(domainName);

      // Only the domain is kept from the pair. When the named domain is missing, the company
      // default is used, and findEventDomain throws when there is no default either.
      event.setDomain(findEventDomain(event).getRight());
      event.setMessagePanelId(messagePanelId);
      event.setPresentationId(presentationId);
      event.setLastActionUser(senderTargetName);

      if (eventTokens.fieldExists("xm_priority")) {
         // The token must match a Priority constant name, otherwise valueOf throws. It is removed
         // from the commodity so it is not kept as an ordinary token. Without the token the event
         // keeps its default priority.
         event.setPriority(Priority.valueOf(eventTokens.getStringValue("xm_priority")));
         eventTokens.getData().
               remove("xm_priority");
      }

      boolean hasIncidentId = false;
      if (eventTokens.fieldExists("incident_id")) {
         event.setIncidentId(eventTokens.getStringValue("incident_id"));
         hasIncidentId = true;
      }

      // The commodity and metadata are linked both ways, to the event and back, before validation
      // and attach.
      event.setEventCommodity(eventTokens);
      eventTokens.setEvent(event);
      event.setEventMetadata(eventMetadataTokens);
      eventMetadataTokens.setEvent(event);

      // Need to set the incident to a randomly UUID to be unique.  This will be replaced
      // by the event id for incidents starting out.  If an incident id is present then
      // this id will be used to associate the events together
      if (!hasIncidentId) {
         event.setIncidentId(UUID.randomUUID().toString());
      }
      // Validation runs on the fully linked event, before it is attached, and gets the audit
      // service.
      event.finalValidateTokens(this.auditService);

      // Reassigned because attachEvent may return a different instance, and the id and conference
      // below must go to that instance.
      event = attachEvent(event);

      // No incident id was supplied, so replace the temporary UUID with one based on the event id
      if (!hasIncidentId) {
         // If an incident id prefix is provided, put it in front of the generated id
         if (eventTokens.fieldExists("incident_id_prefix")) {
            // The prefix token goes before the fixed prefix: "OPS-" with event id 42 gives
            // "OPS-INCIDENT_ID-42". Without the token the result is "INCIDENT_ID-42".
            event.setIncidentId(eventTokens.getStringValue("incident_id_prefix") + INCIDENT_ID_PREFIX
                  + Long.toString(event.getId()));
         } else {
            event.setIncidentId(INCIDENT_ID_PREFIX + Long.toString(event.getId()));
         }
      }

      // If user wants to add a conference bridge
      if (isConferenceBridge) {
         Conference conference;

         // A new hosted bridge is created when no conference id is given or when isForTeams is
         // true for the event's org. Otherwise the existing conference is looked up, and a new one
         // is created if it is not found. The bridge number is copied into the metadata.
         if (conferenceId == null || isForTeams(event.getOrgId())) {
            conference = this.getConferenceService().createHostedConferenceBridge(event.getId());
         } else {
            // Associate an existing conference
            conference = this.getConferenceService().findByConferenceId(conferenceId);
            if (conference == null) {
               conference = this.getConferenceService().createHostedConferenceBridge(event.getId());
            }
         }
         event.setConference(conference);
         event.getEventMetadata().setConferenceBridgeName(conference.getBridgeNumber());
      }
      // The event is persisted before its email messages are saved and before the notification
      // service gets the event message.
      persistEvent(event);
      saveEventMessages(event);
      this.notificationService.injectEventMessage(event);

      // Return the event for processing
      return event;
   }

   private void saveEventMessages(Event event) {
      // Email content is generated per template. Each entry gives one stored EmailMessage, with
      // the subject and body read from the "subject" and "body" keys of that template's map.
      Map<EmailTemplate, Map<String, String>> eventEmails = applicationMessageService.generateEventEmails(event, null);

      for (Map.Entry<EmailTemplate, Map<String, String>> entry : eventEmails.entrySet()) {
         EmailMessage message = buildEmailMessage(event, entry.getKey(), entry.getValue().get("subject"), entry
               .getValue().get("body"));

         eventMessageDAO.save(message);
      }
   }

   private EmailMessage buildEmailMessage(Event event, EmailTemplate template, String subject, String body) {
      EmailMessage email = new EmailMessage();
      // Each message gets a fresh random uuid and the organization's customer id as its org uuid.
      // The template uuid string is parsed, so a malformed one throws.
      email.setUuid(UUID.randomUUID());
      email.setEventUuid(event.getUUID());
      email.setOrgUuid(organizationService.getOrganization(event.getOrgId()).getCustomerId());
      email.setEmailTemplateUuid(UUID.fromString(template.getUuid().getUuid()));
      email.setLanguage(template.getLanguageCode());
      email.setSubject(subject);
      email.setBody(body);

      return email;
   }

   private boolean isForTeams(long orgId) {
      // Decides the conference branch in populateAndInjectEvent: when true, an existing conference
      // id is ignored.
      return getOrganizationService().isForTeams(orgId);
   }

   @Override
   public void addEventTemplate(EventTemplate eventTemplate) {
      eventTemplateDAO.saveEventTemplate(eventTemplate);
   }

   @Override
   public Hashtable<String, String> extractTokens(Event event) {
      EventCommodity commodity = event.getEventCommodity();

      Map<String, CommodityField> tokens = commodity.getData();
      Hashtable<String, String> eventTokens = new Hashtable<String, String>();

      for (String tokenKey : tokens.keySet()) {
         if (!EventMetadataTokens.isMetadataToken(tokenKey)) {
            CommodityField tokenValue = tokens.get(tokenKey);
            String tokenValueString = tokenValue.getStringRepresentationOfValue();

            // For example, recipients ["ops", "dba"] with a stored "," delimiter are joined with
            // each value wrapped in double quotes, because names may contain commas. Any other key
            // is joined plainly with its delimiter.
            if (tokenValue.getValues().size() > 1) {
               CommodityField delimiter = tokens.get(tokenKey + "-list-item-delimiter");
               if (delimiter != null) {
                  String delimiterString = delimiter.getStringRepresentationOfValue();

                  if (tokenKey.equalsIgnoreCase("recipients") && delimiterString.equals(",")) {
                     // quote the recipients when they are comma delimited
                     tokenValueString = StringUtility.join(tokenValue.getValues(), delimiterString, "\"");
                  } else {
                     tokenValueString = StringUtility.join(tokenValue.getValues(), delimiterString);
                  }
               } else {
                  // no delimiter is stored, so add the comma delimiter explicitly
                  eventTokens.put(tokenKey + "-list-item-delimiter", ",");
                  // we'll use double quotes around recipient list since it can include commas
                  if (tokenKey.equalsIgnoreCase("recipients")) {
                     tokenValueString = StringUtility.join(tokenValue.getValues(), ",", "\"");
                  }
               }
            } else {
               // single value recipient list, so add quotes if contains comma
               if (tokenKey.equalsIgnoreCase("recipients")) {
                  // A single recipient value that contains a comma, such as "ops, east", is
                  // wrapped in double quotes so it is not split later.
                  if (tokenValueString.contains(",")) {
                     tokenValueString = "\"" + tokenValueString + "\"";
                  }
               }
            }

            eventTokens.put(tokenKey, tokenValueString);
         }
      }
      return eventTokens;
   }

   @Override
   public Hashtable<String, String> extractMetadata(Event event) {
      Hashtable<String, String> metaDataTokens = new Hashtable<String, String>();

      // deviceNameFilter has to be converted from canonical json to string
      if (!StringUtility.isEmptyString(event.getEventMetadata().getDeviceNameFilter())) {
         Gson gson = new Gson();
         List<String> devices = gson.fromJson(event.getEventMetadata().getDeviceNameFilter(), List.class);
         EventMetadataUtil.addSingleEventMetadata("deviceNameFilter",
               ListUtil.listToString(devices), metaDataTokens);
      }

      // The remaining metadata keys are written one by one under fixed names, the same names
      // addEvent reads back.
      EventMetadataUtil.addSingleEventMetadata("bypassPhoneIntro",
            event.getEventMetadata().getBypassPhoneIntro(), metaDataTokens);
      EventMetadataUtil.addSingleEventMetadata("duration",
            event.getEventMetadata().getDuration(), metaDataTokens);
      EventMetadataUtil.addSingleEventMetadata("escalationOverride",
            event.getEventMetadata().getEscalationOverride(), metaDataTokens);
      EventMetadataUtil.addSingleEventMetadata("overrideDeviceRestrictions",
            event.getEventMetadata().getOverrideDeviceRestrictions(), metaDataTokens);
      EventMetadataUtil.addSingleEventMetadata("requireAuthentication",
            event.getEventMetadata().getRequireAuthentication(), metaDataTokens);
      EventMetadataUtil.addSingleEventMetadata("voiceMailOptions",
            event.getEventMetadata().getVoiceMailOptions(), metaDataTokens);
      EventMetadataUtil.addSingleEventMetadata("xm_webServiceInitiated",
            event.getEventMetadata().getxMWebServiceInitiated(), metaDataTokens);
      EventMetadataUtil.addSingleEventMetadata("callbacks",
            event.getEventMetadata().getCallbacks(), metaDataTokens);

      return metaDataTokens;
   }

   public CommodityDAO getCommodityDAO() {
      return commodityDAO;
   }

   public void setCommodityDAO(CommodityDAO commodityDAO) {
      this.commodityDAO = commodityDAO;
   }

   public EventDAO getEventDAO() {
      return eventDAO;
   }

   public void setEventDAO(EventDAO eventDAO) {
      this.eventDAO = eventDAO;
   }

   public EventTemplateDAO getEventTemplateDAO() {
      return eventTemplateDAO;
   }

   public void setEventTemplateDAO(EventTemplateDAO eventTemplateDAO) {
      this.eventTemplateDAO = eventTemplateDAO;
   }

   public NotificationService getNotificationService() {
      return notificationService;
   }

   public void setNotificationService(NotificationService notificationService) {
      this.notificationService = notificationService;
   }

   public PersonService getPersonService() {
      return personService;
   }

   public void setPersonService(PersonService personService) {
      this.personService = personService;
   }

   public SpringJDBCDAOImpl getSpringJDBCDAO() {
      return springJDBCDAO;
   }

   public void setSpringJDBCDAO(SpringJDBCDAOImpl springJDBCDAO) {
      this.springJDBCDAO = springJDBCDAO;
   }

   public MessageDAO getMessageDAO() {
      return messageDAO;
   }

   public void setMessageDAO(MessageDAO messageDAO) {
      this.messageDAO = messageDAO;
   }

   public AuditService getAuditService() {
      return auditService;
   }

   public void setAuditService(AuditService auditService) {
      this.auditService = auditService;
   }

   public SubscriptionService getSubscriptionService() {
      return subscriptionService;
   }

   public void setSubscriptionService(SubscriptionService subscriptionService) {
      this.subscriptionService = subscriptionService;
   }

   public ConferenceService getConferenceService() {
      return this.conferenceService;
   }

   public void setConferenceService(ConferenceService conferenceService) {
      this.conferenceService = conferenceService;
   }

   public ActivityUpdatesService getActivityUpdatesService() {
      return this.activityUpdatesService;
   }

   public void setActivityUpdatesService(ActivityUpdatesService activityUpdatesService) {
      this.activityUpdatesService = activityUpdatesService;
   }

   public EventEmailMessageDAO getEventEmailMessageDAO() {
      return eventEmailMessageDAO;
   }

   public void setEventEmailMessageDAO(EventEmailMessageDAO eventMsgDAO) {
      this.eventEmailMessageDAO = eventMsgDAO;
   }

   public void setPropertyService(PropertyService propertyService) {
      this.propertyService = propertyService;
   }

   public void setApplicationMessageService(ApplicationMessageService applicationMessageService) {
      this.applicationMessageService = applicationMessageService;
   }

   public ApplicationMessageService getApplicationMessageService() {
      return applicationMessageService;
   }

   public void setEventMessageDAO(EventMessageDAO eventMessageDAO) {
      this.eventMessageDAO = eventMessageDAO;
   }

   public EventMessageDAO getEventMessageDAO() {
      return eventMessageDAO;
   }

   /**
    * Active continuations are tracked per incident and node in the DAO. The three methods below
    * add one, remove one, or clear all of a node's continuations.
    */
   @Override
   public void addActiveContinuation(String incidentId, long nodeId) {
      getEventDAO().addActiveContinuation(incidentId, nodeId);
   }

   @Override
   public void removeActiveContinuation(String incidentId, long nodeId) {
      getEventDAO().removeActiveContinuation(incidentId, nodeId);
   }

   @Override
   public void removeAllActiveContinuations(long nodeId) {
      getEventDAO().removeAllActiveContinuations(nodeId);
   }

   /**
    * Resolves the event domain of the event. If the named domain can't be found, the company's
    * default domain is used instead. The boolean in the returned pair tells whether the named
    * domain was found.
    */
   @Override
   public Pair<Boolean, EventDomain> findEventDomain(AbstractEvent event) {
      boolean foundDomain = true;
      // Retrieve the target event domain 
      EventDomain eventDomain = event.getDomain();
      // A domain already set on the event is used as it is, and the flag in the pair stays true.
      if (eventDomain == null) {
         // Try by company id first
         eventDomain = getSubscriptionService().getEventDomainByName(event.getDomainName(), event.getCompanyId());
         if (eventDomain == null) {
            // Fall back to looking the domain up by company name
            eventDomain = getSubscriptionService().getEventDomainByName(event.getDomainName(), event.getCompanyName());
         }
         if (eventDomain == null) {
            // Log then attempt the default
            AuditEvent audit;
            // A missing named domain is audited as UNDEFINED_DOMAIN and logged as a warning. The
            // flag is set to false before the default domain is looked up.
            audit = ProcessAuditEvent.createEvent(event, AlarmPointAuditEventType.UNDEFINED_DOMAIN,
                  event.getDomainName(), event.getCompanyId());
            getAuditService().saveOrUpdateAuditEvent(audit);
            foundDomain = false;
            // If the domain can't be found, log the event on the default domain
            logWarn(LogMessages.UNDEFINED_DOMAIN, event.getDomainName());
            // Retrieve the default Event Domain
            eventDomain = getSubscriptionService().getDefaultEventDomain(event.getCompanyId());
            // When the company has no default domain either, an UNDEFINED_DEFAULT_DOMAIN audit
            // record is saved and AlarmPointInvalidStateException is thrown. The caller gets no
            // domain.
            if (eventDomain == null) {
               audit = ProcessAuditEvent.createEvent(event, AlarmPointAuditEventType.UNDEFINED_DEFAULT_DOMAIN,
                     event.getCompanyId());
               getAuditService().saveOrUpdateAuditEvent(audit);
               throw new AlarmPointInvalidStateException(logString(LogMessages.UNDEFINED_DEFAULT_DOMAIN));
            }
         }
      }
      // The result is unused. Calling size reads the domain's predicate collection, so a lazily
      // loaded collection is loaded while the session is still open.
      eventDomain.getPredicates().size();
      return Pair.of(foundDomain, eventDomain);
   }

   @Override
   public EventStatus getEventStatus(long eventId) {
      return getEventDAO().getEventStatus(eventId);
   }

   @Override
   public List<Event> getEventWithActiveConferencesByMessagePanelId(long panelId) {
      return getEventDAO().getEventWithActiveConferencesByMessagePanelId(panelId);
   }

   @Override
   public void
         handleEventConclusion(Event event, NotificationEventContext context) {
      // A null event always throws. The context is checked only when a conclusion notification is
      // actually needed.
      if (event == null) {
         throw new IllegalArgumentException("event null");
      }

      if (event.shouldCreateConclusionNotification()) {
         if (context == null) {
            throw new IllegalArgumentException("context null");
         }

         // The recipients are the completion targets of the event's presentation. With none,
         // nothing is created or posted.
         List<String> recipients = new ArrayList<>(activityUpdatesService
               .retrieveCompletionTargets(event.getPresentationId()));

         if (!recipients.isEmpty()) {
            // pull all device filters and set them in the notification        
            Set<String> deviceFilter = new HashSet<>(getActivityUpdatesService()
                  .retrieveDeviveFilterNames(event.getPresentationId()));

            // The conclusion notification uses HIGH priority, and the presentation's device filter
            // names are attached to it.
            SourceNotification notification = createNotificationForEvent(event.getId(),
                  NotificationPriority.HIGH, recipients, deviceFilter);
            notification.setType(NotificationType.CONCLUSION);

            // The send time is now plus the configured delay: with 30 seconds it is 30000 ms
            // ahead. The resulting message is posted on the context only when performNotification
            // returns one.
            GenerateNotificationsMessage notifyMessage = getNotificationService()
                  .performNotification(notification.getId(),
                        new Date(System.currentTimeMillis() + TimeUnit.MILLISECONDS.convert(conclusionDelayInSeconds,
                              TimeUnit.SECONDS)),
                        notification.isAllowOutOfCoverageNotifications());

            if (notifyMessage != null) {
               context.post(notifyMessage);
            }
         }
      }
   }

   @Override
   public Event persistNow(Event event) {
      // We need to save the event into the session so that we can have lazy references work 
      saveOrUpdateEvent(event);
      // The flush makes the DAO write the event now, not at the end of the transaction, and the
      // same instance is returned.
      getEventDAO().flushEvent(event);

      return event;
   }

   @Override
   public void updateEvents(long orgId, String userId, String origin, EventAdminAction action, Set<Long> eventIds) {
      // Maps KILL, SUSPEND and RESUME to the org-scoped helpers below and ignores any other
      // action. Suspend and resume skip ids that are not in the org. KILL throws on the first such
      // id, through sendDeleteEvent.
      switch (action) {
         case KILL:
            sendDeleteEventsInOrg(eventIds, userId, origin, orgId);
            break;
         case SUSPEND:
            suspendEventsInOrg(eventIds, userId, orgId);
            break;
         case RESUME:
            resumeEventsInOrg(eventIds, userId, orgId);
            break;
         default: // do nothing
            break;
      }
   }

   /**
    * A null set is a no-op and null ids are skipped. Each id goes through the org-scoped
    * sendDeleteEvent.
    */
   private void sendDeleteEventsInOrg(Set<Long> eventIds, String lastActionUser, String origin, long orgId) {
      if (eventIds == null) {
         return;
      }
      for (Long eventId : eventIds) {
         if (eventId != null) {
            sendDeleteEvent(eventId, lastActionUser, origin, orgId);
         }
      }
   }

   private void suspendEventsInOrg(Set<Long> eventIds, String lastActionUser, long orgId) {
      if (eventIds == null) {
         return;
      }
      for (Long eventId : eventIds) {
         if (eventId != null) {
            // The event is looked up within the org, so ids from another organization are skipped
            // silently.
            Event event = getEventInOrg(eventId, orgId);
            if (event != null) {
               this.getMessageDAO().injectMessage(
                     new EventSuspendMessage(event.getIncidentId(), eventId, lastActionUser));
            }
         }
      }
   }

   private void resumeEventsInOrg(Set<Long> eventIds, String lastActionUser, long orgId) {
      if (eventIds == null) {
         return;
      }
      for (Long eventId : eventIds) {
         if (eventId != null) {
            // Same org check as the suspend helper: an id with no event in the org gets no resume
            // message.
            Event event = getEventInOrg(eventId, orgId);
            if (event != null) {
               this.getMessageDAO().injectMessage(
                     new EventResumeMessage(event.getIncidentId(), eventId, lastActionUser));
            }
         }
      }
   }

   public void setConclusionDelayInSeconds(Integer conclusionDelayInSeconds) {
      this.conclusionDelayInSeconds = conclusionDelayInSeconds;
   }

   @Override
   public Boolean isFillCountMet(Event event) {
      // Three outcomes. The result is null when the event is null, is not an application message,
      // or has no enabled fill-count report. Otherwise it is the event's pass-response flag, with
      // a missing value read as false.
      Boolean isFillCountMet = null;

      if (event != null && event.isApplicationMessage()) {
         RebFillCount rebFillCount = RebFillCountUtil.getFillCountFromEventMetadata(event);

         if (rebFillCount != null && rebFillCount.isEnableFillCountReport()) {
            isFillCountMet = event.getPassResponseCount();
            isFillCountMet = isFillCountMet == null ? false : isFillCountMet.booleanValue();
         }
      }

      return isFillCountMet;
   }

   @Override
   public void saveOrUpdateEventEmailMessage(EventEmailMessage msg) {
      getEventEmailMessageDAO().saveOrUpdate(msg);
   }

   @Override
   public List<Event> findEventsByBridgeNumber(String bridgeNumber) {
      return eventDAO.findEventsByBridgeNumber(bridgeNumber);
   }

   @Override
   public List<String> getEventPropertyValuesByPropertyName(Long eventId, String propertyName) {
      return getEventDAO().getEventPropertyValuesByPropertyName(eventId, propertyName);
   }

   public OrganizationService getOrganizationService() {
      return organizationService;
   }

   public void setOrganizationService(OrganizationService organizationService) {
      this.organizationService = organizationService;
   }

   public void setCompanyConstantService(CompanyConstantService companyConstantService) {
      this.companyConstantService = companyConstantService;
   }

   @Override
   public Event suppressNotification(UUID eventUuid, long orgId) {
      Event event = getEventByUuid(eventUuid, orgId);
      // The DAO is called only when notifications are not yet suppressed. The event is returned as
      // it was loaded.
      if (!event.isSuppressedNotifications()) {
         getEventDAO().suppressNotification(event);
      }
      return event;
   }

   @Override
   public List<Long> getNotificationSuppressedEventIds(List<Long> eventIds) {
      // Filters the given ids down to those whose notifications are suppressed, through the DAO.
      return eventDAO.getNotificationSuppressedEventIds(eventIds);
   }

}
