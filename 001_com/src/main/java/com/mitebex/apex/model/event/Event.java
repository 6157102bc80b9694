package com.mitebex.apex.model.event;

import com.mitebex.apex.component.communication.EventEmailMessage;
import com.mitebex.apex.component.communication.messages.DelinkNotificationsMessage;
import com.mitebex.apex.component.node.NodeComponentContext;
import com.mitebex.apex.model.Subscription;
import com.mitebex.apex.model.location.Node;
import com.mitebex.apex.model.messaging.Conference;
import com.mitebex.apex.model.notifications.source.SourceNotification;
import com.mitebex.apex.services.node.NotificationService;
import com.mitebex.apex.services.view.AuditService;
import com.quabelor.model.event.EventCorrelation;
import com.quabelor.model.event.EventSuppression;
import com.quabelor.reb.client.panel.ResponseChoiceAction;
import com.quabelor.revisions.AuditServiceRevisionableChangeCaptureObject;

import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * This is responsible for being a message object that will be delivered to
 * recipients. Recipients have subscriptions to either groups or other people
 */
public interface Event extends AbstractEvent, AuditServiceRevisionableChangeCaptureObject {
    /**
     * Same value as AbstractEvent.DEFAULT_DOMAIN, which it hides; keep the two equal.
     */
    public static final String DEFAULT_DOMAIN = "default";

    String getIncidentId();

    void setIncidentId(String incidentId);

    Set<SourceNotification> getSourceNotifications();

    void setSourceNotifications(Set<SourceNotification> sourceNotifications);

    /**
     * Separate from getSourceNotifications, meant to return a copy that callers can change without
     * touching the event's own set.
     */
    Set<SourceNotification> getCopySourceNotifications();

    void addSourceNotification(SourceNotification sourceNotification);

    Iterator<Subscription> getSubscriptionIterator();

    void addSubscription(Subscription subscription);

    void addNotification(SourceNotification sourceNotification);

    Set<EventCorrelation> getCorrelations();

    void setCorrelations(Set<EventCorrelation> correlations);

    void addCorrelation(EventCorrelation correlation);

    Set<EventSuppression> getSuppressions();

    void setSuppressions(Set<EventSuppression> suppressions);

    void addSuppression(EventSuppression suppression);

    /**
     * This method delinks the notifications from any active conferences or other communication channels.
     * It should not be used for events that are being terminated.  Use this method for things like withdrawing
     * messages.
     * @param notificationIds the notification ids to delink from their communication channels.
     * @param context the node context to process this in.
     * @param syncService the notification service used to interact with the notifications
     */
    void delink(List<String> notificationIds, NodeComponentContext context, NotificationService syncService);

    /**
     * This method delinks the notifications from any active conferences or other communication channels.
     * It should not be used for events that are being terminated.  Use this method for things like withdrawing
     * messages. Additionally, this method will initiate the response choice action on the communication channel.
     * @param notificationIds the notification ids to delink from their communication channels.
     * @param context the node context to process this in.
     * @param syncService the notification service used to interact with the notifications
     * @param responseChoiceAction the response choice action to initiate
     */
    void delink(List<String> notificationIds, NodeComponentContext context, NotificationService syncService, ResponseChoiceAction responseChoiceAction);

    /**
     * This method delinks all active notifications from their communication channels.  It is intended to be
     * called on event termination.  It should not be used for actions like withdrawing a message.
     * @param context the node context to process this in.
     */
    void delinkAll(NodeComponentContext context);

    /**
     * Builds the delink message to send to the Node for mass delinks, except for a select set of notifications
     *
     * @param exceptIds ids of notifications to NOT delink
     * @return DelinkNotificationsMessage message with a filter to delink all but those specified
     */
    DelinkNotificationsMessage getDelinkAllExceptMessage(List<Long> exceptIds);

    /**
     * Mark specified notifications as delivered through the comms context
     * @param notificationIds the notification IDs to mark as delivered
     * @param context the node component context model to process against
     * @param syncService the synchronization service needed to interact with the notifications
     */
    void delivered(List<String> notificationIds, NodeComponentContext context, NotificationService syncService);

    /**
     * Mark all notifications as delivered through the comms context
     * @param context the node component context model to process against
     */
    void deliveredAll(NodeComponentContext context);

    Node getNode();

    void setNode(Node node);

    Map<Long, String> getRecipientContexts();

    void setRecipientContexts(Map<Long, String> recipientContexts);

    String extractCompanyName();

    /**
     * This is intended to be called at the end of validation.  It should be
     * called after all validation steps and all of the token processing steps
     * is complete
     *
     */
    boolean finalValidateTokens(AuditService auditService);

    /**
     * Check if Event contains any commodity fields that have values longer than allowed.
     */
    boolean checkMaxPredicateValueLength();

    /**
     * Filter event commodity fields (that should be strings) to filter all but
     * the longest allowed length.
     */
    void filterStringData();

    boolean isApplicationMessage();

    boolean isSystemMessage();

    boolean isLegacyScenario();

    boolean isDevMessage();

    boolean isRebRecordingMessage();

    String getConferenceBridge();

    boolean isConferenceBridge();

    boolean hasAttachments();

    Date getTerminationDate();

    void setTerminationDate(Date terminationDate);

    boolean isRebValidationEvent();

    /**
     * Declared here so code working with Event can reach the pass-response flag that the base
     * class implements.
     */
    Boolean getPassResponseCount();

    void setPassResponseCount(Boolean passResponseCount);

    Conference getConference();

    void setConference(Conference conference);

    EventEmailMessage getEmailMessage();

    void setEmailMessage(EventEmailMessage emailMessage);

    boolean shouldCreateConclusionNotification();

    /**
     * Integration UUID
     * @return the last integration UUID (from processed headers)
     */
    String getIntegrationUUID();

    /**
     * Set Integration UUID
     * @param integrationUuid (headers from request)
     */
    void setIntegrationUUID(String integrationUuid);

    String getFlowTrace();

    void setFlowTrace(String flowTrace);

    Long getRevisionId();
    void setRevisionId(Long revisionId);

    boolean isSuppressedNotifications();
    /**
     * Takes a Boolean while the getter returns a primitive boolean, so implementations decide how
     * null maps.
     */
    void setSuppressedNotifications(Boolean noNotifications);

    long getOrgId();
}
