package com.mitebex.apex.services.reportstatus;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

/**
 * The kinds of callback a form or event can trigger. Each type carries the key under which its
 * callbacks are stored in the event's callbacks JSON (e.g. "deliveryStatus").
 */
public enum CallbackType {
    STATUS("status"),
    DELIVERYSTATUS("deliveryStatus"),
    RESPONSE("response"),
    ANNOTATION("annotation"),
    ESCALATION("escalation"),
    TARGETEDRECIPIENTFAILURE("targetedRecipientFailure");

    private final String type;

    CallbackType(String type) {
        this.type = type;
    }

    /**
     * @return the key of this type in the callbacks JSON
     */
    @JsonValue
    public String getType() {
        return type;
    }

    /**
     * Finds the type for a JSON key. Unknown keys give null.
     *
     * @param type the key, e.g. "deliveryStatus"
     * @return the matching type, or null
     */
    @JsonCreator
    public static CallbackType fromType(String type) {
        for (CallbackType callbackType : values()) {
            if (callbackType.type.equals(type)) {
                return callbackType;
            }
        }
        return null;
    }
}
