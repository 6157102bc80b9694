/*
 * Declares how script objects are read by a structured or a string id, saved singly or as a
 * collection, and deleted either by owner and object name or for a whole owner.
 */
package com.mitebex.foundation.interpreter.services;

import com.mitebex.foundation.interpreter.invoqscript.ScriptObject;
import com.mitebex.foundation.interpreter.invoqscript.persistance.ScriptObjectId;

import java.util.Collection;

public interface ScriptObjectService {
    ScriptObject getObject(ScriptObjectId id);

    ScriptObject getScriptObject(String id);

    void saveOrUpdateObject(ScriptObject object);

    void saveOrUpdateObject(Collection<ScriptObject> objects);

    void deleteObject(String ownerId, String objectName);

    void deleteObjects(String ownerId);
}
