/*
 * Holds a process's persisted state (event, parent and children, scripts, owned and shared script
 * object keys, status) and builds a ScriptInterpreter for it. Each setup path gets or creates an
 * interpreter keyed by getInterpreterId(), loads the script through setupScript, then adds script
 * objects fetched by key from the factory's object manual service. start() marks the process
 * RUNNING and runs the interpreter. saveScriptObjects writes objects back through the same service
 * and records the keys of new ones as owned, so a later setup can reload them.
 */
package com.mitebex.apex.model.process;

import com.mitebex.apex.AlarmPointObject;
import com.mitebex.apex.model.event.Event;
import com.mitebex.apex.model.scripts.Script;
import com.mitebex.apex.model.scripts.ScriptPackageVersion;
import com.mitebex.foundation.interpreter.invoqscript.ScriptInterpreter;
import com.mitebex.foundation.interpreter.invoqscript.ScriptInterpreterFactory;
import com.mitebex.foundation.interpreter.invoqscript.ScriptObject;
import com.mitebex.foundation.interpreter.invoqscript.processor.StateEvent;
import com.mitebex.foundation.interpreter.invoqscript.script.InvoqScript;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public class AlarmPointProcessImpl extends AlarmPointObject implements AlarmPointProcess
{
    private long id;
    
    private ProcessType type;
    
    private ProcessStatus status;
    
    private Event event;
    
    private String interpreterId;

    private Set<AlarmPointProcess> children;
        
    private AlarmPointProcess parent;
    
    private Script responseScript;
    
    private Set<String> ownedScriptObjectKeys;
    
    private Set<String> sharedScriptObjectKeys;
    
    
    /**
     * Marked transient, so Java serialization skips it; when it is set, setupScript uses it
     * instead of the main script and the package version.
     */
    private transient InvoqScript invoqScript;
    
    private Script mainScript;
    

    private ScriptPackageVersion scriptPackageVersion;
    
    
    /**
     * Every new process begins in CREATED; start() is what moves it to RUNNING.
     */
    public AlarmPointProcessImpl(){
        setStatus(ProcessStatus.CREATED);
    }
    
    
    @Override
    public ScriptPackageVersion getScriptPackageVersion()
    {
        return scriptPackageVersion;
    }


    @Override
    public void setScriptPackageVersion(ScriptPackageVersion scriptPackageVersion)
    {
        this.scriptPackageVersion = scriptPackageVersion;
    }


    @Override
    public Script getResponseScript() {
        return responseScript;
    }

    @Override
    public void setResponseScript(Script responseScript) {
        this.responseScript = responseScript;
    }

    @Override
    public Set<AlarmPointProcess> getChildren() {
        return children;
    }

    @Override
    public void setChildren(Set<AlarmPointProcess> children) {
        this.children = children;
    }

    @Override
    public Event getEvent() {
        return event;
    }
    
    @Override
    public long getEventId() {
        // With no event attached the id reads as 0 rather than failing.
        if( getEvent() == null ) {
            return 0L;
        }
        return getEvent().getId();
    }

    
    @Override
    public void setEvent(Event event) {
        this.event = event;
    }

    @Override
    public void setInterpreterId(String interpreterId) {
        this.interpreterId = interpreterId;        
    }

    @Override
    public String getInterpreterId() {
        // The id is created lazily and kept, so repeated calls, and every persistent interpreter
        // created from it, share one random UUID until setInterpreterId replaces it.
        if (interpreterId == null) {
            interpreterId = UUID.randomUUID().toString();
        }
        return interpreterId;
    }

    @Override
    public AlarmPointProcess getParent() {
        return parent;
    }

    @Override
    public void setParent(AlarmPointProcess parent) {
        this.parent = parent;
    }

    @Override
    public long getId() {
        return id;
    }

    @Override
    public void setId(long id) {
        this.id = id;
    }

    @Override
    public ProcessStatus getStatus() {
        return status;
    }

    @Override
    public void setStatus(ProcessStatus processStatus) {
        this.status = processStatus;
    }

    
    /**
     * Creates a new persistent interpreter under getInterpreterId(), then fills it through
     * setupEnvrionment.
     */
    @Override
    public ScriptInterpreter setup(String informationId, ScriptInterpreterFactory scriptInterpreterFactory){
        // create the interpreter
        ScriptInterpreter interpreter = scriptInterpreterFactory.createPersistentInterpreter(getInterpreterId());
        
        // for every scriptObject add it to the interpreter
        setupEnvrionment(scriptInterpreterFactory, interpreter);
        
        // return the interpreter
        return interpreter;
    }
    

    /**
     * Fills an interpreter the caller already has, with the same script and object loading as the
     * path that creates one.
     */
    @Override
    public ScriptInterpreter setup(ScriptInterpreterFactory scriptInterpreterFactory, ScriptInterpreter interpreter) {
        // for every scriptObject add it to the interpreter
        setupEnvrionment(scriptInterpreterFactory, interpreter);
        
        // return the interpreter
        return interpreter;
    }

    /**
     * Objects passed in are added directly, and each one's key is removed from the pending set, so
     * only keys not supplied are fetched from the object manual service. For example, owned {a,
     * b}, shared {c} and one passed object with key a: a is added as passed, then b and c are
     * loaded by key. A key in both the owned and shared sets is fetched once, because the set
     * holds it once. Passed objects whose key is in neither set are still added.
     */
    @Override
    public ScriptInterpreter setup(ScriptInterpreterFactory scriptInterpreterFactory, Collection<ScriptObject> objects) {
        ScriptInterpreter interpreter = scriptInterpreterFactory.createPersistentInterpreter(getInterpreterId());
        setupScript(interpreter);

        Set<String> objKeys = new HashSet<String>(getOwnedScriptObjectKeys().size() + getSharedScriptObjectKeys().size());
        objKeys.addAll(getOwnedScriptObjectKeys());
        objKeys.addAll(getSharedScriptObjectKeys());
        
        for (ScriptObject object : objects) {
            interpreter.addScriptObject(object);
            objKeys.remove(object.getObjectKey());
        }
        
        for (String objKey : objKeys) {
            ScriptObject object = scriptInterpreterFactory.getObjectManualService().getScriptObject(objKey);
            // A key the service returns nothing for is logged and skipped, not treated as an
            // error.
            if (object != null) {
                interpreter.addScriptObject(object);
            } else {
                logWarn(LogMessages.NO_OWN_SCRIPT_OBJECT, objKey);
            }
        }
        return interpreter;
    }
    
    @Override
    public StateEvent start(ScriptInterpreter scriptInterpreter) {
        // Status is set before interpreting, so it reads RUNNING even if interpret() throws, and
        // nothing here changes it afterwards.
        setStatus( ProcessStatus.RUNNING);
        return scriptInterpreter.interpret();
        
    }

    @Override
    public ScriptInterpreter setup(ScriptInterpreterFactory scriptInterpreterFactory) {
        // Requires an event: if getEvent() returns null this line throws NullPointerException.
        return setup(getEvent().getIncidentId(),scriptInterpreterFactory);
    }

    @Override
    public ProcessType getType() {
        return type;
    }

    @Override
    public void setType(ProcessType type) {
        this.type = type;
    }
    
    @Override
    public void addOwnedScriptObjectKey(String scriptObjectKey){
        getOwnedScriptObjectKeys().add(scriptObjectKey);
    }

    @Override
    public Set<String> getOwnedScriptObjectKeys() {
        // Created lazily, so this getter never returns null, even after
        // setOwnedScriptObjectKeys(null).
        if (ownedScriptObjectKeys == null) {
            ownedScriptObjectKeys= new HashSet<>();
        }
        return ownedScriptObjectKeys;
    }

    @Override
    public void setOwnedScriptObjectKeys(Set<String> scriptObjectKeys) {
        // Stores the given set itself, so later adds go into the caller's set.
        this.ownedScriptObjectKeys = scriptObjectKeys;
        
    }

    @Override
    public void addSharedScriptObjectKey(String scriptObjectKey) {
        getSharedScriptObjectKeys().add(scriptObjectKey);
    }

    @Override
    public Set<String> getSharedScriptObjectKeys() {
        if (sharedScriptObjectKeys== null) {
            sharedScriptObjectKeys = new HashSet<>();
        }
        return sharedScriptObjectKeys;
    }

    @Override
    public void setSharedScriptObjectKeys(Set<String> scriptObjectKeys) {
        this.sharedScriptObjectKeys = scriptObjectKeys;
        
    }

    @Override
    public void saveScriptObjects(ScriptInterpreterFactory scriptInterpreterFactory, Collection<ScriptObject> objects) {
        // A key already owned or shared is left as it is, so an object saved here that is shared
        // stays shared and is not also listed as owned. For example, with shared {c}, saving
        // objects with keys c and d adds only d to the owned keys. Every object is saved, whatever
        // the status of its key.
        for ( ScriptObject obj: objects) {
            // adding owned ScriptObject key
            if (!getOwnedScriptObjectKeys().contains(obj.getObjectKey()) && !getSharedScriptObjectKeys().contains(obj.getObjectKey())){
                getOwnedScriptObjectKeys().add(obj.getObjectKey());
            }
            scriptInterpreterFactory.getObjectManualService().saveScriptObject(obj);
        }
        
    }
    
    /**
     * Loads the objects for the keys the interpreter itself reports and remembers their names. It
     * then adds owned and shared objects only if no object of that name was already added, so the
     * interpreter's own copy takes precedence. A missing object gets a warning. Any exception
     * while fetching one key is logged as an error and the loop moves on to the next key.
     */
    private void setupEnvrionment(ScriptInterpreterFactory scriptInterpreterFactory, ScriptInterpreter interpreter){
        setupScript(interpreter);
        
        Set<String> ownedKeys = interpreter.getObjectKeys();
        Set<String> names = new HashSet<>();
        
        for( String scriptObjectKey : ownedKeys ){
            try {
                ScriptObject object = scriptInterpreterFactory.getObjectManualService().getScriptObject(scriptObjectKey);
                if( object != null ) {
                    interpreter.addScriptObject(object);
                    names.add(object.getName());
                } else {
                   
                    getLogger().warn(LogMessages.NO_OWN_SCRIPT_OBJECT, scriptObjectKey ); 
                }
            }catch( Exception ex ) {
                getLogger()
                .error(
                        getLogger().format(
                        LogMessages.NO_SHARE_SCRIPT_OBJECT, scriptObjectKey), ex);
            }
        }
        
        
        // add the owned and shared script objects whose names were not already added above
        Set<ScriptObject> scriptObjects = getScriptObjects(scriptInterpreterFactory);
        for( ScriptObject object : scriptObjects ){
            if(!names.contains(object.getName())){
                interpreter.addScriptObject(object);
            }
        }
         
    }


    /**
     * A set InvoqScript takes precedence and is used alone. Otherwise the main script runs, and
     * every other script of the package version is added as a restored subscript, which needs both
     * mainScript and scriptPackageVersion to be non-null.
     */
    private void setupScript(ScriptInterpreter interpreter) {
        
        if ( getInvoqScript() != null ) {
            interpreter.setScript(getInvoqScript());
        } else {
            interpreter.setScript(getMainScript().getInvoqScript());
            
            for ( Script script : getScriptPackageVersion().getScripts() ) {
                // The main script is matched by id so it is not added again as its own subscript.
                if (script.getId() != getMainScript().getId()) {
                    interpreter.addRestoredSubscript(script.getInvoqScript());
                }
            }
        }
    }


    /**
     * Collects owned then shared objects into one HashSet; a missing owned key and a missing
     * shared key are logged with different messages.
     */
    private Set<ScriptObject> getScriptObjects(ScriptInterpreterFactory scriptInterpreterFactory) {
        Set<ScriptObject> scriptObjects = new HashSet<>();
        for( String scriptObjectKey : getOwnedScriptObjectKeys() ){
            ScriptObject object = scriptInterpreterFactory.getObjectManualService().getScriptObject(scriptObjectKey);
            if( object != null ) {
                scriptObjects.add(object);
            } else{
                logWarn(LogMessages.NO_OWN_SCRIPT_OBJECT, scriptObjectKey ); 
            }
        }
        for( String scriptObjectKey : getSharedScriptObjectKeys() ){
            ScriptObject object = scriptInterpreterFactory.getObjectManualService().getScriptObject(scriptObjectKey);
            if( object != null ) {
                scriptObjects.add(object);
            } else{
                logWarn(LogMessages.NO_SHARE_SCRIPT_OBJECT, scriptObjectKey ); 
            }
        }
        return scriptObjects;
    }
    
    private InvoqScript getInvoqScript() {
        return invoqScript;
    }
    
    @Override
    public void setInvoqScript(InvoqScript invoqScript) {
        this.invoqScript = invoqScript;
    }


    @Override
    public Script getMainScript()
    {
        return mainScript;
    }


    @Override
    public void setMainScript(Script mainScript)
    {
       this.mainScript = mainScript; 
    }

}
