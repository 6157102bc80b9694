/*
 * Builds the payload for a response callback from an IntegrationCallbackMessage, copying the
 * recipient, device, response and annotation text and filling the shared base fields. It then
 * builds a ResponseAudit that records when the response arrived, who gave it and from which
 * device. If building that audit throws a runtime exception, the warning is logged and the audit
 * is left null, so getAudit can return null. isValid extends the base checks with non-empty
 * recipient, device and response.
 */
package com.mitebex.apex.services.reportstatus;

import com.mitebex.apex.services.reportstatus.audit.Audit;
import com.mitebex.apex.services.reportstatus.audit.AuditType;
import com.mitebex.apex.services.reportstatus.audit.DeviceReference;
import com.mitebex.apex.services.reportstatus.audit.Event;
import com.mitebex.apex.services.reportstatus.audit.PersonReference;
import com.mitebex.apex.services.reportstatus.audit.RecipientReference;
import com.mitebex.apex.services.reportstatus.audit.Response;
import com.mitebex.apex.services.reportstatus.audit.ResponseAudit;
import com.mitebex.foundation.utility.StringUtility;
import com.quabelor.reb.services.reportstatus.AbstractReportStatusAuditor;
import com.quabelor.reb.services.reportstatus.ReportResponseStatusAuditor;

import java.util.Date;
import java.util.UUID;

import lombok.NonNull;

public class ResponseStatusCallbackDTO extends ReportStatusCallbackDTO {
    public static final String RECIPIENT = "recipient";
    public static final String DEVICE = "device";
    public static final String RESPONSE = "response";
    public static final String ANNOTATION = "annotation";

    private String recipient;
    private String device;
    private String response;
    private String annotation;

    /**
     * Null when initAudit threw during construction.
     */
    private ResponseAudit respondedTo;

    ResponseStatusCallbackDTO(@NonNull IntegrationCallbackMessage callbackMessage) {
        super( callbackMessage.getAuditEventId(),
                callbackMessage.getEventId(),
                callbackMessage.getNotificationId(),
                callbackMessage.getCallback(),
                callbackMessage.getAuditEventCreationDate() );

        this.recipient = callbackMessage.getRecipientName();
        this.device = callbackMessage.getDeviceName();
        this.response = callbackMessage.getResponse();
        this.annotation = callbackMessage.getAnnotation();

        setSourceNotificationId(callbackMessage.getSourceNotificationId());
        setOrgId(callbackMessage.getOrgId());
        setEventProperties(callbackMessage.getEventProperties());

        // Must run after this.response is assigned, because initAudit copies that field into the
        // audit's Response.
        try {
            this.respondedTo = this.initAudit(callbackMessage.getAuditEventCreationDate(), callbackMessage.getAuditEventUuid(), callbackMessage.getEvent(),
                    callbackMessage.getPerson(), callbackMessage.getDevice());
        } catch (RuntimeException e) {
            logWarn("Failed to initialize ResponseAudit member of callback payload; setting to null", e);
            this.respondedTo = null;
        }
    }

    @Override
    public Audit getAudit() {
        return this.respondedTo;
    }

    @Override
    public AbstractReportStatusAuditor getAuditor() {
        // A fresh auditor bound to this DTO is created on each call.
        return new ReportResponseStatusAuditor(this);
    }

    private ResponseAudit initAudit(Date date, UUID auditEventUuid, Event event, PersonReference person,
                                    DeviceReference deviceReference) {
        ResponseAudit respondedTo = new ResponseAudit();
        // The UTC instant string, or null when the message carried no creation date.
        respondedTo.setAt(callbackDateToAuditAt(date));
        respondedTo.setBy(person);
        respondedTo.setAuditType(AuditType.RESPONSE_RECEIVED);
        respondedTo.setId(auditEventUuid);

        Response auditResponse = new Response();
        auditResponse.setResponse(this.response);
        // A missing device reference is recorded under the device name "BROWSER".
        auditResponse.setDeviceName(deviceReference == null ? "BROWSER" : deviceReference.getName());
        respondedTo.setResponse(auditResponse);

        // The event is set on the Response already attached above; both hold the same object, so
        // the audit sees it.
        auditResponse.setEvent(event);

        RecipientReference responseRecipient;
        // A null device or one named "BROWSER" makes the person the recipient; any other device
        // name makes the device the recipient, so a device named "SMS" yields the device
        // reference.
        if (deviceReference == null || "BROWSER".equals(deviceReference.getName())) {
            responseRecipient = person;
        } else {
            responseRecipient = deviceReference;
        }
        auditResponse.setRecipient(responseRecipient);
        return respondedTo;
    }

    @Override
    public CallbackType getCallbackType() {
        return CallbackType.RESPONSE;
    }

    @Override
    public String getDetailInfo() {
        return String.format("%s recipient=%s device=%s response=%s annotation=%s",
                super.getDetailInfo(), recipient, device, response, annotation);
    }

    @Override
    public boolean isValid() {
        // annotation is optional; the other three text fields must be non-empty.
        return  super.isValid() &&
                !StringUtility.isEmptyString(recipient) &&
                !StringUtility.isEmptyString(device) &&
                !StringUtility.isEmptyString(response);
    }

    //---------------------------------------
    // Getter methods
    //---------------------------------------
    public String getRecipient() {
        return recipient;
    }

    public String getDevice() {
        return device;
    }

    public String getResponse() {
        return response;
    }

    public String getAnnotation() {
        return annotation;
    }

    public ResponseAudit getRespondedTo() {
        return respondedTo;
    }
}
