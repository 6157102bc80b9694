/*
 * Derives delivery reporting for an alert sent to a device. A static table maps audit event types
 * to a live-notification state and a weight. getFinalState walks the device's child audit events
 * plus this alert's own events and keeps the heaviest mapped state. The status text, the delivery
 * status and the status-change and last-attempt dates all come from that result, while attempt
 * counts come from retry events in the child list. Child events are fetched once from
 * PastAlertReportingService and cached, so that service must be set before any of these methods
 * run.
 */
package com.mitebex.apex.web.reports.alerts;

import com.mitebex.apex.audit.AlarmPointAuditEventType;
import com.mitebex.apex.audit.NotificationAuditEvent;
import com.mitebex.apex.model.Device;
import com.mitebex.apex.model.event.Event;
import com.mitebex.apex.model.notifications.DeliveryStatus;
import com.mitebex.apex.model.notifications.device.DeviceAlert;
import com.mitebex.apex.model.notifications.live.LiveNotificationState;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Configurable;

@Configurable( "deviceAlert" )
public class DeviceAlertImpl extends RecipientAlertImpl implements DeviceAlert
{
    /**
     * Weights rank the states. Responses use Integer.MAX_VALUE and outrank the 2147483597
     * delivered, read and duplicate entries. Those outrank the 2147483547 permanent failures,
     * followed by retry at 2000 and transient failures at 1000. Audit types missing from the map
     * are ignored.
     */
    public static final Map<AlarmPointAuditEventType,State> AUDIT_TYPE_TO_STATE_MAP = new HashMap<>();

    /**
     * Cache of child audit events; it stays null until getLiveNotificationAuditEvents first loads
     * it.
     */
    private List<NotificationAuditEvent> liveNotificationAuditEvents;

    static
    {
        AUDIT_TYPE_TO_STATE_MAP.put( AlarmPointAuditEventType.LIVE_NOTIFICATION_PROVIDER_DELIVERED, new State(
            LiveNotificationState.DELIVERED_PROVIDER, 2147483597 ) );
        AUDIT_TYPE_TO_STATE_MAP.put( AlarmPointAuditEventType.NOTIFICATION_CONTENT_DELIVERED, new State(
            LiveNotificationState.DELIVERED_PROVIDER, 2147483597 ) );
        AUDIT_TYPE_TO_STATE_MAP.put( AlarmPointAuditEventType.PHONE_NOTIFICATION_PROVIDER_DELIVERED, new State(
            LiveNotificationState.DELIVERED_PROVIDER, 2147483597 ) );
        AUDIT_TYPE_TO_STATE_MAP.put( AlarmPointAuditEventType.LIVE_NOTIFICATION_DEVICE_DELIVERED, new State(
            LiveNotificationState.DELIVERED_DEVICE, 2147483597 ) );
        AUDIT_TYPE_TO_STATE_MAP.put( AlarmPointAuditEventType.LIVE_NOTIFICATION_DEVICE_READ, new State(
            LiveNotificationState.VIEWED_DEVICE, 2147483597 ) );
        AUDIT_TYPE_TO_STATE_MAP.put( AlarmPointAuditEventType.DEVICE_NOTIFICATION_DEVICE_DELIVERED, new State(
            LiveNotificationState.DELIVERED_DEVICE, 2147483597 ) );
        AUDIT_TYPE_TO_STATE_MAP.put( AlarmPointAuditEventType.DEVICE_NOTIFICATION_DEVICE_READ, new State(
            LiveNotificationState.VIEWED_DEVICE, 2147483597 ) );
        AUDIT_TYPE_TO_STATE_MAP.put( AlarmPointAuditEventType.LIVE_NOTIFICATION_PHONE_RESPONDED,
            new State( LiveNotificationState.RECEIVED_RESPONSE, Integer.MAX_VALUE ) );
        AUDIT_TYPE_TO_STATE_MAP.put( AlarmPointAuditEventType.LIVE_NOTIFICATION_REPLY_RECEIVED,
            new State( LiveNotificationState.RECEIVED_RESPONSE, Integer.MAX_VALUE ) );
        AUDIT_TYPE_TO_STATE_MAP.put( AlarmPointAuditEventType.RESPONSE,
            new State( LiveNotificationState.RECEIVED_RESPONSE, Integer.MAX_VALUE ) );
        AUDIT_TYPE_TO_STATE_MAP.put( AlarmPointAuditEventType.LIVE_NOTIFICATION_EXCEEDED_MAX_RETRIES, new State(
            LiveNotificationState.FAILURE, 2147483547 ) );
        AUDIT_TYPE_TO_STATE_MAP.put( AlarmPointAuditEventType.LIVE_NOTIFICATION_NO_PHONE_LINES, new State(
            LiveNotificationState.FAILURE, 2147483547 ) );
        AUDIT_TYPE_TO_STATE_MAP.put( AlarmPointAuditEventType.PROTOCOL_PROVIDER_WITHOUT_DEVICE_ENGINE, new State(
            LiveNotificationState.FAILURE, 2147483547 ) );
        AUDIT_TYPE_TO_STATE_MAP.put( AlarmPointAuditEventType.USER_SERVICE_PROVIDER_EXHAUSTED, new State(
            LiveNotificationState.FAILURE, 2147483547 ) );
        AUDIT_TYPE_TO_STATE_MAP.put( AlarmPointAuditEventType.DEVICE_NOTIFICATION_PROVIDER_EXHAUSTED, new State(
            LiveNotificationState.FAILURE, 2147483547 ) );
        AUDIT_TYPE_TO_STATE_MAP.put( AlarmPointAuditEventType.DEVICE_NOTIFICATION_PERMANENT_FAILED, new State(
            LiveNotificationState.FAILURE, 2147483547 ) );
        AUDIT_TYPE_TO_STATE_MAP.put( AlarmPointAuditEventType.DEVICE_MISSING_MESSAGE, new State(
            LiveNotificationState.FAILURE, 2147483547 ) );
        AUDIT_TYPE_TO_STATE_MAP.put( AlarmPointAuditEventType.LIVE_NOTIFICATION_PROVIDER_TIMEOUT, new State(
            LiveNotificationState.FAILURE, 1000 ) );
        AUDIT_TYPE_TO_STATE_MAP.put( AlarmPointAuditEventType.LIVE_NOTIFICATION_FAILURE_WITH_ERROR_CODE, new State(
            LiveNotificationState.FAILURE, 1000 ) );
        AUDIT_TYPE_TO_STATE_MAP.put( AlarmPointAuditEventType.LIVE_NOTIFICATION_FAILURE, new State(
            LiveNotificationState.FAILURE, 1000 ) );
        AUDIT_TYPE_TO_STATE_MAP.put( AlarmPointAuditEventType.LIVE_NOTIFICATION_DELIVERY_ERROR, new State(
            LiveNotificationState.FAILURE, 1000 ) );
        AUDIT_TYPE_TO_STATE_MAP.put( AlarmPointAuditEventType.LIVE_NOTIFICATION_DELIVERY_FAILURE, new State(
            LiveNotificationState.FAILURE, 1000 ) );
        AUDIT_TYPE_TO_STATE_MAP.put( AlarmPointAuditEventType.LIVE_NOTIFICATION_RETRY, new State(
            LiveNotificationState.RETRY, 2000 ) );
        AUDIT_TYPE_TO_STATE_MAP.put( AlarmPointAuditEventType.DEVICE_DUPLICATE_NOTIFICATION, new State(
            LiveNotificationState.DUPLICATE, 2147483597 ) );
    }

    // Used to keep state mappings clean
    private static class State
    {
        /**
         * The weight decides which state wins in getFinalState; a higher value overrides a lower
         * one.
         */
        final LiveNotificationState state;
        final int weight;

        State( LiveNotificationState state, int weight )
        {
            this.state = state;
            this.weight = weight;
        }
    }

    public DeviceAlertImpl( Event event, NotificationAuditEvent auditEvent )
    {
        super( event, auditEvent );
    }

    public DeviceAlertImpl( Event event, List<NotificationAuditEvent> auditEvents )
    {
        super( event, auditEvents );
    }

    /**
     * Maps the final state to a DeliveryStatus. Delivery to the provider counts as delivered, and
     * PROCESSING, RETRY and DUPLICATE fall through to NOTIFYING.
     */
    @Override
    public DeliveryStatus getDeliveryStatus()
    {
        FinalState fs = this.getFinalState();

        if ( fs.state.equals( LiveNotificationState.DELIVERED ) )
        {
            return DeliveryStatus.DELIVERED;
        }
        else if ( fs.state.equals( LiveNotificationState.DELIVERED_PROVIDER ) )
        {
            return DeliveryStatus.DELIVERED;
        }
        else if ( fs.state.equals( LiveNotificationState.FAILURE ) )
        {
            return DeliveryStatus.FAILED;
        }
        else if ( fs.state.equals( LiveNotificationState.VIEWED_DEVICE ) )
        {
            return DeliveryStatus.DEVICE_READ;
        }
        else if ( fs.state.equals( LiveNotificationState.DELIVERED_DEVICE ) )
        {
            return DeliveryStatus.DEVICE_DELIVERED;
        }
        else if ( fs.state.equals( LiveNotificationState.RECEIVED_RESPONSE ) )
        {
            return DeliveryStatus.RESPONDED;
        }

        return DeliveryStatus.NOTIFYING;
    }

    @Override
    public Date getDeliveryStatusChangedDate()
    {
        // getFinalState never returns null, so only its audit event matters here. That event is
        // null when no event type was in the map, and the last audit event's timestamp is used
        // instead.
        FinalState fs = this.getFinalState();
        if ( fs != null && fs.auditEvent != null )
        {
            return fs.auditEvent.getTimestamp();
        }
        List<NotificationAuditEvent> es = getAuditEvents();
        if ( !es.isEmpty() )
        {
            return es.get( es.size() - 1 ).getTimestamp();
        }
        return null;
    }

    @Override
    public int getAttemptedTries()
    {
        // Starts at 1 for the first attempt and adds one for each LIVE_NOTIFICATION_RETRY child
        // event; two retries give 3.
        int count = 1;

        List<NotificationAuditEvent> evs = getLiveNotificationAuditEvents();

        for ( NotificationAuditEvent ev : evs )
        {
            if ( ev.getApAuditEventType().equals( AlarmPointAuditEventType.LIVE_NOTIFICATION_RETRY ) )
            {
                count++;
            }
        }
        return count;
    }

    @Override
    public Date getLastAttemptedDate()
    {
        // Null when no audit event mapped to a state, so a PROCESSING alert has no attempt date.
        if ( getFinalState().auditEvent == null )
        {
            return null;
        }

        return getFinalState().auditEvent.getTimestamp();
    }

    @Override
    public int getNumberOfAttemptsMade()
    {
        return getAttemptedTries();
    }

    @Override
    public String getStatus()
    {
        // The text is the winning state's formatted name, or PROCESSING when nothing matched.
        return getFinalState().state.getFormattedName();
    }

    @Override
    public String getBrowserMessage()
    {
        // Looks up the person-created audit event for this notification id and shows its content
        // with the name tokens masked; returns an empty string when none is found.
        NotificationAuditEvent aevent = getPastAlertReportingService().findPersonCreatedAuditEvent( this.getId() );
        return ( aevent == null ? "" : getSafeMessageContent( aevent.getNotificationContent() ) );
    }

    // The mapped state with the highest weight wins; on equal weight the later audit event wins
    public FinalState getFinalState()
    {
        // Weight starts at 0, so any mapped state (the smallest weight is 1000) replaces the
        // PROCESSING default.
        int weight = 0;
        FinalState fstate = new FinalState();
        fstate.state = LiveNotificationState.PROCESSING;

        List<NotificationAuditEvent> levents = getLiveNotificationAuditEvents();

        // Loads the full audit trail when only the device-created event is held, so the scan also
        // sees its later events.
        loadAllAuditEvents( AlarmPointAuditEventType.DEVICE_NOTIFICATION_CREATED );
        // Child events come first and this alert's own events after them, so on a weight tie an
        // own event overrides a child event. Example: a child RETRY (2000) followed by an own
        // LIVE_NOTIFICATION_FAILURE (1000) leaves RETRY, while a later RESPONSE (MAX_VALUE) would
        // replace it.
        levents.addAll( this.getAuditEvents() );

        for ( NotificationAuditEvent ev : levents )
        {
            AlarmPointAuditEventType auditType = ev.getApAuditEventType();
            State state = AUDIT_TYPE_TO_STATE_MAP.get( auditType );
            // Skips unmapped types and any state lighter than the current weight; an equal weight
            // passes, which is what lets the later event win a tie.
            if ( state == null || !( weight <= state.weight ) )
            {
                continue;
            }
            fstate.state = state.state;
            weight = state.weight;
            fstate.auditEvent = ev;
        }
        return fstate;
    }

    @Override
    public Device getDevice()
    {
        // Casts the recipient, so a recipient that is not a Device throws ClassCastException.
        return (Device) this.getRecipient();
    }

    @Override
    public long getDeviceId()
    {
        return this.getRecipient().getId();
    }

    @Override
    public String getLastAttemptedState()
    {
        return getStatus();
    }

    /**
     * Fetched once by notification id and reused by getAttemptedTries and getFinalState.
     */
    public List<NotificationAuditEvent> getLiveNotificationAuditEvents()
    {
        if ( liveNotificationAuditEvents == null )
        {
            liveNotificationAuditEvents =
                getPastAlertReportingService().getChildAuditEvents( getId() );
        }
        return liveNotificationAuditEvents;
    }

    /**
     * Result of getFinalState: the winning state and the audit event that set it, or PROCESSING
     * with a null event when nothing matched.
     */
    public class FinalState
    {
        LiveNotificationState state;
        NotificationAuditEvent auditEvent;
    }
}
