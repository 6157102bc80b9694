package com.mitebex.apex.component.broker.process.scriptObjects;

import com.mitebex.foundation.interpreter.invoqscript.ScriptObject;

/**
 * Interface used to represent an external service script object.
 * 
 * ...Unless modifications to the AlarmPoint messaging system are made, this is the only object type
 * that will be able to use synchronous messaging with an external service.
 * 
 */
public interface ExternalServiceRequest2ScriptObject extends ScriptObject {

    /**
     * Sends the external service object
     */
    public void send();

    /**
     * Return the ExternalServiceResponseScriptObject which represents the response to the external
     * service request.
     * 
     * @return
     */
    public ExternalServiceResponseScriptObject getResponse();

    /**
     * This will invalidate the current response so that the next time the {@code getResponse} method
     * is called the {@code send} will be implicitly called again.
     */
    public void clearResponse();

    /**
     * Add a variable that can be used as part of the response script on the integration point.
     * 
     * @param key
     * @param value
     */
    public void setResponseVariable(String key, String  value);
}
