package com.mitebex.apex.services.b2c;

/**
 * Default values for the user data names in the Jain-SLEE SMS headers.
 */
public abstract class SmsUserDataConstants {

   /**
     * The user data key name for the Provider id.
     */
    public static final String PROTOCOL_PROVIDER_ID = "providerId";

    /**
     * The user data key name for the organization id.
     */
    public static final String ORG_ID = "orgId";

    /**
     * The user data key name for the language code to be used.
     */
    public static final String LANG_CODE = "langCode";

    /**
     * The user data key name for the bean name of the smsReplyService.
     */
    public static final String BEAN = "smsReplyService";

    /**
     * The user data key name for the url of the server making the request.
     */
    public static final String URL_KEY = "url";

    /**
     * The user data key name for the notification id.
     */
    public static final String NOTIFICATION_ID = "notificationId";
    
    /**
     * The user data key name for the notification UUID.
     */
    public static final String NOTIFICATION_UUID = "notificationUUID";
    
    /**
     * The user data key name for the node id.
     */
    public static final String NODE_ID = "nodeId";

    /**
     * The user data key name for the pin id.
     */
    public static final String PIN = "pin";

    /**
     * The user data key name for the B2C event/path id.
     */
    public static final String B2C_EVENT_ID = "b2cEventId";

    /**
     * The user data key name for the client id associated with this message.
     */
    public static final String CLIENT_ID = "clientId";

    /**
     * The user data key name for the CallbackAuthPass.
     */
    public static final String CALLBACK_AUTH_PASS_KEY = "callbackAuthPass";

    /**
     * The user data key name for the CallbackAuthUser.
     */
    public static final String CALLBACK_AUTH_USER_KEY = "callbackAuthUser";

    /**
     * The user data key name for the CallbackAuthType.
     */
    public static final String CALLBACK_AUTH_TYPE_KEY = "callbackAuthType";
    
    /**
     * The user data key name for the account sid.
     */
    public static final String ACCOUNT_SID = "accountSid";

    /**
     * The user data key name for the account token.
     */
    public static final String ACCOUNT_TOKEN = "accountToken";

    /**
     * The user data key name for the callerid associated with the account token.
     */
    public static final String ACCOUNT_CALLER_ID = "accountCallerId";
    
    /**
     * The user data key name for the account SMS status callback url.
     */
    public static final String ACCOUNT_SMS_CALLBACK_URL ="smsStatusCallback";
}
