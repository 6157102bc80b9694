/*
 * Exposes the interpreter-context operations of ScriptContextService by forwarding each call
 * unchanged to a ScriptContextDAO. The DAO sits in one field that only setScriptContextDAO fills,
 * and every delegate reads it through getScriptContextDAO, so the setter must run before any other
 * method is called. No method adds checks, caching or conversion: results and exceptions come
 * straight from the DAO.
 */
package com.mitebex.apex.services.interpreter;

import com.mitebex.apex.AlarmPointObject;
import com.mitebex.apex.dao.ScriptContextDAO;
import com.mitebex.foundation.interpreter.invoqscript.processor.InterpreterContext;
import com.mitebex.foundation.interpreter.services.ScriptContextService;

import java.util.Collection;
import java.util.List;
import java.util.Set;

/**
 * The interpreter context service provider.
 * <p/>
 * Provides delegate methods that mirror the {@link ScriptContextService}
 * interface describing usages.
 */
public class ScriptContextServiceImpl extends AlarmPointObject implements ScriptContextService {

    /** The ScriptContextDAO. */
    private ScriptContextDAO scriptContextDAO;

    /**
     * {@inheritDoc}
     */
    @Override
    public void saveOrUpdateScriptContext(final InterpreterContext interpreterContext) {
        getScriptContextDAO().saveOrUpdateScriptContext(interpreterContext);
    }

    @Override
    public void saveNotPersistantedScriptContext(InterpreterContext interpreterContext) {
        getScriptContextDAO().saveNotPersistantedScriptContext(interpreterContext);

    }
    @Override
    public InterpreterContext removeScriptContext(String interpreterId) {
        return getScriptContextDAO().removeScriptContext(interpreterId);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public InterpreterContext getScriptContext(final String pointInScriptId) {
        return getScriptContextDAO().getScriptContext(pointInScriptId);
    }

    /**
     * batchCount reaches the DAO as given; this class does not check it or clamp it.
     */
    @Override
    public List<InterpreterContext> getRunableScriptContextList(String interpreterId, int batchCount) {
        return getScriptContextDAO().getRunableScriptContextList(interpreterId, batchCount);
    }
    /**
     * Returns only the ids of runnable contexts, not the contexts themselves, with
     * maxNumberReturned passed through untouched.
     */
    @Override
    public List<String>getRunableScriptContextIdList(final String interpreterId, final int maxNumberReturned){
        return getScriptContextDAO().getRunableScriptContextIdList(interpreterId, maxNumberReturned);
    }

    /**
     * All ids go to the DAO in a single call rather than one lookup per id.
     */
    @Override
    public List<InterpreterContext> getInterpreterContexts(List<String> interpreterIdList) {
        return getScriptContextDAO().getInterpreterContexts(interpreterIdList);
    }

    @Override
	public Collection<String> getAllPersistedInterpreterIDs() {
        return getScriptContextDAO().getAllPersistedInterpreterIDs();
    }

    /**
     * @return The DAO.
     */
    public ScriptContextDAO getScriptContextDAO() {
        return scriptContextDAO;
    }

    /**
     * Sets the dao.
     * @param dao The new dao.
     */
    public void setScriptContextDAO(final ScriptContextDAO dao) {
        this.scriptContextDAO = dao;
    }

	/**
	 * The whole id set is handed over in one DAO call.
	 */
	@Override
	public void wakeupInterpreters(Set<String> ids) {
		this.getScriptContextDAO().wakeupInterpreters(ids);	
	}

	@Override
	public void deleteInterpreter(String id) {
		this.getScriptContextDAO().deleteInterpreter(id);
	}
}
