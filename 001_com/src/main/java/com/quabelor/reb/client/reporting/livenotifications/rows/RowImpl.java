/*
 * Holds the fields shared by every live-notification row class here: company, user, device, event
 * and notification identifiers, plus a flag for showing the event link. Each subclass adds its own
 * stage fields on top of these through setters.
 */
package com.quabelor.reb.client.reporting.livenotifications.rows;

import com.mitebex.apex.model.devices.DeviceType;
import com.quabelor.reb.client.common.Id;
import com.quabelor.reb.client.reporting.livenotifications.LiveNotificationsReportDTO;

public class RowImpl implements LiveNotificationsReportDTO.Row {

    private static final long serialVersionUID = 9047721098594184269L;
    private String companyName;
    /**
     * Primitive long, so a row whose id was never set reports 0, not null.
     */
    private long notificationId;
    /**
     * Boxed, unlike notificationId, so an unset event id stays null.
     */
    private Long eventId;
    private String eventDomain;
    private String userName;
    private String deviceName;
    private DeviceType deviceType;
    private Id encryptedEventId;
    private String eventUuid;
    /**
     * Starts true, so rows show the event link unless setShowEventLink(false) is called.
     */
    private boolean showEventLink = true;

    @Override
    public String getCompanyName() {
        return companyName;
    }

    @Override
    public String getUserName() {
        return userName;
    }

    @Override
    public String getDeviceName() {
        return deviceName;
    }

    @Override
    public DeviceType getDeviceType() {
        return deviceType;
    }

    @Override
    public Long getEventId() {
        return eventId;
    }

    @Override
    public String getEventDomain() {
        return eventDomain;
    }

    /**
     * Autoboxes the primitive field, so this getter never returns null.
     */
    @Override
    public Long getNotificationId() {
        return notificationId;
    }

    /**
     * ExportRowImpl overrides this setter and its getter, so for export rows this class's
     * companyName field is not used.
     */
    @Override
    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public void setNotificationId(long notificationId) {
        this.notificationId = notificationId;
    }

    public void setEventId(Long eventId) {
        this.eventId = eventId;
    }

    public void setEventDomain(String eventDomain) {
        this.eventDomain = eventDomain;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public void setDeviceType(DeviceType deviceType) {
        this.deviceType = deviceType;
    }

    @Override
    public Id getEncryptedEventId() {
        return encryptedEventId;
    }

    @Override
    public String getEventUuid() {
        return eventUuid;
    }

    @Override
    public void setEncryptedEventId(Id encryptedEventId) {
        this.encryptedEventId = encryptedEventId;
    }

    @Override
    public boolean isShowEventLink() {
        return showEventLink;
    }

    @Override
    public void setShowEventLink(boolean showEventLink) {
        this.showEventLink = showEventLink;
    }

    public void setEventUuid(String eventUuid) {
        this.eventUuid = eventUuid;
    }
}
