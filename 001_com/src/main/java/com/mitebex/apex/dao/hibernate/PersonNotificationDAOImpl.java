/*
 * Reads and saves person notifications through Hibernate, using the session helpers of
 * RecipientSearchDAOImpl. Most lookups build an HQL query from a static string. They bind the
 * recipient id, the active notification states and the in-progress event statuses, and return the
 * rows through HibernateCastUtil. A notification counts as live when its state is active and
 * either its event is in progress or it is a conclusion notification. The device queries also
 * admit only three kinds of row: device-validation messages for the given device, a fixed set of
 * temporary-replacement types, or events with no system message type. The full-entity device query
 * edits its template by text replacement and caps its rows with a settable limit.
 */
package com.mitebex.apex.dao.hibernate;

import com.mitebex.apex.dao.LogMessages;
import com.mitebex.apex.dao.PersonNotificationDAO;
import com.mitebex.apex.dao.ResponseOrder;
import com.mitebex.apex.database.HibernateCastUtil;
import com.mitebex.apex.exceptions.AlarmPointInvalidArgumentException;
import com.mitebex.apex.model.Person;
import com.mitebex.apex.model.event.EventStatus;
import com.mitebex.apex.model.notifications.NotificationType;
import com.mitebex.apex.model.notifications.person.PersonNotification;
import com.mitebex.apex.model.notifications.person.PersonNotificationImpl;
import com.mitebex.apex.model.notifications.person.PersonNotificationState;
import com.mitebex.foundation.log.LogProxy;
import com.quabelor.reb.client.system.SystemMessageType;

import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import org.apache.commons.collections.CollectionUtils;
import org.hibernate.Query;

public class PersonNotificationDAOImpl extends RecipientSearchDAOImpl implements PersonNotificationDAO {
    private LogProxy logProxy = new LogProxy(getClass());

    /**
     * Placeholder words written literally inside QUERY_ACTIVE_PERSON_NOTIFICATION_AND_VALIDATION.
     * getPresentableNtfnsForDeviceImpl swaps them for real HQL with String.replace, so neither
     * word may appear anywhere else in that query text.
     */
    private static final String EXCLUDE_CLAUSE = "excludeClause";
    private static final String EXCLUDE_PREVIEW_CLAUSE = "excludePreviewClause";

    /**
     * Ids of the recipient's live notifications. The left join keeps notifications that have no
     * event, and these can still match through the CONCLUSION type test. The trailing order by is
     * left open so that callers can append a ResponseOrder.
     */
    private static final String QUERY_ACTIVE_PERSON_NOTIFICATION_IDS = "select distinct pn.id "
            + " from com.mitebex.apex.model.notifications.person.PersonNotificationImpl as pn "
            + "   left join pn.event e "
            + " where "
            + "   pn.recipientId = :recipientId "
            + "   and (e.status in (:activeStatuses) or pn.type = '" + NotificationType.CONCLUSION + "')"
            + "   and pn.state in (:activeStates) "
            + " order by pn.id ";

    /**
     * Same as the query above, plus the system message filter. Device-validation messages pass
     * only when they are tied to the bound device, any type in the bound list passes, and events
     * with no type pass.
     */
    private static final String QUERY_ACTIVE_PERSON_NOTIFICATION_AND_VALIDATION_IDS = "select distinct pn.id from PersonNotificationImpl as pn "
            + "   left join pn.event e"
            + " where "
            + "  pn.recipientId = :recipientId "
            + "  and pn.state in (:activeStates) "
            + " and (e.status in (:activeStatuses) or pn.type = '" + NotificationType.CONCLUSION + "') "
            + " and ((pn.event.systemMessageType = :systemMessageType and pn.deviceOnlyDevice.id = :deviceId) "
            + "    or (pn.event.systemMessageType in (:systemMessageTypes)) "
            + "     or (pn.event.systemMessageType is null )) "
            + "order by pn.id ";

    /**
     * Loads full entities, newest first, filtered only on the active flag and the state; unlike
     * the other queries it does not look at event status.
     */
    private static final String QUERY_PERSON_NOTIFICATIONS_WITH_CONTENT = " from com.mitebex.apex.model.notifications.person.PersonNotificationImpl as pn "
            + " where "
            + "   pn.recipientId = :recipientId and pn.active = 'Y' and "
            + "   pn.state in (:activeStates) "
            + " order by pn.creationDate desc ";

    /**
     * Template for getPresentableNtfnsForDeviceImpl; the fetch joins load the event and its
     * metadata together with each notification. The exclude placeholder has no spaces of its own,
     * so each replacement text must start and end with a space. For example, ' and pn.id not in
     * (:excludeIds) ' turns 'null )) excludeClauseorder by' into valid HQL.
     */
    private static final String QUERY_ACTIVE_PERSON_NOTIFICATION_AND_VALIDATION = "from PersonNotificationImpl as pn"
            + "   left join fetch pn.event e "
            + "  left join fetch e.eventMetadata m "
            + "where pn.recipientId = :recipientId "
            + "  and pn.active = 'Y' "
            + "  and pn.state in (:activeStates) "
            + "  and (e.status in (:activeStatuses) or pn.type = '" + NotificationType.CONCLUSION + "') "
            + " excludePreviewClause "
            + "   and (pn.event.domainName = 'applications' or pn.event.domainName = 'voicerecordings') "
            + "  and ((pn.event.systemMessageType = :systemMessageType  and  pn.deviceOnlyDevice.id = :deviceId) "
            + "    or (pn.event.systemMessageType in (:systemMessageTypes)) "
            + "    or (pn.event.systemMessageType is null )) "
            + PersonNotificationDAOImpl.EXCLUDE_CLAUSE
            + "order by e.priority desc, pn.creationDate desc ";

    /**
     * Like the template above, but the DEV_ incident exclusion is always on and there are no
     * device, system message or id-exclusion filters; rows come highest event priority first, then
     * newest.
     */
    private static final String QUERY_ACTIVE_PERSON_NOTIFICATION_BY_PRIORITY = "from PersonNotificationImpl as pn"
            + "   left join fetch pn.event e where pn.recipientId = :recipientId "
            + "  and pn.active = 'Y' "
            + "  and pn.state in (:activeStates) "
            + "  and (e.status in (:activeStatuses) or pn.type = '" + NotificationType.CONCLUSION + "') "
            + " and (e.incidentId NOT LIKE 'DEV_%') "
            + "  and (pn.event.domainName = 'applications' or pn.event.domainName = 'voicerecordings') "
            + "order by e.priority desc, pn.creationDate desc ";

    /**
     * Counts matching rows rather than loading the entity, so an unknown id yields zero instead of
     * null.
     */
    private static final String SELECT_DELINKED_PERSON_NOTIFICATION =
            "select count(n) from com.mitebex.apex.model.notifications.person.PersonNotificationImpl as n where n.id = :notificationId  "
            + " and n.state = 'DELINKED' ";

    /**
     * Put in place of excludePreviewClause unless previews are wanted; it drops notifications
     * whose event incident id matches the LIKE pattern 'DEV_%'.
     */
    private static final String EXCLUDE_PREVIEW = "and (e.incidentId NOT LIKE 'DEV_%')";
    
    /**
     * Row cap read by getPresentableNtfnsForDeviceImpl; it is 5 unless the setter changes it.
     */
    private int maxNumVoiceNotificationsPerCall = 5;

    @Override
    public PersonNotification getNotification(long notificationId) {
        return get(PersonNotificationImpl.class, notificationId);
    }

    @Override
    public PersonNotification getNotificationByUUID(UUID uuid) {
        // Matches on the entity property internalUUID; uniqueResult returns null when nothing
        // matches and throws when more than one row does.
        String hql = "FROM " + PersonNotificationImpl.class.getName() + " WHERE internalUUID = :uuid";
        return (PersonNotification) getSession().createQuery(hql).setParameter("uuid", uuid).uniqueResult();
    }

    @Override
    public void saveOrUpdateNotification(PersonNotification n) {
        saveOrUpdate(n);
    }

    @Override
    public List<Long> getPresentableNtfnIdsForDevice(long personId, long deviceId, ResponseOrder order) {
        String strQuery = PersonNotificationDAOImpl.QUERY_ACTIVE_PERSON_NOTIFICATION_AND_VALIDATION_IDS;
        // The string form of the ResponseOrder is appended directly after 'order by pn.id ', so it
        // must be text that is valid at that spot.
        Query query = getSession().createQuery(strQuery + order);
        query.setLong("recipientId", personId);
        query.setParameter("deviceId", deviceId);
        query.setParameterList("activeStates", PersonNotificationState.getActiveStates());
        query.setParameterList("activeStatuses", EventStatus.IN_PROGRESS_STATUS);
        query.setParameter("systemMessageType", SystemMessageType.DEVICE_VALIDATION);
        // Device-validation messages pass only for this device, while these temporary-replacement
        // types pass for any device. The full-entity device query binds this same list plus
        // SYSTEM_MESSAGE.
        query.setParameterList("systemMessageTypes", Arrays.asList(SystemMessageType.TEMP_REPLACEMENT,
                SystemMessageType.TEMP_REPLACEMENT_SUP, SystemMessageType.TEMP_REPLACE_V2,
                SystemMessageType.TEMP_REPLACE_SUP_V2, SystemMessageType.TEMP_REPLACE_V3,
                SystemMessageType.TEMP_REPLACE_SUP_V3, SystemMessageType.TEMP_REPLACE_ABS_V3, SystemMessageType.TEMP_REPLACE_GAP_V3));

        return HibernateCastUtil.list(query);
    }

    @Override
    public List<Long> getActiveNotificationIds(long personId, ResponseOrder order) {
        String strQuery = PersonNotificationDAOImpl.QUERY_ACTIVE_PERSON_NOTIFICATION_IDS;
        // Same append-the-order pattern as the device id query, without the system message filter.
        Query query = getSession().createQuery(strQuery + order);
        query.setLong("recipientId", personId);
        query.setParameterList("activeStates", PersonNotificationState.getActiveStates());
        query.setParameterList("activeStatuses", EventStatus.IN_PROGRESS_STATUS);

        return HibernateCastUtil.list(query);
    }

    @Override
    public List<PersonNotification> getActiveNotifications(Person person) {
        // A null person is rejected before any query runs.
        if (person == null) {
            throw new AlarmPointInvalidArgumentException(getLogProxy().format(LogMessages.INVALID_NOTI_RECIP));
        }

        String strQuery = PersonNotificationDAOImpl.QUERY_PERSON_NOTIFICATIONS_WITH_CONTENT;
        Query query = getSession().createQuery(strQuery);
        // Binds the person's id to recipientId; the person object itself is not used in the query.
        query.setParameter("recipientId", person.getId());
        query.setParameterList("activeStates", PersonNotificationState.getActiveStates());

        return HibernateCastUtil.list(query);
    }


    @Override
    public List<PersonNotification> getPresentableNtfnsForDevice(long personId, Long deviceId, List<Long> excludeIds) {
        return getPresentableNtfnsForDeviceImpl( personId,  deviceId,  excludeIds, false);
    }

    /**
     * Shared body of both public getPresentableNtfnsForDevice overloads. The three-argument
     * overload passes includePreview as false, so DEV_ incidents are always dropped there.
     */
    final protected List<PersonNotification> getPresentableNtfnsForDeviceImpl(long personId, Long deviceId, List<Long> excludeIds, boolean includePreview) {
        // A null or empty exclude list blanks the clause, so an empty list is never bound to 'not
        // in'.
        String queryStr = CollectionUtils.isEmpty(excludeIds) ?
                 PersonNotificationDAOImpl.QUERY_ACTIVE_PERSON_NOTIFICATION_AND_VALIDATION.replace(PersonNotificationDAOImpl.EXCLUDE_CLAUSE, " ") :
                 PersonNotificationDAOImpl.QUERY_ACTIVE_PERSON_NOTIFICATION_AND_VALIDATION.replace(PersonNotificationDAOImpl.EXCLUDE_CLAUSE, " and pn.id not in (:excludeIds) ");

        // Runs after the exclude replacement. Preview rows are kept by blanking the placeholder;
        // otherwise EXCLUDE_PREVIEW takes its place.
        queryStr = includePreview ? queryStr.replace(PersonNotificationDAOImpl.EXCLUDE_PREVIEW_CLAUSE, " ") :
                queryStr.replace(PersonNotificationDAOImpl.EXCLUDE_PREVIEW_CLAUSE, PersonNotificationDAOImpl.EXCLUDE_PREVIEW);

        Query query = getSession().createQuery(queryStr);
        
        // With the default of 5, only the five rows with the highest priority and newest creation
        // date come back. A value of 0 or below leaves the query unbounded.
        if(maxNumVoiceNotificationsPerCall > 0)
            query.setMaxResults(maxNumVoiceNotificationsPerCall);

        query.setParameter("recipientId", personId );
        query.setParameter("deviceId", deviceId);
        query.setParameterList("activeStates", PersonNotificationState.getActiveStates());
        query.setParameterList("activeStatuses", EventStatus.IN_PROGRESS_STATUS);
        query.setParameter("systemMessageType", SystemMessageType.DEVICE_VALIDATION);
        query.setParameterList("systemMessageTypes", Arrays.asList(SystemMessageType.TEMP_REPLACEMENT,
                SystemMessageType.TEMP_REPLACEMENT_SUP, SystemMessageType.TEMP_REPLACE_V2,
                SystemMessageType.TEMP_REPLACE_SUP_V2, SystemMessageType.TEMP_REPLACE_V3,
                SystemMessageType.TEMP_REPLACE_SUP_V3, SystemMessageType.TEMP_REPLACE_ABS_V3, SystemMessageType.TEMP_REPLACE_GAP_V3,
                SystemMessageType.SYSTEM_MESSAGE));

        // Bound only when the clause was put into the text above; binding a name that is absent
        // from the query would make Hibernate fail.
        if (!CollectionUtils.isEmpty(excludeIds))
            query.setParameterList("excludeIds", excludeIds);

        return HibernateCastUtil.list(query);
    }

    
    @Override
    public List<PersonNotification> getPresentableNtfnsForDevice(long personId, Long deviceId, List<Long> excludeIds, boolean includePreview)
    {
        return getPresentableNtfnsForDeviceImpl( personId,  deviceId,  excludeIds, includePreview);
    }

    @Override
    public List<PersonNotification> getPresentableNotificationIdsByPersonId(long personId) {
        // Returns full notification entities with their events fetched, not ids, ordered by event
        // priority and then creation date.
        Query query = getSession().createQuery(PersonNotificationDAOImpl.QUERY_ACTIVE_PERSON_NOTIFICATION_BY_PRIORITY);
        query.setParameter("recipientId", personId);
        query.setParameterList("activeStates", PersonNotificationState.getActiveStates());
        query.setParameterList("activeStatuses", EventStatus.IN_PROGRESS_STATUS);

        return HibernateCastUtil.list(query);
    }

    @Override
    public boolean isDelinked(long notificationId) {
        Query query = getSession().createQuery(PersonNotificationDAOImpl.SELECT_DELINKED_PERSON_NOTIFICATION);
        query.setParameter("notificationId", notificationId);

        Long result = (Long) query.uniqueResult();

        // A count of one or more means the notification is in the DELINKED state; a null result is
        // treated as not delinked.
        return result != null && result >= 1;
    } 

    /**
     * Sets the max number of notifications returned by the presentable notification query; zero or less means no limit.
     * @param maxNumVoiceNotificationsPerCall - int
     */

    public void setMaxNumVoiceNotificationsPerCall(int maxNumVoiceNotificationsPerCall) {
        this.maxNumVoiceNotificationsPerCall = maxNumVoiceNotificationsPerCall;
    }

    private LogProxy getLogProxy() {
        return logProxy;
    }

}
