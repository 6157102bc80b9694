package com.quabelor.model.integrations;

/**
 * An enum for choosing the script location for custom scripts.
 */
public enum ScriptLocation {
    /**
     * If chosen, the script will be run from the quabeLor cloud.
     */
    CLOUD,

    /**
     * If chosen, the script will be run from an quabeLor Agent.
     */
    QUABELOR_AGENT;
    
    /**
     * Returns null instead of throwing when the name does not match a constant exactly, including
     * on a null source or a differently cased name, so callers must check the result for null.
     */
    public static ScriptLocation safeValueOf(String source){
        try{
            return ScriptLocation.valueOf(source);
        }catch (RuntimeException e){
            return null;
        }
    }
}
