package com.mitebex.apex.component.hub.ape2.foundation;

import com.mitebex.apex.component.hub.LogMessages;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.List;
import java.util.Objects;
import java.util.Random;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.commons.math3.random.MersenneTwister;
import org.apache.commons.math3.random.RandomAdaptor;
import org.xml.sax.XMLReader;

/**
 * A class for transmitting and processing APEX messages in XML format.
 *
 */
public class APMessage extends APXMLObject implements Cloneable, Serializable {
    /**
     * Generated Serialized Identifier
     */
    private static final long serialVersionUID = 345645237961366607L;

    /*
     * we share XML parsing classes across instances.
     */
    private static transient SAXParserFactory saxParserFactory = null;

    /**
     * Created once on first use by random() and shared by every instance; volatile so the null
     * check in init sees a generator published by another thread.
     */
    private static transient volatile Random random = null;
    /**
     * With a limit of 2, doResubmit returns true on the first call only; every later call returns
     * false.
     */
    private static final int RESUBMIT_MAX = 2;

    /*
     * tags used internally for Cluster and Server routing.
     */
    /// <summary>
    /// apml indexing tag for cluster routing indexing
    /// </summary>
    public static final String CLUSTER_ELEMENT_INDEX = "ent_cluster_index";
    /// <summary>
    /// apml prefix tag for cluster routing.
    /// </summary>
    public static final String CLUSTER_ELEMENT_PREFIX = "ent_cluster_";
    /// <summary>
    /// apml index tag for server routing indexing
    /// </summary>
    public static final String SERVER_ROUTING_INDEX = "ent_server_index";
    /// <summary>
    /// apml prefix tag for server routing
    /// </summary>
    public static final String SERVER_ROUTING_PREFIX = "ent_server_";
    /// <summary>
    /// APML tag for heartbeat transmit checksum
    /// </summary>
    public static final String CHECKSUM_ELEMENT = "apm_transmit_checksum";

    /// <summary>
    /// transmit checksum, built from the timestamp and a random suffix. Should be unique.
    /// </summary>
    private String checksum;
    private String creatorId = ""; //string with info about the object/usage that is creating this object
    private String routeId = ""; //string that should be common to other APM's related to this one, such as in the case of a request/response or other logical relationship
    private String checksumSuffix = ""; //part of the checksum that is unique to this APM and should remain unchanged across processes if the content does not change.
    private boolean heartbeat = false;
    private boolean request = false;

    /**
     * time at which the message was initialized, used for the checksum
     */
    private long _timestamp;
    /**
     * Count of doResubmit calls since the last reset; zero on construction and after reset.
     */
    private int resubmit;

    /// <summary>
    /// initialize an empty APMessage.
    /// </summary>
    public APMessage() {
        super();
    }

    /// <summary>
    /// initialize an APMessage using another APMessage.
    /// </summary>
    public APMessage(APMessage msg) {
        // Copies by reparsing the other message's XML text, so the copy gets a fresh timestamp and
        // checksum suffix. A parse failure is only logged, leaving an empty message.
        super();
        try {
            init(msg.toString());
        } catch (APXMLException ex) {
            getLogger().error(ex.toString(), ex);
        }
    }

    /// <summary>
    /// initialize an APMessage.
    /// </summary>
    /// <param name="msg">Required APML message.</param>
    public APMessage(String msg) throws APXMLException {
        super();
        init(msg);
    }

    public APMessage(String msg, String creatorId, String routeId) throws APXMLException {
        super();
        init(msg, creatorId, routeId);
    }

    public APMessage(String msg, String creatorId) throws APXMLException {
        super();
        init(msg, creatorId);
    }

    /**
     * Clears every field back to its empty state. The checksum goes back to null, so the next
     * getChecksum builds a new one and adds it as a data tag.
     */
    public void reset() {
        setAPXMLMessage("");
        setTransactionId("");
        incidentId = "";
        messageId = "";
        setMethod("UNKNOWN");
        setMethodSubclass("");
        setTimestamp(0L);
        checksumSuffix = "";
        resubmit = 0;
        originator = "";
        destination = "";
        dataTags = null;
        typeAttributes = null;
        creatorId = "";
        routeId = "";
        heartbeat = false;
        request = false;
        setChecksum(null);
    }

    @Deprecated
    public void recycle() {
    }

    @Deprecated
    public void dispose() {
    }

    @Deprecated
    public static APMessage allocate() {
        return new APMessage();
    }

    /**
     * Allocates and initiates a APXML message from classic.
     *
     * @param transId
     * @param method
     * @param subclass
     * @return APMessage
     * @throws APXMLException
     */
    public static APMessage allocate(int transId, String method, String subclass) throws APXMLException {
        // Builds the XML with createAPXMLTemplate. A null or blank method makes the template null,
        // and init then throws.
        APMessage result = allocate();
        result.init(createAPXMLTemplate(transId, method, subclass));
        return result;
    }

    @Override
    public String toString() {
        return getMessage();
    }

    public synchronized void init(String msg) throws APXMLException {
        // Uses "APMessage" as both creator and route id when the caller gives none.
        init(msg, "APMessage", "APMessage");
    }

    public synchronized void init(APMessage msg) throws APXMLException {
        // Keeps the source's creator and route ids but reparses its text. The checksum tag already
        // in that text is read back, so the copy compares equal to the source.
        init(msg.toString(), msg.getCreatorId(), msg.getRouteId());
    }

    public synchronized void init(String msg, String creatorId, String routeId) throws APXMLException {
        // A null route id is stored as an empty string, so getRouteId never returns null after
        // init.
        if (routeId == null) {
            routeId = "";
        }
        this.routeId = routeId;
        init(msg, creatorId);
    }

    public synchronized void init(String msg, String creatorId) throws APXMLException {
        int tmpId = -1;

        if (msg == null) {
            throw new APXMLException(logString(LogMessages.METHOD_NULL));
        } else if (msg.trim().length() == 0) {
            throw new APXMLException(logString(LogMessages.METHOD_EMPTY));
        }

        if (creatorId == null) {
            creatorId = "";
        }
        this.creatorId = creatorId;

        // The static generator is created lazily. random() checks again under its own lock, so
        // concurrent first calls create only one.
        if (random == null) {
            random();   //create the static random generator for checksums
        }

        // Each init stamps a new time and suffix. They are only used when the parsed message has
        // no checksum tag of its own.
        setTimestamp(System.currentTimeMillis());
        checksumSuffix = Long.toHexString(random.nextLong());

        // The factory is created once and shared. Its features are set before the first parser is
        // made, so every parser skips external entities and DTDs.
        if (saxParserFactory == null) {
            saxParserFactory = SAXParserFactory.newInstance();
            saxParserFactory.setValidating(false);
            //do not resolve external entities or DTDs
            try {
                saxParserFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                saxParserFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                saxParserFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            } catch (Exception ex) {
                getLogger().error(ex.toString(), ex);
            }
        }

        // A new parser is made for every message; only the factory is shared.
        XMLReader xmlReader = null;
        try {
            SAXParser saxParser = saxParserFactory.newSAXParser();
            xmlReader = saxParser.getXMLReader();
        } catch (Exception ex) {
            throw new APXMLException(ex.toString());
        }

        APXMLHandler apxmlHandler = new APXMLHandler();

        //validate the message to ensure it is an apml template
        if (!isXML(msg)) {
            throw new APXMLException(logString(LogMessages.NOT_APXML));
        }
        // 'break apart' the message into its components
        apxmlHandler.parse(xmlReader, this, msg);

        // A missing, blank or non-numeric transaction id leaves tmpId at -1, so such a message can
        // never count as a heartbeat.
        String tranIdString = getTransactionId();
        if (tranIdString != null && tranIdString.trim().length() > 0) {
            try {
                tmpId = Integer.parseInt(getTransactionId());
            } catch (NumberFormatException ex) {
                tmpId = -1;
            }
        }

        //set boolean flags in transaction header (method code 8 is a request)
        request = method == 8;
        // A method 1 message counts as a heartbeat only with transaction id Integer.MAX_VALUE, the
        // originator, destination and checksum tags, and 3 or 4 data tags in all. Otherwise
        // heartbeat keeps its previous value.
        if (method == 1) {
            //make sure it is a valid heartbeat message
            if (tmpId == Integer.MAX_VALUE
                    && hasDataTag("originator")
                    && hasDataTag("destination")
                    && hasDataTag(CHECKSUM_ELEMENT)
                    && (dataTags.size() == 3 || dataTags.size() == 4)) {
                heartbeat = true;
            }
        } else if (method == 0) {
            //decode the character entities of an embedded apml message
            if (hasDataTag("incoming_message")) {
                // Decodes the embedded message and writes it back as a string tag. rebuild
                // regenerates the XML so the text matches the decoded tag.
                String incoming = characterEntityDecode(getDataTag("incoming_message"));
                setDataTag("incoming_message", incoming, "string");
                rebuild();
            }
        }

        if (methodString == null || methodString.trim().equalsIgnoreCase("")) {
            throw new APXMLException(logString(LogMessages.METHOD_UNDEFINED));
        } else {
            // The original text is stored only after the method check passes. getChecksum may then
            // add a checksum tag and rebuild, replacing this text.
            setAPXMLMessage(msg);
            getChecksum();   //forces checksum to be set
        }
    }

    public String getMessage() {
        return getAPXMLMessage();
    }

    public String getCreatorId() {
        return creatorId;
    }

    public String getRouteId() {
        return routeId;
    }

    public void setRouteId(String routeId) {
        this.routeId = routeId;
    }

    private void setTimestamp(long time) {
        _timestamp = time;
    }

    public synchronized long getTimestamp() {
        return _timestamp;
    }

    /**
     * Counts the attempt before checking, so the result depends on how many times this has been
     * called.
     */
    public boolean doResubmit() {
        boolean result = false;
        resubmit++;
        if (resubmit < RESUBMIT_MAX) {
            result = true;
        }
        return result;
    }

    public boolean isHeartbeat() {
        return heartbeat;
    }

    public boolean isRequest() {
        return request;
    }

    public String getClassicMessage() {
        StringBuilder classicMsg = new StringBuilder();


        // Output shape: "12: METHOD Sub {[Field Name]=\"text\" [Count]=3}". The id prefix and
        // subclass are left out when blank.
        if (transactionId.trim().length() > 0) {
            classicMsg.append(transactionId);
            classicMsg.append(": ");
        }

        classicMsg.append(methodString);
        classicMsg.append(" ");
        if (subclassString.length() > 0) {
            classicMsg.append(subclassString);
            classicMsg.append(" ");
        }

        classicMsg.append('{');
        if (!dataTags.isEmpty()) {
            Enumeration<String> tags = dataTags.keys();
            String tag;
            String content, type;
            while (tags.hasMoreElements()) {
                tag = tags.nextElement();

                // A tag with several values is written as one comma-separated value, e.g. "a, b,
                // c". A single value is trimmed.
                if (dataTags.get(tag).size() > 1) { //if there is more than one value in the list
                    List<String> theList = dataTags.get(tag);
                    content = "";
                    for (int i = 0; i < theList.size() - 1; i++) {
                        content += theList.get(i) + ", ";
                    }
                    content += theList.get(theList.size() - 1) + "";
                } else {
                    content = dataTags.get(tag).get(0).trim();
                }
                // A declared type attribute wins. Without one, anything Float.parseFloat accepts
                // is written unquoted as numeric.
                if (typeAttributes != null && typeAttributes.containsKey(tag)) {
                    type = typeAttributes.get(tag);
                } else {
                    if (isNumber(content)) {
                        type = "numeric";
                    } else {
                        type = "string";
                    }
                }

                classicMsg.append("[");
                classicMsg.append(toClassicTag(tag));
                classicMsg.append("]=");
                // Only "string" values are quoted and escaped; every other type is written raw.
                if (type.equals("string")) {
                    classicMsg.append(toEscapedContent(content));
                } else {
                    classicMsg.append(content);
                }
                if (tags.hasMoreElements()) {
                    classicMsg.append(' ');
                }
            }
        }
        classicMsg.append('}');

        return classicMsg.toString();
    }

    /**
     * Static method to create an apml message template based on classic.
     *
     * @param trans_id
     * @param method
     * @param subclass
     * @return String
     */
    public static String createAPXMLTemplate(int trans_id, String method, String subclass) {
        StringBuilder resultBuffer = new StringBuilder(1024);
        String result = null;
        // A null or blank method gives a null result, not a template.
        if (method != null && !method.trim().equals("")) {
            resultBuffer.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
            // A negative id leaves out the id attribute, e.g. trans_id 5 gives <transaction
            // id="5">, and -1 gives <transaction>.
            if (trans_id >= 0) {
                resultBuffer.append("<").append("transaction").append(" ").append("id").append("=\"").append(Integer.toString(trans_id)).append("\">");
            } else {
                resultBuffer.append("<").append("transaction").append(">");
            }

            resultBuffer.append("<").append("header").append(">");
            resultBuffer.append("<").append("method").append(">").append(method).append("</").append("method").append(">");

            if (subclass != null && !subclass.trim().equals("")) {
                resultBuffer.append("<").append("subclass").append(">").append(subclass).append("</").append("subclass").append(">");
            }

            resultBuffer.append("</").append("header").append(">");
            resultBuffer.append("<").append("data").append("/></").append("transaction").append(">");

            //done
            result = resultBuffer.toString();
        }
        return result;
    }

    /**
     * Does this apmessage have cluster routing?
     *
     * @return boolean
     */
    public boolean hasClusterRouting() {
        // Cluster routing tags count from 1, so ent_cluster_1 must exist for any routing.
        return hasDataTag(CLUSTER_ELEMENT_PREFIX + "1");
    }

    /**
     * Returns the ID for this cluster or null if none
     *
     * @return String
     */
    public String getClusterId() {
        String result = null;
        // This has a side effect: each call moves the stored cluster index forward one step and
        // rebuilds the message.
        String clusterTag = getClusterIndexTag();
        if (clusterTag != null) {
            result = getDataTag(clusterTag);
            // A present but blank cluster tag counts as no cluster.
            if (result.trim().length() == 0) {
                result = null;
            }
        }
        return result;

    }

    public String getChecksum() {
        if (checksum == null) {
            // A checksum tag already in the message wins, so a checksum carried from another
            // process is kept.
            if (hasDataTag(CHECKSUM_ELEMENT)) {
                checksum = getDataTag(CHECKSUM_ELEMENT);
            } else {
                //setting the checksum tag forces the message to be rebuilt
                checksum = Long.toHexString(getTimestamp()) + checksumSuffix;
                setDataTag(CHECKSUM_ELEMENT, checksum);

                rebuild();
            }
        }
        return checksum;
    }

    /**
     * Removes the checksum and creates a new one.
     */
    public void resetChecksum() {
        removeChecksum();
        getChecksum();
    }

    /**
     * Can be useful when processing heartbeats.
     *
     * @param msg
     * @return
     */
    public boolean checksumEquals(APMessage msg) {
        return msg != null && checksumEquals(msg.getChecksum());
    }

    public boolean checksumEquals(String chksum) {
        // Calling getChecksum here may create a checksum and change the message text.
        return chksum != null && getChecksum().equals(chksum);
    }

    /**
     * Checksum equality can be used to compare if two APMessages are the same.
     * If cmp is an APMessage, calls checksumEquals(APMessage) return value,
     * otherwise, it returns false.
     *
     * @param cmp
     * @return
     */
    @Override
    public boolean equals(Object cmp) {
        return cmp instanceof APMessage && checksumEquals((APMessage) cmp);
    }

    /**
     * HashCode for the APMessage, based on the checksum element.
     *
     * @return int
     */
    @Override
    public int hashCode() {
        // Hashes the cached field, not getChecksum(). A message whose checksum was never built
        // hashes as null, even though equals would build it.
        return Objects.hash(checksum);
    }

    /**
     * To be used if multiple "equal" APXML messages can be distinguished with a
     * timestamp element or similar and only one is required. This method
     * removes the checksum from a message so that it can be compared with a
     * timestamp instead.
     */
    public void removeChecksum() {
        // Does nothing when the tag is absent, so a checksum held only in the field and not in the
        // data tags stays in place.
        if (hasDataTag(CHECKSUM_ELEMENT)) {
            removeDataTag(CHECKSUM_ELEMENT);
            setChecksum(null);
            rebuild();
        }
    }

    /**
     * Creates and returns a copy of this APMessage. The precise meaning of
     * "copy" may depend on the class of the object.
     *
     * @return
     */
    @Override
    public APMessage clone() {
        // Copies by reparsing, so the clone keeps the checksum tag and equals this message. If
        // parsing fails the error is only logged and the clone stays empty.
        APMessage result = APMessage.allocate();
        try {
            result.init(this);
        } catch (APXMLException ex) {
            getLogger().error(ex.toString(), ex);
        }
        return result;
    }

    /**
     * Returns true if a string starts with a valid XML Header <?xml.
     *
     * @param msg String XML message
     * @return boolean
     */
    private boolean isXML(String msg) {
        boolean result = true;
        // Only the leading "<?xml" declaration is checked, after trimming. Whether the XML is well
        // formed is left to the parser.
        if (!msg.trim().startsWith("<?xml")) {
            result = false;
        }
        return result;
    }

    private static synchronized void random() {
        if (random == null) {
            /* Mersenne Twister random, falling back to java.util.Random */
            try {
                // If Mersenne Twister cannot be built, java.util.Random is used instead. Either
                // way it is seeded with the current time.
                random = new RandomAdaptor(new MersenneTwister());
            } catch (Exception ex) {
                random = new Random();
            }

            random.setSeed(System.currentTimeMillis()); //make pseudo-random
        }
    }

    /*
     * Advance the index past white space.
     * Input is the index pointer and the message.
     * Post-condition: the returned index points to the first
     * non-white space character or to the end of the message
     * if there are no non-white space characters remaining.
     */
    private static int skipWhiteSpace(/*@ input @*/ int index, /*@ input @*/ String msg) {
        /*@ var @*/ int idx = index;

        while (idx < msg.length() && Character.isWhitespace(msg.charAt(idx))) {
            idx++;
        }

        return (idx); /*@ output @*/
    } //skipWhiteSpace

    /*
     * Locate the transaction id (if any).
     * Input is the index pointer and the message.
     * Post-condition: If a transaction id is syntactically correct,
     * the returned index indicates the position of the colon at the end
     * of the id. If not, the input index is returned.
     */
    private static int locateTransactionId(/*@ input @*/ int index, /*@ input @*/ String msg) {
        /*@ var @*/ boolean hasTransactionId = true;
        /*@ var @*/ int idx;
        boolean sawDigit = false;

        idx = index;

        /* A transaction id, if present, consists of a sequence of
         decimal digits optionally followed by a colon.
         */
        while (idx < msg.length() && hasTransactionId) {
            if (Character.isDigit(msg.charAt(idx))) {
                sawDigit = true;
                idx++;
            } else if (msg.charAt(idx) == ':') {
                if (!sawDigit) {
                    index = msg.length();
                }
                break;
            } else {  // not a valid transaction
                hasTransactionId = false;
            } // if
        } // while

        if (hasTransactionId) {  // point to the colon
            index = idx;
        }

        return (index); /*@ output @*/
    } //locateTransactionId

    /*
     * Locate the end of the method name or subclass.
     * Input is the index pointer and the message.
     * Post-condition: The returned index points to the end of
     * the name. This is indicated by any white space character or
     * a left brace ('{').
     */
    private static int locateMethodOrSubclass(/*@ input @*/ int index, /*@ input @*/ String msg) {
        /*@ var @*/ int idx;

        idx = index;

        while (idx < msg.length()
                && !Character.isWhitespace(msg.charAt(idx))
                && msg.charAt(idx) != '{') {
            idx++;
        }

        return (idx); /*@ output @*/
    } //locateMethodOrSubclass

    /*
     * Locate the end of the name of a data field.
     * Input is the index pointer and the message.
     * Post-condition: The returned index points to the right bracket
     * (']') at the end of the name.
     */
    private static int locateName(/*@ input @*/ int index, /*@ input @*/ String msg) {
        /*@ var @*/ int idx;

        idx = index;

        while (idx < msg.length()
                && msg.charAt(idx) != ']') {
            idx++;
        }

        return (idx); /*@ output @*/
    } //locateName

    /*
     * Locate the beginning of the value of a data field.
     * Input is the index pointer and the message.
     * Post-condition: The returned index points to the first character
     * of the value if one can be found. If not, the input index is returned.
     */
    private static int locateValueStart(/*@ input @*/ int index, /*@ input @*/ String msg) {
        /*@ var @*/ int idx;

        idx = index;

        idx = skipWhiteSpace(idx, msg);
        if (idx >= msg.length()) {  // no value - error
            // Every failure returns the original index, so a caller can find "no value" by
            // comparing the result with its input.
            return (index); /*@ output @*/
        }

        if (msg.charAt(idx) != '=') {  // no value - error
            return (index); /*@ output @*/
        }
        idx++; // skip over '='

        if (idx >= msg.length()) {  // no value - error
            return (index); /*@ output @*/
        }

        idx = skipWhiteSpace(idx, msg);
        if (idx >= msg.length()) {  // no value - error
            return (index); /*@ output @*/
        }

        index = idx;
        return (index); //start of value /*@ output @*/
    } //locateValueStart

    /*
     * Locate the end of the value of a data field.
     * Input is the index pointer and the message.
     * Post-condition: The returned index points just past the end
     * of the data value.
     */
    private static int locateValueEnd(/*@ input @*/ int index, /*@ input @*/ String msg) {
        /*@ var @*/ int idx;
        boolean hasEndQoute = false;
        boolean doEscape = false;

        idx = index;

        // The caller must pass an index inside the message, or charAt throws. For a quoted value
        // the result is one past the closing quote, and an unclosed quote runs to the end.
        if (msg.charAt(idx) == '"') {
            idx++;  // skip over begin quote

            // A backslash escapes the next character, so \" does not end the value.
            while (idx < msg.length() && !hasEndQoute) {
                if (!doEscape) {
                    if (msg.charAt(idx) == '\\') {
                        doEscape = true;
                    } else if (msg.charAt(idx) == '"') {
                        hasEndQoute = true;
                    } // if
                } else {  // skip over escape
                    doEscape = false;
                } // if
                idx++; // next character
            } // while
        } else {
            // An unquoted value ends at whitespace or '}'. For example, "42}" stops at index 2.
            while (idx < msg.length()
                    && !Character.isWhitespace(msg.charAt(idx))
                    && msg.charAt(idx) != '}') {
                idx++;
            } // while
        } // if

        index = idx;

        return (index); /*@ output @*/
    } //locateValueEnd

    /*
     * Convert a classic field name to an apml tag name. Converting
     * consists of converting all white space to underscores, and
     * everything to lower case.
     */
    private static String toAPXMLTag(/*@ input @*/ String tag) {
        tag = tag.trim();
        StringBuilder newTag = new StringBuilder(tag.length());
        int length = tag.length();
        for (int index = 0; index < length; index++) {
            char ch = tag.charAt(index);
            newTag.append(Character.isWhitespace(ch) ? '_' : ch);
        } // for
        // For example, " Field Name " becomes "field_name". Only whitespace turns into
        // underscores.
        return (newTag.toString().toLowerCase()); /*@ output @*/
    } //toAPXMLTag

    /*
     * Build a classic field name from an APXML tag. Converting
     * consists of converting the first letter of every word
     * to upper case, replacing the underscores with spaces, and converting
     * all remaining letters to lower case.
     */
    private static String toClassicTag(/*@ input @*/ String tag) {
        // For example, "field_name" becomes "Field Name". Each word is capitalised again, so the
        // original capitals are lost.
        boolean newWord = true;
        StringBuilder newTag = new StringBuilder();
        tag = tag.trim();
        for (int index = 0; index < tag.length(); index++) {
            if (tag.charAt(index) == '_') {
                newTag.append(' ');
                newWord = true;
            } else {
                if (newWord) {
                    newTag.append(Character.toUpperCase(tag.charAt(index)));
                    newWord = false;
                } else {
                    newTag.append(Character.toLowerCase(tag.charAt(index)));
                } // if
            } // if
        } // for
        return (newTag.toString()); /*@ output @*/
    } //toClassicTag

    /*
     * Convert the value of a field from escaped form to
     * nonescaped form. This consists of eliminating all
     * backslashes except those preceeded by a backslash.
     */
    private static String toNonEscapedContent(/*@ input @*/ String content) {
        StringBuilder result;
        boolean haveEscape;
        int index;

        result = new StringBuilder();
        haveEscape = false;
        for (index = 0; index < content.length(); index++) {
            // Keeps the character after each backslash as it is. A trailing lone backslash is
            // dropped.
            if (haveEscape) {
                haveEscape = false;
                result.append(content.charAt(index));
            } else if (content.charAt(index) == '\\') {
                haveEscape = true;
            } else {
                result.append(content.charAt(index));
            } // if
        } // for

        return (result.toString()); /*@ output @*/
    } //toNonEscapedContent

    /*
     *  Convert the contents to escaped content.
     */
    private static String toEscapedContent(String content) {
        StringBuilder result = new StringBuilder();
        result.append('"');
        for (int i = 0; i < content.length(); i++) {
            // The reverse of toNonEscapedContent. For example, a"b becomes "a\"b" with the quotes
            // around it.
            if (content.charAt(i) == '\\' || content.charAt(i) == '"') {
                result.append('\\');
            }
            result.append(content.charAt(i));
        }
        result.append('"');

        return (result.toString());
    }

    /*
     *  Return true if the string is in a format valid for a numeric
     * field. In this sense "numeric" is really a float.
     */
    private static boolean isNumber(String content) {
        boolean result;
        result = false;
        try {
            // Anything Float.parseFloat accepts counts as a number, including "NaN" and "1e5".
            Float.parseFloat(content);
            result = true;
        } catch (NumberFormatException ex) {
        }
        return (result);
    }

    /**
     * Returns the next cluster tag after incrementing the index field, or
     * null if there is none. This function will increment the current index
     * so subsequent calls will produce a different result (next in a longer
     * list).
     *
     * @return
     */
    private String getClusterIndexTag() {
        int index = 0;
        String result;
        if (hasDataTag(CLUSTER_ELEMENT_INDEX)) {
            String sindex = getDataTag(CLUSTER_ELEMENT_INDEX);
            try {
                // An unreadable index is logged and treated as 0, so the search starts again at
                // cluster 1.
                index = Integer.parseInt(sindex);
            } catch (NumberFormatException ex) {
                getLogger().error(ex.toString(), ex);
            }
        }
        index++;
        result = CLUSTER_ELEMENT_PREFIX + Integer.toString(index);
        // The index is stored only if the next tag exists. After the last one, every later call
        // returns null.
        if (hasDataTag(result)) {
            setDataTag(CLUSTER_ELEMENT_INDEX, Integer.toString(index));
        } else {
            result = null;
        }

        rebuild();

        return result;
    }

    private void setChecksum(String chk) {
        checksum = chk;
    }
}
