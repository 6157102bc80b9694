/*
 * Two request types; getFormattedName and getName both return the constant's name().
 */
package com.mitebex.apex.model.engines.providers;

public enum HttpClientXMSmsRequestType {

    REQUEST_TYPE_PARAMETERS, REQUEST_TYPE_CUSTOM;

    public String getFormattedName() {
        return this.name();
    }

    public String getName() {
        return this.name();
    }
}
