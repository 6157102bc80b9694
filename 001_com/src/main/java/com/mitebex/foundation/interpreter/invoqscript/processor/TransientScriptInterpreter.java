/*
 * Wraps a PersistentScriptInterpreter and forwards nearly every ScriptInterpreter call to it, so
 * scripts, script objects and interpretation state all live in the wrapped instance. Changes made
 * through the wrapper are therefore visible through the wrapped interpreter as well. The wrapper
 * differs in three places: isSessionPersistent always reports false, persist does nothing and is
 * not forwarded, and addScriptObject marks each object it adds as non-persistent.
 */
package com.mitebex.foundation.interpreter.invoqscript.processor;

import com.mitebex.foundation.FoundationObject;
import com.mitebex.foundation.interpreter.invoqscript.ScriptInterpreter;
import com.mitebex.foundation.interpreter.invoqscript.ScriptObject;
import com.mitebex.foundation.interpreter.invoqscript.exceptions.ScriptInterpreterException;
import com.mitebex.foundation.interpreter.invoqscript.script.InvoqScript;

import java.util.Map;
import java.util.Set;

public class TransientScriptInterpreter extends FoundationObject implements ScriptInterpreter {
    
    /**
     * Typed as the interface, but the only setter accepts a PersistentScriptInterpreter, so every
     * forwarded call reaches that class.
     */
    private ScriptInterpreter interpreter;
    
    public TransientScriptInterpreter(PersistentScriptInterpreter inte) {
        this.setInterpreter(inte);
    }
    
    @Override
    public String getScriptInterpreterId() {
        return this.getInterpreter().getScriptInterpreterId();
    }
    
    @Override
    public boolean scriptObjectExist(String objectName) {
        return this.getInterpreter().scriptObjectExist(objectName);
    }
    
    @Override
    public void addScriptObject(ScriptObject object) {
        this.getInterpreter().addScriptObject(object);
        // The flag is cleared on the passed object only after the delegate's add call returns, so
        // the delegate's add sees whatever flag the object arrived with.
        object.setPersistent(false);
    }
    
    @Override
    public ScriptObject getScriptObject(String objectName) {
        return this.getInterpreter().getScriptObject(objectName);
    }
    
    @Override
    public void setScript(InvoqScript script) throws ScriptInterpreterException {
        this.getInterpreter().setScript(script);
    }
    
    @Override
    public InvoqScript addSubscript(InvoqScript script) throws ScriptInterpreterException {
        return this.getInterpreter().addSubscript(script);
    }
    
    @Override
    public InvoqScript addRestoredSubscript(InvoqScript script) throws ScriptInterpreterException {
        return this.getInterpreter().addRestoredSubscript(script);
    }
    
    @Override
    public StateEvent interpret() {
        return this.getInterpreter().interpret();
    }
    
    private ScriptInterpreter getInterpreter() {
        return interpreter;
    }
    private void setInterpreter(PersistentScriptInterpreter interpreter) {
        this.interpreter = interpreter;
    }
    
    @Override
    public void terminate() {
        this.getInterpreter().terminate();
    }
    
    @Override
    public boolean isSessionPersistent() {
        // Always false, whatever the wrapped interpreter would report.
        return false;
    }
    
    /**
     * Deliberately not forwarded, so calling persist through this wrapper never triggers the
     * wrapped interpreter's persist.
     */
    @Override
    public void persist() {
        // This Object could never persist data
        return ;
    }
    
    @Override
    public Map<String, ScriptObject> getScriptObjects() {
        return this.getInterpreter().getScriptObjects();
    }
    
    @Override
    public void setGeneratorId(String generatorId) {
        this.getInterpreter().setGeneratorId(generatorId);
    }
    
    @Override
    public Set<String> getObjectKeys() {
        return this.getInterpreter().getObjectKeys();
    }
    
    @Override
    public boolean changeObjectName(String oldName, String newName) {
        return this.getInterpreter().changeObjectName(oldName, newName);
    }
    
}
