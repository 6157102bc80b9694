/*
 * Holds one row of a B2C notification report and serves it through six row views: pending, failed,
 * delivered, responded, all and export. Callers fill the row one attribute at a time with
 * setFieldValue. The STATUS value stored there then decides what several getters return. The audit
 * timestamp is shared: it answers getFailedTime for failed rows and stands in for getResponseTime
 * on responded rows that have no response timestamp, while getElapsedTime is allowed only for
 * pending rows. Company name, encrypted event id, link flag, protocol, request type and event UUID
 * can also be set directly.
 */
package com.quabelor.reb.client.reporting.b2cnotifications.rows;

import com.mitebex.apex.model.devices.DeviceType;
import com.quabelor.reb.client.common.Id;
import com.quabelor.reb.client.event.B2CNotificationAttribute;
import com.quabelor.reb.client.reporting.NotificationsReportDTO;

import java.util.Date;

/**
 * One object satisfies all six row interfaces, so the same instance can be handed to any report
 * view.
 */
public class RowImpl implements B2CNotificationsReportDTO.PendingRow, B2CNotificationsReportDTO.FailedRow,
        B2CNotificationsReportDTO.DeliveredRow, B2CNotificationsReportDTO.RespondedRow,
        B2CNotificationsReportDTO.AllRow, B2CNotificationsReportDTO.ExportRow
{
    private static final long serialVersionUID = -3070952060714346682L;

    /**
     * Set only through the STATUS attribute. It gates getElapsedTime, getFailedTime and the
     * fallback in getResponseTime, so it must be filled before those are called.
     */
    private NotificationsReportDTO.ReportType status;
    private Long orgId;
    private Long eventId;
    private String deviceName;
    private DeviceType deviceType;
    private String engine;
    private String form;
    /**
     * Single audit timestamp whose meaning depends on status: it is the failure time for FAILED
     * rows and the fallback response time for RESPONDED rows. It has no public getter of its own.
     */
    private Date auditTime;
    private Long elapsedTime;

    private Date deliveredTime;
    private Date responseTime;
    private String response;

    /**
     * Kept apart from status and never touched by setFieldValue; only setRequestType writes it.
     */
    private NotificationsReportDTO.ReportType requestType;
    private Id encryptedEventId;
    /**
     * Defaults to true, so a row shows its event link unless setShowEventLink(false) is called.
     */
    private boolean showEventLink = true;
    private String orgName;

    private Date eventCreateTime;
    private String sender;
    private String protocolProvider;
    private String protocol;
    private String userServiceProvider;
    private String eventUuid;

    @Override
    public Long getOrgId()
    {
        return orgId;
    }

    @Override
    public String getCompanyName()
    {
        return orgName;
    }

    @Override
    public void setCompanyName(String companyName)
    {
        this.orgName = companyName;
    }

    /**
     * No notification id is held by this row, so this always returns null.
     */
    @Override
    public Long getNotificationId()
    {
        return null;
    }

    @Override
    public String getUserName()
    {
        return deviceName;
    }

    @Override
    public DeviceType getDeviceType()
    {
        return deviceType;
    }

    @Override
    public Long getEventId()
    {
        return eventId;
    }

    @Override
    public Id getEncryptedEventId()
    {
        return encryptedEventId;
    }

    @Override
    public void setEncryptedEventId(Id encryptedEventId)
    {
        this.encryptedEventId = encryptedEventId;
    }

    @Override
    public boolean isShowEventLink()
    {
        return showEventLink;
    }

    @Override
    public void setShowEventLink(boolean showEventLink)
    {
        this.showEventLink = showEventLink;
    }

    @Override
    public String getEngine()
    {
        return engine;
    }

    @Override
    public String getForm()
    {
        return form;
    }

    private Date getAuditTime()
    {
        return auditTime;
    }

    @Override
    public Date getDeliveryTime()
    {
        return deliveredTime;
    }

    /**
     * Prefers the stored response timestamp. When that is null and the row is RESPONDED, the audit
     * time is used instead; otherwise the result is null. Example: status RESPONDED, responseTime
     * null and auditTime 10:05 give 10:05, while status DELIVERED with the same values gives null.
     */
    @Override
    public Date getResponseTime()
    {
        if (responseTime == null)
        {
            return (NotificationsReportDTO.ReportType.RESPONDED == status ? getAuditTime() : null);
        }

        return responseTime;
    }

    @Override
    public String getResponse()
    {
        return response;
    }

    /**
     * Only valid for pending rows. Any other status, including a status never set, throws
     * IllegalStateException instead of returning a value.
     */
    @Override
    public Long getElapsedTime()
    {
        if (NotificationsReportDTO.ReportType.PENDING != status)
        {
            throw new IllegalStateException("The notification is not in pending state.");
        }

        return elapsedTime;
    }

    /**
     * Failed rows carry no separate failure timestamp, so the audit time serves as one; every
     * other status yields null.
     */
    @Override
    public Date getFailedTime()
    {
        return (NotificationsReportDTO.ReportType.FAILED == status ? getAuditTime() : null);
    }

    @Override
    public NotificationsReportDTO.ReportType getStatus()
    {
        return status;
    }

    @Override
    public Date getEventCreationTime()
    {
        return eventCreateTime;
    }

    @Override
    public String getSender()
    {
        return sender;
    }

    @Override
    public String getProtocol()
    {
        return protocol;
    }

    @Override
    public String getProtocolProvider()
    {
        return protocolProvider;
    }

    @Override
    public String getUserServiceProvider()
    {
        return userServiceProvider;
    }

    @Override
    public void setProtocol(String protocol)
    {
        this.protocol = protocol;
    }

    public void setRequestType(NotificationsReportDTO.ReportType requestType)
    {
        this.requestType = requestType;
    }


    public NotificationsReportDTO.ReportType getRequestType()
    {
        return this.requestType;
    }

    public void setEventUuid(String eventUuid)
    {
        this.eventUuid = eventUuid;
    }

    @Override
    public String getEventUuid()
    {
        return this.eventUuid;
    }

    /**
     * Copies one attribute value into the matching field. The value's runtime type must suit the
     * attribute, or the cast throws ClassCastException. Text attributes accept any object and
     * store its toString(), with null kept as null.
     */
    public void setFieldValue(B2CNotificationAttribute field, Object object)
    {
        switch(field)
        {
            case AUDIT_TIMESTAMP:
                this.auditTime = (java.util.Date)(object == null ? null : object);
                break;
            case MESSAGE_PANEL_NAME:
                this.form = (object == null ? null : object.toString());
                break;
            case APPLICATION_NAME:
                this.engine = (object == null ? null : object.toString());
                break;
            case DEVICE_PIN:
                this.deviceName = (object == null ? null : object.toString());
                break;
            case EVENT_ID:
                this.eventId = (object == null ? null : (Long)object);
                break;
            case ORG_ID:
                // ORG_ID must arrive as an Integer, which is widened to long; a Long here would
                // fail the cast.
                this.orgId = (object == null ? null : ((Integer)object).longValue());
                break;
            case STATUS:
                // The raw status text is mapped by ReportType.convertFromDBStatus. Unlike most
                // cases there is no null guard, so a STATUS value must be present.
                this.status = NotificationsReportDTO.ReportType.convertFromDBStatus(object.toString());
                break;
            case DEVICE_TYPE:
                // Any Number is accepted and narrowed to short before DeviceType.getType looks up
                // the type.
                this.deviceType = (object == null ? null : DeviceType.getType(((Number)object).shortValue()));
                break;
            case ELAPSED_TIME:
                // Takes any Number and stores its long value; like STATUS, this case has no null
                // guard.
                this.elapsedTime = (Long)((Number)object).longValue();
                break;
            case DELIVERY_TIMESTAMP:
                this.deliveredTime = object == null ? null : (java.util.Date)(java.util.Date)object;
                break;
            case RESPONDED_TIMESTAMP:
                this.responseTime = object == null ? null : (java.util.Date)(java.util.Date)object;
                break;
            case SENDER:
                this.sender = (object == null ? null : object.toString());
                break;
            case PROVIDER_NAME:
                this.protocolProvider = (object == null ? null : object.toString());
                break;
            case USER_SERVICE_PROVIDER_NAME:
                this.userServiceProvider = (object == null ? null : object.toString());
                break;
            case EVENT_CREATION_TIMESTAMP:
                this.eventCreateTime = (java.util.Date)(object == null ? null : object);
                break;
            case RESPONSE:
                this.response = (object == null ? null : object.toString());
                break;
            case EVENT_UUID:
                this.eventUuid = (object==null?null:object.toString());
                break;
            default:
                // Attributes without a case here are rejected, not ignored, so feeding a new
                // attribute to a row needs a matching case.
                throw new IllegalArgumentException("Internal error: unsupported field: " + field.getFieldName());
        }
    }
}
