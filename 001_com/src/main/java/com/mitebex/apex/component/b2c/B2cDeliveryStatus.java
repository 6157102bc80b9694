/*
 * Maps each delivery status a provider reports for a notification to the NotificationEventStatus
 * recorded for it, and to an audit event type. Each constant also carries the status string used
 * on the xM API. convert2AuditType yields null for all five constants, so callers must handle a
 * null audit type.
 */
package com.mitebex.apex.component.b2c;

import com.mitebex.apex.audit.AlarmPointAuditEventType;
import com.mitebex.apex.model.notifications.NotificationEventStatus;

public enum B2cDeliveryStatus {
    DELIVERED("DELIVERED") {
      public NotificationEventStatus convert2NotificationStatus() {
        return NotificationEventStatus.PROVIDER_DELIVERED;
      }

      public AlarmPointAuditEventType convert2AuditType() {
        return null;
      }
    },
    FAILED("FAILED") {
      public NotificationEventStatus convert2NotificationStatus() {
        return NotificationEventStatus.DELIVERY_FAILURE;
      }

      public AlarmPointAuditEventType convert2AuditType() {
        return null;
      }
    },
    /**
     * The API string "BOUNCED" differs from the constant name. B2cDeliveryStatusCallback.getStatus
     * resolves by constant name through valueOf, not by this string.
     */
    SMS_BOUNCED("BOUNCED") {
      public NotificationEventStatus convert2NotificationStatus() {
        return NotificationEventStatus.SMS_BOUNCED;
      }

      public AlarmPointAuditEventType convert2AuditType() {
        return null;
      }
    },
    RESPONSE("RESPONSE") {
      public NotificationEventStatus convert2NotificationStatus() {
        return NotificationEventStatus.RECEIVED_RESPONSE;
      }

      public AlarmPointAuditEventType convert2AuditType() {
        return null;
      }
    },
    QUERY_FAILED("QUERY_FAILED") {
      public NotificationEventStatus convert2NotificationStatus() {
        return NotificationEventStatus.QUERY_FAILURE;
      }

      public AlarmPointAuditEventType convert2AuditType() {
        return null;
      }
    };

    /**
     * The xM API status text, which can differ from name(). Read it through getXmApiStatus.
     */
    private final String xmApiStatus;

    /**
     * Every constant overrides both methods in its own body.
     */
    public abstract NotificationEventStatus convert2NotificationStatus();
    public abstract AlarmPointAuditEventType convert2AuditType();

    B2cDeliveryStatus(String xmApiStatus) {
      this.xmApiStatus = xmApiStatus;
    }

    public String getXmApiStatus() {
      return xmApiStatus;
    }


  }
