package com.mitebex.apex.dao;

import com.mitebex.foundation.interpreter.invoqscript.exceptions.ScriptPersistanceException;
import com.mitebex.foundation.interpreter.invoqscript.processor.InterpreterContext;

import java.sql.Timestamp;
import java.util.Collection;
import java.util.List;
import java.util.Set;

public interface ScriptContextDAO {

	void saveOrUpdateScriptContext(InterpreterContext ctx) throws ScriptPersistanceException;

	void saveNotPersistantedScriptContext(InterpreterContext ctx);
	
	InterpreterContext removeScriptContext(String id) throws ScriptPersistanceException;
	
	InterpreterContext getScriptContext(String id) throws ScriptPersistanceException;
	
	List<InterpreterContext> getRunableScriptContextList(String nodeName, int maxScripts) throws ScriptPersistanceException;
	
	/**
	 * Returns a list of (runnable) script contexts from a given list of script
	 * context id's. (Runnable: wakeupTime-value is in the past and no node is
	 * registered to run this script.)
	 * 
	 * @param scriptInstIDs
	 *            a list of script context ids.
	 * @return a list of script contexts.
	 * @throws ScriptPersistanceException
	 *             if a technical error occurs.
	 */
	List<InterpreterContext> getInterpreterContexts(List<String> scriptInstIDs)throws ScriptPersistanceException;
	
	/**
	 * Returns a prioritized list of runnable script context identifiers (Runnable: wakeupTime-value is in the past 
	 * and no node is registered to run this script.) 
	 * If the number of scripts to be returned (<code>maxScripts</code>)  
	 * is greater than zero, the number of entries will be limited.
	 * 
	 * @param nodeId the id of the calling node
	 * @param maxScripts maximum number of identifiers returned. 
	 * @return a prioritized list of runnable script
	 * context identifiers.
	 */
	List<String> getRunableScriptContextIdList(String nodeId, int maxScripts);
	
	Collection<String> getAllPersistedInterpreterIDs() throws ScriptPersistanceException ;
	
	void wakeupInterpreters(Set<String> interpreterIDs);
	
	/**
	 * Lets the persistence layer delete a script context.
	 *
	 * @param id the interpreter id
	 */
	void deleteInterpreter(String id);

	/**
	 * This method takes both a cutoff time and a per-organization concurrency limit, and returns a
	 * long count.
	 */
	long purgeStaleScriptContexts(Timestamp cutoff, int orgConcurrencyLimit);
	
}
