package com.mitebex.apex.services.reportstatus;

import com.mitebex.apex.services.reportstatus.audit.Audit;
import com.mitebex.apex.services.reportstatus.audit.Escalation;
import com.mitebex.apex.services.reportstatus.audit.EscalationAudit;
import com.mitebex.apex.services.reportstatus.audit.Event;
import com.mitebex.apex.services.reportstatus.audit.GroupReference;
import com.mitebex.apex.services.reportstatus.audit.PersonReference;
import com.mitebex.apex.services.reportstatus.model.CallbackRecipient;
import com.mitebex.apex.services.reportstatus.model.escalation.EventEscalationEscalation;
import com.mitebex.apex.services.reportstatus.model.escalation.EventEscalationReason;
import com.quabelor.reb.services.reportstatus.AbstractReportStatusAuditor;
import com.quabelor.reb.services.reportstatus.ReportEscalationStatusAuditor;

import java.util.Date;
import java.util.stream.Collectors;

import lombok.NonNull;

/**
 * EventEscalationCallbackDTO is a Data Transfer Object created to
 * maintain the Callback data derived from the incoming message.
 */
public class EventEscalationCallbackDTO extends ReportStatusCallbackDTO {

  private EventEscalationEscalation escalation;

  /**
   * escalation audit
   */
  private EscalationAudit escalated;


  /**
   * Constructor for Event Escalation callbacks.  Note that this can throw NPE if
   * callbackMessage is null
   *
   * @param callbackMessage the callback to unpack data from
   */
  public EventEscalationCallbackDTO(@NonNull IntegrationCallbackMessage callbackMessage) {
    super(callbackMessage.getAuditEventId(), callbackMessage.getEventId(),
        callbackMessage.getNotificationId(), callbackMessage.getCallback(),
        callbackMessage.getAuditEventCreationDate());

    // valueOf throws IllegalArgumentException for an unknown reason name and NullPointerException
    // for a null one, and this happens outside the try, so such a message fails construction.
    this.escalation = new EventEscalationEscalation(callbackMessage.getAuditEventUuid(), callbackMessage.getEventId(),
                                        EventEscalationReason.valueOf(callbackMessage.getReason()), callbackMessage.getGroup(),
                                        callbackMessage.getTo(), callbackMessage.getFrom(), callbackMessage.getEscalationType(),
                                        callbackMessage.getByUser());

    this.setSourceNotificationId(callbackMessage.getSourceNotificationId());
    this.setOrgId(callbackMessage.getOrgId());
    this.setEventProperties(callbackMessage.getEventProperties());

    try {
      // Must run after escalation is assigned, because initAudit reads every escalation field.
      this.escalated = initAudit(callbackMessage.getAuditEventCreationDate(), callbackMessage.getEvent());
    } catch (RuntimeException e) {
      logWarn("Failed to initialize EscalationAudit member of callback payload; setting to null", e);
      this.escalated = null;
    }
  }

  /**
   * Gets a Audit object associated with the Callback being processed
   *
   * @return a Audit object
   */
  @Override
  public Audit getAudit() {

    return this.escalated;
  }

  /**
   * Returns the auditor object associated with the callback, that will be used to create the payload
   * to be audited
   */
  @Override
  public AbstractReportStatusAuditor getAuditor() {

    return new ReportEscalationStatusAuditor(this);
  }

  /**
   * convenience method for initializing event audit
   */
  private EscalationAudit initAudit(Date date, Event event) {

    EscalationAudit escalated = new EscalationAudit();
    escalated.setId(this.escalation.getId());
    escalated.setAt(this.callbackDateToAuditAt(date));
    CallbackRecipient byUser = this.escalation.getByUser();
    if (this.escalation.getByUser() != null) {
      // The cast assumes the acting user converts to a PersonReference; another reference type
      // would throw ClassCastException, which the constructor catches and turns into a null audit.
      PersonReference by = (PersonReference) callbackRecipientToRecipientReference(byUser);
      by.setId(byUser.getId());
      by.setTargetName(byUser.getTargetName());
      escalated.setBy(by);
    }

    Escalation auditEscalation = new Escalation();
    auditEscalation.setEvent(event);
    auditEscalation.setEscalationType(this.escalation.getEscalationType());
    auditEscalation.setReason(this.escalation.getReason());
    if (this.escalation.getGroup() != null) {
      // The group is cast to GroupReference on the same assumption; a mismatch also ends in a null
      // audit.
      auditEscalation.setGroup((GroupReference) callbackRecipientToRecipientReference(this.escalation.getGroup()));
    }

    if (this.escalation.getFrom() != null) {
      // The from and to lists are only set when present, so a null list stays null on the audit
      // rather than becoming empty.
      auditEscalation.setFrom(this.escalation.getFrom().stream()
          .map(ReportStatusCallbackDTO::callbackRecipientToRecipientReference)
          .collect(Collectors.toList()));
    }

    if (this.escalation.getTo() != null) {
      auditEscalation.setTo(this.escalation.getTo().stream()
          .map(ReportStatusCallbackDTO::callbackRecipientToRecipientReference)
          .collect(Collectors.toList()));
    }

    escalated.setEscalation(auditEscalation);

    return escalated;
  }

  /**
   * method for implicit getCallbackType method
   */
  @Override
  public CallbackType getCallbackType() {
    return CallbackType.ESCALATION;
  }

  /**
   * Gets additional call info.
   *
   * @return the detail info
   */
  @Override
  public String getDetailInfo() {
    return String.format("%s escalation=%s", super.getDetailInfo(), this.escalation.toString());
  }

  /**
   * Validates that all required fields are set.
   *
   * @return the boolean
   */
  @Override
  public boolean isValid() {
    // escalation is always assigned or construction throws, so this check only adds the base-class
    // rules.
    return (super.isValid()
        && this.escalation != null
    );
  }

  /**
   * Gets escalation.
   *
   * @return value of escalation
   */
  public EventEscalationEscalation getEscalation() {
    return this.escalation;
  }

  /**
   * Gets escalated.
   *
   * @return value of escalated
   */
  public EscalationAudit getEscalated() {
    return this.escalated;
  }
}
