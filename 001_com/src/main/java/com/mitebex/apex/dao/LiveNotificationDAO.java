/*
 * Declares storage and queries for live notifications: lookups by id or UUID, saves, per-person
 * and per-event listings, expiry scans, state updates and tokenized copies.
 */
package com.mitebex.apex.dao;

import com.mitebex.apex.component.MessageProtocol;
import com.mitebex.apex.model.Person;
import com.mitebex.apex.model.TokenizedLiveNotification;
import com.mitebex.apex.model.event.Event;
import com.mitebex.apex.model.notifications.live.LiveNotification;
import com.mitebex.apex.model.notifications.live.LiveNotificationState;

import java.util.List;
import java.util.UUID;

public interface LiveNotificationDAO {
    /**
     * Lookups come in four shapes: long id, String UUID, String UUID to Long id, and
     * java.util.UUID.
     */
    LiveNotification getNotification(long id);

    LiveNotification getNotificationByUUID(String uuid);

    void saveOrUpdateNotification(final LiveNotification notification);

    List<LiveNotification> getAllNotificationsForPerson(Person person);

    List<LiveNotification> getAllLiveNotifications(List<Long> liveNotificationIds);

    /**
     * Same id list as getAllLiveNotifications, for a read-only use.
     */
    List<LiveNotification> getAllLiveNotificationsForReadOnly(List<Long> liveNotificationIds);

    void updateLiveNotification(LiveNotification notification);

    /**
     * The two expiry overloads put their parameters in different orders; both take a state list,
     * an org or company id, a time value and a row limit.
     */
    List<LiveNotification> queryExpiredNotifications(List<LiveNotificationState> payloadExpiredFinalStates, long companyId, long triThousandTimesEpochSeconds, int checkLimit);

    List<LiveNotification> queryExpiredNotifications(long eventLiveExpirationTime, List<LiveNotificationState> ints, long orgId, int expiredCheckLimit);

    Long getLiveNotificationId(String uuid);

    void saveTokenizedLiveNotification(List<TokenizedLiveNotification> tokenizedLiveNotifications);

    List<LiveNotification> getLiveNotifications(Event evt, LiveNotificationState expired);

    /**
     * Returns at most limit notifications for one MessageProtocol and org id.
     */
    List<LiveNotification> findQueryableNotifications(MessageProtocol protocol, long orgId, int limit);

    /**
     * Sets one state on every notification whose id is in the list.
     */
    void updateLiveNotificationsState(LiveNotificationState state, List<Long> ids);

    LiveNotification getLiveNotificationByUuid(UUID eid);
}
