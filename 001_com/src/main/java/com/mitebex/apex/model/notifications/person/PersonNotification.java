/*
 * Extends the general recipient notification and the person alert with data for one person: the
 * person and their id, a replaceable state object, and flags for emergency devices, received
 * replies, and escalating or publishing on activation. It also exposes the optional device-only
 * device, a replacement person, the last attempted date, and the device notifications used for
 * escalation. Content filling and member escalation are requested through methods that take the
 * event context or event.
 */
package com.mitebex.apex.model.notifications.person;

import com.mitebex.apex.model.Device;
import com.mitebex.apex.model.Person;
import com.mitebex.apex.model.notifications.NotificationEvent;
import com.mitebex.apex.model.notifications.NotificationEventContext;
import com.mitebex.apex.model.notifications.RecipientNotification;
import com.mitebex.apex.model.notifications.device.DeviceNotification;

import java.util.Date;
import java.util.List;

public interface PersonNotification extends RecipientNotification,PersonAlert {

    void setState(PersonNotificationState state);

    boolean isUseEmergencyDevice();

    void setUseEmergencyDevice(boolean useEmergencyDevice);

    void setDeviceOnlyDevice(Device deviceOnlyDevice);

    Person getPerson();

    /**
     * Returns a primitive long, so an absent person cannot be signalled with null here.
     */
    long getPersonId();

    boolean isReplyReceived();

    void setReplyReceived(boolean replyReceived);

    boolean isEscalateOnActivate();

    void setEscalateOnActivate(boolean escalateOnActivate);

    boolean isPublishOnActivate();

    void setPublishOnActivate(boolean publishOnActivate);

    void escalateMemberNotifications(NotificationEvent event);

    List<DeviceNotification> getEscalationDeviceNotifications();

    Device getDeviceOnlyDevice();

    Date getLastAttemptedDate();

    Person getReplacement();

    public void setReplacement(Person replacement);

    /**
     *  populate content for every device notification.
     */
    void populateDeviceContent(NotificationEventContext ctx);
}
