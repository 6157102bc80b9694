/*
 * Declares direct storage calls for script objects: fetch, save or delete one, or delete all
 * objects tied to an interpreter ID.
 */
package com.mitebex.foundation.interpreter.invoqscript;

public interface ScriptObjectManualService {

    public void deleteScriptObjects(String interpreterId);

    public ScriptObject getScriptObject(String objectId);

    public void saveScriptObject(ScriptObject scriptObject);

    public void deleteScriptObject(ScriptObject scriptObject);

}
