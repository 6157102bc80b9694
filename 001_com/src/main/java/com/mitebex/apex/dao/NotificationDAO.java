package com.mitebex.apex.dao;

import com.mitebex.apex.component.broker.process.scriptObjects.impl.InteractionContext;
import com.mitebex.apex.component.communication.CommodityField;
import com.mitebex.apex.model.devices.DeviceType;
import com.mitebex.apex.model.event.Event;
import com.mitebex.apex.model.notifications.ConclusionNotificationContextKey;
import com.mitebex.apex.model.notifications.Notification;
import com.mitebex.apex.model.notifications.device.DeviceNotification;
import com.mitebex.apex.model.notifications.group.GroupNotification;
import com.mitebex.apex.model.notifications.live.LiveNotification;
import com.mitebex.apex.model.notifications.person.PersonNotification;
import com.mitebex.apex.model.notifications.team.TeamNotification;
import com.mitebex.apex.model.scripts.ScriptPackageVersion;
import com.mitebex.foundation.interpreter.invoqscript.persistance.ScriptObjectProxy;
import com.quabelor.reb.client.panel.ResponseChoiceAction;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import org.apache.commons.lang3.tuple.Pair;

/**
 * DAO for all type of {@link Notification}s
 */
public interface NotificationDAO extends GenericDAO {

    /**
     * To get Notification object from a Notification Entity.
     * @param entityName Entity name of notification
     * @param entityID Entity id of notification
     * @return Notification {@link Notification}
     */
    Notification getNotificationFromEntity(String entityName, long entityID);

    /**
     * Looks up a notification by its UUID string rather than by numeric id.
     */
    Notification getNotificationByUuid(String uuid);

    /**
     * Builds the interaction context for the given interaction id.
     */
    InteractionContext getInteractionContext(long interactionId);

    /**
     * To CAST the given {@link Notification} object to a {@link GroupNotification}.
     * @param notification {@link Notification}
     * @return the group notification
     */
    GroupNotification castToGroupNotification(Notification notification);

    /**
     * To CAST the given {@link Notification} object to a {@link TeamNotification}.
     * @param notification {@link Notification}
     * @return the team notification
     */
    TeamNotification castToTeamNotification(Notification notification);

    /**
     * To CAST the given {@link Notification} object to a {@link PersonNotification}.
     * @param notification {@link Notification}
     * @return the person notification
     */
    PersonNotification castToPersonNotification(Notification notification);

    /**
     * To CAST the given {@link Notification} object to a {@link DeviceNotification}.
     * @param notification {@link Notification}
     * @return the device notification
     */
    DeviceNotification castToDeviceNotification(Notification notification);

    /**
     * To get the owner of the given notification
     * @param notificationId Id of the notification
     * @return Id of Person
     */
    public Long getNotificationOwner(long notificationId);

    /**
     * Three variants of the phone intro bypass check over the same list of notification ids; each
     * returns a single answer for the whole list.
     */
    boolean isNotificationBypassPhoneIntro(List<Long> notificationIds);

    /**
     * Constant-based variant of the phone intro bypass check for the listed notifications.
     */
    boolean isNotificationBypassPhoneIntroConst(List<Long> notificationIds);

    /**
     * Set-based variant of the phone intro bypass check for the listed notifications.
     */
    boolean isNotificationBypassPhoneIntroSet(List<Long> notificationIds);

    /**
     * Returns the transient content of a live notification in a serializable form, keyed by field
     * name.
     */
    Map<String, CommodityField> getSerializableTransientContent(LiveNotification notification);

    /**
     * Same conversion as above, applied directly to a content map instead of a notification.
     */
    Map<String, CommodityField> getSerializableTransientContent(Map<String, CommodityField> content);

    /**
     * Prepares the context keys used by conclusion logic for the given notification id.
     */
    ConclusionNotificationContextKey prepareConclusionInteractionContextKeys(final long notificationId);

    /**
     * Used to get interaction context for the Conclusion Logic
     *
     * @param ownerNotification person notification that is being concluded
     * @param scriptObject script object
     * @param scriptPackageVersion script  package version
     * @param interactionId the interaction id
     * @return The interaction context used for conclusion logic
     */
    InteractionContext getConclusionInteractionContext(PersonNotification ownerNotification,
        ScriptObjectProxy scriptObject, ScriptPackageVersion scriptPackageVersion, Long interactionId);

    /**
     * Gets the individual notification event ID for an Interaction Notification.
     * The individual notification events correspond to those that originate from
     * a group or team event.
     *
     * @param currentInteractionKey key associated with an interaction
     * @return The notification event id associated with the interaction notification
     */
    Long getNotificationEventId(final Long currentInteractionKey);

    /**
     * Gets the latest response.
     * Returns the latest response of a notificationId(or conferenceId) and personId
     *
     * @param notificationId the id of the notification
     * @param personId the id of the person
     *
     * @return the response
     */
    String getUserLastResponse(final Long notificationId, final Long personId);

    /**
     * Delinks the given notifications for a person within the organization, applying the response
     * choice action to the linked notifications. The consumer receives a list of id pairs for the
     * delinked notifications.
     */
    void delinkNotifications(final long organizationId, final Collection<Long> notificationIdsToBeDelinked, final long personId, final ResponseChoiceAction linkedNotificationResponseChoiceAction, final Consumer<List<Pair<Long, Long>>> remsDelinkAdvisor);

    /**
     * True when the person has recorded the given response text on the notification.
     */
    boolean hasResponse(Long notificationId, Long personId, String response);

    /**
     * Counts delivered notifications of the device type for the organization, with no time bound.
     */
    int getDeliveredNotificationCount( long organizationId, DeviceType deviceType );

    /**
     * Same count, limited to notifications since the given timestamp.
     */
    int getDeliveredNotificationCount(long organizationId, DeviceType deviceType, long sinceTimestamp);

    /**
     * Sums voice notification duration in seconds for the organization; the name limits it to
     * trial companies.
     */
    int getTotalVoiceNotificationDurationInSecondsForTrialCompany( long organizationId );

    /**
     * Gets a count of all current in-progress and delivered voice calls.
     * @param organizationId The organizationId to limit by
     * @param sinceTime The since time to limit by
     * @return The count
     */
    int getInProgressOrDeliveredVoiceNotificationCount( long organizationId, long sinceTime );

    /**
     * Detects if all the source notifications completed delivery.
     *
     * @param event The event to check
     * @return boolean value of true or false
     */
    boolean sourceNotificationsCompleted(Event event);

    /**
     * Detaches the entity from the current persistence session so later changes to it are not
     * flushed.
     */
    void evict(Object entity);
}
