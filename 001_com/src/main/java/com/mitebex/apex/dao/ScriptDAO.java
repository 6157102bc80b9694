package com.mitebex.apex.dao;

import com.mitebex.apex.model.scripts.Script;

public interface ScriptDAO {

	/**
	 * Retrieve all details of a Script from the database.
	 *
	 * @param scriptId the ID of the Script.
	 * @return the Script with the given ID, or null if doestnt exist.
	 */
	public Script getScript(long scriptId);

	public void saveOrUpdate(Script script);

}
