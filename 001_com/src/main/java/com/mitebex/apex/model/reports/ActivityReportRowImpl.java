/*
 * Holds one activity report row as mutable string fields plus an ordered list of details,
 * implementing ActivityReportRow through plain getters and setters. setMessage keeps the full text
 * as the original message and stores a copy cut to REPORT_MESSAGE_LENGTH for display. Details are
 * appended in order, and the first three are exposed by position, with an empty string for any
 * slot that is missing. Static helpers build date and time formatters for a given time zone from
 * the interface's patterns. The organisation fields and getNotificationDesc exist only on this
 * class, not on the interface.
 */
package com.mitebex.apex.model.reports;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.TimeZone;

public class ActivityReportRowImpl implements ActivityReportRow
{
    private String timeStamp;
    private String incidentId;
    private String eventId;
    private String eventIdLink;
    private String domainName;
    /**
     * Insertion order matters, because getDetail1, getDetail2 and getDetail3 read positions 0, 1
     * and 2, and getDetails iterates in that same order.
     */
    private ArrayList<String> details = new ArrayList<String>();
    private String sender;
    private String status;
    private String notificationId;
    private String recipient;
    private String responseMessage;
    private String responseTimeStamp;
    private String sourceNotificationId;
    /**
     * The display copy, at most REPORT_MESSAGE_LENGTH characters; originalMessage keeps the
     * untruncated text from the same setMessage call.
     */
    private String message;
    private String originalMessage;
    private String notificationDesc;
    private String indentLevel;
    private String recipientType;
	private String retries;
	private String deviceInfo;
	private String personInfo;
	private String personName;
	private String organizationName;
	/**
	 * These are primitive longs, so they read 0 until set, while the string fields read null.
	 */
	private long organizationId;
	private long owningOrganizationId;
	private String isConferenceBridge;
	
	@Override
	public String getPersonName()
	{
		return personName;
	}
	
	@Override
	public void setPersonName(String personName)
	{
		this.personName = personName;
	}
	
    @Override
    public String getDomainName() {
        return domainName;
    }

    @Override
    public void setDomainName(String eventDomainName) {
        this.domainName = eventDomainName;
    }

    @Override
    public String getEventId() {
        return eventId;
    }

    @Override
    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    @Override
    public String getIncidentId() {
        return incidentId;
    }

    @Override
    public void setIncidentId(String incidentId) {
        this.incidentId = incidentId;
    }

    @Override
    public String getSender() {
        return sender;
    }

    @Override
    public void setSender(String sender) {
        this.sender = sender;
    }

    @Override
    public String getStatus() {
        return status;
    }

    @Override
    public void setStatus(String status) {
        this.status = status;
    }

    @Override
    public String getTimeStamp() {
        return timeStamp;
    }

    @Override
    public void setTimeStamp(String timeStamp) {
        this.timeStamp = timeStamp;
    }

    @Override
    public String getNotificationId() {
        return notificationId;
    }

    @Override
    public void setNotificationId(String notificationID) {
        this.notificationId = notificationID;
    }

    @Override
    public String getRecipient() {
        return recipient;
    }

    @Override
    public void setRecipient(String recipient) {
        this.recipient = recipient;
    }

    @Override
    public String getResponseTimeStamp() {
        return responseTimeStamp;
    }

    @Override
    public void setResponseTimeStamp(String responseTimeStamp) {
        this.responseTimeStamp = responseTimeStamp;
    }

    @Override
    public String getMessage() {
        return message;
    }

    @Override
    public String getOriginalMessage() {
        return originalMessage;
    }
    
    @Override
    public void setMessage(String message) {
       	// The original is stored first, so a null message leaves originalMessage null and then
       	// throws NullPointerException at the length check.
       	originalMessage = message;
    	// With REPORT_MESSAGE_LENGTH at 100, a 150-character message keeps its first 97 characters
    	// plus "...", exactly 100 in all; a message of exactly 100 characters is stored unchanged.
    	if(message.length() > REPORT_MESSAGE_LENGTH){
    		StringBuilder sb = new StringBuilder();
    		sb.append(message.substring(0,REPORT_MESSAGE_LENGTH-3));
    		sb.append("...");
    		this.message = sb.toString();
    	}else{
    		this.message = message;
    	}
    }
    
    @Override
    public String getSourceNotificationId() {
        return sourceNotificationId;
    }

    @Override
    public void setSourceNotificationId(String sourceNotificationId) {
        this.sourceNotificationId = sourceNotificationId;
    }

	@Override
	public void setRecipientType(String recipientType)
	{
		this.recipientType = recipientType;
	}
	
	@Override
	public String getRecipientType()
	{
		return this.recipientType;
	}
	
    public String getNotificationDesc() {
		return notificationDesc;
	}
	
	@Override
	public void setNotificationDesc(String notificationDesc) {
		this.notificationDesc = notificationDesc;
	}
	
	@Override
	public String getIndentLevel() {
		return indentLevel;
	}
	@Override
	public void setIndentLevel(String indentLevel) {
		this.indentLevel = indentLevel;
	}

	@Override
	public String getRetries() {
		return retries;
	}

	@Override
	public void setRetries(String retries) {
		this.retries = retries;
	}

	@Override
	public String getDeviceInfo() {
		return deviceInfo;
	}

	@Override
	public void setDeviceInfo(String deviceInfo) {
		this.deviceInfo = deviceInfo;
	}

	@Override
	public String getPersonInfo() {
		return personInfo;
	}

	@Override
	public void setPersonInfo(String personInfo) {
		this.personInfo = personInfo;
	}
	
    /**
     * A null date gives an empty string; otherwise the text follows DATE_FORMAT, year/month/day
     * hours:minutes:seconds.milliseconds, shown in the zone tz.
     */
    public static String getPersonalizedDate(TimeZone tz, Date date){  
    	if(date == null)
    		return "";
    	// Each call builds a new formatter; SimpleDateFormat is not thread-safe, so building one
    	// per call keeps concurrent callers from sharing one.
    	DateFormat df = getPersonalizedDateFormatter(tz);
    	return df.format(date);
    }
    
	public static DateFormat getPersonalizedDateFormatter(TimeZone tz) {
		DateFormat df = new SimpleDateFormat(DATE_FORMAT);
			// Setting the zone makes the formatter render in tz instead of the JVM default zone.
			df.setTimeZone(tz);
		return df;
	}
	
	public static DateFormat getPersonalizedTimeFormatter(TimeZone tz) {
		
		// Same approach as the date formatter, but with TIME_FORMAT, so only hours through
		// milliseconds are rendered.
		DateFormat tf = new SimpleDateFormat(TIME_FORMAT);
			tf.setTimeZone(tz);
		return tf;
	}


	
	@Override
	public Iterator<String> getDetails() {
		// The iterator runs over the live list, so calling its remove() deletes the detail from
		// this row and shifts the getDetail positions.
		return details.iterator();
	}

	@Override
	public void addDetail(String detail) {
		this.details.add(detail);
	}

	@Override
	public String getDetail1() {
		// Returns "" rather than null when no detail has been added, so comparators and length
		// checks always get a non-null string.
		if(details.size() > 0)
			return details.get(0);
		else
		    return "";
	}
	
	@Override
	public String getDetail2() {
		// Index 1, so at least two details must have been added; otherwise "".
		if(details.size() > 1)
			return details.get(1);
		else
		    return "";
	}
	
	@Override
	public String getDetail3() {
		// Index 2, so at least three details must have been added; otherwise "".
		if(details.size() > 2)
			return details.get(2);
		else
		    return "";
	}

	@Override
	public String getResponseMessage() {
		return responseMessage;
	}

	@Override
	public void setResponseMessage(String responseMessage) {
		this.responseMessage = responseMessage;
	}
	

	public String getOrganizationName() {
		return organizationName;
	}

	public void setOrganizationName(String organizationName) {
		this.organizationName = organizationName;
	}
	
	public long getOrganizationId() {
		return organizationId;
	}

	public void setOrganizationId(long organizationId) {
		this.organizationId = organizationId;
	}	
	
	public long getOwningOrganizationId() {
		return owningOrganizationId;
	}

	public void setOwningOrganizationId(long owningOrganizationId) {
		this.owningOrganizationId = owningOrganizationId;
	}

	@Override
    public String getConferenceBridge() {
        return isConferenceBridge;
    }

    @Override
    public void setConferenceBridge(String conferenceBridge) {
        this.isConferenceBridge = conferenceBridge;
    }

}
