package com.mitebex.apex.toolkit.scriptide.datamodel.connection;

import com.mitebex.apex.toolkit.scriptide.datamodel.scripttree.PackageVersion;

/**
 * A RevisionUpdate represents a ScriptPackageVersion's changing database revisions as it moves from
 * the <b>old</b> revision number to the <b>new</b> one. Either the old or the new revision may be
 * <code>null</code>; when the old revision is 0, this indicates that the ScriptPackageVersion
 * is now checked out, when the new revision is 0, this indicates that the ScriptPackageVersion is
 * no longer checked out.
 * 
 */
public class RevisionUpdate {
	private final PackageVersion packageVersion;
	private final Long oldRevision;
	private final Long newRevision;
	
	/**
	 * Constructs a RevisionUpdate with a particular ScriptPackageVersion and old/new revisions.
	 * 
	 * @param packageVersion The ScriptPackageVersion which is changing revisions.
	 * @param oldRevision The revision number right before the change.
	 * @param newRevision The revision number immediately after the change.
	 */
	public RevisionUpdate(PackageVersion packageVersion,
			Long oldRevision, Long newRevision) {
		this.packageVersion = packageVersion;
		this.oldRevision = oldRevision;
		this.newRevision = newRevision;
	}
	
	/**
	 * Returns the ScriptPackageVersion which is changing revisions.
	 * 
	 * @return The ScriptPackageVersion which is changing revisions.
	 */
	public PackageVersion getPackageVersion() {
		return packageVersion;
	}
	
	/**
	 * Returns the revision number before the change occurred.
	 * 
	 * @return The revision number before the change occurred.
	 */
	public Long getOldRevision() {
		return oldRevision;
	}
	
	/**
	 * Returns the revision number after the change occurred.
	 * 
	 * @return The revision number after the change occurred.
	 */
	public Long getNewRevision() {
		return newRevision;
	}
}
