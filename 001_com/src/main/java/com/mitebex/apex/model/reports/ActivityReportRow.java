package com.mitebex.apex.model.reports;

import java.util.Iterator;

/**
 * A "row" in an Activity Report.
 */
public interface ActivityReportRow
{
    /**
     * Maximum stored length of a row message, including the "..." suffix added on truncation.
     */
    static final int REPORT_MESSAGE_LENGTH = 100;
    
    /**
     * Pattern used by the formatters in ActivityReportRowImpl, with millisecond precision.
     */
    static final String DATE_FORMAT = "yyyy/MM/dd HH:mm:ss.SSS";
    static final String TIME_FORMAT = "HH:mm:ss.SSS";
    
    /**
     * @return the EventDomainName
     */
    public String getDomainName();

    /**
     * @param eventDomainName the EventDomainName to set
     */
    public void setDomainName(String eventDomainName);

    /**
     * @return the eventId
     */
    public String getEventId();

    /**
     * @param eventId the eventId to set
     */
    public void setEventId(String eventId);

    /**
     * @return the incidentId
     */
    public String getIncidentId();

    /**
     * @param incidentId the incidentId to set
     */
    public void setIncidentId(String incidentId);

    /**
     * @return the sender
     */
    public String getSender();

    /**
     * @param sender the sender to set
     */
    public void setSender(String sender);

    /**
     * @return the status
     */
    public String getStatus();

    /**
     * @param status the status to set
     */
    public void setStatus(String status);

    /**
     * @return the timeStamp
     */
    public String getTimeStamp();

    /**
     * @param timeStamp the timeStamp to set
     */
    public void setTimeStamp(String timeStamp);

    /**
     * @return the notificationID
     */
    public String getNotificationId();

    /**
     * @param notificationID the notificationID to set
     */
    public void setNotificationId(String notificationID);

    /**
     * @return the recipient
     */
    public String getRecipient();

    /**
     * @param recipient the recipient to set
     */
    public void setRecipient(String recipient);

    /**
     * @return the responseTimeStamp
     */
    public String getResponseTimeStamp();

    /**
     * @param responseTimeStamp the responseTimeStamp to set
     */
    public void setResponseTimeStamp(String responseTimeStamp);
    
    /**
     * @return the sourceNotificationId
     */
    public String getSourceNotificationId();

    /**
     * @param sourceNotificationId the sourceNotificationId to set
     */
    public void setSourceNotificationId(String sourceNotificationId);

    /**
     * @return an iterator over the details
     */
    public Iterator<String> getDetails();

    /**
     * @param detail the detail to add
     */
    public void addDetail(String detail);

    /**
     * @return the eventMessage
     */
    public String getOriginalMessage();
    
    /**
     * @return the eventMessage
     */
    public String getMessage();

    /**
     * @param message the eventMessage to set
     */
    public void setMessage(String message);

    /**
     * @param recipientType the recipient type to set
     */
    public void setRecipientType(String recipientType);
    /**
     * @return The recipient type
     */
    public String getRecipientType();

    /**
     * @param notificationDesc the notificationDesc to set
     */
	public void setNotificationDesc(String notificationDesc);
	
    /**
     * @return the indentLevel
     */
	public String getIndentLevel();
	
   /**
    * @param indentLevel the indentLevel to set
    */
	public void setIndentLevel(String indentLevel);
	
   /**
    * @return the retries
    */
	public String getRetries();
	
   /**
    * @param retries the retries to set
    */
	public void setRetries(String retries);
	
   /**
    * @return the deviceInfo
    */
	public String getDeviceInfo();
	
   /**
    * @param deviceInfo the deviceInfo to set
    */
	public void setDeviceInfo(String deviceInfo);
	
   /**
    * @return the personInfo
    */
	public String getPersonInfo();
	
   /**
    * @param personInfo the personInfo to set
    */
	public void setPersonInfo(String personInfo);

	/**
	 * @return get detail1
	 */
	public String getDetail1();
	
	/**
	 * @return get detail2
	 */
	public String getDetail2();
	
	/**
	 * @return get detail3
	 */
	public String getDetail3();
	
	/**
	 * Free-text response recorded for the row.
	 */
	public String getResponseMessage();
	
	/**
	 * @param responseMessage the responseMessage to set
	 */
	public void setResponseMessage(String responseMessage);
	
	public String getPersonName();
	
	/**
	 * @param personName the personName to set
	 */
	public void setPersonName(String personName);


	/**
	 * Stored as a string, not a boolean.
	 */
	public String getConferenceBridge();

	/**
	 * @param conferenceBridge the conferenceBridge to set
	 */
	public void setConferenceBridge(String conferenceBridge);
}
