package com.mitebex.apex.toolkit.scriptide.datamodel.scripttree;

import com.mitebex.apex.model.scripts.ScriptPackageType;

/**
 * Defines what data and operations are supported by a script package.
 */
public interface ScriptPackage
        extends
        ScriptTreeItem {

    /**
     * @return The package name.
     */
    public String getName();

    /**
     * @return The type for this package.
     */
    public ScriptPackageType getType();

    /**
     * @return The description for this package.
     */
    public String getDescription();
}
