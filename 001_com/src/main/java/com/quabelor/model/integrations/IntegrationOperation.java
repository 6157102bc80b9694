/*
 * Integration operations, each flagged with whether it supports a script editor; the first four do
 * and the last three do not.
 */
package com.quabelor.model.integrations;

public enum IntegrationOperation {
    NONE(true),
    CREATE_EVENT(true),
    OUTBOUND_CALLBACK(true),
    RUN_SCRIPT(true),
    SEND_TO_IA(false),
    SEND_WEBHOOK(false),
    CREATE_EVENT_SIMPLE(false);


    /**
     * Whether this integration operation supports a script editor
     */
    boolean supportsScriptEditor;

    IntegrationOperation(boolean supportsScriptEditor){
        this.supportsScriptEditor = supportsScriptEditor;
    }

    public boolean isSupportsScriptEditor() {
        return supportsScriptEditor;
    }

    /**
     * Returns null for a null or unknown name, because both exceptions valueOf can throw are
     * RuntimeExceptions.
     */
    public static IntegrationOperation safeValueOf(String input) {
        try {
            return IntegrationOperation.valueOf(input);
        } catch (RuntimeException e) {
            return null;
        }
    }
}
