package com.mitebex.apex.services.reportstatus.audit;

import com.mitebex.apex.services.reportstatus.CallbackType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Class defines certain fields for specific callback type of Audit.
 *   - This information is used to populate the script editor and to allow
 *     creation of scripts for specific callback information.
 */
public class ScriptEditorSidebarProperties {

    /**
     * Each callback map has three keys: the shared "event" entry, the callback object name and the
     * audit object name; the audit object's paths start with a different prefix from the callback
     * object's.
     */
    private static final String EVENT_OBJECT_NAME = "event";
    private static final String ANNOTATION_AUDIT_OBJECT_NAME = "annotated";
    private static final String DELIVERY_AUDIT_OBJECT_NAME = "deliveryStatusUpdated";
    private static final String ESCALATION_AUDIT_OBJECT_NAME = "escalated";
    private static final String RESPONSE_AUDIT_OBJECT_NAME = "respondedTo";
    private static final String STATUS_AUDIT_OBJECT_NAME = "statusChanged";
    private static final String TARGETED_AUDIT_OBJECT_NAME = "targetingFailed";

    /**
     * These prefixes must match the payload field names in the audit classes, e.g. "escalation"
     * for EscalationAudit.escalation, or the script paths will not resolve.
     */
    private static final String ANNOTATION_CALLBACK_OBJECT_NAME = "annotation";
    private static final String DELIVERY_CALLBACK_OBJECT_NAME = "notification";
    private static final String ESCALATION_CALLBACK_OBJECT_NAME = "escalation";
    private static final String RESPONSE_CALLBACK_OBJECT_NAME = "response";
    private static final String TARGETED_CALLBACK_OBJECT_NAME = "targeted";

    /**
     * Static Map that maps CallbackType and its associated available Audit object properties that can be used for JSONPath expressions.
     */
    private static final Map<CallbackType, Map<String, List<String>>> SIDEBAR_PROPERTIES;
    static {
        // A plain HashMap filled once at class load and never changed afterwards, so reads need no
        // locking.
        SIDEBAR_PROPERTIES = new HashMap<>();
        SIDEBAR_PROPERTIES.put(CallbackType.ESCALATION, getEscalationAuditProperties());
        SIDEBAR_PROPERTIES.put(CallbackType.STATUS, getEventStatusAuditProperties());
        SIDEBAR_PROPERTIES.put(CallbackType.ANNOTATION, getEventAnnotationAuditProperties());
        SIDEBAR_PROPERTIES.put(CallbackType.DELIVERYSTATUS, getDeliveryAuditProperties());
        SIDEBAR_PROPERTIES.put(CallbackType.RESPONSE, getResponseAuditProperties());
        // A CallbackType missing here makes getSidebarProperties return null.
        SIDEBAR_PROPERTIES.put(CallbackType.TARGETEDRECIPIENTFAILURE, getTargetedFailureAuditProperties());
    }


    /**
     * Provides access to the sidebar Map of CallbackTypes and their respective properties.
     *
     * @param callbackType the callback type to look up
     * @return Map of object names to the String lists that have properties to support Script Editor
     */
    public static Map<String, List<String>> getSidebarProperties(CallbackType callbackType) {
        // Returns the shared inner map, so a caller's changes would alter it for every later call.
        return SIDEBAR_PROPERTIES.get(callbackType);
    }


    /**
     * Private static method returns a List of String properties for 'event' objects that can be used with Apex Event Audit objects.
     * @return static List of String properties for 'event' objects that can be used with Apex Event Audit objects.
     */
    private static List<String> getEventProperties() {
        // A new list each call, so the callback maps never share an event list; e.g. "id" becomes
        // "event.id".
        List<String> result = new ArrayList<>();
        for (String item : Arrays.asList(
                "id",
                "eventId",
                "status")) {
            result.add(EVENT_OBJECT_NAME + "." + item);
        }
        return result;
    }

    private static Map<String, List<String>> getEscalationAuditProperties() {
        // LinkedHashMap keeps insertion order, so the sidebar always lists event first, then the
        // object, then the audit.
        Map<String, List<String>> properties = new LinkedHashMap<String, List<String>>();
        List<String> objectProperties = new ArrayList<String>();
        // "[i]" marks a list element; from and to are lists in Escalation, group is a single
        // reference.
        for (String item : Arrays.asList(
                "reason",
                "escalationType",
                "group.id",
                "group.status",
                "group.targetName",
                "from[i].id",
                "from[i].recipientType",
                "from[i].status",
                "from[i].targetName",
                "to[i].id",
                "to[i].recipientType",
                "to[i].status",
                "to[i].targetName")) {
            objectProperties.add(ESCALATION_CALLBACK_OBJECT_NAME + "." + item);
        }

        List<String> auditProperties = new ArrayList<String>();
        // Paths like "by.firstName" assume fields on PersonReference; their existence is not
        // checked here.
        for (String item : Arrays.asList(
                "at",
                "by.id",
                "by.firstName",
                "by.lastName",
                "by.targetName")) {
            auditProperties.add(ESCALATION_AUDIT_OBJECT_NAME + "." + item);
        }

        properties.put(EVENT_OBJECT_NAME, getEventProperties());
        properties.put(ESCALATION_CALLBACK_OBJECT_NAME, objectProperties);
        properties.put(ESCALATION_AUDIT_OBJECT_NAME,  auditProperties);

        return properties;
    }

    /**
     * Returns a Map of string property names that can apply to an EventStatusAudit Object.
     */
    private static Map<String, List<String>> getEventStatusAuditProperties() {
        Map<String, List<String>> properties = new LinkedHashMap<String, List<String>>();

        List<String> auditProperties = new ArrayList<>();
        // Status audits have no payload object, so only event and audit paths are offered;
        // auditType lets a script tell created, suspended and the others apart.
        for (String item : Arrays.asList(
                "at",
                "by.id",
                "by.firstName",
                "by.lastName",
                "by.targetName",
                "auditType")) {
            auditProperties.add(STATUS_AUDIT_OBJECT_NAME + "." + item);
        }
        properties.put(EVENT_OBJECT_NAME, getEventProperties());
        properties.put(STATUS_AUDIT_OBJECT_NAME, auditProperties);

        return properties;
    }

    /**
     * Returns a Map of string property names that can apply to an EventAnnotationAudit object.
     */
    private static Map<String, List<String>> getEventAnnotationAuditProperties() {
        Map<String, List<String>> properties = new LinkedHashMap<String, List<String>>();

        List<String> objectProperties = new ArrayList<>();
        // "response.response" reaches the reply text through the annotation's nested Response.
        for (String item : Arrays.asList(
                "author.id",
                "author.firstName",
                "author.lastName",
                "author.targetName",
                "comment",
                "response.response")) {
            objectProperties.add(ANNOTATION_CALLBACK_OBJECT_NAME + "." + item);
        }

        List<String> auditProperties = new ArrayList<>();
        for (String item : Arrays.asList(
                "at")) {
            auditProperties.add(ANNOTATION_AUDIT_OBJECT_NAME + "." + item);
        }

        properties.put(EVENT_OBJECT_NAME, getEventProperties());
        properties.put(ANNOTATION_CALLBACK_OBJECT_NAME, objectProperties);
        properties.put(ANNOTATION_AUDIT_OBJECT_NAME, auditProperties);

        return properties;
    }

    /**
     * Returns a Map of string property names that can apply to a NotificationDeliveryStatusAudit object.
     */
    private static Map<String, List<String>> getDeliveryAuditProperties() {
        Map<String, List<String>> properties = new LinkedHashMap<String, List<String>>();

        List<String>  objectProperties = new ArrayList<>();
        // Paths are offered as text; "recipient.owner" fields are not checked against the
        // recipient type here.
        for (String item : Arrays.asList(
                "deliveryStatus",
                "recipient.id",
                "recipient.name",
                "recipient.targetName",
                "recipient.owner.id",
                "recipient.owner.firstName",
                "recipient.owner.lastName",
                "recipient.owner.targetName")) {
            objectProperties.add(DELIVERY_CALLBACK_OBJECT_NAME + "." + item);
        }

        List<String>  auditProperties = new ArrayList<>();
        for (String item : Arrays.asList(
                "at",
                "auditType")) {
            auditProperties.add(DELIVERY_AUDIT_OBJECT_NAME + "." + item);
        }

        properties.put(EVENT_OBJECT_NAME, getEventProperties());
        properties.put(DELIVERY_CALLBACK_OBJECT_NAME, objectProperties);
        properties.put(DELIVERY_AUDIT_OBJECT_NAME, auditProperties);

        return properties;
    }

    /**
     * Returns a Map of string property names that can apply to a ResponseAudit object.
     */
    private static Map<String, List<String>> getResponseAuditProperties() {
        Map<String, List<String>> properties = new LinkedHashMap<String, List<String>>();

        List<String>  objectProperties = new ArrayList<>();
        // "comment" is listed though Response has no comment field, so its value depends on the
        // serialized payload.
        for (String item : Arrays.asList(
                "comment",
                "deviceName",
                "response")) {
            objectProperties.add(RESPONSE_CALLBACK_OBJECT_NAME + "." + item);
        }

        List<String>  auditProperties = new ArrayList<>();
        for (String item : Arrays.asList(
                "at",
                "by.id",
                "by.firstName",
                "by.lastName",
                "by.targetName",
                "auditType")) {
            auditProperties.add(RESPONSE_AUDIT_OBJECT_NAME + "." + item);
        }

        properties.put(EVENT_OBJECT_NAME, getEventProperties());
        properties.put(RESPONSE_CALLBACK_OBJECT_NAME, objectProperties);
        properties.put(RESPONSE_AUDIT_OBJECT_NAME, auditProperties);

        return properties;
    }

    /**
     * Returns a Map of string property names that can apply to a TargetedRecipientFailureAudit object.
     */
    private static Map<String, List<String>> getTargetedFailureAuditProperties() {
        Map<String, List<String>> properties = new LinkedHashMap<String, List<String>>();

        List<String>  objectProperties = new ArrayList<>();
        // totalRecipients is an int, so it reads 0 when never set rather than missing.
        for (String item : Arrays.asList(
                "recipients[i].id",
                "recipients[i].recipientType",
                "recipients[i].status",
                "recipients[i].targetName",
                "totalRecipients",
                "triggerType")) {
            objectProperties.add(TARGETED_CALLBACK_OBJECT_NAME + "." + item);
        }

        List<String>  auditProperties = new ArrayList<>();
        for (String item : Arrays.asList(
                "at")) {
            auditProperties.add(TARGETED_AUDIT_OBJECT_NAME + "." + item);
        }

        properties.put(EVENT_OBJECT_NAME, getEventProperties());
        properties.put(TARGETED_CALLBACK_OBJECT_NAME, objectProperties);
        properties.put(TARGETED_AUDIT_OBJECT_NAME, auditProperties);

        return properties;
    }
}
