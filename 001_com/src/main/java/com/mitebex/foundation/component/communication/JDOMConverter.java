/*
 * An XStream converter for JDOM Documents. On write, it serializes the document to an XML string
 * and stores it as the text of a child node named jdom-object. On read, it parses that text back
 * into a Document.
 */
package com.mitebex.foundation.component.communication;

import com.mitebex.foundation.FoundationObject;
import com.mitebex.foundation.utility.SAXBuilderUtil;
import com.thoughtworks.xstream.converters.Converter;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

import java.io.IOException;
import java.io.StringReader;

import org.jdom2.Document;
import org.jdom2.JDOMException;
import org.jdom2.input.SAXBuilder;
import org.jdom2.output.XMLOutputter;

public class JDOMConverter extends FoundationObject implements Converter {

  private static final String JDOM_OBJECT = "jdom-object";
  
  @Override
  @SuppressWarnings("rawtypes")
  public boolean canConvert(Class clazz) {
    boolean result = false;
    // Uses an exact class match with equals, so subclasses of Document are not claimed by this
    // converter.
    if(clazz.equals(Document.class)) {
      result = true;
    }
    return result;
  }

  @Override
  public void marshal(Object object, HierarchicalStreamWriter writer,
      MarshallingContext context) {
    Document document = (Document)object;
    XMLOutputter outputter = new XMLOutputter();
    String xmlString = outputter.outputString(document);
    // The whole document becomes the text value of one child node; unmarshal rebuilds it from that
    // text alone.
    writer.startNode(JDOM_OBJECT);
    writer.setValue(xmlString);
    writer.endNode();
  }

  @Override
  public Object unmarshal(HierarchicalStreamReader reader, UnmarshallingContext context) {
    String nodeName = reader.getNodeName();
    Document document = null;
    try {
      // The name check ignores case; any other node name skips parsing and returns null.
      if(nodeName.compareToIgnoreCase(JDOM_OBJECT) == 0) {
        String xmlString = reader.getValue();
        // Because of this placeholder, a parse or read failure on the next lines returns an empty
        // Document rather than null.
        document = new Document();
        SAXBuilder builder = new SAXBuilder();
        SAXBuilderUtil.disableExternalEntities(builder);
        StringReader stringReader = new StringReader(xmlString);
        document = builder.build(stringReader);        
      }
    } catch (JDOMException | IOException e) {
      e.printStackTrace();
    }
    return document;
  }

}
