package com.mitebex.apex.component.broker.process.java;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mitebex.apex.audit.AlarmPointAuditEventType;
import com.mitebex.apex.audit.NotificationAuditEvent;
import com.mitebex.apex.component.broker.process.scriptObjects.LogMessages;
import com.mitebex.apex.component.communication.messages.GenerateNotificationsMessage;
import com.mitebex.apex.model.Recipient;
import com.mitebex.apex.model.Subscription;
import com.mitebex.apex.model.SubscriptionDomain;
import com.mitebex.apex.model.SubscriptionFormDeviceFilter;
import com.mitebex.apex.model.SubscriptionRecipient;
import com.mitebex.apex.model.devices.OrgDeviceName;
import com.mitebex.apex.model.event.Event;
import com.mitebex.apex.model.notifications.NotificationPriority;
import com.mitebex.apex.model.notifications.NotificationType;
import com.mitebex.apex.model.notifications.source.SourceNotification;
import com.mitebex.apex.services.node.EventService;
import com.mitebex.apex.services.node.NotificationService;
import com.mitebex.apex.services.view.AuditService;
import com.mitebex.apex.services.view.OrganizationService;
import com.mitebex.apex.services.view.SubscriptionService;
import com.mitebex.foundation.component.communication.MessageBus;
import com.mitebex.foundation.log.FormattedLogging;
import com.quabelor.reb.services.activityupdates.ActivityUpdatesService;
import com.quabelor.reb.util.RelevanceEngineUtility;

import java.lang.reflect.Type;
import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.util.Assert;

@SuppressWarnings("unused")
public class EventRunnerImpl implements EventRunner {

    private static final FormattedLogging LOGGER = FormattedLogging.getLogger(EventRunnerImpl.class);
    private static final Gson GSON = new Gson();
    
    @SuppressWarnings("UnstableApiUsage")
    private static final Type LIST_OF_STRING = new TypeToken<List<String>>() {
    }.getType();

    private MessageBus messageBus;
    private OrganizationService organizationService;
    private AuditService auditService;
    private EventService eventService;
    private NotificationService notificationService;
    private ActivityUpdatesService activityUpdatesService;
    private SubscriptionService subscriptionService;
    private EventTimeoutScheduler eventTimeoutScheduler;

    /**
     * Runs the event. Returns list of notifications sent to the bus as a result.
     */
    @Override
    public List<GenerateNotificationsMessage> run(Event event) {
        // Both checks throw IllegalArgumentException before anything is created, so a rejected
        // event leaves no notifications or audits behind.
        Assert.notNull(event, "event should not be null");
        Assert.isTrue(event.isApplicationMessage(), "Event must be an application message");

        List<GenerateNotificationsMessage> generateNotificationsMessages = new ArrayList<>();

        // A null result means nothing was posted to the bus, so it is left out of the returned
        // list; the returned list holds only messages actually posted.
        GenerateNotificationsMessage message = sendNotification(event);
        if (message != null){
            generateNotificationsMessages.add(message);
        }

        // The initiation update is sent only when there are initiation targets, since linking an
        // empty recipient list would create a notification nobody receives.
        if (shouldSendInitiationActivityUpdate(event)) {
            Collection<String> recipients = activityUpdatesService.retrieveInitiationTargets(event.getPresentationId());
            if (CollectionUtils.isNotEmpty(recipients)) {
                message = sendActivityUpdateNotification(event, NotificationType.INITIATION, recipients, Instant.now());
                if (message != null){
                    generateNotificationsMessages.add(message);
                }
            }
        }

        // Subscription notifications follow the direct one, so their flushes and audits never come
        // between the main notification's writes.
        List<Subscription> subscriptions = eventService.getSubscriptionsForEvent(event);
        if (CollectionUtils.isNotEmpty(subscriptions)) {
            generateNotificationsMessages.addAll(sendSubscriptionNotifications(event, subscriptions));
        }

        // Schedule event timeout check
        this.eventTimeoutScheduler.scheduleEventTimeoutCheck(event);

        // The timeout check above is scheduled even when no message was produced, so the list may
        // be empty while a job is still pending.
        return generateNotificationsMessages;
    }

    /**
     * Builds the event's primary notification from its presentation-time device filter and
     * "recipients" list variable, and delivers it immediately.
     */
    private GenerateNotificationsMessage sendNotification(Event event) {

        // we give it a source notification for post-processing.
        SourceNotification notification = eventService.createNotificationForEvent(event.getId());

        String deviceNameFilterJson = event.getEventMetadata().getDeviceNameFilter();
        // The filter is stored as a JSON array of strings, e.g. ["Email","SMS"]; an empty or null
        // value means no device restriction.
        if (StringUtils.isNotEmpty(deviceNameFilterJson)) {
            // we deserialize the device filter set at presentation time and put into notification as devices.
            List<String> deviceNameFilters = GSON.fromJson(deviceNameFilterJson, LIST_OF_STRING);
            notificationService.setDeviceFilterForNotification(notification, deviceNameFilters);
        }

        // we set the recipients using the notification service
        List<String> recipientList = event.getListVariable("recipients");
        // With no recipients the notification is still posted; only a warning is logged.
        if (CollectionUtils.isNotEmpty(recipientList)) {
            notificationService.linkRecipientsForNotification(notification, recipientList);
        } else {
            LOGGER.warn(LogMessages.LINK_NON_RECIPIENTS);
        }
        // Lastly, return the message, sending.
        return postNotification(notification, Instant.now());
    }

    /**
     * The isApplicationMessage check is always true here because run asserts it; a missing
     * presentation id means there are no initiation targets to look up.
     */
    private static boolean shouldSendInitiationActivityUpdate(Event event) {
        return event.isApplicationMessage() && !event.isDevMessage() && event.getPresentationId() != null;
    }

    private static boolean shouldSendConclusionActivityUpdate(Event event) {
        return event.shouldCreateConclusionNotification(); 
    }

    /**
     * Creates and posts a notification for an event with the given notification type, recipients,
     * and notification delivery time.
     *
     * @param event            The event containing the source of this notification.
     * @param notificationType The notification type.
     * @param recipients       The recipients to link to the notification.
     * @param when             When to deliver the notification.
     */
    private GenerateNotificationsMessage sendActivityUpdateNotification(Event event, NotificationType notificationType, Collection<String> recipients, Instant when) {
        // The type and priority are saved before the device filter and recipients are attached, so
        // the service sees a persisted notification.
        SourceNotification notification = eventService.createNotificationForEvent(event.getId());
        notification.setType(notificationType);
        notification.setPriority(NotificationPriority.HIGH);
        notificationService.saveOrUpdateSourceNotification(notification);
        // we get the device filter names for the event's presentation.
        List<String> deviceNameFilter = activityUpdatesService.retrieveDeviveFilterNames(event.getPresentationId());
        if (CollectionUtils.isNotEmpty(deviceNameFilter))
            notificationService.setDeviceFilterForNotification(notification, deviceNameFilter);

        // we set the notification recipients
        notificationService.linkRecipientsForNotification(notification, new ArrayList<>(recipients));

        return postNotification(notification, when);
    }

    private List<GenerateNotificationsMessage> sendSubscriptionNotifications(Event event, List<Subscription> subscriptions) {
        List <GenerateNotificationsMessage> messages = new ArrayList<>();
        // This is only used for Subscriptions, we will keep it here rather than getting it for every notification.
        List<OrgDeviceName> orgDeviceNames = organizationService.getValidOrgDeviceNames(event.getDomain().getOrganization());
        long changeCount = 0;
        for (Subscription subscription : subscriptions) {
            // we give it a source notification for post-processing.
            SourceNotification notification = eventService.createNotificationForEvent(event.getId());
            notification.setType(NotificationType.SUBSCRIPTION);
            notification.setRelatedSubscription(subscription);
            notification.setEscalationOverride(subscription.getEscalationOverride());

            // populate the fields that are related to priority
            if (subscription.isOverrideDeviceSeverities()) {
                notification.setPriority(NotificationPriority.HIGH);
            }

            // populate the filtered devices or sets of devices.
            SubscriptionFormDeviceFilter subFormDeviceFilter = subscriptionService.getDeviceFilterBySubscriptionDomainId(subscription.getSubscriptionDomainId());
            Set<String> deviceFilters = RelevanceEngineUtility.getSubscriptionDevices(subscription, subFormDeviceFilter, orgDeviceNames);
            notification.setDeviceFilters(deviceFilters);

            // populate the sourceNotification fields that are related to timeframes.
            notification.setTimeframeOverride(subscription.isOverrideDeviceTimeframes());
            notification.setIgnoreDeviceDelays(subscription.isIgnoreDeviceDelays());

            // the notification delay configured on the subscription
            Duration notificationDelay = Duration.ofMinutes(subscription.getNotificationDelay());

            // if this subscription has a domain and the delay is set to be suppressed, use the domain's delay instead
            SubscriptionDomain domain = subscription.getSubscriptionDomain();
            // A suppressed domain delay replaces the subscription's own delay outright, even when
            // the domain value is zero.
            if (domain != null && domain.isNotificationDelaySuppressed()) {
                // minutes we got from domain
                notificationDelay = Duration.ofMinutes(domain.getNotificationDelay());
            }
            // Target names are collected before saving so they can be reused for both the
            // per-target audits and the recipient linking below.
            List<String> notificationTargetNames = subscription.getRecipients().stream().map(SubscriptionRecipient::getRecipient)
                    .map(Recipient::getNotificationTargetName)
                    .collect(Collectors.toList());

            // The notification must be saved before the audits are created so they can refer to
            // it.
            if (notification.getEvent().isApplicationMessage()) {
                Set<Recipient> notificationRecipients = subscription.getRecipients().stream()
                        .map(SubscriptionRecipient::getRecipient)
                        .collect(Collectors.toSet());
                notification.setRecipients(notificationRecipients);
            }

            notificationService.saveOrUpdateSourceNotification(notification);

            // add a notification audit for created with the correct audit type depending on whether there is nonzero delay
            NotificationAuditEvent creationAudit;
            // Zero delay gets the plain CREATE_SUBSCRIPTION audit; any other delay gets the
            // delayed type with its minutes, e.g. "5", in the middle argument.
            if (notificationDelay.isZero()) {
                creationAudit = NotificationAuditEvent.createEvent(notification, AlarmPointAuditEventType.CREATE_SUBSCRIPTION,
                        Arrays.asList(subscription.getName(), subscription.getOwnerName()));
            } else {
                creationAudit = NotificationAuditEvent.createEvent(notification, AlarmPointAuditEventType.CREATE_SUBSCRIPTION_WITH_DELAY,
                        Arrays.asList(subscription.getName(), String.valueOf(notificationDelay.toMinutes()), subscription.getOwnerName()));
            }
            creationAudit.setTokenMessage(subscription.getSubscriptionDomainName());
            auditService.saveOrUpdateAuditEvent(creationAudit);

            // also add in a CREATE audit for each of the possible notification targets we considered
            for (String targetName : notificationTargetNames) {
                auditService.saveOrUpdateAuditEvent(NotificationAuditEvent.createEvent(notification,
                        AlarmPointAuditEventType.CREATE_SUBSCRIPTION_NOTIFICATION, targetName));
            }

            // we set the notification recipients
            if (!notificationTargetNames.isEmpty()) {
                notificationService.linkRecipientsForNotification(notification, notificationTargetNames);
            } else {
                LOGGER.warn(LogMessages.LINK_NON_RECIPIENTS);
            }
            notificationService.setSubscriptionOneWay(notification, subscription.getId(), subscription.isOneWay());

            // we post the message to the bus.
            GenerateNotificationsMessage msg = postNotification(notification, Instant.now().plus(notificationDelay));
            if (msg != null) {
                messages.add(msg);
            }

            // Every 1000 subscriptions the pending writes are flushed, which keeps the batch of
            // unflushed records from growing with the subscription count; the counter then
            // restarts at 0.
            changeCount++;
            if (changeCount >= 1000) {
                // We've saved a lot of records, flush them in one batch.
                notificationService.flush();
                changeCount = 0;
            }
        }
        return messages;

    }

    /**
     * Posts a notification for delivery.
     *
     * @param notification the notification to be delivered.
     * @param when         When to deliver the notification.
     */
    protected GenerateNotificationsMessage postNotification(SourceNotification notification, Instant when) {
        // Application messages are only logged, while other events get a start-of-notification
        // audit line carrying the event and company ids.
        if (notification.getEvent().isApplicationMessage()) {
            LOGGER.info(LogMessages.PERFORM_RESOLUTION_NOTIFICATION, notification.getType());
        } else {
            Event event = notification.getEvent();
            auditService.logAudit(String.format("Starting Notification(s). eventId=%s, companyId=%s", event.getId(), event.getCompanyId()));
        }

        // The service may return null, in which case nothing is posted to the bus and the caller
        // drops the result.
        GenerateNotificationsMessage notifyMessage =
                notificationService.performNotification(notification.getId(), Date.from(when),
                        notification.isAllowOutOfCoverageNotifications());

        if (notifyMessage != null) {
            messageBus.post(notifyMessage);
        }

        return notifyMessage;
    }

    public void setMessageBus(MessageBus messageBus) {
        this.messageBus = messageBus;
    }

    public void setOrganizationService(OrganizationService organizationService) {
        this.organizationService = organizationService;
    }

    public void setAuditService(AuditService auditService) {
        this.auditService = auditService;
    }

    public void setEventService(EventService eventService) {
        this.eventService = eventService;
    }

    public void setNotificationService(NotificationService notificationService) {
        this.notificationService = notificationService;
    }

    public void setActivityUpdatesService(ActivityUpdatesService activityUpdatesService) {
        this.activityUpdatesService = activityUpdatesService;
    }

    public void setSubscriptionService(SubscriptionService subscriptionService) {
        this.subscriptionService = subscriptionService;
    }

    public NotificationService getNotificationService() {
        return notificationService;
    }

    public void setEventTimeoutScheduler(EventTimeoutScheduler eventTimeoutScheduler) {
        this.eventTimeoutScheduler = eventTimeoutScheduler;
    }
}
