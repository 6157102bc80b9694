package com.mitebex.apex.toolkit.scriptide.datamodel.scripttree;

/**
 * Defines what data and operations are supported by an org in the script tree.
 */            
public interface Organization
        extends
        ScriptTreeItem {

    /**
     * @return The label for this org.
     */
    public String getName();
}
