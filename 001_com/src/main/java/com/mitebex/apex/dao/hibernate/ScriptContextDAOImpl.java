/*
 * Stores and finds interpreter contexts through Hibernate, keyed by interpreter id and grouped by
 * generator id. Lookups by id go through queryScriptContext, which both the throwing getters and
 * the removal path reuse, and every save goes through doSaveScriptContext. The runnable queries
 * select a generator's contexts that are past their wakeup time or flagged to start now, and
 * wakeupInterpreters sets that flag so those contexts match regardless of their wakeup time. Stale
 * contexts are purged with native SQL against the underlying tables rather than through the mapped
 * entity.
 */
package com.mitebex.apex.dao.hibernate;

import com.mitebex.apex.dao.LogMessages;
import com.mitebex.apex.dao.ScriptContextDAO;
import com.mitebex.apex.dao.hibernate.types.TimestampUTCUserType;
import com.mitebex.apex.database.HibernateCastUtil;
import com.mitebex.foundation.interpreter.invoqscript.exceptions.ScriptPersistanceException;
import com.mitebex.foundation.interpreter.invoqscript.processor.InterpreterContext;
import com.mitebex.foundation.log.LogProxy;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Set;

import org.hibernate.Query;

@SuppressWarnings({ "squid:S2259", "squid:S3358", "squid:S3740", "unchecked", "rawtypes" })
public class ScriptContextDAOImpl extends ScriptDAO implements ScriptContextDAO
{
	private LogProxy logProxy = new LogProxy(getClass());
	
	// Entity name used in every HQL string below, taken from the mapped class itself.
	private static final String SCRIPT_CONTEXT_CLASS = InterpreterContext.class.getName();
	private static final String HSQL_GET_CONTEXT_BY_INT_ID	=	"FROM " + SCRIPT_CONTEXT_CLASS + " WHERE interpreterId = :id";
	// Due contexts are those with wakeupTime before the bound time or with startNow set, ordered
	// so the longest-overdue come first.
	private static final String HSQL_GET_RUNNABLE_CONTEXT	=	"FROM " + SCRIPT_CONTEXT_CLASS + " WHERE generatorId = :id AND (wakeupTime < :time OR startNow = 'Y') ORDER BY wakeupTime";
	private static final String HSQL_GET_CONTEXT_BY_INT_IDS =	"FROM " + SCRIPT_CONTEXT_CLASS + " WHERE interpreterId in (:interpreterIds)";
	private static final String HSQL_GET_ALL_CONTEXT	=	"FROM " + SCRIPT_CONTEXT_CLASS;
	// Same filter and order as HSQL_GET_RUNNABLE_CONTEXT, but it selects only the interpreterId
	// property.
	private static final String HSQL_GET_RUNNABLE_ID	=	" select interpreterId FROM " + SCRIPT_CONTEXT_CLASS + " WHERE generatorId = :id AND (wakeupTime < :time OR startNow = 'Y') ORDER BY wakeupTime";
	private static final String HSQL_GET_CONTEXTS =	"FROM " + SCRIPT_CONTEXT_CLASS + " WHERE interpreterId in (:interpreterIds)";
		
	@Override
	public void saveOrUpdateScriptContext(InterpreterContext context) throws ScriptPersistanceException
	{
		doSaveScriptContext(context);
	}

	// Declares no throws clause yet can still pass on ScriptPersistanceException from
	// doSaveScriptContext, which the compiler allows only because that exception is unchecked.
	@Override
	public void saveNotPersistantedScriptContext(InterpreterContext context) {
		doSaveScriptContext(context);
	}

	// Unlike queryScriptContext, a missing id is an error here rather than a null result.
	@Override
	public InterpreterContext getScriptContext(String interpreterId) throws ScriptPersistanceException
	{
		InterpreterContext context = queryScriptContext(interpreterId);
		if (context == null)
		{
			throw new ScriptPersistanceException(getLogProxy().format(LogMessages.INVALID_SCRIPT_CONT, interpreterId));
		}
		return context;
	}

	// Deletes the context and returns the instance that was deleted; it throws when no context has
	// the id, whereas deleteInterpreter ignores that case.
	@Override
	public InterpreterContext removeScriptContext(String interpreterId) throws ScriptPersistanceException
	{
		InterpreterContext context = doRemoveScriptContext(interpreterId);
		if (context == null)
		{
			throw new ScriptPersistanceException(getLogProxy().format(LogMessages.INVALID_SCRIPT_CONT, interpreterId));
		}
		return context;
	}

	// Returns up to maxNumberContext due contexts of one generator, earliest wakeupTime first, and
	// zero or a negative limit means no limit. For example, with 12 due contexts and a limit of 5,
	// the 5 with the oldest wakeupTime come back.
	@Override
	public List<InterpreterContext> getRunableScriptContextList(String generatorId, int maxNumberContext) throws ScriptPersistanceException
	{
		List<InterpreterContext> resultOut = new ArrayList<InterpreterContext>();
		Query query = getSession().createQuery(HSQL_GET_RUNNABLE_CONTEXT);
		query.setString("id", generatorId);
		query.setParameter("time", new Date(), TimestampUTCUserType.INSTANCE);
		if (maxNumberContext > 0)
		{
			query.setMaxResults(maxNumberContext);
		}
		List<InterpreterContext> result = HibernateCastUtil.list(query);
		if (result != null && result.size() > 0)
		{
			// Each returned context is reset on the loaded object, with startNow cleared and
			// wakeupTime set to now, before it is handed back.
			for(InterpreterContext context : result)
			{
				context.setStartNow(false);
				context.setWakeupTime(new Date());
				resultOut.add(context);
			}
		}
		return resultOut;
	}
	
	// Loads the contexts for the given ids in whatever order the database returns them, and resets
	// startNow and wakeupTime the same way as getRunableScriptContextList.
	@Override
	public List<InterpreterContext> getInterpreterContexts(List<String> interpreterIds) throws ScriptPersistanceException
	{
		List<InterpreterContext> resultOut = new ArrayList<InterpreterContext>();
		Query query = getSession().createQuery(HSQL_GET_CONTEXTS);
		query.setParameterList("interpreterIds", interpreterIds);
		List<InterpreterContext> result = HibernateCastUtil.list(query);
		if (result != null && result.size() > 0)
		{
			for(InterpreterContext context : result)
			{
				context.setStartNow(false);
				context.setWakeupTime(new Date());
				resultOut.add(context);
			}
		}
		return resultOut;
	}
	
	// Id-only variant with the same filter, order and limit rule; a null query result becomes an
	// immutable empty list.
	@Override
	public List<String> getRunableScriptContextIdList(String generatorId, int maxNumberReturned)
	{
		Query query = getSession().createQuery(HSQL_GET_RUNNABLE_ID)
				.setString("id", generatorId)
				.setParameter("time", new Date(), TimestampUTCUserType.INSTANCE);
		if (maxNumberReturned > 0)
		{
			query.setMaxResults(maxNumberReturned);
		}
		List<String> result = HibernateCastUtil.list(query);
		return (result == null) ? Collections.<String>emptyList() : result;
	}
	
	@Override
	public void deleteInterpreter(String id)
	{
		doRemoveScriptContext(id);
	}

	// Loads every context entity and collects their ids, giving an empty list when none exist.
	@Override
	public Collection<String> getAllPersistedInterpreterIDs() throws ScriptPersistanceException
	{
		List<String> resultOut = new ArrayList<String>();
		Query query = getSession().createQuery(HSQL_GET_ALL_CONTEXT);
		List<InterpreterContext> result = HibernateCastUtil.list(query);
		if (result != null && result.size() > 0)
		{
			for(InterpreterContext context : result)
			{
				resultOut.add(context.getInterpreterId());
			}
		}
		return resultOut;
	}

	// Sets startNow on each stored context whose id is in the set and saves it. Ids with no stored
	// context are skipped without error.
	@Override
	public void wakeupInterpreters(Set<String> ids)
	{
		Query query = getSession().createQuery(HSQL_GET_CONTEXT_BY_INT_IDS);
		// The set is copied into a list before it is bound to the IN parameter.
		List<String> lids = new ArrayList<>();
		for(String id : ids)
		{
			lids.add(id);
		}
		query.setParameterList("interpreterIds", lids);

		List<InterpreterContext> result = HibernateCastUtil.list(query);
		if (result!=null && result.size()>0)
		{
			for(InterpreterContext context : result)
			{
				context.setStartNow(true);
				saveOrUpdate(context);
			}
		}
	}

	// Returns the deleted row count reported by executeUpdate, widened to long. The statuses bound
	// to :status decide which events count as open, so an event in any other status does not keep
	// its contexts.
	@Override
	public long purgeStaleScriptContexts(Timestamp purgeTimestamp, int batchSize)
	{
		// Native SQL: removes contexts older than the timestamp whose generator has no continuation and no open event
		String updateSql = "delete from scs where contxt_id in (select contxt_id from scs where wakeup_time < :purgeTimestamp and " +
				"gen_id not in (select incident_id from continuations) and gen_id not in (select incident_id from evs where status in (:status)))";
		return getSession().createSQLQuery(updateSql).setParameter("purgeTimestamp", purgeTimestamp)
				.setParameterList("status", Arrays.asList("CREATE", "ACTIVE", "SUSPENDED")).executeUpdate();
	}

	// Shared by removeScriptContext and deleteInterpreter. It returns the deleted context, or null
	// when nothing matched, so each caller decides whether that is an error.
	private InterpreterContext doRemoveScriptContext(String interpreterId)
	{
		InterpreterContext context = queryScriptContext(interpreterId);
		if (context != null)
		{
			getLogProxy().debug(LogMessages.INVALID_SCRIPT_DEL, interpreterId);
			delete(context);
		}
		return context;
	}

	// A null context is rejected with an exception. A non-null context must also have a script,
	// because its name is read for the debug log before the save.
	private void doSaveScriptContext(InterpreterContext context) throws ScriptPersistanceException
	{
		if (context == null)
		{
			throw new ScriptPersistanceException(getLogProxy().format(LogMessages.INVALID_SCRIPT_PESIST));
		}
		getLogProxy().debug(LogMessages.SAVE_SCRIPT, context.getInterpreterId(), (context.getInvoqScript().getName()));
		saveOrUpdate(context);
	}
	
	// Fetches at most one context for the id; callers treat a null result as no matching context.
	private InterpreterContext queryScriptContext(String interpreterId)
	{
		Query query = getSession().createQuery(HSQL_GET_CONTEXT_BY_INT_ID).setString("id", interpreterId).setFetchSize(1).setMaxResults(1);
		return HibernateCastUtil.listFirst(query, null);
	}
	
	private LogProxy getLogProxy() {
		return logProxy;
	}
}
