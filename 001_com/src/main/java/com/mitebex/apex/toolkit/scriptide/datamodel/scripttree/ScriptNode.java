package com.mitebex.apex.toolkit.scriptide.datamodel.scripttree;

import com.mitebex.apex.model.scripts.ScriptType;
import com.mitebex.apex.toolkit.scriptide.util.Localization;

import org.apache.log4j.Logger;
import org.w3c.dom.Element;

/**
 * Script Node implementation.
 */
public class ScriptNode
        extends
        Node
        implements
        Script {

    private static final Logger LOGGER           = Logger
            .getLogger(ScriptNode.class);
    private static final long   serialVersionUID = 5002869148016521819L;

    /**
     * Constructor for creating node in memory from the server (no content)
     * 
     * @param id
     *            Id of the script to construct
     * @param name
     *            Script name
     * @param type
     *            Script type
     * @param notes
     *            Script notes
     */
    public ScriptNode(Integer id, String name, ScriptType type, String notes) {
        this(id, name, type, notes, "");
    }

    /**
     * Complete constructor for creating node from the server
     * 
     * @param id
     *            Id of node
     * @param name
     *            Label of node
     * @param type
     *            Type of node
     * @param notes
     *            Notes of node
     * @param content
     *            Content of node
     */
    public ScriptNode(Integer id, String name, ScriptType type, String notes,
            String content) {
        super(false);
        setId(id);
        setName(name);
        setType(type);
        setNotes(notes);
        setContent(content);
    }

    /**
     * Constructor for creating node in memory from scripts created on the
     * UI
     * 
     * @param name
     *            Label of node
     * @param notes
     *            Notes for node
     * @param type
     *            Type of node
     */
    public ScriptNode(String name, String notes, ScriptType type) {
        super(false);
        setName(name);
        setNotes(notes);
        setType(type);
        setContent("");
    }

    /**
     * Constructor for creating node from the local file
     * 
     * @param e
     *            Node to construct from
     */
    public ScriptNode(Element e) {
        super(e, false);
        try {
            // The script type is stored in an ancestor element of the script
            setType(ScriptType.valueOf(e.getParentNode().getParentNode()
                    .getParentNode().getChildNodes().item(0).getChildNodes()
                    .item(0).getChildNodes().item(0).getNodeValue()));
        } catch (RuntimeException ex) {
            LOGGER.warn(ERROR_SCRIPTTYPE_NULL, ex);
        }
    }

    /**
     * @return name label
     */
    public String getName() {
        return getProperty(Localization.getXMLTag(KEY_NAME));
    }

    /**
     * @param name
     *            the name to set
     */
    public void setName(String name) {
        setProperty(Localization.getXMLTag(KEY_NAME), name);
    }

    /**
     * @return type
     */
    public ScriptType getType() {
        return ScriptType.valueOf(getProperty(Localization.getXMLTag(KEY_TYPE)));
    }

    /**
     * @param type
     *            the type to set
     */
    public void setType(ScriptType type) {
        setProperty(Localization.getXMLTag(KEY_TYPE), type.name());
    }

    /**
     * @return Content
     */
    public String getContent() {
        return getProperty(Localization.getXMLTag(KEY_CONTENT));
    }

    /**
     * @param content
     *            the content to set
     */
    public void setContent(String content) {
        setProperty(Localization.getXMLTag(KEY_CONTENT), content);
    }

    /**
     * @return notes
     */
    public String getNotes() {
        return getProperty(Localization.getXMLTag(KEY_NOTES));
    }

    /**
     * @param notes
     *            the notes to set
     */
    public void setNotes(String notes) {
        if (notes == null) {
            notes = "";
        }
        setProperty(Localization.getXMLTag(KEY_NOTES), notes);
    }

    /**
     * Equality check.<br>
     * Returns {@code true} if both objects are equal, {@code false} otherwise.
     * 
     * @param obj
     *            Another {@code Script} object.
     * @return {@code true} if both objects are equal, {@code false} if they are
     *         not.
     */
    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof Script)) {
            return false;
        }
        Script script = (Script) obj;

        if (!this.getName().equals(script.getName())) {
            return false;
        }
        if (!this.getNotes().equals(script.getNotes())) {
            return false;
        }
        if (!this.getContent().equals(script.getContent())) {
            return false;
        }
        if (!this.getType().equals(script.getType())) {
            return false;
        }
        return true;
    }

    private static final String KEY_NAME            = "";
    private static final String KEY_NOTES           = "";
    private static final String KEY_TYPE            = "";
    private static final String KEY_CONTENT         = "";
    private static final String ERROR_SCRIPTTYPE_NULL     = "";

}
