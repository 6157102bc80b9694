package com.mitebex.apex.model.messaging;

public class B2CNotificationMessageBaseImpl implements B2CNotificationMessageBase {
	private static final long serialVersionUID = 6753636555009900547L;
	private long eventId;
	private int orgId;
	private String device;


	/* (non-Javadoc)
	 * @see com.mitebex.apex.model.messaging.B2CNotificationMessageBase#getEventId()
	 */
	@Override
	public long getEventId() {
		return eventId;
	}

	/**
	 * @param eventId the eventId to set
	 */
	public void setEventId(long eventId) {
		this.eventId = eventId;
	}

	/* (non-Javadoc)
	 * @see com.mitebex.apex.model.messaging.B2CNotificationMessageBase#getOrgId()
	 */
	@Override
	public int getOrgId() {
		return orgId;
	}

	/**
	 * @param orgId the orgId to set
	 */
	public void setOrgId(int orgId) {
		this.orgId = orgId;
	}

	/* (non-Javadoc)
	 * @see com.mitebex.apex.model.messaging.B2CNotificationMessageBase#getDevice()
	 */
	@Override
	public String getDevice() {
		return device;
	}

	/**
	 * @param device the device to set
	 */
	public void setDevice(String device) {
		this.device = device;
	}

}
