/*
 * Immutable audit row filled by a single constructor call, with getters returning the stored
 * values. The indent level is offered both as a raw int and as a prefixed string. The initiation
 * and conclusion flags are exposed through isInitiation and isConclusion, which are not part of
 * EventAuditReportRow.
 */
package com.mitebex.apex.model.reports;

import java.util.Date;

public class EventAuditReportRowImpl implements EventAuditReportRow
{
	
	private final String message;
	private final String timeStamp;
	private final int indentLevel;
	private final String recipientType;
	private final String recipientSubtype;
	private final Date date;
	private final boolean initiation;
	private final boolean conclusion;
	private final Long recipientId;
	private final Long auditEventId;
	private final Long parentNotificationId;
	private final Long rootNotificationId;
	private final String auditType;

	/**
	 * Thirteen parameters, several of the same type; timeStamp and date are stored separately, so
	 * the caller must keep the text and the Date in step. The Long ids may be null.
	 */
	public EventAuditReportRowImpl(Long auditEventId, String message, int indentLevel, String recipientType, String recipientSubtype, String timeStamp, Date date,
			boolean initiation, boolean conclusion, Long recipientId, Long parentNotificationId, Long rootNotificationId, String auditType)
	{
		this.auditEventId = auditEventId;
		this.message = message;
		this.timeStamp = timeStamp;
		this.indentLevel = indentLevel;
		this.recipientType = recipientType;		
		this.date = date;
		this.initiation = initiation;
		this.conclusion = conclusion;
		this.recipientId = recipientId;
		this.recipientSubtype = recipientSubtype; 
		this.parentNotificationId = parentNotificationId;
		this.rootNotificationId = rootNotificationId;
		this.auditType = auditType;
	}
	

	@Override
	public Long getAuditEventId(){
		return auditEventId;
	}
	
	@Override
	public String getMessage()
	{
		return message;
	}

	@Override
	public String getTimeStamp()
	{
		return timeStamp;
	}

	@Override
	public String getIndentLevel()
	{
		// Built by concatenation: indentLevel 2 gives "indent-level2", and -1 gives
		// "indent-level-1".
		return "indent-level"+indentLevel;
	}

	@Override
	public int getIndentLevelInt()
	{
		return indentLevel;
	}

	
	@Override
	public String getRecipientType()
	{
		return recipientType;
	}

	@Override
	public Date getTimeStampAsDate()
	{
		// Returns the same Date reference that was passed in, not a copy.
		return date;
	}

	/**
	 * Reachable only through this class type, not through the EventAuditReportRow interface.
	 */
	public boolean isInitiation()
	{
		return initiation;
	}
	
	public boolean isConclusion()
	{
		return conclusion;
	}


	@Override
	public Long getRecipientId() {
		return recipientId;
	}


	@Override
	public String getRecipientSubtype() {
		return recipientSubtype;
	}




	@Override
	public Long getParentNotificationId() {
		return parentNotificationId;
	}



	@Override
	public Long getRootNotificationId() {
		return rootNotificationId;
	}



	@Override
	public String getAuditType() {
		return auditType;
	}
}
