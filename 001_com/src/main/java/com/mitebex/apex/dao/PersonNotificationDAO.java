package com.mitebex.apex.dao;

import com.mitebex.apex.model.Person;
import com.mitebex.apex.model.notifications.person.PersonNotification;

import java.util.List;
import java.util.UUID;

/**
 * Data access for per-person notifications.
 */
public interface PersonNotificationDAO {

    PersonNotification getNotificationByUUID(UUID notificationID);

    PersonNotification getNotification(long notificationId);

    void saveOrUpdateNotification(PersonNotification notification);

    /**
     * Get the ids of all active notifications associated with the given person.
     * @param personId
     * @return
     */
    List<Long> getActiveNotificationIds(long personId, ResponseOrder order);

    /**
     * Get all active notifications associated with the given person.
     * @param person
     * @return
     */
    List<PersonNotification> getActiveNotifications(Person person);

    boolean isDelinked(long notificationId);

    /**
     * Overload without includeResponded; how it treats responded notifications is left to the
     * implementation.
     */
    List<PersonNotification> getPresentableNtfnsForDevice(long deviceId, Long maxRetries, List<Long> nodeIds);

    /**
     *
     * @param deviceId device id
     * @param maxRetries maximum number of retries before we abort
     * @param nodeIds - group ids the person is part of
     * @param includeResponded if include notifications that have been responded to but still appropriate for the current device
     * @return a list of notifications
     */
    List<PersonNotification> getPresentableNtfnsForDevice(long deviceId, Long maxRetries, List<Long> nodeIds, boolean includeResponded);

    /**
     * Returns notifications that were NOT closed, and User could respond to.
     *
     * @param personId
     * @return
     */
    List<PersonNotification> getPresentableNotificationIdsByPersonId(long personId);

    /**
     * maxRetries is a primitive here but a nullable Long in the list-returning overloads.
     */
    List<Long> getPresentableNtfnIdsForDevice(long deviceId, long maxRetries, ResponseOrder order);
}
