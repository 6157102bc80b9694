/*
 * Turns notification audit events into concrete recipient alerts. Every overload funnels into
 * createAlert(Event, List): a single event is wrapped in a new one-element list, and a missing
 * Event is passed on as null. That method validates the list, then picks the alert subclass from
 * the category of the first audit event only. An unrecognised category yields null rather than an
 * exception.
 */
package com.mitebex.apex.web.reports.alerts;

import com.mitebex.apex.AlarmPointObject;
import com.mitebex.apex.audit.NotificationAuditEvent;
import com.mitebex.apex.exceptions.AlarmPointInvalidDataException;
import com.mitebex.apex.model.event.Event;
import com.mitebex.apex.model.notifications.NotificationCategory;
import com.mitebex.apex.model.notifications.RecipientAlert;

import java.util.ArrayList;
import java.util.List;

public class AlertFactoryImpl extends AlarmPointObject implements AlertFactory
{ 
    @Override
    public RecipientAlert createAlert( NotificationAuditEvent auditEvent )
    {
        return createAlert( null, auditEvent );
    }
    @Override
    public RecipientAlert createAlert( Event event, NotificationAuditEvent auditEvent )
    {
        List<NotificationAuditEvent> evs = new ArrayList<NotificationAuditEvent>();
        evs.add( auditEvent );
        return createAlert( event, evs );
    }

    @Override
    public RecipientAlert createAlert( List<NotificationAuditEvent> auditEvents )
    {
        return createAlert( null, auditEvents );
    }

    @Override
    public RecipientAlert createAlert( Event event, List<NotificationAuditEvent> auditEvents )
    {
        // Must run before get(0) below: it rejects a null or empty list, or a null first element,
        // with AlarmPointInvalidDataException; later elements are not checked.
        sanityCheck( auditEvents );
        NotificationAuditEvent auditEvent = auditEvents.get( 0 );
        if ( auditEvent.getCategory() == NotificationCategory.GROUP )
        {
            return new GroupAlertImpl( event, auditEvents );
        }
        else if ( auditEvent.getCategory() == NotificationCategory.TEAM )
        {
            return new TeamAlertImpl( event, auditEvents );
        }
        else if ( auditEvent.getCategory() == NotificationCategory.PERSON )
        {
            return new PersonAlertImpl( event, auditEvents );
        }
        else if ( auditEvent.getCategory() == NotificationCategory.DEVICE )
        {
            return new DeviceAlertImpl( event, auditEvents );
        }
        else
        {
            // Any category other than the four handled here returns null, so callers must be ready
            // for a null alert.
            return null;
        }
    }

    /**
     * Checks only the list and its first element, since that element is the only one createAlert
     * reads.
     */
    protected void sanityCheck( List<NotificationAuditEvent> auditEvents )
    {
        if ( auditEvents == null || auditEvents.isEmpty() )
        {
            throw new AlarmPointInvalidDataException();
        }
        if ( auditEvents.get( 0 ) == null )
        {
            throw new AlarmPointInvalidDataException();
        }
    }
}
