/*
 * Reports the state of a person notification from its own audit events and from the final states
 * of its child device alerts. A response recorded on any channel makes the delivery status
 * RESPONDED. Without one, the heaviest device state in the weight table decides, and NOTIFYING or
 * NOT_DELIVERED are the fallbacks. A QUABELOR_REMOVE response overrides all of this with
 * DELIVERED. Several getters call loadAllAuditEvents with the person-created type before reading
 * getAuditEvents.
 */
package com.mitebex.apex.web.reports.alerts;

import com.mitebex.apex.audit.AlarmPointAuditEventType;
import com.mitebex.apex.audit.NotificationAuditEvent;
import com.mitebex.apex.model.event.Event;
import com.mitebex.apex.model.notifications.Alert;
import com.mitebex.apex.model.notifications.DeliveryStatus;
import com.mitebex.apex.model.notifications.RecipientAlert;
import com.mitebex.apex.model.notifications.live.LiveNotificationState;
import com.mitebex.apex.model.notifications.person.PersonAlert;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Configurable;

@Configurable("personAlert")
public class PersonAlertImpl extends RecipientAlertImpl implements PersonAlert {

    /**
     * Pairs a device state's weight with the delivery status it maps to. It hides the State of
     * RecipientAlertImpl, so the table in this class uses this shape.
     */
    private static class State {
        DeliveryStatus status;
        int weight;

        State(int weight, DeliveryStatus status) {
            this.weight = weight;
            this.status = status;
        }
    }

    /**
     * Weights rank device states: viewed beats device-delivered, which beats provider-delivered,
     * which beats failure, and a response at Integer.MAX_VALUE beats all. Device states not
     * listed, such as PROCESSING, are ignored by getFinalState.
     */
    private static final Map<LiveNotificationState, State> PERSON_NTFN_STATE_WEIGHT = new HashMap<LiveNotificationState, State>();
    static {
        PERSON_NTFN_STATE_WEIGHT.put(LiveNotificationState.DELIVERED_PROVIDER, new State(5000, DeliveryStatus.DELIVERED));
        PERSON_NTFN_STATE_WEIGHT.put(LiveNotificationState.DELIVERED_DEVICE, new State(6000, DeliveryStatus.DEVICE_DELIVERED));
        PERSON_NTFN_STATE_WEIGHT.put(LiveNotificationState.VIEWED_DEVICE, new State(7000, DeliveryStatus.DEVICE_READ));
        PERSON_NTFN_STATE_WEIGHT.put(LiveNotificationState.FAILURE, new State(1000, DeliveryStatus.FAILED));
        PERSON_NTFN_STATE_WEIGHT.put(LiveNotificationState.RECEIVED_RESPONSE, new State(Integer.MAX_VALUE, DeliveryStatus.RESPONDED));
    };

    public PersonAlertImpl(Event event, NotificationAuditEvent auditEvent) {
        super(event, auditEvent);
    }

    public PersonAlertImpl(Event event, List<NotificationAuditEvent> auditEvents) {
        super(event, auditEvents);
    }

    @Override
    public DeliveryStatus getDeliveryStatus() {
        // A response event leaves result null, so it becomes RESPONDED below unless the
        // QUABELOR_REMOVE check sets DELIVERED first.
        NotificationAuditEvent ev = findPersonResponsedAuditEvent();
        DeliveryStatus result = null;
        if (ev == null) {
            DeliveryStatus status = DeliveryStatus.NOTIFYING;
            // With no notifiable devices the person counts as NOT_DELIVERED, and device alerts are
            // not consulted.
            if (auditTypeExist(AlarmPointAuditEventType.PERSON_NO_NOTIFIABLE_DEVICES)) {
                status = DeliveryStatus.NOT_DELIVERED;
            } else {
                // For example, devices ending in DELIVERED_PROVIDER (5000) and VIEWED_DEVICE
                // (7000) give VIEWED_DEVICE, which maps to DEVICE_READ. With no mapped device
                // state the status stays NOTIFYING.
                DeviceAlertImpl.FinalState fstate = getFinalState();
                if (fstate != null) {
                    State state = PERSON_NTFN_STATE_WEIGHT.get(fstate.state);
                    if (state != null) {
                        status = state.status;
                    }
                }
            }
            result = status;
        }
        // treat as delivered if quabeLor has already removed the person.
        if (isQuabeLorRemove()) {
            // This runs after the response check, so it overrides even a RESPONDED result.
            result = DeliveryStatus.DELIVERED;
        }
        if (result == null) {
            result = DeliveryStatus.RESPONDED;
        }
        return result;
    }

    @Override
    public Date getDeliveryStatusChangedDate() {
        // Takes the first response event's timestamp. Failing that, it uses the timestamp of the
        // device event that set a RECEIVED_RESPONSE final state, and otherwise returns null.
        NotificationAuditEvent ev = findPersonResponsedAuditEvent();
        if (ev == null) {
            // check final state
            DeviceAlertImpl.FinalState fstate = getFinalState();
            if (fstate != null && fstate.state.equals(LiveNotificationState.RECEIVED_RESPONSE)) {
                return fstate.auditEvent.getTimestamp();
            } else {
                return null;
            }
        } else {
            return ev.getTimestamp();
        }
    }

    @Override
    public Collection<RecipientAlert> getWorkerNotifications() {
        Collection<RecipientAlert> workerNotifications = new HashSet<RecipientAlert>();

        Collection<Alert> children = getChildAlerts();
        for (Alert child : children) {
            // Children are added directly; a child that is not a RecipientAlert makes the cast
            // throw.
            workerNotifications.add((RecipientAlert) child);
        }

        return workerNotifications;
    }

    @Override
    public int getNumberOfAttemptsMade() {
        return 0; // Not applicable for person notification
    }

    @Override
    public String getStatus() {
        // The PROCESSING name is the fallback when no child device has a ranked state.
        String lfstate = LiveNotificationState.PROCESSING.getFormattedName();
        DeviceAlertImpl.FinalState fstate = getFinalState();
        if (fstate != null) {
            lfstate = fstate.state.getFormattedName();
        }
        return lfstate;
    }

    /**
     * Picks the heaviest final state among the child device alerts, each of which must be a
     * DeviceAlertImpl. The >= comparison lets a later child of equal weight replace an earlier
     * one. Returns null when there are no children or none has a state listed in the table, and
     * every caller checks for that.
     */
    private DeviceAlertImpl.FinalState getFinalState() {
        Collection<Alert> children = getChildAlerts();
        DeviceAlertImpl.FinalState fstate = null;
        int weight = 0;
        for (Alert child : children) {
            DeviceAlertImpl r = (DeviceAlertImpl) child;
            DeviceAlertImpl.FinalState lstate = r.getFinalState();
            State state = PERSON_NTFN_STATE_WEIGHT.get(lstate.state);
            if (state != null && state.weight >= weight) {
                weight = state.weight;
                fstate = lstate;
            }
        }
        return fstate;
    }

    @Override
    public List<String> getActions() {
        NotificationAuditEvent aevent = findEventForAuditTypeOrFirstEvent(AlarmPointAuditEventType.PERSON_NOTIFICATION_CREATED);
        return getStrings(aevent);
    }

    private List<String> getStrings(NotificationAuditEvent aevent) {
        if (aevent != null && aevent.getNotificationActions() != null) {
            // Stored XML actions are read through the shared, type-restricted XSTREAM; no event or
            // no stored actions yields an empty list.
            List<String> strings = (List<String>) XSTREAM.fromXML(aevent.getNotificationActions());
            return strings;
        } else {
            return new ArrayList<String>();
        }
    }

    @Override
    public String getLastResponseValue() {
        // Events are loaded first because the base method only scans events already held.
        loadAllAuditEvents(AlarmPointAuditEventType.PERSON_NOTIFICATION_CREATED);
        return super.getLastResponseValue();
    }
    
    @Override
    public boolean isCompleted() {
        loadAllAuditEvents(AlarmPointAuditEventType.PERSON_NOTIFICATION_CREATED);
        // Completed once any DELINK_PERSON_NOTIFICATION audit event exists.
        List<NotificationAuditEvent> auditEvents = findAllEventsForAuditType(AlarmPointAuditEventType.DELINK_PERSON_NOTIFICATION);
        return !auditEvents.isEmpty();
    }

    @Override
    public String getBrowserMessage() {
        loadAllAuditEvents(AlarmPointAuditEventType.PERSON_NOTIFICATION_CREATED);
        NotificationAuditEvent aevent = findEventForAuditTypeOrFirstEvent(AlarmPointAuditEventType.PERSON_NOTIFICATION_CREATED);
        // Unlike the group version, null content also yields an empty string.
        return (aevent == null || aevent.getNotificationContent() == null) ? ""
                : getSafeMessageContent(aevent.getNotificationContent());
    }

    /**
     * Returns the first event, in getAuditEvents order, that records a response by browser, phone
     * or one of the three push channels, or null if there is none.
     */
    private NotificationAuditEvent findPersonResponsedAuditEvent() {
        loadAllAuditEvents(AlarmPointAuditEventType.PERSON_NOTIFICATION_CREATED);
        for (NotificationAuditEvent ev : getAuditEvents()) {
            AlarmPointAuditEventType type = ev.getApAuditEventType();
            if (type.equals(AlarmPointAuditEventType.PERSON_NOTIFICATION_BROWSER_RESPONDED)
                    || type.equals(AlarmPointAuditEventType.PERSON_NOTIFICATION_PHONE_RESPONDED)
                    || type.equals(AlarmPointAuditEventType.PERSON_NOTIFICATION_APPLEPUSH_RESPONDED)
                    || type.equals(AlarmPointAuditEventType.PERSON_NOTIFICATION_ANDROIDPUSH_RESPONDED)
                    || type.equals(AlarmPointAuditEventType.PERSON_NOTIFICATION_BLACKBERRYPUSH_RESPONDED)) {
                return ev;
            }
        }
        return null;
    }
    
    /**
     * @return true if quabelor remove response has been received otherwise false.
     */
    private boolean isQuabeLorRemove() {
        // Loads events only when none are held, whereas findPersonResponsedAuditEvent calls
        // loadAllAuditEvents every time.
        if (getAuditEvents().isEmpty()) {
            loadAllAuditEvents(AlarmPointAuditEventType.PERSON_NOTIFICATION_CREATED);
        }
        for (NotificationAuditEvent ev : getAuditEvents()) {
            AlarmPointAuditEventType type = ev.getApAuditEventType();
            // The response is matched against QUABELOR_REMOVE ignoring case; a null response gives
            // false.
            if (type.equals(AlarmPointAuditEventType.NOTIFICATION_RECEIVED_RESPONSE)) {
                // Only the first received response event is examined; a later QUABELOR_REMOVE
                // response is not seen.
                return "QUABELOR_REMOVE".equalsIgnoreCase(ev.getResponse());
            }
        }
        return false;
    }
}
