/*
 * Registry of named script objects for one script, kept in a HashMap keyed by lower-cased name so
 * lookups ignore case. Added objects are wrapped in ScriptObjectImpl with an id holding the
 * lower-cased name and either a random UUID key or the object's existing key. Variable reads,
 * writes and removals go to a named object, or to the object registered as "script" when no object
 * name is given. That default object must be registered first, or those paths dereference null.
 */
package com.mitebex.foundation.interpreter.invoqscript.processor;

import com.mitebex.foundation.FoundationObject;
import com.mitebex.foundation.interpreter.LogMessages;
import com.mitebex.foundation.interpreter.invoqscript.ScriptObject;
import com.mitebex.foundation.interpreter.invoqscript.ScriptObjectImpl;
import com.mitebex.foundation.interpreter.invoqscript.exceptions.InvalidScriptVariableException;
import com.mitebex.foundation.interpreter.invoqscript.persistance.ScriptObjectId;
import com.mitebex.foundation.utility.StringUtility;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class ObjectRepository extends FoundationObject {
    /**
     * Keys are lower-cased object names; every lookup lower-cases its name the same way.
     */
    private Map<String, ScriptObject> localScriptObject = new HashMap<String, ScriptObject>();

    /**
     * Moves an object to a new key and renames it to the lower-cased new name, returning false if
     * the old name is unknown. An object already stored under the new name is replaced.
     */
    boolean changeObjectName(final String oldName, final String newName) {

        ScriptObject obj = null;

        StringUtility.checkEmptyString(newName,
                new InvalidScriptVariableException(logString(LogMessages.SCRIPT_OBJECT_EMPTY_NAME_ERROR)));
        StringUtility.checkEmptyString(oldName,
                new InvalidScriptVariableException(logString(LogMessages.SCRIPT_OBJECT_EMPTY_NAME_ERROR)));

        obj = getLocalScriptObject().get(oldName.toLowerCase());
        if (obj != null) {
            getLocalScriptObject().remove(oldName.toLowerCase());
            obj.setName(newName.toLowerCase());
            getLocalScriptObject().put(newName.toLowerCase(), obj);
            return true;
        }

        return false;
    }

    /**
     * Add or override an object to the script.
     */
    ScriptObject addObject(final String name, final Object object) throws InvalidScriptVariableException {

        if (object == null) {
            new InvalidScriptVariableException(logString(LogMessages.SCRIPT_OBJECT_CAN_NOT_USE_ERROR));
        }
        StringUtility.checkEmptyString(name,
                new InvalidScriptVariableException(logString(LogMessages.SCRIPT_OBJECT_EMPTY_NAME_ERROR)));

        // Returns the object previously stored under the same key, or null, because Map.put's
        // result is passed through.
        return addObjectWithoutLock(name, object);

    }

    /**
     * Returns a found object by its name.
     */
    ScriptObject getObject(final String name) throws InvalidScriptVariableException {
        StringUtility.checkEmptyString(name,
                new InvalidScriptVariableException(logString(LogMessages.SCRIPT_OBJECT_EMPTY_NAME_ERROR)));
        // Returns null for an unknown name.
        return getObjectWithoutLock(name);
    }

    /**
     * Check to see if an object has been created and added to the script.
     */
    boolean isObject(final String name) {
        StringUtility.checkEmptyString(name,
                new InvalidScriptVariableException(logString(LogMessages.SCRIPT_OBJECT_EMPTY_NAME_ERROR)));
        return isObjectWithoutLock(name);
    }

    /**
     * Stores a variable on the default "script" object when no object name is given. Otherwise the
     * named object must exist or InvalidScriptVariableException is thrown.
     */
    void setScriptVariable(final String objectVarName, final ScriptVariable variable) {

        if (StringUtility.isEmptyString(objectVarName)) {
            ScriptObject obj = getObject("script");
            obj.saveVariable(variable);
            logDebug(LogMessages.SCRIPT_VAR_ADD_2_REPOSITORY, "script", variable.toPrintString());
        } else {

            if (!isObjectWithoutLock(objectVarName)) {
                throw new InvalidScriptVariableException(logString(LogMessages.SCRIPT_OBJECT_NOT_FOUND_ERROR, objectVarName));
            }
            ScriptObject obj = getObject(objectVarName);
            obj.saveVariable(variable);
            logDebug(LogMessages.SCRIPT_VAR_ADD_2_REPOSITORY, obj.getName(), variable.toPrintString());
        }
    }

    /**
     * Returns the variable from the default "script" object or from the named object, throwing
     * when a named object does not exist.
     */
    ScriptVariable getScriptVariable(final String objectVarName, final String varName) throws InvalidScriptVariableException {
        ScriptVariable variable = new ScriptVariable(varName);

        if (StringUtility.isEmptyString(objectVarName)) { // default object
            ScriptObject obj = getObjectWithoutLock("script");
            variable = (ScriptVariable) obj.getVariable(varName);

        } else {

            if (!isObjectWithoutLock(objectVarName)) {
                throw new InvalidScriptVariableException(logString(LogMessages.SCRIPT_OBJECT_NOT_FOUND_ERROR, objectVarName));
            }

            ScriptObject obj = getObjectWithoutLock(objectVarName);
            variable = (ScriptVariable) obj.getVariable(varName);
        }

        return variable;
    }

    /**
     * Unlike get and set, an unknown object name is ignored instead of throwing.
     */
    void removeScriptVariable(final String objectVarName, final String varName) throws InvalidScriptVariableException {
        if (StringUtility.isEmptyString(objectVarName)) { // default object
            ScriptObject obj = getObjectWithoutLock("script");
            obj.removeVariable(varName);
            logDebug(LogMessages.SCRIPT_VAR_REMOVE_FROM_REPOSITORY, obj.getName(), varName);
        } else if (isObjectWithoutLock(objectVarName)) {
            ScriptObject obj = getObjectWithoutLock(objectVarName);
            obj.removeVariable(varName);
            logDebug(LogMessages.SCRIPT_VAR_REMOVE_FROM_REPOSITORY, obj.getName(), varName);
        }
    }

    boolean isScriptVariable(final String objectVarName, final String varName) {
        boolean exists = false;

        if (StringUtility.isEmptyString(objectVarName)) {
            exists = getObjectWithoutLock("script").variableExists(varName);
        } else if (isObjectWithoutLock(objectVarName)) {
            // With no variable name, only the named object's existence is reported.
            if (StringUtility.isEmptyString(varName)) {
                exists = (getObjectWithoutLock(objectVarName) != null);
            } else {
                exists = getObjectWithoutLock(objectVarName).variableExists(varName);
            }
        }

        return exists;
    }

    /**
     * Builds the repository entry with a lower-cased name and a fresh UUID key. A ScriptObjectImpl
     * passed in is reused rather than wrapped, and keeps its own key when it has a non-empty one.
     */
    private ScriptObjectImpl createObject(final String name, final Object object) throws InvalidScriptVariableException {
        ScriptObjectImpl scriptObject = null;

        ScriptObjectId id = new ScriptObjectId();
        id.setName(name.toLowerCase());
        id.setObjectKey(UUID.randomUUID().toString());

        if (object instanceof ScriptObjectImpl) {
            scriptObject = (ScriptObjectImpl) object;
            if (!StringUtility.isEmptyString(scriptObject.getObjectKey())) {
                id.setObjectKey(scriptObject.getObjectKey());
            }
        } else {
            StringUtility.checkEmptyString(name,
                    new InvalidScriptVariableException(logString(LogMessages.SCRIPT_OBJECT_EMPTY_NAME_ERROR)));

            scriptObject = new ScriptObjectImpl();
            scriptObject.setObject(object);
        }

        scriptObject.setObjectId(id);
        return scriptObject;
    }

    public ScriptObject removeObject(final String name) {
        logDebug(LogMessages.SCRIPT_OBJECT_REMOVE_FROM_REPOSITORY, name);
        // The name is used as given, without lower-casing, so it only matches when already lower
        // case.
        return getLocalScriptObject().remove(name);
    }

    public boolean isScriptObject(final String objectVarName) {
        boolean exists = false;
        // A null or empty name reports false without touching the map.
        if (!StringUtility.isEmptyString(objectVarName)) {
            exists = (getObjectWithoutLock(objectVarName) != null);
        }
        return exists;
    }

    private ScriptObject addObjectWithoutLock(final String name, final Object object) {
        ScriptObjectImpl sobj = createObject(name, object);
        logDebug(LogMessages.SCRIPT_OBJECT_ADD_2_REPOSITORY, sobj.getObjectId().toString());
        return getLocalScriptObject().put(sobj.getName(), sobj);
    }

    /**
     * Lower-cases so lookups match keys stored by addObject and changeObjectName.
     */
    private ScriptObject getObjectWithoutLock(final String name) {
        final String realName = name.toLowerCase();
        return getLocalScriptObject().get(realName);
    }

    private boolean isObjectWithoutLock(final String name) {
        final String realName = name.toLowerCase();
        return getLocalScriptObject().get(realName) != null;
    }

    private Map<String, ScriptObject> getLocalScriptObject() {
        return localScriptObject;
    }

    /**
     * Concatenates each object's print string in HashMap iteration order, which is unspecified.
     */
    String toPrintString() {
        StringBuffer buffer = new StringBuffer();
        Collection<ScriptObject> objs = getLocalScriptObject().values();
        for (ScriptObject obj : objs) {
            buffer.append(obj.toPrintString());
        }
        return buffer.toString();
    }

    /**
     * @return all script objects by name
     */
    public Map<String, ScriptObject> getAllScriptObjects() {
        // Returns the backing map itself, so changes made through it alter the repository.
        return getLocalScriptObject();
    }

}
