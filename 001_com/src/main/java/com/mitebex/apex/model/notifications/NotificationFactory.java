package com.mitebex.apex.model.notifications;

import com.mitebex.apex.component.GlobalPIN;
import com.mitebex.apex.model.Device;
import com.mitebex.apex.model.Recipient;
import com.mitebex.apex.model.devices.DeviceType;
import com.mitebex.apex.model.engines.providers.ProtocolServiceProvider;
import com.mitebex.apex.model.notifications.device.DeviceNotification;
import com.mitebex.apex.model.notifications.group.GroupNotification;
import com.mitebex.apex.model.notifications.live.LiveNotification;
import com.mitebex.apex.model.notifications.person.PersonNotification;
import com.mitebex.apex.model.notifications.source.SourceNotification;
import com.mitebex.apex.model.notifications.team.TeamNotification;
import com.mitebex.apex.model.time.CoverageTimeframe;

import java.util.Date;

/**
 * Builds each level of the notification tree, from group, team, person and device notifications
 * down to live deliveries, plus the events that move them between states.
 */
public interface NotificationFactory {
    
    /**
     * Creates a Group Notification
     * @param recipient
     * @param notification
     * @param source
     * @param escalate
     * @param mtivatesNotification
     * @param blocking
     * @return
     */
    public GroupNotification createGroupNotification(final Recipient recipient,
        final Notification notification,
        final SourceNotification source, boolean escalate, boolean mtivatesNotification,
        boolean blocking);
    /**
     * Creates a Team Notification
     * @param recipient
     * @param notification
     * @param source
     * @param coverageTimeframe
     * @param mtivatesNotification
     * @param blocking
     * @param suspended
     * @return
     */
    public TeamNotification createTeamNotification(final Recipient recipient,
        final Notification notification,
        final SourceNotification source, CoverageTimeframe coverageTimeframe,
        boolean mtivatesNotification, boolean blocking, boolean suspended);
    /**
     * Creates a Person Notification
     * @param recipient
     * @param notification
     * @param source
     * @param device
     * @param mtivatesNotification
     * @param blocking
     * @param suspended
     * @return
     */
    public PersonNotification createPersonNotification(final
            Recipient recipient,
        final Notification notification,
        final SourceNotification source, final Device device,
        boolean mtivatesNotification, boolean blocking, boolean suspended);
    /**
     * Creates a Device Notification
     * @param recipient
     * @param notification
     * @param source
     * @param mtivatesNotification
     * @param blocking
     * @return
     */
    public DeviceNotification createDeviceNotification(final
        Recipient recipient,
        final Notification notification,
        final SourceNotification source,
        boolean mtivatesNotification, boolean blocking);
    /**
     * Creates a Live Notification
     * @param notification
     * @param globalPIN
     * @param deviceType
     * @param serviceProvoider
     * @param notificationPriorty
     * @param outboundNotification
     * @param trisid
     * @return
     */
    public LiveNotification createLiveNotification(final DeviceNotification notification,
        GlobalPIN globalPIN, DeviceType deviceType, ProtocolServiceProvider serviceProvoider,
        NotificationPriority notificationPriorty, boolean outboundNotification,
        int trisid);

    /**
     * Creates a notification event
     * @param sourceNotification
     * @param targetNotification
     * @param context
     * @param notificationEventStatus
     * @param deliveryAt
     * @return             NotificationEvent
     */
    NotificationEvent createNotificationEvent( Notification sourceNotification, Notification targetNotification,
    		NotificationEventContext context, NotificationEventStatus notificationEventStatus, Date deliveryAt );

}
