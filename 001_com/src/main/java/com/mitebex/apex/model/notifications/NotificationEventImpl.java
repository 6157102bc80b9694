/*
 * Represents one timed status change of a notification, carrying the new status, the affected
 * notification, the origin id, the target and coverage dates, and a lazily created script object
 * that holds named typed variables. Through getDelay and compareTo, events order by how soon their
 * target date arrives, as the java.util.concurrent Delayed contract expects. The typed getters and
 * setters all read and write variables in that script object. Custom fields live in one
 * pipe-separated string of name=value entries, which is parsed again on every read or change.
 * Equality and hash use only the event id.
 */
package com.mitebex.apex.model.notifications;

import com.mitebex.apex.AlarmPointObject;
import com.mitebex.apex.invoqscript.AlarmPointScriptObjectName;
import com.mitebex.foundation.component.communication.Message;
import com.mitebex.foundation.component.communication.MessageBusMessage;
import com.mitebex.foundation.interpreter.invoqscript.ScriptObject;
import com.mitebex.foundation.interpreter.invoqscript.ScriptObjectImpl;
import com.mitebex.foundation.interpreter.invoqscript.Variable;
import com.mitebex.foundation.interpreter.invoqscript.processor.ScriptVariable;
import com.mitebex.foundation.type.Priority;
import com.mitebex.foundation.utility.StringUtility;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Delayed;
import java.util.concurrent.TimeUnit;

/**
 * Notification Event indicates a change of status of a specific notification.
 */
public class NotificationEventImpl extends AlarmPointObject implements NotificationEvent {

    /**
     * Besides being read back by getStatus, the status decides the list that registerRequired
     * builds.
     */
    private NotificationEventStatus status;
    /**
     * Being transient, the context is not serialized, so a deserialized event has a null context
     * until setContext is called again.
     */
    private transient NotificationEventContext context;
    private ScriptObject scriptObject;
    /**
     * The originating notification id for source notification or associated notification ( the one issued the publish)
     * For individual recipient notifications it points to the associated notification notification
     */
    private long originNotificationID;
    /**
     * Target notification of the event ( The one affected )
     */
    private Notification targetNotification;
    /**
     * Null means the event is due now; the first read of getTargetDate fills it with the current
     * time and keeps that value from then on.
     */
    private Date targetDate;
    /**
     * Null is filled with the current time on the first read, as with targetDate.
     */
    private Date inCoverageDate;
    private long eventId;
    /**
     * Fields used to transfer/override Notification field
     */
    private String companyName;
    private String customFields;

    /**
     * Zero means unset, and getTargetedEventId then derives the value from the target
     * notification.
     */
    private long targetedEventId;

    /**
     * Events not given a priority default to MEDIUM.
     */
    private Priority priority = Priority.MEDIUM;
    
    /**
     * Without a message, getMessageId returns -1 and keepMessage does nothing.
     */
    private MessageBusMessage message;

    private UUID uuid;

    public NotificationEventImpl() {
    	super();
    }

    /*
     * (non-Javadoc)
     * @see java.util.concurrent.Delayed#getDelay(java.util.concurrent.TimeUnit)
     */
    @Override
    public long getDelay(TimeUnit unit) {
        // Positive while the target date is in the future, zero or negative once it has passed;
        // for example, a target 1500 ms ahead converted to SECONDS truncates to 1.
        long remainingMills = getTargetDate().getTime() - (new Date()).getTime();
        return unit.convert(remainingMills, TimeUnit.MILLISECONDS);
    }

    /*
     * (non-Javadoc)
     * @see java.lang.Comparable#compareTo(java.lang.Object)
     */
    @Override
    public int compareTo(Delayed o) {
        // Each call reads the clock again through getDelay, so the event with the earlier target
        // date sorts first, and events due in the same millisecond compare as 0.
        if (this.getDelay(TimeUnit.MILLISECONDS) < o.getDelay(TimeUnit.MILLISECONDS)) {
            return -1;
        }

        if (this.getDelay(TimeUnit.MILLISECONDS) > o.getDelay(TimeUnit.MILLISECONDS)) {
            return 1;
        }
        return 0;
    }


    /*
     * (non-Javadoc)
     * @see com.mitebex.apex.model.notifications.NotificationEvent#getScriptObject()
     */
    @Override
    public ScriptObject getScriptObject() {
        // Created on first use under the interaction script object name, so this getter never
        // returns null, even after setScriptObject(null).
        if (scriptObject == null) {
            scriptObject = new ScriptObjectImpl(AlarmPointScriptObjectName.interaction.toString());
        }
        return scriptObject;
    }

    /*
     * (non-Javadoc)
     * @see com.mitebex.apex.model.notifications.NotificationEvent#setScriptObject(com.mitebex.foundation.interpreter.invoqscript.ScriptObject)
     */
    @Override
    public void setScriptObject(ScriptObject scriptObject) {
        // Replacing the object drops every variable stored in the earlier one.
        this.scriptObject = scriptObject;
    }


    @Override
    public NotificationEventStatus getStatus() {
        return status;
    }

    @Override
    public void setStatus(NotificationEventStatus status) {
        this.status = status;
    }

    @Override
    public NotificationEventContext getContext() {
        return context;
    }

    @Override
    public void setContext(NotificationEventContext context) {
        this.context = context;
    }

    @Override
    public long getEventId() {
        return eventId;
    }

    @Override
    public void setEventId(long eventId) {
        this.eventId = eventId;
    }

    /**
     *
     * @see com.mitebex.apex.model.notifications.NotificationEvent#getStringValue(java.lang.String)
     */
    @Override
    public String getStringValue(String name) {
        // Only the first element is read, through toString; a missing variable, an empty variable
        // or a null first element all give "" rather than null.
        String result = null;
        if (getScriptObject() != null) {
            Variable var = getScriptObject().getVariable(name);
            if (var != null) {
                if (var.size() > 0) {
                    if (var.get(0) != null) {
                        result = var.get(0).toString();
                    }
                }
            }
        }
        if (result == null) {
            result = "";
        }
        return result;
    }

    @Override
    public List<String> getStringListValue(String name) {
        // Every element is converted with toString in stored order; a missing variable gives a new
        // empty list.
        ArrayList<String> result = new ArrayList<String>();
        if (getScriptObject() != null) {
            Variable var = getScriptObject().getVariable(name);
            if (var != null) {
                for (Object obj : var) {
                    result.add(obj.toString());
                }
            }
        }
        return result;
    }

    @Override
    public int getIntegerValue(String name) {
        // Only an Integer first element counts, so a Long, a Float or a String such as "5" gives
        // 0, the same as a missing variable.
        int result = 0;
        if (getScriptObject() != null) {
            Variable var = getScriptObject().getVariable(name);
            if (var != null) {
                if (var.size() > 0) {
                    if (var.get(0) instanceof Integer) {
                        result = ((Integer) var.get(0)).intValue();
                    }
                }
            }
        }
        return result;
    }

    @Override
    public boolean getBooleanValue(String name) {
        // Only a Boolean first element counts; anything else gives false.
        boolean result = false;
        if (getScriptObject() != null) {
            Variable var = getScriptObject().getVariable(name);
            if (var != null) {
                if (var.size() > 0) {
                    if (var.get(0) instanceof Boolean) {
                        result = ((Boolean) var.get(0)).booleanValue();
                    }
                }
            }
        }
        return result;
    }

    @Override
    public float getFloatValue(String name) {
        // Only a Float first element counts; a Double gives 0.
        float result = 0;
        if (getScriptObject() != null) {
            Variable var = getScriptObject().getVariable(name);
            if (var != null) {
                if (var.size() > 0) {
                    if (var.get(0) instanceof Float) {
                        result = ((Float) var.get(0)).floatValue();
                    }
                }
            }
        }
        return result;
    }

    /*
     * (non-Javadoc)
     * @see com.mitebex.apex.model.notifications.NotificationEvent#setStringValue(java.lang.String, java.lang.String)
     */
    @Override
    public void setStringValue(String name, String variable) {
        ScriptObject space = getScriptObject();
        if (space != null) {
            // getStringValue reads this single element back as the first one.
            ScriptVariable var = new ScriptVariable(name);
            var.add(variable);
            space.saveVariable(var);
        }
    }

    /*
     * (non-Javadoc)
     * @see com.mitebex.apex.model.notifications.NotificationEvent#setStringListValue(java.lang.String, java.util.List)
     */
    @Override
    public void setStringListValue(String name, List<String> variable) {
        ScriptObject space = getScriptObject();
        if (space != null) {
            ScriptVariable var = new ScriptVariable(name);
            // Order is kept; an empty list saves a variable with no elements, which getStringValue
            // reads as "", and a null list throws NullPointerException.
            for (String str : variable) {
                var.add(str);
            }
            space.saveVariable(var);
        }
    }

    /*
     * (non-Javadoc)
     * @see com.mitebex.apex.model.notifications.NotificationEvent#setIntegerValue(java.lang.String, int)
     */
    @Override
    public void setIntegerValue(String name, int variable) {
        ScriptObject space = getScriptObject();
        if (space != null) {
            // Boxed as Integer so the instanceof check in getIntegerValue matches.
            ScriptVariable var = new ScriptVariable(name, new Integer(variable));
            space.saveVariable(var);
        }
    }

    /**
     *
     * @see com.mitebex.apex.model.notifications.NotificationEvent#setBooleanValue(java.lang.String, boolean)
     */
    @Override
    public void setBooleanValue(String name, boolean variable) {
        ScriptObject space = getScriptObject();
        if (space != null) {
            // Boxed as Boolean so getBooleanValue can read it back.
            ScriptVariable var = new ScriptVariable(name, new Boolean(variable));
            space.saveVariable(var);
        }
    }

    /**
     *
     * @see com.mitebex.apex.model.notifications.NotificationEvent#setFloatValue(java.lang.String, float)
     */
    @Override
    public void setFloatValue(String name, float variable) {
        ScriptObject space = getScriptObject();
        if (space != null) {
            // Boxed as Float, the only type getFloatValue accepts.
            ScriptVariable var = new ScriptVariable(name, new Float(variable));
            space.saveVariable(var);
        }
    }

    /**
     *
     * @see com.mitebex.apex.model.notifications.NotificationEvent#variableExists(java.lang.String)
     */
    @Override
    public boolean variableExists(String name) {
        ScriptObject space = getScriptObject();
        boolean retVal = false;
        if (space != null) {
            retVal = space.variableExists(name);
        }
        return retVal;
    }

    /**
     * @return the targetDate
     */
    @Override
    public Date getTargetDate() {
        if (targetDate == null) {
            targetDate = new Date();
        }
        return targetDate;
    }

    /**
     * @param targetDate the targetDate to set
     */
    @Override
    public void setTargetDate(Date targetDate) {
        this.targetDate = targetDate;
    }

    /**
     * @param inCoverageDate the inCoverageDate to set
     */
    @Override
    public void setInCoverageDate(Date inCoverageDate) {
        this.inCoverageDate = inCoverageDate;
    }

    /**
     * @return in coverage date
     */
    @Override
    public Date getInCoverageDate() {
        if (inCoverageDate == null) {
            inCoverageDate = new Date();
        }
        return inCoverageDate;
    }

    /*
     * (non-Javadoc)
     * @see com.mitebex.apex.model.notifications.NotificationEvent#isDelayed()
     */
    @Override
    public boolean isDelayed() {
        // An event that never had a target date is not delayed, because its first read sets the
        // date to now, which leaves a delay of zero or less.
        return getDelay(TimeUnit.MILLISECONDS) > 0;
    }

    @Override
    public List<Object> registerRequired() {
        // The list is derived from the current status, so it changes whenever the status does.
        return createRequiredList(getStatus());
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        if (!(o instanceof NotificationEventImpl)) {
            return false;
        }

        NotificationEventImpl that = (NotificationEventImpl) o;

        // Only the event id decides equality, so all events not yet given an id share 0 and
        // compare equal.
        if (eventId != that.eventId) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        // Folds the high and low 32 bits of the id together, so events that are equal by id always
        // share a hash.
        return (int) (eventId ^ (eventId >>> 32));
    }

    /*
     * (non-Javadoc)
     * @see com.mitebex.apex.model.notifications.NotificationEvent#getOriginNotificationID()
     */
    @Override
    public long getOriginNotificationID() {
        return originNotificationID;
    }

    /*
     * (non-Javadoc)
     * @see com.mitebex.apex.model.notifications.NotificationEvent#setOriginNotificationID(long)
     */
    @Override
    public void setOriginNotificationID(long originNotificationID) {
        this.originNotificationID = originNotificationID;
    }

    /*
     * (non-Javadoc)
     * @see com.mitebex.apex.model.notifications.NotificationEvent#getTargetNotification()
     */
    @Override
    public Notification getTargetNotification() {
        return targetNotification;
    }

    /*
     * (non-Javadoc)
     * @see com.mitebex.apex.model.notifications.NotificationEvent#setTargetNotification(com.mitebex.apex.model.notifications.Notification)
     */
    @Override
    public void setTargetNotification(Notification targetNotification) {
        this.targetNotification = targetNotification;
    }

    /*
     * (non-Javadoc)
     * @see com.mitebex.apex.model.notifications.NotificationEvent#getCompanyName()
     */
    @Override
    public String getCompanyName() {
        return companyName;
    }

    /*
     * (non-Javadoc)
     * @see com.mitebex.apex.model.notifications.NotificationEvent#setCompanyName(java.lang.String)
     */
    @Override
    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    /*
     * (non-Javadoc)
     * @see com.mitebex.apex.model.notifications.NotificationEvent#getCustomFields()
     */
    @Override
    public String getCustomFields() {
        return customFields;
    }

    /*
     * (non-Javadoc)
     * @see com.mitebex.apex.model.notifications.NotificationEvent#setCustomFields(java.lang.String)
     */
    @Override
    public void setCustomFields(String customFields) {
        this.customFields = customFields;
    }

    /*
     * (non-Javadoc)
     * @see com.mitebex.apex.model.notifications.NotificationEvent#getCustomField(java.lang.String)
     */
    @Override
    public String getCustomField(String name) {
        // Entries have the form "name=value|name=value"; for example, with "Site=NY|Code=7" and
        // name " code ", both names are trimmed, "Code" matches without regard to case, and "7" is
        // returned untrimmed. The first match wins.
        String fields = getCustomFields();
        if (StringUtility.isEmptyString(fields)) {
            return "";
        } else if (StringUtility.isEmptyString(name)) {
            return "";
        }
        // The pipe is escaped because split takes a regex, so values cannot themselves contain
        // '|'.
        String[] splittedFields = fields.split("\\|");
        for (String field : splittedFields) {
            if (!StringUtility.isEmptyString(field)) {
                int index = field.indexOf("=");
                // An index of -1 (no '=') or 0 (empty name) is skipped, and so is '=' as the last
                // character (empty value); only the first '=' splits, so "a=b=c" gives "b=c".
                if (!(index > 0) || !(index < field.length() - 1)) {
                    continue;
                }
                String storedName = field.substring(0, index);
                String value = field.substring(index + 1);
                if (StringUtility.isEmptyString(storedName)) {
                    continue;
                } else if (StringUtility.isEmptyString(value)) {
                    continue;
                }
                if (storedName.trim().equalsIgnoreCase(name.trim())) {
                    return value;
                }
            }
        }
        return "";
    }

    /*
     * (non-Javadoc)
     * @see com.mitebex.apex.model.notifications.NotificationEvent#removeCustomField(java.lang.String)
     */
    @Override
    public boolean removeCustomField(String name) {
        // Every entry whose name matches is dropped, duplicates included. Other entries are copied
        // over verbatim, but entries without '=' or with '=' first are skipped and so are not
        // copied into the rewritten string.
        boolean found = false;
        String fields = getCustomFields();
        StringBuffer buffer = new StringBuffer();
        if (StringUtility.isEmptyString(name)) {
            return false;
        }

        if (StringUtility.isEmptyString(fields)) {
            return false;
        } else if (StringUtility.isEmptyString(name)) {
            return false;
        }
        String[] splittedFields = fields.split("\\|");
        for (String field : splittedFields) {
            if (!StringUtility.isEmptyString(field)) {
                int index = field.indexOf("=");
                if (!(index > 0)) {
                    continue;
                }
                String storedName = field.substring(0, index);
                if (StringUtility.isEmptyString(storedName)) {
                    continue;
                }
                if (storedName.trim().equalsIgnoreCase(name.trim())) {
                    found = true;
                } else {
                    buffer.append(field).append("|");
                }
            }
        }
        // Removes the separator appended after the last kept entry; for example, removing "A" from
        // "A=1|B=2" leaves "B=2".
        if ((buffer.length() > 0) && (buffer.charAt(buffer.length() - 1) == "|".charAt(0))) {
            buffer.setLength(buffer.length() - 1);
        }
        // The string is written back only when a match was found, so a miss leaves the stored
        // string exactly as it was.
        if (found) {
            setCustomFields(buffer.toString());
        }
        return found;
    }

    /*
     * (non-Javadoc)
     * @see com.mitebex.apex.model.notifications.NotificationEvent#setCustomField(java.lang.String,
     * java.lang.Object)
     */
    @Override
    public boolean setCustomField(String name, Object value) {
        // Rewrites every matching entry with the new value, keeping the stored spelling of the
        // name, or appends name=value at the end; for example, "A=1|B=2" with ("b", 3) becomes
        // "A=1|B=3", and with ("C", 4) becomes "A=1|B=2|C=4".
        boolean found = false;
        String fields = getCustomFields();
        StringBuffer buffer = new StringBuffer();
        if (StringUtility.isEmptyString(name)) {
            return false;
        } else if (value == null) {
            return false;
        }

        // With no existing fields the buffer stays empty, and only the new entry is written.
        if (StringUtility.isEmptyString(fields)) {
        } else if (StringUtility.isEmptyString(name)) {
        } else {
            String[] splittedFields = fields.split("\\|");
            for (String field : splittedFields) {
                if (!StringUtility.isEmptyString(field)) {
                    int index = field.indexOf("=");
                    if (!(index > 0)) {
                        continue;
                    }
                    String storedName = field.substring(0, index);
                    if (StringUtility.isEmptyString(storedName)) {
                        continue;
                    }
                    if (storedName.trim().equalsIgnoreCase(name.trim())) {
                        buffer.append(storedName).append("=").append(value.toString());
                        found = true;
                    } else {
                        buffer.append(field);
                    }
                    // A separator follows each kept entry; if no match was found, the new entry
                    // goes after the last one.
                    buffer.append("|");
                }
            }
        }
        if (!found) {
            buffer.append(name).append("=").append(value.toString());
        }
        // The buffer is never empty here, since it holds either a rewritten entry or the appended
        // one with its non-empty name.
        if (buffer.charAt(buffer.length() - 1) == "|".charAt(0)) {
            buffer.setLength(buffer.length() - 1);
        }
        setCustomFields(buffer.toString());
        // Returns true for any non-empty name and non-null value, whether an entry was replaced or
        // appended.
        return true;
    }

    /*
     * (non-Javadoc)
     * @see com.mitebex.apex.model.notifications.NotificationEvent#getCustomFieldAsInteger(java.lang.String)
     */
    @Override
    public Integer getCustomFieldAsInteger(String name) {
        // Returns null when the field is missing or unparsable; for example, "7" gives 7, while
        // "7.5" and " 7" give null because parseInt rejects spaces and decimals.
        String value = getCustomField(name);
        if (StringUtility.isEmptyString(value) == false) {
            try {
                return new Integer(Integer.parseInt(value));
            } catch (NumberFormatException ex) {
            }
        }
        return null;
    }

    /*
     * (non-Javadoc)
     * @see com.mitebex.apex.model.notifications.NotificationEvent#getCustomFieldAsLong(java.lang.String)
     */
    @Override
    public Long getCustomFieldAsLong(String name) {
        // Follows the same rules as the Integer form, but with the wider long range.
        String value = getCustomField(name);
        if (StringUtility.isEmptyString(value) == false) {
            try {
                return new Long(Long.parseLong(value));
            } catch (NumberFormatException ex) {
            }
        }
        return null;
    }

    /*
     * (non-Javadoc)
     * @see com.mitebex.apex.model.notifications.NotificationEvent#getCustomFieldAsBoolean(java.lang.String)
     */
    @Override
    public Boolean getCustomFieldAsBoolean(String name) {
        // Boolean.valueOf is true only for "true" in any case; a missing field gives false, never
        // null.
        return Boolean.valueOf(getCustomField(name));
    }

    /**
     * Builds a single "name=value" custom field entry.
     */
    public static String createCustomeField(String name, Object value) {
        StringBuffer buffer = new StringBuffer();
        // Nothing is escaped, so a '|' in the name or value, or an '=' in the name, would split
        // the entry wrongly when read back; a null value throws NullPointerException.
        buffer.append(name).append("=").append(value.toString());
        return buffer.toString();
    }

    public void setTargetedEventId(long targetedEventId) {
        this.targetedEventId = targetedEventId;
    }

	@Override
	public long getTargetedEventId() {
		// The id is derived from the target notification's event and cached, so targetNotification
		// must be set here; if that event id is itself 0, it is looked up again on every call.
		if (targetedEventId == 0) {
			targetedEventId = targetNotification.getEvent().getId();
        }
        return targetedEventId;
	}

    @Override
    public Priority getPriority() {
        return priority;
    }

    @Override
    public void setPriority(Priority priority) {
        this.priority = priority;
    }

    @Override
    public long getMessageId() {
        // Returns -1 when no message is attached.
        return null == message ? -1L : message.getId();
    }
    
    @Override
    public void keepMessage() {
        if (null != message) {
            // Sets the KEEP property on the attached message.
            message.setProperty(Message.MsgProp.KEEP, true);
        }
    }
    public void setMessage(MessageBusMessage message) {
        this.message = message;
    }

    public UUID getUuid() {
        return uuid;
    }

    @Override
    public void setUuid( UUID uuid ) {
        this.uuid = uuid;
    }
}
