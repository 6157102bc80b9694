package com.mitebex.apex.component.broker.process.scriptObjects;

import com.mitebex.foundation.interpreter.invoqscript.ScriptObject;

/**
 * Interface used to represent an external service message.
 * 
 * 
 */
public interface ExternalServiceMessageScriptObject extends ScriptObject {

    /**
     * Sends the external service message to the specified integration point.
     */
    public void send();

    /**
     * Returns true if the external service message object has associated variables all set. Returns
     * false otherwise.
     * 
     * @return
     */
    public boolean isValid();
}
