/*
 * Two sender override kinds, each carrying a type string equal to its constant name.
 */
package com.quabelor.reb.client.panel;

public enum SenderOverridesType {
    CALLER_ID("CALLER_ID"),
    EMAIL_DISPLAY_NAME("EMAIL_DISPLAY_NAME");
    private final String type;

    SenderOverridesType(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
