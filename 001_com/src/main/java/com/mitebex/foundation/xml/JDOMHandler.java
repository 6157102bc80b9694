/*
 * Holds one JDOM document that subclasses read and change, built by parsing a file, by making an
 * empty document with a named root, or by copying a given element. Only the file-parsing path
 * records a file path; the no-argument writeDocument needs that path or a prior setFile call. The
 * document is pretty-printed to a file as UTF-8, and getLiveDocument reparses the recorded file,
 * replacing the held document. The root helpers read attributes and children of the current
 * document's root.
 */
package com.mitebex.foundation.xml;

import com.mitebex.foundation.FoundationObject;
import com.mitebex.foundation.LogMessages;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

public abstract class JDOMHandler extends FoundationObject implements XMLable
{
    protected Document __document = null;
    protected String file = null;

    protected JDOMHandler()
    {
        super();
    } //JDOMHandler

    public JDOMHandler(String file, boolean validate) throws IOException, JDOMException
    {
        super();
        buildDom(file, validate);
    } //JDOMHandler

    private Document buildDom(String filePath, boolean validate) throws IOException, JDOMException
    {
        // Passing true makes the parser validate the file against its DTD while building.
        SAXBuilder builder = new SAXBuilder(validate);
        File xmlFile = new File(filePath);
        FileInputStream fIn = new FileInputStream(xmlFile);
        setDocument(builder.build(fIn));
        fIn.close();
        // The path is recorded only after parsing succeeds, so a failed parse leaves any earlier
        // path unchanged.
        setFile(filePath);
        
        return __document;
    } //buildDom

    public JDOMHandler(String rootElement)
    {
        super();
        if (rootElement == null || rootElement.trim().length() == 0)
        {
            // A null or blank name, such as "  ", falls back to an empty document whose root is
            // <root/>.
            rootElement = "root";
        } //if

        setDocument(new Document(new Element(rootElement)));
    } //JDOMHandler

    public JDOMHandler(Element root) throws JDOMException
    {
        super();
        if (root != null)
        {
            // A JDOM element can belong to only one parent, so a detached clone is used; the
            // caller's element stays in its own tree and later edits to either copy don't affect
            // the other.
            setDocument(new Document((Element) root.clone()));
        } //if
        else
        {
            throw new JDOMException(logString(LogMessages.INVALID_JDOM));
        } //else
    } //JDOMHandler
    
    protected void writeDocument(String filename) throws IOException
    {
        Format format = Format.getPrettyFormat();
        format.setIndent("  ");
        // Lines end with the platform's separator, so output differs between systems.
        format.setLineSeparator(System.getProperty("line.separator"));
        format.setEncoding("UTF-8");
        XMLOutputter xmlOut = new XMLOutputter(format);
        // Write with the same encoding the XML declaration announces
        Writer writer = new OutputStreamWriter(new FileOutputStream(filename), "UTF-8");
        xmlOut.output(__document, writer);
        writer.close();
    } //writeDocument

    public void writeDocument() throws IOException
    {
        // A null or whitespace-only path is treated as not set and fails with an IOException.
        if (getFile() != null && getFile().trim().length() > 0)
        {
            writeDocument(getFile());
        } //if
        else
        {
            throw new IOException("File name not defined.");
        } //else
    } //writeDocument

    public void setFile(String file)
    {
        this.file = file;
    } //setFile

    public String getFile()
    {
        return file;
    } //getFile

    public synchronized Document getLiveDocument() throws IOException, JDOMException
    {
        // Reparses the recorded file without validation and replaces the held document, so unsaved
        // in-memory changes are lost.
        return buildDom(file, false);
    } //getLiveDocument

    public synchronized Document getDocument()
    {
        return __document;
    } //getDocument

    protected void setDocument(Document document)
    {
        this.__document = document;
    } //setDocument

    @Override
    public Document toDocument()
    {
        return getDocument();
    } //toDocument

    @Override
    public String toXML()
    {
        return __document.toString();
    } //toXML

    public Document getClonedDocument()
    {
        return (Document) __document.clone();
    } //getClonedDocument

    protected String getRootAttribute(String attribute)
    {
        return getDocument().getRootElement().getAttributeValue(attribute);
    } //getRootAttribute

    protected Element getRootChild(String child)
    {
        return getDocument().getRootElement().getChild(child);
    } //getRootChild

    protected List<Element> getRootChildren(String child)
    {
        // Returns only direct children of the root with this name; JDOM's list is live, so edits
        // to it change the document.
        List<Element> c = getDocument().getRootElement().getChildren(child);
        return c;
    } //getRootChildren

} //JDOMHandler
