package com.mitebex.apex.model.messaging.b2c;

import com.mitebex.apex.model.devices.DeviceType;

import java.util.List;

import org.joda.time.DateTime;

public interface ServiceProviderDeliveryMessage extends ServiceProviderMessage 
{
	/**
	 * Sentinel meaning no delivery window remains active.
	 */
	long NO_REMAINING_ACTIVE_WINDOWS = -1;
	/**
	 * Upper limit on the number of delivery windows.
	 */
	long MAX_NUMBER_OF_WINDOWS = 100;

    /**
     * @return what messaging device type is targeted by this message. 
     */
    DeviceType getDeviceType();
    

    /**
     * Gets a property associated with this message.
     * @param property the property to look for
     * @return the value of the property or null if not found
     */
    Object getPropertyValue(String property);
    
    /**
     * Returns the display name of the message sender.  This is used in email and other formats distinctly.
     */
    String getSenderDisplayName();


	  /**
   * called to move to the next service provider.
	 */
	void moveToNextProvider();
	
	
	/**
	 * Returns whether this service provider is the last within the list.
	 * @return true if the service provider is the last within the list
	 */
	boolean isLastProtocolProvider();
	
	
	/**
	 * return the CNS HTTP response callback URL
	 */
	String getCallbackResponseUrl();
	
	
	/**
	 * return the CNS HTTP status callback URL
	 */
	String getCallbackStatusUrl();
    
	
	/**
	 * return the CNS HTTP delivery status callback URL
	 */
  String getCallbackDeliveryStatusUrl();

  
  /**
   * @return {@link NotificationCallbackItem} for status reports if exist for response or null if not present
   */
  public NotificationCallbackItem getResponseCallback();
  
  
  /**
   * @return {@link NotificationCallbackItem} for status reports if exist for delivery or null if not present
   */
  public NotificationCallbackItem getDeliveryStatusCallback();
  
  
  
	/**
	 * Calculates the number of milliseconds until the schedule delivery time
	 * @return delay until deliving 
	 */
	long calculateDelayUntilScheduledDelivery();
	
	/**
     * Calculates the latest time available to deliver message in the following delivery windows
     * @return the latest delivery time
     */
    DateTime getLatestTimeInDeliveryWindows();
    
    
    /**
     * @return true if a callback is to be made when the provider accepts the message
    */
    public boolean callbackWhenProviderAccepted();
    
    String getServiceName(); 
    
    String getLanguageCode();
    
    String getBody();
    
    String getHtmlBody();
    
    String getSubject();
    
    boolean requireMMACheck();
    
    void addError(String error);
    
    List<String> getErrors();
    void clearErrors();
    
    String getClientId();
    
    String getMessageTail(String alarmId);
    
    /**
     * Get alarm provided property by a given key.   
     * @param key : the key representing the property 
     * @return : the string value of the property.
     */
    String getStringValue(String key);
    
    String getCountryCode();
    
    /**
     * True when this message may be stored in the retry queue for later redelivery.
     */
    boolean canSaveToRetryQueue();
    
    /**
     * @return : the choices of this message
     */
    public List<String> getChoices();
    
    /**
     * @return true if this message is queryable
     */
    public boolean isQueryable();
    
    
    /**
     * @return interval, in seconds, using for polling this message.
     */
    public int getQueryInterval();
    
    /**
     * Return the billing id (bill key) of the service org
     */
    public String getBillingId();
}
