package com.mitebex.apex.services.reportstatus;

import com.mitebex.apex.services.reportstatus.audit.Annotation;
import com.mitebex.apex.services.reportstatus.audit.Audit;
import com.mitebex.apex.services.reportstatus.audit.Event;
import com.mitebex.apex.services.reportstatus.audit.EventAnnotationAudit;
import com.mitebex.apex.services.reportstatus.audit.PersonReference;
import com.mitebex.apex.services.reportstatus.audit.Response;
import com.mitebex.apex.services.reportstatus.model.eventannotation.EventAnnotationEvent;
import com.mitebex.apex.services.reportstatus.model.eventannotation.EventAnnotationPerson;
import com.mitebex.apex.services.reportstatus.model.eventannotation.EventAnnotationResponse;
import com.mitebex.foundation.utility.StringUtility;
import com.quabelor.reb.services.reportstatus.AbstractReportStatusAuditor;
import com.quabelor.reb.services.reportstatus.ReportAnnotationStatusAuditor;

import java.util.Date;
import java.util.UUID;

import lombok.NonNull;

import org.apache.commons.lang.StringUtils;

/**
 * EventAnnotationCallbackDTO is a Data Transfer Object created to maintain the Callback data
 * derived from the incoming message.
 */
public class EventAnnotationCallbackDTO extends ReportStatusCallbackDTO {

  /**
   * a comment delimiter
   */
  private static final String COMMENT_DELIMITER = ", ";

  /**
   * an author
   */
  public static final String AUTHOR = "author";

  /**
   * an event
   */
  public static final String EVENT = "event";

  /**
   * a comment
   */
  public static final String COMMENT = "comment";

  /**
   * a response
   */
  public static final String RESPONSE = "response";

  /**
   * author who has added the annotation
   */
  private EventAnnotationPerson author;

  /**
   * comment added by author for annotation
   */
  private String comment;

  /**
   * event object
   */
  private EventAnnotationEvent event;

  /**
   * a response attached to event
   */
  private EventAnnotationResponse response;

  /**
   * an annotation audit
   */
  private EventAnnotationAudit annotated;

  /**
   * Constructor for Event Annotation callbacks
   *
   * @param callbackMessage the callback to copy data from
   */
  public EventAnnotationCallbackDTO(@NonNull IntegrationCallbackMessage callbackMessage) {
    super(callbackMessage.getAuditEventId(), callbackMessage.getEventId(),
        callbackMessage.getNotificationId(), callbackMessage.getCallback(),
        callbackMessage.getAuditEventCreationDate()  );
    this.event = new EventAnnotationEvent(callbackMessage.getEventUuid(), callbackMessage.getEventId());
    this.author = new EventAnnotationPerson(callbackMessage.getPersonUuid(), callbackMessage.getPersonTargetName(),
                                    callbackMessage.getPersonFirstName(), callbackMessage.getPersonLastName());
    this.response = new EventAnnotationResponse(callbackMessage.getResponse());
    // Defaults to two empty strings, so a message without the delimiter yields an empty comment
    // and the DTO fails isValid.
    String[] userAndComment = {"", ""};
    String callbackAuditMessage = callbackMessage.getAuditMessage();
    // Throws NullPointerException on a null audit message, since isEmpty is called before any null
    // check.
    if ((!callbackAuditMessage.isEmpty()) && (callbackAuditMessage.contains(COMMENT_DELIMITER))) {
      // The limit of 2 splits only at the first ", ", so "jdoe, fixed, retrying" gives the comment
      // "fixed, retrying".
      userAndComment = callbackAuditMessage.split(COMMENT_DELIMITER, 2);
    }
    // the comment is everything after the first delimiter
    this.comment = userAndComment[1].trim();
    this.setEventProperties(callbackMessage.getEventProperties());
    this.setSourceNotificationId(callbackMessage.getSourceNotificationId());
    this.setOrgId(callbackMessage.getOrgId());

    try {
      // Runs after the comment is set, because initAudit copies this.comment into the annotation.
      this.annotated = initAudit(callbackMessage.getPerson(), callbackMessage.getAuditEventCreationDate(),
                                 callbackMessage.getAuditEventUuid(), callbackMessage.getEvent());
    } catch (RuntimeException e) {
      logWarn("Failed to initialize EventAnnotationAudit member of callback payload; setting to null", e);
      this.annotated = null;
    }
  }

  /**
   * Gets a Audit object associated with the Callback being processed
   *
   * @return a Audit object
   */
  @Override
  public Audit getAudit() {
    return this.annotated;
  }

  /**
   * Returns the auditor object associated with the callback, that will be used to create the payload
   * to be audited
   */
  @Override
  public AbstractReportStatusAuditor getAuditor() {
    return new ReportAnnotationStatusAuditor(this);
  }

  /**
   * convenience method for initializing annotation audit
   */
  private EventAnnotationAudit initAudit(PersonReference person, Date date, UUID auditEventUuid, Event event) {
    EventAnnotationAudit audit = new EventAnnotationAudit();
    audit.setBy(person);
    audit.setAt(callbackDateToAuditAt(date));
    audit.setId(auditEventUuid);

    // set up the Annotation object
    Annotation annotation = new Annotation();
    annotation.setAuthor(person);
    annotation.setComment(comment);
    // A blank response text is left off the annotation rather than stored as an empty Response.
    if (this.response != null && !StringUtils.isBlank(this.response.getResponse())) {
      Response auditResponse = new Response();
      auditResponse.setResponse(this.response.getResponse());
      annotation.setResponse(auditResponse);
    }

    annotation.setEvent(event);
    audit.setAnnotation(annotation);

    return audit;
  }

  /**
   * method for implicit getCallbackType method
   */
  @Override
  public CallbackType getCallbackType() {
    return CallbackType.ANNOTATION;
  }

  /**
   * Gets additional call info.
   *
   * @return the detail info
   */
  @Override
  public String getDetailInfo() {
    String info;
    // The response is always set in the constructor, so the first branch only runs if the field is
    // cleared later; author is dereferenced in both branches.
    if (this.response == null) {
      info = String.format("%s comment=%s author=%s", super.getDetailInfo(), this.comment, this.author.getTargetName());
    } else {
      info = String.format("%s comment=%s author=%s response=%s", super.getDetailInfo(), this.comment,
                           this.author.getTargetName(), this.response.getResponse());
    }
    return info;
  }

  /**
   * Validates that all required fields are set.
   *
   * @return the boolean
   */
  @Override
  public boolean isValid() {
    // Only the comment and author are required; the event and response may be empty.
    return (super.isValid() && !StringUtility.isEmptyString(this.comment) && this.author != null);
  }

  /**
   * Gets author of annotation.
   *
   * @return value of author
   */
  public EventAnnotationPerson getAuthor() {
    return this.author;
  }

  /**
   * Gets comment.
   *
   * @return value of comment
   */
  public String getComment() {
    return this.comment;
  }

  /**
   * Gets event.
   *
   * @return value of event
   */
  public EventAnnotationEvent getEvent() {
    return this.event;
  }

  /**
   * Gets response.
   *
   * @return value of response
   */
  public EventAnnotationResponse getResponse() {
    return this.response;
  }

  /**
   * Gets annotated.
   *
   * @return value of annotated
   */
  public EventAnnotationAudit getAnnotated() {
    return this.annotated;
  }
}
