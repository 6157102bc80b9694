/*
 * Loads script packages by id or by owning organization and saves them through GenericDAOImpl.
 */
package com.mitebex.apex.dao.hibernate;

import com.mitebex.apex.dao.ScriptPackageDAO;
import com.mitebex.apex.model.scripts.ScriptPackage;
import com.mitebex.apex.model.scripts.invoqscript.ScriptPackageImpl;

import java.util.ArrayList;
import java.util.List;

public class ScriptPackageDAOImpl extends GenericDAOImpl implements ScriptPackageDAO
{
	private static final String QUERY_FIND_SCRIPT_PACKAGES = "from com.mitebex.apex.model.scripts.invoqscript.ScriptPackageImpl sp where sp.organization.id = :org ";
	
	
	@Override
	public ScriptPackage getScriptPackage(long id)
	{
		return (ScriptPackage)get(ScriptPackageImpl.class, Long.valueOf(id));
	}

	/**
	 * Never returns null: a null result from findByNamedParam becomes a new empty list, so callers
	 * can iterate directly.
	 */
	@Override
	public List<ScriptPackage> getScriptPackages(long orgId)
	{
		List<ScriptPackage> scriptPackages = this.findByNamedParam(QUERY_FIND_SCRIPT_PACKAGES, "org", orgId);

		if (scriptPackages == null) {
			scriptPackages = new ArrayList<>();
		}

		return scriptPackages;
	}

	/**
	 * A null package is ignored rather than passed to the inherited saveOrUpdate.
	 */
	@Override
	public void saveOrUpdate(ScriptPackage scriptPackage)
	{
		if (scriptPackage != null)
		{
			super.saveOrUpdate(scriptPackage);
		}
	}
}
