/*
 * Builds and reads an XML message whose root element is alarmpoint, with event elements nested
 * under a single incident element. addMethod and addIncident each allow at most one method element
 * and one incident element. Callers add the incident first, then events, then per-event attributes
 * and variables, which are found by a case-insensitive event ID under that incident. The JDOM 2
 * document is the working copy and is created lazily as a bare root when first read. The message
 * string is the text form kept for serialization, exchanged with the document through
 * updateMessage and updateDocument.
 */
package com.mitebex.apex.component.hub;

import com.mitebex.apex.AlarmPointObject;
import com.mitebex.apex.component.communication.messages.APXMLEventMessageType;
import com.mitebex.apex.exceptions.AlarmPointInvalidStateException;
import com.mitebex.apex.model.event.Event;
import com.mitebex.apex.model.event.EventImpl;
import com.mitebex.foundation.component.variables.Variable;
import com.mitebex.foundation.utility.SAXBuilderUtil;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.JDOMException;
import org.jdom2.input.SAXBuilder;
import org.jdom2.output.DOMOutputter;
import org.jdom2.output.XMLOutputter;

public class APXMLData extends AlarmPointObject {
    public static final String ALARMPOINT_ELEMENT = "alarmpoint";
    public static final String METHOD_ELEMENT = "method";
    public static final String METHOD_TYPE = "methodType";
    public static final String INCIDENT_ELEMENT = "incident";
    public static final String INCIDENT_ID = "incidentId";
    public static final String EVENT_ELEMENT = "event";
    public static final String EVENT_ID = "eventId";
    public static final String  EVENT_DOMAIN = "domain";
    public static final String EVENT_PRIORITY = "priority";
    public static final String ATTR_ID = "id";

    /**
     * Text form of the document; unlike messageDocument it is not transient, so Java serialization
     * keeps it. Only updateMessage refreshes it, so it can lag behind later edits to the document.
     */
    private String message;

    private transient Document messageDocument;

    public APXMLData() {
    }

    /**
     * Parse errors never reach the caller: createDocument prints the stack trace and leaves the
     * previous document in place.
     */
    public void setXML(String message) {
        createDocument(message);
    }

    /**
     * Uses XMLOutputter's default format; on a fresh instance this first creates and prints the
     * bare alarmpoint root.
     */
    public String getXML() {
        XMLOutputter outputter = new XMLOutputter();
        return outputter.outputString(getDocument());
    }

    public void setDocument(Document document) {
        messageDocument = document;
    }

    public Document getDocument() {
        // Because of this lazy step, every add and read method works on a new instance without
        // setXML, starting from an empty alarmpoint root.
        if (messageDocument == null) initalizeDocument();

        return messageDocument;
    }

    private void createDocument(String xmlString) {
        try {
            SAXBuilder builder = new SAXBuilder( );
            SAXBuilderUtil.disableExternalEntities(builder);
            StringReader reader = new StringReader(xmlString);
            // setDocument runs only when build succeeds; any exception skips it and leaves
            // messageDocument as it was, which may be null.
            setDocument(builder.build(reader));
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Public, so calling it also discards any existing document and replaces it with a bare
     * alarmpoint root.
     */
    public void initalizeDocument() {
        Element root = new Element(ALARMPOINT_ELEMENT);
        messageDocument = new Document(root);
    }

    public void addMethod(APXMLEventMessageType type) {
        Element methodElement = new Element(METHOD_ELEMENT);
        methodElement.setAttribute(METHOD_TYPE, type.toString());

        Element rootElement = getDocument().getRootElement();
        // A second call with any type throws AlarmPointInvalidStateException before anything is
        // attached, so the document keeps its first method.
        if (rootElement.getChildren(METHOD_ELEMENT).size() > 0) {
            throw new AlarmPointInvalidStateException( logString(LogMessages.DUPLICATE_METHOD));
        }
        
        rootElement.addContent(methodElement);
    }

    public void addIncident(String incidentId) {
        Element incidentElement = new Element(INCIDENT_ELEMENT);
        incidentElement.setAttribute(INCIDENT_ID, incidentId);

        Element rootElement = getDocument().getRootElement();
        if ( rootElement.getChildren(INCIDENT_ELEMENT).size() > 0 ) {
            throw new AlarmPointInvalidStateException( logString(LogMessages.DUPLICATE_INCIDENT));
        }
        
        rootElement.addContent(incidentElement);
    }

    public void addEvent( String eventId, String domain) {
        Element eventElement = new Element(EVENT_ELEMENT);
        eventElement.setAttribute(EVENT_ID, eventId);
        eventElement.setAttribute(EVENT_DOMAIN, domain);

        Element rootElement = getDocument().getRootElement();
        // Precondition: addIncident must already have run, since the event goes straight under the
        // incident child. Event IDs are not checked for repeats, and getEventNode only ever finds
        // the first match.
        rootElement.getChild(INCIDENT_ELEMENT).addContent( eventElement );
    }

    public void addEventVariable(String eventId, Variable eventVar) {
        // The variable produces a JDOM 1 element, which must be copied into JDOM 2 before it can
        // join this document.
        Element eventElement = toJdom2(eventVar.createElement());
        Element event = getEventNode(eventId);
        event.addContent(eventElement);
    }

    public void setEventPriority( String eventId, String priority ) {
        Element event = getEventNode( eventId );
        event.setAttribute( EVENT_PRIORITY, priority );
    }

    public void addIncidentVariable(Variable incidentVar) {
        Element incidentElement = toJdom2(incidentVar.createElement());
        Element incident = getIncidentNode();
        incident.addContent(incidentElement);
    }

    /**
     * Scans events in document order and returns the first whose eventId equals the argument
     * ignoring case, so "EV1" finds "ev1"; null means no match.
     */
    private Element getEventNode(String eventId) {
        Element incident = getIncidentNode();
        List<Element> elements = incident.getChildren(EVENT_ELEMENT);
        for (Element element : elements) {
            String elementId = element.getAttributeValue(EVENT_ID);
            if (elementId.compareToIgnoreCase(eventId) == 0) {
                return element;
            }
        }
        return null;
    }

    /**
     * Incident-level lookups share this check, which throws AlarmPointInvalidStateException with
     * NO_INCIDENT instead of returning null.
     */
    private Element getIncidentNode() {
        Element rootElement = getDocument().getRootElement();
        Element incident = rootElement.getChild(INCIDENT_ELEMENT);

        if (incident == null) {
            throw new AlarmPointInvalidStateException( logString(LogMessages.NO_INCIDENT ) );
        }
        
        return incident;
    }

    /**
     * Variable and EventImpl work on JDOM 1 elements, this document on JDOM 2: elements cross over
     * as text (JDOM 1's DOM output needs reflective access Java 17 refuses) or through DOM.
     */
    private static Element toJdom2(org.jdom.Element element) {
        try {
            // detachRootElement frees the element from its temporary document; JDOM refuses to add
            // an element that still has a parent, so without this the callers' addContent would
            // fail.
            return new SAXBuilder().build(new StringReader(new org.jdom.output.XMLOutputter().outputString(element))).detachRootElement();
        } catch (JDOMException | IOException ex) {
            throw new AlarmPointInvalidStateException(ex);
        }
    }

    private static org.jdom.Element toJdom1(Element element) {
        try {
            return new org.jdom.input.DOMBuilder().build(new DOMOutputter().output(element));
        } catch (JDOMException ex) {
            throw new AlarmPointInvalidStateException(ex);
        }
    }

    public void updateMessage() {
        message = getXML();
    }

    /**
     * Rebuilds the document from message, for example after deserialization; parse failures only
     * print a stack trace.
     */
    public void updateDocument() {
        createDocument(message);
    }

    public List<String> getEventIds() {
        List<String> result = new LinkedList<String>();

        Element rootElement = getDocument().getRootElement();
        Element incident = rootElement.getChild(INCIDENT_ELEMENT);

        // Every event child is read, but those lacking an eventId attribute are left out of the
        // result.
        List events = incident.getChildren( EVENT_ELEMENT );
        Iterator iter = events.iterator();
        while ( iter.hasNext() ) {
            Element event = (Element)iter.next();
            String id = event.getAttributeValue(EVENT_ID);

            if ( id != null ) {
                result.add(id);
            }
        }

        return result;
    }

    public String getIncidentId() {
        Element rootElement = getDocument().getRootElement();
        Element incident = rootElement.getChild(INCIDENT_ELEMENT);

        return incident.getAttributeValue(INCIDENT_ID);
    }

    /**
     * Extract XM event objects from the XML document
     */
    public List<Event> extractEvents() {
        // Each event element is converted back to JDOM 1 for EventImpl.create, and each resulting
        // event gets the incidentId attribute of the incident element.
        List<Event> events = new ArrayList<Event>();

        Element rootElement = getDocument().getRootElement();
        Element  incidentElement = rootElement.getChild(INCIDENT_ELEMENT);

        List eventElements = incidentElement.getChildren( APXMLData.EVENT_ELEMENT );
        Iterator iter = eventElements.iterator();
        while ( iter.hasNext() ) {
            Element eventElement = (Element)iter.next();
            Event event =EventImpl.create(toJdom1(eventElement));
            event.setIncidentId( getIncidentId() );
            events.add(event);
        }
        return events;
    }

    public APXMLEventMessageType getMethodType() {
        Element rootElement = getDocument().getRootElement();
        Element method = rootElement.getChild(METHOD_ELEMENT);

        if ( method == null ) {
            throw new AlarmPointInvalidStateException(logString(LogMessages.NO_METHOD));
        }

        // Maps the attribute text written by addMethod back through the enum's valueOf, which
        // throws IllegalArgumentException for text that is not a constant name.
        return APXMLEventMessageType.valueOf(method.getAttributeValue(METHOD_TYPE));
    }
}
