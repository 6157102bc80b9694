package com.mitebex.apex.toolkit.scriptide.datamodel.scripttree;

import com.mitebex.apex.model.scripts.ScriptPackageType;
import com.mitebex.apex.model.scripts.ScriptPackageVersionStatus;

/**
 * Defines what data and operations are supported by a version of a script package.
 */
public interface PackageVersion
        extends
        ScriptTreeItem {

    /**
     * @return The label for this version.
     */
    public String getName();

    /**
     * @return The revision of this version.
     */
    public Long getRevision();

    /**
     * @return The version string.
     */
    public String getVersion();

    /**
     * @return Whether this version has no label.
     */
    public boolean isUnlabelled();

    /**
     * @return The status of this version.
     */
    public ScriptPackageVersionStatus getStatus();

    /**
     * @return The notes for this version.
     */
    public String getNotes();

    /**
     * @return The package type of this version.
     */
    public ScriptPackageType getType();
}
