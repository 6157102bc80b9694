/*
 * Holds one message in an XML transaction format, made of a header method, an optional subclass
 * and a table of named data tags, and turns that state into XML text. The method and subclass
 * setters pass names through two lookup chains that give both a canonical spelling and a numeric
 * id, so string checks and integer checks on the same message agree. Data tags are stored under
 * lowercased keys, each with a list of values, and an optional type string sits in a parallel
 * table under the same key. The text comes from createAPXMLMessage, compact for rebuild and
 * getRebuild or indented for toFormattedString, and getAPXMLMessage builds and caches it only when
 * the cached text is blank. Static helpers join value lists and convert between markup characters
 * and the five predefined XML entities.
 */
package com.mitebex.apex.component.hub.ape2.foundation;

import com.mitebex.apex.AlarmPointObject;
import com.mitebex.foundation.utility.StringUtility;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Declared abstract, so only subclasses are created. getLogger is not declared in this class and
 * is inherited; it is used here only to report a transaction id that does not parse and a failing
 * newline lookup. Because the class is Serializable, both tag tables and all the string and int
 * fields travel with a serialized instance.
 */
public abstract class APXMLObject extends AlarmPointObject implements APXMLInterface, Serializable {

    /** Serial version UID. */
    private static final long serialVersionUID = 6746279322848454302L;

    // XML character entities used by characterEntityDecode and characterEntityEncode,
    // and the characters they stand for.

    protected static final String AMPERSAND = "&amp;";
    protected static final String QUOTE = "&quot;";
    protected static final String APOSTROPHE = "&apos;";
    protected static final String LESS_THAN = "&lt;";
    protected static final String GREATER_THAN = "&gt;";

    /**
     * The char forms must be compile-time constants because characterEntityEncode uses them as
     * case labels in a switch, and a static final char initialized from a literal qualifies.
     */
    protected static final char AMPERSAND_CHAR = '&';
    protected static final char QUOTE_CHAR = '"';
    protected static final char APOSTROPHE_CHAR = '\'';
    protected static final char LESS_THAN_CHAR = '<';
    protected static final char GREATER_THAN_CHAR = '>';

    /**
     * Cached message text. It stays empty until rebuild() fills it, and getAPXMLMessage treats an
     * empty or whitespace-only value as the cue to generate it again.
     */
    protected String apxmlMessage = "";
    /**
     * Kept as text. getTransactionIdValue parses it on demand, and the builder writes it as the id
     * attribute of the transaction element only when it is non-blank.
     */
    protected String transactionId = "";
    /**
     * getIncidentId reads the "incident_id" data tag rather than this field.
     */
    protected String incidentId = "";
    protected String messageId = "";
    /**
     * Holds -1 until setMethod runs. Afterwards it is the numeric id from normalizeMethod, where
     * -1 also means an unrecognized name and 0 means "ERROR" or a null or empty name.
     */
    protected int method = -1;
    /**
     * Holds 0 both before setMethodSubclass runs and after it is given a null, empty or
     * unrecognized subclass name.
     */
    protected int subclass = 0;
    /**
     * Canonical spellings from the normalizers, so "add" is stored as "Add". methodString stays
     * empty until setMethod runs, and because normalizeMethod never returns an empty string, no
     * argument passed to isMethod(String) matches before then.
     */
    protected String methodString = "";
    protected String subclassString = "";

    protected String originator = "";
    /**
     * Written by setDestination. getDestination reads the "destination" data tag rather than this
     * field.
     */
    protected String destination = "";

    /**
     * Maps each lowercased tag name to its list of values. It is null until the first setDataTag
     * or setDataTags call, and readers such as getDataTag, hasDataTag and removeDataTag check for
     * null before using it.
     */
    protected Hashtable<String, List<String>> dataTags = null;
    /**
     * Maps the same lowercased keys to a type string that the builder writes as a type attribute.
     * An entry may exist only here or only in dataTags, since the two-argument setDataTag and
     * setDataTags do not touch this table.
     */
    protected Hashtable<String, String> typeAttributes = null;

    @Override
    public String getOriginator() {
        // Reads the "originator" data tag rather than the originator field, and returns "" when
        // that tag is absent.
        return getDataTag("originator");
    }

    @Override
    public String getTransactionId() {
        return transactionId;
    }

    @Override
    public int getTransactionIdValue() {

        // The result is 0 both for a blank id and for one that does not parse, so callers cannot
        // tell either case apart from a stored id of "0".
        int result = 0;

        String transactionId = getTransactionId();

        if (transactionId != null && transactionId.trim().length() > 0) {
            try {
                // The text is not trimmed before parsing: " 42" passes the blank check above but
                // fails here, the exception is logged, and 0 is returned, while "42" yields 42.
                result = Integer.parseInt(transactionId);
            } catch (NumberFormatException ex) {
                getLogger().error(ex.toString(), ex);
            }
        }
        return result;
    }

    @Override
    public void setTransactionId(String transactionId) {
        this.transactionId = transactionId;
    }

    @Override
    public void setTransactionId(int transactionId) {
        // For example 42 is stored as "42", which getTransactionIdValue turns back into 42.
        setTransactionId(Integer.toString(transactionId));
    }

    @Override
    public String getIncidentId() {
        // Like the other header-style getters, this reads a data tag, here "incident_id", and
        // gives "" when it is absent.
        return getDataTag("incident_id");
    }

    @Override
    public String getDestination() {
        return getDataTag("destination");
    }

    @Override
    public String getDataTag(String tag) {

        // Tags are case insensitive, e.g. <destinationList> and <DESTINATIONLIST> are
        // treated as the "same" tag

        String result = "";

        // Without a table the result stays "", which is the same result as for a tag that is
        // absent.
        if (dataTags != null) {

            // Lowercasing matches the form setDataTag stores, so a lookup of "DESTINATION" finds
            // the entry stored from "Destination".
            String realTag = getRealKey(tag);

            if (dataTags.containsKey(realTag)) {
                // Only the first value is returned, and it is trimmed: a list [" a ", "b"] gives
                // "a". An entry whose list is empty, which can only arrive through setDataTags,
                // makes get(0) throw IndexOutOfBoundsException.
                result = dataTags.get(realTag).get(0).trim();
            }
        }
        return result;
    }

    public void setDestination(String destination) {
        // Affects only the destination field; data tags and therefore getDestination are not
        // changed.
        this.destination = destination;
    }

    protected void setAPXMLMessage(String apxmlMessage) {
        // Within this class only rebuild() calls this; the text replaces the cache without any
        // comparison to the current tags or method.
        this.apxmlMessage = apxmlMessage;
    }

    @Override
    public Hashtable<String, List<String>> getDataTags() {
        // Returns a new Hashtable with the same keys, but the value lists are the same objects, so
        // changing a list obtained from the copy changes this message's data, while adding or
        // removing keys in the copy does not.
        return dataTags == null ? null : new Hashtable<String, List<String>>(dataTags);
    }

    public Hashtable<String, String> getTypeAttributes() {
        // The copy holds the same String values, which cannot change, so edits to the returned
        // table never reach this message.
        return typeAttributes == null ? null : new Hashtable<String, String>(typeAttributes);
    }

    @Override
    public int getMethod() {
        return method;
    }

    public boolean isMessage(String method, String subclass) {
        // Both parts must match; each side is normalized before it is compared, so "add" with
        // "email" matches a message set from "Add" and "Email".
        return isMethod(method) && isSubclass(subclass);
    }

    public boolean isMethod(String method) {

        boolean result = false;

        // The argument goes through the same mapping setMethod used, so "agent" and "AGENT" both
        // become "Agent". A null or empty argument becomes "ERROR", and an unrecognized one
        // becomes "UNKNOWN", which matches a stored method that was itself unrecognized.
        method = (String) normalizeMethod(method, false);

        // Both sides are already canonical after normalization, so the case-insensitive comparison
        // only matters for a methodString that was never normalized, the empty default.
        if (getMethodString().equalsIgnoreCase(method)) {
            result = true;
        }
        return result;
    }

    public boolean isSubclass(String subclass) {

        boolean result = false;

        // Null, empty and unrecognized names all become "", which matches a message whose subclass
        // was never set or was unrecognized, so isSubclass(null) is true for such a message.
        subclass = (String) normalizeMethodSubclass(subclass, false);

        if (getMethodSubclassString().equalsIgnoreCase(subclass)) {
            result = true;
        }
        return result;
    }

    public boolean isMessage(int methodId, int subclassId) {
        return isMethod(methodId) && isSubclass(subclassId);
    }

    public boolean isMethod(int methodId) {
        // Compares ids directly; before any setMethod call the stored id is -1, so isMethod(-1)
        // holds for a fresh message.
        return getMethod() == methodId;
    }

    public boolean isSubclass(int subclassId) {
        // Before any setMethodSubclass call the stored id is 0, so isSubclass(0) holds for a fresh
        // message.
        return getMethodSubclass() == subclassId;
    }

    public boolean isAgent() {
        // "Agent" normalizes to id 30; the string form is compared, so the id is not consulted
        // here.
        return isMethod("Agent");
    }

    public boolean isAgentOK() {
        // The "OK" subclass has id 27 in normalizeMethodSubclass; it is unrelated to the "OK"
        // method, whose id is 1.
        return isAgent() && isSubclass("OK");
    }

    public boolean isAgentError() {
        // The "ERROR" subclass has id 28 in normalizeMethodSubclass; it is unrelated to the
        // "ERROR" method, whose id is 0.
        return isAgent() && isSubclass("ERROR");
    }

    /**
     * Method id 1 is what normalizeMethod gives for "OK", and subclass id 0 covers a subclass that
     * is missing, empty or unrecognized, so an "OK" message with any unknown subclass name also
     * passes.
     */
    public boolean isOK() {
        // method OK, no subclass
        return isMessage(1, 0);
    }

    /**
     * Method id 0 is what normalizeMethod gives for "ERROR" and for a null or empty name. A
     * message whose method was never set keeps -1 and so is neither an error nor OK.
     */
    public boolean isError() {
        // method ERROR, no subclass
        return isMessage(0, 0);
    }

    @Override
    public boolean hasDataTag(String tag) {

        // Tags are case insensitive, e.g. <destinationList> and <DESTINATIONLIST> are
        // treated as the "same" tag

        boolean result = false;

        // Only presence is tested: a tag stored with an empty string or whitespace still counts as
        // present.
        if (dataTags != null) {

            String realTag = getRealKey(tag);

            if (dataTags.containsKey(realTag)) {
                result = true;
            }
        }
        return result;
    }

    @Override
    public boolean hasDataTagValue(String tag, String value) {
        // Compares the trimmed first value, ignoring case. An absent tag reads as "", so
        // hasDataTagValue(tag, "") is true when the tag is missing, and a null value always gives
        // false.
        return getDataTag(tag).equalsIgnoreCase(value);
    }

    @Override
    public int getMethodSubclass() {
        return subclass;
    }

    @Override
    public synchronized void setDataTags(Hashtable<String, List<String>> dataTags) {
        // Adopts the caller's table itself, not a copy, so later changes the caller makes to it
        // show through here. Keys should already be lowercase, because every lookup lowercases the
        // tag first and a mixed-case key put in directly is not found by getDataTag.
        this.dataTags = dataTags;
    }

    @Override
    public synchronized void setTypeAttributes(Hashtable<String, String> typeAttributes) {
        // Adopts the caller's table itself; as with setDataTags, its keys should be lowercase to
        // be found by the lowercased lookups.
        this.typeAttributes = typeAttributes;
    }

    @Override
    public String getAPXMLMessage() {
        // A non-blank cached message is returned as it is, even when tags or the method have
        // changed since it was built; call rebuild() to refresh it first.
        if (apxmlMessage == null || apxmlMessage.trim().equals("")) {
            rebuild();
        }
        return apxmlMessage;
    }

    @Override
    public void setMethod(String method) {
        // Both fields come from the one input so string and integer checks agree: "query" sets
        // methodString to "Query" and method to 12, and "foo" sets "UNKNOWN" and -1.
        setMethodString(method);
        setMethodInt(method);
    }

    @Override
    public void setMethodSubclass(String subclass) {
        // For example "email" sets subclassString to "Email" and subclass to 22, while "foo" sets
        // "" and 0, the same as no subclass at all.
        setMethodSubclassString(subclass);
        setMethodSubclassInt(subclass);
    }

    @Override
    public String getMethodSubclassString() {
        return subclassString;
    }

    @Override
    public String getMethodString() {
        return methodString;
    }

    @Override
    public void setDataTag(String tag, String tagContent) {

        // Tags are case insensitive, e.g. <destinationList> and <DESTINATIONLIST> are
        // treated as the "same" tag

        if (dataTags == null) {
            // The first call installs a new empty table through the synchronized setter; later
            // calls reuse it.
            setDataTags(new Hashtable<String, List<String>>());
        }

        String realTag = getRealKey(tag);

        // Each call replaces any earlier value list with a one-element list, so several values for
        // one tag can only be stored through setDataTags. Any type attribute stored for the tag
        // earlier is left in place.
        List<String> contentList = new ArrayList<String>();
        contentList.add(tagContent);

        // The content is stored as given, untrimmed and unencoded; getDataTag trims when reading
        // and the builder encodes markup when writing.
        dataTags.put(realTag, contentList);
    }

    /**
     * This method adds a new dataTag/dataTagContent pair. It also adds a "type" attribute for the
     * specified data tag. This method lowercases the specified data tag before placing it in the
     * data tag hash table. If a data tag with the same name already exists, the existing data tag
     * is replaced as well as its entry in the type attribute map.
     */
    @Override
    public void setDataTag(String tag, String tagContent, String type) {

        // Tags are case insensitive, e.g. <destinationList> and <DESTINATIONLIST> are
        // treated as the "same" tag

        String realTag = getRealKey(tag);

        // Store the new dataTag/dataTagContent pair.
        setDataTag(realTag, tagContent);

        // Ensure that the typeAttributes hash table is initialized:
        if (typeAttributes == null) {
            setTypeAttributes(new Hashtable<String, String>());
        }

        // Store the new data tag type:
        typeAttributes.put(realTag, type);
    }

    /**
     * This method removes a dataTag/dataTagContent pair. It also removes the associated type
     * attribute (if any). This method lowercases the specified data tag before using it to perform
     * the removal.
     * 
     * This method will return true if an entry with the specified name exists in the dataTag
     * hash table and is successfully removed.
     */
    @Override
    public boolean removeDataTag(String tag) {

        // Tags are case insensitive, e.g. <destinationList> and <DESTINATIONLIST> are
        // treated as the "same" tag

        boolean result = false;

        // Computed before the null check so that the type entry below can be removed even when
        // there is no data table at all.
        String realTag = getRealKey(tag);

        if (dataTags != null) {
            // When the key is absent the result stays false and nothing is removed from the data
            // table.
            if (dataTags.containsKey(realTag)) {

                // Remove the tag
                dataTags.remove(realTag);

                // Check to see if the tag was successfully removed
                result = !dataTags.containsKey(realTag);
            }
        }

        // Check to see if a type attribute entry exists with the specified tag
        if (typeAttributes != null) {
            // The type entry is removed whether or not a data tag existed, so a call can return
            // false and still remove a type attribute.
            if (typeAttributes.containsKey(realTag)) {
                typeAttributes.remove(realTag);
            }
        }

        return result;
    }

    /** Use {@link #getRebuild()} instead. */
    @Override
    @Deprecated
    public String getRebuildMessage() {
        // Delegates directly, so it too builds compact text and leaves the cache unchanged.
        return getRebuild();
    }

    /**
     * Generates the message from the current state and returns it without storing it.
     */
    @Override
    public String getRebuild() {
        // Uses the compact form from generateAPXMLMessage, with no newlines or indentation, and
        // leaves the cached text unchanged.
        return generateAPXMLMessage();
    }

    /** Use {@link #rebuild()} instead. */
    @Override
    @Deprecated
    public void rebuildMessage() {
        // Delegates directly, so the cache is refreshed exactly as rebuild() does it.
        rebuild();
    }

    /** This is used to rebuild the message. It updates the APXMLMessage variable. */
    @Override
    public void rebuild() {
        // Afterwards getAPXMLMessage returns this text until rebuild runs again, however the tags
        // change in between.
        setAPXMLMessage(generateAPXMLMessage());
    }

    /**
     * This returns an APXML message that is nicely formatted. The returned APXML message contains
     * indentation and newlines for ease of reading.
     */
    public String toFormattedString() {
        // Uses the platform line separator and four spaces per nesting level and leaves the cached
        // text unchanged; the method element, two levels deep inside header, is indented by eight
        // spaces.
        return createAPXMLMessage(getTransactionId(), getMethodString(), getMethodSubclassString(),
                getDataTags(), getTypeAttributes(), getSystemNewline(), "    ");
    }

    /**
     * A convenience method used to create the APXML message. It takes in the transaction id,
     * method, subclass, dataTags and type attributes and returns the entire APXML message. This
     * method is used by rebuild().
     */
    private static String createAPXMLMessage(String transactionId, String methodString,
            String subclassString, Map<String, List<String>> dataTags,
            Map<String, String> typeAttributes, String newline, String tab) {

        // Both output forms come from here: newline and tab are placed between elements, so
        // passing "" for both yields compact text such as <?xml version="1.0"
        // encoding="UTF-8"?><transaction id="7"><header><method>Add</method></header><data><name
        // type="string">x</name></data></transaction>.
        StringBuilder apxmlMessage = new StringBuilder(1024);
        String dataTag;
        List<String> dataTagContent = new ArrayList<String>();
        // Comma is the default separator used when a tag holds several values.
        String valueDelimiter = ",";
        Iterator<String> iterator;
        Set<String> keys;
        String dataTagType;

        // The map must be non-null because containsKey is called on it before any check. A data
        // tag named "-list-item-delimiter" overrides the comma with its first value, so with "|" a
        // list [a, b] is written as a|b; that tag is itself written into the data section like any
        // other tag.
        if (dataTags.containsKey("-list-item-delimiter")) {
            valueDelimiter = dataTags.get("-list-item-delimiter").get(0);
        }

        // The declaration always comes first; in the compact form it is directly followed by the
        // transaction element with nothing between them.
        apxmlMessage.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
        apxmlMessage.append(newline);

        // The id attribute appears only for a non-blank id and is written exactly as stored, so id
        // "7" gives <transaction id="7">, and a blank id gives a bare <transaction>.
        if (transactionId != null && transactionId.trim().length() > 0) {
            apxmlMessage.append('<');
            apxmlMessage.append("transaction");
            apxmlMessage.append(' ');
            apxmlMessage.append("id");
            apxmlMessage.append('=');
            apxmlMessage.append('"');
            apxmlMessage.append(transactionId);
            apxmlMessage.append('"');
            apxmlMessage.append('>');
        } else {
            apxmlMessage.append('<');
            apxmlMessage.append("transaction");
            apxmlMessage.append('>');
        }

        apxmlMessage.append(newline);
        apxmlMessage.append(tab);
        apxmlMessage.append('<');
        apxmlMessage.append("header");
        apxmlMessage.append('>');
        apxmlMessage.append(newline);
        apxmlMessage.append(tab);
        apxmlMessage.append(tab);
        apxmlMessage.append('<');
        apxmlMessage.append("method");
        apxmlMessage.append('>');
        apxmlMessage.append(methodString);
        apxmlMessage.append("</");
        apxmlMessage.append("method");
        apxmlMessage.append('>');
        apxmlMessage.append(newline);

        // The subclass element is left out entirely when the subclass text is null or blank, which
        // is the case for every unknown subclass name.
        if (subclassString != null && subclassString.trim().length() > 0) {
            apxmlMessage.append(tab);
            apxmlMessage.append(tab);
            apxmlMessage.append('<');
            apxmlMessage.append("subclass");
            apxmlMessage.append('>');
            apxmlMessage.append(subclassString);
            apxmlMessage.append("</");
            apxmlMessage.append("subclass");
            apxmlMessage.append('>');
            apxmlMessage.append(newline);
        }

        apxmlMessage.append(tab);
        apxmlMessage.append("</");
        apxmlMessage.append("header");
        apxmlMessage.append('>');
        apxmlMessage.append(newline);

        // An empty table yields a self-closing <data/> element instead of an open and close pair.
        if (!dataTags.isEmpty()) {
            // Hashtable key order is unspecified, so the order of tags in the output need not
            // match the order in which they were set.
            keys = dataTags.keySet();
            iterator = keys.iterator();

            apxmlMessage.append(tab);
            apxmlMessage.append('<');
            apxmlMessage.append("data");
            apxmlMessage.append('>');
            apxmlMessage.append(newline);

            while (iterator.hasNext()) {

                dataTag = iterator.next();

                // Keys stored through setDataTag are already lowercase, so this lookup finds the
                // same entry; the element name written out is the key as iterated.
                String realDataTag = getRealKey(dataTag);

                dataTagContent = dataTags.get(realDataTag);

                // A type present for the key adds an attribute, so type "string" on key "name"
                // gives <name type="string">; a missing type table or missing entry gives a plain
                // element.
                if (typeAttributes != null) {
                    if (typeAttributes.containsKey(realDataTag)) {
                        dataTagType = " type=\"" + typeAttributes.get(realDataTag) + "\"";
                    } else {
                        dataTagType = "";
                    }
                } else {
                    dataTagType = "";
                }

                // Embedded XML documents are wrapped in a CDATA section
                if (!dataTagContent.isEmpty()
                        && dataTagContent.get(0).trim().startsWith("<?xml")) {
                    // Only the first value is tested, and it must start with "<?xml" once trimmed.
                    // The joined content is written without entity encoding because a CDATA
                    // section holds markup literally.
                    apxmlMessage.append(tab);
                    apxmlMessage.append(tab);
                    apxmlMessage.append('<');
                    apxmlMessage.append(dataTag);
                    apxmlMessage.append(dataTagType);
                    apxmlMessage.append('>');
                    apxmlMessage.append("<![CDATA[");
                    apxmlMessage.append(dataContentToString(dataTagContent, valueDelimiter));
                    apxmlMessage.append("]]>");
                    apxmlMessage.append("</");
                    apxmlMessage.append(dataTag);
                    apxmlMessage.append('>');
                    apxmlMessage.append(newline);
                } else {
                    // Escape any special "markup" characters:
                    dataTagContent = characterEntityEncode(dataTagContent);

                    // The encoded list has blank values dropped, so ["a<b", " ", "c"] with a comma
                    // delimiter is written as a&lt;b,c.
                    apxmlMessage.append(tab);
                    apxmlMessage.append(tab);
                    apxmlMessage.append('<');
                    apxmlMessage.append(dataTag);
                    apxmlMessage.append(dataTagType);
                    apxmlMessage.append('>');
                    apxmlMessage.append(dataContentToString(dataTagContent, valueDelimiter));
                    apxmlMessage.append("</");
                    apxmlMessage.append(dataTag);
                    apxmlMessage.append('>');
                    apxmlMessage.append(newline);
                }
            }

            // Closes the data section opened before the loop, at the same indentation as its
            // opening tag.
            apxmlMessage.append(tab);
            apxmlMessage.append("</");
            apxmlMessage.append("data");
            apxmlMessage.append('>');
            apxmlMessage.append(newline);

        } else {
            // Used when there are no data tags; it keeps the document shape the same as the
            // non-empty case.
            apxmlMessage.append(tab);
            apxmlMessage.append('<');
            apxmlMessage.append("data");
            apxmlMessage.append('/');
            apxmlMessage.append('>');
            apxmlMessage.append(newline);
        }

        // The closing tag is followed by a newline too, so the compact form ends right after
        // </transaction> and the formatted form ends with a line separator.
        apxmlMessage.append("</");
        apxmlMessage.append("transaction");
        apxmlMessage.append('>');
        apxmlMessage.append(newline);

        return apxmlMessage.toString();
    }

    /**
     * This method transforms (converts) the dataTag content into string representation.
     */
    public static String dataContentToString(List<String> dataContent, String delimiter) {

        // A null delimiter falls back to a comma, the same default the builder uses.
        if (delimiter == null) {
            delimiter = ",";
        }

        // The list must be non-null because size() is called on it; an empty list gives "".
        if (dataContent.size() == 0) {
            return "";
        }

        // A single value is returned as it is, with no trimming and no delimiter.
        if (dataContent.size() == 1) {
            return dataContent.get(0);
        }

        if (dataContent.size() > 1) {
            String valList = "";
            // Each value except the last gets the delimiter appended, then the last is added bare,
            // so ["a", "b", "c"] with ";" gives "a;b;c".
            for (int i = 0; i < dataContent.size() - 1; i++) {
                valList += dataContent.get(i) + delimiter;
            }
            valList += dataContent.get(dataContent.size() - 1);

            return valList;
        }

        return null;
    }

    /**
     * This method will search the specified String object for escaped "markup" characters (ex:
     * "&amp;"). If the specified String contains escaped "markup" characters, they will be
     * resolved into normal characters. It does NOT create a trimmed copy of the specified String
     * nor does it strip quotes (single or double) from the String.
     * 
     * decodeThis > the String object that needs to be decoded.
     * 
     * @return the decoded String object
     */
    public static String characterEntityDecode(String decodeThis) {

        // There are five predefined entities (XML 1.0) that need to be recognized:
        //
        // Special Entity Number   Description
        //
        //  &amp;   &#38;          Ampersand (&)
        //  &quot;  &#34;          Quotation mark (")
        //  &apos;  &#39;          Apostrophe mark (')
        //  &lt;    &#60;          Less than (<)
        //  &gt;    &#62;          Greater than (>)

        StringBuilder resultBuffer = new StringBuilder(256);
        // The index walks the input once; each branch below either consumes one whole entity or
        // one plain character.
        int index = 0;
        String result;

        // decodeThis must be non-null because trim() runs first. A blank string, such as "  ", is
        // returned as the same object, untouched.
        if (decodeThis.trim().length() > 0) {

            while (index < decodeThis.length()) {

                if (decodeThis.charAt(index) == AMPERSAND_CHAR) {

                    // Each recognized entity is replaced by its single character and the scan
                    // skips past the whole entity. Example: "a&lt;b" becomes "a<b". Because the
                    // scan skips past each replacement, "&amp;lt;" becomes "&lt;" and is not
                    // decoded twice.
                    if (decodeThis.startsWith(AMPERSAND, index)) {
                        resultBuffer.append(AMPERSAND_CHAR);
                        // Advancing by the entity's length, five for "&amp;", leaves the index
                        // just after its semicolon, which is what stops the decoded '&' from being
                        // read again.
                        index += AMPERSAND.length();
                        continue;
                    } else if (decodeThis.startsWith(QUOTE, index)) {
                        resultBuffer.append(QUOTE_CHAR);
                        index += QUOTE.length();
                        continue;
                    } else if (decodeThis.startsWith(APOSTROPHE, index)) {
                        resultBuffer.append(APOSTROPHE_CHAR);
                        index += APOSTROPHE.length();
                        continue;
                    } else if (decodeThis.startsWith(LESS_THAN, index)) {
                        resultBuffer.append(LESS_THAN_CHAR);
                        index += LESS_THAN.length();
                        continue;
                    } else if (decodeThis.startsWith(GREATER_THAN, index)) {
                        resultBuffer.append(GREATER_THAN_CHAR);
                        index += GREATER_THAN.length();
                        continue;
                    } else {
                        // An '&' that begins no recognized entity, including numeric references
                        // such as "&#38;", is copied through unchanged.
                        resultBuffer.append(decodeThis.charAt(index));
                        index++;
                        continue;
                    }

                } else {
                    // Characters other than '&' are copied one at a time without inspection.
                    resultBuffer.append(decodeThis.charAt(index));
                    index++;
                }
            }

            // Only strings that are not blank reach this point; their decoded text is built fresh
            // in the buffer.
            result = resultBuffer.toString();

        } else {
            result = decodeThis;
        }

        return result;
    }

    /**
     * This method will search the specified String objects for unescaped "markup" characters (ex:
     * "<"). If any of the specified String objects contain unescaped "markup" characters, they
     * will be resolved into character entities. Blank String objects are left out of the result.
     * 
     * encodeTarget > a List of String objects that need to be encoded.
     * 
     * @return a List of encoded String objects that have no unescaped "markup" characters (a new
     *         list and new contained String objects).
     */
    public static List<String> characterEntityEncode(List<String> encodeTarget) {

        // A new list is always returned, even when every input entry is blank and so the result is
        // empty.
        List<String> result = new ArrayList<String>();
        // One buffer serves every entry; it is cleared at the start of each iteration.
        StringBuilder resultBuffer = new StringBuilder(256);
        String encodeThis;
        int index;

        for (Iterator<String> i = encodeTarget.iterator(); i.hasNext();) {
            encodeThis = i.next();
            index = 0;

            // Without this reset each encoded entry would also carry the text of the entries
            // before it.
            resultBuffer.setLength(0);

            // Blank or empty entries are skipped entirely, so the result may be shorter than the
            // input, and [" ", "x"] gives ["x"]. A null entry throws NullPointerException from
            // trim().
            if (encodeThis.trim().length() > 0) {
                while (index < encodeThis.length()) {
                    // Each of the five markup characters becomes its entity, so a"b'c becomes
                    // a&quot;b&apos;c and x<y>z becomes x&lt;y&gt;z.
                    switch (encodeThis.charAt(index)) {
                        case QUOTE_CHAR:
                            resultBuffer.append(QUOTE);
                            index += 1;
                            break;
                        // Each '&' is encoded, so content that already contains "&lt;" becomes
                        // "&amp;lt;". Callers should pass unescaped text.
                        case AMPERSAND_CHAR:
                            resultBuffer.append(AMPERSAND);
                            index += 1;
                            break;
                        case APOSTROPHE_CHAR:
                            resultBuffer.append(APOSTROPHE);
                            index += 1;
                            break;
                        case LESS_THAN_CHAR:
                            resultBuffer.append(LESS_THAN);
                            index += 1;
                            break;
                        case GREATER_THAN_CHAR:
                            resultBuffer.append(GREATER_THAN);
                            index += 1;
                            break;

                        // Any other character, including whitespace, is copied unchanged.
                        default:
                            resultBuffer.append(encodeThis.charAt(index));
                            index++;
                    }

                }

                // Make a new List entry Java String.
                result.add(resultBuffer.toString());

            } // end if

        } // end for

        // Entries keep their original order; only blank ones are missing.
        return result;
    }

    private String generateAPXMLMessage() {
        // Passing "" for both newline and tab gives the compact form stored by rebuild and
        // returned by getRebuild.
        return createAPXMLMessage(getTransactionId(), getMethodString(), getMethodSubclassString(),
                getDataTags(), getTypeAttributes(), "", "");
    }

    private void setMethodString(String method) {
        // The cast holds because normalizeMethod returns a String whenever returnInteger is false.
        methodString = (String) normalizeMethod(method, false);
    }

    private void setMethodInt(String method) {
        // The cast holds because normalizeMethod returns an Integer whenever returnInteger is
        // true.
        this.method = (Integer) normalizeMethod(method, true);
    }

    public static String getNormalizedMethod(String method) {
        // Gives callers the canonical spelling without touching any instance: "resume" gives
        // "Resume", "xyz" gives "UNKNOWN", and null gives "ERROR".
        return (String) normalizeMethod(method, false);
    }

    /**
     * Maps a method name (case insensitive) to its canonical name, or to its numeric id when
     * returnInteger is set. A null or empty name counts as "ERROR".
     */
    private static Object normalizeMethod(String method, boolean returnInteger) {

        // Declared as Object so one chain can return either an Integer or a String; each caller
        // casts according to the flag it passed.
        Object result;

        // A null or empty name is treated as "ERROR", giving 0 or "ERROR". A whitespace-only name
        // is not empty and falls through to the unknown case.
        if (method == null || method.length() == 0) {
            method = "ERROR";
        }

        if (method.equalsIgnoreCase("ERROR")) {
            if (returnInteger) {
                result = 0;
            } else {
                result = "ERROR";
            }
        } else {
            // Names are tried one after another with equalsIgnoreCase and no trimming, so "ok"
            // matches here while " OK" does not and ends up unknown.
            if (method.equalsIgnoreCase("OK")) {
                if (returnInteger) {
                    result = 1;
                } else {
                    result = "OK";
                }
            } else {
                if (method.equalsIgnoreCase("Add")) {
                    if (returnInteger) {
                        result = 2;
                    } else {
                        result = "Add";
                    }
                } else {
                    if (method.equalsIgnoreCase("Del")) {
                        if (returnInteger) {
                            result = 3;
                        } else {
                            result = "Del";
                        }
                    } else {
                        if (method.equalsIgnoreCase("Suspend")) {
                            if (returnInteger) {
                                result = 4;
                            } else {
                                result = "Suspend";
                            }
                        } else {
                            if (method.equalsIgnoreCase("Resume")) {
                                if (returnInteger) {
                                    result = 5;
                                } else {
                                    result = "Resume";
                                }
                            } else {
                                if (method.equalsIgnoreCase("Log")) {
                                    if (returnInteger) {
                                        result = 6;
                                    } else {
                                        result = "Log";
                                    }
                                } else {
                                    if (method.equalsIgnoreCase("Run")) {
                                        if (returnInteger) {
                                            result = 7;
                                        } else {
                                            result = "Run";
                                        }
                                    } else {
                                        if (method.equalsIgnoreCase("Request")) {
                                            if (returnInteger) {
                                                result = 8;
                                            } else {
                                                result = "Request";
                                            }
                                        } else {
                                            if (method.equalsIgnoreCase("Response")) {
                                                if (returnInteger) {
                                                    result = 9;
                                                } else {
                                                    result = "Response";
                                                }
                                            } else {
                                                if (method.equalsIgnoreCase("ENQ")) {
                                                    if (returnInteger) {
                                                        result = 10;
                                                    } else {
                                                        result = "ENQ";
                                                    }
                                                } else {
                                                    if (method.equalsIgnoreCase("Alive")) {
                                                        if (returnInteger) {
                                                            result = 11;
                                                        } else {
                                                            result = "Alive";
                                                        }
                                                    } else {
                                                        if (method.equalsIgnoreCase("Query")) {
                                                            if (returnInteger) {
                                                                result = 12;
                                                            } else {
                                                                result = "Query";
                                                            }
                                                        } else {
                                                            if (method.equalsIgnoreCase("Change")) {
                                                                if (returnInteger) {
                                                                    result = 13;
                                                                } else {
                                                                    result = "Change";
                                                                }
                                                            } else {
                                                                if (method
                                                                        .equalsIgnoreCase("Delete")) {
                                                                    if (returnInteger) {
                                                                        result = 14;
                                                                    } else {
                                                                        result = "Delete";
                                                                    }
                                                                } else {
                                                                    if (method
                                                                            .equalsIgnoreCase("Send")) {
                                                                        if (returnInteger) {
                                                                            result = 15;
                                                                        } else {
                                                                            result = "Send";
                                                                        }
                                                                    } else {
                                                                        if (method
                                                                                .equalsIgnoreCase("Ready")) {
                                                                            if (returnInteger) {
                                                                                result = 16;
                                                                            } else {
                                                                                result = "Ready";
                                                                            }
                                                                        } else {
                                                                            if (method
                                                                                    .equalsIgnoreCase("Action")) {
                                                                                if (returnInteger) {
                                                                                    result = 17;
                                                                                } else {
                                                                                    result =
                                                                                            "Action";
                                                                                }
                                                                            } else {
                                                                                if (method
                                                                                        .equalsIgnoreCase("ActionStatus")) {
                                                                                    if (returnInteger) {
                                                                                        result = 28;
                                                                                    } else {
                                                                                        result =
                                                                                                "ActionStatus";
                                                                                    }
                                                                                } else {
                                                                                    if (method
                                                                                            .equalsIgnoreCase("Callin")) {
                                                                                        if (returnInteger) {
                                                                                            result = 19;
                                                                                        } else {
                                                                                            result =
                                                                                                    "Callin";
                                                                                        }
                                                                                    } else {
                                                                                        if (method
                                                                                                .equalsIgnoreCase("Execute")) {
                                                                                            if (returnInteger) {
                                                                                                result = 20;
                                                                                            } else {
                                                                                                result =
                                                                                                        "Execute";
                                                                                            }
                                                                                        } else {
                                                                                            if (method
                                                                                                    .equalsIgnoreCase("Notify")) {
                                                                                                if (returnInteger) {
                                                                                                    result = 21;
                                                                                                } else {
                                                                                                    result =
                                                                                                            "Notify";
                                                                                                }
                                                                                            } else {
                                                                                                if (method
                                                                                                        .equalsIgnoreCase("Maintain")) {
                                                                                                    if (returnInteger) {
                                                                                                        result = 22;
                                                                                                    } else {
                                                                                                        result =
                                                                                                                "Maintain";
                                                                                                    }
                                                                                                } else {
                                                                                                    if (method
                                                                                                            .equalsIgnoreCase("Property")) {
                                                                                                        if (returnInteger) {
                                                                                                            result = 23;
                                                                                                        } else {
                                                                                                            result =
                                                                                                                    "Property";
                                                                                                        }
                                                                                                    } else {
                                                                                                        if (method
                                                                                                                .equalsIgnoreCase("Diagnostic")) {
                                                                                                            if (returnInteger) {
                                                                                                                result = 24;
                                                                                                            } else {
                                                                                                                result =
                                                                                                                        "Diagnostic";
                                                                                                            }
                                                                                                        } else {
                                                                                                            if (method
                                                                                                                    .equalsIgnoreCase("Refresh")) {
                                                                                                                if (returnInteger) {
                                                                                                                    result = 25;
                                                                                                                } else {
                                                                                                                    result =
                                                                                                                            "Refresh";
                                                                                                                }
                                                                                                            } else {
                                                                                                                if (method
                                                                                                                        .equalsIgnoreCase("Submit")) {
                                                                                                                    if (returnInteger) {
                                                                                                                        result = 26;
                                                                                                                    } else {
                                                                                                                        result =
                                                                                                                                "Submit";
                                                                                                                    }
                                                                                                                } else {
                                                                                                                    if (method
                                                                                                                            .equalsIgnoreCase("Register")) {
                                                                                                                        if (returnInteger) {
                                                                                                                            result = 27;
                                                                                                                        } else {
                                                                                                                            result =
                                                                                                                                    "Register";
                                                                                                                        }
                                                                                                                    } else {
                                                                                                                        if (method
                                                                                                                                .equalsIgnoreCase("Status")) {
                                                                                                                            if (returnInteger) {
                                                                                                                                result = 28;
                                                                                                                            } else {
                                                                                                                                result =
                                                                                                                                        "Status";
                                                                                                                            }
                                                                                                                        } else {
                                                                                                                            // This is the name isAgent checks; its id is 30.
                                                                                                                            if (method
                                                                                                                                    .equalsIgnoreCase("Agent")) {
                                                                                                                                if (returnInteger) {
                                                                                                                                    result = 30;
                                                                                                                                } else {
                                                                                                                                    result =
                                                                                                                                            "Agent";
                                                                                                                                }
                                                                                                                            } else {
                                                                                                                                if (method
                                                                                                                                        .equalsIgnoreCase("Reset")) {
                                                                                                                                    if (returnInteger) {
                                                                                                                                        result = 31;
                                                                                                                                    } else {
                                                                                                                                        result =
                                                                                                                                                "Reset";
                                                                                                                                    }
                                                                                                                                } else {
                                                                                                                                    if (method
                                                                                                                                            .equalsIgnoreCase("Halt")) {
                                                                                                                                        if (returnInteger) {
                                                                                                                                            result = 32;
                                                                                                                                        } else {
                                                                                                                                            result =
                                                                                                                                                    "Halt";
                                                                                                                                        }
                                                                                                                                    } else {
                                                                                                                                        // No name matched: the id is -1, the same as the
                                                                                                                                        // method field's value before setMethod, and the
                                                                                                                                        // string is "UNKNOWN".
                                                                                                                                        if (returnInteger) {
                                                                                                                                            result = -1;
                                                                                                                                        } else {
                                                                                                                                            result =
                                                                                                                                                    "UNKNOWN";
                                                                                                                                        }
                                                                                                                                    }
                                                                                                                                }
                                                                                                                            }
                                                                                                                        }
                                                                                                                    }
                                                                                                                }
                                                                                                            }
                                                                                                        }
                                                                                                    }
                                                                                                }
                                                                                            }
                                                                                        }
                                                                                    }
                                                                                }
                                                                            }
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        // The result is always assigned by one of the branches above, either an Integer or a
        // String.
        return result;
    }

    private void setMethodSubclassString(String subclass) {
        // The cast holds because normalizeMethodSubclass returns a String whenever returnInteger
        // is false.
        subclassString = (String) normalizeMethodSubclass(subclass, false);
    }

    private void setMethodSubclassInt(String subclass) {
        // The cast holds because normalizeMethodSubclass returns an Integer whenever returnInteger
        // is true.
        this.subclass = (Integer) normalizeMethodSubclass(subclass, true);
    }

    public static String getNormalizedMethodSubclass(String subclass) {
        // Gives callers the canonical subclass spelling: "pager" gives "Pager", and null or
        // "nonsense" gives "".
        return (String) normalizeMethodSubclass(subclass, false);
    }

    /**
     * Maps a subclass name (case insensitive) to its canonical name, or to its numeric id when
     * returnInteger is set. Null, empty and unknown names map to "" and 0.
     */
    private static Object normalizeMethodSubclass(String subclass, boolean returnInteger) {

        // Uses the same Integer-or-String return scheme as normalizeMethod.
        Object result;

        // Null is mapped to "", so a null subclass gives the same result as an empty one.
        if (subclass == null) {
            subclass = "";
        }

        // Exact comparison is enough here since "" has no case; a whitespace-only name is not
        // equal to "" and goes on to the unknown case, which yields the same "" and 0.
        if (subclass.equals("")) {
            if (returnInteger) {
                result = 0;
            } else {
                result = "";
            }
        } else {
            // As in normalizeMethod, each name is compared with equalsIgnoreCase and no trimming,
            // in a fixed order, until one matches.
            if (subclass.equalsIgnoreCase("Action")) {
                if (returnInteger) {
                    result = 1;
                } else {
                    result = "Action";
                }
            } else {
                if (subclass.equalsIgnoreCase("Store")) {
                    if (returnInteger) {
                        result = 2;
                    } else {
                        result = "Store";
                    }
                } else {
                    if (subclass.equalsIgnoreCase("Spawn")) {
                        if (returnInteger) {
                            result = 3;
                        } else {
                            result = "Spawn";
                        }
                    } else {
                        if (subclass.equalsIgnoreCase("Erase")) {
                            if (returnInteger) {
                                result = 4;
                            } else {
                                result = "Erase";
                            }
                        } else {
                            if (subclass.equalsIgnoreCase("Schema")) {
                                if (returnInteger) {
                                    result = 5;
                                } else {
                                    result = "Schema";
                                }
                            } else {
                                if (subclass.equalsIgnoreCase("Record")) {
                                    if (returnInteger) {
                                        result = 6;
                                    } else {
                                        result = "Record";
                                    }
                                } else {
                                    if (subclass.equalsIgnoreCase("Announcement")) {
                                        if (returnInteger) {
                                            result = 7;
                                        } else {
                                            result = "Announcement";
                                        }
                                    } else {
                                        if (subclass.equalsIgnoreCase("Session")) {
                                            if (returnInteger) {
                                                result = 8;
                                            } else {
                                                result = "Session";
                                            }
                                        } else {
                                            if (subclass.equalsIgnoreCase("Event")) {
                                                if (returnInteger) {
                                                    result = 9;
                                                } else {
                                                    result = "Event";
                                                }
                                            } else {
                                                if (subclass.equalsIgnoreCase("Object")) {
                                                    if (returnInteger) {
                                                        result = 10;
                                                    } else {
                                                        result = "Object";
                                                    }
                                                } else {
                                                    if (subclass
                                                            .equalsIgnoreCase("DBSynchronization")) {
                                                        if (returnInteger) {
                                                            result = 11;
                                                        } else {
                                                            result = "DBSynchronization";
                                                        }
                                                    } else {
                                                        if (subclass.equalsIgnoreCase("Databases")) {
                                                            if (returnInteger) {
                                                                result = 12;
                                                            } else {
                                                                result = "Databases";
                                                            }
                                                        } else {
                                                            if (subclass
                                                                    .equalsIgnoreCase("Services")) {
                                                                if (returnInteger) {
                                                                    result = 13;
                                                                } else {
                                                                    result = "Services";
                                                                }
                                                            } else {
                                                                if (subclass
                                                                        .equalsIgnoreCase("Resources")) {
                                                                    if (returnInteger) {
                                                                        result = 14;
                                                                    } else {
                                                                        result = "Resources";
                                                                    }
                                                                } else {
                                                                    if (subclass
                                                                            .equalsIgnoreCase("On")) {
                                                                        if (returnInteger) {
                                                                            result = 15;
                                                                        } else {
                                                                            result = "On";
                                                                        }
                                                                    } else {
                                                                        if (subclass
                                                                                .equalsIgnoreCase("Off")) {
                                                                            if (returnInteger) {
                                                                                result = 16;
                                                                            } else {
                                                                                result = "Off";
                                                                            }
                                                                        } else {
                                                                            if (subclass
                                                                                    .equalsIgnoreCase("Phone")) {
                                                                                if (returnInteger) {
                                                                                    result = 20;
                                                                                } else {
                                                                                    result =
                                                                                            "Phone";
                                                                                }
                                                                            } else {
                                                                                if (subclass
                                                                                        .equalsIgnoreCase("Pager")) {
                                                                                    if (returnInteger) {
                                                                                        result = 21;
                                                                                    } else {
                                                                                        result =
                                                                                                "Pager";
                                                                                    }
                                                                                } else {
                                                                                    if (subclass
                                                                                            .equalsIgnoreCase("Email")) {
                                                                                        if (returnInteger) {
                                                                                            result = 22;
                                                                                        } else {
                                                                                            result =
                                                                                                    "Email";
                                                                                        }
                                                                                    } else {
                                                                                        if (subclass
                                                                                                .equalsIgnoreCase("Fax")) {
                                                                                            if (returnInteger) {
                                                                                                result = 23;
                                                                                            } else {
                                                                                                result =
                                                                                                        "Fax";
                                                                                            }
                                                                                        } else {
                                                                                            if (subclass
                                                                                                    .equalsIgnoreCase("Web")) {
                                                                                                if (returnInteger) {
                                                                                                    result = 24;
                                                                                                } else {
                                                                                                    result =
                                                                                                            "Web";
                                                                                                }
                                                                                            } else {
                                                                                                if (subclass
                                                                                                        .equalsIgnoreCase("Agent")) {
                                                                                                    if (returnInteger) {
                                                                                                        result = 25;
                                                                                                    } else {
                                                                                                        result =
                                                                                                                "Agent";
                                                                                                    }
                                                                                                } else {
                                                                                                    if (subclass
                                                                                                            .equalsIgnoreCase("Client")) {
                                                                                                        if (returnInteger) {
                                                                                                            result = 26;
                                                                                                        } else {
                                                                                                            result =
                                                                                                                    "Client";
                                                                                                        }
                                                                                                    } else {
                                                                                                        // This is the subclass isAgentOK checks; its id is
                                                                                                        // 27.
                                                                                                        if (subclass
                                                                                                                .equalsIgnoreCase("OK")) {
                                                                                                            if (returnInteger) {
                                                                                                                result = 27;
                                                                                                            } else {
                                                                                                                result =
                                                                                                                        "OK";
                                                                                                            }
                                                                                                        } else {
                                                                                                            // This is the subclass isAgentError checks; its id
                                                                                                            // is 28.
                                                                                                            if (subclass
                                                                                                                    .equalsIgnoreCase("ERROR")) {
                                                                                                                if (returnInteger) {
                                                                                                                    result = 28;
                                                                                                                } else {
                                                                                                                    result =
                                                                                                                            "ERROR";
                                                                                                                }
                                                                                                            } else {
                                                                                                                if (subclass
                                                                                                                        .equalsIgnoreCase("Status")) {
                                                                                                                    if (returnInteger) {
                                                                                                                        result = 29;
                                                                                                                    } else {
                                                                                                                        result =
                                                                                                                                "Status";
                                                                                                                    }
                                                                                                                } else {
                                                                                                                    if (subclass
                                                                                                                            .equalsIgnoreCase("Scenario")) {
                                                                                                                        if (returnInteger) {
                                                                                                                            result = 30;
                                                                                                                        } else {
                                                                                                                            result =
                                                                                                                                    "Scenario";
                                                                                                                        }
                                                                                                                    } else {
                                                                                                                        if (subclass
                                                                                                                                .equalsIgnoreCase("RETRY")) {
                                                                                                                            if (returnInteger) {
                                                                                                                                result = 31;
                                                                                                                            } else {
                                                                                                                                result =
                                                                                                                                        "RETRY";
                                                                                                                            }
                                                                                                                        } else {
                                                                                                                            if (subclass
                                                                                                                                    .equalsIgnoreCase("THROTTLE_EXCEEDED")) {
                                                                                                                                if (returnInteger) {
                                                                                                                                    result = 32;
                                                                                                                                } else {
                                                                                                                                    result =
                                                                                                                                            "THROTTLE_EXCEEDED";
                                                                                                                                }
                                                                                                                            } else {
                                                                                                                                // No name matched: the result is "" and 0, the same
                                                                                                                                // as for no subclass, so isSubclass cannot tell an
                                                                                                                                // unknown name from a missing one.
                                                                                                                                if (returnInteger) {
                                                                                                                                    result = 0;
                                                                                                                                } else {
                                                                                                                                    result =
                                                                                                                                            "";
                                                                                                                                }
                                                                                                                            }
                                                                                                                        }
                                                                                                                    }
                                                                                                                }
                                                                                                            }
                                                                                                        }
                                                                                                    }
                                                                                                }
                                                                                            }
                                                                                        }
                                                                                    }
                                                                                }
                                                                            }
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        // The result is always assigned by one of the branches above, either an Integer or a
        // String.
        return result;
    }

    private String getSystemNewline() {
        // "\n" is kept only when reading the system property throws.
        String result = "\n";
        try {
            // System.getProperty can throw SecurityException when access is denied; then the error
            // is logged and "\n" is used.
            result = System.getProperty("line.separator");
        } catch (Exception ex) {
            getLogger().error(ex.toString(), ex);
        }
        return result;
    }

    /**
     * This provides the real key name that will be used by {@link #dataTags} and by
     * {@link #typeAttributes}: the lowercased tag, or the tag itself if it is empty.
     * 
     * @param tag
     *            Name of the key to use for indexing both {@link #dataTags} and
     *            {@link #typeAttributes}
     */
    private static String getRealKey(String tag) {
        // For example "DestinationList" becomes "destinationlist", so differently cased spellings
        // of one tag share one entry.
        String result = tag;
        // A tag that StringUtility.isEmptyString reports as empty is returned unchanged. Every tag
        // read or written in this class goes through here, which keeps the data and type tables on
        // one key form.
        if (!StringUtility.isEmptyString(tag)) {
            result = tag.toLowerCase();
        }
        return result;
    }

}
