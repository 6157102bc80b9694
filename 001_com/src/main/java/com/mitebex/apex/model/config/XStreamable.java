package com.mitebex.apex.model.config;

import com.mitebex.foundation.FoundationObject;
import com.thoughtworks.xstream.XStream;

import java.io.Serializable;

/**
 * Implements an abstract base class with methods to convert it to and from XML via
 * the XStream library.  Concrete classes may supply a differently configured XStream
 * object by overriding the getXStream method.
 *
 */
public abstract class XStreamable extends FoundationObject implements Serializable {
    
    private static final long serialVersionUID = 1L;

    /**
     * Transient, so the instance is rebuilt lazily after Java deserialization.
     */
    protected transient XStream xStream;

    /**
     * Default constructor.
     */
    protected XStreamable() { }

    /**
     * Initialize the object from an XML string.
     * 
     * @param xml the XML string to initialize the object.
     */
    protected XStreamable(String xml) {
        this.setValueXML(xml);
    }

    /**
     * Set the value based on the XML representation of the property.
     * 
     * @param valueXML representation of the property
     */
    public void setValueXML(String valueXML) {
        // Fills this existing instance in place rather than creating a new object.
        getXStream().fromXML(valueXML, this);
    }

    /**
     * Return the value of the property in XML format.
     * 
     * @return property value in XML
     */
    public String getValueXML() {
        return getXStream().toXML(this);
    }

    /**
     * Get the XStream object used to marshall the property value to and from XML,
     * creating it on first use.
     * 
     * @return an XStream object
     */
    protected XStream getXStream() {
        // Security setup restricts deserialized types to the XStreamable hierarchy and classes
        // under the com.mitebex packages.
        if (this.xStream == null) {
            this.xStream = new XStream();
            XStream.setupDefaultSecurity(this.xStream);
            this.xStream.allowTypeHierarchy(XStreamable.class);
            this.xStream.allowTypesByWildcard(new String[] { "com.mitebex.**" });
        }

        return this.xStream;
    }

}
