/*
 * Models one person's part in an alert. Events reach process, which hands each one to the current
 * PersonNotificationState. On publish, it chooses either the person's available, filtered devices
 * or the single device-only device, turns them into sorted ordered device notifications, and
 * splits them at the first delayed device. Devices after that point wait in two parallel
 * escalation lists, and an ESCALATE event is queued. If no device is active and emergency use is
 * allowed, emergency devices are forced in. Each later ESCALATE runs escalateMemberNotifications,
 * which drains the lists until it reaches another delay.
 */
package com.mitebex.apex.model.notifications.person;

import com.google.common.base.MoreObjects;
import com.mitebex.apex.audit.AlarmPointAuditEventType;
import com.mitebex.apex.audit.NotificationAuditEvent;
import com.mitebex.apex.audit.messages.NotifyDeviceDelayMessage;
import com.mitebex.apex.audit.messages.NotifyDeviceLaterMessage;
import com.mitebex.apex.audit.messages.NotifyDeviceMessage;
import com.mitebex.apex.audit.messages.PersonRelatedMessage;
import com.mitebex.apex.component.communication.NotificationCommodity;
import com.mitebex.apex.exceptions.AlarmPointUninitializedException;
import com.mitebex.apex.model.Device;
import com.mitebex.apex.model.DeviceTestStatus;
import com.mitebex.apex.model.Person;
import com.mitebex.apex.model.Recipient;
import com.mitebex.apex.model.devices.DeviceType;
import com.mitebex.apex.model.notifications.Notification;
import com.mitebex.apex.model.notifications.NotificationCategory;
import com.mitebex.apex.model.notifications.NotificationEvent;
import com.mitebex.apex.model.notifications.NotificationEventContext;
import com.mitebex.apex.model.notifications.NotificationEventImpl;
import com.mitebex.apex.model.notifications.NotificationEventStatus;
import com.mitebex.apex.model.notifications.NotificationFactory;
import com.mitebex.apex.model.notifications.RecipientAlert;
import com.mitebex.apex.model.notifications.RecipientNotificationImpl;
import com.mitebex.apex.model.notifications.device.DeviceNotification;
import com.mitebex.apex.model.notifications.device.DeviceNotificationState;
import com.mitebex.apex.model.notifications.device.OrderedDeviceNotification;
import com.mitebex.apex.model.notifications.source.SourceNotification;
import com.mitebex.apex.model.time.DeviceTimeframe;
import com.mitebex.foundation.log.LogProxy;
import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.converters.reflection.PureJavaReflectionProvider;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.hibernate.proxy.HibernateProxy;
import org.hibernate.proxy.LazyInitializer;
import org.springframework.beans.factory.annotation.Configurable;

/**
 * Person Notification implementation. 
 */
@Configurable("personNotification")
public class PersonNotificationImpl extends RecipientNotificationImpl implements PersonNotification {
    private static final long serialVersionUID = 1L;
    /**
     * One XStream instance, shared by all instances, serializes the browser content's choices list
     * to XML for the creation audit event.
     */
    private static final XStream XSTREAM = new XStream(new PureJavaReflectionProvider());
    /**
     * Current state. process hands each event to it, and getState refuses to return it while it is
     * null.
     */
    private PersonNotificationState state;
    /**
     * Fallback flag, read only through isUseEmergencyDevice, where a source notification override
     * can replace it.
     */
    private boolean useEmergencyDevice = false;
    /**
     * When set, publish notifies only this device instead of the person's filtered devices, and
     * this device always ignores timeframes.
     */
    private Device deviceOnlyDevice = null;
    /**
     * Parallel to escalationDelays: the notification at index i waits with the delay at index i.
     * Every add and remove in this class touches both lists at the same index, so the pairing
     * holds.
     */
    private List<DeviceNotification> escalationDeviceNotifications;
    /**
     * Delay values in minutes, as passed to addEscalatedEvent; entry i belongs to
     * escalationDeviceNotifications entry i.
     */
    private List<Integer> escalationDelays;
    private Person replacement;
    private boolean publishOnActivate = false;
    private boolean escalateOnActivate = false;
    
    private boolean replyReceived;


    /**
     * Default constructor.
     */
    public PersonNotificationImpl() {
        // A new notification starts in CREATED, active, with no reply received and emergency
        // devices off; the category marks it as a person notification.
        setState(PersonNotificationState.CREATED);
        setCategory(NotificationCategory.PERSON);
        setUseEmergencyDevice(false);
        setActive(true);
        setReplyReceived(false);
    }


    @Override
    public String getRecipientName() {
        // A missing person yields a null name rather than an exception.
        if (getPerson() == null) {
            return null;
        }
        return getPerson().getFullName();
    }


    @Override
    public SourceNotification getSourceNotification() {
        return super.getSourceNotification();
    }

    @Override
    public Person getPerson() {
        // A lazy Hibernate proxy is unwrapped to the real Person and stored back as the recipient,
        // so the cast below succeeds and later calls skip the unwrapping.
        if (getRecipient() instanceof HibernateProxy) {
            LazyInitializer initializer = ((HibernateProxy) getRecipient()).getHibernateLazyInitializer();
            Person person = (Person)initializer.getImplementation();
            setRecipient(person);
        }
        return (Person)getRecipient();
    }


    @Override
    public long getPersonId() {
        // A missing person reports id 0 instead of failing.
        if (getPerson() == null) {
            return 0;
        }
        return getPerson().getId();
    }


    @Override
    public void setState(PersonNotificationState state) {
        this.state = state;
    }


    /**
     * Method used to get the {@link PersonNotificationState} of 
     * the {@link PersonNotification}.
     * @return The {@link PersonNotificationState} of this object.
     */
    public PersonNotificationState getState() {
        // Throwing here makes every caller of getState, including process and getStatus, fail at
        // once on an unset state.
        if (state == null) {
            throw new AlarmPointUninitializedException(logString(LogMessages.UNINI_STATE));
        } else {
            return state;
        }
    }


    @Override
    public String getStatus() {
        // Throws the uninitialized-state exception from getState when no state has been set.
        return getState().getFormattedName();
    }


    @Override
    public synchronized void process(NotificationEvent event) {

        // For a deleted person, an already DELINKED notification drops the event without effect;
        // otherwise the event is replaced by a DELINKED one. getPerson must not be null here,
        // because its deletion flag is read directly.
        if (getPerson().getIsDeleted()) {
            if (getState() == PersonNotificationState.DELINKED) {
                return;
            }
            logWarn(LogMessages.RECIPIENT_DELETED_EVENT_IGNORED, getId(), event.getStatus());
            
            //The recipient was deleted, so the event is replaced by a delink event.
            NotificationEvent delinkEvent = new NotificationEventImpl();
            // The replacement keeps the original context and company name, but it comes from this
            // notification and targets it.
            delinkEvent.setContext(event.getContext()); 
            delinkEvent.setOriginNotificationID(this.getId());
            delinkEvent.setTargetNotification(this);
            delinkEvent.setStatus(NotificationEventStatus.DELINKED);
            delinkEvent.setCompanyName(event.getCompanyName());
            event = delinkEvent;
        } else {
            logDebug(LogMessages.PROCESS_EVENT, getRecipient().getTargetName(), getId(), getState(), event.getStatus());
        }
        
        // Each status maps to one handler on the current state, which decides the transition;
        // statuses not listed go to processDefault.
        switch (event.getStatus()) {
            case PUBLISH:
                getState().processPublish(this, event);
                // The attempt count rises after the publish handler returns, and only for PUBLISH
                // events.
                increaseAttemptsMade();
                break;
            case DELIVERY_FAILURE:
                getState().processDeliveryFailure(this, event);
                break;
            case RECEIVED_RESPONSE:
                getState().processReceivedResponse(this, event);
                break;
            case SUCCESSFUL_DELIVERY:
                getState().processSuccessfulDelivery(this, event);
                break;
            case SUSPEND:
                getState().processSuspend(this, event);
                break;
            case RESUME:
                getState().processResume(this, event);
                break;
            case ESCALATE:
                getState().processEscalate(this, event);
                break;
            case DELIVERED:
                getState().processDelivered(this, event);
                break;
            case DELINKED:
                getState().processDelinked(this, event);
                break;
            case REQUEUE:
                getState().processRequeue(this, event);
                break;
            case PHONE_DELIVERY:
                getState().processPhoneDelivery(this, event);
                break;
            default:
                getState().processDefault(this, event);
        }        
        logDebug(LogMessages.PROCESS_EVENT_COMPLETE);
    }


    @Override
    public Set<Notification> publish(NotificationEvent event) {
        // The first schedule time is recorded now, before any device is chosen.
        setFirstScheduled(new Date());
        // Device content is generated first so that the browser content can be attached to the
        // creation audit below.
        populateDeviceContent(event.getContext());
        NotificationAuditEvent auditCreation = NotificationAuditEvent.createEvent(this, 
                AlarmPointAuditEventType.PERSON_NOTIFICATION_CREATED);
        auditCreation.setTrackPerformance(isTrackPerformance());
        NotificationCommodity content = getBrowserContent();
        // With browser content present, its body and its "choices" list, as XStream XML, go into
        // the creation audit; without it the audit carries neither.
        if (content != null) {
            auditCreation.setNotificationContent(content.getBody());
            auditCreation.setNotificationActions(
                    XSTREAM.toXML(new ArrayList<String>(content.getStringListValue("choices"))));
        }
        
        getAuditService().saveOrUpdateAuditEvent(auditCreation);
        List<Device> notifyDevices = new ArrayList<Device>();
        // Normal path: the person's available devices after filtering. Device-only path: the
        // result of processDeviceOnlyDevices, which is the device-only device when the person
        // still owns it, plus an extra audit event.
        if (getDeviceOnlyDevice() == null) {
            notifyDevices = processPersonDevices();
        } else {
            notifyDevices.add(processDeviceOnlyDevices());
            auditCreation = NotificationAuditEvent.createEvent(this, 
                    AlarmPointAuditEventType.PERSON_USE_DEVICES_ONLY_DEVICE);
            getAuditService().saveOrUpdateAuditEvent(auditCreation);
        }
        // The notifications come back sorted; processDeviceDelays walks them in that order to find
        // the first delayed device.
        List<OrderedDeviceNotification> orderedNotifications = createDeviceNotifications(notifyDevices, 
                event.getContext());
        processDeviceDelays(orderedNotifications, event.getContext());
        // Counts the notifications that are active at this moment; each check builds its own
        // current Date.
        int activeNotifications = 0;
        for (OrderedDeviceNotification notification: orderedNotifications) {
            if (notification.isActive(new Date())) {
                activeNotifications++;
            }
        }

        //No active devices: fall back to the emergency devices if allowed
        if (activeNotifications == 0 && isUseEmergencyDevice()) {
            // This runs after processDeviceDelays, so emergency devices already waiting for
            // escalation are pulled out of the escalation lists and set to CREATED.
            createAndSetEmergencyNotifications(orderedNotifications, event.getContext());
            logInfo(LogMessages.USE_FAIL_SAFE_DEVICES, getRecipient().getNotificationTargetName());
            auditCreation = NotificationAuditEvent.createEvent(this,
                    AlarmPointAuditEventType.PERSON_USE_DEFAULT_DEVICES);
            getAuditService().saveOrUpdateAuditEvent(auditCreation);
        }
        // Collects one device notification per ordered entry, including any emergency ones
        // appended above.
        Set<Notification> notifications = new HashSet<Notification>();
        for (OrderedDeviceNotification orderedDeviceNotification : orderedNotifications) {
            notifications.add(orderedDeviceNotification.getDeviceNotification());
        }
        return notifications;
    }


    /**
     * Retrieves the devices from the person owning this notification.
     *
     * For each device of the Person's set of devices, this method will determine if
     * the device is Notifiable and if the device state is a Notifiable state, then add
     * the device to the list of notifiable devices.
     *
     * @return Returns a list of devices from the person.
     */
    private List<Device> processPersonDevices() {
        Person person = getPerson();
        // With no person, the code writes an audit with a fixed token message and returns an empty
        // list.
        if (person == null) {
            NotificationAuditEvent auditEvent = NotificationAuditEvent.createEvent(this,
                    AlarmPointAuditEventType.PERSON_NO_NOTIFIABLE_DEVICES,
                    isInitiationOrConclusion());
            auditEvent.setTokenMessage(LogMessages.PERSON_NOT_AVAILABLE.getLogMessage());
            getAuditService().saveOrUpdateAuditEvent(auditEvent);
            return new ArrayList<Device>();
        }
        List<Device> notifyDevices = new ArrayList<Device>();
        NotificationAuditEvent auditEvent;

        List<Device> availableDevices = calculateAvailableDevices(person.getOrderedOwnedDevices());

        // Ids of zero or below are passed to the audit events as null.
        Long personId = person.getId() > 0 ? person.getId() : null;

        // No available devices: audit with the person's token message and return the empty list
        // before any filtering.
        if (availableDevices.size() == 0) {
            logDebug(LogMessages.NO_NOTIFIABLE_DEVICES_FOR_PERSON, person.getNotificationTargetName());
            auditEvent = NotificationAuditEvent.createEvent(this, personId,
                    null, AlarmPointAuditEventType.PERSON_NO_NOTIFIABLE_DEVICES, isInitiationOrConclusion());
            auditEvent.setTokenMessage(new PersonRelatedMessage(personId).getTokenMessage());
            getAuditService().saveOrUpdateAuditEvent(auditEvent);
            return notifyDevices;
        }
        // The audit records how many devices are available before filtering, as a string.
        auditEvent = NotificationAuditEvent.createEvent(this,
                personId, null, AlarmPointAuditEventType.PERSON_HAS_NOTIFIABLE_DEVICES,
                String.valueOf(availableDevices.size()),
                isInitiationOrConclusion());
        getAuditService().saveOrUpdateAuditEvent(auditEvent);

        notifyDevices = calculateFilteredDevices(availableDevices);

        if (notifyDevices.size() == 0) {
            auditEvent = NotificationAuditEvent.createEvent(this,
                    personId, null, AlarmPointAuditEventType.PERSON_NO_DEVICES_AFTER_FILTERING,
                    isInitiationOrConclusion());
            // The recipient id of this audit is the person's id, even when personId above was set
            // to null.
            auditEvent.setRecipientId(person.getId());

            // Joins the filter names with commas in the set's iteration order; filters A and B
            // give "A,B".
            StringBuilder sb = new StringBuilder();
            Iterator<String> devNames = getDeviceClassificationFilters().iterator();
            while (devNames.hasNext()) {
                sb.append(devNames.next());
                if (devNames.hasNext()) {
                    sb.append(",");
                }
            }

            auditEvent.setAuditMessage(sb.toString());
            auditEvent.setTokenMessage(new PersonRelatedMessage(getPersonId()).getTokenMessage());
            getAuditService().saveOrUpdateAuditEvent(auditEvent);
            logDebug(LogMessages.NO_FILTERED_DEVICES, 
                    person.getNotificationTargetName(), 
                    getDeviceClassificationFilters());
        }
        return notifyDevices;
    }
    
    /**
     * Call when process a Device Only Notification.  ie. calculate the 
     * device that originally triggered the action.
     *
     * @return Returns the Device that originally triggered the action if it is still
     *         owned by the Person, otherwise null.
     */
       private Device processDeviceOnlyDevices() {
           // Matches by id against the person's currently owned devices and returns the stored
           // device-only device itself on the first match, or null when none matches.
           // getDeviceOnlyDevice must not be null, as publish ensures before calling.
           Device retDevice = null;
           Set<Device> ownedDevices = getPerson().getOwnedDevices();
           for (Device device: ownedDevices) {
               if (device.getId() == getDeviceOnlyDevice().getId()) {
                   retDevice = getDeviceOnlyDevice();
                   break;
               }
           }
           return retDevice;
       }

    /**
     * Calculates which of the given Devices can be sent notifications.
     * Devices that require validation but are not tested, or whose notifiable
     * status does not allow notifying, are audited and left out.
     *
     * @param ownedDevices the Devices owned by the Person
     * @return Returns a list of Devices that are available to be sent notifications.
     */
    private List<Device> calculateAvailableDevices(List<Device> ownedDevices) {
        List<Device> availableDevices = new ArrayList<Device>();

        // The source notification must be present, as its validated names and priority check are
        // read for every device.
        SourceNotification sn = getSourceNotification();
        NotificationAuditEvent auditEvent;

        for (Device d: ownedDevices) {
            // A device named in the source's validated-device list must be TESTED. Otherwise it is
            // audited and skipped before its notifiable status is even looked at.
            if (sn.getValidatedDeviceNames().contains(d.getName())
                    && d.getTestStatus() != DeviceTestStatus.TESTED) {
                auditEvent = NotificationAuditEvent.createEvent(this,
                        AlarmPointAuditEventType.DEVICE_NOT_VALIDATED);
                auditEvent.setRecipientId(d.getId());
                getAuditService().saveOrUpdateAuditEvent(auditEvent);
                logWarn(LogMessages.DEVICE_NOT_VALIDATED, d.getNotificationTargetName());
                continue;
            }

            // Only NOTIFIABLE devices can be kept, and only if the source's current priority
            // passes the device's threshold. Each other listed status is audited under its own
            // event type, with EMPTY_CHILDREN reusing PERSON_NO_NOTIFIABLE_DEVICES; any unlisted
            // status is skipped silently.
            switch (d.getNotifiableStatus()) {
                case NOTIFIABLE  :
                    if (sn.canProcessWithCurrentPriority(d.getPriorityThreshhold())) {
                        availableDevices.add(d);
                    } else {
                        auditEvent = NotificationAuditEvent.createEvent(this,
                                AlarmPointAuditEventType.INACTIVE_PRIORITY_TOO_LOW);
                        auditEvent.setRecipientId(d.getId());
                        getAuditService().saveOrUpdateAuditEvent(auditEvent);
                        logDebug(LogMessages.INACTIVE_PRIORITY_TOO_LOW, d.getNotificationTargetName());
                    }
                    break;
                case EMPTY_CHILDREN:
                    auditEvent = NotificationAuditEvent.createEvent(this,
                            AlarmPointAuditEventType.PERSON_NO_NOTIFIABLE_DEVICES);
                    auditEvent.setRecipientId(d.getId());
                    getAuditService().saveOrUpdateAuditEvent(auditEvent);
                    break;
                case INACTIVE_ORGANIZATION:
                    auditEvent = NotificationAuditEvent.createEvent(this,
                            AlarmPointAuditEventType.SOURCE_NOTIFICATION_COMPANY_INACTIVE);
                    auditEvent.setRecipientId(d.getId());
                    getAuditService().saveOrUpdateAuditEvent(auditEvent);
                    break;
                case INACTIVE_RECIPIENT:
                    auditEvent = NotificationAuditEvent.createEvent(this,
                            AlarmPointAuditEventType.INACTIVE_RECIPIENT);
                    auditEvent.setRecipientId(d.getId());
                    getAuditService().saveOrUpdateAuditEvent(auditEvent);
                    break;
                case INACTIVE_SITE:
                    auditEvent = NotificationAuditEvent.createEvent(this, AlarmPointAuditEventType.INACTIVE_SITE);
                    auditEvent.setRecipientId(d.getId());
                    getAuditService().saveOrUpdateAuditEvent(auditEvent);
                    break;
                default:
            }
        }
        return availableDevices;
    }


    /**
     * With no classification filters, every available device passes unless the source reports that
     * a script filtered devices out, in which case none pass. With filters, a device passes only
     * if its exact name is in the filter set, and order is kept.
     */
    private List<Device> calculateFilteredDevices(List<Device> availableDevices) {
        List<Device> filteredDevices = new ArrayList<Device>();
        Set<String> deviceFilters = getDeviceClassificationFilters();

        if (deviceFilters.isEmpty()) {
            if (!getSourceNotification().isDeviceFilteredOutByScript()) { 
                filteredDevices.addAll(availableDevices);
            }
        } else {
            for (Device device: availableDevices) {
                if (deviceFilters.contains(device.getName())) {
                    filteredDevices.add(device);
                } else {
                    logDebug(LogMessages.DEVICE_FILTERED, device.getNotificationTargetName());
                }
            }
        }
        return filteredDevices;
    }


    @Override
    public void populateDeviceContent(NotificationEventContext context) {
        // Results go into the map returned by getDeviceContent. VOICE and BROWSER content are each
        // generated only when the event is an application message or the source has a presentation
        // script for that type. A null result leaves any existing entry for that type unchanged.
        Map<DeviceType, NotificationCommodity> content = getDeviceContent();
        SourceNotification source = getSourceNotification();
        if (source.getEvent().isApplicationMessage() 
                || source.retrievePresentationScript(DeviceType.VOICE) != null) {
            NotificationCommodity voiceContent
                = generateDeviceContent(context, getRecipient(), DeviceType.VOICE);
            if (voiceContent != null) {
                content.put(DeviceType.VOICE, voiceContent);
            }
        }
        if (source.getEvent().isApplicationMessage() 
                || source.retrievePresentationScript(DeviceType.BROWSER) != null) {
            NotificationCommodity webContent
                = generateDeviceContent(context, getRecipient(), DeviceType.BROWSER);
            if (webContent != null) {
                content.put(DeviceType.BROWSER, webContent);
            }
        }
    }

    private List<OrderedDeviceNotification> createDeviceNotifications(List<Device> notifyDevices,
                                                                      NotificationEventContext context) {
        List<OrderedDeviceNotification> notifications = new ArrayList<OrderedDeviceNotification>();

        for (Device device : notifyDevices) {
            // A device ignores its timeframes when the source sets the timeframe override, or when
            // it is the device-only device, compared by id.
            Device deviceOD = getDeviceOnlyDevice();
           //Allowing the device timeframe to be overridden
            boolean ignoreTimeframes = isUseDeviceTimeframeOverride()
                    || ((deviceOD != null) && (deviceOD.getId() == device.getId()));
            OrderedDeviceNotification notification = createDeviceNotification(device, context, 
                    ignoreTimeframes);
            notifications.add(notification);
        }

        // Sorting by OrderedDeviceNotification's natural order fixes the sequence that publish and
        // processDeviceDelays rely on.
        Collections.sort(notifications);
        return notifications;
    }


    /**
     * Audits when each device will be notified. Every device that follows the first
     * delaying device is placed in the escalation list, and a single Escalate event
     * is created using the delay of the first delaying device.
     * 
     * @param orderedDeviceNotifications
     * @param context
     */
    private void processDeviceDelays(List<OrderedDeviceNotification> orderedDeviceNotifications,
                                     NotificationEventContext context) {

        // escalateDevices turns on at the first device with a positive delay. escalationDelay
        // keeps that device's delay, and totalDelay sums the delays of every device seen so far,
        // zero ones included.
        boolean escalateDevices = false;
        int escalationDelay = 0;
        int totalDelay = 0;
        NotificationAuditEvent ae; 

        for (OrderedDeviceNotification orderedDeviceNotification : orderedDeviceNotifications) {
            DeviceNotification deviceNotification = orderedDeviceNotification.getDeviceNotification();

            // Ids of zero or below are passed to the audit as null.
            Long personId = getPerson() != null && getPerson().getId() > 0
                    ? getPerson().getId()
                    : null;
            Long deviceId = deviceNotification.getDeviceId() > 0
                    ? deviceNotification.getDeviceId()
                    : null;
            // Three audit cases for each device: inactive with a known coverage start, a non-zero
            // delay when the source honors device delays, or immediate notification.
            if (deviceNotification.getState() == DeviceNotificationState.CREATED_INACTIVE
                    && orderedDeviceNotification.getTime() != null) {
                ae = NotificationAuditEvent.createEvent(
                        deviceNotification, personId,
                        deviceId,
                        AlarmPointAuditEventType.DEVICE_WILL_BE_NOTIFIED_LATER,
                        String.valueOf(orderedDeviceNotification.getTime().getTime()),
                        isInitiationOrConclusion());

                // The PERSON_NOT_AVAILABLE text is the token message whenever there is no person;
                // the same fallback is used in all three cases.
                String tokenMessage = LogMessages.PERSON_NOT_AVAILABLE.getLogMessage();
                if (getPerson() != null) {
                    tokenMessage = new NotifyDeviceLaterMessage(personId, deviceId,
                            orderedDeviceNotification.getTime().getTime()).getTokenMessage();
                }
                
                ae.setTokenMessage(tokenMessage);
                getAuditService().saveOrUpdateAuditEvent(ae);

            } else if (orderedDeviceNotification.getDelay() != 0 
                    && !getSourceNotification().isIgnoreDeviceDelays()) {
                ae = NotificationAuditEvent.createEvent(
                        deviceNotification, personId,
                        deviceId,
                        AlarmPointAuditEventType.DEVICE_WILL_BE_NOTIFIED_WITH_DELAY, 
                        String.valueOf(orderedDeviceNotification.getDelay()),
                        isInitiationOrConclusion());

                String tokenMessage = LogMessages.PERSON_NOT_AVAILABLE.getLogMessage();
                if (getPerson() != null) {
                    tokenMessage = new NotifyDeviceDelayMessage(personId, deviceId,
                            orderedDeviceNotification.getDelay()).getTokenMessage();
                }
                
                ae.setTokenMessage(tokenMessage);
                getAuditService().saveOrUpdateAuditEvent(ae);

            } else {
                ae = NotificationAuditEvent.createEvent(
                        deviceNotification, personId,
                        deviceId, AlarmPointAuditEventType.DEVICE_WILL_BE_NOTIFIED,
                        isInitiationOrConclusion());
                String tokenMessage = LogMessages.PERSON_NOT_AVAILABLE.getLogMessage();
                if (getPerson() != null) {
                    tokenMessage = new NotifyDeviceMessage(personId, deviceId).getTokenMessage();
                }
                
                ae.setTokenMessage(tokenMessage);
                getAuditService().saveOrUpdateAuditEvent(ae);
            }
            
            // This check comes before the current device's delay is added, so the first delayed
            // device stays out of the escalation list and each later device gets the sum of
            // earlier delays as its level. Example: delays 0, 5, 3, 2 put the third and fourth
            // devices in the lists with levels 5 and 8 and stored delays 3 and 2; one ESCALATE is
            // queued for 5 minutes.
            if (escalateDevices) {
                deviceNotification.setEscalationLevel(totalDelay);
                getEscalationDeviceNotifications().add(deviceNotification);
                getEscalationDelays().add(orderedDeviceNotification.getDelay());
            }

            totalDelay += orderedDeviceNotification.getDelay();

            /*
             When we encounter the first delay in notification, all following devices go to the
             escalation list and an Escalate event is queued after the loop for that delay.
            */
            if (!escalateDevices && orderedDeviceNotification.getDelay() > 0) {
                escalateDevices = true;
                escalationDelay = orderedDeviceNotification.getDelay();
            }
        }
    
        // If the source ignores device delays, the collected escalation entries are discarded from
        // both lists and that choice is audited. Otherwise one ESCALATE event is scheduled
        // escalationDelay minutes ahead.
        if (!getEscalationDeviceNotifications().isEmpty()) {
            if (getSourceNotification().isIgnoreDeviceDelays()) {
                getEscalationDeviceNotifications().clear();
                getEscalationDelays().clear();

                NotificationAuditEvent auditEvent
                = NotificationAuditEvent.createEvent(this, AlarmPointAuditEventType.PERSON_NOTIFICATION_IGNORE_DEVICE_DELAYS);
                auditEvent.setRecipientId(getRecipient().getId());
                getAuditService().saveOrUpdateAuditEvent(auditEvent);
            } else {
                addEscalatedEvent(escalationDelay, context);
            }
        }
    }

    private void createAndSetEmergencyNotifications(Collection<OrderedDeviceNotification>
                                                            orderedDeviceNotifications,
                                                    NotificationEventContext context) {
      // Requires a non-null person, whose owned devices are read directly.
      Person aPerson = getPerson();
      List<Device> devices = aPerson.getOrderedOwnedDevices();
      List<Device> emergencyDevices = new ArrayList<Device>( );
      // Emergency devices are taken in the person's owned-device order.
      for (Device device : devices) {
        if (device.isEmergencyDevice()) {
          emergencyDevices.add(device);
        }
      }
      for (Device emergencyDevice : emergencyDevices) {
        DeviceNotification deviceNotification
                = getNotificationForDevice(orderedDeviceNotifications, emergencyDevice);
        // An emergency device that already has a notification is set to CREATED, removed from both
        // escalation lists at the same index, and has every event the notification service lists
        // for it deleted. Otherwise a new notification that ignores timeframes is created and
        // appended, unsorted, to the collection that publish returns.
        if (deviceNotification != null) {
          deviceNotification.setState(DeviceNotificationState.CREATED);
          int index = getEscalationDeviceNotifications().indexOf(deviceNotification);
          if (index != -1) {
            getEscalationDeviceNotifications().remove(index);
            getEscalationDelays().remove(index);
          }
          List<Long> eventNotificationIds = context.getNotificationService()
                  .getAllNotificationsEvents(deviceNotification.getId());
          for (Long eventNotificationId : eventNotificationIds) {
            NotificationEvent notificationEvent = context.getNotificationService()
                    .getNotificationEvent(eventNotificationId);
            context.getNotificationService().deleteNotificationEvent(
                    notificationEvent);
          }
        } else {
          OrderedDeviceNotification orderedDeviceNotification 
                  = createDeviceNotification(emergencyDevice, context, true);
          orderedDeviceNotifications.add(orderedDeviceNotification);
        }
      }
    }


    private DeviceNotification getNotificationForDevice(Collection<OrderedDeviceNotification>
                                                                orderedDeviceNotifications,
                                                        Device       device) {
      for (OrderedDeviceNotification orderedDeviceNotification : orderedDeviceNotifications) {
        DeviceNotification deviceNotification = orderedDeviceNotification.getDeviceNotification();
        // Compares the device notification's recipient id with the device id; the first match
        // wins, and null means none matched.
        if (deviceNotification.getRecipient().getId() == device.getId()) {
          return deviceNotification;
        }
      }
      return null;
    }


    private OrderedDeviceNotification createDeviceNotification(Device device,
                                                               NotificationEventContext context,
                                                               boolean ignoreTimeframes) {
        // One check time is used for the activity and coverage checks, while the next active
        // timeframe is computed from a fresh Date.
        Date checkTime = new Date();
        NotificationFactory notificationFactory = context.getNotificationFactory();
        OrderedDeviceNotification orderedDeviceNotification = new OrderedDeviceNotification();
        // The factory receives this notification's escalated and allow-duplicates flags; the
        // device's sequence and delay are copied onto the ordered entry.
        DeviceNotification deviceNotification = notificationFactory.createDeviceNotification(
                device, this, getSourceNotification(), isEscalated(), isAllowDuplicated());
        orderedDeviceNotification.setDeviceNotification(deviceNotification);
        orderedDeviceNotification.setSequence(device.getSequence());
        orderedDeviceNotification.setDelay(device.getDelay());

        // Ignoring timeframes returns before any coverage check, so no CHECK_COVERAGE event is
        // queued and the ordered time stays unset; only an audit log line is written.
        if (ignoreTimeframes) {
            logInfo(LogMessages.DEVICE_TIMEFRAME_OVERRIDE, device.getNotificationTargetName());
            getAuditService().logAudit(device.getNotificationTargetName() 
                    + " - Ignoring Timeframes. " + deviceNotification.buildDescriptionString());
            return orderedDeviceNotification;
        } 
        
        DeviceTimeframe timeframe = device.getDeviceTimeframe();
        // A device without a timeframe is returned with no coverage checks.
        if (timeframe == null) {
            return orderedDeviceNotification;
        }
        // Check if Device is Active
        if (timeframe.isActive(checkTime)) {
            //The device is active; check whether it leaves coverage before the alert ends.
            Date endOfPeriod = getSourceNotification().getNotificationEndDate();
            Date endOfTimeframe = timeframe.getOutOfCoverageTime(checkTime, endOfPeriod);
            Date inCoverageDate = timeframe.getNextActiveTimeframe(new Date());

            // When coverage ends before the alert's end date, a CHECK_COVERAGE event is queued for
            // one second after that end and carries the date the device is next in coverage. For
            // example, an end at t milliseconds is scheduled at t + 1000.
            if ((endOfTimeframe != null) && (endOfTimeframe.before(endOfPeriod))) {
                //The timeframe becomes inactive before the Alert ends.
                NotificationEvent sEvent = new NotificationEventImpl();
                // In this branch the origin is this person notification's id; the inactive branch
                // below uses the device notification's id.
                sEvent.setOriginNotificationID(getId());
                sEvent.setTargetNotification(deviceNotification);
                sEvent.setContext(context);

                sEvent.setStatus(NotificationEventStatus.CHECK_COVERAGE);
                sEvent.setInCoverageDate(inCoverageDate);
                sEvent.setCompanyName(getEvent().getDomain().getOrganization().getName());

                //Set the time as the next second so that it will happen in the next process.
                sEvent.setTargetDate(
                        new Date(endOfTimeframe.getTime() + TimeUnit.MILLISECONDS.convert(1, TimeUnit.SECONDS)));
                context.offer(sEvent);
            }
        } else {
            //The device is not active now; schedule a check for when it becomes active.
            deviceNotification.setState(DeviceNotificationState.CREATED_INACTIVE);
            NotificationAuditEvent auditEvent = NotificationAuditEvent.createEvent(deviceNotification,
                    AlarmPointAuditEventType.DEVICE_NOT_ACTIVE_AT_THIS_TIME);
            getAuditService().saveOrUpdateAuditEvent(auditEvent);

            Date endOfPeriod = getSourceNotification().getNotificationEndDate();
            Date startOfTimeframe = timeframe.getInCoverageTime(checkTime, endOfPeriod);
            if (startOfTimeframe != null && startOfTimeframe.before(endOfPeriod)) {
                //The timeframe becomes active before the alert ends.
                NotificationEvent sEvent = new NotificationEventImpl();
                sEvent.setOriginNotificationID(deviceNotification.getId());
                sEvent.setTargetNotification(deviceNotification);
                sEvent.setContext(context);

                sEvent.setStatus(NotificationEventStatus.CHECK_COVERAGE);
                sEvent.setCompanyName(getEvent().getDomain().getOrganization().getName());

                //Set the time as the next second so that it will happen in the next process.
                sEvent.setTargetDate(
                        new Date(startOfTimeframe.getTime() + TimeUnit.MILLISECONDS.convert(1, TimeUnit.SECONDS)));
                context.offer(sEvent);
                // Storing the coverage start here is what makes processDeviceDelays audit this
                // device as DEVICE_WILL_BE_NOTIFIED_LATER.
                orderedDeviceNotification.setTime(startOfTimeframe);
            }
        }

        return orderedDeviceNotification;
    }


    public Set<String> getDeviceClassificationFilters() {
        // Delegates to the source notification, which must be set.
        return getSourceNotification().getDeviceFilters();
    }


    public boolean isUseDeviceTimeframeOverride() {
        return getSourceNotification().isTimeframeOverride();
    }


    /**
     * Returns whether emergency devices should be used; an override on the
     * source notification takes precedence.
     * @return
     */
    @Override
    public boolean isUseEmergencyDevice() {
        // An override on the source wins over the local flag. For example, with the override on
        // and source usage false, this returns false even when useEmergencyDevice is true.
        if (getSourceNotification() != null
                && getSourceNotification().isEmergencyDeviceUsageOverride()) {
            return getSourceNotification().isEmergencyDeviceUsage();
        }
        return useEmergencyDevice;
    }


    /**
     * Sets useEmergencyDevice to the given value.
     * @param useEmergencyDevice
     */
    @Override
    public void setUseEmergencyDevice(boolean useEmergencyDevice) {
        this.useEmergencyDevice = useEmergencyDevice;
    }


    /**
     * Get deviceOnlyDevice property value. 
     * @return  deviceOnlyDevice
     */
    @Override
    public Device getDeviceOnlyDevice() {
        return deviceOnlyDevice;
    }


    /**
     * Sets deviceOnlyDevice property to the given value. 
     * @param deviceOnlyDevice 
     */
    @Override
    public void setDeviceOnlyDevice(Device deviceOnlyDevice) {
        this.deviceOnlyDevice = deviceOnlyDevice;
    }
    

    @Override
    public boolean isReplyReceived() {
        return replyReceived;
    }


    @Override
    public void setReplyReceived(boolean replyReceived) {
        this.replyReceived = replyReceived;
    }

    
    @Override
    public boolean isActiveState() {
        // Reads the field directly rather than through getState, so an unset state counts as
        // active and does not throw.
        return (state != PersonNotificationState.SUSPENDED
                && state != PersonNotificationState.CREATED_SUSPEND);
    }
    

    @Override
    public boolean isCompleted() {
        // Also reads the field directly, unlike isTerminated, which goes through getState and
        // throws when no state is set.
        return state == PersonNotificationState.DELINKED;
    }

    
    public List<Integer> getEscalationDelays() {
        // Created lazily so that processDeviceDelays and the escalation code can add and remove
        // entries without null checks.
        if (escalationDelays == null) {
            escalationDelays = new ArrayList<Integer>();
        }
        return escalationDelays;
    }

    /**
     * @param escalationDelays the escalationDelays to be set.
     */
    public void setEscalationDelays(List<Integer> escalationDelays) {
        this.escalationDelays = escalationDelays;
    }

    @Override
    public List<DeviceNotification> getEscalationDeviceNotifications() {
        // Created lazily, like escalationDelays; the two lists must stay the same length for
        // index-paired removal.
        if (escalationDeviceNotifications == null) {
            escalationDeviceNotifications = new ArrayList<DeviceNotification>();
        }
        return escalationDeviceNotifications;
    }

    public void setEscalationDeviceNotifications(List<DeviceNotification> escalationDeviceNotifications) {
        this.escalationDeviceNotifications = escalationDeviceNotifications;
    }

    
    @Override
    public boolean isEscalateOnActivate() {
        return escalateOnActivate;
    }

    
    @Override
    public void setEscalateOnActivate(boolean escalateOnActivate) {
        this.escalateOnActivate = escalateOnActivate;
    }

    
    @Override
    public boolean isPublishOnActivate() {
        return publishOnActivate;
    }


    @Override
    public void setPublishOnActivate(boolean publishOnActivate) {
        this.publishOnActivate = publishOnActivate;
    }


    @Override
    public void escalateMemberNotifications(NotificationEvent event) {
        // Publishes escalation devices one at a time and stops after the first one whose stored
        // delay is positive; that delay schedules the next ESCALATE if entries remain. Example:
        // stored delays 3 and 2, both CREATED: the first is published, its delay 3 ends the loop,
        // and an ESCALATE is queued 3 minutes ahead for the second. Zero delays keep the loop
        // going.
        DeviceNotification escalatedNotification;
        int escalationDelay = 0;        
        boolean shouldEscalate = false;
        while (getEscalationDeviceNotifications().size() > 0 
                && getEscalationDelays().size() > 0 && !shouldEscalate) {
            // Pick the first escalation device that is still in the CREATED state.
            escalatedNotification = null;
            int index = 0;
            // Each removal inside the for-each is followed at once by break, so the iterator is
            // never advanced after the list changes.
            for (DeviceNotification deviceNotification : getEscalationDeviceNotifications()) {
                if (deviceNotification.getState() == DeviceNotificationState.CREATED) {
                    escalatedNotification = getEscalationDeviceNotifications().remove(index);
                    escalationDelay = getEscalationDelays().remove(index);
                    break;
                }
                ++index;
            }

            //None is ready, so pick the device whose next shift starts first
            if (escalatedNotification == null) {
                index = 0;
                int nextActiveIndex = 0;
                Date nextShift = null;
                for (DeviceNotification deviceNotification : getEscalationDeviceNotifications()) {
                    Date deviceShift = deviceNotification.getStartOfNextShift();
                    if (nextShift == null) {
                        nextShift = deviceNotification.getStartOfNextShift();
                    } else {
                        if (nextShift.compareTo(deviceShift) > 0) {
                            nextActiveIndex = index;
                            nextShift = deviceShift;
                        }
                    }
                    ++index;
                }
                escalatedNotification = getEscalationDeviceNotifications().remove(nextActiveIndex);
                escalationDelay = getEscalationDelays().remove(nextActiveIndex);
            }

            // Each chosen device gets an immediate PUBLISH event that is processed directly rather
            // than queued, followed by an audit recording its escalation level.
            NotificationEvent sEvent = new NotificationEventImpl();
            sEvent.setOriginNotificationID(getId());
            sEvent.setTargetNotification(escalatedNotification);
            sEvent.setContext(event.getContext());
            sEvent.setStatus(NotificationEventStatus.PUBLISH);
            sEvent.setTargetDate(new Date(System.currentTimeMillis()));
            sEvent.setCompanyName(getEvent().getDomain().getOrganization().getName());

            escalatedNotification.process(sEvent);
            NotificationAuditEvent auditEvent
                = NotificationAuditEvent.createEvent(escalatedNotification,
                                                  AlarmPointAuditEventType.PERSON_NOTIFICATION_ESCALATED);
            auditEvent.setRecipientId(getRecipientId());
            auditEvent.setAuditMessage(Integer.toString(escalatedNotification.getEscalationLevel()));
            getAuditService().saveOrUpdateAuditEvent(auditEvent);
            if (escalationDelay > 0) {
                shouldEscalate = true;
            }
        }
        // The next ESCALATE is queued only while both lists still hold entries, and it uses the
        // delay of the last device published.
        if (getEscalationDeviceNotifications().size() > 0 && getEscalationDelays().size() > 0) {
            addEscalatedEvent(escalationDelay, event.getContext());
        }
    }

    private void addEscalatedEvent(int delayInMin, NotificationEventContext context) {
        NotificationEvent event = new NotificationEventImpl();
        event.setOriginNotificationID(getId());
        event.setTargetNotification(this);
        event.setContext(context);
        event.setStatus(NotificationEventStatus.ESCALATE);
        event.setCompanyName(getEvent().getDomain().getOrganization().getName());
        // Converts minutes to milliseconds: a delay of 5 gives 300000, so the ESCALATE event,
        // which targets this notification, fires five minutes from now.
        long eventDelay = delayInMin * 60000;
        event.setTargetDate(new Date(System.currentTimeMillis() + eventDelay));
        context.offer(event);
    }

    @Override
    public Date getLastAttemptedDate() {
        // Starts from the creation date and moves to any child device notification's last attempt
        // that is later; non-device children and null dates are ignored.
        Iterator<Notification> notifs = getChildren().iterator();
        Date date = getCreationDate();
        
        while (notifs.hasNext()) {
            Notification notif = notifs.next();
            if (notif.isDeviceNotification()) {
                DeviceNotification devNotif = (DeviceNotification)notif;
                Date devDate = devNotif.getLastAttemptedDate();
                if (devDate != null && devDate.after(date)) {
                    date = devNotif.getLastAttemptedDate();
                }
            }
        }
        
        return date;
    }
    
    /**
     * Method used to get the default comparator for this class. 
     * @return The default comparator.
     */
    public static Comparator<PersonAlert> getDefaultComparator() {
        return new DefaultCreationTimeComparator();
    }
    
    /**
     *Default comparator to compare PersonNotification/Alerts. They are
     *compared to each other from dates.
     */
    public static class DefaultCreationTimeComparator implements Comparator<PersonAlert> {

        static LogProxy proxy = new LogProxy(DefaultCreationTimeComparator.class);
        @Override
        public int compare(PersonAlert notification1, PersonAlert notification2) {
            // Orders by creation date, earliest first; a null argument raises ClassCastException
            // rather than NullPointerException.
            if (notification1 != null && notification2 != null) {
                return notification1.getCreationDate().compareTo(notification2.getCreationDate());
            } else {
                throw new ClassCastException(proxy.format(LogMessages.INVALID_COMP));
            }
        }
    }


    @Override
    public Recipient getIntendedRecipient() {
        // The device-only device, when set, is reported as the intended recipient instead of the
        // person.
        if (getDeviceOnlyDevice() != null) {
            return getDeviceOnlyDevice();
        }
        return getRecipient();
    }
    
    @Override
    public Collection<RecipientAlert> getWorkerNotifications() {
        Collection<RecipientAlert> workerNotifications = new HashSet<RecipientAlert>();
        // Every child is cast to RecipientAlert and collected into a new HashSet, so a child of
        // another type causes a ClassCastException.
        for (Notification notification : getChildren()) {
            workerNotifications.add((RecipientAlert) notification);
        }
        return workerNotifications;
    }


    @Override
    public Person getReplacement() {
        return replacement;
    }


    /**
     * Sets the replacement person.
     * @param replacement  
     */
    @Override
    public void setReplacement(Person replacement) {
        this.replacement = replacement;
    }
    
    
    @Override
    public boolean isTerminated() {
        // Goes through getState, so it throws when no state has been set.
        return getState() == PersonNotificationState.DELINKED;
    }
    
    
    @Override
    public void terminate() {
        // Only the state changes; child notifications and escalation lists are left as they are.
        setState(PersonNotificationState.DELINKED);
    }
        
    @Override
    public String toString() {
        // Lists four fields only; the state, the device-only device and the escalation lists are
        // left out.
        return MoreObjects.toStringHelper("PersonNotificationImpl").add("useEmergencyDevice", useEmergencyDevice)
                .add("replacement", replacement).add("publishOnActivate", publishOnActivate)
                .add("escalateOnActivate", escalateOnActivate).toString();
    }
}
