package com.mitebex.apex.dao;

import com.mitebex.apex.model.scripts.ScriptPackage;

import java.util.List;

/**
 * DAO for {@link ScriptPackage} entities.
 */
public interface ScriptPackageDAO {
	
	/**
	 * Retrieve production {@link ScriptPackage} with the given ID.
	 *
	 * @param scriptPackageId the ID of the script package.
	 * @return the {@link ScriptPackage} with the given ID, null if it does not exist.
	 */
	public ScriptPackage getScriptPackage(long scriptPackageId);

	public List<ScriptPackage> getScriptPackages(long orgId);

	public void saveOrUpdate(ScriptPackage scriptPackage);
}
