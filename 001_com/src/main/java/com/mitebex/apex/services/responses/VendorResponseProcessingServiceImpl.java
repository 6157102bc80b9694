/*
 * Turns a delivery status callback for a live notification into a response message injected
 * through the notification service. processCnsStatusUpdate looks the notification up, then
 * doProcessCnsStatusUpdate audits any status other than provider-delivered and offers the callback
 * to each special-case processor in turn. Only if none of them produces a message does it build a
 * generic response. The inner processors are non-static so they use this instance's services, and
 * all four services must be set through the setters before the first call.
 */
package com.mitebex.apex.services.responses;

import com.mitebex.apex.audit.AlarmPointAuditEventType;
import com.mitebex.apex.audit.NotificationAuditEvent;
import com.mitebex.apex.component.b2c.B2cDeliveryStatus;
import com.mitebex.apex.component.b2c.B2cDeliveryStatusCallback;
import com.mitebex.apex.component.communication.messages.ProcessNotificationResponseMessage;
import com.mitebex.apex.component.device.engine.misc.DevicePhoneNumberProcessor;
import com.mitebex.apex.model.notifications.NotificationEventStatus;
import com.mitebex.apex.model.notifications.live.LiveNotification;
import com.mitebex.apex.services.node.NotificationService;
import com.mitebex.apex.services.validatiion.PhoneNumberValidationService;
import com.mitebex.apex.services.view.AuditService;
import com.mitebex.apex.services.view.CompanyConstantService;
import com.mitebex.apex.services.view.ConstantKey;
import com.mitebex.foundation.log.FormattedLogging;
import com.quabelor.reb.util.NotificationEventUtil;
import com.quabelor.services.openmarket.ResponseCode;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

/**
 * Service for processing CNS Status updates. 
 *
 */
public class VendorResponseProcessingServiceImpl implements VendorResponseProcessingService {

    private static final FormattedLogging LOGGER = FormattedLogging.getLogger(VendorResponseProcessingServiceImpl.class);
    /**
     * Every generic response built here carries this node name.
     */
    private static final String CNS_NODE_NAME = "CNS";
    
    /**
     * Order matters: the first processor to return a message wins, so the invalid phone number
     * check runs before the opt-out check.
     */
    private final List<CallbackStatusProcessor> statusCallbackProcessors = Arrays.asList(
            new InvalidPhoneNumberCallbackStatusProcessor(),
            new OptOutCallbackStatusProcessor()
    );
    
    private NotificationService notificationService;
    private AuditService auditService;
    private CompanyConstantService companyConstantService;
    private PhoneNumberValidationService phoneNumberValidationService;


    @Override
    public void processCnsStatusUpdate(Long nodeId, Long notificationId, NotificationEventStatus neStatus, B2cDeliveryStatusCallback deliveryStatus) {
        LiveNotification live = notificationService.getLiveNotificationById(notificationId);
        // An unknown notification id only logs a warning, with no audit and no response.
        if (live == null) {
            LOGGER.warn("Process CNS status {0}. Live notification does not exist with ID={1}", neStatus, notificationId);
            return;
        }

        doProcessCnsStatusUpdate(nodeId, live, neStatus, deliveryStatus);
    }

    void doProcessCnsStatusUpdate(Long nodeId, LiveNotification live, NotificationEventStatus neStatus,
            B2cDeliveryStatusCallback deliveryStatus) {
        // Built once so the audit entry and the generic response carry the same text.
        String message = getCallbackMessage(deliveryStatus);

        LOGGER.debug("Process status {0}. Notification ID: {1}", neStatus, live.getInternalUUID());
        
        // Only PROVIDER_DELIVERED counts as success; every other status, SMS_BOUNCED included, is
        // audited as CNS_FAILED and later flags a protocol provider failure.
        boolean deliverSuccess = neStatus == NotificationEventStatus.PROVIDER_DELIVERED;
        if(!deliverSuccess) {
            // Audit only failed deliveries
            NotificationAuditEvent auditEvent = NotificationAuditEvent.createEvent(live, AlarmPointAuditEventType.CNS_FAILED);
            // A blank message leaves the audit event's own message untouched.
            if (StringUtils.isNotBlank(message)) {
                auditEvent.setAuditMessage(message);
            }
            auditService.saveOrUpdateWithoutLogging(auditEvent);
        }
        
        // When a processor returns a message, that message is injected in place of the generic
        // response and processing stops.
        for (CallbackStatusProcessor curr : statusCallbackProcessors) {
            ProcessNotificationResponseMessage msg = curr.processStatus(live, neStatus, deliveryStatus);
            if (msg != null) {
                notificationService.injectResponseMessage(msg);
                return;
            }
        }
        
        // A bounce that no processor handled is reported with the status that the FAILED delivery
        // status converts to; deliverSuccess was computed earlier and stays false.
        if (neStatus == NotificationEventStatus.SMS_BOUNCED) {
            neStatus = B2cDeliveryStatus.FAILED.convert2NotificationStatus();
        }
        
        ProcessNotificationResponseMessage processMessage = new ProcessNotificationResponseMessage();
        processMessage.setEventId(live.getEventId());
        processMessage.setTargetNotificationId(live.getId());
        // The response time is the current clock in milliseconds at processing, not a time taken
        // from the callback.
        processMessage.setResponseTime(new Date().getTime());
        processMessage.setStatus(neStatus);
        processMessage.setMessage(message);
        processMessage.setProtocolProviderFailure(!deliverSuccess);
        processMessage.setNodeName(CNS_NODE_NAME);
        // With no node id, the message's node id setter is not called.
        if (nodeId != null) {
            processMessage.setNodeId(nodeId);
        }
        notificationService.injectResponseMessage(processMessage);
    }

    /**
     * Combines the callback detail with the error code and description, adding the bracketed part
     * only when both code and description are non-empty. For example, detail x, code 123 and
     * description bad give x; [123] bad, while a code with no description gives just x. The result
     * is never null: with an empty detail, the bracketed part or an empty string is returned.
     */
    String getCallbackMessage(B2cDeliveryStatusCallback statusCallback) {
        String detail = statusCallback.getDetail();
        String extra = "";
        if (StringUtils.isNotEmpty(statusCallback.getErrorCode()) && StringUtils.isNotEmpty(statusCallback.getErrorDescription())) {
            extra = "[" + statusCallback.getErrorCode() + "] " + statusCallback.getErrorDescription();
        }
        
        if (StringUtils.isEmpty(detail)) {
            return extra;
        } else if (StringUtils.isEmpty(extra)) {
            return detail;
        } else {
            return StringUtils.join(Arrays.asList(detail, extra), "; ");
        }
    }
    
    /**
     * Handles bounced SMS callbacks by reporting an invalid device when the number fails
     * validation or the provider marks it deactivated.
     */
    class InvalidPhoneNumberCallbackStatusProcessor implements CallbackStatusProcessor {
        @Override
        public ProcessNotificationResponseMessage processStatus(LiveNotification live,
                NotificationEventStatus nstatus,
                B2cDeliveryStatusCallback statusCallback) {
            if (nstatus != NotificationEventStatus.SMS_BOUNCED) {
                return null;
            }
            
            // Skip when the company has disabled invalidating bad SMS numbers
            Boolean invalidateBadPhoneNumber = companyConstantService.getConstantBooleanValue(live.getEvent().getCompanyId(), ConstantKey.INVALIDATE_BAD_SMS_NUMBER, Boolean.TRUE);
            // The company constant defaults to true, so invalidation happens unless the company
            // has turned it off.
            if (!invalidateBadPhoneNumber) {
                return null;
            }
            
            // Send an invalid device response when the number is invalid or has been deactivated
            DevicePhoneNumberProcessor.PhoneNumberValidationResult result = phoneNumberValidationService.isValidPhoneNumber(live);
            // A number that passes validation is still treated as invalid when the callback error
            // code maps to DEACTIVATED_SMS_NUMBER; a null result lets the next processor or the
            // generic response take over.
            boolean isValidPhoneNumber = result.isValidPhoneNumber() && !Arrays.asList(ResponseCode.DEACTIVATED_SMS_NUMBER).contains(ResponseCode.toEnum(statusCallback.getErrorCode()));
            return isValidPhoneNumber ? 
                    null :
                    NotificationEventUtil.createInvalidSMSDeviceNotificationEvent(statusCallback.getErrorCode(), statusCallback.getErrorDescription(),
                            live.getId(), result.getPhoneNumber());
        }
    }
    
    /**
     * Handles delivery failures whose detail is a provider opt-out message by sending an invalid
     * device response.
     */
    class OptOutCallbackStatusProcessor implements CallbackStatusProcessor {
        /**
         * matches() requires the whole detail string to fit this pattern, so text before the
         * message tag is allowed only through the leading .+ and nothing may follow the closing
         * tag.
         */
        static final String OPTED_OUT = "^.+ <message>protocol provider: .+; error: device has opted out from service .+ on short code .+; error code: 9,702</message>";
        final Pattern OPTED_OUT_PATTERN = Pattern.compile(OPTED_OUT);
        
        @Override
        public ProcessNotificationResponseMessage processStatus(LiveNotification live,
                NotificationEventStatus nstatus,
                B2cDeliveryStatusCallback statusCallback) {
            // The pattern is only tried for DELIVERY_FAILURE, because the status check
            // short-circuits.
            if (nstatus != NotificationEventStatus.DELIVERY_FAILURE || !OPTED_OUT_PATTERN.matcher(statusCallback.getDetail()).matches()) {
                return null;
            }
                
            // Look up the phone number for the invalid device response
            DevicePhoneNumberProcessor.PhoneNumberValidationResult result = phoneNumberValidationService.isValidPhoneNumber(live);
            ProcessNotificationResponseMessage msg = NotificationEventUtil.createInvalidDeviceNotificationEvent(live.getId(), result.getPhoneNumber());
            // The response message is set to the raw callback detail.
            msg.setMessage(statusCallback.getDetail());
            return msg;
        }
    }
    
    /**
     * Setters supply the services; each field stays null until its setter is called.
     */
    public void setPhoneNumberValidationService(PhoneNumberValidationService phoneNumberValidationService) {
        this.phoneNumberValidationService = phoneNumberValidationService;
    }

    public void setCompanyConstantService(CompanyConstantService companyConstantService) {
        this.companyConstantService = companyConstantService;
    }

    public void setNotificationService(NotificationService notificationService) {
        this.notificationService = notificationService;
    }

    public void setAuditService(AuditService auditService) {
        this.auditService = auditService;
    }


    /**
     * A null return means the processor did not handle the status and the next one is tried.
     */
    interface CallbackStatusProcessor {
        /**
         * Checks the notification states for processing.
         * @param live The live notification.
         * @param status The reported notification status.
         * @param statusCallback The delivery status callback.
         * @return Returns non-null message value if the status update was processed.
         */
        ProcessNotificationResponseMessage processStatus(LiveNotification live, NotificationEventStatus status, B2cDeliveryStatusCallback statusCallback);
    }
}
