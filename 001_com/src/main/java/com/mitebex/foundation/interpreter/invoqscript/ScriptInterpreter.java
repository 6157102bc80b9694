/*
 * Declares an interpreter session that holds script objects, takes a main script plus subscripts,
 * runs them with interpret to produce a StateEvent, and can be terminated or persisted. Script
 * objects are added, looked up and renamed by name, and are also exposed as a map and as a set of
 * object keys. Whether the session itself is persisted comes from the inherited
 * isSessionPersistent.
 */
package com.mitebex.foundation.interpreter.invoqscript;

import com.mitebex.foundation.interpreter.invoqscript.exceptions.ScriptInterpreterException;
import com.mitebex.foundation.interpreter.invoqscript.processor.StateEvent;
import com.mitebex.foundation.interpreter.invoqscript.script.InvoqScript;

import java.util.Map;
import java.util.Set;

public interface ScriptInterpreter extends ScriptInterpreterSession {
    /**
     * @return the scriptInterpreterId
     */
    public String getScriptInterpreterId();

    public void addScriptObject(ScriptObject scriptObject) throws ScriptInterpreterException;

    public boolean scriptObjectExist(String name);

    public ScriptObject getScriptObject(String name);

    public void setScript(InvoqScript script) throws ScriptInterpreterException;

    public InvoqScript addSubscript(InvoqScript subscript) throws ScriptInterpreterException;

    public InvoqScript addRestoredSubscript(InvoqScript subscript) throws ScriptInterpreterException;

    public StateEvent interpret();

    public void terminate();

    // persistence
    public void persist();

    public Map<String, ScriptObject> getScriptObjects();

    public void setGeneratorId(String generatorId);

    /**
     * @return the objectKeys
     */
    public Set<String> getObjectKeys();

    /**
     * Given an object name and a new name, change it
     * 
     * @param oldObjectName
     * @param newObjectName
     */
    public boolean changeObjectName(String oldObjectName, String newObjectName);
}
