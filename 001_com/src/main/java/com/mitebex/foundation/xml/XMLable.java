package com.mitebex.foundation.xml;

/**
 * An object that can give itself as XML.
 */
public interface XMLable
{
    /**
     * @return the XML of this object as a string
     */
    String toXML();

    /**
     * @return the XML of this object as a JDOM document
     */
    Object toDocument();
}
