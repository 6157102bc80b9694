package com.quabelor.notification.filter.domain;

import java.util.UUID;

/**
 * A request to deliver one notification to one person's device, as presented to the notification
 * filters: which integration and plan it came from and whether flood control applies to it.
 */
public class NotificationRequest {

    private final Notification notification;
    private final boolean floodControlEnabled;
    private final UUID integrationUuid;
    private final UUID planUuid;
    private final String personId;
    private final DeviceType deviceType;

    public NotificationRequest(Notification notification, boolean floodControlEnabled, UUID integrationUuid,
                               UUID planUuid, String personId, DeviceType deviceType) {
        this.notification = notification;
        this.floodControlEnabled = floodControlEnabled;
        this.integrationUuid = integrationUuid;
        this.planUuid = planUuid;
        this.personId = personId;
        this.deviceType = deviceType;
    }

    public Notification getNotification() {
        return notification;
    }

    public boolean isFloodControlEnabled() {
        return floodControlEnabled;
    }

    public UUID getIntegrationUuid() {
        return integrationUuid;
    }

    public UUID getPlanUuid() {
        return planUuid;
    }

    public String getPersonId() {
        return personId;
    }

    public DeviceType getDeviceType() {
        return deviceType;
    }
}
