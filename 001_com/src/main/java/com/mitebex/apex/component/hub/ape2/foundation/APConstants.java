/*
 * Defines the shared constants for the APEngine contact technologies, the line and XML message
 * formats it exchanges, its ports, socket states and retry and heartbeat limits. Each technology
 * type and subtype appears twice, as an int code and as a display name, and the static helpers at
 * the end translate codes into names, ready-made query messages and dotted IDs. The APXML messages
 * are built at class load from shared fragments, so changing a fragment changes every message
 * built from it. Unknown codes give "Unknown" from the name helpers and null from getQuery.
 */
package com.mitebex.apex.component.hub.ape2.foundation;

/**
 * Utility class meant to hold APEngine constants
 * related to the processing of packets and
 * data.
 */
public class APConstants {

    /** Connection type - enterprise */
    public static String enterprise = "enterprise";
         
    /** Connection type - server */
    public static String server = "server";

    // Technology type definitions
    public static final String CONTACT_TYPE_PHONE = "Phone";
    public static final String CONTACT_TYPE_PAGER = "Pager";
    public static final String CONTACT_TYPE_EMAIL = "Email";
    public static final String CONTACT_TYPE_FAX = "Fax";
    public static final String CONTACT_TYPE_WEB = "Web";
    public static final String CONTACT_TYPE_MESSAGING = "Messaging";
    public static final String CONTACT_TYPE_UNKNOWN = "Unknown";

    // Technology subtype definitions
    public static final String CONTACT_TYPE_PHONE_SUBTYPE_LINE = "Line";

    /**
     * Subtype names only make sense under their type: "Virtual" is used by pager, email and fax
     * alike, which is why getID prefixes the type name.
     */
    public static final String CONTACT_TYPE_PAGER_SUBTYPE_COMM = "Comm";
    public static final String CONTACT_TYPE_PAGER_SUBTYPE_GSM_COMM = "GSMComm";
    public static final String CONTACT_TYPE_PAGER_SUBTYPE_NETWORK = "Network";
    public static final String CONTACT_TYPE_PAGER_SUBTYPE_VIRTUAL = "Virtual";

    public static final String CONTACT_TYPE_EMAIL_SUBTYPE_SMTP = "SMTP";
    public static final String CONTACT_TYPE_EMAIL_SUBTYPE_MAPI = "MAPI";
    public static final String CONTACT_TYPE_EMAIL_SUBTYPE_VIRTUAL = "Virtual";

    public static final String CONTACT_TYPE_FAX_SUBTYPE_MSSERVICE = "MSService";
    public static final String CONTACT_TYPE_FAX_SUBTYPE_WINFAXPRO = "WinFaxPro";
    public static final String CONTACT_TYPE_FAX_SUBTYPE_VIRTUAL = "Virtual";

    public static final String CONTACT_TYPE_MESSAGING_SUBTYPE_JABBER = "Jabber";

    public static final String CONTACT_TYPE_SUBTYPE_UNKNOWN = "Unknown";
        
    // Technology type definitions
    public static final int CT_PHONE = 0;
    /**
     * Type codes run densely from 0 to 4, and getTechTypeMax returns that top value, so a new type
     * needs a new code, a new name and a new case in every helper below.
     */
    public static final int CT_PAGER = 1;
    public static final int CT_EMAIL = 2;
    public static final int CT_FAX = 3;
    public static final int CT_MESSAGING = 4;
    
    // Technology subtype definitions
    public static final int CT_PHONE_LINE = 0;

    /**
     * Subtype codes restart at 0 under each type, so a subtype code is meaningful only with its
     * type: 0 means Line, Comm, SMTP, MSService or Jabber depending on the type.
     */
    public static final int CT_PAGER_COMM = 0;
    public static final int CT_PAGER_GSM_COMM = 1;
    public static final int CT_PAGER_NETWORK = 2;
    /**
     * As the highest pager code, this is the value getTechSubtypeMax returns for CT_PAGER.
     */
    public static final int CT_PAGER_VIRTUAL = 3;

    public static final int CT_EMAIL_SMTP = 0;
    public static final int CT_EMAIL_MAPI = 1;
    public static final int CT_EMAIL_VIRTUAL = 2;

    public static final int CT_FAX_MSSERVICE = 0;
    public static final int CT_FAX_WINFAXPRO = 1;
    public static final int CT_FAX_VIRTUAL = 2;

    public static final int CT_MESSAGING_JABBER = 0;
 
    /** Agent client ID value */
    public static final String APADT_CLIENT_ID = "agent_client_id";
    
    public static final String APE_ELEMENT_APPLICATION_ID = "agent_application_id";
    public static final String APE_ELEMENT_APPLICATION_ADDRESS = "agent_application_address";
    /**
     * The four ports are consecutive, from 2000 to 2003.
     */
    public static final int AP_CONTROL_PORT = 2000;
    public static final int AP_LOG_PORT = 2001;
    public static final int AP_CONTROL_PORT_2 = 2002;
    public static final int AP_UNIFIED_PORT = 2003;        
    
    /**
     * Each suffix ends in '>' and starts with '.', and NS_CONNECT_PROMPT below reuses the server
     * suffix as the prompt that marks a connection.
     */
    public static final String CLASSIC_SUFFIX_SERVER = ".AlarmPoint>";
    public static final String CLASSIC_SUFFIX_PHONE = ".Phone Server>";
    public static final String CLASSIC_SUFFIX_PAGER = ".Paging Server>";
    public static final String CLASSIC_SUFFIX_EMAIL = ".Email Server>";
    public static final String CLASSIC_SUFFIX_FAX = ".Fax Server>";
    public static final String CLASSIC_SUFFIX_Messaging = ".Messaging Server>";
    public static final String CLASSIC_SUFFIX_SCHEDULER = ".Scheduler>";
    
    public static final int CLASSIC_ALIVE_ID = Integer.MAX_VALUE;
    public static final String CLASSIC_ALIVE_METHOD = "Alive";
    public static final String CLASSIC_ALIVE_DATA = "{[Client Heartbeat Monitor]=\"beat\"}";
    /**
     * Integer concatenation gives the decimal text, so this is "2147483647: Alive".
     */
    public static final String CLASSIC_ALIVE = CLASSIC_ALIVE_ID + ": " + CLASSIC_ALIVE_METHOD;

    // queries
    public static final String CLASSIC_QUERY_SERVICES = "Query Services " + "{[Destination]=\"System Server\"}";
    /**
     * Classic queries are a method line followed by a brace block of bracketed key and quoted
     * value; these five differ only in the destination server name.
     */
    public static final String CLASSIC_QUERY_PHONE = "Query Resources " + "{[Destination]=\"Phone Server\"}";
    public static final String CLASSIC_QUERY_PAGER = "Query Resources " + "{[Destination]=\"Paging Server\"}";
    public static final String CLASSIC_QUERY_EMAIL = "Query Resources " + "{[Destination]=\"Email Server\"}";
    public static final String CLASSIC_QUERY_FAX = "Query Resources " + "{[Destination]=\"Fax Server\"}";
    public static final String CLASSIC_QUERY_MESSAGING = "Query Resources " + "{[Destination]=\"Messaging Server\"}";
    
    // APXML message elements
    public static final String APXML_HEAD = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><transaction id=\"";
    /**
     * APXML_HEAD ends inside an open id attribute, and APXML_MID closes that quote and opens
     * header and method, so id-bearing messages are HEAD + id + MID + method. APXML_HEAD_B starts
     * the same way without an id. Messages then end with APXML_TAIL (empty data), or continue with
     * MID_B + subclass + MID_C, or with MID_B2, before the data and APXML_TAIL_D.
     */
    public static final String APXML_HEAD_B ="<?xml version=\"1.0\" encoding=\"UTF-8\"?><transaction><header><method>";
    public static final String APXML_MID = "\"><header><method>";
    public static final String APXML_TAIL = "</method></header><data/></transaction>";
    public static final String APXML_MID_B = "</method><subclass>";
    public static final String APXML_MID_B2 = "</method></header><data>";
    public static final String APXML_MID_C = "</subclass></header><data>";
    public static final String APXML_TAIL_D = "</data></transaction>";
    /**
     * Gives a complete transaction whose method is UNKNOWN, with no id and an empty data element.
     */
    public static final String APXML_NULL = APXML_HEAD_B + "UNKNOWN" + APXML_TAIL;
    
    public static final int APXML_ALIVE_ID = Integer.MAX_VALUE;
    /**
     * Traced, this gives the XML declaration, then <transaction
     * id="2147483647"><header><method>Alive</method></header><data></data></transaction>.
     */
    public static final String APXML_ALIVE =  APXML_HEAD + APXML_ALIVE_ID + APXML_MID + CLASSIC_ALIVE_METHOD + APXML_MID_B2 + APXML_TAIL_D;
    
    // queries
    public static final int APXML_QUERY_SERVICES_ID = Integer.MAX_VALUE;
    /**
     * The query IDs count down from Integer.MAX_VALUE: services uses MAX_VALUE, phone MAX_VALUE -
     * 1, and so on down to reset at MAX_VALUE - 6.
     */
    public static final String APXML_QUERY_SERVICES = APXML_HEAD + APXML_QUERY_SERVICES_ID + APXML_MID 
        + "Query" + APXML_MID_B + "Services" + APXML_MID_C + "<destination>System Server</destination>" + APXML_TAIL_D;
    
    public static final int APXML_QUERY_PHONE_ID = Integer.MAX_VALUE - 1;
    /**
     * Traced, the header reads <method>Query</method><subclass>Resources</subclass>, and the data
     * holds <destination>Phone Server</destination>. The pager, email, fax and messaging queries
     * below differ only in ID and destination.
     */
    public static final String APXML_QUERY_PHONE = APXML_HEAD + APXML_QUERY_PHONE_ID + APXML_MID 
    + "Query" + APXML_MID_B + "Resources" + APXML_MID_C + "<destination>Phone Server</destination>" + APXML_TAIL_D;
      
    public static final int APXML_QUERY_PAGER_ID = Integer.MAX_VALUE - 2;
    public static final String APXML_QUERY_PAGER = APXML_HEAD + APXML_QUERY_PAGER_ID + APXML_MID 
    + "Query" + APXML_MID_B + "Resources" + APXML_MID_C + "<destination>Paging Server</destination>" + APXML_TAIL_D;

    public static final int APXML_QUERY_EMAIL_ID = Integer.MAX_VALUE - 3;
    public static final String APXML_QUERY_EMAIL = APXML_HEAD + APXML_QUERY_EMAIL_ID + APXML_MID 
    + "Query" + APXML_MID_B + "Resources" + APXML_MID_C + "<destination>Email Server</destination>" + APXML_TAIL_D;

    public static final int APXML_QUERY_FAX_ID = Integer.MAX_VALUE - 4;
    public static final String APXML_QUERY_FAX = APXML_HEAD + APXML_QUERY_FAX_ID + APXML_MID 
    + "Query" + APXML_MID_B + "Resources" + APXML_MID_C + "<destination>Fax Server</destination>" + APXML_TAIL_D;
    
    public static final int APXML_QUERY_MESSAGING_ID = Integer.MAX_VALUE - 5;
    public static final String APXML_QUERY_MESSAGING = APXML_HEAD + APXML_QUERY_MESSAGING_ID + APXML_MID 
    + "Query" + APXML_MID_B + "Resources" + APXML_MID_C + "<destination>Messaging Server</destination>" + APXML_TAIL_D;
    
    public static final int APXML_RESET_SERVER_ID = Integer.MAX_VALUE - 6;
    /**
     * Reset uses APXML_TAIL, so it carries an empty <data/> element and no subclass.
     */
    public static final String APXML_RESET_SERVER =  APXML_HEAD + APXML_RESET_SERVER_ID + APXML_MID + "Reset" + APXML_TAIL;
    
    // IO constants
    public static final char NEWLINE = '\n';
    public static final char CARRIAGE_RETURN = '\r';
    public static final String EOL_DOS = "\r\n";
    public static final String EOL_UNIX = "\n";
    public static final String EOL_MAC = "\r";
    /**
     * Lines sent or read on the NS side end in carriage return plus newline, not the bare newline
     * of EOL_UNIX.
     */
    public static final String NS_LINE_TERMINATOR = EOL_DOS;
    public static final String NS_CONNECT_PROMPT = CLASSIC_SUFFIX_SERVER;

    // socket states
    public static final int STATE_DISABLED = -1;   
    /**
     * Socket states run from -1 (disabled) to 7 (shutdown), and each has a display string with the
     * same suffix in the block below.
     */
    public static final int STATE_INIT = 0;   
    public static final int STATE_STANDBY = 1;    
    public static final int STATE_ACTIVE = 2;   
    public static final int STATE_RECOVER = 3;   
    public static final int STATE_DEAD = 4;   
    public static final int STATE_BEAT = 5;   
    public static final int STATE_PROFILING = 6;
    public static final int STATE_SHUTDOWN = 7;
    
    public static final String STATE_STR_DISABLED   =  "Disabled";
    public static final String STATE_STR_INIT       =  "Init";
    public static final String STATE_STR_STANDBY    =  "Standby";
    public static final String STATE_STR_ACTIVE     =  "Active";
    public static final String STATE_STR_RECOVER    =  "Recover";
    public static final String STATE_STR_DEAD       =  "Dead";
    public static final String STATE_STR_BEAT       =  "Beat";
    public static final String STATE_STR_PROFILING  =  "Profiling";
    public static final String STATE_STR_SHUTDOWN   =  "Shutdown";
        
    // other constants
    public static final String XML_START = "<?xml";
    /**
     * These are the root tags as plain text; XML_START matches the start of APXML_HEAD and
     * APXML_HEAD_B.
     */
    public static final String APXML_ROOT = "<transaction>";
    public static final String NSPXML_ROOT = "<SERVER>";
    public static final String APXML_TERMINATION = "</transaction>";
    public static final String NSPXML_TERMINATION = "</SERVER>";
    
    public static final int NS_QUEUE_DELAY = 2500;
    
    public static final int NS_PORT_INIT_BLOCK_LIMIT = 20;
    public static final int NS_PORT_INIT_BLOCK_SHORT = 1000;
    public static final int NS_PORT_INIT_BLOCK_LONG = 10000;
    
    public static final int NS_PORT_IO_FAILS = 3;
    
    public static final int NS_HEARTBEAT_RAPID = 10;
    /**
     * The existing comment gives this value as 60 seconds, so it is in milliseconds.
     */
    public static final int NS_HEARTBEAT_DELAY = 60000; /* 60 seconds */
    public static final int NS_HEARTBEAT_FAILS = 3;

    // Default encoding for message processing
    public static final String DEFAULT_ENCODING = "ISO8859-1";

    /**
     * Returns the highest valid type code, inclusive, which is CT_MESSAGING, and not a count of
     * types (there are five). It is a literal, so it must be raised by hand when a type is added.
     */
    public static int getTechTypeMax()
    {
        return 4;
    }
    
    /**
     * Returns the highest subtype code, inclusive, for the given type: CT_EMAIL (2) gives
     * CT_EMAIL_VIRTUAL (2), so its valid codes are 0, 1 and 2. Phone and messaging give 0, since
     * each has one subtype.
     */
    public static int getTechSubtypeMax(int techType)
    {
        // Remains -1 for any code outside 0 to 4, so a loop from 0 up to and including the result
        // runs no times for an unknown type.
        int ret = -1;
        
        switch(techType)
        {
            case CT_PHONE:
            {
                ret=CT_PHONE_LINE;
                break;
            }
            case CT_PAGER:
            {
                ret=CT_PAGER_VIRTUAL;
                break;
            }
            case CT_EMAIL:
            {
                ret=CT_EMAIL_VIRTUAL;
                break;
            }
            case CT_FAX:
            {
                ret=CT_FAX_VIRTUAL;
                break;
            }
            case CT_MESSAGING:
            {
                ret=CT_MESSAGING_JABBER;
                break;
            }
        }
        
        return ret;
    }
    
    /**
     * Maps a type code to its display name, and gives "Unknown" rather than null for any other
     * code.
     */
    public static String getTechType(int techType)
    {
        String ret = CONTACT_TYPE_UNKNOWN;
        
        switch(techType)
        {
            case CT_PHONE:
            {
                ret=CONTACT_TYPE_PHONE;
                break;
            }
            case CT_PAGER:
            {
                ret=CONTACT_TYPE_PAGER;
                break;
            }
            case CT_EMAIL:
            {
                ret=CONTACT_TYPE_EMAIL;
                break;
            }
            case CT_FAX:
            {
                ret=CONTACT_TYPE_FAX;
                break;
            }
            case CT_MESSAGING:
            {
                ret=CONTACT_TYPE_MESSAGING;
                break;
            }
        }
        
        return ret;
    }
    
    /**
     * The outer switch picks the type and the inner switch picks the subtype. Each inner break
     * leaves only the inner switch, so the outer break after it is needed to stop fall-through
     * into the next type. For example, (1, 2) gives "Network", while (0, 3) gives "Unknown"
     * because phone has only code 0.
     */
    public static String getTechSubType(int techType, int techSubType)
    {
        String ret = CONTACT_TYPE_UNKNOWN;
        
        switch(techType)
        {
            case CT_PHONE:
            {
                switch(techSubType)
                {
                    case CT_PHONE_LINE:
                    {
                        ret=CONTACT_TYPE_PHONE_SUBTYPE_LINE;
                        break;
                    }
                }
                // Without this break, control would fall into the CT_PAGER case and test the
                // subtype against the pager codes.
                break;
            }
            case CT_PAGER:
            {
                switch(techSubType)
                {
                    case CT_PAGER_COMM:
                    {
                        ret=CONTACT_TYPE_PAGER_SUBTYPE_COMM;
                        break;
                    }
                    case CT_PAGER_GSM_COMM:
                    {
                        ret=CONTACT_TYPE_PAGER_SUBTYPE_GSM_COMM;
                        break;
                    }
                    case CT_PAGER_NETWORK:
                    {
                        ret=CONTACT_TYPE_PAGER_SUBTYPE_NETWORK;
                        break;
                    }
                    case CT_PAGER_VIRTUAL:
                    {
                        ret=CONTACT_TYPE_PAGER_SUBTYPE_VIRTUAL;
                        break;
                    }
                }
                break;
            }
            case CT_EMAIL:
            {
                switch(techSubType)
                {
                    case CT_EMAIL_SMTP:
                    {
                        ret=CONTACT_TYPE_EMAIL_SUBTYPE_SMTP;
                        break;
                    }
                    case CT_EMAIL_MAPI:
                    {
                        ret=CONTACT_TYPE_EMAIL_SUBTYPE_MAPI;
                        break;
                    }
                    case CT_EMAIL_VIRTUAL:
                    {
                        ret=CONTACT_TYPE_EMAIL_SUBTYPE_VIRTUAL;
                        break;
                    }
                }
                break;
            }
            case CT_FAX:
            {
                switch(techSubType)
                {
                    case CT_FAX_MSSERVICE:
                    {
                        ret=CONTACT_TYPE_FAX_SUBTYPE_MSSERVICE;
                        break;
                    }
                    case CT_FAX_WINFAXPRO:
                    {
                        ret=CONTACT_TYPE_FAX_SUBTYPE_WINFAXPRO;
                        break;
                    }
                    case CT_FAX_VIRTUAL:
                    {
                        ret=CONTACT_TYPE_FAX_SUBTYPE_VIRTUAL;
                        break;
                    }
                }
                break;
            }
            case CT_MESSAGING:
            {
                switch(techSubType)
                {
                    case CT_MESSAGING_JABBER:
                    {
                        ret=CONTACT_TYPE_MESSAGING_SUBTYPE_JABBER;
                        break;
                    }
                }
                break;
            }
        }
        
        return ret;
    }
    
    /**
     * Picks one of the five prebuilt resource queries for the type, and returns null for any other
     * code, so callers must check for null. The services and reset messages are not returned here.
     */
    public static String getQuery(int techType)
    {
        String ret = null;
        
        switch(techType)
        {
            case CT_PHONE:
            {
                ret=APXML_QUERY_PHONE;
                break;
            }
            case CT_PAGER:
            {
                ret=APXML_QUERY_PAGER;
                break;
            }
            case CT_EMAIL:
            {
                ret=APXML_QUERY_EMAIL;
                break;
            }
            case CT_FAX:
            {
                ret=APXML_QUERY_FAX;
                break;
            }
            case CT_MESSAGING:
            {
                ret=APXML_QUERY_MESSAGING;
                break;
            }
        }
        
        return ret;
    }
    
    /**
     * Joins the type name and subtype name with a dot: (3, 1) gives "Fax.WinFaxPro" and (9, 0)
     * gives "Unknown.Unknown". The 50 is only the starting capacity of the buffer.
     */
    public static String getID(int techType, int techSubType)
    {
        StringBuffer rID = new StringBuffer(50);

        rID.append(getTechType(techType));
        rID.append('.');
        rID.append(getTechSubType(techType, techSubType));
                
        return rID.toString();
    }
}
