/*
 * Creates the notifications of a delivery tree and the events that act on them. Group, team,
 * person and device notifications are all built the same way. link sets the recipient, source
 * notification, the source's event, the parent's company name and the two flags, then adds the
 * child to its parent; store then saves it through the notification service before it is returned.
 * Live notifications hang from a device notification and copy its source, event and company name.
 * Notification events are built here but neither stored nor queued.
 */
package com.mitebex.apex.model.notifications;

import com.mitebex.apex.component.GlobalPIN;
import com.mitebex.apex.model.Device;
import com.mitebex.apex.model.Recipient;
import com.mitebex.apex.model.devices.DeviceType;
import com.mitebex.apex.model.engines.providers.ProtocolServiceProvider;
import com.mitebex.apex.model.notifications.device.DeviceNotification;
import com.mitebex.apex.model.notifications.device.DeviceNotificationImpl;
import com.mitebex.apex.model.notifications.group.GroupNotification;
import com.mitebex.apex.model.notifications.group.GroupNotificationImpl;
import com.mitebex.apex.model.notifications.live.LiveNotification;
import com.mitebex.apex.model.notifications.live.LiveNotificationImpl;
import com.mitebex.apex.model.notifications.person.PersonNotification;
import com.mitebex.apex.model.notifications.person.PersonNotificationImpl;
import com.mitebex.apex.model.notifications.source.SourceNotification;
import com.mitebex.apex.model.notifications.team.TeamNotification;
import com.mitebex.apex.model.notifications.team.TeamNotificationImpl;
import com.mitebex.apex.model.time.CoverageTimeframe;
import com.mitebex.apex.services.node.NotificationService;

import java.util.Date;

/**
 * Makes each notification of the tree as a child of the notification that publishes it, for the event of its
 * source notification, and stores it, so its id can be posted and audited at once. The flags are those the
 * callers pass, in their order: escalated, duplicates allowed, emergency device.
 */
public class NotificationFactoryImpl implements NotificationFactory {

    /**
     * Used by store for every notification created here; it must be set before any create method
     * runs.
     */
    private NotificationService notificationService;

    @Override
    public GroupNotification createGroupNotification(final Recipient recipient, final Notification notification,
            final SourceNotification source, boolean escalated, boolean allowDuplicated, boolean useEmergencyDevice) {
        GroupNotification groupNotification = new GroupNotificationImpl();
        // Set before link and store, so the first save already carries the flag.
        groupNotification.setUseEmergencyDevice(useEmergencyDevice);
        return store(link(groupNotification, recipient, notification, source, escalated, allowDuplicated));
    }

    @Override
    public TeamNotification createTeamNotification(final Recipient recipient, final Notification notification,
            final SourceNotification source, CoverageTimeframe coverageTimeframe, boolean escalated, boolean allowDuplicated,
            boolean useEmergencyDevice) {
        TeamNotification teamNotification = new TeamNotificationImpl();
        // The timeframe is set before storing too, so the saved team notification includes it from
        // the start.
        teamNotification.setTimeframe(coverageTimeframe);
        teamNotification.setUseEmergencyDevice(useEmergencyDevice);
        return store(link(teamNotification, recipient, notification, source, escalated, allowDuplicated));
    }

    /**
     * With a device, the person is notified on that device only.
     */
    @Override
    public PersonNotification createPersonNotification(final Recipient recipient, final Notification notification,
            final SourceNotification source, final Device device, boolean escalated, boolean allowDuplicated,
            boolean useEmergencyDevice) {
        PersonNotification personNotification = new PersonNotificationImpl();
        // Stored as passed, null included.
        personNotification.setDeviceOnlyDevice(device);
        personNotification.setUseEmergencyDevice(useEmergencyDevice);
        return store(link(personNotification, recipient, notification, source, escalated, allowDuplicated));
    }

    @Override
    public DeviceNotification createDeviceNotification(final Recipient recipient, final Notification notification,
            final SourceNotification source, boolean escalated, boolean allowDuplicated) {
        // Device notifications take no emergency flag, so only link and store apply.
        return store(link(new DeviceNotificationImpl(), recipient, notification, source, escalated, allowDuplicated));
    }

    /**
     * The live delivery of a device notification; the sequence is the device's.
     */
    @Override
    public LiveNotification createLiveNotification(final DeviceNotification notification, GlobalPIN globalPIN,
            DeviceType deviceType, ProtocolServiceProvider serviceProvider, NotificationPriority notificationPriority,
            boolean outboundNotification, int sequence) {
        LiveNotification liveNotification = new LiveNotificationImpl();
        // setRoot takes the device notification's source, so the live notification points at the
        // top of the tree while it is added as a child of the device notification.
        liveNotification.setRoot(notification.getSourceNotification());
        liveNotification.setEvent(notification.getEvent());
        liveNotification.setCompanyName(notification.getCompanyName());
        liveNotification.setDevicePIN(globalPIN);
        liveNotification.setDeviceType(deviceType);
        liveNotification.setDeliveryProvider(serviceProvider);
        liveNotification.setPriority(notificationPriority);
        liveNotification.setSequenceNumber(sequence);
        // Added to the parent before the save, in the same order link uses.
        notification.addChild(liveNotification);
        return store(liveNotification);
    }

    @Override
    public NotificationEvent createNotificationEvent(Notification sourceNotification, Notification targetNotification,
            NotificationEventContext context, NotificationEventStatus notificationEventStatus, Date deliveryAt) {
        // Only built: unlike the notifications, the event is not saved here and nothing offers it
        // to a queue, so the caller decides whether to handle it now or offer it.
        NotificationEvent event = new NotificationEventImpl();
        // The origin is kept as its id and the target as the object itself, so the event records
        // whatever id the source has at this moment.
        event.setOriginNotificationID(sourceNotification.getId());
        event.setTargetNotification(targetNotification);
        event.setContext(context);
        event.setStatus(notificationEventStatus);
        event.setTargetDate(deliveryAt);
        return event;
    }

    /**
     * Shared by the four recipient notification kinds. The event comes from source but the company
     * name comes from parent, so a child of a nested notification takes its parent's company name.
     */
    private <T extends RecipientNotification> T link(T child, Recipient recipient, Notification parent, SourceNotification source,
            boolean escalated, boolean allowDuplicated) {
        child.setRecipient(recipient);
        child.setSourceNotification(source);
        child.setEvent(source.getEvent());
        child.setCompanyName(parent.getCompanyName());
        child.setEscalated(escalated);
        child.setAllowDuplicated(allowDuplicated);
        // addChild runs after every field is set and before store, so the parent holds a complete
        // child; the parent itself is not saved here.
        parent.addChild(child);
        return child;
    }

    private <T extends Notification> T store(T notification) {
        // Saves through the notification service and returns the same object, so each create
        // method hands back the instance it built.
        notificationService.saveOrUpdateNotification(notification);
        return notification;
    }

    public void setNotificationService(NotificationService notificationService) {
        this.notificationService = notificationService;
    }
}
