package com.quabelor.model.integrations;

/**
 * Represents the types of authentication supported for integrations
 *
 */
public enum IntegrationAuthenticationType {

    /**
     * No authentication
     */
    NONE(false),
    
    /**
     * Any of the other supported authentication types
     */
    ANY(false),        
    
    /**
     * Key using simplified URL
     */
    URL(true),
    
    /**
     * Basic HTTP authentication
     */
    BASIC(true),

    /**
     * API key authentication
     */
    API_KEY(true),

    /**
     * OAuth authentication
     */
    OAUTH(true);


    /**
     * Some authentication types can only be added by implementation, not by user on web client
     */
    private final boolean implementationType;

    /**
     * True marks a type only the implementation may add, not a user on the web client.
     */
    IntegrationAuthenticationType(boolean implementationType) {
        this.implementationType = implementationType;
    }

    public boolean isImplementationType() {
        return implementationType;
    }

    /**
     * Returns null for an unknown name and for null input, since both throw RuntimeException
     * subtypes.
     */
    public static IntegrationAuthenticationType safeValueOf(String input) {
        try {
            return IntegrationAuthenticationType.valueOf(input);
        } catch (RuntimeException e) {
            return null;
        }
    }
}
