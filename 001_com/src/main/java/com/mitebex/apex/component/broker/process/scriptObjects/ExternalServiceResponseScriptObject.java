package com.mitebex.apex.component.broker.process.scriptObjects;

/**
 * Interface used to represent an external service response.
 * 
 * Unless modifications to the AlarmPoint messaging system are made, this is the only object type
 * that will be able to use synchronous messaging with an external service.
 * 
 * 
 */
public interface ExternalServiceResponseScriptObject extends AlarmPointScriptObject {

    /**
     * Value that indicates whether the integration point returned a "completed" result for the
     * external service request.
     */
    public final static String COMPLETED = "completed";
}
