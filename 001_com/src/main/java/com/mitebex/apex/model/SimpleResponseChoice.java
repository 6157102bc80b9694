/*
 * Holds one recorded response: the phone number it came from, the choice as a number and as text,
 * the notification and event it belongs to, and when it was created. Fields keep Java defaults
 * until set, so the ids read 0 and the strings read null.
 */
package com.mitebex.apex.model;

import java.util.Date;

public class SimpleResponseChoice
{
	private long id;
	private String phoneNumber;
	/**
	 * Numeric form of the choice. The readable text is kept separately in responseChoice, and no
	 * code here keeps the two in step.
	 */
	private int simpleResponseChoice;
	private String responseChoice;
	private long notificationId;
	private Date whenCreated;
	private long eventId;

	public long getId() {
		return id;
	}

	public void setId( long id ) {
		this.id = id;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public void setPhoneNumber( String phoneNumber ) {
		this.phoneNumber = phoneNumber;
	}

	public int getSimpleResponseChoice() {
		return simpleResponseChoice;
	}

	public void setSimpleResponseChoice( int simpleResponseChoice ) {
		this.simpleResponseChoice = simpleResponseChoice;
	}

	public long getNotificationId() {
		return notificationId;
	}

	public void setNotificationId( long notificationId ) {
		this.notificationId = notificationId;
	}

	/**
	 * With no time set, the first read stores the current time, and later reads return that stored
	 * Date. The creation time therefore reflects the first call to this getter, not the moment the
	 * object was built.
	 */
	public Date getWhenCreated() {
		if( this.whenCreated == null ) {
			setWhenCreated( new Date() );
		}
		return whenCreated;
	}

	public void setWhenCreated( Date whenCreated ) {
		this.whenCreated = whenCreated;
	}

    /**
     * @return the eventId
     */
    public long getEventId()
    {
        return eventId;
    }

    /**
     * @param eventId the eventId to set
     */
    public void setEventId( long eventId )
    {
        this.eventId = eventId;
    }

    /**
     * @return The actual text of chosen response.
     */
    public String getResponseChoice() {
        return responseChoice;
    }

    /**
     * @param responseChoice The actual text of chosen response.
     */
    public void setResponseChoice( String responseChoice ) {
        this.responseChoice = responseChoice;
    }

}
