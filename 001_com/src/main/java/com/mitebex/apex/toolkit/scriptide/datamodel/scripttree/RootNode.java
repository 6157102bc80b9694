package com.mitebex.apex.toolkit.scriptide.datamodel.scripttree;

import com.mitebex.apex.toolkit.scriptide.util.Localization;

import org.w3c.dom.Element;

/**
 * Tree Root implementation.
 */
public class RootNode
        extends
        Node
        implements
        Root {

    private static final long  serialVersionUID = -4125652994223750120L;
    private static final String KEY_NAME        = "";

    /**
     * Constructor for creating a node in memory with some label
     * 
     * @param name
     *            Root Name
     */
    public RootNode(String name) {
        super(true);
        setName(name);
    }

    /**
     * Constructor for creating a node from an XML element
     * 
     * @param e
     *            XML element containing the root's information
     */
    public RootNode(Element e) {
        super(e, true);
    }

    /**
     * Sets the label for this root
     * 
     * @param name
     *            Name for this root
     */
    public void setName(String name) {
        setProperty(Localization.getXMLTag(KEY_NAME), name);
    }

    /**
     * Equality check.<br>
     * Returns {@code true} if both objects are equal, {@code false} otherwise.
     * 
     * @param obj
     *            Another {@code Root} object.
     * @return {@code true} if both objects are equal, {@code false} if they are
     *         not.
     */
    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof Root)) {
            return false;
        }
        Root root = (Root) obj;

        if (!this.getName().equals(root.getName())) {
            return false;
        }
        return true;
    }

    /**
     * @return The label for this root
     */
    public String getName() {
        return getProperty(Localization.getXMLTag(KEY_NAME));
    }
}
