/*
 * Declares storage and lookup for interpreter contexts, which are addressed by string ids.
 * Contexts can be saved, fetched, removed or deleted. Interpreters can also be woken by id, and
 * the contexts a node may run can be listed, with a quantity bound.
 */
package com.mitebex.foundation.interpreter.services;

import com.mitebex.foundation.interpreter.invoqscript.processor.InterpreterContext;

import java.util.Collection;
import java.util.List;
import java.util.Set;

public interface ScriptContextService {
    void saveOrUpdateScriptContext(InterpreterContext scriptContext);

    void saveNotPersistantedScriptContext(InterpreterContext scriptContext);

    InterpreterContext getScriptContext(String scriptContext);

    InterpreterContext removeScriptContext(String nodeId);

    /**
     * Both runnable lookups take a node id and a quantity; this one returns full contexts, the
     * next only their ids.
     */
    List<InterpreterContext> getRunableScriptContextList(String nodeId, int qty);

    List<String> getRunableScriptContextIdList(String nodeId, int qty);

    List<InterpreterContext> getInterpreterContexts(List<String> interpreterIds);

    Collection<String> getAllPersistedInterpreterIDs();

    void wakeupInterpreters(Set<String> interpreterIds);

    void deleteInterpreter(String interpreterId);
}
