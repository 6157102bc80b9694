/*
 * Stores the event id, org id, device and version shared by message types and exposes them through
 * MessageBase; the version is fixed at construction from BASE_VERSION and has no setter.
 */
package com.mitebex.apex.model.messaging.b2c;

/**
 * Base implementation class for various shared message properties across all messages.
 *
 */
public class MessageBaseImpl implements MessageBase
{
	private static final long serialVersionUID = 6753636555009900547L;
	private long eventId;
	private int orgId;
	private String device;
	private long version;
	
	
	/**
	 * Create the base message for use.
	 */
	public MessageBaseImpl()
	{
		this.version = Version.BASE_VERSION.getSupportVersion();
	}
	
	
	@Override
	public Long getEventId() 
	{
		// Boxes the primitive field, so the result is never null and is 0 until setEventId is
		// called.
		return eventId;
	}

	
	public void setEventId(long eventId) 
	{
		this.eventId = eventId;
	}

	
	@Override
	public int getOrgId() 
	{
		return orgId;
	}

	
	public void setOrgId(int orgId) 
	{
		this.orgId = orgId;
	}

	
	@Override
	public String getDevice() 
	{
		return device;
	}

	
	public void setDevice(String device) 
	{
		this.device = device;
	}
	
	
	
	@Override
	public long getVersion(){
		return this.version;
	}

}
