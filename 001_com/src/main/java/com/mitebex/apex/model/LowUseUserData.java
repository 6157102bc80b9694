package com.mitebex.apex.model;

import com.mitebex.apex.model.devices.DeviceType;

public class LowUseUserData
	extends AlarmPointModelObject
{
	/**
	 * Id to distinguish serialized class versions
	 */
	private static final long serialVersionUID = -4221989863959472531L;
	
	private long orgId;
	private long personId;
	private DeviceType deviceType;
	private int month;
	private int year;
	private long notificationCount;
	private long replyCount;
	
	/**
	 * @return the orgId
	 */
	public long getOrgId()
	{
		return orgId;
	}
	/**
	 * @param orgId the orgId to set
	 */
	public void setOrgId(long orgId)
	{
		this.orgId = orgId;
	}
	/**
	 * @return the personId
	 */
	public long getPersonId()
	{
		return personId;
	}
	/**
	 * @param personId the personId to set
	 */
	public void setPersonId(long personId)
	{
		this.personId = personId;
	}
	/**
	 * @return the month
	 */
	public int getMonth()
	{
		return month;
	}
	/**
	 * @param month the month to set
	 */
	public void setMonth(int month)
	{
		this.month = month;
	}
	/**
	 * @return the year
	 */
	public int getYear()
	{
		return year;
	}
	/**
	 * @param year the year to set
	 */
	public void setYear(int year)
	{
		this.year = year;
	}
	/**
	 * @return the notificationCount
	 */
	public long getNotificationCount()
	{
		return notificationCount;
	}
	/**
	 * @param notificationCount the notificationCount to set
	 */
	public void setNotificationCount(long notificationCount)
	{
		this.notificationCount = notificationCount;
	}
	/**
	 * @return the replyCount
	 */
	public long getReplyCount()
	{
		return replyCount;
	}
	/**
	 * @param replyCount the replyCount to set
	 */
	public void setReplyCount(long replyCount)
	{
		this.replyCount = replyCount;
	}
	/**
	 * @return the deviceType
	 */
	public DeviceType getDeviceType()
	{
		return deviceType;
	}
	/**
	 * @param deviceType the deviceType to set
	 */
	public void setDeviceType(DeviceType deviceType)
	{
		this.deviceType = deviceType;
	}
}
