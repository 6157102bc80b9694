/*
 * Serves ScriptObjectService by passing each call to a ScriptObjectDAO that is injected through
 * setScriptObjectDAO and read back through getScriptObjectDAO. Most methods forward their
 * arguments unchanged. deleteObject instead builds a throwaway ScriptObjectImpl that carries only
 * the exec id as its object key and the object name, and hands that object to the DAO's
 * deleteScriptObject.
 */
package com.mitebex.apex.services.interpreter;

import com.mitebex.apex.AlarmPointObject;
import com.mitebex.apex.dao.ScriptObjectDAO;
import com.mitebex.foundation.interpreter.invoqscript.ScriptObject;
import com.mitebex.foundation.interpreter.invoqscript.ScriptObjectImpl;
import com.mitebex.foundation.interpreter.invoqscript.persistance.ScriptObjectId;
import com.mitebex.foundation.interpreter.services.ScriptObjectService;

import java.util.Collection;

public class ScriptObjectServiceImpl extends AlarmPointObject implements ScriptObjectService {
    
    private ScriptObjectDAO scriptObjectDAO;

    @Override
    public void saveOrUpdateObject(ScriptObject scriptObject) {
        getScriptObjectDAO().saveOrUpdateScriptObject(scriptObject);
    }

    /**
     * The single-object and collection overloads map to the matching DAO overloads.
     */
    @Override
    public void saveOrUpdateObject(Collection<ScriptObject> scriptObjects) {
        getScriptObjectDAO().saveOrUpdateScriptObject(scriptObjects);
    }

    @Override
    public ScriptObject getObject(ScriptObjectId scriptObjectId) {
        return getScriptObjectDAO().getScriptObject(scriptObjectId);
    }

    @Override
    public ScriptObject getScriptObject(String execId) {
        return getScriptObjectDAO().getScriptObject(execId);
    }

    @Override
    public void deleteObject(String execId, String objectName) {
        // Only the key and the name are set; every other property keeps the value the
        // ScriptObjectImpl constructor gives it.
        ScriptObjectImpl so = new ScriptObjectImpl();
        so.setObjectKey(execId);
        so.setName(objectName);
        getScriptObjectDAO().deleteScriptObject(so);
    }

    /**
     * Deletes by exec id alone, with no object name.
     */
    @Override
    public void deleteObjects(String execId) {
        getScriptObjectDAO().deleteScriptObjects(execId);
    }

    /**
     * @return the scriptObjectDAO
     */
    public ScriptObjectDAO getScriptObjectDAO() {
        return scriptObjectDAO;
    }

    /**
     * @param scriptObjectDAO the scriptObjectDAO to set
     */
    public void setScriptObjectDAO(ScriptObjectDAO scriptObjectDAO) {
        this.scriptObjectDAO = scriptObjectDAO;
    }
}
