package com.mitebex.apex.services.reportstatus;

import com.google.common.annotations.VisibleForTesting;
import com.mitebex.apex.audit.AlarmPointAuditEventType;
import com.mitebex.apex.services.reportstatus.audit.Audit;
import com.mitebex.apex.services.reportstatus.audit.DeliveryStatusAuditType;
import com.mitebex.apex.services.reportstatus.audit.DeviceReference;
import com.mitebex.apex.services.reportstatus.audit.Event;
import com.mitebex.apex.services.reportstatus.audit.Notification;
import com.mitebex.apex.services.reportstatus.audit.NotificationDeliveryStatusAudit;
import com.mitebex.foundation.utility.StringUtility;
import com.quabelor.reb.client.reporting.drillthrough.PersonDeliveryStatus;
import com.quabelor.reb.services.reportstatus.AbstractReportStatusAuditor;
import com.quabelor.reb.services.reportstatus.ReportDeliveryStatusAuditor;

import java.util.Date;
import java.util.UUID;

import lombok.NonNull;

/**
 * DeliveryStatusCallbackDTO is a Data Transfer Object created to
 * maintain the Callback data derived from the incoming message.
 */
public class DeliveryStatusCallbackDTO extends ReportStatusCallbackDTO {
  public static final String RECIPIENT = "recipient";
  public static final String DEVICE = "device";
  public static final String DELIVERY_STATUS = "deliveryStatus";
  public static final String DEVICE_ID = "deviceId";

  private String recipient;

  private String device;

  private String deliveryStatus;

  private String deviceUUID;

  private String eventType;

  private String message;

  /**
   * audit
   */
  private NotificationDeliveryStatusAudit deliveryStatusUpdated;

  /**
   * Stored as a boxed Long, so a message with no device id leaves it null and equals treats two
   * nulls as a match.
   */
  private volatile Long deviceId;

  /**
   * Constructor for Delivery Status callbacks Can throw NPE if callbackMessage is null.
   *
   * @param callbackMessage the event to convert to callback DTO
   */
  DeliveryStatusCallbackDTO(@NonNull  IntegrationCallbackMessage callbackMessage) {
    super(callbackMessage.getAuditEventId(), callbackMessage.getEventId(),
          callbackMessage.getNotificationId(), callbackMessage.getCallback(),
          callbackMessage.getAuditEventCreationDate()  );

    this.recipient = callbackMessage.getRecipientName();
    this.device = callbackMessage.getDeviceName();
    // Throws NullPointerException when the audit event type is null, because switching on a null
    // enum fails; the null check on the eventType line below comes too late to protect this call.
    this.deliveryStatus = getDeliveryStatus(callbackMessage.getAuditEventType());
    this.deviceId = callbackMessage.getDeviceId();
    // The UUID is kept as its string form, so equals compares the text of two device UUIDs.
    this.deviceUUID = callbackMessage.getDeviceUuid() == null ? null : callbackMessage.getDeviceUuid().toString();
    this.eventType = callbackMessage.getAuditEventType() == null ? null : callbackMessage.getAuditEventType().name();
    // The message must be set before initAudit runs, because initAudit copies this.message into
    // the audit.
    this.message = callbackMessage.buildDeliveryStatusMessage(callbackMessage.getAuditEventType(), callbackMessage.getAuditMessage());
    this.setSourceNotificationId(callbackMessage.getSourceNotificationId());
    this.setOrgId(callbackMessage.getOrgId());
    this.setEventProperties(callbackMessage.getEventProperties());

    // A failure while building the audit never aborts construction; the DTO is still usable and
    // getAudit then returns null.
    try {
      this.deliveryStatusUpdated = initAudit(DeliveryStatusAuditType.of(callbackMessage.getAuditEventType()),
                                            callbackMessage.getAuditEventUuid(),
                                            callbackMessage.getAuditEventCreationDate(),
                                            callbackMessage.getEvent(),
                                            callbackMessage.getDevice());
    } catch (RuntimeException e) {
      logWarn("Failed to initialize NotificationDeliveryStatusAudit member of callback payload; setting to null", e);
      this.deliveryStatusUpdated = null;
    }
  }

  /**
   * Convenience method for converting an alarm point AlarmPointAuditEventType into a dispatcher status value.
   *
   * @param auditEventType the Alarmpoint AlarmPointAuditEventType to convert to a status
   * @return dispatcher message status or null if AlarmPointAuditEventType doesn't have a status/doesn't affect status
   */
  @VisibleForTesting
  protected static String getDeliveryStatus(AlarmPointAuditEventType auditEventType) {
    // The switch falls through to null for any type not listed, so an unlisted type leaves
    // deliveryStatus null and isValid then rejects the callback.
    switch (auditEventType) {
      case NOTIFICATION_RESPONSE_PROCESSED:
        return PersonDeliveryStatus.DELIVERED.getStatus();

      case LIVE_NOTIFICATION_FAILURE_WITH_ERROR_CODE:
      case LIVE_NOTIFICATION_VOICEMAIL_RETRY:
      case LIVE_NOTIFICATION_CNS_FAILED_DELIVERED:
      case LIVE_NOTIFICATION_CNS_FAILED_DELIVERED_WITH_CODE:
      case CNS_FAILED:
      case DEVICE_NOTIFICATION_PERMANENT_FAILED:
      case PERSON_NO_NOTIFIABLE_DEVICES:
      case PERSON_NO_DEVICES_AFTER_FILTERING:
        return PersonDeliveryStatus.FAILED.getStatus();

      case LIVE_NOTIFICATION_DEVICE_VOICEMAIL_CONTENT_AND_CALLBACK:
      case LIVE_NOTIFICATION_DEVICE_VOICEMAIL_CONTENT:
      case LIVE_NOTIFICATION_DEVICE_VOICEMAIL_CALLBACK:
      case LIVE_NOTIFICATION_DEVICE_VOICEMAIL_HANG_UP:
      case LIVE_NOTIFICATION_DEVICE_DELIVERED:
      case LIVE_NOTIFICATION_PROVIDER_DELIVERED:
        return PersonDeliveryStatus.DELIVERED.getStatus();

      case LIVE_NOTIFICATION_DEVICE_ATTEMPT_FAILURE:
      case LIVE_NOTIFICATION_DEVICE_ATTEMPT_FAILURE_PROVIDER_RESPONDED:
      case LIVE_NOTIFICATION_DEVICE_ATTEMPT_FAILURE_FAX_OR_MODEM_DETECT:
        return PersonDeliveryStatus.FAILED.getStatus();

      // A disconnect attempt reports the literal "Unchanged" instead of a PersonDeliveryStatus
      // value, so it passes isValid while carrying neither DELIVERED nor FAILED.
      case LIVE_NOTIFICATION_DEVICE_ATTEMPT_DISCONNECT:
        return "Unchanged";

      default:
        return null;
    }
  }

  /**
   * Gets a Audit object associated with the Callback being processed
   *
   * @return a Audit object
   */
  @Override
  public Audit getAudit() {

    return deliveryStatusUpdated;
  }


  /**
   * Returns the auditor object associated with the callback, that will be used to create the payload
   * to be audited
   */
  @Override
  public AbstractReportStatusAuditor getAuditor() {
    return new ReportDeliveryStatusAuditor(this);
  }

  /**
   * convenience method for initializing event audit
   */
  private NotificationDeliveryStatusAudit initAudit(DeliveryStatusAuditType deliveryAuditType,
                                                    UUID auditEventUuid, Date date, Event event, DeviceReference deviceReference) {
    NotificationDeliveryStatusAudit audit = new NotificationDeliveryStatusAudit(deliveryAuditType);

    audit.setId(auditEventUuid);
    audit.setAt(callbackDateToAuditAt(date));
    // Delivery status audits never carry an acting person.
    audit.setBy(null);
    audit.setDeliveryStatusType(deliveryAuditType);
    audit.setDeliveryStatusMessage(this.message);

    Notification notification = new Notification();
    notification.setEvent(event);
    // The status is upper-cased for the audit only, so "Failed" from the mapping becomes "FAILED"
    // here while getDeliveryStatus keeps the original case.
    notification.setDeliveryStatus(deliveryStatus == null ? null : deliveryStatus.toUpperCase());
    notification.setRecipient(deviceReference);
    audit.setNotification(notification);

    return audit;
  }

  /**
   * method for implicit getCallbackType method
   */
  @Override
  public CallbackType getCallbackType() {
    return CallbackType.DELIVERYSTATUS;
  }

  /**
   * Gets additional call info.
   *
   * @return the detail info
   */
  @Override
  public String getDetailInfo() {
    // The value labelled audit is the event type name, not the audit object.
    return String.format("%s recipient=%s device=%s deliveryStatus=%s audit=%s message=%s", super.getDetailInfo(),
                         this.recipient,
                         this.device,
                         this.deliveryStatus,
                         this.eventType,
                         this.message);
  }

  /**
   * Validates that all required fields are set.
   *
   * @return the boolean
   */
  @Override
  public boolean isValid() {
    // All three strings must be non-empty, so an audit event type that maps to null fails
    // validation.
    return (super.isValid() &&
            !StringUtility.isEmptyString(recipient) &&
            !StringUtility.isEmptyString(device) &&
            !StringUtility.isEmptyString(deliveryStatus));
  }

  /**
   * generates hashCode
   */
  @Override
  public int hashCode() {
    final int prime = 31;
    int result = 1;
    // Hashes a subset of the fields compared in equals (deviceUUID is left out), which keeps equal
    // objects hashing alike.
    result = prime * result + (deliveryStatus == null ? 0 : deliveryStatus.hashCode());
    result = prime * result + (getEventId() == null ? 0 : getEventId().hashCode());
    result = prime * result + (deviceId == null ? 0 : deviceId.hashCode());
    result = prime * result + (recipient == null ? 0 : recipient.hashCode());
    result = prime * result + (eventType == null ? 0 : eventType.hashCode());
    result = prime * result + (message == null ? 0 : message.hashCode());
    return result;
  }

  /**
   * Compares passed in to this object for equality
   */
  @Override
  public boolean equals(Object obj) {

    if (this == obj) {
      return true;
    }

    if (obj == null) {
      return false;
    }

    if (getClass() != obj.getClass()) {
      return false;
    }

    DeliveryStatusCallbackDTO other = (DeliveryStatusCallbackDTO) obj;

    if (deliveryStatus == null) {
      if (other.deliveryStatus != null) {
        return false;
      }
    } else if (!deliveryStatus.equals(other.deliveryStatus)) {
      return false;
    }

    if (getEventId() == null) {
      if (other.getEventId() != null) {
        return false;
      }
    } else if (!getEventId().equals(other.getEventId())) {
      return false;
    }

    if (deviceId == null) {
      if (other.deviceId != null) {
        return false;
      }
    } else if (!deviceId.equals(other.deviceId)) {
      return false;
    }

    if (deviceUUID == null) {
      if (other.deviceUUID != null) {
        return false;
      }
    } else if (!deviceUUID.equals(other.deviceUUID)) {
      return false;
    }
    if (recipient == null) {
      if (other.recipient != null) {
        return false;
      }
    } else if (!recipient.equals(other.recipient)) {
      return false;
    }
    if (eventType == null) {
      if (other.eventType != null) {
        return false;
      }
    } else if (!eventType.equals(other.eventType)) {
      return false;
    }
    if (message == null) {
      if (other.message != null) {
        return false;
      }
    } else if (!message.equals(other.message)) {
      return false;
    }

    return true;
  }

  /**
   * Gets recipient.
   *
   * @return value of recipient
   */
  public String getRecipient() {
    return this.recipient;
  }

  /**
   * Gets device.
   *
   * @return value of device
   */
  public String getDevice() {
    return this.device;
  }

  /**
   * Gets delivery status.
   *
   * @return value of delivery status
   */
  public String getDeliveryStatus() {
    return this.deliveryStatus;
  }

  /**
   * Gets device UUID.
   *
   * @return value of device UUID
   */
  public String getDeviceUUID() {
    return this.deviceUUID;
  }

  /**
   * Gets event type.
   *
   * @return value of event type
   */
  public String getEventType() {
    return this.eventType;
  }

  /**
   * Gets message.
   *
   * @return value of message
   */
  public String getMessage() {
    return this.message;
  }

  /**
   * Gets delivery status updated.
   *
   * @return value of delivery status updated
   */
  public NotificationDeliveryStatusAudit getDeliveryStatusUpdated() {
    return this.deliveryStatusUpdated;
  }

  /**
   * Gets device id.
   *
   * @return value of device id
   */
  public Long getDeviceId() {
    return this.deviceId;
  }
}
