/*
 * Holds a notification request raised for an event and turns it into notifications for each
 * recipient. Each incoming NotificationEvent goes to process, which hands the event to the
 * matching handler of the current SourceNotificationState object. publish sorts the recipient set
 * by notifiable status and audits each recipient it drops. It then either passes the remaining
 * recipients to the resolution service for application messages, or builds group, team, person or
 * device notifications through the context's notification factory. The other members hold delivery
 * options, scripts, priority, polling and lifecycle flags, with a lock manager and a script-object
 * cache kept in transient fields.
 */
package com.mitebex.apex.model.notifications.source;

import com.mitebex.apex.audit.AlarmPointAuditEventType;
import com.mitebex.apex.audit.NotificationAuditEvent;
import com.mitebex.apex.component.communication.NotificationCommodity;
import com.mitebex.apex.exceptions.AlarmPointInvalidDataException;
import com.mitebex.apex.exceptions.AlarmPointInvalidStateException;
import com.mitebex.apex.model.Device;
import com.mitebex.apex.model.Person;
import com.mitebex.apex.model.Recipient;
import com.mitebex.apex.model.RecipientCategory;
import com.mitebex.apex.model.Subscription;
import com.mitebex.apex.model.devices.DeviceType;
import com.mitebex.apex.model.event.Event;
import com.mitebex.apex.model.notifications.Notification;
import com.mitebex.apex.model.notifications.NotificationBase;
import com.mitebex.apex.model.notifications.NotificationCategory;
import com.mitebex.apex.model.notifications.NotificationEvent;
import com.mitebex.apex.model.notifications.NotificationEventContext;
import com.mitebex.apex.model.notifications.NotificationPriority;
import com.mitebex.apex.model.notifications.RecipientNotification;
import com.mitebex.apex.model.notifications.group.GroupNotification;
import com.mitebex.apex.model.notifications.person.PersonNotification;
import com.mitebex.apex.model.notifications.team.TeamNotification;
import com.mitebex.apex.model.scripts.Script;
import com.mitebex.apex.model.time.CoverageTimeframe;
import com.mitebex.apex.model.time.Group;
import com.mitebex.apex.services.node.NotificationService;
import com.mitebex.apex.services.view.AuditService;
import com.mitebex.foundation.interpreter.invoqscript.ScriptInterpreterFactory;
import com.mitebex.foundation.interpreter.invoqscript.ScriptObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.hibernate.proxy.HibernateProxy;
import org.hibernate.proxy.LazyInitializer;
import org.springframework.beans.factory.annotation.Configurable;

/**
 * Configurable lets Spring inject dependencies into instances created with new, using the bean
 * definition named sourceNotification.
 */
@Configurable(value = "sourceNotification")
public class SourceNotificationImpl extends NotificationBase implements SourceNotification
{
    private static final long   serialVersionUID = 1L;

    /**
     * Used by retrievePresentationScript only when the per-device-type map below is empty.
     */
    private Script              presentationScript;
    /**
     * When this map has entries, retrievePresentationScript looks up the device type here and does
     * not fall back to presentationScript.
     */
    private Map<DeviceType, Script> deviceTypePresentationScript;
    private Script              responseScript;
    /**
     * Lifecycle state object; process passes each event to it, and the constructor starts it at
     * CREATED.
     */
    private SourceNotificationState           state;
    /**
     * May be null; getRecipients and addRecipient handle that case.
     */
    private Set<Recipient>      recipients;
    private boolean             timeframeOverride;
    private boolean             ignoreDeviceDelays;
    private boolean             emergencyDeviceUsage;
    private Set<String>         deviceFilters;
    private String              escalationOverride;
    /**
     * allowDuplicate is read through both isAllowDuplicated and getAllowDuplicate; a group
     * notification allows duplicates when either this flag or the recipient's flag is set.
     */
    private boolean             allowDuplicateOverride;
    private boolean             allowDuplicate;

    private Long                lastUpdateRecipientId;
    private Date                lastUpdateDate;

    /**
     * Recipient names collected by link; the set is created on first access.
     */
    private Set<String>         targetedRecipients;

    private Subscription        relatedSubscription;

    /**
     * Separate from the state: link refuses to run once this flag is true, while isActiveState
     * looks only at the state.
     */
    private boolean             active                   = false;
    private boolean             handleDeliveryEvents     = false;

    /**
     * Read and written only through synchronized accessors, which use the same monitor as process.
     */
    private int                 currentOrder             = 0;

    /**
     * Starts at MEDIUM; canProcessWithCurrentPriority compares thresholds against it.
     */
    private NotificationPriority priority                 = NotificationPriority.MEDIUM;

    private int                 pollInterval             = 0;
    private int                 pollPeriod               = 0;

    private Date                notificationEndDate;
    private String              scriptObjectKey;

    /**
     * Cache filled by the first retrieveAssociatedScriptObjects call; being transient, Java
     * serialization skips it and it is reloaded on the next call.
     */
    private transient Set<ScriptObject> associatedScriptObjects;

    /**
     * Transient and set from outside; process needs it when a DELINKED event arrives, because it
     * removes this notification's locks.
     */
    private transient NotificationLockManager lockManager;

    private boolean             emergencyDeviceUsageOverride;

    private boolean             allowOutOfCoverageNotifications;

    private boolean             deviceFilteredOutByScript;

    private Set<String>         validatedDeviceNames;

    @Override
    public Long getLastUpdateRecipientId() {
        return lastUpdateRecipientId;
    }

    @Override
    public void setLastUpdateRecipientId(Long recipientId) {
        this.lastUpdateRecipientId = recipientId;
    }

    @Override
    public Date getLastUpdateDate() {
        return lastUpdateDate;
    }

    @Override
    public void setLastUpdateDate(Date lastUpdateDate) {
        this.lastUpdateDate = lastUpdateDate;
    }

    @Override
    public Set<String> getDeviceFilters() {
        // The set is created and stored on first access, so callers can add filters to the
        // returned set and the changes persist.
        if (this.deviceFilters == null) {
            this.deviceFilters = new HashSet<String>();
        }
        return deviceFilters;
    }

    @Override
    public void setDeviceFilters(Set<String> deviceFilters) {
        this.deviceFilters = deviceFilters;
    }

    @Override
    public boolean isEmergencyDeviceUsage() {
        return emergencyDeviceUsage;
    }

    @Override
    public void setEmergencyDeviceUsage(boolean emergencyDeviceUsage) {
        this.emergencyDeviceUsage = emergencyDeviceUsage;
    }

    @Override
    public String getEscalationOverride() {
        return escalationOverride;
    }

    @Override
    public boolean isAllowDuplicateOverride() {
        return allowDuplicateOverride;
    }

    @Override
    public void setAllowDuplicateOverride(boolean allowDuplicateOverride) {
        this.allowDuplicateOverride = allowDuplicateOverride;
    }

    @Override
    public void setAllowDuplicate(boolean allowDuplicate) {
        this.allowDuplicate = allowDuplicate;
    }

    /**
     * Same field as getAllowDuplicate; the two accessor names return identical values.
     */
    @Override
    public boolean isAllowDuplicated() {
        return this.allowDuplicate;
    }

    @Override
    public boolean getAllowDuplicate() {
        return allowDuplicate;
    }

    @Override
    public void setEscalationOverride(String escalationOverride) {
        this.escalationOverride = escalationOverride;
    }

    @Override
    public boolean isIgnoreDeviceDelays() {
        return ignoreDeviceDelays;
    }

    @Override
    public void setIgnoreDeviceDelays(boolean ignoreDeviceDelays) {
        this.ignoreDeviceDelays = ignoreDeviceDelays;
    }

    @Override
    public boolean isTimeframeOverride() {
        return timeframeOverride;
    }

    @Override
    public void setTimeframeOverride(boolean timeframeOverride) {
        this.timeframeOverride = timeframeOverride;
    }

    @Override
    public String getEventDomainName() {
        // Returns an empty string rather than null when no event is attached.
        if (getEvent() == null) {
            return "";
        }
        return getEvent().getDomainName();
    }

    /**
     * Starts in state CREATED with category SOURCE; the end date is now plus 604,800,000 ms, that
     * is 7 × 24 × 3,600,000 ms.
     */
    public SourceNotificationImpl() {
        setState(SourceNotificationState.CREATED);
        this.setCategory(NotificationCategory.SOURCE);
        Date now = new Date();
        // ends one week after creation
        this.setNotificationEndDate(new Date(now.getTime() + 604800000L));
    }

    @Override
    public void setRecipients(Set<Recipient> recipients) {
        this.recipients = recipients;
    }

    @Override
    public Set<Recipient> getRecipients() {
        // When the field is null, this returns a new empty set without storing it, so anything
        // added to that set is lost; use addRecipient or setRecipients instead.
        return recipients == null ? new HashSet<Recipient>() : recipients;
    }

    @Override
    public boolean addRecipient(Recipient recipient) {
        if (recipients == null) {
            recipients = new HashSet<Recipient>();
        }
        // Creates and stores the set if needed; returns false when an equal recipient is already
        // present.
        return recipients.add(recipient);
    }

    @Override
    public void setState(SourceNotificationState state) {
        this.state = state;
    }

    @Override
    public SourceNotificationState getState() {
        return state;
    }

    @Override
    public synchronized void process(NotificationEvent nevent) {
        logDebug(LogMessages.PROCESS_EVENT, getId(), getState(), nevent.getStatus());
        // The lock manager is read up front but is used only in the DELINKED branch.
        NotificationLockManager lm = getLockManager();

        // Each status goes to the state object's matching handler; a status with no case goes to
        // processDefault.
        switch (nevent.getStatus()) {
        case PUBLISH:
            getState().processPublish(this, nevent);
            break;
        case RECEIVED_RESPONSE:
            getState().processReceivedResponse(this, nevent);
            break;
        case SUCCESSFUL_DELIVERY:
            getState().processSuccessfulDelivery(this, nevent);
            break;
        case DELIVERY_FAILURE:
            getState().processDeliveryFailure(this, nevent);
            break;
        case PROVIDER_DELIVERED:
            getState().processProviderDelivered(this, nevent);
            break;
        case DEVICE_ATTEMPT_FAILURE:
            getState().processDeviceAttemptFailure(this, nevent);
            break;
        case DEVICE_DELIVERED:
            getState().processDeviceDelivered(this, nevent);
            break;
        case DEVICE_READ:
            getState().processDeviceRead(this, nevent);
            break;
        // Completion is handled first, and only then are the locks held under this notification's
        // id released.
        case DELINKED:
            getState().processCompleted(this, nevent);
            lm.removeLocks(getId());
            break;
        case REQUEUE:
            getState().processRequeue(this,nevent);
            break;
        default:
            getState().processDefault(this, nevent);
            break;
        }
        logDebug(LogMessages.PROCESS_EVENT_COMPLETE);
    }

    @Override
    public Set<Notification> publish(NotificationEvent event) {
        logDebug(LogMessages.PUBLISH);
        // An immutable empty set; it is returned unchanged for application messages and when no
        // recipient survives filtering.
        Set<Notification> notifications = Collections.emptySet();
        List<Recipient> filteredRecipients = getFilteredRecipients();

        if (!filteredRecipients.isEmpty()) {
            // Application messages are handed to the resolution service with the filtered list, so
            // no notification objects are returned here.
            if (getEvent().isApplicationMessage()) {
                event.getContext().getResolutionServiceNotifier().deliverToResolutionService(event, this, filteredRecipients);
            } else {
                notifications = createNotifications(event, filteredRecipients);
            }
        } else if (isDirect()) {
            NotificationAuditEvent auditEvent = NotificationAuditEvent.createEvent(this, AlarmPointAuditEventType.NOTIFICATION_NO_RECIPIENT);

            event.getContext().getAuditService().saveOrUpdateAuditEvent(auditEvent);
        }
        logDebug(LogMessages.PUBLISH_COMPLETE);
        return notifications;
    }

    @Override
    public List<Recipient> getFilteredRecipients() {
        // Builds a new list on every call, and writes audit events again on every call for each
        // excluded recipient.
        List<Recipient> filteredRecipients = new ArrayList<Recipient>();
        for (Recipient r : getRecipients()) {
            // A status without a case here is neither kept nor audited.
            switch (r.getNotifiableStatus()) {
            case NOTIFIABLE:
                // For application messages a team recipient is not kept; the audit message and
                // warning use target and subtarget joined by a pipe, so target Ops with subtarget
                // Night gives "Ops|Night".
                if (getEvent().isApplicationMessage() && r.isTeam()) {
                    String targetName = r.getTargetName() + "|" + r.getSubTargetName();
                    NotificationAuditEvent auditEvent = NotificationAuditEvent.createEvent(this, AlarmPointAuditEventType.RECIPIENT_NOT_FOUND);
                    auditEvent.setAuditMessage(targetName);
                    getAuditService().saveOrUpdateAuditEvent(auditEvent);
                    logWarn(LogMessages.RECIPIENT_NOT_FOUND, targetName);
                }
                else {
                    filteredRecipients.add(r);
                }
                break;
            // Each inactive or incomplete recipient produces one audit event carrying its
            // recipient id and is left out of the result.
            case INACTIVE_ORGANIZATION:
                NotificationAuditEvent e = NotificationAuditEvent.createEvent(this, AlarmPointAuditEventType.SOURCE_NOTIFICATION_COMPANY_INACTIVE);
                e.setRecipientId(r.getId());
                getAuditService().saveOrUpdateAuditEvent(e);
                break;
            case INACTIVE_RECIPIENT:
                e = NotificationAuditEvent.createEvent(this, AlarmPointAuditEventType.SOURCE_NOTIFICATION_RECIPIENT_INACTIVE);
                e.setRecipientId(r.getId());
                getAuditService().saveOrUpdateAuditEvent(e);
                break;
            case INACTIVE_SITE:
                e = NotificationAuditEvent.createEvent(this, AlarmPointAuditEventType.INACTIVE_SITE);
                e.setRecipientId(r.getId());
                getAuditService().saveOrUpdateAuditEvent(e);
                break;
            case EMPTY_CHILDREN:
                e = NotificationAuditEvent.createEvent(this, AlarmPointAuditEventType.SOURCE_NOTIFICATION_RECIPIENT_INCOMPLETE);
                e.setRecipientId(r.getId());
                getAuditService().saveOrUpdateAuditEvent(e);
                break;
            }
        }
        return filteredRecipients;
    }

    private Set<Notification> createNotifications(NotificationEvent ev, List<Recipient> recipients) {
        AuditService auditService = getAuditService();
        Set<Notification> notifications = new HashSet<Notification>();

        // One audit line is written per call, before any notification is built.
        auditService.logAudit("Creating Notification(s). " + buildDescriptionString());

        // An exception from notifyRecipients stops the loop and propagates, so the partly filled
        // set is never returned.
        recipients.forEach(r -> notifyRecipients(ev, notifications, r));

        return notifications;
    }

    private void notifyRecipients(NotificationEvent ev, Set<Notification> notifications, Recipient recipient) {
        RecipientCategory category = recipient.getCategory();

        RecipientNotification notification = null;
        // TEAM and DYNAMIC_TEAM are built the same way with no coverage timeframe;
        // WEB_SERVICE_USER is audited and skipped; any other category throws
        // AlarmPointInvalidDataException.
        if (category == RecipientCategory.GROUP) {
            notification = createGroupNotification(ev, recipient);
        }
        else if (category == RecipientCategory.TEAM) {
            notification = createTeamNotification(ev, recipient, null);
        }
        else if (category == RecipientCategory.DYNAMIC_TEAM) {
            notification = createTeamNotification(ev, recipient, null);
        }
        else if (category == RecipientCategory.PERSON) {
            notification = createPersonNotification(ev, recipient);
        }
        else if (category == RecipientCategory.DEVICE) {
            notification = createDeviceNotification(ev, recipient);
        }
        else if (category == RecipientCategory.WEB_SERVICE_USER) {
            logWarn(LogMessages.INVALID_WEB_SERVICE_TYPE, recipient.getDisplayName(), recipient.getId());
            AlarmPointAuditEventType apAuditEventType = AlarmPointAuditEventType.SOURCE_NOTIFICATION_RECIPIENT_INVALID_TYPE;
            // This audit event also records whether this notification is an initiation or
            // conclusion.
            NotificationAuditEvent auditEvent = NotificationAuditEvent.createEvent(this, apAuditEventType, isInitiationOrConclusion());
            auditEvent.setRecipientId(recipient.getId());
            getAuditService().saveOrUpdateAuditEvent(auditEvent);
        }
        else
            throw new AlarmPointInvalidDataException(logString(LogMessages.INVALID_TYPE, recipient.getDisplayName(), recipient.getId()));

        // Performance is tracked only when the event has a positive contribution and no related
        // subscription; otherwise the flag is set to false explicitly.
        if (notification != null) {
            if (containsPositiveContribution(ev.getContext()) && getRelatedSubscription() == null) {
                notification.setTrackPerformance(true);
            }
            else {
                logDebug(LogMessages.NOTIFICATION_EXCLUDED_FROM_PERFORMANCE, notification.getId());
                notification.setTrackPerformance(false);
            }
            notifications.add(notification);
            logDebug(LogMessages.CREATED_NOTIFICATION, notification.getId());
        }
    }

    private GroupNotification createGroupNotification(NotificationEvent event, Recipient recipient) {
        Group group;
        // A Hibernate lazy proxy is a generated subclass of the mapped type and would fail the
        // cast to Group, so the real implementation is taken from its initializer.
        if (recipient instanceof HibernateProxy) {
            LazyInitializer initializer = ((HibernateProxy)recipient).getHibernateLazyInitializer();
            group = (Group) initializer.getImplementation();
        }
        else {
            group = (Group) recipient;
        }
        NotificationEventContext context = event.getContext();
        // The factory still receives the original recipient reference; the unwrapped group is used
        // only to read its emergency-device setting.
        return context.getNotificationFactory().createGroupNotification(recipient, this, this, false, recipient.isAllowedDuplicates() || isAllowDuplicated(), group.isUseEmergencyDevice());
    }

    private TeamNotification createTeamNotification(NotificationEvent event, Recipient recipient, CoverageTimeframe timeframe) {
        NotificationEventContext context = event.getContext();
        // notifyRecipients always passes a null timeframe.
        return context.getNotificationFactory().createTeamNotification(recipient, this, this, timeframe, false, true, false);
    }

    private PersonNotification createPersonNotification(NotificationEvent event, Recipient recipient) {
        return event.getContext().getNotificationFactory().createPersonNotification(recipient, this, this, null, false, false, false);
    }

    private PersonNotification createDeviceNotification(NotificationEvent event, Recipient recipient) {
        // A device recipient becomes a person notification addressed to the device's owner, with
        // the device passed as the specific target.
        Device device = (Device) recipient;
        Person deviceOwner = device.getOwner();

        return event.getContext().getNotificationFactory().createPersonNotification(deviceOwner, this, this, device, false, false, false);
    }

    @Override
    public Subscription getRelatedSubscription() {
        return relatedSubscription;
    }

    @Override
    public void setRelatedSubscription(Subscription relatedSubscription) {
        this.relatedSubscription = relatedSubscription;
    }

    @Override
    public boolean isActive() {
        return active;
    }

    @Override
    public void setActive(boolean active) {
        this.active = active;
    }

    @Override
    public Script getPresentationScript() {
        return presentationScript;
    }

    @Override
    public void setPresentationScript(Script presentationScript) {
        this.presentationScript = presentationScript;
    }

    @Override
    public Script getResponseScript() {
        return responseScript;
    }

    @Override
    public void setResponseScript(Script responseScript) {
        this.responseScript = responseScript;
    }

    public List<String> getDelivered(NotificationService notificationService) {
        // ensureValid runs before the service is queried; a null result from the service becomes
        // an empty list, so callers can always iterate.
        ensureValid();
        List<String> retVal = notificationService.getAllDeliveredRecipients(this);
        if (retVal == null) {
            retVal = new ArrayList<String>();
        }
        return retVal;
    }

    @Override
    public void link(List<String> eventRecipients) {
        // Linking is allowed only before the notification is marked active.
        if (isActive())
            throw new AlarmPointInvalidStateException(logString(LogMessages.INVALID_LINK));
        // Names are merged into a set, so a name linked twice is kept once.
        getTargetedRecipients().addAll(eventRecipients);
    }

    @Override
    public Set<String> getTargetedRecipients() {
        if (targetedRecipients == null) {
            targetedRecipients = new HashSet<String>();
        }
        return targetedRecipients;
    }

    @Override
    public void setTargetedRecipients(Set<String> targetedRecipients) {
        this.targetedRecipients = targetedRecipients;
    }

    @Override
    public boolean isHandleDeliveryEvents() {
        return handleDeliveryEvents;
    }

    @Override
    public void setHandleDeliveryEvents(boolean handleDeliveredEvents) {
        this.handleDeliveryEvents = handleDeliveredEvents;
    }

    @Override
    public boolean canProcessWithCurrentPriority(NotificationPriority threshhold) {
        // True when the threshold compares less than or equal to this priority; a threshold equal
        // to the current priority gives 0 and passes.
        return threshhold.compareTo(getPriority()) <= 0;
    }

    /**
     * @return the currentOrder
     */
    public synchronized int getCurrentOrder() {
        return currentOrder;
    }

    /**
     * @param currentOrder
     *            the currentOrder to set
     */
    public synchronized void setCurrentOrder(int currentOrder) {
        this.currentOrder = currentOrder;
    }

    /**
     * @return the priority
     */
    @Override
    public NotificationPriority getPriority() {
        return priority;
    }

    /**
     * @param priority
     *            the priority to set
     */
    @Override
    public void setPriority(NotificationPriority priority) {
        this.priority = priority;
    }

    @Override
    public NotificationCommodity getGenericContent() {
        // Generic content is stored in the inherited device content map under DeviceType.GENERIC,
        // so this getter and setGenericContent read and write that same entry.
        return getDeviceContent().get(DeviceType.GENERIC);
    }

    @Override
    public void setGenericContent(NotificationCommodity genericContent) {
        getDeviceContent().put(DeviceType.GENERIC, genericContent);
    }
    /**
     * @return the pollInterval
     */
    @Override
    public int getPollInterval() {
        return pollInterval;
    }

    /**
     * @param pollInterval
     *            the pollInterval to set
     */
    @Override
    public void setPollInterval(int pollInterval) {
        this.pollInterval = pollInterval;
    }

    /**
     * @return the pollPeriod
     */
    @Override
    public int getPollPeriod() {
        return pollPeriod;
    }

    /**
     * @param pollPeriod
     *            the pollPeriod to set
     */
    @Override
    public void setPollPeriod(int pollPeriod) {
        this.pollPeriod = pollPeriod;
    }

    @Override
    public boolean isActiveState() {
        // Any state other than SUSPENDED counts as active here, CREATED and COMPLETE included.
        return state != SourceNotificationState.SUSPENDED;
    }
    @Override
    public boolean isCompleted(){
        // isCompleted and isTerminated perform the same check.
        return state == SourceNotificationState.COMPLETE;
    }

    @Override
    public Date getNotificationEndDate() {
        return notificationEndDate;
    }

    @Override
    public void setNotificationEndDate(Date notificationEndDate) {
        this.notificationEndDate = notificationEndDate;
    }

    @Override
    final public Set<ScriptObject> retrieveAssociatedScriptObjects(NotificationService  notificationService, ScriptInterpreterFactory scriptFactory) {
        // The set is loaded only once; later calls return the cached set until
        // setAssociatedScriptObjects replaces or clears it.
        if (associatedScriptObjects == null) {
            associatedScriptObjects = new HashSet<ScriptObject>();
            // Keys are looked up by event id, so notifications for the same event resolve the same
            // script objects.
            Set<String> objectKeys  = notificationService.getAssociatedScriptObjectKeys(this.getEventId());
            for (String objectKey : objectKeys) {
                ScriptObject scriptObject = scriptFactory.getObjectManualService().getScriptObject(objectKey);
                // Keys that resolve to no object are skipped; those found are marked mutable
                // before they are cached.
                if (scriptObject != null) {
                    scriptObject.setMutable(true);
                    associatedScriptObjects.add(scriptObject);
                }
            }
        }

        return associatedScriptObjects;
    }

    public void setAssociatedScriptObjects(Set<ScriptObject> associatedScriptObjects){
        this.associatedScriptObjects = associatedScriptObjects;
    }

    @Override
    public String getScriptObjectKey() {
        return scriptObjectKey;
    }

    @Override
    public void setScriptObjectKey(String scriptObjectKey) {
        this.scriptObjectKey = scriptObjectKey;
    }

    @Override
    public Set<Script> getEventScripts() {
        // Requires an attached event whose script package version is set.
        return getEvent().getScriptPackageVersion().getScripts();
    }

    @Override
    public NotificationLockManager getLockManager() {
        return lockManager;
    }

    @Override
    public void setLockManager(NotificationLockManager manager) {
        this.lockManager = manager;

    }
    /**
     * @return the emergencyDeviceUsageOverride
     */
    @Override
    public boolean isEmergencyDeviceUsageOverride() {
        return emergencyDeviceUsageOverride;
    }

    /**
     * @param emergencyDeviceUsageOverride
     *            the emergencyDeviceUsageOverride to set
     */
    @Override
    public void setEmergencyDeviceUsageOverride(boolean emergencyDeviceUsageOverride) {
        this.emergencyDeviceUsageOverride = emergencyDeviceUsageOverride;
    }

    @Override
    public boolean isTerminated() {
        return getState() == SourceNotificationState.COMPLETE;
    }

    @Override
    public void terminate() {
        // Sets COMPLETE directly, without going through the state handlers or lock removal that
        // process performs for DELINKED.
        setState(SourceNotificationState.COMPLETE);
    }

    @Override
    public boolean isAllowOutOfCoverageNotifications() {
        return allowOutOfCoverageNotifications;
    }

    @Override
    public void setAllowOutOfCoverageNotifications(boolean allowOutOfCoverageNotifications) {
        this.allowOutOfCoverageNotifications = allowOutOfCoverageNotifications;
    }

    @Override
    public void setDeviceTypePresentationScript(DeviceType deviceType, Script presentationScript) {
        getDeviceTypePresentationScript().put(deviceType, presentationScript);
    }

    @Override
    public Map<DeviceType, Script> getDeviceTypePresentationScript() {
        if (deviceTypePresentationScript == null) {
            deviceTypePresentationScript = new HashMap<DeviceType, Script>();
        }
        return deviceTypePresentationScript;
    }

    public void setDeviceTypePresentationScript(Map<DeviceType, Script> deviceTypePresentationScript) {
        this.deviceTypePresentationScript = deviceTypePresentationScript;
    }
    @Override
    public Script retrievePresentationScript(DeviceType deviceType) {
        Script presentationScript = null;

        // The getter never returns null, so the branch depends only on emptiness; with a map
        // holding only EMAIL, a lookup for another type returns null even when presentationScript
        // is set.
        if (getDeviceTypePresentationScript() != null && !getDeviceTypePresentationScript().isEmpty()) {
            presentationScript = getDeviceTypePresentationScript().get(deviceType);
        }
        else if (getPresentationScript() != null) {
            presentationScript = getPresentationScript();
        }
        return presentationScript;
    }

    @Override
    public boolean isDeviceFilteredOutByScript() {
        return deviceFilteredOutByScript;
    }

    @Override
    public void setDeviceFilteredOutByScript(boolean deviceFilteredOutByScript) {
        this.deviceFilteredOutByScript = deviceFilteredOutByScript;
    }

    @Override
    public void setValidatedDeviceNames(Set<String> validatedDeviceNames) {
        this.validatedDeviceNames = validatedDeviceNames;
    }

    @Override
    public Set<String> getValidatedDeviceNames() {
        if (this.validatedDeviceNames == null) {
            // Created and stored on first access so additions to the returned set persist.
            this.validatedDeviceNames = new HashSet<String>();
        }
        return validatedDeviceNames;
    }

    private boolean containsPositiveContribution(NotificationEventContext context) {
        boolean containsPositiveContribution = false;
        Event event = this.getEvent();
        // For application messages only the presentation service decides, and only when a
        // presentation id is set, otherwise false; for other events the domain's flag decides.
        if (event.isApplicationMessage()) {
            if (event.getPresentationId() != null) {
                containsPositiveContribution = context.getPresentationService().hasPostiveContribution(event);
            }
        } else {
            containsPositiveContribution = this.getEvent().getDomain().isContainPositiveResponse();
        }
        return containsPositiveContribution;
    }

    @Override
    public String buildDescriptionString() {
        StringBuilder b = new StringBuilder(super.buildDescriptionString());
        // Extends the base description with this notification's id, for the audit line written in
        // createNotifications.
        b.append(" sourceNotificationId=").append(this.getId());
        return b.toString();
    }
}
