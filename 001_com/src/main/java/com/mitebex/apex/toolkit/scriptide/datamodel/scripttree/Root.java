package com.mitebex.apex.toolkit.scriptide.datamodel.scripttree;

/**
 * Defines what data and operations are supported by a script tree root.
 */
public interface Root
        extends
        ScriptTreeItem {

    /**
     * @return The label for this root.
     */
    public String getName();
}
