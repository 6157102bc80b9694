/*
 * Audit event that carries an AlarmPoint-specific event type plus message, token, callback and
 * response-counting fields, and every public constructor files it under the generic NODE type with
 * an organisation id. The specific type drives two decisions: whether the event goes to the audit
 * store (membership in a fixed set) and which callback category, if any, it raises. The message is
 * held as one string that may be plain text, a comma-joined list or XStream XML of a list of
 * strings, and getMessageList reads the XML form back. getColumns and getParameters together
 * supply one row for the audit table, matched by position.
 */
package com.mitebex.apex.audit;

import com.mitebex.apex.services.reportstatus.CallbackType;
import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.security.ArrayTypePermission;
import com.thoughtworks.xstream.security.NoTypePermission;
import com.thoughtworks.xstream.security.NullPermission;
import com.thoughtworks.xstream.security.PrimitiveTypePermission;

import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.EnumSet;
import java.util.List;
import java.util.stream.Collectors;

import javax.annotation.Nullable;

import org.springframework.jdbc.core.SqlParameterValue;

/**
 * An AlarmPoint specific implementation of an AuditEvent.
 * 
 */
public class AlarmPointAuditEvent extends AuditEventImpl {

    /**
     * The events supported by the database store of AuditEvents.
     */
    private static final EnumSet<AlarmPointAuditEventType> AUDIT_STORE_SUPPORTED_EVENTS = EnumSet.of(
        AlarmPointAuditEventType.EVENT_CREATED,
        AlarmPointAuditEventType.EVENT_COMPLETED,
        AlarmPointAuditEventType.EVENT_SUSPENDED,
        AlarmPointAuditEventType.EVENT_RESUMED,
        AlarmPointAuditEventType.EVENT_TERMINATED,
        AlarmPointAuditEventType.EVENT_TERMINATED_FAIL_FILLCOUNT,
        AlarmPointAuditEventType.EVENT_TERMINATED_WITH_ERR,
        AlarmPointAuditEventType.TERMINATED_EVENT_BY_USER
    );

    /**
     * The AlarmPoint Audit Event Type. Specifies which AlarmPoint specific AuditEvent this represents.
     */
    private AlarmPointAuditEventType apAuditEventType;

    /**
     * A string containing extra information about the AuditEvent. There is no particular formatting for this field.
     *
     * NOTE: Strings longer than 1024 characters passed to setAuditMessage(String) are truncated.
     */
    private String auditMessage;
    /**
     * Written unchanged to the TOKEN_MSG column.
     */
    private String tokenMessage;
    /**
     * Appears in neither getColumns nor getParameters, so it is not written with the audit row.
     */
    private String callbackMessage;

    /**
     * These factories build an event from a type and an org id, optionally with a message. The
     * String form goes through the 1024-character cut, and the list form is joined with ", ".
     */
    public static AlarmPointAuditEvent createEvent(AlarmPointAuditEventType eventType, Long orgId) {
        return new AlarmPointAuditEvent(eventType, orgId);
    }
    
    public static AlarmPointAuditEvent createEvent(AlarmPointAuditEventType eventType, String message, Long orgId) {
        AlarmPointAuditEvent auditEvent = new AlarmPointAuditEvent(eventType, orgId);
        auditEvent.setAuditMessage(message);
        return auditEvent;
    }
    
    public static AlarmPointAuditEvent createEvent(AlarmPointAuditEventType eventType, List<String> stringList, Long orgId) {
        AlarmPointAuditEvent auditEvent = new AlarmPointAuditEvent(eventType, orgId);
        auditEvent.setAuditMessage(stringList);
        return auditEvent;
    }
    
    /**
     * Starts as false under every constructor, so INIT_OR_CONCLUSION is written as false unless
     * set. countResponse and fillCountTarget start null and are written as SQL null.
     */
    private Boolean initiationOrConclusion = false;
    private Boolean countResponse;
    private Long fillCountTarget;

    /**
     * Default Constructor.
     */
    AlarmPointAuditEvent() {
    }

    /**
	 * @param orgId
	 *            organization id
	 */
	public AlarmPointAuditEvent(Long orgId) {
		super(AuditEventType.NODE, orgId);
		// UNDEFINED matches no callback case and is not in the audit-store set, so such an event
		// raises no callback and is not stored until its type is changed.
		setApAuditEventType(AlarmPointAuditEventType.UNDEFINED);
	}

    /**
     * @param eventType
     *            An AlarmPoint specific event type
     * @param orgId
	 *            organization id
     */
    public AlarmPointAuditEvent(AlarmPointAuditEventType eventType, Long orgId) {
        super(AuditEventType.NODE, orgId);
        setApAuditEventType(eventType);
    }

    /**
     * @param eventType
     *            An AlarmPoint specific event type
     * @param timestamp
     *            The time at which the event occured
     * @param orgId
     *            organization id
     */
    public AlarmPointAuditEvent(AlarmPointAuditEventType eventType, Date timestamp, Long orgId) {
        super(AuditEventType.NODE, timestamp, orgId);
        setApAuditEventType(eventType);
    }

    /**
     * @return
     *            The current AlarmPoint specific event type
     */
    public AlarmPointAuditEventType getApAuditEventType() {
        return apAuditEventType;
    }

    /**
     * @param apAuditEventType
     *            An AlarmPoint specific event type
     */
    public void setApAuditEventType(AlarmPointAuditEventType apAuditEventType) {
        this.apAuditEventType = apAuditEventType;
    }

    /**
     * @return
     *            Extra information about this audit event
     */
	public String getAuditMessage() {
        return auditMessage;
    }

    /**
     * @param stringList
     *            The List of Strings to convert accordingly
     */
    public void setAuditMessage(List<String> stringList) {
        // Joins the items with ", ", so ["a", "b"] becomes "a, b". A null list and an empty list
        // both give the empty string.
        auditMessage = stringList == null ? "" : stringList.stream().collect(Collectors.joining(", "));
    }
    
    /**
     * @param auditMessage
     *            Extra information about this audit event
     */
    public void setAuditMessage(String auditMessage) {
        // Keeps only the first 1024 characters, so a 1500-character message is stored as its first
        // 1024. Null is stored as null.
        if (auditMessage != null && auditMessage.length() > 1024) {
            auditMessage = auditMessage.substring(0, 1024);
        }
    	this.auditMessage = auditMessage;
    }

    /**
     * @return
     *            List of Strings set within the Audit Message
     */
    public List <String> getMessageList() {
        List <String> messageList;
        try {
            // Parses the stored message as XStream XML of a list. Any failure, such as plain text
            // or XML cut short by the 1024-character limit, lands in the catch block.
            messageList = (List <String>) createMessageListReader().fromXML(getAuditMessage());
        }
        catch (Exception e) {
            // When parsing throws, the result is a one-element list holding the raw message: "disk
            // full" gives ["disk full"]. If no message is set, the result is ["Error"].
            messageList = new ArrayList<>();
            if (getAuditMessage() != null) {
                messageList.add(getAuditMessage());
            }
            else {
                messageList.add("Error");
            }
        }
        return messageList;
    }

    private static XStream createMessageListReader() {
        XStream xstream = new XStream();
        // Denies every type first, then allows only null, primitives, arrays, List and its
        // subtypes, and String. Any other type named in the XML makes fromXML throw, and
        // getMessageList catches that.
        xstream.addPermission(NoTypePermission.NONE);
        xstream.addPermission(NullPermission.NULL);
        xstream.addPermission(PrimitiveTypePermission.PRIMITIVES);
        xstream.addPermission(ArrayTypePermission.ARRAYS);
        xstream.allowTypeHierarchy(List.class);
        xstream.allowTypes(new Class[] { String.class });
        return xstream;
    }

    /**
     * @param stringList
     *           The List of Strings to be set within the Audit Message
     */
    public void setMessageList(List<String> stringList) {
        try {
            // Writes the list as XStream XML through the String setter, so the result is subject
            // to the 1024-character cut. If serialising throws, the message becomes "Error".
            setAuditMessage(new XStream().toXML(stringList));
        }
        catch (Exception e) {
            setAuditMessage(Collections.singletonList("Error"));
        }
    }

	public String getTokenMessage() {
		return tokenMessage;
	}

	public void setTokenMessage(String tokenMessage) {
		this.tokenMessage = tokenMessage;
	}

	public String getCallbackMessage() {
        return callbackMessage;
    }

    public void setCallbackMessage(String callbackMessage) {
        this.callbackMessage = callbackMessage;
    }
    
    /**
     * @return Whether the audit is an initial or concluding event for a given entry
     */
    public Boolean getInitiationOrConclusion() {
        return initiationOrConclusion;
    }

    /**
     * @param initiationOrConclusion
     *            Whether the audit is an initial or concluding event for a given entry
     */
    public void setInitiationOrConclusion(Boolean initiationOrConclusion) {
        this.initiationOrConclusion = initiationOrConclusion;
    }
    
    /**
     * @return Whether the audit counts as a response
     */
    public Boolean getCountResponse() {
        return countResponse;
    }

    /**
     * @param countResponse
     *            Whether the audit counts as a response
     */
    public void setCountResponse(Boolean countResponse) {
        this.countResponse = countResponse;
    }
    
    /**
     * @return The target response count
     */
    public Long getFillCountTarget() {
        return fillCountTarget;
    }

    /**
     * @param fillCountTarget
     *            The target response count
     */
    public void setFillCountTarget(Long fillCountTarget) {
        this.fillCountTarget = fillCountTarget;
    }

    @Override
    public boolean isValidForCallbacks() {
    	// True exactly when getCallbackType maps the current type to a category.
    	return getCallbackType() != null;
    }

    @Override
    @Nullable
	public CallbackType getCallbackType() {
    	// Switching on a null type throws NullPointerException, so the type must be set; the
    	// package-private constructor leaves it null. Lifecycle types map to STATUS, delivery
    	// outcomes and device failures map to DELIVERYSTATUS, and single types map to RESPONSE,
    	// ANNOTATION, ESCALATION and TARGETEDRECIPIENTFAILURE.
    	switch (getApAuditEventType()) {
    		case EVENT_CREATED:
    		case EVENT_RESUMED:
    		case EVENT_SUSPENDED:
    		case EVENT_TERMINATED:
    		case EVENT_TERMINATED_WITH_ERR:
    		case EVENT_TERMINATED_FAIL_FILLCOUNT:
    			return CallbackType.STATUS;
    		case LIVE_NOTIFICATION_DEVICE_VOICEMAIL_CONTENT_AND_CALLBACK:
    		case LIVE_NOTIFICATION_DEVICE_VOICEMAIL_CONTENT:
    		case LIVE_NOTIFICATION_DEVICE_VOICEMAIL_CALLBACK:
    		case LIVE_NOTIFICATION_DEVICE_VOICEMAIL_HANG_UP:
    		case LIVE_NOTIFICATION_DEVICE_DELIVERED:
    		case LIVE_NOTIFICATION_PROVIDER_DELIVERED:
    		case LIVE_NOTIFICATION_DEVICE_ATTEMPT_FAILURE:
    		case LIVE_NOTIFICATION_DEVICE_ATTEMPT_FAILURE_PROVIDER_RESPONDED:
    		case LIVE_NOTIFICATION_DEVICE_ATTEMPT_FAILURE_FAX_OR_MODEM_DETECT:
    		case LIVE_NOTIFICATION_FAILURE_WITH_ERROR_CODE:
    		case LIVE_NOTIFICATION_VOICEMAIL_RETRY:
    		case LIVE_NOTIFICATION_CNS_FAILED_DELIVERED:
    		case LIVE_NOTIFICATION_CNS_FAILED_DELIVERED_WITH_CODE:
    		case CNS_FAILED:
    		case DEVICE_NOTIFICATION_PERMANENT_FAILED:
    		case PERSON_NO_NOTIFIABLE_DEVICES:
    		case PERSON_NO_DEVICES_AFTER_FILTERING:
    		case LIVE_NOTIFICATION_DEVICE_ATTEMPT_DISCONNECT:
    			return CallbackType.DELIVERYSTATUS;
    		case NOTIFICATION_RESPONSE_PROCESSED:
    			return CallbackType.RESPONSE;
    		case EVENT_ANNOTATION:
    			return CallbackType.ANNOTATION;
    		case TEAM_NOTIFICATION_ESCALATED_COMPLETE:
    			return CallbackType.ESCALATION;
    		case NOTIFICATION_NO_RECIPIENT:
    			return CallbackType.TARGETEDRECIPIENTFAILURE;
    		// Every other type raises no callback, including EVENT_COMPLETED and
    		// TERMINATED_EVENT_BY_USER, which the audit store does accept.
    		default:
    			return null; 
    	}
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.mitebex.apex.audit.AuditEventImpl#isValidForAuditStore()
     */
    @Override
    public boolean isValidForAuditStore() {
        // Only types in the fixed set are stored. EVENT_CREATED is stored, while
        // NOTIFICATION_RESPONSE_PROCESSED raises a callback but is not stored.
        return AUDIT_STORE_SUPPORTED_EVENTS.contains(getApAuditEventType());
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        StringBuilder buf = new StringBuilder();
        // Prints the type name, then a space and the message when one is set, as in "EVENT_CREATED
        // started". A null type prints as "null".
        buf.append(apAuditEventType);
        if (getAuditMessage() != null) {
            buf.append(" ").append(getAuditMessage());
        }
        return buf.toString();
    }

    protected List<SqlParameterValue> getParameters() {
        // Holds ten values in the same order as the names from getColumns, so adding or moving a
        // column means changing both lists together.
        List<SqlParameterValue> parameters = new ArrayList<SqlParameterValue>();

        parameters.add(new SqlParameterValue(Types.BIGINT, getId()));
        // Enum types are written by name, and a null type is passed on as SQL null instead of
        // failing.
        parameters.add(new SqlParameterValue(Types.VARCHAR, getType() == null ? null : getType()
                .name()));
        parameters.add(new SqlParameterValue(Types.TIMESTAMP, getTimestamp()));
        parameters.add(new SqlParameterValue(Types.BIGINT, getOrgId()));
        parameters.add(new SqlParameterValue(Types.VARCHAR, apAuditEventType == null ? null
                : apAuditEventType.name()));
        parameters.add(new SqlParameterValue(Types.VARCHAR, auditMessage));
        parameters.add(new SqlParameterValue(Types.VARCHAR, tokenMessage));
        parameters.add(new SqlParameterValue(Types.BOOLEAN, initiationOrConclusion));
        parameters.add(new SqlParameterValue(Types.BOOLEAN, countResponse));
        parameters.add(new SqlParameterValue(Types.BIGINT, fillCountTarget));

        return parameters;
    }

    protected List<String> getColumns() {
        List<String> columns = new ArrayList<String>();
        // Column names line up by position with getParameters; for example, the third column,
        // CREATION_DATE, receives getTimestamp().
        columns.addAll(Arrays.asList("AUDIT_EV_ID", "AUDIT_EV_TYPE", "CREATION_DATE", "ORG_ID", 
                "AP_AUDIT_EV_TYPE", "AP_AUDIT_MSG", "TOKEN_MSG", "INIT_OR_CONCLUSION", "IS_COUNT_RESPONSE",
                "FILL_COUNT_TARGET"));
        return columns;

    }
}
