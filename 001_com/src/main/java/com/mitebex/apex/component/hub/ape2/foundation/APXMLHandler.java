/*
 * Parses an alarm point XML message with a SAX reader and stores the parsed values in an
 * APXMLInterface object. parse registers the inner ContentHandler and ErrorHandler on the reader
 * and then runs it. The content handler's callbacks set boolean flags that decide which
 * accumulator receives character data: the method text, the subclass text, a list delimiter, or
 * the content of a tag inside the data block. At end of document, data values are split on their
 * delimiters and handed to the object along with the type attributes. gotRoot, dataTags and
 * typeAttributes survive parse and are renewed only by reset.
 */
package com.mitebex.apex.component.hub.ape2.foundation;

import com.mitebex.apex.AlarmPointObject;
import com.mitebex.apex.component.hub.LogMessages;
import com.mitebex.apex.component.hub.RegexEscapeUtil;
import com.mitebex.foundation.utility.StringUtility;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.regex.Pattern;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.XMLReader;

/**
 * A class used to handle the Alarm Point XML (APXML for short) message processing.
 */
public class APXMLHandler extends AlarmPointObject
{
    //data object receiving the parsed values
    APXMLInterface apxmlObject = null;
    /**
     * Receives the reader's content callbacks; it reads and writes this handler's flags and
     * accumulators directly.
     */
    private ContentHandler contentHandler = new ContentHandler();
    /**
     * Registered so that parse warnings and errors return quietly instead of being reported.
     */
    private ErrorHandler errorHandler = new ErrorHandler();
    
    //tag process control variables
    private boolean gotRoot = false;
    /**
     * Each flag is set on an opening tag and cleared on its closing tag, and characters uses them
     * to route text; doDataBlock also stops method and subclass tags inside the data block from
     * being treated as the header method.
     */
    private boolean doMethodTag = false; 
    private boolean doSubclassTag = false;
    private boolean doDataBlock = false;
    private boolean doDataBlockRecord = false;
    private boolean doGetDelimiter = false;
    
    //accumulators for tags
    private StringBuffer methodTagContent = new StringBuffer();
    /**
     * Text can arrive in several characters calls per element, so content is appended here and
     * read once the element closes.
     */
    private StringBuffer subclassTagContent = new StringBuffer();
    private String dataTag = "";
    private StringBuffer dataTagContent = new StringBuffer();
    private String valueDelimiter = "";
    /**
     * Keys are lowercased tag names; each list holds the raw content until endDocument splits it.
     */
    private Hashtable<String,List<String>> dataTags = new Hashtable<String,List<String>>();
    private Hashtable<String,String> typeAttributes = new Hashtable<String,String>();    
    /**
     * Maps the prefix of a "-list-item-delimiter" element, exactly as written, to the delimiter
     * text found inside it.
     */
    private Hashtable<String,String> delimiterTable = new Hashtable<String,String>();        

    //debug flag
    private boolean debug = false;
    
    /**
     * Main Constructor
     */
    public APXMLHandler()
    {
    }

    public APXMLHandler(boolean debug)
    {
        this.debug = debug;       
    }
    
    /**
     * Resets the instance of the data message handler
     */
    public void reset()
    {
        // Unlike the cleanup at the end of parse, this also clears gotRoot and renews dataTags and
        // typeAttributes, so a fresh message starts without an expected root or tags from an
        // earlier message.
        this.gotRoot = false;
        this.doMethodTag = false; 
        this.doSubclassTag = false;
        this.doDataBlock = false;
        this.doDataBlockRecord = false;
        this.methodTagContent.setLength(0);
        this.subclassTagContent.setLength(0);
        this.dataTag = "";
        this.valueDelimiter = "";
        this.dataTagContent.setLength(0);
        this.dataTags = new Hashtable<String,List<String>>();
        this.typeAttributes = new Hashtable<String,String>();
        this.delimiterTable = new Hashtable<String,String>();        
        this.apxmlObject = null;
        return;
    }

    public boolean isDebug()
    {
        return this.debug;
    }
    
    public void setDebug(boolean debug)
    {
        this.debug = debug;
    }
    
    /**
     * Method to initiate the parsing of the XML.
     * @param xmlReader the XML Parser
     * @param apxmlObject the object for storing the parsed data
     * @param XML the XML message to parse
     * @throws APXMLException on all errors
     */
    public synchronized void parse(XMLReader xmlReader, APXMLInterface apxmlObject, String XML)
        throws APXMLException
    {
        InputSource inputSource = null;
        // Stored before parsing because the callbacks write into this field.
        this.apxmlObject = apxmlObject;
        try ( StringReader xmlStream = new StringReader(XML); )   
        {
            inputSource = new InputSource(xmlStream);
            // Both handlers must be registered before parse, because the reader calls them during
            // parsing.
            xmlReader.setContentHandler(this.contentHandler);
            xmlReader.setErrorHandler(this.errorHandler);
            xmlReader.parse(inputSource);
        }
        catch(IOException ex)
        {
            // Both failure types are wrapped as APXMLException carrying only the exception's text.
            throw new APXMLException(ex.toString());
        }
        catch(SAXException ex)
        {
            throw new APXMLException(ex.toString());
        }
        finally
        {
            // Runs on success and on failure, so a failed parse leaves no half-filled accumulators
            // or pending flags behind.
            this.doMethodTag = false; 
            this.doSubclassTag = false;
            this.doDataBlock = false;
            this.doGetDelimiter = false;
            this.methodTagContent.setLength(0);
            this.subclassTagContent.setLength(0);
            this.dataTag = "";
            this.dataTagContent.setLength(0);
            this.valueDelimiter = "";
            this.delimiterTable = new Hashtable<String,String>();
            // Cleared so the handler keeps no reference to the caller's object between calls.
            this.apxmlObject = null;
        }
        // Uses the parameter, because the field was cleared above; this catches messages that have
        // no method element at all, which endElement's own check never sees.
        if(StringUtility.isEmptyString(apxmlObject.getMethodString()))
            throw new APXMLException(logString(LogMessages.METHOD_TAG_UNDEFINED));
        
        return;
    }

    /**
     * Inner class used to handle XML errors. Ignores all warnings and errors.
     */
    class ErrorHandler implements org.xml.sax.ErrorHandler
    {
        public void warning(SAXParseException ex) throws SAXException
        {
            return;
        }
        
        public void error(SAXParseException ex) throws SAXException
        {
            return;
        }
        
        public void fatalError(SAXParseException ex) throws SAXException
        {
            return;
        }
    }

    /**
     * Inner class used to process the XML body.
     */
    class ContentHandler implements org.xml.sax.ContentHandler
    {
        public void setDocumentLocator(Locator locator) { return; }
    
        public void startDocument() throws SAXException { return; }
    
        /**
         * Runs after the closing root tag and passes the collected tables to the data object.
         */
        public void endDocument() throws SAXException
        {
            RegexEscapeUtil escapeUtil = new RegexEscapeUtil();

            for(String key : dataTags.keySet())
            {
                List<String> value = dataTags.get(key);
                String theDelimiter = delimiterTable.get(key);
                //provide default delimiters if missed
                if((key.equalsIgnoreCase("person_id")
                        || key.equalsIgnoreCase("person_or_group_id")
                        || key.equalsIgnoreCase("group_id")
                        || key.equalsIgnoreCase("recipients"))
                        && theDelimiter == null)
                {
                    // These recipient-style tags fall back to a comma when the message gives no
                    // delimiter of its own.
                    theDelimiter = ",";
                }
                // Each list still holds the single raw string from endElement, so only index 0 is
                // checked; values that lack the delimiter stay as one element.
                if(theDelimiter != null && value.get(0).contains(theDelimiter))
                {
                    //break up the actual data
                    Pattern delPattern = escapeUtil.escapeDelimiter(theDelimiter);
                    // For example, with delimiter "," the value "a, b ,c" splits into "a", " b ",
                    // "c", which the loop trims to "a", "b", "c".
                    String[] elements = delPattern.split(APXMLObject.characterEntityDecode(value.get(0)));
                    List<String> eleList = new ArrayList<String>();
                    for(int i = 0 ; i < elements.length; i++)
                    {
                        eleList.add(elements[i].trim());
                    }
                    // The key already exists, so this replaces a value without adding an entry
                    // while the key set is being iterated.
                    dataTags.put(key, eleList);
                }                
            }
            // The handler's own tables are passed, not copies.
            apxmlObject.setDataTags(dataTags);
            apxmlObject.setTypeAttributes(typeAttributes);
            return;
        }
    
        public void startPrefixMapping(String prefix, String uri) throws SAXException { return; }
    
        public void endPrefixMapping(String prefix) throws SAXException { return; }
    
        public void startElement(String namespaceURI, String localName, String rawName, Attributes attributes) throws SAXException
        {
            // A reader that is not namespace aware can report an empty local name, so the raw name
            // is used instead.
            if(StringUtility.isEmptyString(localName))
                localName = rawName;
            
            // The first element must be "transaction", in any case, or parsing stops with a
            // not-APXML error.
            if(gotRoot == false)
            {
                if(!localName.equalsIgnoreCase("transaction"))
                {
                    throw new SAXException(logString(LogMessages.NOT_APXML));
                }
                else
                {
                    gotRoot = true;
                }
            }
            if(localName.equalsIgnoreCase("header"))
            {
                // Header elements set no flags; elements outside the data block that match no
                // branch below are likewise ignored.
                return;
            }
    
            if(localName.equalsIgnoreCase("transaction"))
            {
                transactionTagAttributes(attributes);
            }
            else if(localName.equalsIgnoreCase("method") && doDataBlock == false)
            {
                doMethodTag = true;
            }
            else if(localName.equalsIgnoreCase("subclass") && doDataBlock == false)
            {
                doSubclassTag = true;
            }
            else if(localName.equalsIgnoreCase("data"))
            {
                // Everything between the data tags is then treated as delimiters or data records.
                doDataBlock = true;
            }
            else if(doDataBlock == true && localName.endsWith("-list-item-delimiter"))
            {
                // For example, "group_id-list-item-delimiter" collects the delimiter for the
                // group_id tag.
                doGetDelimiter = true; //get the content            
            }
            else if(doDataBlock == true)
            {
                // Any other element inside the data block becomes a data record; its type
                // attribute is read here, while dataTag names the current tag.
                dataTag = localName;
                dataTagAttributes(attributes);
                doDataBlockRecord = true;
            }
        }
    
        public void endElement(String namespaceURI, String localName, String rawName) throws SAXException
        {
            if(StringUtility.isEmptyString(localName))
                localName = rawName;
            
            if(localName.equalsIgnoreCase("transaction"))
            {
    //          do nothing
            }
            else if(localName.equalsIgnoreCase("header"))
            {
    //          do nothing
            }
            else if(localName.equalsIgnoreCase("method") && doDataBlock == false)
            {
                // Surrounding whitespace is removed, so a method tag holding only spaces is
                // rejected as undefined.
                String temp = methodTagContent.toString().trim();
               
                if(StringUtility.isEmptyString(temp))
                    throw new SAXException(logString(LogMessages.METHOD_TAG_UNDEFINED)); 
                
                apxmlObject.setMethod(temp); 
                doMethodTag = false;
                methodTagContent.setLength(0);
            }
            else if(localName.equalsIgnoreCase("subclass") && doDataBlock == false)
            {
                String temp = subclassTagContent.toString().trim();
                               
                // An empty subclass is accepted and stored as an empty string.
                apxmlObject.setMethodSubclass(temp); 
                doSubclassTag = false;
                subclassTagContent.setLength(0);
            }
            else if(localName.equalsIgnoreCase("data"))
            {
                doDataBlock = false; 
                doDataBlockRecord = false;
            }
            else if(doDataBlock == true && localName.endsWith("-list-item-delimiter"))
            {
                // The split leaves the tag prefix in toks[0], for example "person_id" from
                // "person_id-list-item-delimiter".
                String[] toks = localName.split("-list-item-delimiter");
                // valueDelimiter has already been trimmed chunk by chunk in characters, so a
                // delimiter made only of whitespace is stored as an empty string.
                delimiterTable.put(toks[0], valueDelimiter);
                doGetDelimiter = false; 
                valueDelimiter = "";
            }
            else if(doDataBlock == true)
            {
                doDataBlockRecord = false;
                // Keys are lowercased so lookups are case-insensitive; a repeated tag replaces the
                // earlier value.
                String realTag = StringUtility.isEmptyString(dataTag) ? dataTag : dataTag.toLowerCase();
                List<String> contentList = new ArrayList<String>();
                // The content is stored unsplit and untrimmed; endDocument splits it if a
                // delimiter applies.
                contentList.add(dataTagContent.toString());
                dataTags.put(realTag, contentList);
                dataTag = "";
                dataTagContent.setLength(0);
            }
        }
    
        public void ignorableWhitespace (char ch[], int start, int length) throws SAXException { return; }
    
        public void skippedEntity (String name) throws SAXException { return; }
    
        public void processingInstruction(String target, String data) throws SAXException { return; }
    
        public void characters(char[] contentArray, int beginIndex, int length) throws SAXException
        {
            int count = 0;
            StringBuffer content = new StringBuffer();
            // Copies only the slice the reader marks as valid, since the array can hold other data
            // outside it.
            for(count = 0; count < length; count++)
            {
                content.append(contentArray[beginIndex + count]);
            }
            
            // The branches are checked in order, so text goes to only one accumulator; text
            // outside any tracked element is dropped.
            if(doMethodTag == true && doDataBlock == false)
            {
                methodTagContent.append(content.toString());
            }
            else if(doSubclassTag == true && doDataBlock == false)
            {
                subclassTagContent.append(content.toString());
            }
            else if(doDataBlock == true && doGetDelimiter == true)
            {
                valueDelimiter = valueDelimiter + content.toString().trim();
            }
            else if(doDataBlock == true && doDataBlockRecord == true)
            {
                dataTagContent.append(content.toString());
            }
        }
    
        public int startCDATA() { return 0; }
    
        public int endCDATA() { return 0; }
    
        /**
         * Method to process the transaction tag
         * @param attributes the parsed attributes
         */
        private void transactionTagAttributes(Attributes attributes)
        {
            // If several attributes are named "id" in any case, the last one wins.
            String id = "";
            
            //get attributes
            for(int count = 0; count < attributes.getLength(); count++)
            {
                String localName = attributes.getLocalName(count);
                if(StringUtility.isEmptyString(localName))
                    localName = attributes.getQName(count);
               
                if(localName.equalsIgnoreCase("id"))
                    id = attributes.getValue(count);
            }
            
            //set the values of the data object if they were found
            if(id != "")
                apxmlObject.setTransactionId(id);
            
        }
    
        /**
         * Method to process the data tags
         * @param attributes the parsed attributes
         */
        private void dataTagAttributes(Attributes attributes)
        {
            int count = 0;
            String type = "";
            String localName = "";
            
            //get attributes
            for(count = 0; count < attributes.getLength(); count++)
            {
                // Only the local name is checked here, so with a reader that gives an empty local
                // name the type attribute is not found.
                localName = attributes.getLocalName(count);
                if(localName.equalsIgnoreCase("type"))
                        type = attributes.getValue(count);
            }
            
            // Blank type values are not recorded, so such tags have no entry in typeAttributes.
            if(type.trim().length() > 0)
            {
                // The key is normalized the same way as in endElement, so each type lines up with
                // its data tag's key.
                String realTag = StringUtility.isEmptyString(dataTag) ? dataTag : dataTag.toLowerCase();
                typeAttributes.put(realTag, type);
            }
         }
    }
}
