package com.mitebex.apex.model.scripts;

/**
 * Exposes the meta data for a ScriptPackage
 */
public interface ScriptPackageMetaData
{
    /**
     * A package whose id is 0 has not been given an id yet.
     */
    public static final long UNSET_ID = 0;
    public static final String UNSET_DESCRIPTION = null;

    public long getId();

    public String getName();

    public ScriptPackageType getType();

    public String getDescription();


}
