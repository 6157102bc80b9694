/*
 * Thin Script DAO over GenericDAOImpl that loads a ScriptImpl by numeric id and saves any Script
 * through the inherited saveOrUpdate.
 */
package com.mitebex.apex.dao.hibernate;

import com.mitebex.apex.model.scripts.Script;
import com.mitebex.apex.model.scripts.invoqscript.ScriptImpl;

public class ScriptDAOImpl extends GenericDAOImpl implements com.mitebex.apex.dao.ScriptDAO
{
	@Override
	public Script getScript(long scriptId)
	{
		return (Script)get(ScriptImpl.class, Long.valueOf(scriptId));
	}

	@Override
	public void saveOrUpdate(Script script)
	{
		super.saveOrUpdate(script);
	}
}
