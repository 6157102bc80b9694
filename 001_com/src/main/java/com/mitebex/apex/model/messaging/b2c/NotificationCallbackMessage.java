package com.mitebex.apex.model.messaging.b2c;

import com.mitebex.apex.component.b2c.B2cDeliveryStatus;

import java.util.Date;

/**
 * used both to hold on to the delivery status update message and post it to the business callback URL.
 * 
 *
 */
public interface NotificationCallbackMessage extends MessageBase
{

	/**
	 * Outcome codes paired with an HTTP-style status: 200 for success, 503 for failed delivery.
	 */
	public static enum Status
	{
		SUCCESS(200, "OK"),
		DELIVERY_FAILED(503, "Delivery Failed");
		
		private int code;
		private String message;
		Status(int code, String message)
		{
			this.code = code;
			this.message = message;
		}
		
		public int getCode()
		{
			return this.code;
		}
		
		public String getMessage()
		{
			return this.message;
		}
	}
	
	/**
	 * RESPONSE and DELIVERY_STATUS are each split further by whether a notification UUID is
	 * present.
	 */
	public static enum Type
	{
		RESPONSE,
		DELIVERY_STATUS,
		THROTTLE_PROXY
	}
	
	/**
	 * @return the recipient's response
	 */
	public String getResponse();
	
	/**
     * @return the URL this callback is posted to
     */
    public String getCallbackUrl();
	
	/**
	 * @return the timestamp when this was created.
	 */
	public Date getTimestamp();
	
	/**
	 * The delivery status or recipient response status
	 */
	public B2cDeliveryStatus getStatus();
	
	/**
	 * What type of message this is
	 */
	public Type getType();
	
	public String getStatusDetail();
	
	/**
	 * @return true, if this is a response message.
	 */
	public boolean isResponse();
	
	/**
	 * @return true, if this is a delivery status report
	 */
	public boolean isStatusDelivery();
	
	/**
	 * @return true if this is a response message carrying a notification UUID
	 */
	public boolean isXMResponse();
	
	/**
	 * @return true if this is a delivery status report carrying a notification UUID
	 */
	public boolean isXMVendorResponse();
	    
	/**
	 * @return true if this is a throttle proxy message
	 */
	public boolean isThrottleProxy();
	
	public String getClientId();
	
	public String getErrorCode();
	
	public String getErrorDescription();
	
	/**
	 * True only for BASIC auth.
	 */
	public boolean isAuthRequired();

	public String getAuthUser();
	
	public String getAuthPass();
	
	public NotificationCallbackItem.AuthType getAuthType();

	public String getNotificationUUID();

}
