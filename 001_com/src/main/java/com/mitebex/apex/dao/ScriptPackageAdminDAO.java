/*
 * Declares administrative access to script packages, their versions and scripts. Metadata is
 * looked up by organization id and package name, and packages, versions and scripts are saved.
 * Updates take both the old package name and the updated package, and the versions of a package
 * can be listed. A single version is addressed by its long id for promotion to production and for
 * checkout.
 */
package com.mitebex.apex.dao;

import com.mitebex.apex.model.scripts.Script;
import com.mitebex.apex.model.scripts.ScriptPackage;
import com.mitebex.apex.model.scripts.ScriptPackageMetaData;
import com.mitebex.apex.model.scripts.ScriptPackageVersion;

import java.util.List;

public interface ScriptPackageAdminDAO {

	public ScriptPackageMetaData getScriptPackageMetaData(long orgId, String packageName);
	
	public void saveScriptPackage(ScriptPackage scriptPackage);
	
	public void updateScriptPackage(long orgID, String oldPackageName, ScriptPackage updatedScriptPackage);

	public void saveScriptPackageVersion(ScriptPackageVersion scriptPackageVersion);

	public void saveScript(Script script);

	public List<ScriptPackage> getScriptPackagesMetaData();

	public ScriptPackage getScriptPackageByVersion(ScriptPackageVersion scriptPackageVersion);

	public ScriptPackageVersion getScriptPackageVersion(long scriptPackageVersionId);

	public List<ScriptPackageVersion> getMetaDataForScriptPackageVersion(long scriptPackaeId);

	public void promoteVersionToProduction(long scriptPackageVersionId);

	public ScriptPackageVersion checkOutScriptPackageVersion(long scriptPackageVersionId);

}
