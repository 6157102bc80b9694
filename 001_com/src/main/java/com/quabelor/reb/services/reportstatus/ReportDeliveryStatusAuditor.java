/*
 * Builds and stores audit events for the outcome of sending a device delivery status callback. The
 * constructor captures the upper-cased delivery status, the device and the device id from the
 * callback DTO. handleError and handleSuccess pick a message by whether the callback names an
 * integration and build the event through the inherited createStatusCallbackAudit with a failure
 * or success flag. They then stamp the event with the device id and save it through the audit
 * service.
 */
package com.quabelor.reb.services.reportstatus;

import com.mitebex.apex.audit.StatusCallbackAuditEvent;
import com.mitebex.apex.services.reportstatus.DeliveryStatusCallbackDTO;

import org.apache.commons.lang3.StringUtils;

public class ReportDeliveryStatusAuditor extends AbstractReportStatusAuditor {

    private String deliveryStatus;

    private String device;

    private Long deviceId;

    public ReportDeliveryStatusAuditor(final DeliveryStatusCallbackDTO model) {
        super(model);
        // getDeliveryStatus() must be non-null here, since toUpperCase on null throws a
        // NullPointerException; upper-casing once makes every message show the status the same
        // way.
        deliveryStatus = model.getDeliveryStatus().toUpperCase();
        device = model.getDevice();
        deviceId = model.getDeviceId();
    }

    @Override
    public void handleError(final String errMsg) {
        // When device is empty the " for " joiner is dropped, but the format still takes device as
        // an argument, so "" gives "X did not accept device delivery update DELIVERED. [err]".
        final String forDevice = StringUtils.isEmpty(device) ? StringUtils.EMPTY : " for ";
        final StatusCallbackAuditEvent statusCallbackAudit;
        if (this.model.getCallback().getIntegrationName() != null) {
            final String baseMessage = "%s did not accept device delivery update %s" + forDevice + "%s. [%s]";
            statusCallbackAudit =
                    createStatusCallbackAudit(String.format(baseMessage, this.model.getCallback().getIntegrationName(),
                            deliveryStatus, device, errMsg), this.model.getCallback(), false);

        } else {
            statusCallbackAudit = createStatusCallbackAudit(String.format("Failed to send delivery status %s to %s: [%s]",
                    deliveryStatus, this.model.getCallback().getUrl(), errMsg), this.model.getCallback(), false);
        }

        statusCallbackAudit.setDeviceId(deviceId);
        this.getAuditService().saveOrUpdateAuditEvent(statusCallbackAudit);
    }

    @Override
    public void handleSuccess(String response) {
        final String forDevice = StringUtils.isEmpty(device) ? StringUtils.EMPTY : " for ";
        final StatusCallbackAuditEvent statusCallbackAudit;
        if (this.model.getCallback().getIntegrationName() != null) {
            // The response only reaches the message on the branch without an agent service name,
            // where a null response falls back to the fixed text.
            response = response != null ? response : " more information.";
            String baseMessage = "%s accepted device delivery update %s" + forDevice + "%s.";
            if (this.model.getCallback().getIntegrationAgentServiceName() != null) {
                statusCallbackAudit = createStatusCallbackAudit(
                        String.format(baseMessage, this.model.getCallback().getIntegrationName(), deliveryStatus, device),
                        this.model.getCallback(), true);
            } else {
                baseMessage += " Check Activity Stream for %s";
                statusCallbackAudit = createStatusCallbackAudit(String.format(baseMessage,
                        this.model.getCallback().getIntegrationName(), deliveryStatus, device, response),
                        this.model.getCallback(), true);

            }
        } else {
            statusCallbackAudit = createStatusCallbackAudit(
                    String.format("Successfully sent delivery status %s for Device %s", deliveryStatus, device),
                    this.model.getCallback(), true);
        }

        statusCallbackAudit.setDeviceId(deviceId);
        this.getAuditService().saveOrUpdateAuditEvent(statusCallbackAudit);
    }

}
