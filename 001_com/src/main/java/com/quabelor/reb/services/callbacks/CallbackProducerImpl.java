/*
 * Turns one audit event of an organization into integration callback messages. Only process audit
 * events that have a callback type go further. The callbacks stored for that event and type are
 * read through the DAO under a customer-and-event key, and the event's properties are converted
 * once. createMessage then builds one message per callback according to the type, with getPerson
 * and getDevice supplying the acting person or the notified device and its owner. Callbacks for
 * which no message can be built are dropped, and the DAO must be set before the first call.
 */
package com.quabelor.reb.services.callbacks;

import com.mitebex.apex.audit.AnnotationAuditEvent;
import com.mitebex.apex.audit.AuditEvent;
import com.mitebex.apex.audit.NotificationAuditEvent;
import com.mitebex.apex.audit.ProcessAuditEvent;
import com.mitebex.apex.model.location.Organization;
import com.mitebex.apex.services.reportstatus.Callback;
import com.mitebex.apex.services.reportstatus.CallbackType;
import com.mitebex.apex.services.reportstatus.IntegrationCallbackMessage;
import com.mitebex.apex.services.reportstatus.audit.DeviceReference;
import com.mitebex.apex.services.reportstatus.audit.PersonReference;
import com.mitebex.foundation.log.FormattedLogging;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;

/**
 * Makes the integration callback messages of an audit event from the callbacks stored with its event
 * (ev_metadata) and the event properties marked for callbacks: event status callbacks for process audit
 * events, delivery status and response callbacks for notification audit events (with the device and its
 * owner), annotation callbacks for annotation audit events (with the person who annotated). Escalation and
 * targeted recipient failure callbacks need the team and trigger of the escalation, which no audit event
 * carries, so none are made for them.
 */
public class CallbackProducerImpl implements CallbackProducer {

    private static final FormattedLogging LOGGER = FormattedLogging.getLogger(CallbackProducerImpl.class);

    /**
     * Supplies the stored callbacks, event properties, recipient device details and persons. It
     * stays null until setCallbackDAO is called.
     */
    private CallbackDAO callbackDAO;

    @Override
    public List<IntegrationCallbackMessage> createIntegrationCallbackMessages(@Nonnull Organization organization,
            @Nonnull AuditEvent auditEvent) {
        CallbackType type = auditEvent.getCallbackType();
        // Returns the immutable empty list, never null, for audit events that are not process
        // audit events or have no callback type. The DAO is not touched in either case.
        if (!(auditEvent instanceof ProcessAuditEvent) || type == null) {
            return Collections.emptyList();
        }
        ProcessAuditEvent processAuditEvent = (ProcessAuditEvent) auditEvent;
        // The key is the customer id plus the event id. The same key reads both the callbacks and
        // the properties below.
        CallbackDAO.CacheKey eventKey = new CallbackDAO.CacheKey(organization.getCustomerId(), processAuditEvent.getEventId());
        // The event's callbacks are grouped by type, and only the group under this event's type is
        // used. A missing or empty group ends the call with the empty list.
        List<Callback> callbacks = callbackDAO.getEventCallbacks(eventKey).get(type.getType());
        if (callbacks == null || callbacks.isEmpty()) {
            return Collections.emptyList();
        }
        // The properties are converted once, and the same list is handed to every message for this
        // event.
        List<Map<String, Object>> properties = CallbackUtil.convert(callbackDAO.getEventProperties(eventKey), false);

        List<IntegrationCallbackMessage> messages = new ArrayList<>();
        // Builds one message per stored callback, in stored order. A null from createMessage drops
        // only that callback, so the returned list may end up empty.
        for (Callback callback : callbacks) {
            IntegrationCallbackMessage message = createMessage(type, organization, processAuditEvent, callback, properties);
            if (message != null) {
                messages.add(message);
            }
        }
        return messages;
    }

    /**
     * Chooses the IntegrationCallbackMessage factory method by callback type. It returns null when
     * the type has no message, or when an annotation has no person.
     */
    private IntegrationCallbackMessage createMessage(CallbackType type, Organization organization, ProcessAuditEvent auditEvent,
            Callback callback, List<Map<String, Object>> properties) {
        switch (type) {
            case STATUS:
                // The person may be null here; the status message is made anyway.
                return IntegrationCallbackMessage.forEventStatusCallback(auditEvent, callback, properties, organization,
                        getPerson(auditEvent));
            case DELIVERYSTATUS:
            case RESPONSE:
                NotificationAuditEvent notificationAuditEvent = (NotificationAuditEvent) auditEvent;
                // Device details are looked up by a customer-id plus device-id key only when the
                // notification names a device. Otherwise the details, device and owner all stay
                // null, and the message carries nulls in their place.
                CallbackDAO.NotificationRecipientDetails details = notificationAuditEvent.getDeviceId() == null ? null
                        : callbackDAO.getNotificationRecipientDevice(
                                new CallbackDAO.CacheKey(organization.getCustomerId(), notificationAuditEvent.getDeviceId()));
                DeviceReference device = details == null ? null : getDevice(details);
                // getDevice always sets an owner, so the owner is null only when there are no
                // details.
                PersonReference owner = device == null ? null : device.getOwner();
                // Both branches pass the same arguments; only the factory method differs.
                return type == CallbackType.DELIVERYSTATUS
                        ? IntegrationCallbackMessage.forDeliveryStatusCallback(notificationAuditEvent, callback, properties,
                                organization, details == null ? null : details.getDeviceName(),
                                details == null ? null : details.getRecipientUuid(),
                                details == null ? null : details.getDeviceOwnerUuid(),
                                details == null ? null : details.getRecipientName(), device, owner)
                        : IntegrationCallbackMessage.forResponseStatusCallback(notificationAuditEvent, callback, properties,
                                organization, details == null ? null : details.getDeviceName(),
                                details == null ? null : details.getRecipientUuid(),
                                details == null ? null : details.getDeviceOwnerUuid(),
                                details == null ? null : details.getRecipientName(), device, owner);
            case ANNOTATION:
                PersonReference person = getPerson(auditEvent);
                // An annotation whose acting user cannot be resolved to a person is logged and
                // skipped, not sent without a person.
                if (person == null) {
                    LOGGER.warn("CALLBACK annotation of event {0} has no person {1}; no callback made", auditEvent.getEventId(),
                            auditEvent.getLastActionUser());
                    return null;
                }
                return IntegrationCallbackMessage.forEventAnnotationCallback((AnnotationAuditEvent) auditEvent, callback,
                        properties, organization, person);
            // Every other callback type is logged and skipped.
            default:
                LOGGER.warn("CALLBACK {0} callbacks of event {1} are not made", type, auditEvent.getEventId());
                return null;
        }
    }

    /**
     * Makes no DAO lookup when the event has no last action user. Otherwise it resolves the person
     * by the event's org id with that user as the target name, and the lookup itself may still
     * give null.
     */
    private PersonReference getPerson(ProcessAuditEvent auditEvent) {
        return auditEvent.getLastActionUser() == null ? null
                : callbackDAO.getPersonFromTargetName(auditEvent.getOrgId(), auditEvent.getLastActionUser());
    }

    /**
     * Builds the device and its owner from the recipient details alone, with no further lookup.
     * The device's target name joins the recipient and device names with a pipe: for example,
     * recipient "ops" and device "Mobile" give "ops|Mobile".
     */
    private static DeviceReference getDevice(CallbackDAO.NotificationRecipientDetails details) {
        PersonReference owner = new PersonReference();
        owner.setId(details.getDeviceOwnerUuid());
        owner.setTargetName(details.getRecipientName());
        owner.setStatus(details.getOwnerStatus());
        owner.setFirstName(details.getFirstName());
        owner.setLastName(details.getLastName());
        DeviceReference device = new DeviceReference();
        device.setId(details.getRecipientUuid());
        device.setName(details.getDeviceName());
        device.setTargetName(details.getRecipientName() + "|" + details.getDeviceName());
        device.setStatus(details.getStatus());
        device.setOwner(owner);
        return device;
    }

    public void setCallbackDAO(CallbackDAO callbackDAO) {
        this.callbackDAO = callbackDAO;
    }
}
