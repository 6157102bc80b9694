/*
 * Turns an audit event for one kind of integration callback into a flat, JSON-serializable
 * message, and turns that message back into a callback DTO or an event view. Each static factory
 * calls a private constructor for its callback kind. Each such constructor first runs the shared
 * base constructor, which copies the audit event, the organization and any attached event, and
 * then adds its own fields. Serialization goes through one shared, fixed-configuration mapper.
 * Equality and hashing compare the JSON text, so every serialized field counts. getCallbackDTO
 * picks the DTO class from the callback's trigger type.
 */
package com.mitebex.apex.services.reportstatus;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.google.common.base.Preconditions;
import com.mitebex.apex.audit.AlarmPointAuditEventType;
import com.mitebex.apex.audit.AnnotationAuditEvent;
import com.mitebex.apex.audit.NotificationAuditEvent;
import com.mitebex.apex.audit.ProcessAuditEvent;
import com.mitebex.apex.component.communication.CommodityField;
import com.mitebex.apex.model.TeamEscalationType;
import com.mitebex.apex.model.event.AbstractEvent;
import com.mitebex.apex.model.location.Organization;
import com.mitebex.apex.services.reportstatus.audit.DeviceReference;
import com.mitebex.apex.services.reportstatus.audit.Event;
import com.mitebex.apex.services.reportstatus.audit.PersonReference;
import com.mitebex.apex.services.reportstatus.model.CallbackRecipient;
import com.mitebex.apex.services.reportstatus.model.ntfnnotargets.RecipientFailureTriggerType;
import com.mitebex.apex.services.reportstatus.model.ntfnnotargets.TargetedRecipientFailures;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import javax.annotation.Nonnull;

import lombok.NonNull;

import org.apache.commons.lang.StringUtils;

/**
 * Unknown JSON properties are skipped when reading, so JSON that carries fields this class lacks
 * still deserializes instead of failing.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class IntegrationCallbackMessage {

    /**
     * Compact output with map keys sorted and null fields kept gives the same text for the same
     * content, which equals and hashCode depend on. Changing these settings changes what counts as
     * equal.
     */
    private static final ObjectMapper OBJECT_MAPPER = new ObjectMapper()
            .configure(SerializationFeature.INDENT_OUTPUT, false)
            .configure(SerializationFeature.ORDER_MAP_ENTRIES_BY_KEYS, true)
            .setSerializationInclusion(JsonInclude.Include.ALWAYS);

    /**
     * Uses the same notification constructor as forResponseStatusCallback; deviceOwnerTargetName
     * is stored as recipientName.
     */
    public static IntegrationCallbackMessage forDeliveryStatusCallback(
            @Nonnull NotificationAuditEvent auditEvent,
            @Nonnull Callback callback,
            List<Map<String, Object>> eventProperties,
            @Nonnull Organization organization,
            String deviceName,
            UUID deviceUuid,
            UUID deviceOwnerUuid,
            String deviceOwnerTargetName,
            DeviceReference device,
            PersonReference person) {

        return new IntegrationCallbackMessage(
                auditEvent,
                callback,
                eventProperties,
                organization,
                deviceName,
                deviceUuid,
                deviceOwnerUuid,
                deviceOwnerTargetName,
                device,
                person
        );
    }

    /**
     * person must be non-null, because the annotation constructor reads its id and names with no
     * null check.
     */
    public static IntegrationCallbackMessage forEventAnnotationCallback(
            @Nonnull AnnotationAuditEvent auditEvent,
            @Nonnull Callback callback,
            List<Map<String, Object>> eventProperties,
            @Nonnull Organization organization,
            PersonReference person) {

        return new IntegrationCallbackMessage(
                auditEvent,
                callback,
                eventProperties,
                organization,
                person
        );
    }

    /**
     * The escalation values are stored exactly as passed; none of them is checked or copied.
     */
    public static IntegrationCallbackMessage forEventEscalationCallback(
            @Nonnull NotificationAuditEvent auditEvent,
            @Nonnull Callback callback,
            List<Map<String, Object>> eventProperties,
            @Nonnull Organization organization,
            String reason,
            CallbackRecipient group,
            List<CallbackRecipient> to,
            List<CallbackRecipient> from,
            TeamEscalationType escalationType,
            CallbackRecipient byUser) {

        return new IntegrationCallbackMessage(
                auditEvent,
                callback,
                eventProperties,
                organization,
                reason,
                group,
                to,
                from,
                escalationType,
                byUser
        );
    }

    /**
     * The event creation date in the result comes from the audit event itself, replacing any date
     * read from an attached event.
     */
    public static IntegrationCallbackMessage forEventStatusCallback(
            @Nonnull ProcessAuditEvent auditEvent,
            @Nonnull Callback callback,
            List<Map<String, Object>> eventProperties,
            @Nonnull Organization organization,
            PersonReference lastActionUserReference) {

        return new IntegrationCallbackMessage(
                auditEvent,
                callback,
                eventProperties,
                organization,
                lastActionUserReference
        );
    }

    /**
     * Shares the delivery-status constructor, so both callback kinds carry the same device, person
     * and notification fields.
     */
    public static IntegrationCallbackMessage forResponseStatusCallback(
            @Nonnull NotificationAuditEvent auditEvent,
            @Nonnull Callback callback,
            List<Map<String, Object>> eventProperties,
            @Nonnull Organization organization,
            String deviceName,
            UUID deviceUuid,
            UUID deviceOwnerUuid,
            String recipientName,
            DeviceReference device,
            PersonReference person) {

        return new IntegrationCallbackMessage(
                auditEvent,
                callback,
                eventProperties,
                organization,
                deviceName,
                deviceUuid,
                deviceOwnerUuid,
                recipientName,
                device,
                person
        );
    }

    /**
     * A null triggerType makes the constructor throw NullPointerException, but only after the base
     * constructor has already run.
     */
    public static IntegrationCallbackMessage forTargetedRecipientFailureCallback(
            @Nonnull NotificationAuditEvent auditEvent,
            @Nonnull Callback callback,
            List<Map<String, Object>> eventProperties,
            @Nonnull Organization organization,
            @Nonnull List<CallbackRecipient> targetedRecipients,
            int totalTargetedRecipients,
            @NonNull RecipientFailureTriggerType triggerType) {

        return new IntegrationCallbackMessage(
                auditEvent,
                callback,
                eventProperties,
                organization,
                targetedRecipients,
                totalTargetedRecipients,
                triggerType
        );

    }

    /**
     * Reads through the no-arg constructor and the setters. Any IOException is rethrown as
     * UncheckedIOException, so callers need no checked handling.
     */
    public static IntegrationCallbackMessage fromJson(String json) {

        try {

            return OBJECT_MAPPER.readValue(json, IntegrationCallbackMessage.class);

        } catch (IOException ioe) {

            throw new UncheckedIOException(ioe);

        }

    }

    /**
     * Used by Jackson. It leaves every field null except resourceBundle, which its field
     * initializer loads.
     */
    public IntegrationCallbackMessage() {
    }

    /**
     * Order matters here: eventUuid and eventStatus are taken from the audit event first. Values
     * from an attached event only fill the ones still null. The organization must have a non-null
     * customer id, since it is turned into a string directly.
     */
    private IntegrationCallbackMessage(
            @NonNull ProcessAuditEvent auditEvent,
            @NonNull Callback callback,
            List<Map<String, Object>> eventProperties,
            @NonNull Organization organization) {

        // Initial setup of the audit event values, callback
        // and organization

        this.orgId = auditEvent.getOrgId();
        this.orgUuid = organization.getCustomerId().toString();
        this.auditEventId = auditEvent.getId();
        this.auditEventUuid = auditEvent.getUuid();
        this.auditEventType = auditEvent.getApAuditEventType();
        this.auditEventCreationDate = auditEvent.getTimestamp();

        this.eventId = auditEvent.getEventId();
        this.eventUuid = auditEvent.getEventUUID();
        this.lastActionUser = auditEvent.getLastActionUser();
        // Status is stored lowercased, so "ACTIVE" becomes "active"; onDemandStatusToXmApiStatus
        // uppercases it again when building the event view.
        this.eventStatus = auditEvent.getEventStatus() != null ?
                auditEvent.getEventStatus().toLowerCase() : null;

        this.auditMessage = auditEvent.getAuditMessage();
        this.callback = callback;
        this.eventProperties = eventProperties;

        // Without an attached event, priority, initiator, event creation date and commodities stay
        // null.
        if (auditEvent.getEvent() != null) {

            final AbstractEvent event = auditEvent.getEvent();

            // The fallback applies only when the audit event gave no UUID. A UUID that is present
            // is never overwritten by the event's.
            this.eventUuid = eventUuid == null ? event.getUUID() : eventUuid;
            // The event's status enum name is lowercased the same way as the audit status, so both
            // sources look alike in JSON.
            this.eventStatus = eventStatus == null ? event.getStatus().name().toLowerCase() : eventStatus;
            // The event's priority must be non-null, because its name is read directly.
            this.eventPriority = event.getPriority().getName();
            this.eventCreationDate = event.getCreationDate();

            this.eventInitiator = event.getSender();

            // Each commodity field is turned into a DTO under the same key; keys mapped to null
            // are left out. The map starts empty, so an event with no commodity data gives an
            // empty map, not null.
            final Map<String, CommodityField> coms = event.getEventCommodity().getData();
            final Set<String> keys = coms.keySet();
            this.eventCommodities = new HashMap<>();

            for (String key : keys) {

                CommodityField f = coms.get(key);

                if (f != null) {

                    eventCommodities.put(key, CommodityFieldDTO.builder()
                            .id(f.getId())
                            .commodityId(f.getCommodityId())
                            .lastUpdate(f.getLastUpdate())
                            .name(f.getName())
                            .stringRepresentationOfValue(f.getStringRepresentationOfValue())
                            .values(f.getValues())
                            .maxValueLength(f.getMaxValueLength())
                            .totalValuesLength(f.getTotalValuesLength())
                            .build());

                }

            }

        }

    }

    /**
     * Runs the base constructor, then overwrites eventCreationDate with the audit event's own
     * value, even if that value is null.
     */
    private IntegrationCallbackMessage(
            @Nonnull ProcessAuditEvent auditEvent,
            @Nonnull Callback callback,
            List<Map<String, Object>> eventProperties,
            @Nonnull Organization organization,
            PersonReference lastActionUserReference) {

        this(auditEvent, callback, eventProperties, organization);

        this.lastActionUserReference = lastActionUserReference;
        this.eventCreationDate = auditEvent.getEventCreationDate();

    }

    /**
     * deviceId comes from the audit event, while deviceUuid and deviceOwnerUuid come from the
     * caller; they are not checked against each other.
     */
    private IntegrationCallbackMessage(
            @Nonnull NotificationAuditEvent auditEvent,
            @Nonnull Callback callback,
            List<Map<String, Object>> eventProperties,
            @Nonnull Organization organization,
            String deviceName,
            UUID deviceUuid,
            UUID deviceOwnerUuid,
            String recipientName,
            DeviceReference device,
            PersonReference person) {

        this(auditEvent, callback, eventProperties, organization);

        this.recipientName = recipientName;

        this.deviceId = auditEvent.getDeviceId();
        this.deviceUuid = deviceUuid;
        this.deviceOwnerUuid = deviceOwnerUuid;

        // A missing device name becomes an empty string, so this field is never null for
        // notification-based messages.
        this.deviceName = deviceName != null ? deviceName : "";
        this.sourceNotificationId = auditEvent.getSourceNotificationId();
        this.notificationId = auditEvent.getNotificationId();

        this.response = auditEvent.getResponse();

        this.device = device;
        this.person = person;

    }

    /**
     * person is dereferenced right away, so a null person throws NullPointerException.
     */
    private IntegrationCallbackMessage(
            @Nonnull AnnotationAuditEvent auditEvent,
            @Nonnull Callback callback,
            List<Map<String, Object>> eventProperties,
            @Nonnull Organization organization,
            PersonReference person) {

        this(auditEvent, callback, eventProperties, organization);

        this.personUuid = person.getId();
        this.personTargetName = person.getTargetName();
        this.personFirstName = person.getFirstName();
        this.personLastName = person.getLastName();

        this.person = person;

        // The response text sits one level down in the annotation audit event. It is set only when
        // that wrapper exists and is otherwise left null.
        if (auditEvent.getResponse() != null) {

            this.response = auditEvent.getResponse().getResponse();

        }

    }

    /**
     * The recipients, the total and the trigger type are handed together to
     * TargetedRecipientFailures, which becomes the only failure-specific field.
     */
    private IntegrationCallbackMessage(@Nonnull NotificationAuditEvent auditEvent,
            @Nonnull Callback callback,
            List<Map<String, Object>> eventProperties,
            @Nonnull Organization organization,
            @Nonnull List<CallbackRecipient> targetedRecipients,
            int totalTargetedRecipients,
            @NonNull RecipientFailureTriggerType triggerType) {

        this(auditEvent, callback, eventProperties, organization);

        // The explicit check keeps a TargetedRecipientFailures from being built with no trigger
        // type.
        if (triggerType == null) {
            throw new NullPointerException("triggerType is marked non-null but is null");
        }

        this.sourceNotificationId = auditEvent.getSourceNotificationId();
        this.notificationId = auditEvent.getNotificationId();

        this.targeted = new TargetedRecipientFailures(targetedRecipients, totalTargetedRecipients, triggerType);

    }

    /**
     * All six escalation fields are assigned after the base constructor, so none of them depends
     * on an attached event.
     */
    private IntegrationCallbackMessage(@Nonnull NotificationAuditEvent auditEvent,
            @Nonnull Callback callback,
            List<Map<String, Object>> eventProperties,
            @Nonnull Organization organization,
            String reason,
            CallbackRecipient group,
            List<CallbackRecipient> to,
            List<CallbackRecipient> from,
            TeamEscalationType escalationType,
            CallbackRecipient byUser) {

        this(auditEvent, callback, eventProperties, organization);

        this.reason = reason;
        this.group = group;
        this.to = to;
        this.from = from;
        this.escalationType = escalationType;
        this.byUser = byUser;

    }

    @JsonIgnore
    Event getEvent() {

        Event event = new Event();
        event.setEventId(String.valueOf(eventId));
        event.setId(eventUuid == null ? null : eventUuid.toString());
        event.setStatus(onDemandStatusToXmApiStatus(eventStatus));
        event.setCreated(ReportStatusCallbackDTO.callbackDateToAuditAt(eventCreationDate));
        event.setPriority(eventPriority);
        event.setTargetedRecipients(getTargetedRecipients());
        event.setInitiator(eventInitiator);

        // Merges all property maps into one and drops entries whose key or value is null.
        // eventProperties must be non-null. A key that appears in two maps makes Collectors.toMap
        // throw IllegalStateException.
        Map<String, Object> mappedValue = eventProperties.stream()
                .flatMap(m -> m.entrySet().stream())
                .filter(m -> m.getValue() != null && m.getKey() != null)
                .collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue));
        
        event.setProperties(mappedValue);

        return event;

    }

    /**
     * Returns null when there is no callback, when the trigger type has no matching case, or when
     * a delivery-status callback's audit type has no delivery status. A null trigger type would
     * make the switch throw NullPointerException.
     */
    @JsonIgnore
    public ReportStatusCallbackDTO getCallbackDTO() {

        ReportStatusCallbackDTO dto = null;

        if (this.callback != null) {

            switch (callback.getTriggerType()) {

                case STATUS: {

                    dto = new EventStatusCallbackDTO(this);
                    break;

                }
                case DELIVERYSTATUS: {

                    // Only audit event types that DeliveryStatusCallbackDTO maps to a delivery
                    // status produce a DTO; other types give null.
                    String deliveryStatus = DeliveryStatusCallbackDTO.getDeliveryStatus(this.auditEventType);

                    if (deliveryStatus != null) {

                        dto = new DeliveryStatusCallbackDTO(this);

                    }

                    break;

                }
                case RESPONSE: {

                    dto = new ResponseStatusCallbackDTO(this);
                    break;

                }
                case ANNOTATION: {

                    dto = new EventAnnotationCallbackDTO(this);
                    break;

                }
                case ESCALATION: {

                    dto = new EventEscalationCallbackDTO(this);
                    break;

                }
                case TARGETEDRECIPIENTFAILURE: {

                    dto = new TargetedRecipientFailuresDTO(this);
                    break;

                }
                default: {
                    // No DTO

                }

            }

        }

        return dto;

    }

    /**
     * Returns an empty string unless the audit message has the response-mapping prefix.
     */
    @JsonIgnore
    String getAnnotation() {


        String annotation = "";

        if (!StringUtils.isEmpty(this.auditMessage)
                && this.auditMessage.startsWith("RESPONSE_MAPPING_AUDIT_DATA:")) {

            // Parts after the prefix are separated by "<,,>"; the annotation is the last of two or three parts

            String[] auditData = this.auditMessage
                    .substring("RESPONSE_MAPPING_AUDIT_DATA:".length())
                    .split("<,,>");

            // String.split drops trailing empty parts. For example,
            // "RESPONSE_MAPPING_AUDIT_DATA:a<,,>b" gives ["a","b"] and returns "b". Any other part
            // count, such as 1 or 4, returns "".
            if (auditData.length == 2) {

                annotation = auditData[1];

            } else if (auditData.length == 3) {

                annotation = auditData[2];

            }

        }

        return annotation;

    }

    /**
     * Loaded once per instance, including by Jackson, and the constructor fails if the bundle is
     * missing. Marked ignored, so it is never serialized and does not affect equals or hashCode.
     */
    @JsonIgnore
    private ResourceBundle resourceBundle = ResourceBundle.getBundle("resources.ModelMessages");

    /**
     * Looks up a MessageFormat pattern keyed by the enum name and fills it from the audit message.
     * A null type fails fast with NullPointerException. A missing key returns a fallback text
     * instead of throwing.
     */
    String buildDeliveryStatusMessage(AlarmPointAuditEventType auditEventType, String auditEventMessage) {

        Preconditions.checkNotNull(auditEventType);

        try {

            String resourceString = resourceBundle.getString(auditEventType.name());
            MessageFormat mf = new MessageFormat(resourceString);

            Object[] args = new Object[]{auditEventMessage};

            if (auditEventType == AlarmPointAuditEventType.LIVE_NOTIFICATION_CNS_FAILED_DELIVERED_WITH_CODE && auditEventMessage != null) {

                // Arrays.asList is backed by splits, so reversing the list reverses the array in
                // place. For example, "x y z" becomes the arguments ["z","y","x"], and {0}
                // receives the last word.
                String[] splits = auditEventMessage.split(" ");
                Collections.reverse(Arrays.asList(splits));
                args = splits;

            } else if (auditEventType == AlarmPointAuditEventType.LIVE_NOTIFICATION_VOICEMAIL_RETRY && auditEventMessage != null) {

                // The message is split on comma-space, so "a, b" fills {0} with "a" and {1} with
                // "b".
                args = auditEventMessage.split(", ");

            }

            return mf.format(args);

        } catch (MissingResourceException mrExcp) {

            return "No message found for type=" + auditEventType.name();
        }

    }

    public String toJson() throws JsonProcessingException {
        return OBJECT_MAPPER.writeValueAsString(this);
    }

    /**
     * Two messages are equal when their JSON text is identical, with null fields included. If
     * either side fails to serialize, the result is false, even for the same content.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof IntegrationCallbackMessage)) {
            return false;
        }
        IntegrationCallbackMessage that = (IntegrationCallbackMessage) o;
        try {
            return this.toJson().equals(that.toJson());
        } catch (JsonProcessingException e) {
            return false;
        }
    }

    /**
     * Matches equals by hashing the same JSON text. It returns 0 when serialization fails.
     */
    @Override
    public int hashCode() {
        try {
            return this.toJson().hashCode();
        } catch (JsonProcessingException e) {
            return 0;
        }
    }

    /**
     * Uppercases the stored status and folds every status that starts with TERMINATED into
     * "TERMINATED". For example, "terminated_x" gives "TERMINATED" and "active" gives "ACTIVE";
     * null stays null.
     */
    private String onDemandStatusToXmApiStatus(String eventStatus) {

        if (eventStatus == null) {

            return null;
        }

        final String status = eventStatus.toUpperCase();

        if (status.startsWith("TERMINATED")) {

            return "TERMINATED";

        } else {

            return status;

        }

    }

    /**
     * Reads the values of the "recipients" commodity. It returns an empty list when there are no
     * commodities or no such key.
     */
    private List<String> getTargetedRecipients() {

        if (eventCommodities != null && eventCommodities.get("recipients") != null) {

            return eventCommodities.get("recipients").getValues();

        }

        return Collections.emptyList();

    }

    /**
     * The getters and setters below form the bean properties Jackson writes and reads. Renaming
     * one changes the JSON field name, and with it equality.
     */
    public ResourceBundle getResourceBundle() {
        return this.resourceBundle;
    }

    public Long getOrgId() {
        return this.orgId;
    }

    public String getOrgUuid() {
        return this.orgUuid;
    }

    public Long getAuditEventId() {
        return this.auditEventId;
    }

    public UUID getAuditEventUuid() {
        return this.auditEventUuid;
    }

    public AlarmPointAuditEventType getAuditEventType() {
        return this.auditEventType;
    }

    public Date getAuditEventCreationDate() {
        return this.auditEventCreationDate;
    }

    public Long getEventId() {
        return this.eventId;
    }

    public UUID getEventUuid() {
        return this.eventUuid;
    }

    public String getLastActionUser() {
        return this.lastActionUser;
    }

    public String getEventStatus() {
        return this.eventStatus;
    }

    public String getEventPriority() {
        return this.eventPriority;
    }

    public String getEventInitiator() {
        return this.eventInitiator;
    }

    /**
     * None of the constructors sets incidentId; it gets a value only through its setter or through
     * JSON.
     */
    public String getIncidentId() {
        return this.incidentId;
    }

    public String getAuditMessage() {
        return this.auditMessage;
    }

    public Callback getCallback() {
        return this.callback;
    }

    public List<Map<String, Object>> getEventProperties() {
        return this.eventProperties;
    }

    public Map<String, CommodityFieldDTO> getEventCommodities() {
        return this.eventCommodities;
    }

    public UUID getPersonUuid() {
        return this.personUuid;
    }

    public String getPersonTargetName() {
        return this.personTargetName;
    }

    public String getPersonFirstName() {
        return this.personFirstName;
    }

    public String getPersonLastName() {
        return this.personLastName;
    }

    public String getRecipientName() {
        return this.recipientName;
    }

    public String getDeviceName() {
        return this.deviceName;
    }

    public Long getDeviceId() {
        return this.deviceId;
    }

    public UUID getDeviceUuid() {
        return this.deviceUuid;
    }

    public UUID getDeviceOwnerUuid() {
        return this.deviceOwnerUuid;
    }

    public String getResponse() {
        return this.response;
    }

    public DeviceReference getDevice() {
        return this.device;
    }

    public PersonReference getPerson() {
        return this.person;
    }

    public String getReason() {
        return this.reason;
    }

    public CallbackRecipient getGroup() {
        return this.group;
    }

    public List<CallbackRecipient> getTo() {
        return this.to;
    }

    public List<CallbackRecipient> getFrom() {
        return this.from;
    }

    public TeamEscalationType getEscalationType() {
        return this.escalationType;
    }

    public CallbackRecipient getByUser() {
        return this.byUser;
    }

    public TargetedRecipientFailures getTargeted() {
        return this.targeted;
    }

    public PersonReference getLastActionUserReference() {
        return this.lastActionUserReference;
    }

    public Date getEventCreationDate() {
        return this.eventCreationDate;
    }

    public Long getSourceNotificationId() {
        return this.sourceNotificationId;
    }

    public Long getNotificationId() {
        return this.notificationId;
    }

    public void setResourceBundle(ResourceBundle resourceBundle) {
        this.resourceBundle = resourceBundle;
    }

    public void setOrgId(Long orgId) {
        this.orgId = orgId;
    }

    public void setOrgUuid(String orgUuid) {
        this.orgUuid = orgUuid;
    }

    public void setAuditEventId(Long auditEventId) {
        this.auditEventId = auditEventId;
    }

    public void setAuditEventUuid(UUID auditEventUuid) {
        this.auditEventUuid = auditEventUuid;
    }

    public void setAuditEventType(AlarmPointAuditEventType auditEventType) {
        this.auditEventType = auditEventType;
    }

    public void setAuditEventCreationDate(Date auditEventCreationDate) {
        this.auditEventCreationDate = auditEventCreationDate;
    }

    public void setEventId(Long eventId) {
        this.eventId = eventId;
    }

    public void setEventUuid(UUID eventUuid) {
        this.eventUuid = eventUuid;
    }

    public void setLastActionUser(String lastActionUser) {
        this.lastActionUser = lastActionUser;
    }

    public void setEventStatus(String eventStatus) {
        this.eventStatus = eventStatus;
    }

    public void setEventPriority(String eventPriority) {
        this.eventPriority = eventPriority;
    }

    public void setEventInitiator(String eventInitiator) {
        this.eventInitiator = eventInitiator;
    }

    public void setIncidentId(String incidentId) {
        this.incidentId = incidentId;
    }

    public void setAuditMessage(String auditMessage) {
        this.auditMessage = auditMessage;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public void setEventProperties(List<Map<String, Object>> eventProperties) {
        this.eventProperties = eventProperties;
    }

    public void setEventCommodities(Map<String, CommodityFieldDTO> eventCommodities) {
        this.eventCommodities = eventCommodities;
    }

    public void setPersonUuid(UUID personUuid) {
        this.personUuid = personUuid;
    }

    public void setPersonTargetName(String personTargetName) {
        this.personTargetName = personTargetName;
    }

    public void setPersonFirstName(String personFirstName) {
        this.personFirstName = personFirstName;
    }

    public void setPersonLastName(String personLastName) {
        this.personLastName = personLastName;
    }

    public void setRecipientName(String recipientName) {
        this.recipientName = recipientName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public void setDeviceId(Long deviceId) {
        this.deviceId = deviceId;
    }

    public void setDeviceUuid(UUID deviceUuid) {
        this.deviceUuid = deviceUuid;
    }

    public void setDeviceOwnerUuid(UUID deviceOwnerUuid) {
        this.deviceOwnerUuid = deviceOwnerUuid;
    }

    public void setResponse(String response) {
        this.response = response;
    }

    public void setDevice(DeviceReference device) {
        this.device = device;
    }

    public void setPerson(PersonReference person) {
        this.person = person;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public void setGroup(CallbackRecipient group) {
        this.group = group;
    }

    public void setTo(List<CallbackRecipient> to) {
        this.to = to;
    }

    public void setFrom(List<CallbackRecipient> from) {
        this.from = from;
    }

    public void setEscalationType(TeamEscalationType escalationType) {
        this.escalationType = escalationType;
    }

    public void setByUser(CallbackRecipient byUser) {
        this.byUser = byUser;
    }

    public void setTargeted(TargetedRecipientFailures targeted) {
        this.targeted = targeted;
    }

    public void setLastActionUserReference(PersonReference lastActionUserReference) {
        this.lastActionUserReference = lastActionUserReference;
    }

    public void setEventCreationDate(Date eventCreationDate) {
        this.eventCreationDate = eventCreationDate;
    }

    public void setSourceNotificationId(Long sourceNotificationId) {
        this.sourceNotificationId = sourceNotificationId;
    }

    public void setNotificationId(Long notificationId) {
        this.notificationId = notificationId;
    }

    private Long orgId;

    private String orgUuid;

    private Long auditEventId;

    private UUID auditEventUuid;

    private AlarmPointAuditEventType auditEventType;

    private Date auditEventCreationDate;

    private Long eventId;

    private UUID eventUuid;

    private String lastActionUser;

    /**
     * Held in lowercase when set by a constructor. Values set through setEventStatus or JSON are
     * stored as given.
     */
    private String eventStatus;

    private String eventPriority;

    private String eventInitiator;

    private String incidentId;

    private String auditMessage;

    private Callback callback;

    private List<Map<String, Object>> eventProperties;

    /**
     * Stays null unless the audit event carried an event or the value was set directly.
     */
    private Map<String, CommodityFieldDTO> eventCommodities;

    private UUID personUuid;

    private String personTargetName;

    private String personFirstName;

    private String personLastName;

    private String recipientName;

    private String deviceName;

    private Long deviceId;

    private UUID deviceUuid;

    private UUID deviceOwnerUuid;

    private String response;

    private DeviceReference device;

    private PersonReference person;

    private String reason;

    private CallbackRecipient group;

    private List<CallbackRecipient> to;

    private List<CallbackRecipient> from;

    private TeamEscalationType escalationType;

    private CallbackRecipient byUser;

    /**
     * Set only by the targeted-recipient-failure constructor; null for every other callback kind
     * unless set directly.
     */
    private TargetedRecipientFailures targeted;

    private PersonReference lastActionUserReference;

    /**
     * Set from the attached event by the base constructor; the status-callback constructor then
     * overwrites it from the audit event.
     */
    private Date eventCreationDate;

    /**
     * Filled only by the notification-based constructors, from the audit event.
     */
    private Long sourceNotificationId;

    private Long notificationId;

}
