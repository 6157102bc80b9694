/*
 * Persists script objects through their ScriptObjectProxy entities and reads them back by object
 * id or by object key. Saving serialises each object into its proxy, stores the proxy and records
 * the key-to-proxy-id mapping in a process-wide Ehcache cache. getScriptObject(String) consults
 * that cache first and falls back to a query for the newest proxy under the key. The cache is a
 * static field created on first use and shared by all instances, and the single-object save
 * funnels into the collection save path.
 */
package com.mitebex.apex.dao.hibernate;

import com.mitebex.apex.dao.LogMessages;
import com.mitebex.apex.dao.ScriptObjectDAO;
import com.mitebex.apex.database.HibernateCastUtil;
import com.mitebex.foundation.interpreter.invoqscript.ScriptObject;
import com.mitebex.foundation.interpreter.invoqscript.ScriptObjectImpl;
import com.mitebex.foundation.interpreter.invoqscript.exceptions.ScriptPersistanceException;
import com.mitebex.foundation.interpreter.invoqscript.persistance.ScriptObjectId;
import com.mitebex.foundation.interpreter.invoqscript.persistance.ScriptObjectProxy;
import com.mitebex.foundation.log.LogProxy;
import com.mitebex.foundation.utility.StringUtility;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import net.sf.ehcache.Cache;
import net.sf.ehcache.CacheManager;
import net.sf.ehcache.Element;

import org.hibernate.Query;

@SuppressWarnings({ "squid:S1104", "deprecation", "unchecked", "rawtypes" })
public class ScriptObjectDAOImpl extends ScriptDAO implements ScriptObjectDAO
{
	private LogProxy logProxy = new LogProxy(getClass());
	
	// Orders newest first, so the first row for a key has the highest OBJ_ID and
	// queryScriptObjects lists every stored version newest first.
	private static String HSQL_GET_OBJECT_BY_INT_ID	=	"FROM " + SCRIPT_OBJ_CLASS + " WHERE OBJ_KEY = :key ORDER BY OBJ_ID DESC";

	// Maps an object key to the Long id of its proxy, or to null when a lookup found nothing.
	private static Cache scriptObjectCache;
    
	@Override
	public void saveOrUpdateScriptObject(ScriptObject object) throws ScriptPersistanceException
	{
		if (object == null)
		{
			throw new ScriptPersistanceException(getLogProxy().format(LogMessages.INVALID_SCRIPTO_PERSIST));
		}
		ArrayList<ScriptObject> objs = new ArrayList<ScriptObject>();
		objs.add(object);
		saveOrUpdateScriptObject(objs);
	}

	@Override
	public void saveOrUpdateScriptObject(Collection<ScriptObject> objects) throws ScriptPersistanceException
	{
		doSaveScriptObjects(objects);
	}

	// The object must be a ScriptObjectImpl. The row deleted is the newest proxy stored under its
	// key and name, and a missing row is an error.
	@Override
	public void deleteScriptObject(ScriptObject object) throws ScriptPersistanceException
	{
		if (object == null)
		{
			throw new ScriptPersistanceException(getLogProxy().format(LogMessages.INVALID_SCRIPTO_DEL));
		}
		ScriptObjectImpl objectImpl = (ScriptObjectImpl)object;
		getLogProxy().debug(LogMessages.DEL_SCRIPTO, objectImpl.getObjectId().toString());
		ScriptObjectProxy proxy = queryScriptObject(objectImpl.getObjectId());
		if (proxy == null)
		{
			throw new ScriptPersistanceException(getLogProxy().format(LogMessages.NO_SCRIPTO, objectImpl.getObjectId().toString()));
		}
		delete(proxy);
	}

	// Deletes every stored proxy under the key; finding none is not an error.
	@Override
	public void deleteScriptObjects(String scritpObjectKey) throws ScriptPersistanceException
	{
		getLogProxy().debug(LogMessages.DEL_SCRIPTO_PRO, scritpObjectKey);
		List<ScriptObjectProxy> objs = queryScriptObjects(scritpObjectKey);
		if (objs != null && objs.size() > 0)
		{
			for(ScriptObjectProxy obj : objs)
			{
				getLogProxy().debug(LogMessages.DEL_SCRIPTO_PRO_DONE, scritpObjectKey, obj.getObjectId().toString());
				delete(obj);
			}
		}
		getLogProxy().debug(LogMessages.DEL_SCRIPTO_PRO_ADONE, scritpObjectKey);
	}
	
	// Throws when nothing is stored for the id, whereas getScriptObjectProxy returns null instead.
	@Override
	public ScriptObject getScriptObject(ScriptObjectId id) throws ScriptPersistanceException
	{
		ScriptObjectProxy proxy = queryScriptObject(id);
		if (proxy == null)
		{
			throw new ScriptPersistanceException(getLogProxy().format(LogMessages.INVALID_SCRIPTO, id.toString()));
		}
		return proxy.createScriptObject();
	}

	@Override
	public ScriptObjectProxy getScriptObjectProxy(ScriptObjectId id) throws ScriptPersistanceException
	{
		return queryScriptObject(id);
	}

	// Empty keys are rejected. A cached id is loaded directly by primary key. If that load fails,
	// or the key is uncached or cached as a miss, the newest proxy under the key is queried
	// instead. Either outcome is cached: the proxy id on success, null on a miss.
	@Override
	public ScriptObject getScriptObject(String scriptObjectKey)
	{
		ScriptObjectProxy scriptObjectProxy = null;
		if(StringUtility.isEmptyString(scriptObjectKey))
		{
			throw new ScriptPersistanceException(getLogProxy().format(LogMessages.INVALID_SCRIPTO_ID));
		}

		// A cached null value, recorded for an earlier miss, does not stop the query below; it
		// only skips the load by id.
		Element element = getScriptObjectCache().get(scriptObjectKey);
		if (element != null && element.getObjectValue() != null)
		{
			Long scriptObjectId = (Long) element.getObjectValue();
			getLogProxy().debug(LogMessages.REFRESH_SCTIP_CACHED_OBJ, element.getObjectKey().toString(), scriptObjectId );
			try
			{
				scriptObjectProxy = (ScriptObjectProxy)getSession().load(ScriptObjectProxy.class, scriptObjectId);
			}
			catch(Exception ex)
			{
				scriptObjectProxy = null;
			}
		}

		if (scriptObjectProxy == null)
		{
			getLogProxy().debug(LogMessages.GET_SCTIP_OBJ, scriptObjectKey);
			scriptObjectProxy = (ScriptObjectProxy)findFirstBy(HSQL_GET_OBJECT_BY_INT_ID,"key", scriptObjectKey);
            if (scriptObjectProxy == null)
            {
            	getLogProxy().warn(LogMessages.CAN_NOT_FIND_OBJ, new Object[] { scriptObjectKey });
            }
		}

		if (scriptObjectProxy != null)
		{
			// Overwrites the cache with the id actually found, replacing any stale or null entry.
			// For example, if key A is cached as 7 but fails to load and the query finds 9, A is
			// then cached as 9.
			Element valueElement = new Element(scriptObjectKey, scriptObjectProxy.getId());
			getLogProxy().debug(LogMessages.ADD_OBJ_2_CACHE, Long.valueOf(scriptObjectProxy.getId()) );
			getScriptObjectCache().put(valueElement);
			return scriptObjectProxy.createScriptObject();
		}
		else
		{
			Element nullElement = new Element(scriptObjectKey, null);
			getScriptObjectCache().put(nullElement);
			return null;
		}
	}
	
	// A null collection is rejected. Objects are saved in iteration order, and an exception from
	// one stops the rest.
	private void doSaveScriptObjects(Collection<ScriptObject> objects) throws ScriptPersistanceException
	{
		if (objects == null)
		{
			throw new ScriptPersistanceException(getLogProxy().format(LogMessages.INVALID_SCRIPTO_PERSIST));
		}
		getLogProxy().debug(LogMessages.SAVE_NUM_SCRIPTO, objects.size());
		for(ScriptObject object : objects)
		{
			saveOneScriptObject(object);
		}
	}

	private List<ScriptObjectProxy> queryScriptObjects(String processId)
	{
		Query query = getSession().createQuery(HSQL_GET_OBJECT_BY_INT_ID);
		query.setString("key", processId);
		return HibernateCastUtil.list(query);
	}

	// The object must be a ScriptObjectImpl. Its save() output replaces the proxy's XML only when
	// it is non-null; otherwise the proxy keeps its previous XML.
	private void saveOneScriptObject(ScriptObject object)
	{
		ScriptObjectImpl objImpl = (ScriptObjectImpl)object;
		String xmlString = objImpl.save();
		if (xmlString != null)
		{
			objImpl.getProxy().setObjectXmlString(xmlString);
		}
		getLogProxy().debug(LogMessages.SAVE_SCRIPTO, objImpl.getObjectId().toString());
        ScriptObjectProxy proxy = objImpl.getProxy();
        saveOrUpdate(proxy);
        // A proxy id of 0 is treated as not yet assigned, and a null key cannot be cached. Either
        // case skips the cache update that lets getScriptObject(String) load this proxy by id.
        if (object.getObjectKey() != null && proxy.getId() != 0)
        {
        	Element valueElement = new Element(object.getObjectKey(), proxy.getId());
			getLogProxy().debug(LogMessages.ADD_OBJ_2_CACHE, Long.valueOf(proxy.getId()) );
			getScriptObjectCache().put(valueElement);
			
        }
	}
	
	private LogProxy getLogProxy() {
		return logProxy;
	}


	private static final Object socLock = new Object();
	private static final String SCRIPT_OBJECT_CACHE_NAME = "scriptObjectCache";
	// Double-checked creation: the outer check avoids locking once the cache exists, and the inner
	// check stops two threads that both saw null from each adding the cache. CacheManager.create()
	// returns the shared singleton manager, so the cache is shared by name across the process.
	private static Cache getScriptObjectCache()
	{
	        if (scriptObjectCache == null)
	        {
	            synchronized (socLock)
	            {
	                if (scriptObjectCache == null)
	                {
	                	// NOTE: Use the singleton instance.
	  	                CacheManager singletonManager = CacheManager.create();
		                // create the cache called "scriptObjectCache".
		                singletonManager.addCache(SCRIPT_OBJECT_CACHE_NAME);
		                scriptObjectCache = singletonManager.getCache(SCRIPT_OBJECT_CACHE_NAME);
	                }
	            }
	        }
	        return scriptObjectCache;
	}
}
