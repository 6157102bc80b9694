/*
 * Reports the state of a group notification from its audit events. Delivery state changes are
 * ranked by the weight table, so the reported status is the heaviest state seen, not the latest,
 * and a response outranks everything else. getFinalState applies the same ranking but keeps the
 * formatted state name and the winning audit event, which getStatus and getLastAttemptedDate read.
 * Several getters call loadAllAuditEvents with the group-created type before scanning
 * getAuditEvents. Worker notifications are gathered through the child team alerts.
 */
package com.mitebex.apex.web.reports.alerts;

import com.mitebex.apex.audit.AlarmPointAuditEventType;
import com.mitebex.apex.audit.NotificationAuditEvent;
import com.mitebex.apex.model.event.Event;
import com.mitebex.apex.model.notifications.Alert;
import com.mitebex.apex.model.notifications.DeliveryStatus;
import com.mitebex.apex.model.notifications.RecipientAlert;
import com.mitebex.apex.model.notifications.group.GroupAlert;
import com.mitebex.apex.model.notifications.group.GroupNotificationState;
import com.mitebex.apex.model.notifications.live.LiveNotificationState;
import com.mitebex.apex.model.notifications.team.TeamAlert;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Configurable;

@Configurable("groupAlert")
public class GroupAlertImpl extends RecipientAlertImpl implements GroupAlert {

    /**
     * Ranks each delivery status, and the higher weight wins in getDeliveryStatus and
     * getFinalState. The three delivered statuses share one name and weight, cancelled and failed
     * tie at 1000, and RESPONDED uses Integer.MAX_VALUE so no other status can outrank it.
     * Statuses absent from this map, such as NOT_DELIVERED, are skipped when ranking.
     */
    private static Map<DeliveryStatus, State> DELIVERY_STATUS_WEIGHT = new HashMap<DeliveryStatus, State>();
    static {
        DELIVERY_STATUS_WEIGHT.put(DeliveryStatus.CANCELLED, new State(GroupNotificationState.DELINKED.getFormattedName(), 1000));
        DELIVERY_STATUS_WEIGHT.put(DeliveryStatus.DELIVERED, new State(GroupNotificationState.DELIVERED.getFormattedName(), 5000));
        DELIVERY_STATUS_WEIGHT.put(DeliveryStatus.DEVICE_DELIVERED, new State(GroupNotificationState.DELIVERED.getFormattedName(), 5000));
        DELIVERY_STATUS_WEIGHT.put(DeliveryStatus.DEVICE_READ, new State(GroupNotificationState.DELIVERED.getFormattedName(), 5000));
        DELIVERY_STATUS_WEIGHT.put(DeliveryStatus.FAILED, new State(LiveNotificationState.FAILURE.getFormattedName(), 1000));
        DELIVERY_STATUS_WEIGHT.put(DeliveryStatus.NOTIFYING, new State(GroupNotificationState.PROCESSING.getFormattedName(), 500));
        DELIVERY_STATUS_WEIGHT.put(DeliveryStatus.RESPONDED, new State(LiveNotificationState.RECEIVED_RESPONSE.getFormattedName(), Integer.MAX_VALUE));
    };

    /**
     * Result of getFinalState: the formatted state name and the audit event that set it, or the
     * create (or first) event when no ranked state change was found.
     */
    public class FinalState {
        String state;
        NotificationAuditEvent auditEvent;
    }

    public GroupAlertImpl(Event event, NotificationAuditEvent auditEvent) {
        super(event, auditEvent);
    }

    public GroupAlertImpl(Event event, List<NotificationAuditEvent> auditEvents) {
        super(event, auditEvents);
    }

    @Override
    public DeliveryStatus getDeliveryStatus() {
        // Events are loaded first because the weighted scan reads getAuditEvents.
        loadAllAuditEvents(AlarmPointAuditEventType.GROUP_NOTIFICATION_CREATED);
        DeliveryStatus status = getDeliveryStatus(AlarmPointAuditEventType.GROUP_DELIVERY_STATE_CHANGED,
                AlarmPointAuditEventType.DELIVERY_STATE_CHANGED, DELIVERY_STATUS_WEIGHT);
        // A missing team turns any status except a response into NOT_DELIVERED; for example
        // DELIVERED plus a GROUP_NOTIFY_NO_TEAM event reports NOT_DELIVERED, while RESPONDED
        // stays.
        if (!status.equals(DeliveryStatus.RESPONDED) && auditTypeExist(AlarmPointAuditEventType.GROUP_NOTIFY_NO_TEAM)) {
            status = DeliveryStatus.NOT_DELIVERED;
        }
        return status;
    }

    @Override
    public Date getDeliveryStatusChangedDate() {
        loadAllAuditEvents(AlarmPointAuditEventType.GROUP_NOTIFICATION_CREATED);
        // Gives the timestamp of the first state change to RESPONDED, or null if the group never
        // got a response.
        return getDeliveryStatusChangedDate(AlarmPointAuditEventType.GROUP_DELIVERY_STATE_CHANGED,
                AlarmPointAuditEventType.DELIVERY_STATE_CHANGED);
    }

    @Override
    public Collection<RecipientAlert> getWorkerNotifications() {
        Collection<RecipientAlert> workerNotifications = new HashSet<RecipientAlert>();

        // Each child must be a TeamAlert or the cast throws ClassCastException; the set keeps only
        // one of any workers that are equal across teams.
        Collection<Alert> children = getChildAlerts();
        for (Alert child : children) {
            TeamAlert teamNotification = (TeamAlert) child;
            workerNotifications.addAll(teamNotification.getWorkerNotifications());
        }

        return workerNotifications;
    }

    @Override
    public int getNumberOfAttemptsMade() {
        return 0; // Not applicable for group notification
    }

    @Override
    public String getStatus() {
        return getFinalState().state;
    }

    @Override
    public List<String> getActions() {
        NotificationAuditEvent aevent = findEventForAuditTypeOrFirstEvent(AlarmPointAuditEventType.GROUP_NOTIFICATION_CREATED);
        return getStrings(aevent);
    }

    /**
     * Reads the XML list stored in the actions field through the shared, type-restricted XSTREAM;
     * with no event or no stored actions it returns a new empty list.
     */
    private List<String> getStrings(NotificationAuditEvent aevent) {
        if (aevent != null && aevent.getNotificationActions() != null) {
            List<String> strings = (List<String>) XSTREAM.fromXML(aevent.getNotificationActions());
            return strings;
        } else {
            return new ArrayList<String>();
        }
    }

    @Override
    public String getBrowserMessage() {
        NotificationAuditEvent aevent = findEventForAuditTypeOrFirstEvent(AlarmPointAuditEventType.GROUP_NOTIFICATION_CREATED);
        // An empty string is returned when no create or first event is found.
        return (aevent == null) ? "" : getSafeMessageContent(aevent.getNotificationContent());
    }

    public Date getLastAttemptedDate() {
        // Uses the audit event kept with the final state, so the date belongs to the same state
        // getLastAttemptedState reports.
        return getFinalState().auditEvent.getTimestamp();
    }

    public String getLastAttemptedState() {
        return getStatus();
    }

    FinalState getFinalState() {
        int weight = 0;
        FinalState fstate = new FinalState();
        // PROCESSING is reported until a ranked state-change event is found.
        fstate.state = GroupNotificationState.PROCESSING.getFormattedName();

        // set a default audit event (if we don't find any group delivered events)
        fstate.auditEvent = findEventForAuditTypeOrFirstEvent(AlarmPointAuditEventType.GROUP_NOTIFICATION_CREATED);

        loadAllAuditEvents(AlarmPointAuditEventType.GROUP_NOTIFICATION_CREATED);
        for (NotificationAuditEvent ev : getAuditEvents()) {
            AlarmPointAuditEventType auditType = ev.getApAuditEventType();
            // Both group-level and generic delivery state changes count.
            if (auditType.equals(AlarmPointAuditEventType.GROUP_DELIVERY_STATE_CHANGED)
                    || auditType.equals(AlarmPointAuditEventType.DELIVERY_STATE_CHANGED)) {
                DeliveryStatus status = DeliveryStatus.valueOf(ev.getAuditMessage());
                State state = DELIVERY_STATUS_WEIGHT.get(status);
                // With <=, an equal weight replaces the earlier pick. Events NOTIFYING, DELIVERED,
                // FAILED end on DELIVERED (1000 < 5000), while FAILED then CANCELLED ends on the
                // delinked name with the CANCELLED event.
                if (state != null && (weight <= state.weight)) {
                    fstate.state = state.state;
                    weight = state.weight;
                    fstate.auditEvent = ev;
                }
            }
        }
        return fstate;
    }

    @Override
    public String getLastResponseValue() {
        loadAllAuditEvents(AlarmPointAuditEventType.GROUP_NOTIFICATION_CREATED);
        return super.getLastResponseValue();
    }

    @Override
    public boolean isCompleted() {
        loadAllAuditEvents(AlarmPointAuditEventType.GROUP_NOTIFICATION_CREATED);
        // Completed means at least one DELINK_GROUP_NOTIFICATION audit event exists.
        List<NotificationAuditEvent> auditEvents = findAllEventsForAuditType(AlarmPointAuditEventType.DELINK_GROUP_NOTIFICATION);
        return !auditEvents.isEmpty();
    }

}
