package com.mitebex.apex.services.reportstatus;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.mitebex.apex.audit.AlarmPointAuditEventType;
import com.mitebex.apex.services.reportstatus.audit.Audit;
import com.mitebex.apex.services.reportstatus.audit.EventStatusAudit;
import com.mitebex.foundation.utility.StringUtility;
import com.quabelor.reb.services.reportstatus.AbstractReportStatusAuditor;
import com.quabelor.reb.services.reportstatus.ReportEventStatusAuditor;

import java.util.Date;

import lombok.NonNull;

/**
 * EventStatusCallbackDTO is a Data Transfer Object created to maintain the Callback data
 * derived from the incoming message.
 */
public class EventStatusCallbackDTO extends ReportStatusCallbackDTO {

  public static final String STATUS = "status";

  public static final String USERNAME = "username";

  private final String status;

  private final String username;

  /**
   * audit
   */
  private final EventStatusAudit statusChanged;

  /**
   * Constructor for Event Status callbacks
   *
   * @param message the message to unpack data from
   */
  EventStatusCallbackDTO(@NonNull IntegrationCallbackMessage message) {
    // Passes the source notification id where the other callbacks pass the notification id.
    super(message.getAuditEventId(), message.getEventId(), message.getSourceNotificationId(),
          message.getCallback(), getAuditDateFromMessage(message) );
    this.status = message.getEventStatus();
    this.username = message.getLastActionUser();
    this.setSourceNotificationId(message.getSourceNotificationId());
    this.setOrgId(message.getOrgId());
    // Must run after the fields above are set; buildAudit returns null instead of throwing, so
    // statusChanged is null when the audit cannot be built.
    this.statusChanged = buildAudit(message);
    this.setEventProperties(message.getEventProperties());
  }

  /**
   * convenience method for getting the audit date from the message; EVENT_CREATED
   * messages use the event creation date instead of the audit event creation date
   */
  @JsonIgnore
  private static Date getAuditDateFromMessage(@NonNull IntegrationCallbackMessage callbackMessage) {
    // EVENT_CREATED messages take the event creation date, so the audit time matches when the
    // event was made; every other type uses the audit event date.
    return (callbackMessage.getAuditEventType() == AlarmPointAuditEventType.EVENT_CREATED) ?
           callbackMessage.getEventCreationDate() : callbackMessage.getAuditEventCreationDate();
  }

  /**
   * Gets a Audit object associated with the Callback being processed
   *
   * @return a Audit object
   */
  @Override
  public Audit getAudit() {
    return statusChanged;
  }

  /**
   * Returns the auditor object associated with the callback, that will be used to create the payload
   * to be audited
   */
  @Override
  public AbstractReportStatusAuditor getAuditor() {
    return new ReportEventStatusAuditor(this);
  }

  /**
   * method for implicit getCallbackType method
   */
  @Override
  public CallbackType getCallbackType() {
    return CallbackType.STATUS;
  }

  /**
   * Gets additional call info.
   *
   * @return the detail info
   */
  @Override
  public String getDetailInfo() {
    return String.format("%s status=%s username=%s",
                         super.getDetailInfo(), this.status, this.username);
  }

  /**
   * Validates that all required fields are set.
   *
   *@return the boolean
   */
  @Override
  public boolean isValid() {
    // Both status and username must be non-empty; the audit may still be null.
    return (super.isValid()
            && !StringUtility.isEmptyString(status)
            && !StringUtility.isEmptyString(username)
           );
  }

  /**
   * Convenience method for initializing Audit
   *
   * @param message a message to copy
   * @return an audit object
   */
  private EventStatusAudit buildAudit(@NonNull IntegrationCallbackMessage message) {
    EventStatusAudit audit;

    try {
      audit = new EventStatusAudit(message.getAuditEventType());
      audit.setId(message.getAuditEventUuid());
      audit.setAt(callbackDateToAuditAt(getAuditDateFromMessage(message)));
      audit.setBy(message.getLastActionUserReference());
      audit.setEvent(message.getEvent());
    } catch (RuntimeException e) {
      logWarn("Failed to initialize EventStatusAudit member of callback payload; setting to null", e);
      audit = null;
    }

    return  audit;
  }
  /**
   * Gets status.
   *
   * @return value of status
   */
  public String getStatus() {
    return this.status;
  }

  /**
   * Gets username.
   *
   * @return value of username
   */
  public String getUsername() {
    return this.username;
  }

  /**
   * Gets status changed.
   *
   * @return value of status changed
   */
  public EventStatusAudit getStatusChanged() {
    return this.statusChanged;
  }
}
