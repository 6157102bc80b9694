/*
 * Declares the ways to build a RecipientAlert from one or several notification audit events, with
 * or without the Event they belong to; implementations choose the concrete alert type.
 */
package com.mitebex.apex.web.reports.alerts;

import com.mitebex.apex.audit.NotificationAuditEvent;
import com.mitebex.apex.model.event.Event;
import com.mitebex.apex.model.notifications.RecipientAlert;

import java.util.List;

public interface AlertFactory
{
    public RecipientAlert createAlert( NotificationAuditEvent auditEvent );
    public RecipientAlert createAlert( Event event, NotificationAuditEvent auditEvent );
    public RecipientAlert createAlert( List<NotificationAuditEvent> auditEvents );
    public RecipientAlert createAlert( Event event, List<NotificationAuditEvent> auditEvents );
}
