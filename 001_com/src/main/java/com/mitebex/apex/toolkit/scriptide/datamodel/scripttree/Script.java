package com.mitebex.apex.toolkit.scriptide.datamodel.scripttree;

import com.mitebex.apex.model.scripts.ScriptType;

/**
 * Defines what data and operations are supported by a script.
 */
public interface Script
        extends
        ScriptTreeItem {

    /**
     * @return The label for this script.
     */
    public String getName();

    /**
     * @return The notes/description for this script.
     */
    public String getNotes();

    /**
     * @return The content for this script.
     */
    public String getContent();

    /**
     * @return The type for this script.
     */
    public ScriptType getType();
}
