package com.mitebex.apex.toolkit.scriptide.datamodel.workspace;

import com.mitebex.apex.toolkit.scriptide.datamodel.scripttree.RootNode;

import org.w3c.dom.Element;

/**
 * Workspace root tree node.
 *
 * 
 */
class WSRootNode
extends RootNode
implements WSRoot {

    private static final long serialVersionUID = 6362413326562080090L;

    /**
     * Constructs a new empty RootNode to hang on the tree.
     * @param name root node name
     */
    public WSRootNode(String name) {
        super(name);
    }

    /**
     * Constructs a new RootNode to hang on the tree and
     * restores its content from the specified XML element.
     *
     * @param element an XML element from which to restore the
     *        contents of the new tree node.
     */
    public WSRootNode(Element element) {
        super(element);
    }

    /**
     * Returns a name formatted for use in the tree. 
     * <p>Convenience method useful for display formatting.
     * 
     * @return a name string formatted for use in the tree
     */
    public String getTitleString() {
        return "";
    }
}
