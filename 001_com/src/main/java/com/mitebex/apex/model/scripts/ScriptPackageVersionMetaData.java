/*
 * Read-only view of a script package version's id, revision, version text, status and notes; the
 * UNSET constants mark values not yet assigned.
 */
package com.mitebex.apex.model.scripts;

/**
 * Exposes the meta data for a ScriptPackageVersion
 */
public interface ScriptPackageVersionMetaData
{
	public static final long UNSET_ID = 0;
	public static final long UNSET_REVISION = 0;
	public static final String UNSET_VERSION = null;
	public static final String UNSET_NOTES = null;

	public long getId();

	public long getRevision();

	public String getVersion();

	public ScriptPackageVersionStatus getStatus();

	public String getNotes();

}
