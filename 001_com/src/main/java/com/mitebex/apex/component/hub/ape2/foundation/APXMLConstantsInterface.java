package com.mitebex.apex.component.hub.ape2.foundation;

/**
 * Provides a common XML interface definition for the Hub Adapter 
 * applications.
 * 
 */
public final class APXMLConstantsInterface {

	/**
	 * The constructor is private to this class. There is no need to
	 * instantiate this class as all references from other classes are to the
	 * static variables and methods contained within this class.
	 */
    
    private APXMLConstantsInterface() {
    }
    
    /* Constants */
	
	/** Default data value delimeter. */
	public static final String DEFAULT_DELIMITER = ",";
	
	/** The root XML element. */
	public static final String ELEMENT_TRANSACTION = "transaction";
	
	/** An XML data element attribute of <code>ELEMENT_TRANSACTION</code> 
	 * for holding the unique integer ID value. */
	public static final String ELEMENT_TRANSACTION_ATTR_ID = "id";
	
	/** XML data element containing XML rendition of NSP header. */
	public static final String ELEMENT_HEADER = "header";
	
	/** XML data element containing XML rendition of NSP method. */
	public static final String ELEMENT_METHOD = "method";
	
	/** XML data element containing XML rendition of NSP subclass. */
	public static final String ELEMENT_SUBCLASS = "subclass";
	
	/** XML data element containing XML rendition of NSP data. */
	public static final String ELEMENT_DATA = "data";
	
	/** An XML data element attribute of <code>ELEMENT_DATA</code>. */
	public static final String ELEMENT_DATA_ELEMENT_ATTR_TYPE = "type";
	
	/** An attribute value of <code>ELEMENT_DATA_ELEMENT_ATTR_TYPE</code>. */
	public static final String ATTR_TYPE_STRING = "string";
	
	/** An attribute value of <code>ELEMENT_DATA_ELEMENT_ATTR_TYPE</code>. */
	public static final String ATTR_TYPE_NUMERIC = "numeric";
	
	/** The root XML element. */
	public static final String ELEMENT_ROOT = "transaction";

	/** An XML data element for the source module name. */
	public static final String ELEMENT_MODULE = "module";
	
	/** An XML data element attribute of <code>ELEMENT_ROOT</code>. */
	public static final String ATTRIBUTE_FILLNAME = "filename";
	
	/** An XML document name for the Agent Client. */
	public static final String XML_DOCUMENT_APAGENT_CLIENT =
		"alarmpoint-agent-client";
	
	/** An XML configuration element. */
	public static final String ELEMENT_CONFIG = "configuration";
	
	/** An XML configuration element for the source agent name. */
	public static final String ELEMENT_NAME = "name";
	
	/* Data Element Names */
	
	/** An XML data element with the value of the Action name. */
	public static final String DATA_ELEMENT_ACTION_ID = "action_id";
	
	/** An XML data element for the action script set name. */
	public static final String DATA_ELEMENT_ACTION_SCRIPT_SET =
		"action_script_set";
	
	/** An XML data element for the agent_client_id. */
	public static final String DATA_ELEMENT_AGENT_CLIENT_ID = 
		"agent_client_id";
	
	/** An XML data element field for value list item delimiter. */
	public static final String DATA_ELEMENT_VALUE_DELIMITER =
		"-list-item-delimiter";
	
	/** An XML data element for the service provider. */
	public static final String DATA_ELEMENT_ALTERNATE_SERVICE_PROVIDER =
		"alternate_service_provider";
	
	/** An XML data element with the text of the announcement. */
	public static final String DATA_ELEMENT_ANNOUNCEMENT_ID = "announcement_id";
	
	/* An XML data element for the area code. */
	public static final String DATA_ELEMENT_AREA_CODE = "area_code";
	
	/** An XML data element for the attempt number. */
	public static final String DATA_ELEMENT_ATTEMPT = "attempt";

	/** An XML data element for the number if attempts. */
	public static final String DATA_ELEMENT_ATTEMPT_LIMIT = "attempt_limit";
	
	/** An XML data element for the custom data value. */
	public static final String DATA_ELEMENT_AUX_DATA = "aux_data";
	
	/** An XML data element for the callback number. */
	public static final String DATA_ELEMENT_CALLBACK_NUMBER = "callback_number";
	
	/** An XML data element with the value of the company name. */
	public static final String DATA_ELEMENT_COMPANY_NAME = "company_name";
	
	/** An XML data element returned during a Session LOG from an Action to 
	 * hold the length of the time the recipient was connected. */
	public static final String DATA_ELEMENT_CONNECT_LENGTH = "connect_length";
	
	/** An XML data element returned during a Session LOG from an Action to 
	 * hold the status of the connection. */
	public static final String DATA_ELEMENT_CONNECT_RESULT = "connect_result";
	
	/** An XML data element for the contact script set name. */
	public static final String DATA_ELEMENT_CONTACT_SCRIPT_SET =
		"contact_script_set";
	
	/** An XML data element telling the Action what type of contact information
	 * to use in this script, possible values are Phone, Pager, Email, Fax, 
	 * Messaging or All. */
	public static final String DATA_ELEMENT_CONTACT_TYPE = "contact_type";
	
	/** An XML data element for the country. */
	public static final String DATA_ELEMENT_COUNTRY = "country";
	
	/** An XML data element for the current date time. */
	public static final String DATA_ELEMENT_CURRENT_DATE_TIME =
		"current_date_time";
	
	/** An XML data element for the generic data value key. */
	public static final String DATA_ELEMENT_DATA = "data";
	
	/** An XML data element for the date time format. */
	public static final String DATA_ELEMENT_DATE_TIME_FORMAT =
		"date_time_format";
	
	/** An XML data element for the device navigation id. */
	public static final String DATA_ELEMENT_DDE_ITEM = "dde_item";
	
	/** An XML data element for the default action (called when action cannot be 
	 * determined). */
	public static final String DATA_ELEMENT_DEFAULT_ACTION_SCRIPT =
		"default_action_script";
	
	/** An XML data element field for delay (in seconds) in responding to a 
	 * request from the NSP daemon. */
	public static final String DATA_ELEMENT_DELAY = "delay";
	
	/** An XML data element for the logical destination of the NSP message (what 
	 * server should be sending it). */
	public static final String DATA_ELEMENT_DESTINATION = "destination";
	
	/** An XML data element for the device name key. */
	public static final String DATA_ELEMENT_DEVICE = "device";
	
	/** An XML data element for the device type and digits that were dialed. */
	public static final String DATA_ELEMENT_DEVICE_TYPE = "device_type";
	
	/** An XML data element that contains the value of Email, Pager or Fax server
	 * device configuration not to be handled (used for maintenance purposes). */
	public static final String DATA_ELEMENT_DEVICE_HANDLING =
		"device_handling";
	
	/** An XML data element for the network number to be dialed to contact the
	 * digital pager company. */
	public static final String DATA_ELEMENT_DIGITAL_PAGER = "digital_pager";

	/** An XML data element for the (D ual) Tone(M ulti) F requency string. */
	public static final String DATA_ELEMENT_DTMF = "dtmf";
	
	/** An XML data element containing the address of a person for e-mail. */
	public static final String DATA_ELEMENT_EMAIL_ADDRESS = "email_address";
	
	/** An XML data element for the eps request UUID. */
	public static final String DATA_ELEMENT_EPS_REQUEST_UUID = 
		"quabelorRebRequestUuid";
	
	/** An XML data element containing a text description of the error or the 
	 * data of the requested record. */
	public static final String DATA_ELEMENT_ERROR = "error";
	
	/** An XML data element for the error code. */
	public static final String DATA_ELEMENT_ERROR_CODE = "errorcode";
	
	/** An XML data element for the NSP returned errordetail. */
	public static final String DATA_ELEMENT_ERROR_DETAIL = "errordetail";
	
	/** An XML data element for the NSP returned errortext. */
	public static final String DATA_ELEMENT_ERROR_TEXT = "errortext";

	/** An XML data element containing the escalation level that triggered a 
	 * this notification. */
	public static final String DATA_ELEMENT_ESCALATION_LEVEL =
		"escatlation_level";
	
	/** An XML data element for the event ID. */
	public static final String DATA_ELEMENT_EVENT_ID = "event_id";
	
	/** An XML data element for the extension value. */
	public static final String DATA_ELEMENT_EXTENSION = "extension";
	
	/** An XML data element telling the Action when this notification is expected
	 * to expire. */
	public static final String DATA_ELEMENT_EXPIRATION_TIME = "expiration_time";

	/** An XML data element with the text of a persons first name. */
	public static final String DATA_ELEMENT_FIRST_NAME = "first_name";
	
	/** An XML data element with the value of the Person Group name(s). */
	public static final String DATA_ELEMENT_GROUP_ID = "group_id";

	/** An XML data element with the value of the Incident Id. */
	public static final String DATA_ELEMENT_INCIDENT_ID = "incident_id";
	
	/** An XML data element with the value of the API Incident Id. */
	public static final String DATA_ELEMENT_ENHANCED_MESSAGE_ID =
		"enhanced_message_id";


	/** An XML data element for the incoming text message. */
	public static final String DATA_ELEMENT_INCOMING_MESSAGE =
		"incoming_message";
	
	/** An XML data element for the two character code for the language. */
	public static final String DATA_ELEMENT_LANGUAGE = "language";
	
	/** An XML data element with the text of a persons last (family) name. */
	public static final String DATA_ELEMENT_LAST_NAME = "last_name";
	
	/** An XML data element for the short name of the server machine 
	 * (i.e., AP01). */
	public static final String DATA_ELEMENT_MACHINE = "machine";
	
	/** An XML data element for the amount of time that the Session Action is 
	 * allowed to run. */
	public static final String DATA_ELEMENT_MAXIMUM_RUN_TIME =
		"maximum_run_time";
	
	/** An XML data element holding the text of the message to send as an
	 * email or pager notification. */
	public static final String DATA_ELEMENT_MESSAGE_TEXT = "message_text";
	
	/** An XML data element for the notification ID. */
	public static final String DATA_ELEMENT_NOTIFICATION_ID =
		"notification_id";

	/** An XML data element for the notification info. */
	public static final String DATA_ELEMENT_NOTIFICATION_INFO =
		"notification_info";
	
	/** An XML data element containing the number of messages waiting in the
	 * Server Connectivity's Queue that are in the same line as the Server 
	 * Connectivity where this request originated. */
	public static final String DATA_ELEMENT_NUM_MSGS_PENDING =
		"num_msgs_pending";
	
	
	/** An XML data element holding the name of the program that is sending the 
	 * NSP request. */
	public static final String DATA_ELEMENT_ORIGINATOR = "originator";
	
	/** An XML data element containing the password for this user. */
	public static final String DATA_ELEMENT_PASSWORD = "password";
	
	/** An XML data element for the time zone of the machine where a call 
	 * is made. */
	public static final String DATA_ELEMENT_PC_TIME_ZONE = "pc_time_zone";
	
	/** An XML data element for the custom field from the person. */
	public static final String DATA_ELEMENT_PERSON_CUSTOM_DATA =
		"person_custom_data";
	
	/** An XML data element with the value of the Person name(s). */
	public static final String DATA_ELEMENT_PERSON_ID = "person_id";
	
	/** An XML data element with the value of the Recipient name(s). */
	public static final String DATA_ELEMENT_RECIPIENTS = "recipients";
	
	/** An XML data element with the value of the Person or Group name. */
	public static final String DATA_ELEMENT_PERSON_OR_GROUP_ID =
		"person_or_group_id";
	
	/** An XML data element for the phone class. */
	public static final String DATA_ELEMENT_PHONE_CLASS_OVERRIDE =
		"phone_class_override";

	/** An XML data element for the phone number. */
	public static final String DATA_ELEMENT_PHONE_NUMBER = "phone_number";
	
	/** An XML data element for the user pin. */
	public static final String DATA_ELEMENT_PIN = "pin";
	
	/** An XML data element notification deployed object priority. The priority
	 * value can only be an integer in the range 1 - 9 (default is 5). This
	 * string is required. <BR>
     *  <B>Code Example: </B>
     *  <CODE>&lt;data_element name=&quot;xm_priority&quot;
     *  type=&quot;numeric&quot;&gt;
     *  &lt;value&gt;5&lt;/value&gt;</CODE> */
	public static final String DATA_ELEMENT_PRIORITY = "xm_priority";
	
	/** An XML data element for the recorded name. */
	public static final String DATA_ELEMENT_RECORDED_NAME = "recorded_name";
	
	/** An XML data element for the voice message recording. */
	public static final String DATA_ELEMENT_RECORDING = "recording";
	
	/** An XML data element with the value of the request id. */
	public static final String DATA_ELEMENT_REQUEST_ID = "request_id";
	
	/** An XML data element with the value of the EM_REQUEST_TEXT method 
	 * request. */
	public static final String DATA_ELEMENT_REQUEST_TEXT = "request_text";
	
	/** An XML data element containing the number of seconds the 
	 * application will wait for a reply from a server. */
	public static final String DATA_ELEMENT_REQUEST_TIMEOUT = "request_timeout";
	
	/** An XML data element, used in <CODE>APExeResultManager</CODE> 
	 * objects, for holding a the time given by the 
	 * {@link #DATA_ELEMENT_TIME_OF_INCIDENT} in the future that a request
	 * was requeued. */
	public static final String DATA_ELEMENT_REQUEUE_TIME = "requeue_time";
	
	/** An XML data element with the value of the the response from a recipient
	 * during the current session. */
	public static final String DATA_ELEMENT_RESPONSE = "response";
	
	/** An XML data element with the value of the time the recipient responded
	 * to the call. */
	public static final String DATA_ELEMENT_RESPONSE_TIME = "response_time";
	
	/** An XML data element for the data result. */
	public static final String DATA_ELEMENT_RESULT = "result";
	
	/** An XML data element for the name of a contact scenario. */
	public static final String DATA_ELEMENT_SCENARIO_NAME = "scenario_name";
	
	/** An XML data element with the value of the requested time. */
	public static final String DATA_ELEMENT_SCHEDULED_TIME = "scheduled_time";
	
	/** An XML data element for the script debug parameter. */
	public static final String DATA_ELEMENT_SCRIPT_DEBUG = "script_debug";
	
	/** An XML data element telling the Action when the script began processing 
	 * its script. */
	public static final String DATA_ELEMENT_SCRIPT_START_TIME =
		"script_start_time";
	
	/** An XML data element for the script tracing parameter. */
	public static final String DATA_ELEMENT_SCRIPT_TRACING = "script_tracing";
	
	/** An XML data element for the script version. */
	public static final String DATA_ELEMENT_SCRIPT_VERSION = "script_version";
	
	/** An XML data element for the server engine. */
	public static final String DATA_ELEMENT_SERVER_ENGINE = "server_engine";
	
	/** An XML data element for the name of the line in the modems.ini 
	 * to use. */
	public static final String DATA_ELEMENT_SERVER_LINE = "server_line";
	
	/** An XML data element for the name of the provider the caller must dial
	 * thru, without the number, e.g. 9 or 90. */
	public static final String DATA_ELEMENT_SERVICE_PROVIDER =
		"service_provider";
	
	/** An XML data element containing the session host for the request. */
	public static final String DATA_ELEMENT_SESSION_HOST = "session_host";

	/** An XML data element containing the unique ID for open session. */
	public static final String DATA_ELEMENT_SESSION_ID = "session_id";
	
	/** An XML data element for the session time zone. */
	public static final String DATA_ELEMENT_SESSION_TIME_ZONE =
		"session_time_zone";
	
	/** An XML data element for the site name for the person or group. */
	public static final String DATA_ELEMENT_SITE = "site";
	
	/** An XML data element with the text description of the state of shift. */
	public static final String DATA_ELEMENT_STATUS_TEXT = "status_text";
	
	/** An XML data element description of tcp/ip port number being accessed. */
	public static final String DATA_ELEMENT_TCP_PORT = "tcp_port";
	
	/** An XML data element, word describing role of the computer in 
	 * this exchange. */
	public static final String DATA_ELEMENT_TCP_ROLE = "tcp_role";
	
	/** An XML data element for the test mode. */
	public static final String DATA_ELEMENT_TESTMODE = "test_mode";

	/** An XML data element for the time of the incident. */
	public static final String DATA_ELEMENT_TIME_OF_INCIDENT = 
		"time_of_incident";
	
	/** An XML data element field for time zone in 3 character format. */
	public static final String DATA_ELEMENT_TIME_ZONE = "time_zone";

	/** An XML data element for token identifying a session. */
	public static final String DATA_ELEMENT_TRANSACTION_ID = "transaction_id";
	
	/** An XML data element for two-way. */
	public static final String DATA_ELEMENT_TWO_WAY = "two-way";
	
	/** An XML data element for virtual email parameter for groups. */
	public static final String DATA_ELEMENT_USE_VIRTUAL_EMAIL =
		"use_virtual_e-mail,";
	
	/** An XML data element for the voice gender. */
	public static final String DATA_ELEMENT_VOICE = "voice";

	/** An XML data element timeout for interaction. */
	public static final String DATA_ELEMENT_INTERACTION_TIMEOUT =
		"interaction_timeout";
	
	/** An XML data element prefix for incident_id. */
	public static final String DATA_ELEMENT_INCIDENT_ID_PREFIX =
		"incident_id_prefix";
	
	/* Method Names */
	/** The "NSPXML" method, symbolic value. */
	public static final int METHOD_ID_NSPXML = -2;

	/** The "UNKNOWN" method. */
	public static final String METHOD_UNKNOWN = "UNKNOWN";
	
	/** The "UNKNOWN" method, symbolic value. */
	public static final int METHOD_ID_UNKNOWN = -1;
	
	/** The "ERROR" method. */
	public static final String METHOD_ERROR = "ERROR";
	/** The "ERROR" method, symbolic value. */
	public static final int METHOD_ID_ERROR = 0;
	
	/** The "OK" method. */
	public static final String	METHOD_OK = "OK";
	/** The "OK" method, symbolic value. */
	public static final int METHOD_ID_OK = 1;
	
	/** The "ADD" method. */
	public static final String METHOD_ADD = "Add";
	/** The "ADD" method, symbolic value. */
	public static final int METHOD_ID_ADD = 2;
	
	/** The "DEL" method. */
	public static final String METHOD_DEL = "Del";
	/** The "DEL" method, symbolic value. */
	public static final int METHOD_ID_DEL = 3;
	
	/** The "SUSPEND" method. */
	public static final String METHOD_SUSPEND = "Suspend";
	/** The "SUSPEND" method, symbolic value. */
	public static final int METHOD_ID_SUSPEND = 4;
	
	/** The "RESUME" method. */
	public static final String METHOD_RESUME = "Resume";
	/** The "RESUME" method, symbolic value. */
	public static final int METHOD_ID_RESUME = 5;
	
	/** The "LOG" method. */
	public static final String	METHOD_LOG = "Log";
	/** The "LOG" method, symbolic value. */
	public static final int METHOD_ID_LOG = 6;
	
	/** the "RUN" method. */
	public static final String	METHOD_RUN = "Run";
	/** the "RUN" method, symbolic value. */
	public static final int METHOD_ID_RUN = 7;
	
	/** The "REQUEST" method. */
	public static final String METHOD_REQUEST = "Request";
	/** The "REQUEST" method, symbolic value. */
	public static final int METHOD_ID_REQUEST = 8;

	/** The "RESPONSE" method. */
	public static final String	METHOD_RESPONSE = "Response";
	/** The "RESPONSE" method, symbolic value. */
	public static final int METHOD_ID_RESPONSE = 9;
	
	/** The "ENQ" method. */
	public static final String	METHOD_ENQ = "ENQ";
	/** The "ENQ" method, symbolic value. */
	public static final int METHOD_ID_ENQ = 10;

	/** The "ALIVE" method. */
	public static final String	METHOD_ALIVE = "Alive";
	/** The "ALIVE" method, symbolic value. */
	public static final int METHOD_ID_ALIVE = 11;
	
	/** The "QUERY" method. */
	public static final String	METHOD_QUERY = "Query";
	/** The "QUERY" method, symbolic value. */
	public static final int METHOD_ID_QUERY = 12;

	/** The "CHANGE" method. */
	public static final String	METHOD_CHANGE = "Change";
	/** The "CHANGE" method, symbolic value. */
	public static final int METHOD_ID_CHANGE = 13;
	
	/** The "DELETE" method. */
	public static final String	METHOD_DELETE = "Delete";
	/** The "DELETE" method, symbolic value. */
	public static final int METHOD_ID_DELETE = 14;
	
	/** The "SEND" method. */
	public static final String	METHOD_SEND = "Send";
	/** The "SEND" method, symbolic value. */
	public static final int METHOD_ID_SEND = 15;
	
	/** The "READY" method. */
	public static final String	METHOD_READY = "Ready";
	/** The "READY" method, symbolic value. */
	public static final int METHOD_ID_READY = 16;
	
	/** The "ACTION" method. */
	public static final String METHOD_ACTION = "Action";
	/** The "ACTION" method, symbolic value. */
	public static final int METHOD_ID_ACTION = 17;
	
	/** The "ActionStatus" method. */
	public static final String METHOD_ACTION_STATUS = "ActionStatus";
	/** The "ActionStatus" method, symbolic value. */
	public static final int METHOD_ID_ACTION_STATUS = 18;
	
	/** The "Callin" method. */
	public static final String METHOD_CALLIN = "Callin";
	/** The "Callin" method, symbolic value. */
	public static final int METHOD_ID_CALLIN = 19;
	
	/** The "Execute" method. */
	public static final String METHOD_EXECUTE = "Execute";
	/** The "Execute" method, symbolic value. */
	public static final int METHOD_ID_EXECUTE = 20;
	
	/** The "Notify" method. */
	public static final String METHOD_NOTIFY = "Notify";
	/** The "Notify" method, symbolic value. */
	public static final int METHOD_ID_NOTIFY = 21;
	
	/** The "Maintain" method. */
	public static final String METHOD_MAINTAIN = "Maintain";
	/** The "Maintain" method, symbolic value. */
	public static final int METHOD_ID_MAINTAIN = 22;
	
	/** The "Property" method. */
	public static final String METHOD_PROPERTY = "Property";
	/** The "Property" method, symbolic value. */
	public static final int METHOD_ID_PROPERTY = 23;
	
	/** The "Diagnostic" method. */
	public static final String METHOD_DIAGNOSTIC = "Diagnostic";
	/** The "Diagnostic" method, symbolic value. */
	public static final int METHOD_ID_DIAGNOSTIC = 24;
	
	/** The "Refresh" method. */
	public static final String METHOD_REFRESH = "Refresh";
	/** The "Refresh" method, symbolic value. */
	public static final int METHOD_ID_REFRESH = 25;
	
	/** The "Submit" method. */
	public static final String METHOD_SUBMIT = "Submit";
	/** The "Submit" method, symbolic value. */
	public static final int METHOD_ID_SUBMIT = 26;
	
	/** The "Register" method. */
	public static final String METHOD_REGISTER = "Register";
	/** The "Register" method, symbolic value. */
	public static final int METHOD_ID_REGISTER = 27;
	
	/** The "Status" method. */
	public static final String METHOD_STATUS = "Status";
	/** The "Status" method, symbolic value. */
	public static final int METHOD_ID_STATUS = 28;
	
	/** The "Agent" method. */
	public static final String METHOD_AGENT = "Agent";
	/** The "Agent" method, symbolic value. */
	public static final int METHOD_ID_AGENT = 30;

	/** The "Reset" method. */
	public static final String METHOD_RESET = "Reset";
	/** The "Reset" method, symbolic value. */
	public static final int METHOD_ID_RESET = 31;

	/** The "Halt" method. */
	public static final String METHOD_HALT = "Halt";
	/** The "Halt" method, symbolic value. */
	public static final int METHOD_ID_HALT = 32;
		
/* SUBCLASS NAMES ********************************************************** */
	
	/** The "UNKNOWN" subclass. */
	public static final String SUBCLASS_UNKNOWN = "UNKNOWN";
	/** The "UNKNOWN" subclass, symbolic value. */
	public static final int SUBCLASS_ID_UNKNOWN = -1;

	/** the empty "" subclass. */
	public static final String SUBCLASS_NULL = "";
	/** The null "" subclass, symbolic value. */
	public static final int SUBCLASS_ID_NULL = 0;
	
	/** the "Action" subclass. */
	public static final String SUBCLASS_ACTION = "Action";
	/** The "Action" subclass, symbolic value. */
	public static final int SUBCLASS_ID_ACTION = 1;
	
	/** the "Store" subclass. */
	public static final String SUBCLASS_STORE = "Store";
	/** The "Store" subclass, symbolic value. */
	public static final int SUBCLASS_ID_STORE = 2;
	
	/** the "Spawn" subclass. */
	public static final String SUBCLASS_SPAWN = "Spawn";
	/** The "Spawn" subclass, symbolic value. */
	public static final int SUBCLASS_ID_SPAWN = 3;
	
	/** the "Erase" subclass. */
	public static final String SUBCLASS_ERASE = "Erase";
	/** The "Erase" subclass, symbolic value. */
	public static final int SUBCLASS_ID_ERASE = 4;
	
	/** The "Schema" subclass. */
	public static final String SUBCLASS_SCHEMA = "Schema";
	/** The "Schema" subclass, symbolic value. */
	public static final int SUBCLASS_ID_SCHEMA = 5;

	/** the "Record" subclass. */
	public static final String SUBCLASS_RECORD = "Record";
	/** The "Record" subclass, symbolic value. */
	public static final int SUBCLASS_ID_RECORD = 6;

	/** the "Announcement" subclass. */
	public static final String SUBCLASS_ANNOUNCEMENT = "Announcement";
	/** The "Announcement" subclass, symbolic value. */
	public static final int SUBCLASS_ID_ANNOUNCEMENT = 7;
	
	/** The "Session" subclass. */
	public static final String SUBCLASS_SESSION = "Session";
	/** The "Session" subclass, symbolic value. */
	public static final int SUBCLASS_ID_SESSION = 8;
	
	/** The "Event" subclass. */
	public static final String SUBCLASS_EVENT = "Event";
	/** The "Event" subclass, symbolic value. */
	public static final int SUBCLASS_ID_EVENT = 9;
	
	/** The "Object" subclass. */
	public static final String SUBCLASS_OBJECT = "Object";
	/** The "Object" subclass, symbolic value. */
	public static final int SUBCLASS_ID_OBJECT = 10;

	/** The "DBSynchronization" subclass. */
	public static final String SUBCLASS_DBSYNC = "DBSynchronization";
	/** The "DBSynchronization" subclass, symbolic value. */
	public static final int SUBCLASS_ID_DBSYNC = 11;

	/** the "Databases" subclass. */
	public static final String SUBCLASS_DATABASES = "Databases";
	/** the "Databases" subclass, symbolic value. */
	public static final int SUBCLASS_ID_DATABASES = 12;

	/** the Services" subclass. */
	public static final String SUBCLASS_SERVICES = "Services";
	/** the "Services" subclass, symbolic value. */
	public static final int SUBCLASS_ID_SERVICES = 13;

	/** the "Resources" subclass. */
	public static final String SUBCLASS_RESOURCES = "Resources";
	/** the "Resources" subclass, symbolic value. */
	public static final int SUBCLASS_ID_RESOURCES = 14;

	/** the "On" subclass. */
	public static final String SUBCLASS_ON = "On";
	/** the "On" subclass, symbolic value. */
	public static final int SUBCLASS_ID_ON = 15;

	/** the "Off" subclass. */
	public static final String SUBCLASS_OFF = "Off";
	/** the "Off" subclass, symbolic value. */
	public static final int SUBCLASS_ID_OFF = 16;

	/** The "Phone" subclass. */
	public static final String SUBCLASS_PHONE = "Phone";
	/** The "Phone" subclass, symbolic value. */
	public static final int SUBCLASS_ID_PHONE = 20;

	/** The "Pager" subclass. */
	public static final String SUBCLASS_PAGER = "Pager";
	/** The "Pager" subclass, symbolic value. */
	public static final int SUBCLASS_ID_PAGER = 21;

	/** The "Email" subclass. */
	public static final String SUBCLASS_EMAIL = "Email";
	/** The "Email" subclass, symbolic value. */
	public static final int SUBCLASS_ID_EMAIL = 22;

	/** The "Fax" subclass. */
	public static final String SUBCLASS_FAX = "Fax";
	/** The "Fax" subclass, symbolic value. */
	public static final int SUBCLASS_ID_FAX = 23;

	/** The "Web" subclass. */
	public static final String SUBCLASS_WEB = "Web";
	/** The "Web" subclass, symbolic value. */
	public static final int SUBCLASS_ID_WEB = 24;

	/** The "Messaging" subclass. */
	public static final String SUBCLASS_MESSAGING = "Messaging";
	/** The "Messaging" subclass, symbolic value. */
	public static final int SUBCLASS_ID_MESSAGING = 30;

	/** The "Agent" subclass. */
	public static final String SUBCLASS_AGENT = "Agent";
	/** The "Agent" subclass, symbolic value. */
	public static final int SUBCLASS_ID_AGENT = 25;

	/** The "Client" subclass. */
	public static final String SUBCLASS_CLIENT = "Client";
	/** The "Client" subclass, symbolic value. */
	public static final int SUBCLASS_ID_CLIENT = 26;

	/** The "OK" subclass. */
	public static final String SUBCLASS_OK = "OK";
	/** The "OK" subclass, symbolic value. */
	public static final int SUBCLASS_ID_OK = 27;

	/** The "ERROR" subclass. */
	public static final String SUBCLASS_ERROR = "ERROR";
	/** The "ERROR" subclass, symbolic value. */
	public static final int SUBCLASS_ID_ERROR = 28;

	/** The "Status" subclass. */
	public static final String SUBCLASS_STATUS = "Status";
	/** The "Status" subclass, symbolic value. */
	public static final int SUBCLASS_ID_STATUS = 29;

	/** The "Scenario" subclass. */
	public static final String SUBCLASS_SCENARIO = "Scenario";
	/** The "Scenario" subclass, symbolic value. */
	public static final int SUBCLASS_ID_SCENARIO = 30;
	
	/** The "RETRY" subclass. */
	public static final String SUBCLASS_RETRY = "RETRY"; 
	/** The "RETRY" subclass, symbolic value. */
	public static final int SUBCLASS_ID_RETRY = 31;
	
	/** The "THROTTLE_EXCEEDED" subclass. */
	public static final String SUBCLASS_THROTTLE_EXCEEDED = "THROTTLE_EXCEEDED";
	/** The "THROTTLE_EXCEEDED" subclass, symbolic value. */
	public static final int SUBCLASS_ID_THROTTLE_EXCEEDED = 32;
	
	

	
	/* Data Element Values */
	
	/** An XML data element for the logical destination of an NSP request 
	 * when sent to the NSP. */
	public static final String DATA_ELEMENT_DESTINATION_VALUE_SYSTEM_SERVER =
		"System Server";
	/** An XML data element for the logical destination of an NSP request 
	 * when sent to the NSP */
	public static final String DATA_ELEMENT_DESTINATION_VALUE_PHONE_SERVER =
		"Phone Server";
	/** An XML data element for the logical destination of an NSP request 
	 * when sent to the NSP */
	public static final String DATA_ELEMENT_DESTINATION_VALUE_PAGER_SERVER =
		"Paging Server";
	/** An XML data element for the logical destination of an NSP request 
	 * when sent to the NSP */
	public static final String DATA_ELEMENT_DESTINATION_VALUE_EMAIL_SERVER =
		"Email Server";
	/** An XML data element for the logical destination of an NSP request 
	 * when sent to the NSP */
	public static final String DATA_ELEMENT_DESTINATION_VALUE_FAX_SERVER =
		"Fax Server";
	
	/** An XML data element used with &quot;contact_type&quot;;
	 * indicates all contact types. */
	public static final String DATA_ELEMENT_CONTACT_TYPE_VALUE_ALL = "All";
	/** An XML data element used with &quot;contact_type&quot; on logs;
	 * indicates that the notification was addressed to a phone. */
	public static final String DATA_ELEMENT_CONTACT_TYPE_VALUE_PHONE =
		"Phone";
	/** An XML data element used with &quot;contact_type&quot; on logs;
	 * indicates that the notification was addressed to a pager. */
	public static final String DATA_ELEMENT_CONTACT_TYPE_VALUE_PAGER =
		"Pager";
	/** An XML data element used with &quot;contact_type&quot; on logs;
	 * indicates that the notification was addressed to an e-mail account. */
	public static final String DATA_ELEMENT_CONTACT_TYPE_VALUE_EMAIL =
		"Email";
	/** An XML data element used with &quot;contact_type&quot; on logs;
	 * indicates that the notification was addressed to a fax device. */
	public static final String DATA_ELEMENT_CONTACT_TYPE_VALUE_FAX = "Fax";

	/** An XML data element used with &quot;contact_type&quot; on logs;
	 * indicates that the notification was addressed to a messaging device. */
	public static final String DATA_ELEMENT_CONTACT_TYPE_VALUE_MESSAGING =
		"Messaging";

	/** An XML data element used with &quot;contact_type&quot;;
	 * indicates that the script should address all contact methods
	 * except e-mail addresses. */
	public static final String DATA_ELEMENT_CONTACT_TYPE_VALUE_ALL_BUT_EMAIL =
		"Phone, Pager, Messaging";
	/** An XML data element value for the request_text from an Action Session on 
	 * the em_request method. */
	public static final String DATA_ELEMENT_REQUEST_TEXT_EM_REQUEST =
		"EM_REQUEST";
	
	/** An XML data element for the device handling indicating that agent
	 * devices are not to be handled. */
	public static final String DATA_ELEMENT_DEVICE_HANDLING_VALUE_ALL = "All";
	
	/** An XML data element for the device handling indicating that only gap 
	 * devices are not to be handled. */
	public static final String DATA_ELEMENT_DEVICE_HANDLING_VALUE_GAP = "Gap";
	
	/* BEGIN: Agent and Client Constants */
	public static final String DATA_ELEMENT_AGENT_APPLICATION_ID = "agent_application_id";
	/**
	 * The three "apia_" element names share one prefix so agent and client code can tell them
	 * apart from the general data elements declared above. They are plain element names with no
	 * attribute or value constraints in this class. Any reader or writer that looks them up must
	 * use these exact strings, because the names are matched as text in the XML. Renaming one here
	 * without changing the other side of the exchange would make that element go unread.
	 */
	public static final String DATA_ELEMENT_APIA_SOURCE = "apia_source";
	/**
	 * The priority carried under this name is separate from "xm_priority" declared as
	 * DATA_ELEMENT_PRIORITY. The 1 - 9 range and default of 5 documented there are stated for that
	 * element only. Nothing in this class applies that range to "apia_priority", so the two names
	 * must not be treated as interchangeable.
	 */
	public static final String DATA_ELEMENT_APIA_PRIORITY = "apia_priority";
	/**
	 * The process group name travels as an ordinary data element string. Like the other element
	 * names here it is compared as text, so case and underscores must match exactly on both sides.
	 */
	public static final String DATA_ELEMENT_APIA_PROCESS_GROUP = "apia_process_group";
	/**
	 * This identifier is set to Integer.MAX_VALUE, 2147483647, the largest positive int. It sits
	 * far above every method id in this class, which run from -2 to 32, and above every subclass
	 * id, which run from -1 to 32. Because of that gap it cannot be mistaken for any of those
	 * values when ids share a field or a switch. Any arithmetic that adds to it overflows, so
	 * 2147483647 + 1 wraps to -2147483648. Code that increments ids or computes offsets from them
	 * must therefore never be handed this value.
	 */
	public static final int APXML_ALIVE_ID = Integer.MAX_VALUE;
	/* END: Agent and Client Constants*/
	
}
