package com.mitebex.apex.model.notifications.live;

import com.mitebex.apex.audit.AlarmPointAuditEventType;
import com.mitebex.apex.audit.AnnotationAuditEvent;
import com.mitebex.apex.audit.NotificationAuditEvent;
import com.mitebex.apex.audit.messages.NotificationCreationMessage;
import com.mitebex.apex.audit.messages.PersonRelatedMessage;
import com.mitebex.apex.audit.messages.ProviderDeliveredMessage;
import com.mitebex.apex.audit.messages.ResponseMessage;
import com.mitebex.apex.component.MessageProtocol;
import com.mitebex.apex.component.broker.process.scriptObjects.UserSessionStatus;
import com.mitebex.apex.component.communication.NotificationCommodity;
import com.mitebex.apex.component.communication.messages.DispatchNotificationMessage;
import com.mitebex.apex.component.communication.messages.SendNotificationMessage;
import com.mitebex.apex.model.Device;
import com.mitebex.apex.model.Person;
import com.mitebex.apex.model.devices.DeviceType;
import com.mitebex.apex.model.engines.providers.ProtocolServiceProvider;
import com.mitebex.apex.model.engines.providers.QueryableProvider;
import com.mitebex.apex.model.event.Event;
import com.mitebex.apex.model.event.EventStatus;
import com.mitebex.apex.model.location.Organization;
import com.mitebex.apex.model.notifications.DeliveryStatus;
import com.mitebex.apex.model.notifications.Notification;
import com.mitebex.apex.model.notifications.NotificationEvent;
import com.mitebex.apex.model.notifications.NotificationEventImpl;
import com.mitebex.apex.model.notifications.NotificationEventStatus;
import com.mitebex.apex.model.notifications.NotificationState;
import com.mitebex.apex.model.notifications.NotificationVariable;
import com.mitebex.apex.model.notifications.RecipientNotification;
import com.mitebex.apex.model.notifications.device.DeviceNotification;
import com.mitebex.apex.model.notifications.device.DeviceNotificationState;
import com.mitebex.foundation.interpreter.invoqscript.Variable;
import com.mitebex.foundation.log.CapacityMetric;
import com.mitebex.foundation.log.MetaKeys;
import com.mitebex.foundation.log.StructuredArgument;
import com.mitebex.foundation.utility.StringUtility;
import com.quabelor.reb.client.panel.ResponseChoice;
import com.quabelor.reb.helper.NumberUtil;
import com.quabelor.reb.server.annotation.EventAnnotation;
import com.quabelor.reb.server.annotation.Response;
import com.quabelor.reb.util.NotificationEventUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang.StringUtils;

/**
 * Represents a list of possible states for a {@link LiveNotification} object with each
 * state representing a specific condition in the process of delivering a Notification. This
 * class is modeled after the 'Type Safe Enum' pattern.
 *
 */
public abstract class LiveNotificationState extends NotificationState {

    public static final LiveNotificationState CREATED = new CREATED();
    public static final LiveNotificationState SUSPENDED = new SUSPENDED();
    public static final LiveNotificationState RETRY = new RETRY();
    public static final LiveNotificationState PROCESSING = new PROCESSING();
    public static final LiveNotificationState FAILURE = new FAILURE();
    public static final LiveNotificationState DELIVERED_PROVIDER = new DELIVERED_PROVIDER();
    public static final LiveNotificationState QUEUED_PROVIDER = new QUEUED_PROVIDER();
    public static final LiveNotificationState DELIVERED_DEVICE = new DELIVERED_DEVICE();
    public static final LiveNotificationState VIEWED_DEVICE = new VIEWED_DEVICE();
    public static final LiveNotificationState RECEIVED_RESPONSE = new RECEIVED_RESPONSE();
    public static final LiveNotificationState DUPLICATE = new DUPLICATE();
    public static final LiveNotificationState DELIVERED = new DELIVERED();
    public static final LiveNotificationState DELINKED = new DELINKED();
    public static final LiveNotificationState QUEUED = new QUEUED();
    public static final LiveNotificationState QUEUED_SUSPENDED = new QUEUED_SUSPENDED();
    public static final LiveNotificationState PROXY_QUEUED = new PROXY_QUEUED();

    private static final long serialVersionUID = 1L;
    private static final String CNS_NAME = "CNS";

    /**
     * Array order matches the declaration order of the constants above, and values() hands out
     * this same array instance on every call.
     */
    private static final LiveNotificationState[] values = {
            LiveNotificationState.CREATED,
            LiveNotificationState.SUSPENDED,
            LiveNotificationState.RETRY,
            LiveNotificationState.PROCESSING,
            LiveNotificationState.FAILURE,
            LiveNotificationState.DELIVERED_PROVIDER,
            LiveNotificationState.QUEUED_PROVIDER,
            LiveNotificationState.DELIVERED_DEVICE,
            LiveNotificationState.VIEWED_DEVICE,
            LiveNotificationState.RECEIVED_RESPONSE,
            LiveNotificationState.DUPLICATE,
            LiveNotificationState.DELIVERED,
            LiveNotificationState.DELINKED,
            LiveNotificationState.QUEUED,
            LiveNotificationState.QUEUED_SUSPENDED,
            LiveNotificationState.PROXY_QUEUED
    };

    /**
     * Returns the shared state array in declaration order, so callers iterating it see CREATED
     * first and PROXY_QUEUED last.
     */
    public static LiveNotificationState[] values() {
        return values;
    }

    /**
     * Every link up to the metadata may be null; a missing link means not a preview.
     */
    private static boolean isPreview(LiveNotification notification) {
        return null != notification
                && null != notification.getEvent()
                && null != notification.getEvent().getEventMetadata()
                && notification.getEvent().getEventMetadata().isPreview();
    }

    /**
     * Checks if content is defined in the persistent or transient notification content field.
     * The content is defined if the content is not null and the message field is set in the commodity field container.
     *
     * @param content The content
     * @return true if Content is defined, otherwise false
     */
    private static boolean isContentDefined(NotificationCommodity content) {
        // Content counts as defined only when it exists and has a "message" field.
        return null != content && content.fieldExists("message");
    }

    protected void processRetriableError(LiveNotification live, NotificationEvent event) {

        ProtocolServiceProvider provider = live.getDeliveryProvider();

        long retryInterval = 0;

        // If the deliver attempts exceed the max value send a failure event to
        // the parent.
        if (live.getRetryAttempts() < provider.getRetryTimes()) {

            live.setRetryAttempts(live.getRetryAttempts() + 1);
            live.setState(LiveNotificationState.RETRY);

            // get the retry interval and change it to milliseconds
            retryInterval = TimeUnit.MILLISECONDS.convert(provider.getRetryInterval(), TimeUnit.SECONDS);

            // "Not Available" is recorded in the retry audit when the event names no delivery
            // node.
            String nodeName = "Not Available";
            if (event.variableExists("deliveryNode")) {
                nodeName = event.getStringValue("deliveryNode");
            }
            List<String> messageList = new ArrayList<>();
            messageList.add(nodeName);

            // Create an audit event to show this is being retried.
            NotificationAuditEvent auditEvent = NotificationAuditEvent.createEvent(live,
                    AlarmPointAuditEventType.LIVE_NOTIFICATION_RETRY, messageList);

            // Check for a timestamp variable and add it to the auditEvent.
            if (event.variableExists("timestamp")) {
                String timestamp = event.getStringValue("timestamp");

                if (null != timestamp) {
                    auditEvent.setTimestamp(new Date(Long.parseLong(timestamp)));
                }
            }

            // add it to the Audit_Event table.
            event.getContext().getAuditService().saveOrUpdateAuditEvent(auditEvent);

            // Send a resume command to this notification.
            sendEvent(live, event, live, NotificationEventStatus.RESUME, retryInterval);

        } else {

            // If the number of attempts exceeds the max number of retries, fail to
            // send this notification and send a message back to the providing notification
            // class.
            logWarn(LogMessages.EXCEED_MAX_RETRIES);

            // Create an audit event to show that this has been changed to failure.
            NotificationAuditEvent auditEvent = NotificationAuditEvent
                    .createEvent(live, AlarmPointAuditEventType.LIVE_NOTIFICATION_EXCEEDED_MAX_RETRIES);

            // Check for a timestamp variable and add it to the auditEvent.
            if (event.variableExists("timestamp")) {
                String timestamp = event.getStringValue("timestamp");

                if (null != timestamp) {
                    auditEvent.setTimestamp(new Date(Long.parseLong(timestamp)));
                }
            }

            // add it to the Audit_Event table.
            event.getContext().getAuditService().saveOrUpdateAuditEvent(auditEvent);

            live.setState(LiveNotificationState.FAILURE);
            live.setDeliveryStatus(DeliveryStatus.FAILED);

            if (event.getScriptObject().variableExists("error_msg")) {
                live.setErrorMessage(event.getStringValue("error_msg"));
            } else {
                live.setErrorMessage("Unknown");
            }

            // The parent is told of the failure synchronously, after the state, status and error
            // message are set.
            sendEvent(live, event, live.getParent(), NotificationEventStatus.DELIVERY_FAILURE, 0L);
        }
    }

    /**
     * Processes retriable error attempts when notifications is presented via voice mail.
     *
     * @param live
     * @param event
     */
    protected void processVoicemailRetriableError(LiveNotification live,
                                                  NotificationEvent event) {
        // The voicemail retry limit is checked by NotificationEventUtil, not by the provider retry
        // count used above.
        if (!NotificationEventUtil.exceededVoicemailRetries(live)) {

            live.setVoicemailRetryAttempts(live.getVoicemailRetryAttempts() + 1);
            live.setState(LiveNotificationState.RETRY);

            Event realEvent = live.getEvent();

            // Generate retry interval (default 60 seconds) and convert it to milliseconds
            Integer voicemailRetryInterval = NumberUtil.getIntegerValue(realEvent.getEventMetadata().getVoicemailRetryInterval(), 60);
            long retryInterval = TimeUnit.MILLISECONDS.convert(voicemailRetryInterval, TimeUnit.SECONDS);

            List<String> messageList = new ArrayList<>();
            messageList.add(Integer.toString(live.getVoicemailRetryAttempts()));

            // The maximum retries value is used only for the audit message; the limit itself is
            // enforced above.
            Integer maxRetries = NumberUtil.getIntegerValue(realEvent.getEventMetadata().getVoicemailNumRetries(), 0);
            messageList.add(Integer.toString(maxRetries));
            messageList.add(Integer.toString(voicemailRetryInterval));

            // Create an audit event to show that a voicemail retry is being attempted.
            NotificationAuditEvent auditEvent =
                    NotificationAuditEvent.createEvent(live, AlarmPointAuditEventType.LIVE_NOTIFICATION_VOICEMAIL_RETRY, messageList);

            // Check for a timestamp variable and add it to the auditEvent.
            if (event.variableExists("timestamp")) {
                String timestamp = event.getStringValue("timestamp");

                if (null != timestamp) {
                    auditEvent.setTimestamp(new Date(Long.parseLong(timestamp)));
                }
            }

            // add it to the Audit_Event table.
            event.getContext().getAuditService().saveOrUpdateAuditEvent(auditEvent);

            // Send a resume command to this notification.
            sendEvent(live, event, live, NotificationEventStatus.RESUME, retryInterval);
        } else {
            // If the number of attempts exceeds the max number of retries, fail to
            // send this notification and send a message back to the providing notification
            // class.
            logWarn(LogMessages.EXCEED_MAX_RETRIES);

            // Create an audit event to show that this has been changed to failure.
            NotificationAuditEvent auditEvent =
                    NotificationAuditEvent.createEvent(live, AlarmPointAuditEventType.LIVE_NOTIFICATION_EXCEEDED_MAX_RETRIES);

            // Check for a timestamp variable and add it to the auditEvent.
            if (event.variableExists("timestamp")) {
                String timestamp = event.getStringValue("timestamp");

                if (null != timestamp) {
                    auditEvent.setTimestamp(new Date(Long.parseLong(timestamp)));
                }
            }

            // add it to the Audit_Event table.
            event.getContext().getAuditService().saveOrUpdateAuditEvent(auditEvent);

            live.setState(LiveNotificationState.FAILURE);
            live.setDeliveryStatus(DeliveryStatus.FAILED);

            if (event.getScriptObject().variableExists("error_msg")) {
                live.setErrorMessage(event.getStringValue("error_msg"));
            } else {
                live.setErrorMessage("Unknown");
            }

            sendEvent(live, event, live.getParent(), NotificationEventStatus.DELIVERY_FAILURE, 0L);
        }
    }

    /**
     * Processes the received response event. This event occurs when a response to a notification
     * has been received.
     *
     * @param live The notification used to process the event
     * @param event The response event received for the notification
     */
    public void processReceivedResponse(LiveNotification live, NotificationEvent event) {
        // Update the notification to received a response state
        live.setState(LiveNotificationState.RECEIVED_RESPONSE);
        // Send the response to the notification's parent
        sendResponse(live, event);
    }

    /**
     * Processes the delinked event: removes queued events for the notification, marks it delinked
     * and cancelled, and audits the change.
     *
     * @param live
     * @param event
     */
    public void processDelinked(LiveNotification live, NotificationEvent event) {
        // Delete all notification events in queue for this notification.
        event.getContext().getNotificationService().deleteAllNotificationEvents(live.getId());

        // Update the notification to delinked state
        live.setState(LiveNotificationState.DELINKED);
        // Update the notification's delivery status to cancelled
        live.setDeliveryStatus(DeliveryStatus.CANCELLED);

        // Create a delinked audit event
        NotificationAuditEvent auditEvent =
                NotificationAuditEvent.createEvent(live, null, live.getDeviceId(), AlarmPointAuditEventType.LIVE_NOTIFICATION_DELINKED, false);

        // log audit event
        event.getContext().getAuditService().saveOrUpdateAuditEvent(auditEvent);
    }

    /**
     * Processes the delivered event.
     *
     * @param live
     * @param event
     */
    public void processDelivered(LiveNotification live, NotificationEvent event) {
        // Update the notification to delivered state
        live.setState(LiveNotificationState.DELIVERED);
        // Update the notification's delivery status to the delivered status
        live.setDeliveryStatus(DeliveryStatus.DELIVERED);
    }

    /**
     * Processes an unsupported event for the state. This by default logs this event. This method
     * should be overridden by inheriting classes if the event should be processed.
     *
     * @param live
     *            The live notification status.
     * @param event
     *            The event received by the state.
     */
    public void processDefault(LiveNotification live, NotificationEvent event) {

        // States that do not handle an event log it with the state and event status, and leave the
        // notification unchanged.
        logWarn(LogMessages.UNABLE_TO_PROCESS, this, event.getStatus());
    }

    /**
     * Processes the dispatched event. This is the default behavior for all states except QUEUED.
     *
     * @param live The live notification to which this event is directed
     * @param event The event containing information about the notification
     */
    public void processDispatched(LiveNotification live, NotificationEvent event) {
        logWarn(LogMessages.UNABLE_TO_PROCESS, this, event.getStatus());
    }

    /**
     * Processes the publish event. This is the default behavior for all states except CREATED and DUPLICATE.
     *
     * @param live The live notification to which this event is directed.
     * @param event The event containing information about the notification
     */
    public void processPublish(LiveNotification live, NotificationEvent event) {
        // Only CREATED and DUPLICATE act on publish.
        processDefault(live, event);
    }

    /**
     * Processes a connection failure event. This is the default behavior for all states except PROCESSING, QUEUED,
     * PROXY_QUEUED and DELIVERED. The DELIVERED state ignores this event; the others retry the delivery.
     *
     * @param live The live notification to which this event is directed
     * @param event The event containing information about the notification.
     */
    public void processConnectionFailure(LiveNotification live, NotificationEvent event) {
        processDefault(live, event);
    }

    /**
     * Processes a device attempt failure event. This is the default behavior for all states except PROCESSING,
     * QUEUED, PROXY_QUEUED and DELIVERED. The DELIVERED state ignores this event; the others retry the delivery.
     *
     * @param live The live notification object to which this event is directed
     * @param event The event containing information about the notification
     */
    public void processDeviceAttemptFailure(LiveNotification live, NotificationEvent event) {
        processDefault(live, event);
    }

    /**
     * Processes a delivery failure event. This is the default behavior for all states except PROCESSING, QUEUED,
     * PROXY_QUEUED and DELIVERED_PROVIDER, which fail the notification.
     *
     * @param live
     *            The live notification to which this event is directed
     * @param event
     *            The event containing information about the notification
     */
    public void processDeliveryFailure(LiveNotification live, NotificationEvent event) {

        processDefault(live, event);
    }

    /**
     * Processes the provider delivered event. This is the default behavior for all states except PROCESSING, QUEUED,
     * PROXY_QUEUED, DELIVERED_PROVIDER and DELINKED. The DELINKED state keeps its state, and DELIVERED_PROVIDER only
     * audits the event.
     *
     * @param live The live notification to which this event is directed.
     * @param event The event containing information about the notification
     */
    public void processProviderDelivered(LiveNotification live, NotificationEvent event) {
        // By default a provider delivered event moves any state to DELIVERED_PROVIDER before the
        // shared handling runs.
        logDebug(LogMessages.SKIPPING_PROCESSING, live.getId());
        live.setState(DELIVERED_PROVIDER);
        processProviderDeliveredEvent(live, event);
    }

    /**
     * Processes the Provider queued event: This is the default behavior for all states except PROCESSING
     *
     * @param live The live notification to which this event is directed
     * @param event The event containing information about the notification
     */
    public void processProviderQueued(LiveNotification live, NotificationEvent event) {
        processDefault(live, event);
    }

    /**
     * Processes the device delivered event for all states.
     *
     * @param live The live notification to which this event is directed
     * @param event The event containing information about the notification
     */
    public void processDeviceDelivered(LiveNotification live, NotificationEvent event) {
        internalProcessDeviceDelivered(live, event);
    }

    /**
     * Processes the resume event: This is the default behavior for all states except SUSPENDED, RETRY, PROCESSING,
     * QUEUED, QUEUED_SUSPENDED and PROXY_QUEUED.
     *
     * @param live
     *            The live notification to which this event is directed
     * @param event
     *            The event containing information about the notification
     */
    public void processResume(LiveNotification live, NotificationEvent event) {

        processDefault(live, event);
    }

    /**
     * Processes the suspend event: This is the default behavior for all states except PROCESSING, QUEUED,
     * QUEUED_SUSPENDED and PROXY_QUEUED.
     *
     * @param live
     *            The live notification to which this event is directed
     * @param event
     *            The event containing information about the notification
     */
    public void processSuspend(LiveNotification live, NotificationEvent event) {

        processDefault(live, event);
    }

    /**
     * Processes the device read event. This is the default behavior for all states except PROCESSING, QUEUED,
     * PROXY_QUEUED, DELIVERED_PROVIDER and DELIVERED_DEVICE, which change to the VIEWED_DEVICE state.
     *
     * @param live The live notification to which this event is directed
     * @param event The event containing information about the notification
     */
    public void processDeviceRead(LiveNotification live, NotificationEvent event) {

        processDefault(live, event);
    }

    /**
     * Processes the query provider event. This is the behavior for all states.
     *
     * @param live The live notification to which this event is directed.
     * @param event The event containing information about the notification
     */
    public void processQueryProvider(LiveNotification live, NotificationEvent event) {
        processDefault(live, event);
    }

    /**
     * Processes a query failure. This event occurs when an explicit query of a provider was unsuccessful. The
     * PROCESSING and DELIVERED_PROVIDER states implement a custom behavior for query failures.
     *
     * @param live The live notification to which this event is directed.
     * @param event The event containing information about the notification.
     */
    public void processQueryFailure(LiveNotification live, NotificationEvent event) {
        processDefault(live, event);
    }

    /**
     * Processes a provider timeout. This is the default behavior for all states except PROCESSING, QUEUED and
     * PROXY_QUEUED. PROCESSING and QUEUED fail the notification; PROXY_QUEUED ignores the timeout.
     *
     * @param live The live notification to which this event is directed.
     * @param event The event containing information about the notification
     */
    public void processProviderTimeout(LiveNotification live, NotificationEvent event) {
        processDefault(live, event);
    }

    /**
     * Processes a timed-out event: This is the default behavior for all states except CREATED, QUEUED and
     * PROXY_QUEUED.
     *
     * @param live The live notification to which this event is directed
     * @param event The event containing information about the notification
     */
    public void processTimedOut(LiveNotification live, NotificationEvent event) {
        processDefault(live, event);
    }

    /**
     * Processes the proxy queued event: This is the default behavior for all states except PROCESSING, QUEUED and
     * PROXY_QUEUED
     *
     * @param live The live notification to which this event is directed
     * @param event The event containing information about the notification
     */
    public void processProxyQueued(LiveNotification live, NotificationEvent event) {
        processDefault(live, event);
    }

    /**
     * process the CNS provider delivered event. This is the default behavior for all states except QUEUED
     *
     * @param live The live notification to which this event is directed
     * @param event The event containing information about the notification
     */
    public void processCnsProviderDelivered(LiveNotification live, NotificationEvent event) {
        processDefault(live, event);
    }

    protected void addClaimCheck(LiveNotification live, NotificationEvent event) {
        // Copies the "queryclaim" variable, when present, into the notification content under the
        // variable's own name.
        if (event.getScriptObject().variableExists("queryclaim")) {
            Variable var = event.getScriptObject().getVariable("queryclaim");
            live.putContentField(var.getName(), var);
        }
    }

    protected void internalProcessDeviceDelivered(LiveNotification live, NotificationEvent event) {
        // Update the state to show that the provider confirmed delivery of the
        // notification to the device
        live.setState(LiveNotificationState.DELIVERED_DEVICE);

        live.setLastQueryDate(new Date());

        // State and last query date are refreshed on every device-delivered event, but the parent
        // event and audit happen only on the first change to DEVICE_DELIVERED.
        if (live.getDeliveryStatus() != DeliveryStatus.DEVICE_DELIVERED) {
            live.setDeliveryStatus(DeliveryStatus.DEVICE_DELIVERED);

            // Propagate the device delivery info up
            sendEvent(live, event, live.getParent(), NotificationEventStatus.DEVICE_DELIVERED, 0L);

            // Audit device delivered
            Device device = ((DeviceNotification) live.getParent()).getDevice();

            Long personId = (device != null && device.getOwnerId() > 0) ? device.getOwnerId() : null;
            Long deviceId = (device != null && device.getId() > 0) ? device.getId() : null;

            NotificationAuditEvent auditEvent = NotificationAuditEvent.createEvent(live, personId, deviceId,
                AlarmPointAuditEventType.LIVE_NOTIFICATION_DEVICE_DELIVERED, live.isInitiationOrConclusion());
            // for internationalization
            String tokenMessage = LogMessages.DEVICE_NOT_AVAILABLE.getLogMessage();
            // Without a device, the token message keeps the generic "device not available" text.
            if (null != device) {
                tokenMessage = new PersonRelatedMessage(device.getOwnerId()).getTokenMessage();
            }

            auditEvent.setTokenMessage(tokenMessage);

            // Check for a timestamp variable and add it to the auditEvent.
            if (event.variableExists("timestamp")) {
                String timestamp = event.getStringValue("timestamp");

                if (null != timestamp) {
                    auditEvent.setTimestamp(new Date(Long.parseLong(timestamp)));
                }
            }

            // Log deviceDelivered event
            event.getContext().getAuditService().saveOrUpdateAuditEvent(auditEvent);
        }
    }

    protected void internalProcessDeviceRead(LiveNotification live, NotificationEvent event) {
        // Update the state to show that the provider reported a device read
        live.setState(LiveNotificationState.VIEWED_DEVICE);

        live.setLastQueryDate(new Date());

        // As with device delivered, repeats of a device read refresh the state and date but do not
        // propagate or audit again.
        if (live.getDeliveryStatus() != DeliveryStatus.DEVICE_READ) {
            live.setDeliveryStatus(DeliveryStatus.DEVICE_READ);

            NotificationAuditEvent auditEvent =
                    NotificationAuditEvent.createEvent(live,
                            AlarmPointAuditEventType.LIVE_NOTIFICATION_DEVICE_READ);

            // Propagate the device read info up
            sendEvent(live, event, live.getParent(), NotificationEventStatus.DEVICE_READ, 0L);

            // Check for a timestamp variable and add it to the auditEvent.
            if (event.variableExists("timestamp")) {
                String timestamp = event.getStringValue("timestamp");

                if (null != timestamp) {
                    auditEvent.setTimestamp(new Date(Long.parseLong(timestamp)));
                }
            }

            // Log device read event
            event.getContext().getAuditService().saveOrUpdateAuditEvent(auditEvent);
        }
    }

    /**
     * Generates a failure state for the given notification
     */
    protected void internalProcessDeliveryFailure(LiveNotification live,
            NotificationEvent event) {
        live.setState(LiveNotificationState.FAILURE);
        live.setDeliveryStatus(DeliveryStatus.FAILED);

        // Voice IVR notifications that did not pass the authentication criteria are audited
        // as device attempt failures instead of delivery failures
        NotificationAuditEvent auditEvent;

        // Voice IVR notifications that fail the authentication check are audited as device attempt
        // failures, and their parent device notification is put back into PROCESSING.
        if (!isValidVoiceIVRNotification(live.getDeviceType(), event, live)) {
            auditEvent = NotificationAuditEvent.createEvent(live, AlarmPointAuditEventType.LIVE_NOTIFICATION_DEVICE_ATTEMPT_FAILURE);
            auditEvent.setAuditMessage(AlarmPointAuditEventType.VOICE_IVR_DELIVERY_FAILURE.toString());

            // Set the device notification state to processing
            ((DeviceNotification) live.getParent()).setState(DeviceNotificationState.PROCESSING);
        } else {
            auditEvent = NotificationAuditEvent.createEvent(live, AlarmPointAuditEventType.LIVE_NOTIFICATION_DELIVERY_FAILURE);
        }

        // Check for a timestamp variable and add it to the auditEvent.
        if (event.variableExists("timestamp")) {
            String timestamp = event.getStringValue("timestamp");
            if (null != timestamp) {
                auditEvent.setTimestamp(new Date(Long.parseLong(timestamp)));
            }
        }

        // Log Delivery Failure for event
        event.getContext().getAuditService().saveOrUpdateAuditEvent(auditEvent);

        // Propagate the delivery failure error up
        sendEvent(live, event, live.getParent(), NotificationEventStatus.DELIVERY_FAILURE, 0L);
    }

    /**
     * Sends an event to the parent saying a response has been received
     *
     * @param live The live notification for which a response is to be generated
     * @param event The event used to provide the response
     */
    protected void sendResponse(LiveNotification live, NotificationEvent event) {
        String response = event.getStringValue(NotificationVariable.REPLY.toString());
        String responseForAudit = event.getContext().getPresentationService().getTextResponseForAuditByNotificationId(
                live, response);

        // Don't create audit events for a response received by a notification that is already delinked
        if (DELINKED != live.getState()) {
            DeviceNotification deviceNotification = (DeviceNotification) live.getParent();
            assert (null != deviceNotification);

            Device device = deviceNotification.getDevice();
            assert (null != device);

            // An owner or device id of zero or less is treated as unknown and audited as null.
            Long personId = (device.getOwnerId() > 0) ? device.getOwnerId() : null;
            Long deviceId = (device.getId() > 0) ? device.getId() : null;

            Person person = null;
            String auditMessage = response;
            String textResponse = response;
            String annotation = null;
            // The audit text differs from the raw reply only when the presentation service
            // recognised a choice inside it, so only then is the remainder split off as an
            // annotation.
            if (!responseForAudit.equalsIgnoreCase(response)) {
                if (null != live.getEvent().getPresentationId()) {
                    ResponseChoice responseChoice =
                            event.getContext().getPresentationService().getResponseChoiceByTextResponse(
                                    live.getEvent(), response);
                    person = event.getContext().getPersonService().getPerson(personId);
                    String preferredLang = (null == person) ? null : person.getPreferredLanguageCode();
                    String siteLang = (null == person) ? null : person.getSiteLanguageCode();

                    textResponse = event.getContext().getPresentationService().findMatchingResponseFromTextReply(
                            responseChoice, response, preferredLang, siteLang);

                    // The trailing space means the reply must hold the matched choice followed by
                    // more text. For example, reply "Yes running late" with textResponse "yes"
                    // gives annotation "running late" and audit message
                    // "RESPONSE_MAPPING_AUDIT_DATA:yes<,,>running late". A reply equal to the
                    // choice alone leaves annotation null.
                    if (response.toLowerCase().startsWith(textResponse.toLowerCase() + ' ')) {
                        annotation = response.substring(textResponse.length()).trim();
                        auditMessage = String.format("RESPONSE_MAPPING_AUDIT_DATA:%s<,,>%s",
                                textResponse,
                                annotation);
                    }
                } else {
                    // With no presentation, the text after the audit form of the reply becomes the
                    // annotation. For example, "ack on my way" with audit text "ack" yields "on my
                    // way".
                    annotation = response.substring(responseForAudit.length()).trim();
                    auditMessage = String.format("RESPONSE_MAPPING_AUDIT_DATA:%s<,,>%s",
                            responseForAudit,
                            annotation);
                }
            }

            NotificationAuditEvent auditEvent = NotificationAuditEvent.createEvent(live, personId, deviceId, responseForAudit,
                    auditMessage, AlarmPointAuditEventType.LIVE_NOTIFICATION_REPLY_RECEIVED, live.isInitiationOrConclusion());

            RecipientNotification ancestor = deviceNotification.getAncestorRecipientNotification();

            auditEvent.setTokenMessage(new ResponseMessage(personId, deviceId,
                responseForAudit, ancestor.getId(), ancestor.getRecipientId())
                .getTokenMessage());

            // Check for a timestamp variable and add it to the auditEvent.
            if (event.variableExists("timestamp")) {
                String timestamp = event.getStringValue("timestamp");

                if (null != timestamp) {
                    auditEvent.setTimestamp(new Date(Long.parseLong(timestamp)));
                }
            }

            // log audit event
            event.getContext().getAuditService().saveOrUpdateAuditEvent(auditEvent);

            // The annotation is saved under the reply's audit event id, so that audit must be
            // saved first.
            if (!StringUtility.isEmptyString(annotation)) {
                Organization org = device.getOrganization();
                saveEventAnnotation(personId, auditEvent.getEventId(), textResponse, annotation, event, org.getId());

                if (null == person && null != personId) {
                    person = event.getContext().getPersonService().getPerson(personId);
                }

                AnnotationAuditEvent annotationAuditEvent = AnnotationAuditEvent.createAudit(live.getEvent());
                annotationAuditEvent.setEventId(auditEvent.getEventId());
                annotationAuditEvent.setAuditMessage(Arrays.asList(person.getTargetName(), annotation));
                annotationAuditEvent.setPersonId(personId);
                event.getContext().getAuditService().saveOrUpdateAuditEvent(annotationAuditEvent);
            }
        }

        // Forwarded to the parent synchronously (delay 0) before this notification's own delivery
        // status becomes RESPONDED.
        sendEvent(live, event, live.getParent(), NotificationEventStatus.RECEIVED_RESPONSE, 0L);
        live.setDeliveryStatus(DeliveryStatus.RESPONDED);
        live.setReplyReceived(true);
    }

    private void saveEventAnnotation(final long personId, final long eventId, final String textResponse, final String annotation,
                                       final NotificationEvent event, final long orgId) {
        EventAnnotation eventAnnotation = new EventAnnotation();
        eventAnnotation.setPersonId(personId);
        eventAnnotation.setEventId(eventId);
        eventAnnotation.setResponse(new Response(textResponse));
        eventAnnotation.setTextAnnotation(annotation);
        eventAnnotation.setCreationDate(new Date());
        eventAnnotation.setOrgId(orgId);
        event.getContext().getEventAnnotationService().save(eventAnnotation);
    }

    /**
     * Sends an event to the target notification. This event
     * will contain information specific to the notification state.
     *
     * @param liveNotification
     *            The live notification
     * @param liveEvent
     *            The originating event causing this call
     * @param targetNotification
     *            The notification to which this event will be sent
     * @param status
     *            The status of the event being sent
     * @param delay
     *            The length of the delay of the event in milliseconds
     */
    protected void sendEvent(LiveNotification liveNotification,
            NotificationEvent liveEvent, Notification targetNotification,
            NotificationEventStatus status, long delay) {

        NotificationEvent targetEvent = new NotificationEventImpl();
        targetEvent.setOriginNotificationID(liveNotification.getId());
        targetEvent.setTargetNotification(targetNotification);
        targetEvent.setContext(liveEvent.getContext());
        targetEvent.setStatus(status);
        // The target date is the current time plus the delay. For example, a delay of 30000 ms
        // schedules the event 30 seconds from now.
        targetEvent.setTargetDate(new Date(System.currentTimeMillis() + delay));
        targetEvent.setCompanyName(liveEvent.getCompanyName());
        targetEvent.setScriptObject(liveEvent.getScriptObject());

        // Values already present in the originating script object win. The notification's own
        // values are filled in only when a variable is missing.
        if (!targetEvent.variableExists(NotificationVariable.MESSAGE.toString())) {

            // Make sure the Message content is passed along
            targetEvent.setStringValue(NotificationVariable.MESSAGE.toString(), liveNotification
                    .getContentBody());
        }

        // Make sure the notifications ID is always passed up the chain.
        if (!targetEvent.variableExists(NotificationVariable.LIVE_NOTIFICATION_ID.toString())) {

            // Make sure the notificationId content is passed along
            targetEvent.setStringValue(NotificationVariable.LIVE_NOTIFICATION_ID.toString(),
                    String.valueOf(liveNotification.getId()));

        }

        // Save the failureType for audit usage
        if (!targetEvent.variableExists(NotificationVariable.FAILURE_TYPE.toString())) {

            // Make sure the failureType content is passed along
            targetEvent.setStringValue(NotificationVariable.FAILURE_TYPE.toString(),
                    String.valueOf(liveNotification.getFailureType()));

        }

        // A positive delay queues the event through the context. A zero or negative delay makes
        // the target process it immediately on this thread, before sendEvent returns.
        if (delay > 0) {
            liveEvent.getContext().offer(targetEvent);
        } else {
            targetNotification.process(targetEvent);
        }
    }

    /**
     * Takes the name of a state that uses underscore and converts it to mix mode.
     *
     * @return The formatted name.
     */
    public String getFormattedName() {
        // The first character is left unchanged and the rest is lower-cased, with each underscore
        // turned into a space and the next letter capitalised. For example, "DELIVERED_PROVIDER"
        // becomes "Delivered Provider".
        StringBuilder buffer = new StringBuilder(getName());
        boolean capitalizeNext = false;

        for (int i = 1; i < buffer.length(); i++) {
            char c = buffer.charAt(i);

            if (c == '_') {
                buffer.setCharAt(i, ' ');
                capitalizeNext = true;

            } else if (capitalizeNext) {
                buffer.setCharAt(i, Character.toUpperCase(c));
                capitalizeNext = false;

            } else {
                buffer.setCharAt(i, Character.toLowerCase(c));
            }
        }

        return buffer.toString();
    }

    /**
     * Shared handling of the provider delivered event.
     *
     * @param live
     *            The live notification to which this event is directed.
     * @param event
     *            The event containing information about the notification
     */
    protected void processProviderDeliveredEvent(LiveNotification live, NotificationEvent event) {
        logProviderDelivered2AuditEvent(live, event);

        ProtocolServiceProvider provider = live.getDeliveryProvider();

        // For queryable providers, the claim check is stored on the notification before the status
        // query is scheduled.
        if (provider instanceof QueryableProvider) {
            addClaimCheck(live, event);
            event.getContext().getNotificationService().scheduleQuery(live);
        }

        // The isDelivered flag ensures PROVIDER_DELIVERED reaches the parent only once, however
        // many provider-delivered events arrive.
        if (!live.isDelivered()) {
            live.setDelivered(true);
            sendEvent(live,
                event,
                live.getParent(),
                NotificationEventStatus.PROVIDER_DELIVERED,
                0L);
        }
    }

    /**
     * Logic that handles all of the setup for {@link LiveNotification} start. Notifications of suspended events are
     * queued as suspended, invalid Voice IVR notifications are failed, and all others are dispatched.
     *
     * @param live
     * @param event
     */
    protected void prepareForDelivery(LiveNotification live, NotificationEvent event) {
        // Notifications of suspended events are queued without being dispatched.
        if (live.getEvent().getStatus() == EventStatus.SUSPENDED) {
            auditNotificationCreated(live, event);
            live.setState(LiveNotificationState.QUEUED_SUSPENDED);
        } else if (!isValidVoiceIVRNotification(live.getDeviceType(), event, live)) {
            // if this is a voice ivr notif sent to a pin protected user and pin authentication fails
            // then the pin criteria are not met, so mark the notification processing and
            // process it as a delivery failure
            live.setState(PROCESSING);

            // set the status so the notif does not get processed down the creation path
            event.setStatus(NotificationEventStatus.DELIVERY_FAILURE);
            // The state and status must both be changed before this call, or the event would be
            // handled as a publish again.
            live.process(event);
        } else {
            live.setState(LiveNotificationState.QUEUED);
            // XCLOUD providers get CNS content; every other protocol gets the standard transient
            // content.
            live.setTransientContent(live.getDeliveryProvider().getProtocolCategory() == MessageProtocol.XCLOUD
                    ? LiveNotificationContentGenerator.generateCNSContent(live, event.getContext()).getData()
                    : LiveNotificationContentGenerator.generateTransientContent(live, event.getContext()).getData());

            // After dispatch the notification stays QUEUED until a DISPATCHED event moves it to
            // PROCESSING.
            DispatchNotificationMessage msg = new DispatchNotificationMessage(new SendNotificationMessage(live, event.getContext()));
            event.getContext().post(msg);

            CapacityMetric.logMetric(LogMessages.NOTIFICATION_CREATED,
                    StructuredArgument.v(MetaKeys.NOTIFICATION_ID.getKey(), live.getId()),
                    StructuredArgument.v(MetaKeys.EVENT_ID.getKey(), live.getEventId()),
                    StructuredArgument.v(MetaKeys.EVENT_PRIORITY.getKey(), live.getPriority()),
                    StructuredArgument.v(MetaKeys.DEVICE_TYPE.getKey(), live.getDeviceType()));
            auditNotificationCreated(live, event);
        }

        // Only the suspended-event branch leaves the state at QUEUED_SUSPENDED, so that branch
        // gets a creation audit followed by a queued-suspended audit, in that order.
        if (live.getState() == LiveNotificationState.QUEUED_SUSPENDED) {
            event.getContext().getAuditService()
                    .saveOrUpdateAuditEvent(NotificationAuditEvent.createEvent(live, AlarmPointAuditEventType.LIVE_NOTIFICATION_QUEUED_SUSPENDED));
        }
    }

    /**
     * Checks whether a Voice IVR notification can be delivered. It is not valid when the event requires
     * authentication and no notification for the device remains after removing the authenticated ones. Other
     * device types are always valid.
     *
     * @param deviceType   The type of device used to process the notification
     * @param event        The event containing information about the notification
     * @param notification The notification source
     * @return true if the notification is passed validation, otherwise false
     */
    private boolean isValidVoiceIVRNotification(DeviceType deviceType, NotificationEvent event,
                                                LiveNotification notification) {
        // Only VOICE_IVR devices are checked; every other device type passes.
        if (DeviceType.VOICE_IVR == deviceType) {
            long personId = ((DeviceNotification) notification.getParent()).getDevice().getOwnerId();
            boolean requirePassword = Boolean.parseBoolean(notification.getEvent().getEventMetadata()
                    .getRequireAuthentication());
            List<Long> authNtfns = new ArrayList<>();
            List<Long> allNotificationIds = new ArrayList<>();
            NotificationEventUtil.resolveNotificationsAuthStatus(event.getContext().getNotificationService(),
                    event.getContext().getCompanyConstantService(),
                    notification.getOrgId(),
                    personId,
                    ((DeviceNotification) notification.getParent()).getDevice().getId(), true,
                    isPreview(notification),
                    authNtfns, allNotificationIds, 0, null);
            // What remains are the device's notifications that are not yet authenticated. For
            // example, all [5, 7] with authenticated [5, 7] leaves an empty list, which fails
            // validation when authentication is required.
            allNotificationIds.removeAll(authNtfns);
            if (requirePassword && allNotificationIds.isEmpty()) {
                return false;
            }
        }
        return true;
    }

    /**
     * log the CNS provider delivered audit event.
     *
     * @param live          The live notification to which this event is directed.
     * @param event         The event containing information about the notification
     * @return true if the audit event was created
     */
    protected boolean logCnsProviderDelivered2AuditEvent(LiveNotification live, NotificationEvent event) {
        MessageProtocol protocolCategory = live.getDeliveryProvider().getProtocolCategory();
        // Only XCLOUD providers produce a CNS audit; the return value tells the caller whether one
        // was written.
        if (protocolCategory != MessageProtocol.XCLOUD) {
            return false;
        }

        String capiEventId = event.getCustomField("capi_event_id");
        String nodeName = StringUtils.EMPTY;
        if (event.variableExists("deliveryNode")) {
            nodeName = event.getStringValue("deliveryNode");
        }

        // Without a "capi_event_id" the message is "CNS " plus the event's message field;
        // otherwise it reads like "node1 (ID: 42)".
        String msg = StringUtils.isEmpty(capiEventId)
                ? (CNS_NAME + ' ' + event.getCustomField("message"))
                : (nodeName + " (ID: " + capiEventId + ')');

        Device device = ((DeviceNotification) live.getParent()).getDevice();
        Long personId = (device != null && device.getOwnerId() > 0) ? device.getOwnerId() : null;
        Long deviceId = (device != null && device.getId() > 0) ? device.getId() : null;

        NotificationAuditEvent auditEvent = NotificationAuditEvent.createEvent(live, personId, deviceId,
                AlarmPointAuditEventType.LIVE_NOTIFICATION_CNS_PROVIDER_DELIVERED, msg, live.isInitiationOrConclusion());

        // audit event
        event.getContext().getAuditService().saveOrUpdateAuditEvent(auditEvent);
        return true;
    }

    /**
     * log the provider delivered audit event.
     *
     * @param live          The live notification to which this event is directed.
     * @param event         The event containing information about the notification
     */
    protected void logProviderDelivered2AuditEvent(LiveNotification live, NotificationEvent event) {
        Integer serialNumber = event.getCustomFieldAsInteger("ser_num");
        // A value of 0 and an absent field are tracked separately: zero on an already DELIVERED
        // notification is logged as a duplicate, while both still count as eligible below.
        boolean isZeroSerialNumber = serialNumber != null && serialNumber.intValue() == 0;
        boolean isNullSerialNumber = serialNumber == null;

        if (isZeroSerialNumber && live.getDeliveryStatus() == DeliveryStatus.DELIVERED) {
            logDebug(LogMessages.DUPLICATED_LIVE_NOTIFICATION, live.getId());
        }

        // Only a missing or zero "ser_num" records a provider delivery; any other serial number
        // skips the status change, segment count and audit. For example, ser_num 2 audits nothing.
        // A status already at DELIVERED or DEVICE_DELIVERED is never moved back, so repeats are
        // not audited twice.
        if ((isNullSerialNumber || isZeroSerialNumber) && live.getDeliveryStatus() != DeliveryStatus.DELIVERED
                && live.getDeliveryStatus() != DeliveryStatus.DEVICE_DELIVERED) {
            // Update the notification's delivery status to delivered
            live.setDeliveryStatus(DeliveryStatus.DELIVERED);

            String nodeName = "Not Available";
            if (event.variableExists("deliveryNode")) {
                nodeName = event.getStringValue("deliveryNode");
            }

            // Defaults to 1 segment when the event does not report "delivered_segments" or reports
            // a non-integer such as "two".
            int deliveredSegments = 1;
            // Store the number of segments that were used for an sms message
            if (event.variableExists("delivered_segments")) {
                String val = event.getStringValue("delivered_segments");

                try {
                    deliveredSegments = Integer.parseInt(val);
                } catch (NumberFormatException e) {
                    // Assume 1 segment otherwise
                }
            }
            live.setDeliveredSegments(deliveredSegments);

            // Log Provider Delivered event
            Device device = ((DeviceNotification) live.getParent()).getDevice();
            Long personId = (device != null && device.getOwnerId() > 0) ? device.getOwnerId() : null;
            Long deviceId = (device != null && device.getId() > 0) ? device.getId() : null;

            NotificationAuditEvent auditEvent = NotificationAuditEvent.createEvent(live, personId, deviceId,
                AlarmPointAuditEventType.LIVE_NOTIFICATION_PROVIDER_DELIVERED, nodeName, live.isInitiationOrConclusion());
            // for internationalization
            String tokenMessage = LogMessages.DEVICE_NOT_AVAILABLE.getLogMessage();
            if (null != device) {
                tokenMessage = new ProviderDeliveredMessage(device.getOwnerId(), String.valueOf(device.getId()), nodeName)
                        .getTokenMessage();
            }
            auditEvent.setTokenMessage(tokenMessage);
            // Check for a timestamp variable and add it to the auditEvent.
            if (event.variableExists("timestamp")) {
                String timestamp = event.getStringValue("timestamp");

                if (null != timestamp) {
                    auditEvent.setTimestamp(new Date(Long.parseLong(timestamp)));
                }
            }
            // The device type is stored as the last action user; with no device it stays null.
            auditEvent.setLastActionUser(null == device ? null : device.getType().toString());
            event.getContext().getAuditService().saveOrUpdateAuditEvent(auditEvent);
        }
    }

    /**
     *
     * @return true if the state shows the notification was sent to the provider.
     */
    public boolean isSentToProvider() {
        // DELINKED counts as sent, since a notification is delinked only after it has been handed
        // to the provider.
        return this == DELIVERED_PROVIDER || this == DELINKED || this == DELIVERED || this == RECEIVED_RESPONSE
                || this == DELIVERED_DEVICE || this == VIEWED_DEVICE;
    }


    public boolean isSuspended() {
        // QUEUED_SUSPENDED is suspended too, even though it was never dispatched.
        return this == SUSPENDED || this == QUEUED_SUSPENDED;
    }


    public boolean isFailed() {
        return this == FAILURE;
    }

    private void auditNotificationCreated(LiveNotification live, NotificationEvent event) {
        // The creation audit carries the device id but no person id.
        NotificationAuditEvent creationAudit = NotificationAuditEvent.createEvent(live, null, live.getDeviceId(), null,
                live.getDeliveryProvider().getName(), AlarmPointAuditEventType.LIVE_NOTIFICATION_CREATED, false);
        ProtocolServiceProvider protocolProvider = live.getDeliveryProvider();
        if (protocolProvider != null) {
            creationAudit.setTokenMessage(new NotificationCreationMessage(protocolProvider.getProtocolCategory()
                    .toString(), protocolProvider.getName()).getTokenMessage());
        }
        event.getContext().getAuditService().saveOrUpdateAuditEvent(creationAudit);
    }

    private static class CREATED extends LiveNotificationState {
        private static final long serialVersionUID = 1L;


        /**
         * {@inheritDoc}
         */
        @Override public void processPublish(LiveNotification live, NotificationEvent event) {
            // Publishing a newly created notification starts delivery.
            prepareForDelivery(live, event);
        }

        /**
         * Finishes the notification setup.
         * {@inheritDoc}
         */
        @Override public void processTimedOut(LiveNotification live, NotificationEvent event) {
            // A timeout in CREATED also finishes setup, so a missed publish still gets delivered.
            prepareForDelivery(live, event);
        }

    }


    private static class SUSPENDED extends LiveNotificationState {

        private static final long serialVersionUID = 1L;

        /**
         * {@inheritDoc}
         */
        @Override public void processResume(LiveNotification live, NotificationEvent event) {
            // Resuming a suspended notification repeats the full delivery setup, including the
            // created audit.
            prepareForDelivery(live, event);
        }

    }


    private static class RETRY extends LiveNotificationState {

        private static final long serialVersionUID = 1L;

        /**
         * {@inheritDoc}
         */
        @Override public void processResume(LiveNotification live, NotificationEvent event) {
            // A retry resumes through the full delivery setup, which queues and dispatches again.
            prepareForDelivery(live, event);
        }
    }


    private static class PROCESSING extends LiveNotificationState {
        private static final long serialVersionUID = 1L;


        /**
         * {@inheritDoc}
         */
        @Override public void processProviderDelivered(LiveNotification live,
                NotificationEvent event) {
            // This runs in PROCESSING and in QUEUED, which inherits it, so the skip is logged only
            // when the notification is still QUEUED.
            if (this != PROCESSING) {
                logDebug(LogMessages.SKIPPING_PROCESSING, live.getId());
            }
            // Update the state to show that the provider confirmed delivery of the
            // notification to the provider.
            live.setState(DELIVERED_PROVIDER);

            processProviderDeliveredEvent(live, event);
        }


        /**
         * {@inheritDoc}
         */
        @Override public void processConnectionFailure(LiveNotification live,
                NotificationEvent event) {
            super.processRetriableError(live, event);
        }


        /**
         * {@inheritDoc}
         */
        @Override public void processDeliveryFailure(LiveNotification live,
                NotificationEvent event) {

            // Fails the notification, or, for a Voice IVR that fails authentication, audits a
            // device attempt failure.
            internalProcessDeliveryFailure(live, event);
        }


        /**
         * {@inheritDoc}
         */
        @Override public void processProviderQueued(LiveNotification live, NotificationEvent event) {

            // Update the state to show that the provider queued the notification.
            live.setState(LiveNotificationState.QUEUED_PROVIDER);

            // Update the last query date to the current date.
            live.setLastQueryDate(new Date());
        }


        /**
         * {@inheritDoc}
         */
        @Override public void processDeviceRead(LiveNotification live, NotificationEvent event) {
            internalProcessDeviceRead(live, event);
        }


        /**
         * {@inheritDoc}
         */
        @Override public void processDeviceAttemptFailure(LiveNotification live,
                NotificationEvent event) {
            super.processRetriableError(live, event);
        }


        /**
         * {@inheritDoc}
         */
        @Override public void processProviderTimeout(LiveNotification live, NotificationEvent event) {
            // Fail the notification because it was not confirmed to have been delivered before the timeout
            live.setState(LiveNotificationState.FAILURE);
            live.setDeliveryStatus(DeliveryStatus.FAILED);
            // A TIMED_OUT failure type is set before sendEvent, so it is copied into the event
            // sent to the parent.
            live.setFailureType(UserSessionStatus.TIMED_OUT);

            // The provider name is recorded as the audit message.
            NotificationAuditEvent auditEvent = NotificationAuditEvent.createEvent(live, AlarmPointAuditEventType.LIVE_NOTIFICATION_PROVIDER_TIMEOUT);
            auditEvent.setAuditMessage(live.getDeliveryProvider().getName());
            // The parent handles the failure before this timeout audit is saved.
            sendEvent(live, event, live.getParent(), NotificationEventStatus.DELIVERY_FAILURE, 0L);

            // Check for a timestamp variable and add it to the auditEvent.
            if (event.variableExists("timestamp")) {
                String timestamp = event.getStringValue("timestamp");

                if (null != timestamp) {
                    auditEvent.setTimestamp(new Date(Long.parseLong(timestamp)));
                }
            }
            event.getContext().getAuditService().saveOrUpdateAuditEvent(auditEvent);
        }


        /**
         * {@inheritDoc}
         */
        @Override public void processQueryFailure(LiveNotification live, NotificationEvent event) {
            // The notification reverts to the DELIVERED_PROVIDER state.
            live.setState(DELIVERED_PROVIDER);

            // The query failure is audited after the state has already changed.
            NotificationAuditEvent auditEvent = NotificationAuditEvent.createEvent(live, AlarmPointAuditEventType.LIVE_NOTIFICATION_QUERY_FAILURE);

            // Check for a timestamp variable and add it to the auditEvent.
            if (event.variableExists("timestamp")) {
                String timestamp = event.getStringValue("timestamp");

                if (null != timestamp) {
                    auditEvent.setTimestamp(new Date(Long.parseLong(timestamp)));
                }
            }
            event.getContext().getAuditService().saveOrUpdateAuditEvent(auditEvent);
        }


        /**
         * {@inheritDoc}
         */
        @Override public void processResume(LiveNotification live, NotificationEvent event) {
            // A resume while still processing counts as another attempt. The same event is then
            // processed again in the RETRY state, which restarts delivery.
            live.setRetryAttempts(live.getRetryAttempts() + 1);
            live.setState(LiveNotificationState.RETRY);

            // Re-send the notification to its respective provider.
            live.process(event);
        }


        /**
         * {@inheritDoc}
         */
        @Override public void processSuspend(LiveNotification live, NotificationEvent event) {
            // The suspend audit records the in-coverage date as epoch milliseconds.
            NotificationAuditEvent auditEvent = NotificationAuditEvent.createEvent(live, AlarmPointAuditEventType.LIVE_NOTIFICATION_SUSPENDED,
                    String.valueOf(event.getInCoverageDate().getTime()));

            // Check for a timestamp variable and add it to the auditEvent.
            if (event.variableExists("timestamp")) {
                String timestamp = event.getStringValue("timestamp");

                if (null != timestamp) {
                    auditEvent.setTimestamp(new Date(Long.parseLong(timestamp)));
                }
            }
            event.getContext().getAuditService().saveOrUpdateAuditEvent(auditEvent);

            live.setState(LiveNotificationState.SUSPENDED);
        }


        /**
         * {@inheritDoc}
         */
        @Override public void processProxyQueued(LiveNotification live, NotificationEvent event) {
            // The notification moves to PROXY_QUEUED, which keeps the PROCESSING failure handling
            // but ignores provider timeouts.
            live.setState(LiveNotificationState.PROXY_QUEUED);
        }

    }


    private static class FAILURE extends LiveNotificationState {

        private static final long serialVersionUID = 1L;

    }


    private static class DELIVERED_PROVIDER extends LiveNotificationState {

        private static final long serialVersionUID = 1L;

        /**
         * {@inheritDoc}
         */
        @Override public void processProviderDelivered(LiveNotification live,
                NotificationEvent event) {
            // Audit the provider delivery
            logProviderDelivered2AuditEvent(live, event);
            // The delivery is still audited, but the state stays DELIVERED_PROVIDER and the repeat
            // is logged as unprocessed.
            logWarn(LogMessages.UNABLE_TO_PROCESS, this, event.getStatus());
        }


        /**
         * {@inheritDoc}
         */
        @Override public void processDeliveryFailure(LiveNotification live,
                NotificationEvent event) {

            internalProcessDeliveryFailure(live, event);
        }


        /**
         * {@inheritDoc}
         */
        @Override public void processDeviceRead(LiveNotification live, NotificationEvent event) {

            internalProcessDeviceRead(live, event);
        }


        /**
         * {@inheritDoc}
         */
        @Override public void processQueryFailure(LiveNotification live, NotificationEvent event) {
            // Keep the notification at the DELIVERED_PROVIDER state.

            NotificationAuditEvent auditEvent = NotificationAuditEvent.createEvent(live, AlarmPointAuditEventType.LIVE_NOTIFICATION_QUERY_FAILURE);

            // Check for a timestamp variable and add it to the auditEvent.
            if (event.variableExists("timestamp")) {
                String timestamp = event.getStringValue("timestamp");

                if (null != timestamp) {
                    auditEvent.setTimestamp(new Date(Long.parseLong(timestamp)));
                }
            }
            event.getContext().getAuditService().saveOrUpdateAuditEvent(auditEvent);
        }

    }


    private static class QUEUED_PROVIDER extends LiveNotificationState {
        private static final long serialVersionUID = 1L;
    }


    private static class DELIVERED_DEVICE extends LiveNotificationState {

        private static final long serialVersionUID = 1L;

        /**
         * {@inheritDoc}
         */
        @Override public void processDeviceRead(LiveNotification live, NotificationEvent event) {
            // Update the state to show that the provider reported a device read
            internalProcessDeviceRead(live, event);
        }

    }


    private static class VIEWED_DEVICE extends LiveNotificationState {

        private static final long serialVersionUID = 1L;
    }


    private static class RECEIVED_RESPONSE extends LiveNotificationState {

        private static final long serialVersionUID = 1L;
    }


    private static class DUPLICATE extends LiveNotificationState {

        private static final long serialVersionUID = 1L;

        /**
         * {@inheritDoc}
         */
        @Override public void processPublish(LiveNotification live, NotificationEvent event) {}

    }


    private static class DELIVERED extends LiveNotificationState {

        private static final long serialVersionUID = 1L;

        /**
         * {@inheritDoc}
         */
        @Override public void processDeviceAttemptFailure(LiveNotification live,
                NotificationEvent event) {}


        /**
         * {@inheritDoc}
         */
        @Override public void processConnectionFailure(LiveNotification live,
                NotificationEvent event) {}

        /**
         * {@inheritDoc}
         */
  @Override protected void processVoicemailRetriableError(LiveNotification live,
                NotificationEvent event) {}
    }


    private static class DELINKED extends LiveNotificationState {

        private static final long serialVersionUID = 1L;


        /**
         * {@inheritDoc}
         */
        @Override public void processReceivedResponse(LiveNotification live,
                NotificationEvent event) {
            // The state stays DELINKED, so sendResponse skips the audits but still notifies the
            // parent.
            sendResponse(live, event);
        }


        /**
         * {@inheritDoc}
         */
        @Override public void processProviderDelivered(LiveNotification live,
                NotificationEvent event) {

            // The shared provider-delivered handling runs without leaving DELINKED.
            processProviderDeliveredEvent(live, event);
        }


        /**
         * {@inheritDoc}
         */
        @Override public void processDelinked(LiveNotification live, NotificationEvent event) {
            // do nothing
        }

        /**
         * {@inheritDoc}
         */
        @Override protected void processVoicemailRetriableError(LiveNotification live,
            NotificationEvent event) {
            // do nothing
        }

    }

    /**
     * QUEUED inherits all PROCESSING transitions and overrides only dispatch, suspend, timeout,
     * CNS delivery and connection failure.
     */
    private static class QUEUED extends PROCESSING {
        private static final long serialVersionUID = 1L;

        private QUEUED() {
            super();
        }

        /**
         * {@inheritDoc}
         */
        @Override public void processDispatched(LiveNotification live, NotificationEvent event) {
            // Dispatch confirmation is the only way QUEUED moves to PROCESSING.
            live.setState(LiveNotificationState.PROCESSING);
        }


        /**
         * {@inheritDoc}
         */
        @Override public void processSuspend(LiveNotification live, NotificationEvent event) {
            // A suspend that originated from this same notification parks it as QUEUED_SUSPENDED.
            // One from elsewhere is handled as in PROCESSING, moving it to SUSPENDED.
            if (event.getOriginNotificationID() != live.getId()) {

                // The suspend came from another notification, so handle it like PROCESSING
                super.processSuspend(live, event);
            } else {
                // Always allow the current live notification to go QUEUED_SUSPENDED
                NotificationAuditEvent auditEvent =
                        NotificationAuditEvent.createEvent(live, AlarmPointAuditEventType.LIVE_NOTIFICATION_QUEUED_SUSPENDED);

                live.setState(QUEUED_SUSPENDED);
                event.getContext().getAuditService().saveOrUpdateAuditEvent(auditEvent);

            }
        }


        /**
         * {@inheritDoc}
         */
        @Override public void processTimedOut(LiveNotification live, NotificationEvent event) {
            // A timeout while waiting for dispatch counts against the provider retry limit.
            processRetriableError(live, event);
        }


        /**
         * {@inheritDoc}
         */
        @Override public void processCnsProviderDelivered(LiveNotification live,
                NotificationEvent event) {

            // Update the state to show that the CNS provider confirmed delivery of the
            // notification.
            logInfo(LogMessages.SET_LIVE_NTNF_STATE, PROCESSING.getName());
            // CNS confirmation moves the notification to PROCESSING without setting it delivered,
            // so provider events can still follow.
            live.setState(PROCESSING);
            logCnsProviderDelivered2AuditEvent(live, event);
        }


        /**
         * {@inheritDoc}
         */
        @Override public void processConnectionFailure(LiveNotification live,
                NotificationEvent event) {
            processRetriableError(live, event);
        }

    }

    /**
     * Inherits the SUSPENDED behaviour but overrides resume so no second creation audit is
     * written.
     */
    private static class QUEUED_SUSPENDED extends SUSPENDED {
        private static final long serialVersionUID = 1L;

        private QUEUED_SUSPENDED() {
            super();
        }

        /**
         * {@inheritDoc}
         */
        @Override public void processSuspend(LiveNotification live, NotificationEvent event) {
            NotificationAuditEvent auditEvent =
                    NotificationAuditEvent
                            .createEvent(live, AlarmPointAuditEventType.LIVE_NOTIFICATION_SUSPENDED, String.valueOf(
                                    event.getInCoverageDate().getTime()));

            // Check for a timestamp variable and add it to the auditEvent.
            if (event.variableExists("timestamp")) {
                String timestamp = event.getStringValue("timestamp");

                if (null != timestamp) {
                    auditEvent.setTimestamp(new Date(Long.parseLong(timestamp)));
                }
            }
            event.getContext().getAuditService().saveOrUpdateAuditEvent(auditEvent);

            // A further suspend moves it to plain SUSPENDED, whose resume goes through
            // prepareForDelivery again.
            live.setState(SUSPENDED);
        }


        /**
         * {@inheritDoc}
         */
        @Override public void processResume(LiveNotification live, NotificationEvent event) {
            NotificationAuditEvent auditEvent =
                    NotificationAuditEvent.createEvent(live, AlarmPointAuditEventType.LIVE_NOTIFICATION_QUEUED_RESUMED);
            event.getContext().getAuditService().saveOrUpdateAuditEvent(auditEvent);

            // Resuming regenerates content and redispatches directly, returning to QUEUED to wait
            // for the DISPATCHED event.
            live.setState(QUEUED);
            live.setTransientContent(live.getDeliveryProvider().getProtocolCategory() == MessageProtocol.XCLOUD
                    ? LiveNotificationContentGenerator.generateCNSContent(live, event.getContext()).getData()
                    : LiveNotificationContentGenerator.generateTransientContent(live, event.getContext()).getData());

            event.getContext().post(new DispatchNotificationMessage(new SendNotificationMessage(live, event.getContext()))
            );

        }

    }

    private static class PROXY_QUEUED extends PROCESSING {
        private static final long serialVersionUID = 1L;

        private PROXY_QUEUED() {
            super();
        }


        /**
         * {@inheritDoc}
         */
        @Override public void processProviderDelivered(LiveNotification live,
                NotificationEvent event) {
            // Unlike PROCESSING, no skip is logged here before moving to DELIVERED_PROVIDER.
            live.setState(LiveNotificationState.DELIVERED_PROVIDER);
            processProviderDeliveredEvent(live, event);

        }


        /**
         * {@inheritDoc}
         */
        @Override public void processConnectionFailure(LiveNotification live,
                NotificationEvent event) {
            super.processRetriableError(live, event);
        }


        /**
         * {@inheritDoc}
         */
        @Override public void processDeliveryFailure(LiveNotification live,
                NotificationEvent event) {

            internalProcessDeliveryFailure(live, event);
        }


        /**
         * {@inheritDoc}
         */
        @Override public void processDeviceAttemptFailure(LiveNotification live,
                NotificationEvent event) {
            super.processRetriableError(live, event);
        }


        /**
         * Proxy queued states ignore provider timeouts.
         * {@inheritDoc}
         */
        @Override public void processProviderTimeout(LiveNotification live, NotificationEvent event) {
            // Provider timeouts are logged and ignored, and the state is left unchanged.
            logInfo(LogMessages.TIMEOUT_IGNORING);
        }


        /**
         * {@inheritDoc}
         */
        @Override public void processResume(LiveNotification live, NotificationEvent event) {
            // As in PROCESSING, a resume counts an attempt and the event is processed again in
            // RETRY.
            live.setRetryAttempts(live.getRetryAttempts() + 1);
            live.setState(LiveNotificationState.RETRY);

            // Re-send the notification to its respective provider.
            live.process(event);
        }


        /**
         * {@inheritDoc}
         */
        @Override public void processSuspend(LiveNotification live, NotificationEvent event) {
            NotificationAuditEvent auditEvent = NotificationAuditEvent.createEvent(live, AlarmPointAuditEventType.LIVE_NOTIFICATION_SUSPENDED,
                    String.valueOf(event.getInCoverageDate().getTime()));

            // Check for a timestamp variable and add it to the auditEvent.
            if (event.variableExists("timestamp")) {
                String timestamp = event.getStringValue("timestamp");

                if (null != timestamp) {
                    auditEvent.setTimestamp(new Date(Long.parseLong(timestamp)));
                }
            }
            event.getContext().getAuditService().saveOrUpdateAuditEvent(auditEvent);

            live.setState(LiveNotificationState.SUSPENDED);
        }


        /**
         * {@inheritDoc}
         */
        @Override public void processTimedOut(LiveNotification live, NotificationEvent event) {
            // A timeout in this state counts against the provider retry limit.
            processRetriableError(live, event);
        }

    }

}
