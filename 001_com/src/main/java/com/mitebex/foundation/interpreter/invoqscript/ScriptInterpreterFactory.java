package com.mitebex.foundation.interpreter.invoqscript;

import com.mitebex.foundation.interpreter.invoqscript.script.InvoqScript;

import java.util.List;

public interface ScriptInterpreterFactory {

    public List<ScriptInterpreter> getRunnableInterpreters(String invoqSQLHost, int limit);

    public List<String> getRunableInterpreterIds(String invoqSQLHost, int limit);

    public List<ScriptInterpreter> getInterpreters(List<String> interpreterIdStrList);

    public ScriptInterpreter createPersistentInterpreter();

    public ScriptInterpreter createPersistentInterpreter(String generatorId);

    public ScriptInterpreter createTransientInterpreter();

    /**
     * Creates a new script.
     * 
     * @return the new script
     */

    public InvoqScript createScript();

    /**
     * Exposes a manual service for ScriptObjects.
     * 
     * @return instance of the objectService
     */
    public ScriptObjectManualService getObjectManualService();

    /**
     * Exposes a manual service for Interpreters.
     * 
     * @return the interpreterService
     */
    public ScriptInterpreterManualService getInterpreterManualService();

    /**
     * Registers a hydration controller with the factory.
     * 
     * @param controller
     */
    public void registerHydrationController(Object controller);

    public void unregisterHydrationController(Object controller);
}
