/*
 * Compiles one XSLT stylesheet in the constructor and applies it to each XML document passed to
 * process, returning the whole output as a string. Every call reuses the one compiled Transformer.
 * Transformer instances are not thread-safe, so one processor should not serve concurrent calls.
 */
package com.mitebex.apex.services.utils;

import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.XMLConstants;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

public class XsltProcessor {
    private final Transformer transformer;

    public XsltProcessor(InputStream xsl) throws TransformerConfigurationException {

        TransformerFactory tfactory = TransformerFactory.newInstance();
        // Block external DTDs and entities where the factory supports it
        try {
            // An empty value allows no protocol for fetching external DTDs.
            tfactory.setAttribute(XMLConstants.ACCESS_EXTERNAL_DTD, "");
        } catch (IllegalArgumentException e) {
            // attribute not supported by this factory
        }

        // The stylesheet is compiled here, so a malformed stylesheet fails at construction with
        // TransformerConfigurationException.
        transformer = tfactory.newTransformer(new StreamSource(xsl));
    }

    public String process(Reader xml) throws TransformerException {
        StringWriter writer = new StringWriter();
        transformer.transform(new StreamSource(xml), new StreamResult(writer));
        return writer.toString();
    }

    public String process(String xml) throws TransformerException {
        // The string overload wraps the text in a reader and delegates, so both overloads share
        // the same transformer.
        StringReader reader = new StringReader(xml);
        return process(reader);
    }
}
