/*
 * Works out the reported status of a team alert from its audit events, and gathers the worker
 * notifications beneath it. A static table gives each delivery status a display label and a
 * weight. getFinalState walks the loaded DELIVERY_STATE_CHANGED events and keeps the heaviest one;
 * getStatus, getLastAttemptedState and getLastAttemptedDate all read that result.
 * getDeliveryStatus passes the same table to the inherited weighting, then overrides the result
 * for teams with no members. Each of these calls loadAllAuditEvents first, before it reads any
 * events.
 */
package com.mitebex.apex.web.reports.alerts;

import com.mitebex.apex.audit.AlarmPointAuditEventType;
import com.mitebex.apex.audit.NotificationAuditEvent;
import com.mitebex.apex.model.event.Event;
import com.mitebex.apex.model.notifications.Alert;
import com.mitebex.apex.model.notifications.DeliveryStatus;
import com.mitebex.apex.model.notifications.RecipientAlert;
import com.mitebex.apex.model.notifications.group.GroupNotificationState;
import com.mitebex.apex.model.notifications.live.LiveNotificationState;
import com.mitebex.apex.model.notifications.person.PersonAlert;
import com.mitebex.apex.model.notifications.team.TeamAlert;
import com.mitebex.apex.model.notifications.team.TeamNotificationState;

import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Configurable;

/**
 * The implementation of the <code>TeamAlert</code> interface which simply
 * reads all of the audit events for a team and creates the various formatted
 * fields.
 */

@Configurable("teamAlert")
public class TeamAlertImpl extends RecipientAlertImpl implements TeamAlert {

    /**
     * Maps each delivery status to a display label and a weight, and the higher weight wins.
     * RESPONDED gets Integer.MAX_VALUE, so a response outranks every other status. The three
     * delivered variants share one label and weight 5000. CANCELLED and FAILED tie at 1000.
     * Statuses missing from this map are skipped by getFinalState.
     */
    private static Map<DeliveryStatus, State> DELIVEY_STATUS_WEIGHT = new HashMap<DeliveryStatus, State>();
    
    static {
        //Note If a single worker responds to a team alert, it should show the team as a whole has responded.
        DELIVEY_STATUS_WEIGHT.put(DeliveryStatus.CANCELLED, 
                new State(TeamNotificationState.DELINKED.getFormattedName(), 1000));
        DELIVEY_STATUS_WEIGHT.put(DeliveryStatus.DELIVERED, 
                new State(TeamNotificationState.DELIVERED.getFormattedName(), 5000));
        DELIVEY_STATUS_WEIGHT.put(DeliveryStatus.DEVICE_DELIVERED, 
                new State(TeamNotificationState.DELIVERED.getFormattedName(), 5000));
        DELIVEY_STATUS_WEIGHT.put(DeliveryStatus.DEVICE_READ, 
                new State(TeamNotificationState.DELIVERED.getFormattedName(), 5000));
        DELIVEY_STATUS_WEIGHT.put(DeliveryStatus.FAILED, 
                new State(LiveNotificationState.FAILURE.getFormattedName(), 1000));
        DELIVEY_STATUS_WEIGHT.put(DeliveryStatus.NOTIFYING, 
                new State(GroupNotificationState.PROCESSING.getFormattedName(), 500));
        DELIVEY_STATUS_WEIGHT.put(DeliveryStatus.RESPONDED, 
                new State(LiveNotificationState.RECEIVED_RESPONSE.getFormattedName(), Integer.MAX_VALUE));
    }
    
    
    /**
     * Pairs the chosen label with the audit event that produced it, so the status and its
     * timestamp come from the same event.
     */
    public class FinalState{
        String state;
        NotificationAuditEvent auditEvent;
    }

    /**
     *
     * @param notification the audit event that defines the TeamNotification to be created
     */
    public TeamAlertImpl(Event event, NotificationAuditEvent notification) {
        super(event, notification);
    }

    public TeamAlertImpl(Event event, List<NotificationAuditEvent> notification) {
        super(event, notification);
    }

    @Override
    public DeliveryStatus getDeliveryStatus(){
        loadAllAuditEvents(AlarmPointAuditEventType.TEAM_NOTIFICATION_CREATED);
        // The same event type is passed as both arguments, and the weight table is the one used by
        // getFinalState.
        DeliveryStatus status =  getDeliveryStatus(AlarmPointAuditEventType.DELIVERY_STATE_CHANGED, AlarmPointAuditEventType.DELIVERY_STATE_CHANGED, DELIVEY_STATUS_WEIGHT);

        // A team without members is reported as not delivered unless a response was received.
        if (!status.equals(DeliveryStatus.RESPONDED) && auditTypeExist(AlarmPointAuditEventType.TEAM_NO_MEMBERS)){
            status = DeliveryStatus.NOT_DELIVERED;
        }
        
        return status;
    }
    
    @Override
    public Date getDeliveryStatusChangedDate(){
        loadAllAuditEvents(AlarmPointAuditEventType.TEAM_NOTIFICATION_CREATED);
        return getDeliveryStatusChangedDate(AlarmPointAuditEventType.DELIVERY_STATE_CHANGED, AlarmPointAuditEventType.DELIVERY_STATE_CHANGED);
    }

    @Override
    public String getBrowserMessage() {
        // The message comes from this alert's group-created audit event; an empty string is
        // returned when no such event is found.
        NotificationAuditEvent groupNotification = getPastAlertReportingService().findGroupCreatedAuditEvent(getId());
        return groupNotification == null ? "" : getSafeMessageContent(groupNotification.getNotificationContent());
    }
    
    /**
     * Returns the set of all WorkerNotifications related to this team alert
     */
    @Override
    public Collection<RecipientAlert> getWorkerNotifications() {
        // A HashSet keeps a worker alert only once, even if more than one child leads to it.
        Collection<RecipientAlert> workerNotifications = new HashSet<RecipientAlert>();
        Collection<Alert> children = getChildAlerts();
        for (Alert child : children) {
            // A person child is expanded into its own worker notifications. Any other child is
            // cast straight to RecipientAlert, and the cast fails if it is not one.
            if (child.isPersonNotification()) {
                workerNotifications.addAll(((PersonAlert)child).getWorkerNotifications());
            }
            else {
                workerNotifications.add((RecipientAlert)child);
            }
        }
        return workerNotifications;
    }

    @Override
    public int getNumberOfAttemptsMade() {
        // Team alerts always report zero attempts.
        return 0;
    }

    @Override
    public String getStatus() {
        // The final state is worked out again from the audit events on every call; nothing is
        // cached.
        return getFinalState().state;
    }

    public Date getLastAttemptedDate() {
        // This is the timestamp of the weighted event that won, or of the creation event or first
        // event when no weighted change exists.
        return getFinalState().auditEvent.getTimestamp();
    }


    public String getLastAttemptedState() {
        return getStatus();
    }

    /*
     * Picks the delivery state with the highest weight among the
     * delivery state changes of this team alert.
     */
    FinalState getFinalState() {
        
        // All weights in the table are positive and the test below is <=, so the first mapped
        // status always replaces the PROCESSING default.
        int weight = 0;
        FinalState fstate = new FinalState();
        
        fstate.state = TeamNotificationState.PROCESSING.getFormattedName();
        fstate.auditEvent = findEventForAuditTypeOrFirstEvent(AlarmPointAuditEventType.TEAM_NOTIFICATION_CREATED);
        
        // on equal weight the later event in the list wins
        loadAllAuditEvents(AlarmPointAuditEventType.TEAM_NOTIFICATION_CREATED);
        for (NotificationAuditEvent ev : getAuditEvents())
        {
            AlarmPointAuditEventType auditType = ev.getApAuditEventType();
            if (auditType.equals(AlarmPointAuditEventType.DELIVERY_STATE_CHANGED)) {
                // valueOf throws if the audit message is not the exact name of a DeliveryStatus
                // constant.
                DeliveryStatus status = DeliveryStatus.valueOf(ev.getAuditMessage());
                State state = DELIVEY_STATUS_WEIGHT.get(status);
                // Example: DELIVERED (5000) then FAILED (1000) stays DELIVERED, because 1000 <
                // 5000. CANCELLED then FAILED ends on FAILED and its event, because the weights
                // are equal.
                if (state != null &&  weight <= state.weight ){
                    fstate.state = state.state;
                    weight = state.weight;
                    fstate.auditEvent = ev;
                }
            } 
        }
        
        return fstate;
    }
}
