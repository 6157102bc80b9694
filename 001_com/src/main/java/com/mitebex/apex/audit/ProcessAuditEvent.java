/*
 * Records an audit entry about a processing event and maps it to database columns. Static
 * createEvent factories either copy id, UUID and status from an AbstractEvent through
 * populateFromEvent or, in the deprecated overloads, take raw ids and strings. The message-bearing
 * variants then set the audit message or message list on the result. getColumns and getParameters
 * extend the superclass lists in the same order, so each column added pairs with the parameter
 * added at the same position, and the two must change together.
 */
package com.mitebex.apex.audit;

import com.mitebex.apex.model.event.AbstractEvent;
import com.mitebex.foundation.utility.StringUtility;

import java.sql.Types;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.springframework.jdbc.core.SqlParameterValue;

public class ProcessAuditEvent extends AlarmPointAuditEvent {

    public static final String	VERSION						= "1";

    /**
     * Primitive long, so an entry built without an id reads 0, not null, and binds 0 to EV_ID.
     */
    private long                eventId;
    private Long                nodeId;
    private String              lastActionUser;
    private String              eventStatus;
    private Date                eventCreationDate;
    /**
     * Held in memory only; getParameters writes no column for it.
     */
    private AbstractEvent       event;
    private UUID                eventUUID;

    /**
     * Package-private, so only code in this package can create an empty instance with no type or
     * org.
     */
    ProcessAuditEvent() {
    }

    public ProcessAuditEvent(Long orgId) {
        super(orgId);
    }

    public ProcessAuditEvent(AlarmPointAuditEventType auditEventType, Long orgId) {
        super(auditEventType, orgId);
    }

    /**
     * Reached only through the timestamp-taking factories; a null timestamp is handed straight to
     * the superclass, whose constructor decides the recorded time.
     */
    private ProcessAuditEvent(AlarmPointAuditEventType auditEventType, Date timestamp, Long orgId) {
        super(auditEventType, timestamp, orgId);
    }

    public long getEventId() {
        return eventId;
    }

    public void setEventId(long eventId) {
        this.eventId = eventId;
    }

    public UUID getEventUUID() {
        return eventUUID;
    }

    public void setEventUUID(UUID eventUUID) {
        this.eventUUID = eventUUID;
    }

    public Long getNodeId() {
        return nodeId;
    }

    public void setNodeId(Long nodeId) {
        this.nodeId = nodeId;
    }

    public String getLastActionUser() {
        return lastActionUser;
    }

    public void setLastActionUser(String lastActionUser) {
        this.lastActionUser = lastActionUser;
    }

    public String getEventStatus() {
        return eventStatus;
    }
    
    public void setEventStatus(String eventStatus) {
        this.eventStatus = eventStatus;
    }

    public Date getEventCreationDate() {
        return eventCreationDate;
    }

    public void setEventCreationDate(Date eventCreationDate) {
        this.eventCreationDate = eventCreationDate;
    }

    public void setEvent(AbstractEvent event) {
    	this.event = event;
    }
    
    public AbstractEvent getEvent() {
    	return event;
    }
    
    public static ProcessAuditEvent createEvent( AbstractEvent event, AlarmPointAuditEventType eventType, Long orgId ){
    	// Passes a null timestamp, so the time is left to the superclass constructor.
    	return createEvent(event, eventType, orgId, null);
    }
    
    public static ProcessAuditEvent createEvent( AbstractEvent event, AlarmPointAuditEventType eventType, Long orgId, Date timestamp ){
    	ProcessAuditEvent auditEvent = new ProcessAuditEvent(eventType, timestamp, orgId);
    	// Filled after construction so type and org are fixed first; event must not be null, since
    	// populateFromEvent dereferences it at once.
    	populateFromEvent(auditEvent, event);
        return auditEvent;
    }
    
    /**
     * Copies the event reference plus its id, UUID and status name; a null status stays null
     * instead of failing on name().
     */
    static void populateFromEvent(ProcessAuditEvent auditEvent, AbstractEvent event){
    	auditEvent.setEvent(event);
    	auditEvent.setEventId(event.getId());
    	auditEvent.setEventUUID(event.getUUID());
        auditEvent.setEventStatus(event.getStatus()==null?null:event.getStatus().name());
    }

    @Deprecated
    public static ProcessAuditEvent createEvent(long eventId, UUID eventUUID, AlarmPointAuditEventType eventType, Long orgId) {
        ProcessAuditEvent auditEvent = new ProcessAuditEvent(eventType, orgId);
        auditEvent.setEventId(eventId);
        auditEvent.setEventUUID(eventUUID);
        return auditEvent;
    }
    
    @Deprecated
    public static ProcessAuditEvent createEvent(long eventId, AlarmPointAuditEventType eventType, Long orgId) {
        // Passes a null UUID, so toString prints event=null.
        return createEvent(eventId, null, eventType, orgId);
    }
    
    
    public static ProcessAuditEvent createEvent(AbstractEvent event, AlarmPointAuditEventType eventType, String messageString, Long orgId ){
    	ProcessAuditEvent auditEvent = createEvent(event, eventType, orgId);
    	// Uses the String overload of setAuditMessage; the next factory uses the List overload,
    	// whose handling lives in the superclass.
    	auditEvent.setAuditMessage(messageString);
    	return auditEvent; 
    }
    
    public static ProcessAuditEvent createEvent(AbstractEvent event, AlarmPointAuditEventType eventType, List<String> message, Long orgId ){
    	ProcessAuditEvent auditEvent = createEvent(event, eventType, orgId);
    	auditEvent.setAuditMessage(message);
    	return auditEvent; 
    }

    @Deprecated
    public static ProcessAuditEvent createEvent(long eventId, UUID eventUUID, AlarmPointAuditEventType eventType, String messageString, Long orgId) {
        ProcessAuditEvent auditEvent = new ProcessAuditEvent(eventType, orgId);
        auditEvent.setEventId(eventId);
        auditEvent.setEventUUID(eventUUID);
        auditEvent.setAuditMessage(messageString);
        return auditEvent;
    }
    
    @Deprecated
    public static ProcessAuditEvent createEvent(long eventId, AlarmPointAuditEventType eventType, String messageString, Long orgId) {
        return createEvent(eventId, null, eventType, messageString, orgId);
    }    

    /**
     * Same as the timestamped factory plus the user and creation date, which land in PARAM_2 and
     * PROC_DATE.
     */
    public static ProcessAuditEvent createEvent(AbstractEvent event, String lastActionUser, Date eventCreationDate, AlarmPointAuditEventType eventType, Long orgId, Date timestamp) {
    	ProcessAuditEvent auditEvent = createEvent(event, eventType, orgId, timestamp);
        auditEvent.setLastActionUser(lastActionUser);
        auditEvent.setEventCreationDate(eventCreationDate);
        return auditEvent;
    }
    
    @Deprecated
    public static ProcessAuditEvent createEvent(long eventId, UUID eventUUID, String eventStatus, String lastActionUser, Date eventCreationDate, AlarmPointAuditEventType eventType, Long orgId, Date timestamp) {
        // Takes the status as free text instead of deriving it from an enum, so any string reaches
        // PARAM_1.
        ProcessAuditEvent auditEvent = new ProcessAuditEvent(eventType, timestamp, orgId);
        auditEvent.setEventId(eventId);
        auditEvent.setEventUUID(eventUUID);
        auditEvent.setEventStatus(eventStatus);
        auditEvent.setLastActionUser(lastActionUser);
        auditEvent.setEventCreationDate(eventCreationDate);
        return auditEvent;
    }

    @Deprecated
    public static ProcessAuditEvent createEvent(long eventId,String eventStatus, String lastActionUser, Date eventCreationDate, AlarmPointAuditEventType eventType, Long orgId, Date timestamp) {
        return createEvent(eventId, null, eventStatus, lastActionUser, eventCreationDate, eventType, orgId, timestamp);        
    }
    
    @Deprecated
    public static ProcessAuditEvent createEvent(long eventId, UUID eventUUID, AlarmPointAuditEventType eventType, List<String> stringList, Long orgId) {
        ProcessAuditEvent auditEvent = new ProcessAuditEvent(eventType, orgId);
        auditEvent.setEventId(eventId);
        auditEvent.setEventUUID(eventUUID);
        auditEvent.setAuditMessage(stringList);
        return auditEvent;
    }

    @Deprecated
    public static ProcessAuditEvent createEvent(long eventId, AlarmPointAuditEventType eventType, List<String> stringList, Long orgId) {
        return createEvent(eventId, null, eventType, stringList, orgId);
    }    
    
    /**
     * Calls setMessageList rather than the List overload of setAuditMessage; the superclass
     * decides what each stores.
     */
    public static ProcessAuditEvent createEventWithMessageList(AbstractEvent event, AlarmPointAuditEventType eventType, List<String> messageList, Long orgId ){
    	ProcessAuditEvent auditEvent = createEvent(event, eventType, orgId);
    	auditEvent.setMessageList(messageList);
    	return auditEvent; 
    }
    
    @Deprecated
    public static ProcessAuditEvent createEventWithMessageList(long eventId, UUID eventUUID, AlarmPointAuditEventType eventType, List<String> messageList, Long orgId ){
    	ProcessAuditEvent auditEvent = new ProcessAuditEvent(eventType, orgId);
    	auditEvent.setEventId(eventId);
    	auditEvent.setEventUUID(eventUUID);
    	auditEvent.setMessageList(messageList);
    	return auditEvent; 
    }
    

    /**
     * Appends eventId, the UUID and, only for a non-empty message, the message quoted by
     * StringUtility when it contains whitespace; e.g. eventId 42 with no message adds " eventId=42
     * event=" and the UUID.
     */
    public String toString() {
        StringBuffer buf = new StringBuffer();
        buf.append(super.toString());
        buf.append(" eventId=").append(getEventId());
        buf.append(" event=").append(getEventUUID());
        // Both null and empty messages are skipped, so no bare auditMessage= key appears.
        if (getAuditMessage() != null && getAuditMessage().length() > 0) {
            buf.append(" auditMessage=").append(StringUtility.quoteIfContainsWhitespace(getAuditMessage()));
        }
        return buf.toString();
    }

    public List<SqlParameterValue> getParameters() {
        // Appends to the list the superclass returns, so that list must be mutable; the order here
        // must match getColumns.
        List<SqlParameterValue> parameters = super.getParameters();
        parameters.add(new SqlParameterValue(Types.BIGINT, getEventId()));
        // A null nodeId binds as SQL NULL typed BIGINT.
        parameters.add(new SqlParameterValue(Types.BIGINT, getNodeId()));
        parameters.add(new SqlParameterValue(Types.VARCHAR, getLastActionUser()));
        parameters.add(new SqlParameterValue(Types.VARCHAR, getEventStatus()));
        parameters.add(new SqlParameterValue(Types.TIMESTAMP, getEventCreationDate()));
        return parameters;
    }

    public List<String> getColumns() {
        List<String> columns = super.getColumns();
        // Pairs by position with getParameters: eventId to EV_ID, nodeId to NODE_ID,
        // lastActionUser to PARAM_2, eventStatus to PARAM_1, eventCreationDate to PROC_DATE; note
        // PARAM_2 comes before PARAM_1.
        columns.addAll(Arrays.asList("EV_ID", "NODE_ID", "PARAM_2", "PARAM_1", "PROC_DATE"));
        return columns;
    }

}
