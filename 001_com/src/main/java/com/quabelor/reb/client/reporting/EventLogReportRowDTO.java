/*
 * Represents one row of an event log report: an id, log time and message, recipient type, subtype
 * and id, audit event id, parent flag and audit type. There are no setters, so values come from
 * the full constructor. The no-argument constructor leaves logTime and logMessage as empty strings
 * and everything else at 0, false or null. Through RecipientMatchableRowDTO, the row offers its
 * recipient id and uses the audit event id as its matchable id.
 */
package com.quabelor.reb.client.reporting;

import com.quabelor.reb.client.common.RecipientMatchableRowDTO;

import java.io.Serializable;

public class EventLogReportRowDTO implements Serializable, RecipientMatchableRowDTO {
	private static final long serialVersionUID = 234950718483375630L;
	
	private long id;
	private String logTime="";
	private String logMessage="";
	private String recipientType;
	private String recipientSubtype;
	private Long recipientId;
	private Long auditEventId;
	private boolean hasParent;
	private String auditType;
	
	public EventLogReportRowDTO() { }
	
	/**
	 * Arguments map by position: time to logTime, message to logMessage, rType, rSubtype and rId
	 * to the recipient fields, and aId to auditEventId. Passing null for time or message replaces
	 * the empty-string defaults with null.
	 */
	public EventLogReportRowDTO(long id, String time, String message, String rType, String rSubtype, Long rId, Long aId, boolean hasParent, String auditType){
		this.id = id;
	    this.logMessage=message;
	    this.logTime=time;
	    this.recipientType=rType;
	    this.recipientId=rId;
	    this.auditEventId=aId;
	    this.recipientSubtype=rSubtype;
	    this.hasParent=hasParent;
	    this.auditType=auditType;
	}
	
	@Override
	public String toString(){
	    StringBuilder result=new StringBuilder("\nEventLogReportRowDTO: \n");
	    result.append("logTime: ").append(logTime).append("\n");
        result.append("logMessage: ").append(logMessage).append("\n");
        result.append("recipientType: ").append(recipientType).append("\n");  
        result.append("recipientSubtype: ").append(recipientSubtype).append("\n");
        result.append("recipientId: ").append(recipientId).append("\n");
        result.append("auditEventId: ").append(auditEventId).append("\n");
        return result.toString();
	}

	public String getLogTime() {
		return logTime;
	}

	public String getLogMessage() {
		return logMessage;
	}

	public String getRecipientType() {
		return recipientType;
	}

	public long getId() {
	    return id;
	}
	
    @Override
	public Long getRecipientId() {
		return recipientId;
	}
	
	public Long getAuditEventId() {
		return auditEventId;
	}
	
	public String getRecipientSubtype() {
		return recipientSubtype;
	}
	
	@Override
	public long getMatchableId() {
	    return auditEventId;
	}
	
	public boolean hasParent() {
		return hasParent;
	}

	public String getAuditType() {
		return auditType;
	}
}
