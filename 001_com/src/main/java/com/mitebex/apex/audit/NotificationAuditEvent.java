/*
 * Builds audit rows that describe what happened to a notification, its recipients, people and
 * devices. Static factories create an event from an event type and organization id, fill
 * identifiers from a notification or from another audit event, then attach person, device,
 * response, message and initiation details. The type-aware constructor looks up delivery-status
 * values from static maps, and updateAuditEvent chooses the source, recipient and device ids by
 * the notification's concrete subtype. getColumns and getParameters each extend the parent's lists
 * and must stay in the same order and length, because each value binds to the column at the same
 * index.
 */
package com.mitebex.apex.audit;

import com.mitebex.apex.audit.messages.LogMessages;
import com.mitebex.apex.model.notifications.Notification;
import com.mitebex.apex.model.notifications.NotificationCategory;
import com.mitebex.apex.model.notifications.RecipientNotification;
import com.mitebex.apex.model.notifications.live.LiveNotification;
import com.mitebex.apex.model.notifications.source.SourceNotification;
import com.mitebex.foundation.log.FormattedLogging;
import com.mitebex.foundation.utility.StringUtility;
import com.quabelor.reb.client.reporting.drillthrough.PersonDeliveryStatus;
import com.quabelor.reb.client.reporting.drillthrough.PersonDeliveryStatusConstant;

import java.sql.Types;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.springframework.jdbc.core.SqlParameterValue;

/**
 * Audit event for one notification or recipient, persisted with its own discriminator value
 * alongside the columns the parent class contributes.
 */
public class NotificationAuditEvent extends ProcessAuditEvent {

    private static final FormattedLogging LOGGER = FormattedLogging.getLogger(NotificationAuditEvent.class);
    /**
     * Upper bound on the stored response; setResponse keeps only the first 256 characters of
     * anything longer.
     */
    private static final int MAX_RESPONSE_LENGTH = 256;

    /**
     * Primitive, so it reads 0 until set; the recipient-only factories set it to
     * INVALID_NOTIFICATION_ID to mark that no notification is involved.
     */
    private long notificationId;
    /**
     * Zero for live and source notifications, as set in updateAuditEvent; toString leaves it out
     * when it is zero.
     */
    private long recipientId;
    private Long personId;
    private Long deviceId;
    private String response;
    /**
     * Set only by the type-aware constructor when the event type has a mapped status; otherwise
     * null, and getParameters then writes a null status name.
     */
    private PersonDeliveryStatus personDeliveryStatus;
    /**
     * Holds the enum ordinal, so the stored number changes if the PersonDeliveryStatus constants
     * are reordered.
     */
    private Integer personDeliveryStatusOrder;
    private Integer personStatusDisplayOrder;
    /**
     * Sentinel notification id for events that concern a recipient but no particular notification.
     */
    private static final long INVALID_NOTIFICATION_ID = -1l;

    private Long parentNotificationId;
    // source notification if is for recipient or user notification
    private Long sourceNotificationId;

    private String notificationContent;
    private String notificationActions;
    private NotificationCategory category;
    private Long notificationRecipientId;
    /**
     * Defaults to false and is written to the PARAM_3 column; the getter returns the wrapper, so
     * it is null if a caller sets null.
     */
    private Boolean trackPerformance = false;
    /**
     * Defaults to 0 and is written to the PARAM_4 column.
     */
    private Long callIn = 0l;

    /**
     * Taken from the device-status map entry's getOrder() for the event type, not from an enum
     * ordinal.
     */
    private Integer deviceDeliveryStatusOrder;

    public NotificationAuditEvent() {
        super();
    }

    /**
     * Leaves every delivery-status field null, since no event type is available for the map
     * lookups.
     */
    public NotificationAuditEvent(final Long orgId) {
        super(orgId);
    }

    public NotificationAuditEvent(final AlarmPointAuditEventType auditEventType, final Long orgId) {
        super(auditEventType, orgId);

        // The person map decides whether any status is derived; the device and display-order maps
        // are then read without their own check, so each type in the person map is expected to
        // have a device-map entry or getOrder() is called on null.
        if (auditEventType != null && PersonDeliveryStatusConstant.PERSON_DELIVERY_STATUS_MAP.containsKey(auditEventType)) {
            personDeliveryStatus = PersonDeliveryStatusConstant.PERSON_DELIVERY_STATUS_MAP.get(auditEventType);
            personDeliveryStatusOrder = personDeliveryStatus.ordinal();
            deviceDeliveryStatusOrder = PersonDeliveryStatusConstant.DEVICE_DELIVERY_STATUS_MAP.get(auditEventType).getOrder();
            // The display order is keyed by the resolved status rather than the event type, so
            // event types that map to the same status share one display order.
            personStatusDisplayOrder = PersonDeliveryStatusConstant.PERSON_DELIVERY_STATUS_DISPLAY_ORDER_MAP.get(personDeliveryStatus);
        }
    }

    /**
     * Builds an event tied to an event and a recipient but no notification: notificationId becomes
     * -1, and notification-derived fields such as source, parent and category stay null.
     */
    public static NotificationAuditEvent createRecipientAuditEvent(final long eventId, final long recipientId, final AlarmPointAuditEventType eventType, final Long orgId) {
        final NotificationAuditEvent auditEvent = new NotificationAuditEvent(eventType, orgId);
        auditEvent.setEventId(eventId);
        auditEvent.setNotificationId(INVALID_NOTIFICATION_ID);
        auditEvent.setRecipientId(recipientId);
        return auditEvent;
    }

    /**
     * Same as the variant above, with an audit message added.
     */
    public static NotificationAuditEvent createRecipientAuditEvent(final long eventId, final long recipientId, final AlarmPointAuditEventType eventType,
            final String message, final Long orgId) {
        final NotificationAuditEvent auditEvent = new NotificationAuditEvent(eventType, orgId);
        auditEvent.setEventId(eventId);
        auditEvent.setNotificationId(INVALID_NOTIFICATION_ID);
        auditEvent.setRecipientId(recipientId);
        auditEvent.setAuditMessage(message);
        return auditEvent;
    }

    /**
     * The organization id comes from the notification's event company id, so the notification's
     * event must be non-null here even though updateAuditEvent itself tolerates a null event.
     */
    public static NotificationAuditEvent createEvent(final Notification notification, final AlarmPointAuditEventType eventType) {
        final long orgId = notification.getEvent().getCompanyId();
        return createEvent(notification, eventType, orgId);
    }

    /**
     * With orgId passed in, the notification's event is never dereferenced here, so it may be null
     * and updateAuditEvent simply skips the event fields.
     */
    public static NotificationAuditEvent createEvent(final Notification notification, final AlarmPointAuditEventType eventType, final long orgId) {
        final NotificationAuditEvent auditEvent = new NotificationAuditEvent(eventType, orgId);
        updateAuditEvent(auditEvent, notification);
        return auditEvent;
    }

    public static NotificationAuditEvent createEvent(final Notification notification, final AlarmPointAuditEventType eventType, final String message) {
        final long orgId = notification.getEvent().getCompanyId();
        final NotificationAuditEvent auditEvent = new NotificationAuditEvent(eventType, orgId);

        updateAuditEvent(auditEvent, notification);
        auditEvent.setAuditMessage(message);

        return auditEvent;
    }

    /**
     * Delegates to the message variant, then sets personId, which for no notification subtype is
     * touched by updateAuditEvent.
     */
    public static NotificationAuditEvent createEvent(final Notification notification, final AlarmPointAuditEventType eventType, final String message, final Long personId) {
        final NotificationAuditEvent auditEvent = createEvent(notification, eventType, message);
        auditEvent.setPersonId(personId);
        return auditEvent;
    }

    /**
     * create audit event with multiple messages
     * 
     * @param notification
     * @param eventType
     * @param messages
     */
    public static NotificationAuditEvent createEvent(final Notification notification, final AlarmPointAuditEventType eventType, final List<String> messages) {
        final long orgId = notification.getEvent().getCompanyId();
        final NotificationAuditEvent auditEvent = new NotificationAuditEvent(eventType, orgId);

        updateAuditEvent(auditEvent, notification);
        auditEvent.setAuditMessage(messages);
        return auditEvent;
    }

    /**
     * Person and device are set after updateAuditEvent, so for a LiveNotification the passed
     * deviceId replaces the device id copied from the notification, even when the passed value is
     * null.
     */
    public static NotificationAuditEvent createEvent(final Notification notification, final Long personId, final Long deviceId, final AlarmPointAuditEventType eventType) {
        final long orgId = notification.getEvent().getCompanyId();
        final NotificationAuditEvent auditEvent = new NotificationAuditEvent(eventType, orgId);

        updateAuditEvent(auditEvent, notification);

        auditEvent.setPersonId(personId);
        auditEvent.setDeviceId(deviceId);
        return auditEvent;
    }

    /**
     * The response is stored twice: in the response field, where setResponse truncates it to 256
     * characters, and as the audit message, which this class does not shorten.
     */
    public static NotificationAuditEvent createEvent(final Notification notification, final Long personId, final Long deviceId, final String response,
            final AlarmPointAuditEventType eventType) {
        final long orgId = notification.getEvent().getCompanyId();
        final NotificationAuditEvent auditEvent = new NotificationAuditEvent(eventType, orgId);

        updateAuditEvent(auditEvent, notification);

        auditEvent.setPersonId(personId);
        auditEvent.setDeviceId(deviceId);
        auditEvent.setResponse(response);
        auditEvent.setAuditMessage(response);

        return auditEvent;
    }

    /**
     * Same as the person and device variant, plus a free-text audit message; the response field
     * stays null.
     */
    public static NotificationAuditEvent createEvent(final Notification notification, final Long personId, final Long deviceId, final AlarmPointAuditEventType eventType,
            final String message) {
        final long orgId = notification.getEvent().getCompanyId();
        final NotificationAuditEvent auditEvent = new NotificationAuditEvent(eventType, orgId);

        updateAuditEvent(auditEvent, notification);

        auditEvent.setAuditMessage(message);
        auditEvent.setPersonId(personId);
        auditEvent.setDeviceId(deviceId);

        return auditEvent;
    }

    /**
     * create audit event with multiple messages
     * 
     * @param notification
     * @param personId
     * @param deviceId
     * @param eventType
     * @param messages
     */
    public static NotificationAuditEvent createEvent(final Notification notification, final Long personId, final Long deviceId, final AlarmPointAuditEventType eventType,
            final List<String> messages) {
        final long orgId = notification.getEvent().getCompanyId();
        final NotificationAuditEvent auditEvent = new NotificationAuditEvent(eventType, orgId);

        updateAuditEvent(auditEvent, notification);

        auditEvent.setPersonId(personId);
        auditEvent.setDeviceId(deviceId);
        auditEvent.setAuditMessage(messages);

        return auditEvent;
    }

    /**
     * Only adds the initiation-or-conclusion flag to the fields updateAuditEvent fills; person,
     * device and message stay unset.
     */
    public static NotificationAuditEvent createEvent(final Notification notification, final AlarmPointAuditEventType eventType, final boolean initiationOrConclusion) {
        final long orgId = notification.getEvent().getCompanyId();
        final NotificationAuditEvent auditEvent = new NotificationAuditEvent(eventType, orgId);
        updateAuditEvent(auditEvent, notification);
        auditEvent.setInitiationOrConclusion(initiationOrConclusion);
        return auditEvent;
    }

    public static NotificationAuditEvent createEvent(final Notification notification, final AlarmPointAuditEventType eventType, final String message,
            final boolean initiationOrConclusion) {
        final long orgId = notification.getEvent().getCompanyId();
        final NotificationAuditEvent auditEvent = new NotificationAuditEvent(eventType, orgId);

        updateAuditEvent(auditEvent, notification);
        auditEvent.setAuditMessage(message);
        auditEvent.setInitiationOrConclusion(initiationOrConclusion);
        return auditEvent;
    }

    /**
     * As with the other person and device variants, the passed deviceId overrides the one
     * updateAuditEvent takes from a live notification.
     */
    public static NotificationAuditEvent createEvent(final Notification notification, final Long personId, final Long deviceId, final AlarmPointAuditEventType eventType,
            final boolean iniationOrConclusion) {
        final long orgId = notification.getEvent().getCompanyId();
        final NotificationAuditEvent auditEvent = new NotificationAuditEvent(eventType, orgId);

        updateAuditEvent(auditEvent, notification);
        auditEvent.setPersonId(personId);
        auditEvent.setDeviceId(deviceId);
        auditEvent.setInitiationOrConclusion(iniationOrConclusion);
        return auditEvent;
    }

    /**
     * Uses the response as both response and audit message, so it equals the seven-argument
     * variant below called with the same string twice.
     */
    public static NotificationAuditEvent createEvent(Notification notification, Long personId, Long deviceId, String response, AlarmPointAuditEventType eventType,
            boolean initiationOrConclusion) {
        return createEvent(notification, personId, deviceId, response, response, eventType, initiationOrConclusion);
    }

    /**
     * Lets the stored response and the audit message differ; only the response is subject to the
     * 256-character limit.
     */
    public static NotificationAuditEvent createEvent(final Notification notification, final Long personId, final Long deviceId,
                                                     final String response, final String message,
                                                     final AlarmPointAuditEventType eventType,
            final boolean initiationOrConclusion) {
        final long orgId = notification.getEvent().getCompanyId();
        final NotificationAuditEvent auditEvent = new NotificationAuditEvent(eventType, orgId);

        updateAuditEvent(auditEvent, notification);
        auditEvent.setPersonId(personId);
        auditEvent.setDeviceId(deviceId);

        auditEvent.setResponse(response);
        auditEvent.setAuditMessage(message);

        auditEvent.setInitiationOrConclusion(initiationOrConclusion);

        return auditEvent;

    }

    /**
     * Combines a message with person, device and the initiation flag, but leaves the response
     * null.
     */
    public static NotificationAuditEvent createEvent(final Notification notification, final Long personId, final Long deviceId, final AlarmPointAuditEventType eventType,
            final String message, final boolean initiationOrConclusion) {
        final long orgId = notification.getEvent().getCompanyId();
        final NotificationAuditEvent auditEvent = new NotificationAuditEvent(eventType, orgId);

        updateAuditEvent(auditEvent, notification);
        auditEvent.setAuditMessage(message);
        auditEvent.setPersonId(personId);
        auditEvent.setDeviceId(deviceId);
        auditEvent.setInitiationOrConclusion(initiationOrConclusion);
        return auditEvent;
    }

    /**
     * this method create an audit event which copies basic information from another audit event and change eventType and message.
     * 
     * @param basedAuditEvent
     * @param eventType
     * @param message
     */
    public static NotificationAuditEvent createEvent(final NotificationAuditEvent basedAuditEvent, final AlarmPointAuditEventType eventType, final String message) {
        final long orgId = basedAuditEvent.getOrgId();
        final NotificationAuditEvent auditEvent = new NotificationAuditEvent(eventType, orgId);

        auditEvent.setEventId(basedAuditEvent.getEventId());
        auditEvent.setNotificationId(basedAuditEvent.getNotificationId());
        auditEvent.setParentNotificationId(basedAuditEvent.getParentNotificationId());
        auditEvent.setCategory(basedAuditEvent.getCategory());
        auditEvent.setSourceNotificationId(basedAuditEvent.getSourceNotificationId());
        auditEvent.setRecipientId(basedAuditEvent.getRecipientId());
        auditEvent.setNotificationRecipientId(basedAuditEvent.getNotificationRecipientId());
        auditEvent.setAuditMessage(message);
        // Device and person are copied last, so they keep the based event's values exactly,
        // including null.
        auditEvent.setDeviceId(basedAuditEvent.getDeviceId());
        auditEvent.setPersonId(basedAuditEvent.getPersonId());

        return auditEvent;
    }

    /**
     * Copies the event and notification identifiers, then fills source, recipient and device ids
     * by subtype; a notification of none of the three checked subtypes leaves those fields at
     * their defaults, null or 0.
     */
    private static void updateAuditEvent(final NotificationAuditEvent auditEvent, final Notification notification) {
        auditEvent.setEventId(notification.getEventId());

        // The event fields are set only when the notification carries an event; otherwise
        // eventUUID and eventStatus stay unset.
        if (notification.getEvent() != null) {
            auditEvent.setEvent(notification.getEvent());
            auditEvent.setEventUUID(notification.getEvent().getUUID());
            // Stores the event status as its enum name string rather than the enum itself.
            auditEvent.setEventStatus(notification.getEvent().getStatus().name());
        }

        auditEvent.setNotificationId(notification.getId());
        auditEvent.setParentNotificationId(notification.getParentId());
        auditEvent.setCategory(notification.getCategory());

        // LiveNotification is checked first, so a notification that is also one of the other types
        // is treated as live.
        if (notification instanceof LiveNotification) {
            final LiveNotification liveNotification = (LiveNotification) notification;
            // For a live notification the source is its root's id, the recipient id is 0, and the
            // device id serves as both notificationRecipientId and deviceId.
            auditEvent.setSourceNotificationId(liveNotification.getRoot().getId());
            auditEvent.setRecipientId(0l);
            auditEvent.setNotificationRecipientId(liveNotification.getDeviceId());
            auditEvent.setDeviceId(liveNotification.getDeviceId());
        } else if (notification instanceof SourceNotification) {
            final SourceNotification sourceNotification = (SourceNotification) notification;
            // A source notification is its own source, so both recipient fields become 0.
            auditEvent.setSourceNotificationId(sourceNotification.getId());
            auditEvent.setRecipientId(0l);
            auditEvent.setNotificationRecipientId(0l);
        } else if (notification instanceof RecipientNotification) {
            final RecipientNotification recipientNotification = (RecipientNotification) notification;
            // A recipient notification points at its root notification, and its recipient id fills
            // both recipientId and notificationRecipientId.
            auditEvent.setSourceNotificationId(recipientNotification.getRootNotificationId());
            auditEvent.setRecipientId(recipientNotification.getRecipientId());
            auditEvent.setNotificationRecipientId(recipientNotification.getRecipientId());
        }
    }

    @Override
    public String toString() {
        final StringBuffer buf = new StringBuffer();
        buf.append(getApAuditEventType());
        buf.append(" notificationId=").append(getNotificationId());

        // Blank or null messages are skipped; a shown message goes through StringUtility.quote.
        if (StringUtils.isNotBlank(getAuditMessage())) {
            buf.append(" auditMessage=").append(StringUtility.quote(getAuditMessage()));
        }

        if (getPersonDeliveryStatus() != null) {
            buf.append(" personDeliveryStatus=").append(getPersonDeliveryStatus());
        }

        if (StringUtils.isNotBlank(getResponse())) {
            buf.append(" response=\"").append(StringUtility.quote(getResponse()));
        }

        // A recipient id of 0, which updateAuditEvent sets for live and source notifications, is
        // not printed.
        if (getRecipientId() != 0l) {
            buf.append(" recipientId=").append(getRecipientId());
        }

        if ((getPersonId() != null) && (getPersonId().longValue() != 0l)) {
            buf.append(" personId=").append(getPersonId());
        }

        if ((getDeviceId() != null) && (getDeviceId().longValue() != 0l)) {
            buf.append(" deviceId=").append(getDeviceId());
        }

        return buf.toString();
    }

    /**
     * @return the notificationId
     */
    public long getNotificationId() {
        return notificationId;
    }

    /**
     * @param notificationId the notificationId to set
     */
    public void setNotificationId(final long notificationId) {
        this.notificationId = notificationId;
    }

    /**
     * @return the recipientId
     */
    public long getRecipientId() {
        return recipientId;
    }

    /**
     * @param recipientId the recipientId to set
     */
    public void setRecipientId(final long recipientId) {
        this.recipientId = recipientId;
    }

    /**
     * @return the personId
     */
    public Long getPersonId() {
        return personId;
    }

    /**
     * @param personId the personId to set
     */
    public void setPersonId(final Long personId) {
        this.personId = personId;
    }

    /**
     * @return the deviceId
     */
    public Long getDeviceId() {
        return deviceId;
    }

    /**
     * @param deviceId the deviceId to set
     */
    public void setDeviceId(final Long deviceId) {
        this.deviceId = deviceId;
    }

    /**
     * @return the response
     */
    public String getResponse() {
        return response;
    }

    /**
     * @param response the response to set
     */
    public void setResponse(final String response) {
        // Longer input is logged and cut: a 300-character response keeps characters 0 to 255, a
        // 256-character one is stored unchanged, and null is stored as null.
        if ((response != null) && (response.length() > MAX_RESPONSE_LENGTH)) {
            // The warning carries the full untruncated text along with the limit.
            logWarn(LogMessages.TRUNCATING_RESPONSE, MAX_RESPONSE_LENGTH, response);

            this.response = response.substring(0, MAX_RESPONSE_LENGTH);
        } else {
            this.response = response;
        }
    }

    /**
     * @return the personDeliveryStatus
     */
    public PersonDeliveryStatus getPersonDeliveryStatus() {
        return personDeliveryStatus;
    }

    /**
     * @param personDeliveryStatus the personDeliveryStatus to set
     */
    public void setPersonDeliveryStatus(final PersonDeliveryStatus personDeliveryStatus) {
        this.personDeliveryStatus = personDeliveryStatus;
    }

    /**
     * @return the personDeliveryStatusOrder
     */
    public Integer getPersonDeliveryStatusOrder() {
        return personDeliveryStatusOrder;
    }

    /**
     * @param personDeliveryStatusOrder the personDeliveryStatusOrder to set
     */
    public void setPersonDeliveryStatusOrder(final Integer personDeliveryStatusOrder) {
        this.personDeliveryStatusOrder = personDeliveryStatusOrder;
    }

    /**
     * @return the personStatusDisplayOrder
     */
    public Integer getPersonStatusDisplayOrder() {
        return personStatusDisplayOrder;
    }

    /**
     * @param personDeliveryStatusDisplayOrder the personStatusDisplayOrder to set
     */
    public void setPersonStatusDisplayOrder(final Integer personDeliveryStatusDisplayOrder) {
        // Stores into personStatusDisplayOrder; the constructor otherwise derives it from the
        // display-order map.
        personStatusDisplayOrder = personDeliveryStatusDisplayOrder;
    }

    /**
     * @return the notificationContent
     */
    public String getNotificationContent() {
        return notificationContent;
    }

    /**
     * @param notificationContent the notificationContent to set
     */
    public void setNotificationContent(final String notificationContent) {
        this.notificationContent = notificationContent;
    }

    /**
     * @return the parentNotificationId
     */
    public Long getParentNotificationId() {
        return parentNotificationId;
    }

    /**
     * @param parentNotificationId the parentNotificationId to set
     */
    public void setParentNotificationId(final Long parentNotificationId) {
        this.parentNotificationId = parentNotificationId;
    }

    /**
     * @return the sourceNotificationId
     */
    public Long getSourceNotificationId() {
        return sourceNotificationId;
    }

    /**
     * @param sourceNotificationId the sourceNotificationId to set
     */
    public void setSourceNotificationId(final Long sourceNotificationId) {
        this.sourceNotificationId = sourceNotificationId;
    }

    public String getNotificationActions() {
        return notificationActions;
    }

    public void setNotificationActions(String notificationActions) {
        this.notificationActions = notificationActions;
    }

    /**
     * @return the category
     */
    public NotificationCategory getCategory() {
        return category;
    }

    /**
     * @param category the category to set
     */
    public void setCategory(final NotificationCategory category) {
        this.category = category;
    }

    /**
     * @return the notificationRecipientId
     */
    public Long getNotificationRecipientId() {
        return notificationRecipientId;
    }

    /**
     * @param notificationRecipientId the notificationRecipientId to set
     */
    public void setNotificationRecipientId(final Long notificationRecipientId) {
        this.notificationRecipientId = notificationRecipientId;
    }

    /**
     * @return the trackPerformance
     */
    public Boolean isTrackPerformance() {
        // Returns the wrapper, so callers unboxing it must allow for null if
        // setTrackPerformance(null) was called.
        return trackPerformance;
    }

    /**
     * @param trackPerformance the trackPerformance to set
     */
    public void setTrackPerformance(final Boolean trackPerformance) {
        this.trackPerformance = trackPerformance;
    }

    /**
     * @return the callIn
     */
    public Long getCallIn() {
        return callIn;
    }

    /**
     * @param callIn the callIn to set
     */
    public void setCallIn(final Long callIn) {
        this.callIn = callIn;
    }

    /**
     * @return the deviceDeliveryStatusOrder
     */
    public Integer getDeviceDeliveryStatusOrder() {
        return deviceDeliveryStatusOrder;
    }

    /**
     * @param deviceDeliveryStatusOrder the deviceDeliveryStatusOrder to set
     */
    public void setDeviceDeliveryStatusOrder(final Integer deviceDeliveryStatusOrder) {
        this.deviceDeliveryStatusOrder = deviceDeliveryStatusOrder;
    }

    // values are added in the same order as the names in getColumns()
    @Override
    public List<SqlParameterValue> getParameters() {
        final List<SqlParameterValue> parameters = super.getParameters();
        // notificationId is a primitive, so it is never null here; recipient-only events write -1.
        parameters.add(new SqlParameterValue(Types.BIGINT, getNotificationId()));
        parameters.add(new SqlParameterValue(Types.BIGINT, getRecipientId()));
        parameters.add(new SqlParameterValue(Types.BIGINT, getPersonId()));
        parameters.add(new SqlParameterValue(Types.BIGINT, getDeviceId()));
        parameters.add(new SqlParameterValue(Types.VARCHAR, getResponse()));
        // Enum values are stored by name, with null kept as null.
        parameters.add(new SqlParameterValue(Types.VARCHAR, getPersonDeliveryStatus() == null ? null : getPersonDeliveryStatus().name()));
        parameters.add(new SqlParameterValue(Types.INTEGER, getPersonDeliveryStatusOrder()));
        parameters.add(new SqlParameterValue(Types.INTEGER, getPersonStatusDisplayOrder()));

        parameters.add(new SqlParameterValue(Types.BIGINT, getParentNotificationId()));
        // The source notification id is written to the ROOT_NTFN_ID column.
        parameters.add(new SqlParameterValue(Types.BIGINT, getSourceNotificationId()));

        parameters.add(new SqlParameterValue(Types.VARCHAR, getNotificationContent()));
        parameters.add(new SqlParameterValue(Types.VARCHAR, getNotificationActions()));
        parameters.add(new SqlParameterValue(Types.VARCHAR, getCategory() == null ? null : getCategory().name()));
        parameters.add(new SqlParameterValue(Types.BIGINT, getNotificationRecipientId()));

        // trackPerformance and callIn go to the PARAM_3 and PARAM_4 columns respectively.
        parameters.add(new SqlParameterValue(Types.BOOLEAN, isTrackPerformance()));
        parameters.add(new SqlParameterValue(Types.BIGINT, getCallIn()));

        parameters.add(new SqlParameterValue(Types.INTEGER, getDeviceDeliveryStatusOrder()));
        // The last value is a fixed literal for the discriminator column, marking every row
        // written by this class.
        parameters.add(new SqlParameterValue(Types.VARCHAR, "AUDIT_NTFN_EVS"));
        return parameters;
    }

    @Override
    public List<String> getColumns() {
        final List<String> columns = super.getColumns();
        columns.addAll(Arrays.asList("NTFN_ID", "RECIPIENT_ID", "PERSON_ID", "DVC_ID", "RESPONSE", "PERSON_DELIVERY_STATUS", "DELIVERY_STATUS_ORDER",
                "DELIVERY_STATUS_DISPLAY_ORDER", "PARENT_NTFN_ID", "ROOT_NTFN_ID", "NTFN_CONTENT", "NTFN_ACTIONS", "NTFN_CAT", "ntfn_recipient_id",
                "PARAM_3", "PARAM_4", "DEVICE_DELIVERY_STATUS_ORDER", "AUDIT_EV_DISCRIMINATOR"));
        return columns;
    }
}
