package com.mitebex.apex.model.process;

import com.mitebex.apex.model.event.Event;
import com.mitebex.apex.model.scripts.Script;
import com.mitebex.apex.model.scripts.ScriptPackageVersion;
import com.mitebex.foundation.interpreter.invoqscript.ScriptInterpreter;
import com.mitebex.foundation.interpreter.invoqscript.ScriptInterpreterFactory;
import com.mitebex.foundation.interpreter.invoqscript.ScriptObject;
import com.mitebex.foundation.interpreter.invoqscript.processor.StateEvent;
import com.mitebex.foundation.interpreter.invoqscript.script.InvoqScript;

import java.util.Collection;
import java.util.Set;

/**
 * A process runs one script interpreter for an event and tracks the keys of the script objects it
 * owns or shares.
 */
public interface AlarmPointProcess {

    long getId();

    void setId(long id);

    Event getEvent();

    void setEvent(Event event);
    
    long getEventId();

    /**
     * The interpreter id names the persistent interpreter, so the same id must be returned on each
     * setup to reach the same stored state.
     */
    String getInterpreterId();

    void setInterpreterId(String interpreterId);

    AlarmPointProcess getParent();

    void setParent(AlarmPointProcess parent);

    Set<AlarmPointProcess> getChildren();

    void setChildren(Set<AlarmPointProcess> children);

    Script getResponseScript();

    void setResponseScript(Script responseScript);
    
    Script getMainScript();
    void setMainScript(Script script);

    Set<String> getOwnedScriptObjectKeys();

    void setOwnedScriptObjectKeys(Set<String> scriptObjectKeys);

    void addOwnedScriptObjectKey(String scriptObjectKey);

    void addSharedScriptObjectKey(String scriptObjectKey);

    Set<String> getSharedScriptObjectKeys();

    void setSharedScriptObjectKeys(Set<String> scriptObjectKeys);

    ProcessType getType();

    void setType(ProcessType processType);

    ProcessStatus getStatus();

    void setStatus(ProcessStatus processStatus);
    
    /**
     * Sets up the script interpreter for this process using the specified persistent storage
     * 
     * @param scriptInterpreterFactory
     * @return - the newly created script interpreter
     */
    ScriptInterpreter setup(ScriptInterpreterFactory scriptInterpreterFactory);
    
    
    /**
     * The String argument is not used by the implementation shown; setup only relies on the
     * factory and the interpreter id.
     */
    ScriptInterpreter setup(String invoqScript, ScriptInterpreterFactory scriptInterpreterFactory);
    
    /**
     * Sets up the script interpreter for this process using the specified persistent storage and script object collection as input objects.
     * 
     * @param scriptInterpreterFactory
     * @param objects
     * @return - the newly created script interpreter
     */    
    ScriptInterpreter setup(ScriptInterpreterFactory scriptInterpreterFactory, Collection<ScriptObject> objects);

    /**
     * Configures the interpreter passed in instead of creating a new one, and returns that same
     * instance.
     */
    ScriptInterpreter setup(ScriptInterpreterFactory scriptInterpreterFactory, ScriptInterpreter scriptObject);
    
    /**
     * interprets this script starting at where the process left off
     * @param scriptInterpreter
     * @return
     */
   StateEvent start(ScriptInterpreter scriptInterpreter);
   
   /**
    * A script set here takes precedence over the main script and package scripts when the
    * interpreter is set up.
    */
   void setInvoqScript(InvoqScript invoqScript);
   
   ScriptPackageVersion getScriptPackageVersion();
   void setScriptPackageVersion(ScriptPackageVersion scriptPackageVersion);
   
   /** TODO - Move between service layers
    * the ObjectManualService should be removed from the ScriptInterpreter 
    * and then this becomes process-specific instead of interpreter-specific 
    * and thus should be moved to the process service layer
    * 
    * @param scriptInterpreterFactory
    * @param objects
    */
   void saveScriptObjects(ScriptInterpreterFactory scriptInterpreterFactory, Collection<ScriptObject> objects);
}
