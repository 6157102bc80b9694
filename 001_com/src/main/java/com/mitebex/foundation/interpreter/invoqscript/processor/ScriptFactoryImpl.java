package com.mitebex.foundation.interpreter.invoqscript.processor;

import com.mitebex.foundation.interpreter.invoqscript.ScriptInterpreter;
import com.mitebex.foundation.interpreter.invoqscript.ScriptInterpreterFactory;
import com.mitebex.foundation.interpreter.invoqscript.ScriptInterpreterManualService;
import com.mitebex.foundation.interpreter.invoqscript.ScriptObjectManualService;
import com.mitebex.foundation.interpreter.invoqscript.persistance.ScriptPersistanceService;
import com.mitebex.foundation.interpreter.invoqscript.script.InvoqScript;
import com.mitebex.foundation.interpreter.invoqscript.script.InvoqScriptImpl;
import com.mitebex.foundation.interpreter.services.ScriptVerifyService;
import com.mitebex.foundation.log.FormattedLogging;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Builds interpreters and keeps a static, lock-guarded registry of hydration controllers shared
 * across all factory instances.
 */
public class ScriptFactoryImpl implements ScriptInterpreterFactory {

	private static final FormattedLogging logger = FormattedLogging.getLogger(ScriptFactoryImpl.class);

	private ScriptPersistanceService persistanceService;
	private ScriptObjectManualService objectManualService;
	private ScriptInterpreterManualService interpreterManualService;

	/** The object hydra controllers. */
	private static List<Object> objectHydraControllers = new ArrayList<Object>();

	/** The hydra lock. */
	private static ReentrantLock hydraLock = new ReentrantLock();

	public ScriptInterpreter createPersistentInterpreter() {
		// Passes synch=false, which creates a persistent interpreter; the flag's meaning is
		// inverted from its name.
		return createInterpreter(UUID.randomUUID().toString(), false);
	}

	public ScriptInterpreter createPersistentInterpreter(String identifier) {
		return createInterpreter(identifier, false);
	}

	public ScriptInterpreter createTransientInterpreter() {
		// Passes synch=true, which wraps a non-persistent interpreter in a
		// TransientScriptInterpreter.
		return createInterpreter(UUID.randomUUID().toString(), true);
	}

	/**
	 * Allows a synch call to be made. For now it dropps into a transient
	 * interpreter for sybnch call
	 * 
	 * @param identifier
	 *            the identifier
	 * @return the script interpeter
	 */
	public ScriptInterpreter createSynchInterpreter(String identifier) {
		return createInterpreter(identifier, true);
	}

	/**
	 * Gets the runnable interpreters.
	 *
	 * @param generatorId
	 *            the generator id
	 * @return the runnable interpreters
	 */
	public List<ScriptInterpreter> getRunnableInterpreters(String generatorId, int maxNumContexts) {
		// A null result yields an empty list rather than an error.
		List<InterpreterContext> runableContexts = getPersistanceService().getContextService()
				.getRunableScriptContextList(generatorId, maxNumContexts);
		List<ScriptInterpreter> interpreters = new ArrayList<ScriptInterpreter>();
		if (runableContexts != null) {
			for (InterpreterContext context : runableContexts) {
				// Restored contexts get the service before restore, since restore runs on the
				// context itself.
				context.setPersistantService(getPersistanceService());
				PersistentScriptInterpreter interpreter = context.restore(context.getInterpreterId());
				interpreters.add(interpreter);
			}
		}
		return interpreters;
	}

	/**
	 * restores the interpreters with the given ids
	 * 
	 * @param interpreterIds
	 * @return list of ScriptInterpreters
	 */
	public List<ScriptInterpreter> getInterpreters(List<String> interpreterIds) {
		// Unlike getRunnableInterpreters, a null list from the service is not checked here.
		List<InterpreterContext> contexts = getPersistanceService().getContextService()
				.getInterpreterContexts(interpreterIds);
		List<ScriptInterpreter> interpreters = new ArrayList<ScriptInterpreter>();

		for (InterpreterContext context : contexts) {
			context.setPersistantService(getPersistanceService());
			PersistentScriptInterpreter interpreter = context.restore(context.getInterpreterId());
			interpreters.add(interpreter);
		}
		return interpreters;
	}

	/**
	 * Gets the runnable interpreter ids.
	 * 
	 * @param generatorId
	 *            the generator id
	 * @param maxNumberReturned
	 *            - the max
	 * @return the runnable interpreter ids
	 */
	public List<String> getRunableInterpreterIds(String generatorId, int maxNumberReturned) {
		return getPersistanceService().getContextService().getRunableScriptContextIdList(generatorId,
				maxNumberReturned);
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see com.mitebex.foundation.interpreter.invoqscript.
	 *      ScriptInterpreterFactory#createScript()
	 */
	public InvoqScript createScript() {
		return new InvoqScriptImpl();
	}

	public ScriptObjectManualService createScriptObjectService() {
		return objectManualService;
	}

	/**
	 * Create a persistent interpreter, or a transient one if synch is set
	 *
	 * @param identifier
	 *            the identifier
	 * @return the script interpeter
	 */
	private ScriptInterpreter createInterpreter(String identifier, boolean synch) {

		// Overwrites the static service that all PersistentScriptInterpreters read, so the last
		// factory to create an interpreter wins.
		PersistentScriptInterpreter.setPersistance(getPersistanceService());
		ScriptInterpreter interpreter = null;
		if (synch) {
			// The inner interpreter is built with persistence off but its own flag on; interpret
			// copies this flag onto a new context if a task is ever rebuilt.
			PersistentScriptInterpreter asynchInterpreter = new PersistentScriptInterpreter(identifier, false);
			asynchInterpreter.setPersistatentInterpreter(true);
			interpreter = new TransientScriptInterpreter(asynchInterpreter);
		} else {
			interpreter = new PersistentScriptInterpreter(identifier, true);
		}

		return interpreter;
	}

	private ScriptPersistanceService getPersistanceService() {
		// Created lazily only if none was injected.
		if (persistanceService == null) {
			persistanceService = new ScriptPersistanceService();
		}
		return persistanceService;
	}

	public void setPersistanceService(ScriptPersistanceService scriptPersistance) {
		persistanceService = scriptPersistance;
	}

	public ScriptObjectManualService getObjectManualService() {
		return objectManualService;
	}

	public void setObjectManualService(ScriptObjectManualService objectManualService) {
		this.objectManualService = objectManualService;
	}

	public ScriptInterpreterManualService getInterpreterManualService() {
		return interpreterManualService;
	}

	public void setInterpreterManualService(ScriptInterpreterManualService interpreterManualService) {
		this.interpreterManualService = interpreterManualService;
	}

	public static ScriptVerifyService getVerifyServiceInstance() {
		return new ScriptVerifyServiceImpl();
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see com.mitebex.foundation.interpreter.invoqscript.
	 *      ScriptInterpreterFactory#registerHydrationController(java.lang.Object)
	 */
	public void registerHydrationController(Object controller) {
		getHydraLock().lock();
		try {
			// Duplicates are ignored, so registering twice needs only one unregister.
			if (!getObjectHydraControllers().contains(controller)) {
				getObjectHydraControllers().add(controller);
			}
		} finally {
			getHydraLock().unlock();
		}
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see com.mitebex.foundation.interpreter.invoqscript.
	 *      ScriptInterpreterFactory#unregisterHydrationController(java.lang.Object)
	 */
	public void unregisterHydrationController(Object controller) {
		getHydraLock().lock();
		try {
			getObjectHydraControllers().remove(controller);
		} catch (Exception ex) {
			logger.error(ex.toString(), ex);
		} finally {
			getHydraLock().unlock();
		}
	}

	/**
	 * In this case we copy the list so we can have a limited amount time where
	 * we hold the lock.
	 * 
	 * @return the hydra controller
	 */
	@SuppressWarnings("javadoc")
	public static List<Object> getHydraControllers() {
		// The copy is made under the lock so callers iterate it without holding the lock or seeing
		// later changes.
		List<Object> result = new ArrayList<Object>();
		getHydraLock().lock();
		try {
			List<Object> controllers = getObjectHydraControllers();
			for (Object controller : controllers) {
				result.add(controller);
			}
		} finally {
			getHydraLock().unlock();
		}
		return result;
	}

	/**
	 * Gets the hydra controller list.
	 * 
	 * @return the hydra controller list
	 */
	private static List<Object> getObjectHydraControllers() {
		return objectHydraControllers;
	}

	/**
	 * Gets the hydra lock.
	 * 
	 * @return the hydra lock
	 */
	private static ReentrantLock getHydraLock() {
		return hydraLock;
	}

}
