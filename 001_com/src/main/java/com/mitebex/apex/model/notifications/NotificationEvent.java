/*
 * Declares the event handed to Notification.process and publish. It names the notification it
 * targets and the one it came from, and carries a script object with typed variable accessors. It
 * also holds a custom-fields string read and written through name-based helpers, plus a status, a
 * context and a priority. The constants give shared names and delimiter strings for those custom
 * fields, so every implementation and caller uses the same keys.
 */
package com.mitebex.apex.model.notifications;

import com.mitebex.foundation.interpreter.invoqscript.ScriptObject;
import com.mitebex.foundation.type.Priority;

import java.util.List;
import java.util.UUID;

public interface NotificationEvent extends DelayableEvent {

    /**
     * Custom-field names and the two delimiter strings; code that builds or parses the
     * custom-fields string has to use these same values to interoperate.
     */
    public static final String CUS_ESCALATION_INDEX_NAME = "esc_idx";

    public static final String CUS_ESCALATION_BY_RECIPIENT = "by_recipient";

    public static final String CUS_ESCALATION_DELIMITOR = "|";

    public static final String CUS_NAME_VALUE_DELIMITOR = "=";

    public static final String DELINK_INCLUDE_CHILDREN = "delinkIncludeChildren";

    public static final String SERIAL_NUM_NAME = "ser_num";

    public ScriptObject getScriptObject();

    public void setScriptObject(ScriptObject object);

    public Notification getTargetNotification();

    public void setTargetNotification(Notification notification);

    public long getOriginNotificationID();

    public void setOriginNotificationID(long originNotificationID);

    public String getCustomFields();

    public void setCustomFields(String customFields);

    /**
     * The typed variants below return wrapper types, so they can return null when a field is
     * absent.
     */
    public String getCustomField(String name);

    public Integer getCustomFieldAsInteger(String name);

    public Long getCustomFieldAsLong(String name);

    public Boolean getCustomFieldAsBoolean(String name);

    /**
     * Takes any object as the value and returns a boolean result, which removeCustomField
     * documents for removal.
     */
    public boolean setCustomField(String name, Object value);

    /**
     * removeCustomField removes a custom field from the custom fields string. returns true if the field was removed, false if it did not exist
     */
    public boolean removeCustomField(String name);

    public NotificationEventStatus getStatus();

    public void setStatus(NotificationEventStatus status);

    public NotificationEventContext getContext();

    public void setContext(NotificationEventContext context);

    public String getStringValue(String name);

    public List<String> getStringListValue(String name);

    /**
     * These read variables by name and return primitives, unlike the custom-field getters;
     * variableExists checks for a name first.
     */
    public int getIntegerValue(String name);

    public boolean getBooleanValue(String name);

    public float getFloatValue(String name);

    public boolean variableExists(String name);

    public void setStringValue(String name, String value);

    public void setStringListValue(String name, List<String> value);

    public void setIntegerValue(String name, int value);

    public void setBooleanValue(String name, boolean value);

    public void setFloatValue(String name, float value);

    public void setCompanyName(String companuName);

    public String getCompanyName();

    public long getTargetedEventId();

    public Priority getPriority();

    public void setPriority(Priority priority);

    public long getMessageId();

    /**
     * Paired with getMessageId; what keeping a message involves is left to implementations.
     */
    public void keepMessage();

    public void setUuid(UUID uuid);
}
