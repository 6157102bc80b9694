/*
 * Names every configuration setting as an enum constant and lets some of them supply a fallback
 * long value. Constants that declare a class body override defaultLongValue() with a fixed number.
 * Every other constant inherits the base method, which throws AlarmPointInvalidStateException with
 * a message built from ModelLogMessages.INVALID_DEF_VALUE and the constant itself. Any key can be
 * asked for a default, but only keys with a body return one. The numbers are not in one shared
 * unit, so each key's default must be read in that key's own unit.
 */
package com.mitebex.apex.model.config;

import com.mitebex.apex.ModelLogMessages;
import com.mitebex.apex.exceptions.AlarmPointInvalidStateException;
import com.mitebex.foundation.log.LogProxy;

/**
 * Constants are declared in a fixed order, and inserting or reordering them changes ordinal() and
 * the order of values(), while appending just before the final semicolon keeps existing ordinals;
 * constants with a class body are anonymous subclasses, so use getDeclaringClass() rather than
 * getClass() when the enum type itself is needed.
 */
public enum ConfigurationParameterKey
{
	/**
	 * Constants with no class body, like this one, have no fallback number, and calling
	 * defaultLongValue() on them reaches the throwing base method.
	 */
	DEFAULT_SCHEMA,
	NODE_ID,

	// Setup Parameters
	JDBC_DRIVER_CLASS_NAME,
	JDBC_URL,
	JDBC_USERNAME,
	JDBC_PASSWORD,
	CONFIG_INDEX,

	// Database failover
    DB_CONNECTION_FAILOVER_ATTEMPTS,
    /**
     * Unlike DB_CONNECTION_FAILOVER_ATTEMPTS just above, this key has a body, so
     * defaultLongValue() returns 10 instead of throwing.
     */
    DB_CONNECTION_FAILOVER_ATTEMPTS_MAX 
    {
        public long defaultLongValue()
        {
            return 10;
        }
    },
    /**
     * 120000 comes from 2 × 60 × 1000, so this default is read as milliseconds.
     */
    DB_CONNECTION_FAILOVER_PERIOD 
    {
        public long defaultLongValue()
        {
            return 120000; // 2 minutes;
        }
    },

	// eGlobal parameters
	PEER_LIST,
	PEER_REGISTRY,

	// Version Information
	VERSION,
	DB_PATCH_VERSION,

	// Misc
	NODE_CALLBACK_NUMBER,
	ACTIVITY_STATUS,
	HEALTH_CHECK,
	HM_ERR_MESSAGE,
	SAN_LOCATION,

	// Logging Parameters
	LM_LOG_TO_FILE,
	@Deprecated
    LM_LOG_DIRECTORY,
	LM_MAX_FILE_SIZE,
	LM_NUM_BACKUPS,
	LM_LOG_LEVEL,
	LM_LOG_COMPRESSION_METHOD,

	// Notification Mail Parameters
	GLOBAL_MAIL_SENDER,
	GLOBAL_MAIL_PORT,
	GLOBAL_MAIL_HOST,

	NODE_ROLE,

	// Security Credential Parameters
	KEYSTORE_FILE,
	KEYSTORE_PASSWORD,

	// Node Security (Firewall) Parameters
	ALLOWED_IP_ADDRESSES,
	DISALLOWED_IP_ADDRESSES,

	// Web Service Parameters
	SERVICE_NAME,
	SERVICE_PORT,

	// Node Controller Parameters
    NC_POLLING_INTERVAL
    {
          // The node controller defaults share one scale: 30000 here and 10000 for
          // KEEP_ALIVE_INTERVAL, each a thousand times a number of seconds.
          public long defaultLongValue()
          {
                return 30000;
          }
    },
    KEEP_ALIVE_INTERVAL
    {
          public long defaultLongValue()
          {
                return 10000;
          }
    },
    FAILOVER_CHECK_INTERVAL
    {
          public long defaultLongValue()
          {
                return 30000;
          }
    },

	// Node Controller Timed Parameters
    CHECK_MESSAGES_INTERVAL
    {
          public long defaultLongValue()
          {
                return 5000; // five seconds
          }
    },
    CHECK_SESSIONS_INTERVAL
    {
          public long defaultLongValue()
          {
                return 30000; // thirty seconds
          }
    },
    LOG_COMPONENT_STATISTICS_INTERVAL
    {
          public long defaultLongValue()
          {
                return 60000; // one minute
          }
    },
    CLOCK_OFF_SYNC_INTERVAL {
         @Override
         public long defaultLongValue() {
             return 86400000; // one day
         }
    },
    
    //Enable Component statistics logging
    COMPONENT_STATISTICS_LOGGING_ENABLED,
	// Recovery Manager Parameters
    RECOVER_MSGS_INTERVAL
    {
          // 15000 follows the same millisecond scale as the node controller intervals above.
          public long defaultLongValue()
          {
                return 15000; // 15 seconds
          }
    },

	@Deprecated
    SCRIPT_LOG_DIRECTORY,
	    
	@Deprecated
    HIBERNATE_STATISTICS_LOGGING_ENABLED,
	
	/**
	 * Being deprecated does not remove the override, so this key still returns 60000 rather than
	 * throwing.
	 */
	@Deprecated
    HIBERNATE_STATISTICS_LOG_INTERVAL 
    {
        public long defaultLongValue()
        {
            return 60000; // one minute
        }
    },


	// Health Manager Parameters
    HM_DATABASE_POLLING_INTERVAL
    {
          public long defaultLongValue()
          {
                return 30000; // 30 seconds
          }
    },
    HM_DEVICE_ENGINE_STATE_POLLING_INTERVAL
    {
          public long defaultLongValue()
          {
                return 30000; // 30 seconds
          }
    },
    HM_MESSAGE_BUS_POLLING_INTERVAL
    {
          public long defaultLongValue()
          {
                return 30000; // 30 seconds
          }
    },
    /**
     * 300 is far smaller than the 30000 of the polling intervals just above, because the existing
     * comment gives this default in seconds, not milliseconds.
     */
    HM_NOTIFICATION_INTERVAL
    {
          public long defaultLongValue()
          {
                return 300; // 300 seconds
          }
    },
	@Deprecated
    HM_MAIL_SENDER,
	@Deprecated
    HM_MAIL_PORT,
	@Deprecated
    HM_MAIL_HOST,
	@Deprecated
    HM_MAIL_RECIPIENT,
	@Deprecated
    HM_EXECUTABLE,
	@Deprecated
    HM_NOTIFICATION_TARGET,
    HM_ENABLE_SERVICE_PROVIDER_NOTIFICATIONS,
    /**
     * The service provider defaults below are counts or whole minutes, not milliseconds: threshold
     * 1, check period 1, suppression period 60.
     */
    HM_SERVICE_PROVIDER_FAILURE_THRESHOLD
    {
         public long defaultLongValue()
         {
               return 1; // 1 failure in time period
         }
    },
    HM_SERVICE_PROVIDER_FAILURE_CHECK_PERIOD
    {
         public long defaultLongValue()
         {
               return 1; // 1 failure in 1 min
         }
    },
    HM_SERVICE_PROVIDER_FAILURE_SUPPRESSION_PERIOD
    {
         public long defaultLongValue()
         {
               return 60; // 60 minutes
         }
    },
    /**
     * 5 is a failure count, so nothing here is converted into time.
     */
    HM_IA_HEARTBEAT_FAILURE_THRESHOLD
    {
         public long defaultLongValue()
         {
             return 5; // 5 failures
         }
    },
	/**
	 * This is the series of properties for 'Network Monitor'
	 */
    NM_SAMPLE_FREQUENCY
    {
         // Network Monitor defaults mix units per key: 30 for the sample frequency, 1 for the
         // aggregation period, 2000 for latency and 1 for drops.
         public long defaultLongValue()
         {
               return 30; // 30 seconds
         }
    },
    NM_AGGREGATION_PERIOD
    {
         public long defaultLongValue()
         {
            return 1; // 1 minute
         }
    },
    NM_LATENCY_THRESHOLD
    {
         public long defaultLongValue()
         {
            return 2000; // 2000 milliseconds
         }
    },
    NM_DROP_THRESHOLD
    {
         public long defaultLongValue()
         {
            return 1; // 1 drop
         }
    },
	/**
	 * This is the series of properties for 'Network Monitor' code end
	 */

    HUB_PORT,
	// Notification Hub Action Filters
    MAIN_NOTIFY_ACTION_ENABLED,
    MAIN_DELETE_ACTION_ENABLED,
    MAIN_DELINK_ACTION_ENABLED,
    MAIN_DELIVERED_ACTION_ENABLED,
    HANDLER_NOTIFY_ACTION_ENABLED,
    HANDLER_DELETE_ACTION_ENABLED,
    HANDLER_DELINK_ACTION_ENABLED,
    HANDLER_DELIVERED_ACTION_ENABLED,
    PRESENTATION_NOTIFY_ACTION_ENABLED,
    PRESENTATION_DELETE_ACTION_ENABLED,
    PRESENTATION_DELINK_ACTION_ENABLED,
    PRESENTATION_DELIVERED_ACTION_ENABLED,

    // Node Runtime Execution Parameters
	NRE_COMMAND_THREAD_POOL_SIZE,
	NRE_EVENT_THREAD_POOL_SIZE,
    /**
     * 5000L is a long literal, and a plain 5000 would widen to the same value.
     */
    NRE_RECOVER_EVENT_PERIOD
    {
         public long defaultLongValue()
         {
            return 5000L;
         }
    },

	// Notification Dispatcher Parameters
	@Deprecated
    ND_DISPATCHER_SERVICEABLE_PERIOD
    {
         // The constant is deprecated but its default still answers: 1800000 is 30 × 60 × 1000.
         public long defaultLongValue()
         {
            return 1800000; // 30 minutes
         }
    },

	// Dispatch Engine Parameters
	@Deprecated
    DE_WORK_REQUEST_FEQUENCY,
	DE_MAXIMUM_OUTBOUND_JOBS,

	// Service Client Parameters
	AS_NODE_MAX_API_CONNECTIONS,
	AS_NODE_MAX_CONCURR_DE_CONNECTIONS,

	NS_NODE_MAX_CONCURR_DE_CONNECTIONS,
	NS_NODE_PRIMARY_AS_NODE_LOCATION,
	NS_NODE_SECONDARY_AS_NODE_LOCATION,

	// Resource Broker Parameters
	RB_DATABASE_ACTIVITY_POLLING_INTERVAL
    {
        // 300000 is 5 × 60,000 and 3600000 below is 60 × 60,000; both are milliseconds, unlike the
        // expiration time further down.
        public long defaultLongValue()
        {
           return 300000; // 5 minutes
        }
    },

    RB_RESOURCE_EXPIRED_VOICE_MSG_INTERVAL
    {
        public long defaultLongValue()
        {
           return 60000; // 1 minute
        }
    },
    RB_DATABASE_EXPIRED_POLLING_INTERVAL
    {
        public long defaultLongValue()
        {
           return 3600000; // 1 hour
        }
    },
    /**
     * 1440 is 24 × 60, a day counted in minutes, as the _MIN suffix and the existing comment
     * state.
     */
    RB_RESOURCE_EXPIRATION_TIME_MIN
    {
         public long defaultLongValue()
         {
            return 1440; // 1440 minutes
         }
    },
    /**
     * No body, so defaultLongValue() throws for this key.
     */
    RB_RESOURCE_DIRECTORY,


	// All-in-one Parameters
	ALL_IN_ONE_NODE_AS_NODE_LOCATION,
	ALL_IN_ONE_NODE_MAX_API_CONNECTIONS,
	ALL_IN_ONE_MAX_CONCURR_DE_CONNECTIONS,

	// SMS Device Engine
    ENABLE_SMS_SIMPLE_RESPONSE,
    ENABLE_SMS_VALIDATION,
    SMS_VALIDATION_TEMPLATE,
    SMS_VALIDATION_PATTERN,

    ENABLE_PHONE_EXTENSIONS,

    // SMPP Device Engine
	@Deprecated
    ENABLE_SMPP_SIMPLE_RESPONSE,
	@Deprecated
    ENABLE_SMPP_VALIDATION,
	@Deprecated
    SMPP_VALIDATION_TEMPLATE,
	@Deprecated
    SMPP_VALIDATION_PATTERN,

    // Socket Proxy Parameters
	MAIL_SOCKET_PROXY_XML_DESCRIPTION,
	SNPP_SOCKET_PROXY_XML_DESCRIPTION,
    @Deprecated
    SMPP_SOCKET_PROXY_XML_DESCRIPTION,
    WCTP_SOCKET_PROXY_XML_DESCRIPTION,
    GCM_SOCKET_PROXY_XML_DESCRIPTION,
    APPLE_SOCKET_PROXY_XML_DESCRIPTION,
    HTTP_SOCKET_PROXY_XML_DESCRIPTION,

    // phone Device Engine
    PHONE_CLASS_XML_DESCRIPTION,
    PHONE_ENGINE_DIRECTORY,

	// Mail Device Engine
    MAIL_POLL_INTERVAL,
    MAIL_PROTOCOL,
    MAIL_NOTIFICATION_KEY,
    MAIL_RESPONSE_KEY,
    MAIL_DEFAULT_MESSAGE,
    MAIL_RESPONSE_MESSAGE,
    MAIL_CHOICE_MESSAGE,
    MAIL_SERVER_ADDRESS,
    MAIL_SERVER_PORT,
    MAIL_DOMAIN_NAME,
    MAIL_ACCOUNT,
    MAIL_PASSWORD,
    MAIL_SSL_FLAG,
    MAIL_SENDER_FORMAT,

    // SendGrid
    SENDGRID_NOTIFICATION_KEY,
    SENDGRID_RESPONSE_KEY,
    SENDGRID_RESPONSE_MESSAGE,
    SENDGRID_CHOICE_MESSAGE,
    SENDGRID_HANDLE_EMAIL_RESPONSES_FLAG,
    
    // SMPP Device Engine
	@Deprecated
    SMPP_NOTIFICATION_KEY,
	@Deprecated
    SMPP_RESPONSE_KEY,
	@Deprecated
    SMPP_DEFAULT_MESSAGE,
	@Deprecated
    SMPP_RESPONSE_MESSAGE,
	@Deprecated
    SMPP_CHOICE_MESSAGE,
	@Deprecated
    SMPP_SERVER_ADDRESS,
	@Deprecated
    SMPP_SERVER_PORT,
	@Deprecated
    SMPP_SYSTEM_ID,
	@Deprecated
    SMPP_SYSTEM_TYPE,
	@Deprecated
    SMPP_PASSWORD,
	@Deprecated
    SMPP_ADDRESS_RANGE,
	@Deprecated
    SMPP_ADDRESS_RANGE_TON,
	@Deprecated
    SMPP_ADDRESS_RANGE_NPI,
	@Deprecated
    SMPP_SOURCE_ADDRESS,
	@Deprecated
    SMPP_SOURCE_TON,
	@Deprecated
    SMPP_SOURCE_NPI,
	@Deprecated
    SMPP_DEST_TON,
	@Deprecated
    SMPP_DEST_NPI,
	@Deprecated
    SMPP_RECEIVE_TIMEOUT,
	@Deprecated
    SMPP_HEARTBEAT_INTERVAL,
	@Deprecated
    SMPP_SESSION_TIMEOUT,
	@Deprecated
    SMPP_TRANS_MODE,
	@Deprecated
    SMPP_ENQUIRE_INTERVAL,
	@Deprecated
    SMPP_SUPPORT_REPORT,
	@Deprecated
    SMPP_REPORT_ID_LOCATION,
	@Deprecated
    SMPP_REPORT_STATUS_LOCATION,
	@Deprecated
    SMPP_REPORT_ECODE_LOCATION,
	@Deprecated
    SMPP_REPORT_DELIVERED,
	@Deprecated
    SMPP_REPORT_READ,
	@Deprecated
    SMPP_REPORT_FAILED,
	@Deprecated
    SMPP_CONNECTION_NAME,
	@Deprecated
    SMPP_MOBILE_TYPE,
	@Deprecated
    SMPP_ALTERNATE_CONNECTION,
	@Deprecated
    SMPP_THREAD_ALLOCATION,
	@Deprecated
    SMPP_FAILURE_TIME_OUT,
	@Deprecated 
    SMPP_DEST_SUBUNIT,
	@Deprecated
    SMPP_DEFAULT_ENCODE,
	@Deprecated
    SMPP_SUPPORT_ENCODE,

    // GCM
    GCM_SERVER,
    GCM_PORT,
    GCM_ACCOUNT,
    GCM_PASSWORD,
    GCM_SSL,

    // Voice / Device Engine
    VDE_RECEIVE_PORT,
    VDE_MAIL_NOTIFICATION_KEY,
    VDE_MAIL_RESPONSE_KEY,
    VDE_MAIL_DEFAULT_MESSAGE,
    VDE_MAIL_RESPONSE_MESSAGE,
    VDE_MAIL_CHOICE_MESSAGE,
    VDE_GSM_NOTIFICATION_KEY,
    VDE_GSM_RESPONSE_KEY,
    VDE_GSM_DEFAULT_MESSAGE,
    VDE_GSM_RESPONSE_MESSAGE,
    VDE_GSM_CHOICE_MESSAGE,

    // SIP Device Engine
    SIP_CALLBACK_NUMBER,
    SIP_DEFAULT_PLAY_DATE_FORMAT,
    SIP_TTS_ENGINE_TYPE,
    SIP_TTS_ENGINE_PERSONALITY,
    SIP_TTS_ENGINE_SERVER,
    SIP_TTS_ENGINE_PORT,
    SIP_ATT_TTS_VERSION,
    SIP_ASR_ENGINE_NAME,
    SIP_DEFAULT_INITIAL_LANGUAGE,
    SIP_DEFAULT_CALLIN_CONTACT_SCRIPT,
    SIP_DEFAULT_CALLIN_CONTACT_SCRIPT_ORG,
    SIP_DEFAULT_CALLIN_CONTACT_SCRIPT_PACKAGE,
    SIP_GREETING_LENGTH,
    SIP_MACHINE_SILENCE,
    SIP_HUMAN_SILENCE,
    SIP_CODEC,
    SIP_REGISTRATION_XML_DESCRIPTION,
    SIP_SILENCE_THRESHOLD,
    SIP_HEARTBEAT_THRESHOLD,
    SIP_NOISE_LEVEL,
    SIP_MAX_INBOUND_CALL,

    // phone Device Engine
    PHONE_USE_VIRTUAL_PHONE,
    PHONE_NUMBER_OF_LINES,
    PHONE_RESERVED_INBOUND_LINES,
    PHONE_MACHINE_DETECT_THRESHOLD,
    PHONE_CALLBACK_NUMBER,
    PHONE_DEFAULT_PLAY_DATE_FORMAT,
    PHONE_GLOBAL_CALL_PROTOCOL,
    PHONE_TTS_ENGINE_PERSONALITY,
    PHONE_ASR_ENGINE_NAME,
    PHONE_DEFAULT_CALLIN_CONTACT_SCRIPT,
    PHONE_DEFAULT_CALLIN_CONTACT_SCRIPT_ORG,
    PHONE_DEFAULT_CALLIN_SCRIPT_PACKAGE,
    PHONE_DEFAULT_INITIAL_COUNTRY,
    PHONE_DEFAULT_INITIAL_LANGUAGE,
    PHONE_DEFAULT_PHONE_LINE_CLASS,
    PHONE_INTERCEPT_MODE_FLAG,
    PHONE_LOW_2_RING_MINIMUM,
    PHONE_MAXIMUM_ANSWER,
    PHONE_ANSWER_DEGLITCHER,

    // Apple Push Notification Service Proxy
    APPLE_PUSH_APN_SERVER,
    APPLE_PUSH_APN_PORT,
    APPLE_PUSH_FEEDBACK_SERVER,
    APPLE_PUSH_FEEDBACK_PORT,
    APPLE_PUSH_SSL_CERT,
    APPLE_PUSH_CERT_PASSWORD,

    // HTTP Client
    HTTPC_NOTIFICATION_KEY,
    HTTPC_RESPONSE_KEY,
    HTTPC_DEFAULT_MESSAGE,
    HTTPC_RESPONSE_MESSAGE,
    HTTPC_CHOICE_MESSAGE,

	RESPONSE_SKIP_SUBJECT_PARSING_FLAG,

    @Deprecated
    DISPLAY_COMPANY_ON_LOGIN,

    @Deprecated
    JABBER_SOCKET_PROXY_XML_DESCRIPTION,

    @Deprecated
    NOTES_POLL_INTERVAL,
    @Deprecated
    NOTES_NOTIFICATION_KEY,
    @Deprecated
    NOTES_RESPONSE_KEY,
    @Deprecated
    NOTES_DEFAULT_MESSAGE,
    @Deprecated
    NOTES_RESPONSE_MESSAGE,
    @Deprecated
    NOTES_CHOICE_MESSAGE,
    @Deprecated
    NOTES_SERVER_ADDRESS,
    @Deprecated
    NOTES_MAIL_BOX,
    @Deprecated
    NOTES_ACCOUNT,
    @Deprecated
    NOTES_PASSWORD,
    @Deprecated
    NOTES_SSL_FLAG,
    @Deprecated
    NOTES_TWO_WAY_FLAG,
    @Deprecated
    NOTES_SENDER,

    @Deprecated
    JABBER_SERVER,
    @Deprecated
    JABBER_PORT,
    @Deprecated
    JABBER_ACCOUT,
    @Deprecated
    JABBER_PASSWORD,
    @Deprecated 
    JABBER_SSL,

    PHONE_LINE_XML_DESCRIPTION,

    UCP_SOCKET_PROXY_XML_DESCRIPTION,

    /**
     * This is the last constant, and its semicolon ends the constant list, so new keys go before
     * it. The default, 600, is not scaled like the millisecond intervals.
     */
    DB_SOCKET_READ_TIMEOUT 
    {
        public long defaultLongValue()
        {
            return 600;
        }
    };

    // default long value is an approach to Server Config parameters encapsulatation
    // in that case by default parameter is invalid, but if we have a default value
    // we can override default 
    public long defaultLongValue()
    {
        // For example, JDBC_URL.defaultLongValue() reaches here and throws, and the message is
        // formatted with the constant, whose inherited toString() gives its name.
        throw new AlarmPointInvalidStateException(new LogProxy(ConfigurationParameterKey.class)
                .format(ModelLogMessages.INVALID_DEF_VALUE, this));
    }

}
