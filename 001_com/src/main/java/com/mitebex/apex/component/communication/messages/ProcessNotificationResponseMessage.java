/*
 * Response to one notification, carrying its status, a commodity of typed fields, node and timing
 * details, tokens and audit data. Setting the status also sets the priority. Scoring prefers the
 * node that owns the target notification; the helper looks that owner up and the result is cached
 * on the message. Typed getters call ensureValid, read from the commodity and fall back to a
 * default when a field is absent, while the setters write straight into the commodity. Every
 * instance posts immediately.
 */
package com.mitebex.apex.component.communication.messages;

import com.mitebex.apex.audit.AlarmPointAuditEventType;
import com.mitebex.apex.component.ComponentType;
import com.mitebex.apex.component.communication.NotificationCommodity;
import com.mitebex.apex.model.notifications.EventType;
import com.mitebex.apex.model.notifications.NotificationEventStatus;
import com.mitebex.foundation.component.communication.MessageBusMessageImpl;
import com.mitebex.foundation.component.communication.RoutingCriteria;
import com.mitebex.foundation.component.communication.RoutingHelper;
import com.mitebex.foundation.component.communication.RoutingProperty;
import com.mitebex.foundation.type.Priority;

import java.util.ArrayList;
import java.util.List;

public class ProcessNotificationResponseMessage extends MessageBusMessageImpl {
    /**
     * Marks device responses that have no notification; isValidNotificationId tests against this
     * value.
     */
    public static final long INVALID_NOTIFICATION_ID_FOR_DEVICE_RESPONSE = -1;
    public static final String DEACTIVATION_ERROR_CODE = "deactivationErrorCode:";
    private NotificationEventStatus status;
    /**
     * Protected so subclasses can replace the commodity, as the user-response copy constructor
     * does.
     */
    protected NotificationCommodity notificationCommodity = new NotificationCommodity();
    private long targetNotification;
    @Deprecated
    private EventType eventType = EventType.NOTIFICATION;
    private String message;
    private long eventId;
    private long nodeId;
    private String nodeName;
    private long responseTime;
    /**
     * Transient cache of the owner node id. While no owner is found it stays null, and the helper
     * is queried again on each scoring call.
     */
    private transient Long cachedId;
    private boolean protocolProviderFailure;
    private ComponentType componentType;
    private List<String> tokens = new ArrayList<String>();
    private AlarmPointAuditEventType auditEventType;
    private List<String> auditEventTokens = new ArrayList<String>();
    /**
     * Stays -1 until setSerialNumber is called.
     */
    private int serialNumber = -1;

    @Override
    public int scoreSubscriber(RoutingCriteria consumerProperties, RoutingHelper helper) {
        // Owner ranking applies only with a node id, a helper and more than one consumer;
        // otherwise all consumers score 1, so a single consumer still receives the message.
        String nodeIdStr = (String) consumerProperties.get(RoutingProperty.NODE_ID);

        // If ONLY node, use it.
        if (nodeIdStr != null && helper != null && helper.getNumberOfConsumers() > 1) {
            try {
                long registeredNodeId = Long.parseLong(nodeIdStr);
                if (this.cachedId == null) {
                    this.cachedId = helper.getNotificationOwnerId(targetNotification);
                }

                // Example: consumer node "12" with owner 12 scores 3, while owner 5 or no owner
                // scores 1.
                if (cachedId == null || cachedId.longValue() != registeredNodeId) {
                    // everyone else gets default
                    return 1;
                }

                // this is the consumer that should get it.
                return 3;
            } catch (Exception ex) {
                // A non-numeric node id or a helper failure is logged and treated as an ordinary
                // consumer.
                getLogger().error(ex.toString(), ex);
                return 1;
            }
        }
        return 1;
    }

    public static boolean isValidNotificationId(long notifId) {
        // An id of -1 returns false; any other id, including 0, returns true.
        return (notifId != INVALID_NOTIFICATION_ID_FOR_DEVICE_RESPONSE);
    }

    public void addToken(String token) {
        if (getTokens() == null) {
            setTokens(new ArrayList<String>());
        }
        getTokens().add(token);
    }

    // get the notification whose response is represented by this structure
    public long getTargetNotificationId() {
        return targetNotification;
    }

    // set the notification whose response is represented by this structure
    public void setTargetNotificationId(long notificationId) {
        this.targetNotification = notificationId;
    }

    // return the notification status
    public NotificationEventStatus getStatus() {
        return status;
    }

    // set the notification status
    public void setStatus(NotificationEventStatus status) {
        this.status = status;
        // The status must not be null: a switch on null throws NullPointerException, and by then
        // the field is already assigned. DELINKED maps to LOW, RECEIVED_RESPONSE to CRITICAL and
        // every other status to HIGH; a later setPriority call overrides this.
        switch (status) {
            case DELINKED:
                setPriority(Priority.LOW);
                break;
            case RECEIVED_RESPONSE:
                setPriority(Priority.CRITICAL);
                break;
            default:
                setPriority(Priority.HIGH);
                break;
        }
    }

    // return the event id from this message
    public long getEventId() {
        return eventId;
    }

    // set the event id for this message
    public void setEventId(long eventId) {
        this.eventId = eventId;
    }

    // get the String value from the specified field.
    public String getStringValue(String name) {
        String result = null;
        // Every typed getter runs this check before the field lookup. A missing field returns the
        // initial result: null here, then an empty list, 0, false or 0.0f in the getters below.
        ensureValid();

        if (getNotificationCommodity().fieldExists(name)) {
            result = getNotificationCommodity().getStringValue(name);
        }

        return result;
    }

    // get the String array value from the specified field.
    public List<String> getStringListValue(String name) {
        // A missing field yields this new empty list rather than null.
        List<String> result = new ArrayList<String>();
        ensureValid();
        if (getNotificationCommodity().fieldExists(name)) {
            result = getNotificationCommodity().getStringListValue(name);
        }
        return result;
    }

    // get the int value from the specified field.
    public int getIntegerValue(String name) {
        int result = 0;
        ensureValid();

        if (getNotificationCommodity().fieldExists(name)) {
            result = getNotificationCommodity().getIntValue(name);
        }

        return result;
    }

    // get the boolean value from the specified field.
    public boolean getBooleanValue(String name) {
        boolean result = false;
        ensureValid();

        if (getNotificationCommodity().fieldExists(name)) {
            result = getNotificationCommodity().getBooleanValue(name);
        }

        return result;
    }

    // get the float value from the specified field.
    public float getFloatValue(String name) {
        float result = 0.0f;
        ensureValid();

        if (getNotificationCommodity().fieldExists(name)) {
            result = getNotificationCommodity().getFloatValue(name);
        }

        return result;
    }

    // set the String variable value
    public void setStringValue(String name, String variable) {
        getNotificationCommodity().addData(name, variable);
    }

    // set the String array variable value
    public void setStringListValue(String name, List<String> variable) {
        getNotificationCommodity().addData(name, variable);
    }

    // set the int variable value
    public void setIntegerValue(String name, int variable) {
        getNotificationCommodity().addData(name, variable);
    }

    // set the boolean variable value
    public void setBooleanValue(String name, boolean variable) {
        getNotificationCommodity().addData(name, variable);
    }

    // set the float variable value
    public void getFloatValue(String name, float variable) {
        // This two-argument overload of getFloatValue writes a value, while the one-argument form
        // reads it.
        getNotificationCommodity().addData(name, variable);
    }

    public NotificationCommodity getNotificationCommodity() {
        return notificationCommodity;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public long getNodeId() {
        return nodeId;
    }

    public void setNodeId(long nodeId) {
        this.nodeId = nodeId;
    }

    @Override
    public boolean isImmediatePost() {
        // Fixed at true, so immediate posting cannot be switched off for this type.
        return true;
    }

    public long getResponseTime() {
        return responseTime;
    }

    public void setResponseTime(long deliverTime) {
        // The value passed in as deliverTime is what getResponseTime later returns.
        responseTime = deliverTime;
    }

    public String getNodeName() {
        return nodeName;
    }

    public void setNodeName(String nodeName) {
        this.nodeName = nodeName;
    }

    public int getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(int serialNumber) {
        this.serialNumber = serialNumber;
    }

    public boolean isProtocolProviderFailure() {
        return protocolProviderFailure;
    }

    public void setProtocolProviderFailure(boolean protocolProviderFailure) {
        this.protocolProviderFailure = protocolProviderFailure;
    }

    public ComponentType getComponentType() {
        return componentType;
    }

    public void setComponentType(ComponentType componentType) {
        this.componentType = componentType;
    }

    public List<String> getTokens() {
        return tokens;
    }

    public void setTokens(List<String> tokens) {
        // Appends to the existing list instead of replacing it: tokens [a] followed by
        // setTokens([b, c]) gives [a, b, c]. A null argument makes addAll throw.
        this.tokens.addAll(tokens);
    }

    public AlarmPointAuditEventType getAuditEventType() {
        return auditEventType;
    }

    public void setAuditEventType(AlarmPointAuditEventType auditEventType) {
        this.auditEventType = auditEventType;
    }

    public List<String> getAuditEventTokens() {
        return auditEventTokens;
    }

    public void setAuditEventTokens(List<String> auditEventTokens) {
        // Keeps the given list reference without copying it, so any holder of that list sees later
        // changes.
        this.auditEventTokens = auditEventTokens;
    }
}
