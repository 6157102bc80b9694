/*
 * Base for the script DAOs, holding the script object entity name and a lookup of one stored
 * script object by key and name.
 */
package com.mitebex.apex.dao.hibernate;

import com.mitebex.apex.database.HibernateCastUtil;
import com.mitebex.foundation.interpreter.invoqscript.persistance.ScriptObjectId;
import com.mitebex.foundation.interpreter.invoqscript.persistance.ScriptObjectProxy;

import org.hibernate.Query;

public class ScriptDAO extends GenericDAOImpl
{
	protected static final String SCRIPT_OBJ_CLASS = ScriptObjectProxy.class.getName();
	protected static String HSQL_GET_OBJECT_BY_NAME	=	"FROM " + SCRIPT_OBJ_CLASS + " WHERE OBJ_KEY = :objkey AND OBJ_NAME = :objname ORDER BY OBJ_ID DESC";
	
	/**
	 * When several rows share the key and name, ORDER BY OBJ_ID DESC with a single result returns
	 * the one with the highest id.
	 */
	protected ScriptObjectProxy queryScriptObject(ScriptObjectId id)
	{
		Query query = getSession().createQuery(HSQL_GET_OBJECT_BY_NAME).setString("objkey", id.getObjectKey()).setString("objname", id.getName())
				.setFetchSize(1).setMaxResults(1);
		return HibernateCastUtil.listFirst(query, null);
	}
}
