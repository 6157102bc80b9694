package com.mitebex.apex.model.notifications.device;

import com.mitebex.apex.audit.AlarmPointAuditEventType;
import com.mitebex.apex.audit.NotificationAuditEvent;
import com.mitebex.apex.audit.messages.USPMessage;
import com.mitebex.apex.component.ComponentType;
import com.mitebex.apex.component.GlobalPIN;
import com.mitebex.apex.component.MessageProtocol;
import com.mitebex.apex.component.broker.process.scriptObjects.DeviceScriptObject;
import com.mitebex.apex.component.communication.NotificationCommodity;
import com.mitebex.apex.component.device.engine.misc.DevicePhoneNumberProcessor;
import com.mitebex.apex.exceptions.AlarmPointUninitializedException;
import com.mitebex.apex.model.Device;
import com.mitebex.apex.model.Recipient;
import com.mitebex.apex.model.devices.DeviceType;
import com.mitebex.apex.model.devices.FaxDevice;
import com.mitebex.apex.model.devices.TextPagerDevice;
import com.mitebex.apex.model.devices.TextPhoneDevice;
import com.mitebex.apex.model.engines.providers.ProtocolServiceProvider;
import com.mitebex.apex.model.engines.providers.UserServiceProvider;
import com.mitebex.apex.model.event.Event;
import com.mitebex.apex.model.notifications.Notification;
import com.mitebex.apex.model.notifications.NotificationCategory;
import com.mitebex.apex.model.notifications.NotificationEvent;
import com.mitebex.apex.model.notifications.NotificationEventContext;
import com.mitebex.apex.model.notifications.NotificationEventImpl;
import com.mitebex.apex.model.notifications.NotificationEventStatus;
import com.mitebex.apex.model.notifications.NotificationFactory;
import com.mitebex.apex.model.notifications.RecipientNotificationImpl;
import com.mitebex.apex.model.notifications.live.LiveNotification;
import com.mitebex.apex.model.notifications.live.LiveNotificationState;
import com.mitebex.apex.model.notifications.person.PersonNotification;
import com.mitebex.apex.model.notifications.source.NotificationLockManager;
import com.mitebex.apex.model.notifications.source.SourceNotification;
import com.mitebex.foundation.interpreter.invoqscript.ScriptObject;
import com.mitebex.foundation.utility.StringUtility;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.locks.ReentrantLock;

import org.hibernate.proxy.HibernateProxy;
import org.hibernate.proxy.LazyInitializer;
import org.springframework.beans.factory.annotation.Configurable;

/**
 * DeviceNotificationImpl is the implementation class for
 * DeviceNotification.
 */
@Configurable(value = "deviceNotification")
public class DeviceNotificationImpl extends RecipientNotificationImpl implements DeviceNotification {

    private static final long serialVersionUID = 1L;

    private UserServiceProvider userServiceProviderOverride;
    private String deviceAddressOverride;

    /**
     * The last delivery protocol provider attempted
     */
    private ProtocolServiceProvider lastProviderAttempted;

    /**
     * The state of the DeviceNotification
     */
    private DeviceNotificationState state;

    /**
     * If true, the notification should attempt to publish the notification once activated
     */
    private boolean publishOnActivate = false;

    private Date startOfNextShift;

    private boolean requeued;

    private transient NotificationCommodity preconfiguredContent = null;

    @Override
    public NotificationCommodity getPreconfiguredContent() {
        return this.preconfiguredContent;
    }

    @Override
    public void setPreconfiguredContent(NotificationCommodity preconfiguredContent) {
        this.preconfiguredContent = preconfiguredContent;
    }

    /**
     * Creates an active device notification in the CREATED state.
     */
    public DeviceNotificationImpl() {

        this.state = DeviceNotificationState.CREATED;
        this.setCategory(NotificationCategory.DEVICE);
        this.setActive(true);

        this.requeued = false;

    }

    /**
     * Retrieve the recipient's name.
     *
     * @return the recipient's name.
     */
    @Override
    public String getRecipientName() {

        if (getDevice() == null) {
            return null;
        }

        return getDevice().getDisplayName();

    }

    @Override
    public SourceNotification getSourceNotification() {
        return super.getSourceNotification();

    }

    /**
     * Get the last attempted date for this DeviceNotification
     *
     * @return The last attempted date for this DeviceNotification
     */
    @Override
    public Date getLastAttemptedDate() {

        LiveNotification lastNotification = getLastAttemptedLiveNotification();
        if (lastNotification != null) {
            return lastNotification.getLastAttemptedDate();
        }

        return null;
    }

    @Override
    public String getLastAttemptedDate(final String format) {
        final Date lastDate = getLastAttemptedDate();
        if (lastDate != null) {
            final SimpleDateFormat formatter = new SimpleDateFormat(format);
            return formatter.format(lastDate);
        }
        return null;
    }

    @Override
    public String getFormattedLastAttemptedDate() {
        return getLastAttemptedDate("yyyy/MM/dd HH:mm");
    }

    /**
     * Get the last attempted state for this DeviceNotification
     *
     * @return The last attempted state for this DeviceNotification
     */
    @Override
    public String getLastAttemptedState() {

        LiveNotification lastNotification = getLastAttemptedLiveNotification();
        if (lastNotification != null) {
            return lastNotification.getState().getFormattedName();
        }

        return null;
    }

    private LiveNotification getLastAttemptedLiveNotification() {

        LiveNotification liveNotification = null;
        for (Notification notification : getChildren()) {
            // Every child of a device notification is assumed to be a LiveNotification. Any other
            // child type causes a ClassCastException here.
            LiveNotification nextLiveNotification = (LiveNotification) notification;
            final Date liveNotificationLastAttemptedDate = nextLiveNotification.getLastAttemptedDate();
            // Picks the child with the latest last attempted date. A child whose date is null
            // passes while nothing has been chosen yet, but it throws once a candidate exists. If
            // a chosen child's own date is null, the next comparison throws. On a date tie the
            // first child seen is kept. When there are no children the result is null.
            if (liveNotification == null || liveNotificationLastAttemptedDate.after(liveNotification.getLastAttemptedDate())) {
                liveNotification = nextLiveNotification;
            }
        }
        return liveNotification;
    }

    /**
     * The associated device that will receive the notification
     *
     * @return The associated device that will receive the notification
     */
    @Override
    public Device getDevice() {
        // Replace a Hibernate proxy recipient with the real device
        if (getRecipient() instanceof HibernateProxy) {
            HibernateProxy proxy = (HibernateProxy) getRecipient();
            LazyInitializer initializer = proxy.getHibernateLazyInitializer();
            Device device = (Device) initializer.getImplementation();
            setRecipient(device);
        }

        return (Device) getRecipient();
    }

    @Override
    public long getDeviceId() {
        if (this.getDevice() == null) {
            return -1;
        }
        return this.getDevice().getId();
    }

    /**
     * Attribute getLastProviderAttempted returns the lastProviderAttempted
     * attribute.
     * 
     * @return The protocol provider.
     */
    @Override
    public ProtocolServiceProvider getLastProviderAttempted() {
        return this.lastProviderAttempted;
    }

    /**
     * Attribute setLastProviderAttempted sets the lastProviderAttempted
     * attribute.
     * 
     * @param lastProviderDelivered
     *            The last protocol provider attempted.
     */
    @Override
    public void setLastProviderAttempted(ProtocolServiceProvider lastProviderDelivered) {

        this.lastProviderAttempted = lastProviderDelivered;

    }

    //
    // State information
    //

    /**
     * Sets the state attribute to the passed state
     *
     * @param state The new state to set
     */
    @Override
    public void setState(DeviceNotificationState state) {
        this.state = state;
    }

    /**
     * Returns the state attribute.
     *
     * @return The state.
     */
    @Override
    public DeviceNotificationState getState() {
        if (this.state == null) {
            throw new AlarmPointUninitializedException(
                    logString(LogMessages.UNINI_STATE));
        }
        return this.state;
    }

    @Override
    public String getStatus() {
        return this.getState().getFormattedName();
    }

    /**
     * Provides the status of the notification delivery.
     *
     * @return The live status.
     */
    @Override
    public String getLiveStatus() {

        // Show the last attempted status if a live notification exists, otherwise, unstarted
        LiveNotification ln = getLastAttemptedLiveNotification();
        if (ln == null) {
            return getStatus();
        }
        if (ln.getState() == LiveNotificationState.FAILURE) {
            return ln.getErrorMessage();
        } else {
            return ln.getState().getFormattedName();
        }
    }

    /**
     * Returns the number of times that the notification was attempted.
     *
     * @return The number of attempts.
     */
    @Override
    public int getAttemptedTries() {

        int count = 0;

        for (Notification notification : this.getChildren()) {
            LiveNotification liveNotification = (LiveNotification) notification;
            if (liveNotification.getLastAttemptedDate() != null) {
                count++;
            }
            // Counts one try for each child that has been attempted at least once, and then adds
            // that child's retries. For example, two attempted children with 1 and 0 retries give
            // 2 + 1 = 3. A child that has never been attempted still adds its retry count.
            count += liveNotification.getRetryAttempts();
        }

        return count;
    }

    /**
     * Process an event by calling the state's process method
     * corresponding to the status of the event.
     * <p>
     * If the device is deleted or inactive, the event is replaced by a DELINKED event.
     *
     * @param event The event to process
     */
    @Override
    public synchronized void process(NotificationEvent event) {

        // A deleted or inactive device reroutes every incoming event into a single DELINKED event,
        // so the state machine below only ever sees DELINKED for such a device. The device must
        // not be null, or this line throws.
        if (this.getDevice().getIsDeleted() || !this.getDevice().isActive()) {

            // Once the notification is DELINKED, further events for a gone device are dropped
            // rather than delinked a second time.
            if (this.getState() == DeviceNotificationState.DELINKED) {
                // Notification has already been de-linked, so there is no reason to process again.
                return;

            } else {
                logWarn(LogMessages.RECIPIENT_DELETED_EVENT_IGNORED,
                        this.getId(), event.getStatus());
                // The replacement event keeps the original context and targets this notification,
                // so the state handler runs against the same context as the event it replaces.
                NotificationEvent delinkEvent = new NotificationEventImpl();
                delinkEvent.setContext(event.getContext());
                delinkEvent.setOriginNotificationID(getId());
                delinkEvent.setTargetNotification(this);
                delinkEvent.setStatus(NotificationEventStatus.DELINKED);
                // This walks event, domain and organization, and none of them may be null.
                delinkEvent.setCompanyName(this.getEvent().getDomain().getOrganization().getName());
                event = delinkEvent;
            }
        } else {
            logDebug(LogMessages.PROCESS_EVENT, this.getId(), this.getState(),
                    event.getStatus());

        }

        // The status is read from the possibly replaced event, so a delinked device always takes
        // the DELINKED branch.
        switch (event.getStatus()) {

            case PUBLISH:
                this.getState().processPublish(this, event);
                // The attempt counter goes up only after the PUBLISH handler returns without
                // throwing. No other status increments it.
                this.increaseAttemptsMade();
                break;
            case DELIVERY_FAILURE:
                this.getState().processDeliveryFailure(this, event);
                break;
            case RECEIVED_RESPONSE:
                this.getState().processReceivedResponse(this, event);
                break;
            case PROVIDER_DELIVERED:
                this.getState().processProviderDelivered(this, event);
                break;
            case CHECK_COVERAGE:
                this.getState().processCheckCoverage(this, event);
                break;
            case SUSPEND:
                this.getState().processSuspend(this, event);
                break;
            case RESUME:
                this.getState().processResume(this, event);
                break;
            case DELIVERED:
                this.getState().processDelivered(this, event);
                break;
            case DELINKED:
                this.getState().processDelinked(this, event);
                break;
            case REQUEUE:
                this.getState().processRequeue(this, event);
                break;
            case REDELIVER:
                this.getState().processRedeliver(this, event);
                break;
            case DEVICE_ATTEMPT_FAILURE:
                this.getState().processDeviceAttemptFailure(this, event);
                break;
            case DEVICE_READ:
                this.getState().processDeviceRead(this, event);
                break;
            case DEVICE_DELIVERED:
                this.getState().processDeviceDelivered(this, event);
                break;
            default:
                // Statuses without a case of their own are handed to the state's default handler
                // rather than ignored.
                this.getState().processDefault(this, event);
                break;
        }

        logDebug(LogMessages.PROCESS_EVENT_COMPLETE);
    }

    /**
     * Publishes the notification to it's downstream consumers.
     *
     * @param event Published Notification Event
     * @return List of published Live Notifications.
     */
    @Override
    public Set<Notification> publish(NotificationEvent event) {

        // Log that publishing has started.
        logDebug(LogMessages.PUBLISH);

        // List of Notifications that will be returned.
        Set<Notification> notifications = new HashSet<>();

        // Preprocess.
        populateOverrides(event.getContext());

        // An owner id or device id of zero or less is treated as absent and recorded as null in
        // the audit.
        Long personId = (this.getDevice() == null) || (this.getDevice().getOwnerId() <= 0) ? null : this.getDevice().getOwnerId();
        Long deviceId = (this.getDevice() == null) || (this.getDevice().getId() <= 0) ? null : this.getDevice().getId();
        if (isDeviceOverridden()) {
            // In this branch isDeviceOverridden guarantees that both the address and the provider
            // override are non-null.
            final String auditInfo = getDeviceAddressOverride() + ":" + getUserServiceProviderOverride().getName();
            getAuditService()
                    .saveOrUpdateAuditEvent(NotificationAuditEvent.createEvent(this, personId, deviceId, AlarmPointAuditEventType.DEVICE_OVERRIDE_NOTIFICATION,
                            auditInfo, this.isInitiationOrConclusion()));
        }

        // If live notification exists, use provider for that
        ProtocolServiceProvider provider = null;
        // For an application message to a VOICE device under a PERSON parent, the parent's voice
        // content is built and saved once, before any live notification is created. This cast
        // assumes the recipient is a Device, and the check assumes a parent exists.
        if (getEvent().isApplicationMessage() && ((Device) getRecipient()).getType() == DeviceType.VOICE
                && getParent().getCategory() == NotificationCategory.PERSON) {

            PersonNotification pn = event.getContext().getNotificationService().castToPersonNotification(getParent());
            if (pn.getContent(DeviceType.VOICE) == null) {
                pn.populateDeviceContent(event.getContext());
                event.getContext().getNotificationService().saveOrUpdatePersonNotification(pn);
            }
        }

        Set<Notification> children = this.getChildren();
        if (!children.isEmpty()) {
            for (Notification notification : children) {
                LiveNotification liveNotification = (LiveNotification) notification;
                ProtocolServiceProvider protocolProvider = liveNotification.getDeliveryProvider();
                // Providers are compared by reference, not by id. A CREATED child from the last
                // provider is taken to be missing content. It is delinked, and its provider is
                // reused for the new live notification below.
                if ((protocolProvider == this.getLastProviderAttempted()) && (liveNotification.getState() == LiveNotificationState.CREATED)) {
                    // Cancel this Live Notification as we're missing content data.
                    logWarn(LogMessages.LIVE_NTFN_MISSING_CONTENT, liveNotification.getId());
                    liveNotification.setState(LiveNotificationState.DELINKED);
                    provider = liveNotification.getDeliveryProvider();
                }
            }
            // Nothing has been added to notifications at this point, so this early return is never
            // taken.
            if (!notifications.isEmpty()) {
                return notifications;
            }
        }

        // If no live notification exists, then pick a provider and create a new one
        if (provider == null) {
            provider = determineProtocolProvider(event.getContext());
        }
        if (provider != null) {
            LiveNotification notification = createCommonLiveNotification(event, provider);
            if (notification != null) {
                notifications.add(notification);
            }
        } else if (this.getLastProviderAttempted() == null) {
            // User service provider hasn't been attempted yet, but is empty or disabled
            NotificationAuditEvent failedAuditEvent = NotificationAuditEvent.createEvent(this, personId, deviceId,
                    AlarmPointAuditEventType.USER_SERVICE_PROVIDER_EMPTY_OR_DISABLE, this.getUserServiceProvider().getName(), this.isInitiationOrConclusion());
            getAuditService().saveOrUpdateAuditEvent(failedAuditEvent);
        } else {
            // However, if provider lookup failed, it's because they're all exhausted
            NotificationAuditEvent failedAuditEvent = NotificationAuditEvent.createEvent(this, AlarmPointAuditEventType.USER_SERVICE_PROVIDER_EXHAUSTED,
                    this.getUserServiceProvider().getName(), this.isInitiationOrConclusion());
            // This assumes a device is present. A null device throws here.
            Device d = this.getDevice();
            failedAuditEvent.setTokenMessage(new USPMessage(d.getOwnerId(), d.getId(), this.getUserServiceProvider().getName()).getTokenMessage());
            getAuditService().saveOrUpdateAuditEvent(failedAuditEvent);

        }

        // Check to see that the list of live notifications actually has items.
        if (notifications.isEmpty()) {
            logInfo(LogMessages.DELIVERY_FAILURE);
        }

        // Log a message stating that publishing has been complete.
        logDebug(LogMessages.PUBLISH_COMPLETE);

        // Add to the published live notifications.
        event.getContext().addPublishedLiveNotifications(notifications);

        // Return the list of live notifications created.
        return notifications;

    }

    /**
     * Creates the LiveNotification for the determined provider, with the correct GlobalPIN string
     * formatting and using the correct delivery provider.
     *
     * @param event    NotificationEvent to create LiveNotification with.
     * @param provider ProtocolServiceProvider to assign on the LiveNotification.
     * @return LiveNotification The newly created LiveNotification, or null if there is no device.
     */
    private LiveNotification createCommonLiveNotification(NotificationEvent event, ProtocolServiceProvider provider) {

        // Give a debug of what we found.
        logDebug(LogMessages.PROVIDER_INFO, provider.getDescription());

        /* If there is no last provider attempted, then this is the first time we are trying to deliver a single notification.
         * We then must check for duplicate live notifications.
         */
        boolean checkDuplicate = (this.getLastProviderAttempted() == null);

        /*
        * Set the last protocol delivery provider.
        * For the next time we get this event.
        */
        setLastProviderAttempted(provider);

        //
        // Create the LiveNotification to watch.
        //
        NotificationEventContext context = event.getContext();
        NotificationFactory notificationFactory = context.getNotificationFactory();
        SourceNotification sn = this.getSourceNotification();
        NotificationLockManager lm = sn.getLockManager();

        Long personId = (this.getDevice() == null) || (this.getDevice().getOwnerId() <= 0) ? null : this.getDevice().getOwnerId();
        long deviceId = this.getDeviceId();
        // A value of -1 from getDeviceId means there is no device, and no live notification is
        // created.
        if (deviceId == -1) {
            return null;
        }

        // The PIN object returned here is changed in place. Without an override, this reformats
        // the device's own GlobalPIN.
        GlobalPIN pin = this.getGlobalPIN();
        DevicePhoneNumberProcessor processor = new DevicePhoneNumberProcessor(context.getDeviceService(), context.getLocaleService());
        if (this.getDevice() instanceof TextPhoneDevice) {
            // Text phone numbers are formatted with the provider's plus-prefix rule, while fax
            // numbers always pass true. Other device types keep the PIN unchanged.
            pin.setPin(processor.calculatePhoneNumber(provider.getDestPrependPlus(), (TextPhoneDevice) this.getDevice(), pin.toString()));
        } else if (this.getDevice() instanceof FaxDevice) {
            pin.setPin(processor.calculateFaxNumber(true, (FaxDevice) this.getDevice(), pin.toString()));
        }

        // The lock is keyed by source notification and device. It serializes creation and the
        // duplicate check for one device within one source notification. The lock is taken inside
        // the try, so if lock() fails the finally block would call unlock on a lock that is not
        // held.
        ReentrantLock theLock = lm.getLock(sn.getId(), deviceId);
        try {
            theLock.lock();

            LiveNotification ln = notificationFactory.createLiveNotification(this, pin, this.getDevice().getType(),
                    provider, sn.getPriority(), false, this.getDevice().getSequence());
            ln.setDeviceId(this.getDevice().getId());
            if (this.getDevice().getType() == DeviceType.TEXT_PAGER) {
                TextPagerDevice tdevice = context.getDeviceService().castToTextPagerDevice(this.getDevice());
                ln.setDevice2WayCapability(tdevice.isTwoWay());
            } else {
                // Only text pagers report their real two-way capability. Every other device type
                // is marked two-way.
                ln.setDevice2WayCapability(true);
            }

            // Persist the LiveNotification.
            context.getNotificationService().saveOrUpdateLiveNotification(ln);

            boolean isAllowDuplicated = this.isAllowDuplicated();
            // When the source notification sets its allow-duplicate override, its flag replaces
            // the device notification's own.
            if (sn.isAllowDuplicateOverride()) {
                isAllowDuplicated = sn.isAllowDuplicated();
            }
            /*
             * Check allow duplicated & occurred before for this device,
             * if true, set duplicated to skip the Live Notification
             */
            if (checkDuplicate && !this.isEscalated() && !isAllowDuplicated) {
                // This flushes pending writes so the duplicate query sees rows saved in this
                // session.
                context.getNotificationService().flush();
                if (context.getNotificationService().isDuplicate(this, this.getSourceNotification())) {
                    // set the duplicated flag of live notification.
                    ln.setState(LiveNotificationState.DUPLICATE);
                    // If duplicated, record the behavior on Device Notification Audit.
                    getAuditService().saveOrUpdateAuditEvent(
                            NotificationAuditEvent.createEvent(this, personId, deviceId, AlarmPointAuditEventType.DEVICE_DUPLICATE_NOTIFICATION,
                                    this.isInitiationOrConclusion()));

                }
            }
            return ln;
        } finally {
            theLock.unlock();
        }
    }

    @Override
    public boolean isActiveState() {
        // Six suspended or inactive states count as not active, and every other state counts as
        // active, including a null state.
        return ((this.state != DeviceNotificationState.SUSPENDED) && (this.state != DeviceNotificationState.CREATED_SUSPEND)
                && (this.state != DeviceNotificationState.CREATED_INACTIVE) && (this.state != DeviceNotificationState.CREATED_INACTIVE_SUSPEND)
                && (this.state != DeviceNotificationState.INACTIVE)) && (this.state != DeviceNotificationState.INACTIVE_SUSPEND);
    }

    @Override
    public boolean isCompleted() {
        return (this.state == DeviceNotificationState.DELINKED);
    }

    /**
     * Retrieves a flag indicating whether or not this device notification should
     * attempt to publish once activated.
     * <p>
     * This flag is necessary for when a device notification was created, then activated,
     * but NOT published
     *
     * @return TRUE if the notification should attempt to publish once activated, FALSE otherwise
     */
    @Override
    public boolean isPublishOnActivate() {
        return publishOnActivate;
    }

    /**
     * Sets a flag indicating whether or not this device notification should
     * attempt to publish once activated.
     * <p>
     * This flag is necessary for when a device notification was created, then activated,
     * but NOT published
     *
     * @param publishOnActivate Whether the notification should attempt to publish once activated
     */
    @Override
    public void setPublishOnActivate(boolean publishOnActivate) {
        this.publishOnActivate = publishOnActivate;
    }

    /**
     * Returns the date that inactive device notifications should be place into various states after
     *
     * @return The start of next shift date
     */
    @Override
    public Date getStartOfNextShift() {
        return startOfNextShift;
    }

    /**
     * Set the start of next shift date
     *
     * @param startOfNextShift The start of next shift date
     */
    @Override
    public void setStartOfNextShift(Date startOfNextShift) {
        this.startOfNextShift = startOfNextShift;
    }

    /**
     * Retrieves a flag indicating whether or not this device notification was requeued by the user
     *
     * @return requeued Whether the notification was requeued
     */
    @Override
    public boolean isRequeued() {
        return requeued;
    }

    /**
     * Set whether or not this device should be requeued
     *
     * @param requeued Whether the device should be requeued
     */
    @Override
    public void setRequeued(boolean requeued) {
        this.requeued = requeued;
    }

    /**
     * Retrieves the overriding user service provider address for the device notification
     *
     * @return deviceAddressOverride The user service provider address
     */
    @Override
    public String getDeviceAddressOverride() {
        return deviceAddressOverride;
    }

    /**
     * Set the device address override for the user service provider
     *
     * @param deviceAddressOverride The user service provider address to override
     */
    @Override
    public void setDeviceAddressOverride(String deviceAddressOverride) {
        this.deviceAddressOverride = deviceAddressOverride;
    }

    /**
     * Retrieves the overriding user service provider for the device notification
     *
     * @return userServiceProviderOverride The user service provider
     */
    @Override
    public UserServiceProvider getUserServiceProviderOverride() {
        return userServiceProviderOverride;
    }

    /**
     * Set the USP override for the user service provider
     *
     * @param userServiceProviderOverride The user service provider to override
     */
    @Override
    public void setUserServiceProviderOverride(UserServiceProvider userServiceProviderOverride) {
        this.userServiceProviderOverride = userServiceProviderOverride;
    }

    private boolean isDeviceOverridden() {
        // An override takes effect only when both the provider and the address are set. If only
        // one is set, it is ignored everywhere.
        return getUserServiceProviderOverride() != null && getDeviceAddressOverride() != null;
    }

    private DeviceType getDeviceType() {
        if (isDeviceOverridden()) {
            return getUserServiceProviderOverride().getDeviceType();
        }
        return getDevice().getType();
    }

    @Override
    public UserServiceProvider getUserServiceProvider() {
        if (isDeviceOverridden()) {
            return getUserServiceProviderOverride();
        }
        return getDevice().getProvider();
    }

    private GlobalPIN getGlobalPIN() {
        if (isDeviceOverridden()) {
            // With an override, a fresh PIN is built whose address and pin are both the override
            // address, so the device's own PIN is left untouched.
            GlobalPIN globalPIN = new GlobalPIN();
            globalPIN.setAddress(getDeviceAddressOverride());
            globalPIN.setPin(getDeviceAddressOverride());
            return globalPIN;
        }
        return getDevice().getGlobalPIN();
    }

    private void populateOverrides(NotificationEventContext context) {
        // Determine any device overrides and persist onto the device notification
        if (getEvent().getRecipientContexts().containsKey(getDevice().getId())) {
            String objectKey = getEvent().getRecipientContexts().get(getDevice().getId());
            ScriptObject scriptObject = context.getScriptManualService().getScriptObject(objectKey);
            if (scriptObject != null && scriptObject instanceof DeviceScriptObject) {
                DeviceScriptObject deviceScriptObject = (DeviceScriptObject) scriptObject;
                UserServiceProvider deviceProviderOverride = deviceScriptObject.getDeviceProviderOverride();
                String deviceAddressOverride = deviceScriptObject.getDeviceAddressOverride();
                setUserServiceProviderOverride(deviceProviderOverride);
                setDeviceAddressOverride(deviceAddressOverride);
            }
        }
    }

    /**
     * This loops until a usable provider is found or the provider service returns null. Each
     * skipped provider becomes previousTry, so the next lookup moves past it.
     */
    private ProtocolServiceProvider determineProtocolProvider(NotificationEventContext context) {
        ProtocolServiceProvider previousTry = this.getLastProviderAttempted();

        // this loop allows protocols to be skipped if they don't make sense due to other business logic
        while (true) {
            ProtocolServiceProvider nextProvider = context.getProtocolProviderService().nextProtocolProvider(this.getUserServiceProvider(), previousTry,
                    this.getDevice());
            Long personId = (this.getDevice() == null) || (this.getDevice().getOwnerId() <= 0) ? null : this.getDevice().getOwnerId();
            Long deviceId = (this.getDevice() == null) || (this.getDevice().getId() <= 0) ? null : this.getDevice().getId();
            // The null provider ends the search, but it is audited only when both the owner id and
            // the device id are positive. The null is returned either way.
            if ((nextProvider == null) && (personId != null) && (deviceId != null)) {
                NotificationAuditEvent failedAuditEvent = NotificationAuditEvent.createEvent(this, personId, deviceId,
                        AlarmPointAuditEventType.DEVICE_NOTIFICATION_PROVIDER_EXHAUSTED, this.getUserServiceProvider().getName(), this.isInitiationOrConclusion());
                failedAuditEvent.setTokenMessage(new USPMessage(personId, deviceId, this.getUserServiceProvider().getName()).getTokenMessage());
                getAuditService().saveOrUpdateAuditEvent(failedAuditEvent);
                return null;
            }

            // if this provider is our last tried, then just ask for the next provider and try again
            if ((previousTry != null) && (nextProvider != null) && (nextProvider.getId() == previousTry.getId())) {
                previousTry = nextProvider;
                continue;
            }

            // This is reached with nextProvider non-null only if personId or deviceId was present
            // above. Otherwise a null provider throws here.
            ComponentType ctype = getComponentType(nextProvider.getProtocolCategory());
            logDebug(LogMessages.PROTOCOL_SERVICE_PROVIDER, nextProvider.getName(), ctype);

            // Voice devices skip providers that don't fit the conference or message kind of the event
            if (getDeviceType() == DeviceType.VOICE) {
                // For voice devices, a conference event skips providers that are not
                // conference-capable, and also skips PLIVO_BRIDGE for non-application messages. A
                // non-conference event skips conference-capable providers.
                if (isConferenceEvent() && (!nextProvider.isConferenceApplicable()
                        || (!getEvent().isApplicationMessage() && nextProvider.getProtocolCategory() == MessageProtocol.PLIVO_BRIDGE))) {
                    // Try a new provider
                    logDebug(LogMessages.HTTP_CONF_NOT_MATCH, nextProvider.getName(),
                            nextProvider.getProtocolCategory());
                    previousTry = nextProvider;
                    continue;
                } else if (!isConferenceEvent() && nextProvider.isConferenceApplicable()) {
                    // Try a new provider
                    logDebug(LogMessages.HTTP_NO_CONF_NOT_MATCH, nextProvider.getName(),
                            nextProvider.getProtocolCategory());
                    previousTry = nextProvider;
                    continue;
                } else if ((isConferenceEvent() || (!getEvent().isApplicationMessage() && !getEvent().isRebRecordingMessage()))
                        && (nextProvider.getProtocolCategory() == MessageProtocol.VOXEO)) {
                    previousTry = nextProvider;
                    continue;
                } else if (!getEvent().isApplicationMessage() && nextProvider.getProtocolCategory() == MessageProtocol.TWILIOCALLOUT) {
                    previousTry = nextProvider;
                    continue;
                }

            }

            // XCLOUD providers require a CNS-supported device type
            if (nextProvider.getProtocolCategory() == MessageProtocol.XCLOUD) {
                if (!isCnsSupportedDevice()) {
                    logWarn(LogMessages.INVALID_DEVICE_TYPE_FOR_CNS,
                            (this.getDevice() == null ? "" : this.getDevice().getType()));
                    previousTry = nextProvider;
                    continue;
                }
                logDebug(LogMessages.VALID_PROTOCOL_SERVICE_PROVIDER_FOUND, ctype);
                return nextProvider;
            }

            // If NRE, then don't hassle with anything, just send out the NRE provider
            if (ctype == ComponentType.NOTIFICATION_RESOLUTION_ENGINE) {
                return previousTry;
            }

            // Otherwise, verify we have at least 1 protocol running that can handle the given component type
            if (context.getSystemRunningComponentCount(new ComponentType[] { ctype }) > 0) {
                logDebug(LogMessages.VALID_PROTOCOL_SERVICE_PROVIDER_FOUND, ctype);
                return nextProvider;
            } else {
                // Didn't find a suitable protocol service provider, try again
                NotificationAuditEvent failedAuditEvent = NotificationAuditEvent.createEvent(this, personId, deviceId,
                        AlarmPointAuditEventType.PROTOCOL_PROVIDER_WITHOUT_DEVICE_ENGINE, nextProvider.getName(), this.isInitiationOrConclusion());
                getAuditService().saveOrUpdateAuditEvent(failedAuditEvent);
                previousTry = nextProvider;
                continue;
            }

        }
    }

    @Override
    public Recipient getIntendedRecipient() {
        return getRecipient();
    }

    private ComponentType getComponentType(MessageProtocol protocol) {
        // Protocols not listed below fall back to the notification resolution engine. Several
        // HTTP-based protocols share the HTTP client engine.
        ComponentType result = ComponentType.NOTIFICATION_RESOLUTION_ENGINE;
        // Given a protocol provider, return the right deployment type.
        if (protocol == MessageProtocol.BES) {
            result = ComponentType.BES_DEVICE_ENGINE;
        } else if (protocol == MessageProtocol.GCM) {
            result = ComponentType.GCM_DEVICE_ENGINE;
        } else if (protocol == MessageProtocol.SIP) {
            result = ComponentType.SIP_DEVICE_ENGINE;
        } else if (protocol == MessageProtocol.SMTP) {
            result = ComponentType.SMTP_DEVICE_ENGINE;
        } else if (protocol == MessageProtocol.SNPP) {
            result = ComponentType.SNPP_DEVICE_ENGINE;
        } else if (protocol == MessageProtocol.VDEVICE) {
            result = ComponentType.VDEVICE_DEVICE_ENGINE;
        } else if (protocol == MessageProtocol.WCTP) {
            result = ComponentType.WCTP_DEVICE_ENGINE;
        } else if (protocol == MessageProtocol.HTTPC) {
            result = ComponentType.HTTP_CLIENT_DEVICE_ENGINE;
        } else if (protocol == MessageProtocol.HTTPXMSMS) {
            result = ComponentType.HTTP_CLIENT_DEVICE_ENGINE;
        } else if ((protocol == MessageProtocol.HTTPXMCONFERENCE) || (protocol == MessageProtocol.TWILIOCALLOUT) || (protocol == MessageProtocol.HTTPCONFERENCE))
        {
            result = ComponentType.HTTP_VOICE_DEVICE_ENGINE;
        } else if (protocol == MessageProtocol.APPLEPUSH) {
            result = ComponentType.APPLE_PUSH_DEVICE_ENGINE;
        } else if (protocol == MessageProtocol.VOXEO) {
            result = ComponentType.HTTP_CLIENT_DEVICE_ENGINE;
        } else if (protocol == MessageProtocol.PLIVO_BRIDGE) {
            result = ComponentType.HTTP_CLIENT_DEVICE_ENGINE;
        } else if (protocol == MessageProtocol.HTTPBLACKBERRYPUSH) {
            result = ComponentType.HTTP_CLIENT_DEVICE_ENGINE;
        } else if (protocol == MessageProtocol.SENDGRID) {
            result = ComponentType.SENDGRID_DEVICE_ENGINE;
        }
        return result;
    }

    @Override
    public boolean isTerminated() {
        return getState() == DeviceNotificationState.DELINKED;
    }

    @Override
    public void terminate() {
        this.setState(DeviceNotificationState.DELINKED);
    }

    private boolean isConferenceEvent() {
        Notification sourceNotification = getSourceNotification();
        if (sourceNotification != null) {

            Event sourceEvent = sourceNotification.getEvent();
            // The assert runs only when assertions are enabled. Otherwise a null event throws on
            // the next line.
            assert sourceEvent != null;
            boolean isConferenceBridge = sourceEvent.isConferenceBridge();
            if (!isConferenceBridge) {
                // An event counts as a conference bridge if it is flagged as one, if its commodity
                // has isConferenceBridge set, or if its metadata names a bridge.
                isConferenceBridge = sourceEvent.getEventCommodity().getBooleanValue("isConferenceBridge")
                        || !StringUtility.isEmptyString(sourceEvent.getEventMetadata().getConferenceBridgeName());
            }

            // Initiation and conclusion notifications are never treated as conference events.
            isConferenceBridge = isConferenceBridge && !isInitiationOrConclusion();
            return isConferenceBridge;
        }
        return false;
    }

    private boolean isCnsSupportedDevice() {
        // A missing device counts as not supported by CNS.
        return (this.getDevice() == null) ? false : this.getDevice().getType().isCnsSupported();
    }

}
