package com.mitebex.foundation.interpreter.invoqscript.processor;

import com.mitebex.foundation.FoundationObject;
import com.mitebex.foundation.interpreter.LogMessages;
import com.mitebex.foundation.interpreter.invoqscript.ScriptInterpreter;
import com.mitebex.foundation.interpreter.invoqscript.ScriptObject;
import com.mitebex.foundation.interpreter.invoqscript.exceptions.InvalidScriptVariableException;
import com.mitebex.foundation.interpreter.invoqscript.exceptions.ScriptInterpreterException;
import com.mitebex.foundation.interpreter.invoqscript.persistance.ScriptPersistanceService;
import com.mitebex.foundation.interpreter.invoqscript.script.InvoqScript;
import com.mitebex.foundation.utility.StringUtility;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Interpreter whose state lives in a ScriptTask and its InterpreterContext; the persistence
 * service is a static shared by every instance, so it must be set before the constructor runs.
 */
public class PersistentScriptInterpreter extends FoundationObject implements ScriptInterpreter { 
	
	/** The script interpreter id. */
	private String scriptInterpreterId = "";
	
	/** The task. */
	private ScriptTask task;
	
	/** The persistance. Shared by all instances, set by the factory */
	private static ScriptPersistanceService persistance;
	
	/** The persistatent interpreter. */
	private boolean persistatentInterpreter;
		
	/** The restored. */
	private boolean restored = false;
		
	/**
	 * Instantiates a new persistent script interpreter.
	 * 
	 * @param identifier the identifier
	 * @param persistant the persistant flag
	 */
	public PersistentScriptInterpreter(String identifier, boolean persistant) {
		setScriptInterpreterId(identifier);
		setTask(new ScriptTask());
		InterpreterContext context = getTask().getInterpreterContext();
		context.setInterpreterId(getScriptInterpreterId());
		context.setPersistent(persistant);
		if (context.isPersistent()){
			// Reads the static service at construction time, so a context only gets the service
			// that was set before this interpreter was built.
			context.setPersistantService(getPersistance());
		}else{
			context.setPersistantService(null);
		}
	}
	
	/**
	 * Instantiates a new persistent script interpreter.
	 *
	 * @param scriptTask the script task
	 */
	public PersistentScriptInterpreter(ScriptTask scriptTask) {
		// The id is copied from the restored context before the task is set; if it is empty,
		// getScriptInterpreterId later falls back to the task.
		setScriptInterpreterId(scriptTask.getInterpreterContext().getInterpreterId());
		setTask(scriptTask);
	}
	
	/* (non-Javadoc)
	 * @see com.mitebex.foundation.interpreter.invoqscript.ScriptInterpreter#addScriptObject(com.mitebex.foundation.interpreter.invoqscript.ScriptObject)
	 */
	public synchronized void addScriptObject(ScriptObject object) throws ScriptInterpreterException {
		checkValidObject(object);	
		// An object without a key is keyed to this interpreter's id.
		if (StringUtility.isEmptyString(object.getObjectKey())){
			object.setObjectKey(getScriptInterpreterId());
		}
		// Every object added through this interpreter is marked persistent, whatever the caller
		// set.
		object.setPersistent(true);		
		getInterpreterContext().addObjectVariable(object);
	}


	/* (non-Javadoc)
	 * @see com.mitebex.foundation.interpreter.invoqscript.ScriptInterpreter#getScriptObject(java.lang.String)
	 */
	public synchronized ScriptObject getScriptObject(String objectName)  {
		// The exception is passed in rather than thrown here, so an empty name is rejected before
		// the context lookup.
		StringUtility.checkEmptyString(objectName, new InvalidScriptVariableException(logString(LogMessages.SCRIPT_OBJECT_EMPTY_NAME_ERROR)));
		return getInterpreterContext().getObjectVariable(objectName);
	}

	/* (non-Javadoc)
	 * @see com.mitebex.foundation.interpreter.invoqscript.ScriptInterpreter#changeObjectName(java.lang.String, java.lang.String)
	 */
	public synchronized boolean changeObjectName(String oldName, String newName) {
		return getInterpreterContext().changeObjectName(oldName, newName);
	}

	/* (non-Javadoc)
	 * @see com.mitebex.foundation.interpreter.invoqscript.ScriptInterpreter#scriptObjectExist(java.lang.String)
	 */
	public boolean scriptObjectExist(String objectName)  {
		// Unlike the other accessors this is not synchronized, so it can run while an add or
		// rename is in progress.
		StringUtility.checkEmptyString(objectName, new InvalidScriptVariableException(logString(LogMessages.SCRIPT_OBJECT_EMPTY_NAME_ERROR)));
		return getInterpreterContext().isObjectVariable(objectName);
	}

	
	/* (non-Javadoc)
	 * @see com.mitebex.foundation.interpreter.invoqscript.ScriptInterpreter#setScript(com.mitebex.foundation.interpreter.invoqscript.script.InvoqScript)
	 */
	public void setScript(InvoqScript script) throws ScriptInterpreterException {
		// The restored flag is handed on so the context can tell a fresh script from one being
		// rebuilt.
		getInterpreterContext().setInvoqScript(script, isRestored());
	}
	
	/* (non-Javadoc)
	 * @see com.mitebex.foundation.interpreter.invoqscript.ScriptInterpreter#addSubscript(com.mitebex.foundation.interpreter.invoqscript.script.InvoqScript)
	 */
	public InvoqScript addSubscript(InvoqScript script) throws ScriptInterpreterException {
		// The true flag marks a new subscript; addRestoredSubscript passes false for one being
		// rebuilt from storage.
		return getInterpreterContext().addInvoqSubscript(script, true);
	}

	/**
	 * Run only used from the restore.
	 *
	 * @param script the script
	 * @return the invoq script
	 * @throws ScriptInterpreterException the script interpreter exception
	 */
	public InvoqScript addRestoredSubscript(InvoqScript script) throws ScriptInterpreterException {
		return getInterpreterContext().addInvoqSubscript(script, false);
	}
	
	/* (non-Javadoc)
	 * @see com.mitebex.foundation.interpreter.invoqscript.ScriptInterpreter#interpret()
	 * 
	 * If we have no task create one, then run it.  
	 */
	public StateEvent interpret() {
		
		StateEvent event = new StateEvent();
		// A restored interpreter can reach here with no task, so a new one is built around the
		// existing context.
		if ( getTask() == null){			
			setTask(new ScriptTask());
			//need to set this since we were likely restored and need to know that.
			getInterpreterContext().setPersistent(isPersistatentInterpreter());
			// Persistence is set on the context before it is attached to the new task, copying
			// this interpreter's flag.
			getTask().setInterpreterContext(getInterpreterContext());
		}
		event.setInterpreterID(getScriptInterpreterId());
		event.setState(getTask().interpret(isRestored()));
				
		// The last exception is copied into the event and then cleared, so each error is reported
		// by only one interpret call.
		event.setErrorException(getTask().getLastException());
		getTask().clearLastException();
		return event;		
	}

	/**
	 * Check valid object.
	 * 
	 * @param object the object
	 * @throws ScriptInterpreterException the script interpreter exception
	 */
	private void checkValidObject(ScriptObject object) throws ScriptInterpreterException{
		if (object == null){
			throw new ScriptInterpreterException(logString(LogMessages.SCRIPT_OBJECT_INVALID_ERROR));
		}
		StringUtility.checkEmptyString(object.getName(), new InvalidScriptVariableException(logString(LogMessages.SCRIPT_OBJECT_EMPTY_NAME_ERROR)));		
	}

	/**
	 * Gets the task.
	 *
	 * @return the task
	 */
	private ScriptTask getTask() {
		return task;
	}
	
	/**
	 * Sets the task.
	 *
	 * @param task the new task
	 */
	public void setTask(ScriptTask task) {
		this.task = task;
	}

	/**
	 * Gets the interpreter context.
	 *
	 * @return the interpreter context
	 */
	private InterpreterContext getInterpreterContext(){
		// Throws NullPointerException while no task is set; callers that can run before a task
		// exists check getTask first.
		return getTask().getInterpreterContext();
	}
	
	/**
	 * Gets the script interpreter id.
	 *
	 * @return the script interpreter id
	 */

	public final String getScriptInterpreterId(){
		//if empty get it from the task, we are likely restored.
		if (StringUtility.isEmptyString(scriptInterpreterId) && getTask() != null){
			// The id is filled lazily once and then cached; an empty id with no task stays empty.
			scriptInterpreterId = getTask().getInterpreterId();
		}
		return scriptInterpreterId;
	}
	
	/**
	 * Sets the script interpreter id.
	 * 
	 * @param scriptInterpreterId the new script interpreter id
	 */
	private void setScriptInterpreterId(String scriptInterpreterId) {
		this.scriptInterpreterId = scriptInterpreterId;
	}

	/**
	 * Gets the persistance.
	 *
	 * @return the persistance
	 */
	public static ScriptPersistanceService getPersistance() {
		return persistance;
	}

	/**
	 * Sets the persistance.
	 *
	 * @param persistance the new persistance
	 */
	public static void setPersistance(ScriptPersistanceService persistance) {
		PersistentScriptInterpreter.persistance = persistance;
	}


	/**
	 * Checks if is persistatent interpreter.
	 *
	 * @return true, if is persistatent interpreter
	 */
	public boolean isPersistatentInterpreter() {
		return persistatentInterpreter;
	}

	/**
	 * Sets the persistatent interpreter.
	 *
	 * @param synchInterpreter the new persistatent interpreter
	 */
	public void setPersistatentInterpreter(boolean synchInterpreter) {
		this.persistatentInterpreter = synchInterpreter;
	}

	/**
	 * Log string.
	 *
	 * @param logRef the log ref
	 * @param params the params
	 * @return the string
	 */
	private String logString(LogMessages logRef, Object... params){
		return InterpreterContext.logString(logRef, params);
	}


	public void terminate(){
		// Only sets the state; nothing runs until the next interpret call.
		if (getTask() != null){
			getTask().setState(ScriptInterpreterState.TERMINATED);
		}
	}

	/**
	 * Checks if is restored.
	 *
	 * @return true, if is restored
	 */
	public boolean isRestored() {
		return restored;
	}

	/**
	 * Sets the restored.
	 *
	 * @param restored the new restored
	 */
	public void setRestored(boolean restored) {
		this.restored = restored;
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see com.mitebex.foundation.interpreter.invoqscript.ScriptInterpreter#isSessionPersistent()
	 */
	public boolean isSessionPersistent() {
		// Always true, even for an interpreter built with the persistent flag off.
		return true;
	}

	/**
	 *{@inheritDoc}
	 * 
	 * @see com.mitebex.foundation.interpreter.invoqscript.ScriptInterpreter#persist()
	 */
	public void persist() {
		if ( getTask() != null){
			getTask().persist();
		}
	}

	/**
	 *{@inheritDoc}
	 * 
	 * @see com.mitebex.foundation.interpreter.invoqscript.ScriptInterpreter#getScriptObjects()
	 */
	public Map<String, ScriptObject> getScriptObjects() {
		Map<String, ScriptObject> objects = null;
		if (getTask() == null){
			// Returns an empty map instead of null when there is no task.
			objects = new HashMap<String, ScriptObject>(0);
		} else {
			objects = getTask().getAllScriptObjects();
		}
		return objects;
	}
	
	/**
	 * set the generator id on the context so we can associate
	 * the interpreter with the same generator id
	 * 
	 * {@inheritDoc}
	 * 
	 * @see com.mitebex.foundation.interpreter.invoqscript.ScriptInterpreter#setGeneratorId(java.lang.String)
	 */
	public void setGeneratorId(String generatorId) {
		// Unlike the other task accessors this does not check for a null task.
		getTask().getInterpreterContext().setGeneratorId(generatorId);
	}
	
	/**
	 * Gets the object keys.
	 *
	 * @return the object keys
	 */
	public Set<String> getObjectKeys(){
		if (getTask() == null){
			return new HashSet<String>(0);
		} else {
			return getTask().getInterpreterContext().getCopiedObjectKeys();
		}
	}
}
