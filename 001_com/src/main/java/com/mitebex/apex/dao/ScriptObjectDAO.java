/*
 * Declares persistence for interpreter script objects. Objects are saved or updated one at a time
 * or as a collection, fetched by ScriptObjectId or string id, and deleted one by one or per
 * interpreter id. A ScriptObjectProxy can also be fetched by id. Every method declares
 * ScriptPersistanceException as its checked failure.
 */
package com.mitebex.apex.dao;

import com.mitebex.foundation.interpreter.invoqscript.ScriptObject;
import com.mitebex.foundation.interpreter.invoqscript.exceptions.ScriptPersistanceException;
import com.mitebex.foundation.interpreter.invoqscript.persistance.ScriptObjectId;
import com.mitebex.foundation.interpreter.invoqscript.persistance.ScriptObjectProxy;

import java.util.Collection;

public interface ScriptObjectDAO {

	void saveOrUpdateScriptObject(ScriptObject scriptObject) throws ScriptPersistanceException;

	void saveOrUpdateScriptObject(Collection<ScriptObject> so) throws ScriptPersistanceException;
	
	ScriptObject getScriptObject(ScriptObjectId id) throws ScriptPersistanceException;
	
	ScriptObject getScriptObject(String id) throws ScriptPersistanceException;
	
	void deleteScriptObject(ScriptObject scriptObject) throws ScriptPersistanceException;

	void deleteScriptObjects(String interpreterId) throws ScriptPersistanceException;
	
	ScriptObjectProxy getScriptObjectProxy(ScriptObjectId id) throws ScriptPersistanceException;
	
}
