package com.mitebex.apex.component;

/**
 * This class declares a mapping of the message variable names that the engines use for cross platform consistency.
 */
public interface DeviceEngineVariableName {
       
	//general section
	public static final String REPLY                    = "reply";             
	/**
	 * Key names shared by the engines for message variables.
	 */
	public static final String QUERY_CLAIM_CHECK        = "queryclaim";		   
	public static final String REPLY_CHOICES 			= "choices";           
	public static final String SIMPLE_RESPONSE_CHOICES  = "simple_response_choices";

    /**
     * Formal translation label value to be returned back to the recipient
     */
	public static final String SUBJECT                  = "subject";
    /**
     * Formal message body to be returned back to the recipient
     */
	public static final String MESSAGE                  = "message";
    /**
     * Formal decorated, html version of the message body to be returned back to the recipient
     */
    public static final String HTML_MESSAGE             = "htmlmessage";            
	public static final String TIME_STAMP               = "timestamp";      		   
	public static final String DELIVERY_NODE            = "deliveryNode";          
	public static final String REPLIER_ADDRESS          = "replier_address";
    public static final String DELIVERED_SEGMENTS       = "delivered_segments";
	public static final String HOST_NAME_PREFIX         = "host_name_prefix";
	public static final String HOST_URL                 = "host_url";              
	
	//special picks section, used for the engines which have recipient specific variables
	
	//Email
	public static final String EMAIL_SENDER             = "sender";            	 
	/**
	 * Several engine sections reuse the same key strings, such as "sender" and "recipients", so
	 * keys with equal values are interchangeable.
	 */
	public static final String EMAIL_REPLY_TO           = "replyto";      		   
	public static final String EMAIL_RECIPIENTS         = "recipients";   		   
	public static final String EMAIL_CCS                = "ccs";        		   
	public static final String EMAIL_BCCS               = "bccs";  		           
	public static final String EMAIL_PRIORITY           = "priority"; 		       
	public static final String EMAIL_ATTACHMENTS        = "attachments";           
	
	//NOTES
	public static final String NOTES_SENDER             = "sender";            	 
	/**
	 * Same keys as the email section.
	 */
	public static final String NOTES_REPLY_TO           = "replyto";      		   
	public static final String NOTES_RECIPIENTS         = "recipients";   		   
	public static final String NOTES_CCS                = "ccs";        		   
	public static final String NOTES_BCCS               = "bccs";  		           
	public static final String NOTES_PRIORITY           = "priority"; 		       
	public static final String NOTES_ATTACHMENTS        = "attachments";           

	//SNPP
	public static final String SNPP_RECIPIENTS          = "recipients";            
	public static final String SNPP_QUERY_TIMEOUT       = "querytimeout";          
	
	public static final String WCTP_SENDER              = "sender";            	 
	public static final String WCTP_QUERY_TIMEOUT       = "querytimeout";          

	//Contact
	public static final String CONTACT_SCRIPT_VERSION_ID = "csverionid";
	public static final String CONTACT_ID                = "contactid";         
	public static final String CONTACT_SCRIPT            = "contactscript";         
	
	public static final String VD_SENDER                = "sender";            	 
	public static final String VD_DEVICE_TYPE           = "vdtype";                
	public static final String VD_RECIPIENT             = "vdrecipient";         

	// BRD
	public static final String BROWSER_REPLY_CHOICES = "choices";
    public static final String BES_PUSH_URL = "pushurl";
    public static final String BES_PUSH_TITLE = "pushtitle";

    // Apple Push Notification Service
    public static final String APPLE_PUSH_PERSON_ACTIVE_ALERTS = "personActiveAlerts";
    public static final String APPLE_PUSH_ALERT_SOUND = "alertSound";
    public static final String APPLE_PUSH_SOUND_STATUS = "soundStatus";
    public static final String APPLE_PUSH_SOUND_THRESHOLD = "soundThreshold";
    public static final String APPLE_PUSH_ACCOUNT_ID = "accountId";

    // CNS
    public static final String CNS_CLIENT_ID = "cns_client_id";
    public static final String CNS_API_KEY   = "cns_api_key";
    public static final String CAPI_EVENT_ID = "capi_event_id";

    //Google Cloud Messaging (GCM)
    public static final String GCM_PUSH_ACCOUNT_ID = "accountId";


}
