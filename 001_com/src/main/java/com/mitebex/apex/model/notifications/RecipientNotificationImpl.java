/*
 * Keeps the per-recipient state of one notification: delivery, attempt, escalation and response
 * flags, the recipient, and a link to the source notification that most event and content data are
 * read from. The recipient object is transient and is reloaded by id through the recipient service
 * when it is absent. Responses go into a lazily created list, and the last entry in that list
 * answers the reply getters. Parent links form a chain of recipient notifications: setParent
 * copies performance tracking down from the parent, processEscalationOccurred passes escalation
 * reports up, and parent lookups unwrap Hibernate proxies. Device content comes from the event
 * context's application message service, and email sender and preferred-language data are added
 * for email devices.
 */
package com.mitebex.apex.model.notifications;

import com.google.common.base.MoreObjects;
import com.mitebex.apex.audit.AlarmPointAuditEventType;
import com.mitebex.apex.audit.NotificationAuditEvent;
import com.mitebex.apex.component.broker.process.scriptObjects.AlarmPointScriptObjectFactory;
import com.mitebex.apex.component.broker.process.scriptObjects.NotificationScriptObject;
import com.mitebex.apex.component.communication.NotificationCommodity;
import com.mitebex.apex.model.Contribution;
import com.mitebex.apex.model.Person;
import com.mitebex.apex.model.Recipient;
import com.mitebex.apex.model.Subscription;
import com.mitebex.apex.model.TeamEscalationType;
import com.mitebex.apex.model.devices.DeviceType;
import com.mitebex.apex.model.devices.EmailDevice;
import com.mitebex.apex.model.event.Event;
import com.mitebex.apex.model.notifications.source.SourceNotification;
import com.mitebex.apex.model.scripts.Script;
import com.mitebex.apex.model.scripts.ScriptType;
import com.mitebex.foundation.interpreter.invoqscript.ScriptObject;
import com.mitebex.foundation.interpreter.invoqscript.ScriptObjectManualService;
import com.mitebex.foundation.interpreter.invoqscript.Variable;
import com.mitebex.foundation.interpreter.invoqscript.processor.DefaultScriptObject;
import com.mitebex.foundation.utility.StringUtility;
import com.quabelor.reb.client.panel.ResponseChoiceAction;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Properties;
import java.util.Set;

import org.hibernate.proxy.HibernateProxy;

/**
 * Subclasses must supply getStatus, and they may override process, which does nothing here, and
 * publish, which returns null here.
 */
public abstract class RecipientNotificationImpl extends NotificationBase implements RecipientNotification {

    private static final long serialVersionUID = 1L;
    /**
     * This field is not serialized, so getRecipient rebuilds it from recipientId; that rebuild
     * needs recipientId to be non-null whenever this field is empty.
     */
    private transient Recipient recipient;
    /**
     * setRecipient keeps this in step with recipient. getRecipientId unboxes it to a long, so a
     * null id throws NullPointerException there.
     */
    private Long recipientId;
    private SourceNotification sourceNotification;
    private boolean isDelivered;
    private boolean isActive;
    /**
     * Counts attempts and starts at zero; increaseAttemptsMade adds one through the getter and
     * setter.
     */
    private int numberOfAttemptsMade = 0;
    private boolean isAttempted;
    private boolean isEscalated;
    private boolean isAllowDuplicated;
    private int order;
    /**
     * This list is transient, so it is lost on serialization, and getNotificationResponses then
     * starts a fresh empty list. Responses are appended in arrival order, so the last element is
     * the latest reply.
     */
    private transient List<NotificationResponse> notificationResponses;
    private int escalationLevel = 0;
    /**
     * Starts as None, which processEscalationOccurred treats as no escalation.
     */
    private TeamEscalationType escalationType = TeamEscalationType.None;

    /**
     * getContentGenerator creates a default generator on its first call unless one was injected
     * through setContentGenerator.
     */
    private NotificationContentGenerator contentGenerator;

    private Date targetDate;

    private String lastResponseValue;
    private Date lastResponseReceived;
    private Contribution lastResponseContribution;
    private Date firstScheduled;
    private boolean hasPeerEscalation = false;
    private boolean hasManagerEscalation = false;
    private ResponseChoiceAction delinkReason;
    private boolean isTrackPerformance;
    private int invalidResponseCount;

    @Override
    public Contribution getLastResponseContribution() {
        return lastResponseContribution;
    }

    @Override
    public void setParent(final Notification newParent) {
        // The base class stores the parent first, and only then is the performance flag inherited.
        super.setParent(newParent);
        // Only a recipient-notification parent passes its performance-tracking flag down. Any
        // other parent type, or null, leaves the current flag as it is.
        if (newParent instanceof RecipientNotification) {
            final RecipientNotification parentRN = (RecipientNotification) newParent;

            setTrackPerformance(parentRN.isTrackPerformance());
        }
    }

    @Override
    public void setLastResponseContribution(final Contribution lastResponseContribution) {
        this.lastResponseContribution = lastResponseContribution;
    }

    @Override
    public String getLastResponseValue() {
        return lastResponseValue;
    }

    @Override
    public void setLastResponseValue(final String lastResponseValue) {
        this.lastResponseValue = lastResponseValue;
    }

    @Override
    public Date getLastResponseReceived() {
        return lastResponseReceived;
    }

    @Override
    public void setLastResponseReceived(final Date lastResponseReceived) {
        this.lastResponseReceived = lastResponseReceived;
    }

    @Override
    public NotificationContentGenerator getContentGenerator() {
        // A lazy default, so the configure methods below can call getContentGenerator without a
        // null check.
        if (contentGenerator == null) {
            contentGenerator = new NotificationContentGeneratorImpl();
        }
        return contentGenerator;
    }

    @Override
    public void setContentGenerator(final NotificationContentGenerator contentGenerator) {
        this.contentGenerator = contentGenerator;
    }

    @Override
    public SourceNotification getSourceNotification() {
        return sourceNotification;
    }

    @Override
    public void setSourceNotification(final SourceNotification sourceNotification) {
        this.sourceNotification = sourceNotification;
    }

    @Override
    public Subscription getRelatedSubscription() {
        // No null guard: this needs sourceNotification to be set, and it throws
        // NullPointerException otherwise.
        return getSourceNotification().getRelatedSubscription();
    }

    @Override
    public RecipientNotification getParentRecipientNotification() {
        final Notification parentNotification = getParent();

        // A parent is returned only if it reports itself as a recipient notification. It is
        // unwrapped from any Hibernate proxy first, so the caller gets the real entity and not the
        // proxy class.
        if (parentNotification != null && parentNotification.isRecipientNotification()) {
            return (RecipientNotification) getProxiedObject(parentNotification);
        }

        return null;
    }

    @Override
    public RecipientNotification getGrandParentRecipientNotification() {
        final RecipientNotification parentRecipientNotification = getParentRecipientNotification();

        if (parentRecipientNotification == null) {
            return null;
        }

        // Goes two levels up, and yields null if either the parent or the grandparent is missing
        // or is not a recipient notification.
        return parentRecipientNotification.getParentRecipientNotification();
    }

    @Override
    public String getParentRecipientNotificationName() {
        final RecipientNotification parentRecipientNotification = getParentRecipientNotification();

        // Returns an empty string, not null, when there is no recipient-notification parent.
        if (parentRecipientNotification == null) {
            return "";
        }

        return parentRecipientNotification.getRecipientName();
    }

    @Override
    public String getGrandParentRecipientNotificationName() {
        final RecipientNotification grandParentRecipientNotification = getGrandParentRecipientNotification();

        // Returns an empty string, not null, when either of the two levels above is missing.
        if (grandParentRecipientNotification == null) {
            return "";
        }

        return grandParentRecipientNotification.getRecipientName();
    }

    @Override
    public RecipientNotification getAncestorRecipientNotification() {

        // With no recipient-notification parent, the result is this notification itself.
        RecipientNotification result = this;
        Notification parent = NotificationBase.getImplementation(getParent());

        // Walks up the parent links, unwrapping each one through getImplementation, and stops at
        // the first parent that is not a RecipientNotification (including null). For a chain A to
        // B to C, where C's parent is something else, the result is C.
        while (parent instanceof RecipientNotification) {
            result = (RecipientNotification) parent;
            parent = NotificationBase.getImplementation(parent.getParent());
        }

        return result;
    }

    @Override
    public boolean isDelivered() {
        return isDelivered;
    }

    @Override
    public void setDelivered(final boolean isDelivered) {
        this.isDelivered = isDelivered;
    }

    @Override
    public boolean isActive() {
        return isActive;
    }

    @Override
    public void setActive(final boolean active) {
        isActive = active;
    }

    @Override
    public boolean isAttempted() {
        return isAttempted;
    }

    @Override
    public void setAttempted(final boolean isAttempted) {
        this.isAttempted = isAttempted;
    }

    @Override
    public boolean isEscalated() {
        return isEscalated;
    }

    @Override
    public void setEscalated(final boolean isEscalated) {
        this.isEscalated = isEscalated;
    }

    @Override
    public boolean isAllowDuplicated() {
        return isAllowDuplicated;
    }

    @Override
    public void setAllowDuplicated(final boolean isAllowDuplicated) {
        this.isAllowDuplicated = isAllowDuplicated;
    }

    @Override
    public int getNumberOfAttemptsMade() {
        return numberOfAttemptsMade;
    }

    public void increaseAttemptsMade() {
        // Goes through the getter and setter so that subclass overrides apply. A count of 2
        // becomes 3.
        setNumberOfAttemptsMade(getNumberOfAttemptsMade() + 1);
    }

    public void setNumberOfAttemptsMade(final int numberOfAttemptsMade) {
        this.numberOfAttemptsMade = numberOfAttemptsMade;
    }

    @Override
    public void setRecipient(final Recipient recipient) {
        // A null recipient is stored here and then throws on getId, which leaves recipientId
        // holding its old value.
        this.recipient = recipient;
        recipientId = recipient.getId();
    }

    @Override
    public Recipient getRecipient() {
        // Loads the recipient lazily by id and caches it. If the service returns null, the next
        // call tries the lookup again.
        if (recipient == null) {
            recipient = getRecipientService().getRecipientById(recipientId.longValue());
        }
        return recipient;
    }

    @Override
    public long getRecipientId() {
        return recipientId;
    }

    public void setRecipientId(final Long recipientId) {
        this.recipientId = recipientId;
    }

    @Override
    public String getRecipientName() {
        // The second getRecipient call hits the cached field, so the lookup happens at most once
        // when it succeeds.
        if (getRecipient() != null) {
            return getRecipient().getNotificationTargetName();
        }
        return "";
    }

    @Override
    public String getRecipientType() {
        if (getRecipient() != null) {
            // Uses the recipient category's formatted name. It returns an empty string when no
            // recipient can be found.
            return getRecipient().getCategory().getFormattedName();
        }
        return "";
    }

    @Override
    public Long getLastUpdateRecipientId() {
        if (getSourceNotification() != null) {
            return getSourceNotification().getLastUpdateRecipientId();
        }
        return null;
    }

    public String getLastUpdateDate(final String format) {
        // The source notification's last update date is used first. If there is no source
        // notification, or it has no such date, the creation date is used instead.
        Date dateToUse = getLastUpdateDate();

        if (dateToUse == null) {
            dateToUse = getCreationDate();
        }

        // Builds a new SimpleDateFormat on each call, since instances of that class are not
        // thread-safe to share.
        return new SimpleDateFormat(format).format(dateToUse);
    }

    @Override
    public String getFormattedLastUpdateDate() {
        // Fixed pattern: a four-digit year, then month and day separated by slashes, then 24-hour
        // hours and minutes.
        return getLastUpdateDate("yyyy/MM/dd HH:mm");
    }

    @Override
    public Date getLastUpdateDate() {
        if (getSourceNotification() != null) {
            return getSourceNotification().getLastUpdateDate();
        }
        return null;
    }

    @Override
    public NotificationCommodity getGenericContent() {
        if (getSourceNotification() != null) {
            return getSourceNotification().getGenericContent();
        }
        return null;
    }

    @Override
    public long getEventId() {
        if (getSourceNotification() != null) {
            return getSourceNotification().getEventId();
        }
        // Returns 0 in place of an id when there is no source notification.
        return 0l;
    }

    @Override
    public String getEventDomainName() {
        // No null guard: this needs a source notification.
        return getSourceNotification().getEventDomainName();
    }

    @Override
    public abstract String getStatus();

    @Override
    public int compareTo(final Notification o) {
        // The base comparison decides the order first, and the recipient name only breaks ties.
        int comparison = super.compareTo(o);

        if (comparison == 0) {
            // The argument's name is compared to this one's, which reverses the order. With this
            // named "Bob" and o named "Amy", "Amy".compareTo("Bob") is negative, so this sorts
            // first and names run in descending order. The cast needs o to be a
            // RecipientNotificationImpl whenever the base comparison returns 0.
            comparison = ((RecipientNotificationImpl) o).getRecipientName().compareTo(getRecipientName());
        }

        return comparison;
    }

    @Override
    public int getOrder() {
        return order;
    }

    @Override
    public void setOrder(final int order) {
        this.order = order;
    }

    @Override
    public List<NotificationResponse> getNotificationResponses() {
        if (notificationResponses == null) {
            notificationResponses = new ArrayList<NotificationResponse>();
        }
        return notificationResponses;
    }

    public void setNotificationResponses(final List<NotificationResponse> notificationResponses) {
        this.notificationResponses = notificationResponses;
    }

    @Override
    public void addNotificationResponse(final String response, final Date responseTime, final DeviceType deviceType,
            final Contribution contribution) {
        // Appends to the end, which keeps the newest response last for getReply, getReplyTime and
        // getReplyDeviceType.
        getNotificationResponses().add(new NotificationResponseImpl(response, responseTime, deviceType, contribution));
    }

    @Override
    public String getReply() {
        // An empty list gives null, not an exception.
        if (getNotificationResponses().isEmpty()) {
            return null;
        }
        return getNotificationResponses().get(getNotificationResponses().size() - 1).getResponse();
    }

    @Override
    public Date getReplyTime() {
        if (getNotificationResponses().isEmpty()) {
            return null;
        }
        return getNotificationResponses().get(getNotificationResponses().size() - 1).getResponseTime();
    }

    @Override
    public DeviceType getReplyDeviceType() {
        if (getNotificationResponses().isEmpty()) {
            return null;
        }
        return getNotificationResponses().get(getNotificationResponses().size() - 1).getDeviceType();
    }

    @Override
    public NotificationCommodity getContent(final DeviceType type) {
        // Looks in three places in turn: this notification's own device content for the type, then
        // the source notification's device content for that type, then the source's generic
        // content. The last two steps need a source notification.
        NotificationCommodity content = (NotificationCommodity) getDeviceContent().get(type);
        if (content == null) {
            content = (NotificationCommodity) getSourceNotification().getDeviceContent().get(type);
        }
        if (content == null) {
            content = getSourceNotification().getGenericContent();
        }
        return content;
    }

    @Override
    public NotificationCommodity getBrowserContent() {
        final NotificationCommodity content = getContent(DeviceType.BROWSER);
        // A null result falls back to getGenericContent, which returns null when there is no
        // source notification.
        if (content == null) {
            return getGenericContent();
        }
        return content;
    }

    @Override
    public String getBrowserMessage() {
        // Returns the browser body, or an empty string when there is no browser content.
        if (getBrowserContent() != null) {
            return getBrowserContent().getBody();
        }
        return "";
    }

    @Override
    public void process(final NotificationEvent event) {
        // Default does nothing, should be overridden
    }

    @Override
    public Set<Notification> publish(final NotificationEvent event) {
        // Returns null rather than an empty set, so callers of the base behaviour must handle
        // null.
        return null;
    }

    @Override
    public int getEscalationLevel() {
        return escalationLevel;
    }

    @Override
    public void setEscalationLevel(final int escalationLevel) {
        this.escalationLevel = escalationLevel;
    }

    protected void configureScriptsForContentGeneration(final SourceNotification sourceNotification,
            final DeviceType deviceType) {

        // Set presentation script, if any, for notification content generation
        final Script presentationScript = sourceNotification.retrievePresentationScript(deviceType);
        getContentGenerator().setPresentationScript(presentationScript);

        // Add event subscriptions scripts for deployed, notification content generation
        // Ignore process scripts or presentation script if one exists
        for (final Script script : sourceNotification.getEventScripts()) {
            // An event script is added as a sub-script only if it is not a PROCESS script and its
            // id differs from the presentation script's id, so the presentation script is not
            // added a second time.
            if (!(script.getType() == ScriptType.PROCESS) && (script.getId() != presentationScript.getId())) {
                getContentGenerator().addSubScript(script);
            }
        }
    }

    protected ScriptObject configureDefaultSOForContentGeneration(final Properties globalConstants) {
        // Create and add default script object
        final DefaultScriptObject defaultScriptObject = new DefaultScriptObject();
        // The only setup on the default script object is the global constants passed in.
        defaultScriptObject.setGlobalConstants(globalConstants);

        return defaultScriptObject;
    }

    protected ScriptObject configureContentSOForContentGeneration(final String deviceType,
            final String recipientTarget, final String notificationKey,
            final AlarmPointScriptObjectFactory objectFactory) {

        // The factory supplies the content script object, and the three string variables below are
        // then seeded on it: the device classification, the recipient target and the notification
        // key.
        final ScriptObject contentScriptObject = objectFactory.createContentScriptObject();

        // Add standard content script object variables
        contentScriptObject.createStrVariable(NotificationVariable.DEVICECLASSIFICATION.toString(), deviceType);
        contentScriptObject.createStrVariable(NotificationVariable.RECIPIENT_TARGET.toString(), recipientTarget);
        contentScriptObject.createStrVariable(NotificationVariable.NOTIFICATION_KEY.toString(), notificationKey);

        return contentScriptObject;
    }

    protected ScriptObject configureNotificationSOForContentGeneration(final String objectKey,
            final ScriptObjectManualService objectService) {

        // A null key gives a null script object, and the service is not consulted.
        if (objectKey != null) {
            return objectService.getScriptObject(objectKey);
        }
        return null;
    }

    @Override
    public NotificationCommodity generateDeviceContent(final NotificationEventContext context,
            final Recipient recipient, final DeviceType deviceType) {

        // Starts as an empty commodity, so an unsupported event still returns a non-null value
        // that the email block below can add to.
        NotificationCommodity deviceContent = new NotificationCommodity();

        // Only application-message events get composed content. Any other event logs a warning and
        // keeps the empty commodity.
        if (getEvent().isApplicationMessage()) {
            logDebug(com.mitebex.apex.model.notifications.device.LogMessages.REB_COMPOSITION_BEGIN);
            // The service result replaces the default. A null result skips the email additions and
            // is returned as null.
            deviceContent = context.getApplicationMessageService().handleApplicationMessage(recipient, getEvent(),
                    deviceType, this);
            logDebug(com.mitebex.apex.model.notifications.device.LogMessages.REB_COMPOSITION_END);
        }
        else {
            getLogger().warn("Event domain " + getEventDomainName() + " is not supported; skip event: "
                    + getEvent().getId());
        }

        if (deviceContent != null && deviceType == DeviceType.EMAIL) {
            // The sender display name comes from the organisation's setting for the event's
            // company. A non-empty "xm_emailSenderOverride" value in the event data replaces it.
            String sender = context.getOrganizationService().getEmailSenderDisplayName(getEvent().getCompanyId());

            final String senderOverride = getEvent().getEventCommodity().getStringValue(
                    "xm_emailSenderOverride");
            if (!StringUtility.isEmptyString(senderOverride)) {
                sender = senderOverride;
            }

            deviceContent.addData(NotificationVariable.EMAIL_SENDER_DISPLAY_NAME.toString(), sender);

            // For email, the recipient argument must be an EmailDevice with an owner. The cast
            // throws ClassCastException otherwise.
            final EmailDevice emailDevice = (EmailDevice) recipient;
            final Person owner = emailDevice.getOwner();
            // The language code is added only when the owner has a preferred language, so that key
            // is absent otherwise.
            if (owner.hasPreferredLanguage()) {
                deviceContent.addData(NotificationVariable.EMAIL_PREFERRED_LANGUAGE_CODE.toString(),
                        owner.getPreferredLanguageCode());
            }
        }

        // Return the device content
        return deviceContent;

    }

    protected boolean validateDeviceContent(final ScriptObject contentScriptObject) {
        // Get recipient target for device
        final String targetName = this.getRecipient().getNotificationTargetName();
        // Validate existence of message content
        if (!contentScriptObject.variableExists(NotificationVariable.MESSAGE.toString())) {
            this.logWarn(com.mitebex.apex.model.notifications.device.LogMessages.NO_MESSAGE_SCRIPT_VARIABLE,
                    this.getId(), targetName);
            getAuditService().saveOrUpdateAuditEvent(
                    NotificationAuditEvent.createEvent(this, AlarmPointAuditEventType.DEVICE_MISSING_MESSAGE,
                            targetName));
            return false;
        }

        final Variable messageVariable = contentScriptObject.getVariable(NotificationVariable.MESSAGE.toString());
        // Only the first value of the MESSAGE variable is checked. An empty variable, or a null
        // first value, returns false with no log or audit.
        if (!messageVariable.isEmpty() && messageVariable.get(0) != null) {
            final String message = messageVariable.get(0).toString();
            // Non-empty text is logged at info level and accepted. Empty text is logged, audited
            // as DEVICE_MISSING_MESSAGE and rejected.
            if (message.length() > 0) {
                this.logInfo(com.mitebex.apex.model.notifications.device.LogMessages.NOTIFICATION_CONTENT,
                        targetName, message);
            }
            else {
                this.logWarn(com.mitebex.apex.model.notifications.device.LogMessages.NOTIFICATION_NULL_CONTENT,
                        targetName);
                getAuditService().saveOrUpdateAuditEvent(
                        NotificationAuditEvent.createEvent(this, AlarmPointAuditEventType.DEVICE_MISSING_MESSAGE,
                                targetName));
                return false;
            }
        }
        else {
            return false;
        }
        return true;
    }

    @Override
    public List<String> getActions() {
        final NotificationCommodity content = this.getBrowserContent();

        // Reads the "choices" string list from the browser content, or returns a new empty list
        // when there is no browser content.
        return (content != null) ? content.getStringListValue("choices") : new ArrayList<String>();
    }

    @Override
    public long getRootNotificationId() {
        // Reads the field directly with no null check, so it needs a source notification.
        return sourceNotification.getId();
    }

    @Override
    public String getRootNotificationState() {
        return sourceNotification.getState().getFormattedName();
    }

    @Override
    public Date getTargetDate() {
        return targetDate;
    }

    @Override
    public void setTargetDate(final Date targetDate) {
        this.targetDate = targetDate;
    }

    @Override
    public TeamEscalationType getEscalationType() {
        return escalationType;
    }

    @Override
    public void setEscalationType(final TeamEscalationType escalationType) {
        this.escalationType = escalationType;
    }

    @Override
    public boolean isTrackPerformance() {
        return isTrackPerformance;
    }

    @Override
    public void setTrackPerformance(final boolean isTrackPerformance) {
        this.isTrackPerformance = isTrackPerformance;
    }

    @Override
    public Date getFirstScheduled() {
        return firstScheduled;
    }

    @Override
    public void setFirstScheduled(final Date firstScheduled) {
        this.firstScheduled = firstScheduled;
    }

    @Override
    public boolean isHasPeerEscalation() {
        return hasPeerEscalation;
    }

    @Override
    public void setHasPeerEscalation(final boolean hasPeerEscalation) {
        this.hasPeerEscalation = hasPeerEscalation;
    }

    @Override
    public boolean isHasManagerEscalation() {
        return hasManagerEscalation;
    }

    @Override
    public void setHasManagerEscalation(final boolean hasManagerEscalation) {
        this.hasManagerEscalation = hasManagerEscalation;
    }

    @Override
    public void processEscalationOccurred(final TeamEscalationType type) {
        // Only GROUP, PERSON and TEAM notifications record the escalation themselves. Any other
        // category skips straight to passing the report up to its parent.
        if (getCategory() == NotificationCategory.GROUP || getCategory() == NotificationCategory.PERSON
                || getCategory() == NotificationCategory.TEAM) {

            // This return leaves the whole method. For these categories, a None type or a
            // terminated notification also stops the report from reaching the parent.
            if (type == TeamEscalationType.None || isTerminated()) {
                return;
            }

            NotificationAuditEvent escalationAudit;
            // Each call sets the matching flag and writes a new audit event, so a repeated report
            // gives a repeated audit entry while the flag stays true.
            if (type == TeamEscalationType.Management) {
                setHasManagerEscalation(true);

                escalationAudit = NotificationAuditEvent.createEvent(this,
                        AlarmPointAuditEventType.NOTIFICATION_MANAGEMENT_ESCALATION);
                getAuditService().saveOrUpdateAuditEvent(escalationAudit);
            }
            else if (type == TeamEscalationType.Peer) {
                setHasPeerEscalation(true);

                escalationAudit = NotificationAuditEvent.createEvent(this,
                        AlarmPointAuditEventType.NOTIFICATION_PEER_ESCALATION);
                getAuditService().saveOrUpdateAuditEvent(escalationAudit);
            }

        }

        // The parent is unwrapped and given the same type, so a device's report rises to its
        // person and then to its team, and each level applies its own category check.
        final Notification parent = getParent();
        if (parent != null && parent.isRecipientNotification()) {
            final Notification parentImplementation = NotificationBase.getImplementation(parent);
            ((RecipientNotification) parentImplementation).processEscalationOccurred(type);
        }
    }

    /**
     * The purpose of this method is to check if the object passed in is an instance of a HibernateProxy.
     * If the object is an instance of a HibernateProxy, the original implementation of the object is returned.
     *
     * @param obj the object to be checked
     * @return A Non-proxied implementation of the object or the object passed in itself if it is not a Hibernate
     *         Proxy Object
     */
    @SuppressWarnings("unchecked")
    private <T> T getProxiedObject(final T obj) {
        // Hibernate's getImplementation returns the underlying entity and loads it first if it has
        // not been loaded yet.
        if (obj instanceof HibernateProxy) {
            final T t = (T) ((HibernateProxy) obj).getHibernateLazyInitializer().getImplementation();
            return t;
        } else {
            return obj;
        }
    }

    @Override
    public int getInvalidResponseCount() {
        return invalidResponseCount;
    }

    @Override
    public void setInvalidResponseCount(final int invalidResponseCount) {
        this.invalidResponseCount = invalidResponseCount;
    }

    /**
     * Sets the {@link NotificationScriptObject}'s current team notification and current person notification id
     * if the current {@link RecipientNotification} is a person notification within a team notification, or a
     * device notification of such a person notification; otherwise the {@link NotificationScriptObject} is left
     * unchanged.
     *
     * @param notificationScriptObject the {@link NotificationScriptObject} to set up
     * @param context {@link NotificationEventContext} containing services to use in the method.
     */
    private void setTeamPersonNotificationIfApplicable(final NotificationScriptObject notificationScriptObject,
                                                       final NotificationEventContext context) {
        // Each category and null check guards the next getParent dereference. Any other shape of
        // parent chain leaves the script object unchanged.
        if (getCategory().equals(NotificationCategory.PERSON) && getParent() != null
                && getParent().getCategory().equals(NotificationCategory.TEAM)) {
            notificationScriptObject
                    .setCurrentTeamNotification(context.getNotificationService().castToTeamNotification(getParent()));
            notificationScriptObject.setCurrentPersonNotificationId(getId());
        } else if (getCategory().equals(NotificationCategory.DEVICE) && getParent() != null
                && getParent().getCategory().equals(NotificationCategory.PERSON)
                && getParent().getParent() != null && getParent().getParent()
                    .getCategory().equals(NotificationCategory.TEAM)) {
            notificationScriptObject
                    .setCurrentTeamNotification(context.getNotificationService()
                                                        .castToTeamNotification(
                                                                getParent().getParent()));
            // For a device, the person id is the parent's id and the team is the grandparent.
            notificationScriptObject.setCurrentPersonNotificationId(getParent().getId());
        }
    }

    @Override
    public Contribution determineResponseContribution(final NotificationEventContext context, final String response) {
        Contribution contribution = null;
        final Event event = getEvent();

        // An application-message event takes its contribution from the presentation service, and
        // only if the event has a presentation id; otherwise the result is null. Any other event
        // asks its domain.
        if (event.isApplicationMessage()) {
            if (event.getPresentationId() != null) {
                contribution = context.getPresentationService().getContributionForResponse(event, response);
            }
        }
        else {
            contribution =
                    event.getDomain().getContributionForResponse(response);
        }

        return contribution;
    }

    /**
     * Build a generic description. Used in logs and other describes.
     *
     * @return The (min) derived description.
     */
    @Override
    public String buildDescriptionString() {
        // getRootNotificationId reads sourceNotification directly, so building this description
        // needs a source notification.
        return super.buildDescriptionString()
                + " sourceNotificationId=" + this.getRootNotificationId()
                + " recipientId=" + this.getRecipientId()
                + " notificationRecipientId=" + this.getRecipientId();
    }

    @Override
    public ResponseChoiceAction getDelinkReason() {
        return delinkReason;
    }

    public void setDelinkReason(final ResponseChoiceAction delinkReason) {
        this.delinkReason = delinkReason;
    }

    @Override
    public String toString() {
        // Reads the fields directly and not through the getters, so toString does not trigger the
        // recipient lookup or create the lazy list or generator; those fields may print as null.
        return MoreObjects.toStringHelper(this)
                .add("recipient", recipient)
                .add("recipientId", recipientId)
                .add("sourceNotification", sourceNotification)
                .add("isDelivered", isDelivered)
                .add("isActive", isActive)
                .add("numberOfAttemptsMade", numberOfAttemptsMade)
                .add("isAttempted", isAttempted)
                .add("isEscalated", isEscalated)
                .add("isAllowDuplicated", isAllowDuplicated)
                .add("order", order)
                .add("notificationResponses", notificationResponses)
                .add("escalationLevel", escalationLevel)
                .add("escalationType", escalationType)
                .add("contentGenerator", contentGenerator)
                .add("targetDate", targetDate)
                .add("lastResponseValue", lastResponseValue)
                .add("lastResponseReceived", lastResponseReceived)
                .add("lastResponseContribution", lastResponseContribution)
                .add("firstScheduled", firstScheduled)
                .add("hasPeerEscalation", hasPeerEscalation)
                .add("hasManagerEscalation", hasManagerEscalation)
                .add("isTrackPerformance", isTrackPerformance)
                .add("invalidResponseCount", invalidResponseCount)
                .toString();
    }
}
