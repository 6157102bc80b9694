/*
 * Fronts two injected services. Script objects go to the object service, while interpreter
 * contexts, wakeups, id listing and interpreter deletion go to the context service. Each method is
 * a thin delegation, and some add a parameter check first. Both services must be set through their
 * setters before use, or the calls fail with NullPointerException.
 */
package com.mitebex.foundation.interpreter.invoqscript.persistance;

import com.mitebex.foundation.FoundationObject;
import com.mitebex.foundation.interpreter.LogMessages;
import com.mitebex.foundation.interpreter.invoqscript.ScriptObject;
import com.mitebex.foundation.interpreter.invoqscript.exceptions.ScriptPersistanceException;
import com.mitebex.foundation.interpreter.invoqscript.processor.InterpreterContext;
import com.mitebex.foundation.interpreter.services.ScriptContextService;
import com.mitebex.foundation.interpreter.services.ScriptObjectService;
import com.mitebex.foundation.utility.StringUtility;

import java.util.Collection;
import java.util.List;
import java.util.Set;

public class ScriptPersistanceService extends FoundationObject {

    public void saveOrUpdateObject(ScriptObject object) {
        // The object is validated before it is handed to the object service.
        this.ensureValidParameter(object);
        this.getObjectService().saveOrUpdateObject(object);
    }

    public void deleteScriptObjects(String processId) {
        // The id is forwarded without an empty check. ScriptObjectManualServiceImpl performs that
        // check before calling here.
        this.getObjectService().deleteObjects(processId);
    }

    public ScriptObject getScriptObject(String processId) {
        // Empty ids are checked against the SCRIPT_OBJECT_EMPTY_ID_ERROR message before the
        // lookup.
        StringUtility.checkEmptyString(processId,
                logString(LogMessages.SCRIPT_OBJECT_EMPTY_ID_ERROR));
        return this.getObjectService().getScriptObject(processId);
    }

    public void saveScriptContext(InterpreterContext context) {
        // A null context is ignored without error instead of being forwarded.
        if (context != null) {
            this.getContextService().saveOrUpdateScriptContext(context);
        }
    }

    public Collection<String> getAllPersistedInterpreterIDs() throws ScriptPersistanceException {
        return this.getContextService().getAllPersistedInterpreterIDs();

    }

    public InterpreterContext getScriptContext(String interpreterId) {
        return this.getContextService().getScriptContext(interpreterId);
    }

    public List<InterpreterContext> getRunableScriptContextList(String generatorId,
        int maxNumContexts){
        // The generator id and the cap on returned contexts are passed through unchanged, so any
        // limit to maxNumContexts is applied by the context service.
        return this.getContextService().getRunableScriptContextList(generatorId, maxNumContexts);
    }

    private ScriptObjectService objectService;

    public ScriptObjectService getObjectService() {
        return objectService;
    }

    public void setObjectService(ScriptObjectService objectService) {
        this.objectService = objectService;
    }

    private ScriptContextService contextService;

    public ScriptContextService getContextService() {
        return contextService;
    }

    public void setContextService(ScriptContextService contextService) {
        this.contextService = contextService;
    }

    public void wakeupInterpreters(Set<String> ids) {
        this.getContextService().wakeupInterpreters(ids);
    }

    public void deleteInterpreter(String interpreterId) {
        this.getContextService().deleteInterpreter(interpreterId);
    }

    public void deleteScriptObject(ScriptObject object) {
        // Deletes by the object key and name taken from the object, so a null object throws
        // NullPointerException here.
        this.getObjectService().deleteObject(object.getObjectKey(), object.getName());        
    }
}
