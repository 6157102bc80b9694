/*
 * Where an integration executes; safeValueOf returns null instead of throwing for null or unknown
 * names.
 */
package com.quabelor.model.integrations;

public enum IntegrationEnvironment {
    HOSTED, ONPREMISE;

    public static IntegrationEnvironment safeValueOf(String input) {
        try {
            return IntegrationEnvironment.valueOf(input);
        } catch (RuntimeException e) {
            return null;
        }
    }
}
