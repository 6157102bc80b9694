/*
 * Holds a script document as a JDOM element tree and extracts its parts for the script loader. A
 * new instance starts as a skeleton root with empty identification, script and imports children;
 * setContent then replaces those element fields with the matching children of a parsed document.
 * The package-private getters read from the current element fields, so they are meant to be called
 * after a successful setContent. toString prints whichever root is current.
 */
package com.mitebex.foundation.interpreter.invoqscript.script;

import com.mitebex.foundation.FoundationObject;
import com.mitebex.foundation.interpreter.LogMessages;
import com.mitebex.foundation.interpreter.invoqscript.exceptions.FailedToParseScriptDocumentException;
import com.mitebex.foundation.interpreter.invoqscript.processor.ScriptUtility;
import com.mitebex.foundation.utility.SAXBuilderUtil;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.jdom2.Attribute;
import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.input.SAXBuilder;
import org.jdom2.output.Format;
import org.jdom2.output.XMLOutputter;

/**
 * An in-memory representation of a script document.
 *
 */
public class ScriptDocument extends FoundationObject {

    public static final String DOC_ROOT = "invoqscript";

    public static final String DOC_IDENT = "identification";

    public static final String DOC_DESC = "description";

    public static final String DOC_SCRIPT = "script";

    public static final String DOC_IMPORTS = "imports";

    public static final String DOC_IMPORT = "import";

    public static final String BYTE_ENCODE = "UTF-8";

    /**
     * The element fields start as the skeleton and point into the parsed tree after setContent.
     */
    private Element docRoot = new Element(DOC_ROOT);

    private Element docIdent = new Element(DOC_IDENT);

    private Element docScript = new Element(DOC_SCRIPT);

    private Element docImports = new Element(DOC_IMPORTS);

    /**
     *
     * Create a default script document.
     *
     */
    public ScriptDocument() {
        initialize();
    }

    private void initialize() {
        // setup minimum elements. Other elements will be verified when set.
        getDocRoot().addContent(getDocIdent());
        getDocRoot().addContent(getDocScript());
        getDocRoot().addContent(getDocImports());
    }

    /**
     *
     * Set the content of this script document to the given string.
     *
     * @param apxmlStr
     * @throws FailedToParseScriptDocumentException
     */
    public void setContent(String apxmlStr) throws FailedToParseScriptDocumentException {
        // The string is encoded to UTF-8 bytes and parsed from that byte stream. The root name is
        // compared ignoring case, but getChild looks children up by exact name. Identification is
        // required; script must exist with direct text; imports may be absent and then stays null.
        // Every failure inside, including the root check and the IOExceptions from the verify
        // methods, is caught and rethrown as the one invalid-document exception. Fields set before
        // a failing step keep their new values.
        try (ByteArrayInputStream input = new ByteArrayInputStream(apxmlStr.getBytes("UTF-8"))) {

            SAXBuilder saxBuilder = new SAXBuilder();

            // The builder goes through SAXBuilderUtil.disableExternalEntities before any input is
            // parsed.
            SAXBuilderUtil.disableExternalEntities(saxBuilder);

            Document doc = saxBuilder.build(input);

            setDocRoot(doc.getRootElement());
            if (!getDocRoot().getName().equalsIgnoreCase(DOC_ROOT)) {
                throw new FailedToParseScriptDocumentException(
                        logString(LogMessages.SCRIPT_INVALID_ROOT_ERROR, DOC_ROOT));
            }

            setDocIdent(getDocRoot().getChild(DOC_IDENT));
            verifyElement(getDocIdent(), logString(LogMessages.SCRIPT_MISSING_IDENTIFICATION_ERROR));
            setDocScript(getDocRoot().getChild(DOC_SCRIPT));
            setDocImports(getDocRoot().getChild(DOC_IMPORTS));
            verifyScript(getDocScript(), logString(LogMessages.SCRIPT_MISSING_SCRIPT_ERROR));
        } catch (Exception ex) {
            throw new FailedToParseScriptDocumentException(
                    logString(LogMessages.SCRIPT_INVALID_DOCUEMNT_ERROR));
        }
    }

    Hashtable<String, String> getIdentifier() {
        // Names are lowercased, so if two attribute names differ only in case, the later one in
        // attribute order overwrites the earlier.
        Hashtable<String, String> identifiers = new Hashtable<>();
        List<Attribute> attributes = getDocIdent().getAttributes();

        if (attributes != null) {
            for (Attribute attr: attributes) {
                identifiers.put(attr.getName().toLowerCase(), attr.getValue());
            }
        }

        return identifiers;
    }

    /**
     * Returns the trimmed text of identification/description, or "" when that child is absent.
     */
    String getDescription() {
        String description = "";

        if ((getDocIdent() != null)
                && (getDocIdent().getChild(DOC_DESC) != null)) {
            description = docIdent.getChildTextTrim(DOC_DESC);
        }

        return description;
    }

    /**
     * Only children named import (any case) count, and their text is kept untrimmed. With no
     * imports element the list is empty.
     */
    List<String> getImportedClasses() {
        List<String> iClasses = new ArrayList<>();
        List<Element> children = null;

        // Retrieves all the imports of the script.
        if (getDocImports() != null) {
            List<Element> l = getDocImports().getChildren();
            children = l;
        }

        // Parse and add each imports to the Java Classes list.
        if (children != null) {
            for (Element thisChild: children) {
                if (thisChild.getName().equalsIgnoreCase(DOC_IMPORT)) {
                    iClasses.add(thisChild.getText());
                }
            }
        }

        return iClasses;
    }

    ArrayList<String> getScript() {
        // getValue joins all descendant text, including text inside nested elements, before
        // ScriptUtility splits it into lines.
        String scriptData = getDocScript().getValue();
        ScriptUtility utility = new ScriptUtility();
        return utility.scriptStringToArray(scriptData);
    }

    private void verifyElement(Element element, String msg) throws IOException {
        if (element == null) {
            throw new IOException(logString(LogMessages.SCRIPT_XML_ERROR, msg));
        }
    }

    /**
     * getText covers only direct text, so <script><x/></script> fails, while a script of only
     * whitespace passes.
     */
    private void verifyScript(Element element, String msg) throws IOException {
        if (element == null) {
            throw new IOException(logString(LogMessages.SCRIPT_XML_ERROR, msg));
        }
        if (element.getText().length() == 0) {
            throw new IOException(logString(LogMessages.SCRIPT_XML_ERROR, msg));
        }
    }

    /**
     *
     * Return an outputter for compact or pretty-printed XML.
     *
     * @return the configured XML outputter.
     */
    protected XMLOutputter getXMLOutputter(boolean prettyFormat) {
        // Compact output by default; pretty output uses a two-space indent.
        Format format = Format.getCompactFormat();
        if (prettyFormat) {
            format = Format.getPrettyFormat();
            format.setIndent("  ");
        }
        return new XMLOutputter(format);
    }

    /**
     *
     * Return the contents of the script document as an XML formatted string.
     *
     * @return string containing the formatted XML.
     */
    @Override
    public String toString() {
        // Before setContent this prints the empty skeleton; afterwards it prints the parsed
        // document.
        return getXMLOutputter(true).outputString(docRoot);
    }

    private Element getDocIdent() {
        return docIdent;
    }

    private void setDocIdent(Element docIdent) {
        this.docIdent = docIdent;
    }

    private Element getDocImports() {
        return docImports;
    }

    private void setDocImports(Element docImports) {
        this.docImports = docImports;
    }

    private Element getDocRoot() {
        return docRoot;
    }

    private void setDocRoot(Element docRoot) {
        this.docRoot = docRoot;
    }

    private Element getDocScript() {
        return docScript;
    }

    private void setDocScript(Element docScript) {
        this.docScript = docScript;
    }
}
