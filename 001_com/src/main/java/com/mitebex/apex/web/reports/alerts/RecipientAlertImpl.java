/*
 * Shared base for recipient alert reports, built on a list of notification audit events.
 * Subclasses pass their state-change event types and a weight table to getDeliveryStatus. They
 * also use getDeliveryStatusChangedDate, getLastResponseValue and compareTo, which scan
 * getAuditEvents as already held and do not load events themselves. The base owns the restricted
 * XStream used to read stored action lists and caches the Recipient after the first lookup.
 */
package com.mitebex.apex.web.reports.alerts;

import com.google.common.base.MoreObjects;
import com.mitebex.apex.audit.AlarmPointAuditEventType;
import com.mitebex.apex.audit.NotificationAuditEvent;
import com.mitebex.apex.model.Recipient;
import com.mitebex.apex.model.event.Event;
import com.mitebex.apex.model.notifications.DeliveryStatus;
import com.mitebex.apex.model.notifications.RecipientAlert;
import com.mitebex.apex.model.notifications.source.SourceNotificationState;
import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.converters.reflection.PureJavaReflectionProvider;
import com.thoughtworks.xstream.security.ArrayTypePermission;
import com.thoughtworks.xstream.security.NoTypePermission;
import com.thoughtworks.xstream.security.NullPermission;
import com.thoughtworks.xstream.security.PrimitiveTypePermission;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

public abstract class RecipientAlertImpl extends AlertImpl implements RecipientAlert {

    /**
     * One static XStream is shared by all subclasses. NoTypePermission.NONE first clears every
     * permission, then only null, primitives, arrays, List types and String are allowed back, so
     * XML naming any other type makes fromXML throw instead of building it.
     */
    protected static final XStream XSTREAM = new XStream(new PureJavaReflectionProvider());
    static {
        XSTREAM.addPermission(NoTypePermission.NONE);
        XSTREAM.addPermission(NullPermission.NULL);
        XSTREAM.addPermission(PrimitiveTypePermission.PRIMITIVES);
        XSTREAM.addPermission(ArrayTypePermission.ARRAYS);
        XSTREAM.allowTypeHierarchy(List.class);
        XSTREAM.allowTypes(new Class[] { String.class });
    }
    /**
     * Filled lazily by getRecipient; toString prints whatever is cached, which is null before the
     * first lookup.
     */
    private Recipient recipient;

    /**
     * Display name and weight for one delivery status, used as the values of the weight tables.
     */
    protected static class State {
        int weight;
        String state;

        State(String state, int weight) {
            this.weight = weight;
            this.state = state;
        }
    }

    public RecipientAlertImpl(Event event, NotificationAuditEvent auditEvent) {
        super(event, auditEvent);
    }

    public RecipientAlertImpl(Event event, List<NotificationAuditEvent> auditEvents) {
        super(event, auditEvents);
    }

    @Override
    public long getRecipientId() {
        // Prefers the first create event of any recipient kind. When none exists it falls back to
        // the first audit event's notification recipient id, which throws if the list is empty.
        NotificationAuditEvent created = findFirstCreateEvent();
        if (created == null) {
            return getAuditEvents().get(0).getNotificationRecipientId();
        }
        else {
            return created.getRecipientId();
        }
    }

    @Override
    public String getRecipientName() {
        return getRecipient().getDisplayName();
    }

    @Override
    public String getRecipientType() { 
        return getRecipient().getCategoryName();
    }

    @Override
    public long getRootNotificationId() {
        // The root id comes from the first audit event, so the list must not be empty.
        return getAuditEvents().get(0).getSourceNotificationId();
    }

    @Override
    public String getRootNotificationState() {
        SourceNotificationState state = SourceNotificationState.PROCESSING;
        // The root state is COMPLETE only once the event is terminated, and PROCESSING otherwise.
        if (getEvent().isTerminated()) {
            state = SourceNotificationState.COMPLETE;
        }

        return state.getFormattedName();
    }

    @Override
    public Recipient getRecipient() {
        // Fetched once and then reused; if the service returns null, the lookup repeats on the
        // next call.
        if (recipient == null) {
            recipient = getAlertReportingService().getRecipient(getRecipientId());
        }
        return recipient;
    }

    @Override
    public List<String> getActions() {
        return new ArrayList<String>();
    }

    /**
     * Picks the highest-weight status among events of either given type, starting from NOTIFYING
     * at weight 0. Statuses missing from the table are skipped, and with <= a tie goes to the
     * later event: FAILED then CANCELLED (both 1000) returns CANCELLED. With no matching event the
     * result is NOTIFYING.
     */
    protected DeliveryStatus getDeliveryStatus(AlarmPointAuditEventType type1, AlarmPointAuditEventType type2,  Map<DeliveryStatus, State> states) {
        int weight = 0;
        DeliveryStatus result = DeliveryStatus.NOTIFYING;
        for (NotificationAuditEvent ev : getAuditEvents()) {
            AlarmPointAuditEventType auditType = ev.getApAuditEventType();
            if (auditType.equals(type1) || auditType.equals(type2)) {
                // The audit message of each matching event must name a DeliveryStatus constant, or
                // valueOf throws IllegalArgumentException.
                DeliveryStatus status = DeliveryStatus.valueOf(ev.getAuditMessage());
                State state = states.get(status);
                if (state != null && (weight <= state.weight)) {
                    result = status;
                    weight = state.weight;
                }
            }
        }
        return result;
    }

    protected Date getDeliveryStatusChangedDate(AlarmPointAuditEventType type1, AlarmPointAuditEventType type2) {
        Date result = null;
        for (NotificationAuditEvent ev : getAuditEvents()) {
            AlarmPointAuditEventType auditType = ev.getApAuditEventType();
            if (auditType.equals(type1) || auditType.equals(type2)) {
                DeliveryStatus status = DeliveryStatus.valueOf(ev.getAuditMessage());
                // Stops at the first RESPONDED change, so later responses do not move the date;
                // the result is null when none is found.
                if (status.equals(DeliveryStatus.RESPONDED)) {
                    result = ev.getTimestamp();
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Orders alerts by the timestamp of each one's event of the given type (or its first event),
     * earliest first. Equal timestamps fall back to the sign of the id difference.
     */
    protected int compareTo(AlarmPointAuditEventType type, RecipientAlertImpl o) {
        NotificationAuditEvent myCreated = findEventForAuditTypeOrFirstEvent(type);
        NotificationAuditEvent theirCreated = o.findEventForAuditTypeOrFirstEvent(type);
        int result = myCreated.getTimestamp().compareTo(theirCreated.getTimestamp());
        if (result == 0) {
            return new Long(this.getId() - o.getId()).intValue();
        } else {
            return result;
        }
    }

    private NotificationAuditEvent findFirstCreateEvent() {
        for (NotificationAuditEvent auditEvent : getAuditEvents()) {
            AlarmPointAuditEventType type = auditEvent.getApAuditEventType();
            if (type.equals(AlarmPointAuditEventType.TEAM_NOTIFICATION_CREATED)
                    || type.equals(AlarmPointAuditEventType.GROUP_NOTIFICATION_CREATED)
                    || type.equals(AlarmPointAuditEventType.PERSON_NOTIFICATION_CREATED)
                    || type.equals(AlarmPointAuditEventType.DEVICE_NOTIFICATION_CREATED)) {
                return auditEvent;
            }
        }
        return null;
    }

    @Override
    public String getLastResponseValue() {
        // Keeps the response with the latest timestamp, and the strict after() keeps the first of
        // equal timestamps. Returns null when no response event exists.
        List<NotificationAuditEvent> auditEvents = findAllEventsForAuditType(AlarmPointAuditEventType.NOTIFICATION_RECEIVED_RESPONSE);
        NotificationAuditEvent lastResponseAuditEvent = null;
        for (NotificationAuditEvent event : auditEvents) {
            if (lastResponseAuditEvent == null || event.getTimestamp().after(lastResponseAuditEvent.getTimestamp())) {
                lastResponseAuditEvent = event;
            }
        }

        if (lastResponseAuditEvent == null) {
            return null;
        }
        else {
            return lastResponseAuditEvent.getResponse();
        }
    }

    @Override
    public String toString() {
        // Only the cached recipient is printed, so toString never triggers a service lookup.
        return MoreObjects.toStringHelper(this)
                .add("recipient", recipient)
                .toString();
    }
}
